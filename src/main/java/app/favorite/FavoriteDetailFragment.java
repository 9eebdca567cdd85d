/*
 * Shows one saved favorite, with its name, carriers, week span and port-pair list, and lets the
 * user edit, extend, prune or search it. onCreateView parses the favorite from the arguments,
 * binds views, wires click handlers, starts in normal mode and registers a receiver that swaps in
 * updated favorites. A long press on the list switches to a selection adapter; deleting or swiping
 * away pairs rewrites favorite's port-pair list, sends it to the server through saveFavorite, and
 * rebuilds the plain list when the reply arrives. The search button fetches a default date range
 * and extends it by the favorite's duration before handing it to MainActivity.
 */
package app.favorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.PointPairAdapter;
import app.adapters.SelectPointPairAdapter;
import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.listeners.PointPairRemoveListener;
import app.callback.ResponseCallback;
import app.listeners.SelectionListener;
import app.request.ApiQueryTask;
import app.request.ApiTask;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.FavoriteDialogActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.favorite.AddFavoriteReq;
import com.calrerix.BigSchedules.entities.favorite.EditFavoriteResponse;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.favorite.PortPair;
import com.calrerix.BigSchedules.entities.range.ScheduleRangeResponse;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FavoriteDetailFragment extends Fragment {
    public Context context;
    public MainActivity activity;

    public TextView titleText;
    public ImageView blackOverlay;
    public ImageButton cancelEditButton;
    public ImageButton editButton;
    public ImageButton deleteButton;
    public ImageButton addButton;
    public TextView nameText;
    public ListView pointPairList;
    public RelativeLayout overlayLayout;
    public TextView carrierText;
    public ImageButton backButton;
    public TextView moreText;
    public ImageButton searchButton;
    public TextView weekText;

    /**
     * Working copy that every view and request reads; it is replaced wholesale by setFavorite when
     * a broadcast arrives.
     */
    public Favorite favorite;
    public PointPairAdapter pointPairAdapter;
    public SelectPointPairAdapter selectAdapter;
    /**
     * True only between enterEditMode and exitEditMode; the cancel button reads it to choose
     * between leaving edit mode and going back.
     */
    public boolean inEditMode;
    /**
     * Indices into favorite.getPortPairs() chosen for deletion; it stays null until the first long
     * press calls beginSelection.
     */
    public List<Integer> selectedPositions;

    public FavoriteDetailFragment() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Falls back to loading the nextAnim resource itself when the superclass supplies none, so
        // fragment transitions still animate.
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (animation == null && nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (animation != null) {
            // Only the entering animation gets a listener, so the action bar and shadow are hidden
            // after this screen has slid in; an exit animation has its listener cleared.
            animation.setAnimationListener(enter ? new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideBars();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            } : null);
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_detail, container, false);
        context = getActivity();
        activity = (MainActivity) getActivity();

        inEditMode = false;
        // The fragment arguments must be set; favorite stays unassigned if the "favorite_item"
        // JSON string is absent.
        String favoriteItem = getArguments().getString("favorite_item");
        if (favoriteItem != null) {
            favorite = new Gson().fromJson(favoriteItem, Favorite.class);
        }
        // Views are bound before listeners are attached and before exitEditMode sets their
        // visibility, because both read the fields assigned here.
        bindViews(view);
        setupClickListeners();
        exitEditMode();

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment lifetime, including while hidden.
        registerReceiver();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(favoriteReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the bars are re-hidden and the week text re-read,
        // since the duration can change while it is hidden.
        if (!hidden) {
            hideBars();
            updateWeekText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent must be a BackStackFragment; the list, overlay and header are rebuilt only
        // while that parent shows its root fragment.
        if (((BackStackFragment) getParentFragment()).isShowingRootFragment()) {
            activity.shadowLayout.setVisibility(View.GONE);

            setupPointPairList();
            updateOverlayColor();
            updateHeader();
        }
    }

    public final void hideBars() {
        activity.actionBarView.setVisibility(View.GONE);
        activity.shadowLayout.setVisibility(View.GONE);
    }

    public final void bindViews(View viewContent) {
        RelativeLayout rl_main = (RelativeLayout) viewContent.findViewById(R.id.rl_main);
        overlayLayout = (RelativeLayout) viewContent.findViewById(R.id.rl_overlay);
        blackOverlay = (ImageView) viewContent.findViewById(R.id.iv_black);
        searchButton = (ImageButton) viewContent.findViewById(R.id.iv_search);
        carrierText = (TextView) viewContent.findViewById(R.id.tv_carrier);
        nameText = (TextView) viewContent.findViewById(R.id.tv_fav_name);
        backButton = (ImageButton) viewContent.findViewById(R.id.iv_back);
        cancelEditButton = (ImageButton) viewContent.findViewById(R.id.iv_cancel_edit);
        deleteButton = (ImageButton) viewContent.findViewById(R.id.iv_delete);
        titleText = (TextView) viewContent.findViewById(R.id.tv_title);
        addButton = (ImageButton) viewContent.findViewById(R.id.iv_add);
        editButton = (ImageButton) viewContent.findViewById(R.id.iv_edit);
        pointPairList = (ListView) viewContent.findViewById(R.id.lv_point_pair);
        moreText = (TextView) viewContent.findViewById(R.id.tv_more);
        weekText = (TextView) viewContent.findViewById(R.id.tv_favorite_detail_week);
    }

    public final void updateHeader() {
        nameText.setText(favorite.getTemplateName());
        // With zero, one or two carriers (or none at all) the helper formats every name; with
        // more, the first two short names are shown and moreText carries the remainder, e.g. five
        // carriers give "A, B" plus a "more" string formatted with 3.
        if (favorite.getCarriers() == null || favorite.getCarriers().size() <= 2) {
            moreText.setText("");
            carrierText.setText(RouteJsonHelper.carrierNamesText(false, favorite.getCarriers()));
        } else {
            moreText.setText(String.format(getString(R.string.favorite_detail_carrier_more), favorite.getCarriers().size() - 2));
            StringBuffer carriers = new StringBuffer();
            carriers.append(favorite.getCarriers().get(0).getShortName()).append(", ");
            carriers.append(favorite.getCarriers().get(1).getShortName());
            carrierText.setText(carriers.toString());
        }

        updateWeekText();
    }

    public final void updateWeekText() {
        // The plural form is chosen by the duration, which is also passed as the format argument,
        // so a duration of 1 and of 4 select different strings.
        String weekStr = context.getResources().getQuantityString(
                R.plurals.favorite_week,
                favorite.getDuration(),
                favorite.getDuration());
        weekText.setText(weekStr);
    }

    public final void updateOverlayColor() {
        int colorId;
        colorId = AppPrefs.getFavoriteColor(context, favorite.getId());
        // Maps the stored color index 0 to 4 onto an overlay drawable; any other value leaves the
        // current background unchanged.
        switch (colorId) {
            case 0:
                overlayLayout.setBackgroundResource(R.drawable.green_overlay);
                break;

            case 1:
                overlayLayout.setBackgroundResource(R.drawable.red_overlay);
                break;

            case 2:
                overlayLayout.setBackgroundResource(R.drawable.violet_overlay);
                break;

            case 3:
                overlayLayout.setBackgroundResource(R.drawable.yellow_overlay);
                break;

            case 4:
                overlayLayout.setBackgroundResource(R.drawable.blue_overlay);
                break;
        }
    }

    public void setupPointPairList() {
        // The adapter receives the favorite's own list, so a removal here edits favorite in place
        // before it is saved.
        pointPairAdapter = new PointPairAdapter(context, favorite.getPortPairs(), new PointPairRemoveListener() {
            @Override
            public void onRemove(int position) {
                // Refuses to remove the last remaining pair and shows a dialog instead, keeping at
                // least one pair in the favorite.
                if (favorite.getPortPairs() != null
                        && favorite.getPortPairs().size() == 1) {
                    RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.favorite_detail_at_least_one_point_pair));
                    return;
                }
                favorite.getPortPairs().remove(position);
                saveFavorite();
            }
        });
        pointPairList.setAdapter(pointPairAdapter);
        // A long press turns the list into a multi-select list seeded with the pressed row;
        // setupPointPairList is what restores this listener afterwards.
        pointPairList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                enterEditMode();
                beginSelection(position);
                return false;
            }
        });
    }

    /**
     * Resets the header to normal mode; it does not restore the plain adapter, so callers that
     * leave selection mode also call setupPointPairList.
     */
    public void exitEditMode() {
        inEditMode = false;

        backButton.setVisibility(View.GONE);
        cancelEditButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        blackOverlay.setVisibility(View.GONE);
    }

    public final void enterEditMode() {
        inEditMode = true;

        backButton.setVisibility(View.GONE);
        cancelEditButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        blackOverlay.setVisibility(View.VISIBLE);
    }

    public final void beginSelection(int position) {
        // Each selection session starts from a fresh list holding only the long-pressed position.
        selectedPositions = new LinkedList<>();
        selectedPositions.add(position);
        updateSelectionTitle();
        selectAdapter = new SelectPointPairAdapter(context, favorite.getPortPairs(),
                selectedPositions, new SelectionListener() {
            @Override
            public void onSelectionChanged(List<Integer> positions) {
                // The adapter hands back its current selection list, which replaces the field so
                // the delete handler sees the latest choice.
                selectedPositions = positions;
                updateSelectionTitle();
            }
        });
        pointPairList.setAdapter(selectAdapter);
        // Further long presses are ignored while selecting, so a new long press cannot restart the
        // selection mid-session.
        pointPairList.setOnItemLongClickListener(null);
    }

    public final void updateSelectionTitle() {
        // With nothing selected the bin turns black and the title prompts for a choice; one and
        // several items use separate singular and plural strings.
        if (selectedPositions.size() == 0) {
            deleteButton.setImageResource(R.drawable.bin_black);
            titleText.setText(getString(R.string.favorite_select_title));
        } else if (selectedPositions.size() == 1) {
            deleteButton.setImageResource(R.drawable.bin_white);
            titleText.setText(String.format(getString(R.string.favorite_numof_selected), selectedPositions.size()));
        } else {
            deleteButton.setImageResource(R.drawable.bin_white);
            titleText.setText(String.format(getString(R.string.favorite_numof_selecteds), selectedPositions.size()));
        }
    }

    public final void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                FlurryAgent.logEvent("Back to Favorite");
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit and add both open FavoriteDialogActivity with the favorite serialized as
                // JSON; only popup_mode differs, 1 for edit and 2 for adding a point pair.
                Intent intent = new Intent(context, FavoriteDialogActivity.class);
                intent.putExtra("popup_mode", 1);
                intent.putExtra("favorite_item", new Gson().toJson(favorite));
                activity.startActivity(intent);
                FlurryAgent.logEvent("Edit Favorite");
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FavoriteDialogActivity.class);
                intent.putExtra("popup_mode", 2);
                intent.putExtra("favorite_item", new Gson().toJson(favorite));
                activity.startActivity(intent);
                FlurryAgent.logEvent("Add Point Pair");
            }
        });
        cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button cancels selection when in edit mode, and otherwise acts as back.
                if (isInEditMode()) {
                    exitEditMode();
                    setupPointPairList();
                } else {
                    getActivity().onBackPressed();
                    FlurryAgent.logEvent("Back to Favorite");
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A delete with nothing selected does nothing, and selecting every pair is refused
                // with the same dialog used for single removals.
                if (selectedPositions.size() == 0) {
                    return;
                }

                if (selectedPositions.size() == favorite.getPortPairs().size()) {
                    RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.favorite_detail_at_least_one_point_pair));
                    return;
                }

                FlurryAgent.logEvent("Remove Point Pairs");
                List<PortPair> portPairs = favorite.getPortPairs();
                List<PortPair> newPortPairs = new ArrayList<>();
                // Keeps each pair whose index is not selected, e.g. four pairs with selected
                // positions 1 and 3 leave pairs 0 and 2 in their original order.
                for (int i = 0; i < portPairs.size(); i++) {
                    if (!selectedPositions.contains(i)) {
                        newPortPairs.add(portPairs.get(i));
                    }
                }
                favorite.setPortPairs(newPortPairs);

                // Saves first, then leaves edit mode and shows the shortened list at once; the
                // save reply rebuilds the list again.
                saveFavorite();

                exitEditMode();
                setupPointPairList();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Search (Favorite Details)");
                // Asks the server for the default search date range, then derives the end date
                // from the favorite's duration.
                ApiTask requestTask = new ApiTask(getActivity(), ApiEndpoints.getDefaultDateRangeUrl());
                requestTask.setListener(new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        Type listType = new TypeToken<BaseResponse<ScheduleRangeResponse>>() {
                        }.getType();
                        BaseResponse<ScheduleRangeResponse> respResult = new Gson().fromJson(response, listType);
                        if (respResult != null) {
                            // 'T' and 'Z' in the ISO-style timestamp are replaced with spaces so
                            // the string can be parsed by the SimpleDateFormat pattern below.
                            String fromDateString = respResult.getData().getDefaultSearchFromDate().replace('T', ' ').replace('Z', ' ');
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
                            try {
                                Date fromDate = format.parse(fromDateString);
                                // The end date is the parsed start date moved forward by
                                // favorite.getDuration() weeks, and it overwrites the range's
                                // search-to date.
                                Date toDate = RouteJsonHelper.offsetDateByWeeks(fromDate, String.valueOf(favorite.getDuration()));
                                respResult.getData().setSearchToDate(RouteJsonHelper.formatEndDate(toDate));
                                // On success only the inner data object is re-serialized, so the
                                // string passed on no longer carries the BaseResponse wrapper.
                                response = new Gson().toJson(respResult.getData());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Falls back to the unmodified response when it could not be adjusted
                        ((MainActivity) context).showSearchResult(favorite, response);
                    }
                });
                requestTask.execute();
            }
        });
    }

    /**
     * Only replaces the field; views pick up the new values the next time onResume or updateHeader
     * runs.
     */
    public final void setFavorite(Favorite favorite) {
        this.favorite = favorite;
    }

    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_favorite_item");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering "broadcast_favorite_item" to this
        // receiver.
        context.registerReceiver(favoriteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String favoriteItem = intent.getStringExtra("favorite_item");
            // The broadcast must carry the favorite as JSON under "favorite_item", the same key
            // and format the edit and add buttons send.
            Favorite favorite = new Gson().fromJson(favoriteItem, Favorite.class);
            setFavorite(favorite);
        }
    };

    /**
     * Writes the current favorite back to its item URL; only the id, carriers, port pairs and
     * template name are copied into the request.
     */
    public final void saveFavorite() {
        AddFavoriteReq addFavoriteReq = new AddFavoriteReq();
        addFavoriteReq.setId(favorite.getId());
        addFavoriteReq.setCarriers(favorite.getCarriers());
        addFavoriteReq.setPortPairs(favorite.getPortPairs());
        addFavoriteReq.setTemplateName(favorite.getTemplateName());

        ApiQueryTask savePushTokenTask = new ApiQueryTask(context, ApiEndpoints.getFavoriteItemUrl(favorite.getId()),
                                                          new Gson().toJson(addFavoriteReq),
                                                          false);
        savePushTokenTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Type addFavoriteResponseType = new TypeToken<BaseResponse<EditFavoriteResponse>>() {
                }.getType();
                BaseResponse<EditFavoriteResponse> respResult = new Gson().fromJson(response, addFavoriteResponseType);
                EditFavoriteResponse editResponse = respResult.getData();
                // After the server answers, the plain list is rebuilt from favorite, so the screen
                // shows the pairs that were sent.
                setupPointPairList();

                // Tells receivers inside this package that the favorites list has changed so they
                // can refresh.
                Intent intent = new Intent("broadcast_favorite_list");
                intent.setPackage("com.calrerix.BigSchedules");
                context.sendBroadcast(intent);
            }
        });
        savePushTokenTask.execute();
    }

    /**
     * Read by the cancel button to decide whether it ends selection or navigates back.
     */
    public boolean isInEditMode() {
        return inEditMode;
    }

}
