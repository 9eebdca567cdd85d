/*
 * Checks the compare flow of a search's results. A premium search is opened, compare mode is
 * chosen from the More menu, and rows are selected up to a limit of three. The device is then
 * turned to landscape to open the compare page and back to portrait to close it. turn() changes
 * the qualifiers and passes the new configuration straight to the activity, imitating the system
 * for an activity that handles its own rotations.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.calrerix.BigSchedules.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompareSchedulesTest {

    /** Turns the device as the system does for an activity that handles its own orientation changes. */
    static void turn(MainActivity main, String orientation) {
        // The "+" adds the orientation to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // The activity is told directly and not recreated, so the fragments and the selection stay
        // as they were.
        main.onConfigurationChanged(main.getResources().getConfiguration());
        ResultSteps.settle();
    }

    /**
     * A premium user: More, Compare, the tips, three schedules (a fourth is refused), landscape shows them with the
     * server's reliability, portrait closes it.
     */
    @Test
    public void comparesThreeSchedulesInLandscape() throws Exception {
        SearchResultFragment result = ResultSteps.search("demo@example.com", true);
        MainActivity main = (MainActivity) result.getActivity();
        main.actionMoreButton.performClick();
        assertTrue(result.moreMenuPopup.isShowing());
        result.compareSelectionLayout.performClick();
        result.compareOkButton.performClick();
        assertTrue(result.isSelectionMode());
        ListView list = result.resultListView;
        for (int i = 0; i < 3; i++) ResultSteps.row(list, i).performClick();
        assertEquals("3 selected", main.titleText.getText().toString());
        // A fourth row is refused with a toast, and the selection stays at three.
        ResultSteps.row(list, 3).performClick();
        assertEquals(3, result.selectedItems.size());
        assertEquals("You have selected the most schedules you can compare.", ShadowToast.getTextOfLatestToast());

        turn(main, "land");
        CompareScheduleFragment compare = (CompareScheduleFragment) SearchSteps.top(main);
        assertEquals("Compare", main.titleText.getText().toString());
        WebView page = compare.webView;
        assertEquals("file:///android_asset/www/view/CompareSchedule.html", shadowOf(page).getLastLoadedUrl());
        // Reporting 100% progress marks the page as loaded, which starts the reliability calls
        // into it.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        waitFor("the reliability of the three rows", () -> compare.compareIndex == 3);
        // The last call is for row index '2', the third row, and passes whole digits followed by
        // the escaped percent sign.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches("javascript:CompareScheduleModule.setReliability\\('2',\"\\d+\\\\u0025\"\\)"));

        // Portrait closes the compare page and returns to the same result fragment.
        turn(main, "port");
        waitFor("the result list", () -> SearchSteps.top(main) == result);
    }
}
