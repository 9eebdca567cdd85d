/*
 * Robolectric tests that start the test server before each test and check the favourite rules,
 * both through helper calls and through the screens as a user drives them. They cover colour
 * assignment and the add form's dots, the carrier summary text, the refused sixth favourite, and
 * the merge of the server list with the locally saved order. Shared steps and data come from
 * FavoriteSteps.
 */
package app.favorite;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static app.favorite.FavoriteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calrerix.BigSchedules.FavoriteDialogActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;
import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.favorite.Favorite;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.device.RouteJsonHelper;
import app.reliability.SearchResultFragment;
import app.util.AppPrefs;
import stubserver.FavoriteSeeds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the favourite jobs rest on: colours, carrier labels, the favourite limit, the list order. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRulesTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
    }

    /**
     * Builds a Favorite holding only the given id by parsing JSON with Gson, so fav("A") is a
     * favourite whose id is A.
     */
    static Favorite fav(String id) {
        return new Gson().fromJson("{\"id\":\"" + id + "\"}", Favorite.class);
    }

    /**
     * Joins the ids in list order, so favourites A, B and C become "ABC" and an order can be
     * checked as one string.
     */
    static String ids(List<Favorite> favourites) {
        StringBuilder s = new StringBuilder();
        for (Favorite f : favourites) s.append(f.getId());
        return s.toString();
    }

    /**
     * Returns the resource the button's drawable was created from, which tells a filled dot from a
     * bordered one.
     */
    static int dot(ImageButton b) {
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteColours() {
        Context context = RuntimeEnvironment.getApplication();
        int[] byPosition = {R.color.fav_list_left_color_blue, R.color.fav_list_left_color_purple, R.color.fav_list_left_color_red,
                R.color.fav_list_left_color_yellow, R.color.fav_list_left_color_green, R.color.fav_list_left_color_blue};
        // After assignment, the value stored for favourite pi must be stored[i]; the sixth, p5,
        // gets blue again like p0 and reads back -1.
        int[] stored = {4, 2, 1, 3, 0, -1};
        for (int i = 0; i < 6; i++) {
            assertEquals(byPosition[i], RouteJsonHelper.assignFavoriteColor(context, fav("p" + i), i));
            assertEquals(stored[i], AppPrefs.getFavoriteColor(context, "p" + i));
        }
        // A favourite that already has a colour keeps it: p0 asked for at position 4 still gets
        // blue, not the green of that position.
        assertEquals(R.color.fav_list_left_color_blue, RouteJsonHelper.assignFavoriteColor(context, fav("p0"), 4));

        // the add form's first dot follows the number of favourites: blue, violet, pink, yellow, green
        int[] dots = {R.id.iv_blue, R.id.iv_violet, R.id.iv_pink, R.id.iv_yellow, R.id.iv_green};
        int[] filled = {R.drawable.dot_blue_20, R.drawable.dot_violet_20, R.drawable.dot_pink_20, R.drawable.dot_yellow_20, R.drawable.dot_green_20};
        int[] borders = {R.drawable.dot_blue_borders, R.drawable.dot_violet_borders, R.drawable.dot_pink_borders,
                R.drawable.dot_yellow_borders, R.drawable.dot_green_borders};
        // For counts 0 to 4, only the dot at index count is filled and the other four show
        // borders; with favCount 2, only pink is filled.
        for (int count = 0; count < 5; count++) {
            Intent intent = new Intent(context, FavoriteDialogActivity.class).putExtra("popup_mode", 0).putExtra("favCount", count);
            FavoriteDialogActivity d = Robolectric.buildActivity(FavoriteDialogActivity.class, intent).setup().get();
            for (int i = 0; i < 5; i++)
                assertEquals(i == count ? filled[i] : borders[i], dot((ImageButton) d.findViewById(dots[i])));
        }

        // a new favourite takes the picked dot; favourites that have a colour keep it
        String old = FavoriteSeeds.add(USER, favourite("Old", 2, AZURE, NGB, HAM));
        // Old's colour is stored before the add, and afterwards it must still read 0, while the
        // server's second entry, taken as New, reads 2.
        AppPrefs.saveFavoriteColor(context, old, 0);
        ActivityController<MainActivity> c = signIn();
        Intent add = new Intent(context, FavoriteDialogActivity.class).putExtra("popup_mode", 0).putExtra("favCount", 1)
                .putExtra("porID", SHA).putExtra("fndID", RTM);
        c.get().startActivity(add);
        FavoriteDialogActivity d = dialog(c);
        ((EditText) d.findViewById(R.id.et_name)).setText("New");
        d.findViewById(R.id.btn_add).performClick();
        closed(c, d);
        JsonArray all = FavoriteSeeds.list(USER);
        assertEquals(0, AppPrefs.getFavoriteColor(context, old));
        assertEquals(2, AppPrefs.getFavoriteColor(context, all.get(1).getAsJsonObject().get("id").getAsString()));
    }

    @Test
    public void carrierLabelText() {
        List<CarrierItem> three = new ArrayList<>();
        for (String name : new String[]{"Azure", "Boreal", "Coral"}) {
            CarrierItem c = new CarrierItem();
            c.setShortName(name);
            three.add(c);
        }
        // With the all flag set the text is "All Carriers" whatever the list holds; otherwise
        // short names are joined by comma and space, and an empty list gives "".
        assertEquals("All Carriers", RouteJsonHelper.carrierNamesText(true, three));
        assertEquals("Azure, Boreal, Coral", RouteJsonHelper.carrierNamesText(false, three));
        assertEquals("Azure", RouteJsonHelper.carrierNamesText(false, three.subList(0, 1)));
        assertEquals("", RouteJsonHelper.carrierNamesText(false, Collections.<CarrierItem>emptyList()));

        // the detail names two carriers in full and counts the rest
        FavoriteSeeds.add(USER, favourite("Two lines", 2, AZURE + "," + BOREAL, SHA, RTM));
        MainActivity main = signIn().get();
        FavoriteDetailFragment detail = detail(main, "Two lines");
        // With exactly two carriers, both names appear in full and the more label stays empty.
        assertEquals("Azure, Boreal", detail.carrierText.getText().toString());
        assertEquals("", detail.moreText.getText().toString());

        // in the picker, taking away the last ticked carrier falls back to all carriers
        Intent intent = new Intent(main, FavoriteDialogActivity.class).putExtra("popup_mode", 0).putExtra("is_all_carrier", false)
                .putExtra("selected_carrier_list", "[" + AZURE + "]");
        FavoriteDialogActivity d = Robolectric.buildActivity(FavoriteDialogActivity.class, intent).setup().get();
        assertEquals("Azure", text(d, R.id.tv_carrier));
        d.findViewById(R.id.tv_carrier).performClick();
        android.widget.ListView carriers = (android.widget.ListView) d.findViewById(R.id.lv_carrier);
        waitFor("the carriers", () -> row(carriers, R.id.tv_carrier_name, "Azure") != null);
        row(carriers, R.id.tv_carrier_name, "Azure").performClick();
        d.findViewById(R.id.btn_ok).performClick();
        waitFor("the form", () -> d.findViewById(R.id.lv_carrier) == null);
        // Clicking Azure unticks the only ticked carrier, so after OK the label shows the
        // all-carriers string instead of an empty one.
        assertEquals(d.getString(R.string.favorite_add_all_carriers), text(d, R.id.tv_carrier));
    }

    @Test
    public void resultHeaderRefusesASixthFavourite() {
        // Five stored favourites reach the limit, so the result screen's add button must have no
        // click listener and show the disabled icon.
        for (int i = 0; i < 5; i++) FavoriteSeeds.add(USER, favourite("F" + i, 2, AZURE, NGB, HAM));
        MainActivity main = signIn().get();
        // With five favourites stored, the wait needs more than five rows, so the list's count is
        // expected to hold a row beyond the favourites.
        waitFor("the favourites", () -> ((android.widget.ListView) main.findViewById(R.id.list_View)).getCount() > 5);
        SearchResultFragment result = resultList(main);
        assertFalse(result.favoriteButton.hasOnClickListeners());
        assertEquals(R.drawable.actionbar_add_favroite_disable, shadowOf(result.favoriteButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mergesServerListWithLocalOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // The local order is B then A and the server sends A, B, C: the known ids follow the local
        // order and the unknown C is appended, giving BAC.
        AppPrefs.saveFavoritePositions(context, Arrays.asList(fav("B"), fav("A")));
        assertEquals("BAC", ids(RouteJsonHelper.mergeFavorites(context, Arrays.asList(fav("A"), fav("B"), fav("C")))));
        assertEquals("BAC", ids(AppPrefs.getFavoritePositions(context)));

        // one was removed on the server: the others keep the local order
        assertEquals("AC", ids(RouteJsonHelper.mergeFavorites(context, Arrays.asList(fav("C"), fav("A")))));
        // The merge also saves its result as the new local order, so the next merge starts from AC
        // and gives ACD.
        assertEquals("AC", ids(AppPrefs.getFavoritePositions(context)));

        // one added elsewhere comes first from the server: the known ones keep the local order, the new one follows
        assertEquals("ACD", ids(RouteJsonHelper.mergeFavorites(context, Arrays.asList(fav("D"), fav("A"), fav("C")))));
    }
}
