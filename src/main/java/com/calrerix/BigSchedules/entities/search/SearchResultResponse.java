/*
 * Holds one search result as returned for a port pair. It has its own _id, a CarrierItem, a long
 * emitTime, identification, PORT start and end, and a list of Route entries.
 * SearchResultDisplayItem holds many of the same fields, but no mapping between the two appears
 * here.
 */
package com.calrerix.BigSchedules.entities.search;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;

import java.util.List;

public class SearchResultResponse {
    private String _id;
    private CarrierItem carrier;
    /**
     * A primitive long, so it reads 0 when unset. No unit is stated or converted in this class.
     */
    private long emitTime;
    private Identification identification;
    private PORT por;
    private PORT fnd;
    /**
     * Holds several Route entries, while a display item holds a single Route. The list reference
     * is stored as given.
     */
    private List<Route> route;

    public CarrierItem getCarrier() {
        return carrier;
    }

    public long getEmitTime() {
        return emitTime;
    }

    public PORT getFnd() {
        return fnd;
    }

    public Identification getIdentification() {
        return identification;
    }

    public PORT getPor() {
        return por;
    }

    public List<Route> getRoute() {
        return route;
    }

    public String get_id() {
        return _id;
    }

    public void setCarrier(CarrierItem carrier) {
        this.carrier = carrier;
    }

    public void setEmitTime(long emitTime) {
        this.emitTime = emitTime;
    }

    public void setFnd(PORT fnd) {
        this.fnd = fnd;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public void setPor(PORT por) {
        this.por = por;
    }

    public void setRoute(List<Route> route) {
        this.route = route;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
