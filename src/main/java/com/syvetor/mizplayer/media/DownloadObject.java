/*
 * Room entity for the download_objects table. Each row records one download: its key, source URL,
 * chosen resolution and subtitle, progress and status, storage path and index, and its create,
 * start and stop times. The fields of an embedded MediaObject are flattened into the same row as
 * extra columns rather than kept in a separate table. Access goes through plain getters and
 * setters that do no checks.
 */
package com.syvetor.mizplayer.media;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "download_objects")
public class DownloadObject implements Serializable {

    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    int id;

    /**
     * Fields with no annotation still become columns named after the field, since Room maps each
     * entity field it can reach.
     */
    String key;
    int progress;
    int status;
    String url;
    String resolution;
    String sub;
    String storagePath;
    int storageIndex;
    long createTime;
    long startTime;
    long stopTime;

    /**
     * Room writes MediaObject's own fields as columns of this table, so their names must not clash
     * with the columns declared here.
     */
    @Embedded
    MediaObject mediaObject;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public int getStorageIndex() {
        return storageIndex;
    }

    public void setStorageIndex(int storageIndex) {
        this.storageIndex = storageIndex;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
