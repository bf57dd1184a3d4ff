package logserver;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the logging server, which can't be had here: an HTTPS server on this machine, with
 * a certificate of its own that client() trusts. Under /{app}/ it keeps the logs posted to
 * moduleservices/log, answers moduleservices/ping, hands out tag ids at v2/tag-id and keeps the
 * logs posted to v2/logs with a tag id that it handed out (401 otherwise). While it is down it
 * answers every request with 503; while it is forgetful it keeps no tag id that it hands out.
 */
public class LogServer extends Dispatcher implements Closeable {

    /** A request whose logs the server kept. */
    public record Received(HttpUrl url, Headers headers, String body) {
    }

    private final MockWebServer server = new MockWebServer();
    private final HandshakeCertificates clientCertificates;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Set<String> tagIds = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile boolean down;
    private volatile boolean forgetful;

    public LogServer() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        clientCertificates = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("localhost"), 0);
    }

    /** The hostname setting that points the outputs here. */
    public String hostname() {
        return "localhost:" + server.getPort();
    }

    public OkHttpClient client() {
        return new OkHttpClient.Builder()
                .sslSocketFactory(clientCertificates.sslSocketFactory(), clientCertificates.trustManager())
                .build();
    }

    public List<Received> received() {
        return received;
    }

    /** Every request that came, as method and path. */
    public List<String> requests() {
        return requests;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public void setForgetful(boolean forgetful) {
        this.forgetful = forgetful;
    }

    /** Forgets the tag ids handed out, as after a restart. */
    public void forgetTagIds() {
        tagIds.clear();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String method = request.getMethod();
        requests.add(method + " " + path);
        if (down) {
            return new MockResponse().setResponseCode(503);
        }
        if (method.equals("GET") && path.endsWith("/moduleservices/ping")) {
            return new MockResponse().setBody("pong");
        }
        if (method.equals("GET") && path.endsWith("/v2/tag-id")) {
            String tagId = UUID.randomUUID().toString();
            if (!forgetful) {
                tagIds.add(tagId);
            }
            return new MockResponse().setBody(tagId);
        }
        if (method.equals("POST") && path.endsWith("/v2/logs") && !tagIds.contains(request.getHeader("tag-id"))) {
            return new MockResponse().setResponseCode(401);
        }
        if (method.equals("POST") && (path.endsWith("/moduleservices/log") || path.endsWith("/v2/logs"))) {
            received.add(new Received(request.getRequestUrl(), request.getHeaders(), request.getBody().readUtf8()));
            return new MockResponse();
        }
        return new MockResponse().setResponseCode(404);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
