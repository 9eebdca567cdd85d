package com.calrerix.BigSchedules.entities.search;

/**
 * Vessel name, port of loading and port of discharge of the first ocean leg of a route.
 */
public class OceanFirstLeg {
    private String pod;
    private String pol;
    private String vesselName;

    public String getPod() {
        return pod;
    }

    public String getPol() {
        return pol;
    }

    public String getVesselName() {
        return vesselName;
    }

    public void setPod(String pod) {
        this.pod = pod;
    }

    public void setPol(String pol) {
        this.pol = pol;
    }

    public void setVesselName(String vesselName) {
        this.vesselName = vesselName;
    }
}
