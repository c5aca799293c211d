/*
 * Starts StandInServer from the class-path resource /standin/sample-data.xml, logs in as admin,
 * and sends requests through TopoUtilRequestHandler. The handler's isOK stays true when the server
 * sends back a failed response, as for a ping to an unknown landscape, but turns false when the
 * request itself is refused. The second test adds, renames, reads and deletes a policy group, and
 * checks the group lists of two CIs before and after.
 */
package com.ca.sam.common.topology.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.PolicyGroupCIData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.topology.ProxyFSV;
import com.rendato.util.net.http.Authenticator;
import com.rendato.util.net.http.HttpMethod;

import java.io.File;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The topology-utility servlet hosted by the server stand-in, asked through the console's request
 * handler: a landscape's handlers answer a ping, an unknown landscape's do not; a manager file the
 * server does not hold is not found; the policy group requests.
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
        // The second trace line carries a timing that changes between runs, so only its prefix is
        // checked.
        assertTrue(local.getMsgTrace().get(1).startsWith("Request processing time: "), local.getMsgTrace().toString());

        HandlerPingRes unknown = handler.pingHandlers(0x30000000000000L);
        assertTrue(handler.isOK());
        assertFalse(unknown.isSuccess());
        assertEquals("No landscape 0x30000000000000", unknown.getMsgTrace().get(0));

        // An empty file name under IMAGES is not found, which shows as FALSE rather than an
        // exception.
        assertEquals(Boolean.FALSE, handler.getFile(0x10000000000000L, ProxyFSV.SamMgrDir.IMAGES, "").getSuccess());

        // a request carrying a class that no request uses is refused
        List<Integer> carrying = new ArrayList<Integer>();
        ((List) carrying).add(new File("props"));
        // The raw cast has put a File into a list typed for Integer, and the server refuses it,
        // which turns isOK false.
        handler.getReconciledData(0x10000000000000L, List.of(), carrying);
        assertFalse(handler.isOK());
    }

    /**
     * The policy group requests answered through the policy-handler contract from the
     * stand-in's store: the groups of a service's CIs, a group added, renamed and deleted, a member CI
     * dropped; an unknown group fails the answer and a group without a service gets no id.
     */
    @Test
    void policyRequestsGoThroughThePolicyHandler() throws Throwable {
        // local is the landscape, shop the service, and backEnd the id of an existing group in the
        // sample data.
        long local = 0x10000000000000L, shop = 0x10000000000001L, backEnd = 0x10000000000100L;
        TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        // CI 0x10000000000002 sits in two groups and 0x10000000000003 in one; the lists are
        // compared in the order returned.
        assertEquals(List.of("Shop back end", "Database operative"), names(handler.getPolicyList(shop, List.of(0x10000000000002L)).getGroupDataList()));
        assertEquals(List.of("Shop back end"), names(handler.getPolicyList(shop, List.of(0x10000000000003L)).getGroupDataList()));

        PolicyGroupData added = new PolicyGroupData();
        added.setGroupName("Web tier");
        added.setServiceID(shop);
        added.setANodeID(0x10000000000003L);
        added.addBNodeID(0x10000000000002L);
        // Carries no service id, so it gets 0 instead of an id.
        PolicyGroupData orphan = new PolicyGroupData();
        long[] ids = handler.addPolicyGroup(local, List.of(added, orphan)).getResIDList();
        // Clearing the low 52 bits of the new id leaves the landscape id, so the group was created
        // in local.
        assertEquals(local, ids[0] & ~0xfffffffffffffL);
        assertEquals(0, ids[1]);
        // Gives the group its server id, so the update and the later reads refer to the stored
        // group.
        added.adjustPersistedID(ids[0]);
        added.setGroupName("Web front");
        assertTrue(handler.updatePolicyGroup(local, List.of(added)).getResList()[0]);
        GetPolicyGroupRes read = handler.getPolicyGroup(local, List.of(ids[0]));
        assertTrue(read.isSuccess());
        assertEquals(List.of("Web front"), names(read.getGroupDataList()));
        assertEquals(1, read.getGroupCIList().size());
        // local | 0x999 is a group id in this landscape that does not exist, so the read fails.
        assertFalse(handler.getPolicyGroup(local, List.of(local | 0x999)).isSuccess());

        // Deletes the new group and drops CI 0x10000000000003 from backEnd; afterwards
        // 0x10000000000002 keeps both its original groups and 0x10000000000003 is in none.
        DelPolicyGroupRes deleted = handler.deletePolicyGroup(local, List.of(ids[0]),
            List.of(new PolicyGroupCIData(backEnd, 0x10000000000003L)));
        assertTrue(deleted.isSuccess());
        assertEquals(List.of("Shop back end", "Database operative"), names(handler.getPolicyList(shop, List.of(0x10000000000002L)).getGroupDataList()));
        assertEquals(List.of(), names(handler.getPolicyList(shop, List.of(0x10000000000003L)).getGroupDataList()));
    }

    private static List<String> names(List<AbstractPolicyData> groups) {
        return groups.stream().map(AbstractPolicyData::getGroupName).collect(Collectors.toList());
    }
}
