// Stands in for Firebase JobDispatcher's GooglePlayDriver: here jobs run in this process, so it only carries the app context.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) { this.context = context.getApplicationContext(); }
}
