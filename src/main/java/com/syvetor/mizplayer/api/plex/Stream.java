package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;

/** A video, audio (2) or subtitle (3) stream of a part. */
public class Stream implements Serializable {
    /**
     * This must stay Serializable, because Part holds its streams and Metadata holds the parts.
     */
    public int streamType;
    public String key;
    public String language;
    public String format;
}
