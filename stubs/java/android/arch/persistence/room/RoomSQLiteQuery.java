// Stand-in for Room 1.1's RoomSQLiteQuery: a query with its arguments, bound when the cursor is made; not pooled.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;

import java.util.Arrays;

public class RoomSQLiteQuery implements SupportSQLiteQuery {
    private final String mSql;
    private final Object[] mArgs;

    private RoomSQLiteQuery(String sql, int argCount) {
        mSql = sql;
        mArgs = new Object[argCount + 1];
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        return new RoomSQLiteQuery(query, argumentCount);
    }

    @Override
    public String getSql() {
        return mSql;
    }

    @Override
    public int getArgCount() {
        return mArgs.length - 1;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int i = 1; i < mArgs.length; i++) {
            Object arg = mArgs[i];
            if (arg == null) {
                program.bindNull(i);
            } else if (arg instanceof Long) {
                program.bindLong(i, (Long) arg);
            } else {
                // Any argument that is not a Long or null is cast to String; Room also binds
                // doubles and blobs, which this stub has no setters for.
                program.bindString(i, (String) arg);
            }
        }
    }

    public void bindNull(int index) {
        mArgs[index] = null;
    }

    public void bindLong(int index, long value) {
        mArgs[index] = value;
    }

    public void bindString(int index, String value) {
        mArgs[index] = value;
    }

    public void release() {
        Arrays.fill(mArgs, null);
    }
}
