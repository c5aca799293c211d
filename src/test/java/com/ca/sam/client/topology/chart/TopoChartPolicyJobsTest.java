package com.ca.sam.client.topology.chart;

import static com.ca.sam.client.topology.chart.TopoChartJobsTest.chart;
import static com.ca.sam.client.topology.chart.TopoChartJobsTest.choose;
import static com.ca.sam.client.topology.chart.TopoChartJobsTest.chooseLater;
import static com.ca.sam.client.topology.chart.TopoChartJobsTest.item;
import static com.ca.sam.client.topology.chart.TopoChartJobsTest.popup;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.service.PolicyDialog;
import com.ca.sam.client.service.policy.operative.OperativePolicyDialog;
import com.ca.sam.client.service.CITreeNode;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TemplateManager;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.topology.DebugHelper;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.print.PrintDialog;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.util.log.DebugLog;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Topology chart jobs on policies, templates, debugging and printing (CHT-nn), built as
 * TopoChartJobsTest builds the chart behind the graph library's licence check.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TopoChartPolicyJobsTest
{
    static final String ORDERS = "0x10000000000c11";
    static final long ORDERS_DB = 0x10000000000c12L;
    static final long ORDER_QUEUE = 0x10000000000c13L;
    static final long ORDER_CLERK = 0x10000000000c14L;
    /** what the printer of the test, a PostScript stream, has printed */
    static ByteArrayOutputStream printed;

    @BeforeAll
    static void openConsole() throws Exception
    {
        printed = ConsoleUnderTest.registerPrinter();
        TopoChartJobsTest.console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        TopoChartJobsTest.console.openConsole();
    }

    @AfterAll
    static void closeConsole() throws Exception
    {
        if (TopoChartJobsTest.console != null)
            TopoChartJobsTest.console.close();
    }

    /** The node's saved impact policies once the chart has fetched them from the server. */
    static List<PolicyGroupData> policies(TopoChart chart, long ci) throws Exception
    {
        waitFor(() -> null != chart.getGraph().getDataModel().getPoliciesForNode(ci, false), () -> "no policies fetched");
        return onEdt(() -> chart.getGraph().getDataModel().createPolicyViewForNode(ci, true).getPolicyGroupList());
    }

    @Test
    @Order(1)
    void editAndDeleteAnImpactPolicy() throws Exception
    {
        ConsoleUnderTest console = TopoChartJobsTest.console;
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, ORDERS, 4);
        chooseLater(popup(editor, Long.decode(ORDERS)), "Policies", "Policy", "Edit Policy");
        PolicyDialog dialog = ConsoleUnderTest.waitForWindow(PolicyDialog.class);
        // a new policy of the hosted CIs; a second one is asked for ("+"), but no CI is left for it
        JTabbedPane tabs = onEdt(() -> ConsoleUnderTest.find(dialog, JTabbedPane.class));
        assertEquals("Orders_Hosts_0", onEdt(() -> tabs.getTitleAt(0)));
        onEdt(() -> {
            tabs.setSelectedIndex(tabs.getTabCount() - 1);
            return null;
        });
        assertTrue(console.messages.stream().anyMatch(m -> m.contains("No relationship has components left")), "" + console.messages);
        ConsoleUnderTest.click(dialog, "OK");
        assertTrue(onEdt(() -> editor.saveChart(false)), "" + console.messages);

        // a chart opened afterwards reads the policy from the server: both hosted CIs, the type's rule
        TopoChart other = chart(TopoChart.Role.EDITOR_SERVICE, ORDERS, 4);
        List<PolicyGroupData> saved = policies(other, Long.decode(ORDERS));
        assertEquals(1, saved.size());
        assertEquals("Orders_Hosts_0", saved.get(0).getGroupName());
        assertEquals(Arrays.asList(ORDERS_DB, ORDER_QUEUE), saved.get(0).getBNodeList());
        assertEquals(3, saved.get(0).getThreshold(0));

        console.answer = 0; // Yes: delete the policies
        choose(popup(other, Long.decode(ORDERS)), "Policies", "Policy", "Delete Policy");
        assertTrue(onEdt(() -> other.saveChart(false)), "" + console.messages);
        TopoChart third = chart(TopoChart.Role.EDITOR_SERVICE, ORDERS, 4);
        Thread.sleep(1000); // the policy fetch finds none
        assertEquals(null, onEdt(() -> third.getGraph().getDataModel().getPoliciesForNode(Long.decode(ORDERS), false)));
    }

    @Test
    @Order(2)
    void operativePolicyOfARelationship() throws Exception
    {
        ConsoleUnderTest console = TopoChartJobsTest.console;
        TopoChart other = saveOperativeThreshold(4);
        // the database is only hosted: it has no operative relationship to edit
        JPopupMenu db = popup(other, ORDERS_DB);
        assertFalse(onEdt(() -> item(db, "Policies", "Operative Policy", "Edit Operative Policy").isEnabled()));

        console.answer = 0; // Yes: delete
        choose(popup(other, Long.decode(ORDERS), ORDER_CLERK), "Operative Policy", "Delete Operative Policy");
        assertTrue(onEdt(() -> other.saveChart(false)), "" + console.messages);
        TopoChart third = chart(TopoChart.Role.EDITOR_SERVICE, ORDERS, 4);
        Thread.sleep(1000); // the policy fetch finds none
        assertFalse(onEdt(() -> third.getGraph().getEdgesForNode(ORDER_CLERK, false, false).get(0).getEdgeData().hasPolicy()));
    }

    /** A threshold of 20, not the relationship's default (3), is saved, not deleted as equal to the default. */
    @Test
    @Order(2)
    void operativeThresholdOfTwentyIsKept() throws Exception
    {
        ConsoleUnderTest console = TopoChartJobsTest.console;
        TopoChart other = saveOperativeThreshold(20);
        console.answer = 0; // Yes: delete
        choose(popup(other, Long.decode(ORDERS), ORDER_CLERK), "Operative Policy", "Delete Operative Policy");
        assertTrue(onEdt(() -> other.saveChart(false)), "" + console.messages);
    }

    /**
     * Sets the operative threshold of Orders to Clerk (the default of Operates, 3, shown first) and
     * saves; returns a chart opened afterwards, which has read the saved threshold from the server.
     */
    private TopoChart saveOperativeThreshold(int threshold) throws Exception
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, ORDERS, 4);
        chooseLater(popup(editor, Long.decode(ORDERS), ORDER_CLERK), "Operative Policy", "Edit Operative Policy");
        OperativePolicyDialog dialog = ConsoleUnderTest.waitForWindow(OperativePolicyDialog.class);
        JTable table = onEdt(() -> ConsoleUnderTest.find(dialog, JTable.class));
        assertEquals(Arrays.asList("Orders"), ConsoleUnderTest.cells(table, 0));
        assertEquals(3, onEdt(() -> table.getValueAt(0, 3)));
        onEdt(() -> {
            table.setValueAt(threshold, 0, 3);
            return null;
        });
        ConsoleUnderTest.click(dialog, "OK");
        assertTrue(onEdt(() -> editor.saveChart(false)), "" + TopoChartJobsTest.console.messages);

        TopoChart other = chart(TopoChart.Role.EDITOR_SERVICE, ORDERS, 4);
        EdgeData edge = onEdt(() -> other.getGraph().getEdgesForNode(ORDER_CLERK, false, false).get(0).getEdgeData());
        waitFor(() -> edge.hasPolicy(), () -> "no operative policy fetched");
        assertEquals(threshold, onEdt(() -> edge.getPolicyData().getPolicyList().get(0).getThreshold()));
        return other;
    }

    @Test
    @Order(3)
    void newServiceFromTheDefaultTemplate() throws Exception
    {
        ConsoleUnderTest console = TopoChartJobsTest.console;
        TopoChart editor = TopoChartJobsTest.chart(TopoChart.Role.EDITOR_SERVICE, TemplateManager.getDefaultNewServiceMH().toString(), 0x10000000000000L, true, 1);
        // the new service gets the orders database and queue, and is saved
        List<CITreeNode> found = new ArrayList<CITreeNode>();
        for (Object[] row : new Object[][] { { ORDERS_DB, "Orders DB" }, { ORDER_QUEUE, "Order Queue" } })
        {
            CITreeNode cit = new CITreeNode(3, (String)row[1], "", (String)row[1]);
            cit.getCiData().ciID = (Long)row[0];
            found.add(cit);
        }
        onEdt(() -> editor.addCINodes(found, false, false));
        waitFor(() -> editor.getGraph().numberOfNodes() == 3, () -> "nodes " + editor.getGraph().numberOfNodes());
        int before = console.messages.size();
        assertTrue(onEdt(() -> editor.saveChart(false)), "" + console.messages);
        assertEquals(before, console.messages.size(), "" + console.messages); // no write error (the layout attribute's class is known)
        long service = onEdt(() -> editor.getGraph().getDataModel().getRootNodeID());
        assertTrue(NodeData.isPersistedID(service));

        // a viewer opened afterwards shows the new service with its two CIs
        TopoChart viewer = chart(TopoChart.Role.VIEWER, "0x" + Long.toHexString(service), 3);
        assertEquals("New Service", onEdt(() -> viewer.getGraph().getNodeByID(service, false).getNodeData().getValueByAttrID(65646)));
    }

    @Test
    @Order(6) // last: the group stays in the Orders chart
    void componentsGroupedAndSaved() throws Exception
    {
        ConsoleUnderTest console = TopoChartJobsTest.console;
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, ORDERS, 4);
        // the service in the selection: refused
        select(editor, Long.decode(ORDERS), ORDERS_DB);
        choose(popup(editor, ORDERS_DB), "Group", "Create Group");
        assertTrue(console.messages.stream().anyMatch(m -> m.contains("A group cannot hold a service.")), "" + console.messages);
        assertEquals(4, onEdt(() -> editor.getGraph().numberOfNodes()));
        // the database and the queue grouped and saved: a chart opened afterwards shows the group
        select(editor, ORDERS_DB, ORDER_QUEUE);
        choose(popup(editor, 0), "Group", "Create Group");
        waitFor(() -> editor.getGraph().numberOfNodes() == 5, () -> "nodes " + editor.getGraph().numberOfNodes() + console.messages);
        assertTrue(onEdt(() -> editor.saveChart(false)), "" + console.messages);
        TopoChart viewer = chart(TopoChart.Role.VIEWER, ORDERS, 5);
        assertTrue(onEdt(() -> viewer.getGraph().nodes().stream().anyMatch(n -> 20 == n.getCiClassID()
            && "New Group".equals(n.getNodeData().getValueByAttrID(65646)) && NodeData.isPersistedID(n.getCiID()))));
    }

    /** Selects the nodes alone. */
    static void select(TopoChart chart, long... ids) throws Exception
    {
        onEdt(() -> {
            chart.getGraph().deselectAll();
            for (long id : ids)
                chart.getGraph().getNodeByID(id, false).setSelected(true);
            return null;
        });
    }

    @Test
    @Order(4)
    void debugActions() throws Exception
    {
        TopoChart viewer = chart(TopoChart.Role.VIEWER, ORDERS, 4);
        // chart debugging off: no debug menu
        JPopupMenu off = popup(viewer, 0);
        assertFalse(onEdt(() -> Arrays.stream(off.getSubElements()).anyMatch(e -> "Debug".equals(((JMenuItem)e).getText()))));

        // switched on as the debug control tab does: the chart's module and level 1; the results go to the debug log
        List<String> log = new CopyOnWriteArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton()
        {
            protected void append(LoggingEvent event)
            {
                log.add(String.valueOf(event.getMessage()));
            }

            public void close()
            {
            }

            public boolean requiresLayout()
            {
                return false;
            }
        };
        Logger.getRootLogger().addAppender(appender);
        DebugLog.setModuleState(DebugHelper.getModuleName(), true);
        DebugLog.setDebugLevel(1);
        try
        {
            choose(popup(viewer, 0), "Debug", "Ping");
            waitFor(() -> log.stream().anyMatch(m -> m.contains("<Ping> action results end")), () -> "" + log);
            choose(popup(viewer, ORDERS_DB), "Debug", "Dump");
            waitFor(() -> log.stream().anyMatch(m -> m.contains("Orders DB")), () -> "" + log);
        }
        finally
        {
            DebugLog.setDebugLevel(0);
            DebugLog.setModuleState(DebugHelper.getModuleName(), false);
            Logger.getRootLogger().removeAppender(appender);
        }
    }

    @Test
    @Order(5)
    void printTheChart() throws Exception
    {
        ConsoleUnderTest console = TopoChartJobsTest.console;
        TopoChart viewer = chart(TopoChart.Role.VIEWER, ORDERS, 4);
        // File -> Print of the chart's window, for its canvas (DefaultRegisteredView.handlePrint); the
        // graph library's print job then asks for its printer in the system print dialog: first
        // cancelled (nothing printed), then printed
        for (String answer : new String[] { "Cancel", "Print" })
        {
            SwingUtilities.invokeLater(() -> PrintDialog.showDialog(SwingUtilities.getWindowAncestor(viewer),
                Collections.singletonList((PrintableComponent)viewer.getCanvas())));
            PrintDialog print = ConsoleUnderTest.waitForWindow(PrintDialog.class);
            assertEquals("Topology of Orders", onEdt(() -> String.valueOf(ConsoleUnderTest.search(print, JComboBox.class).getSelectedItem())));
            console.messages.clear();
            console.answer = -1; // the printing message is closed
            ConsoleUnderTest.clickLater(onEdt(() -> ConsoleUnderTest.button(print, StandardLabels.OK)));
            List<Window> system = new ArrayList<Window>();
            waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w.getClass().getName().endsWith("ServiceDialog"))
                        system.add(w);
                return !system.isEmpty();
            }, () -> "no system print dialog: " + console.messages);
            ConsoleUnderTest.click(system.get(0), answer);
            waitFor(() -> !system.get(0).isShowing(), () -> "the system print dialog stays");
            if ("Cancel".equals(answer))
            {
                Thread.sleep(500);
                assertEquals(0, printed.size());
            }
        }
        waitFor(() -> printed.size() > 0, () -> "nothing printed: " + console.messages);
        assertTrue(printed.toString("ISO-8859-1").startsWith("%!PS"));
        assertTrue(console.messages.contains("Print Status: Printing Topology of Orders, page 1..."), "" + console.messages);
    }
}
