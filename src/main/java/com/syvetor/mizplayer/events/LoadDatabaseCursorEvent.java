/*
 * Wraps an Android database Cursor so it can be passed along as one event object.
 */
package com.syvetor.mizplayer.events;

import android.database.Cursor;

public class LoadDatabaseCursorEvent {
    private final Cursor cursor;

    public LoadDatabaseCursorEvent(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }
}
