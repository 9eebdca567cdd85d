/*
 * Lets the user pick an origin and a destination from location suggestions, append them as a port
 * pair to a favorite passed in as JSON, and save the whole favorite to the server. Typing in
 * either field calls fetchSuggestions, which requests matches, shows them in an overlay list and,
 * on selection, stores the chosen City as originCity or destinationCity depending on the active
 * field. skipNextSearch lets code change a field's text without starting a lookup, and
 * suggestionRequestSeq drops replies that are no longer the latest. The add button validates and
 * appends the pair, then saveFavorite sends the favorite, broadcasts the updated item and calls
 * onBackPressed. The hosting activity must be a FavoriteDialogActivity.
 */
package app.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.adapters.SuggestionAdapter;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.request.ApiQueryTask;
import app.request.ApiTask;

import app.listeners.BackKeyListener;
import app.callback.ResponseCallback;
import app.listeners.SuggestionListener;

import com.calrerix.BigSchedules.FavoriteDialogActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.favorite.AddFavoriteReq;
import com.calrerix.BigSchedules.entities.favorite.City;
import com.calrerix.BigSchedules.entities.favorite.EditFavoriteResponse;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.favorite.PortPair;
import com.calrerix.BigSchedules.entities.suggestion.SuggestionResult;
import com.calrerix.BigSchedules.widget.ExtendEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>A simple {@link Fragment} subclass.
 */
public class AddPortPairFragment extends Fragment {

    /**
     * Favorite being edited, parsed from the "favorite_item" argument; new pairs are added to its
     * list in place before saving.
     */
    public Favorite favorite;
    public Context context;

    public LinearLayout suggestionLayout;
    public SuggestionAdapter suggestionAdapter;
    public ListView suggestionList;
    /**
     * Field that the latest suggestion request belongs to; selection and keyboard hiding act on
     * it.
     */
    public EditText activeField;
    public ExtendEditText fromField;
    public ExtendEditText toField;
    public Button addButton;
    public Button cancelButton;
    public View headerView;

    /**
     * Replaced by each suggestion reply that is still the latest.
     */
    public List<SuggestionResult> suggestions;

    /**
     * Set only by picking a suggestion and cleared when the field is clicked or focused; the add
     * button requires both cities.
     */
    public City originCity;
    public City destinationCity;

    /**
     * When false, the next fetchSuggestions call does nothing except reset it to true. Code sets
     * it false just before setText, so the resulting text change runs no lookup. It starts true,
     * so the user's first typing searches.
     */
    public boolean skipNextSearch = true;
    /**
     * Ensures measureContainer runs at most once, on the first focus or edit.
     */
    public boolean firstShow = true;
    /**
     * Numbers suggestion requests so only the reply to the latest one is shown.
     */
    private int suggestionRequestSeq;

