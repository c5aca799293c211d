/*
 * Starts StandInServer on a port it picks, with a store loaded from a temporary XML file, and
 * points HttpMethod's URL base and the default Authenticator at it for the whole class. Each
 * request goes through EventManagementUtil.getEventData, which hands its EventResult to a
 * callback; send turns that into a blocking call. The test lists the connectors, deploys a policy
 * and reads it back, sends a request carrying a File, and asks for a policy that was never saved.
 */
package com.ca.sam.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ca.sam.client.event.EventManagementUtil;
import com.rendato.util.net.http.Authenticator;
import com.rendato.util.net.http.HttpMethod;

import java.io.File;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The event-management servlet, hosted by the server stand-in, answers the console's event
 * requests through its EventUtil: the connectors of the store, a policy saved and listed, and a
 * policy that was never saved.
 */
@Timeout(60)
class EventManagementServletTest {

    /**
     * Sent as the domain of every request; it equals the landscape id in the data file.
     */
    static final long DOMAIN = 0x10000000000000L;

    @TempDir
    static Path dir;

    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        Path data = dir.resolve("data.xml");
        Files.write(data, Arrays.asList("<standin-data>",
            "  <group name=\"Operators\" privileges=\"common:Operator\"/>",
            "  <user name=\"ops\" password=\"ops-pw\" group=\"Operators\"/>",
            "  <landscape id=\"0x10000000000000\" name=\"Local\" primary=\"true\"/>",
            "  <connector DataSource=\"syslog\" MdrProduct=\"Syslog\" MdrProdInstance=\"local\" HostName=\"web01\"/>",
            "  <connector DataSource=\"snmp\" MdrProduct=\"SNMP\" MdrProdInstance=\"traps\" HostName=\"db01\"/>",
            "</standin-data>"), StandardCharsets.UTF_8);
        // Port 0 lets the server choose a free port, which getPort then reports.
        server = new StandInServer(0, Store.load(data.toFile()));
        server.start();
        // The base ends in /sam/, so paths such as event/getAllConnectors resolve beneath it.
        HttpMethod.setURLBase(new URL("http://127.0.0.1:" + server.getPort() + "/sam/"));
        // Credentials of the ops user, who belongs to the Operators group in the data file.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("ops", "ops-pw".toCharArray());
            }
        });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** Sends the request as the console's panels do and waits for the result they get. */
    private static EventResult send(String path, HashMap<String, String> policy) throws Exception {
        // The callback only adds to this one-slot queue; poll waits up to 20 seconds, and a null
        // result fails with the request path as the message.
        BlockingQueue<EventResult> results = new ArrayBlockingQueue<EventResult>(1);
        EventRequest request = new EventRequest();
        request.domainID = DOMAIN;
        if (policy != null)
            request.putMap(policy);
        EventManagementUtil.getEventData(request, path, results::add);
        EventResult result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(result, path);
        return result;
    }

    private static HashMap<String, String> policy(String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(EventUtil.DEPLOYNAME, name);
        return map;
    }

    @Test
    void eventRequestsAreAnsweredFromTheStore() throws Exception {
        EventResult connectors = send("event/getAllConnectors", null);
        assertEquals(EventUtil.ERROR_CODES.SUCCESS, connectors.errorCode);
        List<String> hosts = new ArrayList<String>();
        for (Object record : connectors.getEventRecords())
            hosts.add(String.valueOf(((EventConnectorRecord) record).getConnMap().get("HostName")));
        // The expected order follows the connector elements in the data file.
        assertEquals(Arrays.asList("web01", "db01"), hosts);

        HashMap<String, String> saved = policy("disk-full");
        saved.put("pattern", "disk .* full");
        assertEquals(EventUtil.ERROR_CODES.SUCCESS, send("event/deployPolicy", saved).errorCode);
        EventResult all = send("event/getAllSavedPolicies", null);
        // A single deploy leaves exactly one saved policy.
        assertEquals(1, all.getEventRecords().size());
        EventResult one = send("event/getSavedPolicy", policy("disk-full"));
        assertEquals("disk .* full", ((PolicyRecord) one.getEventRecords().get(0)).getPolicyMap().get("pattern"));
        // the same request carrying a class that no request uses is refused
        HashMap<String, String> carrying = policy("disk-full");
        ((HashMap) carrying).put("file", new File("disk-full"));
        assertEquals(EventUtil.ERROR_CODES.UNKNOWN_ERROR, send("event/getSavedPolicy", carrying).errorCode);

        // A name that was never deployed gives UNKNOWN_ERROR together with the
        // policy-file-not-found message.
        EventResult missing = send("event/getSavedPolicy", policy("cpu-high"));
        assertEquals(EventUtil.ERROR_CODES.UNKNOWN_ERROR, missing.errorCode);
        assertEquals(EventUtil.ERROR_POLICY_FILE_NOT_FOUND, missing.errorMessage);
    }
}
