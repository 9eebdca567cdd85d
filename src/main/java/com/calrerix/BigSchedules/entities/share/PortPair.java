/*
 * Pairs an origin City with a destination City and gives the pair value equality, so two
 * separately built pairs with equal cities compare and hash alike, for example in sets or as map
 * keys.
 */
package com.calrerix.BigSchedules.entities.share;

import com.calrerix.BigSchedules.entities.suggestion.City;

import java.io.Serializable;

public class PortPair implements Serializable {
    private City destination;
    private City origin;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // PortPair.
        if (o == null || getClass() != o.getClass()) return false;

        PortPair portPair = (PortPair) o;

        // Fields are compared by position, so a pair and its reverse are not equal; a null field
        // matches only a null field.
        if (origin != null ? !origin.equals(portPair.origin) : portPair.origin != null) return false;
        return !(destination != null ? !destination.equals(portPair.destination) : portPair.destination != null);

    }

    public City getDestination() {
        return destination;
    }

    public City getOrigin() {
        return origin;
    }

    @Override
    public int hashCode() {
        int result = origin != null ? origin.hashCode() : 0;
        // Example: origin hash 5 and destination hash 7 give 31*5+7 = 162; two null cities give 0.
        result = 31 * result + (destination != null ? destination.hashCode() : 0);
        return result;
    }

    public void setDestination(City destination) {
        this.destination = destination;
    }

    public void setOrigin(City origin) {
        this.origin = origin;

    }
}
