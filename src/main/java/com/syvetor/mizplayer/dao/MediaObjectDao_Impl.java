/*
 * Implements MediaObjectDao against a RoomDatabase. The constructor builds one insertion adapter
 * and one deletion adapter, and each binds MediaObject fields to statement parameters by position.
 * insertAll and delete each run their adapter inside a transaction, so a failure leaves the table
 * unchanged. getAll runs a plain SELECT, resolves every column index once by name, builds one
 * MediaObject per row, and closes the cursor and releases the pooled query whether or not reading
 * fails.
 */
package com.syvetor.mizplayer.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.syvetor.mizplayer.media.MediaObject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MediaObjectDao_Impl implements MediaObjectDao {
  /**
   * The one database shared by all three methods; it provides the transactions and runs the query
   * in getAll.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement text below and is reused for every insertAll call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMediaObject;

  /**
   * Holds the DELETE statement text below and is reused for every delete call.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMediaObject;

  public MediaObjectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaObject = new EntityInsertionAdapter<MediaObject>(__db) {
      @Override
      public String createQuery() {
        // The 27 placeholders must stay in the same order as the column list, because bind fills
        // them by position; for example, position 9 is filename and takes getFile(). INSERT OR
        // ABORT makes a constraint clash fail the statement. nullif(?, 0) turns a bound id of 0
        // into NULL, so only a non-zero id is written as given.
        return "INSERT OR ABORT INTO `media_objects`(`media_id`,`title`,`type`,`media_key`,`media_index`,`parentIndex`,`parentKey`,`extension`,`filename`,`viewCount`,`childCount`,`leafCount`,`viewGroup`,`viewOffset`,`rating`,`duration`,`bitrate`,`guid`,`cast`,`director`,`genre`,`year`,`fanArt`,`fanPoster`,`summary`,`imdbKey`,`size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaObject value) {
        // The id is a primitive and is bound directly; an unset id of 0 becomes NULL through
        // nullif in the SQL.
        stmt.bindLong(1, value.getId());
        // Each nullable String field binds NULL explicitly, because bindString does not accept
        // null.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKey());
        }
        // getIndex returns a boxed Integer, so it is checked before it is unboxed into bindLong;
        // otherwise a null index would throw NullPointerException.
        if (value.getIndex() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getIndex());
        }
        if (value.getParentIndex() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getParentIndex());
        }
        if (value.getParentKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getParentKey());
        }
        if (value.getExtension() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtension());
        }
        if (value.getFile() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFile());
        }
        // viewCount, childCount and leafCount are primitives, so they can never be NULL in the
        // row.
        stmt.bindLong(10, value.getViewCount());
        stmt.bindLong(11, value.getChildCount());
        stmt.bindLong(12, value.getLeafCount());
        if (value.getViewGroup() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getViewGroup());
        }
        stmt.bindLong(14, value.getViewOffset());
        // The rating is the only field bound as a floating-point value.
        stmt.bindDouble(15, value.getRating());
        stmt.bindLong(16, value.getDuration());
        stmt.bindLong(17, value.getBitrate());
        if (value.getGuid() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getGuid());
        }
        if (value.getCast() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCast());
        }
        if (value.getDirector() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDirector());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getGenre());
        }
        if (value.getYear() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getYear());
        }
        if (value.getFanArt() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getFanArt());
        }
        if (value.getFanPoster() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getFanPoster());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSummary());
        }
        if (value.getImdbKey() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getImdbKey());
        }
        // The size is bound last, at position 27, which matches the final column and placeholder.
        stmt.bindLong(27, value.getSize());
      }
    };
    this.__deletionAdapterOfMediaObject = new EntityDeletionOrUpdateAdapter<MediaObject>(__db) {
      @Override
      public String createQuery() {
        // Only media_id is used to match the row. The object's other fields play no part, and an
        // id with no matching row deletes nothing.
        return "DELETE FROM `media_objects` WHERE `media_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaObject value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertAll(MediaObject... mediaObjects) {
    // The order matters: begin, run, mark successful, then end in finally. endTransaction commits
    // only if setTransactionSuccessful was reached. For example, if the second of three objects
    // aborts, the exception skips the mark, and the first insert is rolled back.
    __db.beginTransaction();
    try {
      // The adapter executes its prepared statement once for each element. An empty array inserts
      // nothing, and the empty transaction still commits.
      __insertionAdapterOfMediaObject.insert(mediaObjects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MediaObject mediaObject) {
    __db.beginTransaction();
    try {
      // Runs the DELETE for this single object. The count of affected rows is not passed back to
      // the caller.
      __deletionAdapterOfMediaObject.handle(mediaObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaObject> getAll() {
    // This text must match the @Query on MediaObjectDao.getAll.
    final String _sql = "SELECT * FROM media_objects";
    // Takes a pooled query object with no bind arguments. It must be released in the finally block
    // so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once, before the loop. getColumnIndexOrThrow throws if a
      // column is missing, so a schema mismatch fails before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("media_key");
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
      // The list is pre-sized to the row count. An empty table yields an empty list, not null.
      final List<MediaObject> _result = new ArrayList<MediaObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MediaObject _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final Integer _tmpIndex;
        // Checking isNull keeps a NULL media_index distinct from 0. A NULL column yields
        // setIndex(null) and not setIndex(0).
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmpIndex = null;
        } else {
          _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        }
        final Integer _tmpParentIndex;
        if (_cursor.isNull(_cursorIndexOfParentIndex)) {
          _tmpParentIndex = null;
        } else {
          _tmpParentIndex = _cursor.getInt(_cursorIndexOfParentIndex);
        }
        final String _tmpParentKey;
        // getString gives null for a NULL column, so String fields need no separate isNull check.
        _tmpParentKey = _cursor.getString(_cursorIndexOfParentKey);
        final String _tmpExtension;
        _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        final String _tmpFile;
        _tmpFile = _cursor.getString(_cursorIndexOfFile);
        // Primitive fields are read without a null check, so they cannot carry an absent value
        // into the object.
        final int _tmpViewCount;
        _tmpViewCount = _cursor.getInt(_cursorIndexOfViewCount);
        final int _tmpChildCount;
        _tmpChildCount = _cursor.getInt(_cursorIndexOfChildCount);
        final int _tmpLeafCount;
        _tmpLeafCount = _cursor.getInt(_cursorIndexOfLeafCount);
        final String _tmpViewGroup;
        _tmpViewGroup = _cursor.getString(_cursorIndexOfViewGroup);
        final long _tmpViewOffset;
        _tmpViewOffset = _cursor.getLong(_cursorIndexOfViewOffset);
        final double _tmpRating;
        _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final int _tmpBitrate;
        _tmpBitrate = _cursor.getInt(_cursorIndexOfBitrate);
        // The object is created with its no-argument constructor and then filled by setters. The
        // id is read and set first, and each remaining column follows.
        _item = new MediaObject();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _item.setTitle(_tmpTitle);
        _item.setType(_tmpType);
        _item.setKey(_tmpKey);
        _item.setIndex(_tmpIndex);
        _item.setParentIndex(_tmpParentIndex);
        _item.setParentKey(_tmpParentKey);
        _item.setExtension(_tmpExtension);
        _item.setFile(_tmpFile);
        _item.setViewCount(_tmpViewCount);
        _item.setChildCount(_tmpChildCount);
        _item.setLeafCount(_tmpLeafCount);
        _item.setViewGroup(_tmpViewGroup);
        _item.setViewOffset(_tmpViewOffset);
        _item.setRating(_tmpRating);
        _item.setDuration(_tmpDuration);
        _item.setBitrate(_tmpBitrate);
        // The later text columns are read and set one at a time, each straight after the read.
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _item.setGuid(_tmpGuid);
        final String _tmpCast;
        _tmpCast = _cursor.getString(_cursorIndexOfCast);
        _item.setCast(_tmpCast);
        final String _tmpDirector;
        _tmpDirector = _cursor.getString(_cursorIndexOfDirector);
        _item.setDirector(_tmpDirector);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpYear;
        _tmpYear = _cursor.getString(_cursorIndexOfYear);
        _item.setYear(_tmpYear);
        final String _tmpFanArt;
        _tmpFanArt = _cursor.getString(_cursorIndexOfFanArt);
        _item.setFanArt(_tmpFanArt);
        final String _tmpFanPoster;
        _tmpFanPoster = _cursor.getString(_cursorIndexOfFanPoster);
        _item.setFanPoster(_tmpFanPoster);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        _item.setSummary(_tmpSummary);
        final String _tmpImdbKey;
        _tmpImdbKey = _cursor.getString(_cursorIndexOfImdbKey);
        _item.setImdbKey(_tmpImdbKey);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup or a read throws, so the cursor is never left open and the
      // pooled query is always returned.
      _cursor.close();
      _statement.release();
    }
  }
}
