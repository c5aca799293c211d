// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

import com.tomsawyer.drawing.TSLabel;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graph.event.TSGraphChangeEvent;
import com.tomsawyer.graph.event.TSGraphChangeEventData;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEventData;
import com.tomsawyer.graphicaldrawing.ui.TSEBackgroundGraphUI;
import java.util.ArrayList;
import java.util.List;

/** A graph: its shown nodes and edges, the hidden ones, selection and change events. */
@SuppressWarnings("unchecked")
public class TSEGraph implements java.io.Serializable {
    /** The shown nodes and edges. */
    public final List<TSNode> nodeSet = new ArrayList<TSNode>();
    public final List<TSEdge> edgeSet = new ArrayList<TSEdge>();
    private final List<TSNode> hiddenNodeList = new ArrayList<TSNode>();
    private final List<TSEdge> hiddenEdgeList = new ArrayList<TSEdge>();
    private TSEGraphManager ownerGraphManager;
    private TSEObjectUI ui = new TSEBackgroundGraphUI();
    private boolean coalesce, selected;

    @SuppressWarnings("unchecked")
    public <T> List<T> nodes() { return (List<T>) new ArrayList<Object>(nodeSet); }
    @SuppressWarnings("unchecked")
    public <T> List<T> edges() { return (List<T>) new ArrayList<Object>(edgeSet); }
    public int numberOfNodes() { return nodeSet.size(); }
    public int numberOfEdges() { return edgeSet.size(); }
    public boolean contains(Object member) { return nodeSet.contains(member) || edgeSet.contains(member); }
    /** The live lists of hidden nodes and edges, kept by the hiding manager. */
    public List<TSNode> hiddenNodes() { return hiddenNodeList; }
    public List<TSEdge> hiddenEdges() { return hiddenEdgeList; }

    public TSEGraphManager getOwnerGraphManager() { return ownerGraphManager; }
    public void setOwnerGraphManager(TSEGraphManager manager) { ownerGraphManager = manager; }
    public TSEObjectUI getUI() { return ui; }
    /**
     * Always null in this stub, because no graph here is nested inside a node; in the library, a
     * nested graph returns the node that owns it.
     */
    public TSENode getParent() { return null; }
    public boolean isCoalesce() { return coalesce; }
    public void setCoalesce(boolean b) { coalesce = b; }

    public TSENode newNode() { return new TSENode(); }
    public TSEEdge newEdge() { return (null != ownerGraphManager) ? ownerGraphManager.newEdge() : new TSEEdge(); }
    public TSEdge addEdge(int type, TSNode source, TSNode target) {
        TSEEdge edge = newEdge();
        edge.setSourceNode(source);
        edge.setTargetNode(target);
        insert(edge);
        return edge;
    }
    public void insert(TSNode node) {
        if (nodeSet.contains(node)) return;
        node.setOwnerGraph(this);
        hiddenNodeList.remove(node);
        nodeSet.add(node);
        fireGraphChange(TSGraphChangeEvent.NODE_INSERTED, node);
    }
    /** A vetoed insert (see TSVetoableGraphChangeListener) leaves the edge out. */
    public void insert(TSEdge edge) {
        if (edgeSet.contains(edge)) return;
        edge.setOwnerGraph(this);
        if (null != ownerGraphManager && !ownerGraphManager.getEventManager().fireVetoable(
                new TSGraphChangeEvent(TSGraphChangeEvent.EDGE_INSERTED, new TSGraphChangeEventData(edge, null), ownerGraphManager)))
            return;
        hiddenEdgeList.remove(edge);
        edgeSet.add(edge);
        fireGraphChange(TSGraphChangeEvent.EDGE_INSERTED, edge);
    }
    /** Removes the node and, first, the edges that end at it. */
    public void remove(TSNode node) {
        for (Object e : new ArrayList<TSEdge>(edgeSet))
            if (((TSEdge) e).getSourceNode() == node || ((TSEdge) e).getTargetNode() == node) remove((TSEdge) e);
        if (nodeSet.remove(node) | hiddenNodeList.remove(node))
            fireGraphChange(TSGraphChangeEvent.NODE_REMOVED, node);
    }
    public void remove(TSEdge edge) {
        if (edgeSet.remove(edge) | hiddenEdgeList.remove(edge))
            fireGraphChange(TSGraphChangeEvent.EDGE_REMOVED, edge);
    }
    /** Moves a node or edge into the hidden lists, or back, without change events. */
    public void setHidden(Object member, boolean hide) {
        List<Object> shown = (List<Object>) (List<?>) ((member instanceof TSNode) ? nodeSet : edgeSet);
        List<Object> hidden = (List<Object>) (List<?>) ((member instanceof TSNode) ? hiddenNodeList : hiddenEdgeList);
        if (hide ? shown.remove(member) : hidden.remove(member)) (hide ? hidden : shown).add(member);
        if (member instanceof TSEObject && hide) ((TSEObject) member).setSelected(false);
    }
    /** Drops every node and edge, shown or hidden, without events. */
    public void emptyTopology() {
        nodeSet.clear(); edgeSet.clear(); hiddenNodeList.clear(); hiddenEdgeList.clear();
    }
    public void clear() { emptyTopology(); }
    public void dispose() { emptyTopology(); }

