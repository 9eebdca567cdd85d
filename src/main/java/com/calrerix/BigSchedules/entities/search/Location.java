/*
 * Holds one location record as plain properties, each with a getter and setter and no checks.
 * Numbers default to 0, and the strings and the geo list default to null. Identifiers come in
 * several forms (two numeric ones, locationID, unlocode and _id), and nothing here keeps them
 * consistent with each other.
 */
package com.calrerix.BigSchedules.entities.search;

import java.util.List;

public class Location {
    /**
     * A long, while csID below is an int: csID holds at most 2,147,483,647, whereas csCityID goes
     * up to 9,223,372,036,854,775,807.
     */
    private long csCityID;
    private int csID;
    private String fullName;
    /**
     * No length is enforced, so callers must check the list size before reading a coordinate by
     * index.
     */
    private List<Double> geo;
    private String locationID;
    private String name;
    private String refreshDateTime;
    private String source;
    /**
     * Kept as a plain string; nothing here parses it into a time zone.
     */
    private String timezone;
    private String type;
    private String unlocode;
    private String _id;

    public long getCsCityID() {
        return csCityID;
    }

    public int getCsID() {
        return csID;
    }

    public String getFullName() {
        return fullName;
    }

    public List<Double> getGeo() {
        return geo;
    }

    public String getLocationID() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public String getRefreshDateTime() {
        return refreshDateTime;
    }

    public String getSource() {
        return source;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getType() {
        return type;
    }

    public String getUnlocode() {
        return unlocode;
    }

    public String get_id() {
        return _id;
    }

    public void setCsCityID(long csCityID) {
        this.csCityID = csCityID;
    }

    public void setCsID(int csID) {
        this.csID = csID;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGeo(List<Double> geo) {
        this.geo = geo;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRefreshDateTime(String refreshDateTime) {
        this.refreshDateTime = refreshDateTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnlocode(String unlocode) {
        this.unlocode = unlocode;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
