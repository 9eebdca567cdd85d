/*
 * Drives favourite templates end to end under Robolectric: creating one from a result list,
 * picking its carriers, viewing, editing, searching from it, and adding or removing port pairs.
 * Each test seeds favourites for USER through FavoriteSeeds, signs in, and works only through the
 * screens' views. It then reads back what the server stored. saved() insists on exactly one stored
 * favourite, and pairs() and scacs() flatten its port pairs and carrier codes into space-separated
 * strings that a single assertEquals can check.
 */
package app.favorite;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static app.favorite.FavoriteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;

import com.calrerix.BigSchedules.FavoriteDialogActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.entities.search.SearchRequest;
import com.calrerix.BigSchedules.widget.CustomSpinner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.reliability.SearchMainFragment;
import app.reliability.SearchResultFragment;
import app.util.AppPrefs;
import stubserver.FavoriteSeeds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The favourite jobs, each from where a user starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * Runs before every test, so each test begins with the test server started.
     */
    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    /**
     * Fails the test, rather than choosing one, when USER has no stored favourite or more than
     * one.
     */
    static JsonObject saved() {
        JsonArray all = FavoriteSeeds.list(USER);
        assertEquals(1, all.size());
        return all.get(0).getAsJsonObject();
    }

    /**
     * Each entry becomes "origin-destination" from the two location codes, followed by a space,
     * and the trailing space is trimmed. For example, two pairs give "CNNGB-DEHAM CNSHA-BEANR",
     * and an empty array gives "".
     */
    static String pairs(JsonObject favourite) {
        StringBuilder s = new StringBuilder();
        for (com.google.gson.JsonElement p : favourite.getAsJsonArray("portPairs"))
            s.append(p.getAsJsonObject().getAsJsonObject("origin").get("code").getAsString()).append('-')
                    .append(p.getAsJsonObject().getAsJsonObject("destination").get("code").getAsString()).append(' ');
        return s.toString().trim();
    }

    /**
     * Joins each carrier's scac with single spaces in stored order. Tests can therefore check both
     * which carriers were kept and the order they were picked in.
     */
    static String scacs(JsonObject favourite) {
        StringBuilder s = new StringBuilder();
        for (com.google.gson.JsonElement c : favourite.getAsJsonArray("carriers"))
            s.append(c.getAsJsonObject().get("scac").getAsString()).append(' ');
        return s.toString().trim();
    }

    /** Picks a week option of the form's spinner as a user does, from its list. */
    static void weeks(FavoriteDialogActivity d, int option, String shown) {
        CustomSpinner weeks = (CustomSpinner) d.findViewById(R.id.sp_departure);
        // Three options must have loaded before the click, or the picker list would show fewer
        // items than the index expects.
        waitFor("the week options", () -> weeks.getCount() == 3);
        weeks.performClick();
        // The spinner's click opens an AlertDialog list, and the option is clicked by its index in
        // the latest dialog Robolectric recorded.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // Compares the text the spinner now shows rather than the index, so the check follows what
        // the user sees.
        waitFor(shown + " picked", () -> shown.equals(((android.widget.TextView) weeks.getSelectedView()).getText().toString()));
    }

    /**
     * The form opens showing the search's port names. Even so, pressing add while a field has
     * focus reports that port as missing until it is picked again from the suggestions.
     */
    @Test
    public void createsFavouriteFromResultList() {
        ActivityController<MainActivity> c = signIn();
        MainActivity main = c.get();
        SearchResultFragment result = resultList(main);
        result.favoriteButton.performClick();
        FavoriteDialogActivity d = dialog(c);
        assertEquals("Shanghai", text(d, R.id.et_from));
        assertEquals("Rotterdam", text(d, R.id.et_to));

        d.findViewById(R.id.et_from).requestFocus();
        d.findViewById(R.id.btn_add).performClick();
        assertEquals(d.getString(R.string.search_origin_missing), alert());
        pick(d, R.id.et_from, "Shang", "Shanghai, China (CNSHA)");
        d.findViewById(R.id.et_to).requestFocus();
        d.findViewById(R.id.btn_add).performClick();
        assertEquals(d.getString(R.string.search_destination_missing), alert());
        pick(d, R.id.et_to, "Rotter", "Rotterdam, Netherlands (NLRTM)");
        // Both refused adds must leave nothing stored.
        assertEquals(0, FavoriteSeeds.list(USER).size());

        ((EditText) d.findViewById(R.id.et_name)).setText("Asia Europe");
        // Option 1 reads "4 weeks" and is stored as a duration of 4.
        weeks(d, 1, "4 weeks");
        d.findViewById(R.id.iv_violet).performClick();
        d.findViewById(R.id.btn_add).performClick();
        closed(c, d);

        JsonObject f = saved();
        assertEquals("Asia Europe", f.get("templateName").getAsString());
        assertEquals("CNSHA-NLRTM", pairs(f));
        assertEquals(4, f.get("duration").getAsInt());
        // With no carrier picked, the form saves all six carriers.
        assertEquals("AZLU BRSH CCLX DLOC EVGM FJRD", scacs(f));
        assertEquals(2, AppPrefs.getFavoriteColor(main, f.get("id").getAsString()));
        // Once saved, the result screen's favourite button shows the added icon and has no click
        // listener, so the same search cannot be saved twice from it.
        assertTrue(result.favorited);
        assertFalse(result.favoriteButton.hasOnClickListeners());
        assertEquals(R.drawable.actionbar_added_favroite, shadowOf(result.favoriteButton.getDrawable()).getCreatedFromResId());

        // Going back must show the new favourite's row in the search page's list.
        main.onBackPressed();
        waitFor("the search page", () -> top(main) instanceof SearchMainFragment);
        ListView favourites = (ListView) main.findViewById(R.id.list_View);
        waitFor("the new favourite in the list", () -> row(favourites, R.id.tv_fav_name, "Asia Europe") != null);
    }

    /**
     * The picker lists "All Carriers" as its first row. Picking Coral and then Azure keeps that
     * click order in both the label and the stored codes.
     */
    @Test
    public void picksCarriersForFavourite() {
        ActivityController<MainActivity> c = signIn();
        resultList(c.get()).favoriteButton.performClick();
        FavoriteDialogActivity d = dialog(c);
        assertEquals(d.getString(R.string.favorite_add_all_carriers), text(d, R.id.tv_carrier));
        d.findViewById(R.id.tv_carrier).performClick();
        ListView carriers = (ListView) d.findViewById(R.id.lv_carrier);
        waitFor("the carriers", () -> row(carriers, R.id.tv_carrier_name, "Fjord") != null);
        assertEquals("All Carriers", ((android.widget.TextView) carriers.getChildAt(0).findViewById(R.id.tv_carrier_name)).getText().toString());
        row(carriers, R.id.tv_carrier_name, "Coral").performClick();
        row(carriers, R.id.tv_carrier_name, "Azure").performClick();
        d.findViewById(R.id.btn_ok).performClick();
        // The picker counts as closed once its list is gone from the form.
        waitFor("the form", () -> d.findViewById(R.id.lv_carrier) == null);
        assertEquals("Coral, Azure", text(d, R.id.tv_carrier));

        d.findViewById(R.id.btn_add).performClick();
        closed(c, d);
        assertEquals("CCLX AZLU", scacs(saved()));
    }

    @Test
    public void showsFavouriteDetail() {
        // Three carriers and two port pairs, Shanghai to Rotterdam and Ningbo to Hamburg, given as
        // the port list SHA, RTM, NGB, HAM.
        FavoriteSeeds.add(USER, favourite("Asia Europe", 4, AZURE + "," + BOREAL + "," + CORAL, SHA, RTM, NGB, HAM));
        MainActivity main = signIn().get();
        FavoriteDetailFragment detail = detail(main, "Asia Europe");
        // The detail screen hides the activity's action bar and draws its own header.
        waitFor("the screen's own header", () -> main.actionBarView.getVisibility() == android.view.View.GONE);
        assertEquals("Asia Europe", detail.nameText.getText().toString());
        // Only two carrier names are shown, and the rest are counted in moreText: 3 − 2 gives "+1
        // more".
        assertEquals("Azure, Boreal", detail.carrierText.getText().toString());
        assertEquals("+1 more", detail.moreText.getText().toString());
        assertEquals("4 weeks", detail.weekText.getText().toString());
        ListView pairs = detail.pointPairList;
        waitFor("the port pairs", () -> pairs.getChildCount() == 2);
        assertNotNull(row(pairs, R.id.tv_por, "Shanghai"));
        assertEquals("Hamburg", ((android.widget.TextView) row(pairs, R.id.tv_por, "Ningbo").findViewById(R.id.tv_fnd)).getText().toString());
        assertEquals(R.drawable.blue_overlay, shadowOf(detail.overlayLayout.getBackground()).getCreatedFromResId());
    }

    /**
     * Three pairs, two of them from Shanghai. The row search finds the first Shanghai row, so its
     * delete icon removes CNSHA-NLRTM and keeps CNSHA-BEANR.
     */
    @Test
    public void removesPortPairs() {
        FavoriteSeeds.add(USER, favourite("Three", 4, AZURE, SHA, RTM, NGB, HAM, SHA, ANR));
        MainActivity main = signIn().get();
        FavoriteDetailFragment detail = detail(main, "Three");
        ListView pairs = detail.pointPairList;
        waitFor("the port pairs", () -> pairs.getChildCount() == 3);
        row(pairs, R.id.tv_por, "Shanghai").findViewById(R.id.rl_delete).performClick();
        waitFor("the removal saved", () -> pairs(saved()).equals("CNNGB-DEHAM CNSHA-BEANR"));
        // Removing a pair must leave the favourite's duration untouched.
        assertEquals(4, saved().get("duration").getAsInt());
        waitFor("the list redrawn", () -> pairs.getChildCount() == 2);

        // A long press on row 1 enters selection mode with that row already ticked, and the title
        // then reads the selected count.
        pairs.getOnItemLongClickListener().onItemLongClick(pairs, pairs.getChildAt(1), 1, 0);
        assertEquals(String.format(main.getString(R.string.favorite_numof_selected), 1), detail.titleText.getText().toString());
        waitFor("the rows to tick", () -> pairs.getChildCount() == 2 && pairs.getChildAt(0).findViewById(R.id.iv_checkbox) != null);
        // Ticking row 0 as well selects every remaining pair, so the delete is refused: a
        // favourite must keep at least one pair.
        pairs.getChildAt(0).performClick();
        detail.deleteButton.performClick();
        assertEquals(main.getString(R.string.favorite_detail_at_least_one_point_pair), alert());
        // Unticking row 0 leaves only CNSHA-BEANR selected, which removes it and leaves
        // CNNGB-DEHAM.
        pairs.getChildAt(0).performClick();
        detail.deleteButton.performClick();
        waitFor("the selection removal saved", () -> pairs(saved()).equals("CNNGB-DEHAM"));

        waitFor("the list redrawn", () -> pairs.getChildCount() == 1);
        // The single-row delete icon obeys the same at-least-one rule, and the stored pairs stay
        // unchanged.
        pairs.getChildAt(0).findViewById(R.id.rl_delete).performClick();
        assertEquals(main.getString(R.string.favorite_detail_at_least_one_point_pair), alert());
        assertEquals("CNNGB-DEHAM", pairs(saved()));
    }

    /** A favourite that comes with no carrier list: its detail, its edit form, its search and the reliability banner there. */
    @Test
    public void searchesFromDetail() {
        // Seeded with an empty carrier string, after which the carriers field is removed from the
        // stored record altogether.
        FavoriteSeeds.add(USER, favourite("Two ports", 4, "", SHA, RTM, NGB, HAM));
        FavoriteSeeds.drop(USER, "carriers");
        ActivityController<MainActivity> c = signIn();
        MainActivity main = c.get();
        FavoriteDetailFragment detail = detail(main, "Two ports");
        assertEquals("", detail.carrierText.getText().toString());
        detail.editButton.performClick();
        FavoriteDialogActivity d = dialog(c);
        assertEquals("Two ports", ((EditText) d.findViewById(R.id.et_name)).getText().toString());
        // Cancel only leaves the edit form; the test then searches with the favourite as it was
        // seeded.
        d.findViewById(R.id.btn_cancel).performClick();
        closed(c, d);
        detail.searchButton.performClick();
        waitFor("the result list", () -> top(main) instanceof SearchResultFragment);
        SearchResultFragment result = (SearchResultFragment) top(main);
        waitFor("the search's end", () -> result.searchDone);
        assertEquals("Two ports", result.favoriteNameView.getText().toString());
        // The first 10 characters of the default start are a yyyy-MM-dd day. Four weeks cover that
        // day plus 27 more, ending at the last millisecond in UTC, so day D gives an end of D+27
        // at 23:59:59.999Z.
        String from = result.scheduleRange.getDefaultSearchFromDate().substring(0, 10);
        String to = java.time.LocalDate.parse(from).plusDays(27) + "T23:59:59.999Z";
        Set<String> asked = new HashSet<>();
        for (SearchRequest r : result.searchRequests) {
            asked.add(r.getPorID() + "-" + r.getFndID());
            assertEquals(to, r.getDepartureTo());
        }
        // Each of the two stored pairs must produce its own request. The message prints the
        // collected set when one is missing.
        assertTrue(asked.toString(), asked.contains("1001-2001") && asked.contains("1002-2002"));
        assertFalse(result.allResults.isEmpty());
        // Tapping the banner, an ACTION_UP at (10, 10), must open the reliability screen.
        result.bannerWebView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the reliability screen", () -> top(main) instanceof app.reliability.ReliabilityFragment);
    }

    @Test
    public void editsFavourite() {
        FavoriteSeeds.add(USER, favourite("Asia Europe", 2, AZURE + "," + BOREAL, SHA, RTM));
        ActivityController<MainActivity> c = signIn();
        MainActivity main = c.get();
        FavoriteDetailFragment detail = detail(main, "Asia Europe");
        detail.editButton.performClick();
        FavoriteDialogActivity d = dialog(c);
        EditText name = (EditText) d.findViewById(R.id.et_name);
        assertEquals("Asia Europe", name.getText().toString());
        assertEquals("Azure, Boreal", text(d, R.id.tv_carrier));

        // A name of only a space counts as missing, so OK is refused.
        name.setText(" ");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(d.getString(R.string.favorite_edit_name_is_missing), alert());
        name.setText("Europe run");
        weeks(d, 1, "4 weeks");
        d.findViewById(R.id.iv_yellow).performClick();
        d.findViewById(R.id.tv_carrier).performClick();
        ListView carriers = (ListView) d.findViewById(R.id.lv_carrier);
        waitFor("the carriers", () -> row(carriers, R.id.tv_carrier_name, "All Carriers") != null);
        row(carriers, R.id.tv_carrier_name, "All Carriers").performClick();
        ((android.view.View) carriers.getParent()).findViewById(R.id.btn_ok).performClick();
        waitFor("the form", () -> d.findViewById(R.id.lv_carrier) == null);
        d.findViewById(R.id.btn_ok).performClick();
        closed(c, d);

        JsonObject f = saved();
        assertEquals("Europe run", f.get("templateName").getAsString());
        assertEquals(4, f.get("duration").getAsInt());
        assertEquals("AZLU BRSH CCLX DLOC EVGM FJRD", scacs(f));
        assertEquals("CNSHA-NLRTM", pairs(f));
        assertEquals(3, AppPrefs.getFavoriteColor(main, f.get("id").getAsString()));
        assertEquals("Europe run", detail.nameText.getText().toString());
        assertEquals("4 weeks", detail.weekText.getText().toString());
        // "All Carriers" saved all six carriers, and the detail shows two names, so it reads 6 − 2
        // = "+4 more".
        assertEquals("+4 more", detail.moreText.getText().toString());
        assertEquals(R.drawable.yellow_overlay, shadowOf(detail.overlayLayout.getBackground()).getCreatedFromResId());
    }

    /** The form turned while the server still answers: the old form's late answers (week options, then the save) are dropped. */
    @Test
    public void editsFavouriteAcrossRotations() {
        FavoriteSeeds.add(USER, favourite("Asia Europe", 2, AZURE, SHA, RTM));
        ActivityController<MainActivity> c = signIn();
        detail(c.get(), "Asia Europe").editButton.performClick();
        // Captures the intent MainActivity sent, so the form can be built by hand and then
        // recreated on rotation.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        c.pause();
        // Holds the current form's controller. The lambdas below cannot reassign a local, so
        // turn() swaps the entry instead.
        List<ActivityController<FavoriteDialogActivity>> d = new ArrayList<>();
        // Rotates the form inside FavoriteSeeds.waiting, so the first form's week-option request
        // is still outstanding when it is recreated.
        FavoriteSeeds.waiting(() -> turn(d, Robolectric.buildActivity(FavoriteDialogActivity.class, intent).setup()));
        waitFor("the week options", () -> ((CustomSpinner) d.get(0).get().findViewById(R.id.sp_departure)).getAdapter() != null);
        // Presses OK and then rotates again within the waiting block, so the save is sent by a
        // form that is then replaced.
        FavoriteSeeds.waiting(() -> {
            d.get(0).get().findViewById(R.id.btn_ok).performClick();
            turn(d, d.get(0));
        });
        // The save is detected through the "broadcast_favorite_list" broadcast rather than the
        // stored record.
        waitFor("the save", () -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if ("broadcast_favorite_list".equals(sent.getAction())) return true;
            return false;
        });
    }

    /**
     * Flips the form's orientation, landscape to portrait and anything else to landscape. It then
     * replaces the list's single entry with the controller for the recreated form.
     */
    static void turn(List<ActivityController<FavoriteDialogActivity>> d, ActivityController<FavoriteDialogActivity> form) {
        Configuration turned = new Configuration(form.get().getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        d.clear();
        d.add(form.configurationChange(turned));
    }

    /** A favourite that comes with no port-pair list gets its first pair. */
    @Test
    public void addsPortPairToAFavouriteWithoutPairs() {
        // Seeded with a pair, then the portPairs field is removed, so the favourite arrives with
        // no pair list at all.
        FavoriteSeeds.add(USER, favourite("None", 2, AZURE, SHA, RTM));
        FavoriteSeeds.drop(USER, "portPairs");
        ActivityController<MainActivity> c = signIn();
        detail(c.get(), "None").addButton.performClick();
        FavoriteDialogActivity d = dialog(c);
        pick(d, R.id.et_from, "Shang", "Shanghai, China (CNSHA)");
        pick(d, R.id.et_to, "Felix", "Felixstowe, United Kingdom (GBFXT)");
        d.findViewById(R.id.btn_add).performClick();
        closed(c, d);
        assertEquals("CNSHA-GBFXT", pairs(saved()));
    }

    @Test
    public void addsPortPair() {
        // Four pairs are stored. The duplicate CNSHA-NLRTM is refused, Felixstowe makes the fifth,
        // and a sixth is refused as over the maximum, leaving five stored.
        FavoriteSeeds.add(USER, favourite("Four", 2, AZURE, SHA, RTM, NGB, HAM, SHA, ANR, NGB, RTM));
        ActivityController<MainActivity> c = signIn();
        MainActivity main = c.get();
        FavoriteDetailFragment detail = detail(main, "Four");
        detail.addButton.performClick();
        FavoriteDialogActivity d = dialog(c);
        d.findViewById(R.id.btn_add).performClick();
        assertEquals(d.getString(R.string.search_origin_missing), alert());
        pick(d, R.id.et_from, "Shang", "Shanghai, China (CNSHA)");
        d.findViewById(R.id.btn_add).performClick();
        assertEquals(d.getString(R.string.search_destination_missing), alert());
        pick(d, R.id.et_to, "Rotter", "Rotterdam, Netherlands (NLRTM)");
        d.findViewById(R.id.btn_add).performClick();
        assertEquals(d.getString(R.string.favorite_add_point_pair_duplicate), alert());
        pick(d, R.id.et_to, "Felix", "Felixstowe, United Kingdom (GBFXT)");
        d.findViewById(R.id.btn_add).performClick();
        closed(c, d);
        assertEquals("CNSHA-NLRTM CNNGB-DEHAM CNSHA-BEANR CNNGB-NLRTM CNSHA-GBFXT", pairs(saved()));
        // The new pair must also show up in the detail's list without reopening the screen.
        waitFor("the new pair in the detail", () -> row(detail.pointPairList, R.id.tv_fnd, "Felixstowe") != null);

        detail.addButton.performClick();
        FavoriteDialogActivity again = dialog(c);
        pick(again, R.id.et_from, "Shang", "Shanghai, China (CNSHA)");
        pick(again, R.id.et_to, "Ham", "Hamburg, Germany (DEHAM)");
        again.findViewById(R.id.btn_add).performClick();
        assertEquals(again.getString(R.string.favorite_point_pair_over_max), alert());
        assertEquals(5, saved().getAsJsonArray("portPairs").size());
    }
}
