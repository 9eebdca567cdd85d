/*
 * Holds the end point of a route: an eta string and two LocationName references. One is the
 * location itself; the other is arrivalTimeLocation.
 */
package com.calrerix.BigSchedules.entities.search;

public class RouteFnd {
    /**
     * A separate reference from location. The two may be the same object or different ones;
     * nothing here links them.
     */
    private LocationName arrivalTimeLocation;
    /**
     * Kept as a raw string and never parsed in this class.
     */
    private String eta;
    private LocationName location;

    public LocationName getArrivalTimeLocation() {
        return arrivalTimeLocation;
    }

    public String getEta() {
        return eta;
    }

    public LocationName getLocation() {
        return location;
    }

    public void setArrivalTimeLocation(LocationName arrivalTimeLocation) {
        this.arrivalTimeLocation = arrivalTimeLocation;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setLocation(LocationName location) {
        this.location = location;
    }
}
