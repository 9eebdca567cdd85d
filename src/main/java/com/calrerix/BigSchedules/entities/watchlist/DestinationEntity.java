package com.calrerix.BigSchedules.entities.watchlist;

/**
 * Destination of a route schedule.
 */
public class DestinationEntity {

    private String name;

    public String getName() {
        return name;
    }
}
