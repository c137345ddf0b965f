/*
 * Plain holder that Gson fills by field name when it parses a MediaContainer, so the field names
 * must match the reply's keys exactly.
 */
package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;

/** A library section as the box lists it. */
public class Directory implements Serializable {
    public String key;
    public String type;
    public String title;
    public String language;
    public long createdAt;
    public long updatedAt;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
