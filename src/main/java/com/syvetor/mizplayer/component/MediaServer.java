/*
 * Holds a media server's identifier and classifies its product type as PLEX, KODI or ANONYMOUS.
 * Setting the type also derives whether the server is configurable and which video config path
 * applies.
 */
package com.syvetor.mizplayer.component;

import java.io.Serializable;

public class MediaServer implements Serializable {
    public static final String PLEX = "PLEX";
    public static final String KODI = "KODI";
    public static final String ANONYMOUS = "ANONYMOUS";

    public static final String PLEX_VIDEO_CONFIG_PATH = "Metadata/Preferences";
    public static final String PLEX_VIDEO_RESOLUTION_CONFIG_DIR = "Local Resolution";
    public static final String PLEX_MOVIES_PATH = "Metadata/Movies";

    String uuid = "";
    String type = "";
    boolean configurable = false;
    String videoConfigPath = "";


    public String getUUID() {
        return uuid;
    }

    public void setUUID(String machineIdentifier) {
        uuid = machineIdentifier;
    }

    public String getType() {
        return type;
    }

    /**
     * The match is a case-insensitive substring test, so "Plex Media Server" becomes PLEX. A
     * string naming both products becomes PLEX because that test runs first. A null productType
     * throws NullPointerException.
     */
    public void setType(String productType) {
             if (productType.toUpperCase().contains("PLEX")) type = PLEX;
        else if (productType.toUpperCase().contains("KODI")) type = KODI;
        else                                                 type = ANONYMOUS;
        // Both derived fields are recomputed from the normalized type, so they match it only when
        // the type is set through this method.
        setVideoConfigPath(type);
        setConfigurable(type);
    }

    public boolean isConfigurable() {
        return configurable;
    }

    public void setConfigurable(String mediaServerType) {
             if (mediaServerType.equals(PLEX)) configurable = true;
        else                                   configurable = false;
    }


    public String getVideoConfigPath() {
        return videoConfigPath;
    }

    public void setVideoConfigPath(String mediaServerType) {
             // Non-PLEX types get null here rather than the empty string the field starts with, so
             // callers may see either value.
             if (mediaServerType.equals(PLEX)) videoConfigPath = PLEX_VIDEO_CONFIG_PATH;
        else                                   videoConfigPath = null;
    }

}
