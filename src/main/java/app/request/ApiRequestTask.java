/*
 * Posts either form parameters or a string body to a URL on a background thread and routes the
 * reply to a callback or a dialog. Form parameters take precedence: secureFormPost is used when
 * params is set, and securePost when only query is set. onPreExecute checks the network and shows
 * a LoadingDialog unless silent. doInBackground sets the shared failed flag, and onPostExecute
 * uses that flag and the reply text to pick the login dialog, an error dialog, showError or the
 * listener. Cancelling the loading dialog cancels the task, which then ends in onCancelled.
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

public class ApiRequestTask extends AsyncTask<Void, Integer, String> {

    public Context context;
    public String url;
    /**
     * When non-null, these are sent as a form and query is ignored.
     */
    public List<NameValuePair> params;
    public String query;

    public ResponseCallback listener;

    public LoadingDialog loadingDialog;

    /**
     * Set on the worker thread and read by onPostExecute on the main thread; true means result is
     * a localized error message, not a reply.
     */
    public boolean failed;

    /**
     * Set by showError; the OK button's handler reads it to decide whether to open the login
     * screen.
     */
    public boolean loginRequired;

    /**
     * Suppresses the loading dialog only; error and login dialogs still appear.
     */
    public boolean silent;

    /**
     * Handed to LoadingDialog, where it decides whether the back key may close the dialog and so
     * cancel the request.
     */
    public boolean cancelable;

    public ApiRequestTask(Context context, String url, String query, boolean silent) {
        this(context, url, null, query, silent, false);
    }

    /**
     * Form post that shows a loading dialog the user cannot cancel.
     */
    public ApiRequestTask(Context context, String url, List<NameValuePair> params) {
        this(context, url, params, null, false, false);
    }

    public ApiRequestTask(Context context, String url, List<NameValuePair> params, String query, boolean silent, boolean cancelable) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.query = query;
        this.silent = silent;
        this.cancelable = cancelable;
    }

    @Override
    public String doInBackground(Void... arg0) {
        String result = "";
        String err = "";
        try {
            // If both params and query are null, no request is sent and the listener later
            // receives an empty string.
            if (params != null) {
                result = ApiClient.secureFormPost(context, url, params);
            } else if (query != null) {
                result = ApiClient.securePost(context, url, query);
            }

            failed = false;
        } catch (UnknownHostException e) {
            // The early returns below still pass through finally, so every failure is logged
            // exactly once.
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
                // Logs the URL, the status code stored in AppPrefs, the exception text (or empty)
                // and the user-facing message.
                RouteJsonHelper.logHttpError(this.url,String.valueOf(AppPrefs.getStatusCode(context)),err,result);
            }
        }
        return result;
    }

    // the version check reports its result under "matched" instead of "message"
    public boolean matchesDefault(String url) {
        // Null or empty urls are reported as not matching; otherwise case is ignored.
        if (!TextUtils.isEmpty(url)) {
            return url.equalsIgnoreCase(ApiEndpoints.getCheckVersionUrl());
        }
        return false;
    }

    @Override
    public void onPostExecute(String result) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // This check comes before the failed check, so any reply containing this text goes to
        // showLoginRequiredDialog and the listener is skipped.
        if (result.contains("Unauthenticated")) {
            RouteJsonHelper.showLoginRequiredDialog(context);
            return;
        }

        if (failed) {
            RouteJsonHelper.showMessageDialog(context, result, listener);
            return;
        }

        // Parsing is attempted only if the text contains "message" or "matched" anywhere; for
        // example {"rows":[]} is passed to the listener unparsed.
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
                // Any status other than "success" (case ignored) goes through showError, is logged
                // with both the server code and the shown text, and ends without a callback.
                if (!"success".equalsIgnoreCase(message)) {
                    msg = message;
                    message = showError(message);

                    RouteJsonHelper.logHttpError(url,String.valueOf(AppPrefs.getStatusCode(context)),msg+"",message);
                    return;
                }
            } catch (JSONException e) {
                String errorMessage = context.getString(R.string.common_error);
                RouteJsonHelper.showMessageDialog(context, errorMessage, listener);
            }
        }
        // Reached for "success" replies, unparsed replies and replies whose parsing failed.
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
     * Picks the text for a failed status, shows it in an alert and returns it for logging. The
     * login path is taken when AppPrefs reports a failed login or the code is "unauthorized" or
     * "ADM_MESSAGE_NO_PERMISSION" in any case; it shows login_required, clears the saved auth code
     * and sets loginRequired. Other codes use a non-blank local translation if one exists, else
     * common_error_with_code formatted with the code.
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
        // Only the OK button leads to the login screen; dismissing the alert another way leaves
        // the user on the current screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The cast requires the task's context to be an Activity.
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
        // When offline, the user is told, the event is logged with code "0", and the task cancels
        // itself so doInBackground does no request.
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
