package com.cookpad.puree.outputs;

import android.content.Context;

import com.cookpad.puree.async.AsyncResult;
import com.cookpad.puree.internal.RetryableTaskRunner;
import com.cookpad.puree.storage.PureeStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for Puree (not served by any registry here): an output that keeps the logs it receives
 * in the storage and hands them to emit in batches of at most getBatchSize(), getFlushInterval()
 * milliseconds after a log comes. A batch is removed when emit reports success; on failure it stays
 * and is tried again after the flush interval, getNumberOfRetries() times at most.
 */
public abstract class PureeBufferedOutput {
    protected Context context;
    protected PureeStorage storage;
    private RetryableTaskRunner flushTask;

    public abstract String type();

    public abstract void emit(JsonArray logs, AsyncResult result);

    protected abstract int getFlushInterval();

    protected abstract int getBatchSize();

    protected abstract int getNumberOfRetries();

    public void initialize(Context context, PureeStorage storage) {
        this.context = context;
        this.storage = storage;
        this.flushTask = new RetryableTaskRunner(this::flush, getFlushInterval(), getNumberOfRetries(), Executors.newSingleThreadScheduledExecutor());
    }

    public void receive(JsonObject log) {
        storage.insert(type(), log);
        flushTask.tryToStart();
    }

    public void flush() {
        if (!storage.lock()) {
            return;
        }
        List<JsonObject> batch = storage.select(type(), getBatchSize());
        if (batch.isEmpty()) {
            storage.unlock();
            return;
        }
        JsonArray logs = new JsonArray();
        batch.forEach(logs::add);
        emit(logs, new AsyncResult() {
            @Override
            public void success() {
                storage.delete(type(), batch.size());
                storage.unlock();
                flushTask.reset();
                if (storage.count(type()) > 0) {
                    flushTask.tryToStart();
                }
            }

            @Override
            public void fail() {
                storage.unlock();
                flushTask.retryLater();
            }
        });
    }
}
