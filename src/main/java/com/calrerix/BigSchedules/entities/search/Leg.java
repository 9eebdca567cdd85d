/*
 * Describes one leg between a FromPoint and a ToPoint, with a vessel, a service, an external
 * voyage number, svvd content, a transport mode and an _id, all held by reference behind plain
 * accessors. It is marked Serializable. getImoNumber is the only getter that does more than return
 * its field.
 */
package com.calrerix.BigSchedules.entities.search;

import java.io.Serializable;

public class Leg implements Serializable {
    private String externalVoyageNumber;
    private FromPoint fromPoint;
    /**
     * This is a boxed Long, so an absent value stays null; getImoNumber then returns 0.
     */
    private Long imoNumber;
    private Service service;
    private String svvdContent;
    private ToPoint toPoint;
    private Vessel vessel;
    private String transportMode;
    private String _id;

    public String getExternalVoyageNumber() {
        return externalVoyageNumber;
    }

    public FromPoint getFromPoint() {
        return fromPoint;
    }

    /**
     * As a result, callers can't tell a stored 0 from a missing number, and the boxed return value
     * is never null.
     */
    public Long getImoNumber() {
        return imoNumber != null ? imoNumber : 0L;
    }

    public Service getService() {
        return service;
    }

    public String getSvvdContent() {
        return svvdContent;
    }

    public ToPoint getToPoint() {
        return toPoint;
    }

    public String getTransportMode() {
        return transportMode;
    }

    public Vessel getVessel() {
        return vessel;
    }

    public String get_id() {
        return _id;
    }

    public void setExternalVoyageNumber(String externalVoyageNumber) {
        this.externalVoyageNumber = externalVoyageNumber;
    }

    public void setFromPoint(FromPoint fromPoint) {
        this.fromPoint = fromPoint;
    }

    public void setImoNumber(Long imoNumber) {
        this.imoNumber = imoNumber;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setSvvdContent(String svvdContent) {
        this.svvdContent = svvdContent;
    }

    public void setToPoint(ToPoint toPoint) {
        this.toPoint = toPoint;
    }

    /**
     * transportMode is free text; nothing here checks it against the vessel or service set on the
     * same leg.
     */
    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public void setVessel(Vessel vessel) {
        this.vessel = vessel;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
