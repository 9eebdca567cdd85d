/*
 * Holds one alert: current values ata, atd, eta and etd beside an Old copy of each, plus isGvvmc,
 * skipped and unread flags and an updated string. PortsEntity keeps a list of these per port, and
 * no code here compares the old and new values.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class WatchListAlert {
    private String  ata, atd, eta, etd;
    /**
     * Each Old field pairs by name with the current field above; they are set independently, so
     * nothing keeps a pair in step.
     */
    private String  ataOld, atdOld, etaOld, etdOld;
    /**
     * All three default to false; isIsGvvmc and setIsGvvmc make the bean property isGvvmc.
     */
    private boolean isGvvmc,  skipped, unread;
    /**
     * A raw string; no date parsing is done.
     */
    private String  updated;

    public WatchListAlert() {
    }

    public String getAta() {
        return ata;
    }

    public String getAtaOld() {
        return ataOld;
    }

    public String getAtd() {
        return atd;
    }

    public String getAtdOld() {
        return atdOld;
    }

    public String getEta() {
        return eta;
    }

    public String getEtaOld() {
        return etaOld;
    }

    public String getEtd() {
        return etd;
    }

    public String getEtdOld() {
        return etdOld;
    }

    public String getUpdated() {
        return updated;
    }

    public boolean isIsGvvmc() {
        return isGvvmc;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setAta(String ata) {
        this.ata = ata;
    }

    public void setAtaOld(String ataOld) {
        this.ataOld = ataOld;
    }

    public void setAtd(String atd) {
        this.atd = atd;
    }

    public void setAtdOld(String atdOld) {
        this.atdOld = atdOld;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setEtaOld(String etaOld) {
        this.etaOld = etaOld;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setEtdOld(String etdOld) {
        this.etdOld = etdOld;
    }

    public void setIsGvvmc(boolean isGvvmc) {
        this.isGvvmc = isGvvmc;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

}
