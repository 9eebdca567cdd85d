/*
 * Runs the sign-in screen. A successful reply to login stores the session tokens and calls
 * loadUserProfile, which stores the profile and then calls checkTouVersion. That check either
 * opens the terms screen for a result or goes straight to MainActivity. Once three attempts have
 * been counted, each further attempt opens a dialog holding a local capture page, and the token
 * that page returns is sent with the next login call. The isShared flag from the launching intent
 * is passed to whichever screen comes next, and two back presses within two seconds end the
 * process.
 */
package com.calrerix.BigSchedules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.callback.ErrorCallback;
import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import com.loopj.android.http.RequestParams;
import app.request.ApiRequest;
import app.request.ApiTask;
import app.util.Analytics;
import app.util.AppPrefs;
import app.util.UrlParams;

import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.LoginResponse;
import com.calrerix.BigSchedules.entities.login.TouVersionResponse;
import com.calrerix.BigSchedules.entities.login.User;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    /**
     * Set true only by a successful login reply. From then on the Enter key listener ignores keys,
     * though the login button still responds.
     */
    public boolean loggedIn;
    public Context context;

    public RelativeLayout rootLayout;
    public EditText usernameField;
    public EditText passwordField;
    public TextView loginButton;
    public TextView registerButton;
    public TextView forgetPasswordButton;
    public AlertDialog captureDialog;
    public WebView captureWebView;

    public boolean isShared;

    /**
     * Static, so the flag is shared by every instance of this activity. It is cleared only when
     * exitHandler receives its delayed message.
     */
    public static boolean backPressedOnce = false;

    /**
     * Request code given to startActivityForResult for the terms screen. onActivityResult goes on
     * to the main screen only when the result code equals tourResultCode (2).
     */
    public int tourRequestCode = 1;
    public int tourResultCode = 2;

    /**
     * Counts presses of the login button and of Enter, even when login returns early because a
     * field is empty. Only onCreate resets it, so once it reaches 3 every later attempt goes
     * through the capture dialog.
     */
    public int loginAttempts = 0;

    /**
     * Receives the message posted 2000 ms after the first back press and reopens the window for a
     * fresh first press.
     */
    public Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            backPressedOnce = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // FLAG_SECURE blocks screenshots and screen recording of this window, so typed credentials
        // are not captured.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        loginAttempts = 0;

        context = this;

        setContentView(R.layout.activity_login);

        readSharedExtra();

        bindViews();
        setupListeners();
    }

    @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!backPressedOnce) {
                backPressedOnce = true;
                Toast toast = Toast.makeText(this, "Click again to exit the app.", Toast.LENGTH_SHORT);
                toast.show();
                // Example: a back press at 0 ms shows the toast. A second press before 2000 ms
                // kills the process. A press after that only shows the toast again.
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The dialog is created in onCreate and may still be showing. Dismissing it here keeps its
        // window from outliving the activity.
        if (captureDialog != null) {
            captureDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The app and terms versions are checked again, without a loader, when the user comes back.
        RouteJsonHelper.checkAppVersion(LoginActivity.this, false, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are emptied each time the screen returns to the foreground, such as after
        // coming back from the register or forgotten-password screens.
        passwordField.setText("");
        usernameField.setText("");
    }

    public final void bindViews() {
        rootLayout = findViewById(R.id.rl_login);
        usernameField = findViewById(R.id.et_username);
        passwordField = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        registerButton = findViewById(R.id.tv_register);
        loggedIn = false;

        // give the password field the same typeface as the username field
        passwordField.setTypeface(usernameField.getTypeface());
        // Masks the typed password. The typeface copy on the line above keeps the masked field
        // looking like the username field.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        forgetPasswordButton = findViewById(R.id.btn_forget_pwd);

        // The capture dialog and its WebView are built during onCreate, so showCaptureDialog can
        // rely on both fields being non-null.
        setupCaptureWebView();
    }

    public final void setupListeners() {

        // Touching the background hides the keyboard. The touch is consumed only when some view
        // has focus; otherwise it passes on.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    RouteJsonHelper.hideKeyboard(LoginActivity.this, focusedView);
                    return true;
                }
                return false;
            }
        });

        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (loggedIn) return false;

                // Only ACTION_UP is handled, so one Enter press triggers one attempt instead of
                // two (one for key down, one for key up).
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        RouteJsonHelper.hideKeyboard(LoginActivity.this, focusedView);
                    }

                    // after three attempts the capture page has to be passed first
                    if (loginAttempts < 3) {
                        login("");
                    } else {
                        showCaptureDialog();
                    }

                    loginAttempts++;
                    return true;
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: presses one to three call login directly. On the fourth press
                // loginAttempts is already 3, so the capture dialog opens instead. Unlike the
                // Enter path, the keyboard is hidden only on the direct-login branch.
                if (loginAttempts < 3) {
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        RouteJsonHelper.hideKeyboard(LoginActivity.this, focusedView);
                    }
                    login("");
                } else {
                    showCaptureDialog();
                }
                loginAttempts++;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Register (Login)");
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Forget Password (Login)");
                Intent intent = new Intent(context, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

    }

    public final void setupCaptureWebView() {

        // The null checks let a repeated call reuse the existing dialog and WebView instead of
        // creating new ones.
        if (captureDialog == null) {
            captureDialog = new AlertDialog.Builder(this).create();
        }
        if (captureWebView == null) {
            captureWebView = new WebView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WebView.LayoutParams.FILL_PARENT,
                    WebView.LayoutParams.FILL_PARENT);
        }

        final WebSettings webSettings = captureWebView.getSettings();

        // JavaScript is enabled so the local capture page can run and then navigate to the URL
        // carrying its token.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        captureWebView.setHorizontalScrollBarEnabled(false);
        captureWebView.setVerticalScrollBarEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        final WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // the capture page passes its token back through a capture_token URL
                if (url.contains("capture_token")) {
                    // When a capture_token URL arrives, the query is parsed, the dialog is closed,
                    // and login is retried with the value under the "token" key.
                    Map<String, String> params = UrlParams.parseQueryParams(url);
                    captureDialog.dismiss();
                    login(params.get("token"));
                }
                // Returning true for every URL keeps the WebView from navigating anywhere. URLs
                // without capture_token are simply dropped.
                return true;
            }
        };

        captureWebView.setWebViewClient(client);
        captureDialog.setView(captureWebView);
        // The dialog cannot be closed by back or an outside touch. In the shown code it closes
        // only through the token URL or onDestroy.
        captureDialog.setCancelable(false);
        captureWebView.loadUrl("file:///android_asset/www/view/capture.html");

        final Window dialogWindow = captureDialog.getWindow();
        if (captureWebView != null && dialogWindow != null) {
            final WindowManager.LayoutParams params = dialogWindow.getAttributes();
            if (params != null) {
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
            }
        }

        // show() followed by hide() creates the dialog's window once while leaving it invisible,
        // so the first showCaptureDialog only needs to reveal it.
        captureDialog.show();
        captureDialog.hide();

    }

    public final void showCaptureDialog() {
        // The page is reloaded on each showing, so every attempt after the third starts from a
        // fresh capture page.
        captureWebView.loadUrl("file:///android_asset/www/view/capture.html");
        captureDialog.show();
    }

    public final void readSharedExtra() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The flag is false when there are no extras or the key is absent.
            isShared = bundle.getBoolean("isShared", false);
        } else {
            isShared = false;
        }
    }

    public final void checkTouVersion() {

        Map<String,String> headers = new HashMap<>();
        headers.put("appKey", "YOUR_APP_KEY");
        headers.put("content-type", "application/json; charset=utf-8");
        headers.put("applicationId", "com.calrerix.BigSchedules");

        // The account id used here was saved by loadUserProfile just before it called this method,
        // so the URL carries the user who just signed in.
        String url = ApiEndpoints.getTouAcceptanceForUserUrl(AppPrefs.getAccountId());

        ApiTask task = new ApiTask(this, url, headers, false, false);
        task.setListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                TouVersionResponse value = gson.fromJson(response, TouVersionResponse.class);
                if (value != null) {
                    // A differing expected and last accepted TOU version opens the TOU screen for
                    // a result. A matching or missing version, missing TOU tabs or an unparsable
                    // body goes straight to the main screen.
                    if (value.getExpectedTouVersion() != null
                            && !value.getExpectedTouVersion().equals(value.getLastAcceptedTouVersion())
                            && !value.getTouInfo().isEmpty()
                            && !value.getTouInfo().get(0).getUrl().getTabs().isEmpty()) {

                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, TOUFirstStartActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isShared", isShared);
                        bundle.putBoolean("From Tou", true);
                        bundle.putString("TouVer", value.getExpectedTouVersion());
                        bundle.putString("TouCode", value.getTouCode());
                        // The condition above ensures at least one TOU info entry with at least one
                        // tab. Only the first tab's URL is passed on.
                        bundle.putString("TouUrl", value.getTouInfo().get(0).getUrl().getTabs().get(0).getUrl());
                        bundle.putString("User", AppPrefs.getAccountId());
                        intent.putExtras(bundle);
                        // If the terms screen returns any code other than tourResultCode,
                        // onActivityResult does nothing and the user stays on this screen.
                        startActivityForResult(intent, tourRequestCode);
                    } else {
                        openMainActivity();
                    }
                } else {
                    openMainActivity();
                }
            }
        });
        task.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String error) {
                // on error, go on to the main screen
                openMainActivity();
            }
        });

        task.execute();
    }

    public final void openMainActivity() {
        Intent intent = new Intent(LoginActivity.this.context,
                MainActivity.class);
        // The extra is added only when isShared is true. MainActivity sees the key missing rather
        // than set to false.
        if (isShared) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShared", isShared);
            intent.putExtras(bundle);

        }
        LoginActivity.this.startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from the main screen
        // does not return here.
        finish();
    }

    public final void loadUserProfile() {
        String url = ApiEndpoints.getProfileUrl();

        ApiRequest request = new ApiRequest(this, url, null, false, false);
        request.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // A null response counts as failure and clears the logged-in flag and the three
                // tokens login stored. A non-null reply that fails the checks below changes
                // nothing, and the user stays on this screen.
                if (response != null) {
                    Type type = new TypeToken<BaseResponse<User>>() {
                    }.getType();
                    Gson gson = new Gson();
                    final BaseResponse<User> value = gson.fromJson(response, type);
                    if (value != null) {
                        // Success needs both non-null data and a message equal to "success",
                        // ignoring case. Only then are the profile fields stored and the terms
                        // check started.
                        if (value.getData() != null && value.getMessage() != null
                                && value.getMessage().equalsIgnoreCase("success")) {

                            AppPrefs.saveAccountId(
                                    LoginActivity.this.context,
                                    value.getData().getEmailAddress());
                            AppPrefs.saveDisplayName(
                                    LoginActivity.this.context,
                                    value.getData().getDisplayName());

                            AppPrefs.saveFavorites(
                                    LoginActivity.this.context,
                                    value.getData().getFavorites());

                            AppPrefs.saveCompanyName(
                                    LoginActivity.this.context,
                                    value.getData().getCompany());

                            AppPrefs.saveUserType(
                                    LoginActivity.this.context,
                                    value.getData().getUserType()
                            );

                            AppPrefs.savePurchasedProducts(
                                    LoginActivity.this.context,
                                    value.getData().getPaidProducts()
                            );

                            Analytics.logEvent(LoginActivity.this.context, "Login (Login)");

                            AppPrefs.saveLanguage(LoginActivity.this.context, value.getData().getPreferredLanguage());
                            // Runs after the preferred language is saved, so the default locale is
                            // applied from the value just stored.
                            RouteJsonHelper.applyDefaultLocale(LoginActivity.this.context);

                            checkTouVersion();

                        }
                    }
                } else {
                    AppPrefs.saveUserLoggedIn(LoginActivity.this.context, Boolean.FALSE);
                    AppPrefs.saveAccessToken(LoginActivity.this.context, "");
                    AppPrefs.saveAuthCode(LoginActivity.this.context, "");
                    AppPrefs.saveRefreshToken(LoginActivity.this.context, "");
                }
            }
        });
        request.execute();
    }

    public final void login(String token) {
        // Both fields are checked after trimming, so input made only of spaces counts as empty and
        // shows a dialog instead of a request. The same trimmed values are sent.
        if (usernameField.getText().toString().trim().length() == 0) {
            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.login_username_mandatory));
            return;
        }
        if (passwordField.getText().toString().trim().length() == 0) {
            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.login_password_mandatory));
            return;
        }

        String url = ApiEndpoints.getLoginUrl();
        RequestParams params = new RequestParams();
        params.put("emailAddress", usernameField.getText().toString().trim());
        params.put("password", passwordField.getText().toString().trim());
        params.put("loginFrom", "BS_MOBILE");
        // The button and Enter paths pass an empty token, so only a retry from the capture page
        // adds the token parameter.
        if (!token.isEmpty()) {
            params.put("token", token);
        }

        ApiRequest request = new ApiRequest(this, url, params, false, false);
        request.setFailListener(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Type type = new TypeToken<BaseResponse<LoginResponse>>() {
                    }.getType();
                    Gson gson = new Gson();
                    final BaseResponse<LoginResponse> value = gson.fromJson(response, type);
                    if (value != null) {
                        // Only a "success" message (any case) stores the session and goes on.
                        // Nothing in this method reacts to any other reply.
                        if (value.getMessage() != null && value.getMessage().equalsIgnoreCase("success")) {

                            loggedIn = true;
                            AppPrefs.saveUserLoggedIn(LoginActivity.this.context, Boolean.TRUE);
                            AppPrefs.saveAccessToken(LoginActivity.this.context, value.getData().getToken());
                            AppPrefs.saveAuthCode(LoginActivity.this.context, value.getData().getAuthCode());
                            AppPrefs.saveRefreshToken(LoginActivity.this.context, value.getData().getRefreshToken());

                            // The profile request runs only after the access, auth and refresh
                            // tokens are saved.
                            LoginActivity.this.loadUserProfile();
                        }
                    }
                }
            }
        });
        request.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: the request must be the terms screen launched from
        // checkTouVersion, and its result must be 2.
        if (requestCode == tourRequestCode && resultCode == tourResultCode) {
            openMainActivity();
        }
    }

}
