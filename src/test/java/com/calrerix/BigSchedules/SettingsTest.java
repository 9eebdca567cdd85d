/*
 * Robolectric tests of the settings section, run against the in-process test server. Each test
 * starts a fresh server in the @Before method, signs in the demo user and opens drawer row 5,
 * which must show the settings group. They then check the account and version texts and the web
 * page each row opens, a language saved from the profile page, and log out. The page helper taps a
 * row and checks the address and title the app shows before the test goes on.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static com.calrerix.BigSchedules.ShellSteps.dialog;
import static com.calrerix.BigSchedules.ShellSteps.open;
import static com.calrerix.BigSchedules.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import app.device.BackStackFragment;
import app.endpoints.ApiEndpoints;
import app.ui.settings.SettingWebFragment;
import app.ui.settings.SettingsGroupFragment;
import app.ui.settings.SettingsMainFragment;
import app.util.AppPrefs;

/** The settings section: account, version, web pages, language change and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context under which the app's stored preferences are read back.
     */
    Application app;
    MainActivity main;
    SettingsMainFragment settings;

    @Before
    public void signedInOnSettings() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // signIn returns an already set-up controller, so get() gives the live MainActivity.
        main = TestServer.signIn("demo@example.com", "Demo1234").get();
        // section returns the group's top screen when its back stack is not empty, otherwise the
        // group itself; this cast expects the main settings screen either way.
        settings = (SettingsMainFragment) ShellSteps.section(main, 5, SettingsGroupFragment.class);
    }

    /** Taps a settings row; returns the web page it opens after checking its address and title. */
    SettingWebFragment page(View row, String url, int title) {
        row.performClick();
        // Runs the posted fragment transaction so that the new page is the group's current screen
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen's current fragment is the settings group; its own current fragment is
        // the page just pushed.
        SettingWebFragment page = (SettingWebFragment) ((BackStackFragment) main.getCurrentFragment()).getCurrentFragment();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(text(title), main.titleText.getText().toString());
        return page;
    }

    @Test
    public void accountVersionAndTheWebPages() {
        // The account name comes from a server reply on another thread, so the looper is run until
        // the text matches.
        waitFor("the account name", () -> "Demo User".equals(settings.accountText.getText().toString()));
        assertEquals("1.0.0", settings.versionText.getText().toString());

        // The profile, contact and FAQ addresses carry the current language as lang=en-US; the
        // terms and privacy addresses carry none.
        page(settings.profileLayout, ApiEndpoints.getMobileProfileUrl() + "?lang=en-US", R.string.settings_user_profile);
        main.backButton.performClick();
        page(settings.termsLayout, ApiEndpoints.getTermsUrl(), R.string.settings_terms_conditions);
        main.backButton.performClick();
        page(settings.privacyLayout, ApiEndpoints.getPssUrl(), R.string.settings_privacy_security);
        main.backButton.performClick();
        page(settings.contactLayout, ApiEndpoints.getContactUsUrl() + "?lang=en-US", R.string.settings_contact_us);
        main.backButton.performClick();
        page(settings.faqLayout, ApiEndpoints.getFaqUrl() + "?lang=en-US", R.string.settings_faq);
        main.backButton.performClick();
        // No later page() call idles the looper after this last Back, so it is run here before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.settings_title), main.titleText.getText().toString());
    }

    @Test
    public void languageSavedOnTheProfilePageReachesTheScreens() {
        SettingWebFragment profile = page(settings.profileLayout, ApiEndpoints.getMobileProfileUrl() + "?lang=en-US", R.string.settings_user_profile);
        // A one-element array lets the anonymous observer set a flag that the test reads, since
        // captured locals must be effectively final.
        boolean[] drawerRefreshed = {false};
        main.menuAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                drawerRefreshed[0] = true;
            }
        });
        // saving the profile form leads the page to .../saveUserProfile?lang=<language>
        shadowOf(profile.webView).getWebViewClient().shouldOverrideUrlLoading(profile.webView,
                ApiEndpoints.getMobileProfileUrl() + "/saveUserProfile?lang=zh-CN");
        shadowOf(Looper.getMainLooper()).idle();
        // The language from the address is stored, applied to the activity's locale and used to
        // rebuild the page's address.
        assertEquals("zh-CN", AppPrefs.getLanguage(app));
        assertEquals(Locale.SIMPLIFIED_CHINESE, main.getResources().getConfiguration().locale);
        assertEquals(ApiEndpoints.getMobileProfileUrl() + "?lang=zh-CN", profile.url);
        // the main screen refreshed its drawer labels, the settings group its page
        assertTrue(drawerRefreshed[0]);
        assertTrue(profile.loaded);
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() throws Exception {
        // Read before logging out, because logging out clears the stored session.
        String token = AppPrefs.getAccessToken(app);
        settings.logoutLayout.performClick();
        // In this dialog the negative button is the one that logs out.
        dialog(text(R.string.settings_logout_alert)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the next started screen and fails unless it is the login screen.
        open(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(AppPrefs.isUserLoggedIn(app));
        assertEquals("", AppPrefs.getUserType(app));
        // the server no longer knows the session
        HttpURLConnection profile = (HttpURLConnection) new URL(ApiEndpoints.getProfileUrl()).openConnection();
        profile.setRequestProperty("Authorization", "Bearer " + token);
        // A 401 for the old token shows that the log out reached the server as well.
        assertEquals(401, profile.getResponseCode());
    }
}
