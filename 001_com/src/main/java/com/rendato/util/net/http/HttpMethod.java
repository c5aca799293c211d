package com.rendato.util.net.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP/1.1 request and its response, made on an HttpConnection. execute writes the request,
 * reads the whole response (so the connection is free again when it returns) and gives the
 * status code; the reason phrase, headers and body are then read from the method.
 *
 * A 401 or 407 answer with a Basic challenge is passed to the default Authenticator; when it
 * gives credentials, the request is made again with them, and they are sent with later requests
 * to the same server or proxy until it refuses them. Cookies the server sets are kept on the
 * connection and sent back.
 */
public abstract class HttpMethod {

    /** The base that relative paths of methods are resolved against. */
    private static volatile URL urlBase;

    /** The Basic credentials last given for a server or proxy, by "host:port". */
    private static final Map<String, String> credentials = new HashMap<String, String>();

    private static final int MAX_AUTH_ATTEMPTS = 3;
    private static final int MAX_REDIRECTS = 5;

    private URL url;
    /** By lower-case name. */
    private final Map<String, Header> requestHeaders = new LinkedHashMap<String, Header>();
    private final List<Header> responseHeaders = new ArrayList<Header>();
    private int statusCode;
    private String statusText;
    private byte[] responseBody;
    private HttpConnection connection;
    private int timeout = 0;
    private boolean followRedirects = true;

    /** Whether the Cookie, Authorization and Proxy-Authorization headers were added here. */
    private boolean autoCookie;
    private boolean autoAuthorization;
    private boolean autoProxyAuthorization;

    protected HttpMethod(URL url) {
        this.url = url;
    }

    public static URL getURLBase() {
        return urlBase;
    }

    public static void setURLBase(URL base) {
        urlBase = base;
    }

    /** Resolves path against the URL base; a full URL is taken as it is. */
    static URL resolve(String path) {
        try {
            URL base = urlBase;
            return base != null ? new URL(base, path) : new URL(path);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid URL: " + path, e);
        }
    }

    /** The request method, such as "GET". */
    public abstract String getName();

    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    public String getPath() {
        String path = url.getPath();
        return path.length() > 0 ? path : "/";
    }

    /** Time in ms to wait for connecting and for each read of the response; 0 waits forever. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The connection of the last execute, or null. */
    public HttpConnection getConnection() {
        return connection;
    }

    public boolean isConnectionOpen() {
        HttpConnection conn = connection;
        return conn != null && conn.isOpen();
    }

    public boolean isHttp11() {
        return true;
    }

