/*
 * Runs Robolectric tests of the rules behind the search. A premium user's week choice widens the
 * period and the search, and Shanghai departures get marked up to the end of a typhoon warning.
 * Week offsets end on their last day, and the search timer reads 1 to 30 seconds. Ten comparators
 * are checked, each keeping items without dates last. A socket server that never confirms leaves
 * the search empty once its timer runs out. UI tests start the `TestServer`, set up the account,
 * sign in, then call `SearchSteps.settle` before they touch the form.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static app.reliability.SearchSteps.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.widget.CustomSpinner;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import stubserver.StubServer;

/** The rules the search rests on: weeks and dates, the paid period choice, sorting, and the search's timer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SearchRulesTest {

    /**
     * Sign-in of the stub server's demo account, used by every UI test here.
     */
    static final String DEMO = "demo@example.com", PASSWORD = "Demo1234";

    @Test
    public void aPremiumUserPicksTheWeeksAndTheSearchSpansThem() throws Exception {
        TestServer.start();
        // Set before sign-in so the app reads the account as paid with the premium product, and
        // the week spinner opens its choices instead of sending the user to the premium page.
        StubServer.user(DEMO).userType = "PAID";
        StubServer.user(DEMO).paidProducts.add("PREMIUM_USERS_PRODUCT");
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        // Waits until every loading dialog of the sign-in requests is gone, so the spinner and
        // period show the server's values.
        SearchSteps.settle();

        CustomSpinner weeks = (CustomSpinner) main.findViewById(R.id.spinner);
        // A real touch sequence at the spinner's centre rather than `performClick`, so the
        // spinner's own touch handling runs.
        SearchSteps.tap(main, weeks);
        // Three rows are the 2, 4 and 6 week choices; the list may lay them out after the dialog
        // appears, so the test waits for all three.
        waitFor("the week choices", () -> weeks.dialog != null && weeks.dialog.getListView().getChildCount() == 3);
        ListView choices = weeks.dialog.getListView();
        // Position 1 is the 4 weeks choice.
        choices.performItemClick(choices.getChildAt(1), 1, 0);
        // from the server's first day, 4 weeks = 28 days, the last one included
        waitFor("the new period", () -> SearchSteps.text(main, R.id.tv_available_schedule).equals(day(0, "dd/MM/yyyy") + " - " + day(27, "dd/MM/yyyy")));
        assertEquals("4 weeks", ((TextView) weeks.getSelectedView()).getText().toString());

        // a paid user's search first reads the incident alerts and the watched routes
        SearchResultFragment result = SearchSteps.search(main, "Shang", "Shanghai, China (CNSHA)", "Rotter", "Rotterdam, Netherlands (NLRTM)");
        // The result screen shows the same 28 days as the form, without the year.
        assertEquals(day(0, "dd/MM") + " - " + day(27, "dd/MM"), result.scheduleDateView.getText().toString());
        // The stub data set holds 16 schedules for this port pair in the 4 weeks.
        assertEquals("16 Results", main.resultCountText.getText().toString());
        // the data set's typhoon warning at Shanghai runs to Saturday of this week: it marks the departures before
        long warningEnd = LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY).plusDays(5).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        for (SearchResultDisplayItem item : result.allResults) {
            String origin = item.getRoute().getPor().getLocation().getName();
            // The bound is inclusive, so a departure exactly at Saturday 00:00 counts as warned;
            // any other origin never does.
            boolean warned = origin.equals("Shanghai") && Instant.parse(item.getRoute().getPor().getEtd()).toEpochMilli() <= warningEnd;
            // Checks both ways, so unwarned departures must have no event flag; the message names
            // the item that fails.
            assertEquals(origin + " " + item.getRoute().getPor().getEtd(), warned, item.getRoute().getPor().getLocation().isHasEvent());
        }
    }

    @Test
    public void weeksEndOnTheirLastDayAndSecondsStayBetweenOneAndThirty() throws Exception {
        // Parsed at midnight in the JVM's default zone.
        Date from = new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-01");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The end is the start plus 7 × weeks − 1 days, counting the first day: 1 week gives 6
        // days on.
        assertEquals("2024-05-07", day.format(RouteJsonHelper.offsetDateByWeeks(from, "1")));
        // A null week count acts as 2 weeks, giving 13 days on.
        assertEquals("2024-05-14", day.format(RouteJsonHelper.offsetDateByWeeks(from, null)));
        // 6 weeks give 41 days on, crossing the month end.
        assertEquals("2024-06-11", day.format(RouteJsonHelper.offsetDateByWeeks(from, "6")));
        // The end date is written as its last millisecond, 23:59:59.999, with a Z suffix.
        assertEquals("2024-05-14T23:59:59.999Z", RouteJsonHelper.formatEndDate(RouteJsonHelper.offsetDateByWeeks(from, "2")));

        // A bare fragment is enough: `computeSearchDuration` reads only `searchStartTime` and the
        // clock.
        SearchResultFragment result = new SearchResultFragment();
        result.searchStartTime = System.currentTimeMillis();
        // Almost no time passed, yet the result is 1, the lower bound.
        assertEquals(1, result.computeSearchDuration());
        result.searchStartTime = System.currentTimeMillis() - 1500;
        // 1.5 s gives 2, so part seconds count as whole ones.
        assertEquals(2, result.computeSearchDuration());
        result.searchStartTime = System.currentTimeMillis() - 45000;
        // 45 s is held at the upper bound of 30.
        assertEquals(30, result.computeSearchDuration());
    }

    /**
     * Builds an item from JSON with only the fields the comparators read; a null argument is
     * written as a JSON null, not as a quoted "null".
     */
    static SearchResultDisplayItem item(String carrier, int transit, String etd, String eta, String cutoff) {
        return new Gson().fromJson("{\"carrier\":{\"shortName\":\"" + carrier + "\"},\"route\":{\"transitTime\":" + transit
                + ",\"por\":{\"etd\":" + (etd == null ? null : "\"" + etd + "\"") + "},\"fnd\":{\"eta\":" + (eta == null ? null : "\"" + eta + "\"")
                + "},\"defaultCutoff\":{\"cutoffTime\":" + (cutoff == null ? null : "\"" + cutoff + "\"") + "}}}", SearchResultDisplayItem.class);
    }

    /**
     * Sorts a copy, so every assertion starts from the same input order, and returns the carriers'
     * short names in the sorted order.
     */
    static List<String> sorted(List<SearchResultDisplayItem> items, Comparator<SearchResultDisplayItem> order) {
        List<SearchResultDisplayItem> copy = new ArrayList<>(items);
        copy.sort(order);
        List<String> names = new ArrayList<>();
        for (SearchResultDisplayItem i : copy) names.add(i.getCarrier().getShortName());
        return names;
    }

    @Test
    public void sortsEachWayWithMissingDatesLast() {
        // "azure" is lower case to test order ignoring case, since by code points "B" and "C" sort
        // before "a". Boreal has no dates. Coral's cutoff has no time part.
        List<SearchResultDisplayItem> items = Arrays.asList(
                item("Coral", 30, "2024-05-06T10:00:00.000Z", "2024-06-05T08:00:00.000Z", "2024-05-04"),
                item("azure", 20, "2024-05-04T10:00:00.000Z", "2024-06-10T08:00:00.000Z", "2024-05-02T10:00:00.000Z"),
                item("Boreal", 25, null, null, null));
        SearchResultFragment r = new SearchResultFragment();
        // Ignoring case, azure comes before Boreal.
        assertEquals(Arrays.asList("azure", "Boreal", "Coral"), sorted(items, r.new CarrierAscComparator()));
        assertEquals(Arrays.asList("Coral", "Boreal", "azure"), sorted(items, r.new CarrierDescComparator()));
        // Boreal, with no departure, is last here and also in the descending order below, so
        // missing dates do not just reverse with the direction.
        assertEquals(Arrays.asList("azure", "Coral", "Boreal"), sorted(items, r.new DepartureAscComparator()));
        assertEquals(Arrays.asList("Coral", "azure", "Boreal"), sorted(items, r.new DepartureDescComparator()));
        // Coral arrives earlier than azure, although it departs later.
        assertEquals(Arrays.asList("Coral", "azure", "Boreal"), sorted(items, r.new ArrivalAscComparator()));
        assertEquals(Arrays.asList("azure", "Coral", "Boreal"), sorted(items, r.new ArrivalDescComparator()));
        // Transit times 20, 25, 30; Boreal's missing dates play no part.
        assertEquals(Arrays.asList("azure", "Boreal", "Coral"), sorted(items, r.new TransitTimeAscComparator()));
        assertEquals(Arrays.asList("Coral", "Boreal", "azure"), sorted(items, r.new TransitTimeDescComparator()));
        // azure's cutoff is earlier than Coral's date-only one, so both formats are read as dates
        // and compared.
        assertEquals(Arrays.asList("azure", "Coral", "Boreal"), sorted(items, r.new CutoffAscComparator()));
        assertEquals(Arrays.asList("Coral", "azure", "Boreal"), sorted(items, r.new CutoffDescComparator()));
    }

    @Test
    public void aSearchTheServerNeverConfirmsEndsEmptyOnItsTimer() throws Exception {
        // A free account: no premium setup.
        TestServer.start();
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        // a socket server that takes the reference numbers and never confirms them
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        // Port 0 lets the system pick a free port; the socket is closed when the try ends, before
        // the socket server binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        SocketIOServer silent = new SocketIOServer(config);
        silent.start();
        try {
            // Points the app's socket connection at the silent server for this search.
            ApiEndpoints.socketUrl = "http://127.0.0.1:" + config.getPort();
            long start = System.currentTimeMillis();
            SearchResultFragment result = SearchSteps.search(main, "Shang", "Shanghai, China (CNSHA)", "Rotter", "Rotterdam, Netherlands (NLRTM)");
            // The search returns only when `searchDone` is set, so at least 10 s passed before the
            // timer ended it.
            assertTrue(System.currentTimeMillis() - start >= 10000);
            // The ended search shows the empty state: no count, the no-result panel, no list, and
            // the filter and more buttons disabled.
            assertEquals("No Results", main.resultCountText.getText().toString());
            assertTrue(result.noResultLayout.isShown());
            assertEquals("No schedules found.", result.emptyResultText.getText().toString());
            assertFalse(result.resultListView.isShown());
            assertFalse(main.actionFilterButton.isEnabled() || main.actionMoreButton.isEnabled());
        } finally {
            // Stops the server even when an assertion fails, so its port and threads are freed.
            silent.stop();
        }
    }
}
