/*
 * Filled by Gson by field name, so the capitalised list fields must match the reply's keys
 * exactly.
 */
package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;
import java.util.List;

/** One library item (film, show, season, episode, track...). */
public class Metadata implements Serializable {
    public String key;
    public String parentKey;
    public String type;
    public String guid;
    public String title;
    public String tagline;
    public String year;
    public String viewGroup;
    public String art;
    public String thumb;
    public String summary;
    public int index;
    /**
     * Declared as Integer rather than int, so a missing parentIndex stays null instead of reading
     * as 0.
     */
    public Integer parentIndex;
    public long duration;
    public double rating;
    public int viewCount;
    public int leafCount;
    public int childCount;
    public long viewOffset;
    public List<Genre> Genre;
    public List<Role> Role;
    public List<Director> Director;
    public List<Media> Media;
}
