/*
 * Starts one StandInServer for the whole class, with a temporary catalina.home that holds the sam
 * web application's lockout settings and sign-in properties, then drives it over plain HTTP.
 * Requests are built by the get helpers, which add an optional Basic Authorization header and an
 * optional Cookie header. Responses are read through body, which requires status 200 before
 * reading. Both tests run against the same server instance, so the users' sign-in state is shared
 * between them.
 */
package com.rendato.tomcat.authenticator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import standin.server.StandInServer;
import standin.server.Store;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The authenticator valve on the server stand-in's web application, started with its sign-in option
 * (-Dstandin.sso): Basic log-in through the sign-in service, then the service's token (cookie or URL
 * parameter) in place of the password; a wrong password is refused, and after the failures
 * eem-config.xml allows the user is locked out even with the right one.
 */
@Timeout(60)
class ExternalSSOAuthTest {

    @TempDir
    static Path home;

    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        // Set before the server is created, so that it points at the temporary directory holding
        // webapps/sam.
        System.setProperty("catalina.home", home.toString());
        Path webapp = home.resolve("webapps/sam");
        Files.createDirectories(webapp.resolve("WEB-INF"));
        // The failure count of 3 matches the three wrong guesses in wrongPasswordsLockTheUserOut,
        // so the fourth attempt falls inside the lockout.
        Files.write(webapp.resolve("eem-config.xml"), Arrays.asList("<eem-config>", "  <userPwFailureCount>3</userPwFailureCount>",
            "  <userLockoutTime>300</userLockoutTime>", "</eem-config>"), StandardCharsets.UTF_8);
        // The cookie name SSOTOKEN is what basicLogInGivesATokenThatLogsInAfterwards parses from
        // Set-Cookie; sso.users lists name:password pairs for both tests.
        Files.write(webapp.resolve("WEB-INF/sso.properties"), Arrays.asList("sso.enabled=true", "sso.cookie=SSOTOKEN",
            "sso.users=admin:admin,operator:operator"), StandardCharsets.ISO_8859_1);
        // Cleared again in stop, so later test classes in the same JVM do not start a server with
        // this option; catalina.home is left set.
        System.setProperty("standin.sso", webapp.toString());
        // Port 0 lets the server take any free port, which get reads back through getPort.
        server = new StandInServer(0, Store.load(new File(ExternalSSOAuthTest.class.getResource("/standin/sample-data.xml").toURI())));
        server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        System.clearProperty("standin.sso");
    }

    /**
     * Only configures the connection; nothing is sent until getResponseCode or getInputStream is
     * called. A null query adds no '?', a null user sends no Authorization header, and user and
     * password are joined with ':' before Base64, so admin/admin becomes "Basic YWRtaW46YWRtaW4=".
     */
    private static HttpURLConnection get(String page, String query, String user, String password, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/sam/" + page
            + (query == null ? "" : "?" + query)).openConnection();
        if (user != null)
            c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        return c;
    }

    /**
     * Every page except the client-error page goes through index.jsp.
     */
    private static HttpURLConnection get(String query, String user, String password, String cookie) throws IOException {
        return get("index.jsp", query, user, password, cookie);
    }

    private static String body(HttpURLConnection c) throws IOException {
        // Checking the status first makes a refused request fail with its code, rather than with
        // the IOException that HttpURLConnection's getInputStream throws on an error status.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void basicLogInGivesATokenThatLogsInAfterwards() throws Exception {
        HttpURLConnection none = get(null, null, null, null);
        assertEquals(401, none.getResponseCode());
        // No credentials and no token give the Basic challenge for realm sam.
        assertEquals("Basic realm=\"sam\"", none.getHeaderField("WWW-Authenticate"));
        // The client-error page answers 200 without credentials and echoes the user parameter.
        assertEquals("User x could not be authenticated.", body(get("console/client-error.jsp", "user=x", null, null, null)));

        HttpURLConnection basic = get(null, "admin", "admin", null);
        assertEquals("OK", body(basic));
        String cookie = basic.getHeaderField("Set-Cookie");
        assertNotNull(cookie);
        assertTrue(cookie.startsWith("SSOTOKEN="), cookie);
        // The token is the text between "SSOTOKEN=" and the first ';', so "SSOTOKEN=abc; Path=/"
        // gives "abc".
        String token = cookie.substring("SSOTOKEN=".length()).split(";")[0];

        // The token alone is enough, first as a cookie and then as a URL parameter, with no Basic
        // header.
        assertEquals("OK", body(get(null, null, null, "SSOTOKEN=" + token)));
        assertEquals("OK", body(get("SSOTOKEN=" + token, null, null, null)));
        // An unknown token value is refused, just as a request with nothing at all.
        assertEquals(401, get(null, null, null, "SSOTOKEN=forged").getResponseCode());
    }

    @Test
    void wrongPasswordsLockTheUserOut() throws Exception {
        // Three wrong passwords in a row use up the failure count set in eem-config.xml.
        assertEquals(401, get(null, "operator", "guess-1", null).getResponseCode());
        assertEquals(401, get(null, "operator", "guess-2", null).getResponseCode());
        assertEquals(401, get(null, "operator", "guess-3", null).getResponseCode());
        // The right password is now refused as well.
        assertEquals(401, get(null, "operator", "operator", null).getResponseCode());
        // The lockout applies to one user only, so admin still signs in.
        assertEquals("OK", body(get(null, "admin", "admin", null)));
    }
}
