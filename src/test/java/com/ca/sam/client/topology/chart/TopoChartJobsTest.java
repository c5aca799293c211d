package com.ca.sam.client.topology.chart;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.service.TabLookup;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Topology chart jobs (CHT-nn) behind the graph library's licence check: the console is opened
 * behind its own check, and each chart is built as the topology tab builds it once
 * TopoChart.checkTSLicensing() has passed, on the Payments service of the stand-in's sample data.
 * The jobs that save the service run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TopoChartJobsTest
{
    static final String PAYMENTS = "0x10000000000c01";
    static final long PAYMENTS_DB = 0x10000000000c02L;
    static final long CARD_GATEWAY = 0x10000000000c03L;
    static ConsoleUnderTest console;

    @BeforeAll
    static void openConsole() throws Exception
    {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        console.openConsole();
    }

    @AfterAll
    static void closeConsole() throws Exception
    {
        if (console != null)
            console.close();
    }

    /** A chart in the role, in a window, built as TopologyTabPanel/TopologyPanel build it, and loaded with the service. */
    static TopoChart chart(TopoChart.Role role, String service, int nodes) throws Exception
    {
        TabLookup lookup = new TabLookup();
        TopoChart chart = onEdt(() -> {
            TopoChart c = new TopoChart(TopoChart.Role.VIEWER == role ? null : lookup, role, console.context);
            c.initGraphGUI(Long.decode(service) & 0xfff0000000000000L, null);
            JFrame frame = new JFrame(service);
            frame.add(c);
            frame.setSize(600, 400);
            frame.setVisible(true);
            if (TopoChart.Role.VIEWER != role)
            {
                c.performAction("action.mode.edit");
                lookup.put(TopoChart.OBJECT_NAME, c);
            }
            c.loadChart(service, false, false);
            return c;
        });
        waitFor(() -> chart.getGraph().numberOfNodes() == nodes, () -> "nodes: " + chart.getGraph().numberOfNodes() + " " + console.messages);
        return chart;
    }

    static void select(TopoChart chart, long id) throws Exception
    {
        onEdt(() -> {
            chart.getGraph().deselectAll();
            chart.getGraph().getNodeByID(id, false).setSelected(true);
            return null;
        });
    }

    static void perform(TopoChart chart, String action) throws Exception
    {
        onEdt(() -> {
            chart.performAction(action);
            return null;
        });
    }

    @Test
    @Order(1)
    void viewServiceTopology() throws Exception // CHT-01
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        DefaultTopoGraph graph = chart.getGraph();
        DefaultTopoNode db = onEdt(() -> graph.getNodeByID(PAYMENTS_DB, false));
        waitFor(() -> "Payments DB".equals(db.getNodeData().getValueByAttrID(65646)), () -> "name " + db.getNodeData().getValueByAttrID(65646));
        assertEquals(3, db.getNodeData().getValueByAttrID(65546));
        assertEquals(2, onEdt(() -> graph.numberOfEdges()));
    }

    @Test
    @Order(90)
    void editDeleteUndoNudgeAndSave() throws Exception // CHT-02
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        DefaultTopoGraph graph = editor.getGraph();
        select(editor, CARD_GATEWAY);
        console.answer = 0; // Yes to "delete the selected objects?"
        perform(editor, "action.edit.del_sel");
        assertEquals(2, onEdt(() -> graph.numberOfNodes()));
        perform(editor, "action.edit.undo");
        assertEquals(3, onEdt(() -> graph.numberOfNodes()));
        perform(editor, "action.edit.redo");
        assertEquals(2, onEdt(() -> graph.numberOfNodes()));
        assertEquals(1, onEdt(() -> graph.numberOfEdges()));

        select(editor, PAYMENTS_DB);
        double x = onEdt(() -> graph.getNodeByID(PAYMENTS_DB, false).getCenterX());
        perform(editor, "action.edit.nudge21"); // Ctrl+Right: 10 to the right
        assertEquals(x + 10, onEdt(() -> graph.getNodeByID(PAYMENTS_DB, false).getCenterX()));
        assertTrue(onEdt(() -> editor.saveChart(false)), "" + console.messages);

        // a viewer opened afterwards reads the saved layout from the server
        TopoChart viewer = chart(TopoChart.Role.VIEWER, PAYMENTS, 2);
        assertEquals(x + 10, onEdt(() -> viewer.getGraph().getNodeByID(PAYMENTS_DB, false).getCenterX()));
    }
}
