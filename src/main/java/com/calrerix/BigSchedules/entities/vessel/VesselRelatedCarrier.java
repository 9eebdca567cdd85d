/*
 * Holds one carrier's numeric id, name, scac and short name as a plain bean; carrierID is a
 * primitive int, so it reads 0 when unset, while the three strings read null.
 */
package com.calrerix.BigSchedules.entities.vessel;

public class VesselRelatedCarrier {
    private int carrierID;
    private String name;
    private String scac;
    private String shortName;

    public int getCarrierID() {
        return carrierID;
    }

    public String getName() {
        return name;
    }

    public String getScac() {
        return scac;
    }

    public String getShortName() {
        return shortName;
    }

    public void setCarrierID(int carrierID) {
        this.carrierID = carrierID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScac(String scac) {
        this.scac = scac;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
