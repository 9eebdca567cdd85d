package com.calrerix.BigSchedules.entities.search;

/**
 * An incident event marked on a location. type and link are filled in once the event's alert has
 * been loaded.
 */
public class LocationEvent {
    private String eventId;
    private String link;
    private String type;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setType(String type) {
        this.type = type;
    }
}
