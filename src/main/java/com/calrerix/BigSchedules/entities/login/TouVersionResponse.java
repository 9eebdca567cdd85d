/*
 * Version state for tou acceptance: the expected version, the last accepted version, the tou code,
 * the tou app and a list of TouInfoBean entries, each holding a UrlBean. Versions are stored as
 * strings and nothing here compares them.
 */
package com.calrerix.BigSchedules.entities.login;

import java.util.List;

public class TouVersionResponse {

    private String expectedTouVersion;
    /**
     * A plain string: if a caller compares it with expectedTouVersion using equals, a null value
     * on either side and any difference in formatting both count as a mismatch.
     */
    private String lastAcceptedTouVersion;
    private String touCode;
    private String touApp;
    private List<TouInfoBean> touInfo;

    public String getExpectedTouVersion() {
        return expectedTouVersion;
    }

    public String getLastAcceptedTouVersion() {
        return lastAcceptedTouVersion;
    }

    public String getTouApp() {
        return touApp;
    }

    public String getTouCode() {
        return touCode;
    }

    public List<TouInfoBean> getTouInfo() {
        return touInfo;
    }

    public void setExpectedTouVersion(String expectedTouVersion) {
        this.expectedTouVersion = expectedTouVersion;
    }

    public void setLastAcceptedTouVersion(String lastAcceptedTouVersion) {
        this.lastAcceptedTouVersion = lastAcceptedTouVersion;
    }

    public void setTouApp(String touApp) {
        this.touApp = touApp;
    }

    public void setTouCode(String touCode) {
        this.touCode = touCode;
    }

    public void setTouInfo(List<TouInfoBean> touInfo) {
        this.touInfo = touInfo;
    }
}
