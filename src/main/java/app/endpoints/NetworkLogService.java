/*
 * Declares a Retrofit call that POSTs a NetworkLogsBean body to newApiLog and returns the raw
 * response body.
 */
package app.endpoints;

import com.calrerix.BigSchedules.entities.NetworkLogsBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface NetworkLogService {

    @POST("newApiLog")
    Call<ResponseBody> postNetworkLog(@Body NetworkLogsBean networkLogsBean);
}
