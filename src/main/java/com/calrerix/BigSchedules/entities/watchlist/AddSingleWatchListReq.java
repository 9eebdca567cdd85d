/*
 * Mutable bean carrying an account id, a CarrierItem, a fromMobile string and a Route through
 * JavaBeans getter and setter pairs; nothing is validated or derived, so each field stays null
 * until its setter runs.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.Route;

public class AddSingleWatchListReq {
    private String accountId;
    private CarrierItem carrier;
    private String      fromMobile;
    private Route route;

    /**
     * Sets nothing; the object is filled field by field through the setters afterwards.
     */
    public AddSingleWatchListReq() {
    }

    public String getAccountId() {
        return accountId;
    }

    public CarrierItem getCarrier() {
        return carrier;
    }

    public String getFromMobile() {
        return fromMobile;
    }

    public Route getRoute() {
        return route;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCarrier(CarrierItem carrier) {
        this.carrier = carrier;
    }

    public void setFromMobile(String fromMobile) {
        this.fromMobile = fromMobile;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    
}
