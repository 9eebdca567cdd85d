/*
 * One test of a shared-schedules deep link. A second user logs in and shares a Shanghai–Rotterdam
 * route through plain HTTP calls to the test server. The demo user then signs in, and the launcher
 * is started with a link carrying the share id. The test checks that the id is stored, that the
 * search section shows a result list and that the list loads the shared route.
 */
package com.calrerix.BigSchedules;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static com.calrerix.BigSchedules.ShellSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.endpoints.ApiEndpoints;
import app.reliability.ParentNavFragment;
import app.reliability.SearchResultFragment;
import app.util.AppPrefs;

/** A shared-schedules link opened on a device where the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    /**
     * Sends a form-encoded body and parses the reply as one JSON object; a 4xx or 5xx reply makes
     * getInputStream throw, failing the test.
     */
    static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled and no method set, HttpURLConnection sends the request as a POST
        // once the body is written.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void linkOpensTheSharedResultList() throws Exception {
        TestServer.start();
        // another user shares a route
        String token = post(ApiEndpoints.getLoginUrl(), "emailAddress=chen%40example.com&password=Demo1234&loginFrom=BS_MOBILE")
                .getAsJsonObject("data").get("token").getAsString();
        // One port pair and no carriers; assertions at the end read these origin and destination
        // names back from the app.
        String criteria = "{\"portPairs\":[{\"origin\":{\"id\":\"1001\",\"code\":\"CNSHA\",\"name\":\"Shanghai\",\"fullName\":\"Shanghai, China\"},"
                + "\"destination\":{\"id\":\"2001\",\"code\":\"NLRTM\",\"name\":\"Rotterdam\",\"fullName\":\"Rotterdam, Netherlands\"}}],"
                + "\"carriers\":[],\"searchDurationNo\":2}";
        // The bearer token goes as a form field, not a header; sharedSchedules is a
        // percent-encoded empty JSON array.
        String shareId = post(ApiEndpoints.getShareUrl(), "Authorization=" + URLEncoder.encode("Bearer " + token, "UTF-8")
                + "&criteria=" + URLEncoder.encode(criteria, "UTF-8") + "&sharedSchedules=%5B%5D")
                .getAsJsonObject("data").get("shareId").getAsString();

        // Finishing the signed-in screen leaves the MainActivity that the link opens as the one
        // the test checks.
        TestServer.signIn("demo@example.com", "Demo1234").get().finish();
        Robolectric.buildActivity(BSMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bigschedules://?openShareLink=1&shareId=" + shareId))).setup();
        // Waits until the launcher starts MainActivity and builds it from that intent.
        MainActivity main = open(MainActivity.class).get();
        assertEquals(shareId, AppPrefs.getShareId(RuntimeEnvironment.getApplication()));
        ParentNavFragment search = (ParentNavFragment) main.getSupportFragmentManager().findFragmentByTag("search_group");
        Fragment current = search.getCurrentFragment();
        assertTrue(current instanceof SearchResultFragment);
        SearchResultFragment result = (SearchResultFragment) current;
        // The shared route arrives from the server asynchronously, so the looper runs until the
        // list has it.
        waitFor("the shared schedules", () -> result.sharedPortPairs != null);
        assertEquals("Shanghai", result.sharedPortPairs.get(0).getOrigin().getName());
        assertEquals("Rotterdam", result.sharedPortPairs.get(0).getDestination().getName());
    }
}
