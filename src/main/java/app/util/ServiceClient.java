/*
 * Holds one shared Retrofit client for the log service, built the first time getClient is called
 * and reused afterwards.
 */
package app.util;

import android.os.Build;

import androidx.annotation.RequiresApi;

import app.endpoints.ApiEndpoints;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class ServiceClient {
    public final static ServiceClient instance = new ServiceClient();
    public Retrofit client = null;

    public static ServiceClient getInstance() {
        return instance;
    }

    /**
     * Redirects are not followed, so a 3xx reply reaches the caller unchanged, and both connecting
     * and reading time out after 120 seconds. Bodies are converted with Gson, and lint expects
     * callers to run on API 17 or later.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Retrofit getClient() {
        if (client == null){
            OkHttpClient.Builder builder =  new OkHttpClient.Builder();
            builder.followRedirects(false);
            builder.followSslRedirects(false);
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient okClient = builder.build();
            Retrofit.Builder builderWithUrl = new Retrofit.Builder();
            builderWithUrl.baseUrl(ApiEndpoints.oceanstoreBaseUrl);
            builderWithUrl.client(okClient);
            builderWithUrl.addConverterFactory(GsonConverterFactory.create());
            client = builderWithUrl.build();
        }
        return client;
    }
}
