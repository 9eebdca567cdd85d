package com.calrerix.BigSchedules.entities.share;

/**
 * The link the server made for a set of shared schedules.
 */
public class ShareLink {
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }
}
