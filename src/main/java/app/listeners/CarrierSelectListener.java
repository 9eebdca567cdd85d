/*
 * Reports a carrier choice: whether all were chosen, the chosen ones, and the full list.
 */
package app.listeners;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;

import java.util.LinkedList;

public interface CarrierSelectListener {
    void onCarriersSelected(boolean isAll, LinkedList<CarrierItem> selected, LinkedList<CarrierItem> carriers);
}
