package com.calrerix.BigSchedules.entities.share;

/**
 * Origin or destination of a group of shared routes. Both fields stay null until set.
 */
public class ShareLocation {
    private String locationID;
    private String name;

    public String getLocationID() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setName(String name) {
        this.name = name;
    }
}
