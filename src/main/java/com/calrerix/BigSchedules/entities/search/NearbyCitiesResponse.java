/*
 * Wraps a list of NearbyCity pairs under the name portPairs.
 */
package com.calrerix.BigSchedules.entities.search;

import java.util.List;

public class NearbyCitiesResponse {

    /**
     * NearbyCity is used as a raw type, so getOrigin and getDestination on each element return
     * Object.
     */
    private List<NearbyCity> portPairs;

    public List<NearbyCity> getPortPairs() {
        return portPairs;
    }
}
