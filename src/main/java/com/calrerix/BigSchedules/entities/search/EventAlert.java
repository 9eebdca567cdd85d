package com.calrerix.BigSchedules.entities.search;

/**
 * The alert text of an incident event, looked up by its _id.
 */
public class EventAlert {
    private String content;
    private String type;
    private String _id;

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String get_id() {
        return _id;
    }
}
