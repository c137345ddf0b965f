/*
 * Describes one media item, both as a Room entity stored in the media_objects table and as a
 * Serializable value passed between components. Every field without @Ignore becomes a column, so
 * adding or renaming one changes the table's schema. Most string setters turn null into ""
 * (viewGroup into "NO_GROUP"), so values set through them are never null; key, guid, file and
 * extension are stored as given. Nested objects and lookup maps are held in memory only.
 */
package com.syvetor.mizplayer.media;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.syvetor.mizplayer.api.plex.Media;
import com.syvetor.mizplayer.api.plex.Metadata;
import com.syvetor.mizplayer.api.plex.Stream;

import java.io.Serializable;
import java.util.LinkedHashMap;

@Entity(tableName = "media_objects")
public class MediaObject implements Serializable {

    /**
     * Room fills this on insert when it is 0 and reads it back as the media_id column.
     */
    @ColumnInfo(name = "media_id")
    @PrimaryKey(autoGenerate = true)
    int id;

    /**
     * Stored as media_key; SyncProgressJob sends it whole, URL-encoded, and also takes its last
     * path segment as the rating key.
     */
    @ColumnInfo(name = "media_key")
    String key;

    String type;
    String title;
    int viewCount;
    int childCount;
    int leafCount;
    String viewGroup;
    /**
     * Plain long column; nothing here relates it to duration or clamps it.
     */
    long viewOffset;
    double rating;
    /**
     * SyncProgressJob caps reported progress at this value and sends it as the duration parameter,
     * so both must use the same unit.
     */
    long duration;
    int bitrate;
    String guid;
    String cast;
    String director;
    String genre;
    String year;
    String fanArt;
    String fanPoster;
    String summary;
    String imdbKey;
    String extension;
    String parentKey;
    /**
     * Boxed, so it may be null, unlike the int parentIndex in MediaPlaybackObject.
     */
    Integer parentIndex;
    /**
     * Stored as media_index; INDEX is an SQL keyword, so a column named index would clash with it.
     */
    @ColumnInfo(name = "media_index")
    Integer index;

    @ColumnInfo(name="filename")
    String file;

    /**
     * Not persisted, so a tagline set before saving is gone after the row is loaded back.
     */
    @Ignore
    String tagline;
    long size;
    @Ignore
    MediaObject subMediaObject;
    @Ignore
    LinkedHashMap<String, Stream> subtitleMap;
    @Ignore
    LinkedHashMap<String, Media> mediaPartMap;
    @Ignore
    LinkedHashMap<String, Metadata> mediaDirMap;


    /**
     * Room and Java serialization both need a no-argument constructor; fields start at Java
     * defaults, so strings stay null until their setters run.
     */
    public MediaObject() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Turns null into "", so code that reads the title after this setter need not check for
        // null.
        this.title = title == null ? "" : title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // Stored without normalising, so a null key stays null, unlike title or type.
        this.key = key;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getLeafCount() {
        return leafCount;
    }

    public void setLeafCount(int leafCount) {
        this.leafCount = leafCount;
    }

    public String getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(String viewGroup) {
        // Uses "NO_GROUP" rather than "" as the placeholder for a missing group.
        this.viewGroup = viewGroup == null ? "NO_GROUP" : viewGroup;
    }

    public long getViewOffset() {
        return viewOffset;
    }

    public void setViewOffset(long viewOffset) {
        this.viewOffset = viewOffset;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast == null ? "" : cast;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director == null ? "" : director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre == null ? "" : genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year == null ? "" : year;
    }

    public String getFanArt() {
        return fanArt;
    }

    public void setFanArt(String fanArt) {
        this.fanArt = fanArt == null ? "" : fanArt;
    }

    public String getFanPoster() {
        return fanPoster;
    }

    public void setFanPoster(String fanPoster) {
        this.fanPoster = fanPoster == null ? "" : fanPoster;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary == null ? "" : summary;
    }

    public String getImdbKey() {
        return imdbKey;
    }

    public void setImdbKey(String imdbKey) {
        this.imdbKey = imdbKey == null ? "" : imdbKey;
    }


    public MediaObject getSubMediaObject() {
        return subMediaObject;
    }

    /**
     * The nested object is neither stored by Room nor copied; the same instance is shared with the
     * caller.
     */
    public void setSubMediaObject(MediaObject subMediaObject) {
        this.subMediaObject = subMediaObject;
    }

    public LinkedHashMap<String, Stream> getSubtitleMap() {
        return subtitleMap;
    }

    public void setSubtitleMap(LinkedHashMap<String, Stream> subtitleMap) {
        this.subtitleMap = subtitleMap;
    }

    public LinkedHashMap<String, Media> getMediaPartMap() {
        return mediaPartMap;
    }

    public void setMediaPartMap(LinkedHashMap<String, Media> mediaPartMap) {
        this.mediaPartMap = mediaPartMap;
    }

    public LinkedHashMap<String, Metadata> getMediaDirMap() {
        return mediaDirMap;
    }

    public void setMediaDirMap(LinkedHashMap<String, Metadata> mediaDirMap) {
        this.mediaDirMap = mediaDirMap;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Accepts null, which Room writes as SQL NULL in media_index.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getParentIndex() {
        return parentIndex;
    }

    public void setParentIndex(Integer parentIndex) {
        this.parentIndex = parentIndex;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        // Normalised to "" like most strings, while setKey keeps null.
        this.parentKey = parentKey == null ? "" : parentKey;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        // Stored as given; a null extension stays null.
        this.extension = extension;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        // Normalises null to "", but the value lives only in memory because tagline is not a
        // column.
        this.tagline = tagline == null ? "" : tagline;
    }

}
