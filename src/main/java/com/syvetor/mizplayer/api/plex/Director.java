/*
 * Director entry of an item; its single tag field holds the name.
 */
package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;

public class Director implements Serializable {
    public String tag;
}
