/*
 * Shows the results of a schedule search for an ad hoc origin and destination, a saved favorite
 * with several port pairs, or a shared search, and lets the user filter, sort, share, compare or
 * watch the schedules. A search first posts the port pairs to get nearby-city search requests,
 * each tagged with a fresh UUID reference. It then opens a socket.io connection, registers those
 * references, posts the search, and takes route result messages until every pending reference has
 * answered or a timer fires. Socket results and timer expiries reach the UI by posting Messages to
 * Handlers made in initHandlers, which end in onSearchComplete. Results are buffered in
 * resultItems, moved into allResults and shown through SearchResultAdapter, while a filtered copy,
 * per-carrier and per-port-pair counts, and date and transit ranges are kept for FilterFragment.
 * Selection mode swaps in SearchResultAdapter2 and reuses the selection for sharing, comparing up
 * to three schedules, or a batch watch-list add.
 */
package app.reliability;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapters.SearchResultAdapter;
import app.adapters.SearchResultAdapter2;
import app.listeners.FilterResultListener;
import app.navigation.FragmentNavigator;
import app.callback.NearbyCityCallback;
import app.callback.ResponseCallback;
import app.listeners.SelectionListener2;
import app.device.ItemAction;
import app.device.RouteJsonHelper;
import app.device.SortOption;
import app.device.SortOrder;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.endpoints.HttpRequest;
import app.request.ApiRequest;
import app.request.ApiRequestTask;
import app.request.ApiTask;
import app.util.AppPrefs;
import app.util.LoadingDialog;
import app.util.NetworkLogger;

import com.calrerix.BigSchedules.FavoriteDialogActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.MonitorAndInvalidCountResponse;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.calrerix.BigSchedules.entities.favorite.FavoriteListResponse;
import com.calrerix.BigSchedules.entities.range.ScheduleRangeResponse;
import com.calrerix.BigSchedules.entities.search.Event;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.LocationAddr;
import com.calrerix.BigSchedules.entities.search.LocationEvent;
import com.calrerix.BigSchedules.entities.search.LocationName;
import com.calrerix.BigSchedules.entities.search.MinMaxDate;
import com.calrerix.BigSchedules.entities.search.NearbyCity;
import com.calrerix.BigSchedules.entities.search.Route;
import com.calrerix.BigSchedules.entities.search.ScacClass;
import com.calrerix.BigSchedules.entities.search.SearchRequest;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.search.SearchResultResponse;
import com.calrerix.BigSchedules.entities.share.Criteria;
import com.calrerix.BigSchedules.entities.share.PortPair;
import com.calrerix.BigSchedules.entities.share.ShareLocalData;
import com.calrerix.BigSchedules.entities.share.SharedOutput;
import com.calrerix.BigSchedules.entities.suggestion.City;
import com.calrerix.BigSchedules.entities.watchlist.AddWatchListResponse;
import com.calrerix.BigSchedules.entities.watchlist.WatchListCSRouteID;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state lives in public fields shared by the lifecycle callbacks, the socket listeners,
 * the timers and the filter callback. Most methods read and write these fields directly instead of
 * taking parameters, so when changing one method, check which fields it leaves behind for the next
 * one in the search flow.
 */
public class SearchResultFragment extends Fragment {
    // Share
    private static final int SHARE_SCHEDULES_MAX_COUNT = 10;
    // Watchlist
    private static final int WATCHLIST_MAX_COUNT = 50;

    /**
     * Static, so every instance of this fragment shares it; each call to initHandlers replaces it,
     * and the socket listeners of any instance post to whichever Handler was created last. Code
     * 1001 carries one route search result as JSON text, and code 1002 means the server confirmed
     * the reference numbers.
     */
    public static Handler mainHandler;
    /**
     * Receives the message posted when the 30-second timer armed in startSearchRequest expires,
     * and ends the search with whatever results have arrived by then.
     */
    public Handler timeoutHandler;
    /**
     * Receives socket connection errors forwarded by connectErrorListener as msg.obj; only an
     * Exception whose cause is an IOException leads to the cannot-connect dialog.
     */
    public Handler errorHandler;
    /**
     * Gets what 1 when the banner URL passed the reachability check in loadBannerWebView and 0
     * when it failed, so the banner is shown or hidden on the main thread.
     */
    public Handler webHandler;
    /**
     * Receives the message from the 10-second timer armed in sendRefNoRequest, which ends the
     * search when the server never confirms the registered references.
     */
    public Handler refreshHandler;

    /**
     * Set in onAttach from the host activity; most UI code reaches the action bar views and
     * buttons through its public fields.
     */
    public MainActivity mainActivity;
    public Context context;
    // for navigation
    public FragmentNavigator parentListener;
    public String logTag = "devuser";

    // Compare or share selection
    public boolean selectionMode;
    /**
     * Which action the current selection serves: share, compare or addWatchlist. It decides the
     * buttons shown in configureActionBar, the branch taken in the selection callback, and what
     * onHiddenChanged rebuilds.
     */
    public ItemAction itemAction;
    // first time compare, show compare tips
    public boolean compareTipsNeeded;
    /**
     * How many schedules may be selected: 10 for sharing, 3 for comparing, and for the watch list
     * 50 minus the number already monitored, or -1 when that number could not be read, which turns
     * the limit check off. It is handed to SearchResultAdapter2 when selection starts.
     */
    public int remainingSlots;

    /**
     * Set true when the share or watch-list action button is pressed and false when the More
     * button is pressed; onHiddenChanged uses it to tell how the user left this fragment.
     */
    public boolean compareFlag;
    /**
     * True once the search has ended by completion, timeout or failure. While it is true, late
     * socket results are dropped and pending results are flushed at once; the filter and selection
     * actions only work when it is set. Load-more resets it for the next search.
     */
    public boolean searchDone = false;
    public boolean searchRequested;
    /**
     * Set in onCreateView; refreshList re-adds the header view only while this is true and the
     * list currently has no header.
     */
    public boolean headerAdded;
    /**
     * Set when the loading banner slides in, so that onSearchComplete knows it has to slide it out
     * again.
     */
    public boolean bannerShown;
    /**
     * Whether the current search is already saved as a favorite; forced true for favorite searches
     * and by the favorite broadcast, it picks the added or not-added icon and whether a click
     * listener is set.
     */
    public boolean favorited;
    /**
     * Number of saved favorites; at five or more the add icon shown is the disabled one and
     * bindHeaderTexts sets no click listener.
     */
    public int favoriteCount;
    public boolean allCarriers;
    /**
     * When false, a shared search keeps only routes that match the shared schedules; the load-more
     * button sets it true so every route is shown.
     */
    public boolean showAllRoutes;
    /**
     * True from the moment the More popup is dismissed until the next list click, which is then
     * swallowed instead of opening a detail screen.
     */
    public boolean moreMenuOpen;
    /**
     * Read from the isShared argument; a shared search takes its port pairs, carriers and duration
     * from sharedOutput instead of from the other arguments.
     */
    public boolean isShared;

    /**
     * Spinner shown while the socket connects; created in initHandlers, so that must run before
     * initSocket, onSearchComplete or onDetach touch it.
     */
    public ProgressDialog loadingDialog;
    /**
     * Inflated in bindViews and added once as a non-selectable list header, which is why list
     * click positions are shifted by one when items are looked up.
     */
    public View headerView;
    public View footerView;

    public RelativeLayout headerContainer;
    public RelativeLayout noResultLayout;
    public RelativeLayout noInternetLayout;
    public TextView fromLabelView;
    public TextView originLabelView;
    public TextView toLabelView;
    public TextView destLabelView;
    public TextView scheduleTitleView;
    public TextView scheduleDateView;
    public TextView favoriteNameView;
    public TextView landscapeTips;
    public TextView emptyResultText;
    public ImageButton favoriteButton;
    public LinearLayout favoriteNameLayout;
    public RelativeLayout vesselLoadingLayout;
    public ImageView vesselLoadingIcon;
    public WebView bannerWebView;
    public ListView resultListView;

    //more menu
    public View moreMenuView;
    /**
     * Built on the first showMoreMenu call and reused afterwards; showCompareTips and
     * showWatchlistMaxAlert call isShowing on it, so they assume it exists.
     */
    public PopupWindow moreMenuPopup;
    public LinearLayout shareSelectionLayout;
    public LinearLayout compareSelectionLayout;
    public LinearLayout watchlistSelectionLayout;
    public TextView shareSelectionText;
    public TextView compareSelectionText;
    public TextView watchlistSelectionText;

    /**
     * Built on the first showCompareTips call and reused, like the share dialogs below, so their
     * views are looked up only once.
     */
    public AlertDialog compareTipsDialog;
    public View compareTipsView;
    public TextView compareTipsTitleView;
    public Button compareOkButton;
    public ImageView compareTipsIcon;

    public AlertDialog shareDialog;
    public View shareDialogView;
    public TextView shareTitleView;
    public TextView shareTipsView;
    public Button saveButton;
    public Button shareButton;

    public AlertDialog shareSavedDialog;
    public View shareSavedView;
    public TextView shareSavedTitleView;
    public TextView shareSavedTipsView;
    public Button shareSavedButton;

    /**
     * Daemon timer started in sendRefNoRequest; cancelled when the server confirms the references,
     * by initSocket before a new connection, and in onDetach.
     */
    public Timer refreshTimer;
    /**
     * Daemon timer started in startSearchRequest; cancelled when the last pending reference
     * answers, by initSocket before a new connection, and in onDetach.
     */
    public Timer timeoutTimer;
    public TimerTask refreshTask;
    public TimerTask timeoutTask;

    /**
     * One request per nearby port pair returned in requestNearbyCities; startSearchRequest posts
     * the whole list as a JSON array.
     */
    public List<SearchRequest> searchRequests;
    /**
     * UUID strings, one per search request, sent over the socket in sendRefNoRequest. They are
     * seeded in onCreateView, fetchSharedSchedule and load-more, then cleared and rebuilt in
     * requestNearbyCities when the nearby-city response carries data.
     */
    public List<String> requestRefNos;
    /**
     * References the server reported for the posted search; each route result removes its own
     * reference, and when the list is empty the search completes.
     */
    public List<String> pendingRefNos;

    /**
     * Results received but not yet moved into allResults; appendPendingResults flushes this buffer
     * in batches to limit list refreshes.
     */
    public List<SearchResultDisplayItem> resultItems = new ArrayList<>();
    /**
     * All results of the current search. The unfiltered adapter holds this very list, so any code
     * that replaces it must also drop or rebuild resultAdapter, as load-more does.
     */
    public List<SearchResultDisplayItem> allResults = new ArrayList<>();
    /**
     * Results that passed applyFilter; used in place of allResults whenever filterActive is true,
     * including for list clicks and selection.
     */
    public List<SearchResultDisplayItem> filteredResults;
    /**
     * Items picked in selection mode; replaced by the adapter's list each time the selection
     * changes, and read by share, compare and the watch-list add.
     */
    public List<SearchResultDisplayItem> selectedItems;
    /**
     * Incident events from the arguments, matched against route locations for paid users by
     * markEventLocation.
     */
    public List<Event> incidentEvents;
    /**
     * Routes the user already watches, used to mark items as watched; loaded from the arguments
     * and reloaded by fetchWatchList.
     */
    public List<WatchListCSRouteID> watchListRouteIds;

    public SearchResultAdapter resultAdapter;
    public SearchResultAdapter2 selectionAdapter;
    public FilterFragment filterFragment;

    public City originCity;
    public City destinationCity;
    /**
     * Carriers the search was made with; for favorites it is rebuilt from the favorite's carriers
     * and for shared searches from the shared criteria.
     */
    public LinkedList<CarrierItem> selectedCarriers;
    /**
     * Carriers seen in results, each with its accumulated route count; passed to FilterFragment as
     * its carrier data source and reset by load-more.
     */
    public LinkedList<CarrierItem> selectedCarrierList = new LinkedList<>();
    /**
     * Carriers the user kept in the filter; while it is null or empty, matchesCarrier rejects
     * every item.
     */
    public List<CarrierItem> carrierFilterList;
    /**
     * Search length in weeks as text, used to move the start date to the end date in
     * fetchScheduleRange; a shared search without criteria falls back to "2".
     */
    public String selectedDuration;
    public SharedOutput sharedOutput;
    /**
     * Port pairs of a shared search; with more than one pair the favorite button shows the
     * disabled icon.
     */
    public List<PortPair> sharedPortPairs;
    public Favorite favorite;
    /**
     * Default search window from the arguments or the range endpoint; its searchToDate, when set,
     * takes the place of the default end date everywhere.
     */
    public ScheduleRangeResponse scheduleRange;

    /**
     * One entry per origin/destination pair with its route count, built by
     * recordFavoriteRouteCount and offered to the filter when there are at least two.
     */
    public List<FavoriteRouteEntry> routeEntries;
    /**
     * Pairs kept by the filter; onSearchComplete copies all of routeEntries into it, and
     * applyFilter drops every item whose pair is missing from it.
     */
    public List<FavoriteRouteEntry> filteredRouteEntries;

    /**
     * Time when the server confirmed the references, used by computeSearchDuration for the result
     * title.
     */
    public long searchStartTime;
    public int searchDurationSec;

    // filter state
    public boolean filterAvoidTrans = false;
    /**
     * True while a filter result applies; set from the filter callback and cleared by load-more.
     */
    public boolean filterActive = false;
    public List<Date> filterDates = new ArrayList<>();
    /**
     * Pattern used for every date sent to FilterFragment.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public SortOption sortOption;
    public SortOrder sortOrder;
    /**
     * Shortest and longest transit time among kept routes; -1 means no route has been counted yet.
     */
    public int minTransitTime = -1;
    public int maxTransitTime = -1;
    /**
     * Transit bounds chosen in the filter; applyFilter keeps only items whose transit time lies
     * within them, both ends included.
     */
    public int filteredMinTransit = -1;
    public int filteredMaxTransit = -1;
    /**
     * Earliest and latest departure, cutoff and arrival strings, computed once per search by the
     * range methods and cleared by load-more so they are computed again.
     */
    public String firstEtd;
    public String lastEtd;
    public String cutoffEarliest;
    public String cutoffLatest;
    public String etaEarliest;
    public String etaLatest;
    /**
     * Cutoff and arrival bounds returned by the filter; null when the matching key was absent from
     * its map.
     */
    public Date filteredCutoffMin;
    public Date filteredCutoffMax;
    public Date filteredArrivalMin;
    public Date filteredArrivalMax;
    public Date departureMaxDate;
    public Date departureMinDate;

