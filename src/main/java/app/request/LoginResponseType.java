/*
 * Captures the BaseResponse<LoginResponse> generic type so Gson can parse login responses into it.
 */
package app.request;

import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.LoginResponse;
import com.google.gson.reflect.TypeToken;

public class LoginResponseType extends TypeToken<BaseResponse<LoginResponse>> {
    public LoginResponseType(LoginRetryCallback loginRetryCallback) {
    }
}
