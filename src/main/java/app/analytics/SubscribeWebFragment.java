/*
 * Shows the subscribe web page to users without the analytics subscription and reacts to deep
 * links the page navigates to. Loading follows the same path as the analytics page: cookie sync,
 * view binding, title bar, retry wiring, then a connectivity check and loadUrl. A payment-success
 * link stores the paid user type and product, logs an event, and asks the parent NewsGroupFragment
 * to clear its stack and add SubscriptionsFragment. A payment-failure link rewinds the WebView
 * history to its first page. handleBackKey lets the caller step back through WebView history
 * before back leaves the screen.
 */
package app.analytics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.util.Analytics;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;

public class SubscribeWebFragment extends Fragment {

    public MainActivity activity;
    public WebView webView;
    public RelativeLayout retryLayout;
    public Button retryButton;
    /**
     * Last subscribe address loaded; it is reassigned on every successful load.
     */
    public String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics_freeuser_view, container, false);
        activity = (MainActivity) getActivity();
        // Cookies are synced before the first loadUrl so the subscribe page sees the stored
        // session.
        initTracking();
        bindViews(view);
        showSubscribeHeader();
        bindRetryListeners();
        loadSubscribePage();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Unlike the analytics page, being shown again reloads the subscribe page as well as
            // the title bar.
            showSubscribeHeader();
            loadSubscribePage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void bindRetryListeners() {
        retryButton.setOnClickListener(view -> reloadContent(this));

        // Any touch on the retry area reloads and is consumed by returning true.
        retryLayout.setOnTouchListener((view, event) -> {
            reloadContent(this);
            return true;
        });
    }

    public final void showSubscribeHeader() {
        activity.resetActionBar();
        // This screen shows the menu button rather than a back button.
        activity.menuButton.setVisibility(View.VISIBLE);
        activity.titleText.setVisibility(View.VISIBLE);
        activity.titleText.setText(getString(R.string.subscribe_title));
    }

    public final void bindViews(View view) {
        webView = view.findViewById(R.id.wv_mcp);
        retryLayout = view.findViewById(R.id.rl_news_retry);
        retryButton = view.findViewById(R.id.btn_news_retry);
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Returns true only for the back key when the WebView has history to go back to; false
        // leaves the key to the caller.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public final void loadSubscribePage() {
        // Offline, the retry layout is shown and the method returns before the WebView is
        // configured or loaded.
        if (!ApiClient.isNetworkConnected(activity)) {
            updateContentVisibility(false);
            return;
        }
        updateContentVisibility(true);
        configureWebView();
        // The subscribe address takes no per-user parameters, unlike the analytics address.
        url = ApiEndpoints.getSubscribeUrl();
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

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
                // shadowLayout is shown once the page finishes loading.
                if (newProgress == 100) {
                    setProgressVisible(true);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int i, String s, String s1) {
                // Loading stops, shadowLayout is shown, and the retry layout replaces the WebView.
                view.stopLoading();
                setProgressVisible(true);
                setContentVisible(SubscribeWebFragment.this, false);
            }
                @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The login link is consumed with true so the WebView does not navigate to it.
                if (url.contains("bigschedules://?action=goToLogin")) {
                    RouteJsonHelper.showLoginRequiredDialog(getMainActivity(SubscribeWebFragment.this));
                    return true;
                }
                else if (url.contains(ApiEndpoints.getReliabilityPaymentDeepLink())){
                    // These stored values are the ones NewsGroupFragment checks to choose
                    // SubscriptionsFragment when the tab is next built.
                    AppPrefs.saveUserType(getMainActivity(SubscribeWebFragment.this), "PAID");
                    AppPrefs.saveReliabilityAnalyticsProduct(getMainActivity(SubscribeWebFragment.this), "RELIABILITY_ANALYTICS_PRODUCT");
                    Analytics.logEvent(getMainActivity(SubscribeWebFragment.this), "Analytics Payment (Analytics)");

                    // The cast requires this fragment to be hosted inside a NewsGroupFragment.
                    NewsGroupFragment newsGroupFragment = (NewsGroupFragment)SubscribeWebFragment.this.getParentFragment();
                    // The stack is emptied first so that addFragmentIfAbsent finds no fragment
                    // under "MCP Fragment" and adds the subscribed screen.
                    newsGroupFragment.resetBackStack();
                    newsGroupFragment.addFragmentIfAbsent(R.id.mcp_group, "MCP Fragment", new SubscriptionsFragment());
                }
                if (url.contains("bigschedules://payment?status=fail")) {
                    // Go back to the first page in the history
                    int backStep = 0 - getWebView(SubscribeWebFragment.this).copyBackForwardList().getCurrentIndex();
                    getWebView(SubscribeWebFragment.this).goBackOrForward(backStep);
                }
                // For every address except the login link, the WebView continues loading it
                // itself, including the payment links.
                return false;
            }


        });

    }


    public void setProgressVisible(boolean visible) {

        // true shows the activity's shadowLayout and false sets it GONE.
        activity.shadowLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    public final void updateContentVisibility(boolean visible) {
        // Exactly one of the retry layout and the WebView is visible after each call.
        if (!visible) {
            retryLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            retryLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Static helpers let the anonymous WebView clients reach this fragment's state and methods.
     */
    public static void setContentVisible(SubscribeWebFragment subscribePageFragment, boolean visible) {
        subscribePageFragment.updateContentVisibility(visible);
    }
    public static MainActivity getMainActivity(SubscribeWebFragment subscribePageFragment) {
        return subscribePageFragment.activity;
    }
    public static void reloadContent(SubscribeWebFragment subscribePageFragment) {
        subscribePageFragment.loadSubscribePage();
    }

    public static WebView getWebView(SubscribeWebFragment subscribePageFragment) {
        return subscribePageFragment.webView;
    }

    public final void initTracking(){
        // Skipped while no host activity is attached.
        if (activity != null) {
            new PersistentCookieStore(activity).syncWebViewCookies(activity.getApplicationContext());
        }
    }
}
