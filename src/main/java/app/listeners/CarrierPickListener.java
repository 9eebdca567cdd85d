/*
 * Reports one picked carrier together with the full carrier list it came from.
 */
package app.listeners;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;

import java.util.LinkedList;

public interface CarrierPickListener {
    void onCarrierPicked(CarrierItem selected, LinkedList<CarrierItem> carriers);
}
