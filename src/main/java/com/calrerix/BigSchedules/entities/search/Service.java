/*
 * Describes a service as a Serializable record of four strings: code, externalCode, name and
 * serviceID.
 */
package com.calrerix.BigSchedules.entities.search;

import java.io.Serializable;

public class Service implements Serializable {
    private String code;
    /**
     * Kept alongside code. Nothing here derives one from the other, so each must be set
     * separately.
     */
    private String externalCode;
    private String name;
    private String serviceID;

    public String getCode() {
        return code;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public String getName() {
        return name;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExternalCode(String externalCode) {
        this.externalCode = externalCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }
}
