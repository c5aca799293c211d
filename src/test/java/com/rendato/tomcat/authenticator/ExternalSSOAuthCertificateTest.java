/*
 * Starts an embedded Tomcat on a free loopback HTTPS port, with the ExternalSSOAuth valve on
 * context /sam. The context sits behind a Basic login and a constraint covering every path, backed
 * by the UserDirectory realm. start() makes every key and certificate with keytool in a temporary
 * directory, writes the valve's property files and only then starts the server. The order matters:
 * an authority's certificate must exist before it issues others, and the revoked card must exist
 * before its serial number goes into the revocation list. Each test opens a fresh TLS connection
 * presenting the card in a named PKCS12 store, or none, and reads the user name the whoami servlet
 * echoes.
 */
package com.rendato.tomcat.authenticator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.rendato.util.cac.CACInfoContainer;

/**
 * Smart-card (CAC) log-in through the authenticator valve over HTTPS: the client certificate is
 * checked against the trusted issuers of conf/ssa.jks and the revocation list of the CRL directory,
 * and the user is the EDIPI the rule cuts from its common name. A revoked certificate, one from an
 * unknown issuer, a self-made one and a request without a certificate are refused. Without CAC, a
 * Basic log-in that comes with a client certificate signs in the certificate's user. The
 * certificates are made here with keytool.
 */
@Timeout(120)
class ExternalSSOAuthCertificateTest {

    /**
     * Shared by all tests; it serves as catalina.home, Tomcat's base directory and keytool's
     * working directory, so relative store names resolve here.
     */
    @TempDir
    static Path home;

    static Tomcat tomcat;

    /** The host's user directory: the EDIPIs of the card holders. */
    static class UserDirectory extends RealmBase {
        @Override
        @SuppressWarnings("deprecation")
        protected String getName() {
            return "UserDirectory";
        }

        @Override
        protected String getPassword(String username) {
            return null;
        }

        @Override
        protected Principal getPrincipal(String username) {
            return new GenericPrincipal(username, null, Collections.singletonList("operator"));
        }

        @Override
        public Principal authenticate(String username, String credentials) {
            // The three card numbers plus one full certificate common name; credentials are
            // ignored, so any password signs in a listed name.
            return Arrays.asList("1234567890", "2345678901", "3456789012", "DOE.JOHN.1234567890").contains(username) ? getPrincipal(username) : null;
        }
    }

