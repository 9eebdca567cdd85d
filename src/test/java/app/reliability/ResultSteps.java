package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.TestServer;

import java.time.Duration;

import stubserver.StubServer;

/** Steps the result-screen tests share: a result list from a search against the server, and the screens on top of it. */
final class ResultSteps {

    /** Makes the seeded user a paid premium user in the server's store (test code only), before signing in. */
    static void premium(String email) {
        StubServer.user(email).userType = "PAID";
        StubServer.user(email).paidProducts.add("PREMIUM_USERS_PRODUCT");
    }

    /** Searches from the search form (typed text and suggestion row of each port); returns the finished result list, settled. */
    static SearchResultFragment search(MainActivity main, String from, String fromRow, String to, String toRow) {
        SearchResultFragment result = SearchSteps.search(main, from, fromRow, to, toRow);
        settle();
        return result;
    }

    static SearchResultFragment search(String email) throws Exception {
        return search(email, false);
    }

    /** Signs in and searches Shanghai to Rotterdam (8 schedules: Azure and Delta Ocean, from Shanghai and Ningbo); a paid user is made premium first. */
    static SearchResultFragment search(String email, boolean paid) throws Exception {
        TestServer.start();
        if (paid) premium(email);
        return search(TestServer.signIn(email, "Demo1234").get(), "Shang", "Shanghai, China (CNSHA)", "Rotter", "Rotterdam, Netherlands (NLRTM)");
    }

    /** Lets the screens' enter animations run to their end (they set up the toolbar there). */
    static void settle() {
        for (int i = 0; i < 8; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the screen a tap starts and waits until it is on top, its animation done. */
    @SuppressWarnings("unchecked")
    static <T> T open(MainActivity main, View tap, Class<T> screen) {
        tap.performClick();
        waitFor(screen.getSimpleName(), () -> screen.isInstance(SearchSteps.top(main)));
        settle();
        return (T) SearchSteps.top(main);
    }

    /** The result list's data rows (the header row is skipped), laid out. */
    static View row(ListView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(index + list.getHeaderViewsCount());
    }
}
