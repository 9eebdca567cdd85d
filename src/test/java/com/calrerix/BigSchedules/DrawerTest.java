/*
 * Drives the main screen of a signed-in free account through its drawer, toolbar, Back handling
 * and rotation. Before each test, the stub server starts and the demo account signs in. The tests
 * then open sections by drawer row number through ShellSteps and check which fragment is current
 * and what the toolbar title shows. One test steps Back inside settings and then through the
 * two-press exit at its root. Another feeds landscape and portrait configurations to the activity
 * and checks the drawer lock mode.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.analytics.NewsGroupFragment;
import app.analytics.SubscribeWebFragment;
import app.device.BackStackFragment;
import app.endpoints.ApiEndpoints;
import app.reliability.ParentNavFragment;
import app.reliability.SearchMainFragment;
import app.ui.settings.SettingsGroupFragment;
import app.ui.settings.SettingsMainFragment;
import app.ui.vesselwatchlist.WatchListFreeFragment;
import app.ui.vesselwatchlist.WatchListGroupFragment;
import lib.app.core.fragment.news.NewsListFragment;

/** The main screen's drawer, toolbar, Back and rotation, and the free analytics page. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void signedIn() throws Exception {
        TestServer.start();
        // The flag is static on BSApplication, so a value left by an earlier test in the same
        // process would otherwise carry into this sign-in.
        BSApplication.favoriteDialogOpen = false;
        controller = TestServer.signIn("demo@example.com", "Demo1234");
        main = controller.get();
    }

    /**
     * Opens drawer row `row` and returns the page shown inside it. `section` is the container type
     * expected at that row. In these tests, rows 1 to 5 are search, watch list, news, analytics
     * and settings.
     */
    Fragment tap(int row, Class<? extends Fragment> section) {
        return ShellSteps.section(main, row, section);
    }

    String title() {
        return main.titleText.getText().toString();
    }

    @Test
    public void eachRowOpensItsSectionWithItsToolbar() {
        // Row 1's container is a ParentNavFragment, but the returned page is the search page
        // inside it. Row 2 likewise yields the free watch list inside its group fragment.
        assertEquals(SearchMainFragment.class, tap(1, ParentNavFragment.class).getClass());

        assertEquals(WatchListFreeFragment.class, tap(2, WatchListGroupFragment.class).getClass());

        NewsListFragment news = (NewsListFragment) tap(3, NewsListFragment.class);
        assertEquals(text(R.string.main_news), title());
        assertEquals(View.VISIBLE, main.menuButton.getVisibility());
        // The news page loads the messages address with a lang parameter of en-US.
        assertEquals(ApiEndpoints.getMessagesUrl() + "?lang=en-US", shadowOf(news.webView).getLastLoadedUrl());

        // a free user gets the subscribe page in the analytics section
        SubscribeWebFragment subscribe = (SubscribeWebFragment) tap(4, NewsGroupFragment.class);
        assertEquals(text(R.string.subscribe_title), title());
        assertEquals(ApiEndpoints.getSubscribeUrl(), shadowOf(subscribe.webView).getLastLoadedUrl());

        // After this tap, the title is the settings title, which the reopened news section must
        // replace with its own.
        assertEquals(SettingsMainFragment.class, tap(5, SettingsGroupFragment.class).getClass());
        assertEquals(text(R.string.settings_title), title());

        // back to a section already opened: it is shown again with its own toolbar
        tap(3, NewsListFragment.class);
        assertEquals(text(R.string.main_news), title());
    }

    @Test
    public void backInsideASectionThenTwiceAtItsRootExits() {
        tap(5, SettingsGroupFragment.class);
        ((SettingsMainFragment) ((BackStackFragment) main.getCurrentFragment()).getCurrentChild()).termsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.settings_terms_conditions), title());
        assertEquals(View.VISIBLE, main.backButton.getVisibility());
        main.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from a child page pops to the section root and restores the section's title,
        // without leaving the section.
        assertEquals(SettingsMainFragment.class, ((BackStackFragment) main.getCurrentFragment()).getCurrentChild().getClass());
        assertEquals(text(R.string.settings_title), title());

        // The exit flag and Robolectric's record of killed processes live for the whole process,
        // so both are reset before the presses are counted.
        BackStackFragment.exitPrompted = false;
        ShadowProcess.clearKilledProcesses();
        main.onBackPressed();
        // At the section root, the first Back shows the toast and does nothing else.
        assertEquals("Click again to exit the app.", ShadowToast.getTextOfLatestToast());
        // The 2100 ms wait goes just past the two-second window. The second press therefore starts
        // over and must not kill the process, while the third press, sent at once, does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void rotationReachesTheConfigurationHandler() {
        // MainActivity declares orientation and screen size changes in its manifest entry: the system hands them to
        // onConfigurationChanged and keeps the activity
        RuntimeEnvironment.setQualifiers("+land");
        // The handler is called directly with the new configuration. Landscape must lock the
        // drawer closed, and portrait must unlock it again.
        main.onConfigurationChanged(main.getResources().getConfiguration());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(Gravity.LEFT));
        RuntimeEnvironment.setQualifiers("+port");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(Gravity.LEFT));
    }
}
