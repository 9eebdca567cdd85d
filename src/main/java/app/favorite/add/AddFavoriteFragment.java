/*
 * Lets the user build and save a new favorite route: an origin and destination city picked from
 * server suggestions, a set of carriers, a search span in weeks, an optional template name and a
 * colour dot. onCreateView binds the views and listeners, restores any preset route, carriers and
 * duration from the arguments, then asks the server for the week options that fill the spinner.
 * Typing in either city field runs loadSuggestions, and picking a suggestion fills the field and
 * sets origin or destination. The Add button runs validateAndSubmit, which may fetch the carrier
 * list first, then addFavorite posts the request, stores the dot colour and closes the activity.
 */
package app.favorite.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.StringSpinnerAdapter;
import app.adapters.SuggestionAdapter;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.favorite.FavoriteCarrierFragment;
import app.listeners.BackKeyListener;
import app.listeners.CarrierSelectListener;
import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import app.listeners.SuggestionListener;
import app.request.ApiRequestTask;
import app.request.ApiTask;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.FavoriteDialogActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.favorite.AddFavoriteReq;
import com.calrerix.BigSchedules.entities.favorite.City;
import com.calrerix.BigSchedules.entities.favorite.EditFavoriteResponse;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.favorite.PortPair;
import com.calrerix.BigSchedules.entities.range.ScheduleRangeResponse;
import com.calrerix.BigSchedules.entities.suggestion.SuggestionResult;
import com.calrerix.BigSchedules.widget.CustomSpinner;
import com.calrerix.BigSchedules.widget.ExtendEditText;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Must be hosted inside a parent fragment that implements FragmentNavigator and inside a
 * FavoriteDialogActivity, since both are cast without checks.
 */
public class AddFavoriteFragment extends Fragment {

    private Context context;
    private FragmentNavigator fragmentHost;

    /**
     * Set only from the arguments or from a chosen suggestion, and reset to null whenever the
     * origin field is focused or clicked, so a typed name alone never counts as a chosen city.
     */
    private City origin;
    /**
     * Same rules as origin, for the destination field.
     */
    private City destination;

    private ExtendEditText fromField;
    private ExtendEditText toField;
    private TextView carrierLabel;
    private EditText templateNameField;
    private CustomSpinner weekSpinner;

    private LinearLayout suggestionLayout;
    private ListView suggestionList;
    private ProgressBar progressBar;

    private ImageButton violetButton;
    private ImageButton pinkButton;
    private ImageButton yellowButton;
    private ImageButton greenButton;
    private ImageButton blueButton;

    private Button addButton;
    private Button cancelButton;

    //adapter
    private SuggestionAdapter suggestionAdapter;
    private StringSpinnerAdapter dropdownAdapter;
    private ArrayAdapter weekAdapter;

    // false skips the next suggestion lookup once, after the text was set from code
    private boolean suppressSuggestions = true;
    /**
     * Stays true until the first user touch on a field or the carrier label, so the host measures
     * its container exactly once.
     */
    private boolean firstRun = true;

    // data and value
    private List<SuggestionResult> suggestions = new ArrayList<>();
    /**
     * The field the open suggestion list writes into; a tap on a suggestion checks it against
     * fromField to decide between origin and destination.
     */
    private EditText activeInput;
    // Numbers suggestion requests so only the reply to the latest one is shown.
    private int suggestionRequestSeq;

    /**
     * Full carrier list; null until the carrier picker returns or validateAndSubmit fetches it,
     * and sent in place of the selection when allCarriers is true.
     */
    private LinkedList<CarrierItem> carrierDataSource;
    private LinkedList<CarrierItem> selectedCarriers;
    private boolean allCarriers;

    private ScheduleRangeResponse scheduleRange;
    /**
     * Raw numeric strings from the server, kept in the same order as the spinner items so a
     * spinner position indexes straight into it.
     */
    private List<String> weekOptions = new ArrayList<>();
    /**
     * Search span in weeks, sent as the favorite duration; it may come from the arguments and is
     * overwritten once the spinner is filled.
     */
    private int duration;
    /**
     * Index of the chosen dot: 0 green, 1 pink, 2 violet, 3 yellow, 4 blue, as used by selectDot.
     */
    private int selectedDot;

