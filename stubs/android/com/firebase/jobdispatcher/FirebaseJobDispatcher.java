// Stands in for Firebase JobDispatcher: runs a scheduled JobService in this process once its window opens and its constraints hold, and again when it asks.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseJobDispatcher {
    private static final int UNMETERED_NETWORK = 1, ANY_NETWORK = 2, CHARGING = 4;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) { context = driver.context; }

    public Job.Builder newJobBuilder() { return new Job.Builder(); }

    /**
     * Only posts to this process's main thread, so pending jobs are lost with the process; the
     * library hands jobs to Google Play services and validates them, throwing when scheduling
     * fails.
     */
    public void mustSchedule(Job job) {
        synchronized (pending) {
            if (pending.containsKey(job.tag) && !job.replaceCurrent) return;
        }
        post(job, job.trigger.start, 0);
    }

    void finished(JobParameters params, boolean needsReschedule) {
        if (needsReschedule) {
            post(params.job, params.job.retryStrategy.delaySeconds(params.attempt), params.attempt + 1);
        } else {
            synchronized (pending) { pending.remove(params.job.tag); }
        }
    }

    private void post(Job job, long delaySeconds, int attempt) {
        Runnable run = () -> run(job, attempt);
        synchronized (pending) { handler.removeCallbacks(pending.put(job.tag, run)); }
        handler.postDelayed(run, delaySeconds * 1000);
    }

    private void run(Job job, int attempt) {
        // onStopJob is never called here; the library calls it when a running job's constraints
        // lapse.
        if (!constraintsHold(job.constraints)) {
            post(job, Math.max(1, job.trigger.end - job.trigger.start), attempt);
            return;
        }
        try {
            job.service.newInstance().start(context, new JobParameters(this, job, attempt));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean constraintsHold(int constraints) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        if ((constraints & (ANY_NETWORK | UNMETERED_NETWORK)) != 0 && !online) return false;
        if ((constraints & UNMETERED_NETWORK) != 0 && cm.isActiveNetworkMetered()) return false;
        if ((constraints & CHARGING) == 0) return true;
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
