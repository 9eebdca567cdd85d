/*
 * Shows one vessel's live map and port schedule, each in its own WebView, and keeps the shared
 * activity's action bar and watch-list button in step with them. onCreateView reads the vessel and
 * carrier from the arguments, then starts the map load and the schedule request. A schedule with
 * ports goes to a local detail page; an empty one either asks the server for the vessel's carriers
 * (retrying with the only carrier) or shows a not-found page that lists them. A loading overlay
 * appears if the schedule is still pending after 200 ms. It hides only once the map has finished,
 * the route page's script has called back, and the overlay was shown.
 */
package app.reliability;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FragmentNavigator;
import app.callback.ResponseCallback;
import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.request.ApiRequest2;
import app.request.ApiTask;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.PaidForAdvanceActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.vessel.VesselLanguage;
import com.calrerix.BigSchedules.entities.vessel.VesselRelatedCarrier;
import com.calrerix.BigSchedules.entities.vessel.VesselSchedule;
import com.calrerix.BigSchedules.entities.watchlist.AddSingleWatchListResponse;
import com.calrerix.BigSchedules.entities.watchlist.VesselWatchListReqest;
import com.calrerix.BigSchedules.entities.watchlist.VesselWatchListResponse;
import com.calrerix.BigSchedules.widget.ExtendScrollView;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;

/**
 * Shows the tracking map and the schedule route of a vessel.
 */
public class VesselScheduleFragment extends Fragment  {

	/**
	 * Identity of the vessel and carrier being shown. Filled from the arguments and replaced when
	 * loadRelatedCarriers finds exactly one carrier.
	 */
	public String carrierId;
	public String carrierName;
    public String carrierShortName;
	public String vesselName;
	public String vesselGid;
	public String scac;



    /**
     * Host activity; its action bar views and actionBarHeight are read and changed throughout.
     */
    public MainActivity activity;

    public VesselSchedule schedule;
    public WebView mapWebView;
    public WebView routeWebView;

    public ExtendScrollView routeContainer;
    public LinearLayout emptyLayout;
    public ImageView blackLayer;
    public FrameLayout routePlaceholder;
    public LinearLayout routeBar;
    public LinearLayout routeBarFixed;
    public TextView carrierText;
    public TextView vesselNameText;
    public TextView	carrierTextFixed;
    public TextView vesselNameTextFixed;

    /**
     * True when opened from the bottom; shows the cancel button instead of back and skips the
     * related-carrier lookup.
     */
    public boolean fromBottom = false;
    public RelativeLayout loadingLayout;
    public ImageView loadingIcon;

    /**
     * Set when the schedule request starts and cleared only when the map page reaches 100%
     * progress.
     */
    public boolean scheduleLoading;
    /**
     * Set by showLoadingLayout, so it means the loading overlay was shown, not the route page.
     */
    public boolean routeShown;

    /**
     * True when opened from the watch list; hides the watch-list button and skips the
     * related-carrier lookup.
     */
    public boolean fromWatchList = false;

    /**
     * Where the current touch began and the highest y at which it is let through; both are set on
     * ACTION_DOWN.
     */
    public float touchStartY;
    public float scrollLimit;

    /**
     * Carriers returned by loadRelatedCarriers. carriersLoaded is set on any response so an empty
     * schedule does not trigger the lookup twice.
     */
    public List<VesselRelatedCarrier> relatedCarriers;
    public boolean carriersLoaded = false;


    /**
     * Result code that, with request code 2002, makes onActivityResult reload the schedule.
     */
    public static int resultCodeOk = 1;
    public FragmentNavigator parentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must be inflated first, because initViews looks up every view in it.
        View view = inflater.inflate(R.layout.fragment_search_vessel_track_detail, container, false);

        activity = (MainActivity) getActivity();
        RouteJsonHelper.applyDefaultLocale(activity);
        parentListener = (FragmentNavigator) getParentFragment();

        // scac is replaced a few lines down by the argument value, which may be null;
        // checkWatchListStatus then does nothing.
        scac = "";
        vesselGid = getArguments().getString("vesselGid");
        carrierId = getArguments().getString("carrierId");
        carrierName = getArguments().getString("carrierName");
        carrierShortName = getArguments().getString("carrierShortName");
        // Falls back to the full name so the carrier labels are never filled from a missing short
        // name.
        if(carrierShortName == null){
            carrierShortName = carrierName;
        }
        vesselName = getArguments().getString("vesselName");
        
