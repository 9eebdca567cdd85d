/*
 * Sends a JSON POST through AsyncHttpClient and routes the outcome to callbacks and dialogs. A
 * caller builds an ApiRequest2 with a path, body and extra headers, sets listener and optionally
 * fallbackListener, then calls execute. execute checks connectivity, shows a LoadingDialog for
 * non-async requests and calls postJson. postJson adds device and auth headers and hands a
 * ResponseHandler to the client; the handler times and logs the call, then passes the body to the
 * listener or shows an error dialog. On a 401 or 403 whose body mentions Unauthenticated,
 * TokenRefreshCallback logs in again, stores the new tokens and calls postJson again with the same
 * path and body.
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
import app.util.NetworkLogger;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and are also read through the static getters below, so the nested handler
 * classes and the dialog click listener work on the same request state.
 */
public class ApiRequest2 {
    public Context context;
    public String path;
    public boolean async;
    public boolean silent;
    public boolean loginRequired;
    /**
     * Set to true by onFailure through setErrored; nothing in this class sets it back to false.
     */
    public boolean errored;
    /**
     * Created only by execute when async is false; the handler dismisses it after a success and at
     * the start of onFailure.
     */
    public LoadingDialog loader;
    public ResponseCallback listener;
    /**
     * Handed to the message dialogs on failure, and called with an empty string when OK is pressed
     * on a dialog that does not demand a new login.
     */
    public ResponseCallback fallbackListener;
    public StringEntity body;
    public Map<String,String> headers;

    /**
     * Created anew in execute, so postJson needs execute to have run first; a retry after a token
     * refresh reuses this same client.
     */
    public AsyncHttpClient client;
    public String tag = "dana";


    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    /**
     * Set only in execute, so a retry after a token refresh keeps the original start and its
     * logged duration includes the refresh.
     */
    public long startTime;
    public long endTime;

    /**
     * listener, fallbackListener, loader and client stay null until setListener,
     * setFallbackListener and execute are called.
     */
    public ApiRequest2(Context context, String path, StringEntity body, Map<String,String> headers, boolean async, boolean silent) {
        this.context = context;
        this.path = path;
        this.body = body;
        this.async = async;
        this.silent = silent;
        this.headers=headers;
    }

    public static Context getContext(ApiRequest2 request) {
        return request.context;
    }

    public static String getTag(ApiRequest2 request) {
        return request.tag;
    }

    public static ResponseCallback getListener(ApiRequest2 request) {
        return request.listener;
    }

    public static LoadingDialog getLoader(ApiRequest2 request) {
        return request.loader;
    }

    public static String getPath(ApiRequest2 request) {
        return request.path;
    }

    /**
     * Returns the value it stored so the call can be used inline.
     */
    public static boolean setErrored(ApiRequest2 request, boolean errored) {
        request.errored = errored;
        return errored;
    }

    public static ResponseCallback getFallbackListener(ApiRequest2 request) {
        return request.fallbackListener;
    }

    public static StringEntity getBody(ApiRequest2 request) {
        return request.body;
    }

    public static boolean isLoginRequired(ApiRequest2 request) {
        return request.loginRequired;
    }


    /**
     * With no network a dialog is shown and the error is logged with status 0; only the
     * check-version and mobile-profile paths still call the listener, with null, so those callers
     * can go on without a response.
     */
    public void execute() {
        boolean networkAvailable = ApiClient.isNetworkConnected(context);
        if (!networkAvailable) {

            RouteJsonHelper.showSimpleDialog(context, context.getString(R.string.common_network_unavailable));
            String msg = context.getString(R.string.common_network_unavailable);
            RouteJsonHelper.logHttpError(path, "0", msg, msg);

            if (matches(path, ApiEndpoints.getCheckVersionUrl()) || matches(path, ApiEndpoints.getMobileProfileUrl())) {
                if (listener != null) {
                    listener.onResponse(null);
                }
            }
            return;
        }

        // A new client for each execute means headers added in postJson do not carry over from an
        // earlier execute.
        client = new AsyncHttpClient();
        startTime = System.currentTimeMillis();

        // Only non-async requests get a LoadingDialog, built with this client and the silent flag.
        if (!async) {
            loader = new LoadingDialog(context, client, silent);
            loader.show();
        }
        isOrdinaryPath(path);

        postJson(this.path, this.body);
    }

