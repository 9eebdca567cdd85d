/*
 * Fixes BaseResponse<LoginResponse> as a TypeToken subclass so getType() gives Gson the full
 * parameterized type at runtime.
 */
package app.request;

import com.calrerix.BigSchedules.entities.BaseResponse;
import com.calrerix.BigSchedules.entities.login.LoginResponse;
import com.google.gson.reflect.TypeToken;

public class LoginResponseToken extends TypeToken<BaseResponse<LoginResponse>> {

    public LoginResponseToken(LoginRefreshCallback loginRefreshCallback) {
        super();
    }

}