    /**
     * Counts a newly saved favorite: raises favoriteCount, marks the search as favorited, shows
     * the added icon and removes the click listener so the button no longer opens the favorite
     * dialog.
     */
    public BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            favoriteCount++;
            favorited = true;
            favoriteButton.setImageResource(R.drawable.actionbar_added_favroite);
            favoriteButton.setOnClickListener(null);
        }
    };

    /**
     * Marks every result whose generated _id matches the broadcast item id as watched and
     * refreshes the list; those ids come from RouteJsonHelper.randomUuid in the 1001 handler.
     */
    public BroadcastReceiver watchListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Broadcast_Add_WatchList")) {
                String itemId = intent.getStringExtra("Item_uuid");

                if (itemId != null) {
                    for (SearchResultDisplayItem item : allResults) {
                        if (item.get_id().equals(itemId)) {
                            item.setIsWatched(true);
                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs once the socket connects: registers the references first, then listens for disconnect,
     * reference confirmation and route results. Before connecting, initSocket registers only
     * connect and connect_error, so the rest start here.
     */
    public Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            sendRefNoRequest();
            socketClient.on("disconnect", disconnectListener);
            socketClient.on("SS_REQ_REFNO_CFM", refNoListener);
            socketClient.on("routeSearchResult", searchResultListener);
        }
    };

    /**
     * On a failed connection, closes the spinner, disconnects and removes every listener, then
     * forwards the first error argument to errorHandler, which decides on the main thread whether
     * a dialog is needed.
     */
    public Emitter.Listener connectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            socketClient.disconnect();
            registerSocketEvents();

            if (args != null && args.length > 0) { // socket error
                Message error = new Message();
                error.obj = args[0];
                String logMessage = "socket error: " + args[0].toString();
                errorHandler.sendMessage(error);
            }
        }
    };

    /**
     * Called when the server confirms the references: stops the 10-second fallback timer and posts
     * code 1002 so that mainHandler starts the route search request.
     */
    public Emitter.Listener refNoListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            args[0].toString();
            refreshTimer.cancel();
            Message refNoMsg = new Message();
            refNoMsg.what = 1002;
            mainHandler.sendMessage(refNoMsg);
        }
    };

    /**
     * When the socket drops, every listener is removed, leaving the socket with no handlers until
     * initSocket builds a new one.
     */
    public Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String logMessage = "disconnect" + toString();
            registerSocketEvents();
        }
    };

    /**
     * Each route result arrives as a JSONObject; its text is handed to mainHandler as code 1001,
     * where parsing and list updates take place. Results that arrive after searchDone is set are
     * dropped.
     */
    public Emitter.Listener searchResultListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (searchDone) return; // search already finished
            String sockerRefNo = ((JSONObject) args[0]).toString();

            Message dataMessageCode = new Message();
            dataMessageCode.what = 1001;

            Bundle dataBundle = new Bundle();
            dataBundle.putString("routeSearchResult", sockerRefNo);
            dataMessageCode.setData(dataBundle);

            mainHandler.sendMessage(dataMessageCode);
        }
    };

    /**
     * Starts share selection with room for up to 10 schedules.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemAction = ItemAction.share;
            remainingSlots = SHARE_SCHEDULES_MAX_COUNT;
            enterShareSelection();
            FlurryAgent.logEvent("Share (Schedule Search)");
        }
    };

    public View.OnClickListener compareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemAction = ItemAction.compare;
            // The stored flag says whether the compare tips are still due; saving false right
            // after reading it makes the tips appear only on the first compare.
            compareTipsNeeded = AppPrefs.getFirstCompare(mainActivity);
            // at most 3 schedules can be compared
            remainingSlots = 3;
            AppPrefs.saveFirstCompare(mainActivity, false);

            if (compareTipsNeeded) {
                showCompareTips();
            } else {
                enterShareSelection();
            }

            FlurryAgent.logEvent("Compare (Schedule Search)");
        }
    };

    /**
     * Watch-list selection waits for fetchMonitorCount, which sets remainingSlots from the server
     * and opens selection only when room is left.
     */
    public View.OnClickListener addWatchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            itemAction = ItemAction.addWatchlist;
            fetchMonitorCount();
            FlurryAgent.logEvent("Add to Watch List (Schedule Search)");
        }
    };

    /**
     * Created anew in every initSocket call and null until the first search starts.
     */
    public Socket socketClient;

    /**
     * Builds one NearbyCity per port pair from the shared data, the ad hoc origin and destination,
     * or the favorite, each with the selected carrier SCACs, and posts them to the port-pairs
     * endpoint. The nearby cities in the answer become searchRequests, all with the same departure
     * window, and requestRefNos is rebuilt with one new UUID per request. The callback gets true
     * for any non-empty body and false for an empty one; a null body or bad JSON shows an error
     * dialog and skips the callback.
     */
    public final void requestNearbyCities(final NearbyCityCallback callback) {
        List<NearbyCity> cityList = new ArrayList<>();
        String from = null;
        String to;

        // Shared searches use the shared criteria's carriers for every pair; with no shared pairs
        // the city list stays empty and both dates stay null.
        if (this.isShared) {
            List<String> selectedScacs = new ArrayList<>();
            List<PortPair> portPairs = new ArrayList<>();

            if (this.sharedOutput != null && this.sharedOutput.getData() != null && this.sharedOutput.getData().getCriteria() != null) {
                List<CarrierItem> carriers = this.sharedOutput.getData().getCriteria().getCarriers();

                if (carriers != null && carriers.size() > 0) {
                    for (CarrierItem car : carriers) {
                        selectedScacs.add(car.getScac());
                    }
                }
            }

            if (this.sharedPortPairs != null) {
                to = null;
                for (int i = 0; i < this.sharedPortPairs.size(); i++) {
                    PortPair portPair = this.sharedPortPairs.get(i);

                    // The window starts at the default search date and ends at searchToDate when
                    // set, otherwise at the default end; every branch computes the same pair.
                    from = this.scheduleRange.getDefaultSearchFromDate();
                    to = this.scheduleRange.getSearchToDate() != null ? this.scheduleRange.getSearchToDate() : this.scheduleRange.getDefaultSearchToDate();
                    cityList.add(new NearbyCity(portPair.getOrigin(), portPair.getDestination(), selectedScacs));
                }
            } else {
                to = null;
            }
        } else if (this.favorite == null) {
            // Ad hoc search: a single pair from originCity and destinationCity.
            List<String> selectedScacs = new ArrayList<>();
            if (this.selectedCarriers != null && this.selectedCarriers.size() > 0) {
                for (CarrierItem car : this.selectedCarriers) {
                    selectedScacs.add(car.getScac());
                }
            }

            from = this.scheduleRange.getDefaultSearchFromDate();
            to = this.scheduleRange.getSearchToDate() != null ? this.scheduleRange.getSearchToDate() : this.scheduleRange.getDefaultSearchToDate();
            cityList.add(new NearbyCity(this.originCity, this.destinationCity, selectedScacs));
        } else {
            // Favorite search: one NearbyCity per stored port pair, all with the favorite's
            // carriers.
            List<String> selectedScacs = new ArrayList<>();

            if (this.favorite.getCarriers() != null && this.favorite.getCarriers().size() > 0) {
                for (CarrierItem car : this.favorite.getCarriers()) {
                    selectedScacs.add(car.getScac());
                }
            }

            to = null;
            for (int i = 0; i < this.favorite.getPortPairs().size(); i++) {
                com.calrerix.BigSchedules.entities.favorite.PortPair portPair = this.favorite.getPortPairs().get(i);

                from = this.scheduleRange.getDefaultSearchFromDate();
                to = this.scheduleRange.getSearchToDate() != null ? this.scheduleRange.getSearchToDate() : this.scheduleRange.getDefaultSearchToDate();
                cityList.add(new NearbyCity(portPair.getOrigin(), portPair.getDestination(), selectedScacs));
            }
        }

        ApiRequestTask getNearCities = new ApiRequestTask(context, ApiEndpoints.getPortPairsUrl(), new Gson().toJson(cityList), true);
        // Copied into final locals so that the anonymous callback can use the window computed
        // above.
        final String filterFrom = from;
        final String filterTo = to;

        getNearCities.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                if (responseString != null) {
                    boolean isSuccess;

                    if (!responseString.equals("")) {
                        List<NearbyCity> getCities;

                        try {
                            Type type = new TypeToken<BaseResponse<List<NearbyCity>>>() {
                            }.getType();
                            BaseResponse<List<NearbyCity>> responseBase = new Gson().fromJson(responseString, type);
                            getCities = responseBase.getData();
                        } catch (JsonParseException ex) {
                            ex.printStackTrace();
                            RouteJsonHelper.showMessageDialog(mainActivity, getString(R.string.common_error), this);
                            return;
                        }

                        // A missing data list still counts as success, leaving searchRequests and
                        // requestRefNos as they were.
                        if (getCities != null) {
                            searchRequests = new ArrayList<>();
                            // Cleared before the loop so that the references registered over the
                            // socket match the requests one for one.
                            requestRefNos.clear();
                            Gson gson = new Gson();

                            for (NearbyCity cities : getCities) {
                                SearchRequest search = new SearchRequest();
                                search.setCarrier(cities.getCarrier());
                                search.setDepartureFrom(filterFrom);
                                search.setDepartureTo(filterTo);
                                // Origin and destination are serialised only to pull out their id
                                // field; parseIdFromJson returns null when there is none.
                                search.setPorID(parseIdFromJson(gson.toJson(cities.getOrigin())));
                                search.setFndID(parseIdFromJson(gson.toJson(cities.getDestination())));
                                search.setOriginal(cities.isOriginal());

                                // Each request gets a fresh UUID reference, kept in requestRefNos
                                // for the socket registration in sendRefNoRequest.
                                String requestRefNo = UUID.randomUUID().toString();
                                requestRefNos.add(requestRefNo);

                                search.setRequestRefNo(requestRefNo);
                                searchRequests.add(search);
                            }
                        }

                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }

                    callback.onResult(isSuccess);
                    return;
                }

                RouteJsonHelper.showMessageDialog(mainActivity, getString(R.string.common_error), this);
            }
        });

        getNearCities.execute();
    }

    // pending results are moved to the list when the list is short, 30 are pending or the search is done
    public final void appendPendingResults() {
        // Example: with 3 results already shown, each new item is flushed at once; with 6 shown,
        // items wait until 30 are pending or the search ends. The adapter is created on the first
        // flush over allResults itself and only notified afterwards, so allResults must not be
        // swapped without also resetting resultAdapter.
        if (this.allResults.size() <= 5 || this.resultItems.size() >= 30 || this.searchDone) {
            allResults.addAll(resultItems);
            this.resultItems = new ArrayList<>();

            if (resultAdapter == null) {
                resultAdapter = new SearchResultAdapter(this.context, allResults, watchListRouteIds);
                this.resultListView.setAdapter(resultAdapter);
            } else {
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the add-favorite screen with the current origin, destination, carriers, duration and
     * favorite count as extras, objects serialised to JSON.
     */
    public final void openFavoriteDialog() {
        Intent intent = new Intent(context, FavoriteDialogActivity.class);
        intent.putExtra("popup_mode", 0);
        intent.putExtra("porID", new Gson().toJson(originCity));
        intent.putExtra("fndID", new Gson().toJson(destinationCity));
        intent.putExtra("is_all_carrier", allCarriers);
        intent.putExtra("selected_carrier_list", new Gson().toJson(selectedCarriers));
        intent.putExtra("selected_duration", selectedDuration);
        intent.putExtra("favCount", favoriteCount);
        mainActivity.startActivity(intent);
        FlurryAgent.logEvent("Add Favorite (Search)");
    }

    /**
     * Opens the comparison screen with the selected items as JSON; with an empty or missing
     * selection it does nothing.
     */
    public void showCompareFragment() {
        if (selectedItems != null && selectedItems.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("selected_schedule_list", new Gson().toJson(selectedItems));
            parentListener.addFragment(
                "Schedule Compare Fragment",
                CompareScheduleFragment.newInstance(bundle),
                R.anim.push_bottom_in,
                R.anim.push_fixed_pos
            );
        }
    }

    public void refreshBanner() {
        loadBannerWebView();
    }

    /**
     * Removes all five listeners this class puts on the socket; connectErrorListener,
     * disconnectListener and initSocket call it after a disconnect so the next socket starts with
     * none.
     */
    public final void registerSocketEvents() {
        this.socketClient.off("connect", this.connectListener);
        this.socketClient.off("disconnect", this.disconnectListener);
        this.socketClient.off("SS_REQ_REFNO_CFM", this.refNoListener);
        this.socketClient.off("routeSearchResult", this.searchResultListener);
        this.socketClient.off("connect_error", this.connectErrorListener);
    }

    /**
     * Resets the action bar and header for a new search without touching the list adapter;
     * load-more calls it before clearing results from the screen.
     */
    public void requestSearchRefresh() {
        this.selectionMode = false;
        if (this.favorite != null) {
            this.favorited = true;
        }
        this.bannerWebView.setVisibility(View.VISIBLE);
        this.landscapeTips.setVisibility(View.GONE);
        showResultHeader();
        updateFavoriteButton(false);
    }

    /**
     * Posts all searchRequests to the route list endpoint. A null, empty or ERROR body ends the
     * search at once. Otherwise it arms a 30-second daemon timer that ends the search through
     * timeoutHandler, flattens the returned lists of references into pendingRefNos, and slides in
     * the loading banner.
     */
    public final void startSearchRequest() {
        final Gson gson = new Gson();
        String searchRequestjson = gson.toJson(this.searchRequests);

        ApiRequestTask fetchSearchRequest = new ApiRequestTask(this.context, ApiEndpoints.getRouteListUrl(), searchRequestjson, true);
        fetchSearchRequest.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response == null || response.equalsIgnoreCase("ERROR") || response.isEmpty()) {
                    onSearchComplete();
                    return;
                }

                // Timeout after 30 seconds.
                timeoutTimer = new Timer(true);
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message timeoutCode = new Message();
                        timeoutCode.what = 1;
                        timeoutHandler.sendMessage(timeoutCode);
                        timeoutTimer.cancel();
                    }
                };

                // Example: the server answers [[a, b], [c]]; pendingRefNos becomes [a, b, c], and
                // the search ends when results for all three have arrived or when 30 seconds pass.
                timeoutTimer.schedule(timeoutTask, 30 * 1000);
                Type reqRefType = new TypeToken<BaseResponse<List<List<String>>>>() {
                }.getType();
                BaseResponse<List<List<String>>> reqRefNos = gson.fromJson(response, reqRefType);
                List<List<String>> refNosData = reqRefNos.getData();

                // An empty or missing list leaves pendingRefNos as it was, so completion then
                // depends on the timer.
                if (refNosData != null && refNosData.size() > 0) {
                    pendingRefNos = new ArrayList<>();

                    for (List<String> subRefNos : refNosData) {
                        for (String ref : subRefNos) {
                            pendingRefNos.add(ref);
                        }
                    }
                }

                searchRequested = true;
                showVesselLoading();
            }
        });

        fetchSearchRequest.execute();
    }

    public final void computeEtaRange() {
        // The range is computed once per search (load-more clears it): the method returns at once
        // when both ends are already set.
        // Note that the sort reorders allResults in place, and allResults is the list behind the
        // unfiltered adapter.
        if (etaEarliest != null && etaEarliest.length() != 0 && etaLatest != null && etaLatest.length() != 0) {
            return;
        }

        // ArrivalAscComparator puts items without an ETA last, so the first element holds the
        // earliest ETA and the backward scan skips trailing items with none; if every ETA is
        // missing, both ends stay null.
        Collections.sort(allResults, new ArrivalAscComparator());

        if (allResults != null && allResults.size() > 0) {
            etaEarliest = allResults.get(0).getRoute().getFnd().getEta();

            for (int i = allResults.size() - 1; i > -1; i--) {
                if (allResults.get(i).getRoute().getFnd().getEta() != null) {
                    etaLatest = allResults.get(i).getRoute().getFnd().getEta();
                    return;
                }
            }
        }
    }

    /**
     * Sorts allResults with CutoffAscComparator, which pushes missing cutoffs to the end as a
     * far-future time, then takes the first non-null cutoff from the front and from the back.
     * Example: cutoffs [A, B, null] give earliest A and latest B.
     */
    public final void computeCutoffRange() {
        if (cutoffEarliest != null && cutoffEarliest.length() != 0 && cutoffLatest != null && cutoffLatest.length() != 0) {
            return;
        }

        Collections.sort(allResults, new CutoffAscComparator());

        if (allResults != null && allResults.size() > 0) {
            int last = allResults.size() - 1;

            // The loop runs only while nothing has been found, so it stops at the first item that
            // has a cutoff.
            for (int i = 0; cutoffEarliest == null && i < allResults.size(); i++) {
                cutoffEarliest = allResults.get(i).getRoute().getDefaultCutoff().getCutoffTime();
            }

            for (; cutoffLatest == null && last > -1; last--) {
                cutoffLatest = allResults.get(last).getRoute().getDefaultCutoff().getCutoffTime();
            }
        }
    }

    /**
     * Adds routeCount to each entry of selectedCarrierList with the response's SCAC, but only when
     * the response has routes. An unseen carrier is appended as the response's own carrier object
     * with its count set, 0 when there are no routes. Example: carrier X answers with 4 routes,
     * then with 3, giving one entry with 7.
     */
    public final void updateCarrierRouteCount(SearchResultResponse searchResultResponse, int routeCount) {
        boolean carrierFlag = false;

        for (CarrierItem car : this.selectedCarrierList) {
            if (searchResultResponse.getCarrier() != null && searchResultResponse.getCarrier().getScac() != null &&
                searchResultResponse.getCarrier().getScac().equals(car.getScac())) {
                carrierFlag = true;

                if (searchResultResponse.getRoute() != null) {
                    car.setRouteCount(car.getRouteCount() + routeCount);
                }
            }
        }

        if (!carrierFlag) {
            if (searchResultResponse.getRoute() != null) {
                searchResultResponse.getCarrier().setRouteCount(routeCount);
            } else {
                searchResultResponse.getCarrier().setRouteCount(0);
            }

            this.selectedCarrierList.add(searchResultResponse.getCarrier());
        }
    }

    /**
     * Picks the plural title above one second; searchDurationSec ranges from 1 to 30 as set by
     * computeSearchDuration.
     */
    public String buildResultTitle() {
        if (searchDurationSec > 1) {
            return String.format(getString(R.string.result_title_secs), searchDurationSec);
        } else {
            return String.format(getString(R.string.result_title_sec), searchDurationSec);
        }
    }

    /**
     * Same pattern as computeEtaRange, for departure times sorted with DepartureAscComparator; it
     * also reorders allResults in place.
     */
    public final void computeEtdRange() {
        if (firstEtd != null && firstEtd.length() != 0 && lastEtd != null && lastEtd.length() != 0) {
            return;
        }

        Collections.sort(allResults, new DepartureAscComparator());

        if (allResults != null && allResults.size() > 0) {
            firstEtd = allResults.get(0).getRoute().getPor().getEtd();

            for (int i = allResults.size() - 1; i > -1; i--) {
                if (allResults.get(i).getRoute().getPor().getEtd() != null) {
                    lastEtd = allResults.get(i).getRoute().getPor().getEtd();
                    return;
                }
            }
        }
    }

    /**
     * The item counts as watched when its csRouteID equals any watched route id; a null watch
     * list, a missing id, or an item for which RouteJsonHelper.isPreferredCarrier is true all give
     * false.
     */
    public final void updateWatchState(SearchResultDisplayItem item) {
        String routeCSID = item.getRoute().getCsRouteID();
        boolean isWatched = false;

        if (this.watchListRouteIds != null && !RouteJsonHelper.isPreferredCarrier(item)) {
            for (WatchListCSRouteID wl : this.watchListRouteIds) {
                if (routeCSID == null || wl.getCsRouteID() == null) {
                    continue;
                }

                if (routeCSID.equals(wl.getCsRouteID())) {
                    isWatched = true;
                    break;
                }
            }
        }

        item.setIsWatched(isWatched);
    }

    /**
     * Switches the list to SearchResultAdapter2 over the visible data, filtered or not, with an
     * empty selection. The list state is saved before the adapter swap and restored after it, so
     * the scroll position survives.
     */
    public void enterSelectionMode() {
        Parcelable listState = resultListView.onSaveInstanceState();
        this.selectionMode = true;
        this.bannerWebView.setVisibility(View.GONE);

        List<SearchResultDisplayItem> containerData = allResults;

        if (this.filterActive) {
            containerData = filteredResults;
        }

        selectedItems = new ArrayList<>();
        configureActionBar();
        updateFavoriteButton(true);

        // remainingSlots is fixed when selection starts; the adapter reports each change through
        // the callback below, which keeps the title and action buttons in step.
        selectionAdapter = new SearchResultAdapter2(mainActivity, containerData, selectedItems, itemAction, remainingSlots,
                watchListRouteIds, new SelectionListener2() {
            @Override
            public void onSelectionChanged(List<SearchResultDisplayItem> list) {
                selectedItems = list;
                updateSelectionTitle();

                if (itemAction == ItemAction.share) {
                    // Sharing stays possible with nothing selected when schedules were saved
                    // earlier.
                    if ((selectedItems == null || selectedItems.size() <= 0) && !hasSavedSchedules()) {
                        mainActivity.actionShareButton.setEnabled(false);
                        mainActivity.actionShareButton.setImageResource(R.drawable.actionbar_share_disabled);
                    } else {
                        mainActivity.actionShareButton.setEnabled(true);
                        mainActivity.actionShareButton.setImageResource(R.drawable.actionbar_share);
                    }
                } else if (itemAction == ItemAction.compare) {
                    mainActivity.watchlistAddButton.setVisibility(View.GONE);

                    if (selectedItems != null && selectedItems.size() > 0) {
                        // Comparing frees rotation once something is selected and locks portrait
                        // again when the selection becomes empty.
                        if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    } else if (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    mainActivity.watchlistAddButton.setVisibility(View.VISIBLE);

                    if (selectedItems != null && selectedItems.size() > 0) {
                        mainActivity.watchlistAddButton.setEnabled(true);

                        // Reaching the limit shows the watch-list full alert; -1 disables this
                        // check. Example: 48 routes monitored leaves 2 slots, and the alert
                        // appears when the second item is picked.
                        if (remainingSlots > -1 && selectedItems.size() == remainingSlots) {
                            Activity activity = mainActivity;
                            RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.watchlist_max_count_alert));
                        }
                    } else {
                        if (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        mainActivity.watchlistAddButton.setEnabled(false);
                    }
                }

            }
        });

        resultListView.setAdapter(selectionAdapter);
        resultListView.onRestoreInstanceState(listState);
    }

    /**
     * Adds the load-more footer once; a later call finds a footer already present and returns.
     */
    public final void addLoadMoreFooter() {
        if (this.resultListView.getFooterViewsCount() != 0) {
            return;
        }

        footerView = LayoutInflater.from(this.mainActivity).inflate(
                R.layout.fragment_search_result_footer, null);
        Button loadMoreButton = (Button) footerView
                .findViewById(R.id.btn_search_more);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //add all ports pairs for ssrr
                showAllRoutes = true;
                // Clears all per-search state so the next search builds its lists, carrier counts
                // and date ranges from scratch; showAllRoutes makes a shared search keep every
                // route this time.
                searchDone = false;
                filterActive = false;
                routeEntries = null;
                allResults = new ArrayList<>();
                selectedCarrierList = new LinkedList<>();
                carrierFilterList = null;
                requestRefNos = new ArrayList<>();
                firstEtd = lastEtd = cutoffEarliest = cutoffLatest = etaEarliest = etaLatest = null;

                // Shared searches get one new reference per shared pair; requestNearbyCities
                // replaces them when its answer carries data.
                if (sharedPortPairs != null && sharedPortPairs.size() > 0) {
                    for (int i = 0; i < sharedPortPairs.size(); i++) {
                        requestRefNos.add(UUID.randomUUID().toString());
                    }
                }

                requestSearchRefresh();
                updateTitle();
                // The old adapter still points at the discarded allResults, so it is dropped and
                // appendPendingResults builds a new one on the first result.
                resultAdapter = null;

                resultListView.setAdapter(null);
                resultListView.removeFooterView(footerView);
                navigateAfterNearbyCheck();
            }
        });

        this.resultListView.addFooterView(footerView);
    }

    /**
     * Sets the action bar for selection mode according to itemAction: share shows the share
     * button, compare hides the watch-list button and shows the landscape tip, and the watch-list
     * mode shows the add button. The cancel button leaves selection through refreshList, locking
     * portrait again if rotation was free.
     */
    public final void configureActionBar() {
        this.mainActivity.resetActionBar();
        this.mainActivity.cancelEditButton.setVisibility(View.VISIBLE);
        this.mainActivity.titleText.setVisibility(View.VISIBLE);

        if (itemAction == ItemAction.share) {
            mainActivity.actionShareButton.setVisibility(View.VISIBLE);
            landscapeTips.setVisibility(View.GONE);

            if ((selectedItems == null || selectedItems.size() <= 0) && !hasSavedSchedules()) {
                mainActivity.actionShareButton.setEnabled(false);
                mainActivity.actionShareButton.setImageResource(R.drawable.actionbar_share_disabled);
            } else {
                mainActivity.actionShareButton.setEnabled(true);
                mainActivity.actionShareButton.setImageResource(R.drawable.actionbar_share);
            }

            mainActivity.actionShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks that the user left through an action button, so onHiddenChanged
                    // refreshes accordingly when this fragment is shown again.
                    compareFlag = true;
                    showShareDialog();
                }
            });
        } else if (itemAction == ItemAction.compare) {
            mainActivity.watchlistAddButton.setVisibility(View.GONE);
            landscapeTips.setVisibility(View.VISIBLE);

            if (selectedItems != null && selectedItems.size() > 0) {
                if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } else {
                if (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } else {
            mainActivity.watchlistAddButton.setVisibility(View.VISIBLE);
            landscapeTips.setVisibility(View.GONE);

            if (selectedItems != null && selectedItems.size() > 0) {
                mainActivity.watchlistAddButton.setEnabled(true);
            } else {
                if (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                mainActivity.watchlistAddButton.setEnabled(false);
            }

            mainActivity.watchlistAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compareFlag = true;
                    submitWatchList();
                }
            });
        }

        updateSelectionTitle();
        mainActivity.cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landscapeTips.setVisibility(View.GONE);

                if (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                refreshList();
            }
        });
    }

    // watchlist start.
    public final void submitWatchList() {
        // Sends the selected schedules as JSON under watchListItems, tagged as coming from
        // Android, through a WatchListAddTask.
        Map<String, Object> params = new HashMap<>();
        params.put("watchListItems", RouteJsonHelper.searchResultsToJson(selectedItems));
        params.put("fromMobile", "ANDROID");

        new WatchListAddTask(params).execute();
    }

    /**
     * Shows the selection count, or the select prompt when nothing is selected.
     */
    public final void updateSelectionTitle() {
        String selectedText;

        if (selectedItems != null && selectedItems.size() != 0) {
            selectedText = String.format(getString(R.string.search_result_numof_selected), selectedItems.size());
        } else {
            selectedText = getString(R.string.favorite_select_title);
        }

        mainActivity.titleText.setText(selectedText);
    }

    public final void setupListeners() {
        // List positions include the header view, so position - 1 is the item index in the data
        // list.
        this.resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!moreMenuOpen) {
                    SearchResultDisplayItem tempItem = allResults.get(position - 1);
                    SearchResultDisplayItem selectedItem = tempItem; // for unfiltered results

                    if (filterActive) {
                        selectedItem = filteredResults.get(position - 1);
                    }

                    openItemDetail(selectedItem, true);
                }
            }
        });

        // Lifting a finger on the banner opens ReliabilityFragment; the event is not consumed, so
        // the WebView still handles the touch.
        this.bannerWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    Bundle arg = new Bundle();
                    if (favorite == null) {
                        arg.putString("porID", new Gson().toJson(originCity));
                        arg.putString("fndID", new Gson().toJson(destinationCity));
                        // An empty carrier list is passed as null rather than as an empty JSON
                        // array.
                        arg.putString("scac_select_list", buildScacClasses().size() == 0 ? null : new Gson().toJson(buildScacClasses()));
                    } else {
                        arg.putString("favorite_item", new Gson().toJson(favorite));
                        arg.putString("scac_select_list", new Gson().toJson(buildFavoriteScacClasses()));
                    }

                    Fragment reliabilityFragment = new ReliabilityFragment();
                    reliabilityFragment.setArguments(arg);
                    FlurryAgent.logEvent("Schedule Reliability");

                    parentListener.addFragment(
                        "Search Reliability Fragment",
                        reliabilityFragment,
                        R.anim.push_bottom_in,
                        R.anim.push_fixed_pos
                    );
                }

                return false;
            }
        });
    }

    public void setCompareFlag(boolean compareFlag) {
        this.compareFlag = compareFlag;
    }

    /**
     * Only connect and connect_error are listened to before connecting; connectListener adds the
     * rest.
     */
    public final void registerSocketConnectHandlers() {
        this.socketClient.on("connect", this.connectListener);
        this.socketClient.on("connect_error", this.connectErrorListener);
    }

    /**
     * With disable true, the header is dimmed to 20% opacity and the button turned off while
     * selecting; otherwise the header is restored and the icon picked from the shared pair count,
     * favorited state and favoriteCount. In the non-disabled case the button is enabled even when
     * the icon is the disabled one; whether a click does anything depends on the listener set in
     * bindHeaderTexts.
     */
    public final void updateFavoriteButton(boolean disable) {
        if (disable) {
            if (!favorited) {
                this.favoriteButton.setImageResource(R.drawable.actionbar_add_favroite_disable);
            } else {
                this.favoriteButton.setImageResource(R.drawable.actionbar_added_favroite_disable);
            }

            this.favoriteButton.setEnabled(false);
            this.headerContainer.setAlpha(0.2f);
        } else {
            if (isShared && sharedPortPairs.size() > 1) {
                this.favoriteButton.setImageResource(R.drawable.actionbar_add_favroite_disable);
            } else if (!favorited) {
                if (favoriteCount >= 5) {
                    this.favoriteButton.setImageResource(R.drawable.actionbar_add_favroite_disable);
                } else {
                    this.favoriteButton.setImageResource(R.drawable.actionbar_add_favroite);
                }
            } else {
                if (favoriteCount >= 5) {
                    this.favoriteButton.setImageResource(R.drawable.actionbar_added_favroite_disable);
                } else {
                    this.favoriteButton.setImageResource(R.drawable.actionbar_added_favroite);
                }
            }

            this.favoriteButton.setEnabled(true);
            this.headerContainer.setAlpha(1.0f);
        }
    }

    // Share start
    public final void enterShareSelection() {
        // Entry point for every selection mode: closes the More popup, then enters selection only
        // when the search is done and has at least one result, vibrating for 100 ms as feedback.
        if (this.moreMenuPopup != null && this.moreMenuPopup.isShowing()) {
            this.moreMenuPopup.dismiss();
        }

        if (!this.searchDone) {
            return;
        }

        // If there are 0 schedules, do not trigger the selection animation.
        if (allResults == null || allResults.size() == 0) {
            return;
        }

        Vibrator vibrator = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

        this.enterSelectionMode();
    }

    /**
     * Leaves selection mode and rebuilds the normal list: header texts, favorite button and a
     * fresh SearchResultAdapter over the filtered or full results.
     */
    public void refreshList() {
        this.selectionMode = false;
        this.moreMenuOpen = false;

        if (this.favorite != null) {
            this.favorited = true;
        }

        this.bannerWebView.setVisibility(View.VISIBLE);
        this.landscapeTips.setVisibility(View.GONE);
        showResultHeader();
        bindHeaderTexts();
        updateFavoriteButton(false);

        // The adapter is cleared first because older Android versions reject a header view added
        // after an adapter has been set.
        if (this.headerAdded && this.resultListView.getHeaderViewsCount() == 0) {
            this.resultListView.setAdapter(null);
            this.resultListView.addHeaderView(this.headerView, null, false);
            this.resultListView.setAdapter(null);
        }

        List<SearchResultDisplayItem> containerData = allResults;

        if (this.filterActive) {
            containerData = filteredResults;
        }

        this.resultAdapter = new SearchResultAdapter(this.mainActivity, containerData, this.watchListRouteIds);
        this.resultListView.setAdapter(resultAdapter);
    }

    /**
     * Closes the More popup and tells the user the watch list is full.
     */
    public final void showWatchlistMaxAlert() {
        if (moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }

        Activity activity = mainActivity;
        RouteJsonHelper.showSimpleDialog(activity, activity.getString(R.string.watchlist_max_count_alert));
    }

    /**
     * Adds routeCount to the routeEntries item with the same origin and destination location IDs,
     * or appends a new entry; a count of 0 adds nothing. These entries are the port-pair choices
     * offered to the filter. Example: two results for the same pair with 3 and 2 routes give one
     * entry with 5.
     */
    public final void recordFavoriteRouteCount(SearchResultResponse searchResultResponse, int routeCount) {
        String logMessage = "" + routeCount;

        if (routeCount == 0) {
            return;
        }

        boolean matchRoute;

        if (this.routeEntries == null) {
            this.routeEntries = new LinkedList<>();
        }

        matchRoute = false;

        for (int k = 0; k < routeEntries.size(); k++) {
            FavoriteRouteEntry entry = routeEntries.get(k);

            if (searchResultResponse.getPor().getLocation().getLocationID().equals(entry.getOrigin().getLocation().getLocationID()) &&
                searchResultResponse.getFnd().getLocation().getLocationID().equals(entry.getDestination().getLocation().getLocationID())) {
                int current = entry.getStops();
                routeEntries.get(k).setStops(current + routeCount);
                matchRoute = true;
            }
        }

        if (!matchRoute) {
            FavoriteRouteEntry entry = new FavoriteRouteEntry();
            entry.setOrigin(searchResultResponse.getPor());
            entry.setDestination(searchResultResponse.getFnd());
            entry.setStops(routeCount);
            this.routeEntries.add(entry);
        }
    }

    /**
     * Registers every reference with the server through SS_REQ_REFNO and arms a 10-second daemon
     * timer; unless refNoListener cancels it first, refreshHandler then ends the search.
     */
    public final void sendRefNoRequest() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < this.requestRefNos.size(); i++) {
            jsonArray.put(this.requestRefNos.get(i));
        }

        this.socketClient.emit("SS_REQ_REFNO", jsonArray);
        String logMessage = "socket id: " + this.socketClient.id();

        new Gson().toJson(jsonArray);

        // Timeout after 10 s.
        refreshTimer = new Timer(true);

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                refreshHandler.sendMessage(msg);
            }
        };

        refreshTimer.schedule(refreshTask, 10 * 1000);
    }

    /**
     * Returns the no-result, singular or plural count title; a null list counts as no results.
     */
    public String buildResultCountTitle(List<SearchResultDisplayItem> items) {
        String itemCountTitle = mainActivity.getString(R.string.result_title_no_result);

        if (items != null) {
            int itemCount = items.size();

            if (itemCount == 1) {
                itemCountTitle = String.format(getString(R.string.result_title_result), itemCount);
            } else if (itemCount > 1) {
                itemCountTitle = String.format(mainActivity.getString(R.string.result_title_results), itemCount);
            }
        }

        return itemCountTitle;
    }

    /**
     * Both animation methods depend on bindViews having set the animation list as the icon's
     * background.
     */
    public final void stopLoadingAnimation() {
        AnimationDrawable animation = (AnimationDrawable) this.vesselLoadingIcon.getBackground();
        animation.stop();
    }

    /**
     * Widens the transit range with one route. Example: transit times 20, 15, 30 give min 15 and
     * max 30; the first route sets both from the -1 start.
     */
    public final void updateTransitRange(Route route) {
        int transitTime = route.getTransitTime();

        if (minTransitTime == -1) {
            minTransitTime = transitTime;
        }

        if (transitTime < minTransitTime) {
            minTransitTime = transitTime;
        }

        if (maxTransitTime == -1) {
            maxTransitTime = transitTime;
        }

        if (transitTime > maxTransitTime) {
            maxTransitTime = transitTime;
        }
    }

    /**
     * True when any schedule in the shared data matches this route by origin, destination, carrier
     * and service code; false when there is no shared data.
     */
    public boolean isSharedRoute(SearchResultResponse responseData, Route route) {
        if (this.sharedOutput != null && this.sharedOutput.getData() != null && this.sharedOutput.getData().getSharedSchedule() != null) {
            for (SearchResultDisplayItem item : this.sharedOutput.getData().getSharedSchedule()) {
                if (isSameRoute(item, responseData, route)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs the nearby-city step and connects the socket on success. On an empty answer it goes
     * back, but only if this fragment is still the one the ParentNavFragment shows.
     */
    public final void navigateAfterNearbyCheck() {
        requestNearbyCities(new NearbyCityCallback() {
            @Override
            public void onResult(boolean indicator) {
                if (indicator) {
                    initSocket();
                } else if (((ParentNavFragment) getParentFragment()).getCurrentFragment() instanceof SearchResultFragment) {
                    mainActivity.onBackPressed();
                }
            }
        });
    }

    /**
     * Reads the id field of a JSON object string, returning null when the text is not an object or
     * has no id.
     */
    public final String parseIdFromJson(String externalId) {
        String id;

        try {
            JSONObject portJson = new JSONObject(externalId);
            id = portJson.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            id = null;
        }

        return id;
    }

    /**
     * Shows the compare tip dialog, building it on first use; its OK button frees rotation and
     * continues into compare selection.
     */
    public final void showCompareTips() {
        if (moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }

        if (compareTipsDialog == null) {
            compareTipsDialog = new AlertDialog.Builder(mainActivity).create();
            compareTipsDialog.show();
            compareTipsDialog.getWindow().setGravity(Gravity.CENTER);
            compareTipsDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            compareTipsView = LayoutInflater.from(context).inflate(R.layout.dialog_compare_tips, null);
            compareTipsDialog.getWindow().setContentView(compareTipsView);
            compareTipsDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            compareTipsTitleView = (TextView) compareTipsView.findViewById(R.id.tv_compare_tips_title);
            compareOkButton = (Button) compareTipsView.findViewById(R.id.btn_compare_ok);
            compareTipsIcon = (ImageView) compareTipsView.findViewById(R.id.img_rotate);
        } else {
            compareTipsDialog.show();
        }

        ((AnimationDrawable) compareTipsIcon.getDrawable()).start();
        compareTipsTitleView.setText(mainActivity.getString(R.string.schedule_compare_tips));
        compareOkButton.setText(mainActivity.getString(R.string.common_ok));
        compareOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                compareTipsDialog.dismiss();
                enterShareSelection();
            }
        });
    }

    /**
     * Builds the share criteria for one item: the port pairs of the current mode, only the item's
     * own carrier, and a search duration of 2. Favorite port pairs are a different type, so each
     * is copied into new City objects field by field.
     */
    public final Criteria buildCriteria(SearchResultDisplayItem item) {
        List<PortPair> tempPortPairs = new ArrayList<>();

        // A shared search without pairs yields an empty pair list.
        if (isShared) {
            if (this.sharedPortPairs != null) {
                tempPortPairs = this.sharedPortPairs;
            }
        } else if (this.favorite == null) {
            PortPair tempPortPair = new PortPair();
            tempPortPair.setOrigin(this.originCity);
            tempPortPair.setDestination(this.destinationCity);

            tempPortPairs.add(tempPortPair);
        } else {
            for (com.calrerix.BigSchedules.entities.favorite.PortPair favPair : this.favorite.getPortPairs()) {
                PortPair portPair = new PortPair();
                City pOrigin = new City();
                pOrigin.setId(favPair.getOrigin().getId());
                pOrigin.setCode(favPair.getOrigin().getCode());
                pOrigin.setName(favPair.getOrigin().getName());
                pOrigin.setFullName(favPair.getOrigin().getFullName());
                portPair.setOrigin(pOrigin);

                City pDestination = new City();
                pDestination.setId(favPair.getDestination().getId());
                pDestination.setCode(favPair.getDestination().getCode());
                pDestination.setName(favPair.getDestination().getName());
                pDestination.setFullName(favPair.getDestination().getFullName());
                portPair.setDestination(pDestination);

                tempPortPairs.add(portPair);
            }
        }

        Criteria criteria = new Criteria();
        List<CarrierItem> carriers = new ArrayList<>();
        carriers.add(item.getCarrier());
        criteria.setCarriers(carriers);
        criteria.setPortPairs(tempPortPairs);
        criteria.setSearchDurationNo(2);

        return criteria;
    }

    /**
     * Slides the loading banner from its own height plus 20 px above the top down to y = 60 in 300
     * ms, then starts the icon animation. Example: a 100 px banner moves from -120 to 60.
     */
    public void showVesselLoading() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(vesselLoadingLayout, "y", -vesselLoadingLayout.getHeight() - 20, 60);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.start();
        startLoadingAnimation();
        bannerShown = true;
    }

    // Looks up a missing facility name for the origin first, then the destination, then opens the detail.
    public final void openItemDetail(final SearchResultDisplayItem item, final boolean checkOrigin) {
        // With checkOrigin true the origin facility is examined, otherwise the destination. A
        // facility with a code but no name triggers a lookup that fills in the name before the
        // next step; missing route parts give a null code, which skips the lookup.
        String scac = item.getCarrier().getScac();
        String facilityName = null;
        String facilityCode;

        if (checkOrigin && item.getRoute() != null && item.getRoute().getPor() != null && item.getRoute().getPor().getLocation() != null
                && item.getRoute().getPor().getLocation().getFacility() != null) {
            facilityCode = item.getRoute().getPor().getLocation().getFacility().getCode();
            LocationName location = item.getRoute().getPor().getLocation();
            facilityName = location.getFacility().getName();
        } else if (checkOrigin || item.getRoute() == null || item.getRoute().getPor() == null || item.getRoute().getFnd().getLocation() == null
                || item.getRoute().getFnd().getLocation().getFacility() == null) {
            facilityCode = null;
        } else {
            facilityCode = item.getRoute().getFnd().getLocation().getFacility().getCode();
            LocationName location = item.getRoute().getFnd().getLocation();
            facilityName = location.getFacility().getName();
        }

        if (TextUtils.isEmpty(facilityName) && !TextUtils.isEmpty(facilityCode)) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("carrierSCAC", scac));
            params.add(new BasicNameValuePair("facilityCode", facilityCode));
            params.add(new BasicNameValuePair("DISABLE_ART", String.valueOf(true)));
            // The parameters are URL-encoded as UTF-8, giving a query such as
            // carrierSCAC=X&facilityCode=Y&DISABLE_ART=true.
            String url = ApiEndpoints.getFacilityQueryUrl() + "?" + URLEncodedUtils.format(params, "UTF-8");

            ApiTask facilityTask = new ApiTask(this.mainActivity, url, null, false, true);
            facilityTask.setListener(new ResponseCallback() {
                @Override
                public void onResponse(String responseString) {
                    // Any JSON error is swallowed; the name stays empty and the flow moves on to
                    // the next step anyway.
                    try {
                        JSONObject response = new JSONObject(responseString);

                        if (response.getString("status").equalsIgnoreCase("success")) {
                            JSONObject record = response.getJSONObject("result").getJSONObject("searchResultRecord");

                            if (record != null) {
                                String name = record.getString("facilityName");

                                if (!TextUtils.isEmpty(name)) {
                                    (checkOrigin ? item.getRoute().getPor().getLocation() : item.getRoute().getFnd().getLocation())
                                            .getFacility().setName(name);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }

                    // The origin pass always hands over to the destination pass, which ends in
                    // showDetailFragment.
                    if (checkOrigin) {
                        openItemDetail(item, false);
                    } else {
                        showDetailFragment(item);
                    }
                }
            });
            facilityTask.execute();
            return;
        }

        if (checkOrigin) {
            openItemDetail(item, false);
            return;
        }

        showDetailFragment(item);
    }

    /**
     * Premium users get a popup with share, compare and watch-list entries; others go straight
     * into share selection with 10 slots.
     */
    public final void showMoreMenu() {
        if (AppPrefs.isPremiumProductActive(mainActivity)) {
            if (this.moreMenuView == null) {
                moreMenuView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_result_more, null);

                shareSelectionLayout = (LinearLayout) moreMenuView.findViewById(R.id.ll_share_selection);
                shareSelectionText = (TextView) moreMenuView.findViewById(R.id.tv_share_selection);
                compareSelectionLayout = (LinearLayout) moreMenuView.findViewById(R.id.ll_compare_selection);
                compareSelectionText = (TextView) moreMenuView.findViewById(R.id.tv_compare_selection);
                watchlistSelectionLayout = (LinearLayout) moreMenuView.findViewById(R.id.ll_watchlist_selection);
                watchlistSelectionText = (TextView) moreMenuView.findViewById(R.id.tv_watchlist_selection);

                shareSelectionLayout.setOnClickListener(shareClickListener);
                compareSelectionLayout.setOnClickListener(compareClickListener);
                watchlistSelectionLayout.setOnClickListener(addWatchClickListener);

                // Sized to half the screen width plus 60 px and a third of its height; on a 1080 x
                // 1920 screen that is 600 x 640.
                moreMenuPopup = new PopupWindow(moreMenuView,
                        RouteJsonHelper.screenWidth(mainActivity) / 2 + 60, RouteJsonHelper.screenHeight(mainActivity) / 3);

                moreMenuPopup.setTouchable(true);
                moreMenuPopup.setOutsideTouchable(true);
                // After the popup closes, the next list click is swallowed: moreMenuOpen becomes
                // true, the replacement listener logs a cancel for that one click and resets the
                // flag, and later clicks open details as usual.
                moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        moreMenuOpen = true;

                        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view,
                                                    int position, long id) {
                                if (!moreMenuOpen) {
                                    SearchResultDisplayItem tempItem = allResults.get(position - 1);
                                    SearchResultDisplayItem selectedItem = tempItem; // for unfiltered results

                                    if (filterActive) {
                                        selectedItem = filteredResults.get(position - 1);
                                    }

                                    openItemDetail(selectedItem, true);
                                } else {
                                    FlurryAgent.logEvent("Cancel More (Schedule Search)");
                                }

                                moreMenuOpen = false;
                            }
                        });
                    }
                });

                moreMenuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        (Bitmap) null));
            }

            shareSelectionText.setText(R.string.more_menu_share);
            compareSelectionText.setText(R.string.more_menu_compare);
            watchlistSelectionText.setText(R.string.more_menu_watchlist);

            int actionbarHeight = mainActivity.actionBarView.getHeight();
            View contentView = moreMenuPopup.getContentView();
            // Measuring with 0, 0 means no size limit, which gives the content's natural width for
            // placement.
            contentView.measure(0, 0);
            int actionbarWidth = mainActivity.actionMoreButton.getWidth();
            int measureWidth = contentView.getMeasuredWidth();
            // Places the popup 30 px from the right edge and 100 px from the top. Example: a 1080
            // px screen and 600 px content give x = 450.
            int menuX = RouteJsonHelper.screenWidth(mainActivity) - contentView.getMeasuredWidth() - 30;
            moreMenuPopup.showAtLocation(mainActivity.actionBarView, Gravity.TOP
                    | Gravity.LEFT, menuX, 100);

            // List clicks are disabled while the popup is up; its dismiss listener installs a new
            // one.
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                resultListView.setOnItemClickListener(null);
            }
        } else {
            itemAction = ItemAction.share;
            remainingSlots = SHARE_SCHEDULES_MAX_COUNT;
            enterShareSelection();
        }
    }

    /**
     * Refreshes favoriteCount from the server, then opens the favorite screen; bindHeaderTexts
     * uses this path for shared searches.
     */
    public final void fetchFavoriteCount() {
        new ArrayList<>(1);
        ApiTask favoriteTask = new ApiTask(mainActivity, ApiEndpoints.getFavoritesListUrl(), null, false, false);
        favoriteTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                String logMessage = "getFavoriteList:" + responseString;
                Type type = new TypeToken<BaseResponse<FavoriteListResponse>>() {
                }.getType();
                BaseResponse<FavoriteListResponse> response = new Gson().fromJson(responseString, type);

                if (response != null) {
                    List<Favorite> favorites = response.getData().getFavorites();

                    if (favorites != null) {
                        favoriteCount = favorites.size();
                    }
                }

                openFavoriteDialog();
            }
        });
        favoriteTask.execute();
    }

    /**
     * Confirms that schedules were saved; its OK button leaves selection and stores the selected
     * items with their criteria among the saved schedules.
     */
    public final void showSaveDialog() {
        if (this.shareSavedDialog == null) {
            shareSavedDialog = new AlertDialog.Builder(mainActivity).create();
            shareSavedDialog.show();
            shareSavedDialog.getWindow().setGravity(Gravity.CENTER);
            shareSavedDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareSavedView = LayoutInflater.from(context).inflate(R.layout.dialog_share_saved_schedules, null);
            shareSavedDialog.getWindow().setContentView(shareSavedView);
            shareSavedDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            shareSavedTitleView = (TextView) shareSavedView.findViewById(R.id.tv_share_title);
            shareSavedTipsView = (TextView) shareSavedView.findViewById(R.id.tv_share_tips);
            shareSavedButton = (Button) shareSavedView.findViewById(R.id.btn_share);

            shareSavedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSavedDialog.dismiss();
                    refreshList();
                    AppPrefs.addSchedules(mainActivity, getShareData());

                    String lastSharedCount = "" + AppPrefs.getSchedules(mainActivity).size();
                }
            });
        } else {
            shareSavedDialog.show();
        }
        shareSavedTitleView.setText(mainActivity.getString(R.string.schedules_save_title));
        shareSavedTipsView.setText(mainActivity.getString(R.string.schedules_save_success));
        shareSavedButton.setText(mainActivity.getString(R.string.common_ok));
    }

    /**
     * One ScacClass per favorite carrier; empty when the favorite has none.
     */
    public List<ScacClass> buildFavoriteScacClasses() {
        List<ScacClass> scacClasses = new ArrayList<>();

        for (int i = 0; this.favorite.getCarriers() != null && i < this.favorite.getCarriers().size(); i++) {
            ScacClass scacClass = new ScacClass();
            scacClass.setScac(this.favorite.getCarriers().get(i).getScac());

            scacClasses.add(scacClass);
        }

        return scacClasses;
    }

    /**
     * Builds the share dialog once and reuses it, recomputing the save button on every opening,
     * hidden with no selection. Save leads to the saved-schedules confirmation. Share stores the
     * selection and opens the saved list when saved schedules exist, the selection is missing, or
     * it exceeds 10; otherwise it opens the email share with the selection.
     */
    public final void showShareDialog() {
        if (this.shareDialog == null) {
            shareDialog = new AlertDialog.Builder(mainActivity).create();
            shareDialog.show();
            shareDialog.getWindow().setGravity(Gravity.CENTER);
            shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share_schedules, null);
            shareDialog.getWindow().setContentView(shareDialogView);
            shareDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

            shareTitleView = (TextView) shareDialogView.findViewById(R.id.tv_share_title);
            shareTipsView = (TextView) shareDialogView.findViewById(R.id.tv_share_tips);
            saveButton = (Button) shareDialogView.findViewById(R.id.btn_save);
            shareButton = (Button) shareDialogView.findViewById(R.id.btn_share);

            if (selectedItems == null || selectedItems.size() == 0) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText(mainActivity.getString(R.string.share_btn_save_now));
            }

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    showSaveDialog();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();

                    if (hasSavedSchedules() || selectedItems == null || selectedItems.size() > SHARE_SCHEDULES_MAX_COUNT) {
                        AppPrefs.addSchedules(mainActivity, getShareData());

                        parentListener.addFragment(
                            "Search Saved Schedules Fragment",
                            new SavedSchedulesFragment(),
                            R.anim.push_bottom_in,
                            R.anim.push_fixed_pos
                        );
                    } else {
                        AppPrefs.addSchedules(mainActivity, getShareData());

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isFromBottom", true);
                        bundle.putString("sharedSchedulesList", new Gson().toJson(getShareData()));

                        parentListener.addFragment(
                            "Search Share Fragment",
                            ShareEmailFragment.newInstance(bundle),
                            R.anim.push_bottom_in,
                            R.anim.push_fixed_pos
                        );
                    }
                }
            });
        } else {
            shareDialog.show();

            if (selectedItems == null || selectedItems.size() == 0) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText(mainActivity.getString(R.string.share_btn_save_now));
            }
        }

        shareButton.setText(mainActivity.getString(R.string.share_btn_share));
        String title = mainActivity.getString(R.string.share_saved_schedules_title);

        // The title speaks of saved schedules when any exist, otherwise of the selected ones.
        if (!hasSavedSchedules()) {
            title = mainActivity.getString(R.string.share_selected_schedules_title);
        }

        shareTitleView.setText(title);
        shareTipsView.setText(mainActivity.getString(R.string.share_schedules_tips));
    }

    // Seconds since the search started, between 1 and 30.
    public int computeSearchDuration() {
        // Rounds up to whole seconds and clamps. Example: 4200 ms gives 5, 45000 ms gives 30, and
        // 0 ms gives 1.
        long elapsed = System.currentTimeMillis() - searchStartTime;
        double seconds = Math.ceil(elapsed / 1000.0);
        String logMessage = "" + elapsed;

        if (seconds >= 30.0) {
            seconds = 30.0;
        }

        return (int) (seconds == 0.0 ? 1.0 : seconds);
    }

    public final void startLoadingAnimation() {
        AnimationDrawable animation = (AnimationDrawable) this.vesselLoadingIcon.getBackground();
        animation.start();
    }

    /**
     * Reads how many routes the user already monitors and sets remainingSlots to 50 minus that. At
     * 0 or less it shows the full alert and stops; a null or non-success answer sets -1, which
     * disables the limit check, and selection opens anyway. Example: 47 monitored leaves 3 slots.
     */
    public final void fetchMonitorCount() {
        ApiRequest request = new ApiRequest(this.mainActivity, ApiEndpoints.getCountMonitorUrl(), null, false, false);
        request.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseData) {
                if (responseData != null) {
                    Type type = new TypeToken<BaseResponse<MonitorAndInvalidCountResponse>>() {
                    }.getType();
                    BaseResponse<MonitorAndInvalidCountResponse> response = new Gson().fromJson(responseData, type);

                    if (response.getMessage().equalsIgnoreCase("success")) {
                        remainingSlots = WATCHLIST_MAX_COUNT - response.getData().getTotalNum();

                        if (remainingSlots <= 0) {
                            showWatchlistMaxAlert();
                            return;
                        }
                    } else {
                        remainingSlots = -1;
                    }
                } else {
                    remainingSlots = -1;
                }

                enterShareSelection();
            }
        });

        request.execute();
    }

    /**
     * Shared searches load the shared data first; all others go straight to the nearby-city step.
     */
    public final void loadShareOrResult() {
        if (this.isShared) {
            fetchSharedSchedule();
        } else {
            navigateAfterNearbyCheck();
        }
    }

    /**
     * Gets the default search window and sets its end to the start moved by selectedDuration
     * weeks. Only after that does it rebuild the list, add load-more and start the search, so a
     * null answer or an unparseable date stops the flow here.
     */
    public final void fetchScheduleRange() {
        ApiTask rangeTask = new ApiTask(mainActivity, ApiEndpoints.getDefaultDateRangeUrl());
        rangeTask.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                Type type = new TypeToken<BaseResponse<ScheduleRangeResponse>>() {
                }.getType();
                BaseResponse<ScheduleRangeResponse> response = new Gson().fromJson(responseString, type);
                scheduleRange = response == null ? null : response.getData();

                if (scheduleRange != null) {
                    // The T and Z of the timestamp become spaces so that the text fits the pattern
                    // on the next line.
                    String fromDate = scheduleRange.getDefaultSearchFromDate().replace('T', ' ').replace('Z', ' ');
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

                    try {
                        Date toDate = RouteJsonHelper.offsetDateByWeeks(format.parse(fromDate), selectedDuration);
                        scheduleRange.setSearchToDate(RouteJsonHelper.formatEndDate(toDate));
                        refreshList();
                        addLoadMoreFooter();
                        navigateAfterNearbyCheck();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rangeTask.execute();
    }

    /**
     * Opens the detail screen with the item as JSON, using the left-push animations.
     */
    public final void showDetailFragment(SearchResultDisplayItem item) {
        Fragment detailFragment = new ScheduleDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_result_item", new Gson().toJson(item));
        detailFragment.setArguments(bundle);
        FlurryAgent.logEvent("Schedule Details");
        parentListener.addFragment(
            "Search Detail Fragment",
            detailFragment,
            R.anim.push_left_in,
            R.anim.push_left_out
        );
    }

    /**
     * One ScacClass per selected carrier; selectedCarriers must not be null here.
     */
    public List<ScacClass> buildScacClasses() {
        List<ScacClass> scacClasses = new ArrayList<>();

        for (int i = 0; i < this.selectedCarriers.size(); i++) {
            ScacClass scacClass = new ScacClass();
            scacClass.setScac(this.selectedCarriers.get(i).getScac());

            scacClasses.add(scacClass);
        }

        return scacClasses;
    }

    /**
     * Three title states: filtered shows the filtered count; unfiltered and still searching shows
     * the searching text; unfiltered and done shows the total count and the search time in the
     * result title layout.
     */
    public void updateTitle() {
        String itemCountTitle;
        String timeTitle;

        if (this.filterActive) {
            mainActivity.resultTitleLayout.setVisibility(View.GONE);
            mainActivity.titleText.setVisibility(View.VISIBLE);
            itemCountTitle = buildResultCountTitle(this.filteredResults);

            mainActivity.titleText.setText(itemCountTitle);
        } else {
            if (!searchDone) {
                mainActivity.resultTitleLayout.setVisibility(View.GONE);
                mainActivity.titleText.setVisibility(View.VISIBLE);
                mainActivity.titleText.setText(mainActivity.getString(R.string.result_title_searching));
            } else {
                mainActivity.resultTitleLayout.setVisibility(View.VISIBLE);
                mainActivity.titleText.setVisibility(View.GONE);

                itemCountTitle = buildResultCountTitle(allResults);
                mainActivity.resultCountText.setText(itemCountTitle);

                timeTitle = buildResultTitle();
                mainActivity.resultTimeText.setText(timeTitle);
            }
        }
    }

    /**
     * Loads the shared search by the stored share id. Its answer starts fetchScheduleRange first,
     * then sets the duration, port pairs, carriers and one reference per pair. A login-required
     * answer goes back.
     */
    public void fetchSharedSchedule() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.add("shareId", AppPrefs.getShareId(mainActivity));

        ApiRequest request = new ApiRequest(mainActivity, ApiEndpoints.getQueryShareUrl(), params, false, false);
        request.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                fetchScheduleRange();

                if (responseString != null) {
                    Type type = new TypeToken<BaseResponse<SharedOutput>>() {
                    }.getType();
                    BaseResponse<SharedOutput> response = new Gson().fromJson(responseString, type);
                    sharedOutput = response.getData();

                    if (sharedOutput != null && sharedOutput.getData() != null
                            && sharedOutput.getData().getCriteria() != null) {
                        selectedDuration = String.valueOf(sharedOutput.getDurationNo());
                        sharedPortPairs = sharedOutput.getData().getCriteria().getPortPairs();
                        selectedCarriers = new LinkedList<>(sharedOutput.getData().getCriteria().getCarriers());

                        if (sharedPortPairs != null && sharedPortPairs.size() > 0) {
                            for (int i = 0; i < sharedPortPairs.size(); i++) {
                                requestRefNos.add(UUID.randomUUID().toString());
                            }
                        }

                        // A single pair also fills originCity and destinationCity, which the
                        // favorite dialog and the reliability banner read.
                        if (sharedPortPairs != null && sharedPortPairs.size() == 1) {
                            originCity = sharedPortPairs.get(0).getOrigin();
                            destinationCity = sharedPortPairs.get(0).getDestination();
                        }
                    } else {
                        selectedDuration = "2";
                    }
                }
            }
        });
        request.setLoginListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                mainActivity.onBackPressed();
            }
        });
        request.execute();
    }

    /**
     * One ShareLocalData per selected item, each with the criteria from buildCriteria; empty when
     * nothing is selected.
     */
    public final List<ShareLocalData> getShareData() {
        List<ShareLocalData> list = new ArrayList<>();

        if (selectedItems != null) {
            for (SearchResultDisplayItem item : selectedItems) {
                ShareLocalData localData = new ShareLocalData();
                localData.setCriteria(buildCriteria(item));
                localData.setSearchResultDisplayItem(item);

                list.add(localData);
            }
        }

        return list;
    }

    /**
     * Reloads the watched route ids, re-marks every result and rebuilds the list; any failure is
     * ignored and leaves the list as it was.
     */
    public final void fetchWatchList() {
        ApiTask apiRequest = new ApiTask(this.mainActivity, ApiEndpoints.getQueryWatchedUrl(), null, false, false);

        apiRequest.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String responseString) {
                try {
                    Type type = new TypeToken<BaseResponse<List<WatchListCSRouteID>>>() {
                    }.getType();
                    BaseResponse<List<WatchListCSRouteID>> responseModel = new Gson().fromJson(responseString, type);
                    watchListRouteIds = responseModel.getData();

                    for (SearchResultDisplayItem item : allResults) {
                        updateWatchState(item);
                    }

                    refreshList();
                } catch (Exception ex) {
                }
            }
        });
        apiRequest.execute();
    }

    /**
     * Reads the cutoff, arrival and departure ranges from the filter's map; a missing key clears
     * that range and turns its check off. With the filter on, an item is kept when it passes, in
     * order, the carrier list, each active date range, the transit bounds, a port pair in
     * filteredRouteEntries, and the direct-only option. The kept items are sorted and shown, or
     * the no-result layout appears; with the filter off the full list comes back.
     */
    public final void applyFilter(Map<String, MinMaxDate> filteredDates) {
        boolean cycFlag;
        boolean arrivalFlag;
        boolean departureFlag;

        if (filteredDates != null) {
            if (filteredDates.get("filtered_dates_cycutoff") != null) {
                MinMaxDate cutoffDates = filteredDates.get("filtered_dates_cycutoff");
                this.filteredCutoffMin = cutoffDates.getMinDate();
                this.filteredCutoffMax = cutoffDates.getMaxDate();
                cycFlag = true;
            } else {
                this.filteredCutoffMin = null;
                this.filteredCutoffMax = null;
                cycFlag = false;
            }

            if (filteredDates.get("filtered_dates_arrival") != null) {
                MinMaxDate arrivalDates = filteredDates.get("filtered_dates_arrival");
                this.filteredArrivalMin = arrivalDates.getMinDate();
                this.filteredArrivalMax = arrivalDates.getMaxDate();
                arrivalFlag = true;
            } else {
                this.filteredArrivalMin = null;
                this.filteredArrivalMax = null;
                arrivalFlag = false;
            }

            if (filteredDates.get("filtered_dates_departure") != null) {
                MinMaxDate departureDates = filteredDates.get("filtered_dates_departure");
                this.departureMaxDate = departureDates.getMinDate();
                this.departureMinDate = departureDates.getMaxDate();
                departureFlag = true;
            } else {
                this.departureMaxDate = null;
                this.departureMinDate = null;
                departureFlag = false;
            }
        } else {
            departureFlag = false;
            cycFlag = false;
            arrivalFlag = false;
        }

        if (filterActive) {
            filteredResults = new LinkedList<>();

            for (SearchResultDisplayItem item : allResults) {
                if (matchesCarrier(item)) {
                    boolean dateFlag = true;
                    boolean arrivalDateFlag = true;
                    boolean departureDateFlag = true;
                    Date itemEtd;

                    // An active date check rejects items without that date. Example: a cutoff
                    // range from day 1 to day 5 keeps an item cut off on day 5, since
                    // isDateInRange includes both ends.
                    if (cycFlag) {
                        dateFlag = false;

                        if (item.getRoute().getDefaultCutoff().getCutoffTime() != null) {
                            itemEtd = RouteJsonHelper.formatDate(RouteJsonHelper.parseAnyDate(item.getRoute().getDefaultCutoff().getCutoffTime()), "dd/MM/yyyy");
                            dateFlag = isDateInRange(this.filteredCutoffMin, this.filteredCutoffMax, itemEtd);
                        }
                    }

                    if (dateFlag) {
                        if (arrivalFlag) {
                            arrivalDateFlag = false;

                            if (item.getRoute().getFnd().getEta() != null) {
                                itemEtd = RouteJsonHelper.formatDate(RouteJsonHelper.parseDateTime(item.getRoute().getFnd().getEta()), "dd/MM/yyyy");
                                arrivalDateFlag = isDateInRange(this.filteredArrivalMin, this.filteredArrivalMax, itemEtd);
                            }
                        }

                        if (arrivalDateFlag) {
                            if (departureFlag) {
                                departureDateFlag = false;

                                if (item.getRoute().getPor().getEtd() != null) {
                                    itemEtd = RouteJsonHelper.formatDate(RouteJsonHelper.parseDateTime(item.getRoute().getPor().getEtd()), "dd/MM/yyyy");
                                    departureDateFlag = isDateInRange(this.departureMaxDate, this.departureMinDate, itemEtd);
                                }
                            }

                            String.valueOf(departureDateFlag);

                            if (departureDateFlag) {
                                // Transit bounds include both ends.
                                if (item.getRoute().getTransitTime() >= filteredMinTransit &&
                                        item.getRoute().getTransitTime() <= filteredMaxTransit) {
                                    boolean favRouteFlag = false;

                                    // With no filteredRouteEntries, no item passes this step.
                                    if (this.filteredRouteEntries != null && this.filteredRouteEntries.size() > 0) {
                                        for (FavoriteRouteEntry routeEntry : this.filteredRouteEntries) {
                                            if (item.getPor().getLocation().getLocationID().equals(routeEntry.getOrigin().getLocation().getLocationID()) &&
                                                    item.getFnd().getLocation().getLocationID().equals(routeEntry.getDestination().getLocation().getLocationID())) {
                                                favRouteFlag = true;
                                            }
                                        }
                                    }

                                    if (favRouteFlag) {
                                        if (!filterAvoidTrans || item.getRoute().isDirect()) {
                                            this.filteredResults.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            if (filteredResults.size() == 0) {
                this.noResultLayout.setVisibility(View.VISIBLE);
                this.emptyResultText.setText(mainActivity.getString(R.string.result_no_result));
                this.resultListView.setVisibility(View.GONE);
            } else {
                this.noResultLayout.setVisibility(View.GONE);
                this.resultListView.setVisibility(View.VISIBLE);
                sortFilteredResults();
            }
        } else {
            this.noResultLayout.setVisibility(View.GONE);
            this.resultListView.setVisibility(View.VISIBLE);

            this.resultAdapter = new SearchResultAdapter(this.context, allResults, this.watchListRouteIds);
            this.resultListView.setAdapter(this.resultAdapter);
        }
    }

    /**
     * Ends a search whichever way it finishes, by the last result, either timer, or a failed
     * request: disconnects, flushes pending results, fixes the duration, and updates the title
     * only when both this fragment and its parent are visible. It then sets the empty or filled
     * layout and buttons, resets sorting, hides the loading banner and selects every port pair for
     * the filter.
     */
    public final void onSearchComplete() {
        if (this.socketClient != null && this.socketClient.connected()) {
            this.socketClient.disconnect();
        }

        searchDone = true;
        // searchDone is set first so that appendPendingResults moves every pending item.
        appendPendingResults();
        searchDurationSec = computeSearchDuration();

        if (getParentFragment() != null && getParentFragment().isVisible() && isVisible()) {
            updateTitle();
        }

        loadingDialog.dismiss();

        if (allResults != null && allResults.size() != 0) {
            this.noResultLayout.setVisibility(View.GONE);
            this.noInternetLayout.setVisibility(View.GONE);
            this.resultListView.setVisibility(View.VISIBLE);
            mainActivity.actionFilterButton.setEnabled(true);
            mainActivity.actionMoreButton.setEnabled(true);
            mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter);
            mainActivity.actionMoreButton.setImageResource(R.drawable.actionbar_select);
            // The ranges are computed only when there are results. On the first completion, and on
            // the first after load-more, each call sorts allResults, and the ETA sort runs last, so
            // the unfiltered list ends up in arrival order.
            computeEtdRange();
            computeCutoffRange();
            computeEtaRange();
        } else {
            this.noResultLayout.setVisibility(View.VISIBLE);
            this.emptyResultText.setText(mainActivity.getString(R.string.result_no_result));
            this.noInternetLayout.setVisibility(View.GONE);
            this.resultListView.setVisibility(View.GONE);
            mainActivity.actionFilterButton.setEnabled(false);
            mainActivity.actionMoreButton.setEnabled(false);
            mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter_disable);
            mainActivity.actionMoreButton.setImageResource(R.drawable.actionbar_select_disabled);
        }

        // Sorting resets to none at the end of each search, so the filter opens unsorted for new
        // results.
        sortOption = SortOption.sortNone;
        sortOrder = SortOrder.none;

        if (bannerShown) {
            animateBannerHide();
        }

        if (routeEntries != null) {
            filteredRouteEntries = new LinkedList<>();
            filteredRouteEntries.addAll(routeEntries);
        }
    }

    /**
     * Sorts filteredResults by the chosen field and order; sortNone or an order of none keeps the
     * filter's order. A new adapter over filteredResults is set in every case.
     */
    public final void sortFilteredResults() {
        Comparator<SearchResultDisplayItem> comparator;

        switch (sortOption) {
            case sortByCarrier:
                if (sortOrder == SortOrder.ascend) {
                    comparator = new CarrierAscComparator();
                    Collections.sort(filteredResults, comparator);
                } else if (sortOrder == SortOrder.descend) {
                    comparator = new CarrierDescComparator();
                    Collections.sort(filteredResults, comparator);
                }
                break;
            case sortByArrival:
                if (sortOrder == SortOrder.ascend) {
                    comparator = new ArrivalAscComparator();
                    Collections.sort(filteredResults, comparator);
                } else if (sortOrder == SortOrder.descend) {
                    comparator = new ArrivalDescComparator();
                    Collections.sort(filteredResults, comparator);
                }
                break;
            case sortByDeparture:
                if (sortOrder == SortOrder.ascend) {
                    comparator = new DepartureAscComparator();
                    Collections.sort(filteredResults, comparator);
                } else if (sortOrder == SortOrder.descend) {
                    comparator = new DepartureDescComparator();
                    Collections.sort(filteredResults, comparator);
                }
                break;
            case sortByTransitTime:
                if (sortOrder == SortOrder.ascend) {
                    comparator = new TransitTimeAscComparator();
                    Collections.sort(filteredResults, comparator);
                } else if (sortOrder == SortOrder.descend) {
                    comparator = new TransitTimeDescComparator();
                    Collections.sort(filteredResults, comparator);
                }
                break;
            case sortByCyCutoff:
                if (sortOrder == SortOrder.ascend) {
                    comparator = new CutoffAscComparator();
                    Collections.sort(filteredResults, comparator);
                } else if (sortOrder == SortOrder.descend) {
                    comparator = new CutoffDescComparator();
                    Collections.sort(filteredResults, comparator);
                }
                break;
            default:
                break;
        }

        this.resultAdapter = new SearchResultAdapter(this.context, filteredResults, this.watchListRouteIds);
        this.resultListView.setAdapter(this.resultAdapter);
    }

    /**
     * True when saved schedules exist in preferences; decides the share button state and the share
     * dialog's path.
     */
    public final boolean hasSavedSchedules() {
        List<ShareLocalData> savedSchedules = AppPrefs.getSchedules(mainActivity);
        return savedSchedules != null && savedSchedules.size() != 0;
    }

    /**
     * Stops the icon animation and slides the banner from where it is to just above the top in 300
     * ms.
     */
    public void animateBannerHide() {
        stopLoadingAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(vesselLoadingLayout, "y", vesselLoadingLayout.getY(), -vesselLoadingLayout.getHeight() - 20);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.start();
    }

    /**
     * Keeps the host as MainActivity; when the cast gives null it falls back to the shared
     * instance.
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        mainActivity = (MainActivity) a;
        if (mainActivity == null) {
            mainActivity = MainActivity.getInstance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads all search inputs from the arguments, registers the two broadcast receivers, binds
     * views and handlers, and when online seeds the references and starts loading. Offline, it
     * shows the no-internet layout, disables filter and More, and starts nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RouteJsonHelper.applyDefaultLocale(mainActivity);
        View fragmentView = inflater.inflate(R.layout.fragment_search_result,
                container, false);
        context = getActivity();
        RouteJsonHelper.applyDefaultLocale(context);

        parentListener = (FragmentNavigator) getParentFragment();
        isShared = this.getArguments().getBoolean("isShared");
        favoriteCount = this.getArguments().getInt("favCount");
        // -1 from the caller is treated as having no favorites.
        if (favoriteCount == -1) {
            favoriteCount = 0;
        }

        originCity = new Gson().fromJson(getArguments().getString("porID"),
                City.class);
        destinationCity = new Gson().fromJson(getArguments()
                .getString("fndID"), City.class);

        allCarriers = this.getArguments().getBoolean("is_all_carrier");

        selectedCarriers = new Gson().fromJson(
                getArguments().getString("selected_carrier_list"),
                new TypeToken<LinkedList<CarrierItem>>() {
                }.getType()
        );

        scheduleRange = new Gson().fromJson(
                this.getArguments().getString("available_schedule_range"),
                ScheduleRangeResponse.class
        );

        favorite = new Gson().fromJson(this.getArguments().getString("favorite_item"), Favorite.class);
        selectedDuration = getArguments().getString("selected_duration");

        watchListRouteIds = new Gson().fromJson(this.getArguments().getString("watchlist_csroute_ids"),
                new TypeToken<List<WatchListCSRouteID>>() {
                }.getType());
        incidentEvents = new Gson().fromJson(
                this.getArguments().getString("incident_events"),
                new TypeToken<List<Event>>() {
                }.getType()
        );

        this.headerAdded = true;
        this.favorited = false;
        this.showAllRoutes = false;
        // Both receivers are registered on the activity context and removed from it in onDestroy.
        this.context.registerReceiver(this.favoriteReceiver, new IntentFilter("broadcast_favorite_list"));
        context.registerReceiver(this.watchListReceiver, new IntentFilter("Broadcast_Add_WatchList"));

        bindViews(fragmentView);
        setupListeners();

        // Shared searches skip this because bindHeaderTexts reads sharedOutput, which only
        // fetchSharedSchedule fills in; for them refreshList runs from fetchScheduleRange instead.
        if (!isShared) {
            refreshList();
        }
        // Must run before loadShareOrResult, whose path reaches initSocket and the loading dialog.
        initHandlers();

        if (!ApiClient.isNetworkConnected(context)) {
            this.noInternetLayout.setVisibility(View.VISIBLE);
            this.noResultLayout.setVisibility(View.GONE);
            this.resultListView.setVisibility(View.GONE);
            mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter_disable);
            mainActivity.actionFilterButton.setEnabled(false);
            mainActivity.actionMoreButton.setImageResource(R.drawable.actionbar_select_disabled);
            mainActivity.actionMoreButton.setEnabled(false);
        } else {
            this.noInternetLayout.setVisibility(View.GONE);
            this.noResultLayout.setVisibility(View.GONE);
            this.resultListView.setVisibility(View.VISIBLE);

            this.requestRefNos = new ArrayList<>();
            // A favorite gets one reference per port pair and takes its carriers from the
            // favorite, counting as all carriers; an ad hoc search gets a single reference. Shared
            // searches add theirs in fetchSharedSchedule.
            if (this.favorite != null) {
                if (this.favorite.getPortPairs() != null && this.favorite.getPortPairs().size() > 0) {
                    for (int i = 0; i < this.favorite.getPortPairs().size(); i++) {
                        this.requestRefNos.add(UUID.randomUUID().toString());
                    }
                }

                this.selectedCarriers = new LinkedList<>();
                if (this.favorite.getCarriers() != null) {
                    this.selectedCarriers.addAll(this.favorite.getCarriers());
                }
                this.allCarriers = true;
            } else if (!this.isShared) {
                UUID refUUID = UUID.randomUUID();
                this.requestRefNos.add(refUUID.toString());
            }

            loadShareOrResult();
            loadBannerWebView();
        }

        return fragmentView;
    }

    /**
     * Disconnects the socket and unregisters both receivers from the context they were registered
     * on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.socketClient != null && this.socketClient.connected()) {
            this.socketClient.disconnect();
        }

        this.context.unregisterReceiver(this.favoriteReceiver);
        this.context.unregisterReceiver(this.watchListReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels both timers so that no late message ends a search on a detached fragment, and closes
     * the spinner.
     */
    @Override
    public void onDetach() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }

        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }

        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        super.onDetach();
    }

    /**
     * When shown again, restores the locale and picks what to rebuild from how the user left.
     * After the share or watch-list action button, in selection a share refreshes the list and a
     * watch-list add reloads watched routes for paid users, while outside selection the header is
     * rebuilt. Otherwise selection mode keeps its action bar and normal mode gets its header back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            RouteJsonHelper.applyDefaultLocale(mainActivity);

            if (compareFlag) {
                if (itemAction != ItemAction.compare) {
                    if (selectionMode) {
                        if (itemAction == ItemAction.share) {
                            refreshList();
                        } else if (AppPrefs.isPaidUser(mainActivity)) {
                            fetchWatchList();
                        }
                    } else {
                        showResultHeader();
                        bindHeaderTexts();
                    }
                } else if (!selectionMode) {
                    showResultHeader();
                    bindHeaderTexts();
                } else {
                    configureActionBar();
                }
            } else if (!selectionMode) {
                showResultHeader();
                bindHeaderTexts();
            } else {
                configureActionBar();
            }

            // More than one compared item frees rotation again.
            if (itemAction == ItemAction.compare && selectedItems != null && selectedItems.size() > 1) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            if (this.resultAdapter != null) {
                this.resultAdapter.notifyDataSetChanged();
            }

            // Sets the empty-result text again so it follows the locale just applied.
            if (noResultLayout.getVisibility() == View.VISIBLE) {
                emptyResultText.setText(mainActivity.getString(R.string.result_no_result));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Restores the normal action bar: title, filter and More buttons. Filter and More end up
     * enabled only after a finished search with results, or whenever the filter is active, which
     * also shows the active filter icon.
     */
    public final void showResultHeader() {
        this.mainActivity.actionBarView.setVisibility(View.VISIBLE);
        this.mainActivity.actionBarRightLayout.setVisibility(View.VISIBLE);
        this.mainActivity.resetActionBar();
        this.mainActivity.actionBarLeftLayout.setVisibility(View.VISIBLE);
        updateTitle();
        this.mainActivity.actionFilterButton.setEnabled(true);
        this.mainActivity.actionFilterButton.setVisibility(View.VISIBLE);
        this.mainActivity.actionMoreButton.setEnabled(true);
        this.mainActivity.actionMoreButton.setVisibility(View.VISIBLE);
        this.mainActivity.actionMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compareFlag = false;
                FlurryAgent.logEvent("More button (Schedule Search)");
                showMoreMenu();
            }
        });

        if (!this.filterActive) {
            if (this.searchDone && allResults != null && allResults.size() != 0) {
                this.mainActivity.actionFilterButton.setEnabled(true);
                this.mainActivity.actionMoreButton.setEnabled(true);
                this.mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter);
                this.mainActivity.actionMoreButton.setImageResource(R.drawable.actionbar_select);
            } else {
                this.mainActivity.actionFilterButton.setEnabled(false);
                this.mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter_disable);
                this.mainActivity.actionMoreButton.setEnabled(false);
                this.mainActivity.actionMoreButton.setImageResource(R.drawable.actionbar_select_disabled);
            }
        } else {
            this.mainActivity.actionFilterButton.setEnabled(true);
            this.mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter_active);
            this.mainActivity.actionMoreButton.setEnabled(true);
            this.mainActivity.actionMoreButton.setImageResource(R.drawable.actionbar_select);
        }

        // Opens FilterFragment on a tap, but not when results are missing or the fragment is
        // already added. It passes the carrier counts, the full and chosen date ranges as
        // dd/MM/yyyy, the sort, the transit bounds and, with two or more port pairs, both pair
        // lists.
        this.mainActivity.actionFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchDone || allResults == null || allResults.size() == 0) {
                    return;
                }

                if (filterFragment != null && filterFragment.isAdded()) {
                    return;
                }

                if (filterFragment == null) {
                    filterFragment = new FilterFragment();
                }

                mainActivity.actionFilterButton.setImageResource(R.drawable.actionbar_filter_disable);

                Bundle args = new Bundle();
                if (carrierFilterList != null) {
                    args.putString("selected_carrier_list", new Gson().toJson(carrierFilterList));
                }

                args.putString("carrier_list_data_source", new Gson().toJson(selectedCarrierList));
                args.putBoolean("avoid_trans", filterAvoidTrans);

                // Each range is computed right before use; once set it returns at once, otherwise
                // it sorts allResults in place first.
                computeCutoffRange();
                if (cutoffEarliest != null) {
                    args.putString("cycutoff_min_date", dateFormat.format(RouteJsonHelper.parseAnyDate(cutoffEarliest)));
                }

                if (cutoffLatest != null) {
                    args.putString("cycutoff_max_date", dateFormat.format(RouteJsonHelper.parseAnyDate(cutoffLatest)));
                }

                if (filteredCutoffMin != null) {
                    args.putString("cutoff_filtered_from_date", dateFormat.format(filteredCutoffMin));
                }

                if (filteredCutoffMax != null) {
                    args.putString("cutoff_fitlered_to_date", dateFormat.format(filteredCutoffMax));
                }

                computeEtaRange();
                args.putString("arrival_min_date", dateFormat.format(RouteJsonHelper.parseDateTime(etaEarliest)));
                args.putString("arrival_max_date", dateFormat.format(RouteJsonHelper.parseDateTime(etaLatest)));

                if (filteredArrivalMin != null) {
                    args.putString("arrival_filtered_from_date", dateFormat.format(filteredArrivalMin));
                }

                if (filteredArrivalMax != null) {
                    args.putString("arrival_fitlered_to_date", dateFormat.format(filteredArrivalMax));
                }

                computeEtdRange();
                args.putString("available_min_date", dateFormat.format(RouteJsonHelper.parseDateTime(firstEtd)));
                args.putString("available_max_date", dateFormat.format(RouteJsonHelper.parseDateTime(lastEtd)));

                if (departureMaxDate != null) {
                    args.putString("filtered_from_date", dateFormat.format(departureMaxDate));
                }

                if (departureMinDate != null) {
                    args.putString("filtered_to_date", dateFormat.format(departureMinDate));
                }

                args.putString("filtered_dates", new Gson().toJson(filterDates));
                args.putString("sort_condition", new Gson().toJson(sortOption));
                args.putString("sort_order", new Gson().toJson(sortOrder));
                args.putInt("min_transit_time", minTransitTime);
                args.putInt("max_transit_time", maxTransitTime);
                args.putInt("filtered_min_transit_time", filteredMinTransit);
                args.putInt("filtered_max_transit_time", filteredMaxTransit);
                if (routeEntries != null && routeEntries.size() > 1) {
                    args.putString("all_port_pairs", new Gson().toJson(routeEntries));
                    args.putString("filtered_port_pairs", new Gson().toJson(filteredRouteEntries));
                }

                filterFragment.setArguments(args);
                // The filter answers through this callback, which stores its choices and runs
                // applyFilter; filteredRouteEntries is replaced only when both the old and the new
                // list exist.
                filterFragment.setResultListener(new FilterResultListener() {
                    @Override
                    public void onFilterApplied(boolean filterToggled,
                                                List<CarrierItem> sltCarriers, Map<String,
                            MinMaxDate> filteredDates, boolean avoidTrans, SortOption sortOption,
                                                SortOrder sortOrder, int filteredMinTransit, int filteredMaxTransit,
                                                List<FavoriteRouteEntry> filteredRouteEntries) {
                        filterActive = filterToggled;
                        carrierFilterList = sltCarriers;
                        SearchResultFragment.this.sortOption = sortOption;
                        SearchResultFragment.this.sortOrder = sortOrder;
                        filterAvoidTrans = avoidTrans;
                        SearchResultFragment.this.filteredMinTransit = filteredMinTransit;
                        SearchResultFragment.this.filteredMaxTransit = filteredMaxTransit;
                        if (SearchResultFragment.this.filteredRouteEntries != null && filteredRouteEntries != null) {
                            SearchResultFragment.this.filteredRouteEntries = new ArrayList<>();
                            SearchResultFragment.this.filteredRouteEntries.addAll(filteredRouteEntries);
                        }

                        applyFilter(filteredDates);
                    }
                });

                FlurryAgent.logEvent("Filter");
                parentListener.addFragment(
                    "Search Filter Fragment",
                    filterFragment,
                    R.anim.push_bottom_in,
                    R.anim.push_fixed_pos);
            }
        });
    }

    /**
     * Fills the list header in one of three modes: shared (who shared it and when), ad hoc (from
     * and to names) or favorite (template name). It then shows the search window as dd/MM - dd/MM
     * and sets the favorite icon and its click listener.
     */
    public final void bindHeaderTexts() {
        if (this.isShared) {
            this.favoriteNameLayout.setVisibility(View.GONE);
            this.fromLabelView.setVisibility(View.GONE);
            this.originLabelView.setVisibility(View.VISIBLE);
            this.toLabelView.setVisibility(View.GONE);
            this.destLabelView.setVisibility(View.VISIBLE);

            this.originLabelView.setText(Html.fromHtml(String.format(mainActivity.getString(R.string.search_result_header_shared_by), this.sharedOutput.getSharedBy())));

            String createdDate = this.sharedOutput.getData().getCreated();
            // The shared creation time is parsed as UTC and shown in a fixed US-locale pattern.
            SimpleDateFormat toSDF = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US);
            Date parseCreatedDate = RouteJsonHelper.parseUtcDate(createdDate);

            this.destLabelView.setText(Html.fromHtml(String.format(mainActivity.getString(R.string.search_result_header_on), toSDF.format(parseCreatedDate))));
        } else {
            if (this.favorite == null) {
                this.favoriteNameLayout.setVisibility(View.GONE);
                this.fromLabelView.setVisibility(View.VISIBLE);
                this.originLabelView.setVisibility(View.VISIBLE);
                this.originLabelView.setTextColor(mainActivity.getResources().getColor(R.color.search_result_header_black));
                this.toLabelView.setVisibility(View.VISIBLE);
                this.destLabelView.setVisibility(View.VISIBLE);

                this.fromLabelView.setText(mainActivity.getString(R.string.result_from));
                this.originLabelView.setText(this.originCity.getName());
                this.toLabelView.setText(mainActivity.getString(R.string.result_to));
                this.destLabelView.setText(this.destinationCity.getName());
            } else {
                this.favoriteNameLayout.setVisibility(View.VISIBLE);
                this.fromLabelView.setVisibility(View.GONE);
                this.originLabelView.setVisibility(View.GONE);
                this.toLabelView.setVisibility(View.GONE);
                this.destLabelView.setVisibility(View.GONE);

                this.favoriteNameView.setText(this.favorite.getTemplateName());
            }
        }

        scheduleTitleView.setText(mainActivity.getString(R.string.search_result_header_schedule));
        Date dateEndDate, dateFromDate;
        dateFromDate = new Date();
        dateEndDate = new Date();

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat toSDF = new SimpleDateFormat("dd/MM");
        String searchFromDate = "";
        String searchToDate = "";

        try {
            // The first ten characters are read as a yyyy-MM-dd day; day 5 of March shows as
            // 05/03.
            dateFromDate = sDateFormat.parse(this.scheduleRange.getDefaultSearchFromDate().substring(0, 10));

            String searchDefaultToDate = this.scheduleRange.getDefaultSearchToDate();
            if (this.scheduleRange.getSearchToDate() != null) {
                searchDefaultToDate = this.scheduleRange.getSearchToDate();
            }

            dateEndDate = sDateFormat.parse(searchDefaultToDate.substring(0, 10));
            searchFromDate = toSDF.format(dateFromDate);
            searchToDate = toSDF.format(dateEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // When parsing fails, both strings stay empty and the previous date text is kept.
        if (searchFromDate != null && searchFromDate.trim().length() > 0 && searchToDate != null && searchToDate.trim().length() > 0) {
            this.scheduleDateView.setText(searchFromDate + " - " + searchToDate);
        }

        View.OnClickListener favoriteListener = null;

        // A click listener exists only for a search that is not a favorite, not yet favorited, not
        // a multi-pair shared search, and with fewer than five favorites; in every other case the
        // button gets none. Shared searches refresh the count before opening the dialog.
        if (this.favorite == null && !favorited) {
            if (isShared && sharedPortPairs != null && sharedPortPairs.size() > 1) {
                favoriteButton.setImageResource(R.drawable.actionbar_add_favroite_disable);
                favoriteButton.setEnabled(false);
            } else if (favoriteCount < 5) {
                favoriteButton.setImageResource(R.drawable.actionbar_add_favroite);
                favoriteListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShared) {
                            fetchFavoriteCount();
                        } else {
                            openFavoriteDialog();
                        }
                    }
                };
            } else {
                favoriteButton.setImageResource(R.drawable.actionbar_add_favroite_disable);
            }
        } else {
            favoriteButton.setImageResource(R.drawable.actionbar_added_favroite);
        }

        favoriteButton.setOnClickListener(favoriteListener);
    }

    /**
     * Enables JavaScript for the banner, turns on WebView debugging in debuggable builds, and
     * hides the banner when offline. It then checks the URL on a new thread and reports 1 or 0 to
     * webHandler; a null URL counts as reachable.
     */
    public void loadBannerWebView() {
        WebSettings webSet = this.bannerWebView.getSettings();
        webSet.setJavaScriptEnabled(true);
        if (RouteJsonHelper.isDebuggable(getActivity())) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final String url = RouteJsonHelper.appendLangParam(getActivity(), ApiEndpoints.getSsrrBannerUrl());

        if (!ApiClient.isNetworkConnected(this.mainActivity)) {
            this.bannerWebView.setVisibility(View.GONE);
        }

        new Thread() {
            @Override
            public void run() {
                Boolean valid = true;

                if (url != null) {
                    valid = RouteJsonHelper.isUrlReachable(url);
                }

                Message webCode = new Message();
                webCode.what = valid ? 1 : 0;
                webHandler.sendMessage(webCode);
            }
        }.start();
    }

    /**
     * Replaces any connected socket, cancels both timers and restarts the spinner, then opens a
     * websocket-only socket.io connection whose query carries the bearer access token and the
     * URL-encoded account id. Only the connect handlers are added before connecting.
     */
    public final void initSocket() {
        if (this.socketClient != null && this.socketClient.connected()) {
            this.socketClient.disconnect();
            registerSocketEvents();
        }

        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }

        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
        }

        if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        this.loadingDialog.show();

        try {
            IO.Options options = new IO.Options();
            options.path = "/socket.io/";
            options.transports = new String[]{"websocket"};
            // The account id is URL-encoded because it is placed in a query string.
            options.query = "authorization=Bearer%20" + AppPrefs.getAccessToken(context) + "&emailaddress=" + URLEncoder.encode(AppPrefs.getAccountId(), "UTF-8");
            String logMessage = "initSocket: authorization=Bearer%20***&emailaddress=" + AppPrefs.getAccountId();
            this.socketClient = IO.socket(ApiEndpoints.socketUrl, options);
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        registerSocketConnectHandlers();
        this.socketClient.connect();
    }

    /**
     * Creates the spinner and the five Handlers; each Handler binds to the looper of the calling
     * thread, the main thread when called from onCreateView.
     */
    public final void initHandlers() {
        loadingDialog = new ProgressDialog(context);
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getString(R.string.common_loading));
        // The spinner can be closed with back but not by tapping outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Handle socket response.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int messageCode = msg.what;

                // A route result: each route becomes a display item, shared searches keep only
                // matching ones, counts are added per port pair and carrier, and the result's
                // reference is removed from pendingRefNos; an empty list ends the search.
                if (messageCode == 1001) {
                    String resultJson = msg.getData().getString("routeSearchResult");
                    SearchResultResponse searchResult = new Gson().fromJson(resultJson, SearchResultResponse.class);
                    int matchedCount;

                    if (searchResult != null && searchResult.getRoute() != null && searchResult.getRoute().size() != 0) {
                        matchedCount = 0;

                        for (Route route : searchResult.getRoute()) {
                            // Incidents are marked only for paid users, on the origin, the
                            // destination, the start of each leg and the end of the last leg, each
                            // against its own departure or arrival time.
                            if (AppPrefs.isPaidUser(mainActivity)) {
                                markEventLocation(route.getPor().getLocation(), incidentEvents, route.getPor().getEtd());
                                markEventLocation(route.getFnd().getLocation(), incidentEvents, route.getFnd().getEta());

                                if (route.getLeg() != null) {
                                    for (Leg leg : route.getLeg()) {
                                        markEventLocation(leg.getFromPoint().getLocation(), incidentEvents,
                                                leg.getFromPoint().getEtd());
                                    }
                                }

                                if (route.getLeg() != null) {
                                    int size = route.getLeg().size();

                                    if (size > 0) {
                                        Leg lastLeg = route.getLeg().get(size - 1);
                                        markEventLocation(lastLeg.getToPoint().getLocation(), incidentEvents,
                                                lastLeg.getToPoint().getEta());
                                    }
                                }
                            }

                            SearchResultDisplayItem searchResultItem = new SearchResultDisplayItem();
                            searchResultItem.setCarrier(searchResult.getCarrier());
                            searchResultItem.setFnd(searchResult.getFnd());
                            searchResultItem.setPor(searchResult.getPor());
                            searchResultItem.setIdentification(searchResult.getIdentification());
                            searchResultItem.setRoute(route);
                            // The route's locations take their names from the response-level
                            // origin and destination.
                            searchResultItem.getRoute().getFnd().getLocation().setName(searchResult.getFnd().getLocation().getName());
                            searchResultItem.getRoute().getPor().getLocation().setName(searchResult.getPor().getLocation().getName());
                            // A random id lets the watch-list broadcast and the watch-list task
                            // find this item again.
                            searchResultItem.set_id(RouteJsonHelper.randomUuid());
                            updateWatchState(searchResultItem);

                            // a shared search only shows the shared schedules
                            if (isShared && !showAllRoutes) {
                                // For a shared search only matching items are kept and counted,
                                // and the transit range covers kept items only.
                                if (!isSharedRoute(searchResult, route)) {
                                    continue;
                                }
                                matchedCount++;
                            }

                            resultItems.add(searchResultItem);
                            appendPendingResults();
                            updateTransitRange(route);
                        }

                        // Port-pair counts use the matched number for shared searches and all
                        // routes otherwise. Example: 5 routes with 2 matches add 2 for a shared
                        // search, and 5 after load-more.
                        if (isShared && !showAllRoutes) {
                            recordFavoriteRouteCount(searchResult, matchedCount);
                        } else {
                            recordFavoriteRouteCount(searchResult, searchResult.getRoute().size());
                        }
                    } else {
                        matchedCount = 0;
                    }

                    // For a shared search a carrier with no match is not added to the filter's
                    // carrier list.
                    if (isShared && !showAllRoutes) {
                        if (matchedCount != 0) {
                            updateCarrierRouteCount(searchResult, matchedCount);
                        }
                    } else {
                        updateCarrierRouteCount(searchResult, searchResult.getRoute() == null ? 0 : searchResult.getRoute().size());
                    }

                    if (pendingRefNos != null) {
                        if (pendingRefNos.size() > 0) {
                            for (int i = 0; i < pendingRefNos.size(); i++) {
                                String ref = pendingRefNos.get(i);

                                if (ref != null && ref.equals(searchResult.getIdentification().getRequestRefNo())) {
                                    pendingRefNos.remove(i);
                                }
                            }
                        }

                        // The last outstanding reference ends the search and stops the 30-second
                        // timer.
                        if (pendingRefNos.size() == 0) {
                            onSearchComplete();
                            timeoutTimer.cancel();
                        }

                        String logMessage = "" + pendingRefNos.size();
                    }
                } else if (messageCode == 1002) {
                    // References confirmed: the search clock starts now and the route search is
                    // posted.
                    loadingDialog.dismiss();
                    searchStartTime = System.currentTimeMillis();
                    startSearchRequest();
                }

                super.handleMessage(msg);
            }
        };

        // Both timer handlers end the search the same way, with whatever results have arrived.
        this.refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onSearchComplete();
                super.handleMessage(msg);
            }
        };

        this.timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onSearchComplete();
                super.handleMessage(msg);
            }
        };

        this.webHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    bannerWebView.setVisibility(View.GONE);
                } else {
                    bannerWebView.setVisibility(View.VISIBLE);
                    // A page load error hides the banner; SSL errors get the default handling.
                    bannerWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            bannerWebView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            super.onReceivedSslError(view, handler, error);
                        }
                    });

                    // The load is skipped when the fragment was detached while the check ran.
                    if (isAdded()) {
                        bannerWebView.loadUrl(RouteJsonHelper.appendLangParam(getActivity(), ApiEndpoints.getSsrrBannerUrl()));
                    }
                }

                super.handleMessage(msg);
            }
        };

        this.errorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Object errorObject = msg.obj;

                if (errorObject != null && errorObject instanceof Exception) {
                    Exception ex = (Exception) msg.obj;

                    // A cause that is an IOException, which includes UnknownHostException, records
                    // the failure and shows the cannot-connect dialog; other errors are ignored.
                    if (ex.getCause() != null && ex.getCause() instanceof UnknownHostException
                            || ex.getCause() instanceof IOException) {
                        String causeMessage = ex.getCause().getMessage();
                        String detail = causeMessage == null ? "" : causeMessage;
                        String logMessage = "handleErrorMessage: " + ex.getCause().getMessage();
                        String alertMsg = mainActivity.getString(R.string.common_cannot_connect_host);
                        RouteJsonHelper.logHttpError(ApiEndpoints.socketUrl, "0", detail, alertMsg);
                        // Dismissing the message goes back from this screen.
                        RouteJsonHelper.showMessageDialog(mainActivity, alertMsg, new ResponseCallback() {
                            @Override
                            public void onResponse(String responseData) {
                                mainActivity.onBackPressed();
                            }
                        });
                    }
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Set up all view / layout / components
     */
    public final void bindViews(View fragmentView) {
        this.bannerWebView = (WebView) fragmentView.findViewById(R.id.wv_SSRRBanner);
        this.resultListView = (ListView) fragmentView.findViewById(R.id.rv_search_result);
        this.noInternetLayout = (RelativeLayout) fragmentView.findViewById(R.id.rl_no_internet);
        this.noResultLayout = (RelativeLayout) fragmentView.findViewById(R.id.rl_no_result);
        this.emptyResultText = (TextView) fragmentView.findViewById(R.id.tv_empty_result);
        this.vesselLoadingLayout = (RelativeLayout) fragmentView.findViewById(R.id.rl_vessel_loading);
        this.vesselLoadingIcon = (ImageView) fragmentView.findViewById(R.id.iv_vessel_loading);
        // The animation list is set as the icon's background, which the loading animation methods
        // cast to AnimationDrawable.
        this.vesselLoadingIcon.setBackgroundResource(R.drawable.animation_list);

        // The header is inflated without a parent because it is added to the ListView as a header
        // view.
        this.headerView = LayoutInflater.from(this.mainActivity).inflate(R.layout.fragment_search_result_header, null);
        this.headerContainer = (RelativeLayout) this.headerView.findViewById(R.id.rl_header_container);
        this.fromLabelView = (TextView) this.headerView.findViewById(R.id.tv_from);
        this.originLabelView = (TextView) this.headerView.findViewById(R.id.tv_origin);
        this.toLabelView = (TextView) this.headerView.findViewById(R.id.tv_to);
        this.destLabelView = (TextView) this.headerView.findViewById(R.id.tv_dest);
        this.scheduleTitleView = (TextView) this.headerView.findViewById(R.id.tv_schedule);
        this.scheduleDateView = (TextView) this.headerView.findViewById(R.id.tv_schedule_date);
        this.favoriteButton = (ImageButton) this.headerView.findViewById(R.id.iv_add_fav);
        this.favoriteNameLayout = (LinearLayout) this.headerView.findViewById(R.id.ll_fav_name);
        this.favoriteNameView = (TextView) this.headerView.findViewById(R.id.tv_fav_name);
        this.landscapeTips = (TextView) fragmentView.findViewById(R.id.landScape_tips);
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    /**
     * Both ends included; any null argument counts as out of range.
     */
    public final boolean isDateInRange(Date start, Date end, Date actual) {
        if (start == null || end == null || actual == null) {
            return false;
        }

        if (actual.compareTo(start) < 0 || actual.compareTo(end) > 0) {
            return false;
        }

        return true;
    }

    /**
     * True only when the item's SCAC is in carrierFilterList; a null or empty list matches
     * nothing.
     */
    public final boolean matchesCarrier(SearchResultDisplayItem item) {
        boolean isIncluded = false;

        if (this.carrierFilterList != null && this.carrierFilterList.size() > 0) {
            for (CarrierItem car : this.carrierFilterList) {
                if (car.getScac().equals(item.getCarrier().getScac())) {
                    isIncluded = true;
                    break;
                }
            }
        }

        return isIncluded;
    }

    /**
     * Flags a location as affected when any event names it by location id, name or unlocode, each
     * compared through RouteJsonHelper.equalsNonEmpty, and the given time lies within that event's
     * effective and expiry times, both ends included. A location already flagged returns true at
     * once. Ids of matching events are collected on the location.
     */
    public boolean markEventLocation(LocationName location, List<Event> events, String etd) {
        if (location.isHasEvent()) {
            return location.isHasEvent();
        }

        String locId = location.getLocationID();
        String locName = location.getName();
        String locUnlocode = location.getUnlocode();

        boolean hasEvent = false;

        if (events != null && events.size() > 0) {
            List<LocationEvent> locEvents = new ArrayList<>();
            // hasEvent and locEvents carry across events, so the location ends flagged when any
            // event matched.
            hasEvent = false;

            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);

                for (LocationAddr eventLoc : event.getLocationsAddr()) {
                    if (RouteJsonHelper.equalsNonEmpty(locId, eventLoc.getLocation().getLocationID())
                            || RouteJsonHelper.equalsNonEmpty(locName, eventLoc.getLocation().getName())
                            || RouteJsonHelper.equalsNonEmpty(locUnlocode, eventLoc.getLocation().getUnlocode())) {
                        // compare time with location effective date
                        LocationEvent locEvent = new LocationEvent();

                        Date dateETD = RouteJsonHelper.parseDateTime(etd);
                        String effectiveDate = event.getEffectiveDate();
                        String expiryDate = event.getExpiryDate();
                        Date dateEffectiveDate = RouteJsonHelper.parseDateTime(effectiveDate);
                        Date dateExpiryDate = RouteJsonHelper.parseDateTime(expiryDate);

                        if (dateETD != null && dateEffectiveDate != null && dateExpiryDate != null
                                && !dateETD.before(dateEffectiveDate) && !dateETD.after(dateExpiryDate)) {
                            locEvent.setEventId(event.get_id());
                            locEvents.add(locEvent);
                            hasEvent = true;
                        }
                    }
                }

                if (hasEvent) {
                    location.setEvents(locEvents);
                }

                location.setHasEvent(hasEvent);
            }
        } else {
            location.setHasEvent(false);
        }

        return hasEvent;
    }

    /**
     * Same route when the origin and destination location IDs, the carrier SCAC and the route
     * service code all match.
     */
    public boolean isSameRoute(SearchResultDisplayItem item, SearchResultResponse responseData, Route route) {
        return item.getPor().getLocation().getLocationID().equals(responseData.getPor().getLocation().getLocationID()) &&
                item.getFnd().getLocation().getLocationID().equals(responseData.getFnd().getLocation().getLocationID()) &&
                item.getCarrier().getScac().equals(responseData.getCarrier().getScac()) &&
                RouteJsonHelper.routeServiceCode(item.getRoute()).equals(RouteJsonHelper.routeServiceCode(route));
    }

    /**
     * Posts the batch watch-list add in the background with device, account and bearer-token
     * parameters, then reports the outcome and marks the added items as watched.
     */
    public class WatchListAddTask extends AsyncTask<Void, Void, String> {
        public long startTime;
        public long endTime;
        public Map<String, Object> params;
        public LoadingDialog loader;

        public WatchListAddTask(Map<String, Object> params) {
            this.params = params;
            this.loader = new LoadingDialog(mainActivity, false);
        }

        @Override
        public String doInBackground(Void... voids) {
            // An exception leaves the response empty, which onPostExecute treats as nothing to
            // report, only refreshing the list.
            String response = "";
            FragmentActivity activity = getActivity();

            // doInBackground runs off the main thread, so the loader is shown by posting to the UI
            // thread.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loader.show();
                }
            });

            try {
                startTime = System.currentTimeMillis();
                HttpRequest apiRequest = HttpRequest.create(ApiEndpoints.getBatchAddUrl());

                apiRequest.addParam("mobileOsType", RouteJsonHelper.osType());
                apiRequest.addParam("mobileVersionNum", RouteJsonHelper.appVersionName(activity));
                apiRequest.addParam("mobileIdentifyId", RouteJsonHelper.deviceId(activity));
                apiRequest.addParam("accountId", AppPrefs.getAccountId());
                apiRequest.addParam("mobileOsVersion", Build.VERSION.RELEASE);
                apiRequest.addParam("mobileModelCode", Build.MODEL);
                apiRequest.addParam("screenHeight", "" + RouteJsonHelper.screenHeight(activity));
                apiRequest.addParam("screenWidth", "" + RouteJsonHelper.screenWidth(activity));
                apiRequest.addParam("Authorization", "Bearer " + AppPrefs.getAccessToken(activity));

                apiRequest.setParams(params);
                response = apiRequest.getResponse();
                endTime = System.currentTimeMillis();

                String.valueOf(apiRequest.getStatusCode());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return response;
        }

        @Override
        public void onPostExecute(String responseData) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loader.dismiss();
                }
            });

            if (responseData == null || TextUtils.isEmpty(responseData)) {
                refreshList();
                return;
            }

            BaseResponse<AddWatchListResponse> response;
            AddWatchListResponse content;

            // A body that is not the expected JSON ends here without a message, leaving selection
            // mode as it is.
            try {
                Type type = new TypeToken<BaseResponse<AddWatchListResponse>>() {
                }.getType();
                response = new Gson().fromJson(responseData, type);
                content = response.getData();
            } catch (Exception e) {
                return;
            }

            // Non-success: a permission or unauthorized message asks the user to log in and logs
            // 401; otherwise the fail count picks between a generic error, refreshing after OK,
            // and a one-failed or several-failed message.
            if (!response.getMessage().equalsIgnoreCase("success")) {
                if (!response.getMessage().equalsIgnoreCase("ADM_MESSAGE_NO_PERMISSION")
                        && !response.getMessage().equalsIgnoreCase("unauthorized")) {
                    if (content == null || content.getFail() <= 0) {
                        NetworkLogger.logRequest(mainActivity, ApiEndpoints.getBatchAddUrl(), startTime, endTime, "200",
                                mainActivity.getString(R.string.common_error));
                        Activity activity = mainActivity;
                        RouteJsonHelper.showMessageDialog(activity, activity.getString(R.string.common_error), new ResponseCallback() {
                            @Override
                            public void onResponse(String responseData) {
                                refreshList();
                            }
                        });
                    } else {
                        String alertMsg;

                        if (content.getFail() == 1) {
                            alertMsg = mainActivity.getString(R.string.one_watchlist_added_failed);
                        } else {
                            alertMsg = mainActivity.getString(R.string.mutiple_watchlist_added_failed);
                        }

                        NetworkLogger.logRequest(mainActivity, ApiEndpoints.getBatchAddUrl(), startTime, endTime, "200", alertMsg);
                        RouteJsonHelper.showSimpleDialog(mainActivity, alertMsg);

                        refreshList();
                    }
                } else {
                    RouteJsonHelper.showLoginRequiredDialog(mainActivity);
                    NetworkLogger.logRequest(mainActivity, ApiEndpoints.getBatchAddUrl(), startTime, endTime, "401", "");
                }
                return;
            }

            // On success, each selected item whose index is not in failItems is found in
            // allResults by _id and marked watched. Example: 3 selected with failItems [1] marks
            // items 0 and 2.
            if (content.getSuccess() > 0) {
                NetworkLogger.logRequest(mainActivity, ApiEndpoints.getBatchAddUrl(), startTime, endTime, "200", "");
                List<SearchResultDisplayItem> temp = new ArrayList<>();

                for (int i = 0; i < selectedItems.size(); i++) {
                    if (content.getFailItems() != null && content.getFailItems().size() != 0) {
                        if (content.getFailItems().contains(i)) {
                            continue;
                        }
                    }

                    SearchResultDisplayItem item = selectedItems.get(i);
                    for (SearchResultDisplayItem searchResultItem : allResults) {
                        if (item.get_id().equals(searchResultItem.get_id())) {
                            searchResultItem.setIsWatched(true);
                            break;
                        }
                    }
                }

                refreshList();
            }

            // Partial failures are reported even when some items were added.
            if (content.getFail() > 0) {
                RouteJsonHelper.showSimpleDialog(mainActivity, getString(R.string.batch_add_watchlist_fail_msg));
                NetworkLogger.logRequest(mainActivity, ApiEndpoints.getBatchAddUrl(), startTime, endTime, "200",
                        getString(R.string.batch_add_watchlist_fail_msg));
            }
        }
    }
    // watchlist end.

    public class CutoffDescComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Newest cutoff first. A ten-character day-only value gets midnight UTC appended so it
         * parses like a full timestamp; a missing or unparseable cutoff becomes the 1970 epoch.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            String cutoffStr1 = o1.getRoute().getDefaultCutoff().getCutoffTime();

            if (cutoffStr1 != null && cutoffStr1.length() == 10) {
                cutoffStr1 = cutoffStr1 + "T00:00:00.000Z";
            }

            Date cutoffDate1 = RouteJsonHelper.parseDateTime(cutoffStr1);

            // return records with no dates at end of list
            if (cutoffDate1 == null) {
                cutoffDate1 = RouteJsonHelper.parseDateTime("1970-01-01T00:00:00.000Z");
            }

            String cutoffStr2 = o2.getRoute().getDefaultCutoff().getCutoffTime();

            if (cutoffStr2 != null && cutoffStr2.length() == 10) {
                cutoffStr2 = cutoffStr2 + "T00:00:00.000Z";
            }

            Date cutoffDate2 = RouteJsonHelper.parseDateTime(cutoffStr2);

            if (cutoffDate2 == null) {
                cutoffDate2 = RouteJsonHelper.parseDateTime("1970-01-01T00:00:00.000Z");
            }

            if (cutoffDate2.after(cutoffDate1)) {
                return 1;
            } else if (cutoffDate1.after(cutoffDate2)) {
                return -1;
            }

            return 0;
        }
    }

    public class CutoffAscComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Oldest cutoff first, with day-only values handled the same way; missing ones get a
         * far-future time so they land after every real cutoff.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            String cutoffStr1 = o1.getRoute().getDefaultCutoff().getCutoffTime();

            if (cutoffStr1 != null && cutoffStr1.length() == 10) {
                cutoffStr1 = cutoffStr1 + "T00:00:00.000Z";
            }

            Date cutoffDate1 = RouteJsonHelper.parseDateTime(cutoffStr1);

            if (cutoffDate1 == null) { // assign null cutoffs a future value
                cutoffDate1 = RouteJsonHelper.parseDateTime("2999-12-31T23:59:59.999Z");
            }

            String cutoffStr2 = o2.getRoute().getDefaultCutoff().getCutoffTime();

            if (cutoffStr2 != null && cutoffStr2.length() == 10) {
                cutoffStr2 = cutoffStr2 + "T00:00:00.000Z";
            }

            Date cutoffDate2 = RouteJsonHelper.parseDateTime(cutoffStr2);

            if (cutoffDate2 == null) {
                cutoffDate2 = RouteJsonHelper.parseDateTime("2999-12-31T23:59:59.999Z");
            }

            if (cutoffDate1.after(cutoffDate2)) {
                return 1;
            } else if (cutoffDate2.after(cutoffDate1)) {
                return -1;
            }

            return 0;
        }
    }

    public class TransitTimeDescComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Longest transit time first.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            int transitTime1 = o1.getRoute().getTransitTime();
            int transitTime2 = o2.getRoute().getTransitTime();

            if (transitTime2 > transitTime1) {
                return 1;
            } else if (transitTime2 < transitTime1) {
                return -1;
            }

            return 0;
        }
    }

    public class TransitTimeAscComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Shortest transit time first.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            int transitTime1 = o1.getRoute().getTransitTime();
            int transitTime2 = o2.getRoute().getTransitTime();

            if (transitTime1 > transitTime2) {
                return 1;
            } else if (transitTime1 < transitTime2) {
                return -1;
            }

            return 0;
        }
    }

    public class DepartureDescComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Latest departure first; empty text is treated like an unparseable date.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            String o1_etd = o1.getRoute().getPor().getEtd();
            String o2_etd = o2.getRoute().getPor().getEtd();

            Date departureDate1 = null;
            Date departureDate2 = null;

            if (!TextUtils.isEmpty(o1_etd)) {
                departureDate1 = RouteJsonHelper.parseDateTime(o1_etd);
            }

            if (!TextUtils.isEmpty(o2_etd)) {
                departureDate2 = RouteJsonHelper.parseDateTime(o2_etd);
            }

            if (departureDate1 == null) {
                if (departureDate2 == null) {
                    return 0;
                } else { // return records with no dates at end of list
                    return 1;
                }
            }

            if (departureDate2 == null) {
                return -1;
            }

            if (departureDate2.after(departureDate1)) {
                return 1;
            } else if (departureDate1.after(departureDate2)) {
                return -1;
            }

            return 0;
        }
    }

    public class DepartureAscComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Earliest departure first; computeEtdRange relies on items without an ETD ending up at
         * the tail.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            String o1_etd = o1.getRoute().getPor().getEtd();
            String o2_etd = o2.getRoute().getPor().getEtd();

            Date departureDate1 = null;
            Date departureDate2 = null;

            if (!TextUtils.isEmpty(o1_etd)) {
                departureDate1 = RouteJsonHelper.parseDateTime(o1_etd);
            }

            if (!TextUtils.isEmpty(o2_etd)) {
                departureDate2 = RouteJsonHelper.parseDateTime(o2_etd);
            }

            if (departureDate1 == null) {
                if (departureDate2 == null) {
                    return 0;
                } else { // null dates at end of list
                    return 1;
                }
            }

            if (departureDate2 == null) {
                return -1;
            }

            if (departureDate1.after(departureDate2)) {
                return 1;
            } else if (departureDate2.after(departureDate1)) {
                return -1;
            }

            return 0;
        }
    }

    public class ArrivalDescComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Latest arrival first; empty text is treated like an unparseable date.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            String o1_eta = o1.getRoute().getFnd().getEta();
            String o2_eta = o2.getRoute().getFnd().getEta();

            Date arrivalDate1 = null;
            Date arrivalDate2 = null;

            if (!TextUtils.isEmpty(o1_eta)) {
                arrivalDate1 = RouteJsonHelper.parseDateTime(o1_eta);
            }

            if (!TextUtils.isEmpty(o2_eta)) {
                arrivalDate2 = RouteJsonHelper.parseDateTime(o2_eta);
            }

            if (arrivalDate1 == null) {
                if (arrivalDate2 == null) {
                    return 0;
                } else { // return records with no dates at end of list
                    return 1;
                }
            }

            if (arrivalDate2 == null) {
                return -1;
            }

            if (arrivalDate2.after(arrivalDate1)) {
                return 1;
            } else if (arrivalDate1.after(arrivalDate2)) {
                return -1;
            }

            return 0;
        }
    }

    public class ArrivalAscComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Earliest arrival first; computeEtaRange relies on items without an ETA ending up at the
         * tail.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            String o1_eta = o1.getRoute().getFnd().getEta();
            String o2_eta = o2.getRoute().getFnd().getEta();

            Date arrivalDate1 = null;
            Date arrivalDate2 = null;

            if (!TextUtils.isEmpty(o1_eta)) {
                arrivalDate1 = RouteJsonHelper.parseDateTime(o1_eta);
            }

            if (!TextUtils.isEmpty(o2_eta)) {
                arrivalDate2 = RouteJsonHelper.parseDateTime(o2_eta);
            }

            if (arrivalDate1 == null) {
                if (arrivalDate2 == null) {
                    return 0;
                } else { // null dates at end of list
                    return 1;
                }
            }

            if (arrivalDate2 == null) {
                return -1;
            }

            if (arrivalDate1.after(arrivalDate2)) {
                return 1;
            } else if (arrivalDate2.after(arrivalDate1)) {
                return -1;
            }

            return 0;
        }
    }

    public class CarrierDescComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Carrier short names compared in upper case, Z to A.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            String shortName1 = o1.getCarrier().getShortName().toUpperCase();
            return o2.getCarrier().getShortName().toUpperCase().compareTo(shortName1);
        }
    }

    public class CarrierAscComparator implements Comparator<SearchResultDisplayItem> {
        /**
         * Carrier short names compared in upper case, A to Z.
         */
        @Override
        public int compare(SearchResultDisplayItem o1, SearchResultDisplayItem o2) {
            return o1.getCarrier().getShortName().toUpperCase().compareTo(o2.getCarrier().getShortName().toUpperCase());
        }
    }
}
