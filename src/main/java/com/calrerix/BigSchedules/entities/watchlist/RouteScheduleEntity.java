/*
 * Groups a CarrierEntity with origin and destination objects; WatchListItemDetail keeps one as
 * routeSchedule. No constructor is declared, so Java supplies the empty one and all three
 * references start null.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class RouteScheduleEntity {

    private CarrierEntity     carrier;
    private DestinationEntity destination;

    private OriginEntity origin;

    public CarrierEntity getCarrier() {
        return carrier;
    }

    public DestinationEntity getDestination() {
        return destination;
    }

    public OriginEntity getOrigin() {
        return origin;
    }

    public void setCarrier(CarrierEntity carrier) {
        this.carrier = carrier;
    }

    public void setDestination(DestinationEntity destination) {
        this.destination = destination;
    }

    public void setOrigin(OriginEntity origin) {
        this.origin = origin;
    }

}
