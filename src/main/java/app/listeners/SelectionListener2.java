/*
 * Reports a selection change as the selected SearchResultDisplayItem objects themselves.
 */
package app.listeners;

import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;

import java.util.List;

public interface SelectionListener2 {
    void onSelectionChanged(List<SearchResultDisplayItem> items);
}
