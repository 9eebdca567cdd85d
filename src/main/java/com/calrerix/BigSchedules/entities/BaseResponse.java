package com.calrerix.BigSchedules.entities;

/**
 * Envelope of every server reply: a message ("success" when the call worked) and the data of type
 * T. Both stay null when the reply lacks them.
 */
public class BaseResponse<T> {
    private T data;
    private String message;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
