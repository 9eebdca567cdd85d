/*
 * Holds per-port data: the port name, a voyageStopId, four time strings, status flags and the
 * WatchListAlert list for that port. VesselsEntity keeps a list of these, so a vessel fans out to
 * ports and each port to its alerts. The class only stores values; nothing compares the times or
 * sets the flags from them.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import java.util.List;

public class PortsEntity {
    /**
     * The list reference is stored and returned as given, and stays null until set.
     */
    private List<WatchListAlert> alerts;
    /**
     * Four times share one declaration and stay raw strings, so whatever format arrives passes
     * through unchecked.
     */
    private String               ata, atd, eta, etd;
    /**
     * Booleans default to false; with is-prefixed getters the bean property names remain
     * hasGvvmcArrivalTime and hasGvvmcDepartureTime.
     */
    private boolean              hasGvvmcArrivalTime, hasGvvmcDepartureTime;
    private boolean              passed, shipped;
    private String               portName;
    private long                 voyageStopId;

    public PortsEntity() {
    }

    public List<WatchListAlert> getAlerts() {
        return alerts;
    }

    public String getAta() {
        return ata;
    }

    public String getAtd() {
        return atd;
    }

    public String getEta() {
        return eta;
    }

    public String getEtd() {
        return etd;
    }

    public String getPortName() {
        return portName;
    }

    public long getVoyageStopId() {
        return voyageStopId;
    }

    public boolean isHasGvvmcArrivalTime() {
        return hasGvvmcArrivalTime;
    }

    public boolean isHasGvvmcDepartureTime() {
        return hasGvvmcDepartureTime;
    }

    public boolean isPassed() {
        return passed;
    }

    public boolean isShipped() {
        return shipped;
    }

    public void setAlerts(List<WatchListAlert> alerts) {
        this.alerts = alerts;
    }

    public void setAta(String ata) {
        this.ata = ata;
    }

    public void setAtd(String atd) {
        this.atd = atd;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setHasGvvmcArrivalTime(boolean hasGvvmcArrivalTime) {
        this.hasGvvmcArrivalTime = hasGvvmcArrivalTime;
    }

    public void setHasGvvmcDepartureTime(boolean hasGvvmcDepartureTime) {
        this.hasGvvmcDepartureTime = hasGvvmcDepartureTime;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public void setShipped(boolean shipped) {
        this.shipped = shipped;
    }

    public void setVoyageStopId(long voyageStopId) {
        this.voyageStopId = voyageStopId;
    }

}
