/*
 * Event naming which media to load: either a media object with a view type, optionally with an
 * index, or only a key; fields a constructor does not set keep Java defaults.
 */
package com.syvetor.mizplayer.events;

import com.syvetor.mizplayer.media.MediaObject;

public class LoadMediaEvent {
    MediaObject mediaObject;
    String viewType;
    int index;
    String key;

    /**
     * Index stays 0 and key stays null in this form.
     */
    public LoadMediaEvent(MediaObject mediaObject, String viewType) {
        this.mediaObject = mediaObject;
        this.viewType = viewType;
    }

    public LoadMediaEvent(MediaObject mediaObject, String viewType, int index) {
        this.mediaObject = mediaObject;
        this.viewType = viewType;
        this.index = index;
    }

    /**
     * Key-only form: media object and view type stay null and index stays 0, so a reader must
     * check which form it received.
     */
    public LoadMediaEvent(String key) {
        this.key = key;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
