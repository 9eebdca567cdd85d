/*
 * Carries one route row as plain text fields: carrier, eta, etd, service, transit time and vessel,
 * with no parsing or checks.
 */
package com.calrerix.BigSchedules.entities.share;

public class ShareRoute {
    private String carrier;
    private String eta;
    private String etd;
    private String service;
    /**
     * Held as a String, unlike the int transitTime in SharedRoute; callers read back exactly the
     * text they stored, and no arithmetic is done on it here.
     */
    private String transitTime;
    private String vessel;

    public String getCarrier() {
        return carrier;
    }

    public String getEta() {
        return eta;
    }

    public String getEtd() {
        return etd;
    }

    public String getService() {
        return service;
    }

    public String getTransitTime() {
        return transitTime;
    }

    public String getVessel() {
        return vessel;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setTransitTime(String transitTime) {
        this.transitTime = transitTime;
    }

    public void setVessel(String vessel) {
        this.vessel = vessel;
    }
}
