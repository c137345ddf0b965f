/*
 * Serializable bean with a name, a language, a URL and a stream id. The name can be set but,
 * unlike the other three, not read back here.
 */
package com.syvetor.mizplayer.media;

import java.io.Serializable;

/** A subtitle file offered with a media item. */
public class Subtitle implements Serializable {
    private String name;
    private String language;
    private String url;
    private int streamId;

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * With the upper-case URL in the accessor names, bean introspection treats this as a property
     * called URL, not url.
     */
    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
