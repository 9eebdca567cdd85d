/*
 * Holds the inputs for one search as a Serializable record. These are a list of carrier strings,
 * porID and fndID, a departure window given by departureFrom and departureTo, a requestRefNo and
 * an isOriginal flag.
 */
package com.calrerix.BigSchedules.entities.search;

import java.io.Serializable;
import java.util.List;

public class SearchRequest implements Serializable {
    /**
     * The list reference is stored as given and not copied.
     */
    private List<String> carrier;

    private String fndID;
    private String requestRefNo;
    /**
     * Both bounds are plain strings. Neither is parsed, and nothing checks that departureFrom
     * comes before departureTo.
     */
    private String departureFrom;
    private String departureTo;
    private String porID;

    /**
     * False until setOriginal is called. The accessors make the bean property "original".
     */
    private boolean isOriginal;

    public List<String> getCarrier() {
        return carrier;
    }

    public String getDepartureFrom() {
        return departureFrom;
    }

    public String getDepartureTo() {
        return departureTo;
    }

    public String getFndID() {
        return fndID;
    }

    public String getPorID() {
        return porID;
    }

    public String getRequestRefNo() {
        return requestRefNo;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public void setCarrier(List<String> carrier) {
        this.carrier = carrier;
    }

    public void setDepartureFrom(String departureFrom) {
        this.departureFrom = departureFrom;
    }

    public void setDepartureTo(String departureTo) {
        this.departureTo = departureTo;
    }

    public void setFndID(String fndID) {
        this.fndID = fndID;
    }

    public void setOriginal(boolean original) {
        isOriginal = original;
    }

    public void setPorID(String porID) {
        this.porID = porID;
    }

    public void setRequestRefNo(String requestRefNo) {
        this.requestRefNo = requestRefNo;
    }
}
