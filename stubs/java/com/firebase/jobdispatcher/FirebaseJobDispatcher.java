// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher: accepts jobs and reports success; nothing runs them.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules nothing, yet returns 0, the library's success code.
     */
    public int schedule(Job job) {
        return 0;
    }
}
