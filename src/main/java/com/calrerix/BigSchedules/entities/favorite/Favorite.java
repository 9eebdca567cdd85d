/*
 * Stored favorite for a search: carriers and port pairs to filter on, a duration, an id, a
 * template name, a default flag, and created and updated timestamps. Values are reached only
 * through getters and setters. The list getters return the stored list itself, so a caller that
 * changes it changes this object.
 */
package com.calrerix.BigSchedules.entities.favorite;

import com.calrerix.BigSchedules.entities.carrier.CarrierItem;

import java.util.List;

public class Favorite {

    private List<CarrierItem> carriers;//Selected carriers that user want to filter
    /**
     * Both timestamps are longs that stay 0 until set; this class fixes no unit for them.
     */
    private long created;//Created timestamp
    /**
     * Primitive, so it reads as 0 when unset, unlike the nullable lists and strings.
     */
    private int duration;
    private String id;//Favorite Id
    /**
     * Under JavaBeans naming the getter isDefault() maps to a property called default while
     * setIsDefault() maps to isDefault, so tools that pair accessors by that naming treat them as
     * two separate properties.
     */
    private boolean isDefault;//true/false
    private List<PortPair> portPairs;//Port pairs used for search
    private String templateName;//Favorite template name
    private long updated;//Updated timestamp

    public List<CarrierItem> getCarriers() {
        return carriers;
    }

    public long getCreated() {
        return created;
    }

    public int getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public List<PortPair> getPortPairs() {
        return portPairs;
    }

    public String getTemplateName() {
        return templateName;
    }

    public long getUpdated() {
        return updated;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setCarriers(List<CarrierItem> carriers) {
        this.carriers = carriers;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setPortPairs(List<PortPair> portPairs) {
        this.portPairs = portPairs;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
