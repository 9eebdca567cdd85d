/*
 * The url part of a TouInfoBean, with a theme string and a list of TabsBean entries, both null
 * until set.
 */
package com.calrerix.BigSchedules.entities.login;

import java.util.List;

public class UrlBean {

    private List<TabsBean> tabs;
    private String theme;

    public List<TabsBean> getTabs() {
        return tabs;
    }

    public String getTheme() {
        return theme;
    }

    public void setTabs(List<TabsBean> tabs) {
        this.tabs = tabs;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
