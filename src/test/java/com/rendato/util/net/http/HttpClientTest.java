/*
 * Starts a JDK HttpServer on a free loopback port before each test and points HttpMethod's shared
 * URL base at its /app/ context, putting the old base back afterwards. Its handlers send
 * Compressor-encoded bodies, echo a serialized object, ask for Basic credentials or refuse with
 * 406. Each handler records the client's remote port, so a test can tell whether two requests
 * shared one socket. Tests build GetMethod or PostMethod with a path relative to the base, take a
 * connection from HttpConnectionManager, execute and close it. stopServer resets the global
 * settings the tests touch, namely the default Authenticator, the compression level and the URL
 * base, so that one test's settings do not carry into the next.
 */
package com.rendato.util.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.util.MutableInt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * GetMethod and PostMethod against an HTTP server on 127.0.0.1, used as HttpUtils uses them: a
 * connection from HttpConnectionManager.getNewConnection, closed after each request.
 */
public class HttpClientTest {

    private HttpServer server;
    /**
     * The URL base in force before this test; HttpMethod holds it statically, so it is restored
     * after each test.
     */
    private URL previousBase;
    /** Remote port of each request the server got. */
    private final List<Integer> clientPorts = new ArrayList<Integer>();

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/object", ex -> {
            record(ex);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The reply is the Compressor encoding of 'hello ' plus the raw query, so 'object?n=1'
            // answers 'hello n=1'.
            Compressor.compress(body, "hello " + ex.getRequestURI().getQuery());
            reply(ex, 200, body.toByteArray());
        });
        server.createContext("/app/echo", ex -> {
            record(ex);
            Object received;
            // The request body is read as one serialized Java object; an unresolvable class is
            // rethrown as IOException, the checked type a handler may throw.
            try (ObjectInputStream in = new ObjectInputStream(ex.getRequestBody())) {
                received = in.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The reply lists what arrived followed by 'back', so the test can see the request
            // body made the round trip.
            Compressor.compress(body, new ArrayList<Object>(java.util.Arrays.asList(received, "back")));
            reply(ex, 200, body.toByteArray());
        });
        server.createContext("/app/secure", ex -> {
            record(ex);
            // Only the user and password that the test's Authenticator returns are accepted;
            // anything else gets 401 and a Basic challenge for realm 'console'.
            String expected = "Basic " + Base64.getEncoder().encodeToString("ops:pw".getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"console\"");
                reply(ex, 401, "denied".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // On success a session cookie scoped to /app is set, which the test later looks up by
            // path.
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc123; Path=/app");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Compressor.compress(body, "welcome");
            reply(ex, 200, body.toByteArray());
        });
        server.createContext("/app/refuse", ex -> {
            record(ex);
            reply(ex, 406, new byte[0]);
        });
        server.start();
        previousBase = HttpMethod.getURLBase();
        HttpMethod.setURLBase(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/app/"));
    }

    @AfterEach
    void stopServer() {
        Authenticator.setDefault(null);
        Compressor.setCompressionLevel("0");
        HttpMethod.setURLBase(previousBase);
        server.stop(0);
    }

    /**
     * Handlers run on the server's thread rather than the test's, so additions to the list are
     * synchronized.
     */
    private synchronized void record(HttpExchange ex) {
        clientPorts.add(ex.getRemoteAddress().getPort());
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        // For HttpServer a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** As HttpUtils.getObject: a GET on a new connection, closed after the request. */
    private static Object getObject(String path, MutableInt status) throws Exception {
        GetMethod get = new GetMethod(path);
        HttpConnection conn = HttpConnectionManager.getNewConnection(get.getURL());
        try {
            status.setValue(get.execute(conn));
            // The body is decoded only on 200; any other status gives null and leaves the code in
            // status for the caller.
            return status.intValue() == 200 ? Compressor.decompress(get.getResponseBodyAsStream()) : null;
        } finally {
            // Closing in finally hands the connection back even when execute throws.
            conn.close();
        }
    }

    @Test
    void getObjectAndReuseConnection() throws Exception {
        MutableInt status = new MutableInt(0);
        assertEquals("hello n=1", getObject("object?n=1", status));
        assertEquals(200, status.intValue());
        assertEquals("hello n=2", getObject("object?n=2", status));
        assertEquals(2, clientPorts.size());
        // the connection closed after the first request went back to the pool and served the second
        assertEquals(clientPorts.get(0), clientPorts.get(1));

        // A pooled connection is expected to stay open after close, and the next getNewConnection
        // for the same URL hands back the very same object.
        URL url = new URL(HttpMethod.getURLBase(), "object");
        HttpConnection pooled = HttpConnectionManager.getNewConnection(url);
        assertTrue(pooled.isOpen());
        pooled.close();
        assertSame(pooled, HttpConnectionManager.getNewConnection(url));
        // closeSocketAndStreams really shuts the connection, so it does not stay in the pool past
        // this test.
        pooled.closeSocketAndStreams();
    }

    @Test
    void postSerializedObjectUncompressedAndCompressed() throws Exception {
        // Both '0' and '6' are tried as compression levels, and the reply is decoded with the
        // extra true argument each time; stopServer puts the level back to '0'.
        for (String level : new String[] { "0", "6" }) {
            Compressor.setCompressionLevel(level);
            PostMethod post = new PostMethod("echo");
            // The cast picks the Object overload, so the string is sent serialized rather than as
            // text, which is what the echo handler reads.
            post.setRequestBody((Object) ("sent at " + level));
            HttpConnection conn = HttpConnectionManager.getNewConnection(post.getURL());
            assertEquals(200, post.execute(conn));
            conn.close();
            assertEquals(java.util.Arrays.asList("sent at " + level, "back"),
                    Compressor.decompress(post.getResponseBodyAsStream(), true));
        }
    }

    @Test
    void unauthorizedAnsweredThroughAuthenticatorAndRetried() throws Exception {
        final List<String> asked = new ArrayList<String>();
        // Records each realm it is asked for, marked when the request comes from a proxy, and
        // answers with the credentials the handler accepts.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                asked.add(getRequestingRealm() + (isProxyAuth() ? " (proxy)" : ""));
                return new PasswordAuthentication("ops", "pw".toCharArray());
            }
        });
        GetMethod get = new GetMethod("secure");
        HttpConnection conn = HttpConnectionManager.getNewConnection(get.getURL());
        // One execute is expected to cover the 401, one prompt and the retry: asked holds
        // 'console' once, and the server saw two requests.
        assertEquals(200, get.execute(conn));
        assertEquals("welcome", Compressor.decompress(get.getResponseBodyAsStream()));
        assertEquals(java.util.Arrays.asList("console"), asked);
        assertEquals(2, clientPorts.size());
        // The cookie set with Path=/app matches /app/secure but not /other.
        assertEquals("abc123", conn.getCookie("JSESSIONID", "/app/secure").getValue());
        assertNull(conn.getCookie("JSESSIONID", "/other"));

        // accepted credentials are sent with later requests without asking again
        assertEquals(200, new GetMethod("secure").execute(conn));
        // asked is still one entry long, while the server has now seen a third request.
        assertEquals(1, asked.size());
        assertEquals(3, clientPorts.size());
        conn.close();
    }

    @Test
    void unauthorizedWithoutCredentialsReachesCaller() throws Exception {
        MutableInt status = new MutableInt(0);
        // With no default Authenticator the 401 reaches the caller: no body is decoded and the
        // status holds 401.
        assertNull(getObject("secure", status));
        assertEquals(401, status.intValue());
    }

    @Test
    void refusalReasonPhraseReachesCaller() throws Exception {
        PostMethod post = new PostMethod("refuse");
        // The space and the ampersand are both percent-encoded in the form body, so 'a b'='c&d'
        // becomes a%20b=c%26d, with the space as %20 rather than '+'.
        post.addParameter("a b", "c&d");
        HttpConnection conn = HttpConnectionManager.getNewConnection(post.getURL());
        assertEquals(406, post.execute(conn));
        assertEquals("Not Acceptable", post.getStatusText());
        assertEquals("a%20b=c%26d", post.getRequestBodyAsString());
        // A body set as a string is returned unchanged, and a second read gives the same text.
        PostMethod text = new PostMethod("refuse");
        text.setRequestBody("x=1");
        assertEquals("x=1", text.getRequestBodyAsString());
        assertEquals("x=1", text.getRequestBodyAsString());
        conn.closeSocketAndStreams();
        assertFalse(conn.isOpen());
    }

    @Test
    void unreachableServerFailsAndTellsListeners() throws Exception {
        int port;
        // The port is bound and released at once, so nothing is expected to be listening on it
        // when the connect below is tried.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        final List<Boolean> reports = new ArrayList<Boolean>();
        HttpConnection conn = new HttpConnection("127.0.0.1", port);
        // The listener records only the connected flag; a single false is expected for the failed
        // attempt.
        conn.addListener((host, p, text, serverName, connected) -> reports.add(connected));
        GetMethod get = new GetMethod("object");
        try {
            // The failure may come as an IOException or not; the checks below cover only the
            // listener report, the method's connection state and a non-empty status text.
            get.execute(conn);
        } catch (IOException expected) {
            // refused
        }
        assertEquals(java.util.Arrays.asList(Boolean.FALSE), reports);
        assertFalse(get.isConnectionOpen());
        assertTrue(conn.getStatusText().length() > 0);
    }
}
