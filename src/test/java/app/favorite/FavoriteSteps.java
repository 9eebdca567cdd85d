package app.favorite;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrerix.BigSchedules.FavoriteDialogActivity;
import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.reliability.ParentNavFragment;
import app.reliability.SearchResultFragment;
import app.widget.swipemenu.SwipeMenuLayout;


/** Steps the favourite tests share: the screens as a user works them, and test data. */
final class FavoriteSteps {

    static final String USER = "demo@example.com";
    static final String SHA = city("1001", "CNSHA", "Shanghai", "China"), NGB = city("1002", "CNNGB", "Ningbo", "China"),
            RTM = city("2001", "NLRTM", "Rotterdam", "Netherlands"), HAM = city("2002", "DEHAM", "Hamburg", "Germany"),
            ANR = city("2003", "BEANR", "Antwerp", "Belgium"), FXT = city("2004", "GBFXT", "Felixstowe", "United Kingdom");
    static final String AZURE = carrier(101, "AZLU", "Azure Line", "Azure"), BOREAL = carrier(102, "BRSH", "Boreal Shipping Company", "Boreal"),
            CORAL = carrier(103, "CCLX", "Coral Container Lines", "Coral");

    static String city(String id, String code, String name, String country) {
        return "{\"id\":\"" + id + "\",\"code\":\"" + code + "\",\"name\":\"" + name + "\",\"fullName\":\"" + name + ", " + country + "\"}";
    }

    static String carrier(int id, String scac, String name, String shortName) {
        return "{\"_id\":\"carrier-" + id + "\",\"carrierID\":" + id + ",\"scac\":\"" + scac + "\",\"name\":\"" + name + "\",\"shortName\":\"" + shortName + "\"}";
    }

    /** A favourite's JSON as the app saves it; pairs are origin, destination, origin, destination... */
    static String favourite(String name, int weeks, String carriers, String... pairs) {
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
            p.append(i == 0 ? "" : ",").append("{\"origin\":").append(pairs[i]).append(",\"destination\":").append(pairs[i + 1]).append("}");
        return "{\"templateName\":\"" + name + "\",\"duration\":" + weeks + ",\"carriers\":[" + carriers + "],\"portPairs\":[" + p + "]}";
    }


    /** TestServer.signIn, keeping the controller so that the main screen can be paused under a dialog activity. */
    static ActivityController<MainActivity> signIn() {
        return TestServer.signIn(USER, "Demo1234");
    }

    /** The screen on top of the search tab's stack. */
    static Fragment top(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ParentNavFragment) return ((ParentNavFragment) f).getCurrentFragment();
        return null;
    }

    /** The row of a list whose text (in the given view) is the given one, or null. */
    static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Focuses a field, types into it and taps the suggestion shown as row. */
    static void pick(Activity a, int field, String typed, String row) {
        EditText edit = (EditText) a.findViewById(field);
        edit.requestFocus();
        edit.setText(typed);
        ListView list = (ListView) a.findViewById(R.id.lv_suggestion);
        waitFor("the suggestion " + row, () -> row(list, R.id.tv_suggestion, row) != null);
        row(list, R.id.tv_suggestion, row).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The search tab's result list for Shanghai to Rotterdam, searched as a user does. */
    static SearchResultFragment resultList(MainActivity main) {
        pick(main, R.id.et_origin, "Shang", "Shanghai, China (CNSHA)");
        pick(main, R.id.et_destination, "Rotter", "Rotterdam, Netherlands (NLRTM)");
        main.findViewById(R.id.btn_schedule_search).performClick();
        waitFor("the result screen", () -> top(main) instanceof SearchResultFragment);
        SearchResultFragment result = (SearchResultFragment) top(main);
        waitFor("the search's end", () -> result.searchDone);
        return result;
    }

    /** Opens a favourite's detail from the search tab's favourites list: the row's edit button. */
    static FavoriteDetailFragment detail(MainActivity main, String name) {
        ListView favourites = (ListView) main.findViewById(R.id.list_View);
        waitFor("the favourite " + name, () -> row(favourites, R.id.tv_fav_name, name) != null);
        ((SwipeMenuLayout) row(favourites, R.id.tv_fav_name, name)).menuView.getChildAt(0).performClick();
        waitFor("the detail", () -> top(main) instanceof FavoriteDetailFragment);
        return (FavoriteDetailFragment) top(main);
    }

    /** Starts the dialog activity the app asked for, with the main screen paused under it. */
    static FavoriteDialogActivity dialog(ActivityController<MainActivity> main) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main.pause();
        FavoriteDialogActivity dialog = Robolectric.buildActivity(FavoriteDialogActivity.class, intent).setup().get();
        waitFor("the dialog's form", () -> true);
        return dialog;
    }

    /** Waits for the dialog activity to close and resumes the main screen. */
    static void closed(ActivityController<MainActivity> main, FavoriteDialogActivity dialog) {
        waitFor("the dialog closing", dialog::isFinishing);
        main.resume();
        waitFor("the main screen", () -> true);
    }

    /** The message of the alert shown last (then dismissed), or null. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) return null;
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }
}
