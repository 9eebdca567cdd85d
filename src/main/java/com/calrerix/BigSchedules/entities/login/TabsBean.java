package com.calrerix.BigSchedules.entities.login;

/**
 * One tab of the terms-of-use page, with the address it shows.
 */
public class TabsBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
