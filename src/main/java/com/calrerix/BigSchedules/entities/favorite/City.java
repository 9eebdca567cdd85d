package com.calrerix.BigSchedules.entities.favorite;

/**
 * An origin or destination of a favorite port pair. Same keys as suggestion.City, plus the
 * source of the suggestion it was picked from.
 */
public class City extends com.calrerix.BigSchedules.entities.suggestion.City {
    private String source;

    public void setSource(String source) {
        this.source = source;
    }
}
