/*
 * Runs the same favorite sync as the JobDispatcher service, here as a platform JobScheduler job on
 * a new thread. It first syncs pending exhibitors, then pending products, and skips the products
 * if the job was stopped in between. The worker thread and onStopJob both call jobFinished while
 * holding the service's lock, and jobCancelled keeps the thread from calling it once onStopJob has
 * run.
 */
package com.dalnobex.event.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.dalnobex.event.dao.local.FavoriteDao;
import com.dalnobex.event.helper.mvp.DataManager;

/**
 * The android.app.job classes exist only from Lollipop, so callers must check the API level first.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    /**
     * Set on the main thread in onStopJob and read by the worker thread, so it is volatile.
     */
    private volatile boolean jobCancelled = false;

    private boolean isWorking = false;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Log.d(TAG, "Job started!");
        jobCancelled = false;
        isWorking = true;
        // We need 'jobParameters' so we can call 'jobFinished'
        startWorkOnNewThread(jobParameters);

        // Always true here, which tells the system the work continues on another thread until
        // jobFinished.
        return isWorking;
    }

    private void startWorkOnNewThread(JobParameters jobParameters) {
        new Thread(() -> {
            FavoriteDao favoriteDao = new FavoriteDao(new DataManager(getApplicationContext()));
            favoriteDao.syncPendingFavoriteExhibitors();
            // A stop during the exhibitor sync is seen only here, after that step has finished.
            if (jobCancelled) {
                return;
            }
            favoriteDao.syncPendingFavoriteProducts();
            // Takes the same lock as onStopJob, so the check and jobFinished cannot interleave
            // with a stop.
            synchronized (MyJobService.this) {
                if (!jobCancelled) {
                    // Reports with needsReschedule true, so a finished sync is still put back in
                    // the queue.
                    jobFinished(jobParameters, true);
                }
            }
        }).start();
    }

    private void doWork(JobParameters jobParameters) {
        // 10 seconds of working (1000*10ms)
        for (int i = 0; i < 1000; i++) {
            // If the job has been cancelled, stop working
            if (jobCancelled) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
        Log.d(TAG, "Job finished!");
        isWorking = false;
        boolean needsReschedule = false;
        jobFinished(jobParameters, needsReschedule);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG, "Job cancelled before being completed.");
        // Stops the sync thread at its next check.
        boolean needsReschedule;
        synchronized (this) {
            jobCancelled = true;
            // isWorking is set true in onStartJob and the sync thread never clears it, so this is
            // true once a job has started.
            needsReschedule = isWorking;
            jobFinished(jobParameters, true);
        }
        return needsReschedule;
    }

}
