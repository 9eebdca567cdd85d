/*
 * Wraps a report: from and to dates as strings, a message and a list of ReportResult rows. Because
 * ReportResult is Comparable, Collections.sort on that list orders the rows by the first character
 * of their porName.
 */
package com.calrerix.BigSchedules.entities.report;

import java.util.List;

public class ReportResponse {
    private String fromDate;
    private String message;
    private List<ReportResult> reportResults;
    private String toDate;

    public String getFromDate() {
        return fromDate;
    }

    public String getMessage() {
        return message;
    }

    public List<ReportResult> getReportResults() {
        return reportResults;
    }

    public String getToDate() {
        return toDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReportResults(List<ReportResult> reportResults) {
        this.reportResults = reportResults;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }
}
