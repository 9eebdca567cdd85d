/*
 * Shows the subscription page in a web view, sharing stored cookies with it before loading. The
 * activity finishes with a result code once the page navigates to a payment outcome link. onCreate
 * binds views (which syncs cookies), sets the title, then configures and loads the web view. Every
 * link goes through the web view client, which turns login and payment links into app actions. The
 * back key steps back through web history before closing the activity.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.endpoints.PersistentCookieStore;
import app.util.Analytics;
import app.util.AppPrefs;

public class PaidForAdvanceActivity extends Activity {

    public WebView webView;
    public ProgressBar progressBar;
    public Context context;
    public ImageButton closeButton;
    public TextView titleText;
    public String url;
    /**
     * Passed to setResult when the premium payment deep link is seen. A failed payment uses
     * RESULT_CANCELED instead.
     */
    public static int successResultCode = 1;
    public static int failResultCode = RESULT_CANCELED;

    public final void setTitleText(){
        titleText.setText(getString(R.string.subscribe_title));
    }

    public void bindViews() {

        // Cookies are synced before the web view is found or loaded, so its first request carries
        // them.
        initAnalytics();

        progressBar = (ProgressBar) findViewById(R.id.pb_news);
        webView = (WebView) findViewById(R.id.wv_subscribe);

        closeButton = (ImageButton) findViewById(R.id.iv_close);
        titleText = (TextView) findViewById(R.id.tv_title);

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        String fromChannel = getIntent().getStringExtra("fromChannel");

        url = ApiEndpoints.getSubscribeUrl();

        // A non-empty channel is appended as a query. Example: fromChannel abc gives the subscribe
        // URL followed by ?fromChannel=abc.
        if(!fromChannel.isEmpty()){
            url+="?fromChannel=" + fromChannel;
        }

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("bigschedules://?action=goToLogin")) {
                    RouteJsonHelper.showLoginRequiredDialog(getContext(PaidForAdvanceActivity.this));
                    return true;
                } else {
                    getWebView(PaidForAdvanceActivity.this).loadUrl(url);
                }

                // A success link stores the paid user type and product, logs an analytics event,
                // and finishes with the success code.
                if(url.contains(ApiEndpoints.getPremiumPaymentDeepLink())){
                    AppPrefs.saveUserType(getContext(PaidForAdvanceActivity.this),"PAID");
                    AppPrefs.savePremiumUsersProduct(getContext(PaidForAdvanceActivity.this),"PREMIUM_USERS_PRODUCT");
                    Analytics.logEvent(getContext(PaidForAdvanceActivity.this),"Premium Payment (Watch List))");
                    PaidForAdvanceActivity.this.setResult(getSuccessResultCode());
                    PaidForAdvanceActivity.this.finish();
                }

                if(url.contains("bigschedules://payment?status=fail")){
                    // Moves back by the current history index, so the view lands on its first
                    // page. Example: index 3 gives goBackOrForward(-3), which reaches index 0,
                    // before finishing with the cancel code.
                    getWebView(PaidForAdvanceActivity.this).goBackOrForward(0-getWebView(PaidForAdvanceActivity.this).copyBackForwardList().getCurrentIndex());
                    PaidForAdvanceActivity.this.setResult(getFailResultCode());
                    PaidForAdvanceActivity.this.finish();
                }

                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100. The bar is hidden at 100, and nothing here shows it
                // again for later loads.
                getProgressBar(PaidForAdvanceActivity.this).setProgress(progress);
                if(progress==100)
                    getProgressBar(PaidForAdvanceActivity.this).setVisibility(View.GONE);

                super.onProgressChanged(view, progress);

            }
        }) ;
    }

    public final void initAnalytics() {
        // share cookies
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        persistentCookieStore.syncWebViewCookies(getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paid_for_advance);
        context = this;

        bindViews();
        setTitleText();
        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through web history while there is any; only with no history left does the
        // default action close the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()){
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Static accessors let the anonymous web view clients reach this activity's fields and result
     * codes.
     */
    public static int getSuccessResultCode(){return successResultCode;}
    public static int getFailResultCode(){return failResultCode;}
    public static Context getContext(PaidForAdvanceActivity instance) {return instance.context;}
    public static WebView getWebView(PaidForAdvanceActivity instance) {return instance.webView;}
    public static ProgressBar getProgressBar(PaidForAdvanceActivity instance) {return instance.progressBar;}
}
