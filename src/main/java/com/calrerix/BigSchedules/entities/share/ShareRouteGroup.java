/*
 * Groups a list of ShareRoute rows under one origin and one destination ShareLocation.
 */
package com.calrerix.BigSchedules.entities.share;

import java.util.List;

public class ShareRouteGroup {
    private ShareLocation destination;
    private ShareLocation origin;
    /**
     * Stored and returned by reference and null until setRoutes is called; nothing here checks the
     * routes against this group's origin or destination.
     */
    private List<ShareRoute> routes;


    public ShareLocation getDestination() {
        return destination;
    }

    public ShareLocation getOrigin() {
        return origin;
    }

    public List<ShareRoute> getRoutes() {
        return routes;
    }

    public void setDestination(ShareLocation destination) {
        this.destination = destination;
    }

    public void setOrigin(ShareLocation origin) {
        this.origin = origin;
    }

    public void setRoutes(List<ShareRoute> routes) {
        this.routes = routes;
    }
}
