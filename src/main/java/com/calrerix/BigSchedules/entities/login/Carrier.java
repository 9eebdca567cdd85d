/*
 * Carrier entry in login data, with a name, a short name and an scac string.
 * entities.login.Favorite lists these, while entities.favorite.Favorite uses CarrierItem instead.
 */
package com.calrerix.BigSchedules.entities.login;

public class Carrier {

    private String name;//Carrier Name
    private String scac;//SCAC
    private String shortName;//Carrier short name

    public String getName() {
        return name;
    }

    public String getScac() {
        return scac;
    }

    public String getShortName() {
        return shortName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScac(String scac) {
        this.scac = scac;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
