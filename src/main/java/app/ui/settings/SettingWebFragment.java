/*
 * Shows one settings web page in a WebView, with a retry panel and a progress bar, and sets the
 * activity's title by matching the URL against known endpoints. The URL and fallback title come
 * from the arguments bundle that newInstance builds and onCreate reads. onCreateView binds views
 * and sets the title, onActivityCreated wires the retry taps, and onResume loads the page while
 * the parent back stack shows its root. Each load syncs stored cookies, shows the page area,
 * reinstalls settings and clients, then loads the URL. On profile and contact pages a navigated
 * URL can carry a saved language, which rewrites the stored URL, reapplies the locale and
 * broadcasts the change.
 */
package app.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * webview for user profile, terms&conditions,faq,privacy protection,contact us
 */
public class SettingWebFragment extends Fragment {


    /**
     * Page to load; handleSaveProfile replaces it with a version carrying the new lang parameter,
     * so later loads use that language.
     */
    public String url;
    public WebView webView;
    /**
     * Cast in onCreateView; its action bar, window and shadow layout are changed directly, so
     * methods that use it need onCreateView to have run first.
     */
    public MainActivity activity;
    public RelativeLayout retryLayout;
    public ProgressBar progressBar;
    public Button retryButton;
    /**
     * Argument title, shown only when the URL matches none of the endpoints tested in updateTitle.
     */
    public String title;
    /**
     * Set true when the view is created and false when a language is saved; onHiddenChanged reads
     * it to decide whether the profile page reloads on reshow.
     */
    public boolean loaded;

