/*
 * Robolectric tests of the search tab on a 360×800dp screen. They cover the empty-field messages,
 * a point-to-point search, a favourite with two port pairs, and a shared-search link opened
 * through BSMainActivity and then widened with search more. They also cover the panel shown when a
 * search runs without a network. shown reads rows straight from the list's HeaderViewListAdapter,
 * asserts each departure lies in the search window, and counts rows per carrier and port pair.
 * expect builds the same kind of sorted map from alternating arguments, so the two compare with
 * equals. span gives the earliest and latest value of one date field over allResults.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static app.reliability.SearchSteps.AZURE;
import static app.reliability.SearchSteps.ROTTERDAM;
import static app.reliability.SearchSteps.SHANGHAI;
import static app.reliability.SearchSteps.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calrerix.BigSchedules.BSMainActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import app.endpoints.ApiEndpoints;

/**
 * Searches from the search tab (SearchResultFragment): the routes the replacement server streams for the port pairs
 * asked for and their nearby pairs, from the data set's weekly voyages (Shanghai and its neighbour Ningbo reach
 * Rotterdam on AE1, sold by Azure and Delta Ocean; Busan reaches Singapore and its neighbour Port Klang on IA1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ScheduleSearchTest {

    /**
     * The seeded user's credentials, shared by every test here.
     */
    static final String DEMO = "demo@example.com", PASSWORD = "Demo1234";

    /** The routes the result list shows: "carrier origin-destination" with the number of rows of each. */
    static Map<String, Integer> shown(SearchResultFragment result, String from, String to) {
        // The cast holds because the list wraps its adapter for its header and footer views.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) result.resultListView.getAdapter();
        Map<String, Integer> rows = new TreeMap<>();
        // Runs from the header count up to the count minus the footers, so only data rows are
        // read.
        for (int i = adapter.getHeadersCount(); i < adapter.getCount() - adapter.getFootersCount(); i++) {
            SearchResultDisplayItem item = (SearchResultDisplayItem) adapter.getItem(i);
            // The first 10 characters are the yyyy-MM-dd date; string comparison with from and to
            // works because that format sorts in date order.
            String etd = item.getRoute().getPor().getEtd().substring(0, 10);
            assertTrue(etd + " within the search's weeks", etd.compareTo(from) >= 0 && etd.compareTo(to) <= 0);
            // merge adds 1 per row, so two rows with the same carrier and pair give a count of 2.
            rows.merge(item.getCarrier().getShortName() + " " + item.getRoute().getPor().getLocation().getName()
                    + "-" + item.getRoute().getFnd().getLocation().getName(), 1, Integer::sum);
        }
        return rows;
    }

    /**
     * Arguments alternate String key and Integer count; an odd number throws
     * ArrayIndexOutOfBoundsException, and other types throw ClassCastException.
     */
    static Map<String, Integer> expect(Object... keyCount) {
        Map<String, Integer> m = new TreeMap<>();
        for (int i = 0; i < keyCount.length; i += 2) m.put((String) keyCount[i], (Integer) keyCount[i + 1]);
        return m;
    }

    @Test
    public void searchesPointToPointAndShowsTheStreamedRoutes() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();

        // Searching with no origin shows a dialog; with only the origin filled, a second dialog
        // asks for the destination, and the search form stays on top.
        main.findViewById(R.id.btn_schedule_search).performClick();
        assertEquals("Please enter an origin.", SearchSteps.lastDialog());
        SearchSteps.pick(main, R.id.et_origin, "Shang", "Shanghai, China (CNSHA)");
        main.findViewById(R.id.btn_schedule_search).performClick();
        assertEquals("Please enter a destination.", SearchSteps.lastDialog());
        assertTrue(SearchSteps.top(main) instanceof SearchMainFragment);

        SearchResultFragment result = SearchSteps.search(main, "Shang", "Shanghai, China (CNSHA)", "Rotter", "Rotterdam, Netherlands (NLRTM)");
        assertEquals("8 Results", main.resultCountText.getText().toString());
        // Accepts "in 1 sec" as well as "in 12 secs".
        assertTrue(main.resultTimeText.getText().toString().matches("in \\d+ secs?"));
        assertEquals("Shanghai", result.originLabelView.getText().toString());
        assertEquals("Rotterdam", result.destLabelView.getText().toString());
        // The default window is two weeks: day 0 to day 13, both included.
        assertEquals(day(0, "dd/MM") + " - " + day(13, "dd/MM"), result.scheduleDateView.getText().toString());
        // two weekly departures in two weeks, for each carrier of the service and from the nearby port too
        assertEquals(expect("Azure Shanghai-Rotterdam", 2, "Azure Ningbo-Rotterdam", 2,
                "Delta Ocean Shanghai-Rotterdam", 2, "Delta Ocean Ningbo-Rotterdam", 2), shown(result, day(0, "yyyy-MM-dd"), day(13, "yyyy-MM-dd")));
        // the merged counts the filter screen starts from: per carrier and per port pair
        Map<String, Integer> carriers = new TreeMap<>(), pairs = new TreeMap<>();
        // Only carriers with at least one route are counted.
        for (CarrierItem c : result.selectedCarrierList) if (c.getRouteCount() > 0) carriers.put(c.getScac(), c.getRouteCount());
        for (FavoriteRouteEntry e : result.routeEntries) pairs.put(e.getOrigin().getLocation().getName() + "-" + e.getDestination().getLocation().getName(), e.getStops());
        // 4 each: 2 origin ports × 2 weekly departures.
        assertEquals(expect("AZLU", 4, "DLOC", 4), carriers);
        assertEquals(expect("Ningbo-Rotterdam", 4, "Shanghai-Rotterdam", 4), pairs);
        assertTrue(main.actionFilterButton.isEnabled() && main.actionMoreButton.isEnabled());
    }

    @Test
    public void searchesEveryPortPairOfAFavouriteWithItsCarriers() throws Exception {
        TestServer.start();
        String busan = "{\"id\":\"1007\",\"code\":\"KRPUS\",\"name\":\"Busan\",\"fullName\":\"Busan, South Korea\"}";
        String singapore = "{\"id\":\"1009\",\"code\":\"SGSIN\",\"name\":\"Singapore\",\"fullName\":\"Singapore, Singapore\"}";
        SearchSteps.asUser(DEMO, PASSWORD, ApiEndpoints.getFavoritesListUrl(),
                SearchSteps.favourite("Azure lanes", 4, AZURE, SHANGHAI, ROTTERDAM, busan, singapore));
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();

        ListView favourites = (ListView) main.findViewById(R.id.list_View);
        // The row is found by the favourite's name; position 1 is passed with it.
        favourites.performItemClick(SearchSteps.row(favourites, R.id.tv_fav_name, "Azure lanes"), 1, 0);
        SearchResultFragment result = SearchSteps.screen(main, SearchResultFragment.class);
        // Opening a favourite runs the search itself, so the test waits for searchDone rather than
        // tapping search.
        waitFor("the search's end", () -> result.searchDone);

        assertEquals("Azure lanes", result.favoriteNameView.getText().toString());
        // The favourite's four weeks: day 0 to day 27.
        assertEquals(day(0, "dd/MM") + " - " + day(27, "dd/MM"), result.scheduleDateView.getText().toString());
        // the favourite's 4 weeks, Azure only, for both pairs and their nearby pairs
        assertEquals(expect("Azure Shanghai-Rotterdam", 4, "Azure Ningbo-Rotterdam", 4, "Azure Busan-Singapore", 4, "Azure Busan-Port Klang", 4),
                shown(result, day(0, "yyyy-MM-dd"), day(27, "yyyy-MM-dd")));
        // 16 = 4 carrier-and-pair groups × 4 weekly departures.
        assertEquals("16 Results", main.resultCountText.getText().toString());
    }

    @Test
    public void opensASharedSearchThenSearchesMore() throws Exception {
        TestServer.start();
        // Criteria for two weeks, Azure only, Shanghai to Rotterdam, plus one shared schedule on
        // service AE1.
        String share = "{\"criteria\":{\"searchDurationNo\":2,\"carriers\":[" + AZURE + "],\"portPairs\":[{\"origin\":" + SHANGHAI + ",\"destination\":" + ROTTERDAM + "}]},"
                + "\"sharedSchedules\":[{\"carrier\":" + AZURE + ",\"por\":{\"location\":{\"locationID\":\"1001\",\"name\":\"Shanghai\"}},"
                + "\"fnd\":{\"location\":{\"locationID\":\"2001\",\"name\":\"Rotterdam\"}},\"route\":{\"leg\":[{\"transportMode\":\"VESSEL\",\"service\":{\"code\":\"AE1\"}}]}}]}";
        // Posted by another user, so the opened link shows a sharer other than the demo user.
        String reply = SearchSteps.asUser("chen@example.com", "Demo1234", ApiEndpoints.getShareUrl(), share);
        String link = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("linkUrl").getAsString();
        TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();

        // The link enters through the entry activity, which goes on to start MainActivity.
        BSMainActivity start = Robolectric.buildActivity(BSMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent[] opened = {null};
        // getNextStartedActivity hands out each started intent once, so the matching one is kept
        // in a one-element array, which the lambda can assign where a local could not be.
        waitFor("the main screen", () -> {
            Intent next = shadowOf(start).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) opened[0] = next;
            return opened[0] != null;
        });
        // Robolectric does not launch started activities, so MainActivity is built by hand from
        // the captured intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened[0]).setup().get();
        SearchResultFragment result = SearchSteps.screen(main, SearchResultFragment.class);
        waitFor("the search's end", () -> result.searchDone);

        assertEquals("Shared by Chen Wei", result.originLabelView.getText().toString());
        // The date part reads like "on 05 Mar 2024, 14:30": two-digit day, three-letter month,
        // four-digit year, then time.
        assertTrue(result.destLabelView.getText().toString().matches("on \\d\\d \\w{3} \\d{4}, \\d\\d:\\d\\d"));
        // only the shared schedule: Azure's AE1 from Shanghai, both departures of the two weeks
        assertEquals(expect("Azure Shanghai-Rotterdam", 2), shown(result, day(0, "yyyy-MM-dd"), day(13, "yyyy-MM-dd")));
        assertEquals("2 Results", main.resultCountText.getText().toString());

        // Search more runs the full search, which adds the nearby Ningbo routes to the shared one.
        result.footerView.findViewById(R.id.btn_search_more).performClick();
        waitFor("the full search's end", () -> result.searchDone);
        assertEquals(expect("Azure Shanghai-Rotterdam", 2, "Azure Ningbo-Rotterdam", 2), shown(result, day(0, "yyyy-MM-dd"), day(13, "yyyy-MM-dd")));
        assertEquals("4 Results", main.resultCountText.getText().toString());
        // the filter's date ranges span the routes the full search added
        assertEquals(span(result, i -> i.getRoute().getPor().getEtd()), Arrays.asList(result.firstEtd, result.lastEtd));
        assertEquals(span(result, i -> i.getRoute().getDefaultCutoff().getCutoffTime()), Arrays.asList(result.cutoffEarliest, result.cutoffLatest));
        assertEquals(span(result, i -> i.getRoute().getFnd().getEta()), Arrays.asList(result.etaEarliest, result.etaLatest));
    }

    /** The earliest and the latest of one date of the listed schedules. */
    static List<String> span(SearchResultFragment result, Function<SearchResultDisplayItem, String> date) {
        // Dates sort as strings; an empty allResults would make get(0) throw
        // IndexOutOfBoundsException.
        List<String> dates = new ArrayList<>();
        for (SearchResultDisplayItem i : result.allResults) dates.add(date.apply(i));
        Collections.sort(dates);
        return Arrays.asList(dates.get(0), dates.get(dates.size() - 1));
    }

    @Test
    public void showsTheNoInternetPanelWithoutNetwork() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        SearchSteps.pick(main, R.id.et_origin, "Shang", "Shanghai, China (CNSHA)");
        SearchSteps.pick(main, R.id.et_destination, "Rotter", "Rotterdam, Netherlands (NLRTM)");
        // The connected NetworkInfo is kept so it can be restored later.
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // a first search offline can't fetch the carrier list: its loader goes away with the request
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_schedule_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a loader left showing", SearchSteps.loaderShowing());

        // Back online, a full search completes; back then returns to the search form for the
        // offline retry.
        shadowOf(network).setActiveNetworkInfo(connected);
        main.findViewById(R.id.btn_schedule_search).performClick();
        SearchResultFragment online = SearchSteps.screen(main, SearchResultFragment.class);
        waitFor("the search's end", () -> online.searchDone);
        main.onBackPressed();
        SearchSteps.screen(main, SearchMainFragment.class);

        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_schedule_search).performClick();
        // Waits for a result fragment other than the online one, so the checks below read the
        // offline attempt.
        waitFor("a new result screen", () -> SearchSteps.top(main) instanceof SearchResultFragment && SearchSteps.top(main) != online);
        SearchResultFragment offline = (SearchResultFragment) SearchSteps.top(main);
        SearchSteps.settle();

        // Offline, only the no-internet panel shows; the list and no-result panel stay hidden,
        // filter and more stay disabled, and the search never finishes.
        assertTrue(offline.noInternetLayout.isShown());
        assertFalse(offline.resultListView.isShown());
        assertFalse(offline.noResultLayout.isShown());
        assertFalse(main.actionFilterButton.isEnabled() || main.actionMoreButton.isEnabled());
        assertFalse(offline.searchDone);
    }
}
