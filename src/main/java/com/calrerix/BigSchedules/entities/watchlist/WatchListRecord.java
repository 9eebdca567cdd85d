/*
 * Holds one watch list entry in summary form: _id, CarrierItem, email address, language, a route
 * and a latestRoute, status, alert counts, and create and update dates. It only stores values;
 * none is computed from another here.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.Language;
import com.calrerix.BigSchedules.entities.search.Route;

public class WatchListRecord {
    private String        _id;
    private CarrierItem carrier;
    /**
     * Dates are raw strings with no parsing or order check.
     */
    private String        createDate;
    private String        emailAddress;
    private Language      language;
    /**
     * Reached through two accessor pairs, getLastestRoute/setLastestRoute and
     * getLatestRoute/setLatestRoute, which form bean properties lastestRoute and latestRoute; both
     * read or write this one field, so whichever property is set, both getters return the same
     * value.
     */
    private Route   latestRoute;
    /**
     * Separate from latestRoute; setting one leaves the other unchanged.
     */
    private Route route;
    private String        status;
    /**
     * Primitive ints starting at 0; the two counts are set independently, so this class does not
     * hold unreadAlertNum at or below totalAlertNum.
     */
    private int           totalAlertNum;
    private int           unreadAlertNum;
    private String        updateDate;

    public WatchListRecord() {
    }

    public CarrierItem getCarrier() {
        return carrier;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public Language getLanguage() {
        return language;
    }

    public Route getLastestRoute() {
        return latestRoute;
    }

    public Route getLatestRoute() {
        return latestRoute;
    }

    public Route getRoute() {
        return route;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalAlertNum() {
        return totalAlertNum;
    }

    public int getUnreadAlertNum() {
        return unreadAlertNum;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String get_id() {
        return _id;
    }

    public void setCarrier(CarrierItem carrier) {
        this.carrier = carrier;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setLastestRoute(Route latestRoute) {
        this.latestRoute = latestRoute;
    }

    public void setLatestRoute(Route latestRoute) {
        this.latestRoute = latestRoute;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalAlertNum(int totalAlertNum) {
        this.totalAlertNum = totalAlertNum;
    }

    public void setUnreadAlertNum(int unreadAlertNum) {
        this.unreadAlertNum = unreadAlertNum;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


}
