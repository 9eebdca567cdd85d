/*
 * Pairs a vessel name with a vesselGID string, both null until set.
 */
package com.calrerix.BigSchedules.entities.share;

public class SharedVesselInfo {
    private String name;
    private String vesselGID;

    public String getName() {
        return name;
    }

    public String getVesselGID() {
        return vesselGID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVesselGID(String vesselGID) {
        this.vesselGID = vesselGID;
    }
}
