package app.util;

import android.os.Build;

import androidx.annotation.RequiresApi;

import app.endpoints.ApiEndpoints;

import d.b0;

import g.u;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide holder of one lazily built client for oceanstoreBaseUrl.
 */
public class ServiceClient {
    public final static ServiceClient instance = new ServiceClient();
    public u client = null;

    public static ServiceClient getInstance() {
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public u getClient() {
        // Built on the first call and reused afterwards. The base URL is read only at that point.
        if (client == null){
            b0.b_2 builder =  new b0.b_2();
            builder.d(false);
            builder.e(false);
            builder.g(120, TimeUnit.SECONDS);
            builder.b(120, TimeUnit.SECONDS);
            b0 okClient = builder.a();
            u.b_2 builderWithUrl = new u.b_2();
            builderWithUrl.b(ApiEndpoints.oceanstoreBaseUrl);
            builderWithUrl.f(okClient);
            builderWithUrl.a(g.z.a.a_2.f());
            client = builderWithUrl.d();
        }
        return client;
    }
}
