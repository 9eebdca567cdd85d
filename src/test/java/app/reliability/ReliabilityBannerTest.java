/*
 * Robolectric test that searches as a free user and checks the result screen's reliability banner.
 * The banner web view must load the server's banner address with an en-US language parameter and
 * be visible. A tap on it must bring up the reliability screen. The static helper finds that
 * screen's web view by walking its view tree. The page that web view last loaded must be the
 * top-carriers address for the searched pair, and fetching it must return text naming the route
 * and a carrier.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrerix.BigSchedules.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.endpoints.ApiEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ReliabilityBannerTest {

    /**
     * Depth-first: returns v itself if it is a WebView, else the first WebView found among its
     * children in child order. Returns null when the subtree holds none, including when v is null,
     * since instanceof is false for null.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /** The result list's banner shows the server's reliability banner; tapping it opens the top carriers page for a free user. */
    @Test
    public void bannerOpensTheTopCarriersPage() throws Exception {
        SearchResultFragment result = ResultSteps.search("demo@example.com");
        MainActivity main = (MainActivity) result.getActivity();
        WebView banner = result.bannerWebView;
        // Polls until the shadow has recorded a load, so the equality check below never compares
        // against a null URL.
        waitFor("the banner", () -> shadowOf(banner).getLastLoadedUrl() != null);
        assertEquals(ApiEndpoints.getSsrrBannerUrl() + "?lang=en-US", shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A lone ACTION_UP at (10, 10) with zero down and event times is the tap sent here; no
        // ACTION_DOWN precedes it.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the reliability screen", () -> SearchSteps.top(main) instanceof ReliabilityFragment);
        // Lets the reliability screen's enter animation finish, so its view and the toolbar title
        // are in place before they are read.
        ResultSteps.settle();
        String page = shadowOf(webView(SearchSteps.top(main).getView())).getLastLoadedUrl();
        // "1001" and "2001" are the location ids that the shared-search payload in
        // ScheduleSearchTest gives Shanghai and Rotterdam.
        assertEquals(ApiEndpoints.getTop5CarriersUrl("1001", "2001"), page);
        // Opening the URL fetches the page from the server, so the check covers the served content
        // and not only the address.
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Shanghai to Rotterdam") && html.contains("Azure Line"));
        }
        assertEquals("Carrier Performance", main.titleText.getText().toString());
    }
}
