package com.calrerix.BigSchedules.entities.carrier;

import java.io.Serializable;

/**
 * A carrier as the server lists it. routeCount is filled in locally with the number of routes
 * found for the carrier. Two items are equal when their scac matches, and they sort by shortName,
 * ignoring case, with a null shortName sorting as "".
 */
public class CarrierItem implements Serializable, Comparable<CarrierItem> {
    private int carrierID;
    private boolean enabled;
    private String name;
    private int routeCount;
    private String scac;
    private String shortName;
    private boolean ssmEnabled;
    private String url;
    private String _id;

    @Override
    public int compareTo(CarrierItem another) {
        String first = shortName != null ? shortName : "";
        return first.compareToIgnoreCase(another.shortName != null ? another.shortName : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CarrierItem that = (CarrierItem) o;

        return scac != null ? scac.equals(that.scac) : that.scac == null;
    }

    public int getCarrierID() {
        return carrierID;
    }

    public String getName() {
        return name;
    }

    public int getRouteCount() {
        return routeCount;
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

    public String get_id() {
        return _id;
    }

    @Override
    public int hashCode() {
        return scac != null ? scac.hashCode() : 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSsmEnabled() {
        return ssmEnabled;
    }

    public void setCarrierID(int carrierID) {
        this.carrierID = carrierID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRouteCount(int routeCount) {
        this.routeCount = routeCount;
    }

    public void setScac(String scac) {
        this.scac = scac;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
