/*
 * Shows the messages page in a WebView inside the main activity, with a progress bar while it
 * loads and a retry panel when loading fails. onCreateView wires the views, then draws the header
 * and starts the first load; the retry button runs the same load again. Each load hides the retry
 * panel, syncs cookies and requests the messages address with the language parameter added. On
 * resume, and when shown again, the fragment passes itself to registerListener.
 */
package lib.app.core.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;

/**
 * News section: the messages page in a WebView. A group without children, so Back at it asks
 * before leaving the app.
 */
public class NewsListFragment extends BackStackFragment {

    public MainActivity mainActivity;
    public WebView webView;
    public ProgressBar progressBar;
    public RelativeLayout retryLayout;
    public Button retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // The cast requires a MainActivity host; showHeader and loadPage both use this reference,
        // so it must be set before either runs.
        mainActivity = (MainActivity) getActivity();
        webView = (WebView) view.findViewById(R.id.wv_news);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_news);
        retryLayout = (RelativeLayout) view.findViewById(R.id.rl_news_retry);
        retryButton = (Button) view.findViewById(R.id.btn_news_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // At 100 the bar hides and any lower value shows it again, so a reload that
                // reports 40 brings the bar back at 40.
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed load is stopped and the retry panel shown; loadPage hides the panel
                // again before the next try.
                view.stopLoading();
                retryLayout.setVisibility(View.VISIBLE);
            }
        });
        showHeader();
        loadPage();
        return view;
    }

    public final void showHeader() {
        mainActivity.resetActionBar();
        mainActivity.menuButton.setVisibility(View.VISIBLE);
        mainActivity.titleText.setVisibility(View.VISIBLE);
        mainActivity.titleText.setText(getString(R.string.main_news));
    }

    public final void loadPage() {
        retryLayout.setVisibility(View.GONE);
        // The cookie sync runs before loadUrl, so whatever it copies is in place when this request
        // is made.
        new PersistentCookieStore(mainActivity).syncWebViewCookies(mainActivity.getApplicationContext());
        webView.loadUrl(RouteJsonHelper.appendLangParam(mainActivity, ApiEndpoints.getMessagesUrl()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here; onHiddenChanged registers it once it is shown.
        if (!isHidden()) {
            registerListener(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // No child screens: the base class would look for one, so it is not called.
        if (!hidden) {
            registerListener(this);
            showHeader();
        }
    }
}
