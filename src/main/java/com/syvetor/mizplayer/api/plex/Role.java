/*
 * Role entry of an item; its single field, tag, holds the label.
 */
package com.syvetor.mizplayer.api.plex;

import java.io.Serializable;

public class Role implements Serializable {
    public String tag;
}
