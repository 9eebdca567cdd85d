/*
 * Pairs a CarrierItem with a VesselSuggestionResult in one object; both references start null, and
 * the setters store them as given without copying.
 */
package com.calrerix.BigSchedules.entities.vessel;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.suggestion.VesselSuggestionResult;

public class VesselSearch {

    private CarrierItem carrier;

    private VesselSuggestionResult vessel;

    public CarrierItem getCarrier() {
        return carrier;
    }

    public VesselSuggestionResult getVessel() {
        return vessel;
    }

    public void setCarrier(CarrierItem carrier) {
        this.carrier = carrier;
    }

    public void setVessel(VesselSuggestionResult vessel) {
        this.vessel = vessel;
    }
}
