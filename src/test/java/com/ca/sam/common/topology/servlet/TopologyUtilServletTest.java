package com.ca.sam.common.topology.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.topology.ProxyFSV;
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
 * The topology-utility servlet hosted by the server stand-in, asked through the console's request
 * handler: a landscape's handlers answer a ping, an unknown landscape's do not; a manager file the
 * server does not hold is not found.
 */
@Timeout(60)
class TopologyUtilServletTest {

    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer(0, Store.load(new File(TopologyUtilServletTest.class.getResource("/standin/sample-data.xml").toURI())));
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
    void landscapesAnswerPingsAndUnknownOnesDoNot() throws Throwable {
        TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        HandlerPingRes local = handler.pingHandlers(0x10000000000000L);
        assertTrue(handler.isOK());
        assertTrue(local.isSuccess());
        assertEquals("Landscape Local (0x10000000000000) answered", local.getMsgTrace().get(0));
        assertTrue(local.getMsgTrace().get(1).startsWith("Request processing time: "), local.getMsgTrace().toString());

        HandlerPingRes unknown = handler.pingHandlers(0x30000000000000L);
        assertTrue(handler.isOK());
        assertFalse(unknown.isSuccess());
        assertEquals("No landscape 0x30000000000000", unknown.getMsgTrace().get(0));

        assertEquals(Boolean.FALSE, handler.getFile(0x10000000000000L, ProxyFSV.SamMgrDir.IMAGES, "").getSuccess());
    }
}
