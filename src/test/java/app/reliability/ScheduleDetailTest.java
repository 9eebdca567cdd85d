/*
 * Robolectric test of a premium user's schedule detail and incident alert. After a Singapore to
 * Rotterdam search, it opens the first row whose origin location has an event. The detail web view
 * must load the bundled ShipmentResultDetail.html. Once load progress reaches 100, the evaluated
 * initPage script must hold the first leg's vessel name and the event link. Sending that link
 * through the WebViewClient opens the alert screen with text served by the server, and cancel
 * returns to the same detail fragment.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailTest {

    /**
     * A paid user's route from Singapore (where the server has a crane-maintenance incident in the second week): the
     * detail page gets the schedule with the alert link, and the link opens the alert text from the server.
     */
    @Test
    public void showsTheDetailsAndTheIncidentAlertsOfARoute() throws Exception {
        TestServer.start();
        // Premium must be set in the server's store before signIn so the session is a paid one.
        ResultSteps.premium("demo@example.com");
        MainActivity main = TestServer.signIn("demo@example.com", "Demo1234").get();
        SearchResultFragment result = ResultSteps.search(main, "Singap", "Singapore, Singapore (SGSIN)", "Rotter", "Rotterdam, Netherlands (NLRTM)");
        int i = 0;
        while (!result.allResults.get(i).getRoute().getPor().getLocation().isHasEvent()) i++;
        SearchResultDisplayItem item = result.allResults.get(i);
        // List positions count the header rows, so the data index is shifted by the header count.
        int position = i + result.resultListView.getHeaderViewsCount();
        result.resultListView.performItemClick(null, position, 0);
        waitFor("the detail screen", () -> SearchSteps.top(main) instanceof ScheduleDetailFragment);
        ScheduleDetailFragment detail = (ScheduleDetailFragment) SearchSteps.top(main);
        assertEquals("Schedule Details", main.titleText.getText().toString());

        WebView page = detail.webView;
        waitFor("the detail page", () -> "file:///android_asset/www/view/ShipmentResultDetail.html".equals(shadowOf(page).getLastLoadedUrl()));
        // Reports the page as fully loaded through the shadow's chrome client; the script checked
        // next is the last one evaluated after that.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("ShipmentResultDetailModule.initPage(\""));
        assertTrue(script.contains(item.getRoute().getLeg().get(0).getVessel().getName()));
        assertTrue(script.contains("gotoEvent?eventId\\\\u003dE1003"));

        // The boolean result is ignored; what matters is that the alert screen appears.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/www/view/gotoEvent?eventId=E1003");
        waitFor("the alert screen", () -> SearchSteps.top(main) instanceof IncidentAlertFragment);
        IncidentAlertFragment alert = (IncidentAlertFragment) SearchSteps.top(main);
        assertEquals("Alert", main.titleText.getText().toString());
        assertTrue(shadowOf(alert.webView).getLastLoadDataWithBaseURL().data.contains("Scheduled crane maintenance at Singapore"));
        main.cancelEditButton.performClick();
        // Waits for the same detail instance, so cancel must pop the alert and not rebuild the
        // detail screen.
        waitFor("the detail screen", () -> SearchSteps.top(main) == detail);
    }
}
