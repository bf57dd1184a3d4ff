/*
 * Posts raw JSON arrays of Puree log records to a server log endpoint with a device UUID header.
 * Emits fail during a startup window unless setIsDeviceReady(true) was called first. Consecutive
 * failed posts while online are counted. At five, posting stops and a ping is sent repeatedly on a
 * scheduled runner until one succeeds. That success clears the counter and calls flush so stored
 * logs can go out again. retryCount is the state shared by emit, failedToSendLogs and the ping
 * callbacks.
 */
package com.ixtazo.plugins.oslogger.engines.puree;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cookpad.puree.async.AsyncResult;
import com.cookpad.puree.internal.RetryableTaskRunner;
import com.google.gson.JsonArray;
import com.ixtazo.plugins.oslogger.helpers.OSDeviceInfo;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSPureeSCOutput extends OSPureeServerOutput {

    private static final String HEADER_DEVICE_UUID = "ixtazo-device-uuid";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final int NUMBER_OF_RETRIES_BEFORE_REQUEST_PING = 5;

    /**
     * Startup window in milliseconds, measured from initBeginning.
     */
    private final long initSyncDelay;
    private final long initBeginning;
    /**
     * Consecutive failed posts while online; cleared by any successful post or ping.
     */
    private int retryCount;
    /**
     * Created lazily on the first time the limit is reached, then reused for later ping cycles.
     */
    private RetryableTaskRunner retryablePingRequestTaskRunner;
    private boolean isDeviceReady = false;
    private final String type;

    public OSPureeSCOutput(OkHttpClient client, LocalBroadcastManager localBroadcastManager, String hostname,
                           String uniqueIdentifier, int initialSyncSafeDelay) {
        super(client, localBroadcastManager, hostname, uniqueIdentifier);
        // Derived from host and app name, so outputs for different endpoints report different
        // types unless their hash codes collide.
        this.type = String.valueOf((this.hostname + "/" + this.applicationName).hashCode());
        this.initSyncDelay = TimeUnit.SECONDS.toMillis(initialSyncSafeDelay);
        this.initBeginning = System.currentTimeMillis();
        this.retryCount = 0;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public void emit(JsonArray logs, AsyncResult result) {
        // With initialSyncSafeDelay 10 the window is 10000 ms: an emit 4000 ms after construction
        // fails, one at 12000 ms goes on, and once the device is marked ready the window no longer
        // applies.
        if (!isDeviceReady && (System.currentTimeMillis() - initBeginning) < initSyncDelay) {
            result.fail();
            return;
        }
        // While the ping loop is active nothing is posted; the batch is left by unlocking storage
        // rather than failing it.
        if (reachedRetryLimit()) {
            storage.unlock();
            return;
        }
        RequestBody body = RequestBody.create(JSON, logs.toString());
        Request request = new Request.Builder()
                .url(buildUrl())
                .header(HEADER_DEVICE_UUID, OSDeviceInfo.getInstance().getDeviceUuid())
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                Log.e(getClass().getName(), "Unexpected I/O exception", e);
                // Offline failures are not counted, so losing the network does not push retryCount
                // toward the ping threshold.
                if (isConnected()) {
                    failedToSendLogs(result);
                } else {
                    storage.unlock();
                }
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        Log.e(getClass().getName(), "Unexpected code " + response);
                        if (isConnected()) {
                            failedToSendLogs(result);
                        } else {
                            storage.unlock();
                        }
                    } else {
                        // Any successful post resets the count of consecutive failures.
                        retryCount = 0;
                        result.success();
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private void failedToSendLogs(AsyncResult result) {
        // retry logs sending
        retryCount++;
        // Failures one to four fail the result; the fifth reaches the limit and switches to
        // pinging.
        if (!reachedRetryLimit()) {
            result.fail();
        } else { // send ping request instead
            Log.e(getClass().getName(), "Failed sending logs more than " + NUMBER_OF_RETRIES_BEFORE_REQUEST_PING + " times. A ping request will be sent");
            storage.unlock();
            if (retryablePingRequestTaskRunner == null) {
                // -1: retry the ping without limit
                retryablePingRequestTaskRunner = new RetryableTaskRunner(new Runnable() {
                    @Override
                    public void run() {
                        sendPingRequest();
                    }
                }, flushInterval, -1, Executors.newScheduledThreadPool(1));
            }
            // Called on each time the limit is reached.
            retryablePingRequestTaskRunner.tryToStart();
        }
    }

    private boolean reachedRetryLimit() {
        return retryCount >= NUMBER_OF_RETRIES_BEFORE_REQUEST_PING;
    }

    private void sendPingRequest() {
        Request request = new Request.Builder()
                .url("https://" + hostname + "/" + applicationName + "/moduleservices/ping")
                .header(HEADER_DEVICE_UUID, OSDeviceInfo.getInstance().getDeviceUuid())
                .get()
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                Log.e(getClass().getName(), "Failed requesting ping", e);
                // A failed ping is rescheduled through the runner, and the posts stay blocked
                // meanwhile.
                retryablePingRequestTaskRunner.retryLater();
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        Log.i(getClass().getName(), "Ping sent with success");
                        retryablePingRequestTaskRunner.reset();
                        retryCount = 0;
                        // After the counter is cleared, emit can send again, and flush pushes out
                        // the logs stored while blocked.
                        flush();
                    } else {
                        Log.e(getClass().getName(), "Failed requesting ping with Status Code: " + response.code());
                        retryablePingRequestTaskRunner.retryLater();
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private String buildUrl() {
        // The client timestamp is taken when each request is built, so every attempt carries its
        // own time.
        return "https://" + hostname + "/" + applicationName + "/moduleservices/log?clientTimeInMillis=" + System.currentTimeMillis();
    }

    /**
     * Setting true lets emit skip the startup window at once.
     */
    public void setIsDeviceReady(boolean isDeviceReady) {
        this.isDeviceReady = isDeviceReady;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
