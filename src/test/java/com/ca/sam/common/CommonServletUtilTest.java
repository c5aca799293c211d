/*
 * Starts a local HTTP server loaded from sample data and points the HTTP client's URL base at it.
 * Every credential request is answered with fixed credentials. The test then checks that the
 * global-defaults client, obtained through ContextFactory, keeps values per landscape. start must
 * run first because the URL base and the Authenticator are process-wide statics. stop only shuts
 * the server down and leaves both set.
 */
package com.ca.sam.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.util.GlobalDefaultsClient;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.net.http.Authenticator;
import com.rendato.util.net.http.HttpMethod;

import java.io.File;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The common topo-servlet contract behind topo/getGlobalDefault and topo/setGlobalDefault: the
 * console's global-defaults client writes a setting of one landscape and reads it back; another
 * landscape and an unset setting have none.
 */
@Timeout(60)
class CommonServletUtilTest {

    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        // Passes 0 as the port and reads the real one back with getPort for the URL base.
        server = new StandInServer(0, Store.load(new File(CommonServletUtilTest.class.getResource("/standin/sample-data.xml").toURI())));
        server.start();
        HttpMethod.setURLBase(new URL("http://127.0.0.1:" + server.getPort() + "/sam/"));
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("admin", "admin".toCharArray());
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void globalDefaultsAreKeptPerLandscape() throws Exception {
        // registered as the console's sub-application registrations register it
        ContextFactory.registerContextObjects(AbstractGlobalDefaults.ATTRIBUTE_NAME + "=" + GlobalDefaultsClient.class.getName() + ";");
        GlobalDefaults defaults = (GlobalDefaults) ContextFactory.getContextObject(AbstractGlobalDefaults.ATTRIBUTE_NAME,
            AbstractGlobalDefaults.ATTRIBUTE_SCOPE, new DefaultApplicationContext());
        // These are the two landscape values used below; values written for local must not appear
        // for the other.
        long local = 0x10000000000000L;
        GlobalDefaults.ConfParamName report = GlobalDefaults.Report.ReportAutoAddUsers;
        GlobalDefaults.ConfParamName mobile = GlobalDefaults.MaintenanceMode.PropagationFlag;

        assertTrue(defaults.setConfigValue(local, report, "true"));
        assertTrue(defaults.setConfigValue(local, mobile, "off"));
        assertEquals("true", defaults.getConfigValue(local, report));
        assertEquals("off", defaults.getConfigValue(local, mobile));
        // A value set for one landscape reads as null for a different landscape.
        assertNull(defaults.getConfigValue(0x20000000000000L, report));
        // SpectrumFlag was never set for local, so its read is null rather than some default.
        assertNull(defaults.getConfigValue(local, GlobalDefaults.MaintenanceMode.SpectrumFlag));
    }
}
