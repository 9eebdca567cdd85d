package com.calrerix.BigSchedules.entities.favorite;

/**
 * Origin and destination of a favorite. Same JSON as share.PortPair, typed on favorite.City.
 */
public class PortPair {
    private City destination;
    private City origin;

    public City getDestination() {
        return destination;
    }

    public City getOrigin() {
        return origin;
    }

    public void setDestination(City destination) {
        this.destination = destination;
    }

    public void setOrigin(City origin) {
        this.origin = origin;
    }
}
