package com.ca.sam.client.topology.chart;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Topology chart jobs (CHT-nn) behind the graph library's licence check: the console is opened
 * behind its own check, and each chart is built as the topology tab builds it once
 * TopoChart.checkTSLicensing() has passed, on the Payments service of the stand-in's sample data.
 */
class TopoChartJobsTest
{
    static final String PAYMENTS = "0x10000000000c01";
    static final long PAYMENTS_DB = 0x10000000000c02L;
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
    static TopoChart chart(TopoChart.Role role, String service) throws Exception
    {
        TopoChart chart = onEdt(() -> {
            TopoChart c = new TopoChart(null, role, console.context);
            c.initGraphGUI(Long.decode(service) & 0xfff0000000000000L, null);
            JFrame frame = new JFrame(service);
            frame.add(c);
            frame.setSize(600, 400);
            frame.setVisible(true);
            return c;
        });
        onEdt(() -> chart.loadChart(service));
        waitFor(() -> chart.getGraph().numberOfNodes() == 3, () -> "nodes: " + chart.getGraph().numberOfNodes() + " " + console.messages);
        return chart;
    }

    @Test
    void viewServiceTopology() throws Exception // CHT-01
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS);
        DefaultTopoGraph graph = chart.getGraph();
        DefaultTopoNode db = onEdt(() -> graph.getNodeByID(PAYMENTS_DB, false));
        waitFor(() -> "Payments DB".equals(db.getNodeData().getValueByAttrID(65646)), () -> "name " + db.getNodeData().getValueByAttrID(65646));
        assertEquals(3, db.getNodeData().getValueByAttrID(65546));
        assertEquals(2, onEdt(() -> graph.numberOfEdges()));
    }
}
