/*
 * Builds a chart graph from an XML layout of two nodes joined by one edge, with no server, then
 * checks its contents, how it saves, and how add, delete, hide and unhide commands undo and redo.
 * The @BeforeAll method puts offline repositories and a proxy type repository into the "global"
 * scope before any graph is made, and @AfterAll removes them again. Each test calls loadGraph,
 * which wires a GraphManager, graph and canvas together and lets the Swing event thread finish the
 * load. capture turns a graph back into layout text through TopoLayoutParser.
 */
package com.ca.sam.client.topology.tsgraph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.topology.action.DisplayControlSet;
import com.rendato.spectrum.app.client.security.ClientUserSecurityManager;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.ca.sam.common.topology.TopoLayoutParser;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.interactive.command.TSCommandManager;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A chart's graph built directly (behind the licence check) from a layout of two CIs joined by
 * one relationship.
 */
class DefaultTopoGraphTest
{
    /**
     * Node 0x3e9 is named Web shop and sits at the origin; node 0x3ea is named db01 and sits at
     * x=120, y=-100; one edge runs from 0x3e9 to 0x3ea. The tests read these IDs and the value 120
     * back. Some tests make variants with String.replace on exact substrings, so a change to
     * spacing or attribute order here can turn those replacements into no-ops.
     */
    static final String LAYOUT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<service_layout fv=\"2.5\"><graph tp=\"S\" it=\"0\" rootID=\"0x3e9\" dl=\"0\" lt=\"S\" h=\"0\" bi=\"\" bt=\"0\""
        + " bs=\"0\" ax=\"0\" ay=\"0\" zm=\"1000\" ft=\"0\"><nodes>"
        + "<node h=\"0\" id=\"0x3e9\" cl=\"5\" tm=\"0\" x=\"0\" y=\"0\" dx=\"48\" dy=\"48\" tg=\"Web shop\"/>"
        + "<node h=\"0\" id=\"0x3ea\" cl=\"3\" tm=\"0\" x=\"120\" y=\"-100\" dx=\"48\" dy=\"48\" tg=\"db01\"/>"
        + "</nodes><edges><edge h=\"0\" r=\"1\" u=\"-1\" s=\"0x3e9\" t=\"0x3ea\"/></edges></graph></service_layout>";

    /** Repositories that never call the server: the layout's CIs need no server data. */
    public static class OfflineModelRepository extends ModelRepository
    {
        public OfflineModelRepository(ApplicationContext context, String id) throws ContextException { super(context, id); }
        /**
         * The empty body overrides the base class's init, so that initialisation does not run for
         * this repository.
         */
        @Override
        protected void init(ApplicationContext context) { }
    }

    /**
     * Same pattern as OfflineModelRepository, for relations.
     */
    public static class OfflineRelationRepository extends RelationRepository
    {
        public OfflineRelationRepository(ApplicationContext context, String id) throws ContextException { super(context, id); }
        @Override
        protected void init(ApplicationContext context) { }
    }

    public static class OfflineSecurityManager extends ClientUserSecurityManager
    {
        public OfflineSecurityManager(ApplicationContext context, String id) throws ContextException { super(context, id); }
        /**
         * The empty start overrides the base start, so the security manager begins without it.
         */
        @Override
        public void start(ApplicationContext context) { }
    }

    /**
     * Entry i is registered with the object at index i of the repos array in
     * registerOfflineRepositories, so the two orders must stay aligned. removeOfflineRepositories
     * removes these same four IDs.
     */
    static final String[] REPOSITORY_IDS = { "com.rendato.topo.ModelRepository", "com.rendato.topo.RelationRepository",
                                             "com.rendato.UserSecurityManager", "com.rendato.topo.TypeHierarchyRepository" };

