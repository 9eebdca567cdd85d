/*
 * Holds a voyage stop id and a skip flag. It can be built with both values at once or empty and
 * filled in through setters.
 */
package com.calrerix.BigSchedules.entities.search;

public class VoyageStop {
    public VoyageStop(long voyageStopId, boolean skip) {
        this.voyageStopId = voyageStopId;
        this.skip = skip;
    }

    /**
     * Leaves voyageStopId at 0 and skip at false, so an id of 0 can also mean "not set".
     */
    public VoyageStop() {

    }

    public long getVoyageStopId() {
        return voyageStopId;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public void setVoyageStopId(long voyageStopId) {
        this.voyageStopId = voyageStopId;
    }

    private long voyageStopId;
    private boolean skip;


}
