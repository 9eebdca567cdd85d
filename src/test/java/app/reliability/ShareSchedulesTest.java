/*
 * Drives the schedule-sharing flow of the search result screen end to end under Robolectric,
 * against the stub server. The single test walks selection mode, saving picks into AppPrefs, the
 * saved-schedules screen, the e-mail form and the send. After each step it checks what AppPrefs,
 * the title bar and the StubServer outbox hold. Each step works on the state the steps before it
 * left, so their order cannot be changed.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.share.ShareLocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.util.AppPrefs;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareSchedulesTest {

    /**
     * A free user's More goes straight to share selection (Back leaves it). Two schedules are saved, a third is shared: the saved list
     * (newest first, all picked) loses one by its trash button, Next opens the e-mail form with the server's share link,
     * and Send mails the two to the server's outbox and returns to the result list.
     */
    @Test
    public void savesAndMailsSchedules() throws Exception {
        // The doc comment describes this as the free user's path; WatchListAddTest passes a second
        // argument of true for its premium run.
        SearchResultFragment result = ResultSteps.search("demo@example.com");
        MainActivity main = (MainActivity) result.getActivity();
        ListView list = result.resultListView;
        main.actionMoreButton.performClick();
        // For this user More opens no popup menu; it switches the list straight into selection
        // mode.
        assertNull(result.moreMenuPopup);
        assertTrue(result.isSelectionMode());
        // Back leaves selection mode but not the result screen, which the next check confirms by
        // reading the top of the search stack.
        main.onBackPressed();
        assertTrue(!result.isSelectionMode());
        assertTrue(SearchSteps.top(main) == result);
        main.actionMoreButton.performClick();
        // Rows 0 and 1 are picked; these are the two schedules that Save stores below.
        ResultSteps.row(list, 0).performClick();
        ResultSteps.row(list, 1).performClick();
        main.actionShareButton.performClick();
        // Save followed by the share-saved button stores the two picks in AppPrefs and ends
        // selection mode, which the size check of 2 confirms.
        result.saveButton.performClick();
        result.shareSavedButton.performClick();
        assertEquals(2, AppPrefs.getSchedules(main).size());
        assertTrue(!result.isSelectionMode());

        main.actionMoreButton.performClick();
        // Row 2 is a third schedule, and its id is kept to prove below that it is the one the
        // trash removes.
        ResultSteps.row(list, 2).performClick();
        String third = result.selectedItems.get(0).get_id();
        main.actionShareButton.performClick();
        // Share opens the saved-schedules screen, where the third pick joins the two saved ones,
        // giving the count of 3 in the title.
        SavedSchedulesFragment saved = ResultSteps.open(main, result.shareButton, SavedSchedulesFragment.class);
        assertEquals("3 schedules selected", main.titleText.getText().toString());
        // Row 0 is the newest entry, the third schedule, so its trash button drops AppPrefs from 3
        // entries to 2 and the title count follows.
        ResultSteps.row(saved.listView, 0).findViewById(R.id.trash).performClick();
        assertEquals(2, AppPrefs.getSchedules(main).size());
        for (ShareLocalData left : AppPrefs.getSchedules(main)) assertNotEquals(third, left.getSearchResultDisplayItem().get_id());
        assertEquals("2 schedules selected", main.titleText.getText().toString());

        ShareEmailFragment mail = ResultSteps.open(main, main.nextButton, ShareEmailFragment.class);
        // The share link comes from the server asynchronously, so the test waits for it before
        // reading its URL.
        waitFor("the share link", () -> mail.shareLink != null);
        assertTrue(mail.shareLink.getLinkUrl().contains("shareId="));
        // The sender field is filled from the signed-in user's profile name.
        assertEquals("Demo User", mail.fromEdit.getText().toString());
        assertEquals(2, mail.resultList.getAdapter().getCount());

        // The second address has no domain, so validation must reject the whole field before
        // anything is sent; the empty outbox proves no request went out.
        mail.toEdit.setText("ann@example.com;bob@");
        main.sendButton.performClick();
        assertEquals("Please enter valid email addresses, separated by ;", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, StubServer.outbox().size());
        // Addresses are split on the semicolon, and a space after it is accepted; the server
        // receives the field exactly as typed.
        mail.toEdit.setText("ann@example.com; bob@example.com");
        main.sendButton.performClick();
        // A successful send pops back to the result list.
        waitFor("the result list", () -> SearchSteps.top(main) == result);
        Map<String, Object> sent = StubServer.outbox().get(0);
        assertEquals("ann@example.com; bob@example.com", sent.get("to"));
        assertEquals(mail.shareLink.getLinkUrl(), sent.get("shareLinkUrl"));
        // After the send the saved schedules are cleared from AppPrefs.
        assertEquals(0, AppPrefs.getSchedules(main).size());
    }
}
