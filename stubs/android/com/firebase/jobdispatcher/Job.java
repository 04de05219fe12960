// Stands in for Firebase JobDispatcher's Job and its builder: which JobService to run, when, and under which constraints.
package com.firebase.jobdispatcher;

public final class Job {
    Class<? extends JobService> service;
    String tag;
    boolean replaceCurrent;
    Trigger trigger;
    RetryStrategy retryStrategy;
    int constraints;

    public static final class Builder {
        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) { job.service = service; return this; }

        public Builder setTag(String tag) { job.tag = tag; return this; }

        public Builder setReplaceCurrent(boolean replaceCurrent) { job.replaceCurrent = replaceCurrent; return this; }

        public Builder setTrigger(Trigger trigger) { job.trigger = trigger; return this; }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) { job.retryStrategy = retryStrategy; return this; }

        public Builder setConstraints(int... constraints) {
            for (int constraint : constraints) job.constraints |= constraint;
            return this;
        }

        /**
         * Returns the job unchecked; the library's build() validates it and throws
         * ValidationException when it is invalid.
         */
        public Job build() { return job; }
    }
}
