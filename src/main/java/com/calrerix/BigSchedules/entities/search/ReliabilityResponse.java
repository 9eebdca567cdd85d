/*
 * Holds a reliability result as three strings: message, reliability and status. Values are stored
 * and returned as given.
 */
package com.calrerix.BigSchedules.entities.search;

public class ReliabilityResponse {
    private String message;
    private String reliability;
    private String status;

    public String getMessage() {
        return message;
    }

    public String getReliability() {
        return reliability;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReliability(String reliability) {
        this.reliability = reliability;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