    /**
     * True for a null path or any path other than login, auth-login and check-version, compared
     * ignoring case; the auth-login URL in other letter case still gives false.
     */
    public static boolean isOrdinaryPath(String path) {
        return path == null || (
                !path.equalsIgnoreCase(ApiEndpoints.getLoginUrl()) &&
                        !path.equalsIgnoreCase(ApiEndpoints.getAuthLoginUrl()) &&
                        !path.equalsIgnoreCase(ApiEndpoints.getCheckVersionUrl()));
    }

    /**
     * The timeout is 10000 ms. The bearer token is read from AppPrefs on every call, so the retry
     * started by TokenRefreshCallback sends the newly saved token.
     */
    public void postJson(String path, StringEntity body) {
        int timeOut = 10000;
        client.setTimeout(timeOut);
        client.addHeader("mobileOsType", RouteJsonHelper.osType());
        client.addHeader("mobileVersionNum", RouteJsonHelper.appVersionName(context));
        client.addHeader("mobileIdentifyId", RouteJsonHelper.deviceId(context));
        client.addHeader("accountId", AppPrefs.getAccountId());
        client.addHeader("mobileOsVersion", Build.VERSION.RELEASE);
        client.addHeader("mobileModelCode", Build.MODEL);
        client.addHeader("screenHeight", "" + RouteJsonHelper.screenHeight(context));
        client.addHeader("screenWidth", "" + RouteJsonHelper.screenWidth(context));
        client.addHeader("Authorization", "Bearer " + AppPrefs.getAccessToken(context));

        // Caller headers are added after the defaults; a null map adds nothing.
        if (this.headers!=null){
            for (Map.Entry<String, String> item : headers.entrySet()){

                client.addHeader(item.getKey(),item.getValue());
            }
        }

        // Clears the auth-login-failed flag before each send; a 400 on auth-login sets it again in
        // onFailure, and showErrorDialog reads it to decide whether to demand a new login.
        AppPrefs.saveAuthLoginFailed(context, false);
        try {
            String parRaw = "continueExecute: parma:" + body.getContent();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The handler keeps its own path and body so a retry after a token refresh posts the same
        // ones.
        ResponseHandler responseHandler = new ResponseHandler(this,path,body);
        try {
            // Exceptions thrown while starting the post are printed and not rethrown.
            client.post(context, path, body, "application/json", responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parseResponse returns the raw body, so onSuccess and onFailure both work on plain strings.
     */
    public static class ResponseHandler extends BaseJsonHttpResponseHandler {

        final String path;
        final StringEntity body;
        final ApiRequest2 request;

        public ResponseHandler(ApiRequest2 request2, String path, StringEntity body) {
            this.request = request2;
            this.path=path;
            this.body=body;
        }

        @Override
        public Object parseResponse(String responseBody, boolean isFailure) {
            return responseBody;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody, Object errored) {
            request.endTime = System.currentTimeMillis();
            NetworkLogger.logRequest(getContext(request), path, request.startTime, request.endTime, String
                    .valueOf(statusCode), "");
            if (request.matches(path, ApiEndpoints.getAuthLoginUrl())) {
                if (responseBody.contains("success") && getListener(request) != null) {
                    getListener(request).onResponse(responseBody);
                }
            } else if (responseBody.contains("unauthorized")
                    || responseBody.contains("ADM_MESSAGE_NO_PERMISSION")) {
                request.showErrorDialog("unauthorized");
            } else {
                if (getListener(request) != null) {
                    getListener(request).onResponse(responseBody);
                }
            }

            // The loader is dismissed after the listener has run, and only when a context is
            // present.
            if (getLoader(request) != null && getContext(request) != null) {
                getLoader(request).dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error, String msg, Object errored) {
            request.endTime = System.currentTimeMillis();
            setErrored(request, true);
            // Default text, kept when no branch below picks a more specific one.
            String detailMsg = getContext(request).getString(R.string.common_error);
            if (getLoader(request) != null) {
                getLoader(request).dismiss();
            }
            // For check-version and user-type, any failure gives the listener null, is logged with
            // its status and shows no dialog.
            if (request.matches(getPath(request), ApiEndpoints.getCheckVersionUrl()) || request.matches(getPath(request), ApiEndpoints.getUserTypeUrl())) {
                if (getListener(request) != null) {
                    getListener(request).onResponse(null);
                }
                NetworkLogger.logRequest(getContext(request), path, request.startTime, request.endTime, String
                        .valueOf(statusCode), msg);
                return;
            }

            switch (statusCode) {
                case 0:
                    NetworkLogger.logRequest(getContext(request), path, request.startTime, request.endTime, String
                            .valueOf(statusCode), msg);
                    // The localized text is what gets logged, while the plain message picks the
                    // shown text: one containing UnknownHostException gives
                    // common_cannot_connect_host, one containing timed out or a
                    // ConnectTimeoutException gives common_time_out, and anything else keeps the
                    // generic error.
                    String preDetailMsg1=error.getLocalizedMessage();
                    if (null==preDetailMsg1) {
                        preDetailMsg1="";
                    }
                    String preDetailMsg2=error.getMessage();
                    if (null!=preDetailMsg2 && preDetailMsg2.trim().length()>0) {
                        if (preDetailMsg2.toLowerCase().contains("unknownhostexception")) {
                            detailMsg = getContext(request).getString(R.string.common_cannot_connect_host);
                        } else if (error instanceof ConnectTimeoutException || preDetailMsg2.toLowerCase().contains("timed out")) {
                            detailMsg = getContext(request).getString(R.string.common_time_out);
                        }
                    }
                    else if (error instanceof SocketTimeoutException) {
                        detailMsg = getContext(request).getString(R.string.common_time_out);
                    }
                    RouteJsonHelper.logHttpError(getPath(request), String.valueOf(statusCode), preDetailMsg1, detailMsg);

                    if (getFallbackListener(request) == null) {
                        RouteJsonHelper.showMessageDialog(getContext(request), detailMsg, null);
                    } else {
                        RouteJsonHelper.showMessageDialog(getContext(request), detailMsg, getFallbackListener(request));
                    }
                    break;

                // A 401 or 403 without Unauthenticated in its body reaches break with no log,
                // dialog or listener call.
                case HttpStatus.SC_FORBIDDEN:
                case HttpStatus.SC_UNAUTHORIZED:
                    if (null!=msg &&
                            (msg.contains("Unauthenticated"))) {
                        // log in again with the stored credentials, then retry the request
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("emailAddress", AppPrefs.getAccountId()));
                        params.add(new BasicNameValuePair("authCode", AppPrefs.getAuthCode(getContext(request))));
                        // This local path hides the handler's field: the login goes to auth-login,
                        // while the retry later uses the handler's own path.
                        String path = ApiEndpoints.getAuthLoginUrl();
                        try {
                            // The login runs as an ApiRequestTask with form parameters; its result
                            // comes back to TokenRefreshCallback, which holds this handler for the
                            // retry.
                            ApiRequestTask task = new ApiRequestTask(getContext(request), path, params);
                            task.setListener(new TokenRefreshCallback(this));
                            task.execute();
                        }catch (Exception e){
                            throw new RuntimeException(e);
                        }

                    }
                    break;
                // A 400 is logged as such. Only bodies containing "message" or "matched" are
                // parsed: check-version reads "matched" and the others read "message". A missing
                // key throws JSONException and leads to the generic dialog.
                case HttpStatus.SC_BAD_REQUEST:
                    NetworkLogger.logRequest(getContext(request), path, request.startTime, request.endTime, String
                            .valueOf(statusCode), msg);
                    String errMsg;
                    JSONObject jsonObject;
                    if (null!=msg &&
                            (msg.contains("message") || msg.contains("matched"))) {
                        try {
                            jsonObject = new JSONObject(msg);
                            if (request.matches(getPath(request), ApiEndpoints.getCheckVersionUrl())) {
                                errMsg=jsonObject.getString("matched");
                            }
                            else{
                                errMsg = jsonObject.getString("message");
                            }
                            // A message of success counts as no error even on a 400. The flag is
                            // saved as true only when this 400 came from auth-login, which makes
                            // the following showErrorDialog show the login-required text.
                            if (!errMsg.equalsIgnoreCase("success")) {
                                AppPrefs.saveAuthLoginFailed(getContext(request), request.matches(path, ApiEndpoints.getAuthLoginUrl()));
                                String rawErrStr = request.showErrorDialog(errMsg);
                                RouteJsonHelper.logHttpError(getPath(request), String.valueOf(statusCode), msg, rawErrStr);
                            }
                        } catch (JSONException e) {
                            detailMsg = getContext(request).getString(R.string.common_error);
                            if (getFallbackListener(request) == null) {
                                RouteJsonHelper.showMessageDialog(getContext(request), detailMsg, null);
                            } else {
                                RouteJsonHelper.showMessageDialog(getContext(request), detailMsg, getFallbackListener(request));
                            }
                        }
                    }
                    break;
                // Any other status, for example 500, is written to both the request log and the
                // HTTP error log and shown as the generic error.
                default:

                    NetworkLogger.logRequest(getContext(request), path, request.startTime, request.endTime, String
                            .valueOf(statusCode), msg);
                    detailMsg = getContext(request).getString(R.string.common_error);
                    RouteJsonHelper.logHttpError(getPath(request), String.valueOf(statusCode), msg, detailMsg);
                    if (getFallbackListener(request) == null) {
                        RouteJsonHelper.showMessageDialog(getContext(request), detailMsg, null);
                    } else {
                        RouteJsonHelper.showMessageDialog(getContext(request), detailMsg, getFallbackListener(request));
                    }


            }
        }
    }

    /**
     * Tokens are stored only when the body contains success and its data carries a token; then the
     * original request is posted again through the handler's request and path. Any other reply
     * shows the login-required dialog.
     */
    public static class TokenRefreshCallback implements ResponseCallback {
        final ResponseHandler handler;

        public TokenRefreshCallback(ResponseHandler responseHandler) {
            this.handler = responseHandler;
        }

        @Override
        public void onResponse(String result) {
            if (result.contains("success")) {
                Type type = new LoginResponseType(this).getType();
                BaseResponse<LoginResponse> response = new Gson().fromJson(result, type);
                if (null != response.getData() && null != response.getData().getToken()) {
                    AppPrefs.saveAccessToken(getContext(handler.request), response.getData().getToken());
                    AppPrefs.saveRefreshToken(getContext(handler.request), response.getData().getRefreshToken());
                    handler.request.postJson(handler.path, handler.body);
                    return;
                }
            }

            RouteJsonHelper.showLoginRequiredDialog(getContext(handler.request));
        }
    }

    /**
     * Captures BaseResponse<LoginResponse> as a Gson Type so fromJson can build the generic
     * response.
     */
    public static class LoginResponseType extends TypeToken<BaseResponse<LoginResponse>>{
        public LoginResponseType(ApiRequest2.TokenRefreshCallback callback) {

        }
    }

    /**
     * Compares ignoring case and treats null or empty on either side as no match, so an empty
     * endpoint URL never matches anything.
     */
    public boolean matches(String path1, String path2) {
        if (TextUtils.isEmpty(path1) || TextUtils.isEmpty(path2)) {
            return false;
        }
        return path1.equalsIgnoreCase(path2);
    }

    public void setFallbackListener(ResponseCallback fallbackListener) {
        this.fallbackListener = fallbackListener;
    }

    /**
     * When the last auth-login failed or the message is unauthorized, the stored auth code is
     * cleared and OK opens LoginActivity and finishes the current activity, so context must be an
     * Activity then. Returns the text shown.
     */
    public String showErrorDialog(String errMsg) {
        // The OK handler reads this field when it is clicked, not when the dialog is built.
        loginRequired = false;
        boolean authLoginFailed = AppPrefs.getAuthLoginFailed(context);
        boolean flag2=errMsg.equalsIgnoreCase("unauthorized");
        if (authLoginFailed ||
                errMsg.equalsIgnoreCase("unauthorized")
                ) {
            errMsg = context.getString(R.string.login_required);
            AppPrefs.saveAuthCode(context, null);
            loginRequired = true;
        }
        String localized;
        // Otherwise the code is looked up as a localized string; with no entry it is wrapped in
        // common_error_with_code, so a code ERR_X with no translation is shown through that format
        // with ERR_X filled in.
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
                        if (isLoginRequired(ApiRequest2.this)) {
                            Intent intent = new Intent(getContext(ApiRequest2.this), LoginActivity.class);
                            getContext(ApiRequest2.this).startActivity(intent);
                            ((Activity) getContext(ApiRequest2.this)).finish();
                        } else {
                            if (getFallbackListener(ApiRequest2.this) != null) {
                                getFallbackListener(ApiRequest2.this).onResponse("");
                            }
                        }

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return errMsg;
    }
}
