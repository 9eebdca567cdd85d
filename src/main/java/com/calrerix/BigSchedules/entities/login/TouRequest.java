/*
 * Request that pairs a TouRequestUser with a tou code, a tou version and an app code. The only
 * constructor takes all four values. Because a constructor is declared, Java supplies no
 * no-argument one, so a framework that builds objects reflectively cannot create this class that
 * way. The setters allow any value to be replaced afterwards.
 */
package com.calrerix.BigSchedules.entities.login;

public class TouRequest {

    private TouRequestUser user;
    private String touCode;
    private String touVersion;
    private String appCode;

    public TouRequest(TouRequestUser user, String touCode, String touVersion, String appCode) {
        this.user = user;
        this.touCode = touCode;
        this.touVersion = touVersion;
        this.appCode = appCode;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getTouCode() {
        return touCode;
    }

    public String getTouVersion() {
        return touVersion;
    }

    public TouRequestUser getUser() {
        return user;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setTouCode(String touCode) {
        this.touCode = touCode;
    }

    public void setTouVersion(String touVersion) {
        this.touVersion = touVersion;
    }

    public void setUser(TouRequestUser user) {
        this.user = user;
    }

    /**
     * Wraps each string field in single quotes and renders user through its own toString. A null
     * string prints as touCode='null', and a null user prints as user=null.
     */
    @Override
    public String toString() {
        return "TouRequest{" +
                "user=" + user +
                ", touCode='" + touCode + '\'' +
                ", touVersion='" + touVersion + '\'' +
                ", appCode='" + appCode + '\'' +
                '}';
    }
}
