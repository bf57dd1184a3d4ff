/*
 * Fetches a tag id from the logging server with a GET request and caches it in memory. Later calls
 * answer at once from the cache until invalidateTagId clears it. Results reach the caller through
 * TagIdCallback: synchronously on a cache hit, and on OkHttp's callback thread after a request.
 */
package com.ixtazo.plugins.oslogger.engines;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the logging server for the tag id that log requests carry, at
 * https://hostname/applicationName/v2/tag-id, and keeps it until it is invalidated.
 */
public class OSTagIdManager {

    public interface TagIdCallback {
        void onSuccess(@NonNull String tagId, boolean isNewTag);

        void onError(@NonNull Exception exception);
    }

    private final OkHttpClient client;
    private final String hostname;
    private final String applicationName;
    /**
     * Volatile, so a value set on the callback thread is seen by callers on other threads; two
     * calls made before the first answer arrives both send a request.
     */
    private volatile String tagId;

    public OSTagIdManager(OkHttpClient client, String hostname, String applicationName) {
        this.client = client;
        this.hostname = hostname;
        this.applicationName = applicationName;
    }

    public void getTagId(TagIdCallback callback) {
        String current = tagId;
        if (current != null) {
            // isNewTag is false for a cached id and true only right after a fetch.
            callback.onSuccess(current, false);
            return;
        }
        Request request = new Request.Builder()
                .url("https://" + hostname + "/" + applicationName + "/v2/tag-id")
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    String body = response.body() != null ? response.body().string().trim() : "";
                    // A non-2xx code or a blank body is an error; for example, a 200 reply holding
                    // only whitespace reports "error code 200".
                    if (!response.isSuccessful() || body.isEmpty()) {
                        callback.onError(new IOException("Tag ID request failed with error code " + response.code()));
                        return;
                    }
                    tagId = body;
                    callback.onSuccess(body, true);
                } finally {
                    // Closing in finally releases the response on both the error path and the
                    // success path.
                    response.close();
                }
            }
        });
    }

    public void invalidateTagId() {
        tagId = null;
    }
}
