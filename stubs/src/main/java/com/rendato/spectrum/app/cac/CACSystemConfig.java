/*
 * Stand-in for CACSystemConfig of the host's smart-card (CAC) sign-in support
 * (com.rendato.spectrum.app.cac), which is not in this repository. Reads the settings from a
 * properties file named by the context parameter com.rendato.spectrum.cac.config (default
 * /WEB-INF/cac.properties); with no file, CAC sign-in is off. Keys: cac.enabled, crl.enabled,
 * crl.dp, crl.dir, crl.url, crl.pollInterval (minutes), ocsp.enabled, ocsp.aia, ocsp.url,
 * ocsp.certAlias, truststore.password, ldap.edipiField, ldap.edipiRule.
 * Text settings that are not set are the empty string "".
 */
package com.rendato.spectrum.app.cac;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.servlet.ServletContext;

public final class CACSystemConfig {

    public static final String CONFIG_PARAMETER = "com.rendato.spectrum.cac.config";

    private static CACSystemConfig instance;

    private final Properties settings = new Properties();

    private CACSystemConfig(ServletContext context) {
        String location = context.getInitParameter(CONFIG_PARAMETER);
        InputStream in = context.getResourceAsStream(location != null ? location : "/WEB-INF/cac.properties");
        if (in != null) {
            try {
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                settings.clear();
            }
        }
    }

    public static synchronized CACSystemConfig getInstance(ServletContext context) {
        if (instance == null) {
            instance = new CACSystemConfig(context);
        }
        return instance;
    }

    /**
     * The value of the named field of the certificate's subject (CN when no field is named), cut
     * down by the rule: the first group of its first match, or the whole match if it has no group;
     * null if the rule does not match.
     */
    public static String extractEDIPIValue(X509Certificate cert, String field, String rule) {
        String value = null;
        String wanted = field == null || field.length() == 0 ? "CN" : field;
        try {
            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                if (wanted.equalsIgnoreCase(rdn.getType())) {
                    value = String.valueOf(rdn.getValue());
                }
            }
        } catch (InvalidNameException e) {
            return null;
        }
        if (value == null || rule == null || rule.length() == 0) {
            return value;
        }
        Matcher m = Pattern.compile(rule).matcher(value);
        if (!m.find()) {
            return null;
        }
        return m.groupCount() > 0 ? m.group(1) : m.group();
    }

    public boolean getCACEnabled() {
        return flag("cac.enabled");
    }

    public boolean getCRLEnabled() {
        return flag("crl.enabled");
    }

    public boolean getCRLDP() {
        return flag("crl.dp");
    }

    public boolean getOCSPEnabled() {
        return flag("ocsp.enabled");
    }

    public boolean getOCSPAIA() {
        return flag("ocsp.aia");
    }

    public String getCRLDir() {
        return text("crl.dir");
    }

    public String getCRLURL() {
        return text("crl.url");
    }

    /** Minutes between reloads of the CRL directory; 0 loads it once. */
    public int getCRLPollInt() {
        try {
            return Integer.parseInt(text("crl.pollInterval").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getOCSPURL() {
        return text("ocsp.url");
    }

    public String getOCSPCertAlias() {
        return settings.getProperty("ocsp.certAlias");
    }

    /** Null when not set. */
    public String getTrustKeystorePass() {
        return settings.getProperty("truststore.password");
    }

    public String getLdapCertEDIPIField() {
        return text("ldap.edipiField");
    }

    public String getLdapEDIPIExtRule() {
        return text("ldap.edipiRule");
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(settings.getProperty(key));
    }

    /** The literal "" when unset, as callers compare with it by reference. */
    private String text(String key) {
        String v = settings.getProperty(key);
        return v == null || v.length() == 0 ? "" : v;
    }
}
