/*
 * Robolectric tests of start-up against the test server, which a @Before method starts fresh for
 * each test. The launcher BSMainActivity is built and the screen it starts is read. It goes to
 * maintenance when the server says so; otherwise it routes by the first-run flag, the stored terms
 * version and the login flag. Other tests cover accepting the terms on a first run, the upgrade
 * alert at start and on resume, newer terms when signing in, and how version strings compare.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.ShellSteps.dialog;
import static com.calrerix.BigSchedules.ShellSteps.open;
import static com.calrerix.BigSchedules.ShellSteps.started;
import static com.calrerix.BigSchedules.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import stubserver.StubServer;

/** The launcher's routing, the version and terms check at start and on resume, the first-run terms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    /**
     * Builds the launcher and returns only the class name of the screen it starts; that screen is
     * not built.
     */
    static String launch() {
        Robolectric.buildActivity(BSMainActivity.class).setup();
        return started().getComponent().getClassName();
    }

    @Test
    public void launcherRoutesByMaintenanceAndStoredState() throws Exception {
        // Restarts the server in maintenance mode, replacing the one started in @Before.
        TestServer.start(true);
        Robolectric.buildActivity(BSMainActivity.class).setup();
        MaintenanceActivity maintenance = open(MaintenanceActivity.class).get();
        assertEquals(ApiEndpoints.getMaintenanceUrl(), shadowOf(maintenance.webView).getLastLoadedUrl());

        // A normal server again; start points the app's endpoints at its new port.
        TestServer.start(false);
        // terms accepted on an earlier start, not logged in
        Hawk.put("isFirstTime", false);
        AppPrefs.saveTouVersion(RuntimeEnvironment.getApplication(), StubServer.TOU_VERSION);
        assertEquals(LoginActivity.class.getName(), launch());
        AppPrefs.saveUserLoggedIn(RuntimeEnvironment.getApplication(), true);
        assertEquals(MainActivity.class.getName(), launch());
        // first run whose terms version is already current still shows the terms first
        Hawk.put("isFirstTime", true);
        // With first run set, the terms open even though the stored version matches the server's.
        assertEquals(TOUFirstStartActivity.class.getName(), launch());
    }

    @Test
    public void firstRunAcceptsTheTermsThenLogsIn() {
        Robolectric.buildActivity(BSMainActivity.class).setup();
        TOUFirstStartActivity tou = open(TOUFirstStartActivity.class).get();
        assertEquals(ApiEndpoints.baseUrl + "/tou.htm", shadowOf(tou.webView).getLastLoadedUrl());
        // the launcher stops at the terms: nothing else opens behind them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // open() already took the terms intent, so any other started screen would show up here
        // after two seconds of app delays.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Accepting clears the first-run flag, stores the server's terms version, finishes the
        // screen and starts the login screen.
        tou.acceptbtn.performClick();
        assertFalse(Hawk.get("isFirstTime", true));
        assertEquals(StubServer.TOU_VERSION, AppPrefs.getTouVersion(tou));
        assertTrue(tou.isFinishing());
        Intent next = started();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void olderAppIsAskedToUpgradeAtStartAndOnResume() {
        StubServer.expectedVersion = "1.1";
        BSApplication.favoriteDialogOpen = false;
        Hawk.put("isFirstTime", false);
        AppPrefs.saveTouVersion(RuntimeEnvironment.getApplication(), StubServer.TOU_VERSION);
        Robolectric.buildActivity(BSMainActivity.class).setup();
        // The alert text has the server's required version filled in, e.g. "1.1".
        String alert = String.format(text(R.string.app_version_alert), "1.1");
        // "later" goes on to the next screen
        dialog(alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        // coming back to the login screen checks again; "upgrade" opens the server's address
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Takes the login screen through stop, restart and resume, so the check that runs on
        // resume asks again.
        login.pause().stop().restart().start().resume();
        // In this alert the negative button upgrades: it opens the server's address in an
        // ACTION_VIEW intent.
        dialog(alert).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent upgrade = started();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals(ApiEndpoints.baseUrl + "/mobile/faq", upgrade.getDataString());
    }

    @Test
    public void newerTermsOpenWhenTheMainScreenResumes() {
        // the terms version stored on this device is older than the server's
        AppPrefs.saveTouVersion(RuntimeEnvironment.getApplication(), "0");
        TestServer.signIn("demo@example.com", "Demo1234");
        Intent tou = started();
        assertEquals(TOUFirstStartActivity.class.getName(), tou.getComponent().getClassName());
        // The terms screen gets the server's version and page address as intent extras.
        assertEquals(StubServer.TOU_VERSION, tou.getStringExtra("touVer"));
        assertEquals(ApiEndpoints.baseUrl + "/tou.htm", tou.getStringExtra("touUrl"));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so "1.10" beats "1.9", and a missing part counts as zero, so
        // "1.2" equals "1.2.0".
        assertEquals(1, RouteJsonHelper.compareVersions("1.10", "1.9"));
        assertEquals(0, RouteJsonHelper.compareVersions("1.2", "1.2.0"));
        assertEquals(-1, RouteJsonHelper.compareVersions("1.0.0", "1.0.1"));
        assertEquals(1, RouteJsonHelper.compareVersions("2.0", "1.99"));
    }
}
