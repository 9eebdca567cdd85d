/*
 * Holds the carrier, vessel and date-range values that a VesselSchedule carries as its criteria,
 * every one as a plain string.
 */
package com.calrerix.BigSchedules.entities.vessel;

public class Criteria {
    private String carrierId;
    private String carrierName;
    private String carrierScac;
    /**
     * startDate and endDate are free text with no parsing or ordering check, so nothing here stops
     * an end date earlier than the start date or a value in an unexpected format.
     */
    private String endDate;
    private String imo;
    private String startDate;
    private String vesselGid;
    private String vesselName;

    /**
     * Each field is null until its setter runs, and getters and setters pass values through
     * unchanged.
     */
    public String getCarrierId() {
        return carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getCarrierScac() {
        return carrierScac;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getImo() {
        return imo;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getVesselGid() {
        return vesselGid;
    }

    public String getVesselName() {
        return vesselName;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCarrierScac(String carrierScac) {
        this.carrierScac = carrierScac;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setImo(String imo) {
        this.imo = imo;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setVesselGid(String vesselGid) {
        this.vesselGid = vesselGid;
    }

    public void setVesselName(String vesselName) {
        this.vesselName = vesselName;
    }

}
