/*
 * Stand-in for SSOImplementation of the host's single sign-on client (com.rendato.spectrum.app.sso),
 * which is not in this repository. A sign-in service is not rebuilt: this one answers from a small
 * user list in the properties file openConnections is given:
 *   sso.users    = name:password,name:password,...  (a certificate signs in the user named by its CN)
 *   sso.cookie   = name of the token cookie (default SSOTOKEN)
 *   sso.failover = true to let the console sign users in itself when the service is down
 *   sso.log      = file for the debug log;  sso.debug = true to write it
 * A successful sign-in gets a random token, valid until closeConnections.
 */
package com.rendato.spectrum.app.sso;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class SSOImplementation {

    private final Properties settings = new Properties();
    private final Map<String, String> users = new HashMap<String, String>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean connected;

    /** Reads the settings; a missing file leaves the user list empty. */
    public void openConnections(String configFilePath, String customPath) throws IOException {
        settings.clear();
        users.clear();
        if (configFilePath != null && new java.io.File(configFilePath).isFile()) {
            InputStream in = new FileInputStream(configFilePath);
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        }
        for (String entry : settings.getProperty("sso.users", "").split(",")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                users.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
            }
        }
        connected = true;
    }

    public void closeConnections() {
        connected = false;
        tokens.clear();
    }

    public SSOAuthResult authenticate(String user, String password, HashMap params) {
        if (!connected) {
            return failed(false, "not connected");
        }
        String known = users.get(user);
        if (known == null || password == null || !known.equals(password)) {
            return failed(true, "unknown user or wrong password");
        }
        return signIn(user);
    }

    public SSOAuthResult authenticateWithSession(String token, HashMap params) {
        if (!connected) {
            return failed(false, "not connected");
        }
        String user = tokens.get(token);
        if (user == null) {
            return failed(true, "unknown or expired token");
        }
        return new SSOAuthResult(true, true, token, user, "token accepted", null, cookies(token));
    }

    /** The user named by the common name of the first certificate, if the list holds it. */
    public SSOAuthResult authenticateWithCertificate(X509Certificate[] chain, String password, HashMap params) {
        if (!connected) {
            return failed(false, "not connected");
        }
        String cn = null;
        if (chain != null && chain.length > 0) {
            try {
                for (Rdn rdn : new LdapName(chain[0].getSubjectX500Principal().getName()).getRdns()) {
                    if ("CN".equalsIgnoreCase(rdn.getType())) {
                        cn = String.valueOf(rdn.getValue());
                    }
                }
            } catch (InvalidNameException e) {
                cn = null;
            }
        }
        if (cn == null || !users.containsKey(cn)) {
            return failed(true, "certificate user not known");
        }
        return signIn(cn);
    }

    public String getUsernameFromSSOToken(String token, HashMap params) {
        return token == null ? null : tokens.get(token);
    }

    public String getSSOCookieNameToMaintain() {
        return settings.getProperty("sso.cookie", "SSOTOKEN");
    }

    public String getSSOCookieNameToWrite() {
        return getSSOCookieNameToMaintain();
    }

    public boolean getSpectrumFailoverEnabled() {
        return Boolean.parseBoolean(settings.getProperty("sso.failover"));
    }

    public String getLogFile() {
        return settings.getProperty("sso.log");
    }

    public boolean getDebug() {
        return Boolean.parseBoolean(settings.getProperty("sso.debug"));
    }

    private SSOAuthResult signIn(String user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user);
        return new SSOAuthResult(true, true, token, user, "signed in", null, cookies(token));
    }

    private java.util.List<SSOCookie> cookies(String token) {
        return Collections.singletonList(new SSOCookie(getSSOCookieNameToWrite(), token));
    }

    private static SSOAuthResult failed(boolean connected, String why) {
        return new SSOAuthResult(false, connected, null, null, why, why, null);
    }
}
