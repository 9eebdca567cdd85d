/*
 * Checks the upgrade page that a signed-in free user gets by touching the week spinner on the
 * search page. The shared helper starts the stub server, signs in, opens drawer row 1 and touches
 * the spinner. It then expects PaidForAdvanceActivity to load the subscribe address tagged
 * fromChannel=SS. Each test leaves the page a different way, through the fail link, the Back key
 * or the page's go-to-login link, and checks that the activity finishes.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.ShellSteps.dialog;
import static com.calrerix.BigSchedules.ShellSteps.open;
import static com.calrerix.BigSchedules.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.endpoints.ApiEndpoints;
import app.reliability.ParentNavFragment;

/** The premium upgrade page a free user meets at the search's week choice. */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeTest {

    PaidForAdvanceActivity openFromTheWeekChoice() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn("demo@example.com", "Demo1234").get();
        // A single ACTION_DOWN at (0, 0) is enough to open the upgrade page; no ACTION_UP follows.
        ShellSteps.section(main, 1, ParentNavFragment.class).getView().findViewById(R.id.spinner)
                .dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        PaidForAdvanceActivity upgrade = open(PaidForAdvanceActivity.class).get();
        assertEquals(text(R.string.subscribe_title), upgrade.titleText.getText().toString());
        // The fromChannel=SS parameter is what separates this entry from the analytics section's
        // subscribe page, which loads the bare address.
        assertEquals(ApiEndpoints.getSubscribeUrl() + "?fromChannel=SS", shadowOf(upgrade.webView).getLastLoadedUrl());
        return upgrade;
    }

    @Test
    public void failLinkCancels() throws Exception {
        PaidForAdvanceActivity upgrade = openFromTheWeekChoice();
        // the page's "Back" link after a failed or abandoned payment
        shadowOf(upgrade.webView).getWebViewClient().shouldOverrideUrlLoading(upgrade.webView, "bigschedules://payment?status=fail");
        assertTrue(upgrade.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
    }

    @Test
    public void backLeavesThePage() throws Exception {
        PaidForAdvanceActivity upgrade = openFromTheWeekChoice();
        // A full key press, down and then up, is dispatched.
        upgrade.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        upgrade.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void goToLoginLinkAsksToLogIn() throws Exception {
        PaidForAdvanceActivity upgrade = openFromTheWeekChoice();
        WebViewClient page = shadowOf(upgrade.webView).getWebViewClient();
        // The go-to-login link asks for confirmation first. Confirming opens LoginActivity and
        // finishes the upgrade page.
        page.shouldOverrideUrlLoading(upgrade.webView, "bigschedules://?action=goToLogin");
        dialog(text(R.string.login_required)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(LoginActivity.class);
        assertTrue(upgrade.isFinishing());
    }
}
