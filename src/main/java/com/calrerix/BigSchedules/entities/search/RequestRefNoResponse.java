package com.calrerix.BigSchedules.entities.search;

import java.util.List;

public class RequestRefNoResponse {
    public List<List<String>> getRequestRefNo() {
        return requestRefNo;
    }

    public void setRequestRefNo(List<List<String>> requestRefNo) {
        this.requestRefNo = requestRefNo;
    }

    /**
     * A list of lists, so each inner list holds a group of reference strings.
     */
    private List<List<String>> requestRefNo;
}
