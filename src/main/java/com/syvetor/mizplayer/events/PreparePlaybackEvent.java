/*
 * Event reporting the outcome of preparing playback or a download as a status code, an action
 * type, an id, a meta string and a credit flag; the constants name possible codes.
 */
package com.syvetor.mizplayer.events;

public class PreparePlaybackEvent {

    /**
     * Values 1 and 2 each appear under two names (DOWNLOAD_ACTION and MAX_SESSIONS_REACHED,
     * PLAYBACK_ACTION and SERVICE_DISABLED), so comparing an int with these constants cannot tell
     * the paired names apart.
     */
    public static final int ERROR = -1;
    public static final int PLAYBACK_READY = 0;
    public static final int DOWNLOAD_ACTION = 1;
    public static final int PLAYBACK_ACTION = 2;
    public static final int SERVER_UPDATE_REQUIRED = 3;
    public static final int NO_CREDIT = 4;
    public static final int DOWNLOAD_NOT_ALLOWED = 5;
    public static final int INSUFFECIENT_SPACE = 6;
    public static final int MAX_SESSIONS_REACHED = 1;
    public static final int SERVICE_DISABLED = 2;
    public static final int REQUIRES_NETWROK_LOGIN = 7;

    /**
     * Status and action type are plain ints and are not checked against the constants above, so
     * any value can be stored.
     */
    int status;
    int actionType;
    int id;
    String meta;
    boolean hasCredit;

    /**
     * Shortest form: id stays 0, meta null and hasCredit false.
     */
    public PreparePlaybackEvent(int status, int actionType) {
        this.status = status;
        this.actionType = actionType;
    }

    public PreparePlaybackEvent(int status, int actionType, int id) {
        this.status = status;
        this.actionType = actionType;
        this.id = id;
    }

    public PreparePlaybackEvent(int status, int actionType, int id, String meta) {
        this.status = status;
        this.actionType = actionType;
        this.id = id;
        this.meta = meta;
    }

    /**
     * Only this constructor sets hasCredit; every other form leaves it false until setHasCredit is
     * called.
     */
    public PreparePlaybackEvent(int status, int actionType, int id, String meta,boolean hasCredit) {
        this.status = status;
        this.actionType = actionType;
        this.id = id;
        this.meta = meta;
        this.hasCredit = hasCredit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public boolean hasCredit() {
        return hasCredit;
    }

    public void setHasCredit(boolean hasCredit) {
        this.hasCredit = hasCredit;
    }
}
