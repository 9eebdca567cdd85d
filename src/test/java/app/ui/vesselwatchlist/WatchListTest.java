/*
 * Exercises the app's watch list section under Robolectric against the stub server that TestServer
 * starts before each test. Helpers sign in, optionally turning the server's user into a paid one
 * first, and open the section through the drawer. They also run a real search through the form and
 * seed the server directly over HTTP with the user's bearer token, so the tests can check the
 * screens against what the server holds. Free users reach a subscribe web page, while paid users
 * get schedule and vessel tabs with swipe-to-delete rows, detail pages fed through JavaScript, and
 * add buttons elsewhere in the app. The last tests pin the rules those screens rest on: record
 * statuses, the 50-route limit and ETA formatting.
 */
package app.ui.vesselwatchlist;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrerix.BigSchedules.BSApplication;
import com.calrerix.BigSchedules.LoginActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;
import com.calrerix.BigSchedules.entities.search.Vessel;
import com.calrerix.BigSchedules.entities.watchlist.VesselWatchListResponse;
import com.calrerix.BigSchedules.entities.watchlist.WatchListRecord;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.adapters.VesselWatchListAdapter;
import app.device.BackStackFragment;
import app.device.RouteJsonHelper;
import app.endpoints.ApiEndpoints;
import app.reliability.ScheduleDetailFragment;
import app.reliability.SearchResultFragment;
import app.reliability.VesselScheduleFragment;
import app.util.AppPrefs;
import app.widget.swipemenu.SwipeMenuLayout;
import stubserver.StubServer;