    public boolean getFollowRedirects() {
        return followRedirects;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    /** Sets a request header, replacing one of the same name. */
    public void setRequestHeader(Header header) {
        requestHeaders.put(header.getName().toLowerCase(Locale.ENGLISH), header);
    }

    /** The first response header of that name (any case), or null. */
    public Header getResponseHeader(String name) {
        for (Header h : responseHeaders) {
            if (h.getName().equalsIgnoreCase(name)) {
                return h;
            }
        }
        return null;
    }

    /**
     * The reason phrase of the last response; the standard one when the server sent none. Null
     * before a response.
     */
    public String getStatusText() {
        return statusText;
    }

    /** The body of the last response, or null before a response. */
    public InputStream getResponseBodyAsStream() {
        byte[] body = responseBody;
        return body != null ? new ByteArrayInputStream(body) : null;
    }

    /** Clears headers and response so the method can be used for a new request. */
    public void recycle() {
        requestHeaders.clear();
        responseHeaders.clear();
        statusCode = 0;
        statusText = null;
        responseBody = null;
        connection = null;
        autoCookie = false;
        autoAuthorization = false;
        autoProxyAuthorization = false;
    }

    /**
     * Makes the request on the HttpConnectionManager's connection for the URL, or on a pooled
     * connection while that one is busy with another request.
     */
    public int execute() throws IOException, HttpException {
        HttpConnection conn = HttpConnectionManager.getConnection(url);
        if (conn.isBusy()) {
            HttpConnection own = HttpConnectionManager.getNewConnection(url);
            try {
                return execute(own);
            } finally {
                own.close();
            }
        }
        return execute(conn);
    }

    /**
     * Makes the request on conn, waiting while another request uses it.
     *
     * @return the status code
     */
    public int execute(HttpConnection conn) throws IOException, HttpException {
        connection = conn;
        conn.acquire();
        try {
            int authAttempts = 0;
            int proxyAuthAttempts = 0;
            int redirects = 0;
            while (true) {
                exchange(conn);
                if (statusCode == 401 && authAttempts++ < MAX_AUTH_ATTEMPTS && authenticate(conn, false)) {
                    continue;
                }
                if (statusCode == 407 && proxyAuthAttempts++ < MAX_AUTH_ATTEMPTS && authenticate(conn, true)) {
                    continue;
                }
                if (statusCode >= 301 && statusCode <= 307 && statusCode != 304 && statusCode != 305
                        && getFollowRedirects() && redirects++ < MAX_REDIRECTS && redirect(conn)) {
                    continue;
                }
                return statusCode;
            }
        } finally {
            conn.release();
        }
    }

    /**
     * One request and response. A kept-alive socket the server has meanwhile closed is opened
     * again and the request repeated once.
     */
    private void exchange(HttpConnection conn) throws IOException, HttpException {
        boolean reused = conn.isOpen();
        try {
            try {
                attempt(conn);
            } catch (SocketException | HttpRecoverableException e) {
                if (!reused) {
                    throw e;
                }
                conn.closeSocketAndStreams();
                if (HttpLog.modDebugOn()) {
                    HttpLog.log("Kept-alive connection closed by server, retrying: " + conn);
                }
                attempt(conn);
            }
        } catch (IOException e) {
            conn.closeSocketAndStreams();
            conn.setReachable(false, e.getMessage() != null ? e.getMessage() : e.toString());
            throw e;
        } catch (HttpException e) {
            conn.closeSocketAndStreams();
            throw e;
        }
    }

    private void attempt(HttpConnection conn) throws IOException, HttpException {
        conn.open(timeout);
        writeRequest(conn);
        readResponse(conn);
    }

    private void writeRequest(HttpConnection conn) throws IOException, HttpException {
        addRequestHeaders(conn);
        StringBuilder sb = new StringBuilder(256);
        sb.append(getName()).append(' ').append(requestURI(conn)).append(" HTTP/1.1\r\n");
        for (Header h : requestHeaders.values()) {
            sb.append(h).append("\r\n");
        }
        sb.append("\r\n");
        if (HttpLog.modDebugOn()) {
            HttpLog.log("Request on " + conn + ":\n" + sb);
        }
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        conn.write(head, 0, head.length);
        writeRequestBody(conn);
        conn.flush();
    }

    /** The request target: the path and query, or the whole URL for a plain proxy. */
    private String requestURI(HttpConnection conn) {
        String file = url.getFile();
        if (file.length() == 0) {
            file = "/";
        }
        if (conn.getProxyHost() != null && !conn.isSecure()) {
            return url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "") + file;
        }
        return file;
    }

