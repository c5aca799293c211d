package com.rendato.util.net.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * A connection to one web server (host, port, http or https), directly or through a proxy. The
 * socket is opened by the first request and kept open between requests while the server allows.
 * Cookies the server sets are kept here and sent with later requests.
 *
 * Two connections are equal when host, port, proxy host, proxy port and secure are; the
 * HttpConnectionManager keys its maps on that.
 */
public class HttpConnection {

    private String host;
    private int port = -1;
    private String proxyHost;
    private int proxyPort = -1;
    private boolean secure;

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    /** True while a request is being made on this connection. */
    private boolean busy;

    private long lastUsed;
    private boolean reusable = true;

    private final List<HttpConnectionListener> listeners = new ArrayList<HttpConnectionListener>();
    private final List<Cookie> cookies = new ArrayList<Cookie>();

    private String statusText = "Not connected";
    private String serverName;
    /** Whether the last attempt to reach the server succeeded; null before the first. */
    private Boolean reachable;

    public HttpConnection() {
    }

    public HttpConnection(String host, int port) {
        this(null, -1, host, port, false);
    }

    public HttpConnection(String proxyHost, int proxyPort, String host, int port, boolean secure) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.host = host;
        this.port = port;
        this.secure = secure;
    }

    /** A new, unopened connection to the same destination, with the other's cookies. */
    public HttpConnection(HttpConnection other) {
        this(other.proxyHost, other.proxyPort, other.host, other.port, other.secure);
        synchronized (other.cookies) {
            cookies.addAll(other.cookies);
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed() {
        lastUsed = System.currentTimeMillis();
    }

    /** A reusable connection goes back to the HttpConnectionManager's pool when closed. */
    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public void addListener(HttpConnectionListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(HttpConnectionListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /** "Connected", "Not connected", or why the last attempt to reach the server failed. */
    public String getStatusText() {
        return statusText;
    }

    /** The Server header of the last response, or null. */
    public String getServerName() {
        return serverName;
    }

    /**
     * The cookie of that name the server set for path (or a path above it), or null.
     */
    public Cookie getCookie(String name, String path) {
        synchronized (cookies) {
            for (Cookie c : cookies) {
                if (c.getName().equals(name) && c.matches(path)) {
                    return c;
                }
            }
        }
        return null;
    }

    public boolean isOpen() {
        Socket s = socket;
        return s != null && !s.isClosed();
    }

    /**
     * Ends the use of this connection: a reusable connection whose socket is still open goes back
     * to the pool of the HttpConnectionManager (when reuse is on); otherwise the socket is closed.
     */
    public void close() {
        if (reusable && isOpen() && HttpConnectionManager.getReuseConnections()) {
            setLastUsed();
            HttpConnectionManager.addReusableConnection(this);
        } else {
            closeSocketAndStreams();
        }
    }

    public synchronized void closeSocketAndStreams() {
        Socket s = socket;
        socket = null;
        in = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        OutputStream o = out;
        if (o == null) {
            throw new IOException("Connection is not open");
        }
        o.write(data, offset, length);
    }

    /**
     * Opens the socket if it is not open; through a proxy, an https connection is tunnelled with
     * CONNECT. The timeout (ms, 0 for none) applies to connecting and to each read.
     */
    synchronized void open(int timeout) throws IOException {
        if (isOpen()) {
            socket.setSoTimeout(timeout);
            return;
        }
        int destPort = port >= 0 ? port : (secure ? 443 : 80);
        Socket s = new Socket();
        try {
            if (proxyHost != null) {
                s.connect(new InetSocketAddress(proxyHost, proxyPort >= 0 ? proxyPort : 80), timeout);
                s.setSoTimeout(timeout);
                if (secure) {
                    tunnel(s, destPort);
                    s = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, host, destPort, true);
                }
            } else {
                s.connect(new InetSocketAddress(host, destPort), timeout);
                if (secure) {
                    s = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, host, destPort, true);
                }
            }
            s.setSoTimeout(timeout);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already failing
            }
            setReachable(false, e.getMessage() != null ? e.getMessage() : e.toString());
            throw e;
        }
        socket = s;
        in = new BufferedInputStream(s.getInputStream());
        out = new BufferedOutputStream(s.getOutputStream());
        setReachable(true, "Connected");
    }

    /** Asks the proxy for a tunnel to host:destPort and reads its answer. */
    private void tunnel(Socket s, int destPort) throws IOException {
        OutputStream o = s.getOutputStream();
        String target = host + ":" + destPort;
        o.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        o.flush();
        InputStream i = s.getInputStream();
        String statusLine = HttpMethod.readLine(i);
        if (statusLine == null || !statusLine.matches("HTTP/\\S+ 200\\b.*")) {
            throw new IOException("Proxy " + proxyHost + " refused tunnel: " + statusLine);
        }
        String line;
        do {
            line = HttpMethod.readLine(i);
        } while (line != null && line.length() > 0);
    }

    InputStream getInputStream() throws IOException {
        InputStream i = in;
        if (i == null) {
            throw new IOException("Connection is not open");
        }
        return i;
    }

    void flush() throws IOException {
        OutputStream o = out;
        if (o == null) {
            throw new IOException("Connection is not open");
        }
        o.flush();
    }

    /** Marks the connection in use, first waiting while another request uses it. */
    synchronized void acquire() throws InterruptedIOException {
        while (busy) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted waiting for " + this);
            }
        }
        busy = true;
    }

    synchronized void release() {
        busy = false;
        setLastUsed();
        notifyAll();
    }

    synchronized boolean isBusy() {
        return busy;
    }

    void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /** Keeps a cookie from a Set-Cookie header, replacing one of the same name and path. */
    void addCookie(Cookie cookie) {
        synchronized (cookies) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie c = cookies.get(i);
                if (c.getName().equals(cookie.getName()) && c.getPath().equals(cookie.getPath())) {
                    cookies.remove(i);
                    break;
                }
            }
            cookies.add(cookie);
        }
    }

    /** The Cookie header value for a request to path, or null if no cookie applies. */
    String getCookieHeader(String path) {
        StringBuilder sb = new StringBuilder();
        synchronized (cookies) {
            for (Cookie c : cookies) {
                if (c.matches(path)) {
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    sb.append(c);
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /**
     * Records the outcome of reaching the server; listeners hear of a failure, and of success
     * after a failure.
     */
    void setReachable(boolean ok, String text) {
        boolean notify;
        synchronized (this) {
            statusText = text;
            notify = ok ? Boolean.FALSE.equals(reachable) : !Boolean.FALSE.equals(reachable);
            reachable = Boolean.valueOf(ok);
        }
        if (notify) {
            HttpConnectionListener[] ls;
            synchronized (listeners) {
                ls = listeners.toArray(new HttpConnectionListener[listeners.size()]);
            }
            for (HttpConnectionListener l : ls) {
                try {
                    l.connectionStatusChange(host, port, text, serverName, ok);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof HttpConnection)) {
            return false;
        }
        HttpConnection o = (HttpConnection) obj;
        return port == o.port && proxyPort == o.proxyPort && secure == o.secure
                && (host == null ? o.host == null : host.equalsIgnoreCase(o.host))
                && (proxyHost == null ? o.proxyHost == null : proxyHost.equalsIgnoreCase(o.proxyHost));
    }

    public int hashCode() {
        int h = host == null ? 0 : host.toLowerCase().hashCode();
        h = h * 31 + port;
        h = h * 31 + (proxyHost == null ? 0 : proxyHost.toLowerCase().hashCode());
        h = h * 31 + proxyPort;
        return h * 2 + (secure ? 1 : 0);
    }

    public String toString() {
        return (secure ? "https://" : "http://") + host + ":" + port
                + (proxyHost != null ? " via " + proxyHost + ":" + proxyPort : "")
                + (isOpen() ? " (open)" : " (closed)");
    }
}
