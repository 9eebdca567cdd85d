package com.calrerix.BigSchedules.entities.search;

/**
 * The facility of a location. The name may be missing and is then looked up by code.
 */
public class Facility {
    private String code;
    private String id;
    private String name;

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
