/*
 * Runs Robolectric tests of the search tab form. The form opens with the server's default period,
 * all carriers and the account's favourites. It also covers suggestions, the week spinner for free
 * users, and reordering, deleting and refreshing favourites by touch. The vessel search leads
 * either to the schedule page or, when no carrier is chosen, to the not-found page. Each test
 * starts the `TestServer` and may seed the account over HTTP through `SearchSteps.asUser`. It then
 * signs in and waits with `SearchSteps.settle`, and works the form through `SearchSteps` as a user
 * would. Data posted before sign-in shows at opening; data posted later appears only after a
 * refresh.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static app.reliability.SearchSteps.AZURE;
import static app.reliability.SearchSteps.ROTTERDAM;
import static app.reliability.SearchSteps.SHANGHAI;
import static app.reliability.SearchSteps.assertShown;
import static app.reliability.SearchSteps.centre;
import static app.reliability.SearchSteps.day;
import static app.reliability.SearchSteps.favourite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.PaidForAdvanceActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.widget.CustomSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.endpoints.ApiEndpoints;
import app.widget.swipemenu.SwipeMenuLayout;

/** The search tab's form (SearchMainFragment): its opening, suggestions, period, favourites and vessel search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SearchTabTest {

    /**
     * Sign-in of the stub server's demo account.
     */
    static final String DEMO = "demo@example.com", PASSWORD = "Demo1234";
    /**
     * Places and a carrier in the JSON form the favourite screens post, combined by
     * `SearchSteps.favourite`.
     */
    static final String YANTIAN = "{\"id\":\"1003\",\"code\":\"CNYTN\",\"name\":\"Yantian\",\"fullName\":\"Yantian, China\"}";
    static final String LOS_ANGELES = "{\"id\":\"3001\",\"code\":\"USLAX\",\"name\":\"Los Angeles\",\"fullName\":\"Los Angeles, United States\"}";
    static final String BOREAL = "{\"scac\":\"BRSH\",\"shortName\":\"Boreal\",\"name\":\"Boreal Shipping Company\",\"carrierID\":102}";

    /**
     * Posts the favourite as another client of the account, so it reaches the app only through a
     * list load or a refresh.
     */
    static void addFavourite(String json) throws Exception {
        SearchSteps.asUser(DEMO, PASSWORD, ApiEndpoints.getFavoritesListUrl(), json);
    }

    /**
     * Looks inside the search pager only, because `tv_carriers` also occurs in the favourite rows
     * and a lookup from the activity could find one of those first.
     */
    static View page(MainActivity main, int id) {
        return main.findViewById(R.id.vp_search).findViewById(id);
    }

    /**
     * Reads the laid-out rows in order; children without a name view, such as the one at index 0
     * that the gestures below skip, are left out.
     */
    static List<String> favouriteNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_fav_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void opensWithTheServersRangeAllCarriersAndTheFavourites() throws Exception {
        TestServer.start();
        // Added before sign-in, so the first load of the list contains it.
        addFavourite(favourite("Asia Europe", 4, AZURE, SHANGHAI, ROTTERDAM));
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();

        // The tab's title in the activity's bar.
        assertEquals("Search", main.titleText.getText().toString());
        // the server's default: from today over its default of 2 weeks, offered 2, 4 or 6 weeks
        assertShown(main, R.id.tv_available_schedule, day(0, "dd/MM/yyyy") + " - " + day(13, "dd/MM/yyyy"));
        CustomSpinner weeks = (CustomSpinner) main.findViewById(R.id.spinner);
        assertEquals("2 weeks", ((TextView) weeks.getSelectedView()).getText().toString());
        assertEquals(Arrays.asList("2 weeks", "4 weeks", "6 weeks"), Arrays.asList(weeks.getAdapter().getItem(0), weeks.getAdapter().getItem(1), weeks.getAdapter().getItem(2)));
        // The form's carrier field, not a favourite row's.
        assertEquals("All Carriers", ((TextView) page(main, R.id.tv_carriers)).getText().toString());

        ListView favourites = (ListView) main.findViewById(R.id.list_View);
        View row = SearchSteps.row(favourites, R.id.tv_fav_name, "Asia Europe");
        // One origin–destination pair was posted, so one port pair is shown.
        assertEquals("1 port pair", ((TextView) row.findViewById(R.id.tv_port_pairs)).getText().toString());
        assertEquals("Azure", ((TextView) row.findViewById(R.id.tv_carriers)).getText().toString());
        assertEquals("4 weeks", ((TextView) row.findViewById(R.id.tv_weeks)).getText().toString());
        // The empty-list text stays hidden while a favourite is shown.
        assertFalse(main.findViewById(R.id.tv_empty_favorite).isShown());
    }

    @Test
    public void suggestsRecentSearchesThenPlacesAsTheUserTypes() throws Exception {
        TestServer.start();
        // an earlier search of this account, Shanghai to Rotterdam
        SearchSteps.asUser(DEMO, PASSWORD, ApiEndpoints.getRouteListUrl(), "[{\"porID\":\"1001\",\"fndID\":\"2001\",\"isOriginal\":true,\"carrier\":[]}]");
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        ListView suggestions = (ListView) main.findViewById(R.id.lv_suggestion);

        // both fields empty: the recent searches; one fills both fields
        main.findViewById(R.id.et_origin).requestFocus();
        // The row text is matched exactly, including the double space before the dash and the
        // trailing space.
        SearchSteps.tapRow(suggestions, R.id.tv_suggestion, "Shanghai (CNSHA)  - Rotterdam (NLRTM) ");
        // A field shows the place's name and code, not its full name.
        assertEquals("Shanghai (CNSHA)", SearchSteps.text(main, R.id.et_origin));
        assertEquals("Rotterdam (NLRTM)", SearchSteps.text(main, R.id.et_destination));
        // The suggestion panel closes once a row is picked.
        assertFalse(main.findViewById(R.id.ly_suggestion).isShown());

        // typing in a field: the places the server serves as destination, by name
        SearchSteps.pick(main, R.id.et_destination, "Ham", "Hamburg, Germany (DEHAM)");
        // Only the typed field changes; the origin picked from the recent search stays.
        assertEquals("Hamburg (DEHAM)", SearchSteps.text(main, R.id.et_destination));
        assertEquals("Shanghai (CNSHA)", SearchSteps.text(main, R.id.et_origin));
        assertFalse(main.findViewById(R.id.ly_suggestion).isShown());
    }

    @Test
    public void weekSpinnerSendsAFreeUserToThePremiumPage() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        CustomSpinner weeks = (CustomSpinner) main.findViewById(R.id.spinner);

        SearchSteps.tap(main, weeks);

        // The spinner starts the premium page for a result, with "SS" as the channel it came from.
        Intent premium = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PaidForAdvanceActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("SS", premium.getStringExtra("fromChannel"));
        // No week dialog opened, and the choice and period stay at the server's 2 weeks.
        assertNull(weeks.dialog);
        assertEquals("2 weeks", ((TextView) weeks.getSelectedView()).getText().toString());
        assertShown(main, R.id.tv_available_schedule, day(0, "dd/MM/yyyy") + " - " + day(13, "dd/MM/yyyy"));
    }

    @Test
    public void favouritesReorderDeleteAndRefresh() throws Exception {
        TestServer.start();
        addFavourite(favourite("Asia Europe", 4, AZURE, SHANGHAI, ROTTERDAM));
        addFavourite(favourite("Transpacific", 2, BOREAL, YANTIAN, LOS_ANGELES));
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        ListView list = (ListView) main.findViewById(R.id.list_View);
        // Favourites are listed in the order they were posted.
        assertEquals(Arrays.asList("Asia Europe", "Transpacific"), favouriteNames(list));

        // long press on the first row, drag it onto the second
        float[] first = centre(list.getChildAt(1)), second = centre(list.getChildAt(2));
        // Holding 700 ms before moving makes the press a long press, which starts the drag; the
        // move runs in 5 steps to the second row's centre.
        SearchSteps.gesture(main, 700, first[0], first[1], second[0], second[1]);
        assertEquals(Arrays.asList("Transpacific", "Asia Europe"), favouriteNames(list));

        // swipe the first row to the left and tap its bin: deleted on the server, the list reloaded
        float[] row = centre(list.getChildAt(1));
        // A 160 px leftward swipe that starts 100 px right of the row's centre opens the row's
        // menu.
        SearchSteps.gesture(main, 50, row[0] + 100, row[1], row[0] - 60, row[1]);
        SwipeMenuLayout swiped = (SwipeMenuLayout) list.getChildAt(1);
        // The menu's second item is the bin.
        SearchSteps.tap(main, swiped.menuView.getChildAt(1));
        // `getCount` counts one item more than the favourites, so 2 means one favourite is left;
        // `settle` then waits for the reload to finish.
        waitFor("the list without the deleted favourite", () -> list.getCount() == 2);
        SearchSteps.settle();
        assertEquals(Arrays.asList("Asia Europe"), favouriteNames(list));

        // a favourite added elsewhere shows after a pull down
        addFavourite(favourite("Yantian LA", 2, BOREAL, YANTIAN, LOS_ANGELES));
        float[] top = centre(list.getChildAt(1));
        // A 300 px downward drag from the first row's centre pulls the list to refresh.
        SearchSteps.gesture(main, 50, top[0], top[1], top[0], top[1] + 300);
        waitFor("the refreshed list", () -> list.getCount() == 3);
        SearchSteps.settle();
        // The favourite added elsewhere comes after the remaining one.
        assertEquals(Arrays.asList("Asia Europe", "Yantian LA"), favouriteNames(list));
    }

    @Test
    public void tracksAVesselOfTheChosenCarrier() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        // Switches the form's pager to the vessel page.
        main.findViewById(R.id.ib_vessel).performClick();
        EditText vessel = (EditText) main.findViewById(R.id.et_vessel);
        View pager = main.findViewById(R.id.vp_search);
        // the page slides in as frames are drawn; here the test runs those frames' scroll step
        waitFor("the vessel page", () -> { pager.computeScroll(); return vessel.getHeight() > 0 && pager.getScrollX() == pager.getWidth(); });

        // Opens the carrier list, picks Azure and confirms, which returns to the form with the
        // choice shown.
        main.findViewById(R.id.tv_carrier).performClick();
        SearchSteps.screen(main, SingleCarrierFragment.class);
        SearchSteps.tapRow((ListView) main.findViewById(R.id.lv_carrier), R.id.tv_carrier_value, "Azure");
        main.findViewById(R.id.iv_done).performClick();
        SearchSteps.screen(main, SearchMainFragment.class);
        assertEquals("Azure", SearchSteps.text(main, R.id.tv_carrier));

        vessel.requestFocus();
        // Only part of the name is typed; the suggestion list matches it to the full vessel name.
        vessel.setText("horiz");
        ListView suggestions = (ListView) main.findViewById(R.id.lv_vessel_suggestion);
        waitFor("the suggestion", () -> SearchSteps.row(suggestions, R.id.tv_suggestion, "AZURE HORIZON") != null);
        // a finger tap: the list lies over the Search button and takes it
        SearchSteps.tap(main, SearchSteps.row(suggestions, R.id.tv_suggestion, "AZURE HORIZON"));
        assertEquals("AZURE HORIZON", vessel.getText().toString());
        // The vessel search opens the schedule screen, which loads the schedule after it is shown,
        // so the test waits for it.
        main.findViewById(R.id.btn_vessel_search).performClick();

        VesselScheduleFragment schedule = SearchSteps.screen(main, VesselScheduleFragment.class);
        waitFor("the vessel's schedule", () -> schedule.schedule != null);
        // The schedule asked for is that of the picked vessel and the chosen carrier's SCAC.
        assertEquals("V-9300491", schedule.schedule.getCriteria().getVesselGid());
        assertEquals("AZLU", schedule.schedule.getCriteria().getCarrierScac());
        assertFalse(schedule.schedule.getPorts().isEmpty());
        WebView route = schedule.routeWebView;
        // The detail page is loaded from the app's assets.
        assertEquals("file:///android_asset/www/view/VesselScheduleDetail.html", shadowOf(route).getLastLoadedUrl());
        // once the page has loaded (a WebView here runs no page), the app hands it the schedule
        shadowOf(route).getWebChromeClient().onProgressChanged(route, 100);
        String call = shadowOf(route).getLastLoadedUrl();
        // The call names the page's module and passes the first port and the vessel's name.
        assertTrue(call, call.startsWith("javascript:VesselScheduleDetailModule.initPage("));
        assertTrue(call, call.contains(schedule.schedule.getPorts().get(0).getName()) && call.contains("AZURE HORIZON"));
        // Reads the asset from the project tree to check that the page defines the module the call
        // names.
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/www/view/VesselScheduleDetail.html")), StandardCharsets.UTF_8);
        assertTrue(page.contains("var VesselScheduleDetailModule") && page.contains("renderPage.onFinish()"));

        // signing in again (same process) opens the form on its schedule page, sized to that page
        MainActivity again = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        View search = again.findViewById(R.id.btn_schedule_search);
        Rect shown = new Rect();
        // The visible part of the Search button is as tall as the button, so it is not clipped or
        // scrolled off.
        assertTrue(search.getGlobalVisibleRect(shown) && shown.height() == search.getHeight());
    }

    @Test
    public void aVesselOfSeveralCarriersWithNoneChosenShowsThemOnTheNotFoundPage() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn(DEMO, PASSWORD).get();
        SearchSteps.settle();
        main.findViewById(R.id.ib_vessel).performClick();
        EditText vessel = (EditText) main.findViewById(R.id.et_vessel);
        waitFor("the vessel page", () -> vessel.getHeight() > 0);
        vessel.requestFocus();
        vessel.setText("horiz");
        SearchSteps.tapRow((ListView) main.findViewById(R.id.lv_vessel_suggestion), R.id.tv_suggestion, "AZURE HORIZON");
        main.findViewById(R.id.btn_vessel_search).performClick();

        VesselScheduleFragment schedule = SearchSteps.screen(main, VesselScheduleFragment.class);
        WebView route = schedule.routeWebView;
        // The screen loads the not-found page instead of the detail page.
        waitFor("the not-found page", () -> "file:///android_asset/www/view/VesselScheduleNotFound.html".equals(shadowOf(route).getLastLoadedUrl()));
        shadowOf(route).getWebChromeClient().onProgressChanged(route, 100);
        String call = shadowOf(route).getLastLoadedUrl();
        // The first argument is an empty string and the second is the message asking the user to
        // choose a carrier.
        assertTrue(call, call.startsWith("javascript:VesselScheduleNotFoundModule.initPage(\"\",\"Several carriers run this vessel. Please choose one.\","));
        // Both carriers that run the vessel are passed to the page by SCAC.
        assertTrue(call, call.contains("AZLU") && call.contains("DLOC"));
    }
}
