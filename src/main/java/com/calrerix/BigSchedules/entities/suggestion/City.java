/*
 * A picked origin or destination, held as four strings set one by one through setters. equals and
 * hashCode both use all four fields and treat null safely, so two instances with the same values,
 * including the same null fields, compare equal and hash alike. That lets a picked city be found
 * in lists and used as a map key.
 */
package com.calrerix.BigSchedules.entities.suggestion;

/**
 * A picked origin or destination. Two cities are equal when id, code, name and fullName all match.
 */
public class City {
    private String code;
    private String fullName;
    private String id;
    private String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        // For each field, null against null counts as equal and null against a value counts as
        // unequal; the first mismatch returns false.
        if (id != null ? !id.equals(city.id) : city.id != null) return false;
        if (code != null ? !code.equals(city.code) : city.code != null) return false;
        if (name != null ? !name.equals(city.name) : city.name != null) return false;
        return fullName != null ? fullName.equals(city.fullName) : city.fullName == null;
    }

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

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares with the usual multiplier of 31, a null
        // field adding 0, so equal cities always give equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (fullName != null ? fullName.hashCode() : 0);
        return result;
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
}
