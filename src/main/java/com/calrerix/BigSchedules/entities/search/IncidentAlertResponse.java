/*
 * Pairs a ScheduleRangeResponse, stored as dateRange, with a list of Event objects. Both are kept
 * and returned by reference, so changes made through the getters show up in this object.
 */
package com.calrerix.BigSchedules.entities.search;

import com.calrerix.BigSchedules.entities.range.ScheduleRangeResponse;

import java.util.List;

public class IncidentAlertResponse {
    private ScheduleRangeResponse dateRange;
    private List<Event> events;

    public ScheduleRangeResponse getDateRange() {
        return dateRange;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setDateRange(ScheduleRangeResponse dateRange) {
        this.dateRange = dateRange;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
