package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;
import java.util.List;

/** The "MediaContainer" object of a library reply; T names what the reply holds. */
public class MediaContainer<T> implements Serializable {
    public int size;
    public String identifier;
    public String viewGroup;
    /**
     * Directory and Metadata follow the reply keys, and either is null when the reply lacks it.
     */
    public List<Directory> Directory;
    public List<Metadata> Metadata;

    public String getIdentifier() {
        return identifier;
    }
}
