/*
 * Genre entry of an item; its single tag field holds the label.
 */
package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;

public class Genre implements Serializable {
    public String tag;
}
