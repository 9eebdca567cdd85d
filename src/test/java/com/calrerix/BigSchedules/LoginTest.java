/*
 * Exercises the login activity of a returning user against the stub server. The @Before step
 * records the first start as done, stores the server's current terms version and builds a fresh
 * LoginActivity. The tests fill the fields and tap login through send. They then check the
 * dialogs, the stored preferences, the activities started and the records the stub server keeps.
 * The cases cover a seeded account, field checks and the captcha, a new account's terms, the
 * register and forgot-password pages, and the two-press Back exit.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static com.calrerix.BigSchedules.ShellSteps.dialog;
import static com.calrerix.BigSchedules.ShellSteps.open;
import static com.calrerix.BigSchedules.ShellSteps.started;
import static com.calrerix.BigSchedules.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import stubserver.StubServer;

/** The login screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    Application app;
    LoginActivity login;

    @Before
    public void returningUser() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        BSApplication.favoriteDialogOpen = false;
        // With isFirstTime stored false in Hawk, the start counts as a return visit rather than a
        // first start.
        Hawk.put("isFirstTime", false);
        // The local terms version matches the server's. Whether terms are still asked depends on
        // the account, as the new-account test shows.
        AppPrefs.saveTouVersion(app, StubServer.TOU_VERSION);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * send only fills the two fields and taps login. Each caller checks the outcome itself through
     * dialog, open or started.
     */
    void send(String email, String password) {
        login.usernameField.setText(email);
        login.passwordField.setText(password);
        login.loginButton.performClick();
    }

    @Test
    public void seededAccountLogsInAndOpensTheMainScreen() {
        send("demo@example.com", "Demo1234");
        // the account's terms are accepted: the main screen follows at once
        open(MainActivity.class);
        assertTrue(AppPrefs.isUserLoggedIn(app));
        // The login must store both a non-empty access token and an auth code. SessionTest relies
        // on the auth code to renew an expired token.
        assertFalse(AppPrefs.getAccessToken(app).isEmpty());
        assertFalse(AppPrefs.getAuthCode(app).isEmpty());
        assertEquals("demo@example.com", AppPrefs.getAccountId());
        assertEquals("Demo User", AppPrefs.getDisplayName(app));
        // The seeded demo account is a free account unless a test changes it on the stub server.
        assertEquals("FREE", AppPrefs.getUserType(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void formRefusesEmptyFieldsShowsTheServersCodeThenTheCaptcha() {
        // Every refused try raises a dialog that is dismissed with its positive button before the
        // next try is sent.
        send("", "");
        dialog(text(R.string.login_username_mandatory)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A password of a single space is refused as missing, just like an empty one.
        send("demo@example.com", " ");
        dialog(text(R.string.login_password_mandatory)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        send("demo@example.com", "wrong");
        // A wrong password reaches the server. The server's code, USER_LOGIN_FAILED, is formatted
        // into the common error message.
        dialog(String.format(text(R.string.common_error_with_code), "USER_LOGIN_FAILED"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(AppPrefs.isUserLoggedIn(app));

        // the fourth try shows the captcha page first; the page hands its token back through a capture_token address
        send("demo@example.com", "Demo1234");
        assertTrue(login.captureDialog.isShowing());
        assertEquals("file:///android_asset/www/view/capture.html", shadowOf(login.captureWebView).getLastLoadedUrl());
        // The test plays the captcha page by handing the web client a capture_token address. The
        // dialog must close and the login go on to the main screen.
        shadowOf(login.captureWebView).getWebViewClient()
                .shouldOverrideUrlLoading(login.captureWebView, "file:///android_asset/www/view/capture_token.html?token=k7m2p");
        assertFalse(login.captureDialog.isShowing());
        open(MainActivity.class);
    }

    @Test
    public void newAccountAcceptsItsTermsAfterLogin() {
        // This account has not accepted the terms yet, so the login starts the terms screen for a
        // result instead of the main screen.
        send("newuser@example.com", "Welcome1");
        Intent request = started();
        assertEquals(TOUFirstStartActivity.class.getName(), request.getComponent().getClassName());
        TOUFirstStartActivity tou = Robolectric.buildActivity(TOUFirstStartActivity.class, request).setup().get();
        assertEquals(ApiEndpoints.baseUrl + "/tou.htm", shadowOf(tou.webView).getLastLoadedUrl());

        tou.acceptbtn.performClick();
        StubServer.User user = StubServer.user("newuser@example.com");
        // Acceptance completes asynchronously, so the wait covers both the screen finishing and
        // the server recording the contract.
        waitFor("the acceptance", () -> tou.isFinishing() && user.contractRecorded);
        assertEquals(StubServer.TOU_VERSION, user.acceptedTouVersion);
        // The two activities were built separately, so the terms screen's result code is handed
        // back to the login by hand, with the same request intent.
        shadowOf(login).receiveResult(request, shadowOf(tou).getResultCode(), null);
        open(MainActivity.class);
    }

    @Test
    public void registerPageAndForgotPassword() {
        login.registerButton.performClick();
        RegisterActivity register = open(RegisterActivity.class).get();
        assertEquals(ApiEndpoints.getRegisterUrl() + "?lang=en-US", shadowOf(register.webView).getLastLoadedUrl());
        // other links of the page open outside the app
        assertTrue(shadowOf(register.webView).getWebViewClient().shouldOverrideUrlLoading(register.webView, ApiEndpoints.getFaqUrl()));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        register.closeButton.performClick();
        assertTrue(register.isFinishing());

        login.forgetPasswordButton.performClick();
        ForgetPasswordActivity forgot = open(ForgetPasswordActivity.class).get();
        // Submitting with no email shows the same username-mandatory message as the login form.
        forgot.submitButton.performClick();
        dialog(text(R.string.login_username_mandatory)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        forgot.emailField.setText("demo@example.com");
        forgot.submitButton.performClick();
        waitFor("the reset result", () -> text(R.string.forget_password_sent).equals(forgot.resultText.getText().toString()));
        // The stub server keeps the mails it would send. Its first entry must be a password reset
        // addressed to the demo account.
        assertEquals("passwordReset", StubServer.outbox().get(0).get("type"));
        assertEquals("demo@example.com", StubServer.outbox().get(0).get("to"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The static flag and the killed-process record are reset so that earlier presses cannot
        // count toward this exit.
        LoginActivity.backPressedOnce = false;
        ShadowProcess.clearKilledProcesses();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        login.dispatchKeyEvent(back);
        assertEquals("Click again to exit the app.", ShadowToast.getTextOfLatestToast());
        // After 2100 ms, the two-second window has passed, so the second press only starts over.
        // The third press comes 1500 ms later, inside the new window, and exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        login.dispatchKeyEvent(back);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        login.dispatchKeyEvent(back);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
