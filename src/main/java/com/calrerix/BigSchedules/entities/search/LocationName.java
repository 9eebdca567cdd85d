/*
 * Holds one named location record: two numeric ids, a string location id, name, type and unlocode,
 * an attached Facility and a list of LocationEvent entries. Its only behaviour is storing and
 * returning these values.
 */
package com.calrerix.BigSchedules.entities.search;

import java.util.List;

public class LocationName {

    private long csCityId;

    /**
     * A separate id from csCityId. Both are primitive longs, so either reads 0 until its setter is
     * called.
     */
    private long csID;
    private List<LocationEvent> events;
    private Facility facility;
    /**
     * Stored on its own. Nothing here ties it to events, so it can be true while events is null or
     * empty, and the reverse.
     */
    private boolean hasEvent;
    private String locationID;
    private String name;
    private String type;
    private String unlocode;

    public long getCsCityId() {
        return csCityId;
    }

    public long getCsID() {
        return csID;
    }

    public List<LocationEvent> getEvents() {
        return events;
    }

    public Facility getFacility() {
        return facility;
    }

    public String getLocationID() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUnlocode() {
        return unlocode;
    }

    /**
     * The getter name keeps the field name's "has" prefix, so the bean property is called
     * hasEvent.
     */
    public boolean isHasEvent() {
        return hasEvent;
    }

    public void setCsCityId(long csCityId) {
        this.csCityId = csCityId;
    }

    public void setCsID(long csID) {
        this.csID = csID;
    }

    public void setEvents(List<LocationEvent> events) {
        this.events = events;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnlocode(String unlocode) {
        this.unlocode = unlocode;
    }
}
