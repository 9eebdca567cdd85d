/*
 * Carries the outcome of a version check: an expected version, a matched flag, a callback URL, and
 * a tou URL and version. Each sits behind a plain getter and setter with no validation.
 */
package com.calrerix.BigSchedules.entities.others;

public class CheckVersion {

    private String callbackURL;
    private String expectedVer;
    /**
     * Defaults to false, so an object whose flag was never set reads as not matched.
     */
    private boolean matched;
    private String touUrl;
    private String touVersion;

    public String getCallbackURL() {
        return callbackURL;
    }

    public String getExpectedVer() {
        return expectedVer;
    }

    public String getTouUrl() {
        return touUrl;
    }

    public String getTouVersion() {
        return touVersion;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setExpectedVer(String expectedVer) {
        this.expectedVer = expectedVer;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setTouUrl(String touUrl) {
        this.touUrl = touUrl;
    }

    public void setTouVersion(String touVersion) {
        this.touVersion = touVersion;
    }
}
