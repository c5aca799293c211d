package com.rendato.spectrum.app.web.servlet.container;

import java.util.HashMap;
import java.util.Map;

/**
 * Security provider bean of the web container, bound in JNDI as java:comp/env/bean/SecuritySp (a
 * bean with a public no-argument constructor). The authenticator leaves a message for a user whose
 * log-in failed; the log-in page takes it to show it once.
 */
public class SecuritySp {

    private static final Map<String, String> errorMessages = new HashMap<String, String>();

    public SecuritySp() {
    }

    /**
     * A later message for the same user replaces the earlier one.
     */
    public void putErrorMessage(String username, String message) {
        synchronized (errorMessages) {
            errorMessages.put(username, message);
        }
    }
}
