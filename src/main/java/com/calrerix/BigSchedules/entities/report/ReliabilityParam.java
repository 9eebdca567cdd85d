/*
 * Pairs an origin map and a destination map, each String to String. The setters keep the maps
 * passed in and the getters return those same maps, so edits on either side are shared.
 */
package com.calrerix.BigSchedules.entities.report;

import java.util.Map;

public class ReliabilityParam {
    private Map<String, String> destination;
    private Map<String, String> origin;

    public Map<String, String> getDestination() {
        return destination;
    }

    public Map<String, String> getOrigin() {
        return origin;
    }

    public void setDestination(Map<String, String> destination) {
        this.destination = destination;
    }

    public void setOrigin(Map<String, String> origin) {
        this.origin = origin;
    }
}
