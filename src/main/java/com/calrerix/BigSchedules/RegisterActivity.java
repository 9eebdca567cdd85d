/*
 * Shows the registration page in an embedded WebView, with a progress bar, a shadow overlay, a
 * retry panel and a close button. onCreate binds the views, then the listeners, then calls
 * loadRegisterPage, which hides the overlay, switches to the loading state and loads the register
 * URL with a language parameter added. The chrome client drives the progress bar and shows the
 * overlay once loading reaches 100. The web client swaps in the retry panel on a load error and
 * sends any link other than the login action URL out through an ACTION_VIEW intent. The retry
 * button and the retry panel both call loadRegisterPage again.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;

/**
 * register user
 * */
public class RegisterActivity extends Activity {

    public WebView webView;
    public ProgressBar progressBar;

    public RelativeLayout retryLayout;
    public Button retryButton;
    public LinearLayout shadowLayout;

    public ImageButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this runs first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        // bindViews fills the fields that bindListeners and loadRegisterPage use, so the order
        // matters.
        bindViews();
        bindListeners();

        loadRegisterPage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_register);
        closeButton = (ImageButton) findViewById(R.id.ib_register_close);
        webView = (WebView) findViewById(R.id.wv_register);

        retryLayout = (RelativeLayout) findViewById(R.id.rl_retry);
        retryButton = (Button) findViewById(R.id.btn_retry);

        shadowLayout = (LinearLayout) findViewById(R.id.ly_shadow);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // Only a full load hides the bar and reveals the overlay; partial progress only
                // moves the bar.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    setShadowVisible(true);
                }
                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                setShadowVisible(true);
                // Passing false means "there is an error": the retry panel is shown and the web
                // view and progress bar are hidden.
                setErrorState(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing the login action string returns false, so the WebView loads it
                // itself. Any other navigation opens outside the app, and returning true stops the
                // WebView from loading it.
                if(url.contains("bigschedules://?action=goToLogin")) {
                    return false;
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Together with the transparent colour, this lets the layout behind show through until the
        // page draws.
        webView.getBackground().setAlpha(0);
    }

    public final void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRegisterPage();
            }
        });

        // Touch listeners receive every MotionEvent, and returning true consumes it, so touches on
        // the panel do not pass to the views beneath.
        retryLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                loadRegisterPage();
                return true;
            }
        });
    }

    public final void loadRegisterPage() {
        setShadowVisible(false);
        setErrorState(true);

        // The endpoint URL gets a language parameter. If the result is empty, nothing loads and
        // the screen stays in the loading state.
        String url = ApiEndpoints.getRegisterUrl();
        url = RouteJsonHelper.appendLangParam(this, url);

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setShadowVisible(boolean visible) {
        if (visible) {
            shadowLayout.setVisibility(View.VISIBLE);
        } else {
            shadowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True gives the loading state (web view and progress bar shown, retry hidden); false gives
     * the retry state.
     */
    public final void setErrorState(boolean noError) {
        if (!noError) {
            retryLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            retryLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
