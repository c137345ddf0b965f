/*
 * Holds what a player needs to start one item: host, key, title, duration, resume point and image
 * bytes, plus per-variant arrays of extension, URL, bitrate, width and height. Every setter
 * returns this so calls can be chained while filling the object. The content Uri is kept as a
 * String so the object stays Java-serializable; getData and setData convert at the boundary.
 */
package com.syvetor.mizplayer.media;

import android.net.Uri;

import java.io.Serializable;

public class MediaPlaybackObject implements Serializable {

    String host;
    String key;
    String title;
    /**
     * Misspelled field name; it is reached only through getDuration and setDuration.
     */
    long durarion;
    String subtitle;
    /**
     * Held by reference; setArt stores the caller's array, so later changes to that array show
     * here.
     */
    byte[] art;
    /**
     * Zero until setResume is called.
     */
    long resume = 0;
    /**
     * Like art, each of these arrays is stored as the same reference the caller passes in.
     */
    String[] extensionArray;
    String[] urlArray;
    Integer[] bitrateArray;
    Integer[] widthArray;
    Integer[] heightArray;
    /**
     * Stored as the Uri's string form; android.net.Uri is Parcelable, not Serializable.
     */
    String data;
    String guid;
    String type;
    /**
     * Primitive ints that read 0 when never set, unlike the boxed Integer index fields of
     * MediaObject.
     */
    int index;
    int parentIndex;
    String parentKey;

    public String getHost() {
        return host;
    }

    public MediaPlaybackObject setHost(String host) {
        this.host = host;
        return this;
    }

    public String getKey() {
        return key;
    }

    public MediaPlaybackObject setKey(String key) {
        this.key = key;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public MediaPlaybackObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public long getDuration() {
        return durarion;
    }

    public MediaPlaybackObject setDuration(long duration) {
        this.durarion = duration;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public MediaPlaybackObject setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public byte[] getArt() {
        return art;
    }

    public MediaPlaybackObject setArt(byte[] art) {
        this.art = art;
        return this;
    }

    public long getResume() {
        return resume;
    }

    public MediaPlaybackObject setResume(long resume) {
        this.resume = resume;
        return this;
    }

    public String[] getExtensionArray() {
        return extensionArray;
    }

    public MediaPlaybackObject setExtensionArray(String[] extensionArray) {
        this.extensionArray = extensionArray;
        return this;
    }

    public String[] getUrlArray() {
        return urlArray;
    }

    public MediaPlaybackObject setUrlArray(String[] urlArray) {
        this.urlArray = urlArray;
        return this;
    }

    public Integer[] getBitrateArray() {
        return bitrateArray;
    }

    public MediaPlaybackObject setBitrateArray(Integer[] bitrateArray) {
        this.bitrateArray = bitrateArray;
        return this;
    }

    public Integer[] getWidthArray() {
        return widthArray;
    }

    public MediaPlaybackObject setWidthArray(Integer[] widthArray) {
        this.widthArray = widthArray;
        return this;
    }

    public Integer[] getHeightArray() {
        return heightArray;
    }

    public MediaPlaybackObject setHeightArray(Integer[] heightArray) {
        this.heightArray = heightArray;
        return this;
    }

    public Uri getData() {
        // Parses on every call, so each call returns a new Uri built from the stored text, or null
        // if none was set.
        return data != null ? Uri.parse(data) : null;
    }

    public MediaPlaybackObject setData(Uri data) {
        // A null Uri is stored as null, which getData maps back to null.
        this.data = data != null ? data.toString() : null;
        return this;
    }

    public String getGuid() {
        return guid;
    }

    public MediaPlaybackObject setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public String getType() {
        return type;
    }

    public MediaPlaybackObject setType(String type) {
        this.type = type;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public MediaPlaybackObject setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    public MediaPlaybackObject setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
        return this;
    }

    public String getParentKey() {
        return parentKey;
    }

    public MediaPlaybackObject setParentKey(String parentKey) {
        this.parentKey = parentKey;
        return this;
    }

}
