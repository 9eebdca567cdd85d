/*
 * Holds four strings: completion and creation date-times, a data source type and a request
 * reference number, each behind a plain getter and setter. The date-times are never parsed here,
 * so nothing checks that either is well formed or that creation comes before completion.
 */
package com.calrerix.BigSchedules.entities.search;

public class Identification {
    private String completionDateTime;
    private String creationDateTime;
    private String dataSourceType;
    private String requestRefNo;

    public String getCompletionDateTime() {
        return completionDateTime;
    }

    public String getCreationDateTime() {
        return creationDateTime;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public String getRequestRefNo() {
        return requestRefNo;
    }

    public void setCompletionDateTime(String completionDateTime) {
        this.completionDateTime = completionDateTime;
    }

    public void setCreationDateTime(String creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public void setRequestRefNo(String requestRefNo) {
        this.requestRefNo = requestRefNo;
    }
}
