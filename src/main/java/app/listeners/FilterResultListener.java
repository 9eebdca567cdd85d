/*
 * Delivers the whole result of applying a filter in one call: whether any filter is active, the
 * carriers, date ranges keyed by string, the avoidTrans flag, the sort option and direction, the
 * minimum and maximum transit values, and the chosen port pairs.
 */
package app.listeners;

import app.device.SortOption;
import app.device.SortOrder;
import app.reliability.FavoriteRouteEntry;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.MinMaxDate;

import java.util.List;
import java.util.Map;

public interface FilterResultListener {
    void onFilterApplied(boolean filterActive, List<CarrierItem> carriers, Map<String, MinMaxDate> dateFilters,
                         boolean avoidTrans, SortOption sortOption, SortOrder sortOrder,
                         int minTransit, int maxTransit, List<FavoriteRouteEntry> portPairs);
}
