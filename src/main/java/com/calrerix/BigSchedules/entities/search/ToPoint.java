/*
 * Holds an arrival point: an eta string, a LocationName and a VoyageStop.
 */
package com.calrerix.BigSchedules.entities.search;

public class ToPoint {

    private String eta;
    private LocationName location;

    public String getEta() {
        return eta;
    }

    public LocationName getLocation() {
        return location;
    }

    public VoyageStop getVoyageStop() {
        return voyageStop;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setLocation(LocationName location) {
        this.location = location;
    }

    public void setVoyageStop(VoyageStop voyageStop) {
        this.voyageStop = voyageStop;
    }

    /**
     * Declared after its accessors. It is null until setVoyageStop is called.
     */
    private VoyageStop voyageStop;
}
