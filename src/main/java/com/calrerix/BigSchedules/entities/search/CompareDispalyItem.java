/*
 * Holds one row of a schedule comparison as plain properties, each with a getter and setter and no
 * conversion, so every time and date stays the text that was stored. CompareScheduleData keeps a
 * list of these rows next to one CompareLanguage whose fields mostly share these names.
 */
package com.calrerix.BigSchedules.entities.search;

public class CompareDispalyItem {
    private String arrivalAccuracy;
    private String carrier;
    private String cyCutoff;
    private String destination;
    /**
     * A String rather than a boolean, so any text can be stored here and callers must compare it
     * as text.
     */
    private String direct;
    /**
     * eta and etaAt, like etd and etdAt below, are two independent strings; setting one never
     * changes the other.
     */
    private String eta;
    private String etaAt;
    private String etd;
    private String etdAt;
    private String firstOceanPOD;
    private String firstOceanPOL;
    private String origin;
    private String service;
    /**
     * The only numeric field. It defaults to 0 when never set, while the CompareLanguage field of
     * the same name is a String.
     */
    private int transitTime;
    private String vessel;

    public String getArrivalAccuracy() {
        return arrivalAccuracy;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCyCutoff() {
        return cyCutoff;
    }

    public String getDestination() {
        return destination;
    }

    public String getDirect() {
        return direct;
    }

    public String getEta() {
        return eta;
    }

    public String getEtaAt() {
        return etaAt;
    }

    public String getEtd() {
        return etd;
    }

    public String getEtdAt() {
        return etdAt;
    }

    public String getFirstOceanPOD() {
        return firstOceanPOD;
    }

    public String getFirstOceanPOL() {
        return firstOceanPOL;
    }

    public String getOrigin() {
        return origin;
    }

    public String getService() {
        return service;
    }

    /**
     * Returns the int as stored, with no unit applied; 0 can mean either a stored zero or a value
     * that was never set.
     */
    public int getTransitTime() {
        return transitTime;
    }

    public String getVessel() {
        return vessel;
    }

    public void setArrivalAccuracy(String arrivalAccuracy) {
        this.arrivalAccuracy = arrivalAccuracy;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setCyCutoff(String cyCutoff) {
        this.cyCutoff = cyCutoff;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDirect(String direct) {
        this.direct = direct;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setEtaAt(String etaAt) {
        this.etaAt = etaAt;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setEtdAt(String etdAt) {
        this.etdAt = etdAt;
    }

    public void setFirstOceanPOD(String firstOceanPOD) {
        this.firstOceanPOD = firstOceanPOD;
    }

    public void setFirstOceanPOL(String firstOceanPOL) {
        this.firstOceanPOL = firstOceanPOL;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setTransitTime(int transitTime) {
        this.transitTime = transitTime;
    }

    public void setVessel(String vessel) {
        this.vessel = vessel;
    }
}
