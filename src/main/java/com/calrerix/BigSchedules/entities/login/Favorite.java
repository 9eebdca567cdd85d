/*
 * Favorite as carried inside a login User. Its fields match entities.favorite.Favorite except that
 * there is no duration and carriers are typed as login.Carrier, while PortPair comes from the
 * favorite package. Values are reached only through getters and setters.
 */
package com.calrerix.BigSchedules.entities.login;

import com.calrerix.BigSchedules.entities.favorite.PortPair;

import java.util.List;

public class Favorite {

    private List<Carrier> carriers;//Selected carriers that user want to filter
    /**
     * Both timestamps are longs that remain 0 until a setter is called.
     */
    private long created;//Created timestamp
    private String id;//Favorite Id
    /**
     * Its accessors are named like those of entities.favorite.Favorite, so isDefault() and
     * setIsDefault() again map to different JavaBeans property names.
     */
    private boolean isDefault;//true/false
    private List<PortPair> portPairs;//Port pairs used for search
    private String templateName;//Favorite template name
    private long updated;//Updated timestamp

    public List<Carrier> getCarriers() {
        return carriers;
    }

    public long getCreated() {
        return created;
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

    public void setCarriers(List<Carrier> carriers) {
        this.carriers = carriers;
    }

    public void setCreated(long created) {
        this.created = created;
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
