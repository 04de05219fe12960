/*
 * Syncs pending favorite exhibitors and then pending favorite products as a JobDispatcher job on a
 * new thread. onStartJob returns true so the job stays open until jobFinished is called. The
 * worker thread and onStopJob both call jobFinished while holding the service's lock. The volatile
 * jobCancelled flag stops the thread from calling it again after a stop, and it skips the product
 * sync if the stop comes between the two steps.
 */
package com.dalnobex.event.service;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.dalnobex.event.dao.local.FavoriteDao;
import com.dalnobex.event.helper.mvp.DataManager;

public class MyFirebaseJobService extends JobService {

    private static final String TAG = "MyFirebaseJobService";

    /**
     * Written on the main thread by onStopJob and read by the worker thread, hence volatile.
     */
    private volatile boolean jobCancelled = false;

    /**
     * Set true in onStartJob and never cleared here, so onStopJob returns true whenever a job has
     * started.
     */
    private boolean isWorking = false;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Job started!");
        jobCancelled = false;
        isWorking = true;
        // We need 'jobParameters' so we can call 'jobFinished'
        startWorkOnNewThread(jobParameters);

        return isWorking;
    }

    private void startWorkOnNewThread(JobParameters jobParameters) {
        new Thread(() -> {
            FavoriteDao favoriteDao = new FavoriteDao(new DataManager(getApplicationContext()));
            favoriteDao.syncPendingFavoriteExhibitors();
            // Checked only between the two sync steps, so a running step always runs to its end.
            if (jobCancelled) {
                return;
            }
            favoriteDao.syncPendingFavoriteProducts();
            synchronized (MyFirebaseJobService.this) {
                if (!jobCancelled) {
                    // Passes true for needsReschedule, so even a completed sync asks to run again.
                    jobFinished(jobParameters, true);
                }
            }
        }).start();
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "Job cancelled before being completed.");
        boolean needsReschedule;
        synchronized (this) {
            jobCancelled = true;
            needsReschedule = isWorking;
            jobFinished(jobParameters, true);
        }
        return needsReschedule;
    }
}
