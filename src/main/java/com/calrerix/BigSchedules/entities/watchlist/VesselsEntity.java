/*
 * Pairs one VesselEntity with its list of PortsEntity, each holding its own alerts;
 * WatchListItemDetail keeps a list of these. The ports list is stored and returned by reference.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import java.util.List;

public class VesselsEntity {
    private List<PortsEntity> ports;
    private VesselEntity      vessel;

    public VesselsEntity() {
    }

    public List<PortsEntity> getPorts() {
        return ports;
    }

    public VesselEntity getVessel() {
        return vessel;
    }

    public void setPorts(List<PortsEntity> ports) {
        this.ports = ports;
    }

    public void setVessel(VesselEntity vessel) {
        this.vessel = vessel;
    }

}
