/*
 * Shows one search result's schedule details in a WebView page bundled in the app's assets, and
 * lets the user add the result to a watch list, open vessel tracking or read incident alerts.
 * onCreateView decodes the item from the "search_result_item" argument and sets up the activity
 * toolbar. loadEventAlerts then collects event ids from the leg endpoints and queries their alert
 * messages. The WebView is configured and loaded only once that response arrives, so event types,
 * links and eventContents are filled in before the page gets the item. When loading completes,
 * pushLanguageStrings hands the serialized item and label strings to the page script, and links
 * the page navigates to are routed to vessel tracking, incident alerts or an error dialog.
 */
package app.reliability;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.callback.ErrorCallback;
import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import com.loopj.android.http.RequestParams;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.request.ApiRequest;
import app.request.ApiTask;
import app.util.Analytics;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.search.EventAlert;
import com.calrerix.BigSchedules.entities.search.Language;
import com.calrerix.BigSchedules.entities.search.Leg;
import com.calrerix.BigSchedules.entities.search.LocationEvent;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.watchlist.AddSingleWatchListResponse;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDetailFragment extends Fragment {

    public WebView webView;
    public MainActivity mainActivity;
    public String detailUrl;
    public SearchResultDisplayItem scheduleItem;
    /**
     * Set on the first completed page load when setupWebView is called with false, so the item is
     * pushed to the page only once.
     */
    public boolean watchlistAdded = false;
    public FragmentNavigator navigator;
    /**
     * Alert content keyed by alert id, filled by the loadEventAlerts response and looked up by
     * openIncidentAlert when the page follows an event link.
     */
    public Map<String, String> eventContents = new HashMap<>();
    /**
     * JSON array of alert contents built by openIncidentAlert and handed to IncidentAlertFragment
     * by openIncidentFragment.
     */
    public String incidentJson;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        if (mainActivity == null) mainActivity = MainActivity.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_result_detail, container, false);
        navigator = (FragmentNavigator) getParentFragment();
        // Gson returns null for a null string, so the item argument must be present or the
        // following toString call throws NullPointerException.
        scheduleItem = new Gson().fromJson(getArguments().getString("search_result_item"), SearchResultDisplayItem.class);
        scheduleItem.toString();

        // bindViews must assign webView first; loadEventAlerts is what eventually calls
        // setupWebView, so the page does not load until the alert query has answered.
        bindViews(view);
        updateToolbar();
        loadEventAlerts();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Returning to this screen only restores the shared toolbar; the page and its pushed data
        // are kept as they are.
        if (!hidden) {
            updateToolbar();
        }
    }

    public final void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.wv_detail);
    }

    /**
     * JavaScript must be enabled because the data reaches the page by evaluating script. Built-in
     * zoom is switched on with its on-screen controls hidden, and setSupportZoom is set to false.
     * barLoadsData chooses whether data is pushed on every completed load or only the first.
     */
    public void setupWebView(boolean barLoadsData) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setDisplayZoomControls(false);

        detailUrl = "file:///android_asset/www/view/ShipmentResultDetail.html";
        webView.loadUrl(detailUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains("gotoVesselTracking")) {
                    openVesselTracking(url);
                } else if (url.contains("gotoEvent")) {
                    openIncidentAlert(url);
                } else if (url.contains("loading_error")) { // failed to get data
                    RouteJsonHelper.showErrorDialog(mainActivity, getString(R.string.watchlist_webview_load_data_error), new ErrorCallback() {
                        @Override
                        public void onError(String message) {
                            FlurryAgent.logEvent("Service unavailable(Schedule Details)");
                            // The dialog callback logs the event, then backs out only if the
                            // fragment is still attached to an activity.
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    // the page is initialised only once unless a reload was requested
                    if (!barLoadsData) {
                        if (watchlistAdded) return;
                        watchlistAdded = true;
                    }
                    // Called only once progress reaches 100, so the page has loaded before its
                    // initPage function is invoked.
                    pushLanguageStrings();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Rebuilds the activity's shared toolbar for this screen. Back and title are always shown,
     * while the watch list button appears only for an active premium product. It is enabled with a
     * click handler when canAddToWatchList holds, and otherwise shown disabled with the greyed
     * icon.
     */
    public final void updateToolbar() {
        mainActivity.resetActionBar();
        mainActivity.backButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        // getString needs an attached fragment, since it throws IllegalStateException otherwise,
        // hence the isAdded guard.
        if (isAdded()) mainActivity.titleText.setText(getString(R.string.detail_title));
        if (AppPrefs.isPremiumProductActive(mainActivity)) {
            mainActivity.watchlistAddButton.setVisibility(View.VISIBLE);
            if (canAddToWatchList()) {
                mainActivity.watchlistAddButton.setEnabled(true);
                mainActivity.watchlistAddButton.setImageResource(R.drawable.actionbar_add_to_watchlist);
                mainActivity.watchlistAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToWatchList();
                        FlurryAgent.logEvent("Add to Watch List (Schedule Detail)");
                    }
                });
            } else {
                mainActivity.watchlistAddButton.setImageResource(R.drawable.actionbar_add_to_watchlist_disable);
                mainActivity.watchlistAddButton.setEnabled(false);
            }
        } else {
            mainActivity.watchlistAddButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only for an item not already watched whose route allows subscribing.
     */
    public final boolean canAddToWatchList() {
        return !scheduleItem.isWatched() && scheduleItem.getRoute().isShowSubscribeIcon();
    }

    /**
     * Parses the query after the last "?" into a decoded key and value map, splits eventId on
     * commas and collects each id's stored content in link order. For example, a link ending
     * "?eventId=a1,b2" yields ids a1 and b2 and a two-element JSON array. Links with no "?" are
     * ignored.
     */
    public final void openIncidentAlert(String url) {
        int index = url.lastIndexOf("?");
        if (index > -1) {
            String param = url.substring(index + 1);
            Map<String, String> params = new HashMap<>();
            if (param.length() > 0) {
                String[] paramArr = param.split("&");
                for (String str : paramArr) {
                    String key = str.split("=")[0];
                    // The -1 limit keeps an empty trailing value, so "eventId=" maps to an empty
                    // string; a pair with no "=" has no element at index 1 and throws
                    // ArrayIndexOutOfBoundsException.
                    String value = str.split("=", -1)[1];
                    try {
                        // Decoded as UTF-8, so "%2C" becomes "," and "+" becomes a space.
                        key = URLDecoder.decode(key, "utf-8");
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        key.replaceAll("%20", " ");
                        value.replaceAll("%20", " ");
                    }
                    params.put(key, value);
                }
            }
            String eventIds = params.get("eventId");
            String[] eventArray = eventIds.split(",");

            List<String> contents = new ArrayList<>();
            if (eventArray != null) {
                for (String id : eventArray) {
                    contents.add(eventContents.get(id));
                }
            }

            Gson gson = new Gson();
            incidentJson = gson.toJson(contents);
            openIncidentFragment();
        }

    }

    /**
     * Parses the link's query in the same way as openIncidentAlert and copies the values into the
     * bundle under new keys; vesselGID becomes vesselGid and carrierScac becomes scac. A key
     * missing from the link puts null. Links without "?" or with an empty query do nothing.
     */
    public final void openVesselTracking(String url) {
        int index = url.lastIndexOf("?");
        if (index > -1) {
            String param = url.substring(index + 1);
            if (param.length() > 0) {
                String[] paramArr = param.split("&");

                Map<String, String> params = new HashMap<>();
                for (String str : paramArr) {
                    String key = str.split("=")[0];
                    String value = str.split("=", -1)[1];
                    try {
                        key = URLDecoder.decode(key, "utf-8");
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        key.replaceAll("%20", " ");
                        value.replaceAll("%20", " ");
                    }
                    params.put(key, value);
                }

                Bundle wrapperBundle = new Bundle();
                wrapperBundle.putString("carrierId", params.get("carrierId"));
                wrapperBundle.putString("vesselGid", params.get("vesselGID"));
                wrapperBundle.putString("carrierName", params.get("carrierName"));
                wrapperBundle.putString("vesselName", params.get("vesselName"));
                wrapperBundle.putString("scac", params.get("carrierScac"));
                // isFromBottom is true here, matching the bottom push animation used below,
                // whereas the share flow passes false.
                wrapperBundle.putBoolean("isFromBottom", true);

                Fragment fragment = new VesselScheduleFragment();
                fragment.setArguments(wrapperBundle);
                FlurryAgent.logEvent("Vessel Tracking (Schedule Detail)");
                Analytics.logEvent(mainActivity, "Select Route Details (Schedule)");
                navigator.addFragment("Vessel Track Detail Fragment", fragment, R.anim.push_bottom_in, R.anim.push_fixed_pos);
            }
        }
    }

    /**
     * Collects localized labels into a Language object set on the item, then passes the item's
     * JSON and a maximum width string to the page's initPage function. It does nothing while the
     * fragment is detached, because getString needs a context.
     */
    public final void pushLanguageStrings() {
        if (isAdded()) {
            Language english = new Language();
            english.setDays(getString(R.string.detail_days));
            english.setCYCutoff(getString(R.string.detail_cycutoff));
            english.setDate(getString(R.string.detail_date));
            english.setService(getString(R.string.detail_service));
            english.setETD(getString(R.string.detail_etd));
            english.setETA(getString(R.string.detail_eta));
            english.setDetails(getString(R.string.detail_details));
            english.setShowMap(getString(R.string.detail_showmap));
            english.setTouchTimeTitle(getString(R.string.detail_touchtime_title));
            english.setSameDay(getString(R.string.result_transit_sameday));
            english.setEtdPorTitle(getString(R.string.detail_etd_por_title));
            english.setEtaFndTitle(getString(R.string.detail_eta_fnd_title));
            english.setOriginFacility(getString(R.string.detail_origin_facility));
            english.setDestFacility(getString(R.string.detail_dest_facility));
            english.setAlert(mainActivity.getString(R.string.detail_alert));

            if (getActivity() != null) {
                double whSize = RouteJsonHelper.screenWidth(getActivity());

                double widthScale = whSize / 6;
                // Example: a width of 1200 is over 1080 but not over 1500, so 1200/16 = 75.0 and
                // maxWidth is "75.0px"; 720 gives 720/8 = 90.0px; 1600 gives 1600/6.
                if (whSize > 1500) {
                    widthScale = whSize / 6;
                } else if (whSize > 1080) {
                    widthScale = whSize / 16;
                } else {
                    widthScale = whSize / 8;
                }
                String maxWidth = String.valueOf(widthScale) + "px";

                scheduleItem.setLanguage(english);
                Gson gson = new Gson();
                String scheduleText = gson.toJson(scheduleItem);
                // scheduleText is JSON-encoded a second time, so the page receives it as a quoted
                // script string with escaped quotes rather than as an object literal.
                String script = String.format(
                        "ShipmentResultDetailModule.initPage(%s,%s)",
                        gson.toJson(scheduleText),
                        gson.toJson(maxWidth));
                // evaluateJavascript exists from API 19; older versions fall back to a javascript:
                // URL, where "%" is escaped as "%25" because that URL is percent-decoded before it
                // runs.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl("javascript:" + script.replace("%", "%25"));
                }
            }
        }
    }

    /**
     * Posts the route, carrier, account id and a platform marker. The response handler is
     * registered through setFailListener and treats a "MONITORING" status as success: it disables
     * the watch list button and broadcasts "Broadcast_Add_WatchList" with the item's id, limited
     * to this app's package by setPackage.
     */
    public final void addToWatchList() {
        RequestParams ps = new RequestParams();
        ps.put("route", RouteJsonHelper.routeToJson(scheduleItem));
        ps.put("carrier", RouteJsonHelper.carrierToJson(scheduleItem.getCarrier()));
        ps.put("accountId", AppPrefs.getAccountId());
        ps.put("fromMobile", "ANDROID");

        ApiRequest request = new ApiRequest(mainActivity, ApiEndpoints.getAddWatchlistUrl(), ps, false, false);
        request.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String ret) {
                if (ret != null) {
                    Type typeOfResponse = new TypeToken<BaseResponse<AddSingleWatchListResponse>>() {}.getType();
                    BaseResponse<AddSingleWatchListResponse> response = new Gson().fromJson(ret, typeOfResponse);
                    if (response.getData().getStatus() != null && response.getData().getStatus().equalsIgnoreCase("MONITORING")) {
                        mainActivity.watchlistAddButton.setImageResource(R.drawable.actionbar_add_to_watchlist_disable);
                        mainActivity.watchlistAddButton.setEnabled(false);
                        Intent intent = new Intent();
                        intent.setAction("Broadcast_Add_WatchList");
                        intent.putExtra("Item_uuid", scheduleItem.get_id());
                        intent.setPackage("com.calrerix.BigSchedules");
                        mainActivity.sendBroadcast(intent);
                    } else if (response.getMessage() != null) {
                        if (response.getMessage().equalsIgnoreCase("ADM_MESSAGE_NO_PERMISSION") || response.getMessage().equalsIgnoreCase("unauthorized")) {
                            RouteJsonHelper.showLoginRequiredDialog(mainActivity);
                        } else {
                            String message = mainActivity.getString(R.string.add_watchlist_failed_leg);
                            RouteJsonHelper.showSimpleDialog(mainActivity, message);
                        }
                    }
                }
            }
        });
        request.execute();
    }

    /**
     * Gathers distinct event ids, in first-seen order, from both ends of every leg, but only from
     * locations flagged as having events. All of them are sent in one query.
     */
    public final void loadEventAlerts() {

        List<String> allEventIds = new ArrayList<>();
        List<Leg> legs = scheduleItem.getRoute().getLeg();
        for (Leg leg: legs) {
            if (leg.getFromPoint().getLocation().isHasEvent()) {
                List<LocationEvent> locationEvents = leg.getFromPoint().getLocation().getEvents();
                if (locationEvents != null) {
                    for (LocationEvent event: locationEvents) {
                        if (!allEventIds.contains(event.getEventId())) {
                            allEventIds.add(event.getEventId());
                        }
                    }
                }
            }

            if (leg.getToPoint().getLocation().isHasEvent()) {
                List<LocationEvent> locationEvents = leg.getToPoint().getLocation().getEvents();
                if (locationEvents != null) {
                    for (LocationEvent event : locationEvents) {
                        if (!allEventIds.contains(event.getEventId())) {
                            allEventIds.add(event.getEventId());
                        }
                    }
                }
            }
        }

        // The ids go into a single query URL; the page is set up in the callback whatever the
        // response is.
        String url = ApiEndpoints.getMessagesQueryUrl(allEventIds);

        ApiTask task = new ApiTask(mainActivity, url);
        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String ret) {
                if (ret != null) {
                    Type typeOfResponse = new TypeToken<BaseResponse<List<EventAlert>>>() {}.getType();
                    BaseResponse<List<EventAlert>> response = new Gson().fromJson(ret, typeOfResponse);

                    // A null body, response or data skips the annotation below, and the page is
                    // then loaded without alert links.
                    List<EventAlert> alerts = response == null ? null : response.getData();
                    if (alerts != null) {
                        // For every leg and alert, each departure-point event whose id equals the
                        // alert's id is annotated. It gets the alert's type, with "Well-known"
                        // shown as "Incident", and a "gotoEvent?eventId=<id>" link that
                        // shouldOverrideUrlLoading routes to openIncidentAlert. Its content is
                        // also stored in eventContents. These events live inside scheduleItem, so
                        // the changes reach the page when pushLanguageStrings serializes it.
                        for (Leg leg : scheduleItem.getRoute().getLeg()) {
                            for (EventAlert alert : alerts) {
                                if (leg.getFromPoint().getLocation().getEvents() != null) {
                                    for (LocationEvent event : leg.getFromPoint().getLocation().getEvents()) {
                                        if (event != null && event.getEventId().equals(alert.get_id())) {
                                            String type = alert.getType();
                                            if (type != null && type.equalsIgnoreCase("Well-known")) {
                                                type = "Incident";
                                            }

                                            event.setType(type);
                                            event.setLink(String.format("gotoEvent?eventId=%s", alert.get_id()));
                                            eventContents.put(alert.get_id(), alert.getContent());
                                        }
                                    }
                                }
                                // The same annotation is applied to the leg's arrival point.
                                if (leg.getToPoint().getLocation().getEvents() != null) {
                                    for (LocationEvent event : leg.getToPoint().getLocation().getEvents()) {
                                        if (event != null && event.getEventId().equals(alert.get_id())) {
                                            String type = alert.getType();
                                            if (type != null && type.equalsIgnoreCase("Well-known")) {
                                                type = "Incident";
                                            }
                                            event.setType(type);
                                            event.setLink(String.format("gotoEvent?eventId=%s", alert.get_id()));
                                            eventContents.put(alert.get_id(), alert.getContent());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // setupWebView is called only here, after alerts are merged, with false so the
                // item is pushed to the page only once.
                setupWebView(false);
                // WebView content debugging is switched on only for debuggable builds on API 19
                // and above.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                        && RouteJsonHelper.isDebuggable(mainActivity)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        });
        task.execute();
    }

    /**
     * Reads incidentJson as left by openIncidentAlert, so that field must be set before this runs.
     */
    public final void openIncidentFragment() {
        Fragment fragment = IncidentAlertFragment.newInstance(incidentJson);
        navigator.addFragment("Incident Alert Fragment", fragment, R.anim.push_bottom_in, R.anim.push_fixed_pos);
    }
}
