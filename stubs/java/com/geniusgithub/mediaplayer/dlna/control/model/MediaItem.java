// Stand-in for the DLNA library's MediaItem (part of the DLNA replacement): one DIDL-Lite object,
// Serializable since it goes into intents and the object cache.
package com.geniusgithub.mediaplayer.dlna.control.model;

import java.io.Serializable;

public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title = "";
    public String res = "";
    public String longDescription = "";
    private String stringid = "";
    private String key = "";
    private String albumUri = "";
    private String objectClass = "";
    private String genre = "";
    private String actor = "";
    private String creator = "";
    private long date;

    public String getStringid() { return stringid; }
    public void setStringid(String stringid) { this.stringid = stringid; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setRes(String res) { this.res = res; }
    public String getLongDescription() { return longDescription; }
    public void setLongDescription(String longDescription) { this.longDescription = longDescription; }
    public String getAlbumUri() { return albumUri; }
    public void setAlbumUri(String albumUri) { this.albumUri = albumUri; }
    public String getObjectClass() { return objectClass; }
    public void setObjectClass(String objectClass) { this.objectClass = objectClass; }
    public void setGenre(String genre) { this.genre = genre; }
    public void setActor(String actor) { this.actor = actor; }
    public void setCreator(String creator) { this.creator = creator; }
    /** Date in milliseconds since the epoch (UTC), 0 when unknown. */
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
}
