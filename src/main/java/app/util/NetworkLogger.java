/*
 * Builds network log records and uploads them to a log service as one encrypted JSON payload.
 * logRequest turns a single request's times, status code and message into a record through
 * buildLogEntity, which adds device, network, time zone and app details, and passes a one-item
 * list to uploadLogs. uploadLogs serializes the list with GsonHelper, encrypts it with AESCBCUtil
 * and posts it asynchronously through the shared Retrofit client from ServiceClient.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import com.calrerix.BigSchedules.entities.NetworkLogEntity;
import com.calrerix.BigSchedules.entities.NetworkLogsBean;
import com.calrerix.BigSchedules.utils.AESCBCUtil;

import app.device.RouteJsonHelper;
import app.endpoints.NetworkLogService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class NetworkLogger {

    /**
     * Generated once when the class loads, so every record from one process carries the same
     * session id.
     */
    public static String sessionId = UUID.randomUUID().toString();

    /**
     * @param api       url
     * @param startTime request start time
     * @param accountId account id, also used as user name
     * @param endTime   request end time
     * @param code      HTTP status code
     * @param message   payload
     */
    public static NetworkLogEntity buildLogEntity(Context context, String api, String startTime, String accountId, String endTime, String code, String message) {
        NetworkLogEntity log = new NetworkLogEntity();
        log.setApi(api);
        log.setStartTime(startTime);
        log.setEndTime(endTime);
        log.setUserId(accountId);
        log.setSessionId(sessionId);
        log.setUserName(accountId);
        log.setAppName("Big Schedules");
        //brand-model-version
        log.setDeviceModel(Build.BRAND + "-" + Build.MODEL + "-" + Build.VERSION.SDK_INT);
        log.setDeviceUUID(AppPrefs.getOrCreateDeviceUuid());

        log.setNetworkType(NetworkUtil.getNetworkType(context));
        //telecom
        log.setTelecom(NetworkUtil.getCarrierName(context));
        //unique guid
        log.setGuid(UUID.randomUUID().toString().replace("-", ""));
        log.setAppVersion(RouteJsonHelper.appVersionName(context));
        // The short name ignores daylight time, and the offset is the raw offset in milliseconds,
        // so UTC+8 gives "28800000".
        log.setTimeZone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        log.setTimeZoneOffset(String.valueOf(TimeZone.getDefault().getRawOffset()));
        //HTTP Status Code
        log.setHttpCode(code);
        log.setPayload(message);
        // Payload size is always sent as an empty string.
        log.setPayloadSize("");
        return log;
    }

    /**
     * upload the network log
     */
    public static void uploadLogs(final List<NetworkLogEntity> logs) {
        // The Retrofit client is created on first use and shared; see ServiceClient.
        NetworkLogService service = ServiceClient.getInstance().getClient().create(NetworkLogService.class);
        String content = null;
        try {
            content = AESCBCUtil.encrypt(GsonHelper.toJson(logs));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        NetworkLogsBean logsBean = new NetworkLogsBean(content);
        Call<ResponseBody> call = service.postNetworkLog(logsBean);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so the
                // list is cleared whenever the server answers; on a network failure it is left as
                // it is.
                logs.clear();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public static void logRequest(Context context, String api, long requestStartTime, long requestEndTime, String code, String message) {
        // Both times are sent as the decimal text of the given longs, and the account id fills
        // both user id and user name.
        NetworkLogEntity logEntity = buildLogEntity(context, api, String.valueOf(requestStartTime), AppPrefs.getAccountId(), String.valueOf(requestEndTime), code, message);
        List<NetworkLogEntity> list = new ArrayList<>();
        list.add(logEntity);
        uploadLogs(list);
    }
}
