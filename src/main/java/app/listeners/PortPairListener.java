/*
 * Reports the complete current list of port pair entries after a selection change.
 */
package app.listeners;

import app.reliability.FavoriteRouteEntry;

import java.util.List;

public interface PortPairListener {
    void onSelectionChanged(List<FavoriteRouteEntry> portPairs);
}
