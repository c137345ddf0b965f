/*
 * Holds an immutable snapshot of a download's progress. It is built empty, as a bare notify
 * signal, or with the cached byte count, percentage, key, bandwidth figure and status, and it
 * offers getters only.
 */
package com.syvetor.mizplayer.events;

public class DownloadProgressEvent {
    private boolean notify;
    private long cachedBytes;
    private float percentage;
    private String key;
    private long bandwidthInfo;
    private int status;

    public DownloadProgressEvent() {
    }

    /**
     * Leaves every progress field at zero or null, so such an event carries only the flag.
     */
    public DownloadProgressEvent(boolean notify) {
        this.notify = notify;
    }

    /**
     * Leaves notify false, so a progress event and a notify event are told apart by isNotify.
     */
    public DownloadProgressEvent(long cachedBytes, float percentage, String key, long bandwidthInfo, int status) {
        this.cachedBytes = cachedBytes;
        this.percentage = percentage;
        this.key = key;
        this.bandwidthInfo = bandwidthInfo;
        this.status = status;
    }

    public boolean isNotify() {
        return notify;
    }

    public long getCachedBytes() {
        return cachedBytes;
    }

    public float getPercentage() {
        return percentage;
    }

    public String getKey() {
        return key;
    }

    public long getBandwidthInfo() {
        return bandwidthInfo;
    }

    public int getStatus() {
        return status;
    }
}
