/*
 * Holds arrival data for a SharedRoute's fnd: a numeric arrival time, its eta text, and two
 * SharedLocation values, one for the place and one tied to the arrival time.
 */
package com.calrerix.BigSchedules.entities.share;

public class SharedFnd {
    /**
     * A long that defaults to 0, so an unset time cannot be told apart from a stored 0; nothing
     * here ties it to the eta string.
     */
    private long arrivalTime;
    private SharedLocation arrivalTimeLocation;
    private String eta;
    private SharedLocation location;

    public long getArrivalTime() {
        return arrivalTime;
    }

    public SharedLocation getArrivalTimeLocation() {
        return arrivalTimeLocation;
    }

    public String getEta() {
        return eta;
    }

    public SharedLocation getLocation() {
        return location;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setArrivalTimeLocation(SharedLocation arrivalTimeLocation) {
        this.arrivalTimeLocation = arrivalTimeLocation;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setLocation(SharedLocation location) {
        this.location = location;
    }
}
