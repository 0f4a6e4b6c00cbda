/*
 * Receives the StreamStats that a stream-status request produced.
 */
package com.zalsarix;

public interface StatsCallback {
    void onStatsReceived(StreamStats stats);
}
