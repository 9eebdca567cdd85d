/*
 * Holds a date search range as strings: a list of week options, a default week, default from and
 * to dates, and a separate searchToDate, all read and written by plain accessors. Nothing checks
 * that the default week is one of the options or that the from date comes before the to date.
 */
package com.calrerix.BigSchedules.entities.range;

import java.util.List;

public class ScheduleRangeResponse {
    private List<String> searchWeekOptions;
    private String defaultSearchWeek;
    private String defaultSearchFromDate;
    private String defaultSearchToDate;
    private String searchToDate;

    public String getDefaultSearchFromDate() {
        return defaultSearchFromDate;
    }

    public String getDefaultSearchToDate() {
        return defaultSearchToDate;
    }

    public String getDefaultSearchWeek() {
        return defaultSearchWeek;
    }

    public String getSearchToDate() {
        return searchToDate;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * object.
     */
    public List<String> getSearchWeekOptions() {
        return searchWeekOptions;
    }

    public void setDefaultSearchFromDate(String defaultSearchFromDate) {
        this.defaultSearchFromDate = defaultSearchFromDate;
    }

    public void setDefaultSearchToDate(String defaultSearchToDate) {
        this.defaultSearchToDate = defaultSearchToDate;
    }

    public void setDefaultSearchWeek(String defaultSearchWeek) {
        this.defaultSearchWeek = defaultSearchWeek;
    }

    public void setSearchToDate(String searchToDate) {
        this.searchToDate = searchToDate;
    }

    public void setSearchWeekOptions(List<String> searchWeekOptions) {
        this.searchWeekOptions = searchWeekOptions;
    }

}
