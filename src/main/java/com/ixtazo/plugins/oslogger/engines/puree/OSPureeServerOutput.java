/*
 * Base for Puree buffered outputs that post to the logging server. It holds the HTTP client, host
 * and application name that subclasses use. It also supplies Puree's flush interval, batch size
 * and retry count from protected fields that start at 60000, 100 and 5 and that subclasses may
 * change.
 */
package com.ixtazo.plugins.oslogger.engines.puree;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cookpad.puree.outputs.PureeBufferedOutput;

import okhttp3.OkHttpClient;

/**
 * The buffered output that sends logs to the logging server at https://hostname/applicationName/.
 */
public abstract class OSPureeServerOutput extends PureeBufferedOutput {

    protected final OkHttpClient client;
    protected final String hostname;
    protected final String applicationName;
    protected int flushInterval = 60000;
    protected int batchSize = 100;
    protected int numberOfRetries = 5;

    public OSPureeServerOutput(OkHttpClient client, LocalBroadcastManager localBroadcastManager, String hostname,
                               String uniqueIdentifier) {
        this.client = client;
        this.hostname = hostname;
        // The uniqueIdentifier argument becomes the application name used in the server path.
        this.applicationName = uniqueIdentifier;
    }

    @Override
    protected int getFlushInterval() {
        return flushInterval;
    }

    @Override
    protected int getBatchSize() {
        return batchSize;
    }

    @Override
    protected int getNumberOfRetries() {
        return numberOfRetries;
    }

    protected boolean isConnected() {
        // Uses the context held by the Puree base class; when there is no active network, the
        // result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
