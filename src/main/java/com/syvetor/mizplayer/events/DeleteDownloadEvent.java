/*
 * Carries the id, url, sub string and media object of a download to delete; the constructor fills
 * every field, and the class offers getters only, with no setters.
 */
package com.syvetor.mizplayer.events;

import com.syvetor.mizplayer.media.MediaObject;

public class DeleteDownloadEvent {
    int id;
    String url;
    String sub;
    MediaObject mediaObject;

    public DeleteDownloadEvent(int id, String url, String sub,MediaObject mediaObject) {
        this.id = id;
        this.url = url;
        this.sub = sub;
        this.mediaObject = mediaObject;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSub() {
        return sub;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }
}