    /**
     * Output is read to the end before waitFor, so keytool cannot block on a full pipe; a nonzero
     * exit fails the test with keytool's output as the message.
     */
    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-storepass", "changeit", "-keypass", "changeit", "-noprompt"));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
    }

    /** A key pair in <alias>.p12 whose certificate the CA of ca.p12 issued, with the CA's certificate. */
    private static void issue(String ca, String alias, String dname, String... ext) throws Exception {
        keytool("-genkeypair", "-keystore", alias + ".p12", "-alias", alias, "-keyalg", "RSA", "-dname", dname);
        keytool("-certreq", "-keystore", alias + ".p12", "-alias", alias, "-file", alias + ".csr");
        List<String> gencert = new ArrayList<>(Arrays.asList("-gencert", "-keystore", ca + ".p12", "-alias", ca, "-infile", alias + ".csr",
            "-outfile", alias + ".cer"));
        gencert.addAll(Arrays.asList(ext));
        keytool(gencert.toArray(new String[0]));
        // The authority's certificate goes in first, because keytool only accepts the issued
        // certificate as a reply to the key entry when it can chain it to a certificate it already
        // holds.
        keytool("-importcert", "-keystore", alias + ".p12", "-alias", ca, "-file", ca + ".cer");
        keytool("-importcert", "-keystore", alias + ".p12", "-alias", alias, "-file", alias + ".cer");
    }

    private static void authority(String alias, String dname) throws Exception {
        // "bc:c" marks the certificate as an authority, so certificates it signs chain to it as
        // their issuer.
        keytool("-genkeypair", "-keystore", alias + ".p12", "-alias", alias, "-keyalg", "RSA", "-dname", dname, "-ext", "bc:c");
        keytool("-exportcert", "-keystore", alias + ".p12", "-alias", alias, "-file", alias + ".cer");
    }

    @BeforeAll
    static void start() throws Exception {
        // Sets catalina.home to the temporary directory before anything reads it.
        System.setProperty("catalina.home", home.toString());
        authority("ca", "CN=Card Authority");
        authority("other", "CN=Other Authority");
        Files.createDirectories(home.resolve("conf"));
        // Only the "ca" authority goes in here; the client side also loads this store to trust the
        // server certificate, which "ca" issues.
        keytool("-importcert", "-keystore", "conf/ssa.jks", "-alias", "ca", "-file", "ca.cer");
        // the issuers whose cards the handshake asks for
        keytool("-importcert", "-keystore", "issuers.p12", "-alias", "ca", "-file", "ca.cer");
        keytool("-importcert", "-keystore", "issuers.p12", "-alias", "other", "-file", "other.cer");
        issue("ca", "server", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1");
        issue("ca", "doe", "CN=DOE.JOHN.1234567890");
        issue("ca", "roe", "CN=ROE.JANE.2345678901");
        // Issued by "other", which is not in conf/ssa.jks, so its card is valid TLS but unknown to
        // the valve.
        issue("other", "smith", "CN=SMITH.ANN.3456789012");
        // Self-signed; it goes into issuers.p12 only so the handshake lets it through to the
        // valve.
        keytool("-genkeypair", "-keystore", "self.p12", "-alias", "self", "-keyalg", "RSA", "-dname", "CN=SELF.MADE.3456789012");
        keytool("-exportcert", "-keystore", "self.p12", "-alias", "self", "-file", "self.cer");
        keytool("-importcert", "-keystore", "issuers.p12", "-alias", "self", "-file", "self.cer");
        X509Certificate roe;
        try (InputStream in = Files.newInputStream(home.resolve("roe.cer"))) {
            roe = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        Files.createDirectories(home.resolve("crl"));
        // A revocation list signed by "ca" naming the roe card's serial number.
        keytool("-gencrl", "-keystore", "ca.p12", "-alias", "ca", "-id", roe.getSerialNumber().toString(), "-file", "crl/ca.crl");

        Path webapp = home.resolve("webapps/sam");
        Files.createDirectories(webapp.resolve("WEB-INF"));
        Files.write(webapp.resolve("WEB-INF/sso.properties"), Arrays.asList("sso.enabled=true",
            "sso.users=1234567890:spectrum,2345678901:spectrum,3456789012:spectrum,DOE.JOHN.1234567890:unused"), StandardCharsets.ISO_8859_1);
        // The Java literal writes two backslashes before the dot and before d into the file. The
        // rule is meant to cut the trailing ten digits after the last dot, as the login test
        // shows: common name DOE.JOHN.1234567890 signs in as 1234567890.
        Files.write(webapp.resolve("WEB-INF/cac.properties"), Arrays.asList("cac.enabled=true", "crl.enabled=true",
            "crl.dir=" + home.resolve("crl").toString().replace("\\", "/"), "ldap.edipiRule=\\\\.(\\\\d{10})$"), StandardCharsets.ISO_8859_1);

        tomcat = new Tomcat();
        tomcat.setBaseDir(home.toString());
        Connector https = new Connector("HTTP/1.1");
        // Port 0 lets the system pick a free port; requests read it back through getLocalPort.
        https.setPort(0);
        https.setScheme("https");
        https.setSecure(true);
        https.setProperty("address", "127.0.0.1");
        https.setProperty("SSLEnabled", "true");
        SSLHostConfig ssl = new SSLHostConfig();
        // the valve, not the handshake, decides which certificates it trusts
        ssl.setCertificateVerification("optionalNoCA");
        ssl.setTruststoreFile(home.resolve("issuers.p12").toString());
        ssl.setTruststorePassword("changeit");
        SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
        certificate.setCertificateKeystoreFile(home.resolve("server.p12").toString());
        certificate.setCertificateKeystorePassword("changeit");
        certificate.setCertificateKeyAlias("server");
        ssl.addCertificate(certificate);
        https.addSslHostConfig(ssl);
        tomcat.setConnector(https);

        Context ctx = tomcat.addContext("/sam", webapp.toString());
        ctx.setLoginConfig(new LoginConfig("BASIC", "sam", null, null));
        UserDirectory users = new UserDirectory();
        // With "authOnly", any authenticated user satisfies the "*" role of the constraint below.
        users.setAllRolesMode("authOnly");
        ctx.setRealm(users);
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.setAuthConstraint(true);
        constraint.addAuthRole("*");
        SecurityCollection all = new SecurityCollection();
        all.addPattern("/*");
        constraint.addCollection(all);
        ctx.addConstraint(constraint);
        // Every request to /sam passes through the valve in the context pipeline.
        ctx.getPipeline().addValve(new ExternalSSOAuth());
        Tomcat.addServlet(ctx, "whoami", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print(req.getRemoteUser());
            }
        });
        ctx.addServletMappingDecoded("/whoami", "whoami");
        // the host's page for refused cards
        Tomcat.addServlet(ctx, "cac401", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print("card refused");
            }
        });
        // The refusal tests expect this servlet's text in the body of each 401 response.
        ctx.addServletMappingDecoded("/WEB-INF/cac/cac401.jsp", "cac401");
        tomcat.start();
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    /** A request to the protected page over HTTPS, with the card of the given key store or none. */
    private static HttpsURLConnection get(String card, String cookie) throws Exception {
        return get(card, cookie, null);
    }

    /**
     * A new SSLContext for each request, so no TLS session or client key carries over from one
     * card to the next.
     */
    private static HttpsURLConnection get(String card, String cookie, String basic) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // With no card the key managers stay unused, since null is passed to init below and no
        // client certificate is sent.
        if (card != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(home.resolve(card + ".p12"))) {
                ks.load(in, "changeit".toCharArray());
            }
            keys.init(ks, "changeit".toCharArray());
        }
        // Loaded as PKCS12 whatever its extension, since that is the store type keytool creates by
        // default.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home.resolve("conf/ssa.jks"))) {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(card != null ? keys.getKeyManagers() : null, trust.getTrustManagers(), null);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/sam/whoami")
            .openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        if (basic != null)
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(basic.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    private static String body(HttpsURLConnection c) throws IOException {
        // Responses from 400 up carry their body on the error stream, not the input stream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void aValidCardLogsInItsHolder() throws Exception {
        HttpsURLConnection doe = get("doe", null);
        assertEquals(200, doe.getResponseCode());
        assertEquals("1234567890", body(doe));
        String cookie = doe.getHeaderField("Set-Cookie");
        assertTrue(cookie != null && cookie.startsWith("SSOTOKEN="), cookie);

        // with CAC every request needs the card: the card, now among the validated ones, and the token
        HttpsURLConnection again = get("doe", cookie.split(";")[0]);
        assertEquals("1234567890", body(again));
    }

    @Test
    void revokedUnknownAndMissingCardsAreRefused() throws Exception {
        // roe is revoked, smith comes from an issuer outside conf/ssa.jks, self is self-made, and
        // null sends no card.
        for (String card : new String[] {"roe", "smith", "self", null}) {
            HttpsURLConnection c = get(card, null);
            assertEquals(401, c.getResponseCode(), String.valueOf(card));
            assertEquals("card refused", body(c), String.valueOf(card));
        }
    }

    @Test
    void withoutCACABasicLogInWithACertificateSignsInTheCertificatesUser() throws Exception {
        // as the valve starts on a host whose CAC settings are off
        CACInfoContainer.setCACEnabled(false);
        try {
            HttpsURLConnection doe = get("doe", null, "someone:any");
            // The Basic user name is replaced by the certificate's full common name, not the card
            // number the rule would cut.
            assertEquals("DOE.JOHN.1234567890", body(doe));
            // A card from the unknown issuer is refused even with a Basic log-in.
            assertEquals(401, get("smith", null, "someone:any").getResponseCode());
        } finally {
            CACInfoContainer.setCACEnabled(true);
        }
    }
}
