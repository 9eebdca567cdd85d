/*
 * Holds fourteen text values, each a plain String with a getter and setter and no other logic, and
 * is carried by a VesselSchedule as its language field. Names such as ATA, ETA, alertTitle and
 * subscribeLabel are kept as written, and accessors keep their capitals, so getATA and setETA pair
 * with the fields ATA and ETA.
 */
package com.calrerix.BigSchedules.entities.vessel;

public class VesselLanguage {
    private String ATA;
    private String ATD;
    private String ETA;
    private String ETD;
    private String alertMessage;
    private String alertTitle;
    /**
     * The two gvvmc titles differ in case: gvvmcATAalertTitle has a lower-case alert and
     * gvvmcATDAlertTitle has an upper-case Alert. Their accessors copy that spelling, so code that
     * reaches them by name must match each one exactly.
     */
    private String gvvmcATAalertTitle;
    private String gvvmcATDAlertTitle;
    private String headingTowardsTitle;
    /**
     * Every field, including omitted and service, is a String rather than a boolean or object, and
     * all of them start null until set.
     */
    private String omitted;
    private String poweredInfo;
    private String projectedEtaTitle;
    private String service;
    private String subscribeLabel;

    public String getATA() {
        return ATA;
    }

    public String getATD() {
        return ATD;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getETA() {
        return ETA;
    }

    public String getETD() {
        return ETD;
    }

    public String getGvvmcATAalertTitle() {
        return gvvmcATAalertTitle;
    }

    public String getGvvmcATDAlertTitle() {
        return gvvmcATDAlertTitle;
    }

    public String getHeadingTowardsTitle() {
        return headingTowardsTitle;
    }

    public String getOmitted() {
        return omitted;
    }

    public String getPoweredInfo() {
        return poweredInfo;
    }

    public String getProjectedEtaTitle() {
        return projectedEtaTitle;
    }

    public String getService() {
        return service;
    }

    public String getSubscribeLabel() {
        return subscribeLabel;
    }

    /**
     * Setters store the given text unchanged; nothing here supplies a fallback when a value is
     * null or empty, so that choice falls to whoever reads these fields.
     */
    public void setATA(String ATA) {
        this.ATA = ATA;
    }

    public void setATD(String ATD) {
        this.ATD = ATD;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public void setETA(String ETA) {
        this.ETA = ETA;
    }

    public void setETD(String ETD) {
        this.ETD = ETD;
    }

    public void setGvvmcATAalertTitle(String gvvmcATAalertTitle) {
        this.gvvmcATAalertTitle = gvvmcATAalertTitle;
    }

    public void setGvvmcATDAlertTitle(String gvvmcATDAlertTitle) {
        this.gvvmcATDAlertTitle = gvvmcATDAlertTitle;
    }

    public void setHeadingTowardsTitle(String headingTowardsTitle) {
        this.headingTowardsTitle = headingTowardsTitle;
    }

    public void setOmitted(String omitted) {
        this.omitted = omitted;
    }

    public void setPoweredInfo(String poweredInfo) {
        this.poweredInfo = poweredInfo;
    }

    public void setProjectedEtaTitle(String projectedEtaTitle) {
        this.projectedEtaTitle = projectedEtaTitle;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSubscribeLabel(String subscribeLabel) {
        this.subscribeLabel = subscribeLabel;
    }
}
