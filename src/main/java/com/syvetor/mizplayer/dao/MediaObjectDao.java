/*
 * Declares Room access to the media_objects table: load every row, insert any number of rows in
 * one call, and delete one row matched by its primary key.
 */
package com.syvetor.mizplayer.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.syvetor.mizplayer.media.MediaObject;

import java.util.List;

@Dao
public interface MediaObjectDao {
    @Query("SELECT * FROM media_objects")
    List<MediaObject> getAll();

    @Insert
    void insertAll(MediaObject... mediaObjects);

    @Delete
    void delete(MediaObject mediaObject);
}
