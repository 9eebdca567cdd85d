/*
 * Describes one route as a Serializable record. It holds carrier and id fields, a RoutePor start
 * and a RouteFnd end, an ordered list of Leg entries, a default CutoffTime, transit and touch
 * times, haulage strings and flags. The class only stores these values; there is no logic beyond
 * accessors.
 */
package com.calrerix.BigSchedules.entities.search;

import java.io.Serializable;
import java.util.List;

public class Route implements Serializable {
    /**
     * This long field is separate from the String csRouteID below. The accessors getCSRouteID and
     * getCsRouteID differ only in the case of "CS", so pick the one with the right return type.
     */
    private long CSRouteID;
    private String carrierScac;
    private long csPointPairID;
    private String csRouteID;

    /**
     * Kept apart from isPossibleDirect. No code here derives either flag from the other or from
     * the number of legs.
     */
    private boolean direct;

    public boolean isShowSubscribeIcon() {
        return showSubscribeIcon;
    }

    public void setShowSubscribeIcon(boolean showSubscribeIcon) {
        this.showSubscribeIcon = showSubscribeIcon;
    }

    /**
     * Declared after its accessors. Like the other boolean flags, it is false until set.
     */
    private boolean showSubscribeIcon;

    private String importHaulage;
    private String exportHaulage;
    private RouteFnd fnd;
    /**
     * The list reference is stored and returned as is, so changes made through getLeg() also
     * change this route.
     */
    private List<Leg> leg;
    private boolean isPossibleDirect;
    private RoutePor por;
    /**
     * Held as free text, while transitTime is an int that reads 0 when unset.
     */
    private String touchTime;
    private int transitTime;
    private CutoffTime defaultCutoff;
    /**
     * A String id, separate from both route-id fields above.
     */
    private String _id;

    public long getCSRouteID() {
        return CSRouteID;
    }

    public String getCarrierScac() {
        return carrierScac;
    }

    public long getCsPointPairID() {
        return csPointPairID;
    }

    public String getCsRouteID() {
        return csRouteID;
    }

    public CutoffTime getDefaultCutoff() {
        return defaultCutoff;
    }

    public String getExportHaulage() {
        return exportHaulage;
    }

    public RouteFnd getFnd() {
        return fnd;
    }

    public String getImportHaulage() {
        return importHaulage;
    }

    public List<Leg> getLeg() {
        return leg;
    }

    public RoutePor getPor() {
        return por;
    }

    public String getTouchTime() {
        return touchTime;
    }

    public int getTransitTime() {
        return transitTime;
    }

    public String get_id() {
        return _id;
    }

    public boolean isDirect() {
        return direct;
    }

    /**
     * Getter and setter drop the "is" prefix of the field, so the bean property is possibleDirect.
     */
    public boolean isPossibleDirect() {
        return isPossibleDirect;
    }

    public void setCSRouteID(long CSRouteID) {
        this.CSRouteID = CSRouteID;
    }

    public void setCarrierScac(String carrierScac) {
        this.carrierScac = carrierScac;
    }

    public void setCsPointPairID(long csPointPairID) {
        this.csPointPairID = csPointPairID;
    }

    public void setCsRouteID(String csRouteID) {
        this.csRouteID = csRouteID;
    }

    public void setDefaultCutoff(CutoffTime defaultCutoff) {
        this.defaultCutoff = defaultCutoff;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void setExportHaulage(String exportHaulage) {
        this.exportHaulage = exportHaulage;
    }

    public void setFnd(RouteFnd fnd) {
        this.fnd = fnd;
    }

    public void setImportHaulage(String importHaulage) {
        this.importHaulage = importHaulage;
    }

    public void setLeg(List<Leg> leg) {
        this.leg = leg;
    }

    public void setPor(RoutePor por) {
        this.por = por;
    }

    public void setPossibleDirect(boolean possibleDirect) {
        isPossibleDirect = possibleDirect;
    }

    public void setTouchTime(String touchTime) {
        this.touchTime = touchTime;
    }

    public void setTransitTime(int transitTime) {
        this.transitTime = transitTime;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
