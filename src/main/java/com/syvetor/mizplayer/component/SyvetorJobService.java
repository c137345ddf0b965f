/*
 * Runs the job scheduled through FirebaseJobDispatcher by logging only. Returning false means no
 * work continues in the background and a stopped job is not retried.
 */
package com.syvetor.mizplayer.component;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class SyvetorJobService extends JobService {

    private static final String TAG = "SyvetorJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
