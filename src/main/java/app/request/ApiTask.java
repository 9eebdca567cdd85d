/*
 * Runs an authenticated GET in the background and turns the result into a listener call or a
 * dialog. onPreExecute checks connectivity and either cancels the task or shows a LoadingDialog
 * unless silent. doInBackground calls ApiClient.secureGet, and on an exception sets failed and
 * replaces the result with localized error text. onPostExecute then runs on the UI thread: it
 * dismisses the loader, handles Unauthenticated and failures, inspects a JSON message field and
 * passes the result to listener. The failed, loader and loginRequired fields carry state between
 * these phases.
 */
package app.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import app.callback.ErrorCallback;
import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import app.util.LoadingDialog;

import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.R;

import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask<Void, Integer, String> {
    /**
     * Written in doInBackground and read in onPostExecute; when true, the result holds user-facing
     * error text rather than a server body.
     */
    public boolean failed;
    public Context context;
    public String path;
    public boolean loginRequired;
    public boolean silent;
    public ResponseCallback listener;
    public ErrorCallback errorListener;
    public LoadingDialog loader;
    /**
     * Only passed to the LoadingDialog created in onPreExecute.
     */
    public boolean useCache;
    public Map<String, String> headers;

    /**
     * Delegates with null headers, silent false and useCache false.
     */
    public ApiTask(Context context, String path) {
        this(context, path, null, false, false);
    }

    /**
     * Takes a loader but no headers; onPreExecute replaces this loader unless silent is true.
     */
    public ApiTask(Context context, String path, boolean silent, boolean useCache,
                   LoadingDialog loader) {
        this.context = context;
        this.path = path;
        this.silent = silent;
        this.useCache = useCache;
        this.loader = loader;
    }

    public ApiTask(Context context, String path, Map<String, String> headers, boolean silent, boolean useCache) {
        this.context = context;
        this.path = path;
        this.silent = silent;
        this.useCache = useCache;
        this.headers = headers;
    }

    @Override
    public String doInBackground(Void... voids) {
        String result, msg = "";

        // The more specific catches come first because the last one catches every other exception;
        // each failure gets its own localized text.
        try {
            result = ApiClient.secureGet(context, path, headers);
            failed = false;
        } catch (UnknownHostException e) {
            failed = true;
            msg = e.getLocalizedMessage();
            result = context.getString(R.string.common_cannot_connect_host);
        } catch (ConnectTimeoutException e) {
            failed = true;
            msg = e.getLocalizedMessage();
            result = context.getString(R.string.common_time_out);
        } catch (Exception e) {
            failed = true;
            msg = e.getLocalizedMessage();
            result = context.getString(R.string.common_error);
        }

        if (failed) {
            if (null == msg) {
                msg = "";
            }

            // A 403 on the watched query for a user without an active premium product is not
            // logged. The status is read from AppPrefs, not from the exception.
            if (path.contains(ApiEndpoints.getQueryWatchedUrl()) && !AppPrefs.isPremiumProductActive(context)
                    && AppPrefs.getStatusCode(context) == HttpStatus.SC_FORBIDDEN) {
                // skip logging
            } else {
                RouteJsonHelper.logHttpError(path, String.valueOf(AppPrefs.getStatusCode(context)), msg, result);
            }
        }
        return result;
    }

    /**
     * Compares ignoring case; msg must not be null.
     */
    public final boolean isUnauthorized(String msg) {
        return msg.equalsIgnoreCase("unauthorized") || msg.equalsIgnoreCase("ADM_MESSAGE_NO_PERMISSION");
    }

    @Override
    public void onPostExecute(String result) {
        if (loader != null) {
            loader.dismiss();
        }
        // Any result containing Unauthenticated goes straight to the login dialog, and neither
        // listener is called.
        if (result.contains("Unauthenticated")) {
            RouteJsonHelper.showLoginRequiredDialog(context);
            return;
        }

        boolean isPremium = AppPrefs.isPremiumProductActive(context);
        // Without premium, the watched query result becomes empty even when the request failed, so
        // no error dialog appears and the empty string reaches listener at the end.
        if (!isPremium && path.contains(ApiEndpoints.getQueryWatchedUrl())) {
            // without an active premium product the watched query yields an empty result
            result = "";
        } else if (failed) {
            RouteJsonHelper.showMessageDialog(context, result, listener);
            if (errorListener != null) {
                errorListener.onError(null);
            }
            return;
        }
        // Bodies starting with [ are arrays and are skipped. For an object whose message is not
        // success: isSraQueryUrl paths pass the body to listener, the watched query and pre-search
        // give listener null, and any other path, or an unauthorized message, opens
        // showErrorDialog and reports its text to errorListener.
        if (null!=result && result.contains("message") && !result.startsWith("[")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);

                String errMsg = jsonObject.getString("message");
                if (errMsg.equalsIgnoreCase("success")) {
                    // success: the result goes to the listener below
                } else if (RouteJsonHelper.isSraQueryUrl(path) && !isUnauthorized(errMsg)) {
                    if (listener != null) {
                        listener.onResponse(result);
                    }
                    return;
                } else if ((path.equalsIgnoreCase(ApiEndpoints.getQueryWatchedUrl())
                        || RouteJsonHelper.isPreSearchUrl(path))
                        && !isUnauthorized(errMsg)) {
                    if (listener != null) {
                        listener.onResponse(null);
                    }
                    return;
                } else {
                    String rawErrStr = showErrorDialog(errMsg);
                    RouteJsonHelper.logHttpError(path, String.valueOf(AppPrefs.getStatusCode(context)), result, rawErrStr);
                    if (null != errorListener) {
                        errorListener.onError(rawErrStr);
                    }
                    return;
                }
            } catch (JSONException e) {
                // A body that mentions message but is not valid JSON shows the generic error and
                // then still reaches listener with the raw result below.
                String msg = context.getString(R.string.common_error);
                RouteJsonHelper.showMessageDialog(context, msg, listener);
            }
        }
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public void setErrorCallback(ErrorCallback listener) {
        this.errorListener = listener;
    }

    /**
     * Unlike the POST variant, ADM_MESSAGE_NO_PERMISSION also demands a new login, and OK does
     * nothing when no login is required.
     */
    public String showErrorDialog(String errMsg) {
        loginRequired = false;
        String localized;
        boolean authLoginFailed = AppPrefs.getAuthLoginFailed(context);
        boolean flag2=errMsg.equalsIgnoreCase("unauthorized");
        if (authLoginFailed ||
                errMsg.equalsIgnoreCase("unauthorized") ||
                errMsg.equalsIgnoreCase("ADM_MESSAGE_NO_PERMISSION")) {
            errMsg = context.getString(R.string.login_required);
            AppPrefs.saveAuthCode(context, null);
            loginRequired = true;
        }

        if (!loginRequired) {

            localized=RouteJsonHelper.localizedString(context,errMsg);
            if (null==localized || localized.trim().length()<=0) {
                errMsg = String.format(context.getString(R.string.common_error_with_code), errMsg);
            }
            else{
                errMsg = localized;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(errMsg)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (isLoginRequired(ApiTask.this)) {
                            Intent intent = new Intent(getContext(ApiTask.this), LoginActivity.class);
                            getContext(ApiTask.this).startActivity(intent);
                            ((Activity) getContext(ApiTask.this)).finish();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return errMsg;
    }

    public static boolean isLoginRequired(ApiTask task) {
        return task.loginRequired;
    }

    public static Context getContext(ApiTask task) {
        return task.context;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (loader != null) {
            loader.dismiss();
        }
    }

    /**
     * With no network the task is cancelled before doInBackground runs, so onCancelled runs
     * instead of onPostExecute and dismisses the loader passed in. errorListener gets the
     * network-unavailable text.
     */
    @Override
    public void onPreExecute() {
        boolean networkAvailable = ApiClient.isNetworkConnected(context);
        if (!networkAvailable) {
            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.common_network_unavailable));
            String msg = context.getString(R.string.common_network_unavailable);
            RouteJsonHelper.logHttpError(path, "0", msg, msg);
            if (errorListener != null) {
                errorListener.onError(context.getString(R.string.common_network_unavailable));
            }
            cancel(false);
        } else {
            // A silent task creates no loader of its own but keeps any loader passed to the
            // constructor.
            if (!silent) {
                loader = new LoadingDialog(context, this, useCache);
                loader.show();
            }
        }
    }
}
