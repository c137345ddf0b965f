// Stand-in for firebase-jobdispatcher's Job and its builder; nothing runs jobs, so the settings are not kept.
package com.firebase.jobdispatcher;

public class Job {
    public static class Builder {
        public Builder setService(Class<? extends JobService> service) {
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        /**
         * Builds without the library's check that a service and tag were set.
         */
        public Job build() {
            return new Job();
        }
    }
}
