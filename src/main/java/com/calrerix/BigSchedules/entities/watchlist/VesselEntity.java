/*
 * Bean for a single vessel with name, svvdContent, transportMode, vesselGid, vesselNumber and an
 * isVessel flag; VesselsEntity pairs one with its port list.
 */
package com.calrerix.BigSchedules.entities.watchlist;

public class VesselEntity {

    private String  name;
    private String  svvdContent;
    private String  transportMode;
    /**
     * One flag behind two accessor pairs: isIsVessel/setIsVessel form the bean property isVessel,
     * and isVessel/setVessel form the property vessel, so a write through either name lands in
     * this field and both getters report the same value.
     */
    private boolean isVessel;
    private String  vesselGid;
    private String  vesselNumber;

    public VesselEntity() {
    }

    public String getName() {
        return name;
    }

    public String getSvvdContent() {
        return svvdContent;
    }

    public String getTransportMode() {
        return transportMode;
    }

    public String getVesselGid() {
        return vesselGid;
    }

    public String getVesselNumber() {
        return vesselNumber;
    }

    public boolean isIsVessel() {
        return isVessel;
    }

    public boolean isVessel() {
        return isVessel;
    }

    public void setIsVessel(boolean isVessel) {
        this.isVessel = isVessel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSvvdContent(String svvdContent) {
        this.svvdContent = svvdContent;
    }

    public void setTransportMode(String transportMode) {
        this.transportMode = transportMode;
    }

    public void setVessel(boolean isVessel) {
        this.isVessel = isVessel;
    }

    public void setVesselGid(String vesselGid) {
        this.vesselGid = vesselGid;
    }

    public void setVesselNumber(String vesselNumber) {
        this.vesselNumber = vesselNumber;
    }

 
}
