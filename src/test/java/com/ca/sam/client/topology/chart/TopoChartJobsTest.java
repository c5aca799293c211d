/*
 * Drives TopoChart through its actions, tool bar buttons and pop-up menus, against one console
 * started for the whole class from sample data, in @Order order. The tests share server state.
 * viewServiceTopology makes the database Major for later tests. editDeleteUndoNudgeAndSave deletes
 * the card gateway and saves, so tests ordered after it open a two-node chart, and earlier tests
 * expect three nodes and so must not save a deletion. Helpers build a chart in a window, post
 * synthetic right clicks to open pop-up menus, walk menus by item text and run actions on the
 * event thread, with dialogs answered through console.answer (0 Yes, 1 No).
 */
package com.ca.sam.client.topology.chart;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.tomsawyer.application.swing.overview.TSEOverviewWindow;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graphicaldrawing.ui.TSEBackgroundGraphUI;
import com.tomsawyer.graphicaldrawing.ui.TSEImageNodeUI;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.service.PolicyDialog;
import com.ca.sam.client.service.SignificanceEditDialog;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.service.lookup.CITopLevelLookup;
import com.ca.sam.client.topology.TopologyToolbar;
import com.ca.sam.client.service.CITreeNode;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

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
    /**
     * The service's handle is kept as text and decoded with Long.decode where a number is needed.
     * The longs are the two components its chart shows, plus a web server that
     * refreshFromTheServer relates to the service later.
     */
    static final String PAYMENTS = "0x10000000000c01";
    static final long PAYMENTS_DB = 0x10000000000c02L;
    static final long CARD_GATEWAY = 0x10000000000c03L;
    static final long WEB_SERVER = 0x10000000000003L;
    /**
     * Opened once in openConsole and shared by every test, so its messages, answer setting and
     * open windows carry over from test to test.
     */
    static ConsoleUnderTest console;

    @BeforeAll
    static void openConsole() throws Exception
    {
        // as the program runs (without -ea): removing a background image runs the image command's
        // immediate path, which its assertion says never happens
        TopoChartJobsTest.class.getClassLoader().setClassAssertionStatus("com.ca.sam.client.topology.tsgraph.ExSetImageCommand", false);
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        console.openConsole();
    }

    @AfterAll
    static void closeConsole() throws Exception
    {
        // Null when start failed, leaving nothing to close.
        if (console != null)
            console.close();
    }

    /**
     * A chart in the role with its tool bar, in a window, built as TopologyPanel (editors) and
     * TopologyTabPanel (viewers) build them, and loaded with the service.
     */
    static TopoChart chart(TopoChart.Role role, String service, int nodes) throws Exception
    {
        // The landscape is the handle's top 12 bits: 0x10000000000c01 & 0xfff0000000000000 gives
        // 0x10000000000000.
        return chart(role, service, Long.decode(service) & 0xfff0000000000000L, false, nodes);
    }

    /** As chart, in the landscape; template: the service is a template's handle. */
    static TopoChart chart(TopoChart.Role role, String service, long landscape, boolean template, int nodes) throws Exception
    {
        TabLookup lookup = new TabLookup();
        TopoChart chart = onEdt(() -> {
            // Every role except VIEWER counts as an editor. An editor gets the tab lookup, edit
            // mode and the chart registered under OBJECT_NAME, all before loadChart runs.
            boolean editor = TopoChart.Role.VIEWER != role;
            if (editor)
                CITopLevelLookup.loadTopLevelIds(console.context); // as the service editor's window does
            TopoChart c = new TopoChart(editor ? lookup : null, role, console.context);
            c.initGraphGUI(landscape, null);
            TopologyToolbar toolbar = new TopologyToolbar(c);
            toolbar.init(Locale.getDefault());
            JFrame frame = new JFrame(service);
            frame.add(toolbar, BorderLayout.NORTH);
            frame.add(c, BorderLayout.CENTER);
            frame.setSize(800, 500);
            frame.setVisible(true);
            if (editor)
            {
                c.performAction("action.mode.edit");
                lookup.put(TopoChart.OBJECT_NAME, c);
            }
            toolbar.setChart(c);
            c.loadChart(service, template, false);
            return c;
        });
        // The nodes arrive after the event-thread block returns, so the count is polled; the
        // expected count is how the caller states which saved state of the service it expects.
        waitFor(() -> chart.getGraph().numberOfNodes() == nodes, () -> "nodes: " + chart.getGraph().numberOfNodes() + " " + console.messages);
        return chart;
    }

    /** Clicks the button of the chart's tool bar that runs the action. */
    static void clickTool(TopoChart chart, String action) throws Exception
    {
        onEdt(() -> {
            // Buttons are matched by the Action instance they hold. The search starts at the root
            // pane so the tool bar in the same frame is included, and doClick(0) fires without the
            // usual press delay.
            for (AbstractButton b : ConsoleUnderTest.all(SwingUtilities.getRootPane(chart), AbstractButton.class))
                if (b.getAction() == chart.getAction(action))
                {
                    b.doClick(0);
                    return null;
                }
            throw new AssertionError("no tool bar button for " + action);
        });
    }

    static void select(TopoChart chart, long id) throws Exception
    {
        onEdt(() -> {
            chart.getGraph().deselectAll();
            chart.getGraph().getNodeByID(id, false).setSelected(true);
            return null;
        });
    }

    /** The chart's pop-up menu as a right click on the node (0: on the background) opens it. */
    static JPopupMenu popup(TopoChart chart, long nodeID) throws Exception
    {
        // A node id of 0 selects the background form, which ignores the rectangle and clicks near
        // the canvas corner.
        return popup(chart, () -> 0 == nodeID ? new TSConstRect(0, 0, 0, 0) : chart.getGraph().getNodeByID(nodeID, false).getBounds(), 0 == nodeID);
    }

    /** The pop-up menu of the edge from the node to the node, right-clicked half-way. */
    static JPopupMenu popup(TopoChart chart, long from, long to) throws Exception
    {
        return popup(chart, () -> {
            DefaultTopoGraph g = chart.getGraph();
            TSConstPoint a = g.getNodeByID(from, false).getCenter(), b = g.getNodeByID(to, false).getCenter();
            // A zero-size rectangle at the midpoint of the two node centres, where a straight edge
            // between them passes. For example, centres (0,0) and (100,40) give (50,20).
            return new TSConstRect((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2, (a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
        }, false);
    }

    static JPopupMenu popup(TopoChart chart, Callable<TSConstRect> at, boolean background) throws Exception
    {
        return onEdt(() -> {
            // Clearing first keeps a menu left open by an earlier call from being returned as this
            // one.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            JComponent inner = chart.getCanvas().getInnerCanvas();
            // The world rectangle is mapped to device pixels and the click goes to its middle; a
            // background click goes to (2,2).
            Rectangle r = background ? new Rectangle(2, 2, 0, 0) : chart.getCanvas().toDevice(at.call());
            // Press and release go straight to the inner canvas with the right button, and only
            // the press is flagged as the popup trigger.
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                inner.dispatchEvent(new MouseEvent(inner, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                    r.x + r.width / 2, r.y + r.height / 2, 1, MouseEvent.MOUSE_PRESSED == id, MouseEvent.BUTTON3));
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            // An opened pop-up is the first element of the selected path; the result is null when
            // the click opened none.
            return path.length > 0 ? (JPopupMenu)path[0] : null;
        });
    }

    /** Clicks the pop-up menu's item with the text (in sub-menus too, the path's texts in turn). */
    static void choose(JPopupMenu menu, String... texts) throws Exception
    {
        choose(false, menu, texts);
    }

    /** As choose; later: the item opens a modal window. */
    static void chooseLater(JPopupMenu menu, String... texts) throws Exception
    {
        choose(true, menu, texts);
    }

    /** The pop-up menu's item with the text (in sub-menus too, the path's texts in turn). */
    static JMenuItem item(JPopupMenu menu, String... texts)
    {
        MenuElement element = menu;
        for (String text : texts)
        {
            MenuElement found = null;
            List<String> items = new ArrayList<String>();
            // A JMenu keeps its items on its own pop-up menu, so the search steps into that. The
            // texts seen are collected for the failure message.
            for (MenuElement child : (element instanceof JMenu ? ((JMenu)element).getPopupMenu() : element).getSubElements())
            {
                items.add(((JMenuItem)child).getText());
                // If two items share a text, the last one wins.
                if (text.equals(((JMenuItem)child).getText()))
                    found = child;
            }
            assertTrue(null != found, text + " not in the menu " + items);
            element = found;
        }
        return (JMenuItem)element;
    }

    static void choose(boolean later, JPopupMenu menu, String... texts) throws Exception
    {
        Callable<Void> click = () -> {
            JMenuItem item = item(menu, texts);
            // The path is cleared so the menu closes before the item runs, as it would on a real
            // click.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.doClick(0);
            return null;
        };
        // An item that opens a modal dialog would block an event-thread call until the dialog
        // closes, so the later form posts the click and returns at once. A failure then surfaces
        // on the event thread, wrapped in IllegalStateException, not in the test.
        if (later)
            SwingUtilities.invokeLater(() -> {
                try
                {
                    click.call();
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            });
        else
            onEdt(click);
    }

    /** The highest opacity of the node's image, as the chart paints it. */
    static int alpha(TopoChart chart, long id)
    {
        // Reads the image the node UI currently paints; any other node UI or image type ends in a
        // ClassCastException.
        BufferedImage image = (BufferedImage)((TSEImageNodeUI)chart.getGraph().getNodeByID(id, false).getNodeUI()).getImage().getImage();
        int max = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                max = Math.max(max, image.getRGB(x, y) >>> 24);
        return max;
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
    void viewServiceTopology() throws Exception
    {
        // Three nodes: the service and its two components. Node data arrives after the nodes
        // themselves, so the name is polled.
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        DefaultTopoGraph graph = chart.getGraph();
        DefaultTopoNode db = onEdt(() -> graph.getNodeByID(PAYMENTS_DB, false));
        waitFor(() -> "Payments DB".equals(db.getNodeData().getValueByAttrID(65646)), () -> "name " + db.getNodeData().getValueByAttrID(65646));
        assertEquals(3, db.getNodeData().getValueByAttrID(65546));
        // the tab itself shows the graph library's licence message
        assertTrue(console.messages.stream().anyMatch(m -> m.contains("no graph library licence")), "" + console.messages);

        // live severity: the database turns Major on the server (another client writes it)
        ModelRepository models = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
        // Written through the shared model repository, so the chart can only learn the new
        // severity from the server's updates.
        models.writeModel(new CsModelHandle(PAYMENTS_DB), 65546, Integer.valueOf(2), null);
        waitFor(() -> Integer.valueOf(2).equals(db.getNodeData().getValueByAttrID(65546)), () -> "severity " + db.getNodeData().getValueByAttrID(65546));
        // Two edges here; after the gateway is deleted at order 90, one is left.
        assertEquals(2, onEdt(() -> graph.numberOfEdges()));
    }

    @Test
    @Order(90)
    void editDeleteUndoNudgeAndSave() throws Exception
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        DefaultTopoGraph graph = editor.getGraph();
        select(editor, CARD_GATEWAY);
        // Set before the action because the confirmation is modal and takes its reply from
        // console.answer.
        console.answer = 0; // Yes to "delete the selected objects?"
        perform(editor, "action.edit.del_sel");
        assertEquals(2, onEdt(() -> graph.numberOfNodes()));
        perform(editor, "action.edit.undo");
        assertEquals(3, onEdt(() -> graph.numberOfNodes()));
        perform(editor, "action.edit.redo");
        assertEquals(2, onEdt(() -> graph.numberOfNodes()));
        // Only the database's edge remains after the redo.
        assertEquals(1, onEdt(() -> graph.numberOfEdges()));

        select(editor, PAYMENTS_DB);
        double x = onEdt(() -> graph.getNodeByID(PAYMENTS_DB, false).getCenterX());
        perform(editor, "action.edit.nudge21"); // Ctrl+Right: 10 to the right
        assertEquals(x + 10, onEdt(() -> graph.getNodeByID(PAYMENTS_DB, false).getCenterX()));
        // saveChart writes the deletion to the server, so every later test that opens this service
        // sees two nodes.
        assertTrue(onEdt(() -> editor.saveChart(false)), "" + console.messages);

        // a viewer opened afterwards reads the saved layout from the server
        TopoChart viewer = chart(TopoChart.Role.VIEWER, PAYMENTS, 2);
        assertEquals(x + 10, onEdt(() -> viewer.getGraph().getNodeByID(PAYMENTS_DB, false).getCenterX()));
    }

    @Test
    @Order(10)
    void hideAndShowSubComponents() throws Exception
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        // The texts give the path into the sub-menu; hiding the service's sub-components leaves
        // only the service node.
        choose(popup(chart, Long.decode(PAYMENTS)), "Hide Sub-components", "Hide");
        assertEquals(1, onEdt(() -> chart.getGraph().numberOfNodes()));
        choose(popup(chart, 0), "Show All");
        assertEquals(3, onEdt(() -> chart.getGraph().numberOfNodes()));
        // the tool bar's condition filter, Major (2) and above: the gateway (Minor) and the service (Normal)
        // are faded, the database (Major since viewServiceTopology) stays; Unknown and above: all shown again
        perform(chart, "action.cond.show.2");
        // Fading is compared by painted alpha, relative to the database, rather than against fixed
        // values.
        assertTrue(onEdt(() -> alpha(chart, CARD_GATEWAY) < alpha(chart, PAYMENTS_DB) && alpha(chart, Long.decode(PAYMENTS)) < alpha(chart, PAYMENTS_DB)));
        perform(chart, "action.cond.show.5");
        // With the filter at 5, the gateway's opacity is back to the database's.
        assertEquals(onEdt(() -> alpha(chart, PAYMENTS_DB)), onEdt(() -> alpha(chart, CARD_GATEWAY)));
    }

    @Test
    @Order(20)
    void zoomSelectOverviewSpotlight() throws Exception
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        perform(chart, "action.zoom.percent.200");
        // Zoom levels are factors: 200 percent gives 2.0, 50 percent gives 0.5.
        assertEquals(2.0, onEdt(() -> chart.getCanvas().getZoomLevel()));
        perform(chart, "action.zoom.percent.50");
        assertEquals(0.5, onEdt(() -> chart.getCanvas().getZoomLevel()));
        perform(chart, "action.zoom.fit");
        // After fit, the visible world area must enclose the whole graph.
        assertTrue(onEdt(() -> chart.getCanvas().getWorldBounds().contains(chart.getGraph().getBounds())));
        select(chart, PAYMENTS_DB);
        assertEquals(PAYMENTS_DB, onEdt(() -> chart.getSelNodeID()));
        clickTool(chart, "action.overwin");
        assertTrue(null != ConsoleUnderTest.waitForWindow(TSEOverviewWindow.class));
        assertTrue(onEdt(() -> chart.isToggleOn("action.spot", true))); // spotlight starts on
        clickTool(chart, "action.spot");
        assertFalse(onEdt(() -> chart.isToggleOn("action.spot", true)));
    }

    @Test
    @Order(21)
    void layOutTheChart() throws Exception
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        for (String layout : new String[] { "action.layout.circ", "action.layout.hier" })
        {
            perform(chart, layout);
            // getLastLayoutStyle reports the action name of the last layout run.
            assertEquals(layout, onEdt(() -> chart.getLastLayoutStyle()));
        }
    }

    @Test
    @Order(22)
    void listsBesideTheChart() throws Exception
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        clickTool(chart, "action.lists");
        // The list panel appears asynchronously, so it is polled for, and then its table must fill
        // to one row per node.
        waitFor(() -> ConsoleUnderTest.search(chart, NodeListPanel.class) != null, () -> "no list of items");
        JTable items = onEdt(() -> ConsoleUnderTest.search(ConsoleUnderTest.search(chart, NodeListPanel.class), JTable.class));
        waitFor(() -> items.getRowCount() == 3, () -> "rows " + items.getRowCount());
        assertTrue(ConsoleUnderTest.cells(items, 0).contains("Card Gateway"), "" + ConsoleUnderTest.cells(items, 0));
    }

    @Test
    @Order(23)
    void validateTheGraph() throws Exception
    {
        TopoChart chart = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        perform(chart, "action.validate");
        // Only checks that validation reports something; the content of the result is not
        // examined.
        waitFor(() -> !console.messages.isEmpty(), () -> "no result");
    }

    @Test
    @Order(30)
    void granularityAndSignificance() throws Exception
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        // Yes to any question the Granularity item asks.
        console.answer = 0;
        choose(popup(editor, PAYMENTS_DB), "Granularity", "Fine"); // only the service's own granularity is set
        // The database's own value stays unset (null).
        assertEquals(null, onEdt(() -> editor.getGraph().getNodeByID(PAYMENTS_DB, false).getNodeData().getValueByAttrID(65661)));
        Object before = onEdt(() -> editor.getGraph().getNodeByID(Long.decode(PAYMENTS), false).getNodeData().getValueByAttrID(65661));
        console.answer = 1; // No: kept
        choose(popup(editor, Long.decode(PAYMENTS)), "Granularity", "Fine");
        assertEquals(before, onEdt(() -> editor.getGraph().getNodeByID(Long.decode(PAYMENTS), false).getNodeData().getValueByAttrID(65661)));
        console.answer = 0;
        choose(popup(editor, Long.decode(PAYMENTS)), "Granularity", "Fine");
        // Fine is stored as 1 once the question is answered Yes.
        assertEquals(1, onEdt(() -> editor.getGraph().getNodeByID(Long.decode(PAYMENTS), false).getNodeData().getValueByAttrID(65661)));
        // The texts form a path through nested sub-menus; the database's single edge ends with
        // significance 5.
        choose(popup(editor, Long.decode(PAYMENTS), PAYMENTS_DB), "Significance", "0", "5");
        assertEquals(5, onEdt(() -> editor.getGraph().getEdgesForNode(PAYMENTS_DB, false, false).get(0).getEdgeData().getAssociation().getSignificance()));

        // both relationships selected, Default: their dialog; the database's set to 7, the gateway's to 2
        onEdt(() -> {
            editor.getGraph().deselectAll();
            editor.getGraph().getEdgesForNode(PAYMENTS_DB, false, false).get(0).setSelected(true);
            editor.getGraph().getEdgesForNode(CARD_GATEWAY, false, false).get(0).setSelected(true);
            return null;
        });
        // Default opens a modal dialog, hence chooseLater followed by the window wait.
        chooseLater(popup(editor, Long.decode(PAYMENTS), PAYMENTS_DB), "Significance", "Default");
        SignificanceEditDialog dialog = ConsoleUnderTest.waitForWindow(SignificanceEditDialog.class);
        JTable table = onEdt(() -> ConsoleUnderTest.find(dialog, JTable.class));
        assertEquals(Arrays.asList("Card Gateway", "Payments DB"), onEdt(() -> {
            // Targets in column 2 are sorted before comparing, since row order is not part of the
            // check.
            List<String> targets = new ArrayList<String>(ConsoleUnderTest.cells(table, 2));
            Collections.sort(targets);
            return targets;
        }));
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++)
                table.setValueAt("Payments DB".equals(table.getValueAt(row, 2)) ? "7" : "2", row, 3);
            return null;
        });
        ConsoleUnderTest.click(dialog, "OK");
        assertEquals(7, onEdt(() -> editor.getGraph().getEdgesForNode(PAYMENTS_DB, false, false).get(0).getEdgeData().getAssociation().getSignificance()));
        assertEquals(2, onEdt(() -> editor.getGraph().getEdgesForNode(CARD_GATEWAY, false, false).get(0).getEdgeData().getAssociation().getSignificance()));
    }

    @Test
    @Order(95)
    void refreshFromTheServer() throws Exception
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 2); // the card gateway was deleted
        choose(popup(chart, 0), "Verify", "Refresh");
        // With nothing changed, the refresh reports the chart as up to date.
        waitFor(() -> console.messages.stream().anyMatch(m -> m.contains("up to date")), () -> "" + console.messages);

        // the service gains the web server (another client relates it); the refresh adds it
        Association added = new Association(4, new CsModelHandle(Long.decode(PAYMENTS)), new CsModelHandle(WEB_SERVER));
        added.setServiceCIID(Long.decode(PAYMENTS));
        RelationRepository relations = (RelationRepository)ContextFactory.getContextObject("com.rendato.topo.RelationRepository", "global", console.context);
        relations.createAssociations(Collections.singletonList(added), null, null, null);
        choose(popup(chart, 0), "Verify", "Refresh");
        // The refresh picks the new association up as a third node.
        waitFor(() -> chart.getGraph().numberOfNodes() == 3, () -> "nodes " + chart.getGraph().numberOfNodes() + console.messages);
        assertTrue(console.messages.stream().anyMatch(m -> m.contains("was updated")), "" + console.messages);
        relations.destroyAssociations(Collections.singletonList(added), null, null, null);
        // Once the association is removed, Verify Now drops the web server again.
        choose(popup(chart, 0), "Verify", "Verify Now");
        waitFor(() -> chart.getGraph().numberOfNodes() == 2, () -> "nodes " + chart.getGraph().numberOfNodes() + console.messages);
        // the repository's copy of the layout follows through the poll feed
        ModelRepository models = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
        // The repository's layout is decompressed and read as UTF-8 text. It must stop naming the
        // web server by its hex id; Long.toHexString gives "10000000000003", with no 0x prefix.
        waitFor(() -> !new String((byte[])Compressor.decompressAlways(new ByteArrayInputStream((byte[])models.getModel(
            new CsModelHandle(Long.decode(PAYMENTS)), new int[] { 76480 }, null).getAt(0))), "UTF-8").contains(Long.toHexString(WEB_SERVER)),
            () -> "the web server stays in the layout");
    }

    @Test
    @Order(80)
    void saveTheLayoutOnly() throws Exception
    {
        TopoChart chart = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        // Order 80 runs before the deletion at order 90, so this chart still has three nodes.
        // Adjust mode is switched on through its tool bar button before the layout is run.
        clickTool(chart, "action.mode.ajst");
        perform(chart, "action.layout.circ");
        double x = onEdt(() -> chart.getGraph().getNodeByID(CARD_GATEWAY, false).getCenterX());
        clickTool(chart, "action.edit.save_topo");
        waitFor(() -> console.messages.stream().anyMatch(m -> m.contains("layout is saved")), () -> "" + console.messages);
        TopoChart other = chart(TopoChart.Role.VIEWER, PAYMENTS, 3);
        // A second viewer reads the saved layout from the server, so the gateway's x must match
        // exactly.
        assertEquals(x, onEdt(() -> other.getGraph().getNodeByID(CARD_GATEWAY, false).getCenterX()));
    }

    @Test
    @Order(41)
    void backgroundImageFromServerFiles() throws Exception
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        // The chooser is modal, hence chooseLater; it is then found by polling every showing
        // window.
        chooseLater(popup(editor, 0), "Background Image", "Select Background Image");
        List<JFileChooser> choosers = new ArrayList<JFileChooser>();
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    choosers.addAll(ConsoleUnderTest.all(w, JFileChooser.class));
            return !choosers.isEmpty();
        }, () -> "no file chooser");
        JFileChooser chooser = choosers.get(0);
        List<String> names = onEdt(() -> {
            List<String> list = new ArrayList<String>();
            for (File f : chooser.getFileSystemView().getFiles(chooser.getCurrentDirectory(), true))
                list.add(f.getName());
            return list;
        });
        assertEquals(Arrays.asList("campus.png", "floor2.png"), names); // the text file is not offered
        onEdt(() -> {
            // The file object is made by name through the chooser's own file system view before
            // the selection is approved.
            chooser.setSelectedFile(chooser.getFileSystemView().createFileObject("floor2.png"));
            chooser.approveSelection();
            return null;
        });
        // The name is set only once the image has loaded, so it is polled.
        waitFor(() -> "floor2.png".equals(editor.getGraph().getDataModel().getBgImageName()), () -> "" + editor.getGraph().getDataModel().getBgImageName());
        assertTrue(onEdt(() -> null != ((TSEBackgroundGraphUI)editor.getGraph().getUI()).getBackgroundImage()));

        console.answer = 1; // No: kept
        choose(popup(editor, 0), "Background Image", "Remove Background Image");
        assertEquals("floor2.png", onEdt(() -> editor.getGraph().getDataModel().getBgImageName()));
        console.answer = 0;
        choose(popup(editor, 0), "Background Image", "Remove Background Image");
        // Removal clears the name to the empty string, not to null.
        assertEquals("", onEdt(() -> editor.getGraph().getDataModel().getBgImageName()));
    }

    @Test
    @Order(30)
    void classNamesAndIcons() throws Exception
    {
        assertEquals("Application", CIClassLookup.getClassName(0, 3, false));
        assertEquals("Service", CIClassLookup.getClassName(0, 5, false));
        assertTrue(CIClassLookup.isValidClassID(0, 5));
        assertFalse(CIClassLookup.isValidClassID(0, 999)); // a class the type hierarchy lacks
        // An id the hierarchy lacks gets the fallback name "unknown" and a significance of -1
        // rather than an exception.
        assertEquals("unknown", CIClassLookup.getClassName(0, 999, false));
        assertEquals(-1, CIClassLookup.getSignificance(0, 999));
        assertTrue(null != TopoResources.IS_DELETE.getIcon());
    }

    @Test
    @Order(30)
    void iconBytesThatAreNoImageAreRefused() throws Exception
    {
        // a class icon whose bytes are no image: an error, not an endless wait
        assertTimeoutPreemptively(Duration.ofSeconds(20),
            () -> assertThrows(IOException.class, () -> TopoResources.createImage("no image".getBytes(StandardCharsets.UTF_8), null)));
    }

    @Test
    @Order(99) // last: the test answers its dialogs itself
    void dontAskAgain() throws Exception
    {
        console.stopClosing();
        // Two nodes, since the gateway deletion was saved at order 90.
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 2);
        // The delete question is modal, and perform blocks until it closes, so a separate thread
        // finds the dialog, ticks its checkbox and clicks Yes.
        Thread answerer = new Thread(() -> {
            try
            {
                waitFor(() -> {
                    for (Window w : Window.getWindows())
                        for (JCheckBox box : w.isShowing() ? ConsoleUnderTest.all(w, JCheckBox.class) : new ArrayList<JCheckBox>())
                            if ("Do not show this message again".equals(box.getText()))
                            {
                                box.setSelected(true);
                                ConsoleUnderTest.button(w, "Yes").doClick(0);
                                return true;
                            }
                    return false;
                }, () -> "no question");
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        answerer.start();
        select(editor, PAYMENTS_DB);
        perform(editor, "action.edit.del_sel");
        // join waits for the answerer; an exception in it would only end that thread.
        answerer.join();
        assertEquals(1, onEdt(() -> editor.getGraph().numberOfNodes()));
        // The tick is kept as a preference, and getShow false means the question is skipped from
        // now on. Any later deletion would be done without asking, which is why this test runs
        // last.
        assertFalse(TopoPref.getOptionPaneResponsePref(TopoPref.Item.qry_del_objs, 5, 0).getShow());

        // Undo brings the database back, so the second delete starts again from two nodes.
        perform(editor, "action.edit.undo");
        select(editor, PAYMENTS_DB);
        perform(editor, "action.edit.del_sel"); // not asked again: deleted at once
        assertEquals(1, onEdt(() -> editor.getGraph().numberOfNodes()));
    }

    @Test
    @Order(31)
    void addComponentsFromSearchResults() throws Exception
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        // the rows a search of the service editor hands on: the web server and, again, the database
        List<CITreeNode> found = new ArrayList<CITreeNode>();
        // Pairs of id and name; the database is already on the chart.
        for (Object[] row : new Object[][] { { WEB_SERVER, "Web Server" }, { PAYMENTS_DB, "Payments DB" } })
        {
            // Class 3, which classNamesAndIcons shows is named Application.
            CITreeNode cit = new CITreeNode(3, (String)row[1], "", (String)row[1]);
            cit.getCiData().ciID = (Long)row[0];
            found.add(cit);
        }
        onEdt(() -> editor.addCINodes(found, false, false));
        // The database is already on the chart, so only the web server is added: 3 nodes become 4,
        // not 5.
        waitFor(() -> editor.getGraph().numberOfNodes() == 4, () -> "nodes " + editor.getGraph().numberOfNodes()); // the database is not added twice
        assertTrue(onEdt(() -> null != editor.getGraph().getNodeByID(WEB_SERVER, false)));
        // The addition marks the chart changed but is not saved, so later tests still open three
        // nodes.
        assertTrue(onEdt(() -> editor.isChanged()));
    }

    @Test
    @Order(32)
    void relateAndGroup() throws Exception
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        select(editor, PAYMENTS_DB);
        // With the database selected, relating from the gateway's menu adds one edge, taking the
        // count from 2 to 3.
        choose(popup(editor, CARD_GATEWAY), "Relate", "Impact", "Runs on");
        waitFor(() -> editor.getGraph().numberOfEdges() == 3, () -> "edges " + editor.getGraph().numberOfEdges() + console.messages);

        onEdt(() -> {
            editor.getGraph().deselectAll();
            editor.getGraph().getNodeByID(PAYMENTS_DB, false).setSelected(true);
            editor.getGraph().getNodeByID(CARD_GATEWAY, false).setSelected(true);
            return null;
        });
        choose(popup(editor, 0), "Group", "Create Group");
        // Creating the group adds a group node, taking the count from 3 to 4.
        waitFor(() -> editor.getGraph().numberOfNodes() == 4, () -> "nodes " + editor.getGraph().numberOfNodes() + console.messages);
    }

    @Test
    @Order(33)
    void impactPolicyOfTheService() throws Exception
    {
        TopoChart editor = chart(TopoChart.Role.EDITOR_SERVICE, PAYMENTS, 3);
        chooseLater(popup(editor, Long.decode(PAYMENTS)), "Policies", "Policy", "Edit Policy");
        PolicyDialog dialog = ConsoleUnderTest.waitForWindow(PolicyDialog.class); // the service's policy, over its hosted CIs
        onEdt(() -> {
            // Disposing closes the dialog so no modal window is left behind for later tests.
            dialog.dispose();
            return null;
        });
        // a CI that hosts nothing has no policy to edit: the item is disabled
        select(editor, PAYMENTS_DB);
        JPopupMenu menu = popup(editor, PAYMENTS_DB);
        // The pop-up opened on the database must show Edit Policy disabled.
        assertFalse(onEdt(() -> item(menu, "Policies", "Policy", "Edit Policy").isEnabled()));
    }
}
