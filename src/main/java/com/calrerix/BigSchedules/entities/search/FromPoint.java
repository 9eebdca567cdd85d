/*
 * Holds what Leg stores as its fromPoint: a defaultCutoff and an etd as plain strings, plus a
 * LocationName and a VoyageStop held by reference. The getters return those same objects, so
 * changing one through a getter changes this point.
 */
package com.calrerix.BigSchedules.entities.search;

public class FromPoint {
    private String defaultCutoff;
    private String etd;
    private LocationName location;
    private VoyageStop voyageStop;

    public String getDefaultCutoff() {
        return defaultCutoff;
    }

    public String getEtd() {
        return etd;
    }

    public LocationName getLocation() {
        return location;
    }

    public VoyageStop getVoyageStop() {
        return voyageStop;
    }

    public void setDefaultCutoff(String defaultCutoff) {
        this.defaultCutoff = defaultCutoff;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setLocation(LocationName location) {
        this.location = location;
    }

    public void setVoyageStop(VoyageStop voyageStop) {
        this.voyageStop = voyageStop;
    }
}
