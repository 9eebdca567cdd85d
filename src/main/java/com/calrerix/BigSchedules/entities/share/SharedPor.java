/*
 * Mirrors SharedFnd for the por of a SharedRoute: a numeric departure time, its etd text, and
 * SharedLocation values for the place and for the departure time.
 */
package com.calrerix.BigSchedules.entities.share;

public class SharedPor {
    /**
     * Defaults to 0 like SharedFnd.arrivalTime; nothing here ties this number to the etd string.
     */
    private long departureTime;
    private SharedLocation departureTimeLocation;
    private String etd;
    private SharedLocation location;

    public long getDepartureTime() {
        return departureTime;
    }

    public SharedLocation getDepartureTimeLocation() {
        return departureTimeLocation;
    }

    public String getEtd() {
        return etd;
    }

    public SharedLocation getLocation() {
        return location;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public void setDepartureTimeLocation(SharedLocation departureTimeLocation) {
        this.departureTimeLocation = departureTimeLocation;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setLocation(SharedLocation location) {
        this.location = location;
    }
}
