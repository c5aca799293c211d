package com.rendato.util.net.http;

import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Supplies user names and passwords when a web server (401) or proxy (407) asks for them. The
 * application installs one with setDefault and overrides getPasswordAuthentication, which can
 * read what is being asked for through isProxyAuth and getRequestingRealm.
 */
public abstract class Authenticator {

    private static Authenticator theAuthenticator;

    private boolean proxyAuth;
    private String requestingRealm;

    public static synchronized void setDefault(Authenticator a) {
        theAuthenticator = a;
    }

    /**
     * Asks the default authenticator for credentials. One request at a time is passed to it.
     *
     * @return the credentials, or null if there is no authenticator or it gave none
     */
    static PasswordAuthentication requestPasswordAuthentication(String realm, boolean proxy) {
        Authenticator a;
        synchronized (Authenticator.class) {
            a = theAuthenticator;
        }
        if (a == null) {
            return null;
        }
        synchronized (a) {
            a.proxyAuth = proxy;
            a.requestingRealm = realm;
            return a.getPasswordAuthentication();
        }
    }

    /**
     * The user name in an Authorization header the server sent back: the name part of Basic
     * credentials ("Basic base64(name:password)" or "Basic base64(name)"), or the header value
     * itself when it has no Basic scheme.
     *
     * @return the user name, or null if header is null or its Basic credentials cannot be decoded
     */
    public static String processAuthorizationHeader(Header header) {
        if (header == null || header.getValue() == null) {
            return null;
        }
        String value = header.getValue().trim();
        if (!value.regionMatches(true, 0, "Basic ", 0, 6)) {
            return value;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return colon >= 0 ? decoded.substring(0, colon) : decoded;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Overridden to supply credentials; returns null here. */
    protected PasswordAuthentication getPasswordAuthentication() {
        return null;
    }

    /** Whether a proxy, rather than the web server, is asking. */
    protected final boolean isProxyAuth() {
        return proxyAuth;
    }

    /** The realm named by the server's challenge, or null. */
    protected final String getRequestingRealm() {
        return requestingRealm;
    }
}
