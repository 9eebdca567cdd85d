/*
 * Sort keys for a list, with sortNone meaning no sorting applied.
 */
package app.device;

public enum SortOption {
    sortNone,
    sortByCarrier,
    sortByArrival,
    sortByDeparture,
    sortByTransitTime,
    sortByCyCutoff;
}