    public <T> List<T> selectedNodes() { return selected(nodeSet); }
    public <T> List<T> selectedEdges() { return selected(edgeSet); }
    public <T> List<T> selectedNodeLabels() {
        List<Object> list = new ArrayList<Object>();
        for (TSNode n : nodeSet) for (TSLabel l : ((TSENode) n).labels()) if (l.isSelected()) list.add(l);
        return cast(list);
    }
    public <T> List<T> selectedEdgeLabels() {
        List<Object> list = new ArrayList<Object>();
        for (TSEdge e : edgeSet) for (TSLabel l : ((TSEEdge) e).labels()) if (l.isSelected()) list.add(l);
        return cast(list);
    }
    /** Edges here carry bends as points, not path nodes, so none is ever selected. */
    public <T> List<T> selectedPathNodes() { return new ArrayList<T>(); }
    /**
     * Connectors and their labels are never gathered in this stub, so both lists come back empty
     * even when a TSEConnector is selected; the library collects the selected ones.
     */
    public <T> List<T> selectedConnectors() { return new ArrayList<T>(); }
    public <T> List<T> selectedConnectorLabels() { return new ArrayList<T>(); }
    /**
     * The argument is ignored and nothing changes, since bends here are plain points; the
     * library's method selects or deselects the bend nodes of the graph's edges.
     */
    public void selectAllPathNodes(boolean b) { }
    public boolean hasSelectedNodes() { return !selectedNodes().isEmpty(); }
    public boolean hasSelectedEdges() { return !selectedEdges().isEmpty(); }
    public boolean hasSelectedPathNodes() { return false; }
    public boolean hasSelected() { return hasSelectedNodes() || hasSelectedEdges(); }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean b) { selected = b; }
    public void deselectAll() {
        for (TSNode n : new ArrayList<TSNode>(nodeSet)) {
            ((TSENode) n).setSelected(false);
            for (TSLabel l : ((TSENode) n).labels()) l.setSelected(false);
        }
        for (TSEdge e : new ArrayList<TSEdge>(edgeSet)) ((TSEEdge) e).setSelected(false);
    }
    public void setAllNodesVisited(boolean b) { for (TSNode n : nodeSet) n.setVisited(b); }

    public TSConstRect getBounds() {
        TSConstRect r = null;
        for (TSNode n : nodeSet) r = union(r, ((TSENode) n).getBounds());
        for (TSEdge e : edgeSet) r = union(r, ((TSEEdge) e).getBounds());
        return (null == r) ? new TSConstRect(0, 0, 0, 0) : r;
    }
    public TSConstRect getSelectedObjectsBounds() {
        TSConstRect r = null;
        for (Object n : selectedNodes()) r = union(r, ((TSENode) n).getBounds());
        for (Object e : selectedEdges()) r = union(r, ((TSEEdge) e).getBounds());
        return r;
    }

    /** Asks the vetoable selection listeners; false when one refuses. */
    public boolean fireSelection(Object source, long type, boolean select) {
        return null == ownerGraphManager || ownerGraphManager.getEventManager().fireVetoable(
                new TSESelectionChangeEvent(type, new TSESelectionChangeEventData(source, select), ownerGraphManager));
    }
    public void selectionChanged(Object source, long type, boolean select) {
        if (null != ownerGraphManager)
            ownerGraphManager.getEventManager().fire(
                new TSESelectionChangeEvent(type, new TSESelectionChangeEventData(source, select), ownerGraphManager));
    }
    public void fireGraphChange(long type, Object source) { fireGraphChange(type, source, null); }
    public void fireGraphChange(long type, Object source, Object newObject) {
        if (null != ownerGraphManager)
            ownerGraphManager.getEventManager().fire(new TSGraphChangeEvent(type, new TSGraphChangeEventData(source, newObject), ownerGraphManager));
    }

    private static TSConstRect union(TSConstRect r, TSConstRect b) { return (null == r) ? b : r.union(b); }
    private <T> List<T> selected(List<?> from) {
        List<Object> list = new ArrayList<Object>();
        for (Object o : from) if (((TSEObject) o).isSelected()) list.add(o);
        return cast(list);
    }
    @SuppressWarnings("unchecked")
    private static <T> List<T> cast(List<Object> list) { return (List<T>) list; }
}
