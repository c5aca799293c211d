/*
 * Stand-in for SSOAuthResult of the host's single sign-on client (com.rendato.spectrum.app.sso),
 * which is not in this repository: the answer of the sign-in service to one authentication.
 */
package com.rendato.spectrum.app.sso;

import java.util.Collections;
import java.util.List;

public class SSOAuthResult {

    private final boolean succeeded;
    private final boolean connected;
    private final String token;
    private final String user;
    private final String description;
    private final String reason;
    private final List<SSOCookie> cookies;

    public SSOAuthResult(boolean succeeded, boolean connected, String token, String user, String description,
            String reason, List<SSOCookie> cookies) {
        this.succeeded = succeeded;
        this.connected = connected;
        this.token = token;
        this.user = user;
        this.description = description;
        this.reason = reason;
        this.cookies = cookies != null ? cookies : Collections.<SSOCookie>emptyList();
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    /** False when the sign-in service could not be reached. */
    public boolean connectedToServer() {
        return connected;
    }

    public String getToken() {
        return token;
    }

    public String getAuthenticatedUser() {
        return user;
    }

    public String getDescription() {
        return description;
    }

    public String getReason() {
        return reason;
    }

    /** The cookies to write; empty unless the authentication succeeded. */
    public List<SSOCookie> getCookies() {
        return cookies;
    }
}
