/*
 * Sends a POST request through a new AsyncHttpClient, optionally behind a loading dialog, and
 * shows error dialogs that can return the user to LoginActivity. execute checks connectivity
 * first. Offline, it shows and logs an error and, for the version check or mobile profile
 * endpoints, calls failListener with null. Online, it records startTime and builds the client and
 * loader, then sendRequest adds device and auth headers and passes a ResponseHandler to dispatch.
 * showErrorDialog sets loginRequired, which its OK button reads later.
 */
package app.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import app.util.LoadingDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.R;

public class ApiRequest {
    /**
     * Called with an empty string when a non-login error dialog is dismissed.
     */
    public ResponseCallback loginListener;
    /**
     * Called with null when the device is offline and the path is the version check or mobile
     * profile endpoint.
     */
    public ResponseCallback failListener;

    public AsyncHttpClient client;


    public String path;

    public Context context;
    public RequestParams params;
    public boolean hideLoader;
    public boolean cancelable;
    public LoadingDialog loader;

    /**
     * Set by each showErrorDialog call and read later by that dialog's OK button, so it must be
     * set before the dialog is shown.
     */
    public boolean loginRequired;

    public boolean failed;

    /**
     * Set by execute just before the client is created; execute never sets endTime.
     */
    public long startTime;
    public long endTime;

    public ApiRequest(Context context, String path, RequestParams params, boolean hideLoader, boolean cancelable) {
        this.context = context;
        this.path = path;
        this.params = params;
        this.hideLoader = hideLoader;
        this.cancelable = cancelable;
    }

    public void execute() {
        if (!ApiClient.isNetworkConnected(this.context)) {
            RouteJsonHelper.showSimpleDialog(this.context, this.context.getString(R.string.common_network_unavailable));
            String description = this.context.getString(R.string.common_network_unavailable);
            RouteJsonHelper.logHttpError(this.path, "0", description, description);
            // Either URL being null or empty makes its comparison false, so offline requests to
            // other paths end without any callback.
            if (matchesIgnoreCase(this.path, ApiEndpoints.getCheckVersionUrl()) ||
            		matchesIgnoreCase(this.path, ApiEndpoints.getMobileProfileUrl())) {
                if (this.failListener != null) {
                    this.failListener.onResponse(null);
                }
            }
            return;
        } else {
            this.startTime = System.currentTimeMillis();
            client = new AsyncHttpClient();
            if (!hideLoader) {
                // The dialog receives the client and the cancelable flag, and getLoader exposes it
                // after execute returns.
                loader = new LoadingDialog(this.context, client, cancelable);
                loader.show();
            }

            isNotSpecialPath(path);

            sendRequest(path, params);
        }
    }

    // True unless the path is the login, auth login or version check endpoint
    public static boolean isNotSpecialPath(String path) {
        // Because && binds tighter than ||, a null path returns true without touching the endpoint
        // getters.
        return path == null || !path.equalsIgnoreCase(ApiEndpoints.getLoginUrl())
                && !path.equalsIgnoreCase(ApiEndpoints.getAuthLoginUrl())
                && !path.equalsIgnoreCase(ApiEndpoints.getCheckVersionUrl());
    }

    public boolean matchesIgnoreCase(String str1, String str2) {
        // Null or empty strings never match, even each other.
        return (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) && str1.equalsIgnoreCase(str2);
    }
    
    public void sendRequest(String path, RequestParams params) {
        // 10000 milliseconds gives each request a 10-second limit.
        client.setTimeout(10000);
        client.addHeader("mobileOsType", RouteJsonHelper.osType());
        client.addHeader("mobileVersionNum", RouteJsonHelper.appVersionName(context));
        client.addHeader("mobileIdentifyId", RouteJsonHelper.deviceId(context));
        client.addHeader("accountId", AppPrefs.getAccountId());


        client.addHeader("mobileOsVersion", Build.VERSION.RELEASE);
        client.addHeader("mobileModelCode", Build.MODEL);
        client.addHeader("screenHeight", RouteJsonHelper.screenHeight(context) + "");
        client.addHeader("screenWidth", RouteJsonHelper.screenWidth(context) + "");

        // The token is read at send time, so a resend after LoginRetryCallback saves a new token
        // carries the new value.
        client.addHeader("Authorization", "Bearer " + AppPrefs.getAccessToken(context));

        // The auth-login-failed flag is cleared before every send, so showErrorDialog sees it set
        // only if something sets it after this request goes out.
        AppPrefs.saveAuthLoginFailed(context, false);

        try {
            // The handler keeps this request, path and params, which LoginRetryCallback later uses
            // to call sendRequest again on the same client.
            dispatch(path, params, new ResponseHandler(this, path, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // POST here; RequestTask sends the same request as a DELETE.
    protected void dispatch(String path, RequestParams params, ResponseHandler handler) {
        client.post(path, params, handler);
    }

    public LoadingDialog getLoader() {
        return this.loader;
    }

    public void setLoginListener(ResponseCallback callback) {
        this.loginListener = callback;
    }

    public void setFailListener(ResponseCallback callback) {
        this.failListener = callback;
    }

    public String showErrorDialog(String errorMsg) {
        this.loginRequired = false;
        AppPrefs.getAuthLoginFailed(this.context);
        errorMsg.equalsIgnoreCase("unauthorized");
        boolean loginFailed = AppPrefs.getAuthLoginFailed(this.context);
        // An "unauthorized" message in any letter case, or a stored login failure, replaces the
        // message with the login prompt and clears the saved auth code.
        if (loginFailed || errorMsg.equalsIgnoreCase("unauthorized")) {
            errorMsg = this.context.getString(R.string.login_required);
            AppPrefs.saveAuthCode(context, null);
            this.loginRequired = true;
        }
        if (!this.loginRequired) {
            String error = RouteJsonHelper.localizedString(this.context, errorMsg);
            // If the code has no localized text, the message is the raw code inserted into the
            // common error-with-code string.
            if (error == null || error.trim().length() <= 0) {
                errorMsg = String.format(this.context.getString(R.string.common_error_with_code), new Object[]{errorMsg});
            } else {
                errorMsg = error;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this.context, 3).setMessage(errorMsg).setPositiveButton(this.context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Context must be an Activity here or the cast fails. The current screen is
                // finished after LoginActivity starts.
                if (ApiRequest.this.loginRequired) {
                    Intent intent = new Intent(ApiRequest.this.context, LoginActivity.class);
                    ApiRequest.this.context.startActivity(intent);
                    ((Activity) ApiRequest.this.context).finish();
                } else if (ApiRequest.this.loginListener != null) {
                    ApiRequest.this.loginListener.onResponse("");
                }
            }
        }).create();
        dialog.show();
        // Returns the text actually shown, after any localization or login substitution.
        return errorMsg;
    }

}
