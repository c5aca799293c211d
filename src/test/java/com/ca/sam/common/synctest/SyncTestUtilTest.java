/*
 * Sends model sync requests the way the console does, through SyncTestUtil.sendRequest and a
 * ClientUpdatePoller, to a server whose data file holds three models in landscape Local and one in
 * Remote. Each ModelSyncRequest names the data model, an item id the response echoes back, and an
 * action. COUNT returns a number, IDS compares model ids, and CRC compares attribute values. Any
 * difference found marks the response FAILED.
 */
package com.ca.sam.common.synctest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.net.http.Authenticator;
import com.rendato.util.net.http.HttpMethod;

import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The sync test as the console sends it (SyncTestUtil.sendRequest through the poller's server),
 * answered from the server's models: counts per landscape, the models the client lacks or the
 * server lacks, and the models whose attribute values differ; an unknown landscape is an error.
 */
@Timeout(60)
class SyncTestUtilTest {

    /**
     * Landscape ids; the data file's model handles share their high digits, so 0x10000000000001
     * through 0x10000000000003 belong to LOCAL and 0x20000000000001 to REMOTE.
     */
    static final long LOCAL = 0x10000000000000L;
    static final long REMOTE = 0x20000000000000L;

    @TempDir
    static Path dir;

    static StandInServer server;
    static ClientUpdatePoller poller;

    @BeforeAll
    static void start() throws Exception {
        Path data = dir.resolve("data.xml");
        Files.write(data, Arrays.asList("<standin-data>",
            "  <group name=\"Administrators\" privileges=\"common:Administrator\"/>",
            "  <user name=\"admin\" password=\"admin\" group=\"Administrators\"/>",
            "  <landscape id=\"0x10000000000000\" name=\"Local\" primary=\"true\"/>",
            "  <landscape id=\"0x20000000000000\" name=\"Remote\"/>",
            "  <model handle=\"0x10000000000001\" type=\"0x10001\"><attr id=\"0x1006e\">Web Shop</attr></model>",
            "  <model handle=\"0x10000000000002\" type=\"0x10001\"><attr id=\"0x1006e\">Database</attr></model>",
            "  <model handle=\"0x10000000000003\" type=\"0x10001\"><attr id=\"0x1006e\">Web Server</attr></model>",
            "  <model handle=\"0x20000000000001\" type=\"0x10001\"><attr id=\"0x1006e\">Mail</attr></model>",
            "</standin-data>"), StandardCharsets.UTF_8);
        server = new StandInServer(0, Store.load(data.toFile()));
        server.start();
        HttpMethod.setURLBase(new URL("http://127.0.0.1:" + server.getPort() + "/sam/"));
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("admin", "admin".toCharArray());
            }
        });
        // Created after the URL base and credentials are set; sendRequest reaches the server
        // through this poller.
        poller = new ClientUpdatePoller(new DefaultApplicationContext(), "poller");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static ModelSyncResponse send(long domainID, ModelSyncRequest request) throws Throwable {
        return (ModelSyncResponse) SyncTestUtil.sendRequest(domainID, request, poller);
    }

    /**
     * Formats each result as its hex id and result name, for example "10000000000099 IN_REQ".
     */
    private static List<String> results(ModelSyncResponse response) {
        List<String> list = new ArrayList<>();
        for (ModelSyncResult r : response.getResList())
            list.add(Long.toHexString(r.getId()) + " " + r.getRes());
        return list;
    }

    @Test
    void countsAndComparesTheModelsOfALandscape() throws Throwable {
        // LOCAL holds three models and REMOTE one, as in the data file.
        assertEquals(3, send(LOCAL, new ModelSyncRequest("com.rendato.topo.RepositoryClientDataModel", 1, SyncRequest.ACTION.COUNT)).getQueryRes());
        assertEquals(1, send(REMOTE, new ModelSyncRequest("com.rendato.topo.RepositoryClientDataModel", 2, SyncRequest.ACTION.COUNT)).getQueryRes());

        ModelSyncRequest ids = new ModelSyncRequest("com.rendato.topo.RepositoryClientDataModel", 3, SyncRequest.ACTION.IDS);
        // 0x10000000000099 is not on the server, while 0x10000000000003 is on the server but not
        // sent.
        for (long id : new long[] {0x10000000000001L, 0x10000000000002L, 0x10000000000099L})
            ids.addModelInfo(ids.createInfo(id));
        ModelSyncResponse response = send(LOCAL, ids);
        assertEquals(3, response.getItemId());
        assertEquals(SyncResponse.RESULT.FAILED, response.getResult());
        // Ids on both sides are SAME, an id only in the request is IN_REQ, and a server id missing
        // from the request is IN_RES, listed after the request's entries.
        assertEquals(Arrays.asList("10000000000001 SAME", "10000000000002 SAME", "10000000000099 IN_REQ", "10000000000003 IN_RES"),
            results(response));

        // Index 2 is the 0x10000000000099 entry; swapping it for 0x10000000000003 makes both id
        // sets equal, so the result is OK.
        ids.getInfoList().remove(2);
        ids.addModelInfo(ids.createInfo(0x10000000000003L));
        assertEquals(SyncResponse.RESULT.OK, send(LOCAL, ids).getResult());
    }

    @Test
    void checksumsFindTheModelsWhoseValuesDiffer() throws Throwable {
        ModelSyncRequest crc = new ModelSyncRequest("com.rendato.topo.RepositoryClientDataModel", 4, SyncRequest.ACTION.CRC);
        // Compares only this attribute, only for the models named in the request (closure REQ),
        // and reports differences alone.
        crc.addAttr(0x1006e);
        crc.setClosure(SyncRequest.CLOSURE.REQ);
        crc.setResOption(SyncRequest.RES_DETAIL.DIFFS_ONLY);
        ModelSyncRequest.ModelSyncInfo shop = crc.createInfo(0x10000000000001L);
        // Matches the server's value, so it is not reported; "Old Database" differs from
        // "Database", so only 0x10000000000002 is CHANGED.
        shop.addProperty("Web Shop");
        ModelSyncRequest.ModelSyncInfo database = crc.createInfo(0x10000000000002L);
        database.addProperty("Old Database");
        crc.addModelInfo(shop);
        crc.addModelInfo(database);

        ModelSyncResponse response = send(LOCAL, crc);
        assertEquals(SyncResponse.RESULT.FAILED, response.getResult());
        assertEquals(Arrays.asList("10000000000002 CHANGED"), results(response));
    }

    @Test
    void anUnknownLandscapeIsAnError() {
        // 0x30000000000000 is not a landscape in the data file, so sendRequest throws with this
        // message.
        Exception e = assertThrows(Exception.class,
            () -> send(0x30000000000000L, new ModelSyncRequest("com.rendato.topo.RepositoryClientDataModel", 5, SyncRequest.ACTION.COUNT)));
        assertEquals("No landscape 0x30000000000000", e.getMessage());
    }
}
