/*
 * Queue job that loads a cursor over the download table and posts it in a LoadDatabaseCursorEvent.
 * If the query throws, it discards the shared database instance and posts the event with a null
 * cursor, so subscribers must handle null.
 */
package com.syvetor.mizplayer.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.syvetor.mizplayer.component.AppDatabase;
import com.syvetor.mizplayer.events.LoadDatabaseCursorEvent;

import org.greenrobot.eventbus.EventBus;

public class LoadDatabaseCursorJob extends Job {
    public LoadDatabaseCursorJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            EventBus.getDefault().post(new LoadDatabaseCursorEvent(AppDatabase.getAppDatabase(getApplicationContext()).downloadObjectDao().getCursor()));
        }
        catch (Exception ex){
            ex.printStackTrace();
            // Drops the cached database instance so the next getAppDatabase call builds a new one.
            AppDatabase.destroyInstance();
            EventBus.getDefault().post(new LoadDatabaseCursorEvent(null));
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Failures are already handled inside onRun, so any throwable that still escapes cancels
        // the job without a retry.
        return RetryConstraint.CANCEL;
    }
}
