/*
 * Checks the premium batch add to the watch list from the result screen. More opens the watch-list
 * selection, the picked rows go to the server in one request, and afterwards exactly those rows
 * are marked watched. A second pass replaces the stored token with one the server rejects. It then
 * checks that the add shows the common error dialog and that the result list keeps all its rows.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class WatchListAddTest {

    /** A premium user: More, Add to Watch List (the server's count sets the free slots), two schedules added in one batch, rows marked watched. */
    @Test
    public void addsResultsToTheWatchList() throws Exception {
        // The second argument asks for a premium user, which the watch-list selection is tested
        // with.
        SearchResultFragment result = ResultSteps.search("demo@example.com", true);
        MainActivity main = (MainActivity) result.getActivity();
        main.actionMoreButton.performClick();
        result.watchlistSelectionLayout.performClick();
        waitFor("the selection", () -> result.isSelectionMode());
        // Nothing is watched on the server yet, so all 50 slots are free.
        assertEquals(50, result.remainingSlots);
        ListView list = result.resultListView;
        ResultSteps.row(list, 0).performClick();
        ResultSteps.row(list, 1).performClick();
        String first = result.selectedItems.get(0).get_id(), second = result.selectedItems.get(1).get_id();
        main.watchlistAddButton.performClick();
        waitFor("the list back", () -> !result.isSelectionMode());
        int watched = 0;
        // Every watched row must be one of the two picks, and the count of 2 rules out any other
        // row being marked.
        for (com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem item : result.allResults) {
            if (item.isWatched()) {
                watched++;
                assertTrue(item.get_id().equals(first) || item.get_id().equals(second));
            }
        }
        assertEquals(2, watched);

        // a session the server no longer knows: the add fails with an error and the list stays
        main.actionMoreButton.performClick();
        result.watchlistSelectionLayout.performClick();
        waitFor("the selection", () -> result.isSelectionMode());
        ResultSteps.row(list, 2).performClick();
        // The add request is sent with this stored token, so the server refuses it.
        AppPrefs.saveAccessToken(main, "expired");
        main.watchlistAddButton.performClick();
        waitFor("the error", () -> main.getString(R.string.common_error).equals(SearchSteps.lastDialog()));
        // The list still holds all 8 rows of the search after the failed add.
        assertEquals(8, result.allResults.size());
    }
}
