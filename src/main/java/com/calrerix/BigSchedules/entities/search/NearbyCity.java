/*
 * Pairs an origin with a destination, both of the type parameter T, together with a list of
 * carrier strings and an isOriginal flag.
 */
package com.calrerix.BigSchedules.entities.search;

import java.util.List;

public class NearbyCity<T> {

    private List<String> carrier;
    private T destination;

    private boolean isOriginal;
    private T origin;

    /**
     * Stores the given references as they are; the carrier list is shared with the caller, not
     * copied. isOriginal is not set here, so it starts as false.
     */
    public NearbyCity(T origin, T destination, List<String> carrier) {
        this.origin = origin;
        this.destination = destination;
        this.carrier = carrier;
    }

    public List<String> getCarrier() {
        return carrier;
    }

    public T getDestination() {
        return destination;
    }

    public T getOrigin() {
        return origin;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public void setCarrier(List<String> carrier) {
        this.carrier = carrier;
    }

    public void setDestination(T destination) {
        this.destination = destination;
    }

    public void setOrigin(T origin) {
        this.origin = origin;
    }

    /**
     * Paired with isOriginal(), so the bean property is named original.
     */
    public void setOriginal(boolean original) {
        isOriginal = original;
    }

}
