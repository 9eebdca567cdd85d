/*
 * Robolectric tests of what the result list does with its schedules once a search has finished.
 * They cover the filter screen when every schedule has the same transit time, and routes delivered
 * through the fragment's static handler. They also cover every filter rule and sort order, and the
 * saved-schedule cap and expiry. Most tests start from a ResultSteps search. The rule tests open
 * FilterFragment only to take its FilterResultListener, go back to the list, and then call
 * onFilterApplied directly, reading filteredResults after each call. socket posts one route reply
 * to the handler. keysOfDay runs a one-day date filter for a given map key.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.MinMaxDate;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.share.ShareLocalData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import app.device.RouteJsonHelper;
import app.device.SortOption;
import app.device.SortOrder;
import app.listeners.FilterResultListener;
import app.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {

    /** Busan to Kaohsiung: every schedule takes the same days, so the transit bar has one tick; the filter opens, resets and applies. */
    @Test
    public void filterWithOneTransitTime() throws Exception {
        // The server must be running before signIn, which returns a future resolved to the
        // signed-in MainActivity.
        TestServer.start();
        MainActivity main = TestServer.signIn("demo@example.com", "Demo1234").get();
        SearchResultFragment result = ResultSteps.search(main, "Busan", "Busan, South Korea (KRPUS)", "Kaohs", "Kaohsiung, Taiwan (TWKHH)");
        assertTrue(result.allResults.size() > 1);
        // Equal minimum and maximum is the one-tick case: the filter screen then hides the transit
        // range bar's parent.
        assertEquals(result.minTransitTime, result.maxTransitTime);
        FilterFragment filter = ResultSteps.open(main, main.actionFilterButton, FilterFragment.class);
        assertEquals(View.GONE, ((View) filter.transitRangeBar.getParent()).getVisibility());
        // These steps run with the filter screen open; afterwards every schedule still passes, as
        // the final assertion checks.
        main.actionFilterButton.performClick();
        filter.avoidTransCheck.performClick();
        main.doneButton.performClick();
        // Waits on the same fragment instance, not just its type, so the check reads the list that
        // was filtered rather than a new result screen.
        waitFor("the result list", () -> SearchSteps.top(main) == result);
        assertEquals(result.allResults.size(), result.filteredResults.size());
    }

    /** A paid user's search gets a socket result with no route list, then one whose route has no leg list: the list keeps the route. */
    @Test
    public void socketResultsWithoutRouteOrLegList() throws Exception {
        // Passing true makes the seeded user premium in the server's store before sign-in.
        SearchResultFragment result = ResultSteps.search("demo@example.com", true);
        MainActivity main = (MainActivity) result.getActivity();
        SearchResultDisplayItem shown = result.allResults.get(0);
        Gson gson = new Gson();
        // Built from the first row's carrier, identification, por and fnd, with no "route" key at
        // all.
        JsonObject reply = new JsonObject();
        reply.add("carrier", gson.toJsonTree(shown.getCarrier()));
        reply.add("identification", gson.toJsonTree(shown.getIdentification()));
        reply.add("por", gson.toJsonTree(shown.getPor()));
        reply.add("fnd", gson.toJsonTree(shown.getFnd()));
        socket(reply);
        // Still the 8 rows of the Shanghai to Rotterdam search: a reply without a route list adds
        // nothing.
        assertEquals(8, result.allResults.size());
        JsonObject route = gson.toJsonTree(shown.getRoute()).getAsJsonObject();
        // The route is sent again without its leg list, as the one element of a "route" array; it
        // adds exactly one row, 8 to 9.
        route.remove("leg");
        JsonArray routes = new JsonArray();
        routes.add(route);
        reply.add("route", routes);
        socket(reply);
        assertEquals(9, result.allResults.size());
    }

    /** Hands one routeSearchResult to the result screen as its socket listener does. */
    static void socket(JsonObject reply) {
        // The message goes to the fragment's static mainHandler with what code 1001, carrying the
        // reply JSON as a string under "routeSearchResult".
        Message message = SearchResultFragment.mainHandler.obtainMessage(1001);
        Bundle data = new Bundle();
        data.putString("routeSearchResult", reply.toString());
        message.setData(data);
        message.sendToTarget();
        // sendToTarget only queues the message; idling the main looper runs the handler before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A date filter of one day (the first schedule's) keeps exactly the schedules of that day. */
    static void keysOfDay(FilterResultListener apply, SearchResultFragment result, List<CarrierItem> all, List<FavoriteRouteEntry> pairs,
            String key, Function<SearchResultDisplayItem, String> date) throws Exception {
        // first is the first row's date as text in result.dateFormat; parsing it back gives the
        // Date used as both ends of the range, so the filter spans one formatted day.
        String first = result.dateFormat.format(RouteJsonHelper.parseDateTime(date.apply(result.allResults.get(0))));
        MinMaxDate d = new MinMaxDate();
        d.setMinDate(result.dateFormat.parse(first));
        d.setMaxDate(d.getMinDate());
        Map<String, MinMaxDate> m = new HashMap<>();
        m.put(key, d);
        // Only the date map differs from an unfiltered call: all carriers, no sort, transit 26 to
        // 28, and every port pair.
        apply.onFilterApplied(true, all, m, false, SortOption.sortNone, SortOrder.none, 26, 28, pairs);
        int expected = 0;
        // The expected count uses the same format-and-compare on allResults as the filter's date.
        for (SearchResultDisplayItem i : result.allResults) if (first.equals(result.dateFormat.format(RouteJsonHelper.parseDateTime(date.apply(i))))) expected++;
        // Guards the data: the chosen day must split the list, otherwise a filter that kept
        // everything or nothing would also pass.
        assertTrue(key, expected > 0 && expected < result.allResults.size());
        assertEquals(key, expected, result.filteredResults.size());
        for (SearchResultDisplayItem i : result.filteredResults) assertEquals(key, first, result.dateFormat.format(RouteJsonHelper.parseDateTime(date.apply(i))));
    }

    /** Each filter rule as the filter screen sends it, then each sort order, on the Shanghai/Ningbo to Rotterdam schedules. */
    @Test
    public void filterRulesAndSortOrders() throws Exception {
        SearchResultFragment result = ResultSteps.search("demo@example.com");
        MainActivity main = (MainActivity) result.getActivity();
        // The filter screen is opened only to capture its listener; cancel then returns to the
        // result list, and later calls drive the listener directly.
        FilterFragment filter = ResultSteps.open(main, main.actionFilterButton, FilterFragment.class);
        FilterResultListener apply = filter.resultListener;
        main.cancelEditButton.performClick();
        waitFor("the result list", () -> SearchSteps.top(main) == result);
        // Copies taken before any filtering, so every call gets the full carrier and port-pair
        // lists.
        List<CarrierItem> all = new ArrayList<>(result.selectedCarrierList);
        List<FavoriteRouteEntry> pairs = new ArrayList<>(result.routeEntries);
        Map<String, MinMaxDate> none = new HashMap<>();

        // Only the DLOC carrier: its 4 of the 8 schedules remain.
        List<CarrierItem> delta = new LinkedList<>();
        for (CarrierItem c : all) if (c.getScac().equals("DLOC")) delta.add(c);
        apply.onFilterApplied(true, delta, none, false, SortOption.sortNone, SortOrder.none, 26, 28, pairs);
        assertEquals(4, result.filteredResults.size());
        for (SearchResultDisplayItem i : result.filteredResults) assertEquals("DLOC", i.getCarrier().getScac());

        // An empty carrier list leaves no rows, and the no-result layout is shown instead.
        apply.onFilterApplied(true, new LinkedList<CarrierItem>(), none, false, SortOption.sortNone, SortOrder.none, 26, 28, pairs);
        assertEquals(0, result.filteredResults.size());
        assertEquals(View.VISIBLE, result.noResultLayout.getVisibility());

        keysOfDay(apply, result, all, pairs, "filtered_dates_departure", i -> i.getRoute().getPor().getEtd());
        keysOfDay(apply, result, all, pairs, "filtered_dates_cycutoff", i -> i.getRoute().getDefaultCutoff().getCutoffTime());
        keysOfDay(apply, result, all, pairs, "filtered_dates_arrival", i -> i.getRoute().getFnd().getEta());

        // A transit range of 26 to 26 keeps the 4 schedules of exactly 26 days.
        apply.onFilterApplied(true, all, none, false, SortOption.sortNone, SortOrder.none, 26, 26, pairs);
        assertEquals(4, result.filteredResults.size());
        for (SearchResultDisplayItem i : result.filteredResults) assertEquals(26, i.getRoute().getTransitTime());

        // One port pair only (subList(0, 1)): the 4 rows left all start at that pair's origin.
        apply.onFilterApplied(true, all, none, false, SortOption.sortNone, SortOrder.none, 26, 28, pairs.subList(0, 1));
        assertEquals(4, result.filteredResults.size());
        for (SearchResultDisplayItem i : result.filteredResults) assertEquals(pairs.get(0).getOrigin().getLocation().getName(), i.getPor().getLocation().getName());

        // The fourth argument asks for direct routes only; marking the first row not direct drops
        // it, 8 to 7. It is marked direct again so the sort checks see all 8 rows.
        SearchResultDisplayItem first = result.allResults.get(0);
        first.getRoute().setDirect(false);
        apply.onFilterApplied(true, all, none, true, SortOption.sortNone, SortOrder.none, 26, 28, pairs);
        assertEquals(7, result.filteredResults.size());
        assertTrue(!result.filteredResults.contains(first));
        first.getRoute().setDirect(true);

        // Each sort option maps to the string its order is judged by. Transit times compare as
        // text, which matches numeric order only while they have the same number of digits, as 26
        // to 28 do.
        Map<SortOption, Function<SearchResultDisplayItem, String>> keys = new HashMap<>();
        keys.put(SortOption.sortByCarrier, i -> i.getCarrier().getShortName());
        keys.put(SortOption.sortByDeparture, i -> i.getRoute().getPor().getEtd());
        keys.put(SortOption.sortByArrival, i -> i.getRoute().getFnd().getEta());
        keys.put(SortOption.sortByCyCutoff, i -> i.getRoute().getDefaultCutoff().getCutoffTime());
        keys.put(SortOption.sortByTransitTime, i -> String.valueOf(i.getRoute().getTransitTime()));
        for (Map.Entry<SortOption, Function<SearchResultDisplayItem, String>> k : keys.entrySet()) {
            for (SortOrder order : new SortOrder[]{SortOrder.ascend, SortOrder.descend}) {
                apply.onFilterApplied(true, all, none, false, k.getKey(), order, 26, 28, pairs);
                List<String> got = new ArrayList<>();
                for (SearchResultDisplayItem i : result.filteredResults) got.add(k.getValue().apply(i));
                List<String> sorted = new ArrayList<>(got);
                // The expected list is the got list re-sorted, natural or reversed; equality means
                // the listener already returned that order.
                Collections.sort(sorted, order == SortOrder.ascend ? Comparator.<String>naturalOrder() : Comparator.<String>reverseOrder());
                assertEquals(k.getKey() + " " + order, sorted, got);
                // Sorting keeps every row: the adapter count minus its header rows stays 8.
                assertEquals(8, result.resultListView.getAdapter().getCount() - result.resultListView.getHeaderViewsCount());
            }
        }
    }

    /**
     * Saved schedules: at most the ten newest are picked in the saved list, an eleventh is refused with a message, and the
     * store reads empty once three days have passed since it was last written.
     */
    @Test
    public void savedSchedulesLimitAndExpiry() throws Exception {
        SearchResultFragment result = ResultSteps.search("demo@example.com");
        MainActivity main = (MainActivity) result.getActivity();
        // Twelve entries that cycle through the 8 results (n % 8). Each is copied by a Gson round
        // trip and given the ids saved-0 to saved-11.
        List<ShareLocalData> twelve = new ArrayList<>();
        Gson gson = new Gson();
        for (int n = 0; n < 12; n++) {
            ShareLocalData data = new ShareLocalData();
            SearchResultDisplayItem copy = gson.fromJson(gson.toJson(result.allResults.get(n % 8)), SearchResultDisplayItem.class);
            copy.set_id("saved-" + n);
            data.setSearchResultDisplayItem(copy);
            twelve.add(data);
        }
        // Stored before the saved list opens, so it starts with these twelve.
        AppPrefs.addSchedules(main, twelve);
        main.actionMoreButton.performClick();
        ResultSteps.row(result.resultListView, 0).performClick();
        main.actionShareButton.performClick();
        SavedSchedulesFragment saved = ResultSteps.open(main, result.shareButton, SavedSchedulesFragment.class);
        // 13 rows, the 12 stored plus one; the title reports 10 of them selected.
        assertEquals(13, saved.listView.getAdapter().getCount());
        assertEquals("10 schedules selected", main.titleText.getText().toString());
        ListView rows = saved.listView;
        // Row 12 is the last of 13 and holds saved-0, the first stored and so the oldest.
        View oldest = ResultSteps.row(rows, 12);
        assertEquals("saved-0", ((app.adapters.SharedSchedulesAdapter.ViewHolder) oldest.getTag()).item.getSearchResultDisplayItem().get_id());
        oldest.performClick();
        // Picking it would make an eleventh selection: a toast refuses it and the count stays 10.
        assertEquals("You can save up to 10 schedules.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, saved.selectedSchedules.size());

        // 24 × 3600 × 1000 = 86,400,000 ms; the L keeps the product in long arithmetic.
        long day = 24L * 3600 * 1000;
        // One minute short of three days ago still reads back; one minute past three days reads
        // null, so the expiry falls between the two.
        Hawk.put("pref_schedules_saved_time", System.currentTimeMillis() - 3 * day + 60000);
        assertNotNull(AppPrefs.getSchedules(main));
        Hawk.put("pref_schedules_saved_time", System.currentTimeMillis() - 3 * day - 60000);
        assertNull(AppPrefs.getSchedules(main));
    }
}
