package com.calrerix.BigSchedules.entities.search;

/**
 * The place of receipt or final destination of a search result, wrapping its location.
 */
public class PORT {
    private Location location;

    public Location getLocation() {
        return location;
    }
}
