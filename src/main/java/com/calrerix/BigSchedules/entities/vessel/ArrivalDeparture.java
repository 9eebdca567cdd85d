/*
 * Holds the timing and voyage details that Port keeps twice, once as its arrival and once as its
 * departure. Every time and date is kept as raw text, so no format is checked or parsed here and
 * readers must interpret the strings themselves.
 */
package com.calrerix.BigSchedules.entities.vessel;

import java.util.List;

public class ArrivalDeparture {
    private String actual;
    private String estimated;
    private String externalVoyageNumber;
    /**
     * As a primitive boolean this reads false when never set; its getter is named isHasGvvmcTime
     * while the setter is setHasGvvmcTime.
     */
    private boolean hasGvvmcTime;
    private String internalVoyageNumber;
    private String serviceCode;
    /**
     * The list passed to setServiceCodes is stored by reference and handed back by the getter, so
     * a change made through either side shows in the other; it is null until set.
     */
    private List<String> serviceCodes;
    private String serviceName;
    private String voyageEndDate;
    /**
     * As a primitive long this is 0 when unset, so a voyageID of 0 cannot be told apart from a
     * missing one.
     */
    private long voyageID;
    private String voyageStartDate;

    public String getActual() {
        return actual;
    }

    public String getEstimated() {
        return estimated;
    }

    public String getExternalVoyageNumber() {
        return externalVoyageNumber;
    }

    public String getInternalVoyageNumber() {
        return internalVoyageNumber;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public List<String> getServiceCodes() {
        return serviceCodes;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getVoyageEndDate() {
        return voyageEndDate;
    }

    public long getVoyageID() {
        return voyageID;
    }

    public String getVoyageStartDate() {
        return voyageStartDate;
    }

    public boolean isHasGvvmcTime() {
        return hasGvvmcTime;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public void setEstimated(String estimated) {
        this.estimated = estimated;
    }

    public void setExternalVoyageNumber(String externalVoyageNumber) {
        this.externalVoyageNumber = externalVoyageNumber;
    }

    public void setHasGvvmcTime(boolean hasGvvmcTime) {
        this.hasGvvmcTime = hasGvvmcTime;
    }

    public void setInternalVoyageNumber(String internalVoyageNumber) {
        this.internalVoyageNumber = internalVoyageNumber;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setServiceCodes(List<String> serviceCodes) {
        this.serviceCodes = serviceCodes;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setVoyageEndDate(String voyageEndDate) {
        this.voyageEndDate = voyageEndDate;
    }

    public void setVoyageID(long voyageID) {
        this.voyageID = voyageID;
    }

    public void setVoyageStartDate(String voyageStartDate) {
        this.voyageStartDate = voyageStartDate;
    }
}
