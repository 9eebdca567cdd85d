/*
 * Request body for adding a favorite: template name, port pairs, carriers, duration, id and
 * default flag. Each value sits in a public field that also has a plain getter and setter, so
 * callers may use either route and both read and write the same storage. There is no validation,
 * so any field may arrive null.
 */
package com.calrerix.BigSchedules.entities.favorite;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;

import java.util.List;

public class AddFavoriteReq {

    public String id;
    public String templateName;
    public List<PortPair> portPairs;
    public List<CarrierItem> carriers;
    /**
     * Primitive, so a duration that was never set reads as 0 rather than null.
     */
    public int duration;
    /**
     * Held as a String here, whereas entities.favorite.Favorite stores the same flag as a boolean,
     * so copying between the two needs a conversion.
     */
    public String isDefault;

    public List<CarrierItem> getCarriers() {
        return carriers;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public List<PortPair> getPortPairs() {
        return portPairs;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setCarriers(List<CarrierItem> carriers) {
        this.carriers = carriers;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setPortPairs(List<PortPair> portPairs) {
        this.portPairs = portPairs;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
