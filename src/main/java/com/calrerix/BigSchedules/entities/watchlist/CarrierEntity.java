/*
 * Bean describing a carrier by numeric id, name, scac, shortName and url, with no behaviour beyond
 * accessors; RouteScheduleEntity holds one as its carrier.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class CarrierEntity {
    /**
     * Primitive int, so an unset id reads as 0 rather than null, while the four strings stay null.
     */
    private int    carrierID;
    private String name;
    private String scac;
    private String shortName;
    private String url;

    public CarrierEntity() {
    }

    public int getCarrierID() {
        return carrierID;
    }

    public String getName() {
        return name;
    }

    public String getScac() {
        return scac;
    }

    public String getShortName() {
        return shortName;
    }

    public String getUrl() {
        return url;
    }

    public void setCarrierID(int carrierID) {
        this.carrierID = carrierID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScac(String scac) {
        this.scac = scac;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
