/*
 * Holds one request log entry as eighteen private String fields, each with its own setter and none
 * with a getter. Outside code can therefore read the values only through reflection.
 */
package com.calrerix.BigSchedules.entities;

/**
 * One logged request, with the device and session it came from.
 */
public class NetworkLogEntity {
    private String api;
    private String appName;
    private String appVersion;
    private String deviceModel;
    private String deviceUUID;
    private String endTime;
    private String guid;
    /**
     * The status code is kept as text rather than an int, so callers convert it before setting.
     */
    private String httpCode;
    private String networkType;
    private String payload;
    /**
     * The payload size is also a String, in whatever form the caller formats it.
     */
    private String payloadSize;
    private String sessionId;
    /**
     * Start and end times are plain strings; this class neither parses them nor checks their
     * order.
     */
    private String startTime;
    private String telecom;
    private String timeZone;
    /**
     * The offset is stored separately from the zone name, and both are free-form strings.
     */
    private String timeZoneOffset;
    private String userId;
    private String userName;

    /**
     * Every setter stores the value as given, with no null or format check; a field that is never
     * set stays null.
     */
    public void setApi(String api) {
        this.api = api;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHttpCode(String httpCode) {
        this.httpCode = httpCode;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPayloadSize(String payloadSize) {
        this.payloadSize = payloadSize;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTelecom(String telecom) {
        this.telecom = telecom;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
