/*
 * Holds a set of strings, one per field, each behind its own getter and setter with no checks;
 * every one is null until set. Three fields keep capitalised names (CYCutoff, ETA and ETD), so
 * field-based mapping uses those exact spellings. Accessor-based tools derive the same names from
 * getCYCutoff, getETA and getETD, because the first two letters after "get" are capitals.
 */
package com.calrerix.BigSchedules.entities.search;

public class Language {
    private String alert;
    private String CYCutoff;
    private String date;
    private String days;
    private String destFacility;
    private String details;
    private String ETA;
    private String ETD;
    private String originFacility;
    /**
     * sameDay and days are two independent strings; nothing here picks one over the other.
     */
    private String sameDay;
    private String service;
    /**
     * showMap is a String like the rest, not a flag; any meaning of its text is left to the
     * caller.
     */
    private String showMap;
    private String touchTimeTitle;
    private String skippedTitle;
    private String etdPorTitle;
    private String etaFndTitle;
    /**
     * gvvmcATDAlertTitle and gvvmcATAalertTitle differ in case after ATD and ATA ("Alert" against
     * "alert"). Their accessors copy each field's spelling, so a name written with the other case
     * matches neither.
     */
    private String gvvmcATDAlertTitle;
    private String gvvmcATAalertTitle;

    public String getAlert() {
        return alert;
    }

    public String getCYCutoff() {
        return CYCutoff;
    }

    public String getDate() {
        return date;
    }

    public String getDays() {
        return days;
    }

    public String getDestFacility() {
        return destFacility;
    }

    public String getDetails() {
        return details;
    }

    public String getETA() {
        return ETA;
    }

    public String getETD() {
        return ETD;
    }

    /**
     * etaFndTitle and etdPorTitle are separate from ETA and ETD; setting one pair leaves the other
     * unchanged.
     */
    public String getEtaFndTitle() {
        return etaFndTitle;
    }

    public String getEtdPorTitle() {
        return etdPorTitle;
    }

    public String getGvvmcATAalertTitle() {
        return gvvmcATAalertTitle;
    }

    public String getGvvmcATDAlertTitle() {
        return gvvmcATDAlertTitle;
    }

    public String getOriginFacility() {
        return originFacility;
    }

    public String getSameDay() {
        return sameDay;
    }

    public String getService() {
        return service;
    }

    public String getShowMap() {
        return showMap;
    }

    public String getSkippedTitle() {
        return skippedTitle;
    }

    public String getTouchTimeTitle() {
        return touchTimeTitle;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setCYCutoff(String CYCutoff) {
        this.CYCutoff = CYCutoff;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setDestFacility(String destFacility) {
        this.destFacility = destFacility;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setETA(String ETA) {
        this.ETA = ETA;
    }

    public void setETD(String ETD) {
        this.ETD = ETD;
    }

    public void setEtaFndTitle(String etaFndTitle) {
        this.etaFndTitle = etaFndTitle;
    }

    public void setEtdPorTitle(String etdPorTitle) {
        this.etdPorTitle = etdPorTitle;
    }

    public void setGvvmcATAalertTitle(String gvvmcATAalertTitle) {
        this.gvvmcATAalertTitle = gvvmcATAalertTitle;
    }

    public void setGvvmcATDAlertTitle(String gvvmcATDAlertTitle) {
        this.gvvmcATDAlertTitle = gvvmcATDAlertTitle;
    }

    public void setOriginFacility(String originFacility) {
        this.originFacility = originFacility;
    }

    public void setSameDay(String sameDay) {
        this.sameDay = sameDay;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setShowMap(String showMap) {
        this.showMap = showMap;
    }

    public void setSkippedTitle(String skippedTitle) {
        this.skippedTitle = skippedTitle;
    }

    public void setTouchTimeTitle(String touchTimeTitle) {
        this.touchTimeTitle = touchTimeTitle;
    }
}
