/*
 * Shows a watch-list route detail in a bundled local HTML page and feeds the page its data through
 * JavaScript. onCreateView reads the route JSON and status from the arguments, parses the detail
 * with Gson and starts the page. When progress reaches 100, pushDetailsToPage builds localized
 * labels and a font size from screen width and calls the page's init function. The WebView follows
 * none of the page's links itself: a vessel-tracking link opens a vessel schedule fragment through
 * the parent navigator, and an error link shows a dialog and then goes back. With
 * setupWebView(false) the loaded flag keeps the data push to the first completed load.
 */
package app.ui.vesselwatchlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.device.RouteJsonHelper;
import app.callback.ErrorCallback;
import app.navigation.FragmentNavigator;
import app.reliability.VesselScheduleFragment;
import app.util.Analytics;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.search.Language;
import com.calrerix.BigSchedules.entities.watchlist.WatchListItemDetail;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Watch list schedule Route detail
 */
@SuppressWarnings("all")
public class WatchListDetailFragment extends Fragment {
    public WebView webView;
    /**
     * Optional status from the arguments; when non-null it overrides the parsed detail's status
     * before the push.
     */
    public String status;
    /**
     * Parsed from the argument JSON in onCreateView and serialized again, with labels attached, in
     * pushDetailsToPage.
     */
    public WatchListItemDetail detail;
    public Context context;
    public String pageUrl;
    /**
     * Parent fragment cast in onCreateView; it receives the vessel schedule fragment.
     */
    public FragmentNavigator navigator;
    /**
     * Set on the first completed load when setupWebView gets false, so later completions do not
     * push the data again.
     */
    public boolean loaded = false;

    public WatchListDetailFragment() {
    }

    public final void updateTitle() {
        if (getActivity() != null) {
            MainActivity activity = (MainActivity) getActivity();

            activity.resetActionBar();
            activity.backButton.setVisibility(View.VISIBLE);
            activity.titleText.setVisibility(View.VISIBLE);
            // getString needs the fragment attached to a context, hence the isAdded check.
            if (isAdded()) {
                activity.titleText.setText(getString(R.string.detail_title));
            }
        }
    }

