/*
 * Acts as the startup screen. A background thread first queries a maintenance-status URL; a 200
 * response opens MaintenanceActivity, and any other result runs routing on the UI thread. Routing
 * handles a launch that carries URI data as a shared link: it saves the share id and opens the
 * next screen flagged as shared. Otherwise it checks the app version and, unless the callback
 * reports "agreement", moves on after one second. openNextActivity picks the main, login or
 * first-start terms screen, then finishes this activity.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import app.callback.ResponseCallback;
import app.endpoints.ApiEndpoints;
import app.endpoints.HttpRequest;
import app.request.ApiRequest;
import app.device.RouteJsonHelper;
import app.util.AppPrefs;

import com.flurry.android.FlurryAgent;
import com.orhanobut.hawk.Hawk;

public class BSMainActivity extends Activity {
    /**
     * onDestroy dismisses this presenter's loader when both the presenter and its loader are
     * non-null.
     */
    public ApiRequest presenter;

    public void showAgreement() {
        RouteJsonHelper.checkAppVersion(BSMainActivity.this, true, new ResponseCallback() {
            @Override
            public void onResponse(String appTos) {
                // Any response other than "agreement", null included, moves on; for "agreement"
                // this callback starts no navigation.
                if (!("agreement".equals(appTos))) {
                    goToNextScreen();
                }
            }
        });
    }

    public void goToNextScreen() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextActivity(false);
            }
        }, 1000L);
    }

    /**
     * For the query "openShareLink=1&shareId=abc", the parts are "openShareLink=1" and
     * "shareId=abc", and the text after the last '=' gives "abc". With no data, no '&', or the
     * keys in the other order, the result is "".
     */
    public final String getSharedLinkId() {
        String sharedLinkId = "";
        Uri uri = getIntent().getData();

        if (uri != null) {
            String query = uri.getQuery();
            if (query != null && query.contains("&")) {
                String[] parts = query.split("&");
                if (parts != null && parts.length > 1 && parts[0].contains("openShareLink") &&
                        parts[1].contains("shareId")) {
                    int index = parts[1].lastIndexOf("=");
                    if (index > -1) {
                        sharedLinkId = parts[1].substring(index + 1);
                    }
                }
            }
        }
        return sharedLinkId;
    }

    public static void runRouting(BSMainActivity main)
    {
        main.routeStartup();
    }

    public final void handleSharedLink() {
        // The id is saved even when it is empty.
        AppPrefs.saveShareId(this, getSharedLinkId());
        openNextActivity(true);
    }

    public final void routeStartup() {
        if (hasIntentData()) {
            handleSharedLink();
            if (MainActivity.getInstance() != null)
                MainActivity.clearInstance();
        } else {
            showAgreement();
        }
        // This runs on both branches, before any delayed navigation happens.
        FlurryAgent.setUserId(AppPrefs.getAccountId());
    }

    public final boolean hasIntentData()
    {
        Intent i = getIntent();
        return i != null && i.getData() != null;
    }

    public void openNextActivity(boolean isShareLinkOpened) {
        Intent startAppIntent = new Intent();

        boolean isLoggedIn = AppPrefs.isUserLoggedIn(this);
        // The value defaults to TRUE when the key is absent, so a first launch goes to the terms
        // screen.
        Boolean isFirstTime = Hawk.get("isFirstTime", Boolean.TRUE);

        startAppIntent.setClass(this, isLoggedIn ? MainActivity.class
                : LoginActivity.class);

        // The first-time check overrides the main-or-login choice made just above.
        if (isFirstTime) {
            startAppIntent.setClass(this, TOUFirstStartActivity.class);
            Bundle fragBundle = new Bundle();
            fragBundle.putBoolean("isShared", isShareLinkOpened);
            startAppIntent.putExtras(fragBundle);

        }

        // putExtras merges, so when the first-time branch already ran, this rewrites the same
        // "isShared" key with the same value.
        if (isShareLinkOpened) {
            Bundle fragBundle = new Bundle();
            fragBundle.putBoolean("isShared", isShareLinkOpened);
            startAppIntent.putExtras(fragBundle);
        }

        startActivity(startAppIntent);
        // Finishing removes this screen from the back stack after navigation.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The status request runs off the main thread, where Android does not allow network calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a potentially time consuming task
                int code = 0;
                try {
                    // Only RequestException is caught; it leaves code at 0, which leads to normal
                    // routing.
                    code = HttpRequest.get(ApiEndpoints.getMaintenanceStatusUrl()).code();

                } catch (HttpRequest.RequestException e) {
                    e.printStackTrace();
                }

                final int statusCode = code;
                // A 200 response here means maintenance is active; any other status goes to normal
                // routing.
                if (statusCode == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Handle maintenance activity.
                            Intent mIntent = new Intent(BSMainActivity.this, MaintenanceActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runRouting(BSMainActivity.this);
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bsmain, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if(presenter != null && presenter.getLoader() != null) {
            presenter.getLoader().dismiss();
        }
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Unlike showAgreement, this callback moves on whatever the response is.
        RouteJsonHelper.checkAppVersion(this, true, new ResponseCallback() {
            @Override
            public void onResponse(String tos) {
                goToNextScreen();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
