/*
 * Runs the app's Room database under Robolectric in three tests: a download and its media stored,
 * read back, hidden by status and deleted through the DAOs; the download cursor leaving some
 * statuses out; and a version-3 file migrated with its rows kept while a version-2 file is
 * recreated empty. Each test begins and ends with the helper closed and the singleton destroyed.
 * All DAO work goes through off(), which hands it to one worker thread and blocks for the result.
 */
package com.syvetor.mizplayer.component;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvetor.mizplayer.media.DownloadObject;
import com.syvetor.mizplayer.media.MediaObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {
    // The version-3 tables: version 4 minus the five columns MIGRATION_3_4 adds.
    private static final String MEDIA_V3 = "CREATE TABLE `media_objects` (`media_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `type` TEXT, `media_key` TEXT, `viewCount` INTEGER NOT NULL, `childCount` INTEGER NOT NULL, `leafCount` INTEGER NOT NULL, `viewGroup` TEXT, `viewOffset` INTEGER NOT NULL, `rating` REAL NOT NULL, `duration` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `guid` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `year` TEXT, `fanArt` TEXT, `fanPoster` TEXT, `summary` TEXT, `imdbKey` TEXT, `size` INTEGER NOT NULL)";
    /**
     * The media columns copied into download_objects have no NOT NULL, unlike in media_objects, so
     * the download row seeded in oldDatabase can leave them all empty.
     */
    private static final String DOWNLOAD_V3 = "CREATE TABLE `download_objects` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `progress` INTEGER NOT NULL, `status` INTEGER NOT NULL, `url` TEXT, `resolution` TEXT, `sub` TEXT, `storagePath` TEXT, `storageIndex` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `stopTime` INTEGER NOT NULL, `media_id` INTEGER, `title` TEXT, `type` TEXT, `media_key` TEXT, `viewCount` INTEGER, `childCount` INTEGER, `leafCount` INTEGER, `viewGroup` TEXT, `viewOffset` INTEGER, `rating` REAL, `duration` INTEGER, `bitrate` INTEGER, `guid` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `year` TEXT, `fanArt` TEXT, `fanPoster` TEXT, `summary` TEXT, `imdbKey` TEXT, `size` INTEGER)";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One thread keeps every database call in order and off the test thread; tearDown shuts it
     * down.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void closeDatabase() {
        // close() runs before destroyInstance so the connection of the current instance is shut
        // while that instance can still be reached.
        AppDatabase.getAppDatabase(context).getOpenHelper().close();
        AppDatabase.destroyInstance();
    }

    @After
    public void tearDown() {
        closeDatabase();
        worker.shutdown();
    }

    // Room refuses queries on the main thread, which the Robolectric test thread is.
    private <T> T off(Callable<T> call) throws Exception {
        // get() waits for the task and rethrows any failure inside an ExecutionException, so a
        // failing DAO call fails the test.
        return worker.submit(call).get();
    }

    /**
     * Builds an unsaved row whose URL ends in its key and whose storage index is 1, the pair that
     * getByURL is queried with later.
     */
    private static DownloadObject download(String key, int status) {
        DownloadObject download = new DownloadObject();
        download.setKey(key);
        download.setStatus(status);
        download.setUrl("http://127.0.0.1:3030/" + key);
        download.setStorageIndex(1);
        return download;
    }

    @Test
    public void storesAndReadsDownloadAndMediaRows() throws Exception {
        final AppDatabase db = AppDatabase.getAppDatabase(context);
        final MediaObject media = new MediaObject();
        media.setTitle("Film");
        media.setKey("/library/metadata/7");
        media.setIndex(2);
        media.setRating(7.5);
        final DownloadObject download = download("7", 3);
        download.setProgress(40);
        // Attaching the media lets the later getByURL check that the download comes back with its
        // media key.
        download.setMediaObject(media);
        off(() -> {
            db.mediaObjectDao().insertAll(media);
            db.downloadObjectDao().insertAll(download);
            return null;
        });

        List<MediaObject> medias = off(() -> db.mediaObjectDao().getAll());
        assertEquals(1, medias.size());
        assertEquals("Film", medias.get(0).getTitle());
        assertEquals(Integer.valueOf(2), medias.get(0).getIndex());
        assertEquals(7.5, medias.get(0).getRating(), 0);

        // Storage index 1 matches what download() set, so this finds the row inserted above.
        DownloadObject stored = off(() -> db.downloadObjectDao().getByURL("http://127.0.0.1:3030/7", 1));
        assertEquals("7", stored.getKey());
        assertEquals(40, stored.getProgress());
        assertEquals("/library/metadata/7", stored.getMediaObject().getKey());
        assertEquals(stored.getId(), off(() -> db.downloadObjectDao().getByKey("7")).getId());
        assertEquals("7", off(() -> db.downloadObjectDao().getById(stored.getId())).getKey());

        // 16 is one of the statuses the cursor test shows hidden; after this update getById
        // returns null while getAllByStatus(16) still finds the row.
        stored.setStatus(16);
        off(() -> {
            db.downloadObjectDao().update(stored);
            return null;
        });
        assertNull(off(() -> db.downloadObjectDao().getById(stored.getId())));
        assertEquals(1, off(() -> db.downloadObjectDao().getAllByStatus(16)).size());
        off(() -> {
            db.downloadObjectDao().delete(stored);
            // The media read back is deleted rather than the one inserted, since it carries the
            // generated id that delete matches on.
            db.mediaObjectDao().delete(medias.get(0));
            return null;
        });
        assertTrue(off(() -> db.downloadObjectDao().getAll()).isEmpty());
        assertTrue(off(() -> db.mediaObjectDao().getAll()).isEmpty());
    }

    @Test
    public void cursorHidesStatus16And18() throws Exception {
        final AppDatabase db = AppDatabase.getAppDatabase(context);
        off(() -> {
            // Four rows, one per status; only 3 and 8 should stay visible to the cursor.
            db.downloadObjectDao().insertAll(download("a", 3), download("b", 16), download("c", 18), download("d", 8));
            return null;
        });
        Cursor cursor = off(() -> db.downloadObjectDao().getCursor());
        try {
            assertEquals(2, cursor.getCount());
            // The expected order, d before a, is the reverse of insertion, so the test also pins
            // the cursor's ordering.
            cursor.moveToFirst();
            assertEquals("d", cursor.getString(cursor.getColumnIndexOrThrow("key")));
            cursor.moveToNext();
            assertEquals("a", cursor.getString(cursor.getColumnIndexOrThrow("key")));
        } finally {
            // The finally block closes the cursor even when an assertion fails.
            cursor.close();
        }
    }

    /**
     * Writes the version-3 schema straight through the framework API, seeds one row per table,
     * then stamps the given version into the file so Room sees that version on open; the caller
     * must close it before Room opens the same file.
     */
    private SQLiteDatabase oldDatabase(int version) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("syvetor_db"), null);
        old.execSQL(MEDIA_V3);
        old.execSQL(DOWNLOAD_V3);
        old.execSQL("INSERT INTO media_objects (title, viewCount, childCount, leafCount, viewOffset, rating, duration, bitrate, size) VALUES (?, 0, 0, 0, 0, 0, 0, 0, 0)", new Object[]{"Old film"});
        old.execSQL("INSERT INTO download_objects (key, progress, status, storageIndex, createTime, startTime, stopTime) VALUES (?, 100, 3, 0, 0, 0, 0)", new Object[]{"old"});
        old.setVersion(version);
        return old;
    }

    @Test
    public void version3IsMigratedKeepingRowsAndOtherVersionsAreRecreated() throws Exception {
        // openOrCreateDatabase does not create missing directories, so the database folder must
        // exist first.
        context.getDatabasePath("syvetor_db").getParentFile().mkdirs();
        oldDatabase(3).close();
        final AppDatabase db = AppDatabase.getAppDatabase(context);
        List<DownloadObject> downloads = off(() -> db.downloadObjectDao().getAll());
        assertEquals(1, downloads.size());
        assertEquals("old", downloads.get(0).getKey());
        assertEquals("Old film", off(() -> db.mediaObjectDao().getAll()).get(0).getTitle());
        assertEquals(4, (int) off(() -> db.getOpenHelper().getWritableDatabase().getVersion()));
        Cursor identity = off(() -> db.getOpenHelper().getWritableDatabase().query("SELECT identity_hash FROM room_master_table"));
        identity.moveToFirst();
        // The open helper writes its identity hash after migrating, so this expected value has to
        // change whenever the schema does.
        assertEquals("9b6259ecc5e758b85eb410e74c1dcf68", identity.getString(0));
        identity.close();

        closeDatabase();
        // Deleting the file lets oldDatabase run its CREATE TABLE statements again, which would
        // fail on tables that already exist.
        context.deleteDatabase("syvetor_db");
        oldDatabase(2).close();
        // The test expects no 2 to 4 step, so opening drops and recreates the tables and the
        // seeded rows are gone.
        final AppDatabase recreated = AppDatabase.getAppDatabase(context);
        assertTrue(off(() -> recreated.downloadObjectDao().getAll()).isEmpty());
        assertTrue(off(() -> recreated.mediaObjectDao().getAll()).isEmpty());
        assertEquals(4, (int) off(() -> recreated.getOpenHelper().getWritableDatabase().getVersion()));
    }
}