    /**
     * Sets the headers of the request: Host, Content-Length (except for GET), and, unless set by
     * the caller, the connection's cookies and accepted credentials.
     */
    protected void addRequestHeaders(HttpConnection conn) throws IOException, HttpException {
        setRequestHeader(new Header("Host", url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "")));
        if (!"GET".equals(getName())) {
            int length = getRequestContentLength();
            if (length >= 0) {
                setRequestHeader(new Header("Content-Length", Integer.toString(length)));
            }
        }
        autoCookie = autoHeader("Cookie", conn.getCookieHeader(getPath()), autoCookie);
        autoAuthorization = autoHeader("Authorization", cachedCredentials(destinationKey(conn)), autoAuthorization);
        if (conn.getProxyHost() != null && !conn.isSecure()) {
            autoProxyAuthorization = autoHeader("Proxy-Authorization", cachedCredentials(proxyKey(conn)),
                    autoProxyAuthorization);
        }
    }

    /**
     * Sets an automatic header unless the caller set one; one set automatically before is
     * replaced.
     *
     * @return whether the header is now set automatically
     */
    private boolean autoHeader(String name, String value, boolean wasAuto) {
        String key = name.toLowerCase(Locale.ENGLISH);
        if (wasAuto) {
            requestHeaders.remove(key);
        }
        if (value != null && !requestHeaders.containsKey(key)) {
            setRequestHeader(new Header(name, value));
            return true;
        }
        return false;
    }

    /** Writes the request body, if any, to conn; there is none here. */
    protected boolean writeRequestBody(HttpConnection conn) throws IOException, HttpException {
        return true;
    }

    /** The length of the request body; none here. */
    protected int getRequestContentLength() {
        return 0;
    }

    private void readResponse(HttpConnection conn) throws IOException, HttpException {
        InputStream in = conn.getInputStream();
        String version;
        do {
            String line = readLine(in);
            if (line == null) {
                throw new HttpRecoverableException("Server closed the connection without a response");
            }
            version = parseStatusLine(line);
            readHeaders(in);
        } while (statusCode >= 100 && statusCode < 200);

        String connectionHeader = headerValue("Connection");
        boolean keepAlive = version.equals("HTTP/1.0")
                ? connectionHeader != null && connectionHeader.toLowerCase(Locale.ENGLISH).contains("keep-alive")
                : connectionHeader == null || !connectionHeader.toLowerCase(Locale.ENGLISH).contains("close");
        String transferEncoding = headerValue("Transfer-Encoding");
        String contentLength = headerValue("Content-Length");
        if ("HEAD".equals(getName()) || statusCode == 204 || statusCode == 304) {
            responseBody = new byte[0];
        } else if (transferEncoding != null && transferEncoding.toLowerCase(Locale.ENGLISH).contains("chunked")) {
            responseBody = readChunked(in);
        } else if (contentLength != null) {
            try {
                responseBody = readFully(in, Integer.parseInt(contentLength.trim()));
            } catch (NumberFormatException e) {
                throw new HttpException("Invalid Content-Length: " + contentLength);
            }
        } else {
            responseBody = readToEnd(in);
            keepAlive = false;
        }

        for (Header h : responseHeaders) {
            if (h.getName().equalsIgnoreCase("Set-Cookie")) {
                Cookie cookie = Cookie.parse(h.getValue());
                if (cookie != null) {
                    conn.addCookie(cookie);
                }
            }
        }
        Header server = getResponseHeader("Server");
        if (server != null) {
            conn.setServerName(server.getValue());
        }
        if (HttpLog.modDebugOn()) {
            HttpLog.log("Response on " + conn + ": " + statusCode + " " + statusText + ", " + responseBody.length
                    + " bytes, keep-alive " + keepAlive);
        }
        if (!keepAlive) {
            conn.closeSocketAndStreams();
        }
    }

    /** Reads "HTTP/1.1 404 Not Found" into the status; returns the version. */
    private String parseStatusLine(String line) throws HttpException {
        String[] parts = line.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            throw new HttpException("Invalid status line: " + line);
        }
        try {
            statusCode = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            throw new HttpException("Invalid status line: " + line);
        }
        String reason = parts.length > 2 ? parts[2].trim() : "";
        if (reason.length() == 0) {
            reason = HttpStatus.getStatusText(statusCode);
        }
        statusText = reason != null ? reason : "";
        return parts[0];
    }

    private void readHeaders(InputStream in) throws IOException, HttpException {
        responseHeaders.clear();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new HttpException("Invalid header: " + line);
            }
            responseHeaders.add(new Header(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
        }
        if (line == null) {
            throw new HttpException("Connection closed within the response headers");
        }
    }

    private String headerValue(String name) {
        Header h = getResponseHeader(name);
        return h != null ? h.getValue() : null;
    }

    private static byte[] readChunked(InputStream in) throws IOException, HttpException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String line = readLine(in);
            if (line == null) {
                throw new HttpException("Connection closed within a chunked body");
            }
            int semi = line.indexOf(';');
            int size;
            try {
                size = Integer.parseInt((semi >= 0 ? line.substring(0, semi) : line).trim(), 16);
            } catch (NumberFormatException e) {
                throw new HttpException("Invalid chunk size: " + line);
            }
            if (size == 0) {
                // trailer lines end with an empty line
                while ((line = readLine(in)) != null && line.length() > 0) {
                    // trailers are not used
                }
                return body.toByteArray();
            }
            body.write(readFully(in, size));
            readLine(in);
        }
    }

    private static byte[] readFully(InputStream in, int length) throws IOException, HttpException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(data, off, length - off);
            if (n < 0) {
                throw new HttpException("Connection closed after " + off + " of " + length + " body bytes");
            }
            off += n;
        }
        return data;
    }

    private static byte[] readToEnd(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            body.write(buf, 0, n);
        }
        return body.toByteArray();
    }

    /** Reads a line ended by LF (a CR before it is dropped); null at the end of the stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.write(c);
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }

    /**
     * Asks the default Authenticator for credentials for a Basic challenge of the last response.
     *
     * @return true when credentials were given, to be sent with the repeated request
     */
    private boolean authenticate(HttpConnection conn, boolean proxy) {
        String challenge = headerValue(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
        if (challenge == null || !challenge.regionMatches(true, 0, "Basic", 0, 5)) {
            return false;
        }
        String realm = null;
        int r = challenge.toLowerCase(Locale.ENGLISH).indexOf("realm=");
        if (r >= 0) {
            realm = challenge.substring(r + 6).trim();
            if (realm.startsWith("\"")) {
                int end = realm.indexOf('"', 1);
                realm = realm.substring(1, end > 0 ? end : realm.length());
            }
        }
        String key = proxy ? proxyKey(conn) : destinationKey(conn);
        synchronized (credentials) {
            credentials.remove(key);
        }
        PasswordAuthentication pa = Authenticator.requestPasswordAuthentication(realm, proxy);
        if (pa == null) {
            return false;
        }
        String value = "Basic " + Base64.getEncoder().encodeToString(
                (pa.getUserName() + ":" + new String(pa.getPassword())).getBytes(StandardCharsets.UTF_8));
        synchronized (credentials) {
            credentials.put(key, value);
        }
        // credentials the caller set were refused; the accepted ones are added from now on
        requestHeaders.remove(proxy ? "proxy-authorization" : "authorization");
        if (proxy) {
            autoProxyAuthorization = false;
        } else {
            autoAuthorization = false;
        }
        return true;
    }

    /** Follows a redirect that stays on the connection's server. */
    private boolean redirect(HttpConnection conn) {
        String location = headerValue("Location");
        if (location == null) {
            return false;
        }
        try {
            URL target = new URL(url, location);
            if (!target.getHost().equalsIgnoreCase(url.getHost()) || target.getPort() != url.getPort()
                    || !target.getProtocol().equals(url.getProtocol())) {
                return false;
            }
            url = target;
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private static String cachedCredentials(String key) {
        synchronized (credentials) {
            return credentials.get(key);
        }
    }

    private static String destinationKey(HttpConnection conn) {
        return conn.getHost() + ":" + conn.getPort();
    }

    private static String proxyKey(HttpConnection conn) {
        return "proxy " + conn.getProxyHost() + ":" + conn.getProxyPort();
    }
}
