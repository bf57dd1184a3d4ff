/*
 * Sends batches of log records gathered by the Puree library to a server as an OpenTelemetry
 * (OTLP) JSON document. The constructor builds one payload tree holding the device and app
 * attributes, and each emit swaps the batch into that shared tree, fixes up older record shapes,
 * and serializes it. Sending first gets a tag id from OSTagIdManager and posts with it as a
 * header. A 401 or 403 reply invalidates the tag and retries with a fresh one, unless the tag was
 * just issued or the attempts are used up. Other failures report failure to Puree only while
 * connected; offline they unlock storage instead.
 */
package com.ixtazo.plugins.oslogger.engines.puree;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cookpad.puree.async.AsyncResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtazo.plugins.applicationinfo.OSApplicationInfo;
import com.ixtazo.plugins.applicationinfo.interfaces.ApplicationInfo;
import com.ixtazo.plugins.oslogger.engines.OSTagIdManager;
import com.ixtazo.plugins.oslogger.helpers.OSDeviceInfo;
import com.ixtazo.plugins.oslogger.helpers.OSUtils;
import com.ixtazo.plugins.oslogger.helpers.otel.Attribute;
import com.ixtazo.plugins.oslogger.helpers.otel.InstrumentationScope;
import com.ixtazo.plugins.oslogger.helpers.otel.LogRecord;
import com.ixtazo.plugins.oslogger.helpers.otel.Payload;
import com.ixtazo.plugins.oslogger.helpers.otel.Resource;
import com.ixtazo.plugins.oslogger.helpers.otel.ResourceLog;
import com.ixtazo.plugins.oslogger.helpers.otel.ScopeLog;
import com.ixtazo.plugins.oslogger.helpers.otel.Value;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSPureeOTLPOutput extends OSPureeServerOutput {

    private static final String TYPE = "otlp";

    private static final String TAG_ID_HEADER_NAME = "tag-id";

    /**
     * These three values overwrite the inherited batching settings; NUMBER_OF_RETRIES is also the
     * attempt budget passed by emit.
     */
    private static final int BATCH_SIZE = 100;
    private static final int FLUSH_INTERVAL = 15000;
    private static final int NUMBER_OF_RETRIES = 2;

    private static final MediaType JSON = MediaType.parse("application/json");

    private final OSTagIdManager tagIdManager;
    private final Gson gson;
    /**
     * Built once and mutated by every emit, so it always holds the most recent batch;
     * updatePayload relies on its one resourceLog holding one scopeLog.
     */
    private final JsonObject payload;


    public OSPureeOTLPOutput(OSTagIdManager tagIdManager, OkHttpClient client, LocalBroadcastManager localBroadcastManager,
                             Gson gson, String hostname, String uniqueIdentifier, String sourceToken,
                             String sourceId, String instanceId, String userAgent,
                             ApplicationInfo applicationInfo) {
        super(client, localBroadcastManager, hostname, uniqueIdentifier);
        this.flushInterval = FLUSH_INTERVAL;
        this.batchSize = BATCH_SIZE;
        this.numberOfRetries = NUMBER_OF_RETRIES;
        this.tagIdManager = tagIdManager;
        this.gson = gson;

        OSDeviceInfo deviceInfo = OSDeviceInfo.getInstance();

        // Resource attributes go out unchanged with every batch.
        List<Attribute> attributes = new ArrayList<>();
        attributes.add(new Attribute("service.name", new Value("NativeShell")));
        attributes.add(new Attribute("service.version", new Value(applicationInfo.getAppVersion() + " (" + applicationInfo.getAppVersionNumber() + ")")));
        attributes.add(new Attribute("http.user_agent", new Value(userAgent)));
        attributes.add(new Attribute("device.id", new Value(deviceInfo.getDeviceUuid())));
        attributes.add(new Attribute("device.model.identifier", new Value(deviceInfo.getDeviceModel())));
        attributes.add(new Attribute("ixtazo.client.native.version", new Value(applicationInfo.getNativeShellVersion())));
        attributes.add(new Attribute("ixtazo.otel.access.type", new Value(3)));
        attributes.add(new Attribute("ixtazo.app.key", new Value(sourceToken)));
        attributes.add(new Attribute("ixtazo.env.key", new Value(sourceId)));
        attributes.add(new Attribute("ixtazo.tenant.key", new Value(instanceId)));
        attributes.add(new Attribute("os.name", new Value(deviceInfo.getDevicePlatform())));
        attributes.add(new Attribute("os.version", new Value(deviceInfo.getDeviceOSVersion())));

        // The app version attribute is added only when it is known.
        if (applicationInfo.getOSApplicationVersion() != null) {
            attributes.add(new Attribute("ixtazo.app.version", new Value(applicationInfo.getOSApplicationVersion())));
        }

        Resource resource = new Resource(attributes, 0);
        InstrumentationScope scope = new InstrumentationScope("cordova-ixtazo-logger", OSUtils.getVersion());

        // Records start as null and are filled in by updatePayload on each emit.
        List<ScopeLog> scopeLogs = buildScopeLogs(scope, null);
        List<ResourceLog> resourceLogs = buildResourceLogs(resource, scopeLogs);

        // Kept as a Gson tree so emit can replace one field instead of rebuilding the Payload
        // objects.
        payload = gson.toJsonTree(new Payload(resourceLogs)).getAsJsonObject();
    }

    public OSPureeOTLPOutput(OSTagIdManager tagIdManager, OkHttpClient client, LocalBroadcastManager localBroadcastManager,
                             Gson gson, String hostname, String uniqueIdentifier, String sourceToken,
                             String sourceId, String instanceId, String userAgent) {
        // Same as the main constructor, using the shared OSApplicationInfo instance.
        this(tagIdManager, client, localBroadcastManager, gson, hostname, uniqueIdentifier, sourceToken, sourceId, instanceId, userAgent, OSApplicationInfo.getInstance());
    }

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public void emit(JsonArray logs, AsyncResult result) {
        updatePayload(logs);
        // The tree is turned into a string here, and retries resend that same string, so a later
        // emit that changes the tree cannot alter this batch's retries.
        emitLogs(payload.toString(), NUMBER_OF_RETRIES, result);
    }

    /**
     * attemptsBeforeError counts the posts still allowed for this batch; a retry goes back through
     * getTagId, so it uses whatever tag the manager returns after invalidation.
     */
    private void emitLogs(String data, int attemptsBeforeError, AsyncResult result) {
        tagIdManager.getTagId(new OSTagIdManager.TagIdCallback() {
            @Override
            public void onSuccess(@NonNull String tagId, boolean isNewTag) {
                postLogs(data, tagId, new PostLogsCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(getClass().getName(), "Logs sent with success");
                        result.success();
                    }

                    @Override
                    public void onError(boolean isInvalidTagId, @NonNull IOException e) {
                        Log.e(getClass().getName(), "Failed to send logs: ", e);
                        // The tag is invalidated on any 401/403, even when no retry follows.
                        if (isInvalidTagId) {
                            tagIdManager.invalidateTagId();
                            // Starting from 2: a stale cached tag fails, the tag is invalidated
                            // and the batch is sent again with 1; a second failure gives up
                            // because 1 is not above 1. A tag that was just issued is not retried
                            // at all, which avoids looping on a server that rejects new tags.
                            if (!isNewTag && attemptsBeforeError > 1) {
                                emitLogs(data, attemptsBeforeError - 1, result);
                                return;
                            }
                        }
                        emitLogsFailure(result);
                    }
                });
            }

            @Override
            public void onError(@NonNull Exception exception) {
                Log.e(getClass().getName(), "Failed to get a Tag ID", exception);
                emitLogsFailure(result);
            }
        });
    }

    private void emitLogsFailure(AsyncResult result) {
        // Only while connected is the result failed; offline it calls storage.unlock() instead of
        // reporting failure.
        if (isConnected()) {
            result.fail();
        } else {
            storage.unlock();
        }
    }

    void postLogs(String data, String tagId, PostLogsCallback callback) {
        // The body is the payload's UTF-8 bytes.
        RequestBody body = RequestBody.create(JSON, data.getBytes(StandardCharsets.UTF_8));
        Request request = new Request.Builder()
                .url(buildUrl())
                .addHeader(TAG_ID_HEADER_NAME, tagId)
                .post(body)
                .build();

        // The call is asynchronous, and the callback runs on an OkHttp thread rather than the
        // caller's.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                // A transport failure is never treated as an invalid tag, so it leads straight to
                // emitLogsFailure without a retry.
                callback.onError(false, e);
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) {
                try {
                    if (response.isSuccessful()) {
                        callback.onSuccess();
                    } else {
                        // Response codes: 401 and 403 mean invalid tag id.
                        boolean isInvalidTagId = response.code() == 401 || response.code() == 403;
                        callback.onError(isInvalidTagId, new IOException("Request failed with error code " + response.code()));
                    }
                } finally {
                    // Closing in finally releases the connection even if the callback throws.
                    response.close();
                }
            }
        });
    }

    String buildUrl() {
        // hostname and applicationName come from the superclass.
        return "https://" + hostname + "/" + applicationName + "/v2/logs";
    }

    @NonNull
    private List<ResourceLog> buildResourceLogs(Resource resource, List<ScopeLog> scopeLogs) {
        List<ResourceLog> resources = new ArrayList<>();
        resources.add(new ResourceLog(resource, scopeLogs));
        return resources;
    }

    @NonNull
    private List<ScopeLog> buildScopeLogs(InstrumentationScope scope, List<LogRecord> logRecords) {
        List<ScopeLog> scopes = new ArrayList<>();
        scopes.add(new ScopeLog(scope, logRecords));
        return scopes;
    }

    /**
     * Remove-then-add replaces the previous batch; remove simply does nothing when the key is
     * absent, as on the first emit.
     */
    private synchronized void updatePayload(JsonArray logs) {
        JsonObject scopeLog = payload.getAsJsonArray("resourceLogs").get(0).getAsJsonObject()
                .getAsJsonArray("scopeLogs").get(0).getAsJsonObject();
        scopeLog.remove("logRecords");
        migrateLogsToLatestVersion(logs);
        scopeLog.add("logRecords", logs);
    }

    /**
     * Edits the records in place, so the caller's array is changed too.
     */
    private synchronized void migrateLogsToLatestVersion(JsonArray logs) {
        for (JsonElement log : logs) {
            if (log.isJsonObject()) {
                JsonObject jsonObject = log.getAsJsonObject();
                if (jsonObject.has("name")) {
                    jsonObject.remove("name");
                }
                if (!jsonObject.has("observedTimeUnixNano")) {
                    JsonElement timeUnixNano = jsonObject.get("timeUnixNano");
                    if (timeUnixNano != null) {
                        // deepCopy keeps the two time fields as separate elements, so editing one
                        // later does not change the other.
                        jsonObject.add("observedTimeUnixNano", timeUnixNano.deepCopy());
                    }
                }
            }
        }
    }

    interface PostLogsCallback {
        void onSuccess();

        void onError(boolean isInvalidTagId, @NonNull IOException e);
    }

    JsonObject getPayload() {
        return payload;
    }
}
