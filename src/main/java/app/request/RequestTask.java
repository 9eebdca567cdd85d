package app.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.callback.ResponseCallback;
import com.loopj.android.http.RequestParams;
import b.f.a.a.a_2;

import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import app.util.LoadingDialog;

import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.common.BaseActivity;

/**
 * Holds one request's context, parameters, loader and callbacks. send() starts the request, and
 * ResponseHandler reports back through the getters and flags here.
 */
public class RequestTask {

    public Context context;
    public a_2 httpClient;
    public String path;
    public RequestParams requestParams;
    public boolean sessionExpired;
    public boolean errorHandled;
    public LoadingDialog loader;
    public boolean skipLoader;
    public boolean showProgress;
    public ResponseCallback callback;
    public ResponseCallback fallbackCallback;
    public long requestStartTime;
    public long requestEndTime;

    public RequestTask(Context context, String path, RequestParams params, boolean skipLoader, boolean showProgress) {
        this.context = context;
        this.path = path;
        this.requestParams = params;
        this.skipLoader = skipLoader;
        this.showProgress = showProgress;
    }

    /**
     * LoginRefreshCallback calls this again after a token refresh, so every header value,
     * including the token, is read fresh on each call. The auth-login-failed flag is reset before
     * each dispatch. Exceptions thrown while starting the request are only printed.
     */
    public void executeRequest(String requestUrl, RequestParams osroot) {
        httpClient.w(10000);
        httpClient.d("mobileOsType", RouteJsonHelper.osType());
        httpClient.d("mobileVersionNum", RouteJsonHelper.appVersionName(context));
        httpClient.d("mobileIdentifyId", RouteJsonHelper.deviceIdentifier(context));
        httpClient.d("accountId", AppPrefs.getAccountId());
        httpClient.d("mobileOsVersion", Build.VERSION.RELEASE);
        httpClient.d("mobileModelCode", Build.MODEL); // Use Build.MODEL for model code
        httpClient.d("screenHeight", "" + RouteJsonHelper.screenHeight(context));
        httpClient.d("screenWidth", "" + RouteJsonHelper.screenWidth(context));
        httpClient.d("Authorization", "Bearer " + AppPrefs.getAccessToken(context));
        AppPrefs.saveAuthLoginFailed(context, false);
        try {
            httpClient.h(requestUrl, osroot, new ResponseHandler(this, requestUrl, osroot));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send() {
        // When offline, only the version-check and mobile-profile paths get onResponse(null). Every
        // other caller sees only the dialog.
        if (!ApiClient.isNetworkConnected(context)) {
            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.common_network_unavailable));
            String unavaliable = context.getString(R.string.common_network_unavailable);
            RouteJsonHelper.logHttpError(path, "0", unavaliable, unavaliable);
            if (matchesPath(path, ApiEndpoints.getCheckVersionUrl()) || matchesPath(path, ApiEndpoints.getMobileProfileUrl())) {
                if (callback != null)
                    callback.onResponse(null);
            }
            return;
        }

        requestStartTime = System.currentTimeMillis();

        // A new client is made on every send, and the loader below is handed this same instance.
        httpClient = new a_2();

        if (!skipLoader) {
            loader = new LoadingDialog(context, httpClient, showProgress);
            loader.show();
        }

        executeRequest(path, requestParams);
    }

    /**
     * This is an exact match that ignores case. It returns false if either string is null or
     * empty.
     */
    public boolean matchesPath(String path1, String path2) {
        boolean matched = false;
        if (!TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2)) {
            matched = path1.equalsIgnoreCase(path2);
        }

        return matched;
    }

    public void setCallback(ResponseCallback listener) {
        this.callback = listener;
    }

    /**
     * sessionExpired is set before the dialog opens, and the OK handler reads it at click time.
     * When it is set, the stored auth code is cleared and the context must be a BaseActivity.
     * Returns the text shown.
     */
    public String showErrorDialog(String errorMsg) {
        String ans = errorMsg;
        sessionExpired = false;

        Boolean isLogin = AppPrefs.isUserLoggedIn(context);
        errorMsg.equalsIgnoreCase("unauthorized");

        if (AppPrefs.isUserLoggedIn(context) ||
                errorMsg.equalsIgnoreCase("unauthorized")) {
            ans = context.getString(R.string.login_required);
            AppPrefs.saveAuthCode(context, null);
            sessionExpired = true;
        }

        if (!sessionExpired) {
            // A localized string for the code is used if one exists. Otherwise the generic error
            // text embeds the raw code.
            String message = RouteJsonHelper.localizedString(context, errorMsg);
            if (message != null && message.trim().length() > 0) {
                ans = message;
            } else {
                ans = String.format(context.getString(R.string.common_error_with_code), errorMsg);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(ans)
                .setPositiveButton(context.getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (isSessionExpired()) {
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    getContext().startActivity(intent);
                                    ((BaseActivity) getContext()).finish();
                                } else {
                                    if (getFallbackCallback() != null) getFallbackCallback().onResponse("");
                                }
                            }
                        });

        builder.create().show();
        return ans;
    }

    public Context getContext() {
        return context;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public LoadingDialog getLoader() {
        return loader;
    }

    public String getPath() {
        return path;
    }

    public boolean setErrorHandled(boolean ans) {
        return errorHandled = ans;
    }

    public ResponseCallback getFallbackCallback() {
        return fallbackCallback;
    }

    public boolean isSessionExpired() {
        return sessionExpired;
    }
}
