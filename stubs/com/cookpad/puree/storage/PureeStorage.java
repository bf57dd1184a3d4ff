package com.cookpad.puree.storage;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for Puree (not served by any registry here): keeps the logs of each output type in
 * memory until they are sent; one flush at a time holds its lock.
 */
public class PureeStorage {
    private final Map<String, List<JsonObject>> logs = new HashMap<>();
    private final AtomicBoolean locked = new AtomicBoolean();

    public synchronized void insert(String type, JsonObject log) {
        logs.computeIfAbsent(type, key -> new ArrayList<>()).add(log);
    }

    /** The oldest logs of the type, at most max of them. */
    public synchronized List<JsonObject> select(String type, int max) {
        List<JsonObject> kept = logs.getOrDefault(type, new ArrayList<>());
        return new ArrayList<>(kept.subList(0, Math.min(max, kept.size())));
    }

    /** Removes the oldest count logs of the type, the ones that select gave. */
    public synchronized void delete(String type, int count) {
        logs.get(type).subList(0, count).clear();
    }

    public synchronized int count(String type) {
        return logs.getOrDefault(type, new ArrayList<>()).size();
    }

    public boolean lock() {
        return locked.compareAndSet(false, true);
    }

    public void unlock() {
        locked.set(false);
    }
}
