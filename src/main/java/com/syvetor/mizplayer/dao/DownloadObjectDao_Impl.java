/*
 * Stores download records in the `download_objects` SQLite table through the Room library and
 * reads them back. Each record is one row: the download's own fields come first, and an optional
 * nested MediaObject is spread across 27 further columns of the same row. Writes go through three
 * adapters that the constructor builds once. Each write runs inside its own transaction on the
 * shared database. Reads run parameterised SELECTs and rebuild DownloadObject and MediaObject
 * instances column by column from the cursor, treating a row whose 27 media columns are all NULL
 * as having no media object. Every query except the cursor-returning one closes its cursor and
 * releases its statement before returning, whether or not reading succeeded.
 */
package com.syvetor.mizplayer.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.syvetor.mizplayer.media.DownloadObject;
import com.syvetor.mizplayer.media.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one database handle plus three prepared-statement adapters, all final and set in the
 * constructor. Every public method uses them, so the object must not be used before the
 * constructor finishes. No other state is kept between calls, and the read methods keep nothing at
 * all beyond each call.
 */
public class DownloadObjectDao_Impl implements DownloadObjectDao {
  /**
   * Shared database handle. It runs the transactions in the write methods and the queries in the
   * read methods, and the adapters are built against it so their statements run on the same
   * connection.
   */
  private final RoomDatabase __db;

