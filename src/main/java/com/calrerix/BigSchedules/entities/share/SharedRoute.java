/*
 * Describes one shared route as a flat bean: a carrier code, a route id, a direct flag, transit
 * time both as an int and as display text, the first service and vessel, the por and fnd
 * endpoints, and the list of search Leg objects. No method derives one field from another, so
 * pairs such as dispTransitTime and transitTime, or firstVessel and firstVesselInfo, stay
 * consistent only if whoever fills the object sets both.
 */
package com.calrerix.BigSchedules.entities.share;

import com.calrerix.BigSchedules.entities.search.Leg;

import java.util.List;

public class SharedRoute {
    private String carrierScac;
    private String csRouteID;
    /**
     * A boolean that defaults to false and is read through isDirect; nothing here checks it
     * against the size of the leg list.
     */
    private boolean direct;
    private String dispTransitTime;
    private String firstService;
    private String firstVessel;
    private SharedVesselInfo firstVesselInfo;
    private SharedFnd fnd;
    /**
     * Reuses the search Leg type, and the list holds the same objects the setter receives.
     */
    private List<Leg> leg;
    private SharedPor por;
    private String touchTime;
    /**
     * An int that defaults to 0, kept apart from the dispTransitTime text.
     */
    private int transitTime;

    public String getCarrierScac() {
        return carrierScac;
    }

    public String getCsRouteID() {
        return csRouteID;
    }

    public String getDispTransitTime() {
        return dispTransitTime;
    }

    public String getFirstService() {
        return firstService;
    }

    public String getFirstVessel() {
        return firstVessel;
    }

    public SharedVesselInfo getFirstVesselInfo() {
        return firstVesselInfo;
    }

    public SharedFnd getFnd() {
        return fnd;
    }

    public List<Leg> getLeg() {
        return leg;
    }

    public SharedPor getPor() {
        return por;
    }

    public String getTouchTime() {
        return touchTime;
    }

    public int getTransitTime() {
        return transitTime;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setCarrierScac(String carrierScac) {
        this.carrierScac = carrierScac;
    }

    public void setCsRouteID(String csRouteID) {
        this.csRouteID = csRouteID;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setDispTransitTime(String dispTransitTime) {
        this.dispTransitTime = dispTransitTime;
    }

    public void setFirstService(String firstService) {
        this.firstService = firstService;
    }

    public void setFirstVessel(String firstVessel) {
        this.firstVessel = firstVessel;
    }

    public void setFirstVesselInfo(SharedVesselInfo firstVesselInfo) {
        this.firstVesselInfo = firstVesselInfo;
    }

    public void setFnd(SharedFnd fnd) {
        this.fnd = fnd;
    }

    public void setLeg(List<Leg> leg) {
        this.leg = leg;
    }

    public void setPor(SharedPor por) {
        this.por = por;
    }

    public void setTouchTime(String touchTime) {
        this.touchTime = touchTime;
    }

    public void setTransitTime(int transitTime) {
        this.transitTime = transitTime;
    }
}
