/*
 * Holds one event: an _id, effective and expiry dates kept as strings, and a list of LocationAddr
 * entries. Nothing ties the two dates together, so an expiry before the effective date is stored
 * as given.
 */
package com.calrerix.BigSchedules.entities.search;

import java.util.List;

public class Event {
    private String _id;
    private String effectiveDate;
    private String expiryDate;
    private List<LocationAddr> locationsAddr;

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<LocationAddr> getLocationsAddr() {
        return locationsAddr;
    }

    public String get_id() {
        return _id;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setLocationsAddr(List<LocationAddr> locationsAddr) {
        this.locationsAddr = locationsAddr;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
