package com.calrerix.BigSchedules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.endpoints.ApiEndpoints;
import stubserver.StubServer;

/** Starts the replacement server in-process (fresh state) and points the app's ApiEndpoints host fields at it. */
public final class TestServer {

    public static void start() throws Exception {
        start(false);
    }

    public static void start(boolean maintenance) throws Exception {
        StubServer.start(0, 0, maintenance);
        String base = "http://127.0.0.1:" + StubServer.getHttpPort();
        ApiEndpoints.baseUrl = base;
        ApiEndpoints.mobileBaseUrl = base;
        ApiEndpoints.apisBaseUrl = base;
        ApiEndpoints.socketUrl = "http://127.0.0.1:" + StubServer.getSocketPort();
        ApiEndpoints.wwwHost = "127.0.0.1";
        ApiEndpoints.oceanstoreBaseUrl = base + "/store_prs/external/api/";
    }

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
