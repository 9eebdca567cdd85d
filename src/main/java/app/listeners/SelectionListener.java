/*
 * Reports a selection change as the list of selected int positions.
 */
package app.listeners;

import java.util.List;

public interface SelectionListener {
    void onSelectionChanged(List<Integer> positions);
}
