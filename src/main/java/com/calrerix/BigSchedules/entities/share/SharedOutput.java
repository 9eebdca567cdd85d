/*
 * Wraps a SharedData with its own _id, a duration number, a message and a sharedBy string;
 * SharedData in turn carries the criteria and shared schedules.
 */
package com.calrerix.BigSchedules.entities.share;

public class SharedOutput {
    private String _id;
    private SharedData data;
    /**
     * Stored separately from Criteria.searchDurationNo, and no code here keeps the two in step;
     * reads 0 until set.
     */
    private int durationNo;
    private String message;
    private String sharedBy;

    public SharedData getData() {
        return data;
    }

    public int getDurationNo() {
        return durationNo;
    }

    public String getMessage() {
        return message;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public String get_id() {
        return _id;
    }

    public void setData(SharedData data) {
        this.data = data;
    }

    public void setDurationNo(int durationNo) {
        this.durationNo = durationNo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
