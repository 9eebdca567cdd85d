/*
 * Holds one schedule entry: a carrier, the por and fnd PORT values, the Route, an index and an
 * _id, plus three boolean flags that are plain state with no logic. It implements Serializable, so
 * Java serialization of an instance also needs the referenced CarrierItem, PORT and Route objects
 * to be serializable.
 */
package com.calrerix.BigSchedules.entities.share;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;
import com.calrerix.BigSchedules.entities.search.PORT;
import com.calrerix.BigSchedules.entities.search.Route;

import java.io.Serializable;

public class SharedSchedule implements Serializable {
    private String _id;
    private CarrierItem carrier;
    /**
     * The three flags default to false and change only through their setters; no method here reads
     * one flag to affect another.
     */
    private boolean collapseDetail;
    private boolean compareSelected;
    private PORT fnd;
    /**
     * An int that defaults to 0, so an unset index reads the same as position 0.
     */
    private int index;
    private PORT por;
    private Route route;
    private boolean shareSelected;

    public CarrierItem getCarrier() {
        return carrier;
    }

    public PORT getFnd() {
        return fnd;
    }

    public int getIndex() {
        return index;
    }

    public PORT getPor() {
        return por;
    }

    public Route getRoute() {
        return route;
    }

    public String get_id() {
        return _id;
    }

    public boolean isCollapseDetail() {
        return collapseDetail;
    }

    public boolean isCompareSelected() {
        return compareSelected;
    }

    public boolean isShareSelected() {
        return shareSelected;
    }

    public void setCarrier(CarrierItem carrier) {
        this.carrier = carrier;
    }

    public void setCollapseDetail(boolean collapseDetail) {
        this.collapseDetail = collapseDetail;
    }

    public void setCompareSelected(boolean compareSelected) {
        this.compareSelected = compareSelected;
    }

    public void setFnd(PORT fnd) {
        this.fnd = fnd;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPor(PORT por) {
        this.por = por;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public void setShareSelected(boolean shareSelected) {
        this.shareSelected = shareSelected;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
