/*
 * Handles a login response received during a request retry. A successful response carrying a token
 * saves the access and refresh tokens, then resends the handler's original request with the same
 * URL and params. Any other response shows the login-required dialog.
 */
package app.request;

import app.callback.ResponseCallback;
import app.device.RouteJsonHelper;
import app.util.AppPrefs;

import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.LoginResponse;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class LoginRetryCallback implements ResponseCallback {
    public final ResponseHandler handler;

    public LoginRetryCallback(ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {
        // The body must contain "success" before it is parsed; otherwise it falls through to the
        // login dialog.
        if(response.contains("success")){
            Type type = new LoginResponseType(this).getType();
            Gson gson = new Gson();
            BaseResponse<LoginResponse> resp = gson.fromJson(response, type);
            // A parsed body with no data or no token also ends in the login dialog.
            if(resp.getData() != null && resp.getData().getToken() != null){
                AppPrefs.saveAccessToken(handler.request.context, resp.getData().getToken());
                AppPrefs.saveRefreshToken(handler.request.context, resp.getData().getRefreshToken());

                // Resending through sendRequest re-adds the headers, so Authorization picks up the
                // token just saved.
                handler.request.sendRequest(handler.requestUrl, handler.requestParams);
                return;
            }
        }
        RouteJsonHelper.showLoginRequiredDialog(handler.request.context);
    }
}
