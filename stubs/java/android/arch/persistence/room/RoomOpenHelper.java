// Stand-in for Room 1.1's RoomOpenHelper: creates, migrates one step or recreates, and checks the identity hash.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.migration.Migration;
import android.database.Cursor;

public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    private final DatabaseConfiguration mConfiguration;
    private final Delegate mDelegate;
    private final String mIdentityHash;
    private final String mLegacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash, String legacyHash) {
        super(delegate.version);
        mConfiguration = configuration;
        mDelegate = delegate;
        mIdentityHash = identityHash;
        mLegacyHash = legacyHash;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        mDelegate.createAllTables(db);
        updateIdentity(db);
        mDelegate.onCreate(db);
    }

    @Override
    /** Runs the one-step migration from oldVersion to newVersion, else recreates the tables (the app's only fallback). */
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        Migration step = null;
        for (Migration m : mConfiguration.migrations) {
            // Only a single exact step is looked for, and a later match replaces an earlier one;
            // Room instead chains several steps to cover the gap.
            if (m.startVersion == oldVersion && m.endVersion == newVersion) step = m;
        }
        if (step != null) {
            step.migrate(db);
            mDelegate.validateMigration(db);
        } else {
            // Without fallbackToDestructiveMigration Room would throw IllegalStateException here
            // instead of dropping the tables.
            mDelegate.dropAllTables(db);
            mDelegate.createAllTables(db);
        }
        updateIdentity(db);
    }

    @Override
    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        String hash = null;
        if (hasMasterTable(db)) {
            Cursor cursor = db.query(RoomMasterTable.READ_QUERY);
            try {
                if (cursor.moveToFirst()) {
                    hash = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (!mIdentityHash.equals(hash) && !mLegacyHash.equals(hash)) {
            throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed schema but forgot to update the version number.");
        }
        mDelegate.onOpen(db);
    }

    private static boolean hasMasterTable(SupportSQLiteDatabase db) {
        Cursor cursor = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new Object[]{RoomMasterTable.TABLE_NAME});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private void updateIdentity(SupportSQLiteDatabase db) {
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL("INSERT OR REPLACE INTO " + RoomMasterTable.TABLE_NAME + " (id,identity_hash) VALUES(42, ?)",
                new Object[]{mIdentityHash});
    }

    public abstract static class Delegate {
        public final int version;

        public Delegate(int version) {
            this.version = version;
        }

        protected abstract void createAllTables(SupportSQLiteDatabase database);

        protected abstract void dropAllTables(SupportSQLiteDatabase database);

        protected abstract void onCreate(SupportSQLiteDatabase database);

        protected abstract void onOpen(SupportSQLiteDatabase database);

        protected abstract void validateMigration(SupportSQLiteDatabase db);
    }
}
