package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;
import java.util.List;

/** One playable version of an item. */
public class Media implements Serializable {
    public String title;
    public String videoResolution;
    public int height;
    public int bitrate;
    /**
     * "Part" is capitalised to match the reply key. A missing key leaves it null.
     */
    public List<Part> Part;
}
