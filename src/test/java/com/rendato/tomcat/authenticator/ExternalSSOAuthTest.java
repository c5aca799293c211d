package com.rendato.tomcat.authenticator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The authenticator valve on a web application's protected pages, as Tomcat installs a context's
 * valve: Basic log-in through the sign-in service, then the service's token (cookie or URL
 * parameter) in place of the password; a wrong password is refused, and after the failures
 * eem-config.xml allows the user is locked out even with the right one.
 */
@Timeout(60)
class ExternalSSOAuthTest {

    @TempDir
    static Path home;

    static Tomcat tomcat;

    /** The host's user directory: the valve authorizes the users the sign-in service authenticated. */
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
            return Arrays.asList("alice", "bob").contains(username) ? getPrincipal(username) : null;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("catalina.home", home.toString());
        Path webapp = home.resolve("webapps/sam");
        Files.createDirectories(webapp.resolve("WEB-INF"));
        Files.write(webapp.resolve("eem-config.xml"), Arrays.asList("<eem-config>", "  <userPwFailureCount>3</userPwFailureCount>",
            "  <userLockoutTime>300</userLockoutTime>", "</eem-config>"), StandardCharsets.UTF_8);
        Files.write(webapp.resolve("WEB-INF/sso.properties"), Arrays.asList("sso.enabled=true", "sso.cookie=SSOTOKEN",
            "sso.users=alice:alice-pw,bob:bob-pw"), StandardCharsets.ISO_8859_1);

        tomcat = new Tomcat();
        tomcat.setBaseDir(home.toString());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = tomcat.addContext("/sam", webapp.toString());
        ctx.setLoginConfig(new LoginConfig("BASIC", "sam", null, null));
        UserDirectory users = new UserDirectory();
        users.setAllRolesMode("authOnly");
        ctx.setRealm(users);
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.setAuthConstraint(true);
        constraint.addAuthRole("*");
        SecurityCollection all = new SecurityCollection();
        all.addPattern("/*");
        constraint.addCollection(all);
        ctx.addConstraint(constraint);
        ctx.getPipeline().addValve(new ExternalSSOAuth());
        Tomcat.addServlet(ctx, "whoami", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print(req.getRemoteUser());
            }
        });
        ctx.addServletMappingDecoded("/whoami", "whoami");
        tomcat.start();
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static HttpURLConnection get(String query, String user, String password, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/sam/whoami"
            + (query == null ? "" : "?" + query)).openConnection();
        if (user != null)
            c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        if (cookie != null)
            c.setRequestProperty("Cookie", cookie);
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void basicLogInGivesATokenThatLogsInAfterwards() throws Exception {
        assertEquals(401, get(null, null, null, null).getResponseCode());

        HttpURLConnection basic = get(null, "alice", "alice-pw", null);
        assertEquals("alice", body(basic));
        String cookie = basic.getHeaderField("Set-Cookie");
        assertNotNull(cookie);
        assertTrue(cookie.startsWith("SSOTOKEN="), cookie);
        String token = cookie.substring("SSOTOKEN=".length()).split(";")[0];

        assertEquals("alice", body(get(null, null, null, "SSOTOKEN=" + token)));
        assertEquals("alice", body(get("SSOTOKEN=" + token, null, null, null)));
        assertEquals(401, get(null, null, null, "SSOTOKEN=forged").getResponseCode());
    }

    @Test
    void wrongPasswordsLockTheUserOut() throws Exception {
        assertEquals(401, get(null, "bob", "guess-1", null).getResponseCode());
        assertEquals(401, get(null, "bob", "guess-2", null).getResponseCode());
        assertEquals(401, get(null, "bob", "guess-3", null).getResponseCode());
        assertEquals(401, get(null, "bob", "bob-pw", null).getResponseCode());
    }
}
