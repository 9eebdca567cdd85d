package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.device.BackStackFragment;

/** Steps the shell tests share: following the screens the app opens, its dialogs, and waiting with the clock running. */
final class ShellSteps {


    /** The next screen the app starts (waits for it). */
    static Intent started() {
        waitFor("the next screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the next screen the app starts, after checking which one it is. */
    static <T extends Activity> ActivityController<T> open(Class<T> expected) {
        Intent intent = started();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The showing alert dialog with this message (waits for it). */
    static AlertDialog dialog(String message) {
        waitFor("a dialog saying " + message, () -> find(message) != null);
        return find(message);
    }

    /** Replies that arrive after a test has ended may still show dialogs of its screens: only this test's count. */
    static AlertDialog find(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && d.getContext().getApplicationContext() == RuntimeEnvironment.getApplication()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }


    /**
     * Taps the toolbar's menu button and a drawer row, checks the section that shows and that Back goes to it;
     * returns the section's current screen.
     */
    static Fragment section(MainActivity main, int row, Class<? extends Fragment> section) {
        main.menuButton.performClick();
        shadowOf(main.menuListView).populateItems();
        main.menuListView.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment current = main.getCurrentFragment();
        assertEquals(section, current.getClass());
        assertEquals(current, main.backPressHandler);
        return current instanceof BackStackFragment && ((BackStackFragment) current).getBackStackSize() > 0
                ? ((BackStackFragment) current).getCurrentFragment() : current;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
