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
        if (generalJobManager == null) {
            generalJobManager = new JobManager(new Configuration.Builder(context.getApplicationContext())
                    .id("GENERAL_JOB")
                    .minConsumerCount(1)
                    .maxConsumerCount(3)
                    .loadFactor(3)
                    .consumerKeepAlive(120)
                    .build());
        }
        return generalJobManager;
    }

    public static synchronized JobManager getDownloadJobInstance(Context context) {
        if (downloadJobManager == null) {
            downloadJobManager = new JobManager(new Configuration.Builder(context.getApplicationContext())
                    .id("DOWNLOAD_JOB")
                    .minConsumerCount(0)
                    .maxConsumerCount(1)
                    .consumerKeepAlive(120)
                    .build());
        }
        return downloadJobManager;
    }

    public static synchronized JobManager getSyncJobInstance(Context context) {
        if (syncJobManager == null) {
            syncJobManager = new JobManager(new Configuration.Builder(context.getApplicationContext())
                    .id("SYNC_JOB")
                    .minConsumerCount(0)
                    .maxConsumerCount(1)
                    .consumerKeepAlive(120)
                    .build());
        }
        return syncJobManager;
    }
}
