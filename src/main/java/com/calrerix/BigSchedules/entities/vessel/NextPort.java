/*
 * Holds the next-port data attached to a VesselSchedule as eight string fields. Their upper-case,
 * underscored names are kept verbatim in the accessor names, such as getAIS_ETA. An instance can
 * be built empty and filled through setters, or filled at once through the eight-argument
 * constructor, and toString renders every field.
 */
package com.calrerix.BigSchedules.entities.vessel;

public class NextPort {
    private String AIS_ETA_UPDATED_AT;
    private String AIS_ETA_DESTINATION;
    private String AIS_ETA;
    private String VSL_ID;
    private String AIS_RAW_DATA_EVENT_ID;
    private String AIS_ETA_LOCAL_ISO_DT;
    private String AIS_ETA_LOCAL_DISP_DT;
    private String AIS_ETA_DESTINATION_RAW;

    /**
     * Declaring the eight-argument constructor removes Java's implicit default constructor, so
     * this explicit one is what still allows an empty instance for the setters to fill; every
     * field starts null.
     */
    public NextPort() {
    }

    /**
     * Arguments are assigned in the same order as the field declarations. Because all eight are
     * Strings, passing two of them in swapped positions compiles without error and silently stores
     * each value in the wrong field.
     */
    public NextPort(String AIS_ETA_UPDATED_AT, String AIS_ETA_DESTINATION, String AIS_ETA, String VSL_ID, String AIS_RAW_DATA_EVENT_ID, String AIS_ETA_LOCAL_ISO_DT, String AIS_ETA_LOCAL_DISP_DT, String AIS_ETA_DESTINATION_RAW) {
        this.AIS_ETA_UPDATED_AT = AIS_ETA_UPDATED_AT;
        this.AIS_ETA_DESTINATION = AIS_ETA_DESTINATION;
        this.AIS_ETA = AIS_ETA;
        this.VSL_ID = VSL_ID;
        this.AIS_RAW_DATA_EVENT_ID = AIS_RAW_DATA_EVENT_ID;
        this.AIS_ETA_LOCAL_ISO_DT = AIS_ETA_LOCAL_ISO_DT;
        this.AIS_ETA_LOCAL_DISP_DT = AIS_ETA_LOCAL_DISP_DT;
        this.AIS_ETA_DESTINATION_RAW = AIS_ETA_DESTINATION_RAW;
    }

    public String getAIS_ETA() {
        return AIS_ETA;
    }

    public String getAIS_ETA_DESTINATION() {
        return AIS_ETA_DESTINATION;
    }

    public String getAIS_ETA_DESTINATION_RAW() {
        return AIS_ETA_DESTINATION_RAW;
    }

    public String getAIS_ETA_LOCAL_DISP_DT() {
        return AIS_ETA_LOCAL_DISP_DT;
    }

    public String getAIS_ETA_LOCAL_ISO_DT() {
        return AIS_ETA_LOCAL_ISO_DT;
    }

    public String getAIS_ETA_UPDATED_AT() {
        return AIS_ETA_UPDATED_AT;
    }

    public String getAIS_RAW_DATA_EVENT_ID() {
        return AIS_RAW_DATA_EVENT_ID;
    }

    public String getVSL_ID() {
        return VSL_ID;
    }

    public void setAIS_ETA(String AIS_ETA) {
        this.AIS_ETA = AIS_ETA;
    }

    public void setAIS_ETA_DESTINATION(String AIS_ETA_DESTINATION) {
        this.AIS_ETA_DESTINATION = AIS_ETA_DESTINATION;
    }

    public void setAIS_ETA_DESTINATION_RAW(String AIS_ETA_DESTINATION_RAW) {
        this.AIS_ETA_DESTINATION_RAW = AIS_ETA_DESTINATION_RAW;
    }

    public void setAIS_ETA_LOCAL_DISP_DT(String AIS_ETA_LOCAL_DISP_DT) {
        this.AIS_ETA_LOCAL_DISP_DT = AIS_ETA_LOCAL_DISP_DT;
    }

    public void setAIS_ETA_LOCAL_ISO_DT(String AIS_ETA_LOCAL_ISO_DT) {
        this.AIS_ETA_LOCAL_ISO_DT = AIS_ETA_LOCAL_ISO_DT;
    }

    public void setAIS_ETA_UPDATED_AT(String AIS_ETA_UPDATED_AT) {
        this.AIS_ETA_UPDATED_AT = AIS_ETA_UPDATED_AT;
    }

    public void setAIS_RAW_DATA_EVENT_ID(String AIS_RAW_DATA_EVENT_ID) {
        this.AIS_RAW_DATA_EVENT_ID = AIS_RAW_DATA_EVENT_ID;
    }

    public void setVSL_ID(String VSL_ID) {
        this.VSL_ID = VSL_ID;
    }

    @Override
    public String toString() {
        // Builds text of the form NextPort{AIS_ETA_UPDATED_AT='…', …} in field declaration order.
        // A null field is concatenated as the text null inside the quotes, so with only AIS_ETA
        // set to "x" the output reads NextPort{AIS_ETA_UPDATED_AT='null',
        // AIS_ETA_DESTINATION='null', AIS_ETA='x', …}.
        return "NextPort{" +
                "AIS_ETA_UPDATED_AT='" + AIS_ETA_UPDATED_AT + '\'' +
                ", AIS_ETA_DESTINATION='" + AIS_ETA_DESTINATION + '\'' +
                ", AIS_ETA='" + AIS_ETA + '\'' +
                ", VSL_ID='" + VSL_ID + '\'' +
                ", AIS_RAW_DATA_EVENT_ID='" + AIS_RAW_DATA_EVENT_ID + '\'' +
                ", AIS_ETA_LOCAL_ISO_DT='" + AIS_ETA_LOCAL_ISO_DT + '\'' +
                ", AIS_ETA_LOCAL_DISP_DT='" + AIS_ETA_LOCAL_DISP_DT + '\'' +
                ", AIS_ETA_DESTINATION_RAW='" + AIS_ETA_DESTINATION_RAW + '\'' +
                '}';
    }
}
