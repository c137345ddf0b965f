/*
 * Event carrying either one media object or a list of them, tagged with an id and two flags. Each
 * of the five constructors fills a different subset of fields, and the rest keep Java defaults
 * (null, 0, false).
 */
package com.syvetor.mizplayer.events;

import com.syvetor.mizplayer.media.MediaObject;

import java.util.ArrayList;

public class MediaListEvent {
    MediaObject mediaObject;
    int id;
    ArrayList<MediaObject> mediaObjectList;
    boolean isChild;
    boolean isTrend;

    /**
     * Single-object form: the list stays null, so getMediaObjectList returns null here.
     */
    public MediaListEvent(int id, MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        this.id = id;
    }

    public MediaListEvent(int id, ArrayList<MediaObject> mediaObjectList) {
        this.mediaObjectList = mediaObjectList;
        this.id = id;
    }

    /**
     * Same as the id-and-list form, but also sets the child flag; isTrend stays false.
     */
    public MediaListEvent(int id, ArrayList<MediaObject> mediaObjectList,boolean isChild) {
        this.mediaObjectList = mediaObjectList;
        this.id = id;
        this.isChild = isChild;
    }

    /**
     * No id is given, so getId returns 0 and isChild stays false.
     */
    public MediaListEvent(ArrayList<MediaObject> mediaObjectList, boolean isTrend) {
        this.mediaObjectList = mediaObjectList;
        this.isTrend = isTrend;
    }

    public MediaListEvent(ArrayList<MediaObject> mediaObjectList) {
        this.mediaObjectList = mediaObjectList;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * There is no setter for the list; only a constructor can set it.
     */
    public ArrayList<MediaObject> getMediaObjectList() {
        return mediaObjectList;
    }

    public boolean isChild() {
        return isChild;
    }

    public void setChild(boolean child) {
        isChild = child;
    }

    public boolean isTrend() {
        return isTrend;
    }

    public void setTrend(boolean trend) {
        isTrend = trend;
    }
}
