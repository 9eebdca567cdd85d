/*
 * Gathers a Criteria, a VesselLanguage, a NextPort, a list of Port objects and two boolean flags
 * into one object. Every part is stored by reference through its setter and is null or false until
 * set.
 */
package com.calrerix.BigSchedules.entities.vessel;

import java.util.List;

public class VesselSchedule {

    private Criteria criteria;
    /**
     * The getter keeps the field's name as isPaidPremium(), while the setter is setPaidPremium;
     * its parameter name differs from the field, so the assignment needs no this.
     */
    private boolean isPaidPremium;
    private VesselLanguage language;
    private boolean monitorVessel;
    private NextPort nextPort;
    private List<Port> ports;

    public Criteria getCriteria() {
        return criteria;
    }

    public VesselLanguage getLanguage() {
        return language;
    }

    public NextPort getNextPort() {
        return nextPort;
    }

    public List<Port> getPorts() {
        return ports;
    }

    public boolean isMonitorVessel() {
        return monitorVessel;
    }

    public boolean isPaidPremium() {
        return isPaidPremium;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setLanguage(VesselLanguage language) {
        this.language = language;
    }

    public void setMonitorVessel(boolean monitorVessel) {
        this.monitorVessel = monitorVessel;
    }

    public void setNextPort(NextPort nextPort) {
        this.nextPort = nextPort;
    }

    public void setPaidPremium(boolean paidPremium) {
        isPaidPremium = paidPremium;
    }

    public void setPorts(List<Port> ports) {
        this.ports = ports;
    }
}
