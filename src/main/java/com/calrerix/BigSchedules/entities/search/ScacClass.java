/*
 * Holds a single scac string, with a getter and setter.
 */
package com.calrerix.BigSchedules.entities.search;

public class ScacClass {
    private String scac;

    public String getScac() {
        return scac;
    }

    public void setScac(String scac) {
        this.scac = scac;
    }
}