    public AddPortPairFragment() {
        // Gives the suggestion list a non-null value before the first reply.
        suggestions = new ArrayList<>();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite_add_point_pair, container,
            false);
        context = getActivity();
        bindViews(rootView);
        setupListeners();
        readFavoriteArgument();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void setupListeners() {
        BackKeyListener backKeyListener = new BackKeyListener() {
            @Override
            public void onBackKey() {
                // Back with the suggestion overlay open hides the overlay and sends mode 4 to the
                // activity instead of leaving; otherwise it acts as a normal back press.
                if (suggestionLayout.getVisibility() == View.VISIBLE) {
                    ((FavoriteDialogActivity) getActivity()).onModeChanged(4);
                    suggestionLayout.setVisibility(View.GONE);
                } else {
                    getActivity().onBackPressed();
                }
            }
        };

        fromField.setBackKeyListener(backKeyListener);
        toField.setBackKeyListener(backKeyListener);

        fromField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a field that holds a chosen city clears both the text and the
                // selection, so a city must be picked again. Clearing the text runs
                // fetchSuggestions with an empty filter unless a skip is pending.
                if (originCity != null) {
                    fromField.setText("");
                    originCity = null;
                }

                ((FavoriteDialogActivity) getActivity()).onModeChanged(2);
            }
        });

        fromField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus drops the current selection. Losing focus without a chosen city
                // wipes the typed text with the skip set, so no lookup runs.
                if (hasFocus) {
                    notifyActivityOnce();
                    fromField.setText("");
                    originCity = null;
                    ((FavoriteDialogActivity) getActivity()).onModeChanged(2);
                } else {
                    if (originCity == null) {
                        skipNextSearch = false;
                        fromField.setText("");
                    }
                }
            }
        });

        fromField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The first edit in either field makes the activity measure its container.
                notifyActivityOnce();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, including those made by code, reaches fetchSuggestions;
                // skipNextSearch decides whether a request is sent.
                fetchSuggestions(fromField, fromField.getText().toString(), "POR");
            }
        });

        toField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FavoriteDialogActivity) getActivity()).onModeChanged(3);

                // Same as the origin field: a chosen destination is cleared when the field is
                // clicked.
                if (destinationCity != null) {
                    toField.setText("");
                    destinationCity = null;
                }
            }
        });

        toField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus rules as the origin field, applied to destinationCity.
                if (hasFocus) {
                    notifyActivityOnce();
                    toField.setText("");
                    ((FavoriteDialogActivity) getActivity()).onModeChanged(3);
                    destinationCity = null;
                } else {
                    if (destinationCity == null) {
                        skipNextSearch = false;
                        toField.setText("");
                    }
                }
            }
        });

        toField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                notifyActivityOnce();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Destination lookups use a different cityType value than origin lookups.
                fetchSuggestions(toField, toField.getText().toString(), "FND");
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Origin needs a non-null id; the destination also rejects an empty id.
                if (originCity == null || originCity.getId() == null) {
                    RouteJsonHelper.showSimpleDialog(context,
                        context.getString(R.string.search_origin_missing));
                    return;
                }

                if (destinationCity == null || destinationCity.getId() == null
                    || destinationCity.getId().length() == 0) {
                    RouteJsonHelper.showSimpleDialog(context,
                        context.getString(R.string.search_destination_missing));
                    return;
                }

                // Refuses to add when the favorite already holds exactly five pairs.
                if (favorite.getPortPairs() != null && favorite.getPortPairs().size() == 5) {
                    RouteJsonHelper.showSimpleDialog(context, context
                        .getString(R.string.favorite_point_pair_over_max));
                    return;
                }

                // Duplicates are matched by origin and destination names, not ids: an existing A
                // to B pair blocks A to B but not B to A.
                if (favorite.getPortPairs() != null) {
                    for (PortPair pair : favorite.getPortPairs()) {
                        if (originCity.getName().equals(pair.getOrigin().getName())
                            && destinationCity.getName().equals(pair
                            .getDestination().getName())) {
                            RouteJsonHelper.showSimpleDialog(context,
                                context.getString(R.string
                                    .favorite_add_point_pair_duplicate));
                            return;
                        }
                    }
                }

                PortPair portPair = new PortPair();
                portPair.setOrigin(originCity);
                portPair.setDestination(destinationCity);

                // The list is created when the favorite has no pairs yet.
                if (favorite.getPortPairs() == null) {
                    favorite.setPortPairs(new ArrayList<PortPair>());
                }
                favorite.getPortPairs().add(portPair);

                // saveFavorite runs asynchronously, so the fields are cleared at once. Each clear
                // needs its own skip flag because the first setText uses up the first one.
                saveFavorite();

                skipNextSearch = false;
                fromField.setText("");
                skipNextSearch = false;
                toField.setText("");
            }
        });
    }

    public final void notifyActivityOnce() {
        if (firstShow) {
            ((FavoriteDialogActivity) getActivity()).measureContainer();
        }

        firstShow = false;
    }

    /**
     * 参数传递
     */
    public final void readFavoriteArgument() {
        // Requires arguments to be set; favorite is left unset when the key is absent.
        String json = getArguments().getString("favorite_item");

        if (json != null) {
            Gson gson = new Gson();
            this.favorite = gson.fromJson(json, Favorite.class);
        }
    }

    /**
     * 初始化view
     */
    public final void bindViews(View convertView) {
        RelativeLayout contentLayout = (RelativeLayout) convertView
            .findViewById(R.id.rl_content);
        fromField = (ExtendEditText) convertView.findViewById(R.id.et_from);
        toField = (ExtendEditText) convertView.findViewById(R.id.et_to);
        addButton = (Button) convertView.findViewById(R.id.btn_add);
        cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
        suggestionLayout = (LinearLayout) convertView
            .findViewById(R.id.ly_suggestion);
        suggestionList = (ListView) convertView.findViewById(R.id.lv_suggestion);
        // The header is inflated without a parent because it is added to and removed from the
        // suggestion list as needed.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_suggestion, null);
    }

    /**
     * 下拉地点联想
     *
     * @param filterText 用户输入的文字
     */
    public final void fetchSuggestions(EditText targetView, String filterText, String cityType) {
        // Uses up a pending skip: this call only resets the flag and sends no request.
        if (!skipNextSearch) {
            skipNextSearch = true;
            return;
        }

        // When the overlay first appears, the header is added again and the adapter cleared, so
        // only the header shows until a reply arrives. Removing it first keeps it from being added
        // twice.
        if (suggestionLayout.getVisibility() == View.GONE) {
            suggestionLayout.setVisibility(View.VISIBLE);

            if (suggestionList.getHeaderViewsCount() > 0) {
                suggestionList.removeHeaderView(headerView);
            }

            suggestionList.setAdapter(null);
            suggestionList.addHeaderView(headerView);
            suggestionList.setAdapter(null);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout
            .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the overlay below the active field: the top margin is the field's Y plus 100
        // pixels, so a field at y 240 gives a margin of 340.
        params.setMargins(10, (int) targetView.getY() + 100, 10, 0);
        suggestionLayout.setLayoutParams(params);

        activeField = targetView;
        // Each call takes the next number, and the reply compares it with the current counter. If
        // "ab" gets 1 and "abc" gets 2, a late reply to 1 finds 1 != 2 and is dropped.
        final int requestSeq = ++suggestionRequestSeq;

        long time = (new Date()).getTime();

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        // The "_" millisecond timestamp makes every request URL differ; all parameters are
        // URL-encoded as UTF-8.
        queryParams.add(new BasicNameValuePair("_", "" + time));
        queryParams.add(new BasicNameValuePair("cityType", cityType));
        queryParams.add(new BasicNameValuePair("requireRecent", "false"));
        queryParams.add(new BasicNameValuePair("locationName", filterText));
        String apiUrl = ApiEndpoints.getGeoLocationUrl()
            + "?"
            + URLEncodedUtils.format(queryParams, "UTF-8");

        ApiTask apiTask = new ApiTask(getActivity(), apiUrl, null, true, false);
        apiTask.setListener(new ResponseCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(String response) {
                // Replies to requests that are no longer the latest are ignored.
                if (requestSeq != suggestionRequestSeq) {
                    return;
                }
                Type type = new TypeToken<BaseResponse<List<SuggestionResult>>>() {
                }.getType();

                BaseResponse<List<SuggestionResult>> responseItem =
                    new Gson().fromJson(response, type);
                suggestions = responseItem.getData();

                // Once results arrive, the header is removed and the new adapter shows the
                // suggestions.
                suggestionList.removeHeaderView(headerView);
                suggestionAdapter =
                    new SuggestionAdapter(getActivity(), suggestions);
                suggestionList.setAdapter(suggestionAdapter);

                //hide keyboard
                suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activeField.getWindowToken(), 0);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                    }
                });

                suggestionAdapter.setListener(new SuggestionListener() {
                    @Override
                    public void onSuggestionSelected(SuggestionResult suggestion) {
                        City city = new City();
                        city.setName(suggestion.getName());
                        city.setCode(suggestion.getCode());
                        city.setId(suggestion.getId());
                        city.setFullName(suggestion.getFullName());
                        city.setSource(suggestion.getSource());
                        // Set so the setText below fills in the field without starting another
                        // lookup.
                        skipNextSearch = false;

                        // With no code the field shows just the name; otherwise it shows "Name
                        // (X1)" for name "Name" and code "X1".
                        if (city.getCode() == null || city.getCode().length() == 0) {
                            activeField.setText(city.getName());
                        } else {
                            String fullName;
                            fullName = city.getName() + " (" + city.getCode() + ")";
                            activeField.setText(fullName);
                        }

                        // Compares field identity to decide whether the choice is the origin or
                        // the destination.
                        if (activeField == fromField) {
                            originCity = city;
                        } else {
                            destinationCity = city;
                        }

                        // Closes the overlay, hides the keyboard and sends mode 4 to the activity.
                        suggestionLayout.setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activeField.getWindowToken(), 0);

                        ((FavoriteDialogActivity) getActivity()).onModeChanged(4);
                    }
                });
            }
        });
        apiTask.execute();
    }

    /**
     * 保存到favorite
     */
    public final void saveFavorite() {
        // Copies id, duration, carriers, port pairs (including the new one) and template name into
        // the request body.
        AddFavoriteReq req = new AddFavoriteReq();
        req.setId(favorite.getId());
        req.setDuration(favorite.getDuration());
        req.setCarriers(favorite.getCarriers());
        req.setPortPairs(favorite.getPortPairs());
        req.setTemplateName(favorite.getTemplateName());

        // The URL is built from the favorite's id, and the body is the request serialized as JSON.
        ApiQueryTask apiQueryTask = new ApiQueryTask(context,
            ApiEndpoints.getFavoriteItemUrl(favorite.getId()),
            new Gson().toJson(req), false);

        apiQueryTask.setListener(new ResponseCallback() {

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseResponse<EditFavoriteResponse>>() {
                }.getType();

                BaseResponse<EditFavoriteResponse> responseItem =
                    new Gson().fromJson(response, type);
                List<Favorite> favorites = responseItem.getData().getFavorites();

                // Searches the returned favorites for the one with the edited favorite's id.
                for (Favorite tmpF : favorites) {
                    if (tmpF.getId().equals(favorite.getId())) {
                        // For the match, sends the updated favorite as JSON in an item broadcast,
                        // then a list broadcast; setPackage limits both to the app's own package.
                        Intent intent = new Intent("broadcast_favorite_item");
                        intent.putExtra("favorite_item", new Gson().toJson(tmpF));
                        intent.setPackage("com.calrerix.BigSchedules");
                        context.sendBroadcast(intent);

                        Intent itemIntent = new Intent("broadcast_favorite_list");
                        itemIntent.setPackage("com.calrerix.BigSchedules");
                        context.sendBroadcast(itemIntent);
                    }
                }

                // Called after every reply, whether or not a matching favorite was found.
                getActivity().onBackPressed();
            }
        });
        apiQueryTask.execute();
    }
}
