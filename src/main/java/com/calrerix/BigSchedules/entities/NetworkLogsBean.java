package com.calrerix.BigSchedules.entities;

/**
 * Body of a network log upload: the encrypted JSON list of log entries.
 */
public class NetworkLogsBean {
    private String content;

    public NetworkLogsBean(String content) {
        this.content = content;
    }
}
