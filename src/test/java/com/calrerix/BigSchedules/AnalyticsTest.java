/*
 * Checks the analytics section of a paid account. The test turns the stub account into a paid one
 * holding the reliability analytics product, signs in, and then posts one favourite route directly
 * to the favourites endpoint. It then opens drawer row 4. The subscriptions list must show that
 * route by its template name. Tapping it must open the carrier performance page for the route's
 * port pair, and Back must return to the list.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static com.calrerix.BigSchedules.ShellSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.analytics.CarrierPerformanceFragment;
import app.analytics.NewsGroupFragment;
import app.analytics.SubscriptionsFragment;
import app.device.BackStackFragment;
import app.endpoints.ApiEndpoints;
import app.util.AppPrefs;
import stubserver.StubServer;

/** The analytics section of a subscriber (the free user's subscribe page is in DrawerTest). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void subscriberListsTheSubscriptionsAndOpensACarriersPerformance() throws Exception {
        // The stub account is changed after the server starts and before signing in, so the
        // account is already paid at login. SessionTest shows that a type change after login sends
        // the user back to the login screen.
        TestServer.start();
        // the account holds the reliability analytics product: made so by the test alone
        StubServer.User user = StubServer.user("demo@example.com");
        user.userType = "PAID";
        user.paidProducts.add("RELIABILITY_ANALYTICS_PRODUCT");
        MainActivity main = TestServer.signIn("demo@example.com", "Demo1234").get();
        // a favourite route saved on the account earlier
        HttpURLConnection save = (HttpURLConnection) new URL(ApiEndpoints.getFavoritesUrl()).openConnection();
        save.setDoOutput(true);
        // The Bearer header reuses the access token that signIn stored, so this request only works
        // after the sign-in above.
        save.setRequestProperty("Authorization", "Bearer " + AppPrefs.getAccessToken(RuntimeEnvironment.getApplication()));
        save.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = save.getOutputStream()) {
            out.write(("{\"templateName\":\"Asia - Europe\",\"portPairs\":[{\"origin\":{\"code\":\"CNSHA\",\"name\":\"Shanghai\"},"
                    + "\"destination\":{\"code\":\"NLRTM\",\"name\":\"Rotterdam\"}}]}").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 means the server holds the route before the list is opened. Without it, the wait
        // below would run out with no row.
        assertEquals(200, save.getResponseCode());

        SubscriptionsFragment list = (SubscriptionsFragment) ShellSteps.section(main, 4, NewsGroupFragment.class);
        assertEquals(text(R.string.analytics_carrier_performance), main.titleText.getText().toString());
        // The list fills asynchronously. Waiting for exactly one row rules out both an empty list
        // and a route that was stored twice.
        waitFor("the subscriptions", () -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);
        // Robolectric does not lay out ListView rows by itself. populateItems creates the child
        // views so that getChildAt(0) returns a row.
        shadowOf(list.listView).populateItems();
        assertEquals("Asia - Europe", ((TextView) list.listView.getChildAt(0).findViewById(R.id.group_name_txt)).getText().toString());

        shadowOf(list.listView).performItemClick(0);
        // Idling the main looper runs the pending fragment change that the item click started.
        shadowOf(Looper.getMainLooper()).idle();
        CarrierPerformanceFragment page = (CarrierPerformanceFragment) ((BackStackFragment) main.getCurrentFragment()).getCurrentFragment();
        assertEquals("Shanghai to Rotterdam", page.originDestinationLabel.getText().toString());
        // The expected criteria reuse the saved port pair, but with fullName instead of name and
        // with destination before origin. The string is URL-encoded as UTF-8 and passed with
        // locale en-US to the analytics URL builder. The loaded URL must match it exactly, so key
        // order and spelling both count.
        String criteria = URLEncoder.encode("{\"destination\":{\"code\":\"NLRTM\",\"fullName\":\"Rotterdam\"},"
                + "\"origin\":{\"code\":\"CNSHA\",\"fullName\":\"Shanghai\"}}", "utf-8");
        assertEquals(ApiEndpoints.getReliabilityAnalyticsUrl(criteria, "en-US"), shadowOf(page.webView).getLastLoadedUrl());
        main.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((BackStackFragment) main.getCurrentFragment()).getCurrentFragment() instanceof SubscriptionsFragment);
    }
}
