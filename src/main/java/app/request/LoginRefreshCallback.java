/*
 * Handles the reply to a re-login request. A body containing "success" is parsed with Gson into
 * BaseResponse<LoginResponse>. If that carries a token, both tokens are saved and the original
 * request is resent with the handler's stored URL and parameters; any other reply shows the
 * login-required dialog.
 */
package app.request;

import app.device.RouteJsonHelper;
import app.util.AppPrefs;

import app.callback.ResponseCallback;

import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.LoginResponse;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class LoginRefreshCallback implements ResponseCallback {

    public final ResponseHandler handler;

    public LoginRefreshCallback(ResponseHandler responseHandler) {
        super();
        this.handler = responseHandler;
    }

    @Override
    public void onResponse(String jsonObject) {
        BaseResponse<LoginResponse> loginResponse = null;
        // A plain substring test on the raw body; a null body throws NullPointerException here.
        if(jsonObject.contains(("success"))){
            Type loginResponseToken = new LoginResponseToken(this).getType();
            Gson gson = new Gson();
            loginResponse = gson.fromJson(jsonObject, loginResponseToken);
            // Parsed data without a token falls through to the dialog.
            if(loginResponse.getData() != null && loginResponse.getData().getToken() != null) {
                AppPrefs.saveAccessToken(handler.request.context, loginResponse.getData().getToken());
                AppPrefs.saveRefreshToken(handler.request.context, loginResponse.getData().getRefreshToken());
                handler.request.sendRequest(handler.requestUrl, handler.requestParams);
                return;
            }
        }
        RouteJsonHelper.showLoginRequiredDialog(handler.request.context);
    }
}