    /**
     * Stores url and title under the same keys onCreate reads back, so they survive fragment
     * recreation.
     */
    public static SettingWebFragment newInstance(String url, String title) {
        SettingWebFragment fragment = new SettingWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_web, container, false);
        activity = (MainActivity) getActivity();
        bindViews(view);
        updateTitle();
        loaded = true;
        // Resize mode lets form fields in the page move above the keyboard; onDestroy restores pan
        // mode.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    public final void updateTitle() {
        activity.resetActionBar();
        activity.backButton.setVisibility(View.VISIBLE);
        activity.titleText.setVisibility(View.VISIBLE);
        // The first match wins. Profile, contact and FAQ match by contains, terms and privacy by
        // case-insensitive equality, so a profile URL with a lang query still matches the first
        // branch.
        if (url.contains(ApiEndpoints.getMobileProfileUrl())) {
            title = getString(R.string.settings_user_profile);
        } else if (url.equalsIgnoreCase(ApiEndpoints.getTermsUrl())) {
            title = getString(R.string.settings_terms_conditions);
        } else if (url.equalsIgnoreCase(ApiEndpoints.getPssUrl())) {
            title = getString(R.string.settings_privacy_security);
        } else if (url.contains(ApiEndpoints.getContactUsUrl())) {
            title = getString(R.string.settings_contact_us);
        } else if (url.contains(ApiEndpoints.getFaqUrl())) {
            title = getString(R.string.settings_faq);
        }
        activity.titleText.setText(title);
    }

    public final void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.pb_web);
        retryLayout = (RelativeLayout) view.findViewById(R.id.rl_web_retry);
        webView = (WebView) view.findViewById(R.id.wv_web);
        retryButton = (Button) view.findViewById(R.id.btn_web_retry);
    }

    public final void bindListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        // The retry panel consumes every touch by returning true, and loadPage runs for each touch
        // event it receives, including both the down and the up of one tap.
        retryLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loadPage();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the pan mode that onCreateView replaced with resize.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On reshow the title is reset, and only the profile page is cleared and loaded again.
        if (!hidden) {
            updateTitle();
            if (loaded) {
                if (isUserProfileUrl()) {
                    webView.removeAllViews();
                    webView.clearView();
                    loadPage();
                }
            } else {
                // loaded is false here only after handleSaveProfile; flipping it back means the
                // first reshow after a language save skips the reload and later reshows reload.
                loaded = !loaded;
            }
        }
    }


    public boolean isUserProfileUrl() {
        return url != null && url.contains(ApiEndpoints.getMobileProfileUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Expects a BackStackFragment parent; the page loads on resume only while that parent
        // shows its root fragment.
        if (((BackStackFragment) getParentFragment()).isShowingRootFragment()) {
            loadPage();
        }
    }

    /**
     * Cookies are synced before loadUrl so they are in place for the request, and the content is
     * shown before loading starts. With a null or empty URL the views are shown but nothing loads.
     */
    public final void loadPage() {
        syncCookies();
        setOverlayVisible(false);
        setContentVisible(true);
        configureWebView();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void configureWebView() {
        webView.getSettings();
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // No cache, so each load fetches the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides and the activity's shadow layout is shown.
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    setOverlayVisible(true);
                }
                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error stops the page and swaps it for the retry panel, from which a tap
                // reloads.
                view.stopLoading();
                setOverlayVisible(true);
                setContentVisible(false);
            }

            // url1 is the link being followed, while url is this fragment's own page and picks the
            // policy. Returning false lets the WebView load the link; true means the fragment
            // handled it.
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                String emailAccountPattern = "[a-z0-9A-Z]*:[a-z0-9A-Z]*@[a-z0-9A-Z]*\\.[a-z0-9A-Z]*";
                Matcher matcher = Pattern.compile(emailAccountPattern).matcher(url1);
                boolean isUserNameUrl = matcher.matches();

                // Checked before the pattern result: the login link opens the login-required
                // dialog instead of navigating.
                if(url1.contains("bigschedules://?action=goToLogin")){
                    RouteJsonHelper.showLoginRequiredDialog(activity);
                    return true;
                }

                if (!isUserNameUrl) {

                    // On the terms and privacy pages every link stays inside the WebView.
                    if (url.contains(ApiEndpoints.getTermsUrl()) || url.contains(ApiEndpoints.getPssUrl())) {
                        return false;
                    }

                    // Profile and contact pages keep links in the WebView but first scan them for
                    // a saved language; on any other page links go to an external viewer through
                    // ACTION_VIEW.
                    if (url.contains(ApiEndpoints.getMobileProfileUrl()) || url.contains(ApiEndpoints.getContactUsUrl())) {
                        handleSaveProfile(url1);
                        return false;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url1));
                        startActivity(intent);
                        return true;
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url1));
                    startActivity(intent);
                    return true;
                }


            }

        });

    }

    public void setOverlayVisible(boolean visible) {
        // Toggles the activity's shared shadow layout, not a view owned by this fragment.
        activity.shadowLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setContentVisible(boolean visible) {
        if (!visible) {
            retryLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            retryLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public final void syncCookies() {
        // Does nothing until onCreateView has set activity.
        if (activity != null) {
            PersistentCookieStore cookieStore = new PersistentCookieStore(activity);
            cookieStore.syncWebViewCookies(activity.getApplicationContext());
        }
    }


    public void handleSaveProfile(String url) {
        // The query is cut from the last '?', so the first piece keeps it:
        // "saveUserProfile?lang=de&x=1" splits into "?lang=de" and "x=1", and "?lang=de" split on
        // '=' gives "de". Any piece containing "lang" in any case matches, pieces without a value
        // are skipped, and only the first usable piece is applied.
        if (url == null || !url.contains("saveUserProfile") || !url.contains("?"))
            return;
        String[] queryStr = url.substring(url.lastIndexOf("?")).split("&");
        for (String string : queryStr) {
            if (string.toLowerCase().contains("lang")) {
                String[] params = string.split("=");
                if (params == null || params.length <= 1)
                    continue;
                // Cleared so the next reshow skips the profile reload (see onHiddenChanged).
                loaded = false;
                String lang = params[1];
                // The language is saved and the locale applied before updateLanguageUrl, so the
                // rewritten URL carries the new language before the broadcast goes out.
                AppPrefs.saveLanguage(activity, lang);
                RouteJsonHelper.applyDefaultLocale(activity);
                updateLanguageUrl();
                sendLanguageChangeBroadcast();
                return;
            }
        }
    }

    public void updateLanguageUrl() {
        String temp = this.url;
        // Only a query starting with "?lang" is cut, at the last '?', before RouteJsonHelper
        // appends the current language; "page?lang=en" becomes "page" plus the new parameter. A
        // '?' at index 0 leaves the URL whole.
        if (this.url.contains("?lang")) {
            int position = this.url.lastIndexOf("?");
            if (position > 0) {
                temp = this.url.substring(0, position);
            }
        }
        this.url = RouteJsonHelper.appendLangParam(activity, temp);
    }

    public void sendLanguageChangeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("broadcast_lang_change");
        // setPackage limits the broadcast to receivers in this app's package.
        intent.setPackage("com.calrerix.BigSchedules");
        activity.sendBroadcast(intent);
    }
}
