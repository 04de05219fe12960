// Stands in for the Crashlytics crash-report service: what the app reports goes to the log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) { Log.w(TAG, String.valueOf(message)); }

    public static void logException(Throwable error) { Log.e(TAG, "reported", error); }
}
