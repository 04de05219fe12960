// Stands in for Firebase JobDispatcher's JobService: a Service that the dispatcher creates and starts in this process.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) { job.dispatcher.finished(job, needsReschedule); }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    void start(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        if (!onStartJob(job)) jobFinished(job, false);
    }
}
