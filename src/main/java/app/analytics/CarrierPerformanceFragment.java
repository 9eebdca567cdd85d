/*
 * Shows a carrier-performance analytics web page for an origin and destination passed in the
 * fragment arguments. onCreateView first copies stored cookies into the WebView, then binds views,
 * sets the host activity's title bar, wires the retry controls and loads the page. The page
 * address is built by turning an AnalyticsParam into JSON, URL-encoding it and passing it with the
 * saved language to ApiEndpoints. The retry controls call loadAnalyticsPage again, and the WebView
 * error callback switches to the retry layout. A login deep link is caught and shown as a login
 * dialog on the host MainActivity.
 */
package app.analytics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.search.AnalyticsParam;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CarrierPerformanceFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; the title bar, shadowLayout and login dialog all go
     * through it, so it must be set before any load.
     */
    public MainActivity activity;

    public TextView originDestinationLabel;
    public WebView webView;
    public LinearLayout contentLayout;
    public RelativeLayout retryLayout;
    public Button retryButton;
    /**
     * Last address built by loadAnalyticsPage; if encoding throws, it keeps its earlier value,
     * which is null on the first load.
     */
    public String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mcp, container, false);
        activity = (MainActivity) getActivity();
        // Cookies are synced before any loadUrl so the first request carries the stored session.
        initTracking();

        // Views must be bound before the listeners are wired and the page loads, since both
        // dereference these fields.
        bindViews(view);
        showCarrierHeader();
        bindRetryListeners();
        loadAnalyticsPage();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On being shown again, only the title bar is restored; the page keeps whatever it had
        // loaded.
        if (!hidden) {
            showCarrierHeader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void bindRetryListeners() {
        retryButton.setOnClickListener(view -> reloadContent(this));

        // Any touch event on the retry area reloads the page, and returning true consumes it so
        // nothing under the area reacts.
        retryLayout.setOnTouchListener((view, event) -> {
            reloadContent(this);
            return true;
        });
    }

    public final void showCarrierHeader() {
        // The action bar is reset first so controls left visible by another screen are cleared
        // before the back button and title are shown.
        activity.resetActionBar();
        activity.backButton.setVisibility(View.VISIBLE);
        activity.titleText.setVisibility(View.VISIBLE);
        activity.titleText.setText(getString(R.string.analytics_carrier_performance));
    }

    public final void bindViews(View view) {
        originDestinationLabel = view.findViewById(R.id.tv_por_fnd);
        webView = view.findViewById(R.id.wv_mcp);
        contentLayout = view.findViewById(R.id.ll_analytics);
        retryLayout = view.findViewById(R.id.rl_news_retry);
        retryButton = view.findViewById(R.id.btn_news_retry);
    }

    public final void loadAnalyticsPage() {
        // Connectivity only chooses which layout is visible; the load below still runs offline,
        // and its failure then arrives through onReceivedError.
        if (!ApiClient.isNetworkConnected(activity)) {
            updateContentVisibility(false);
        } else {
            updateContentVisibility(true);
        }
        // shadowLayout is hidden at the start of each load and shown again once the page reports
        // 100% progress.
        setProgressVisible(false);
        configureWebView();
        // getArguments() must be non-null and hold these four keys; the label below is formatted
        // with the names even when they are missing.
        String origin = getArguments().getString("OriginCode");
        String originName = getArguments().getString("OriginName");
        String destination = getArguments().getString("DestinationCode");
        String destinationName = getArguments().getString("DestinationName");

        originDestinationLabel.setText(String.format(getString(R.string.reliability_por_fnd), originName, destinationName));

        AnalyticsParam param = new AnalyticsParam();
        // Origin and destination are set only when both codes are present; otherwise the parameter
        // object is serialized with only its defaults.
        if (origin != null && destination != null) {
            param.setDestination(new AnalyticsParam.DestinationBean(destination, destinationName));
            param.setOrigin(new AnalyticsParam.OriginBean(origin, originName));
        }

        Gson gson = new Gson();
        String paramJson = gson.toJson(param);

        try {
            // Encoding keeps the JSON usable as a query value, for example {"a":1} becomes
            // %7B%22a%22%3A1%7D.
            paramJson = URLEncoder.encode(paramJson,"utf-8");
            url = ApiEndpoints.getReliabilityAnalyticsUrl(paramJson, AppPrefs.getLanguage(activity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Nothing is loaded when no address could be built.
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }


    /**
     * Runs on every load, so the settings and both clients are reapplied each time rather than
     * once per view.
     */
    public void configureWebView() {
        webView.setBackgroundColor(activity.getResources().getColor(R.color.common_bg_gray));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final 100% callback changes the UI; intermediate progress values are
                // ignored.
                if (newProgress == 100) {
                    setProgressVisible(true);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int i, String s, String s1) {
                // Loading stops, shadowLayout is shown, and the retry layout replaces the content
                // so the user can reload.
                view.stopLoading();
                setProgressVisible(true);
                setContentVisible(CarrierPerformanceFragment.this, false);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true keeps the WebView from navigating to the login deep link; every
                // other address falls through to the default handling.
                if (url.contains("bigschedules://?action=goToLogin")) {
                    RouteJsonHelper.showLoginRequiredDialog(getMainActivity(CarrierPerformanceFragment.this));
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

    }


    public void setProgressVisible(boolean visible) {

        // true makes the activity's shadowLayout visible and false removes it from the layout as
        // GONE.
        activity.shadowLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * Static helper so the anonymous WebView client can switch layouts on this fragment.
     */
    public static void setContentVisible(CarrierPerformanceFragment fragment, boolean visible) {
        fragment.updateContentVisibility(visible);
    }

    public final void updateContentVisibility(boolean visible) {
        // Exactly one of the retry layout and the content layout is visible after each call.
        if (!visible) {
            retryLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            retryLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    public static MainActivity getMainActivity(CarrierPerformanceFragment carrierPerformanceFragment) {
        return carrierPerformanceFragment.activity;
    }

    public static void reloadContent(CarrierPerformanceFragment carrierPerformanceFragment) {
        carrierPerformanceFragment.loadAnalyticsPage();
    }

    public final void initTracking(){
        // Skipped while no host activity is attached; otherwise stored cookies are copied into the
        // WebView cookie store.
        if (activity != null) {
            new PersistentCookieStore(activity).syncWebViewCookies(activity.getApplicationContext());
        }
    }

}
