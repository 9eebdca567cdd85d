/*
 * Holds one session record as plain fields, each with a getter and setter and no checks. Strings
 * that are never set stay null, __v stays 0 and the flag stays false.
 */
package com.calrerix.BigSchedules.entities.others;

public class CheckSession {

    private String channel;
    private String createdTime;
    private String sessionID;
    private String userID;
    /**
     * Kept as an int, so a missing value reads as 0.
     */
    private int __v;
    private boolean isTheLatestSession;
    public String getChannel() {
        return channel;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getUserID() {
        return userID;
    }

    public int get__v() {
        return __v;
    }

    /**
     * The doubled "isIs" prefix still yields the property name isTheLatestSession for
     * accessor-based tools, which matches the field and setIsTheLatestSession.
     */
    public boolean isIsTheLatestSession() {
        return isTheLatestSession;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setIsTheLatestSession(boolean isTheLatestSession) {
        this.isTheLatestSession = isTheLatestSession;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }
}
