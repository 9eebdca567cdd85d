/*
 * Sends a string body to a URL with ApiClient.put on a background thread and turns the reply into
 * either a callback or a dialog. onPreExecute checks connectivity and shows a LoadingDialog unless
 * silent. doInBackground makes the call and records any failure in the shared failed flag.
 * onPostExecute reads that flag and the reply text to choose between the login dialog, an error
 * dialog, showError or the listener. Cancelling the loading dialog while the call runs cancels the
 * task, which then ends in onCancelled instead of onPostExecute.
 */
package app.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.callback.ResponseCallback;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.R;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.RouteJsonHelper;
import app.endpoints.ApiClient;
import app.endpoints.ApiEndpoints;
import app.util.LoadingDialog;

public class ApiQueryTask extends AsyncTask<Void, Integer, String> {

    public Context context;
    public String url;
    public String query;

    public ResponseCallback listener;

    public LoadingDialog loadingDialog;

    /**
     * Written in doInBackground and read in onPostExecute; true means result holds a localized
     * error text rather than a server reply.
     */
    public boolean failed;

    /**
     * Set by showError and read later, when its OK button is pressed, to decide whether to open
     * the login screen.
     */
    public boolean loginRequired;

    /**
     * When true, no loading dialog is shown, but error dialogs still appear.
     */
    public boolean silent;

    /**
     * Passed to LoadingDialog, where it decides whether the back key can close the dialog and so
     * cancel the task.
     */
    public boolean cancelable;

    /**
     * The loading dialog made by this constructor cannot be cancelled by the user.
     */
    public ApiQueryTask(Context context, String url, String query, boolean silent) {
        this(context, url, null, query, silent, false);
    }

    public ApiQueryTask(Context context, String url, List<NameValuePair> params, String query, boolean silent, boolean cancelable) {
        this.context = context;
        this.url = url;
        this.query = query;
        this.silent = silent;
        this.cancelable = cancelable;
    }

    @Override
    public String doInBackground(Void... arg0) {
        String result = "";
        String err = "";
        try {
            // With a null query no call is made, so result stays empty, failed is false, and
            // onPostExecute hands an empty string to the listener.
            if (query != null) {
                result = ApiClient.put(context, url, query);
            }

            failed = false;
        } catch (UnknownHostException e) {
            failed = true;
            String msg = "post path:" + url;
            result = context.getString(R.string.common_cannot_connect_host);
            err = e.getLocalizedMessage();
            return result;
        } catch (ConnectTimeoutException e) {
            failed = true;
            result = context.getString(R.string.common_time_out);
            err = e.getLocalizedMessage();
            return result;
        } catch (Exception e) {
            failed = true;
            result = context.getString(R.string.common_error);
            err = e.getLocalizedMessage();
        }finally {
            if(failed){
                String msg = "interface url:"+url;
                if(err == null){
                    err = "";
                }
                // Logs the URL, the status code held in AppPrefs, the exception text (empty if it
                // had none) and the message the user will see.
                RouteJsonHelper.logHttpError(this.url,String.valueOf(AppPrefs.getStatusCode(context)),err,result);
            }
        }
        return result;
    }

    // the version check reports its result under "matched" instead of "message"
    public boolean matchesDefault(String url) {
        // A null or empty url never matches; otherwise the comparison ignores case.
        if (!TextUtils.isEmpty(url)) {
            return url.equalsIgnoreCase(ApiEndpoints.getCheckVersionUrl());
        }
        return false;
    }

    @Override
    public void onPostExecute(String result) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // Any text containing this word, whether a reply or an error, opens the login dialog and
        // skips everything after it.
        if (result.contains("Unauthenticated")) {
            RouteJsonHelper.showLoginRequiredDialog(context);
            return;
        }

        if (failed) {
            RouteJsonHelper.showMessageDialog(context, result, listener);
            return;
        }

        // JSON parsing is tried only when the text contains "message" or "matched" somewhere; a
        // reply such as {"items":[]} skips parsing and goes straight to the listener.
        if (result != null && result.contains("message") || result.contains("matched")) {
            JSONObject root = null;
            try {
                root = new JSONObject(result);
                String message;
                if (matchesDefault(url)) {
                    message = root.getString("matched");
                } else {
                    message = root.getString("message");
                }
                String msg = "";
                // Any status other than "success" (case ignored) shows showError's dialog, logs
                // the original code with the text shown, and returns without calling the listener.
                if (!"success".equalsIgnoreCase(message)) {
                    msg = message;
                    message = showError(message);
                    RouteJsonHelper.logHttpError(url,String.valueOf(AppPrefs.getStatusCode(context)),msg+"",message);
                    return;
                }
            } catch (JSONException e) {
                String errorMessage = context.getString(R.string.common_error);
                RouteJsonHelper.showMessageDialog(context, errorMessage, listener);
                return;
            }
        }
        // Reached when the status was "success" or the reply was not parsed; the listener receives
        // the raw reply text.
        if (listener != null) {
            listener.onResponse(result);
        }

    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public void setListener(ResponseCallback callback) {
        this.listener = callback;
    }

    /**
     * Chooses the text for a failed status, shows it in an alert and returns it for logging. A
     * stored login-failure flag, or the code "unauthorized" or "ADM_MESSAGE_NO_PERMISSION" in any
     * case, switches to the login_required text, clears the saved auth code and sets
     * loginRequired. Other codes use RouteJsonHelper.localizedString when it gives non-blank text,
     * else common_error_with_code filled with the code, so "E42" without a local translation shows
     * that template with "E42".
     */
    public String showError(String message) {
        loginRequired = false;
        if (AppPrefs.getAuthLoginFailed(context) || message.equalsIgnoreCase("unauthorized")) {
            message.equalsIgnoreCase("unauthorized");
        }
        if (AppPrefs.getAuthLoginFailed(context) || message.equalsIgnoreCase("unauthorized") || message.equalsIgnoreCase("ADM_MESSAGE_NO_PERMISSION")) {// 重新登录
            message = context.getString(R.string.login_required);
            AppPrefs.saveAuthCode(context, null);
            loginRequired = true;
        }
        if (!loginRequired) {
            String buf = RouteJsonHelper.localizedString(context, message);// 是否本地报错
            if (buf != null && buf.trim().length() > 0) {
                message = buf;
            } else {
                message = String.format(context.getString(R.string.common_error_with_code), message);
            }
        }
        // Only the OK button opens the login screen; closing the alert with the back key does not.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The cast requires the context to be an Activity.
                        if (loginRequired) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return message;
    }

    @Override
    public void onPreExecute() {
        // Without a network the task shows a notice, logs with code "0" and cancels itself before
        // any request starts; no loading dialog exists in that case.
        if (ApiClient.isNetworkConnected(context)) {
            if (!silent) {
                loadingDialog = new LoadingDialog(context, this, cancelable);
                loadingDialog.show();
            }
        } else {
            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.common_network_unavailable));
            String result = context.getString(R.string.common_network_unavailable);
            RouteJsonHelper.logHttpError(this.url,"0",result,result);
            this.cancel(false);
        }
    }
}
