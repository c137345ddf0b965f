/*
 * Keeps one lazily created JobManager for each of three queues, each with its own id so their
 * persisted jobs stay apart. Each getter creates its queue under the class lock on first call and
 * returns the same instance afterwards. The general queue runs between one and three consumers.
 * The download and sync queues run none while idle and at most one job at a time.
 */
package com.syvetor.mizplayer;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/** The app's job queues: general work, downloads (one at a time) and progress sync. */
public class SyvetorJobManager {
    private static JobManager generalJobManager;
    private static JobManager downloadJobManager;
    private static JobManager syncJobManager;

    public static synchronized JobManager getGeneralJobInstance(Context context) {
        if (generalJobManager == null) generalJobManager = create(context, "GENERAL_JOB", 1, 3);
        return generalJobManager;
    }

    public static synchronized JobManager getDownloadJobInstance(Context context) {
        if (downloadJobManager == null) downloadJobManager = create(context, "DOWNLOAD_JOB", 0, 1);
        return downloadJobManager;
    }

    public static synchronized JobManager getSyncJobInstance(Context context) {
        if (syncJobManager == null) syncJobManager = create(context, "SYNC_JOB", 0, 1);
        return syncJobManager;
    }

    private static JobManager create(Context context, String id, int minConsumers, int maxConsumers) {
        // Built on the application context, so the managers do not hold on to an activity.
        return new JobManager(new Configuration.Builder(context.getApplicationContext()).id(id)
                .minConsumerCount(minConsumers).maxConsumerCount(maxConsumers).consumerKeepAlive(120).build());
    }
}
