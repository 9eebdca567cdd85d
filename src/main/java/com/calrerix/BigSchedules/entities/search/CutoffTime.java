/*
 * Wraps a single cutoff time string behind a getter and setter; it stays null until set.
 */
package com.calrerix.BigSchedules.entities.search;

public class CutoffTime {
    private String cutoffTime;

    public String getCutoffTime() {
        return cutoffTime;
    }

    public void setCutoffTime(String cutoffTime) {
        this.cutoffTime = cutoffTime;
    }
}
