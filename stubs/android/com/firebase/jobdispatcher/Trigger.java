// Stands in for Firebase JobDispatcher's Trigger: the window, in seconds after scheduling, in which a job may run.
package com.firebase.jobdispatcher;

public final class Trigger {
    final int start, end;

    private Trigger(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) { return new Trigger(windowStart, windowEnd); }
}
