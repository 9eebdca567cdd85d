package app.request;

import android.content.Context;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import app.util.NetworkLogger;

import com.loopj.android.http.RequestParams;
import b.f.a.a.i;

import com.calrerix.BigSchedules.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the outcome of one RequestTask. path and params are kept so the request can be resent
 * unchanged after a re-login.
 */
public class ResponseHandler extends i {

    public final RequestTask task;
    public final String path;
    public final RequestParams params;

    public ResponseHandler(RequestTask requestTask, String path, RequestParams params) {
        this.task = requestTask;
        this.path = path;
        this.params = params;
    }

    /**
     * Error path, branching on statusCode. The loader is always dismissed first.
     */
    @Override
    public void J(int statusCode, Header[] headers, Throwable throwable, String responseString, Object o) {
        task.requestEndTime = System.currentTimeMillis();

        task.setErrorHandled(true);

        String errorMsg = task.getContext().getString(R.string.common_error);

        if (task.getLoader() != null)
            task.getLoader().dismiss();

        // These four paths never show an error. The callback gets null, and the log records status
        // "200" whatever the real code was.
        if (task.matchesPath(task.getPath(), ApiEndpoints.getCheckVersionUrl()) ||
                task.matchesPath(task.getPath(), ApiEndpoints.getUserTypeUrl()) ||
                task.matchesPath(task.getPath(), ApiEndpoints.getContractInitUrl()) ||
                task.matchesPath(task.getPath(), ApiEndpoints.getMobileProfileUrl())
            ) {
            if (task.getCallback() != null)
                task.getCallback().onResponse(null);

            NetworkLogger.logRequest(task.getContext(), path, task.requestStartTime, task.requestEndTime,
                    "200", responseString);

            return;
        }

        String.valueOf(statusCode);

        // A status of 0 means no HTTP reply arrived. The message is picked from the exception
        // text: unknown host, timeout, or else the generic error.
        if (statusCode == 0) {
            NetworkLogger.logRequest(task.getContext(), path, task.requestStartTime, task.requestEndTime,
                    String.valueOf(statusCode), responseString);

            String logMessage = throwable.getLocalizedMessage();
            if (logMessage == null) logMessage = "";
            String errorMessage = throwable.getMessage();

            if (errorMessage != null && errorMessage.trim().length() > 0) {
                if (errorMessage.toLowerCase().contains("unknownhostexception")) {
                    errorMsg = task.getContext().getString( R.string.common_cannot_connect_host);
                } else if (throwable instanceof ConnectTimeoutException || errorMessage.toLowerCase().contains("timed out")) {
                    errorMsg = task.getContext().getString(R.string.common_time_out);
                }
            } else {
                // The timeout type check only runs when the exception carries no message.
                if (throwable instanceof SocketTimeoutException) {
                    errorMsg = task.getContext().getString(R.string.common_time_out);
                }
            }

            RouteJsonHelper.logHttpError(task.getPath(), String.valueOf(statusCode), logMessage, errorMsg);

            String logText = "asynchttpost path:" + task.getPath();

            if (task.getFallbackCallback() == null) {
                RouteJsonHelper.showErrorResult(task.getContext(), errorMsg, null);
            } else {
                RouteJsonHelper.showErrorResult(task.getContext(), errorMsg, task.getFallbackCallback());
            }

            return;
        }

        // For a 400, the body is parsed only if it contains "message" or "matched", and the
        // version check reads "matched". A value of "success", or a body without those keys, ends
        // with no dialog and no callback.
        if (statusCode == 400) {
            NetworkLogger.logRequest(task.getContext(), path, task.requestStartTime, task.requestEndTime,
                    "200", responseString);

            if (responseString != null && (responseString.contains("message") || responseString.contains("matched"))) {
                try {
                    JSONObject errorJson = new JSONObject(responseString);
                    String msg;
                    if (task.matchesPath(task.getPath(), ApiEndpoints.getCheckVersionUrl())) {
                        msg = errorJson.getString("matched");
                    } else {
                        msg = errorJson.getString("message");
                    }

                    if (!msg.equalsIgnoreCase("success")) {
                        // The auth-login-failed flag is set true only when the failing request was
                        // the auth login itself.
                        AppPrefs.saveAuthLoginFailed(task.getContext(), task.matchesPath(path, ApiEndpoints.getAuthLoginUrl()));
                        errorMsg = task.showErrorDialog(msg);
                        RouteJsonHelper.logHttpError(task.getPath(), String.valueOf(statusCode), responseString, errorMsg);
                        return;
                    }
                } catch (JSONException e) {
                    errorMsg = task.getContext().getString(R.string.common_error);
                    if (task.getFallbackCallback() == null) {
                        RouteJsonHelper.showErrorResult(task.getContext(), errorMsg, null);
                    } else {
                        RouteJsonHelper.showErrorResult(task.getContext(), errorMsg, task.getFallbackCallback());
                    }

                    return;
                }

            }
        } else if (statusCode == 403 || statusCode == 401) {
            // Session expired: log in again with the stored auth code, then retry the request
            if (responseString != null && responseString.contains("Unauthenticated")) {
                // This only runs when the body contains "Unauthenticated". Any other 401 or 403
                // ends after the loader closes, with no dialog or callback. A failure to start the
                // re-login is rethrown unchecked.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("emailAddress", AppPrefs.getAccountId()));
                params.add(new BasicNameValuePair("authCode", AppPrefs.getAuthCode(task.getContext())));
                String authLoginUrl = ApiEndpoints.getAuthLoginUrl();
                try{
                    ApiRequestTask authRequestTask = new ApiRequestTask(task.getContext(), authLoginUrl, params);
                    authRequestTask.setListener(new LoginRefreshCallback(this));
                    authRequestTask.execute();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            // Every other status is logged and shown as the generic error.
            NetworkLogger.logRequest(task.getContext(), path, task.requestStartTime, task.requestEndTime,
                    String.valueOf(statusCode), responseString);

            errorMsg = task.getContext().getString(R.string.common_error);
            RouteJsonHelper.logHttpError(task.getPath(), String.valueOf(statusCode), responseString, errorMsg);

            if (task.getFallbackCallback() == null) {
                RouteJsonHelper.showErrorResult(task.getContext(), errorMsg, null);
            } else {
                RouteJsonHelper.showErrorResult(task.getContext(), errorMsg, task.getFallbackCallback());
            }

            return;
        }
    }

    @Override
    public void K(int statusCode, Header[] headers, String content, Object o) {
        task.requestEndTime = System.currentTimeMillis();

        NetworkLogger.logRequest(task.getContext(), path, task.requestStartTime, task.requestEndTime,
                String.valueOf(statusCode), "");

        String logText = "url:" + path;

        if (content.contains("unauthorized") || content.contains("ADM_MESSAGE_NO_PERMISSION")) {
            task.showErrorDialog("unauthorized");
        } else {
            if (task.getCallback() != null)
                task.getCallback().onResponse(content);
        }

        // The loader closes only after the callback or dialog has run.
        if (task.getLoader() != null && task.getContext() != null)
            task.getLoader().dismiss();
    }

    @Override
    public Object L(String content, boolean force) {
        // The raw response body is passed on unparsed
        return content;
    }
}
