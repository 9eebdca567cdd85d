/*
 * Reports the int position of a list entry that is to be removed.
 */
package app.listeners;

public interface PointPairRemoveListener {
    void onRemove(int position);
}
