/*
 * Holds a string for most field names of CompareDispalyItem (all but etaAt and etdAt), plus
 * compareTips, firstOceanLegTitle and scheduleRouteTitle, which have no item counterpart. Each
 * sits behind a plain getter and setter. CompareScheduleData pairs one of these with a whole list
 * of items, so a single instance serves every row in that list. Only the shared names tie a field
 * here to the item field it matches.
 */
package com.calrerix.BigSchedules.entities.search;

public class CompareLanguage {
    private String arrivalAccuracy;
    private String carrier;
    private String compareTips;
    private String cyCutoff;
    private String destination;
    private String direct;
    /**
     * There are no etaAt or etdAt strings here, so code that pairs each item field with a string
     * from this class has nothing to use for those two.
     */
    private String eta;
    private String etd;
    /**
     * firstOceanLegTitle has no item field of its own, while firstOceanPOD and firstOceanPOL that
     * follow do.
     */
    private String firstOceanLegTitle;
    private String firstOceanPOD;
    private String firstOceanPOL;
    private String origin;
    private String scheduleRouteTitle;
    private String service;
    /**
     * A String here although the item's transitTime is an int, so it holds text. An unset value is
     * null, not 0.
     */
    private String transitTime;
    private String vessel;

    public String getArrivalAccuracy() {
        return arrivalAccuracy;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCompareTips() {
        return compareTips;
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

    public String getEtd() {
        return etd;
    }

    public String getFirstOceanLegTitle() {
        return firstOceanLegTitle;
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

    public String getScheduleRouteTitle() {
        return scheduleRouteTitle;
    }

    public String getService() {
        return service;
    }

    /**
     * Returns null until setTransitTime is called, unlike the item's int getter, which returns 0.
     */
    public String getTransitTime() {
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

    public void setCompareTips(String compareTips) {
        this.compareTips = compareTips;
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

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setFirstOceanLegTitle(String firstOceanLegTitle) {
        this.firstOceanLegTitle = firstOceanLegTitle;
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

    public void setScheduleRouteTitle(String scheduleRouteTitle) {
        this.scheduleRouteTitle = scheduleRouteTitle;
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
