package com.calrerix.BigSchedules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.orhanobut.hawk.Hawk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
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

    /**
     * Signs in the way a returning user does: the terms were accepted on an earlier start, then the login form
     * (LoginActivity) is filled and sent; returns the MainActivity the app opens (its controller, so that a test
     * can pause and resume it under another activity).
     */
    public static ActivityController<MainActivity> signIn(String email, String password) {
        Hawk.put("isFirstTime", false);
        if (!Hawk.contains("touVer")) AppPrefs.saveTouVersion(RuntimeEnvironment.getApplication(), StubServer.TOU_VERSION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Runs the main looper and its clock (the app's own delays) until the condition holds: replies arrive on other threads. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
