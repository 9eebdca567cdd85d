/*
 * Shows a carrier list with checkboxes inside the host MainActivity, lets the user pick carriers
 * or the single "All Carriers" row, and reports the choice through a CarrierSelectListener. The
 * list comes from the fragment arguments as JSON or, when that is absent or empty, from a server
 * request; either way buildCarrierList puts the pseudo row first and installs a new CarrierAdapter
 * on listView. configureToolbar takes over the activity's shared toolbar buttons and search field,
 * and the search watcher swaps in a filtered adapter over displayedCarriers. isAllCarrier and
 * selectedCarriers are the shared selection state, read by getView and changed by the row click
 * listener.
 */
package app.reliability;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.listeners.CarrierSelectListener;
import app.callback.ResponseCallback;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.request.ApiTask;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Carrier picker. Selection is either "all carriers" (isAllCarrier true) or the carriers in
 * selectedCarriers, and the result goes to listener.onCarriersSelected.
 */
public class CarrierSearchFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView. When true, row labels get route counts, the All row
     * gets a total, and the toolbar uses the back-button mode that reports the selection on
     * leaving.
     */
    public Boolean showRouteCount;
    public CarrierSelectListener listener;
    public ListView listView;
    public CarrierAdapter adapter;
    public LinearLayout actionBar;
    public LinearLayout shadow;
    public TextView titleView;
    /**
     * Carriers as delivered, sorted. displayedCarriers is the All row followed by these, and
     * filteredCarriers is the latest search subset of displayedCarriers.
     */
    public LinkedList<CarrierItem> carriers;
    public LinkedList<CarrierItem> displayedCarriers;
    /**
     * Explicit picks, matched to rows by SCAC only. getView ignores them while isAllCarrier is
     * true, and entries parsed from the argument JSON are separate objects from those in carriers.
     */
    public LinkedList<CarrierItem> selectedCarriers;
    public LinkedList<CarrierItem> filteredCarriers;
    /**
     * Replaced on every buildCarrierList call. Its SCAC is the marker that getView and the click
     * listener compare against to recognize the All row.
     */
    public CarrierItem allCarrier;
    public boolean isAllCarrier;
    /**
     * Kept so this watcher can be taken off the activity's shared search field before a new one is
     * added, and when the view is destroyed.
     */
    private TextWatcher searchWatcher;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

        // The framework may return null. If a custom animation resource id was given, it is loaded
        // here so a listener can still be attached.
        if(anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if(anim != null) {
            // Only enter animations get a listener; for exits the listener is set to null. In the
            // mode without route counts, the fragment shows its own title bar during the
            // transition and hands over to the activity toolbar once the animation ends.
            anim.setAnimationListener(enter ? new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(!showRouteCount) {
                        configureToolbar();

                        actionBar.setVisibility(View.GONE);
                        shadow.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            } : null);
        }

        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_carrier, container, false);
        // getArguments must not be null here. The selected list is parsed only when the caller did
        // not choose all carriers, so selectedCarriers stays null in that case.
        String selectedCarrier = getArguments().getString("selected_carrier_list");

        isAllCarrier = getArguments().getBoolean("is_all_carrier");

        if(!isAllCarrier && selectedCarrier != null) {
            Gson gson = new Gson();

            selectedCarriers = gson
                    .fromJson(selectedCarrier,
                            new TypeToken<LinkedList<CarrierItem>>() {
                            }.getType());
        }

        // Read before buildCarrierList runs below, because the All row's route total and the row
        // labels depend on it.
        showRouteCount = getArguments().getBoolean("show_carrier_route_count", false);

        // Views must be bound before buildCarrierList, which sets the adapter on listView.
        bindViews(v);
        prepare();

        // In route-count mode the activity toolbar is used at once and the fragment's own bar is
        // hidden. Otherwise the fragment's own title shows until the enter animation ends.
        if(showRouteCount) {
            actionBar.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);

            configureToolbar();
        } else {
            showTitle();
        }

        String topCarrier = getArguments().getString("carrier_list_data_source");

        if(topCarrier != null) {
            Gson gson = new Gson();

            carriers = gson
                    .fromJson(topCarrier,
                            new TypeToken<LinkedList<CarrierItem>>() {
                            }.getType());

            // Sorted by CarrierItem's natural order. The All row is added in front of the sorted
            // entries afterwards, so it stays first.
            if(carriers != null) {
                Collections.sort(carriers);
            }

            buildCarrierList();
        }

        // Nothing was passed in, so fetch the carrier list from the server
        if(carriers == null || carriers.size() == 0) {
            // An empty array in the arguments also triggers the request. The list built above then
            // shows only the All row until the response arrives.
            loadCarriers();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Takes the watcher off the activity's search field, which outlives this view, so later
        // typing does not set adapters on a destroyed listView.
        if(searchWatcher != null && getActivity() != null) {
            ((MainActivity) getActivity()).searchEditText.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Takes back the shared toolbar when this fragment becomes visible again, since the same
        // activity buttons are reconfigured elsewhere.
        if(!hidden) {
            configureToolbar();
        }
    }

    public final void prepare() {

    }

    /**
     * Sends a request to the carrier query endpoint. The callback parses a BaseResponse envelope
     * whose data is the carrier list, sorts it and rebuilds the list. A null parse result leaves
     * the current list unchanged.
     */
    public final void loadCarriers() {
        ApiTask task = new ApiTask(getActivity(), ApiEndpoints.getCarrierQueryUrl());
        task.setListener(new ResponseCallback() {

            @Override
            public void onResponse(String responseBody) {
                Type type = new TypeToken<BaseResponse<LinkedList<CarrierItem>>>(){}.getType();
                Gson gson = new Gson();

                BaseResponse<LinkedList<CarrierItem>> response = gson.fromJson(responseBody, type);

                if(response != null) {
                    // A null data field still rebuilds the list, leaving only the All row.
                    carriers = response.getData();

                    if(carriers != null) {
                        Collections.sort(carriers);
                    }

                    buildCarrierList();
                }
            }
        });

        task.execute();
    }

    public boolean shouldShowRouteCount() {
        return showRouteCount;
    }

    /**
     * Must run while attached to a MainActivity, because of the cast and the toolbar fields it
     * uses. Every call resets the action bar and rebinds each listener, so repeated calls leave
     * one set of handlers.
     */
    public final void configureToolbar() {
        final MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.resetActionBar();

        // In route-count mode the back button reports the current selection before leaving. In the
        // other mode the cancel button leaves without calling the listener, so changes are dropped
        // unless Done is pressed.
        if(showRouteCount) {
            mainActivity.backButton.setVisibility(View.VISIBLE);
            mainActivity.cancelEditButton.setVisibility(View.GONE);

            mainActivity.backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RouteJsonHelper.hideKeyboard(getActivity(), mainActivity.searchEditText);
                    listener.onCarriersSelected(isAllCarrier, selectedCarriers, carriers);
                    mainActivity.onBackPressed();
                }
            });
        } else {
            mainActivity.cancelEditButton.setVisibility(View.VISIBLE);
            mainActivity.backButton.setVisibility(View.GONE);

            mainActivity.cancelEditButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RouteJsonHelper.hideKeyboardFromActivity(getActivity());
                    getActivity().onBackPressed();
                }
            });
        }

        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(mainActivity.getString(R.string.carrier_carrier));

        mainActivity.doneButton.setVisibility(View.VISIBLE);
        mainActivity.doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done always reports the selection: the all-carriers flag, the explicit picks and
                // the full carrier list.
                listener.onCarriersSelected(isAllCarrier, selectedCarriers, carriers);
                mainActivity.onBackPressed();
            }
        });

        mainActivity.searchButton.setVisibility(View.VISIBLE);
        mainActivity.searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the search field cleared and focused, shows the soft keyboard for it, and
                // hides the search button and title until cancel restores them.
                mainActivity.searchEditText.requestFocus();
                mainActivity.searchEditText.setText("");

                InputMethodManager imm = (InputMethodManager) mainActivity.searchEditText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mainActivity.searchEditText, 0);

                mainActivity.searchLayout.setVisibility(View.VISIBLE);
                mainActivity.searchButton.setVisibility(View.GONE);
                mainActivity.titleText.setVisibility(View.GONE);
            }
        });

        // Removing the previous watcher first keeps only one watcher from this fragment on the
        // shared field. Without it, each configureToolbar call would add another filter pass per
        // keystroke.
        if(searchWatcher != null) {
            mainActivity.searchEditText.removeTextChangedListener(searchWatcher);
        }

        searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s, trims it, and matches it case-insensitively
                // as a substring of each short name. For example, " abc " matches "ABC Lines" and
                // "Xabc". The All row is searched too, so the keyword "all" keeps it.
                String keyword = mainActivity.searchEditText.getText().toString().trim();

                if(keyword.length() != 0) {
                    filteredCarriers = new LinkedList<>();

                    // With nothing to filter, the method returns before setting an adapter, so the
                    // list keeps the adapter it already has.
                    if(displayedCarriers == null || displayedCarriers.size() <= 0) {
                        return;
                    }

                    for(CarrierItem carrier : displayedCarriers) {
                        if(carrier.getShortName().toLowerCase().contains(keyword.toLowerCase())) {
                            filteredCarriers.add(carrier);
                        }
                    }

                    adapter = new CarrierAdapter(getActivity(), filteredCarriers);
                } else {
                    // An empty or whitespace-only keyword restores the full displayed list.
                    adapter = new CarrierAdapter(getActivity(), displayedCarriers);
                }

                listView.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged (Editable s) {

            }
        };
        mainActivity.searchEditText.addTextChangedListener(searchWatcher);

        // Closing search clears the text, restores the title and search button, and puts the full
        // list back.
        mainActivity.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.searchLayout.setVisibility(View.GONE);
                mainActivity.searchButton.setVisibility(View.VISIBLE);
                mainActivity.titleText.setVisibility(View.VISIBLE);
                mainActivity.searchEditText.setText("");
                adapter = new CarrierAdapter(getActivity(), displayedCarriers);
                listView.setAdapter(adapter);
                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
            }
        });
    }

    /**
     * Creates a fresh All row on each call, so allCarrier always refers to the newest instance,
     * then lists it first followed by carriers. A new adapter is set instead of notifying the old
     * one, because displayedCarriers is a new list.
     */
    public final void buildCarrierList() {
        displayedCarriers = new LinkedList<>();
        // Pseudo entry at the top of the list that stands for every carrier
        allCarrier = new CarrierItem();
        allCarrier.setName("All Carriers");
        allCarrier.setShortName("All Carriers");
        allCarrier.setScac("All Carriers");

        // Example: carriers with route counts 3 and 5 plus a null entry give a total of 8, so the
        // All row reads "All Carriers (8)"; null entries are skipped in the sum. Without
        // route-count mode the total is not set.
        if(showRouteCount) {
            if(carriers != null && carriers.size() > 0) {
                int totalCount = 0;

                for(CarrierItem carrier : carriers) {
                    if(carrier != null) {
                        totalCount += carrier.getRouteCount();
                    }
                }

                allCarrier.setRouteCount(totalCount);
            }
        }

        displayedCarriers.add(allCarrier);

        if(carriers != null) {
            displayedCarriers.addAll(carriers);
        }

        adapter = new CarrierAdapter(getActivity(), displayedCarriers);
        listView.setAdapter(adapter);
    }

    public final void showTitle() {
        titleView.setText(getString(R.string.carrier_carrier));
    }

    public final void bindViews(View v) {
        listView = (ListView) v.findViewById(R.id.lv_carrier);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        actionBar = (LinearLayout) v.findViewById(R.id.ly_actionbar);
        shadow = (LinearLayout) v.findViewById(R.id.ly_shadow);
    }

    /**
     * Shows one fixed list of carriers; the search watcher and buildCarrierList replace the
     * adapter rather than change its list. It reads the outer selection fields directly, so
     * notifyDataSetChanged is enough to redraw selection changes.
     */
    public class CarrierAdapter extends BaseAdapter {
        public Context context;
        public LinkedList<CarrierItem> carriers;

        public CarrierAdapter(Context context, LinkedList<CarrierItem> carriers) {
            this.context = context;
            this.carriers = carriers;
        }

        @Override
        public int getCount() {
            return carriers != null ? carriers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return carriers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reuses recycled rows through the ViewHolder stored as the row tag, so only new rows
            // are inflated and looked up.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_carrier, null,
                        false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_carrier_name);
                holder.checkButton = (ImageButton) convertView.findViewById(R.id.iv_selected_carrier);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CarrierItem carrier = carriers.get(position);
            String name = carrier.getShortName();

            if(showRouteCount) {
                holder.nameView.setText(name + " (" + carrier.getRouteCount() + ")");
            } else {
                holder.nameView.setText(name);
            }

            boolean isSelected;

            // With all carriers chosen, only the All row shows as checked, whatever
            // selectedCarriers holds. Otherwise a row is checked when some pick has the same SCAC.
            if(isAllCarrier) {
                isSelected = carrier.getScac().equals(allCarrier.getScac());
            } else {
                isSelected = selectedCarriers != null &&
                        findSelectedCarrier(carrier) != null;
            }

            if(isSelected) {
                holder.checkButton.setImageResource(R.drawable.checkbox_active);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.dialog_btn_green));
            } else {
                holder.checkButton.setImageResource(R.drawable.checkbox);
                holder.nameView.setTextColor(context.getResources().getColor
                        (R.color.common_text_gray));
            }

            // The holder records the row's current carrier and is set as the tag of the checkbox,
            // and the row already carries it, so the shared click listener reads it from either
            // view.
            holder.carrier = carrier;
            holder.checkButton.setTag(holder);
            holder.checkButton.setOnClickListener(itemClickListener);
            convertView.setOnClickListener(itemClickListener);

            return convertView;
        }

        /**
         * Toggles the tapped carrier by SCAC. Example: with picks [A], tapping B gives [A, B] and
         * clears isAllCarrier. Tapping A removes the stored match and leaves [B]. Tapping B again
         * leaves [] and sets isAllCarrier, which checks the All row. Tapping the All row sets
         * isAllCarrier and starts a new empty pick list.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();

                if(!holder.carrier.getScac().equals(allCarrier.getScac())) {
                    CarrierItem c = findSelectedCarrier(holder.carrier);

                    if(c == null) {
                        if(selectedCarriers == null) {
                            selectedCarriers = new LinkedList<>();
                        }

                        selectedCarriers.add(holder.carrier);

                        isAllCarrier = false;
                    } else {
                        // Removes the stored match c rather than holder.carrier, because the
                        // stored entry may be a different object with the same SCAC.
                        selectedCarriers.remove(c);

                        if(selectedCarriers == null || selectedCarriers.size() == 0) {
                            isAllCarrier = true;
                        }
                    }
                } else {
                    isAllCarrier = true;
                    selectedCarriers = new LinkedList<>();
                }

                // Redraws the rows so checkmarks and colors follow the new selection.
                CarrierAdapter.this.notifyDataSetChanged();

                RouteJsonHelper.hideKeyboardFromActivity(getActivity());
            }
        };

        public class ViewHolder {
            public TextView nameView;
            public ImageButton checkButton;
            public CarrierItem carrier;
        }
    }

    /**
     * Linear search by SCAC. Returns the stored instance, or null when there are no picks or none
     * match; carrier must be non-null.
     */
    public final CarrierItem findSelectedCarrier(CarrierItem carrier) {
        if(selectedCarriers != null && selectedCarriers.size() > 0) {
            for(CarrierItem c : selectedCarriers) {
                if(c.getScac().equals(carrier.getScac())) {
                    return c;
                }
            }
        }

        return null;
    }

    public void setListener(CarrierSelectListener listener) {
        this.listener = listener;
    }
}
