/*
 * One entry in the touInfo list of a TouVersionResponse, holding a display name, a language, a
 * nested UrlBean and an _id string. The underscore carries into the accessor names get_id and
 * set_id.
 */
package com.calrerix.BigSchedules.entities.login;

public class TouInfoBean {

    private String displayName;
    private String lang;
    private UrlBean url;
    private String _id;

    public String getDisplayName() {
        return displayName;
    }

    public String getLang() {
        return lang;
    }

    public UrlBean getUrl() {
        return url;
    }

    public String get_id() {
        return _id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setUrl(UrlBean url) {
        this.url = url;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