  /**
   * Builds and reuses the INSERT statement for insertAll. Each DownloadObject passed in is bound
   * through the bind method below and executed in turn.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDownloadObject;

  /**
   * Builds and reuses the DELETE-by-_id statement for delete. Only the object's id matters to it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownloadObject;

  /**
   * Builds and reuses the full-row UPDATE statement for update. It matches the row by _id and
   * overwrites every one of the 39 columns.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDownloadObject;

  /**
   * Takes the database every later call runs against and builds the three adapters up front. The
   * adapters only hold SQL text and binding logic here, so building them runs no statement.
   */
  public DownloadObjectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter: createQuery supplies the SQL text, and bind fills its 39 placeholders for
    // one object. The column order in the SQL and the bind positions must stay in step, or values
    // land in the wrong columns.
    this.__insertionAdapterOfDownloadObject = new EntityInsertionAdapter<DownloadObject>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict fail the statement with an exception instead
        // of skipping or replacing the row. The first placeholder is wrapped in nullif(?, 0), so
        // an object whose id is still 0 is inserted with a NULL `_id`, which leaves the value to
        // the table's own key rules.
        return "INSERT OR ABORT INTO `download_objects`(`_id`,`key`,`progress`,`status`,`url`,`resolution`,`sub`,`storagePath`,`storageIndex`,`createTime`,`startTime`,`stopTime`,`media_id`,`title`,`type`,`media_key`,`media_index`,`parentIndex`,`parentKey`,`extension`,`filename`,`viewCount`,`childCount`,`leafCount`,`viewGroup`,`viewOffset`,`rating`,`duration`,`bitrate`,`guid`,`cast`,`director`,`genre`,`year`,`fanArt`,`fanPoster`,`summary`,`imdbKey`,`size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadObject value) {
        // Position 1 receives the raw id. Because of nullif in the SQL, binding 0 here produces
        // NULL, while any non-zero id such as 42 is stored as 42.
        stmt.bindLong(1, value.getId());
        // Reference-typed fields are tested for null and bound with bindNull, so a missing key is
        // stored as SQL NULL rather than an empty string. The same pattern repeats for url,
        // resolution, sub and storagePath.
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        // Progress and status are primitive getters bound straight as longs, so these columns are
        // never NULL for a written row.
        stmt.bindLong(3, value.getProgress());
        stmt.bindLong(4, value.getStatus());
        if (value.getUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrl());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getResolution());
        }
        if (value.getSub() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSub());
        }
        if (value.getStoragePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStoragePath());
        }
        // storageIndex and the three time fields are primitives and are always bound as numbers.
        // The time fields are read back with getLong, so their full range round-trips.
        stmt.bindLong(9, value.getStorageIndex());
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getStartTime());
        stmt.bindLong(12, value.getStopTime());
        // The nested MediaObject is flattened into positions 13 to 39 of the same row; there is no
        // separate table or foreign key for it. Its presence decides which of the two branches
        // below binds those 27 positions.
        final MediaObject _mediaObject = value.getMediaObject();
        if(_mediaObject != null) {
          // media_id is bound with bindLong whenever a media object exists, so such a row always
          // has at least one non-NULL media column. That is what lets the read methods tell it
          // apart from a row with no media object.
          stmt.bindLong(13, _mediaObject.getId());
          if (_mediaObject.getTitle() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _mediaObject.getTitle());
          }
          if (_mediaObject.getType() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _mediaObject.getType());
          }
          if (_mediaObject.getKey() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _mediaObject.getKey());
          }
          // Index and parentIndex are compared with null, so their getters return boxed values
          // that may be absent; only a non-null value is unboxed and bound as a long.
          if (_mediaObject.getIndex() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindLong(17, _mediaObject.getIndex());
          }
          if (_mediaObject.getParentIndex() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindLong(18, _mediaObject.getParentIndex());
          }
          if (_mediaObject.getParentKey() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _mediaObject.getParentKey());
          }
          if (_mediaObject.getExtension() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _mediaObject.getExtension());
          }
          // The media object's file is written to the `filename` column. Its key and index go to
          // `media_key` and `media_index`, and its id goes to `media_id`; the prefixes keep them
          // apart from the row's own `key` and `_id`.
          if (_mediaObject.getFile() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _mediaObject.getFile());
          }
          // View, child and leaf counts are primitives and always bound as numbers when a media
          // object is present.
          stmt.bindLong(22, _mediaObject.getViewCount());
          stmt.bindLong(23, _mediaObject.getChildCount());
          stmt.bindLong(24, _mediaObject.getLeafCount());
          if (_mediaObject.getViewGroup() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _mediaObject.getViewGroup());
          }
          stmt.bindLong(26, _mediaObject.getViewOffset());
          // Rating is the only floating-point column and is bound with bindDouble. The read side
          // uses getDouble on the same column.
          stmt.bindDouble(27, _mediaObject.getRating());
          stmt.bindLong(28, _mediaObject.getDuration());
          stmt.bindLong(29, _mediaObject.getBitrate());
          if (_mediaObject.getGuid() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _mediaObject.getGuid());
          }
          if (_mediaObject.getCast() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _mediaObject.getCast());
          }
          if (_mediaObject.getDirector() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _mediaObject.getDirector());
          }
          if (_mediaObject.getGenre() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _mediaObject.getGenre());
          }
          if (_mediaObject.getYear() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _mediaObject.getYear());
          }
          if (_mediaObject.getFanArt() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _mediaObject.getFanArt());
          }
          if (_mediaObject.getFanPoster() == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _mediaObject.getFanPoster());
          }
          if (_mediaObject.getSummary() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _mediaObject.getSummary());
          }
          if (_mediaObject.getImdbKey() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _mediaObject.getImdbKey());
          }
          // Size is the last media column at position 39. The three-argument getByKey filters on
          // it, so its value affects which rows that lookup finds.
          stmt.bindLong(39, _mediaObject.getSize());
        } else {
          // With no media object, all 27 media positions (13 to 39) are bound NULL. On read, that
          // all-NULL pattern is exactly what makes the query methods return a DownloadObject whose
          // media object is null.
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
      }
    };
    // Deletion adapter: only the primary match value is needed, so bind touches a single
    // placeholder.
    this.__deletionAdapterOfDownloadObject = new EntityDeletionOrUpdateAdapter<DownloadObject>(__db) {
      @Override
      public String createQuery() {
        // Removes at most the rows whose `_id` equals the bound id. An id that matches nothing
        // deletes nothing and raises no error.
        return "DELETE FROM `download_objects` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadObject value) {
        // Only getId() is read. Every other field of the passed object, including its media
        // object, is ignored when deleting.
        stmt.bindLong(1, value.getId());
      }
    };
    // Update adapter: the SET list covers all 39 columns in the same order as the insert, followed
    // by a WHERE placeholder at position 40.
    this.__updateAdapterOfDownloadObject = new EntityDeletionOrUpdateAdapter<DownloadObject>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT fails with an exception on a constraint conflict. Because every column
        // is in the SET list, any field left unset on the object overwrites the stored value with
        // its current value or NULL.
        return "UPDATE OR ABORT `download_objects` SET `_id` = ?,`key` = ?,`progress` = ?,`status` = ?,`url` = ?,`resolution` = ?,`sub` = ?,`storagePath` = ?,`storageIndex` = ?,`createTime` = ?,`startTime` = ?,`stopTime` = ?,`media_id` = ?,`title` = ?,`type` = ?,`media_key` = ?,`media_index` = ?,`parentIndex` = ?,`parentKey` = ?,`extension` = ?,`filename` = ?,`viewCount` = ?,`childCount` = ?,`leafCount` = ?,`viewGroup` = ?,`viewOffset` = ?,`rating` = ?,`duration` = ?,`bitrate` = ?,`guid` = ?,`cast` = ?,`director` = ?,`genre` = ?,`year` = ?,`fanArt` = ?,`fanPoster` = ?,`summary` = ?,`imdbKey` = ?,`size` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadObject value) {
        // Position 1 sets `_id` to the object's own id, and position 40 matches on that same id,
        // so the key is rewritten with the value it already has. For example, id 7 gives SET `_id`
        // = 7 WHERE `_id` = 7.
        stmt.bindLong(1, value.getId());
        if (value.getKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKey());
        }
        stmt.bindLong(3, value.getProgress());
        stmt.bindLong(4, value.getStatus());
        if (value.getUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrl());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getResolution());
        }
        if (value.getSub() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSub());
        }
        if (value.getStoragePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStoragePath());
        }
        stmt.bindLong(9, value.getStorageIndex());
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getStartTime());
        stmt.bindLong(12, value.getStopTime());
        // The same 27-column flattening as the insert binder. Both must stay identical in order
        // and types, or an updated row would read back differently from an inserted one.
        final MediaObject _mediaObject = value.getMediaObject();
        if(_mediaObject != null) {
          stmt.bindLong(13, _mediaObject.getId());
          if (_mediaObject.getTitle() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _mediaObject.getTitle());
          }
          if (_mediaObject.getType() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _mediaObject.getType());
          }
          if (_mediaObject.getKey() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _mediaObject.getKey());
          }
          if (_mediaObject.getIndex() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindLong(17, _mediaObject.getIndex());
          }
          if (_mediaObject.getParentIndex() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindLong(18, _mediaObject.getParentIndex());
          }
          if (_mediaObject.getParentKey() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _mediaObject.getParentKey());
          }
          if (_mediaObject.getExtension() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _mediaObject.getExtension());
          }
          if (_mediaObject.getFile() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _mediaObject.getFile());
          }
          stmt.bindLong(22, _mediaObject.getViewCount());
          stmt.bindLong(23, _mediaObject.getChildCount());
          stmt.bindLong(24, _mediaObject.getLeafCount());
          if (_mediaObject.getViewGroup() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _mediaObject.getViewGroup());
          }
          stmt.bindLong(26, _mediaObject.getViewOffset());
          stmt.bindDouble(27, _mediaObject.getRating());
          stmt.bindLong(28, _mediaObject.getDuration());
          stmt.bindLong(29, _mediaObject.getBitrate());
          if (_mediaObject.getGuid() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _mediaObject.getGuid());
          }
          if (_mediaObject.getCast() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _mediaObject.getCast());
          }
          if (_mediaObject.getDirector() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _mediaObject.getDirector());
          }
          if (_mediaObject.getGenre() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _mediaObject.getGenre());
          }
          if (_mediaObject.getYear() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _mediaObject.getYear());
          }
          if (_mediaObject.getFanArt() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _mediaObject.getFanArt());
          }
          if (_mediaObject.getFanPoster() == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _mediaObject.getFanPoster());
          }
          if (_mediaObject.getSummary() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _mediaObject.getSummary());
          }
          if (_mediaObject.getImdbKey() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _mediaObject.getImdbKey());
          }
          stmt.bindLong(39, _mediaObject.getSize());
        } else {
          // A null media object clears all media columns of the existing row. After this, reads
          // return that row with no media object.
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
        // The WHERE placeholder, bound last. An id that matches no row leaves the table unchanged.
        stmt.bindLong(40, value.getId());
      }
    };
  }

  /**
   * Inserts any number of objects, including none, in one transaction. Either all of them are
   * stored or, if one fails, none of them are.
   */
  @Override
  public void insertAll(DownloadObject... objects) {
    // The transaction starts before the adapter runs, so the per-object inserts share it rather
    // than each committing on its own.
    __db.beginTransaction();
    try {
      // The adapter binds and executes its INSERT once for each element. An exception from any
      // element skips the success mark below.
      __insertionAdapterOfDownloadObject.insert(objects);
      // Marking success is the last step inside try. If an earlier line throws, endTransaction in
      // finally sees no success mark and rolls back every insert of this call.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction never stays open after this method
      // returns or throws.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose `_id` equals the object's id, inside its own transaction, with the same
   * commit-or-rollback pattern as insertAll.
   */
  @Override
  public void delete(DownloadObject downloadObject) {
    __db.beginTransaction();
    try {
      // Binds the object's id and executes the DELETE once. The affected-row count is not
      // returned, so a missing row goes unnoticed here.
      __deletionAdapterOfDownloadObject.handle(downloadObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row that has the object's id with all of its current fields, in one
   * transaction.
   */
  @Override
  public void update(DownloadObject downloadObject) {
    __db.beginTransaction();
    try {
      // Runs the full-row UPDATE for this single object. The number of rows changed is discarded,
      // so updating an id that is not in the table does nothing and reports nothing.
      __updateAdapterOfDownloadObject.handle(downloadObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row in the table, with no status filter and no ORDER BY, so the list order is
   * whatever SQLite yields. An empty table gives an empty list, not null.
   */
  @Override
  public List<DownloadObject> getAll() {
    // SELECT * is read by column name below, not by position, so the table's column order does not
    // matter to this method.
    final String _sql = "SELECT * FROM download_objects";
    // Acquires a pooled query object with room for 0 arguments. It must be released in finally so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously on the calling thread and returns a cursor positioned before the first
    // row.
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is missing. A table lacking any one of these 39
      // columns makes the whole call fail before any row is read, while finally still closes the
      // cursor.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      // This index is for `media_id`, the media object's id, not the row's own `_id` read above.
      // The `_1` suffix on this and on the media key index marks the second column of a similar
      // name.
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      // The list is pre-sized to the cursor's row count, so adding rows does not grow it.
      final List<DownloadObject> _result = new ArrayList<DownloadObject>(_cursor.getCount());
      // moveToNext starts from before the first row, so the first call lands on row one. The loop
      // ends when no rows remain, covering zero rows without a special case.
      while(_cursor.moveToNext()) {
        final DownloadObject _item;
        final MediaObject _tmpMediaObject;
        // A media object is built unless every one of the 27 media columns is NULL. Because an
        // insert with a media object always binds a number for media_id, such a row passes this
        // test; a row inserted without one fails it and gets null.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          // Non-null media columns are copied into the new MediaObject through its setters, with
          // each getter type matching how the value was bound on write.
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          // Index is the one nullable integer kept as null: the explicit isNull check stops a NULL
          // from becoming a number. parentIndex below gets the same treatment.
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          // Counts, viewOffset, rating, duration, bitrate and size are read with getInt, getLong
          // or getDouble and set directly. A NULL in these columns is therefore not preserved as
          // null on the media object.
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          // All 27 media columns were NULL, so the download is returned without a media object,
          // matching how insert and update store a null one.
          _tmpMediaObject = null;
        }
        // The download's own fields are always read, whatever the media outcome, and each row gets
        // a new instance, so no two list entries share an object.
        _item = new DownloadObject();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _item.setSub(_cursor.getString(_cursorIndexOfSub));
        _item.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _item.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        // Attaches the media object, or null, built for this same cursor row before moving on.
        _item.setMediaObject(_tmpMediaObject);
        _result.add(_item);
      }
      // The list is fully built before finally closes the cursor, so it holds no reference to the
      // cursor.
      return _result;
    } finally {
      // The cursor is closed, and then the query object returned to its pool, on every exit,
      // including when a column lookup or a setter throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows with the given status, highest `_id` first. Unlike the single-row lookups, it
   * applies no status exclusions beyond the requested value.
   */
  @Override
  public List<DownloadObject> getAllByStatus(int status) {
    // The ORDER BY sets the result order. For example, matching rows with ids 3, 7 and 5 come back
    // as 7, 5, 3.
    final String _sql = "SELECT * FROM download_objects where status = ? order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status argument is bound as a parameter at position 1, not concatenated into the SQL, so
    // it is always compared as a number.
    _statement.bindLong(_argIndex, status);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      // A status with no matching rows yields an empty list, never null.
      final List<DownloadObject> _result = new ArrayList<DownloadObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadObject _item;
        final MediaObject _tmpMediaObject;
        // The same all-NULL media test as getAll. A row written with a null media object comes
        // back with a null media object here too.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          _tmpMediaObject = null;
        }
        _item = new DownloadObject();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setKey(_cursor.getString(_cursorIndexOfKey));
        _item.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _item.setSub(_cursor.getString(_cursorIndexOfSub));
        _item.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _item.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _item.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        _item.setMediaObject(_tmpMediaObject);
        _result.add(_item);
      }
      // Returns the filled list. The cursor and query object are released in finally after the
      // return value is computed.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by `_id`, but a row whose status is 16 is treated as absent. In that case,
   * and when no row has the id, the method returns null.
   */
  @Override
  public DownloadObject getById(int id) {
    // The status != 16 filter means a row with id 4 and status 16 makes getById(4) return null
    // even though the row exists. The ORDER BY only decides which row comes first if several share
    // the id.
    final String _sql = "SELECT * FROM download_objects where _id = ? and status != 16 order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long at the single placeholder.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final DownloadObject _result;
      // Only the first row is read. moveToFirst returns false on an empty result, which leads to
      // the null branch below.
      if(_cursor.moveToFirst()) {
        final MediaObject _tmpMediaObject;
        // The same media rebuild as the list methods, applied to this one row.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          _tmpMediaObject = null;
        }
        _result = new DownloadObject();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _result.setSub(_cursor.getString(_cursorIndexOfSub));
        _result.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _result.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        _result.setMediaObject(_tmpMediaObject);
      } else {
        // No row matched the id and status filter, so the caller gets null rather than an empty
        // object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds one download by its own `key` column, excluding status 16. When several rows share the
   * key, the one with the highest `_id` is returned.
   */
  @Override
  public DownloadObject getByKey(String key) {
    // Matches against the row's `key` column, not `media_key`. With keys shared by rows 2 and 9,
    // row 9 is returned because of the descending order.
    final String _sql = "SELECT * FROM download_objects where key = ? and status != 16 order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as SQL NULL. Since `key = NULL` is never true in SQL, a null argument
    // always yields null from this method, even for rows whose key is NULL.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final DownloadObject _result;
      // Reads only the top row of the descending order, so any older rows with the same key are
      // skipped.
      if(_cursor.moveToFirst()) {
        final MediaObject _tmpMediaObject;
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          _tmpMediaObject = null;
        }
        _result = new DownloadObject();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _result.setSub(_cursor.getString(_cursorIndexOfSub));
        _result.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _result.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        _result.setMediaObject(_tmpMediaObject);
      } else {
        // No row with this key outside status 16, so the result is null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same lookup as the one-argument getByKey, further limited to rows whose storageIndex equals
   * the given value.
   */
  @Override
  public DownloadObject getByKey(String key, int storageIndex) {
    // Both conditions must hold: a row with the right key but another storageIndex is not
    // returned, and null comes back if no row satisfies both.
    final String _sql = "SELECT * FROM download_objects where key = ? and storageIndex = ? and status != 16 order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The two placeholders are filled in SQL order: key at position 1, storageIndex at position 2.
    _argIndex = 2;
    _statement.bindLong(_argIndex, storageIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final DownloadObject _result;
      // As before, only the highest-`_id` match is turned into an object.
      if(_cursor.moveToFirst()) {
        final MediaObject _tmpMediaObject;
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          _tmpMediaObject = null;
        }
        _result = new DownloadObject();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _result.setSub(_cursor.getString(_cursorIndexOfSub));
        _result.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _result.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        _result.setMediaObject(_tmpMediaObject);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Narrows the key and storageIndex lookup further by the media object's size column, still
   * skipping status 16.
   */
  @Override
  public DownloadObject getByKey(String key, int storageIndex, long size) {
    // Size is one of the media columns, so a row stored without a media object has a NULL size and
    // never matches here, whatever size is passed.
    final String _sql = "SELECT * FROM download_objects where key = ? and storageIndex = ? and size = ? and status != 16 order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, storageIndex);
    _argIndex = 3;
    // The size argument is bound as a long at position 3, after key and storageIndex, to line up
    // with the order of the WHERE clause.
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final DownloadObject _result;
      if(_cursor.moveToFirst()) {
        final MediaObject _tmpMediaObject;
        // Any row this query returns has a non-NULL size, so the media check always passes and the
        // result always carries a media object.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          _tmpMediaObject = null;
        }
        _result = new DownloadObject();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _result.setSub(_cursor.getString(_cursorIndexOfSub));
        _result.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _result.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        _result.setMediaObject(_tmpMediaObject);
      } else {
        // Null when no row matches all three values outside status 16.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds one download by its `url`, excluding status 16, and returns the highest-`_id` match or
   * null.
   */
  @Override
  public DownloadObject getByURL(String url) {
    // The comparison is exact string equality on `url`; no normalisation is applied to either
    // side.
    final String _sql = "SELECT * FROM download_objects where url = ? and status != 16 order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url binds SQL NULL, and `url = NULL` never matches, so a null argument always returns
    // null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final DownloadObject _result;
      // Reads only the newest match by `_id` and builds it the same way as the key lookups.
      if(_cursor.moveToFirst()) {
        final MediaObject _tmpMediaObject;
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          _tmpMediaObject = null;
        }
        _result = new DownloadObject();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _result.setSub(_cursor.getString(_cursorIndexOfSub));
        _result.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _result.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        _result.setMediaObject(_tmpMediaObject);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * url lookup limited to one storageIndex, with the same status 16 exclusion and newest-first
   * choice.
   */
  @Override
  public DownloadObject getByURL(String url, int storageIndex) {
    // Both url and storageIndex must match. A download of the same url under another storageIndex
    // is not returned.
    final String _sql = "SELECT * FROM download_objects where url = ? and storageIndex = ? and status != 16 order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 2;
    // storageIndex is bound at position 2, after the url at position 1, in the order of the WHERE
    // clause.
    _statement.bindLong(_argIndex, storageIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfResolution = _cursor.getColumnIndexOrThrow("resolution");
      final int _cursorIndexOfSub = _cursor.getColumnIndexOrThrow("sub");
      final int _cursorIndexOfStoragePath = _cursor.getColumnIndexOrThrow("storagePath");
      final int _cursorIndexOfStorageIndex = _cursor.getColumnIndexOrThrow("storageIndex");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
      final int _cursorIndexOfStopTime = _cursor.getColumnIndexOrThrow("stopTime");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey_1 = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("media_index");
      final int _cursorIndexOfParentIndex = _cursor.getColumnIndexOrThrow("parentIndex");
      final int _cursorIndexOfParentKey = _cursor.getColumnIndexOrThrow("parentKey");
      final int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
      final int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("filename");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfChildCount = _cursor.getColumnIndexOrThrow("childCount");
      final int _cursorIndexOfLeafCount = _cursor.getColumnIndexOrThrow("leafCount");
      final int _cursorIndexOfViewGroup = _cursor.getColumnIndexOrThrow("viewGroup");
      final int _cursorIndexOfViewOffset = _cursor.getColumnIndexOrThrow("viewOffset");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfBitrate = _cursor.getColumnIndexOrThrow("bitrate");
      final int _cursorIndexOfGuid = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfFanArt = _cursor.getColumnIndexOrThrow("fanArt");
      final int _cursorIndexOfFanPoster = _cursor.getColumnIndexOrThrow("fanPoster");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfImdbKey = _cursor.getColumnIndexOrThrow("imdbKey");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final DownloadObject _result;
      // At most one object is built; further matching rows are left unread.
      if(_cursor.moveToFirst()) {
        final MediaObject _tmpMediaObject;
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfKey_1) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfParentIndex) && _cursor.isNull(_cursorIndexOfParentKey) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfFile) && _cursor.isNull(_cursorIndexOfViewCount) && _cursor.isNull(_cursorIndexOfChildCount) && _cursor.isNull(_cursorIndexOfLeafCount) && _cursor.isNull(_cursorIndexOfViewGroup) && _cursor.isNull(_cursorIndexOfViewOffset) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfBitrate) && _cursor.isNull(_cursorIndexOfGuid) && _cursor.isNull(_cursorIndexOfCast) && _cursor.isNull(_cursorIndexOfDirector) && _cursor.isNull(_cursorIndexOfGenre) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfFanArt) && _cursor.isNull(_cursorIndexOfFanPoster) && _cursor.isNull(_cursorIndexOfSummary) && _cursor.isNull(_cursorIndexOfImdbKey) && _cursor.isNull(_cursorIndexOfSize))) {
          _tmpMediaObject = new MediaObject();
          _tmpMediaObject.setId(_cursor.getInt(_cursorIndexOfId_1));
          _tmpMediaObject.setTitle(_cursor.getString(_cursorIndexOfTitle));
          _tmpMediaObject.setType(_cursor.getString(_cursorIndexOfType));
          _tmpMediaObject.setKey(_cursor.getString(_cursorIndexOfKey_1));
          final Integer _tmpIndex;
          if (_cursor.isNull(_cursorIndexOfIndex)) {
            _tmpIndex = null;
          } else {
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          }
          _tmpMediaObject.setIndex(_tmpIndex);
          final Integer _tmpParentIndex;
          if (_cursor.isNull(_cursorIndexOfParentIndex)) {
            _tmpParentIndex = null;
          } else {
            _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
          }
          _tmpMediaObject.setParentIndex(_tmpParentIndex);
          _tmpMediaObject.setParentKey(_cursor.getString(_cursorIndexOfParentKey));
          _tmpMediaObject.setExtension(_cursor.getString(_cursorIndexOfExtension));
          _tmpMediaObject.setFile(_cursor.getString(_cursorIndexOfFile));
          _tmpMediaObject.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
          _tmpMediaObject.setChildCount(_cursor.getInt(_cursorIndexOfChildCount));
          _tmpMediaObject.setLeafCount(_cursor.getInt(_cursorIndexOfLeafCount));
          _tmpMediaObject.setViewGroup(_cursor.getString(_cursorIndexOfViewGroup));
          _tmpMediaObject.setViewOffset(_cursor.getLong(_cursorIndexOfViewOffset));
          _tmpMediaObject.setRating(_cursor.getDouble(_cursorIndexOfRating));
          _tmpMediaObject.setDuration(_cursor.getLong(_cursorIndexOfDuration));
          _tmpMediaObject.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
          _tmpMediaObject.setGuid(_cursor.getString(_cursorIndexOfGuid));
          _tmpMediaObject.setCast(_cursor.getString(_cursorIndexOfCast));
          _tmpMediaObject.setDirector(_cursor.getString(_cursorIndexOfDirector));
          _tmpMediaObject.setGenre(_cursor.getString(_cursorIndexOfGenre));
          _tmpMediaObject.setYear(_cursor.getString(_cursorIndexOfYear));
          _tmpMediaObject.setFanArt(_cursor.getString(_cursorIndexOfFanArt));
          _tmpMediaObject.setFanPoster(_cursor.getString(_cursorIndexOfFanPoster));
          _tmpMediaObject.setSummary(_cursor.getString(_cursorIndexOfSummary));
          _tmpMediaObject.setImdbKey(_cursor.getString(_cursorIndexOfImdbKey));
          _tmpMediaObject.setSize(_cursor.getLong(_cursorIndexOfSize));
        }  else  {
          _tmpMediaObject = null;
        }
        _result = new DownloadObject();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setKey(_cursor.getString(_cursorIndexOfKey));
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setResolution(_cursor.getString(_cursorIndexOfResolution));
        _result.setSub(_cursor.getString(_cursorIndexOfSub));
        _result.setStoragePath(_cursor.getString(_cursorIndexOfStoragePath));
        _result.setStorageIndex(_cursor.getInt(_cursorIndexOfStorageIndex));
        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
        _result.setStopTime(_cursor.getLong(_cursorIndexOfStopTime));
        _result.setMediaObject(_tmpMediaObject);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the raw cursor instead of objects. The caller owns it and must close it, because this
   * method neither reads nor closes it.
   */
  @Override
  public Cursor getCursor() {
    // Excludes both status 16 and status 18 and orders by `_id` descending. For example, rows with
    // statuses 16, 2 and 18 leave only the status-2 row in the cursor.
    final String _sql = "SELECT * FROM download_objects where status != 16 and status != 18 order by _id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs here and the cursor is returned as is, positioned before the first row, with
    // the columns of SELECT * for the caller to read by name.
    return __db.query(_statement);
  }
}
