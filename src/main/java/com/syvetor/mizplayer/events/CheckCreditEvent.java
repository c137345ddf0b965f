/*
 * Carries the result of a credit check as a mutable holder. Setters fill an id, a blocking flag, a
 * credit amount, a status, a title and a message, but only status, title and message can be read
 * back. Every field keeps its Java default of null, false or zero until it is set.
 */
package com.syvetor.mizplayer.events;

public class CheckCreditEvent {
    private String id;
    private boolean blockJob;
    private int credit;
    private int status;
    private String title;
    private String message;

    public void setId(String id) {
        this.id = id;
    }

    public void setBlockJob(boolean blockJob) {
        this.blockJob = blockJob;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
