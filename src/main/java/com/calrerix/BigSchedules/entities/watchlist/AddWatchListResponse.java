/*
 * Nothing here ties success and fail to failItems: each value is set on its own, the counts start
 * at 0 and the list at null.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import java.util.List;

/**
 * Result of a bulk watch list add: message, success and fail counts, and the failed item indexes.
 */
public class AddWatchListResponse {
    private int           fail;
    /**
     * The setter keeps the caller's list reference and the getter hands the same reference back,
     * so edits made through either side are shared.
     */
    private List<Integer> failItems;
    private String        message;
    private int           success;

    public AddWatchListResponse() {
    }

    public int getFail() {
        return fail;
    }

    public List<Integer> getFailItems() {
        return failItems;
    }

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public void setFailItems(List<Integer> failItems) {
        this.failItems = failItems;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

}
