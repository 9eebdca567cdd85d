/*
 * Gathers one search result entry in a single mutable object. It holds the Route it came from, its
 * own leg list, carrier data (a CarrierItem plus id, names, url and scac), PORT start and end,
 * identification, transit and haulage values, and a set of boolean selection and visibility flags.
 * Identity rests only on _id: equals and hashCode both read only that field, so two entries with
 * the same _id count as one in sets and maps whatever their other fields hold.
 */
package com.calrerix.BigSchedules.entities.search;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;

import java.util.List;

public class SearchResultDisplayItem {

    /**
     * This flag and compareSelected, collapseDetail and isWatched below are plain booleans, false
     * on a new instance. Nothing in this class changes them except their setters.
     */
    private boolean shareSelected;

    private Route route;
    /**
     * Kept apart from route.getLeg(). Setting one does not change the other, so keep them in step
     * yourself.
     */
    private List<Leg> leg;

    private String requestRefNo;

    public boolean isSubscribeEyeShow() {
        return isSubscribeEyeShow;
    }

    /**
     * Separate from showSubscribeIcon below. Each has its own getter and setter.
     */
    private boolean isSubscribeEyeShow;

    public void setSubscribeEyeShow(boolean subscribeEyeShow) {
        isSubscribeEyeShow = subscribeEyeShow;
    }

    public String getCarrierScac() {
        return carrierScac;
    }

    public void setCarrierScac(String carrierScac) {
        this.carrierScac = carrierScac;
    }

    private String carrierScac;

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    private Language language;


    public boolean isShowTransitTimeTips() {
        return showTransitTimeTips;
    }

    public void setShowTransitTimeTips(boolean showTransitTimeTips) {
        this.showTransitTimeTips = showTransitTimeTips;
    }

    private boolean showTransitTimeTips;

    private boolean collapseDetail;

    private boolean compareSelected;

    /**
     * Two setters write this field: setIsWatched and setWatched do the same thing.
     */
    private boolean isWatched;

    public String getCarrierUrl() {
        return carrierUrl;
    }

    public void setCarrierUrl(String carrierUrl) {
        this.carrierUrl = carrierUrl;
    }

    private String carrierUrl;

    /**
     * An int, so it reads 0 until setIndex is called.
     */
    private int index;

    private String carrierId;
    private String carrierShortName;
    private String carrierChineseName;
    private String firstVessel;
    private String firstService;

    private Identification identification;

    /**
     * Uses PORT, unlike Route, which uses RoutePor and RouteFnd. No conversion between the two is
     * defined here.
     */
    private PORT por;

    private PORT fnd;

    private CarrierItem carrier;

    /**
     * An int, so it reads 0 when unset, while touchTime stays null.
     */
    private int transitTime;

    private String touchTime;

    private String transportSummary;

    private String importHaulage;
    private String exportHaulage;



    private boolean direct;
    private boolean isPossibleDirect;
    private CutoffTime defaultCutoff;
    /**
     * A String here, where Route stores a long under the same name. Copying between the two needs
     * a conversion.
     */
    private String csPointPairID;
    private String csRouteID;

    private boolean showSubscribeIcon;

    /**
     * The only field that equals and hashCode read.
     */
    private String _id;


    public CarrierItem getCarrier() {
        return carrier;
    }

    public String getCarrierChineseName() {
        return carrierChineseName;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getCarrierShortName() {
        return carrierShortName;
    }

    public String getCsPointPairID() {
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

    public String getFirstService() {
        return firstService;
    }

    public String getFirstVessel() {
        return firstVessel;
    }

    public PORT getFnd() {
        return fnd;
    }

    public Identification getIdentification() {
        return identification;
    }

    public String getImportHaulage() {
        return importHaulage;
    }

    public int getIndex() {
        return index;
    }

    public PORT getPor() {
        return por;
    }

    public String getTouchTime() {
        return touchTime;
    }

    public int getTransitTime() {
        return transitTime;
    }

    public String getTransportSummary() {
        return transportSummary;
    }

    public boolean isCollapseDetail() {
        return collapseDetail;
    }

    public boolean isCompareSelected() {
        return compareSelected;
    }

    public boolean isDirect() {
        return direct;
    }

    public boolean isPossibleDirect() {
        return isPossibleDirect;
    }

    public boolean isShareSelected() {
        return shareSelected;
    }

    public boolean isShowSubscribeIcon() {
        return showSubscribeIcon;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setCarrier(CarrierItem carrier) {
        this.carrier = carrier;
    }

    public void setCarrierChineseName(String carrierChineseName) {
        this.carrierChineseName = carrierChineseName;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setCarrierShortName(String carrierShortName) {
        this.carrierShortName = carrierShortName;
    }

    public void setCollapseDetail(boolean collapseDetail) {
        this.collapseDetail = collapseDetail;
    }

    public void setCompareSelected(boolean compareSelected) {
        this.compareSelected = compareSelected;
    }

    public void setCsPointPairID(String csPointPairID) {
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

    public void setFirstService(String firstService) {
        this.firstService = firstService;
    }

    public void setFirstVessel(String firstVessel) {
        this.firstVessel = firstVessel;
    }

    public void setFnd(PORT fnd) {
        this.fnd = fnd;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public void setImportHaulage(String importHaulage) {
        this.importHaulage = importHaulage;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Writes the same field as setWatched. Both names exist, so either property name works.
     */
    public void setIsWatched(boolean isWatched) {
        this.isWatched = isWatched;
    }

    public void setLeg(List<Leg> leg) {
        this.leg = leg;
    }

    public void setPor(PORT por) {
        this.por = por;
    }

    public void setPossibleDirect(boolean possibleDirect) {
        isPossibleDirect = possibleDirect;
    }

    public void setShareSelected(boolean shareSelected) {
        this.shareSelected = shareSelected;
    }

    public void setShowSubscribeIcon(boolean showSubscribeIcon) {
        this.showSubscribeIcon = showSubscribeIcon;
    }

    public void setTouchTime(String touchTime) {
        this.touchTime = touchTime;
    }

    public void setTransitTime(int transitTime) {
        this.transitTime = transitTime;
    }

    public void setTransportSummary(String transportSummary) {
        this.transportSummary = transportSummary;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public List<Leg> getLeg() {
        return leg;
    }

    public String getRequestRefNo() {
        return requestRefNo;
    }

    public void setRequestRefNo(String requestRefNo) {
        this.requestRefNo = requestRefNo;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * Both a null _id and an empty string give a hash of 0. Changing _id with set_id after the
     * item is put in a HashSet or used as a HashMap key changes its hash, and later lookups will
     * miss it.
     */
    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SearchResultDisplayItem that = (SearchResultDisplayItem) obj;

        // Handles null on either side: null equals only null, and a non-null _id goes to
        // String.equals.
        return _id != null ? _id.equals(that._id) : that._id == null;
    }
}
