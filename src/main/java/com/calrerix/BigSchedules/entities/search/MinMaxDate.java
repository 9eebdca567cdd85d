package com.calrerix.BigSchedules.entities.search;

import java.util.Date;

/**
 * A date range picked in the filter. Both ends stay null until set.
 */
public class MinMaxDate {
    private Date maxDate;
    private Date minDate;

    public Date getMaxDate() {
        return maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
