/*
 * Shows the subscription web page in a WebView to users who are not marked as paid premium, and
 * acts on the app links that page navigates to. onAttach stores the activity, onCreateView binds
 * views and loads the page, and onHiddenChanged sets the title and reloads the page on each
 * reshow. A payment-success link marks the user as paid premium in preferences and makes the
 * parent group swap this page for the watch list. A failure link moves the history back to its
 * first entry. handleBackKey steps back through the WebView history while it can.
 */
package app.ui.vesselwatchlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.navigation.FragmentNavigator;
import app.util.Analytics;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;

/**
 * Watch list subscribe
 */
@SuppressLint("SetJavaScriptEnabled")
public class WatchListFreeFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so every later method can use it.
     */
    public MainActivity activity;
    public ProgressBar progressBar;
    public FragmentNavigator navigator;
    public WebView webView;
    public String url;

    public WatchListFreeFragment() {
    }


    public final void updateTitle() {
        this.activity.resetActionBar();
        this.activity.menuButton.setVisibility(View.VISIBLE);
        this.activity.titleText.setVisibility(View.VISIBLE);
        this.activity.titleText.setText(this.activity.getString(R.string.subscribe_title));
    }

    /**
     * Bind views
     */
    public void bindViews(View view) {
        // Cookies are synced before setupWebView loads the page; this relies on activity set in
        // onAttach.
        syncCookies();
        progressBar = (ProgressBar) view.findViewById(R.id.pb_news);
        webView = (WebView) view.findViewById(R.id.watchlist_free_webview);
    }

    /**
     * Configure web view
     */
    public void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The URL is read from the endpoints and loaded again on each call, so each reshow starts
        // the page over.
        url = ApiEndpoints.getSubscribeUrl();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                if(url1.contains("bigschedules://?action=goToLogin")){
                    RouteJsonHelper.showLoginRequiredDialog(activity);
                    return  true;
                } else if (url1.contains(ApiEndpoints.getPremiumPaymentDeepLink())) {
                    // These saved values are what WatchListGroupFragment checks before it shows
                    // the watch list instead of this page.
                    AppPrefs.saveUserType(activity, "PAID");
                    AppPrefs.savePremiumUsersProduct(activity, "PREMIUM_USERS_PRODUCT");
                    Analytics.logEvent(activity, "Premium Payment (Watch List))");
                    WatchListGroupFragment fragment = (WatchListGroupFragment) getParentFragment();
                    // Clears the parent's back stack, then asks it to add the watch list under the
                    // same tag this page was added with.
                    fragment.resetSession();
                    fragment.addFragmentIfAbsent(R.id.watchlist_group, "Watchlist Main Fragment", new WatchListFragment());
                } else if (!url1.contains("bigschedules://payment?status=fail")) {
                    webView.loadUrl(url1);
                }
                if (url1.contains("bigschedules://payment?status=fail")) {
                    // Moves back by the current index, e.g. from index 3 by -3, to the first
                    // history entry.
                    webView.goBackOrForward(0 - webView.copyBackForwardList().getCurrentIndex());
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    setOverlayVisible(true);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    /**
     * Returns true only when the back key stepped back in WebView history, so the caller can skip
     * its own back handling; any other key or empty history gives false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void setOverlayVisible(boolean visible) {
        activity.shadowLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateTitle();
            setupWebView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchlist_freepage, container, false);
        navigator = (FragmentNavigator) getParentFragment();
        bindViews(view);
        updateTitle();
        setupWebView();
        return view;
    }

    /**
     * sync web view cookies
     */
    public final void syncCookies() {
        if (activity != null) {
            PersistentCookieStore cookieStore = new PersistentCookieStore(activity);
            cookieStore.syncWebViewCookies(activity.getApplicationContext());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        // Uses the activity's static instance when the passed activity is null.
        if (this.activity == null) {
            this.activity = MainActivity.getInstance();
        }
    }

}
