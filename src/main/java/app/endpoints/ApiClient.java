/*
 * Sends the app's HTTP GET, JSON POST, form POST and JSON PUT requests through Apache HttpClient
 * and returns the response body as a string. Each request carries the same device headers and
 * bearer token, and uses a cookie store loaded from Hawk. Every call first resets the stored
 * login-failed flag, records start and end times in the shared static fields and saves the status
 * code, and most outcomes are passed to NetworkLogger. On a 401 or 403 whose body contains
 * "Unauthenticated", a request logs in again through postForm with the stored account id and auth
 * code, saves the new tokens and resends itself once; the thread-local flag stops any further
 * resend. Any status other than 200, 400, 401 and 403 is logged with its body and raised as a
 * RuntimeException.
 */
package app.endpoints;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import app.device.RouteJsonHelper;
import app.util.AppPrefs;
import app.util.NetworkLogger;


import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ApiClient {

    /**
     * Wall-clock start time in milliseconds of the most recently started request. It is static, so
     * all four request methods and every thread share it, and a nested login call or resend
     * overwrites it.
     */
    public static long requestStartMillis;
    /**
     * End time of the most recent request, taken once the status line has arrived and before the
     * body is read, so logged durations leave out reading the body.
     */
    public static long requestEndMillis;

    // Set on the current thread while a request is being resent after a fresh login.
    private static final ThreadLocal<Boolean> retrying = new ThreadLocal<Boolean>();

    /**
     * Returns the body for 200 and 400. For an "Unauthenticated" 401 or 403 it returns the resent
     * request's result or the literal {"message":"Unauthenticated"}. For a 401 or 403 without that
     * word it returns an empty string. Other statuses throw a RuntimeException, and network
     * failures throw IOException.
     */
    public static String get(Context context, String requestUrl, Map<String, String> headers) throws IOException {
        // Cleared first so the flag reflects only this call; a failed login inside the refresh
        // path below can set it back to true through postForm.
        AppPrefs.saveAuthLoginFailed(context, false);
        requestStartMillis = System.currentTimeMillis();
        HttpGet httpGet = new HttpGet(requestUrl);
        // A fresh client is created per call, so no connection is reused between requests; it is
        // shut down both on the normal return and before the error-status throw.
        DefaultHttpClient client = new DefaultHttpClient();
        SocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        // Maps the https scheme to port 443 through HttpClient's default SSL socket factory.
        Scheme scheme = new Scheme("https", socketFactory, 443);
        client.getConnectionManager().getSchemeRegistry().register(scheme);
        // Cookies are loaded from Hawk for every request, and any cookies the server sets go back
        // through the store's addCookie.
        client.setCookieStore(new PersistentCookieStore(context));
        httpGet.addHeader("mobileOsType", RouteJsonHelper.osType());
        httpGet.addHeader("mobileVersionNum", RouteJsonHelper.appVersionName(context));
        httpGet.addHeader("mobileIdentifyId", RouteJsonHelper.deviceId(context));
        httpGet.addHeader("accountId", AppPrefs.getAccountId());
        httpGet.addHeader("mobileOsVersion", Build.VERSION.RELEASE);
        httpGet.addHeader("mobileModelCode", Build.MODEL);
        // Screen sizes are numbers, turned into header strings by concatenating with an empty
        // string.
        httpGet.addHeader("screenHeight", RouteJsonHelper.screenHeight(context) + "");
        httpGet.addHeader("screenWidth", RouteJsonHelper.screenWidth(context) + "");
        // The token is read from preferences when the request is built, so a resend after a
        // refresh picks up the token that was just saved.
        httpGet.addHeader("Authorization", "Bearer " + AppPrefs.getAccessToken(context));
        int statusCode = 0;
        String strResponse = "";
        // Caller headers are optional. addHeader appends, so a caller header that shares a name
        // with a standard one is sent alongside it rather than replacing it.
        if (headers != null) {
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                httpGet.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpParams httpParams = client.getParams();
        // Sets the connection-establishment timeout to 10000 ms (10 s); no other timeout is set
        // here.
        httpParams.setParameter("http.connection.timeout", 10000);
        // A network failure surfaces here as IOException and propagates to the caller.
        HttpResponse httpResponse = client.execute(httpGet);
        statusCode = httpResponse.getStatusLine().getStatusCode();
        requestEndMillis = System.currentTimeMillis();
        // The raw status is stored before branching, so it is available even when the call later
        // throws.
        AppPrefs.saveStatusCode(context, statusCode);
        switch (statusCode) {
            case HttpStatus.SC_OK:
                // Success is logged with an empty body text; only the default branch logs the
                // response text.
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_OK), "");
                strResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                break;
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
                // The entity is read once here; this branch makes no NetworkLogger call of its
                // own, though the nested login call logs itself.
                String errorResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                // Log in again with the stored auth code and retry the request with the new token
                if (errorResponse != null && errorResponse.contains("Unauthenticated")) {
                    // The login form carries the stored account id as emailAddress together with
                    // the stored auth code.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("emailAddress", AppPrefs.getAccountId()));
                    params.add(new BasicNameValuePair("authCode", AppPrefs.getAuthCode(context)));
                    String requestUrl1 = ApiEndpoints.getAuthLoginUrl();
                    String strTokenResonse = "";

                    try {
                        // postForm skips its own refresh for the login URL, so this call cannot
                        // loop. Any failure, including postForm's RuntimeException for an error
                        // status, is rethrown wrapped in a new RuntimeException.
                        strTokenResonse = postForm(context, requestUrl1, params);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    // Success is detected by a substring match on the raw text before parsing; any
                    // body without "success" yields the Unauthenticated JSON.
                    if (strTokenResonse.contains("success")) {
                        // The anonymous TypeToken subclass keeps the full generic type
                        // BaseResponse<LoginResponse>, so Gson can build the nested data object.
                        Type typeOfObjectsResponse = new TypeToken<BaseResponse<LoginResponse>>() {
                        }.getType();
                        BaseResponse<LoginResponse> loginResponse = new Gson().fromJson(strTokenResonse, typeOfObjectsResponse);
                        // The request is resent once, only when both the data and its token are present.
                        // The refresh token is saved as returned, even if it is null.
                        if (loginResponse.getData() != null && loginResponse.getData().getToken() != null && retrying.get() == null) {
                            AppPrefs.saveAccessToken(context, loginResponse.getData().getToken());
                            AppPrefs.saveRefreshToken(context, loginResponse.getData().getRefreshToken());
                            retrying.set(Boolean.TRUE);
                            try {
                                // Example: the first GET returns 401 with "Unauthenticated" and
                                // the login succeeds, so the tokens are saved and this call
                                // resends with the new bearer token. Whatever the resend produces
                                // becomes this call's result, including a 400 body or an
                                // exception.
                                strResponse = get(context, requestUrl, headers);
                            } finally {
                                // Removed in finally so that an exception from the resend does not
                                // leave the thread marked, which would block the refresh on its
                                // next request.
                                retrying.remove();
                            }
                        } else {
                            // The same fixed JSON is returned whenever a refresh cannot be
                            // completed or a resend is not allowed, so callers reading the message
                            // field see Unauthenticated.
                            strResponse = "{\"message\":\"Unauthenticated\"}";
                        }
                    } else {
                        strResponse = "{\"message\":\"Unauthenticated\"}";
                    }
                }
                // A 401 or 403 whose body lacks "Unauthenticated" reaches this break with the
                // result still an empty string.
                break;
            case HttpStatus.SC_BAD_REQUEST:
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_BAD_REQUEST), "");
                // A 400 is treated as an answer, not an error: its body is returned for the caller
                // to parse.
                strResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                break;
            default:
                try {
                    // Reading the body is guarded so that a failure there still reaches the
                    // shutdown and the throw below.
                    String responseString = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(statusCode), responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
                // Any status other than 200, 400, 401 and 403 ends the call here, after its body
                // was logged.
                throw new RuntimeException("Request url failed");
        }

        client.getConnectionManager().shutdown();
        return strResponse;
    }

    /**
     * Returns exactly what get returns for the same arguments, with the same exceptions.
     */
    public static String secureGet(Context context, String requestUrl, Map<String, String> headers) throws IOException {
        isExternalUrl(requestUrl);
        return get(context, requestUrl, headers);
    }

    /**
     * Returns exactly what post returns for the same arguments.
     */
    public static String securePost(Context context, String requestUrl, String requestBody) throws IOException {
        isExternalUrl(requestUrl);
        return post(context, requestUrl, requestBody);
    }

    /**
     * Returns exactly what postForm returns for the same arguments.
     */
    public static String secureFormPost(Context context, String requestUrl, List<NameValuePair> params) throws IOException {
        isExternalUrl(requestUrl);
        return postForm(context, requestUrl, params);
    }

    /**
     * Returns null when the device has no active network; isNetworkConnected checks for that.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Sends requestBody as UTF-8 JSON and handles the status codes the same way get does. On an
     * "Unauthenticated" 401 or 403 it resends the same body once after a fresh login.
     */
    public static String post(Context context, String requestUrl, String requestBody) throws IOException {
        AppPrefs.saveAuthLoginFailed(context, false);
        requestStartMillis = System.currentTimeMillis();
        String strResponse = "";
        HttpPost httpPost = new HttpPost(requestUrl);
        // The entity is built from the requestBody string, so the resend below can rebuild an
        // identical entity from the same string.
        HttpEntity proBody = new StringEntity(requestBody, HTTP.UTF_8);
        httpPost.addHeader(HTTP.CONTENT_TYPE, "application/json");
        httpPost.setEntity(proBody);
        DefaultHttpClient client = new DefaultHttpClient();
        SocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        Scheme scheme = new Scheme("https", socketFactory, 443);
        client.getConnectionManager().getSchemeRegistry().register(scheme);
        client.setCookieStore(new PersistentCookieStore(context));
        httpPost.addHeader("mobileOsType", RouteJsonHelper.osType());
        httpPost.addHeader("mobileVersionNum", RouteJsonHelper.appVersionName(context));
        httpPost.addHeader("mobileIdentifyId", RouteJsonHelper.deviceId(context));
        httpPost.addHeader("accountId", AppPrefs.getAccountId());
        httpPost.addHeader("mobileOsVersion", Build.VERSION.RELEASE);
        httpPost.addHeader("mobileModelCode", Build.MODEL);
        httpPost.addHeader("screenHeight", RouteJsonHelper.screenHeight(context) + "");
        httpPost.addHeader("screenWidth", RouteJsonHelper.screenWidth(context) + "");
        httpPost.addHeader("Authorization", "Bearer " + AppPrefs.getAccessToken(context));
        int statusCode = 0;

        HttpParams httpParams = client.getParams();
        httpParams.setParameter("http.connection.timeout", 10000);
        HttpResponse response = client.execute(httpPost);

        proBody.consumeContent();
        requestEndMillis = System.currentTimeMillis();
        statusCode = response.getStatusLine().getStatusCode();
        AppPrefs.saveStatusCode(context, statusCode);

        switch (statusCode) {
            case HttpStatus.SC_OK:
                // Unlike get, the body is read before logging, but the logged body text is still
                // empty.
                strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_OK), "");
                break;
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
                // A 401 or 403 body without "Unauthenticated" leaves the result as an empty
                // string, as in get.
                String errorResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                // Log in again with the stored auth code and retry the request with the new token
                if (errorResponse != null && errorResponse.contains("Unauthenticated")) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("emailAddress", AppPrefs.getAccountId()));
                    params.add(new BasicNameValuePair("authCode", AppPrefs.getAuthCode(context)));
                    String requestUrl1 = ApiEndpoints.getAuthLoginUrl();
                    String strTokenResonse = "";

                    try {
                        // The login call resets the login-failed flag and sets it to true if the
                        // login itself gets a non-200 status, so a failed refresh is still visible
                        // in preferences after post returns.
                        strTokenResonse = postForm(context, requestUrl1, params);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    if (strTokenResonse.contains("success")) {
                        Type typeOfObjectsResponse = new TypeToken<BaseResponse<LoginResponse>>() {
                        }.getType();
                        BaseResponse<LoginResponse> loginResponse = new Gson().fromJson(strTokenResonse, typeOfObjectsResponse);
                        // The thread-local flag is shared by all four methods, so at most one
                        // resend is in progress per thread whichever method started it.
                        if (loginResponse.getData() != null && loginResponse.getData().getToken() != null && retrying.get() == null) {
                            AppPrefs.saveAccessToken(context, loginResponse.getData().getToken());
                            AppPrefs.saveRefreshToken(context, loginResponse.getData().getRefreshToken());
                            retrying.set(Boolean.TRUE);
                            try {
                                // Resends the original requestBody; the new Authorization header
                                // is read from preferences when the new request is built.
                                strResponse = post(context, requestUrl, requestBody);
                            } finally {
                                retrying.remove();
                            }
                        } else {
                            strResponse = "{\"message\":\"Unauthenticated\"}";
                        }
                    } else {
                        strResponse = "{\"message\":\"Unauthenticated\"}";
                    }
                }


                break;
            case HttpStatus.SC_BAD_REQUEST:
                // A 400 body is returned as data, matching get.
                strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_BAD_REQUEST), "");
                break;
            default:
                try {
                    String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(statusCode), responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
                // Throws only after the client has been shut down.
                throw new RuntimeException("Request url failed");
        }

        client.getConnectionManager().shutdown();
        return strResponse;
    }

    /**
     * Sends params as a URL-encoded UTF-8 form. It is also the method the refresh paths use to log
     * in, and for the login URL it never tries to refresh itself, which ends the recursion.
     */
    public static String postForm(Context context, String requestUrl, List<NameValuePair> params) throws IOException {
        AppPrefs.saveAuthLoginFailed(context, false);
        HttpPost httpPost = new HttpPost(requestUrl);
        String strResponse = "";
        int statusCode = 0;
        requestStartMillis = System.currentTimeMillis();
        //add post data
        HttpEntity proBody = new UrlEncodedFormEntity(params, HTTP.UTF_8);
        httpPost.setEntity(proBody);

        DefaultHttpClient client = new DefaultHttpClient();
        SocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        Scheme scheme = new Scheme("https", socketFactory, 443);
        client.getConnectionManager().getSchemeRegistry().register(scheme);
        client.setCookieStore(new PersistentCookieStore(context));
        httpPost.addHeader("mobileOsType", RouteJsonHelper.osType());
        httpPost.addHeader("mobileVersionNum", RouteJsonHelper.appVersionName(context));
        httpPost.addHeader("mobileIdentifyId", RouteJsonHelper.deviceId(context));
        httpPost.addHeader("accountId", AppPrefs.getAccountId());
        httpPost.addHeader("mobileOsVersion", Build.VERSION.RELEASE);
        httpPost.addHeader("mobileModelCode", Build.MODEL);
        httpPost.addHeader("screenHeight", RouteJsonHelper.screenHeight(context) + "");
        httpPost.addHeader("screenWidth", RouteJsonHelper.screenWidth(context) + "");
        httpPost.addHeader("Authorization", "Bearer " + AppPrefs.getAccessToken(context));

        HttpParams httpParams = client.getParams();
        httpParams.setParameter("http.connection.timeout", 10000);
        HttpResponse response = client.execute(httpPost);
        proBody.consumeContent();

        // A non-200 sets the flag to true only when this was the login URL. Example: a 500 from
        // the login URL sets it true, while a 500 from any other URL leaves it false.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            AppPrefs.saveAuthLoginFailed(context, isLoginUrl(requestUrl));
        }
        requestEndMillis = System.currentTimeMillis();
        statusCode = response.getStatusLine().getStatusCode();
        AppPrefs.saveStatusCode(context, statusCode);
        switch (statusCode) {
            case HttpStatus.SC_OK:
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_OK), "");
                strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                break;
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
                String errorResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                // Log in again with the stored auth code and retry the request with the new token
                if (errorResponse != null && errorResponse.contains("Unauthenticated") && !isLoginUrl(requestUrl)) {
                    // A separate list is built because params still holds the caller's form, which
                    // the resend below needs.
                    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                    params1.add(new BasicNameValuePair("emailAddress", AppPrefs.getAccountId()));
                    params1.add(new BasicNameValuePair("authCode", AppPrefs.getAuthCode(context)));
                    String requestUrl1 = ApiEndpoints.getAuthLoginUrl();
                    String strTokenResonse = "";

                    try {
                        // Recursive call into this same method with the login URL, which takes the
                        // non-refresh path guarded above.
                        strTokenResonse = postForm(context, requestUrl1, params1);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    if (strTokenResonse.contains("success")) {
                        Type typeOfObjectsResponse = new TypeToken<BaseResponse<LoginResponse>>() {
                        }.getType();
                        BaseResponse<LoginResponse> loginResponse = new Gson().fromJson(strTokenResonse, typeOfObjectsResponse);
                        if (loginResponse.getData() != null && loginResponse.getData().getToken() != null && retrying.get() == null) {
                            AppPrefs.saveAccessToken(context, loginResponse.getData().getToken());
                            AppPrefs.saveRefreshToken(context, loginResponse.getData().getRefreshToken());
                            retrying.set(Boolean.TRUE);
                            try {
                                // Resends the caller's original params, not the login pair.
                                strResponse = postForm(context, requestUrl, params);
                            } finally {
                                retrying.remove();
                            }
                        } else {
                            strResponse = "{\"message\":\"Unauthenticated\"}";
                        }
                    } else {
                        strResponse = "{\"message\":\"Unauthenticated\"}";
                    }
                }
                break;
            case HttpStatus.SC_BAD_REQUEST:
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_BAD_REQUEST), "");
                // A 400 body is returned to the caller.
                strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                break;
            default:
                try {
                    String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(statusCode), responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
                // Also thrown for an error status from the login URL; the other methods' refresh
                // paths wrap it in another RuntimeException.
                throw new RuntimeException("Request url failed");
        }

        client.getConnectionManager().shutdown();
        return strResponse;
    }

    /**
     * Same flow as post but with HTTP PUT: a JSON body, one resend with the same body after a
     * successful refresh, and an empty string for a 401 or 403 without "Unauthenticated".
     */
    public static String put(Context context, String requestUrl, String requestBody) throws IOException {
        AppPrefs.saveAuthLoginFailed(context, false);
        requestStartMillis = System.currentTimeMillis();
        String strResponse = "";
        int statusCode = 0;

        HttpPut httpPut = new HttpPut(requestUrl);
        HttpEntity proBody = new StringEntity(requestBody, HTTP.UTF_8);
        httpPut.addHeader(HTTP.CONTENT_TYPE, "application/json");
        httpPut.setEntity(proBody);
        DefaultHttpClient client = new DefaultHttpClient();
        SocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        Scheme scheme = new Scheme("https", socketFactory, 443);
        client.getConnectionManager().getSchemeRegistry().register(scheme);
        client.setCookieStore(new PersistentCookieStore(context));
        httpPut.addHeader("mobileOsType", RouteJsonHelper.osType());
        httpPut.addHeader("mobileVersionNum", RouteJsonHelper.appVersionName(context));
        httpPut.addHeader("mobileIdentifyId", RouteJsonHelper.deviceId(context));
        httpPut.addHeader("accountId", AppPrefs.getAccountId());
        httpPut.addHeader("mobileOsVersion", Build.VERSION.RELEASE);
        httpPut.addHeader("mobileModelCode", Build.MODEL);
        httpPut.addHeader("screenHeight", RouteJsonHelper.screenHeight(context) + "");
        httpPut.addHeader("screenWidth", RouteJsonHelper.screenWidth(context) + "");
        httpPut.addHeader("Authorization", "Bearer " + AppPrefs.getAccessToken(context));

        HttpParams httpParams = client.getParams();
        // Uses the same 10 s connect timeout as every other request method.
        httpParams.setParameter("http.connection.timeout", 10000);
        HttpResponse response = client.execute(httpPut);
        proBody.consumeContent();
        requestEndMillis = System.currentTimeMillis();
        statusCode = response.getStatusLine().getStatusCode();
        AppPrefs.saveStatusCode(context, statusCode);

        switch (statusCode) {
            case HttpStatus.SC_OK:
                strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_OK), "");
                break;
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
                // Read before the check because the response entity can be read only once.
                String errorResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                // Log in again with the stored auth code and retry the request with the new token
                if (errorResponse != null && errorResponse.contains("Unauthenticated")) {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("emailAddress", AppPrefs.getAccountId()));
                    params.add(new BasicNameValuePair("authCode", AppPrefs.getAuthCode(context)));
                    String requestUrl1 = ApiEndpoints.getAuthLoginUrl();
                    String strTokenResonse = "";

                    try {
                        // The login goes through postForm even from put, so that inner call also
                        // updates the login-failed flag, the timing fields and the saved status
                        // code.
                        strTokenResonse = postForm(context, requestUrl1, params);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    if (strTokenResonse.contains("success")) {
                        Type typeOfObjectsResponse = new TypeToken<BaseResponse<LoginResponse>>() {
                        }.getType();
                        BaseResponse<LoginResponse> loginResponse = new Gson().fromJson(strTokenResonse, typeOfObjectsResponse);
                        // retrying is checked after the login, so the login call above still runs
                        // even when the resend is then refused.
                        if (loginResponse.getData() != null && loginResponse.getData().getToken() != null && retrying.get() == null) {
                            AppPrefs.saveAccessToken(context, loginResponse.getData().getToken());
                            AppPrefs.saveRefreshToken(context, loginResponse.getData().getRefreshToken());
                            retrying.set(Boolean.TRUE);
                            try {
                                // Recursive put with the original URL and body; its result
                                // replaces this call's result.
                                strResponse = put(context, requestUrl, requestBody);
                            } finally {
                                retrying.remove();
                            }
                        } else {
                            strResponse = "{\"message\":\"Unauthenticated\"}";
                        }
                    } else {
                        strResponse = "{\"message\":\"Unauthenticated\"}";
                    }
                }

                break;
            case HttpStatus.SC_BAD_REQUEST:
                // A 400 body is returned as data.
                strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
                NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(HttpStatus.SC_BAD_REQUEST), "");
                break;
            default:
                try {
                    String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    NetworkLogger.logRequest(context, requestUrl, requestStartMillis, requestEndMillis,  String.valueOf(statusCode), responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
                throw new RuntimeException("Request url failed");
        }

        client.getConnectionManager().shutdown();
        return strResponse;
    }

    /**
     * Compares case-insensitively with the auth login URL and gives false for null. postForm uses
     * it to set the login-failed flag and to skip the refresh.
     */
    public static boolean isLoginUrl(String url) {
        return url != null && url.equalsIgnoreCase(ApiEndpoints.getAuthLoginUrl());
    }

    /**
     * Because && binds tighter than ||, the result is true when url is null, or when it matches
     * none of the four endpoint URLs. Example: the check-version URL in upper case still matches,
     * because the comparison ignores case, and so gives false; any unlisted URL gives true.
     */
    public static boolean isExternalUrl(String url) {
        return url == null
                || !url.equalsIgnoreCase(ApiEndpoints.getLoginUrl())
                && !url.equalsIgnoreCase(ApiEndpoints.getAuthLoginUrl())
                && !url.equalsIgnoreCase(ApiEndpoints.getCheckVersionUrl())
                && !url.equalsIgnoreCase(ApiEndpoints.getForgotPasswordUrl());
    }



    /**
     * False when there is no active network or it is not connected. Both operands are primitive,
     * so the boxed result is never null.
     */
    public static Boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        return info != null && info.isConnected();
    }


}
