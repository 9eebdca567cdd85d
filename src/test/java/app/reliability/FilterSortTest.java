/*
 * Applies every kind of filter to an eight-result search in turn: carrier, departure range, port
 * pair, transit time and sort order. It then checks that only Azure's two Shanghai departures
 * remain, in descending order, and that reopening the filter shows the same choices. The expected
 * departure range is computed from the results themselves, so the test does not depend on the day
 * the search starts.
 */
package app.reliability;

import static com.calrerix.BigSchedules.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.calrerix.BigSchedules.MainActivity;
import com.calrerix.BigSchedules.R;
import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.device.RouteJsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterSortTest {

    /**
     * Filter from the result list: one carrier (picker in route-count mode), Azure's first two departures from Shanghai (date
     * picker), one port pair, 28 days transit (range bar), sort by departure descending.
     */
    @Test
    public void filtersAndSortsTheResults() throws Exception {
        SearchResultFragment result = ResultSteps.search("demo@example.com");
        MainActivity main = (MainActivity) result.getActivity();
        assertEquals(8, result.allResults.size());
        FilterFragment filter = ResultSteps.open(main, main.actionFilterButton, FilterFragment.class);
        assertEquals("Filter", main.titleText.getText().toString());

        // In this mode the carrier picker adds each carrier's route count to its label, here 4 for
        // Azure.
        CarrierSearchFragment carriers = ResultSteps.open(main, filter.carrierRow, CarrierSearchFragment.class);
        ListView list = (ListView) carriers.getView().findViewById(R.id.lv_carrier);
        SearchSteps.row(list, R.id.tv_carrier_name, "Azure (4)").performClick();
        // Back keeps the pick and returns to the same filter fragment.
        main.backButton.performClick();
        waitFor("the filter", () -> SearchSteps.top(main) == filter);
        assertEquals("Azure (4)", filter.carrierNameView.getText().toString());

        filter.departureFromRow.performClick();
        WebView picker = filter.datePickerWebView;
        assertEquals("file:///android_asset/www/view/Datepicker.html", shadowOf(picker).getLastLoadedUrl());
        // Reporting the page as fully loaded makes the filter send the init call checked below.
        shadowOf(picker).getWebChromeClient().onProgressChanged(picker, 100);
        // Collects the distinct departure days of all results and, separately, those of Azure from
        // Shanghai, both kept in sorted order.
        TreeSet<String> days = new TreeSet<>(), azureShanghai = new TreeSet<>();
        for (SearchResultDisplayItem i : result.allResults) {
            String day = filter.apiDateFormat.format(RouteJsonHelper.parseDateTime(i.getRoute().getPor().getEtd()));
            days.add(day);
            if ("AZLU".equals(i.getCarrier().getScac()) && "Shanghai".equals(i.getPor().getLocation().getName())) azureShanghai.add(day);
        }
        // the range runs from Azure's first to its second departure from Shanghai, whatever day the search starts on
        List<String> d = new ArrayList<>(days), shanghai = new ArrayList<>(azureShanghai);
        // Both the allowed range and the preset range are expected to run from the first to the
        // fourth distinct day.
        assertEquals("javascript:DatepickerModule.initDatePicker('" + d.get(0) + "','" + d.get(3) + "','en-GB','" + d.get(0) + "','" + d.get(3) + "')",
                shadowOf(picker).getLastLoadedUrl());
        filter.datePickerOkButton.performClick();
        assertEquals("javascript:DatepickerModule.getDateRange()", shadowOf(picker).getLastLoadedUrl());
        ((FilterFragment.DatePickerBridge) shadowOf(picker).getJavascriptInterface("control")).onSumResult("{\"beginDate\":\"" + shanghai.get(0) + "\",\"endDate\":\"" + shanghai.get(1) + "\"}");
        assertTrue(filter.departureFiltered);
        assertEquals(shanghai.get(1), filter.apiDateFormat.format(filter.departureTo));

        ListView pairs = filter.portPairList;
        assertEquals(2, pairs.getAdapter().getCount());
        // Toggling the Ningbo to Rotterdam checkbox leaves one pair in the filter, so only
        // Shanghai results remain.
        SearchSteps.row(pairs, R.id.tv_port_pair, "Ningbo to Rotterdam (4)").findViewById(R.id.iv_checkbox).performClick();

        // Thumb index 2 at both ends maps to 28 days, so the range is exactly 28.
        filter.transitRangeBar.setThumbIndices(2, 2);
        assertEquals("28", filter.minTransitTimeView.getText().toString());
        assertEquals("28", filter.maxTransitTimeView.getText().toString());

        filter.sortRow.performClick();
        filter.sortByDepartureRow.performClick();
        filter.descendButton.performClick();
        assertEquals("Departure", filter.sortValueView.getText().toString());

        main.doneButton.performClick();
        waitFor("the result list", () -> SearchSteps.top(main) == result);
        ResultSteps.settle();
        // Only Azure's two Shanghai departures pass every filter. The compareTo check then
        // confirms the first departs later, as the descending sort requires.
        assertEquals(2, result.filteredResults.size());
        SearchResultDisplayItem first = result.filteredResults.get(0), second = result.filteredResults.get(1);
        assertEquals("AZLU", first.getCarrier().getScac());
        assertEquals("Shanghai", first.getPor().getLocation().getName());
        assertEquals(1, first.getRoute().getPor().getEtd().compareTo(second.getRoute().getPor().getEtd()));
        // Header rows are subtracted so only result rows are counted.
        assertEquals(2, result.resultListView.getAdapter().getCount() - result.resultListView.getHeaderViewsCount());
        assertEquals("2 Results", main.titleText.getText().toString());

        // Reopening the filter returns the same fragment, with the carrier, transit range, sort
        // and single pair still set.
        ResultSteps.open(main, main.actionFilterButton, FilterFragment.class);
        assertEquals("Azure (4)", filter.carrierNameView.getText().toString());
        assertEquals("28", filter.minTransitTimeView.getText().toString());
        assertEquals("Departure", filter.sortValueView.getText().toString());
        assertEquals(1, filter.filteredPortPairs.size());
    }
}
