/*
 * Holds the result of a watch list query as a plain bean: a message, a list of records and several
 * per-status counts. Each value is stored and read through its own setter and getter. Nothing is
 * checked or derived, so the counts need not agree with the records or with each other.
 */
package com.calrerix.BigSchedules.entities.watchlist;

import java.util.List;

/**
 * The watch list query response.
 *
 */
public class WatchListResponse {

  /**
   * Like the other counts, this one is whatever the setter last stored, and it is 0 until set.
   */
  private int completedCount;
  private int countTotal;
  private int invalidCount;
  private String message;
  private int monitoringCount;
  /**
   * The list reference is stored and returned as given, so changes made to it elsewhere show here.
   * It is null until setRecords is called.
   */
  private List<WatchListRecord> records;
  private int unreadCount;

  public int getCompletedCount() {
    return completedCount;
  }

  public int getCountTotal() {
    return countTotal;
  }

  public int getInvalidCount() {
    return invalidCount;
  }

  public String getMessage() {
    return message;
  }

  public int getMonitoringCount() {
    return monitoringCount;
  }

  public List<WatchListRecord> getRecords() {
    return records;
  }

  public int getUnreadCount() {
    return unreadCount;
  }

  public void setCompletedCount(int completedCount) {
    this.completedCount = completedCount;
  }

  public void setCountTotal(int countTotal) {
    this.countTotal = countTotal;
  }

  public void setInvalidCount(int invalidCount) {
    this.invalidCount = invalidCount;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setMonitoringCount(int monitoringCount) {
    this.monitoringCount = monitoringCount;
  }

  public void setRecords(List<WatchListRecord> records) {
    this.records = records;
  }

  public void setUnreadCount(int unreadCount) {
    this.unreadCount = unreadCount;
  }

}
