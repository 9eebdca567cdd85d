/*
 * Receives the result of an ApiRequest's async HTTP call and turns it into listener calls, logs
 * and dialogs, writing timing and failure state back into the request's fields. On success it
 * logs, passes the raw body to the fail listener unless the body signals missing permission, then
 * dismisses the loader. On failure four endpoints get a silent onResponse(null), then the status
 * decides. Status 0 maps the exception to a message, 400 reads a server error code, and 401 or 403
 * with "Unauthenticated" logs in again with the stored auth code. Any other status shows a generic
 * error.
 */
package app.request;

import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import app.util.NetworkLogger;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.calrerix.BigSchedules.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends BaseJsonHttpResponseHandler {
    /**
     * Kept so the re-login path can resend the same URL and parameters; they stay fixed for the
     * handler's lifetime.
     */
    public final ApiRequest request;
    public final String requestUrl;
    public final RequestParams requestParams;

    public ResponseHandler(ApiRequest request, String requestUrl, RequestParams requestParams) {
        this.request = request;
        this.requestUrl = requestUrl;
        this.requestParams = requestParams;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, Object response) {
        // Set first so every log call below records a finish time.
        request.endTime = System.currentTimeMillis();

        request.failed = true;
        // Default text; only the status 0 branch may replace it.
        String error = request.context.getString(R.string.common_error);
        if (request.getLoader() != null) {
        	request.getLoader().dismiss();
        }

        // Matched against request.path, not requestUrl. These endpoints get onResponse(null) and a
        // log entry but no dialog, whatever the status code.
        if(request.matchesIgnoreCase(request.path, ApiEndpoints.getCheckVersionUrl()) ||
        		request.matchesIgnoreCase(request.path, ApiEndpoints.getUserTypeUrl()) ||
        		request.matchesIgnoreCase(request.path, ApiEndpoints.getContractInitUrl()) ||
        		request.matchesIgnoreCase(request.path, ApiEndpoints.getMobileProfileUrl())){
            if (request.failListener != null) {
                request.failListener.onResponse(null);
            }
            NetworkLogger.logRequest(request.context, requestUrl, request.startTime, request.endTime, String.valueOf(statusCode), responseBody);


            return;
        }
        String.valueOf(statusCode);
        JSONObject obj;
        // For status 0 the text is chosen from the throwable. A blank message gives the time-out
        // text only for SocketTimeoutException and keeps the generic text otherwise. A message
        // containing "unknownhostexception" in any case gives the cannot-connect text, and a
        // ConnectTimeoutException or "timed out" gives the time-out text.
        if (statusCode == 0) {
            NetworkLogger.logRequest(request.context, requestUrl, request.startTime, request.endTime, String.valueOf(statusCode), responseBody);
            String msg = throwable.getLocalizedMessage();

            // Normalised so logHttpError receives a non-null message.
            if (msg == null) {
                msg = "";
            }
            String description = throwable.getMessage();
            if (description == null || description.trim().length() <= 0) {
                if (throwable instanceof SocketTimeoutException) {
                    error = request.context.getString(R.string.common_time_out);
                }
            }    else  if (description.toLowerCase().contains("unknownhostexception")) {
                error = request.context.getString(R.string.common_cannot_connect_host);
            } else if (throwable instanceof ConnectTimeoutException || description.toLowerCase().contains("timed out")) {
                error = request.context.getString(R.string.common_time_out);
            }

            RouteJsonHelper.logHttpError(request.path, String.valueOf(statusCode), msg, error);
            String log = "asynchttpost path:" + request.path;

            // The login listener, when set, is passed to the dialog; otherwise null is passed.
            if (request.loginListener == null) {
            	RouteJsonHelper.showMessageDialog(request.context, error, null);
            } else {
                RouteJsonHelper.showMessageDialog(request.context, error, request.loginListener);

            }

        }  else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            NetworkLogger.logRequest(request.context, requestUrl, request.startTime,
                    request.endTime, String.valueOf(statusCode), responseBody);
            // A 400 whose body is null or contains neither word ends after logging, with no dialog
            // and no listener call.
            boolean isMessageReady = responseBody != null &&
                    (responseBody.contains("message") || responseBody.contains("matched"));
            if (isMessageReady) {
                try {
                    obj = new JSONObject(responseBody);
                    // The key depends on the path: "matched" for the version check and "message"
                    // otherwise. getString throws JSONException when the key is absent, which
                    // lands in the catch below.
                    String errorCode = request.matchesIgnoreCase(request.path,
                            ApiEndpoints.getCheckVersionUrl())
                            ? obj.getString("matched")
                            : obj.getString("message");

                    // A code equal to "success" in any case shows nothing, e.g.
                    // {"message":"SUCCESS"} with status 400 lets onFailure end silently.
                    if (!errorCode.equalsIgnoreCase("success")) {
                        String errorMessage;
                        // Compared against requestUrl. The auth-login flag is saved as true only
                        // when the failing call was the auth-login URL, and as false for any other
                        // 400 that reaches here.
                        if (request.matchesIgnoreCase(requestUrl, ApiEndpoints.getAuthLoginUrl())) {
                            AppPrefs.saveAuthLoginFailed(request.context, true);
                        } else {
                            AppPrefs.saveAuthLoginFailed(request.context, false);
                        }
                        // showErrorDialog both displays the dialog and returns the text that is
                        // then logged.
                        errorMessage = request.showErrorDialog(errorCode);
                        RouteJsonHelper.logHttpError(request.path, String.valueOf(statusCode), responseBody, errorMessage);
                        return;
                    }
                } catch (JSONException jsonException) {
                    String errorString = request.context.getString(R.string.common_error);
                    if (request.loginListener == null) {
                        RouteJsonHelper.showMessageDialog(request.context, errorString, null);
                    } else {
                        RouteJsonHelper.showMessageDialog(request.context, errorString, request.loginListener);
                    }
                }
            }
        } else if (statusCode == HttpStatus.SC_FORBIDDEN || statusCode == HttpStatus.SC_UNAUTHORIZED) {
            // Session expired: log in again with the stored auth code, then resend the request
            if (responseBody != null && responseBody.contains("Unauthenticated")) {
                // Reached only for a body containing "Unauthenticated"; other 401 or 403 responses
                // end with no log, dialog or listener call. The login uses the account id and auth
                // code held in preferences.
                List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                nameValuePairList.add(new BasicNameValuePair("emailAddress", AppPrefs.getAccountId()));
                nameValuePairList.add(new BasicNameValuePair("authCode", AppPrefs.getAuthCode(request.context)));
                String path = ApiEndpoints.getAuthLoginUrl();
                try {
                    ApiRequestTask task = new ApiRequestTask(request.context, path, nameValuePairList);
                    // The retry callback receives this handler so it can reach the original
                    // request, URL and parameters.
                    ResponseCallback callback = new LoginRetryCallback(ResponseHandler.this);
                    task.setListener(callback);
                    task.execute();
                } catch (Exception ex) {
                    // Any exception while creating or starting the login task is rethrown
                    // unchecked out of onFailure.
                    throw new RuntimeException(ex);
                }
            }
        } else {
            // Any other status, e.g. 500, is logged and shown with the generic error text.
            NetworkLogger.logRequest(request.context, requestUrl, request.startTime,
                    request.endTime, String.valueOf(statusCode), responseBody);

            String errorMessage = request.context.getString(R.string.common_error);
            RouteJsonHelper.logHttpError(request.path, String.valueOf(statusCode), responseBody, errorMessage);
            if (request.loginListener == null) {
                RouteJsonHelper.showMessageDialog(request.context, errorMessage, null);
            } else {
                RouteJsonHelper.showMessageDialog(request.context, errorMessage, request.loginListener);
            }
        }
    }

    @Override
    public Object parseResponse(String response, boolean b) {
        // Returns the raw body unparsed, so onSuccess receives the same string as both response
        // and obj.
        return response;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response, Object obj) {
        request.endTime = System.currentTimeMillis();
        // Success bodies are logged as an empty string, so only status and timing are recorded.
        NetworkLogger.logRequest(
                request.context,
                requestUrl,
                request.startTime,
                request.endTime,
                String.valueOf(statusCode),
                "");


        // Case-sensitive substring tests on the whole body; when either matches, the fail listener
        // is not called at all.
        if (response.contains("unauthorized") || response.contains("ADM_MESSAGE_NO_PERMISSION")) {
            request.showErrorDialog("unauthorized");
        } else if (request.failListener != null) {
        	request.failListener.onResponse(response);
        }

        // Dismissed after the listener has run, and unlike the failure path this also requires a
        // non-null context.
        if (request.getLoader() != null && request.context != null) {
        	request.getLoader().dismiss();
        }
    }
}
