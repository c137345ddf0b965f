// Stand-in for the DLNA library's UpnpUtil (part of the DLNA replacement): kinds of item by upnp:class.
package com.geniusgithub.mediaplayer.dlna.util;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;

public class UpnpUtil {
    public static boolean isVideoItem(MediaItem item) {
        return item.getObjectClass().startsWith("object.item.videoItem");
    }

    public static boolean isAudioItem(MediaItem item) {
        return item.getObjectClass().startsWith("object.item.audioItem");
    }

    public static boolean isContainer(MediaItem item) {
        return item.getObjectClass().startsWith("object.container");
    }
}
