/*
 * Holds a vessel as a Serializable pair of strings: its name and vesselGID.
 */
package com.calrerix.BigSchedules.entities.search;

import java.io.Serializable;

public class Vessel implements Serializable {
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
