/*
 * Tests the two buffered log outputs against a LogServer started on this machine for each test:
 * one posts to moduleservices/log, the OTLP one to v2/logs. Each test builds outputs on one
 * PureeStorage. It then either calls emit directly with a Result to see how a batch ends, or hands
 * logs to receive and lets the flush timer send them. In the second case it polls the server's
 * request log and the storage until the expected state arrives. Device and application info are
 * set up first because the sent data carries values from them.
 */
package com.ixtazo.plugins.oslogger.engines.puree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cookpad.puree.async.AsyncResult;
import com.cookpad.puree.storage.PureeStorage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtazo.plugins.applicationinfo.OSApplicationInfo;
import com.ixtazo.plugins.oslogger.engines.OSTagIdManager;
import com.ixtazo.plugins.oslogger.helpers.OSDeviceInfo;

import logserver.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OSPureeOutputsTest {
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh storage and no logs or
     * lock carry over.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final PureeStorage storage = new PureeStorage();
    private LogServer server;

    /** What the buffer is told of one emit. */
    private static class Result extends CompletableFuture<String> implements AsyncResult {
        @Override
        public void success() {
            complete("success");
        }

        @Override
        public void fail() {
            complete("fail");
        }

        /**
         * Waits at most 10 seconds; if the output calls neither success nor fail, get throws
         * TimeoutException and the test fails.
         */
        String outcome() throws Exception {
            return get(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void start() throws Exception {
        server = new LogServer();
        // Created with the context before any output is built, since later code uses the
        // no-argument getInstance, as the header check in scBatchReachesServer does.
        OSDeviceInfo.getInstance(context);
        OSApplicationInfo.getInstance(context);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /**
     * Builds one log per message, all named "log" with the same timeUnixNano; logs("one", "two")
     * gives an array of two objects whose message fields are one and two.
     */
    private static JsonArray logs(String... messages) {
        JsonArray logs = new JsonArray();
        for (String message : messages) {
            JsonObject log = new JsonObject();
            log.addProperty("name", "log");
            log.addProperty("timeUnixNano", "1700000000000000000");
            log.addProperty("message", message);
            logs.add(log);
        }
        return logs;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about 10 seconds in all, then asserts, so a state
        // that never comes fails the test instead of hanging it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private long requests(String pathEnd) {
        // The server records each request as method and path, so a path ending counts every
        // request that reached it, failed ones included.
        return server.requests().stream().filter(request -> request.endsWith(pathEnd)).count();
    }

    private boolean storageFree() {
        // Taking the lock and giving it back at once tells whether a flush is in progress; waiting
        // for true means the last flush has finished.
        boolean free = storage.lock();
        if (free) {
            storage.unlock();
        }
        return free;
    }

    private void goOffline() {
        // With no active network, the app sees the device as offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private OSPureeSCOutput scOutput(int initialSyncSafeDelay, int flushInterval) {
        OSPureeSCOutput output = new OSPureeSCOutput(server.client(), LocalBroadcastManager.getInstance(context),
                server.hostname(), "ClubeApoio", initialSyncSafeDelay);
        // Set before initialize, which builds the flush timer from getFlushInterval().
        output.flushInterval = flushInterval;
        output.initialize(context, storage);
        return output;
    }

    private OSPureeOTLPOutput otlpOutput() {
        OSPureeOTLPOutput output = new OSPureeOTLPOutput(new OSTagIdManager(server.client(), server.hostname(), "ClubeApoio"),
                server.client(), LocalBroadcastManager.getInstance(context), new Gson(), server.hostname(), "ClubeApoio",
                "app-key", "env-key", "tenant-key", "agent");
        output.initialize(context, storage);
        return output;
    }

    @Test
    public void scBatchReachesServer() throws Exception {
        Result result = new Result();
        // emit is called directly, so the storage and the flush timer play no part; with
        // initialSyncSafeDelay 0 the batch goes out without waiting for device ready.
        scOutput(0, 60000).emit(logs("one", "two"), result);

        assertEquals("success", result.outcome());
        LogServer.Received received = server.received().get(0);
        assertEquals("/ClubeApoio/moduleservices/log", received.url().encodedPath());
        assertTrue(Long.parseLong(received.url().queryParameter("clientTimeInMillis")) > 0);
        assertEquals(OSDeviceInfo.getInstance().getDeviceUuid(), received.headers().get("ixtazo-device-uuid"));
        // The body must be exactly the logs given, in order and unchanged.
        assertEquals(logs("one", "two"), JsonParser.parseString(received.body()));
    }

    @Test
    public void scHoldsBackBeforeDeviceReady() throws Exception {
        // With a delay of 60, the output refuses batches until setIsDeviceReady(true) and sends
        // nothing meanwhile.
        OSPureeSCOutput output = scOutput(60, 60000);
        Result result = new Result();
        output.emit(logs("early"), result);
        assertEquals("fail", result.outcome());
        assertTrue(server.requests().isEmpty());

        output.setIsDeviceReady(true);
        Result ready = new Result();
        output.emit(logs("ready"), ready);
        assertEquals("success", ready.outcome());
    }

    @Test
    public void scPingsAfterFiveFailuresThenFlushes() throws Exception {
        server.setDown(true);
        // With the server down and a 50 ms flush interval, the first log's post fails again and
        // again.
        OSPureeSCOutput output = scOutput(0, 50);
        output.receive(logs("kept").get(0).getAsJsonObject());
        // After five failed posts the output switches to pinging; two pings show it keeps doing
        // so.
        await(() -> requests("/ping") >= 2);
        assertEquals(5, output.getRetryCount());
        output.receive(logs("while pinging").get(0).getAsJsonObject());
        // The log received while pinging must not cause a post: after 200 ms the post count is
        // still the 5 that failed.
        Thread.sleep(200);
        assertEquals(5, requests("/moduleservices/log"));

        server.setDown(false);
        // Once the server is back, a ping succeeds and both held logs go in one batch, oldest
        // first.
        await(() -> server.received().size() == 1);
        assertEquals(logs("kept", "while pinging"), JsonParser.parseString(server.received().get(0).body()));
        // Storage empties only after the success callback deletes the batch, and the retry count
        // goes back to 0.
        await(() -> storage.count(output.type()) == 0);
        assertEquals(0, output.getRetryCount());

        server.setDown(true);
        // Offline, a failed post does not count as a retry: one more post is made, the sixth in
        // all, and the log stays in storage.
        goOffline();
        output.receive(logs("offline").get(0).getAsJsonObject());
        await(() -> requests("/moduleservices/log") == 6);
        // Waits for the flush to release the lock so that the counts read next are final.
        await(this::storageFree);
        assertEquals(0, output.getRetryCount());
        assertEquals(1, storage.count(output.type()));
    }

    @Test
    public void otlpBatchReachesServerAsPayload() throws Exception {
        Result result = new Result();
        otlpOutput().emit(logs("one"), result);

        assertEquals("success", result.outcome());
        LogServer.Received received = server.received().get(0);
        // The OTLP output posts to v2/logs with a tag-id header, which it fetches from the server
        // first.
        assertEquals("/ClubeApoio/v2/logs", received.url().encodedPath());
        assertTrue(received.headers().get("tag-id").length() > 0);
        JsonObject resourceLog = JsonParser.parseString(received.body()).getAsJsonObject()
                .getAsJsonArray("resourceLogs").get(0).getAsJsonObject();
        String attributes = resourceLog.getAsJsonObject("resource").getAsJsonArray("attributes").toString();
        // The resource attributes carry the app's version, the device model and the keys given to
        // the constructor; the access type is an integer value.
        assertTrue(attributes.contains("{\"key\":\"service.version\",\"value\":{\"stringValue\":\"2.11 (114)\"}}"));
        assertTrue(attributes.contains("{\"key\":\"device.model.identifier\",\"value\":{\"stringValue\":\"" + Build.MODEL + "\"}}"));
        assertTrue(attributes.contains("{\"key\":\"ixtazo.app.key\",\"value\":{\"stringValue\":\"app-key\"}}"));
        assertTrue(attributes.contains("{\"key\":\"ixtazo.otel.access.type\",\"value\":{\"intValue\":3}}"));
        JsonObject record = resourceLog.getAsJsonArray("scopeLogs").get(0).getAsJsonObject()
                .getAsJsonArray("logRecords").get(0).getAsJsonObject();
        // Each record loses its name, and timeUnixNano comes back as observedTimeUnixNano.
        assertFalse(record.has("name"));
        assertEquals("1700000000000000000", record.get("observedTimeUnixNano").getAsString());
        assertEquals("one", record.get("message").getAsString());
    }

    @Test
    public void otlpRetriesOnceWithNewTagIdWhenServerForgetsIt() throws Exception {
        OSPureeOTLPOutput output = otlpOutput();
        Result first = new Result();
        output.emit(logs("first"), first);
        assertEquals("success", first.outcome());

        // With its tag ids forgotten, the server answers 401. The output is expected to fetch a
        // new tag id and post once more, so the second emit still succeeds under a different tag
        // id.
        server.forgetTagIds();
        Result second = new Result();
        output.emit(logs("second"), second);
        assertEquals("success", second.outcome());
        assertNotEquals(server.received().get(0).headers().get("tag-id"), server.received().get(1).headers().get("tag-id"));

        // A forgetful server never keeps the new tag id either, so the one retry also gets 401 and
        // the emit fails with no logs kept.
        server.setForgetful(true);
        server.forgetTagIds();
        Result refused = new Result();
        output.emit(logs("refused"), refused);
        assertEquals("fail", refused.outcome());
        assertEquals(2, server.received().size());

        goOffline();
        output.receive(logs("offline").get(0).getAsJsonObject());
        output.flush();
        // Posts to v2/logs so far: 1 for the first emit, 2 for the second and 2 for the refused
        // one. Reaching 6 therefore means the offline flush made one post, and the log stays
        // stored.
        await(() -> requests("/v2/logs") == 6);
        await(this::storageFree);
        assertEquals(1, storage.count(output.type()));
    }

    @Test
    public void otlpFailsWithoutTagId() throws Exception {
        // With the server down the tag id can't be fetched, so the output fails without posting
        // any logs.
        server.setDown(true);
        Result result = new Result();
        otlpOutput().emit(logs("one"), result);
        assertEquals("fail", result.outcome());
        assertTrue(server.received().isEmpty());
    }
}
