/*
 * Declares the Room database over MediaObject and DownloadObject at schema version 4. It keeps two
 * lazily built singletons on the same "syvetor_db" file: one for background use and one that
 * allows main-thread queries. Both register the same 3-to-4 migration, which adds five columns to
 * each table. Both also use fallbackToDestructiveMigration, so any other version gap drops and
 * recreates the tables, losing their rows. destroyInstance only clears both references, so the
 * next getter call builds a fresh database object.
 */
package com.syvetor.mizplayer.component;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.util.Log;

import com.syvetor.mizplayer.dao.DownloadObjectDao;
import com.syvetor.mizplayer.dao.MediaObjectDao;
import com.syvetor.mizplayer.media.DownloadObject;
import com.syvetor.mizplayer.media.MediaObject;

/**
 * The version here must match the number given to RoomOpenHelper.Delegate in AppDatabase_Impl and
 * the end version of MIGRATION_3_4.
 */
@Database(entities = {MediaObject.class, DownloadObject.class}, version = 4)
public abstract class AppDatabase extends RoomDatabase{
    public abstract MediaObjectDao mediaObjectDao();
    public abstract DownloadObjectDao downloadObjectDao();

    private static AppDatabase INSTANCE;
    // Held apart from INSTANCE because its builder enables allowMainThreadQueries, a setting fixed
    // per database object.
    private static AppDatabase MAIN_THREAD_INSTANCE;

    // Each ALTER runs in its own try, because SQLite rejects adding a column that already exists;
    // that column is then logged and skipped, and the remaining statements still run. The added
    // columns are nullable, which matches the notNull=false entries Room checks for them after
    // migrating. For example, media_index INTEGER lines up with the expected Column("media_index",
    // "INTEGER", false, 0).
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE media_objects  ADD COLUMN media_index INTEGER");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column media_index already exist");
            }
            try {
                database.execSQL("ALTER TABLE media_objects  ADD COLUMN parentIndex INTEGER");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column parentIndex already exist");
            }
            try {
                database.execSQL("ALTER TABLE media_objects  ADD COLUMN parentKey TEXT");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column parentKey already exist");
            }
            try {
                database.execSQL("ALTER TABLE media_objects  ADD COLUMN filename TEXT");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column filename already exist");
            }
            try {
                database.execSQL("ALTER TABLE media_objects  ADD COLUMN extension TEXT");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column extension already exist");
            }

            try {
                database.execSQL("ALTER TABLE download_objects  ADD COLUMN media_index INTEGER");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column media_index already exist");
            }
            try {
                database.execSQL("ALTER TABLE download_objects  ADD COLUMN parentIndex INTEGER");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column parentIndex already exist");
            }
            try {
                database.execSQL("ALTER TABLE download_objects  ADD COLUMN parentKey TEXT");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column parentKey already exist");
            }
            try {
                database.execSQL("ALTER TABLE download_objects  ADD COLUMN filename TEXT");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column filename already exist");
            }
            try {
                database.execSQL("ALTER TABLE download_objects  ADD COLUMN extension TEXT");
            } catch (Exception e) {
                Log.d("Syvetor AppDatabase", "The column extension already exist");
            }
        }
    };

    // Synchronized so that two threads making the first call build only one database; the
    // application context keeps the singleton from holding a shorter-lived context.
    public static synchronized AppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {

            INSTANCE =

                    Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "syvetor_db")
                            .addMigrations(MIGRATION_3_4)
                            .fallbackToDestructiveMigration()
                            .build();

        }
        return INSTANCE;
    }

    // Clears the references only; nothing is closed here.
    public static void destroyInstance() {
        INSTANCE = null;
        MAIN_THREAD_INSTANCE = null;
    }

    // Separate instance that permits queries on the main thread; it opens the same "syvetor_db"
    // file as getAppDatabase.
    public static synchronized AppDatabase getAppDatabaseOnMainThread(Context context) {
        if (MAIN_THREAD_INSTANCE == null) {

            MAIN_THREAD_INSTANCE =

                    Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "syvetor_db")
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_3_4)
                            .fallbackToDestructiveMigration()
                            .build();

        }
        return MAIN_THREAD_INSTANCE;
    }
}