/** The watch list section: the subscribe page for free users, the two tabs for a user made paid here. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {

    /**
     * Every helper signs in and seeds data under this one account, and StubServer.user looks the
     * stored user up by it.
     */
    static final String EMAIL = "demo@example.com";

    /**
     * Set by signIn; every helper that reads views or the stored token needs signIn to have run
     * first.
     */
    MainActivity main;

    @Before
    public void server() throws Exception {
        // The app and the direct API calls of the helpers both talk to this server.
        TestServer.start();
        // A static flag, so it is reset here rather than carried over from an earlier test in the
        // same process.
        BSApplication.favoriteDialogOpen = false;
        // The first-run flag and the server's terms-of-use version are stored before sign-in, so
        // those checks are already settled when the app starts.
        Hawk.put("isFirstTime", false);
        AppPrefs.saveTouVersion(RuntimeEnvironment.getApplication(), StubServer.TOU_VERSION);
    }

    /** Signs in; a paid user is made so on the server's stored user, before the login reads the profile. */
    MainActivity signIn(boolean paid) {
        if (paid) {
            StubServer.user(EMAIL).userType = "PAID";
            StubServer.user(EMAIL).paidProducts.add("PREMIUM_USERS_PRODUCT");
        }
        // Blocks until sign-in finishes and keeps the activity in the field that every other
        // helper uses.
        return main = TestServer.signIn(EMAIL, "Demo1234").get();
    }

    /** Opens the drawer with the toolbar's menu button and taps row 2; returns the section's first screen. */
    Fragment openWatchList() {
        main.menuButton.performClick();
        // Idling a second lets the drawer open and its list lay out before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // populateItems makes the list create its child rows so getChildAt can reach them.
        shadowOf(main.menuListView).populateItems();
        // Row 2 of the drawer is the watch list entry.
        main.menuListView.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WatchListGroupFragment group = (WatchListGroupFragment) main.getCurrentFragment();
        // The group fragment keeps its own stack; its current child is the subscribe page for a
        // free user or the tabs for a paid one, as the tests' casts show.
        return group.getCurrentChild();
    }

    /** The screen on top of the search section's stack. */
    Fragment searchTop() {
        // The search section is a fragment tagged search_group with its own back stack, so its top
        // screen is read from there rather than from the activity.
        return ((BackStackFragment) main.getSupportFragmentManager().findFragmentByTag("search_group")).getCurrentFragment();
    }

    /** Searches the schedules from Shanghai to Rotterdam with the search form; returns the result screen when done. */
    SearchResultFragment search() {
        // The typed text is only a prefix; pick waits for the suggestion list to offer the full
        // place name and taps it.
        pick(R.id.et_origin, "Shang", "Shanghai, China (CNSHA)");
        pick(R.id.et_destination, "Rotter", "Rotterdam, Netherlands (NLRTM)");
        main.findViewById(R.id.btn_schedule_search).performClick();
        waitFor("the result screen", () -> searchTop() instanceof SearchResultFragment);
        SearchResultFragment result = (SearchResultFragment) searchTop();
        // Both conditions are awaited so the list is complete and holds at least two items before
        // callers index into it.
        waitFor("the search's end", () -> result.searchDone && result.allResults.size() > 1);
        return result;
    }

    /**
     * Fills a search field the way a user does: focus, type, then tap the suggestion row whose
     * text matches exactly.
     */
    void pick(int field, String typed, String row) {
        EditText edit = (EditText) main.findViewById(field);
        edit.requestFocus();
        edit.setText(typed);
        ListView list = (ListView) main.findViewById(R.id.lv_suggestion);
        waitFor("the suggestion " + row, () -> {
            // Each poll advances the main looper by 50 ms so the suggestion reply and the list
            // refresh can run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return row(list, R.id.tv_suggestion, row) != null;
        });
        // The row is looked up again because the one found inside the wait is not kept.
        row(list, R.id.tv_suggestion, row).performClick();
    }

    /** The row of a list whose text (in the given view) is the given one, or null. */
    static View row(ListView list, int textId, String text) {
        // Only the children the list has laid out are searched, so a row outside them returns
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Calls the server's API with the signed-in token, the way the app does; returns the reply's data. */
    JsonElement api(String method, String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // The token stored at sign-in is sent as a bearer token, so the server treats the call as
        // coming from the same user as the app.
        c.setRequestProperty("Authorization", "Bearer " + AppPrefs.getAccessToken(main));
        // A null json sends no body; any non-null one, even for DELETE, is written as JSON.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a refused call fails the test here instead
        // of returning data.
        try (InputStream in = c.getInputStream()) {
            // Replies are objects wrapping a data member, and only that member is returned;
            // callers read it as an array or an object depending on the call.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
        }
    }

    /** The first n results of different routes (the data set's carriers share voyages, and a route id is the watch list's key). */
    static List<SearchResultDisplayItem> routes(List<SearchResultDisplayItem> found, int n) {
        // Set.add returns false for a route id already seen, so repeats are skipped and the size
        // check stops at n. For example, ids A, A, B with n of 2 give the first A and then B.
        List<SearchResultDisplayItem> out = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (SearchResultDisplayItem item : found) if (out.size() < n && ids.add(item.getRoute().getCsRouteID())) out.add(item);
        return out;
    }

    /** Watches the given results on the server: the batch add of the result list's More menu, sent from the test. */
    void watch(List<SearchResultDisplayItem> items) throws Exception {
        JSONObject body = new JSONObject();
        // The results go through the same JSON conversion the app's batch add uses, so the server
        // stores what a real add would.
        body.put("watchListItems", RouteJsonHelper.searchResultsToJson(items));
        api("POST", ApiEndpoints.getBatchAddUrl(), body.toString());
    }

    /** Subscribes to a vessel on the server (the vessel page's add, sent from the test). */
    void subscribe(String vesselGid, String scac) throws Exception {
        // The JSON is built by hand with only the carrier's SCAC and the vessel's GID.
        api("POST", ApiEndpoints.getVesselSubscriptionsUrl(), "{\"carrier\":{\"scac\":\"" + scac + "\"},\"vessel\":{\"vesselGID\":\"" + vesselGid + "\"}}");
    }

    /**
     * Watches n routes still ahead on the server, other than the one given, straight from the data set's voyages
     * (route id = voyage.origin.destination; calls arriving a week or more after the server's week began).
     */
    void watchOthers(int n, String except) throws Exception {
        JSONArray items = new JSONArray();
        List<String[]> calls = new ArrayList<>();
        // The path is relative to the directory the tests run in.
        for (String line : Files.readAllLines(Paths.get("stubs/data/voyages.csv"))) {
            String[] c = line.split(",");
            // Only calls whose voyage (column 0) starts with AE1- are kept.
            if (c[0].startsWith("AE1-")) calls.add(c);
        }
        // Every ordered pair of calls is tried; a pair counts when both share a voyage, a's column
        // 4 is below b's, and b's day in column 6 is 8 or more, the doc comment's week rule.
        for (String[] a : calls) for (String[] b : calls) {
            // The id joins the voyage and the column 5 values of the two calls, in the shape the
            // doc comment gives for a route id.
            String id = a[0] + "." + a[5] + "." + b[5];
            if (a[0].equals(b[0]) && Integer.parseInt(a[4]) < Integer.parseInt(b[4]) && Integer.parseInt(b[6].split(" ")[0]) >= 8
                    && !id.equals(except) && items.length() < n) {
                // Each item carries only the route id and a fixed carrier SCAC.
                items.put(new JSONObject().put("route", new JSONObject().put("csRouteID", id)).put("carrier", new JSONObject().put("scac", "AZLU")));
            }
        }
        // The server's success count must equal n, so the data set has to yield at least n such
        // pairs; with fewer, the test fails here rather than later.
        assertEquals(n, api("POST", ApiEndpoints.getBatchAddUrl(), new JSONObject().put("watchListItems", items).toString())
                .getAsJsonObject().get("success").getAsInt());
    }

    /** The rows a watch list tab shows (each row's own view, inside its swipe-menu frame). */
    static List<SwipeMenuLayout> rows(ListView list) {
        // Children that are not swipe frames are skipped, so only record rows are returned.
        shadowOf(list).populateItems();
        List<SwipeMenuLayout> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof SwipeMenuLayout) rows.add((SwipeMenuLayout) list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Reads a TextView's text by id; a missing view or one of another type throws and fails the
     * test.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Swipes the row to the left with the finger, as far as its menu, and taps the menu's first button (the bin). */
    static void swipeAndTapBin(ListView list, SwipeMenuLayout row) {
        // The touch starts 10 px inside the right edge, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a twelfth of the width each drag the finger left 10 ms apart, and the up
        // event lands at ten twelfths of the width.
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 12f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - row.getWidth() * 10 / 12f, y, 0));
        // 300 ms lets the row settle before its scroll is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Fully open means scrolled by exactly the menu width.
        assertEquals(row.getMenuWidth(), row.getScrollX());
        // Child 0 of the menu is the bin button.
        row.menuView.getChildAt(0).performClick();
    }


    /**
     * Waits until the newest dialog is a showing AlertDialog with exactly this message and returns
     * it so the caller can press a button; an older dialog with the same message does not count.
     */
    static AlertDialog dialog(String message) {
        waitFor("a dialog saying " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // String.valueOf turns a missing message into text, so the comparison cannot throw.
            return d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        // Resolves a string resource through the application, so the expected texts follow the
        // app's own resources.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void freeUserGetsTheSubscribePage() {
        signIn(false);
        // A free user's section opens on the subscribe page, a WebView screen.
        WatchListFreeFragment free = (WatchListFreeFragment) openWatchList();
        assertEquals(text(R.string.subscribe_title), main.titleText.getText().toString());
        WebView web = free.webView;
        // The page is loaded from the endpoint URL, not from a bundled asset.
        assertEquals(ApiEndpoints.getSubscribeUrl(), shadowOf(web).getLastLoadedUrl());
        // the signed-in session goes with the page
        String cookies = CookieManager.getInstance().getCookie(ApiEndpoints.mobileBaseUrl);
        // The token goes to the page as a cookie on the mobile base URL; the full cookie string is
        // the failure message.
        assertTrue(cookies, cookies.contains("MOBILE_TOKEN=" + AppPrefs.getAccessToken(main)));

        // Back steps back in the page's history; its "back" link (payment not done) returns to the first page
        // (Robolectric's WebView keeps no history of its own: the pages visited are pushed as the WebView would)
        shadowOf(web).pushEntryToHistory(ApiEndpoints.getSubscribeUrl());
        shadowOf(web).pushEntryToHistory(ApiEndpoints.getSubscribeUrl() + "?plan=1");
        shadowOf(web).pushEntryToHistory(ApiEndpoints.getSubscribeUrl() + "?plan=2");
        // true means the activity took Back for the page's history and stayed open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // One step back from the plan=2 page.
        assertEquals(ApiEndpoints.getSubscribeUrl() + "?plan=1", web.getUrl());
        // The app's own scheme carries the payment result, and a failed payment sends the page
        // back to the first subscribe URL, dropping the plan steps.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bigschedules://payment?status=fail");
        assertEquals(ApiEndpoints.getSubscribeUrl(), web.getUrl());

        // go-to-login asks to sign in again; OK signs out and opens the login screen
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bigschedules://?action=goToLogin");
        assertEquals("the page stays", ApiEndpoints.getSubscribeUrl(), web.getUrl());
        // OK is the positive button of the sign-in dialog.
        dialog(text(R.string.login_required)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the sign-out and the activity start that the button posted.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty stored token is what signing out leaves.
        assertEquals("", AppPrefs.getAccessToken(main));
        // The application's shadow records started activities without running them, so the login
        // screen is checked by its class name.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidUserSeesTheWatchedSchedules() throws Exception {
        signIn(true);
        // The search runs first, while the search section is on screen, and its results feed the
        // server-side watch below.
        List<SearchResultDisplayItem> found = search().allResults;
        WatchListFragment tabs = (WatchListFragment) openWatchList();
        assertEquals(text(R.string.watchlist_title), main.titleText.getText().toString());
        // Tab 0 is the schedules list.
        WatchListScheduleFragment schedules = (WatchListScheduleFragment) tabs.getFragment(0);
        // records stays null until the first load returns, so non-null means loaded even when
        // empty.
        waitFor("the first load", () -> schedules.records != null);
        assertEquals(View.VISIBLE, schedules.emptyView.getVisibility());
        assertEquals(text(R.string.watchlist_empty), schedules.emptyView.getText().toString());

        // schedules watched meanwhile show when the tab is shown again
        watch(routes(found, 2));
        // Switching to the vessels tab and back makes the schedules tab reload and pick up the two
        // routes watched directly on the server.
        tabs.vesselButton.performClick();
        tabs.scheduleButton.performClick();
        waitFor("the reload", () -> schedules.records.size() == 2);
        // Idling lets the adapter's refresh lay out before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, schedules.emptyView.getVisibility());
        List<SwipeMenuLayout> rows = rows(schedules.listView);
        assertEquals(2, rows.size());
        // routes took found.get(0) first, and row 0 is expected to show it.
        SearchResultDisplayItem first = found.get(0);
        View row = rows.get(0).contentView;
        assertEquals(first.getCarrier().getShortName(), text(row, R.id.ws_tv_carreris_name));
        assertEquals(first.getRoute().getPor().getLocation().getName(), text(row, R.id.ws_tv_por));
        assertEquals(first.getRoute().getFnd().getLocation().getName(), text(row, R.id.ws_tv_fnd));
        // A monitored schedule shows its cutoff time.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ws_tv_cutoff_time).getVisibility());
    }

    @Test
    public void paidUserDeletesAWatchedScheduleBySwipe() throws Exception {
        signIn(true);
        watch(routes(search().allResults, 2));
        WatchListScheduleFragment schedules = (WatchListScheduleFragment) ((WatchListFragment) openWatchList()).getFragment(0);
        waitFor("the list", () -> schedules.records != null && schedules.records.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the one deleted, so record 1 is the one expected to remain.
        String kept = schedules.records.get(1).get_id();

        swipeAndTapBin(schedules.listView, rows(schedules.listView).get(0));
        waitFor("the delete", () -> schedules.records.size() == 1);
        assertEquals(kept, schedules.records.get(0).get_id());
        // The server agrees, with one watched record left.
        assertEquals(1, api("GET", ApiEndpoints.getQueryWatchedUrl(), null).getAsJsonArray().size());

        // a schedule the server no longer has: the delete fails and says so
        api("DELETE", ApiEndpoints.getDeleteWatchedUrl(), "{\"id\":\"" + kept + "\"}");
        swipeAndTapBin(schedules.listView, rows(schedules.listView).get(0));
        // This dialog text is a literal here, not a resource.
        dialog("Failed to delete.");
        // A failed delete leaves the local list unchanged.
        assertEquals(1, schedules.records.size());
    }

    /** The screen on top of the watch list section's stack. */
    Fragment watchTop() {
        return ((WatchListGroupFragment) main.getCurrentFragment()).getCurrentFragment();
    }

    /** Opens the watch list and taps its first watched schedule; returns the detail page. */
    WatchListDetailFragment openFirstDetail() {
        WatchListScheduleFragment schedules = (WatchListScheduleFragment) ((WatchListFragment) openWatchList()).getFragment(0);
        waitFor("the list", () -> schedules.records != null && schedules.records.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is used for the first record, with its row view passed as the clicked view,
        // matching the other item clicks in these tests.
        schedules.listView.performItemClick(rows(schedules.listView).get(0), 1, 0);
        waitFor("the detail page", () -> watchTop() instanceof WatchListDetailFragment);
        return (WatchListDetailFragment) watchTop();
    }

    @Test
    public void paidUserOpensAWatchedSchedulesDetail() throws Exception {
        signIn(true);
        SearchResultDisplayItem item = search().allResults.get(0);
        watch(Collections.singletonList(item));
        WatchListDetailFragment detail = openFirstDetail();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.detail_title), main.titleText.getText().toString());
        // The detail page is pushed on the section's stack, so the back button shows.
        assertEquals(View.VISIBLE, main.backButton.getVisibility());
        WebView web = detail.webView;
        // The detail is a bundled HTML asset.
        assertEquals("file:///android_asset/www/view/WatchListDetail.html", shadowOf(web).getLastLoadedUrl());

        // the page has loaded (as the WebView would report): it is given the server's detail and its labels
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // A javascript: URL loaded into the page is recorded as the last loaded URL; percent signs
        // appear in it as %25 and are turned back before parsing.
        String js = shadowOf(web).getLastLoadedUrl().replace("%25", "%");
        String prefix = "javascript:WatchListDetailModule.initPage(";
        assertTrue(js, js.startsWith(prefix));
        // Wrapping the arguments in brackets lets them parse as a JSON array, and the last
        // character, the call's closing parenthesis, is dropped.
        JsonArray args = JsonParser.parseString("[" + js.substring(prefix.length(), js.length() - 1) + "]").getAsJsonArray();
        // Argument 0 is the detail as a JSON string, so it is parsed a second time.
        JsonObject shown = JsonParser.parseString(args.get(0).getAsString()).getAsJsonObject();
        // A freshly watched route is MONITORING.
        assertEquals("MONITORING", shown.get("status").getAsString());
        assertEquals(item.getCarrier().getName(), shown.getAsJsonObject("routeSchedule").getAsJsonObject("carrier").get("name").getAsString());
        assertEquals(item.getRoute().getPor().getLocation().getName(), shown.getAsJsonObject("routeSchedule").getAsJsonObject("origin").get("name").getAsString());
        assertEquals(item.getRoute().getLeg().get(0).getVessel().getName(),
                shown.getAsJsonArray("vessels").get(0).getAsJsonObject().getAsJsonObject("vessel").get("name").getAsString());
        // The page's labels come in the same object under language, taken from the app's strings.
        assertEquals(text(R.string.detail_etd_por_title), shown.getAsJsonObject("language").get("etdPorTitle").getAsString());
        // Argument 1 is a CSS pixel length.
        assertTrue(args.get(1).getAsString().endsWith("px"));

        // a page that fails to show its data says so, and OK goes back to the list
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/www/view/loading_error");
        dialog(text(R.string.watchlist_webview_load_data_error)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK pops the detail page, leaving the tabs on top.
        assertTrue(watchTop() instanceof WatchListFragment);
    }

    @Test
    public void paidUserSeesAndDeletesWatchedVessels() throws Exception {
        signIn(true);
        // Two subscriptions with different carriers, made on the server before the section opens.
        subscribe("V-9300491", "AZLU");
        subscribe("V-9300867", "DLOC");
        WatchListFragment tabs = (WatchListFragment) openWatchList();
        tabs.vesselButton.performClick();
        VesselWatchListFragment vessels = (VesselWatchListFragment) tabs.getFragment(1);
        // Waiting for both records keeps rows from being read after a partial load.
        waitFor("the vessels", () -> vessels.vesselRecords != null && vessels.vesselRecords.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        List<SwipeMenuLayout> rows = rows(vessels.listView);
        assertEquals(2, rows.size());
        View row = rows.get(0).contentView;
        // Row 0 shows the first subscription's vessel.
        assertEquals("AZURE HORIZON", text(row, R.id.ws_tv_vessel_name));
        assertEquals("Azure", text(row, R.id.ws_tv_carreris_name));
        // the next port's local ETA ("16 Dec 2026 02:00") shows as "16 Dec, 02:00"
        JsonObject next = api("GET", ApiEndpoints.getVesselSubscriptionNextPortUrl(), null).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("nextPort");
        String eta = next.get("AIS_ETA_LOCAL_DISP_DT").getAsString();
        // The label keeps the day and month (the first six characters) and the time (from index
        // 11), joined by a comma, so a value shaped like dd Mon yyyy hh:mm shows as dd Mon, hh:mm.
        assertEquals(eta.substring(0, 6) + "," + eta.substring(11), text(row, R.id.tv_eta_value));
        assertEquals(next.get("AIS_ETA_DESTINATION").getAsString(), text(row, R.id.tv_heading_towards_value));

        // Deleting row 0 removes the first subscription, so the second vessel remains both locally
        // and on the server.
        swipeAndTapBin(vessels.listView, rows.get(0));
        waitFor("the delete", () -> vessels.vesselRecords.size() == 1);
        assertEquals("AZURE MERIDIAN", vessels.vesselRecords.get(0).getVessel().getName());
        assertEquals(1, api("GET", ApiEndpoints.getVesselSubscriptionsUrl(), null).getAsJsonArray().size());
    }

    @Test
    public void paidUserSubscribesToAVesselAndOpensItFromTheVesselsTab() throws Exception {
        signIn(true);
        SearchResultDisplayItem item = search().allResults.get(0);
        watch(Collections.singletonList(item));
        WatchListDetailFragment detail = openFirstDetail();
        // the detail page's vessel link (as the page writes it) opens the vessel's schedule, where it is subscribed
        Vessel vessel = item.getRoute().getLeg().get(0).getVessel();
        // Spaces are written as %20, as in a URL; the query carries the carrier id, the vessel
        // GID, both names and the SCAC.
        shadowOf(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, "file:///android_asset/www/view/gotoVesselTracking?carrierId="
                + item.getCarrier().getCarrierID() + "&vesselGID=" + vessel.getVesselGID() + "&carrierName=" + item.getCarrier().getName().replace(" ", "%20")
                + "&vesselName=" + vessel.getName().replace(" ", "%20") + "&carrierScac=" + item.getCarrier().getScac());
        waitFor("the vessel page", () -> watchTop() instanceof VesselScheduleFragment);
        // The add is pressed only after the check has enabled the button.
        waitFor("the subscription check", () -> main.watchlistAddButton.isEnabled());
        main.watchlistAddButton.performClick();
        // A disabled button marks the subscription as done.
        waitFor("the subscription", () -> !main.watchlistAddButton.isEnabled());
        JsonObject subscribed = api("GET", ApiEndpoints.getVesselSubscriptionsUrl(), null).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(vessel.getVesselGID(), subscribed.getAsJsonObject("vessel").get("vesselGID").getAsString());

        // back to the tabs: the vessels tab lists it, and a tap opens its schedule
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        WatchListFragment tabs = (WatchListFragment) watchTop();
        tabs.vesselButton.performClick();
        VesselWatchListFragment vessels = (VesselWatchListFragment) tabs.getFragment(1);
        waitFor("the vessels", () -> vessels.vesselRecords != null && vessels.vesselRecords.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        vessels.listView.performItemClick(rows(vessels.listView).get(0), 1, 0);
        waitFor("the vessel page", () -> watchTop() instanceof VesselScheduleFragment);
        VesselScheduleFragment page = (VesselScheduleFragment) watchTop();
        // Opened from the vessels tab, the page is flagged as coming from the watch list and hides
        // its add button.
        assertTrue(page.fromWatchList);
        assertEquals(View.GONE, main.watchlistAddButton.getVisibility());
        waitFor("the vessel's schedule", () -> page.schedule != null);
        // The schedule was requested for the tapped vessel, by its GID.
        assertEquals(vessel.getVesselGID(), page.schedule.getCriteria().getVesselGid());
        assertEquals(item.getCarrier().getScac(), page.scac);
        // Back returns to the tabs.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watchTop() instanceof WatchListFragment);
    }

    @Test
    public void paidUserAddsAScheduleFromItsDetailPage() throws Exception {
        signIn(true);
        SearchResultFragment result = search();
        SearchResultDisplayItem item = result.allResults.get(0);
        // Position 1 opens the result whose data is item, allResults.get(0), and whose route id is
        // checked below.
        result.resultListView.performItemClick(null, 1, 0);
        waitFor("the detail page", () -> searchTop() instanceof ScheduleDetailFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.watchlistAddButton.getVisibility());
        assertTrue(main.watchlistAddButton.isEnabled());
        main.watchlistAddButton.performClick();
        // The button disables itself once the server has replied to the add.
        waitFor("the add's reply", () -> !main.watchlistAddButton.isEnabled());
        JsonArray watched = api("GET", ApiEndpoints.getQueryWatchedUrl(), null).getAsJsonArray();
        assertEquals(1, watched.size());
        // The server stores the watched item under the result's route id.
        assertEquals(item.getRoute().getCsRouteID(), watched.get(0).getAsJsonObject().get("csRouteID").getAsString());
    }

    // ---------------------------------------------------------------- the rules the jobs rest on

    @Test
    public void statusRowsAndTheDroppedNaStatus() throws Exception {
        // One record is watched and loaded so that there is a real server record to copy.
        signIn(true);
        watch(Collections.singletonList(search().allResults.get(0)));
        WatchListScheduleFragment schedules = (WatchListScheduleFragment) ((WatchListFragment) openWatchList()).getFragment(0);
        waitFor("the list", () -> schedules.records != null && schedules.records.size() == 1);
        // the server's record under each status a record can have
        JsonObject served = api("GET", ApiEndpoints.getWatchlistUrl(), null).getAsJsonObject().getAsJsonArray("records").get(0).getAsJsonObject();
        List<WatchListRecord> list = new ArrayList<>();
        for (String status : new String[]{"MONITORING", "NA", "COMPLETED", "INVALID"}) {
            // The same JsonObject is reused, but Gson builds a new record on each pass, so each
            // list entry keeps its own status.
            served.addProperty("status", status);
            list.add(new Gson().fromJson(served, WatchListRecord.class));
        }
        // Four records go in and three are kept: setRecords drops the NA one, and the others keep
        // their order.
        schedules.setRecords(list);
        schedules.adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, schedules.records.size());
        List<SwipeMenuLayout> rows = rows(schedules.listView);
        View monitoring = rows.get(0).contentView, completed = rows.get(1).contentView, invalid = rows.get(2).contentView;
        // A monitored row's service name is the AE1 prefix plus the first leg's vessel name.
        assertEquals("AE1-" + schedules.records.get(0).getRoute().getLeg().get(0).getVessel().getName(), text(monitoring, R.id.ws_tv_service_name));
        assertEquals(View.VISIBLE, monitoring.findViewById(R.id.ws_tv_cutoff_time).getVisibility());
        // The block's background color is compared as a parsed color and differs between monitored
        // and completed rows.
        assertEquals(Color.parseColor("#DE47A4"), ((ColorDrawable) monitoring.findViewById(R.id.wsRelativeLayout14).getBackground()).getColor());
        assertEquals("Schedule completed", text(completed, R.id.ws_tv_service_name));
        // Completed rows hide the cutoff time.
        assertEquals(View.GONE, completed.findViewById(R.id.ws_tv_cutoff_time).getVisibility());
        assertEquals(Color.parseColor("#7f7f7f"), ((ColorDrawable) completed.findViewById(R.id.wsRelativeLayout14).getBackground()).getColor());
        assertEquals("Schedule no longer valid", text(invalid, R.id.ws_tv_service_name));
    }

    @Test
    public void fiftyWatchedRoutesRefuseOneMore() throws Exception {
        signIn(true);
        SearchResultFragment result = search();
        String route = result.allResults.get(0).getRoute().getCsRouteID();
        // 50 other routes fill the watch list and leave this result's route unwatched.
        watchOthers(50, route);
        result.resultListView.performItemClick(null, 1, 0);
        waitFor("the detail page", () -> searchTop() instanceof ScheduleDetailFragment);
        shadowOf(Looper.getMainLooper()).idle();
        main.watchlistAddButton.performClick();
        // The refused add shows the failed-add dialog, and after OK the button stays enabled for
        // another try.
        dialog(text(R.string.add_watchlist_failed_leg)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(main.watchlistAddButton.isEnabled());
        assertEquals(50, api("GET", ApiEndpoints.getQueryWatchedUrl(), null).getAsJsonArray().size());

        // one fewer: the same add goes through
        String some = api("GET", ApiEndpoints.getQueryWatchedUrl(), null).getAsJsonArray().get(0).getAsJsonObject().get("_id").getAsString();
        api("DELETE", ApiEndpoints.getDeleteWatchedUrl(), "{\"id\":\"" + some + "\"}");
        // The same button on the same detail page retries the add.
        main.watchlistAddButton.performClick();
        waitFor("the add", () -> !main.watchlistAddButton.isEnabled());
        // The 49 left plus the new one make 50 again.
        assertEquals(50, api("GET", ApiEndpoints.getQueryWatchedUrl(), null).getAsJsonArray().size());
    }

    @Test
    public void vesselEtaShowsDayMonthAndTimeOrADash() {
        Locale before = Locale.getDefault();
        // A Chinese default locale checks that the ETA label does not follow the default locale;
        // the old locale is restored in finally so later tests see it.
        Locale.setDefault(Locale.CHINA);
        try {
            List<VesselWatchListResponse> vessels = new ArrayList<>();
            // Three nextPort cases: a full one, an empty object and JSON null.
            for (String next : new String[]{"{\"AIS_ETA_LOCAL_DISP_DT\":\"05 Mar 2027 14:30\",\"AIS_ETA_DESTINATION\":\"ROTTERDAM\"}", "{}", "null"}) {
                // Only the carrier's full name is given, with no short name.
                vessels.add(new Gson().fromJson("{\"carrier\":{\"name\":\"Azure Line\"},\"vessel\":{\"name\":\"AZURE HORIZON\"},\"nextPort\":" + next + "}",
                        VesselWatchListResponse.class));
            }
            // The adapter is used on its own, with no activity or list, so getView is called by
            // hand.
            VesselWatchListAdapter adapter = new VesselWatchListAdapter(RuntimeEnvironment.getApplication(), vessels);
            // A null convertView makes the adapter inflate a new row.
            View row = adapter.getView(0, null, null);
            assertEquals("05 Mar, 14:30", text(row, R.id.tv_eta_value));
            assertEquals("ROTTERDAM", text(row, R.id.tv_heading_towards_value));
            // the short name is preferred, the full name stands in for a missing one
            assertEquals("Azure Line", text(row, R.id.ws_tv_carreris_name));
            // a recycled row loses the ETA and destination of the vessel it showed before
            row = adapter.getView(1, row, null);
            assertEquals("-", text(row, R.id.tv_eta_value));
            assertEquals("-", text(row, R.id.tv_heading_towards_value));
            // A JSON null nextPort also gives a dash, on a newly inflated row.
            assertEquals("-", text(adapter.getView(2, null, null), R.id.tv_eta_value));
        } finally {
            Locale.setDefault(before);
        }
    }
}
