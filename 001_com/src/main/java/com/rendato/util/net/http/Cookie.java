package com.rendato.util.net.http;

/**
 * A cookie set by a server: a name, a value and the path below which it is sent back.
 */
public class Cookie extends NameValuePair {
    private final String path;

    Cookie(String name, String value, String path) {
        super(name, value);
        this.path = path;
    }

    /**
     * Parses a Set-Cookie header value ("name=value; Path=/x; ..."). Attributes other than Path
     * are ignored.
     *
     * @return the cookie, or null if the value has no name=value part
     */
    static Cookie parse(String setCookie) {
        String[] parts = setCookie.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) {
            return null;
        }
        String path = "/";
        for (int i = 1; i < parts.length; i++) {
            String attr = parts[i].trim();
            if (attr.regionMatches(true, 0, "path=", 0, 5) && attr.length() > 5) {
                path = attr.substring(5).trim();
            }
        }
        return new Cookie(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim(), path);
    }

    public String getPath() {
        return path;
    }

    /** Whether the cookie is sent with a request for requestPath. */
    boolean matches(String requestPath) {
        return requestPath == null || requestPath.startsWith(path);
    }
}
