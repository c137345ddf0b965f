/*
 * Holds settings reported for one server: id, name, download and disabled flags, plan, session
 * limit, version, bitrate mode and default account. The flags are ints, not booleans, and each has
 * two accessor pairs reading and writing the same field. The first setters return this for
 * chaining; those from setIsDownloadAllowed on return void.
 */
package com.syvetor.mizplayer.media;

public class ServerInfo {

    /**
     * The two values the bitrateControl field is compared against; a new ServerInfo starts at 0,
     * the static mode.
     */
    public static final int BITRATE_CONTROL_STATIC = 0;
    public static final int BITRATE_CONTROL_DYNAMIC = 1;

    private String serverId;
    private String serverName;
    private int isDownloadAllowed;
    private int isDisabled;
    private int plan;
    /**
     * Starts at -1 rather than 0 until setMaxSessions is called.
     */
    private int maxSessions = -1;
    private String version;
    private int bitrateControl;
    private String defaultAccount;

    public String getServerId() {
        return serverId;
    }

    public ServerInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public ServerInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    /**
     * Returns the raw int, not a boolean; callers must compare it themselves.
     */
    public int isDownloadAllowed() {
        return isDownloadAllowed;
    }

    public ServerInfo setDownloadAllowed(int downloadAllowed) {
        isDownloadAllowed = downloadAllowed;
        return this;
    }

    public int isDisabled() {
        return isDisabled;
    }

    public ServerInfo setDisabled(int disabled) {
        isDisabled = disabled;
        return this;
    }

    public int getPlan() {
        return plan;
    }

    public ServerInfo setPlan(int plan) {
        this.plan = plan;
        return this;
    }

    public int getMaxSessions() {
        return maxSessions;
    }

    public ServerInfo setMaxSessions(int maxSessions) {
        this.maxSessions = maxSessions;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ServerInfo setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Reads the same field as isDownloadAllowed, so either name gives the same value.
     */
    public int getIsDownloadAllowed() {
        return this.isDownloadAllowed;
    }

    /**
     * Writes the same field as setDownloadAllowed, but returns void, so it cannot be chained.
     */
    public void setIsDownloadAllowed(int isDownloadAllowed) {
        this.isDownloadAllowed = isDownloadAllowed;
    }

    /**
     * Same field as isDisabled.
     */
    public int getIsDisabled() {
        return this.isDisabled;
    }

    public void setIsDisabled(int isDisabled) {
        this.isDisabled = isDisabled;
    }

    public int getBitrateControl() {
        return this.bitrateControl;
    }

    /**
     * No check restricts the value to the two BITRATE_CONTROL constants.
     */
    public void setBitrateControl(int bitrateControl) {
        this.bitrateControl = bitrateControl;
    }

    public String getDefaultAccount() {
        return this.defaultAccount;
    }

    public void setDefaultAccount(String defaultAccount) {
        this.defaultAccount = defaultAccount;
    }
}
