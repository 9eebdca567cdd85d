/*
 * Holds one port entry of a VesselSchedule: identifying values, flags, and two ArrivalDeparture
 * objects for its arrival and departure. Every field except isActive starts at its Java default of
 * null, 0, 0.0 or false until its setter runs.
 */
package com.calrerix.BigSchedules.entities.vessel;

public class Port {
    private ArrivalDeparture arrival;
    private ArrivalDeparture departure;
    private long id;
    private double longitude;
    private boolean monitor;
    private String name;
    private boolean potentialDelay;
    private String unlocode;
    /**
     * This is the only field here with an initializer, so a Port that never has setIsActive called
     * reports "1". The value is a String, so comparisons need equals rather than ==.
     */
    private String isActive = "1";

    /**
     * arrival and departure are separate references; setting one does not touch the other, and
     * either may be null.
     */
    public ArrivalDeparture getArrival() {
        return arrival;
    }

    public ArrivalDeparture getDeparture() {
        return departure;
    }

    public long getId() {
        return id;
    }

    public String getIsActive() {
        return isActive;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getUnlocode() {
        return unlocode;
    }

    public boolean isMonitor() {
        return monitor;
    }

    public boolean isPotentialDelay() {
        return potentialDelay;
    }

    public void setArrival(ArrivalDeparture arrival) {
        this.arrival = arrival;
    }

    public void setDeparture(ArrivalDeparture departure) {
        this.departure = departure;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMonitor(boolean monitor) {
        this.monitor = monitor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPotentialDelay(boolean potentialDelay) {
        this.potentialDelay = potentialDelay;
    }

    public void setUnlocode(String unlocode) {
        this.unlocode = unlocode;
    }
}
