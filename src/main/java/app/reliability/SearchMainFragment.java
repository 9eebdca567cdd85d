/*
 * Runs the search screen. A two-page pager holds a point-to-point schedule form and a vessel
 * tracking form, and a pull-to-refresh list of saved favorites sits below it. Typing in the
 * origin, destination or vessel field posts a delayed lookup, and a reply fills the suggestion
 * list only if no newer lookup has started. The skip flags swallow one lookup after the code
 * writes a field's text itself. A schedule search runs as a chain of callbacks: an optional
 * carrier catalogue fetch, then alerts and the watch list for paid users, and finally a result
 * fragment built from the fields that chain fills. Favorites come from the server merged with the
 * local order, and broadcasts for favorite changes or a network-connected event trigger reloads;
 * everything depends on mainActivity being set in onAttach before any view work.
 */
package app.reliability;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapters.FavoriteAdapter;
import app.adapters.ViewPagerAdapter;
import app.adapters.StringSpinnerAdapter;
import app.adapters.SuggestionAdapter;
import app.adapters.SuggestionAdapter2;
import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.favorite.FavoriteDetailFragment;
import app.listeners.BackKeyListener;
import app.listeners.CarrierPickListener;
import app.listeners.CarrierSelectListener;
import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import app.listeners.SuggestionListener;
import app.listeners.SuggestionSelectListener;
import app.request.ApiTask;
import app.request.RequestTask;
import app.widget.swipemenu.SwipeMenu;
import app.widget.swipemenu.SwipeMenuCreator;
import app.widget.swipemenu.SwipeMenuItem;
import app.util.AppPrefs;
import app.util.LoadingDialog;
import app.widget.RefreshTimeStore;
import com.loopj.android.http.RequestParams;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.PaidForAdvanceActivity;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.favorite.FavoriteListResponse;
import com.calrerix.BigSchedules.entities.range.ScheduleRangeResponse;
import com.calrerix.BigSchedules.entities.search.Event;
import com.calrerix.BigSchedules.entities.search.IncidentAlertResponse;
import com.calrerix.BigSchedules.entities.suggestion.City;
import com.calrerix.BigSchedules.entities.suggestion.SuggestionResult;
import com.calrerix.BigSchedules.entities.suggestion.VesselSuggestionResult;
import com.calrerix.BigSchedules.entities.vessel.VesselSearch;
import com.calrerix.BigSchedules.entities.watchlist.WatchListCSRouteID;
import com.calrerix.BigSchedules.widget.BSListView;
import com.calrerix.BigSchedules.widget.CustomSpinner;
import com.calrerix.BigSchedules.widget.CustomViewPager;
import com.calrerix.BigSchedules.widget.ExtendEditText;
import com.calrerix.BigSchedules.widget.SuggestionListView;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the list's refresh callbacks, so pulling the favorites list down reloads them through
 * onRefresh.
 */
public class SearchMainFragment extends Fragment implements BSListView.OnRefreshAndLoadMoreListener {

    /**
     * Static, so one value is shared by every instance and by any class that reads it. It is set
     * back to true when a pager is built and to false on every page change.
     */
    public static boolean heightAdjustEnabled = true;
    /**
     * Static page-height mode. It starts at 3 and is set to 2 when page 0 is selected and to 1
     * when page 1 is selected.
     */
    public static int heightMode = 3;
    CustomViewPager viewPager;
    private ArrayList<View> pageViews;
    /**
     * Raw week counts from the range response, as integer strings. Index i matches spinner row i,
     * so selectedWeekIndex reads its duration from here.
     */
    private List<String> searchWeekOptions = new ArrayList<>();
    private ArrayAdapter weekArrayAdapter;
    private StringSpinnerAdapter weekDropdownAdapter;
    private CustomSpinner weekSpinner;
    private ImageButton scheduleTabButton;
    private ImageButton vesselTabButton;
    private ImageView scheduleUnderline;
    private ImageView vesselUnderline;
    private ExtendEditText originEdit;
    private ExtendEditText destinationEdit;
    private TextView carriersText;
    private TextView availableScheduleText;
    private Button scheduleSearchButton;
    /**
     * Spinner row of the chosen week count. It is reset to 0 whenever a new range arrives, so it
     * must stay within the size of the current options.
     */
    private int selectedWeekIndex = 0;
    /**
     * Last range reply, shared by the spinner, the date label and the result screen. It stays null
     * until a fetch succeeds; openSearchResults then builds a two-week default instead.
     */
    private ScheduleRangeResponse scheduleRange;
    /**
     * Chosen week count as its raw string, e.g. "4". It is passed to the result screen and used
     * for the date offset.
     */
    private String selectedDuration;
    /**
     * Chosen origin; the schedule search needs a non-null id. It is cleared whenever the origin
     * field gains focus, or is clicked while a city is set.
     */
    private City porCity;
    private City fndCity;
    /**
     * True means every carrier is selected. openSearchResults then sends allCarrierList as the
     * selection instead of selectedCarriers.
     */
    private boolean allCarriers;
    private LinkedList<CarrierItem> selectedCarriers;
    /**
     * Full carrier catalogue. Either picker can fill it, and the first schedule search fetches it
     * when it is still null or empty.
     */
    private LinkedList<CarrierItem> allCarrierList;
    private TextView scheduleSearchTitle;
    private List<SuggestionResult> citySuggestions = new ArrayList<>();
    // Numbers city suggestion requests so only the reply to the latest one is shown.
    private int suggestionRequestSeq;
    private LinearLayout originSuggestionLayout;
    private SuggestionListView suggestionList;
    private ProgressBar suggestionProgress;
    private SuggestionAdapter citySuggestAdapter;
    /**
     * Field the city suggestion panel currently serves. A non-"RS" pick is written into it, and to
     * porCity or fndCity depending on which field it is.
     */
    private EditText activeEdit;
    private TextView carrierText;
    private ExtendEditText vesselEdit;
    private Button vesselSearchButton;
    private TextView vesselSearchTitle;
    private List<VesselSuggestionResult> vesselSuggestions = new ArrayList<>();
    private LinearLayout vesselSuggestionLayout;
    private SuggestionListView vesselSuggestionList;
    private ProgressBar vesselProgress;
    /**
     * Counter for vessel lookups. A reply fills the list only if its number is still the latest.
     */
    private int vesselSeq = 0;
    private SuggestionAdapter2 vesselAdapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private BSListView favoriteList;
    private FavoriteAdapter favoriteAdapter;
    private ScrollView scrollView;
    /**
     * Filled only on the paid search path and kept between searches, so any earlier non-null value
     * is also sent to later result screens.
     */
    private List<Event> incidentEvents;
    private List<Favorite> favorites;
    /**
     * Like incidentEvents, this keeps its last value across searches. A null reply clears it, and
     * a reply that fails to parse leaves it as it was.
     */
    private List<WatchListCSRouteID> watchListRouteIds;
    private MainActivity mainActivity;
    private FragmentNavigator navigator;
    public static boolean refreshOnShow = false;
    /**
     * True from a passed vessel-search check until openVesselTrackDetail finishes. While it is
     * set, focus loss and the carrier picker do not lower skipVesselSearch.
     */
    private boolean vesselTrackingRequested;
    private CarrierItem selectedCarrier;
    private VesselSuggestionResult selectedVessel;
    /**
     * One-shot gate for vessel lookups. While it is false, searchVesselSuggestions drops a single
     * call and sets it back to true; code lowers it before writing the field itself.
     */
    private boolean skipVesselSearch;
    /**
     * Same one-shot gate for city lookups, shared by both city fields. searchCities drops one call
     * while it is false and re-arms it.
     */
    private boolean skipCitySearch;
    /**
     * Only a result code equal to this value, for request 2001, triggers a range refetch in
     * onActivityResult.
     */
    public static int resultOk = 1;
    /**
     * Packs the flag into the arguments bundle under "isShared" before the fragment is attached.
     */
    public static SearchMainFragment newInstance(boolean isShared) {
        SearchMainFragment fragment = new SearchMainFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShared", isShared);
        fragment.setArguments(bundle);
        return fragment;
    }
    private Date fromDate;
    private Date toDate;
    /**
     * Loading dialog for the current search chain. Each ApiTask given it shares the same dialog,
     * and cancelPendingRequest dismisses it when the chain ends or a check fails.
     */
    private LoadingDialog requestTracker;

