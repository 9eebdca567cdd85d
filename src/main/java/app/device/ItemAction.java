/*
 * Names the actions an item offers: share, compare and addWatchlist.
 */
package app.device;

public enum ItemAction {
    share,
    compare,
    addWatchlist
}
