/*
 * Implements AppDatabase for Room. It builds the SQLite open helper, whose callback does several
 * jobs. It creates both tables and records the schema's hash in room_master_table. It drops both
 * tables when a destructive migration is needed. After a migration, it checks each table's real
 * columns against the expected ones. Room then uses the invalidation tracker built here to watch
 * both tables. clearAllTables empties them in one transaction and compacts the file. The DAO
 * getters create one DAO per database object on first use, guarded by volatile fields and a lock.
 */
package com.syvetor.mizplayer.component;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.syvetor.mizplayer.dao.DownloadObjectDao;
import com.syvetor.mizplayer.dao.DownloadObjectDao_Impl;
import com.syvetor.mizplayer.dao.MediaObjectDao;
import com.syvetor.mizplayer.dao.MediaObjectDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile MediaObjectDao _mediaObjectDao;

  private volatile DownloadObjectDao _downloadObjectDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to Delegate must equal the @Database version. RoomOpenHelper compares the first
    // hash string with the one stored in room_master_table to detect a schema that changed without
    // a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primitive-backed columns such as viewCount, rating and size are NOT NULL, while
        // object-backed ones are nullable; validateMigration expects exactly these flags.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media_objects` (`media_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `type` TEXT, `media_key` TEXT, `media_index` INTEGER, `parentIndex` INTEGER, `parentKey` TEXT, `extension` TEXT, `filename` TEXT, `viewCount` INTEGER NOT NULL, `childCount` INTEGER NOT NULL, `leafCount` INTEGER NOT NULL, `viewGroup` TEXT, `viewOffset` INTEGER NOT NULL, `rating` REAL NOT NULL, `duration` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `guid` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `year` TEXT, `fanArt` TEXT, `fanPoster` TEXT, `summary` TEXT, `imdbKey` TEXT, `size` INTEGER NOT NULL)");
        // Repeats every media_objects column name, but all of them are nullable here, including
        // viewCount, rating and size. Reserved-looking names such as key and cast are backquoted
        // so SQLite accepts them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_objects` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `url` TEXT, `resolution` TEXT, `sub` TEXT, `storagePath` TEXT, `storageIndex` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `stopTime` INTEGER NOT NULL, `media_id` INTEGER, `title` TEXT, `type` TEXT, `media_key` TEXT, `media_index` INTEGER, `parentIndex` INTEGER, `parentKey` TEXT, `extension` TEXT, `filename` TEXT, `viewCount` INTEGER, `childCount` INTEGER, `leafCount` INTEGER, `viewGroup` TEXT, `viewOffset` INTEGER, `rating` REAL, `duration` INTEGER, `bitrate` INTEGER, `guid` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `year` TEXT, `fanArt` TEXT, `fanPoster` TEXT, `summary` TEXT, `imdbKey` TEXT, `size` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single row with id 42; INSERT OR REPLACE overwrites it instead of adding a second row
        // when the tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9b6259ecc5e758b85eb410e74c1dcf68\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this before createAllTables when fallbackToDestructiveMigration applies, so
        // every row in both tables is lost.
        _db.execSQL("DROP TABLE IF EXISTS `media_objects`");
        _db.execSQL("DROP TABLE IF EXISTS `download_objects`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added through the builder, and may be null, hence the
        // check before looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored on the RoomDatabase before the invalidation tracker is set up,
        // so the tracker works on this same connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity 27 equals the number of columns put below; any column added to the entity
        // needs both a put here and a column in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsMediaObjects = new HashMap<String, TableInfo.Column>(27);
        // The last argument is the column's position in the primary key; 1 marks media_id as the
        // sole key column and 0 means not part of the key.
        _columnsMediaObjects.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 1));
        _columnsMediaObjects.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMediaObjects.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsMediaObjects.put("media_key", new TableInfo.Column("media_key", "TEXT", false, 0));
        // These five columns are the ones MIGRATION_3_4 adds, and they are expected nullable
        // because ALTER TABLE ADD COLUMN without NOT NULL creates them so.
        _columnsMediaObjects.put("media_index", new TableInfo.Column("media_index", "INTEGER", false, 0));
        _columnsMediaObjects.put("parentIndex", new TableInfo.Column("parentIndex", "INTEGER", false, 0));
        _columnsMediaObjects.put("parentKey", new TableInfo.Column("parentKey", "TEXT", false, 0));
        _columnsMediaObjects.put("extension", new TableInfo.Column("extension", "TEXT", false, 0));
        _columnsMediaObjects.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        _columnsMediaObjects.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0));
        _columnsMediaObjects.put("childCount", new TableInfo.Column("childCount", "INTEGER", true, 0));
        _columnsMediaObjects.put("leafCount", new TableInfo.Column("leafCount", "INTEGER", true, 0));
        _columnsMediaObjects.put("viewGroup", new TableInfo.Column("viewGroup", "TEXT", false, 0));
        _columnsMediaObjects.put("viewOffset", new TableInfo.Column("viewOffset", "INTEGER", true, 0));
        _columnsMediaObjects.put("rating", new TableInfo.Column("rating", "REAL", true, 0));
        _columnsMediaObjects.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsMediaObjects.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0));
        _columnsMediaObjects.put("guid", new TableInfo.Column("guid", "TEXT", false, 0));
        _columnsMediaObjects.put("cast", new TableInfo.Column("cast", "TEXT", false, 0));
        _columnsMediaObjects.put("director", new TableInfo.Column("director", "TEXT", false, 0));
        _columnsMediaObjects.put("genre", new TableInfo.Column("genre", "TEXT", false, 0));
        _columnsMediaObjects.put("year", new TableInfo.Column("year", "TEXT", false, 0));
        _columnsMediaObjects.put("fanArt", new TableInfo.Column("fanArt", "TEXT", false, 0));
        _columnsMediaObjects.put("fanPoster", new TableInfo.Column("fanPoster", "TEXT", false, 0));
        _columnsMediaObjects.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
        _columnsMediaObjects.put("imdbKey", new TableInfo.Column("imdbKey", "TEXT", false, 0));
        _columnsMediaObjects.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaObjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaObjects = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaObjects = new TableInfo("media_objects", _columnsMediaObjects, _foreignKeysMediaObjects, _indicesMediaObjects);
        final TableInfo _existingMediaObjects = TableInfo.read(_db, "media_objects");
        // TableInfo equality compares the table name, the column map, the foreign keys and the
        // indices. Columns are matched by name, so columns that ALTER placed at the end of the
        // table still match. A mismatch throws with both descriptions, and the database is not
        // opened.
        if (! _infoMediaObjects.equals(_existingMediaObjects)) {
          throw new IllegalStateException("Migration didn't properly handle media_objects(com.syvetor.mizplayer.media.MediaObject).\n"
                  + " Expected:\n" + _infoMediaObjects + "\n"
                  + " Found:\n" + _existingMediaObjects);
        }
        // 39 matches the puts below.
        final HashMap<String, TableInfo.Column> _columnsDownloadObjects = new HashMap<String, TableInfo.Column>(39);
        _columnsDownloadObjects.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsDownloadObjects.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsDownloadObjects.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
        _columnsDownloadObjects.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsDownloadObjects.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsDownloadObjects.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0));
        _columnsDownloadObjects.put("sub", new TableInfo.Column("sub", "TEXT", false, 0));
        _columnsDownloadObjects.put("storagePath", new TableInfo.Column("storagePath", "TEXT", false, 0));
        _columnsDownloadObjects.put("storageIndex", new TableInfo.Column("storageIndex", "INTEGER", true, 0));
        _columnsDownloadObjects.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsDownloadObjects.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsDownloadObjects.put("stopTime", new TableInfo.Column("stopTime", "INTEGER", true, 0));
        _columnsDownloadObjects.put("media_id", new TableInfo.Column("media_id", "INTEGER", false, 0));
        _columnsDownloadObjects.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsDownloadObjects.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsDownloadObjects.put("media_key", new TableInfo.Column("media_key", "TEXT", false, 0));
        _columnsDownloadObjects.put("media_index", new TableInfo.Column("media_index", "INTEGER", false, 0));
        _columnsDownloadObjects.put("parentIndex", new TableInfo.Column("parentIndex", "INTEGER", false, 0));
        _columnsDownloadObjects.put("parentKey", new TableInfo.Column("parentKey", "TEXT", false, 0));
        _columnsDownloadObjects.put("extension", new TableInfo.Column("extension", "TEXT", false, 0));
        _columnsDownloadObjects.put("filename", new TableInfo.Column("filename", "TEXT", false, 0));
        // Unlike media_objects, the counters, rating, duration, bitrate and size are expected
        // nullable here, matching the DDL in createAllTables.
        _columnsDownloadObjects.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", false, 0));
        _columnsDownloadObjects.put("childCount", new TableInfo.Column("childCount", "INTEGER", false, 0));
        _columnsDownloadObjects.put("leafCount", new TableInfo.Column("leafCount", "INTEGER", false, 0));
        _columnsDownloadObjects.put("viewGroup", new TableInfo.Column("viewGroup", "TEXT", false, 0));
        _columnsDownloadObjects.put("viewOffset", new TableInfo.Column("viewOffset", "INTEGER", false, 0));
        _columnsDownloadObjects.put("rating", new TableInfo.Column("rating", "REAL", false, 0));
        _columnsDownloadObjects.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0));
        _columnsDownloadObjects.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", false, 0));
        _columnsDownloadObjects.put("guid", new TableInfo.Column("guid", "TEXT", false, 0));
        _columnsDownloadObjects.put("cast", new TableInfo.Column("cast", "TEXT", false, 0));
        _columnsDownloadObjects.put("director", new TableInfo.Column("director", "TEXT", false, 0));
        _columnsDownloadObjects.put("genre", new TableInfo.Column("genre", "TEXT", false, 0));
        _columnsDownloadObjects.put("year", new TableInfo.Column("year", "TEXT", false, 0));
        _columnsDownloadObjects.put("fanArt", new TableInfo.Column("fanArt", "TEXT", false, 0));
        _columnsDownloadObjects.put("fanPoster", new TableInfo.Column("fanPoster", "TEXT", false, 0));
        _columnsDownloadObjects.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
        _columnsDownloadObjects.put("imdbKey", new TableInfo.Column("imdbKey", "TEXT", false, 0));
        _columnsDownloadObjects.put("size", new TableInfo.Column("size", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadObjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadObjects = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadObjects = new TableInfo("download_objects", _columnsDownloadObjects, _foreignKeysDownloadObjects, _indicesDownloadObjects);
        final TableInfo _existingDownloadObjects = TableInfo.read(_db, "download_objects");
        if (! _infoDownloadObjects.equals(_existingDownloadObjects)) {
          throw new IllegalStateException("Migration didn't properly handle download_objects(com.syvetor.mizplayer.media.DownloadObject).\n"
                  + " Expected:\n" + _infoDownloadObjects + "\n"
                  + " Found:\n" + _existingDownloadObjects);
        }
      }
    }, "9b6259ecc5e758b85eb410e74c1dcf68", "f8eda1c97439ca5e2d1dba65369d612a");
    // The file name comes from the builder's configuration, "syvetor_db" in AppDatabase, so both
    // singletons open the same file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Queries that read these tables get notified when writes to either table commit.
    return new InvalidationTracker(this, "media_objects","download_objects");
  }

  @Override
  public void clearAllTables() {
    // Room's thread check runs before the writable database is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or, if a delete
      // throws, neither changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `media_objects`");
      _db.execSQL("DELETE FROM `download_objects`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back when setTransactionSuccessful was not reached, and it runs even
      // when a delete throws.
      super.endTransaction();
      // A full checkpoint copies pending write-ahead-log pages into the main file before VACUUM
      // rebuilds it; the returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside an open transaction, so it only runs when this connection has none
      // left open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MediaObjectDao mediaObjectDao() {
    // Fast path: the volatile read sees a DAO published by another thread without taking the lock.
    if (_mediaObjectDao != null) {
      return _mediaObjectDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO between
        // the first check and entering the block; this keeps one DAO per database object.
        if(_mediaObjectDao == null) {
          _mediaObjectDao = new MediaObjectDao_Impl(this);
        }
        return _mediaObjectDao;
      }
    }
  }

  @Override
  public DownloadObjectDao downloadObjectDao() {
    // Same double-checked creation as mediaObjectDao, guarded by the same lock on this database
    // object.
    if (_downloadObjectDao != null) {
      return _downloadObjectDao;
    } else {
      synchronized(this) {
        if(_downloadObjectDao == null) {
          _downloadObjectDao = new DownloadObjectDao_Impl(this);
        }
        return _downloadObjectDao;
      }
    }
  }
}
