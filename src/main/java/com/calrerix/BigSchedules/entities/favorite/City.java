package com.calrerix.BigSchedules.entities.favorite;

/**
 * An origin or destination of a favorite port pair. Same keys as suggestion.City, plus the
 * source of the suggestion it was picked from.
 */
public class City {
    private String code;
    private String fullName;
    private String id;
    private String name;
    private String source;

    public String getCode() {
        return code;
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
