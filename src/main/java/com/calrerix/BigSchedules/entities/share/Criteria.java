/*
 * Holds a search's chosen carriers, its port pairs and a search duration number as a serializable
 * bean with no logic beyond plain get and set.
 */
package com.calrerix.BigSchedules.entities.share;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also needs the stored CarrierItem objects and list
 * implementations to be serializable; PortPair already is.
 */
public class Criteria implements Serializable {
    private List<CarrierItem> carriers;
    private List<PortPair> portPairs;
    /**
     * An int has no unset state, so this reads 0 until set.
     */
    private int searchDurationNo;

    public List<CarrierItem> getCarriers() {
        return carriers;
    }

    public List<PortPair> getPortPairs() {
        return portPairs;
    }

    public int getSearchDurationNo() {
        return searchDurationNo;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getCarriers.
     */
    public void setCarriers(List<CarrierItem> carriers) {
        this.carriers = carriers;
    }

    public void setPortPairs(List<PortPair> portPairs) {
        this.portPairs = portPairs;
    }

    public void setSearchDurationNo(int searchDurationNo) {
        this.searchDurationNo = searchDurationNo;
    }
}
