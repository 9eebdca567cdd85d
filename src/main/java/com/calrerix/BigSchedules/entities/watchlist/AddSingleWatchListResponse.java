/*
 * Bean holding a status string and an _id string, both null until their setters run; it has no
 * behaviour besides the accessors.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class AddSingleWatchListResponse {
    private String status;
    private String _id;

    public AddSingleWatchListResponse() {
    }
    public String getStatus() {
        return status;
    }

    public String get_id() {
        return _id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

   

}
