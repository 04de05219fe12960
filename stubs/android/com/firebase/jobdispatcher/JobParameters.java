// Stands in for Firebase JobDispatcher's JobParameters: the job a JobService runs, and which attempt this is.
package com.firebase.jobdispatcher;

public final class JobParameters {
    final FirebaseJobDispatcher dispatcher;
    final Job job;
    final int attempt;

    JobParameters(FirebaseJobDispatcher dispatcher, Job job, int attempt) {
        this.dispatcher = dispatcher;
        this.job = job;
        this.attempt = attempt;
    }
}
