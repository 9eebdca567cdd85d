/*
 * Holds one shared record: an _id, created and updated text, an email address, the search Criteria
 * and the list of SearchResultDisplayItem schedules that were shared. It has only getters and
 * setters, and the schedules list is reached through getSharedSchedule and setSharedSchedule,
 * named in the singular although the field is plural.
 */
package com.calrerix.BigSchedules.entities.share;

import com.calrerix.BigSchedules.entities.search.SearchResultDisplayItem;

import java.util.List;

public class SharedData {
    private String _id;
    /**
     * Kept as a raw string like updated; no parsing or ordering check between the two is done
     * here.
     */
    private String created;
    private Criteria criteria;
    private String emailAddress;
    private List<SearchResultDisplayItem> sharedSchedules;
    private String updated;

    public String getCreated() {
        return created;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public List<SearchResultDisplayItem> getSharedSchedule() {
        return sharedSchedules;
    }

    public String getUpdated() {
        return updated;
    }

    public String get_id() {
        return _id;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setSharedSchedule(List<SearchResultDisplayItem> sharedSchedules) {
        this.sharedSchedules = sharedSchedules;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