    /**
     * Each field has its own Handler and Runnable. Its text watcher can then cancel only that
     * field's pending lookup with removeCallbacks before posting a new one.
     */
    private Handler vesselHandler = new Handler();
    private Runnable vesselSearchTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread once the 200 ms delay posted by the vessel text watcher has
            // passed without another keystroke.
            searchVesselSuggestions();
        }
    };
    private Handler originHandler = new Handler();
    private Runnable originSearchTask = new Runnable() {
        @Override
        public void run() {
            // Reads the field when the delay ends, not when typing started, so the lookup uses the
            // latest text.
            searchCities(originEdit, originEdit.getText().toString(), "POR");
        }
    };
    private Handler destinationHandler = new Handler();
    private Runnable destinationSearchTask = new Runnable() {
        @Override
        public void run() {
            // "FND" marks the destination lookup, and "POR" the origin one; searchCities passes
            // the value as cityType.
            searchCities(destinationEdit, destinationEdit.getText().toString(), "FND");
        }
    };

    public SearchMainFragment() {
    }

    /**
     * Builds both pages, wires them, then starts the network loads. pageViews must hold both pages
     * before initViewPager gives them to the adapter. initViewPager finds the tab buttons that
     * updateSearchTypeTabs uses, and both tab inits must run before setupListeners attaches to
     * their views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent fragment is the navigator that every follow-on screen is pushed through; the
        // cast throws if the parent is some other type.
        navigator = (FragmentNavigator) getParentFragment();
        View rootView = inflater.inflate(com.calrerix.BigSchedules.R.layout.fragment_search_main_fragment3, container, false);
        if (getArguments() != null) {
            getArguments().getBoolean("isShared");
        }

        pageViews = new ArrayList<>();

        // Page 0 is the schedule form and page 1 the vessel form; the pager's adapter receives
        // them through pageViews in this order.
        View pageView = inflater.inflate(com.calrerix.BigSchedules.R.layout.tab_schedule_search, null);
        View pageView2 = inflater.inflate(com.calrerix.BigSchedules.R.layout.tab_ct_search, null);

        pageViews.add(pageView);
        pageViews.add(pageView2);

        // Needs mainActivity, which onAttach has already set by the time onCreateView runs.
        resetActionBar();

        // Registered here and removed in onDestroy, so favorites broadcasts reach this fragment
        // for its whole life.
        registerFavoriteReceiver();

        initViewPager(rootView);

        initScheduleTab(pageView);

        initVesselTab(pageView2);

        // Starts on the schedule tab, matching setCurrentItem(0) in initViewPager.
        updateSearchTypeTabs(0);

        List<String> ctFavorites = new ArrayList<>();

        initFavoriteViews(rootView);

        setupListeners();

        // The form starts with every carrier selected, matching allCarriers = true.
        carriersText.setText(getString(com.calrerix.BigSchedules.R.string.search_all_carriers));
        allCarriers = true;

        // The range and favorites load independently. The range callback fills the spinner and
        // date label, so the schedule views must already be found.
        fetchScheduleRange();

        loadFavorites();

        // Registered last and removed in onDestroyView; the receiver retries only the loads that
        // are still missing.
        registerNetworkReceiver();

        return rootView;
    }

    /**
     * Converts density-independent pixels with the screen's metrics and truncates to int; at
     * density 2.0, 70 dp becomes 140 px, and at 1.5 it becomes 105.
     */
    private int dpToPx(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Turns each week count into its localized plural label; e.g. "2" becomes quantity 2 with "2"
     * as the format argument. It also reloads searchWeekOptions from scheduleRange, which must be
     * non-null. A null or empty option list gives an empty result.
     */
    private List<String> formatWeekOptions() {
        List<String> options = new ArrayList<>();

        searchWeekOptions = scheduleRange.getSearchWeekOptions();
        if (searchWeekOptions != null && searchWeekOptions.size() > 0) {
            for (String week : searchWeekOptions) {
                // Every option must be an integer string, or Integer.valueOf throws.
                int quantity = Integer.valueOf(week);
                String str = getResources().getQuantityString(com.calrerix.BigSchedules.R.plurals.search_week, quantity, week);
                options.add(str);
            }
        }

        return options;
    }

    /**
     * Builds a fallback range when none was fetched: from today at 00:00 to 13 days later at the
     * end of that day, with two weeks as the default. It stores the result in scheduleRange and
     * then calls updateSearchDates, which recomputes searchToDate from the two-week offset and
     * replaces the value set here.
     */
    private ScheduleRangeResponse createDefaultScheduleRange() {
        ScheduleRangeResponse response = new ScheduleRangeResponse();
        Date startDate = new Date();
        Calendar toDate = Calendar.getInstance();
        toDate.add(Calendar.DATE, 13);
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
        // Only the date part comes from the formatter; the time and "Z" suffix are fixed text
        // appended to it.
        response.setDefaultSearchFromDate(fm.format(startDate) + "T00:00:00.000Z");
        response.setDefaultSearchToDate(fm.format(toDate.getTime()) + "T23:59:59.999Z");
        response.setDefaultSearchWeek("2");
        response.setSearchToDate(RouteJsonHelper.formatEndDate(toDate.getTime()));
        scheduleRange = response;
        updateSearchDates(scheduleRange.getDefaultSearchWeek());
        return response;
    }

    /**
     * Requests the favorites list and, on reply, merges it with the locally kept order before
     * showing it. stopRefresh runs both on success and in the catch, so the pull header stops
     * after any reply this callback gets. The update time is saved only on success, and it feeds
     * refreshIfStale and the header label.
     */
    private void loadFavorites() {

        List<Favorite> favorites = new ArrayList<>(1);
        ApiTask apiTask = new ApiTask(mainActivity, ApiEndpoints.getFavoritesListUrl(), null, false, false);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Type type = new TypeToken<BaseResponse<FavoriteListResponse>>() {
                    }.getType();

                    BaseResponse<FavoriteListResponse> data = new Gson().fromJson(response, type);

                    // A reply without a data object throws on getFavorites and is handled by the
                    // catch.
                    if (data != null) {
                        FavoriteListResponse entity = data.getData();
                        List<Favorite> background = entity.getFavorites();
                        List<Favorite> favorites = RouteJsonHelper.mergeFavorites(mainActivity, background);
                        showFavorites(favorites);
                    }

                    favoriteList.stopRefresh();

                    // Marks the time of this successful load; refreshIfStale compares against it
                    // to decide on the 5-minute reload.
                    AppPrefs.saveFavoriteListUpdateTime(mainActivity);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    favoriteList.stopRefresh();
                }
            }
        });
        apiTask.execute();

        // When offline, the header is stopped right away instead of waiting on the request.
        boolean isConnected = ApiClient.isNetworkConnected(mainActivity);
        if (!isConnected) {
            favoriteList.stopRefresh();
        }
    }

    /**
     * First link of the paid search chain. It fetches incident alerts, then always continues to
     * loadWatchList with the same arguments. doFavoriteSearch picks the end of the chain, and
     * index is the favorite's list index, or -1 when unused.
     */
    private void loadIncidentAlerts(final boolean doFavoriteSearch, final int index) {
        ApiTask apiTask = new ApiTask(mainActivity, ((ApiEndpoints) null).getPreHandleSearchUrl(), true, false, requestTracker);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // An empty or null reply keeps the previous incidentEvents and still moves on to
                // the watch list.
                if (response != null && response.length() > 0) {
                    Type type = new TypeToken<BaseResponse<IncidentAlertResponse>>() {
                    }.getType();

                    BaseResponse<IncidentAlertResponse> data = new Gson().fromJson(response, type);

                    IncidentAlertResponse entity = data.getData();
                    incidentEvents = entity.getEvents();
                }

                loadWatchList(doFavoriteSearch, index);
            }
        });
        apiTask.execute();
    }

    /**
     * Builds the header's "last refreshed" label from the saved favorites update time.
     */
    private String formatLastRefreshTime() {
        long updateTime = AppPrefs.getFavoriteListUpdateTime(mainActivity);
        long difference = updateTime - new Date().getTime();
        // difference is negative for a past save, and integer division truncates toward zero. A
        // save 30 hours ago gives -108,000,000 / 86,400,000 = -1.25, so -1 and "yesterday".
        // Anything under 24 hours ago gives 0 and "today". Older saves fall to the full date.
        int flag = (int) (difference / (1000 * 60 * 60 * 24));
        switch (flag) {
            case -1:
                return getString(com.calrerix.BigSchedules.R.string.xlistview_yesterday) + new SimpleDateFormat("HH:mm").format(updateTime);
            case 0:
                return getString(com.calrerix.BigSchedules.R.string.xlistview_today) + new SimpleDateFormat("HH:mm").format(updateTime);
            default:
                return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(updateTime);
        }
    }

    /**
     * Loads the bookable range and the week options. A parse failure returns and leaves
     * scheduleRange unchanged. On success the fetch time is saved for the 12-hour check in
     * onHiddenChanged, the spinner is rebuilt from its first row, and the date label is set from
     * the default week.
     */
    private void fetchScheduleRange() {
        ApiTask apiTask = new ApiTask(mainActivity, ApiEndpoints.getDefaultDateRangeUrl());
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    Type type = new TypeToken<BaseResponse<ScheduleRangeResponse>>() {
                    }.getType();
                    BaseResponse<ScheduleRangeResponse> data = new Gson().fromJson(response, type);
                    scheduleRange = data.getData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

                if (scheduleRange != null) {
                    AppPrefs.saveAvailableScheduleTime(mainActivity);
                    // A new option list can have a different length, so the selection goes back to
                    // row 0 before updateWeekSpinner reads it.
                    selectedWeekIndex = 0;
                    updateWeekSpinner();

                    updateSearchDates(scheduleRange.getDefaultSearchWeek());
                }
            }
        });
        apiTask.execute();
    }

    /**
     * Fetches a fresh range for a favorite search and moves its end date by the favorite's
     * duration in weeks. It then re-serializes the range into the string the result screen
     * receives. A null parse result returns without opening anything.
     */
    private void searchFromFavorite(final int index) {
        final Favorite selected = favorites.get(index);
        ApiTask apiTask = new ApiTask(mainActivity, ApiEndpoints.getDefaultDateRangeUrl(), true, false, requestTracker);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseResponse<ScheduleRangeResponse>>() {
                }.getType();
                BaseResponse<ScheduleRangeResponse> data = new Gson().fromJson(response, type);
                if (data == null) return;
                ScheduleRangeResponse scheduleRangeResponse = data.getData();
                if (scheduleRangeResponse != null) {
                    SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
                    // Turns the ISO-style value into a space-separated form the pattern can read;
                    // parse(String) ignores any text left after the seconds.
                    String startDateString = scheduleRangeResponse.getDefaultSearchFromDate().replace('T', ' ').replace('Z', ' ');
                    Date startDate;
                    try {
                        startDate = fm.parse(startDateString);
                        // The favorite's own duration sets the end date, not the week chosen in
                        // the spinner.
                        Date endDate = RouteJsonHelper.offsetDateByWeeks(startDate, String.valueOf(selected.getDuration()));
                        scheduleRangeResponse.setSearchToDate(RouteJsonHelper.formatEndDate(endDate));
                        // Overwrites the callback's response with the adjusted range. If parsing
                        // fails, the unmodified reply string is passed on instead.
                        response = new Gson().toJson(scheduleRangeResponse);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                openSearchResult(selected, response);
            }
        });
        apiTask.execute();
    }

    /**
     * Second link of the paid chain. A null reply clears watchListRouteIds, and a reply that fails
     * to parse keeps the previous value. Either way the chain goes on, to the favorite search or
     * to the form search.
     */
    private void loadWatchList(final boolean doFavoriteSearch, final int index) {
        ApiTask apiTask = new ApiTask(mainActivity, ((ApiEndpoints) null).getQueryWatchedUrl(), true, false, requestTracker);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        Type type = new TypeToken<BaseResponse<List<WatchListCSRouteID>>>() {
                        }.getType();
                        BaseResponse<List<WatchListCSRouteID>> data = new Gson().fromJson(response, type);

                        watchListRouteIds = data.getData();
                    } catch (Exception ex) {
                    }
                } else {
                    watchListRouteIds = null;
                }

                if (doFavoriteSearch) {
                    searchFromFavorite(index);
                } else openSearchResults();
            }
        });
        apiTask.execute();
    }

    /**
     * Finds the vessel page's views and restores the last vessel search saved by saveVesselSearch,
     * showing the carrier's short name and the vessel name.
     */
    private void initVesselTab(View view) {
        carrierText = (TextView) view.findViewById(com.calrerix.BigSchedules.R.id.tv_carrier);
        vesselEdit = (ExtendEditText) view.findViewById(com.calrerix.BigSchedules.R.id.et_vessel);
        vesselSearchButton = (Button) view.findViewById(com.calrerix.BigSchedules.R.id.btn_vessel_search);
        vesselSearchTitle = (TextView) view.findViewById(com.calrerix.BigSchedules.R.id.tv_vessel_search);

        vesselSuggestionLayout = (LinearLayout) view.findViewById(com.calrerix.BigSchedules.R.id.ly_vessel_suggestion);
        vesselSuggestionList = (SuggestionListView) view.findViewById(com.calrerix.BigSchedules.R.id.lv_vessel_suggestion);
        vesselProgress = (ProgressBar) view.findViewById(com.calrerix.BigSchedules.R.id.pb_vessel_loading);

        // Runs before setupListeners, so setting the field text here fires no text watcher and
        // starts no lookup.
        VesselSearch vesselSearch = AppPrefs.getVesselCriteria(mainActivity);
        if (vesselSearch != null) {
            Gson gson = new Gson();
            String res = gson.toJson(vesselSearch);

            selectedCarrier = vesselSearch.getCarrier();
            selectedVessel = vesselSearch.getVessel();

            if (selectedCarrier != null) {
                carrierText.setText(selectedCarrier.getShortName());
            }

            skipVesselSearch = false;
            if (selectedVessel != null) {
                vesselEdit.setText(selectedVessel.getName());
                vesselEdit.clearFocus();
            }
        }
    }

    /**
     * Persists the current carrier and vessel, either of which may be null, for initVesselTab to
     * restore on the next launch.
     */
    private void saveVesselSearch() {
        VesselSearch vesselSearch = new VesselSearch();
        vesselSearch.setCarrier(selectedCarrier);
        vesselSearch.setVessel(selectedVessel);
        AppPrefs.saveVesselCriteria(mainActivity, vesselSearch);
    }

    /**
     * Finds the favorites views. The empty-state layout starts hidden until showFavorites decides
     * which of the two to show.
     */
    private void initFavoriteViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(com.calrerix.BigSchedules.R.id.rl_no_result);
        emptyText = (TextView) view.findViewById(com.calrerix.BigSchedules.R.id.tv_empty_favorite);
        emptyLayout.setVisibility(View.GONE);

        favoriteList = (BSListView) view.findViewById(com.calrerix.BigSchedules.R.id.list_View);

        scrollView = (ScrollView) view.findViewById(com.calrerix.BigSchedules.R.id.myScrollView);
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Puts the shared activity action bar into the search screen's state. It is called on create
     * and each time the fragment is shown again.
     */
    private void resetActionBar() {
        mainActivity.resetActionBar();
        mainActivity.menuButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(getString(com.calrerix.BigSchedules.R.string.search_search));
        mainActivity.shadowLayout.setVisibility(View.GONE);
        // favorites is still null before the first load, so the count falls back to 0.
        if (favorites == null) {
            updateFavoriteCount(0);
        } else {
            updateFavoriteCount(favorites.size());
        }
    }

    /**
     * The suggestion layout, list and progress bar found here serve both the origin and the
     * destination field.
     */
    private void initScheduleTab(View view) {
        originEdit = (ExtendEditText) view.findViewById(com.calrerix.BigSchedules.R.id.et_origin);
        destinationEdit = (ExtendEditText) view.findViewById(com.calrerix.BigSchedules.R.id.et_destination);
        carriersText = (TextView) view.findViewById(com.calrerix.BigSchedules.R.id.tv_carriers);
        availableScheduleText = (TextView) view.findViewById(com.calrerix.BigSchedules.R.id.tv_available_schedule);
        scheduleSearchButton = (Button) view.findViewById(com.calrerix.BigSchedules.R.id.btn_schedule_search);
        scheduleSearchTitle = (TextView) view.findViewById(com.calrerix.BigSchedules.R.id.tv_schedule_search_title);
        originSuggestionLayout = (LinearLayout) view.findViewById(com.calrerix.BigSchedules.R.id.ly_suggestion);
        suggestionList = (SuggestionListView) view.findViewById(com.calrerix.BigSchedules.R.id.lv_suggestion);
        suggestionProgress = (ProgressBar) view.findViewById(com.calrerix.BigSchedules.R.id.pb_loading);
        weekSpinner = (CustomSpinner) view.findViewById(com.calrerix.BigSchedules.R.id.spinner);
    }

    private void initViewPager(View view) {
        viewPager = (CustomViewPager) view.findViewById(com.calrerix.BigSchedules.R.id.vp_search);
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        // The flags are static: a new form (e.g. after signing in again) opens on page 0 and is sized to it.
        heightAdjustEnabled = true;

        scheduleTabButton = (ImageButton) view.findViewById(com.calrerix.BigSchedules.R.id.ib_schedule);
        vesselTabButton = (ImageButton) view.findViewById(com.calrerix.BigSchedules.R.id.ib_vessel);
        scheduleUnderline = (ImageView) view.findViewById(com.calrerix.BigSchedules.R.id.iv_schedule_underline);
        vesselUnderline = (ImageView) view.findViewById(com.calrerix.BigSchedules.R.id.iv_vessel_underline);

        LinearLayout switchLayout = (LinearLayout) view.findViewById(com.calrerix.BigSchedules.R.id.ll_switch_tab);
        LinearLayout shadowLayout = (LinearLayout) view.findViewById(com.calrerix.BigSchedules.R.id.ly_shadow);

        // Keeps the tab icons in step with swipes, closes the other page's suggestion panel and
        // hides the keyboard.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateSearchTypeTabs(position);

                if (position == 0) {
                    if (vesselSuggestionLayout.getVisibility() == View.VISIBLE) {
                        vesselSuggestionLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (originSuggestionLayout.getVisibility() == View.VISIBLE) {
                        originSuggestionLayout.setVisibility(View.GONE);
                    }
                }
                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);

                // Disables height adjustment and shrinks the pager to 100 px. It then re-measures
                // the pager with the static specs for the newly selected page and records that
                // page's height mode.
                heightAdjustEnabled = false;

                LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                rlp.height = 100;
                viewPager.setLayoutParams(rlp);

                if (viewPager.getCurrentItem() == 0) {
                    viewPager.measure(CustomViewPager.widthSpec, CustomViewPager.heightSpec);
                    heightMode = 2;
                }
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.measure(CustomViewPager.widthSpec, CustomViewPager.heightSpec);
                    heightMode = 1;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows the favorites list or the empty-state message. For a non-empty list it builds a new
     * adapter and re-wires every list listener on each call. The listeners read the field
     * this.favorites, not the argument, so they see whatever list was stored last.
     */
    private void showFavorites(List<Favorite> favorites) {
        this.favorites = favorites;

        // Null and empty lists are treated alike: the list is hidden and the empty message shown.
        if (this.favorites == null || this.favorites.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(mainActivity.getString(com.calrerix.BigSchedules.R.string.favorite_empty));
            favoriteList.setVisibility(View.GONE);
            updateFavoriteCount(0);
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        updateFavoriteCount(favorites.size());

        favoriteList.setVisibility(View.VISIBLE);

        favoriteAdapter = new FavoriteAdapter(mainActivity, this.favorites);
        favoriteList.setAdapter(favoriteAdapter);

        // The list is given the outer ScrollView so pulling and scrolling can be coordinated
        // between the two.
        favoriteList.setPullRefreshEnable(true);
        favoriteList.scrollView = scrollView;
        favoriteList.setPullLoadEnable(true);
        favoriteList.setXListViewListener(this);

        favoriteList.setDropListener(new BSListView.OnDropListener() {
            @Override
            public void onDrop(int from, int to) {
                // Dropping an item where it started changes nothing.
                if (from != to) {
                    // Reorders within the adapter; insertFavorite saves the new order locally.
                    Favorite item = favoriteAdapter.getItem(from);
                    favoriteAdapter.removeFavorite(from);
                    favoriteAdapter.insertFavorite(item, to);
                }
            }
        });

        Handler handler = new Handler();
        // Every row gets two menu items in this order: edit at index 0 and delete at index 1.
        // onMenuItemClick depends on that order. Both items take the favorite's assigned color, so
        // the swipe area matches the row.
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int pos) {
                Favorite selected = SearchMainFragment.this.favorites.get(pos);
                int colorId = RouteJsonHelper.assignFavoriteColor(mainActivity, selected, pos);

                SwipeMenuItem editItem = new SwipeMenuItem(
                        mainActivity.getApplicationContext());

                editItem.setBackground(new ColorDrawable(getResources().getColor(colorId)));
                // Widths are in dp converted to pixels: 70 dp for edit and 80 dp for delete.
                editItem.setWidth(dpToPx(70));
                editItem.setIcon(com.calrerix.BigSchedules.R.drawable.edit_white);
                menu.addMenuItem(editItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mainActivity.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(colorId)));
                deleteItem.setWidth(dpToPx(80));
                deleteItem.setIcon(com.calrerix.BigSchedules.R.drawable.bin_white);
                menu.addMenuItem(deleteItem);
            }

            @Override
            public void update(SwipeMenu menu, int pos) {
                Favorite selected = SearchMainFragment.this.favorites.get(pos);
                int colorId = RouteJsonHelper.assignFavoriteColor(mainActivity, selected, pos);
                for (SwipeMenuItem menuItem : menu.getMenuItems()) {
                    menuItem.setBackground(new ColorDrawable(getResources().getColor(colorId)));
                }
            }
        };

        // set creator
        favoriteList.setMenuCreator(menuCreator);

        favoriteList.setOnMenuItemClickListener(new BSListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the menu item's position from create: 0 opens the detail screen and 1
                // deletes the favorite.
                switch (index) {
                    case 0:
                        // open
                        openFavoriteDetail(position);
                        break;
                    case 1:
                        // delete
                        FlurryAgent.logEvent("Remove Favorites");
                        // The row stays until the server replies and the broadcast triggers a
                        // reload.
                        removeFavorite(position);
                        break;
                }
            }
        });

        // set SwipeListener
        favoriteList.setOnSwipeListener(new BSListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                favoriteList.setCloseInterpolator(new BounceInterpolator());
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // Returning true consumes long presses, so they are not also reported as a click.
        favoriteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return true;
            }
        });

        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position 0 is the list header
                if (position > 0 && position <= SearchMainFragment.this.favorites.size()) {
                    // This dialog is shared with the whole chain and dismissed in openSearchResult
                    // before the result screen is pushed.
                    requestTracker = new LoadingDialog(mainActivity, false);
                    requestTracker.show();

                    // Paid users collect alerts and the watch list first; others go straight to
                    // the range fetch.
                    if (AppPrefs.isPaidUser(mainActivity)) {
                        loadIncidentAlerts(true, position - 1);
                    } else {
                        searchFromFavorite(position - 1);
                    }
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        String time = sdf.format(new Date());
        RefreshTimeStore.setRefreshTime(mainActivity, time);

        refreshFavorites();

    }

    @Override
    public void onLoadMore() {
    }

    private void refreshFavorites() {
        // Shows the time stored by onRefresh, not the server update time used by
        // formatLastRefreshTime.
        favoriteList.setRefreshTime(RefreshTimeStore.getRefreshTime(mainActivity));

        loadFavorites();
    }

    /**
     * Listens for the app's "broadcast_network_connected" action. It is paired with
     * unregisterNetworkReceiver in onDestroyView.
     */
    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_network_connected");
        mainActivity.registerReceiver(networkReceiver, filter);
    }


    public void unregisterNetworkReceiver() {
        // Both checks let the method run safely even if registration never happened for this
        // activity.
        if (mainActivity != null && networkReceiver != null) {
            mainActivity.unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Retries only what has not loaded: the range while scheduleRange is null, and the favorites
     * while the list is null.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (scheduleRange == null) {
                fetchScheduleRange();
            }
            if (favorites == null) {
                loadFavorites();
            }
        }
    };

    /**
     * Registered in onCreateView and removed in onDestroy. removeFavorite's broadcast reaches it
     * and makes the list reload.
     */
    private void registerFavoriteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_favorite_list");
        mainActivity.registerReceiver(favoriteReceiver, filter);
    }

    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any favorites-changed broadcast, including the one sent by this fragment after a
            // delete, reloads the list from the server.
            loadFavorites();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == resultOk) {
            fetchScheduleRange();
        }
    }

    @Override
    public void onDestroy() {
        mainActivity.unregisterReceiver(favoriteReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterNetworkReceiver();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        if (mainActivity == null) {
            mainActivity = MainActivity.getInstance();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            resetActionBar();

            if (originSuggestionLayout != null && originSuggestionLayout.getVisibility() == View.VISIBLE) {
                originSuggestionLayout.setVisibility(View.GONE);
            }

            refreshLabels();

            if (viewPager.getCurrentItem() == 0) {
                long savedTime = AppPrefs.getAvailableScheduleTime(mainActivity);
                long nowTime = new Date().getTime();
                long difference = nowTime - savedTime;
                // Counts whole hours since the last range fetch: 12.5 hours gives 12 and triggers
                // a fetch, while 11.9 gives 11 and does not. Only the schedule page checks this.
                int flag = (int) (difference / (1000 * 60 * 60));
                if (flag >= 12) {
                    fetchScheduleRange();
                }
                originEdit.clearFocus();
                destinationEdit.clearFocus();
            }

            // Runs on both pages, unlike the range check above.
            refreshIfStale();

            // refreshOnShow is static, so other code can request one range refetch the next time
            // this screen is shown. It is cleared after use.
            if (refreshOnShow) {
                fetchScheduleRange();
                refreshOnShow = false;
            }
        }
    }

    /**
     * Wires every control on both pages, the city and vessel lookups, and the back key. It needs
     * all the views found by initViewPager, initScheduleTab and initVesselTab.
     */
    private void setupListeners() {
        weekSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // On press, a user who is not both paid and premium gets the upgrade screen,
                    // and the touch is consumed so the spinner never opens. Others get false, so
                    // the spinner handles the touch itself.
                    if (!AppPrefs.isPaidUser(mainActivity) || !AppPrefs.isPremiumUser(mainActivity)) {
                        Intent intent = new Intent(mainActivity, PaidForAdvanceActivity.class);
                        intent.putExtra("fromChannel", "SS");
                        startActivityForResult(intent, 2001);
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });

        scheduleTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks do the same cleanup as a swipe before switching pages; onPageSelected
                // then runs as well.
                updateSearchTypeTabs(0);
                if (vesselSuggestionLayout.getVisibility() == View.VISIBLE) {
                    vesselSuggestionLayout.setVisibility(View.GONE);
                }
                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
                viewPager.setCurrentItem(0);
            }
        });
        vesselTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSearchTypeTabs(1);
                if (originSuggestionLayout.getVisibility() == View.VISIBLE) {
                    originSuggestionLayout.setVisibility(View.GONE);
                }
                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
                viewPager.setCurrentItem(1);
            }
        });

        // Shared by all three text fields. The first back press only closes an open suggestion
        // panel, and on the vessel page it also clears text never turned into a chosen vessel.
        // Otherwise back goes to the activity.
        BackKeyListener backListener = new BackKeyListener() {
            @Override
            public void onBackKey() {
                if (viewPager.getCurrentItem() == 0) {
                    if (originSuggestionLayout.getVisibility() == View.VISIBLE) {
                        originSuggestionLayout.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    if (vesselSuggestionLayout.getVisibility() == View.VISIBLE) {
                        vesselSuggestionLayout.setVisibility(View.GONE);
                        if (selectedVessel == null) {
                            skipVesselSearch = false;
                            vesselEdit.setText("");
                            vesselEdit.clearFocus();
                        }
                        return;
                    }
                }
                mainActivity.onBackPressed();
            }
        };
        originEdit.setBackKeyListener(backListener);
        destinationEdit.setBackKeyListener(backListener);

        // Opens the multi-carrier picker with the current choice and catalogue as JSON. The result
        // comes back through the listener.
        carriersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Select Carrier(Search)");
                CarrierSearchFragment carrierFragment = new CarrierSearchFragment();
                carrierFragment.setListener(new CarrierSelectListener() {
                    @Override
                    public void onCarriersSelected(boolean allCarriers, LinkedList<CarrierItem> carriers, LinkedList<CarrierItem> dataSource) {
                        SearchMainFragment.this.allCarriers = allCarriers;
                        SearchMainFragment.this.selectedCarriers = carriers;
                        SearchMainFragment.this.allCarrierList = dataSource;
                        // If the picker returns neither all carriers nor at least one carrier, the
                        // label keeps its previous text.
                        if (SearchMainFragment.this.allCarriers) {
                            carriersText.setText(getString(com.calrerix.BigSchedules.R.string.search_all_carriers));
                        } else if (SearchMainFragment.this.selectedCarriers != null && SearchMainFragment.this.selectedCarriers.size() > 0) {
                            String names = RouteJsonHelper.carrierNamesText(false, SearchMainFragment.this.selectedCarriers);
                            carriersText.setText(names);
                        }
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_all_carrier", allCarriers);
                bundle.putString("selected_carrier_list", new Gson().toJson(selectedCarriers));
                bundle.putString("carrier_list_data_source", new Gson().toJson(allCarrierList));

                carrierFragment.setArguments(bundle);
                navigator.addFragment("Search Carrier Fragment", carrierFragment, com.calrerix.BigSchedules.R.anim.push_bottom_in, com.calrerix.BigSchedules.R.anim.push_fixed_pos);
                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
            }
        });

        // Validates both cities, makes sure the carrier catalogue is loaded, then runs
        // startSearch. The dialog is shown before the checks, so each failed check dismisses it
        // again.
        scheduleSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Search(Search)");
                requestTracker = new LoadingDialog(mainActivity, false);
                requestTracker.show();

                // The origin needs only a non-null id, while the destination also needs a
                // non-empty one.
                if (porCity == null || porCity.getId() == null) {
                    RouteJsonHelper.showSimpleDialog(mainActivity, getString(com.calrerix.BigSchedules.R.string.search_origin_missing));
                    cancelPendingRequest();
                    return;
                }
                if (fndCity == null || fndCity.getId() == null || fndCity.getId().length() == 0) {
                    RouteJsonHelper.showSimpleDialog(mainActivity, getString(com.calrerix.BigSchedules.R.string.search_destination_missing));
                    cancelPendingRequest();
                    return;
                }
                // With no catalogue yet, it fetches the catalogue first and treats the search as
                // all carriers. A null parse result ends the chain there.
                if (allCarrierList == null || allCarrierList.size() == 0) {
                    ApiTask apiTask = new ApiTask(mainActivity, ApiEndpoints.getCarrierQueryUrl(), true, false, requestTracker);
                    apiTask.setListener(new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            Type type = new TypeToken<BaseResponse<LinkedList<CarrierItem>>>() {
                            }.getType();
                            BaseResponse<LinkedList<CarrierItem>> data = new Gson().fromJson(response, type);
                            if (data == null) return;
                            allCarrierList = data.getData();
                            allCarriers = true;
                            startSearch();
                        }
                    });
                    apiTask.execute();
                } else {
                    startSearch();
                }
            }
        });

        // A click on an empty field lists recent searches at once. A click on a field showing a
        // chosen city clears it, so a new city must be picked.
        originEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Type Origin");
                if (originEdit.getText().toString().trim().length() == 0) {
                    searchCities(originEdit, originEdit.getText().toString(), "POR");
                }
                if (porCity != null) {
                    originEdit.setText("");
                    porCity = null;
                }
            }
        });
        originEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus clears the field and the chosen origin. Losing focus with no
                // chosen city clears leftover text after lowering skipCitySearch, so that clearing
                // starts no lookup.
                if (hasFocus) {
                    FlurryAgent.logEvent("Type Origin");
                    if (originEdit.getText().toString().trim().length() == 0) {
                        searchCities(originEdit, originEdit.getText().toString(), "POR");
                    }
                    originEdit.setText("");
                    porCity = null;
                } else if (porCity == null) {
                    skipCitySearch = false;
                    originEdit.setText("");
                }
            }
        });
        originEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                originHandler.removeCallbacks(originSearchTask);
                if (originEdit.getText().toString().trim().length() > 0) {
                    if (porCity == null) {
                        originHandler.postDelayed(originSearchTask, 200);
                    } else if (porCity != null && fndCity != null) {
                        if (!skipCitySearch) {
                            skipCitySearch = true;
                            return;
                        }
                    }
                } else {
                    searchCities(originEdit, originEdit.getText().toString(), "POR");
                }
            }
        });

        // Mirrors the origin click handler for the destination field and fndCity.
        destinationEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Type Destination");
                if (originEdit.getText().toString().trim().length() == 0) {
                    searchCities(destinationEdit, destinationEdit.getText().toString(), "FND");
                }
                if (fndCity != null) {
                    destinationEdit.setText("");
                    fndCity = null;
                }
            }
        });
        destinationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    FlurryAgent.logEvent("Type Destination");
                    if (originEdit.getText().toString().trim().length() == 0) {
                        searchCities(destinationEdit, destinationEdit.getText().toString(), "FND");
                    }
                    destinationEdit.setText("");
                    fndCity = null;
                } else if (fndCity == null) {
                    skipCitySearch = false;
                    destinationEdit.setText("");
                }
            }
        });
        destinationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                destinationHandler.removeCallbacks(destinationSearchTask);
                if (destinationEdit.getText().toString().trim().length() > 0) {
                    if (fndCity == null) {
                        destinationHandler.postDelayed(destinationSearchTask, 200);
                    } else if (fndCity != null && porCity != null) {
                        if (!skipCitySearch) {
                            skipCitySearch = true;
                            return;
                        }
                    }
                } else {
                    searchCities(destinationEdit, destinationEdit.getText().toString(), "FND");
                }
            }
        });


        weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Records the chosen row, shows its plural label in the collapsed view and recomputes
            // the date range. For example, row 1 with options ["2","4"] gives "4" and quantity 4.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CheckedTextView checkedTextView = (CheckedTextView) view;
                selectedWeekIndex = position;
                selectedDuration = searchWeekOptions.get(selectedWeekIndex);
                int quantity = Integer.valueOf(selectedDuration);
                checkedTextView.setText(getResources().getQuantityString(com.calrerix.BigSchedules.R.plurals.search_week, quantity, selectedDuration));
                updateSearchDates(selectedDuration);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        vesselEdit.setBackKeyListener(backListener);
        vesselEdit.setOnClickListener(new View.OnClickListener() {
            // Starts a fresh vessel choice. The flag is lowered while the field is cleared, then
            // raised at the end so the next typed text looks up vessels. The panel opens empty
            // with no progress bar until a lookup runs.
            @Override
            public void onClick(View view) {
                skipVesselSearch = false;
                vesselEdit.setText("");
                selectedVessel = null;
                if (vesselSuggestionLayout.getVisibility() == View.GONE) {
                    vesselSuggestionLayout.setVisibility(View.VISIBLE);
                }
                vesselProgress.setVisibility(View.GONE);
                vesselSuggestionList.setAdapter(null);
                skipVesselSearch = true;
            }
        });
        vesselEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // After a vessel is chosen, its name in the field starts no lookup. Only text
                // typed with no chosen vessel does, with the same 200 ms delay as the city fields.
                if (selectedVessel == null) {
                    vesselHandler.removeCallbacks(vesselSearchTask);
                    if (vesselEdit.getText().toString().trim().length() > 0) {
                        vesselHandler.postDelayed(vesselSearchTask, 200);
                    } else if (vesselSuggestionLayout.getVisibility() == View.VISIBLE) {
                        vesselSuggestionList.setAdapter(null);
                        selectedVessel = null;
                    }
                }
            }
        });
        vesselEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus closes the panel. On the vessel page the flag is lowered unless a
                // search is under way; on the other page, unchosen text is cleared. Gaining focus
                // resets the choice exactly as a click does.
                if (!hasFocus) {
                    if (vesselSuggestionLayout.getVisibility() == View.VISIBLE) {
                        vesselSuggestionLayout.setVisibility(View.GONE);
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        if (!vesselTrackingRequested) skipVesselSearch = false;
                    } else {
                        if (selectedVessel == null) {
                            skipVesselSearch = false;
                            if (vesselEdit.getText().toString().trim().length() > 0) {
                                vesselEdit.setText("");
                            }
                        }
                    }
                } else {
                    skipVesselSearch = false;
                    vesselEdit.setText("");
                    selectedVessel = null;
                    if (vesselSuggestionLayout.getVisibility() == View.GONE) {
                        vesselSuggestionLayout.setVisibility(View.VISIBLE);
                    }
                    vesselProgress.setVisibility(View.GONE);
                    vesselSuggestionList.setAdapter(null);
                    skipVesselSearch = true;
                }
            }
        });

        carrierText.setOnClickListener(new View.OnClickListener() {
            // Opens the single-carrier picker. The picked carrier's id limits later vessel
            // lookups, and the picker's list replaces allCarrierList.
            @Override
            public void onClick(View view) {
                if (!vesselTrackingRequested) skipVesselSearch = false;
                SingleCarrierFragment carrierFragment = new SingleCarrierFragment();
                carrierFragment.setSelectionListener(new CarrierPickListener() {
                    @Override
                    public void onCarrierPicked(CarrierItem selectedCarrier, LinkedList<CarrierItem> carriers) {
                        SearchMainFragment.this.selectedCarrier = selectedCarrier;
                        SearchMainFragment.this.allCarrierList = carriers;
                        // A null carrier, or one without a short name, empties the label.
                        if (SearchMainFragment.this.selectedCarrier != null && SearchMainFragment.this.selectedCarrier.getShortName() != null) {
                            carrierText.setText(SearchMainFragment.this.selectedCarrier.getShortName());
                        } else {
                            carrierText.setText("");
                        }
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putSerializable("selected_carrier_item", selectedCarrier);
                bundle.putString("carrier_list_data_source", new Gson().toJson(allCarrierList));

                carrierFragment.setArguments(bundle);
                navigator.addFragment("Single Search Carrier Fragment", carrierFragment, com.calrerix.BigSchedules.R.anim.push_bottom_in, com.calrerix.BigSchedules.R.anim.push_fixed_pos);
                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
            }
        });
        vesselSearchButton.setOnClickListener(new View.OnClickListener() {
            // Needs a chosen vessel and non-blank text; the carrier is optional.
            // vesselTrackingRequested becomes true only when both checks pass, and
            // openVesselTrackDetail clears it again.
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Search(VesselSearch)");
                String errorString = "";
                boolean successful = true;
                if (selectedVessel == null || vesselEdit.getText().toString().trim().length() == 0) {
                    errorString = getString(com.calrerix.BigSchedules.R.string.search_vessel_vessel_missing);
                    successful = false;
                }
                vesselTrackingRequested = successful;
                if (!successful) {
                    RouteJsonHelper.showSimpleDialog(mainActivity, errorString);
                    return;
                }

                openVesselTrackDetail();
            }
        });
    }

    /**
     * Re-reads every label and hint from resources, then rebuilds the week spinner and the
     * favorites adapter.
     */
    public void refreshLabels() {
        originEdit.setHint(getString(com.calrerix.BigSchedules.R.string.search_origin));
        destinationEdit.setHint(getString(com.calrerix.BigSchedules.R.string.search_destination));
        // A specific carrier selection keeps its joined names; only the all-carriers label is
        // re-read.
        if (allCarriers) {
            carriersText.setText(getString(com.calrerix.BigSchedules.R.string.search_all_carriers));
        }

        updateWeekSpinner();
        scheduleSearchTitle.setText(getString(com.calrerix.BigSchedules.R.string.search_schedule_search_title));
        carrierText.setHint(getString(com.calrerix.BigSchedules.R.string.search_carrier_input_hint));
        vesselEdit.setHint(getString(com.calrerix.BigSchedules.R.string.search_vessel_input_hint));
        vesselSearchTitle.setText(getString(com.calrerix.BigSchedules.R.string.search_vessel_search_title));

        // favorite
        favoriteList.setRefreshTimeTitle(getString(com.calrerix.BigSchedules.R.string.xlistview_header_last_time));
        favoriteList.setRefreshTime(formatLastRefreshTime());

        // A null favorites list becomes an empty one here, so the network receiver no longer
        // retries favorites after this runs.
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        favoriteAdapter = new FavoriteAdapter(mainActivity, favorites);
        favoriteList.setAdapter(favoriteAdapter);
    }

    private void updateFavoriteCount(int total) {
    }

    private void updateSearchTypeTabs(int index) {
        // Index 0 shows the schedule tab as active; any other index shows the vessel tab.
        // Selecting the vessel tab logs an analytics event each time.
        if (index == 0) {
            scheduleTabButton.setImageResource(com.calrerix.BigSchedules.R.drawable.search_type_p2p_active);
            scheduleUnderline.setVisibility(View.VISIBLE);
            vesselTabButton.setImageResource(com.calrerix.BigSchedules.R.drawable.search_type_vessel);
            vesselUnderline.setVisibility(View.GONE);
        } else {
            scheduleTabButton.setImageResource(com.calrerix.BigSchedules.R.drawable.search_type_p2p);
            scheduleUnderline.setVisibility(View.GONE);
            vesselTabButton.setImageResource(com.calrerix.BigSchedules.R.drawable.search_type_vessel_active);
            vesselUnderline.setVisibility(View.VISIBLE);

            FlurryAgent.logEvent("Vessel Tracking (Search)");
        }
    }

    /**
     * Prefills the vessel page from other code. The SCAC is used as the carrier's name and short
     * name, and the vessel gets only a name and a gid. The vessel field's text is not changed
     * here.
     */
    public void selectCarrier(int carrierId, String vesselName, String vesselGid, String carrierScac) {
        selectedCarrier = new CarrierItem();
        selectedCarrier.setCarrierID(carrierId);
        selectedCarrier.setName(carrierScac);
        selectedCarrier.setScac(carrierScac);
        selectedCarrier.setShortName(carrierScac);
        selectedVessel = new VesselSuggestionResult();
        selectedVessel.setName(vesselName);
        selectedVessel.setVesselGid(vesselGid);
        carrierText.setText(selectedCarrier.getShortName());
    }

    /**
     * Runs 200 ms after typing. If skipVesselSearch is false, the call only re-arms it. Otherwise
     * it shows the panel with a progress bar, drops any chosen vessel and looks up vessels by the
     * typed name, limited to the chosen carrier's id when there is one.
     */
    private void searchVesselSuggestions() {

        if (!skipVesselSearch) {
            skipVesselSearch = true;
            return;
        }

        if (vesselSuggestionLayout.getVisibility() == View.GONE) {
            vesselSuggestionLayout.setVisibility(View.VISIBLE);
            vesselProgress.setVisibility(View.VISIBLE);
            vesselSuggestionList.setAdapter(null);
        } else if (vesselProgress.getVisibility() == View.GONE) {
            vesselProgress.setVisibility(View.VISIBLE);
        }

        // Clearing the choice first keeps the text watcher active while the user goes on typing.
        selectedVessel = null;
        String vesselName = vesselEdit.getText().toString();
        String carrierGid = null;
        if (selectedCarrier != null) {
            carrierGid = String.valueOf(selectedCarrier.getCarrierID());
        }

      fetchVesselSuggestions(carrierGid, vesselName);
    }

    private void fetchVesselSuggestions(String carrierGid, String vesselName) {
        // Numbers each request. Replies fill the list only while the field is non-blank and no
        // newer request has started. With requests 3 and 4 out, a late reply to 3 sees vesselSeq 4
        // and leaves the list alone, but still hides the progress bar.
        final int seq = ++vesselSeq;

        String vesselUrl = ApiEndpoints.getVesselListUrl(carrierGid, vesselName);
        ApiTask apiTask = new ApiTask(mainActivity, vesselUrl, null, true, false);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<BaseResponse<List<VesselSuggestionResult>>>() {
                }.getType();

                BaseResponse<List<VesselSuggestionResult>> data = new Gson().fromJson(response, type);

                // Every reply overwrites this field, including replies that are too old to be
                // shown.
                vesselSuggestions = data == null ? null : data.getData();

                vesselProgress.setVisibility(View.GONE);

                if (vesselSuggestions != null) {
                    // only the latest request fills the list
                    if (vesselEdit.getText().toString().trim().length() > 0 && seq >= vesselSeq) {
                        vesselAdapter = new SuggestionAdapter2(mainActivity, vesselSuggestions);
                        vesselSuggestionList.setAdapter(vesselAdapter);
                        vesselAdapter.setListener(new SuggestionSelectListener() {
                            @Override
                            public void onSuggestionSelected(VesselSuggestionResult selected) {

                                // selectedVessel is set before the name is written, so the text
                                // watcher ignores this change.
                                SearchMainFragment.this.selectedVessel = selected;
                                skipVesselSearch = false;
                                vesselEdit.setText(SearchMainFragment.this.selectedVessel.getName());
                                vesselSuggestionLayout.setVisibility(View.GONE);
                                RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
                                skipVesselSearch = false;
                                skipVesselSearch = true;
                                FlurryAgent.logEvent("Type Vessel Name (Vessel Tracking)");
                            }
                        });
                    }

                    // Any change in scroll state hides the keyboard.
                    vesselSuggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                            RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
                        }

                        @Override
                        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                        }
                    });
                }
            }
        });
        apiTask.execute();
    }
    /**
     * Reloads favorites when the last successful load is 5 minutes old or more; 4 min 59 s counts
     * as 4 and waits. It also re-reads the empty-state text.
     */
    private void refreshIfStale() {
        long savedTime = AppPrefs.getFavoriteListUpdateTime(mainActivity);
        long nowTime = new Date().getTime();
        long difference = nowTime - savedTime;
        int flag = (int) (difference / (1000 * 60));
        if (flag >= 5) {
            loadFavorites();
        }
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            emptyText.setText(mainActivity.getString(com.calrerix.BigSchedules.R.string.favorite_empty));
        }
    }
    /**
     * Builds the vessel detail screen's arguments, with empty strings for any part not chosen. It
     * saves the criteria for the next launch and pushes the screen, then clears the request flag.
     */
    public void openVesselTrackDetail() {
        String scac = "";
        String vesselGid = "";
        String vesselName = "";
        String carrierId = "";
        String carrierName = "";
        String carrierShortName = "";
        if (selectedVessel != null) {
            vesselGid = selectedVessel.getVesselGid();
            vesselName = selectedVessel.getName();
        }
        if (selectedCarrier != null) {
            carrierId = String.valueOf(selectedCarrier.getCarrierID());
            carrierName = selectedCarrier.getName();
            carrierShortName = selectedCarrier.getShortName();
            scac = selectedCarrier.getScac();
        }

        // Saved before navigation, so initVesselTab restores this carrier and vessel the next time
        // the form is built.
        saveVesselSearch();

        Bundle bundle = new Bundle();
        bundle.putString("carrierId", carrierId);
        bundle.putString("vesselGid", vesselGid);
        bundle.putString("carrierName", carrierName);
        bundle.putString("carrierShortName", carrierShortName);
        bundle.putString("vesselName", vesselName);
        bundle.putString("scac", scac);
        bundle.putBoolean("isFromBottom", false);
        VesselScheduleFragment f = new VesselScheduleFragment();
        f.setArguments(bundle);
        navigator.addFragment("Vessel Track Detail Fragment", f, com.calrerix.BigSchedules.R.anim.push_left_in, com.calrerix.BigSchedules.R.anim.push_left_out);
        vesselTrackingRequested = false;
    }
    /**
     * Rebuilds both spinner adapters, the dropdown and the collapsed view, from scheduleRange and
     * restores selectedWeekIndex. With no range or no options the spinner is left as it was.
     */
    private void updateWeekSpinner() {
        if (scheduleRange != null) {
            searchWeekOptions = scheduleRange.getSearchWeekOptions();
            List<String> weekDropdownList = formatWeekOptions();
            if (weekDropdownList != null && weekDropdownList.size() > 0) {
                weekDropdownAdapter = new StringSpinnerAdapter(mainActivity, weekDropdownList);
                weekSpinner.setDropdownAdapter(weekDropdownAdapter);
                weekArrayAdapter = new ArrayAdapter(mainActivity, com.calrerix.BigSchedules.R.layout.spinner_text, weekDropdownList);
                weekSpinner.setAdapter(weekArrayAdapter);
                // selectedWeekIndex must lie within the new options, or get throws.
                weekSpinner.setSelection(selectedWeekIndex);
                selectedDuration = searchWeekOptions.get(selectedWeekIndex);
            }
        }
    }
    /**
     * Looks up city suggestions for one field; type is "POR" for the origin and "FND" for the
     * destination. In order, it checks the one-shot gate, opens the shared panel, records the
     * field, numbers the request, picks the mode and builds the URL.
     */
    private void searchCities(EditText editText, String keyword, String type) {

        if (!skipCitySearch) {
            skipCitySearch = true;
            return;
        }

        // The progress bar is shown only when the panel opens. A lookup while the panel is already
        // open keeps the old rows until the reply arrives.
        if (originSuggestionLayout.getVisibility() == View.GONE) {
            originSuggestionLayout.setVisibility(View.VISIBLE);
            suggestionProgress.setVisibility(View.VISIBLE);
            suggestionList.setAdapter(null);
        }

        activeEdit = editText;
        final int requestSeq = ++suggestionRequestSeq;
        CitySearchMode mode = CitySearchMode.CitySearchResultShowNormal;
        // Both fields blank gives recent searches only, and the other field already filled gives
        // matches without recent searches; otherwise matches come with recent ones. For example,
        // typing in the origin while the destination is blank gives Normal.
        if (originEdit.getText().toString().trim().length() == 0 && destinationEdit.getText().toString().trim().length() == 0) {
            mode = CitySearchMode.CitySearchResultShowRecentSearchOnly;
        } else if (editText == originEdit && destinationEdit.getText().toString().trim().length() != 0) {
            mode = CitySearchMode.CitySearchResultShowWithoutRecentSearch;
        } else if (editText == destinationEdit && originEdit.getText().toString().trim().length() != 0) {
            mode = CitySearchMode.CitySearchResultShowWithoutRecentSearch;
        }

        long currentUnixTime = new Date().getTime();
        String urlParams;
        String urlString;
        String trimmedKeyword = keyword.trim();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        if (mode == CitySearchMode.CitySearchResultShowRecentSearchOnly) {
            // The recent-only request asks for at most 5 entries. "_" carries the current time in
            // milliseconds, so each URL is different.
            urlParams = String.format("?_=%d&searchType=%s&limit=5", currentUnixTime, "recentSearch");
            urlString = ApiEndpoints.getRecommendationUrl() + urlParams;
        } else if (mode == CitySearchMode.CitySearchResultShowNormal) {
            nameValuePairs.add(new BasicNameValuePair("_", "" + currentUnixTime));
            nameValuePairs.add(new BasicNameValuePair("cityType", type));
            nameValuePairs.add(new BasicNameValuePair("requireRecent", "true"));
            nameValuePairs.add(new BasicNameValuePair("locationName", trimmedKeyword));
            // URLEncodedUtils form-encodes the keyword, so a space becomes "+".
            urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            urlString = ApiEndpoints.getGeoLocationUrl() + "?" + urlParams;
        } else {
            nameValuePairs.add(new BasicNameValuePair("_", "" + currentUnixTime));
            nameValuePairs.add(new BasicNameValuePair("cityType", type));
            nameValuePairs.add(new BasicNameValuePair("requireRecent", "false"));
            nameValuePairs.add(new BasicNameValuePair("locationName", trimmedKeyword));
            urlParams = URLEncodedUtils.format(nameValuePairs, "UTF-8");
            urlString = ApiEndpoints.getGeoLocationUrl() + "?" + urlParams;
        }
        ApiTask apiTask = new ApiTask(mainActivity, urlString, null, true, false);
        apiTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Stale replies return before touching the panel, so the progress bar keeps
                // running for the newest request.
                if (requestSeq != suggestionRequestSeq) {
                    return;
                }

                try {
                    Type type = new TypeToken<BaseResponse<List<SuggestionResult>>>() {
                    }.getType();
                    BaseResponse<List<SuggestionResult>> data = new Gson().fromJson(response, type);
                    // A null parse result throws here, and the catch hides the progress bar.
                    SearchMainFragment.this.citySuggestions = data.getData();
                    suggestionProgress.setVisibility(View.GONE);

                    citySuggestAdapter = new SuggestionAdapter(mainActivity, citySuggestions);
                    suggestionList.setAdapter(citySuggestAdapter);
                    suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                            RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
                        }

                        @Override
                        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                        }
                    });

                    citySuggestAdapter.setListener(new SuggestionListener() {
                        @Override
                        public void onSuggestionSelected(SuggestionResult selectedCity) {
                            // An "RS" entry carries a full origin and destination pair and fills
                            // both fields at once. Any other entry fills only activeEdit and its
                            // city.
                            if (selectedCity.getGroup().equalsIgnoreCase("RS")) {
                                porCity = new City();
                                porCity.setName(selectedCity.getPorName());
                                porCity.setCode(selectedCity.getPorCode());
                                porCity.setId(selectedCity.getPorKey());
                                porCity.setFullName(selectedCity.getPorFullName());

                                fndCity = new City();
                                fndCity.setName(selectedCity.getFndName());
                                fndCity.setCode(selectedCity.getFndCode());
                                fndCity.setId(selectedCity.getFndKey());
                                fndCity.setFullName(selectedCity.getFndFullName());

                                // Each setText is preceded by lowering skipCitySearch. The
                                // watcher's reaction to the code's own text, whether a flag check
                                // or a posted lookup, is then swallowed once instead of reopening
                                // suggestions.
                                skipCitySearch = false;
                                if (porCity.getCode() != null && porCity.getCode().length() != 0) {
                                    // The label is "Name (CODE)" when a code exists, and the bare
                                    // name otherwise.
                                    originEdit.setText(porCity.getName() + " (" + porCity.getCode() + ")");
                                } else
                                    originEdit.setText(porCity.getName());
                                skipCitySearch = false;
                                if (fndCity.getCode() != null && fndCity.getCode().length() != 0) {
                                    destinationEdit.setText(fndCity.getName() + " (" + fndCity.getCode() + ")");
                                } else
                                    destinationEdit.setText(fndCity.getName());
                            } else {
                                City city = new City();
                                city.setName(selectedCity.getName());
                                city.setCode(selectedCity.getCode());
                                city.setId(selectedCity.getId());
                                city.setFullName(selectedCity.getFullName());

                                skipCitySearch = false;
                                if (city.getCode() != null && city.getCode().length() != 0) {
                                    activeEdit.setText(city.getName() + " (" + city.getCode() + ")");
                                } else
                                    activeEdit.setText(city.getName());
                                // The city is assigned after the text is set, so the watcher saw
                                // no chosen city and posted a lookup; the lowered flag drops that
                                // lookup.
                                if (activeEdit == originEdit) {
                                    porCity = city;
                                } else {
                                    fndCity = city;
                                }
                            }
                            originSuggestionLayout.setVisibility(View.GONE);
                            RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    suggestionProgress.setVisibility(View.GONE);
                }
            }
        });
        apiTask.execute();
    }
    /**
     * Dismisses the current loading dialog if one was ever created. It is used both on failed
     * checks and just before a result screen is pushed.
     */
    private void cancelPendingRequest() {
        if (requestTracker != null) {
            requestTracker.dismiss();
        }
    }

    /**
     * Sends the delete request for one favorite. The remaining list is prepared up front from a
     * copy, so the shown list is unchanged until the reload.
     */
    private void removeFavorite(final int position) {
        final Favorite favorite = favorites.get(position);
        final List<Favorite> remaining = new ArrayList<>();
        remaining.addAll(this.favorites);
        remaining.remove(position);
        String favoriteId = favorite.getId();
        RequestParams params = new RequestParams();
        RequestTask requestTask = new RequestTask(mainActivity, ApiEndpoints.getFavoriteUrl(favoriteId), params, false, true);
        requestTask.setCallback(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // On reply, the new order is saved locally, and a favorites broadcast limited to
                // this app's package makes favoriteReceiver reload the list.
                AppPrefs.saveFavoritePositions(mainActivity, remaining);
                Intent intent = new Intent("broadcast_favorite_list");
                intent.setPackage("com.calrerix.BigSchedules");
                mainActivity.sendBroadcast(intent);
            }
        });
        requestTask.send();
    }
    /**
     * Passes the favorite as JSON to the detail screen; it is reached through the swipe menu's
     * edit item.
     */
    private void openFavoriteDetail(final int position) {
        Favorite selected = favorites.get(position);
        Fragment fragment = new FavoriteDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("favorite_item", new Gson().toJson(selected));
        fragment.setArguments(bundle);
        FlurryAgent.logEvent("Favorite Details");
        navigator.addFragment("Favorite Detail Fragment", fragment, com.calrerix.BigSchedules.R.anim.push_bottom_in, com.calrerix.BigSchedules.R.anim.push_fixed_pos);
    }
    /**
     * End of the favorite path. It passes the favorite, the range string and any watch list or
     * alert data, then dismisses the dialog and pushes the result screen.
     */
    private void openSearchResult(Favorite favorite, String availableScheduleRange) {
        Fragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        if (watchListRouteIds != null) {
            bundle.putString("watchlist_csroute_ids", new Gson().toJson(watchListRouteIds));
        }
        if (incidentEvents != null) {
            bundle.putString("incident_events", new Gson().toJson(incidentEvents));
        }
        bundle.putString("favorite_item", new Gson().toJson(favorite));
        bundle.putString("available_schedule_range", availableScheduleRange);
        fragment.setArguments(bundle);

        cancelPendingRequest();

        navigator.addFragment("Search Result Fragment", fragment, com.calrerix.BigSchedules.R.anim.push_left_in, com.calrerix.BigSchedules.R.anim.push_left_out);
        RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
    }
    /**
     * The three ways the city panel can fill, chosen in searchCities from which fields hold text.
     */
    public enum CitySearchMode {
        CitySearchResultShowNormal, CitySearchResultShowRecentSearchOnly, CitySearchResultShowWithoutRecentSearch
    }

    /**
     * Paid users go through alerts and the watch list first, with -1 as the unused index; others
     * open the results directly.
     */
    private void startSearch() {

        if (AppPrefs.isPaidUser(mainActivity)) {
            loadIncidentAlerts(false, -1);
        } else {
            openSearchResults();
        }
    }
    /**
     * End of the form path. The cities are sent as JSON, and the carrier list is the full
     * catalogue when allCarriers is set, or the user's picks otherwise.
     */
    private void openSearchResults() {
        Fragment result = new SearchResultFragment();
        Bundle bundle = new Bundle();

        // favCount is present only once favorites have loaded.
        if (favorites != null) {
            bundle.putInt("favCount", favorites.size());
        }
        if (watchListRouteIds != null) {
            bundle.putString("watchlist_csroute_ids", new Gson().toJson(watchListRouteIds));
        }
        if (incidentEvents != null) {
            bundle.putString("incident_events", new Gson().toJson(incidentEvents));
        }
        bundle.putString("porID", new Gson().toJson(porCity));
        bundle.putString("fndID", new Gson().toJson(fndCity));
        bundle.putBoolean("is_all_carrier", allCarriers);
        if (allCarriers) {
            bundle.putString("selected_carrier_list", new Gson().toJson(allCarrierList));
        } else {
            bundle.putString("selected_carrier_list", new Gson().toJson(selectedCarriers));
        }
        // Without a fetched range, a default two-week range is built and kept in scheduleRange, so
        // later searches reuse it.
        if (scheduleRange == null) {
            scheduleRange = createDefaultScheduleRange();
            bundle.putString("available_schedule_range", new Gson().toJson(scheduleRange));
        } else bundle.putString("available_schedule_range", new Gson().toJson(scheduleRange));
        bundle.putString("selected_duration", selectedDuration);
        result.setArguments(bundle);
        cancelPendingRequest();
        navigator.addFragment("Search Result Fragment", result, com.calrerix.BigSchedules.R.anim.push_left_in, com.calrerix.BigSchedules.R.anim.push_left_out);
        RouteJsonHelper.hideKeyboardFromActivity(mainActivity);
    }
    /**
     * Recomputes fromDate and toDate from the range's default start and a week count. It writes
     * the end back into scheduleRange and shows both dates as "dd/MM/yyyy" in the range label. It
     * needs a non-null scheduleRange, and a start date that fails to parse leaves the dates and
     * label unchanged.
     */
    private void updateSearchDates(String selectedWeekOption) {
        String searchStartDateString = scheduleRange.getDefaultSearchFromDate().replace('T', ' ').replace('Z', ' ');
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
        SimpleDateFormat fm2 = new SimpleDateFormat("dd/MM/yyyy");
        Date startDate;
        String rangeText;
        try {
            startDate = fm.parse(searchStartDateString);
            fromDate = startDate;
            toDate = RouteJsonHelper.offsetDateByWeeks(fromDate, selectedWeekOption);

            // The result screen reads this end date from scheduleRange, so it follows the latest
            // week choice.
            scheduleRange.setSearchToDate(RouteJsonHelper.formatEndDate(toDate));

            rangeText = String.format(mainActivity.getString(com.calrerix.BigSchedules.R.string.search_schedule_range), fm2.format(fromDate), fm2.format(toDate));

            availableScheduleText.setText(rangeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


}