    private View rootView;

    /**
     * Number of favorites passed in by the caller; only used to pick the starting dot colour.
     */
    private int favCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_favorite_main, container, false);

        // Throws ClassCastException if the parent fragment is not a FragmentNavigator.
        fragmentHost = (FragmentNavigator) getParentFragment();
        context = getActivity();

        bindViews(view);
        bindListeners();

        if (getArguments() != null) {
            // The origin arrives as City JSON; the flag is cleared first so the setText below does
            // not open the suggestion list.
            if (getArguments().getString("porID") != null) {
                origin = new Gson().fromJson(getArguments().getString("porID"), City.class);
                suppressSuggestions = false;
                fromField.setText(origin.getName());
            }

            if (getArguments().getString("fndID") != null) {
                destination = new Gson().fromJson(getArguments().getString("fndID"), City.class);
                suppressSuggestions = false;
                toField.setText(destination.getName());
            }

            if (getArguments().getString("selected_carrier_list") != null) {
                // An anonymous TypeToken subclass keeps the generic LinkedList<CarrierItem> type,
                // which Gson needs to build CarrierItem elements rather than maps.
                Type listType = new TypeToken<LinkedList<CarrierItem>>() {
                }.getType();
                selectedCarriers = new Gson().fromJson(getArguments().getString("selected_carrier_list"), listType);
            }

            if (getArguments().getString("selected_duration") != null) {
                // A non-numeric string here throws NumberFormatException.
                duration = Integer.parseInt(getArguments().getString("selected_duration"));
            }

            // Bundle.getInt returns 0 when the key is absent.
            favCount = getArguments().getInt("favCount");
        }
        // No carrier list in the arguments means all carriers; a non-empty list takes the caller's
        // flag, and an empty list leaves allCarriers false.
        if (selectedCarriers == null) {
            selectedCarriers = new LinkedList<>();
            allCarriers = true;
        } else if (selectedCarriers.size() != 0) {
            allCarriers = getArguments().getBoolean("is_all_carrier");
        }

        updateCarrierLabel();
        // favCount 0 gives blue, 1 violet, 2 pink, 3 yellow, 4 green, and any other count blue.
        selectDotForWeek(favCount);
        loadScheduleRange();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(View view) {
        rootView = view;
        fromField = (ExtendEditText) view.findViewById(R.id.et_from);
        toField = (ExtendEditText) rootView.findViewById(R.id.et_to);
        carrierLabel = (TextView) rootView.findViewById(R.id.tv_carrier);
        templateNameField = (EditText) rootView.findViewById(R.id.et_name);
        suggestionLayout = (LinearLayout) rootView.findViewById(R.id.ly_suggestion);
        suggestionList = (ListView) rootView.findViewById(R.id.lv_suggestion);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        violetButton = (ImageButton) rootView.findViewById(R.id.iv_violet);
        pinkButton = (ImageButton) rootView.findViewById(R.id.iv_pink);
        yellowButton = (ImageButton) rootView.findViewById(R.id.iv_yellow);
        greenButton = (ImageButton) rootView.findViewById(R.id.iv_green);
        blueButton = (ImageButton) rootView.findViewById(R.id.iv_blue);
        addButton = (Button) rootView.findViewById(R.id.btn_add);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        weekSpinner = (CustomSpinner) rootView.findViewById(R.id.sp_departure);
    }

    /**
     * Wires every view; several handlers call markFirstRunDone first so the host measures its
     * container before the layout changes.
     */
    private void bindListeners() {
        // Shared by both city fields: back closes an open suggestion list and returns the host to
        // mode 0, otherwise it goes to the activity as a normal back press.
        BackKeyListener backKeyListener = new BackKeyListener() {
            @Override
            public void onBackKey() {
                if (suggestionLayout.getVisibility() == View.VISIBLE) {
                    FavoriteDialogActivity host = (FavoriteDialogActivity) getActivity();
                    host.onModeChanged(0);
                    suggestionLayout.setVisibility(View.GONE);
                } else {
                    getActivity().onBackPressed();
                }
            }
        };
        fromField.setBackKeyListener(backKeyListener);
        toField.setBackKeyListener(backKeyListener);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Add (Add Favorite)");
                validateAndSubmit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        violetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDot(2);
            }
        });

        pinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDot(1);
            }
        });

        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDot(3);
            }
        });

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDot(0);
            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDot(4);
            }
        });

        // Opens the carrier picker with the current choice, the cached data source and the root
        // view height as its popup height.
        carrierLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markFirstRunDone();
                RouteJsonHelper.hideKeyboardFromActivity(context);
                ((FavoriteDialogActivity) getActivity()).onModeChanged(0);
                FavoriteCarrierFragment fragment = new FavoriteCarrierFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("is_all_carrier", allCarriers);
                arguments.putString("selected_carrier_list", new Gson().toJson(selectedCarriers));
                arguments.putString("carrier_list_data_source", new Gson().toJson(carrierDataSource));
                arguments.putInt("popup_height", rootView.getHeight());
                fragment.setArguments(arguments);
                // The picker hands back the new all-carriers flag, selection and data source,
                // which replace the fields here before the label is refreshed.
                fragment.setCallback(new CarrierSelectListener() {
                    @Override
                    public void onCarriersSelected(boolean isAll, LinkedList<CarrierItem> carriers, LinkedList<CarrierItem> dataSource) {
                        allCarriers = isAll;
                        selectedCarriers = carriers;
                        carrierDataSource = dataSource;

                        updateCarrierLabel();
                    }
                });
                fragmentHost.addFragment("Favorite Carrier Fragment", fragment, R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        templateNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    markFirstRunDone();
                }
            }
        });

        templateNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markFirstRunDone();
            }
        });

        // Enter only hides the keyboard; just the key-down event is consumed, the key-up event
        // passes through.
        templateNameField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    RouteJsonHelper.hideKeyboardFromActivity(context);
                    return true;
                } else return false;
            }
        });

        fromField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the text and the chosen city, and that setText starts a
                // fresh lookup through the text watcher.
                if (hasFocus) {
                    markFirstRunDone();
                    fromField.setText("");
                    origin = null;
                } else {
                    // Leaving the field with no city chosen wipes the typed text, with the flag
                    // cleared so the wipe starts no lookup.
                    if (origin == null) {
                        suppressSuggestions = false;
                        fromField.setText("");
                    }
                }
            }
        });

        fromField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markFirstRunDone();
                // A click on a field that already holds a chosen city clears it so the user can
                // search again.
                if (origin != null) {
                    fromField.setText("");
                    origin = null;
                }
            }
        });

        fromField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, including ones made from code, goes through loadSuggestions;
                // the "POR" type marks an origin search.
                loadSuggestions(fromField, fromField.getText().toString(), "POR");
            }
        });

        toField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markFirstRunDone();
                FavoriteDialogActivity host = (FavoriteDialogActivity) getActivity();
                // Mode 1 is set whenever the destination field is engaged; mode 0 is restored when
                // the suggestion list closes.
                host.onModeChanged(1);
                if (destination != null) {
                    toField.setText("");
                    destination = null;
                }
            }
        });

        toField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    markFirstRunDone();
                    FavoriteDialogActivity host = (FavoriteDialogActivity) getActivity();
                    host.onModeChanged(1);
                    toField.setText("");
                    destination = null;
                } else {
                    if (destination == null) {
                        suppressSuggestions = false;
                        toField.setText("");
                    }
                }
            }
        });

        toField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the origin watcher but with the "FND" city type.
                loadSuggestions(toField, toField.getText().toString(), "FND");
            }
        });

        // Fires only after populateWeekSpinner sets an adapter, so position always indexes
        // weekOptions.
        weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                duration = Integer.parseInt(weekOptions.get(position));
                CheckedTextView checkedTextView = (CheckedTextView) view;
                // Relabels the shown item with the favorite_week plural, e.g. duration 2 uses the
                // "other" form with the number 2.
                checkedTextView.setText(context.getResources().getQuantityString(R.plurals.favorite_week, duration, duration));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*
    *  pop up suggestion
    * */
    private void loadSuggestions(final EditText input, String locationName, String cityType) {
        // When the flag is false this change came from code: the flag is set back to true and no
        // lookup runs, so it skips just one change.
        if (!suppressSuggestions) {
            suppressSuggestions = true;
            return;
        }

        // Opening the list shows the spinner and drops stale rows; an already open list keeps its
        // rows until the new reply arrives.
        if (suggestionLayout.getVisibility() == View.GONE) {
            suggestionLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            suggestionList.setAdapter(null);
        }

        RelativeLayout.LayoutParams repLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the list 100 pixels below the top of the active field, with 10 pixel side
        // margins.
        repLayoutParam.setMargins(10, (int) input.getY() + 100, 10, 0);
        suggestionLayout.setLayoutParams(repLayoutParam);

        activeInput = input;
        // This request's number; the reply handler compares it with the counter so replies to
        // older keystrokes are dropped.
        final int requestSeq = ++suggestionRequestSeq;

        final long tMils = (new Date()).getTime();

        // build query parameters
        List<NameValuePair> postData = new ArrayList<>();
        // The current time in milliseconds as "_" makes each URL differ, even for the same text.
        postData.add(new BasicNameValuePair("_", tMils + ""));
        postData.add(new BasicNameValuePair("cityType", cityType));
        postData.add(new BasicNameValuePair("requireRecent", "false"));
        postData.add(new BasicNameValuePair("locationName", locationName));

        // build url
        String endPoint = ApiEndpoints.getGeoLocationUrl() + "?" + URLEncodedUtils.format(postData, "UTF-8");
        ApiTask apiTask = new ApiTask(getActivity(), endPoint, null, true, false);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseBody) {
                if (requestSeq != suggestionRequestSeq) {
                    return;
                }
                // Parses the BaseResponse wrapper and keeps its data list as the rows to show.
                Type listType = new TypeToken<BaseResponse<List<SuggestionResult>>>() {
                }.getType();
                BaseResponse<List<SuggestionResult>> response = new Gson().fromJson(responseBody, listType);
                suggestions = response.getData();

                // render data
                progressBar.setVisibility(View.GONE);

                suggestionAdapter = new SuggestionAdapter(getActivity(), suggestions);
                suggestionList.setAdapter(suggestionAdapter);
                // Any scroll state change hides the keyboard so it does not cover the list.
                suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        RouteJsonHelper.hideKeyboardFromActivity(getActivity());
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });

                // callback results
                suggestionAdapter.setListener(new SuggestionListener() {
                    @Override
                    public void onSuggestionSelected(SuggestionResult data) {
                        // hide keyboard and suggestion
                        City city = new City();
                        city.setName(data.getName());
                        city.setCode(data.getCode());
                        city.setId(data.getId());
                        city.setFullName(data.getFullName());
                        city.setSource(data.getSource());

                        // Clear the flag so the setText below, made from code, skips the lookup it
                        // would start.
                        suppressSuggestions = false;
                        // A non-empty code is appended in brackets, e.g. name "Oslo" and code
                        // "NOOSL" show "Oslo (NOOSL)"; otherwise the name alone is shown.
                        if (city.getCode() != null && city.getCode().length() != 0) {
                            activeInput.setText(city.getName() + " (" + city.getCode() + ")");
                        } else {
                            activeInput.setText(city.getName());
                        }

                        if (activeInput == fromField) {
                            origin = city;
                        } else {
                            destination = city;
                        }

                        suggestionLayout.setVisibility(View.GONE);

                        RouteJsonHelper.hideKeyboardFromActivity(context);

                        FavoriteDialogActivity host = (FavoriteDialogActivity) getActivity();
                        host.onModeChanged(0);


                    }
                });
            }
        });
        // Runs the GET; the reply is handled in the listener above.
        apiTask.execute();
    }

    /**
     * Calls measureContainer on the host only on the first call; later calls do nothing.
     */
    private void markFirstRunDone() {
        if (firstRun) {
            FavoriteDialogActivity host = (FavoriteDialogActivity) getActivity();
            host.measureContainer();
        }

        firstRun = false;
    }

    private void updateCarrierLabel() {
        String carrierText = RouteJsonHelper.carrierNamesText(allCarriers, selectedCarriers);
        // The helper's English "All Carriers" text, matched ignoring case, is swapped for the
        // localised string.
        if (carrierText != null && carrierText.equalsIgnoreCase("All Carriers")) {
            carrierText = getString(R.string.favorite_add_all_carriers);
        }
        carrierLabel.setText(carrierText);
    }

    /**
     * Fetches the server's default date range; the week spinner stays empty until it answers with
     * data.
     */
    private void loadScheduleRange() {
        ApiTask apiTask = new ApiTask(getActivity(), ApiEndpoints.getDefaultDateRangeUrl());
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseBody) {
                Type listType = new TypeToken<BaseResponse<ScheduleRangeResponse>>() {
                }.getType();
                BaseResponse<ScheduleRangeResponse> response = new Gson().fromJson(responseBody, listType);
                scheduleRange = response.getData();

                if (scheduleRange != null) {
                    populateWeekSpinner();
                }
            }
        });
        apiTask.execute();
    }

    private void populateWeekSpinner() {
        if (scheduleRange != null) {
            // Replaces the empty default list with the server options, which may be null; the loop
            // then runs only for a non-empty list.
            weekOptions = scheduleRange.getSearchWeekOptions();

            if (weekOptions != null && weekOptions.size() > 0) {
                List<String> items = new ArrayList<>();
                int selectedIndex = 0;
                // Builds one plural label per option and remembers the last option equal to
                // duration, starting from 0 when none match.
                for (int i = 0; i < weekOptions.size(); i++) {
                    String weekConut = weekOptions.get(i);
                    // Each option must be an integer string, else NumberFormatException is thrown.
                    int weekInt = Integer.valueOf(weekConut);
                    String item = getResources().getQuantityString(R.plurals.search_week, weekInt, weekConut);
                    items.add(item);

                    if (duration == Integer.parseInt(weekConut)) {
                        selectedIndex = i;
                    }
                }

                // The custom spinner uses one adapter for the drop-down rows and another for the
                // closed view, both fed the same labels.
                dropdownAdapter = new StringSpinnerAdapter(getActivity(), items);
                weekSpinner.setDropdownAdapter(dropdownAdapter);

                weekAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, items);
                weekSpinner.setAdapter(weekAdapter);

                // set default select
                weekSpinner.setSelection(selectedIndex);
                // Resyncs duration with the chosen option: for options 4, 6, 8 a duration of 6
                // stays 6, while 5 matches none and becomes 4.
                duration = Integer.parseInt(weekOptions.get(selectedIndex));
            }
        }
    }

    /**
     * Maps a count to a dot index; counts outside 0 to 4 keep the default index 4, blue.
     */
    private void selectDotForWeek(int week) {
        int indexDot = 4;
        switch (week) {
            case 0:
                indexDot = 4;
                break;
            case 1:
                indexDot = 2;
                break;
            case 2:
                indexDot = 1;
                break;
            case 3:
                indexDot = 3;
                break;
            case 4:
                indexDot = 0;
                break;
        }
        selectDot(indexDot);
    }

    /**
     * Stores the index, resets all five buttons to the border image, then fills the chosen one; an
     * index outside 0 to 4 leaves every dot unfilled.
     */
    private void selectDot(int index) {
        selectedDot = index;

        // reset all border
        violetButton.setImageResource(R.drawable.dot_violet_borders);
        pinkButton.setImageResource(R.drawable.dot_pink_borders);
        yellowButton.setImageResource(R.drawable.dot_yellow_borders);
        greenButton.setImageResource(R.drawable.dot_green_borders);
        blueButton.setImageResource(R.drawable.dot_blue_borders);

        switch (index) {
            case 0:
                greenButton.setImageResource(R.drawable.dot_green_20);
                break;
            case 1:
                pinkButton.setImageResource(R.drawable.dot_pink_20);
                break;
            case 2:
                violetButton.setImageResource(R.drawable.dot_violet_20);
                break;
            case 3:
                yellowButton.setImageResource(R.drawable.dot_yellow_20);
                break;
            case 4:
                blueButton.setImageResource(R.drawable.dot_blue_20);
                break;
            default:

                break;

        }
    }

    /**
     * Checks the chosen cities, then makes sure a carrier list exists before submitting, since
     * with all carriers the request sends the full list.
     */
    private void validateAndSubmit() {

        // Both checks show a dialog and stop; nothing is sent until both cities come from
        // suggestions or arguments.
        if (origin == null || origin.getId() == null) {
            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.search_origin_missing));
            return;
        }

        if (destination == null || destination.getId() == null || destination.getId().length() == 0) {
            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.search_destination_missing));
            return;
        }

        // carrier?
        if (carrierDataSource == null || carrierDataSource.size() == 0) {
            // load the carrier list data source
            ApiTask apiTask = new ApiTask(getActivity(), ApiEndpoints.getCarrierQueryUrl());
            // The carrier list is loaded only when absent or empty; its reply stores the list and
            // then submits.
            apiTask.setListener(new ResponseCallback() {
                @Override
                public void onResponse(String responseBody) {
                    Type listType = new TypeToken<BaseResponse<LinkedList<CarrierItem>>>() {
                    }.getType();
                    BaseResponse<LinkedList<CarrierItem>> response = new Gson().fromJson(responseBody, listType);

                    carrierDataSource = response.getData();

                    // submit
                    addFavorite();
                }
            });
            apiTask.execute();

        } else {
            addFavorite();
        }
    }

    /**
     * Posts the new favorite as JSON built from the current fields.
     */
    private void addFavorite() {

        List<CarrierItem> requestCarriers = new ArrayList<>();
        // All carriers sends the whole data source; otherwise only the user's selection.
        if (allCarriers) {
            requestCarriers = carrierDataSource;
        } else {
            requestCarriers = selectedCarriers;
        }

        // A favorite here always holds exactly one origin and destination pair.
        List<PortPair> portPairs = new ArrayList<>();
        PortPair portPair = new PortPair();
        portPair.setOrigin(origin);
        portPair.setDestination(destination);
        portPairs.add(portPair);

        AddFavoriteReq req = new AddFavoriteReq();
        req.setCarriers(requestCarriers);
        req.setPortPairs(portPairs);
        // The flag is sent as the string "false", not as a boolean.
        req.setIsDefault("false");
        req.setDuration(duration);
        // A blank or whitespace-only name is left unset; otherwise the trimmed text is sent.
        if (templateNameField.getText().toString().trim().length() != 0)
            req.setTemplateName(templateNameField.getText().toString().trim());

        ApiRequestTask apiTask = new ApiRequestTask(context, ApiEndpoints.getFavoritesUrl(), new Gson().toJson(req), false);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responeBody) {
                Type listType = new TypeToken<BaseResponse<EditFavoriteResponse>>() {
                }.getType();
                BaseResponse<EditFavoriteResponse> response = new Gson().fromJson(responeBody, listType);
                EditFavoriteResponse data = response.getData();

                // Success needs both a data object and a message equal to "success" ignoring case;
                // any other reply leaves the screen open without notice.
                if (data != null) {
                    if (response.getMessage() != null && response.getMessage().equalsIgnoreCase("success")) {
                        // broadcast the change to the favorite list

                        Intent intent = new Intent("broadcast_favorite_list");
                        // Restricting the broadcast to this package means only receivers in this
                        // app refresh their favorite list.
                        intent.setPackage("com.calrerix.BigSchedules");
                        context.sendBroadcast(intent);

                        // save local storage (favorite color)
                        if (data.getFavorites() != null && data.getFavorites().size() != 0) {
                            for (Favorite favorite : data.getFavorites()) {
                                // Only favorites with no stored colour, where the lookup gives -1,
                                // get the selected dot, so existing favorites keep their colours.
                                if (AppPrefs.getFavoriteColor(context, favorite.getId()) == -1) {
                                    // insert dot color
                                    AppPrefs.saveFavoriteColor(context, favorite.getId(), selectedDot);
                                }
                            }
                        }
                        // The reply may come after the fragment has left its activity, so the null
                        // check avoids a crash before finishing.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            }
        });
        apiTask.execute();
    }

}
