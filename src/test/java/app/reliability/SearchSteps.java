package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import app.endpoints.ApiEndpoints;

/** Steps the search tests share: the search tab's fields, lists and gestures as a user works them. */
final class SearchSteps {

    static final String SHANGHAI = "{\"id\":\"1001\",\"code\":\"CNSHA\",\"name\":\"Shanghai\",\"fullName\":\"Shanghai, China\"}";
    static final String ROTTERDAM = "{\"id\":\"2001\",\"code\":\"NLRTM\",\"name\":\"Rotterdam\",\"fullName\":\"Rotterdam, Netherlands\"}";
    static final String AZURE = "{\"scac\":\"AZLU\",\"shortName\":\"Azure\",\"name\":\"Azure Line\",\"carrierID\":101}";

    /** A favourite as the app's favourite screens post it. */
    static String favourite(String name, int weeks, String carrier, String... pairs) {
        StringBuilder b = new StringBuilder("{\"templateName\":\"" + name + "\",\"duration\":" + weeks + ",\"carriers\":[" + carrier + "],\"portPairs\":[");
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(i > 0 ? "," : "").append("{\"origin\":").append(pairs[i]).append(",\"destination\":").append(pairs[i + 1]).append("}");
        }
        return b.append("]}").toString();
    }


    /** Waits until no request of the app still shows its loading dialog. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("the requests' end", () -> !loaderShowing());
    }

    /** Whether a request of the app shows its loading dialog. */
    static boolean loaderShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** The screen on top of the search tab's stack. */
    static Fragment top(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParentNavFragment) return ((ParentNavFragment) f).getCurrentFragment();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        waitFor("the screen " + type.getSimpleName(), () -> type.isInstance(top(main)));
        return (T) top(main);
    }

    /** The row of a list whose text (in the view with the given id) is the given one, or null. */
    static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the row of a list shown with the given text, once it is there. */
    static void tapRow(ListView list, int textId, String text) {
        waitFor("the row " + text, () -> row(list, textId, text) != null);
        row(list, textId, text).performClick();
    }

    /** Focuses a field of the form, types into it and taps the suggestion shown as row. */
    static void pick(Activity main, int field, String typed, String row) {
        EditText edit = (EditText) main.findViewById(field);
        edit.requestFocus();
        edit.setText(typed);
        tapRow((ListView) main.findViewById(R.id.lv_suggestion), R.id.tv_suggestion, row);
    }

    /** Fills the form with two suggestions, taps Search and waits for the end of the search. */
    static SearchResultFragment search(MainActivity main, String from, String fromRow, String to, String toRow) {
        pick(main, R.id.et_origin, from, fromRow);
        pick(main, R.id.et_destination, to, toRow);
        main.findViewById(R.id.btn_schedule_search).performClick();
        SearchResultFragment result = screen(main, SearchResultFragment.class);
        waitFor("the search's end", () -> result.searchDone);
        return result;
    }

    static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static String lastDialog() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** dd/MM/yyyy of the server's day (UTC) plus some days. */
    static String day(int plus, String pattern) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(plus).format(DateTimeFormatter.ofPattern(pattern));
    }

    static float[] centre(View v) {
        int[] l = new int[2];
        v.getLocationInWindow(l);
        return new float[]{l[0] + v.getWidth() / 2f, l[1] + v.getHeight() / 2f};
    }

    /** One finger movement on the screen, in window coordinates: down at the first point, through the others, up at the last. */
    static void gesture(Activity main, long holdMillis, float... xy) {
        long down = SystemClock.uptimeMillis();
        send(main, down, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        for (int i = 2; i < xy.length; i += 2) {
            for (int step = 1; step <= 5; step++) {
                send(main, down, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * step / 5, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * step / 5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }
        send(main, down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void tap(Activity main, View v) {
        float[] c = centre(v);
        gesture(main, 100, c[0], c[1]);
    }

    static void send(Activity main, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        main.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Sends what another client of the account sends (a favourite added elsewhere, an earlier search, a share). */
    static String asUser(String email, String password, String url, String json) throws Exception {
        String login = post(ApiEndpoints.baseUrl + "/api/users/login", "application/x-www-form-urlencoded", null,
                "emailAddress=" + email + "&password=" + password + "&loginFrom=BS_MOBILE");
        String token = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        return post(url, "application/json", token, json);
    }

    static String post(String url, String type, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void assertShown(Activity main, int id, String text) {
        assertEquals(text, text(main, id));
        assertTrue(main.findViewById(id).isShown());
    }
}
