/*
 * Pairs a display name with a vessel id string; java.lang.String in some signatures is the same
 * type as String, and both fields start null.
 */
package com.calrerix.BigSchedules.entities.suggestion;

public class VesselSuggestionResult {
    // 显示的名字
    private String name;

    // 船舶的id
    private String vesselGid;

    public String getName() {
        return name;
    }

    public java.lang.String getVesselGid() {
        return vesselGid;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public void setVesselGid(java.lang.String vesselGid) {
        this.vesselGid = vesselGid;
    }
}