    public final void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.wv_watchlist_detail);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_list_item_detail, container, false);

        this.context = getActivity();
        RouteJsonHelper.applyDefaultLocale(context);
        // Expects the parent fragment to implement FragmentNavigator.
        navigator = (FragmentNavigator) getParentFragment();

        String routeDetailJson = getArguments().getString("watch_list_item_Route_Data");
        detail = new Gson().fromJson(routeDetailJson, WatchListItemDetail.class);
        status = getArguments().getString("status");
        bindViews(view);
        updateTitle();
        setupWebView(false);
        // WebView content debugging turns on only from KitKat and when
        // RouteJsonHelper.isDebuggable returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && RouteJsonHelper.isDebuggable(getActivity())) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // On reshow, child views of the WebView are removed and the title is reset; the page
            // is not reloaded.
            webView.removeAllViews();
            updateTitle();
        }

    }

    /**
     * Configure web view settings
     */
    public void setupWebView(final boolean initial) {

        // With initial true every completed load pushes the data; with false only the first one
        // does. onCreateView passes false.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom controls are enabled, but zoom support is off and the on-screen controls
        // are hidden.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setDisplayZoomControls(false);
        String url = pageUrl = "file:///android_asset/www/view/WatchListDetail.html";
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page stays hidden from load start to finish, matched by its file name.
                if (url.contains("WatchListDetail.html")) {
                    view.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.contains("WatchListDetail.html")) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("gotoVesselTracking")) {
                    openVesselTrack(url);
                } else if (url.contains("loading_error")) {
                    RouteJsonHelper.showErrorDialog(context, getString(R.string.watchlist_webview_load_data_error), new ErrorCallback() {
                        @Override
                        public void onError(String errorCode) {

                            // Logs the failure, then leaves the screen through the activity's back
                            // handling if still attached.
                            FlurryAgent.logEvent("Service unavailable(Watch List Details)");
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
            public void onProgressChanged(WebView view, int progress) {
                // Data is pushed only at 100, so the page script is loaded before initPage is
                // called.
                if (progress == 100) {
                    if (!initial) {
                        if (loaded)
                            return;
                        loaded = true;
                    }
                    pushDetailsToPage();
                }
                super.onProgressChanged(view, progress);
            }
        });
    }


    public final void openVesselTrack(String url1) {
        // Takes the query after the last '?', splits pieces at the first '=' and URL-decodes both
        // sides as UTF-8. For "...gotoVesselTracking?carrierId=7&vesselName=Sea%20Star" this gives
        // carrierId "7" and vesselName "Sea Star". Each piece needs an '=' for the value lookup.
        int location = url1.lastIndexOf("?");
        if (location > -1) {
            String params = url1.substring(location + 1);
            if (params.length() > 0) {
                String[] paramsList = params.split("&");
                Map<String, String> paramsDict = new HashMap<String, String>();
                for (String obj2 : paramsList) {
                    String key = obj2.split("=")[0];
                    String valueStr = obj2.split("=", 2)[1];
                    try {
                        key = URLDecoder.decode(key, "utf-8");
                        valueStr = URLDecoder.decode(valueStr, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        key.replaceAll("%20", " ");
                        valueStr.replaceAll("%20", " ");
                    }
                    paramsDict.put(key, valueStr);
                }

                Bundle bundle = new Bundle();
                // Page keys map to bundle keys, with vesselGID becoming vesselGid and carrierScac
                // becoming scac; any absent key is stored as null.
                bundle.putString("carrierId", paramsDict.get("carrierId"));
                bundle.putString("vesselGid", paramsDict.get("vesselGID"));
                bundle.putString("carrierName", paramsDict.get("carrierName"));
                bundle.putString("vesselName", paramsDict.get("vesselName"));
                bundle.putString("scac", paramsDict.get("carrierScac"));
                bundle.putBoolean("isFromBottom", true);
                Fragment fragment = new VesselScheduleFragment();
                fragment.setArguments(bundle);
                // The analytics event records the vessel name as DetailCode, and only when a
                // detail was parsed.
                if (detail != null) {
                    Map<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("DetailCode", paramsDict.get("vesselName"));
                    Analytics.logEventWithMap(context, "Select Route Details (Watch List)", paramMap);
                }
                FlurryAgent.logEvent("Vessel Tracking (Schedule Watch List Detail)");
                // Pushed through the parent navigator with a bottom-in animation, under a fixed
                // tag.
                navigator.addFragment("Vessel Track Detail Fragment", fragment, R.anim.push_bottom_in, R.anim.push_fixed_pos);
            }
        }
    }


    /**
     * push details translations info page and load data
     */
    public final void pushDetailsToPage() {
        // The page may finish loading after detach, and the getString calls below need an attached
        // context.
        if (isAdded()) {
            Language language = new Language();

            language.setDays(getString(R.string.detail_days));
            language.setCYCutoff(getString(R.string.detail_cycutoff));
            language.setDate(getString(R.string.detail_date));
            language.setService(getString(R.string.detail_service));
            language.setETD(getString(R.string.detail_etd));
            language.setETA(getString(R.string.detail_eta));
            language.setDetails(getString(R.string.detail_details));
            language.setShowMap(getString(R.string.detail_showmap));
            language.setTouchTimeTitle(getString(R.string.detail_touchtime_title));
            language.setSameDay(getString(R.string.result_transit_sameday));
            language.setEtdPorTitle(getString(R.string.detail_etd_por_title));
            language.setEtaFndTitle(getString(R.string.detail_eta_fnd_title));
            language.setOriginFacility(getString(R.string.detail_origin_facility));
            language.setDestFacility(getString(R.string.detail_dest_facility));
            language.setGvvmcATAalertTitle(getString(R.string.gvvmc_ata_alert_title));
            language.setGvvmcATDAlertTitle(getString(R.string.gvvmc_atd_alert_title));
            language.setSkippedTitle(getString(R.string.skipped_title));

            if (getActivity() != null) {

                // The font size is screen width divided by a divider: 8 up to 1080, 16 above 1080
                // up to 1500, and 6 above 1500. So 1080 gives "135.0px", 1440 gives "90.0px" and
                // 1600 gives about "266.67px".
                double screenWidth = RouteJsonHelper.screenWidth(getActivity());
                double deviderWidth = 8;
                if (screenWidth > 1500)
                    deviderWidth = 6;
                else if (screenWidth > 1080)
                    deviderWidth = 16;
                double width = screenWidth / deviderWidth;
                String fontWidth = String.valueOf(width) + "px";
                // The labels travel inside the detail object, so the page gets them in the same
                // JSON.
                detail.setLanguage(language);
                if (status != null) {
                    detail.setStatus(status);
                }

                Gson gson = new Gson();
                String json = "javascript:WatchListDetailModule.initPage(%s,%s)";
                // The page gets detailStr as JSON text that it must parse, not as an object
                // literal.
                String detailStr = gson.toJson(detail);

                // Both arguments are quoted as JavaScript string literals, and each literal % is
                // escaped because a javascript: URL is percent-decoded before it runs.
                String js = String.format(json, gson.toJson(detailStr), gson.toJson(fontWidth));
                // For example, a value holding "50%" is sent as "50%25" and arrives as "50%" when
                // the script runs.
                webView.loadUrl(js.replace("%", "%25"));
            }
        }
    }
}
