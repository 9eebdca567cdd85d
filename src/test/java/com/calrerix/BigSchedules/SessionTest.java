/*
 * Covers the demo account's session after login. Each test starts the stub server and signs in. It
 * then changes state on the stub server or in stored preferences and drives the main activity. The
 * expected results are: a changed user type forces a new login once the screen regains focus; an
 * expired access token is renewed from the stored auth code; a server-side logout ends on the
 * login screen; a reset terms version opens the terms screen when a new main screen starts; and
 * the background toast appears once no screen shows.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static com.calrerix.BigSchedules.ShellSteps.dialog;
import static com.calrerix.BigSchedules.ShellSteps.open;
import static com.calrerix.BigSchedules.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import app.endpoints.ApiEndpoints;
import app.ui.settings.SettingsGroupFragment;
import app.ui.settings.SettingsMainFragment;
import app.util.AppPrefs;
import stubserver.StubServer;

/**
 * The signed-in session: account terms on a new start, user type check on becoming visible, renewal after
 * Unauthenticated, background toast.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void signedIn() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        controller = TestServer.signIn("demo@example.com", "Demo1234");
        main = controller.get();
    }

    @Test
    public void changedUserTypeSendsTheUserToLogIn() {
        // the account's type changed on the server since the login
        StubServer.user("demo@example.com").userType = "PAID";
        // Pausing, resuming and regaining window focus reproduce the screen becoming visible
        // again, which is when the type stored at login is compared with the server's.
        controller.pause().resume().windowFocusChanged(true);
        dialog(text(R.string.login_required)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Confirming the dialog clears the local session: the logged-in flag is false and the
        // stored access token is empty.
        assertFalse(AppPrefs.isUserLoggedIn(app));
        assertEquals("", AppPrefs.getAccessToken(app));
    }

    @Test
    public void expiredTokenIsRenewedWithTheStoredAuthCode() {
        // the server no longer accepts the stored access token
        AppPrefs.saveAccessToken(app, "expired");
        // Opening settings sends a request with the rejected token. The account name can only
        // appear after a renewal succeeds, which also stores a new token.
        SettingsMainFragment settings = (SettingsMainFragment) ShellSteps.section(main, 5, SettingsGroupFragment.class);
        waitFor("the account name", () -> "Demo User".equals(settings.accountText.getText().toString()));
        assertNotEquals("expired", AppPrefs.getAccessToken(app));
    }

    @Test
    public void failedRenewalAsksToLogInAgain() throws Exception {
        // the session and its auth code ended elsewhere (log out on the server)
        HttpURLConnection logout = (HttpURLConnection) new URL(ApiEndpoints.getLogoutUrl()).openConnection();
        // The logout uses the current token, and the 200 confirms that the server ended the
        // session together with its auth code.
        logout.setRequestProperty("Authorization", "Bearer " + AppPrefs.getAccessToken(app));
        assertEquals(200, logout.getResponseCode());
        // Opening settings now fails both the request and the renewal, so the app asks to log in
        // again.
        ShellSteps.section(main, 5, SettingsGroupFragment.class);
        dialog(text(R.string.login_required)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountTermsChangedSinceAreAcceptedWhenTheMainScreenStarts() {
        // the account's accepted terms version was reset on the server since the login
        StubServer.User user = StubServer.user("demo@example.com");
        user.acceptedTouVersion = null;
        // A fresh main activity stands for a new start. Its startup compares the account's
        // accepted version with the server's and opens the terms screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        TOUFirstStartActivity tou = open(TOUFirstStartActivity.class).get();
        assertTrue(tou.fromTou);
        tou.acceptbtn.performClick();
        waitFor("the acceptance", () -> tou.isFinishing() && user.contractRecorded);
        assertEquals(StubServer.TOU_VERSION, user.acceptedTouVersion);
    }

    @Test
    public void hidingEveryScreenShowsTheBackgroundToast() {
        // Pausing and then stopping the only main screen leaves the app with no screen showing.
        controller.pause().stop();
        // what the system tells the application once none of its screens shows
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(text(R.string.APP_BACKGROUND), ShadowToast.getTextOfLatestToast());
    }
}
