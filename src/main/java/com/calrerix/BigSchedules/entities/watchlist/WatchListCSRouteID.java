/*
 * Holds an _id, a csRouteID and a SimpleRoute that carries its own csRouteID.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class WatchListCSRouteID {

    private SimpleRoute route;
    private String _id;
    /**
     * Kept apart from route.csRouteID; setting one does not update the other, so the two may
     * differ.
     */
    private String csRouteID;

    public SimpleRoute getRoute() {
        return route;
    }

    public void setRoute(SimpleRoute route) {
        this.route = route;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCsRouteID() {
        return csRouteID;
    }

    public void setCsRouteID(String csRouteID) {
        this.csRouteID = csRouteID;
    }
}
