/*
 * Declares the Room queries and writes for the download_objects table, and Room supplies the
 * implementation. Every lookup by id, key or URL skips rows whose status is 16. When several rows
 * match, the descending _id order makes the single returned object the one with the largest _id,
 * and null is returned when no row matches.
 */
package com.syvetor.mizplayer.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

import com.syvetor.mizplayer.media.DownloadObject;

import java.util.List;

@Dao
public interface DownloadObjectDao {
    @Query("SELECT * FROM download_objects")
    List<DownloadObject> getAll();

    @Query("SELECT * FROM download_objects where status = :status order by _id desc")
    List<DownloadObject> getAllByStatus(int status);

    @Query("SELECT * FROM download_objects where _id = :id and status != 16 order by _id desc")
    DownloadObject getById(int id);

    @Query("SELECT * FROM download_objects where key = :key and status != 16 order by _id desc")
    DownloadObject getByKey(String key);

    /**
     * This overload and the next add conditions to the key lookup, so the same key stored under
     * another storageIndex, or with another size, is not returned.
     */
    @Query("SELECT * FROM download_objects where key = :key and storageIndex = :storageIndex and status != 16 order by _id desc")
    DownloadObject getByKey(String key, int storageIndex);

    @Query("SELECT * FROM download_objects where key = :key and storageIndex = :storageIndex and size = :size and status != 16 order by _id desc")
    DownloadObject getByKey(String key, int storageIndex, long size);

    @Query("SELECT * FROM download_objects where url = :url and status != 16 order by _id desc")
    DownloadObject getByURL(String url);

    @Query("SELECT * FROM download_objects where url = :url and storageIndex = :storageIndex and status != 16 order by _id desc")
    DownloadObject getByURL(String url, int storageIndex);

    /**
     * Excludes both status 16 and status 18. The caller owns the returned Cursor and must close
     * it.
     */
    @Query("SELECT * FROM download_objects where status != 16 and status != 18 order by _id desc")
    Cursor getCursor();

    @Insert
    void insertAll(DownloadObject... downloadObject);

    @Update
    void update(DownloadObject downloadObject);

    @Delete
    void delete(DownloadObject downloadObject);
}
