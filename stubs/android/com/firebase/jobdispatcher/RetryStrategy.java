// Stands in for Firebase JobDispatcher's RetryStrategy: the wait, growing linearly, before a job that asked for a reschedule runs again.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(30, 3600);
    private final int initialSeconds, maximumSeconds;

    private RetryStrategy(int initialSeconds, int maximumSeconds) {
        this.initialSeconds = initialSeconds;
        this.maximumSeconds = maximumSeconds;
    }

    long delaySeconds(int attempt) { return Math.min((long) initialSeconds * (attempt + 1), maximumSeconds); }
}
