/*
 * Wraps a push-message payload as a job-queue task which, when the queue runs it, passes the
 * key/value map to the application-wide notification manager. Both constructors build the same
 * params: priority 1000 and the single id PROCESS_NOTIFICATION, which the job queue uses to group
 * jobs sharing that id.
 */
package com.syvetor.mizplayer.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.syvetor.mizplayer.SyvetorApplication;

import java.util.Map;

public class ProcessNotificationJob extends Job {

    Map<String, String> remoteMessageMap;

    /**
     * Leaves the map null, so a job built this way does nothing when run.
     */
    public ProcessNotificationJob() {
        super(new Params(1000).setSingleId("PROCESS_NOTIFICATION"));
    }

    public ProcessNotificationJob(Map<String, String> remoteMessageMap) {
        super(new Params(1000).setSingleId("PROCESS_NOTIFICATION"));
        this.remoteMessageMap = remoteMessageMap;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // Guards against the no-argument constructor; a null map is skipped silently rather than
        // thrown.
        if (remoteMessageMap != null) {

            SyvetorApplication.notificationManager.processNotification(remoteMessageMap);

        }


    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }

}
