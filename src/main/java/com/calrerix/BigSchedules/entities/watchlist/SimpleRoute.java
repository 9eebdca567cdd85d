/*
 * Wraps one csRouteID string; WatchListCSRouteID nests this as its route.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class SimpleRoute {

    private String csRouteID;

    public String getCsRouteID() {
        return csRouteID;
    }

    public void setCsRouteID(String csRouteID) {
        this.csRouteID = csRouteID;
    }
}
