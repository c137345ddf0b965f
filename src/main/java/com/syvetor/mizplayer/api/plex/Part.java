package com.syvetor.mizplayer.api.plex;

import com.syvetor.mizplayer.Util;

import java.io.Serializable;

/** The file of a media version and its streams. */
public class Part implements Serializable {
    public String key;
    public long size;
    /**
     * The StreamList type lets StreamListDeserializer read either an array or a single object.
     */
    public Util.StreamList Stream;
}
