/*
 * Feeds three logs to both logger outputs and prints what reaches a LogServer on this machine.
 * Both outputs share one PureeStorage and one broadcast manager. Each is flushed by hand in turn,
 * and the example waits for the server to keep each batch before going on. At the end it prints
 * every request and each kept body with its path.
 */
package examples;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Application;

import com.cookpad.puree.storage.PureeStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtazo.plugins.applicationinfo.OSApplicationInfo;
import com.ixtazo.plugins.oslogger.engines.OSTagIdManager;
import com.ixtazo.plugins.oslogger.engines.puree.OSPureeOTLPOutput;
import com.ixtazo.plugins.oslogger.engines.puree.OSPureeSCOutput;
import com.ixtazo.plugins.oslogger.helpers.OSDeviceInfo;

import logserver.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logger outputs: logs handed to both, sent to the log server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LoggerExample {
    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Device and application info are created before the outputs, which send values read from
        // them.
        OSDeviceInfo.getInstance(context);
        OSApplicationInfo.getInstance(context);
        PureeStorage storage = new PureeStorage();
        try (LogServer server = new LogServer()) {
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
            // A delay of 0 lets this output send without waiting for device ready.
            OSPureeSCOutput scOutput = new OSPureeSCOutput(server.client(), broadcasts, server.hostname(), "ClubeApoio", 0);
            OSPureeOTLPOutput otlpOutput = new OSPureeOTLPOutput(new OSTagIdManager(server.client(), server.hostname(), "ClubeApoio"),
                    server.client(), broadcasts, new Gson(), server.hostname(), "ClubeApoio", "app-key", "env-key", "tenant-key", "example");
            scOutput.initialize(context, storage);
            otlpOutput.initialize(context, storage);
            for (int i = 1; i <= 3; i++) {
                JsonObject log = new JsonObject();
                log.addProperty("name", "example");
                // Milliseconds times one million gives nanoseconds, so 1700000000000 ms becomes
                // 1700000000000000000.
                log.addProperty("timeUnixNano", System.currentTimeMillis() * 1000000);
                log.addProperty("message", "log " + i);
                scOutput.receive(log);
                // A deep copy gives each output its own object, so any change one output makes to
                // its stored log can't show in the other's.
                otlpOutput.receive(log.deepCopy());
            }
            // Flushing one output at a time matters: the storage has one lock, and a flush that
            // finds it taken returns without sending.
            scOutput.flush();
            // Up to 100 waits of 50 ms, about 5 seconds, for the first batch before the second
            // flush.
            for (int i = 0; i < 100 && server.received().size() < 1; i++) {
                Thread.sleep(50);
            }
            otlpOutput.flush();
            for (int i = 0; i < 100 && server.received().size() < 2; i++) {
                Thread.sleep(50);
            }
            // The request list includes every call, such as the tag id fetch the OTLP output makes
            // first.
            System.out.println("requests: " + server.requests());
            for (LogServer.Received received : server.received()) {
                System.out.println(received.url().encodedPath() + " " + received.body());
            }
        }
    }
}
