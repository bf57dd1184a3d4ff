package com.cookpad.puree.internal;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Puree (not served by any registry here): runs a task once the interval has passed,
 * and again on retryLater while retries are left; a negative number of retries means no limit.
 */
public class RetryableTaskRunner {
    private final Runnable task;
    private final long intervalMillis;
    private final int numberOfRetries;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private int retriesLeft;

    public RetryableTaskRunner(Runnable task, long intervalMillis, int numberOfRetries, ScheduledExecutorService executor) {
        this.task = task;
        this.intervalMillis = intervalMillis;
        this.numberOfRetries = numberOfRetries;
        this.executor = executor;
        this.retriesLeft = numberOfRetries;
    }

    /** Schedules the task unless a run is already waiting. */
    public synchronized void tryToStart() {
        if (future == null || future.isDone()) {
            future = executor.schedule(task, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /** Schedules the task again while retries are left. */
    public synchronized void retryLater() {
        if (retriesLeft == 0) {
            return;
        }
        if (retriesLeft > 0) {
            retriesLeft--;
        }
        future = executor.schedule(task, intervalMillis, TimeUnit.MILLISECONDS);
    }

    /** Gives back all retries and drops a run that is waiting. */
    public synchronized void reset() {
        retriesLeft = numberOfRetries;
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }
}
