/*
 * Loads a maintenance page from the API's maintenance URL into a web view and swaps in a retry
 * panel when loading fails. onCreate binds the views and the error handler, wires the retry
 * controls, then loads. Each retry shows the web view again and reloads the same URL.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.endpoints.ApiEndpoints;

public class MaintenanceActivity extends Activity {

    public WebView webView;
    public Button retryButton;
    public RelativeLayout retryLayout;

    /**
     * Static helpers let the anonymous listeners below call back into this activity.
     */
    public static void retry(MaintenanceActivity activity){
        activity.loadPage();
    }

    public static void applyWebViewVisible(MaintenanceActivity activity, boolean visible){
        activity.setWebViewVisible(visible);
    }

    public final void setListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry(MaintenanceActivity.this);
            }
        });

        // Any touch on the retry panel, not just its button, triggers a reload, and the touch is
        // consumed.
        retryLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                retry(MaintenanceActivity.this);
                return true;
            }
        });
    }

    public final void bindViews() {
        webView = (WebView) findViewById(R.id.touWebView);
        retryLayout = (RelativeLayout) findViewById(R.id.rl_retry);
        retryButton = (Button) findViewById(R.id.btn_retry);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error, loading is stopped and the retry panel replaces the web view.
                view.stopLoading();
                applyWebViewVisible(MaintenanceActivity.this, false);
            }
        });
    }

    public final void loadPage(){
        setWebViewVisible(true);
        webView.loadUrl(ApiEndpoints.getMaintenanceUrl());
    }

    /**
     * After each call exactly one of the web view and the retry panel is visible.
     */
    public final void setWebViewVisible(boolean visible){

        if(!visible){
            webView.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        bindViews();
        setListeners();
        // Runs last because loadPage needs the views bound.
        loadPage();
    }
}
