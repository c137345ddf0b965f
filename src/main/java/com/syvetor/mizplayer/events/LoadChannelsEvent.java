/*
 * Wraps a list of media objects for posting as an event; the list is stored by reference, so later
 * changes to it are visible through the getter.
 */
package com.syvetor.mizplayer.events;

import com.syvetor.mizplayer.media.MediaObject;

import java.util.ArrayList;

public class LoadChannelsEvent {
    ArrayList<MediaObject> mediaObjectList;

    public LoadChannelsEvent(ArrayList<MediaObject> mediaObjectList) {
        this.mediaObjectList = mediaObjectList;
    }

    public ArrayList<MediaObject> getMediaObjectList() {
        return mediaObjectList;
    }

    public void setMediaObjectList(ArrayList<MediaObject> mediaObjectList) {
        this.mediaObjectList = mediaObjectList;
    }
}
