/*
 * Holds the start point of a route: its location, a departure-time location, an etd string and a
 * default cutoff string.
 */
package com.calrerix.BigSchedules.entities.search;

public class RoutePor {
    private String defaultCutoff;
    private String etd;
    private LocationName departureTimeLocation;
    private LocationName location;

    /**
     * The getter writes the padded value back into the field. A 10-character value such as
     * yyyy-MM-dd becomes 24 characters, so later calls leave it alone. Null and any other length
     * pass through unchanged. The check looks only at length, not at content.
     */
    public String getDefaultCutoff() {
        // A date-only value gets a midnight UTC time appended
        if (defaultCutoff != null && defaultCutoff.length() == 10) {
            defaultCutoff += "T00:00:00.000Z";
        }
        return defaultCutoff;
    }

    public LocationName getDepartureTimeLocation() {
        return departureTimeLocation;
    }

    public String getEtd() {
        return etd;
    }

    public LocationName getLocation() {
        return location;
    }

    /**
     * Stores the raw value. Padding happens only when the getter is called.
     */
    public void setDefaultCutoff(String defaultCutoff) {
        this.defaultCutoff = defaultCutoff;
    }

    public void setDepartureTimeLocation(LocationName departureTimeLocation) {
        this.departureTimeLocation = departureTimeLocation;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setLocation(LocationName location) {
        this.location = location;
    }
}
