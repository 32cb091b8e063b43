package com.belrolio.karmatime.detection;

/**
 * Receives the foreground transitions of tracked apps that ForegroundMonitorService detects.
 * Timestamps are the epoch milliseconds of the usage event (or of the screen lock).
 */
public interface ForegroundListener {

    void onAppEnteredForeground(String appId, long timestamp);

    void onAppExitedForeground(String appId, long timestamp);
}
