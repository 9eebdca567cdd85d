package com.calrerix.BigSchedules.entities;

/**
 * Number of routes the user already has on the watch list.
 */
public class MonitorAndInvalidCountResponse {
    private int totalNum;

    public int getTotalNum() {
        return totalNum;
    }
}
