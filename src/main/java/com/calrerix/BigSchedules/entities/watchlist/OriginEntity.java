package com.calrerix.BigSchedules.entities.watchlist;

/**
 * Origin of a route schedule.
 */
public class OriginEntity {

    private String name;

    public String getName() {
        return name;
    }
}