        fromBottom = getArguments().getBoolean("isFromBottom");
        fromWatchList = getArguments().getBoolean("isFromVesselWatchList");
        scac = getArguments().getString("scac");
        // Runs before initViews. It touches only activity views, though it may start the
        // watch-list status request.
        setupActionBar();



        String language = AppPrefs.getLanguage(activity);

        // Views must exist before the listeners are attached and before loadMap and loadSchedule
        // use the WebViews.
        initViews(view);
        setupScrollListeners();
        loadMap();
        loadSchedule();


        // Remote WebView debugging is turned on only on API 19+ and only for a debuggable build.
        if (android.os.Build.VERSION.SDK_INT >= 19
                && RouteJsonHelper.isDebuggable(activity)) {
            // enable debugging on webView
            WebView.setWebContentsDebuggingEnabled(true);
        }


        return view;
    }

    /**
     * Wires the route scroll view so that overscroll updates the route bar and dim layer, and
     * touches starting in the top area are treated differently.
     */
    public final void setupScrollListeners() {

        routeContainer.setOnOverScrolledInterface(new ExtendScrollView.OnOverScrolledListener() {

            @Override
            public void onOverScroll() {

                updateRouteBarVisibility();

            }
        });

        routeContainer.setOnDispatchTouchEvent(new ExtendScrollView.OnDispatchTouchListener() {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {

                if(ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchStartY = ev.getY();

                    // The limit is measured in the container's own coordinates. Example:
                    // actionBarHeight 800, route bar 100 high, no scroll gives 800-100-200-0 =
                    // 500, so a touch at y=400 makes the listener return false and one at y=600
                    // returns true.
                    scrollLimit = activity.actionBarHeight - routeBar.getHeight() - 200 - routeContainer.getScrollY();

                }

                return !(touchStartY <= scrollLimit);
            }
        });
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 2002 is the request code loadDetailPage uses for the upgrade screen. On success the
		// schedule is reloaded, since premium data may now differ, and the search page is flagged
		// to refresh.
		if(requestCode == 2002 && resultCode == resultCodeOk){
			loadSchedule();
            SearchMainFragment.refreshOnShow = true;

		}
	}

    /**
     * Requests the schedule, parses it and hands it to showScheduleOrNotFound. The request is
     * skipped when the fragment is detached.
     */
    public final void loadSchedule() {
        if(getActivity() != null) {
            String url = ApiEndpoints.getVesselScheduleListUrl(vesselGid,carrierId, AppPrefs.getLanguage(activity));

            ApiTask task = new ApiTask(getActivity(), url, null,true, false);
            task.setListener(new ResponseCallback() {
                @Override
                public void onResponse(String jsonResult) {

                    try {
                        Gson gson = new Gson();

                        Type type = new com.google.gson.reflect.TypeToken<BaseResponse<VesselSchedule>>() {}.getType();
                        BaseResponse<VesselSchedule> resp = gson.fromJson(jsonResult, type);

                        schedule = resp.getData();

                        // Premium users get the paid flag and a next-port ETA rewritten for
                        // display. Others get the flag cleared, and the page shows the subscribe
                        // link.
                        if (AppPrefs.isPremiumProductActive(activity)) {
                            schedule.setPaidPremium(true);

                            if(schedule.getNextPort() != null){
                                if(schedule.getNextPort().getAIS_ETA_LOCAL_DISP_DT() != null){
                                    // Parses the ETA text with the legacy Date(String)
                                    // constructor. It is formatted in US English, e.g. "05 Mar
                                    // (Tue) 14:30".
                                    Date date = new Date(schedule.getNextPort().getAIS_ETA_LOCAL_DISP_DT());

                                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM (E) HH:mm", Locale.US);

                                    schedule.getNextPort().setAIS_ETA_LOCAL_DISP_DT(outputFormat.format(date));
                                }

                            }

                        }else{
                            schedule.setPaidPremium(false);
                        }

                        showScheduleOrNotFound();

                    } catch (Exception ex) {
                        // Any parse or null failure only logs; no page is loaded in that case.
                        Log.e("error", ex.getMessage());
                    }
                }
            });
            task.execute();

            scheduleLoading = true;

            // The Handler is bound to the calling thread's looper. After 200 ms the overlay
            // appears only if the map has not finished and the overlay is not already up.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // if not finished and loading layout are not shown
                    if(scheduleLoading && !routeShown) {
                        showLoadingLayout();
                    }

                }
            }, 200);


        }
    }

    /**
     * Called only from showScheduleOrNotFound when the schedule is empty. It fetches every carrier
     * linked to the vessel gid.
     */
    public final void loadRelatedCarriers() {

        String url = ApiEndpoints.getCarrierListUrl(vesselGid);

        ApiTask task = new ApiTask(activity, url, null, false, false);

        task.setListener(new ResponseCallback() {

            @Override
            public void onResponse(String result) {
                // Set before parsing so the next showScheduleOrNotFound shows the not-found page
                // instead of calling this lookup again.
                carriersLoaded = true;
                if(result != null) {

                    try {
                        Gson gson = new Gson();

                        Type type = new com.google.gson.reflect.TypeToken<BaseResponse<List<VesselRelatedCarrier>>>() {
                        }.getType();
                        BaseResponse<List<VesselRelatedCarrier>> resp = gson.fromJson(result, type);

                        relatedCarriers = resp.getData();

                        if(relatedCarriers != null){

                            // With exactly one carrier, the fragment adopts it, updates both
                            // carrier labels and the scac, and requests the schedule again. If
                            // that also comes back empty, carriersLoaded sends it to the not-found
                            // page.
                            if(relatedCarriers.size() == 1){
                                VesselRelatedCarrier carrier = relatedCarriers.get(0);

                                carrierId = String.valueOf(carrier.getCarrierID());
                                carrierName = carrier.getName();
                                carrierShortName = carrier.getShortName();
                                carrierText.setText(carrier.getShortName());
                                carrierTextFixed.setText(carrier.getShortName());
                                scac = carrier.getScac();

                                // enable watch list
                                activity.watchlistAddButton.setVisibility(View.VISIBLE);

                                loadSchedule();
                            }else{
                                // Two or more carriers, or none, are sorted case-insensitively.
                                // initNotFoundPage then shows a list, or for an empty list the
                                // plain not-found title.
                                Collections.sort(relatedCarriers, new CarrierNameComparator());

                                loadNotFoundPage();
                            }
                        }

                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
        });

        task.execute();


    }

    /**
     * Syncs cookies into the WebView before loading, so the map request can carry the app's
     * session.
     */
    public void loadMap() {
        prepareWebViewSession();

        if(getActivity() != null) {
            String url = ApiEndpoints.getShipTrackUrl(getActivity(), vesselGid, AppPrefs.getLanguage(getActivity()));
            mapWebView.loadUrl(url);
        }
        mapWebView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            // Returns true for every link, so the map never navigates; a link with the login
            // action opens the login dialog.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("bigschedules://?action=goToLogin")) {
                    RouteJsonHelper.showLoginRequiredDialog(activity);
                    return true;
                }
                return true;
            }
        });



        mapWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {


                // Full progress marks the map as loaded. This is the only place scheduleLoading is
                // cleared, so the delayed overlay check in loadSchedule depends on it.
                if (newProgress == 100) {
                    scheduleLoading = false;
                    pageLoaded = true;

                    hideLoadingIfReady();

                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Two of the three flags hideLoadingIfReady checks: the map page finished, and the route
     * page's script called onFinish.
     */
    public boolean pageLoaded;
    public boolean scriptFinished;

    /**
     * Called from the map load and from the JS bridge, whichever happens last. Nothing happens if
     * the overlay was never shown.
     */
    public final void hideLoadingIfReady() {
        if(pageLoaded && scriptFinished && routeShown) {
            hideLoadingLayout();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public final void initViews(View view) {

        mapWebView = (WebView) view.findViewById(R.id.wv_map);
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.getSettings().setSupportZoom(true);
        mapWebView.getSettings().setBuiltInZoomControls(true);
        mapWebView.getSettings().setDisplayZoomControls(false);

        mapWebView.getSettings().setAllowFileAccess(true);
        mapWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The map allows JavaScript, DOM and database storage and file access, but skips the HTTP
        // cache, so each load fetches fresh data.
        mapWebView.getSettings().setAppCacheEnabled(true);
        mapWebView.getSettings().setDomStorageEnabled(true);
        mapWebView.getSettings().setDatabaseEnabled(true);

        // Mixed content is allowed in compatibility mode on API 21+, where the setting exists.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 21) {
            mapWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        routeContainer = (ExtendScrollView) view.findViewById(R.id.wv_route_container);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ly_init_empty);
        routePlaceholder = (FrameLayout) view.findViewById(R.id.wv_route_placeholder);
        // The route WebView is built in code with the application context and added at index 0 of
        // the placeholder. It sits below the placeholder's other children, and onDestroy removes
        // it.
        routeWebView = new WebView(activity.getApplicationContext());

        routeWebView.setVerticalScrollBarEnabled(false);
        routeWebView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        routeWebView.getSettings().setJavaScriptEnabled(true);
        routeWebView.getSettings().setBuiltInZoomControls(false);
        routeWebView.getSettings().setSupportZoom(false);
        routeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        routeWebView.getSettings().setDisplayZoomControls(false);

        // The route pages call window.renderPage.onFinish() to report they have rendered; this is
        // the scriptFinished half of hideLoadingIfReady.
        routeWebView.addJavascriptInterface(new RenderPageBridge(), "renderPage");

        routePlaceholder.addView(routeWebView, 0);


        blackLayer = (ImageView) view.findViewById(R.id.iv_black_layer);

        routeBar = (LinearLayout) view.findViewById(R.id.ly_route_bar);
        routeBarFixed = (LinearLayout) view.findViewById(R.id.ly_route_bar_fixed);
        carrierText = (TextView) view.findViewById(R.id.tv_carrier);
        vesselNameText = (TextView) view.findViewById(R.id.tv_vsl_name);
        
        carrierTextFixed = (TextView) view.findViewById(R.id.tv_carrier_fixed);
        vesselNameTextFixed = (TextView) view.findViewById(R.id.tv_vsl_name_fixed);

        carrierText.setText(carrierShortName);
        carrierTextFixed.setText(carrierShortName);

        vesselNameText.setText(vesselName);
        vesselNameTextFixed.setText(vesselName);


        loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_vessel_loading);

        loadingIcon = (ImageView) view.findViewById(R.id.iv_vessel_loading);
        // The background must be an AnimationDrawable, because start and stopLoadingAnimation cast
        // it to one.
        loadingIcon.setBackgroundResource(R.drawable.animation_list);
    }
	/**
	 * Posts the current vessel and carrier as a watch-list subscription. Integer.parseInt throws
	 * for a non-numeric carrierId, and the button's click handler catches it.
	 */
	public final void addToWatchList() throws UnsupportedEncodingException {


		VesselWatchListReqest vesselListReq = new VesselWatchListReqest();

        vesselListReq.setCarrier(new VesselWatchListReqest.CarrierBean(carrierName, Integer.parseInt(carrierId), scac, carrierShortName));
        vesselListReq.setVessel(new VesselWatchListReqest.VesselBean(vesselName, vesselGid));



        Gson gson = new Gson();
        String jsonString = gson.toJson(vesselListReq);

        // The request body is the Gson JSON of the request, sent as UTF-8 with an application/json
        // content type.
        StringEntity entity = new StringEntity(jsonString, "utf-8");
        entity.setContentType("application/json");

        String url = ApiEndpoints.getVesselSubscriptionsUrl();


        ApiRequest2 requestTask = new ApiRequest2(activity,url,  entity, null, false,false);

        requestTask.setListener(new ResponseCallback() {

            @Override
            public void onResponse(String result) {

                if(result != null) {

                    Type type = new com.google.gson.reflect.TypeToken<BaseResponse<AddSingleWatchListResponse>>() {
                    }.getType();

                    Gson gson = new Gson();
                    BaseResponse<AddSingleWatchListResponse> parser = gson.fromJson(result, type);

                    AddSingleWatchListResponse responseObject = parser.getData();
                    // An "Active" status, in any case, means the subscription exists, so the add
                    // button is greyed and disabled.
                    if (responseObject != null && responseObject.getStatus() != null && responseObject.getStatus().equalsIgnoreCase("Active")) {


                        activity.watchlistAddButton.setImageResource(R.drawable.actionbar_add_to_watchlist_disable);
                        activity.watchlistAddButton.setEnabled(false);
                    } else {

                        if (parser.getMessage() != null){

                            // Permission or authorization messages open the login dialog. Other
                            // messages are shown through their localized text, or through the
                            // generic error string with an empty code.
                            if (parser.getMessage().equalsIgnoreCase("ADM_MESSAGE_NO_PERMISSION")
                                    || parser.getMessage().equalsIgnoreCase("unauthorized")) {
                                RouteJsonHelper.showLoginRequiredDialog(activity);
                            } else {
                                String err = RouteJsonHelper.localizedString(activity, parser.getMessage());

                                String message;
                                if (err != null && err.trim().length() > 0) {
                                    message = err;
                                } else {
                                    message = activity.getString(R.string.common_error_with_code);
                                    message = String.format(message, "");
                                }

                                RouteJsonHelper.showSimpleDialog(activity, message);
                            }
                        }
                    }

                }

            }
        });

        requestTask.execute();
	}
    /**
     * Asks the server whether the vessel can be added. It does nothing without a scac and returns
     * true in every case.
     */
    public final boolean checkWatchListStatus() {


        if (getActivity() != null && scac != null) {

            String url = ApiEndpoints.getVesselSubscriptionUrl(scac, vesselGid);
            ApiTask query = new ApiTask(getActivity(), url, null, true, false);

            query.setListener(new ResponseCallback() {
                @Override
                public void onResponse( String jsonResult) {



                    try {
                        Gson gson = new Gson();

                        Type type = new com.google.gson.reflect.TypeToken<BaseResponse<ArrayList<VesselWatchListResponse>>>() {
                        }.getType();
                        BaseResponse<ArrayList<VesselWatchListResponse>> resp = gson.fromJson(jsonResult, type);


                        ArrayList<VesselWatchListResponse> watchListResponse = resp.getData();
                        if (watchListResponse != null && watchListResponse.size() > 0) {

                            VesselWatchListResponse watchList = watchListResponse.get(0);
                            // The add button is enabled and wired only when the first entry allows
                            // subscribing and has no id yet. Otherwise it stays disabled, as set
                            // by setupActionBar.
                            if (watchList.isAllowSubscribe()) {
                                // not in watch list and can subscribe
                                if (watchList.get_id() == null) {
                                    // The listener may run off the UI thread, so the view changes
                                    // are posted to it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.watchlistAddButton.setEnabled(true);

                                            activity.watchlistAddButton.setImageResource(R.drawable.actionbar_add_to_watchlist);
                                            activity.watchlistAddButton.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        FlurryAgent.logEvent("Add to Watch List (Vessel Tracking)");
                                                        addToWatchList();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    });


                                }
                            }

                        }
                    } catch (Exception ex) {

                        Log.e("error", ex.getMessage());

                    }
                }
            });

            query.execute();
        }
        return true;
    }

    /**
     * Rebuilds the shared action bar for this screen. It runs on create and whenever the fragment
     * is unhidden, because other screens change the same views.
     */
    public final void setupActionBar() {

        if(getActivity() != null) {
            activity = (MainActivity) getActivity();
            activity.resetActionBar();


            if (!fromBottom) {
                activity.backButton.setVisibility(View.VISIBLE);
                activity.backButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                        FlurryAgent.logEvent("Close (Vessel Tracking)");
                    }
                });
                activity.cancelEditButton.setVisibility(View.GONE);

            } else {

                activity.backButton.setVisibility(View.GONE);
                activity.cancelEditButton.setVisibility(View.VISIBLE);

                activity.cancelEditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("Close (Vessel Tracking)");
                        activity.onBackPressed();
                    }
                });
            }

            // Premium users who did not come from the watch list see a disabled add button until
            // checkWatchListStatus confirms it can be used.
            if (AppPrefs.isPremiumProductActive(activity) && !fromWatchList) {
                activity.watchlistAddButton.setVisibility(View.VISIBLE);
                activity.watchlistAddButton.setImageResource(R.drawable.actionbar_add_to_watchlist_disable);
                activity.watchlistAddButton.setEnabled(false);
                checkWatchListStatus();
            } else {
                activity.watchlistAddButton.setVisibility(View.GONE);
            }

            activity.titleText.setVisibility(View.VISIBLE);
            // getString needs an attached fragment, so the title text is set only when isAdded().
            if (isAdded()) {
                activity.titleText.setText(getString(R.string.vessel_detail_title));
            }
        }


    }


    /* page initialize */

    public final void loadNotFoundPage() {
        // Loads the bundled not-found page. Its WebViewClient parses carrier links, and its chrome
        // client injects data once the page reaches 100%.
        routeWebView.loadUrl("file:///android_asset/www/view/VesselScheduleNotFound.html");

        routeWebView.setBackgroundColor(Color.TRANSPARENT);

        // On API 17 and lower, both the route WebView and its container render in software.
        if (Integer.valueOf(Build.VERSION.SDK) <= 17) {
            routeWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            routeContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // handle gotoVesselTracking links from the HTML page
        routeWebView.setWebViewClient(new WebViewClient(){

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                
                // Handles a carrier link of the form "...?n=SEA%20STAR&c=12&g=G1&s=ABCD". The
                // pairs are read by position, not by key: name, numeric carrier id, vessel gid,
                // scac. At least four are needed, and the example gives "SEA STAR", 12, "G1",
                // "ABCD".
                if(url.contains("gotoVesselTracking")){

                    int index = url.lastIndexOf("?");
                    if(index > -1){

                        String seg = url.substring(index+1);

                        if(seg.length() > 0 && seg.contains("&")){


                            String[] segs = seg.split("&");

                            if(segs != null && segs.length > 3){

                                String seg_0 = segs[0];

                                // split with limit -1 keeps an empty value after "=", so "n="
                                // yields an empty name instead of an index error.
                                String vsName = seg_0.split("=", -1)[1];
                                try {
                                    vsName = URLDecoder.decode(vsName,"utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    // If UTF-8 decoding is unsupported, only %20 is turned back
                                    // into spaces.
                                    vsName = vsName.replaceAll("%20", " ");
                                }

                                String seg_1 = segs[1];
                                int carrierId = Integer.parseInt(seg_1.split("=", -1)[1]);

                                String seg_2 = segs[2];
                                String vsGid = seg_2.split("=", -1)[1];

                                String seg_3 = segs[3];
                                String scac = seg_3.split("=", -1)[1];
                                if(scac != null){
                                    try {
                                        scac = URLDecoder.decode(scac,"utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        scac = scac.replace("%20", " ");
                                    }
                                }

                                openVesselTracking(carrierId, vsName, vsGid, scac);
                            }
                        }
                    }
                }
    
                // Every link is consumed, so the not-found page itself never navigates away.
                return true; 
            }
        });

        routeWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
                    // The empty spacer at the top of the scroll content is sized to
                    // actionBarHeight - 200 - the route bar height. For example, 800 - 200 - 100 =
                    // 500 px, so the route bar starts below that gap.
                    params.height = activity.actionBarHeight - 200 - routeBar.getHeight();
                    emptyLayout.setLayoutParams(params);

                    // The route bar becomes visible only here. Until then updateRouteBarVisibility
                    // leaves the fixed bar and dim layer alone.
                    routeBar.setVisibility(View.VISIBLE);

                    initNotFoundPage();
                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Loads the bundled schedule page. The layout is the same as the not-found page, but on
     * completion it sends the schedule instead of the carrier list.
     */
    public void loadDetailPage() {
        routeWebView.loadUrl("file:///android_asset/www/view/VesselScheduleDetail.html");

        routeWebView.setBackgroundColor(Color.TRANSPARENT);

        if (Integer.valueOf(Build.VERSION.SDK) <= 17) {
            routeWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            routeContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        routeWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// The page's subscribe link opens the upgrade screen with request code 2002, which
            	// onActivityResult watches for.
            	if ("http://subscribe_to_expand/".equals(url)) {
            		Intent intent = new Intent(activity, PaidForAdvanceActivity.class);
                	intent.putExtra("fromChannel", "VT");
                	startActivityForResult(intent, 2002);
            	}
            	
            	return true;
            }
        });

        routeWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
                    params.height = activity.actionBarHeight - 200 - routeBar.getHeight();
                    emptyLayout.setLayoutParams(params);

                    routeBar.setVisibility(View.VISIBLE);

                    sendLanguageToPage();
                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Chooses the route page. A schedule with ports gets the detail page. An empty one hides the
     * add button, then shows the not-found page if the lookup is skipped or already done, or else
     * looks up the carriers first.
     */
    public void showScheduleOrNotFound() {
        // update and show if has schedule
        if (schedule != null && schedule.getPorts() != null && schedule.getPorts().size() > 0) {
            loadDetailPage();
        } else {
            activity.watchlistAddButton.setVisibility(View.GONE);

            if(fromBottom || carriersLoaded || fromWatchList) {
                loadNotFoundPage();
            } else {
                loadRelatedCarriers();
            }
        }
    }

    /**
     * Jumps back to the search page and opens tracking for the chosen carrier. It assumes the
     * parent is a ParentNavFragment whose root is a SearchMainFragment.
     */
    public void openVesselTracking(int carrierId, String vesselName, String vesselId, String scac) {
        BackStackFragment parent = (ParentNavFragment)getParentFragment();

        parent.popToRoot();

        SearchMainFragment mainSearchPage = (SearchMainFragment)(parent.getCurrentFragment());

        mainSearchPage.selectCarrier(carrierId, vesselName, vesselId, scac);
        mainSearchPage.openVesselTrackDetail();

    }

    /**
     * Attaches localized labels to the schedule, serializes the whole schedule, and calls the
     * page's initPage with the schedule, an empty string and the app language.
     */
    public void sendLanguageToPage() {
        VesselLanguage language = new VesselLanguage();

        if(isAdded()) {

            language.setATA(getString(R.string.vessel_route_ata));
            language.setATD(getString(R.string.vessel_route_atd));
            language.setETA(getString(R.string.vessel_route_eta));
            language.setETD(getString(R.string.vessel_route_etd));
            language.setService(getString(R.string.vessel_route_service));
            language.setOmitted(getString(R.string.vessel_port_omitted));

            language.setAlertTitle(activity.getString(R.string.vessel_tracking_alert_title));
            language.setAlertMessage(activity.getString(R.string.vessel_tracking_alert_message));

            language.setGvvmcATAalertTitle(activity.getString(R.string.gvvmc_ata_alert_title));
            language.setGvvmcATDAlertTitle(activity.getString(R.string.gvvmc_atd_alert_title));
            language.setHeadingTowardsTitle(activity.getString(R.string.heading_towards_title));
            language.setProjectedEtaTitle(activity.getString(R.string.projected_eta_title));
            language.setPoweredInfo(activity.getString(R.string.powered_info));

            language.setSubscribeLabel(activity.getString(R.string.vessel_subscribe_to_expand));


            // The labels travel inside the schedule JSON, so the page reads them from the same
            // object.
            schedule.setLanguage(language);

            Gson gson = new Gson();
            String scheduleStr = gson.toJson(schedule);

            //call page js method


            String url = String.format("javascript:VesselScheduleDetailModule.initPage(%s,%s,%s)", jsString(scheduleStr), jsString(""), jsString(AppPrefs.getLanguage(getActivity())));
            routeWebView.loadUrl(url);
        }
    }

    public final void initNotFoundPage() {
        if(isAdded()) {
            String title = activity.getString(R.string.vessel_schedule_not_found);
            String carrierTitle = activity.getString(R.string.vessel_multiple_carrier_title);

            // Example: actionBarHeight 800 and a 100 px route bar give 700 px, which
            // RouteJsonHelper.pxToDp then converts before it is passed to the page.
            int actionBarHeight = activity.actionBarHeight - routeBar.getHeight();
            actionBarHeight = RouteJsonHelper.pxToDp(activity, actionBarHeight);


            String url;
            if(relatedCarriers != null && relatedCarriers.size() > 0) {
                Gson gson = new Gson();
                String relatedString = gson.toJson(relatedCarriers);

                // The height goes to the page as a quoted number in pixels, after
                // RouteJsonHelper.pxToDp. With carriers the page gets the multi-carrier title and
                // their JSON list; without them it gets the not-found title and an empty list.
                url = String.format("javascript:VesselScheduleNotFoundModule.initPage(%s,%s,%s,'%d')", jsString(""), jsString(carrierTitle), jsString(relatedString), actionBarHeight);

            } else {
                url = String.format("javascript:VesselScheduleNotFoundModule.initPage(%s,%s,%s,'%d')", jsString(title), jsString(""), jsString("[]"), actionBarHeight);
            }

            routeWebView.loadUrl(url);
        }
    }

    private static String jsString(String value) {
        // JSON string literal, with '%' written as a JS escape so the javascript: URL keeps it as is
        return new Gson().toJson(value).replace("%", "\\u0025");
    }

    public final void prepareWebViewSession() {
        if (getActivity() != null) {
            PersistentCookieStore cookieStore = new PersistentCookieStore(this.getActivity());
            cookieStore.syncWebViewCookies(this.getActivity().getApplicationContext());
        }
    }

    /**
     * Shows the fixed copy of the route bar once the content has scrolled past the top spacer, and
     * darkens the map as the content scrolls up.
     */
    public final void updateRouteBarVisibility() {
        if(routeBar.getVisibility() == View.INVISIBLE) {
            return;
        }

        if(routeContainer.getScrollY() >= emptyLayout.getHeight()) {
            routeBarFixed.setVisibility(View.VISIBLE);
        } else {
            routeBarFixed.setVisibility(View.GONE);
        }

        blackLayer.setVisibility(View.VISIBLE);

        // Adding 455 and testing the range 452 to 458 means a raw scroll strictly between -3 and 3
        // clears the dim. Otherwise alpha is (scroll + 455) / actionBarHeight * 0.9, e.g. scroll
        // 145 with height 1000 gives 0.54.
        float scrollY = routeContainer.getScrollY() + 455;

        if(scrollY > 452 && scrollY < 458) {
            blackLayer.setAlpha(0f);
        } else {
            float alpha = (float) (scrollY / activity.actionBarHeight * 0.9);
            blackLayer.setAlpha(alpha);
        }
    }

    /**
     * Slides the overlay from just above its own height (-height - 20) to y=100 over 300 ms and
     * starts the spinner. routeShown lets hideLoadingIfReady hide it later.
     */
    public void showLoadingLayout() {

        ObjectAnimator moveDown = ObjectAnimator.ofFloat(loadingLayout, "y",
                -loadingLayout.getHeight() - 20, 100);

        moveDown.setDuration(300);
        moveDown.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(moveDown);
        animSet.start();


        startLoadingAnimation();

        routeShown = true;
    }

    public final void startLoadingAnimation() {
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingIcon.getBackground();
        frameAnimation.start();
    }

    /**
     * Stops the spinner and slides the overlay from where it is back to -height - 20, so it works
     * even if the show animation is still running.
     */
    public void hideLoadingLayout() {


        stopLoadingAnimation();


        ObjectAnimator moveUp = ObjectAnimator.ofFloat(loadingLayout, "y",
                loadingLayout.getY(), -loadingLayout.getHeight() - 20);

        moveUp.setDuration(300);
        moveUp.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(moveUp);
        animSet.start();
    }

    public final void stopLoadingAnimation() {
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingIcon.getBackground();
        frameAnimation.stop();
    }

    /**
     * Both WebViews are destroyed and the placeholder emptied so the WebView created with the
     * application context does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapWebView != null) {
            mapWebView.removeAllViews();
            mapWebView.destroy();
        }

        if (routeWebView != null) {
            routeWebView.removeAllViews();
            routeWebView.destroy();
        }

        if (routePlaceholder != null) {
            routePlaceholder.removeAllViews();
        }
    }

    /**
     * Exposed to the route page as "renderPage". JavascriptInterface methods run on a WebView
     * background thread, which is why onFinish posts its UI work.
     */
    public class RenderPageBridge{

        public RenderPageBridge(){}

        @JavascriptInterface
        public void onFinish() {
            // Set before posting so the UI-thread check sees it even if the map finished first.
            scriptFinished = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIfReady();
                }
            });

        }
    }

    /**
     * Rebuilds the action bar when this fragment becomes visible again, since other screens may
     * have changed the shared buttons.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            setupActionBar();
        }
    }

    /**
     * Orders carriers by name without regard to case by upper-casing both names, so "alpha" comes
     * before "Beta".
     */
    public class CarrierNameComparator implements Comparator<VesselRelatedCarrier> {

        public CarrierNameComparator() {}

        @Override
        public int compare(VesselRelatedCarrier shipper1, VesselRelatedCarrier shipper2) {
            return shipper1.getName().toUpperCase().compareTo(shipper2.getName().toUpperCase());
        }

    }

}
