package com.calrerix.BigSchedules.entities.search;

/**
 * A location an incident event applies to.
 */
public class LocationAddr {
    private Location location;

    public Location getLocation() {
        return location;
    }
}