    /** Puts offline repositories, and an empty loaded type repository, into the shared global scope. */
    @BeforeAll
    static void registerOfflineRepositories() throws Exception
    {
        DefaultApplicationContext context = new DefaultApplicationContext("sam");
        // The dynamic proxy implements both TypeRepository and ContextObject so it can be stored
        // like the other three objects. Every call answers a default chosen by return type. A
        // boolean method answers true only if its name starts with "is" or "waitFor", so isX
        // succeeds and hasX fails. int gives 0, long gives 0L, Set and List give empty
        // collections.
        Object typeRepo = Proxy.newProxyInstance(DefaultTopoGraphTest.class.getClassLoader(),
            new Class<?>[] { TypeRepository.class, ContextObject.class }, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (boolean.class == type)
                    return method.getName().startsWith("is") || method.getName().startsWith("waitFor");
                if (int.class == type)
                    return 0;
                if (long.class == type)
                    return 0L;
                if (java.util.Set.class == type)
                    return Collections.emptySet();
                if (List.class == type)
                    return Collections.emptyList();
                // Any other return type, including void and Object, gets null.
                return null;
            });
        ContextObject[] repos = { new OfflineModelRepository(context, REPOSITORY_IDS[0]),
                                  new OfflineRelationRepository(context, REPOSITORY_IDS[1]),
                                  new OfflineSecurityManager(context, REPOSITORY_IDS[2]), (ContextObject) typeRepo };
        // The scope name "global" must match the scope used by removeObject in the @AfterAll
        // method.
        for (int i = 0; i < repos.length; i++)
            context.setContextObject(REPOSITORY_IDS[i], "global", repos[i]);
    }

    @AfterAll
    static void removeOfflineRepositories()
    {
        // This is a second DefaultApplicationContext, not the one that registered the objects. The
        // removal relies on the "global" scope being shared between them.
        DefaultApplicationContext context = new DefaultApplicationContext("sam");
        for (String id : REPOSITORY_IDS)
            context.removeObject(id, "global");
    }

    static DefaultTopoGraph loadGraph(String strLayout) throws Exception
    {
        GraphManager graphManager = new GraphManager();
        // The graph is created through its GraphManager rather than directly; the hiding test
        // later reaches that same manager with getOwnerGraphManager.
        DefaultTopoGraph graph = graphManager.addGraph();
        graph.setDisplayFeatures(DisplayControlSet.getSet(DisplayControlSet.SetIDs.VIEW_SIMPLE), false);
        graph.init(0L, true, false, 0L);
        ExCanvas canvas = new ExCanvas(false);
        canvas.setGraphManager(graphManager);
        // The canvas is given the GraphManager before it is attached. Tests later fetch the
        // command manager through graph.getCanvas(), so the command manager is this canvas's.
        graph.setCanvas(canvas);
        assertTrue(graph.getDataModel().loadLayout(strLayout, false, true));
        // the model reports LAYOUT_LOADED and MODEL_LOADED on the Swing event thread
        SwingUtilities.invokeAndWait(() -> { });
        // invokeAndWait returns only after every event queued before it has run. The first call
        // drains what loadLayout posted, and the second drains anything those events posted in
        // turn. It must be called off the event thread, as JUnit test threads are.
        SwingUtilities.invokeAndWait(() -> { });
        return graph;
    }

    static String capture(DefaultTopoGraph graph)
    {
        // Saves in SAVE_MODEL mode with the layout attributes the data model kept from loading.
        // The bytes are decoded as UTF-8, the encoding the layout header declares.
        TopoLayoutParser parser = new TopoLayoutParser(TopoLayoutParser.ParseMode.SAVE_MODEL, graph);
        assertTrue(parser.doCapture(false, false, graph.getDataModel().getLayoutAttrs()));
        return new String(parser.getCapturedBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void layoutBuildsTheGraphAndReadsBackUnchanged() throws Exception
    {
        DefaultTopoGraph graph = loadGraph(LAYOUT);
        assertEquals(2, graph.numberOfNodes());
        assertEquals(1, graph.numberOfEdges());
        DefaultTopoNode service = graph.getNodeByID(0x3e9, false);
        DefaultTopoNode db = graph.getNodeByID(0x3ea, false);
        // 120.0 is the x attribute of db01 in LAYOUT; the other loaded node is at the origin.
        assertEquals(120.0, db.getCenter().getX());
        DefaultTopoEdge edge = graph.edges().get(0);
        assertSame(service, edge.getSourceNode());
        assertSame(db, edge.getTargetNode());

        String strSaved = capture(graph);
        assertTrue(strSaved.contains("id=\"0x3ea\""), strSaved);
        assertTrue(strSaved.contains("tg=\"db01\""), strSaved);
        // This compares the saved text with a save of the graph reloaded from it, not with LAYOUT.
        // One load-and-save cycle must therefore reproduce its own output exactly, even where it
        // differs from the input.
        assertEquals(strSaved, capture(loadGraph(strSaved)));
    }

    @Test
    void addedNodeAndEdgeUndoAndRedo() throws Exception
    {
        DefaultTopoGraph graph = loadGraph(LAYOUT);
        TSCommandManager cmdMgr = graph.getCanvas().getCommandManager();
        DefaultTopoNode db = graph.getNodeByID(0x3ea, false);

        // The new node goes to x=240, y=-100: the same y as db and 120 further right.
        ExAddNodeCommand addNode = new ExAddNodeCommand(graph, 240, -100, DefaultTopoNodeUI.getDefaultNodeUI(true, 3, false));
        cmdMgr.transmit(addNode);
        DefaultTopoNode newNode = addNode.getNode();
        // This is db's first outgoing edge, because the layout edge only has db as its target.
        // That is why outEdges has size 1 afterwards.
        ExAddEdgeCommand addEdge = new ExAddEdgeCommand(db, newNode, null, DefaultTopoEdge.getDefaultEdgeUI(1, true));
        cmdMgr.transmit(addEdge);
        assertEquals(3, graph.numberOfNodes());
        assertEquals(2, graph.numberOfEdges());
        assertEquals(1, db.outEdges().size());

        // The undos run in reverse order of transmission: the edge first, then the node it points
        // to.
        cmdMgr.undo();
        cmdMgr.undo();
        assertEquals(2, graph.numberOfNodes());
        assertEquals(1, graph.numberOfEdges());
        assertTrue(db.outEdges().isEmpty());

        cmdMgr.redo();
        cmdMgr.redo();
        assertEquals(3, graph.numberOfNodes());
        // Redo brings back the same edge object, placed after the layout edge at index 1, with the
        // same new node as its target.
        assertSame(addEdge.getEdge(), graph.edges().get(1));
        assertSame(newNode, addEdge.getEdge().getTargetNode());
    }

    @Test
    void selfLoopEdgeIsNeverAdded() throws Exception
    {
        DefaultTopoGraph graph = loadGraph(LAYOUT);
        DefaultTopoNode db = graph.getNodeByID(0x3ea, false);
        // Source and target are the same node. The command is transmitted like any other, yet the
        // edge count stays at the layout's single edge.
        graph.getCanvas().getCommandManager().transmit(new ExAddEdgeCommand(db, db, null, DefaultTopoEdge.getDefaultEdgeUI(1, true)));
        assertEquals(1, graph.numberOfEdges());
    }

    @Test
    void deletedNodeComesBackWithItsEdgeOnUndo() throws Exception
    {
        DefaultTopoGraph graph = loadGraph(LAYOUT);
        TSCommandManager cmdMgr = graph.getCanvas().getCommandManager();
        DefaultTopoNode db = graph.getNodeByID(0x3ea, false);
        // Deleting db also removes its only edge, from 0x3e9, leaving one node and no edges.
        cmdMgr.transmit(new ExDeleteNodeCommand(db));
        assertEquals(1, graph.numberOfNodes());
        assertEquals(0, graph.numberOfEdges());
        // Passing true also finds hidden nodes, as the hiding test shows; a null result means db
        // was removed, not merely hidden.
        assertEquals(null, graph.getNodeByID(0x3ea, true));

        cmdMgr.undo();
        // Undo restores the same node instance and re-creates its edge with db as the target
        // again.
        assertSame(db, graph.getNodeByID(0x3ea, false));
        assertEquals(1, graph.numberOfEdges());
        assertSame(db, graph.edges().get(0).getTargetNode());
    }

    @Test
    void hiddenNodeIsFoundAsHiddenAndUnhiddenByCommand() throws Exception
    {
        DefaultTopoGraph graph = loadGraph(LAYOUT);
        DefaultTopoNode db = graph.getNodeByID(0x3ea, false);
        // The hiding here goes straight through a TSEHidingManager on the graph's owner manager,
        // not through a command, so there is no undo entry for this step.
        TSEHidingManager hidingMgr = new TSEHidingManager(graph.getOwnerGraphManager());
        hidingMgr.hide(new ArrayList<DefaultTopoNode>(Collections.singletonList(db)), new ArrayList<DefaultTopoEdge>());

        // Both counts include only visible elements. With db hidden, its edge is hidden too,
        // leaving one node and no edges.
        assertEquals(1, graph.numberOfNodes());
        assertEquals(0, graph.numberOfEdges());
        assertSame(db, graph.getNodeByID(0x3ea, true));
        // With both flags true, the hidden edge of node 0x3e9 is still reported.
        assertEquals(1, graph.getEdgesForNode(0x3e9, true, true).size());
        // Saving keeps hidden nodes and marks them with h="1".
        assertTrue(capture(graph).contains("h=\"1\" id=\"0x3ea\""));

        List<DefaultTopoNode> nodes = new ArrayList<DefaultTopoNode>(Collections.singletonList(db));
        TSCommandManager cmdMgr = graph.getCanvas().getCommandManager();
        cmdMgr.transmit(new ExUnhideCommand(graph, graph.getCanvas(), nodes, new ArrayList<DefaultTopoEdge>()));
        assertEquals(2, graph.numberOfNodes());
        assertEquals(1, graph.numberOfEdges());
        assertTrue(db.isViewable());

        // Undoing the unhide hides db again, but it can still be found with the hidden-inclusive
        // lookup.
        cmdMgr.undo();
        assertFalse(db.isViewable());
        assertNotNull(graph.getNodeByID(0x3ea, true));
    }

    @Test
    void nodeWithoutNameIsLaidOutAndSaved() throws Exception
    {
        // Removes db01's tg attribute, so that node has no name in the layout.
        DefaultTopoGraph graph = loadGraph(LAYOUT.replace(" tg=\"db01\"", ""));
        assertEquals(2, graph.numberOfNodes());
        assertEquals(1, graph.numberOfEdges());
        assertTrue(capture(graph).contains("id=\"0x3ea\""));
    }

    @Test
    void edgeOfUnknownAssociationTypeIsDrawn() throws Exception
    {
        // Sets the edge's r attribute to 9 and drops its u attribute. The edge must still be built
        // between the same two nodes.
        DefaultTopoGraph graph = loadGraph(LAYOUT.replace(" r=\"1\" u=\"-1\"", " r=\"9\""));
        assertEquals(1, graph.numberOfEdges());
        assertSame(graph.getNodeByID(0x3ea, false), graph.edges().get(0).getTargetNode());
    }
}
