package com.calrerix.BigSchedules.entities.watchlist;

/**
 * Data of a watch list delete reply. Only the reply's message is read.
 */
public class DeleteWatchListResponse {
}
