/*
 * Exercises the two carrier pickers reached from the main form. The search tab's picker takes
 * several carriers, can be narrowed with the toolbar search, and resets with "All Carriers". The
 * vessel tab's picker takes one carrier that clears when tapped again. After every pick, the test
 * waits for the search form to be back on top and reads the label it shows.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarrierPickerTest {

    /** The search form's carriers row: the server's carriers, several picked (toolbar search), Done; then "All Carriers". */
    @Test
    public void picksSeveralCarriersForTheSearch() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn("demo@example.com", "Demo1234").get();
        // Opens the picker by tapping the form's carriers row and expects a CarrierSearchFragment
        // on top.
        ResultSteps.open(main, main.findViewById(R.id.tv_carriers), CarrierSearchFragment.class);
        ListView list = (ListView) main.findViewById(R.id.lv_carrier);
        waitFor("the carriers", () -> SearchSteps.row(list, R.id.tv_carrier_name, "Coral") != null);
        SearchSteps.row(list, R.id.tv_carrier_name, "Azure").performClick();
        // Azure is picked before filtering, so the later label shows that a pick survives the list
        // being narrowed.
        main.searchButton.performClick();
        main.searchEditText.setText("cor");
        ResultSteps.settle();
        // Typing "cor" leaves a single row, Coral.
        assertEquals(1, list.getAdapter().getCount());
        SearchSteps.row(list, R.id.tv_carrier_name, "Coral").performClick();
        main.doneButton.performClick();
        waitFor("the form", () -> SearchSteps.top(main) instanceof SearchMainFragment);
        // Carriers appear in the label in the order they were picked.
        assertEquals("Azure, Coral", SearchSteps.text(main, R.id.tv_carriers));

        // A second visit finds the list through the new fragment's own view.
        CarrierSearchFragment again = ResultSteps.open(main, main.findViewById(R.id.tv_carriers), CarrierSearchFragment.class);
        ListView list2 = (ListView) again.getView().findViewById(R.id.lv_carrier);
        // "All Carriers" replaces the earlier picks, and the label shows that text.
        SearchSteps.row(list2, R.id.tv_carrier_name, "All Carriers").performClick();
        main.doneButton.performClick();
        waitFor("the form", () -> SearchSteps.top(main) instanceof SearchMainFragment);
        assertEquals("All Carriers", SearchSteps.text(main, R.id.tv_carriers));
    }

    /** The vessel tab's carrier row: one carrier picked, picked again to clear it, then the picker left by a double tap on cancel. */
    @Test
    public void picksOneCarrierForVesselTracking() throws Exception {
        TestServer.start();
        MainActivity main = TestServer.signIn("demo@example.com", "Demo1234").get();
        main.findViewById(R.id.ib_vessel).performClick();
        ResultSteps.open(main, main.findViewById(R.id.tv_carrier), SingleCarrierFragment.class);
        ListView list = (ListView) main.findViewById(R.id.lv_carrier);
        waitFor("the carriers", () -> SearchSteps.row(list, R.id.tv_carrier_value, "Boreal") != null);
        SearchSteps.row(list, R.id.tv_carrier_value, "Boreal").performClick();
        main.doneButton.performClick();
        waitFor("the form", () -> SearchSteps.top(main) instanceof SearchMainFragment);
        assertEquals("Boreal", SearchSteps.text(main, R.id.tv_carrier));

        SingleCarrierFragment again = ResultSteps.open(main, main.findViewById(R.id.tv_carrier), SingleCarrierFragment.class);
        ListView list2 = (ListView) main.findViewById(R.id.lv_carrier);
        // Tapping the carrier already chosen deselects it, so the label comes back empty.
        SearchSteps.row(list2, R.id.tv_carrier_value, "Boreal").performClick();
        main.doneButton.performClick();
        waitFor("the form", () -> SearchSteps.top(main) instanceof SearchMainFragment);
        assertEquals("", SearchSteps.text(main, R.id.tv_carrier));

        ResultSteps.open(main, main.findViewById(R.id.tv_carrier), SingleCarrierFragment.class);
        // Two taps on cancel in a row must still leave the search form on top once the main thread
        // settles.
        main.cancelEditButton.performClick();
        main.cancelEditButton.performClick();
        ResultSteps.settle();
        assertTrue(SearchSteps.top(main) instanceof SearchMainFragment);
    }
}
