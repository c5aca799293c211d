/*
 * Mirrors a topology data model as a Tom Sawyer graph of DefaultTopoNode and DefaultTopoEdge
 * objects and reports every visible change to registered listeners as GraphEvents carrying the
 * bounds of the regions that changed. The expected call order is init, then setCanvas and
 * setActionAdapter, then loadModel, and close at the end. loadModel either loads template XML
 * straight into the data model or attaches a layout watcher, and watcher events clear and reload
 * the layout through the same data model. The data model then calls back through onTopoDataEvent:
 * LAYOUT_LOADED builds the graph in createGraph, MODEL_LOADED applies display settings and node
 * states, and later events add nodes or edges, refresh attributes, or re-key objects after they
 * are saved. Two hashtables map CI IDs to nodes and edge ID strings to edges; the insert and
 * remove overrides keep them in step with the graph, while lookups that are asked to include
 * hidden objects fall back to scanning the hiding manager.
 */
package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.action.ActionControl;
import com.ca.sam.client.topology.action.DisplayControlSet;
import com.ca.sam.client.topology.action.GraphActionAdapter;
import com.ca.sam.client.topology.model.AttributeUpdate;
import com.ca.sam.client.topology.model.AttributeUpdateList;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.GraphAttributes;
import com.ca.sam.client.topology.model.LayoutWatcherFactory;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TemplateManager;
import com.ca.sam.client.topology.model.TopoDataEvent;
import com.ca.sam.client.topology.model.TopoDataEventListener;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.model.TopoLayoutEvent;
import com.ca.sam.client.topology.model.TopoLayoutEventListener;
import com.ca.sam.client.topology.model.TopoLayoutWatcher;
import com.ca.sam.client.topology.util.TopoAttrID;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.topology.DebugHelper;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.drawing.geometry.TSPoint;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObjectUI;
import com.tomsawyer.graphicaldrawing.awt.TSEImage;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.graphicaldrawing.ui.TSEBackgroundGraphUI;
import com.tomsawyer.graphicaldrawing.ui.TSENodeUI;
import com.tomsawyer.interactive.command.TSCommandManager;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Serves as the listener for both the data model, registered in init, and the layout watcher,
 * registered in loadModel or on LAYOUT_CREATED; close removes both registrations.
 */
public class DefaultTopoGraph extends TSEGraph implements TopoLayoutEventListener, TopoDataEventListener
{
	private static final long serialVersionUID = 2500L;
	/**
	 * Boxed ordinal of the UNKNOWN severity. updateNodeState passes it as the permanent condition
	 * of every node whose state changes while the graph is built for editing.
	 */
	public static final Integer s_editSeverityValue = new Integer(DefaultTopoNodeUI.NodeSeverity.UNKNOWN.ordinal());

    /**
     * Starts as VIEW. Besides choosing how setWorkMode resets node conditions, it decides which
     * edge attribute changes onTopoDataEvent applies: root-cause flags outside EDIT, association
     * labels only in EDIT.
     */
    private ActionControl.WorkMode m_workMode = ActionControl.WorkMode.VIEW;
    
    
    /**
     * ANDed with each edge's masked association type in edgeIsSeen. setRelationMask treats this
     * default value and 0 as the two cases in which every node stays shown.
     */
    private int m_iRelVisMask = 0x007e;        // all relationships are "visible"
    /**
     * Despite the name, it holds a minimum severity rather than a bit mask: nodeIsSeen compares a
     * node's severity against it with >=, and setConditionMask replaces it.
     */
    private int m_iConVisMask = DefaultTopoNodeUI.NodeSeverity.NORMAL.ordinal();  // everything is "seen"

    /**
     * Keyed by the CI ID that getCiID returns. adjustNodeMap fills and empties it on insert and
     * remove, and NODES_PERSISTED moves entries to their saved IDs. A later put with the same ID
     * replaces the earlier node.
     */
    private Hashtable<Long,  DefaultTopoNode> m_hNodeIDMap = new Hashtable<Long,  DefaultTopoNode>();
    /**
     * Keyed by the edge ID held in each edge's EdgeData. EDGES_ADDED checks it to skip edges that
     * are already present, and getRelsForNodePair searches only the edges held here.
     */
    private Hashtable<String,DefaultTopoEdge> m_hEdgeIDMap = new Hashtable<String,DefaultTopoEdge>();
	
    /**
     * Passed to the data model. It also picks the node UI, is passed inverted to every new node,
     * and makes updateNodeState force the UNKNOWN permanent condition.
     */
    private boolean m_bEdit;
    private boolean m_bTemplate;

    private TopoLayoutWatcher m_layoutModel;   // the model from the topology service
    
	/**
	 * Null until init runs and null again after close. Most methods dereference it without
	 * checking, so the graph cannot be used outside that window.
	 */
	private TopoDataModel m_dataModel;    

    // listeners for graph events
    private LinkedHashSet<GraphEventListener> m_eventListeners;
	/**
	 * Only the listener set is created here. Because it is a LinkedHashSet, fireGraphEvent queues
	 * notifications in the order listeners registered, and a listener registered twice is notified
	 * once.
	 */
	public DefaultTopoGraph()
	{
		m_eventListeners = new LinkedHashSet<GraphEventListener>();
	}
	
	// init must be called before the new object can be used, it stores
	// the member properties and passes them to the newly created data model
	public boolean init(long lDomainID, boolean bEdit, boolean bTemplate, long creationContextObjID)
	{
		m_bEdit = bEdit;
		m_bTemplate = bTemplate;
		m_dataModel = new TopoDataModel(lDomainID, m_bEdit, m_bTemplate, creationContextObjID);
		m_dataModel.addTopoDataListener(this);
		
		return true;
	}
	
	// when set, inserted nodes update their managed state display and fire an update event
    boolean m_bUpdateOnInsert = false;
    /**
     * Read only by adjustNodeMap. While it is set, every node insert fires its own OBJECTS_UPDATED
     * event, so a bulk insert produces one event per node.
     */
    public void setUpdateOnInsert(boolean bUpdate)
    {
        m_bUpdateOnInsert = bUpdate;
    }

    /**
     * Must be set before any path that uses the command manager or the view: addNode, addEdge with
     * bUseCmdMgr, changeBgImage, the add handlers in onTopoDataEvent, and createGraph's zoom
     * restore.
     */
    protected ExCanvas         m_canvas;
    public ExCanvas getCanvas()
    {
        return m_canvas;
    }
	public void setCanvas(ExCanvas canvas)
    {
        m_canvas = canvas;
    }
    
	public ActionControl.WorkMode getWorkMode()
	{
		return m_workMode;
	}

    /**
     * Asking for the current mode returns at once unless bForceMode is set. MODEL_LOADED forces
     * EDIT so that node conditions are reset even when the mode is already EDIT.
     */
    public void setWorkMode(ActionControl.WorkMode mode, boolean bFireEvent , boolean bForceMode)
	{

        if (m_workMode == mode)
        {
            if (false == bForceMode)
                return;
        }
        // Assigned before the switch, so a mode that reaches the default branch is still stored,
        // but nodes are left alone and no event fires.
        m_workMode = mode;
        
        boolean bValidMode = true;
		switch(mode)
		{
		case EDIT:
            // EDIT clears each node's condition and pins its permanent condition to UNKNOWN. TEST
            // sets a temporary NORMAL condition, and VIEW and ADJUST only clear the condition.
            for (DefaultTopoNode node : nodes())
            {
                node.resetCondition(false);
                node.setPermCondition(DefaultTopoNodeUI.NodeSeverity.UNKNOWN.ordinal(), false);
            }
			break;
		case TEST:
            for (DefaultTopoNode node : nodes())
            {
                node.resetCondition(false);
                node.setTempCondition(true, DefaultTopoNodeUI.NodeSeverity.NORMAL.ordinal(), true);
            }
			break;
		case VIEW:
		case ADJUST:            
            for (DefaultTopoNode node : nodes())
            {
                node.resetCondition(false);
            }
			break;
		default:
			bValidMode = false;
			break;
		}
		
		if (bValidMode)
		{
            // Refreshes states without its own event, so at most one event goes out below, and it
            // covers the whole graph bounds rather than one region per node.
            updateAllNodesStatesDisplay(false);
            if (bFireEvent)
            {
                List<TSConstRect> updatedRegions = new ArrayList<TSConstRect>();  
                TSConstRect bounds = getBounds();
                updatedRegions.add(bounds);
                GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updatedRegions, 0);
                fireGraphEvent(stateEvent);
            }
		}
	}
	
	/**
	 * Follows the current work mode, not the edit flag given to init, so a graph built for editing
	 * reports false while it is in TEST mode.
	 */
	public boolean isEditing()
	{
		return (ActionControl.WorkMode.EDIT == m_workMode);
	}
	
	public boolean hasDetail()
	{
		return m_dataModel.isDetailMode();
	}

    /**
     * Defaults to true. The EDGES_ADDED and NODES_ADDED handlers read it to choose between
     * command-manager adds, which can be undone, and direct inserts.
     */
    protected boolean m_bTrackAddsWithUndo = true;
    public boolean isTrackAddsWithUndo()
    {
        return m_bTrackAddsWithUndo;
    }
    // if the flag is true, nodes/edges added from the data model go through the
    // command manager and become part of the undo/redo history
    public void setTrackAddsWithUndo(boolean bUndoDND)
    {
        // Tests the value held before the assignment, so the undo history is cleared whenever
        // tracking was off, whatever the new value is.
        if (false == m_bTrackAddsWithUndo)
            m_canvas.getCommandManager().clearUndoHistory();
        
        m_bTrackAddsWithUndo = bUndoDND;
    }

	public TopoDataModel getDataModel()
	{
		return m_dataModel;
	}
	
	protected DisplayControlSet m_displayControl;
	/**
	 * Applies the control set to visible and hidden objects alike and collects bounds only for
	 * objects whose controlSetChanged returns true. One OBJECTS_UPDATED event goes out if
	 * bFireUpdate is set and at least one object changed. MODEL_LOADED calls this with false.
	 */
	public void setDisplayFeatures(DisplayControlSet dfc, boolean bFireUpdate)
	{
        // The graph's coalesce flag is saved and set so all node and edge changes are batched; it
        // is restored after the try block, so an exception caught there still leaves the old flag
        // in place.
        boolean bCoalesce = isCoalesce();
        setCoalesce(true);
        
        try
		{
            m_displayControl = dfc;
		
    		// apply the new control set to every node and edge, hidden ones included
            List<DefaultTopoNode> allNodes = new ArrayList<DefaultTopoNode>();
            List<DefaultTopoEdge> allEdges = new ArrayList<DefaultTopoEdge>();
            // The boolean result is ignored here. If the hiding lookup throws, the lists may hold
            // only part of the graph, and only those objects receive the new control set.
            findAllNodesAndEdges(allNodes, allEdges);
       
            List<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();
            for (DefaultTopoNode node : allNodes)
            {
                if (node.controlSetChanged(m_displayControl, null))
                {
                    updatedRegions.add(node.getBounds());
                }
            }
    
            for (DefaultTopoEdge edge : allEdges)
            {
                if (edge.controlSetChanged(m_displayControl, null))
                {
                    updatedRegions.add(edge.getBounds());
                }
            }
      
            if (bFireUpdate && updatedRegions.size() > 0)
            {
                GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updatedRegions, 0);
                fireGraphEvent(stateEvent);
            }
		}
		catch(Exception ex)
		{
		}
        setCoalesce(bCoalesce);
	}
	
    public DisplayControlSet getDisplayFeatures()
    {
        return m_displayControl;
    }

	/**
	 * Set after the first missing-endpoint warning in addEdge, so while one graph is being built
	 * the dialog appears only once. createGraph clears it at the start of each build.
	 */
	protected boolean m_bHasLayoutProblems = false;
	protected GraphActionAdapter m_actionAdapter;
	
	public void setActionAdapter(GraphActionAdapter adapter)
	{
		m_actionAdapter = adapter;
	}

	public GraphActionAdapter getActionAdapter()
	{
		return m_actionAdapter;
	}
	
	/**
	 * Edges that are not DefaultTopoEdge, or that have no EdgeData, are ignored. At debug level 3
	 * the log shows the change in map size; for example, putting a new ID into a 4-entry map logs
	 * cnt = 5 and delta = 1, while putting an ID already present logs delta = 0.
	 */
	protected void adjustEdgeMap(TSEdge edge, boolean bAdded)
	{	
       if (edge instanceof DefaultTopoEdge)
       {
           EdgeData edgeData = ((DefaultTopoEdge)edge).getEdgeData();
           if (null != edgeData)
           {
               int iSize = m_hEdgeIDMap.size();
               if (bAdded)
                   m_hEdgeIDMap.put(edgeData.getEdgeID(), (DefaultTopoEdge)edge);
               else
                   m_hEdgeIDMap.remove(edgeData.getEdgeID());
               
               if (DebugHelper.isDebugLevel(3))
               {
                   String dbg = ((bAdded) ? "PUT" : "REM") + " mapped edge ID.  ID=" + edgeData.getEdgeID() +
                                "  cnt = " + (m_hEdgeIDMap.size()) + "  delta = " + (m_hEdgeIDMap.size() - iSize);
                   DebugLog.log(dbg);
               }
           }
       }
	}	
	
    @Override
	public void remove(TSEdge edge)
	{
		// The superclass call comes first, so the graph membership changes before the ID map does.
		super.remove(edge);
		adjustEdgeMap(edge, false);
	}
	
    @Override
	public void insert(TSEdge edge)
	{
		// Inserting an edge that already carries EdgeData maps it here; addEdge relies on this on
		// its direct path.
		super.insert(edge);
		adjustEdgeMap(edge, true);
	}
	
	// still supports the override from the superclass
    @Override
	public TSEdge addEdge(int type, TSNode sourceNode, TSNode targetNode)
	{
		return super.addEdge(type, sourceNode, targetNode);
	}

    /**
     * EdgeData must not be null, since it is dereferenced on both paths. With bUseCmdMgr the add
     * goes through an ExAddEdgeCommand and can be undone; without it the edge is inserted
     * directly. If either endpoint is null, a warning is logged and shown once per build and null
     * is returned. If an exception is caught, it is logged and whatever newEdge holds at that
     * point is returned.
     */
    public DefaultTopoEdge addEdge(DefaultTopoNode srcNode, DefaultTopoNode tgtNode, EdgeData edgeData, boolean bFireEvent, boolean bUseCmdMgr)
    {
        if (null != srcNode && null != tgtNode)
        {
            DefaultTopoEdge newEdge = null;
            try
            {
                ArrayList<TSPoint> bends = new ArrayList<TSPoint>();
                boolean bAdjust = true;
                
                // The bends go into the command, and the control set and EdgeData are applied only
                // after the command has created the edge. For that reason the edge is mapped
                // explicitly further down, once its ID is known.
                if (bUseCmdMgr)
                {
                    if (false == edgeData.isStraightEdge())
                    {
                        for (Point bendPoint : edgeData.bendPointsList())
                        {
                            bends.add(new TSPoint(bendPoint.getX(), bendPoint.getY()));
                        }
                    }

                    ExAddEdgeCommand cmdAdd = new ExAddEdgeCommand(srcNode, tgtNode, 
                                                                   bends, DefaultTopoEdge.getDefaultEdgeUI(edgeData.getAssociationType(), true));
                    m_canvas.getCommandManager().transmit(cmdAdd);
                    newEdge = (DefaultTopoEdge)cmdAdd.getEdge();
                    
                    newEdge.controlSetChanged(m_displayControl, null);
                    newEdge.setEdgeDataAndAssocType(edgeData);
                }
                else
                {
                    // On this path the EdgeData is set before insert(), so the insert override
                    // maps the edge. Bends are applied afterwards with reroute, because routing
                    // needs an edge that is already in the graph.
                    newEdge = newEdge();
                    newEdge.setSourceNode(srcNode);
                    newEdge.setTargetNode(tgtNode);
                    newEdge.setUI(DefaultTopoEdge.getDefaultEdgeUI(edgeData.getAssociationType(), true));
                    newEdge.controlSetChanged(m_displayControl, null);
                    newEdge.setEdgeDataAndAssocType(edgeData);
                    insert(newEdge);

                    bAdjust = false; // insert() already mapped the edge
                    if (false == edgeData.isStraightEdge())
                    {
                        for (Point bendPoint : edgeData.bendPointsList())
                        {
                            bends.add(new TSPoint(bendPoint.getX(), bendPoint.getY()));
                        }

                        newEdge.reroute(bends);
                    }
                }
                
                if (bAdjust)
                    adjustEdgeMap(newEdge, true);
                
                // The event carries only the new edge's bounds. The edge is selected after the
                // event is queued, and because listeners run later on the Swing thread they see it
                // selected.
                if (bFireEvent)
                {
                    ArrayList<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();
                    TSConstRect bounds = newEdge.getBounds();
                    updatedRegions.add(bounds);
                    GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_ADD_DEL, this, updatedRegions, 0);
                    fireGraphEvent(stateEvent);
                                        
                    // make it look selected/active
                    newEdge.setSelected(true);
                }
            }
            catch(Exception ex)
            {
                ErrorLog.log("failed to add: src=" + srcNode + " tgt=" + tgtNode + "\nEX: " + ex.toString());
            }

            return newEdge;
        }
        else if (false == m_bHasLayoutProblems)
        {
            // The message includes the root node ID in hexadecimal so that the failing layout can
            // be identified.
            String strMsg = TopoResources.getStr("bad_layout_warn", 
                                                 TopoResources.getStr("bad_layout_advice"),
                                                 Long.toHexString(m_dataModel.getRootNodeID()));
            
            ErrorLog.log("addEdge(): " + strMsg);
            WindowUtils.showConfirmDialog(null, 
                                          strMsg, 
                                          TopoResources.getStr("graph_problem_title"), 
                                          JOptionPane.DEFAULT_OPTION, 
                                          JOptionPane.WARNING_MESSAGE);
            m_bHasLayoutProblems = true;
        }
       
        return null;
        
    }
	
    /**
     * IDs that are not in the edge map, including edges that are only hidden, are skipped without
     * error. The OBJECTS_UPDATED event carries no region list.
     */
    public void selectEdges(List<String> edgeIDs, boolean bDoReset)
    {
        if (bDoReset)
            deselectAll();
        
        for(String edgeID : edgeIDs)
        {
           DefaultTopoEdge edge = getEdgeByID(edgeID, false);
           if (null != edge)
              edge.setSelected(true);
        }

        GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, null, 0);
        fireGraphEvent(stateEvent);
    }

    /**
     * Looks nodes up in the map only. Unknown CI IDs are skipped, and one OBJECTS_UPDATED event
     * with no regions is fired whatever was found.
     */
    public void selectNodes(List<Long> nodeIDs, boolean bDoReset)
    {
        if (bDoReset)
            deselectAll();

        for(Long CIID : nodeIDs)
        {
           DefaultTopoNode node = getNodeByID(CIID, false);
           if (null != node)
              node.setSelected(true);
        }

        GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, null, 0);
        fireGraphEvent(stateEvent);
    }

    
    /**
     * A match on any shared bit is enough. For example, a masked type of 0x0004 against a mask of
     * 0x0006 gives 0x0004, so the edge is seen; against a mask of 0x0002 it gives 0, so the edge
     * is hidden.
     */
    public boolean edgeIsSeen(DefaultTopoEdge edge)
    {
        return (0 != (edge.getAssocTypeMasked() & m_iRelVisMask));
    }
    
    /**
     * Compares the node's severity, with true passed as the argument, against the minimum in
     * m_iConVisMask. With a minimum of 2, a node at 3 is seen and a node at 1 is not.
     */
    public boolean nodeIsSeen(DefaultTopoNode node)
    {
        return (node.getSeverityValue(true) >= m_iConVisMask);
    }
    
    /**
     * Position and class are read with unboxing casts, so the node data must hold a Double for
     * each coordinate and an Integer class, or this throws. The node is created through the canvas
     * command manager, so the add can be undone.
     */
    public DefaultTopoNode addNode(NodeData nodeData)
    {
        double x = (Double)nodeData.getValueByAttrID(TopoAttrID.TOPO_NODE_POS_X);
        double y = (Double)nodeData.getValueByAttrID(TopoAttrID.TOPO_NODE_POS_Y);
 
        int iClass = (Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
 
        TSENodeUI nodeUI = DefaultTopoNodeUI.getDefaultNodeUI(m_bEdit, iClass, nodeData.isTemplateData());
        
        ExAddNodeCommand cmdAdd = new ExAddNodeCommand(this, x, y, nodeUI);
        m_canvas.getCommandManager().transmit(cmdAdd);
        DefaultTopoNode newNode = cmdAdd.getNode();

        newNode.setNodeData(nodeData, true);
        
        // initial impact display
        newNode.updateImpactDisplay();
        
        // make it resolvable by ID
        adjustNodeMap(newNode, true);
        // refresh the impact display now that the node is mapped
        newNode.updateImpactDisplay();
        
        return newNode;
    }

    // inserts the node directly, without going through the command manager
    protected DefaultTopoNode insertNode(NodeData nodeData)
    {
        int iClass = (Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
 
        TSENodeUI nodeUI = DefaultTopoNodeUI.getDefaultNodeUI(m_bEdit, iClass, nodeData.isTemplateData());
        
        DefaultTopoNode newNode = newNode();
        newNode.setNodeData(nodeData, true);        
        newNode.setUI(nodeUI);
        
        insert(newNode);
        return newNode;
    }

    @Override
    public void insert(TSNode node)
    {
        // Mapping runs after the superclass insert. When m_bUpdateOnInsert is set, this also
        // refreshes the node's managed state and fires an event.
        super.insert(node);
        adjustNodeMap(node, true);
    }
    
    /**
     * Nodes that are not DefaultTopoNode are ignored. On removal the entry is dropped whatever
     * m_bUpdateOnInsert holds, and no event is fired.
     */
    protected void adjustNodeMap(TSNode node, boolean bAdded)
    {
        if (node instanceof  DefaultTopoNode)
        {
            long lID = ((DefaultTopoNode)node).getCiID();
            if (bAdded)
            {
                m_hNodeIDMap.put(lID, (DefaultTopoNode)node);
                if (m_bUpdateOnInsert)
                {
                    // The event's region comes from the bounds that updateManagedStateDisplay
                    // returns, not from getBounds.
                    TSConstRect nodeBounds = ((DefaultTopoNode) node).updateManagedStateDisplay();
                    ArrayList<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();
                    updatedRegions.add(nodeBounds);
                    GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updatedRegions, 0);
                    fireGraphEvent(stateEvent);
                }
            }
            else
                m_hNodeIDMap.remove(lID);
        }
    }
    
    @Override
    public void remove(TSNode node)
    {
        super.remove(node);
        adjustNodeMap(node, false);
    }
    
	/**
	 * Adding a listener that is already present leaves the set and its order unchanged.
	 */
	public void addGraphEventListener(GraphEventListener listener)
	{
		if (false == m_eventListeners.contains(listener))
			m_eventListeners.add(listener);
	}

	public void removeGraphEventListener(GraphEventListener listener)
	{
		m_eventListeners.remove(listener);
	}
	
	/**
	 * Queues one Runnable per listener with invokeLater and returns before any listener runs.
	 * Listeners are therefore called later on the Swing event thread, in registration order, and
	 * an exception from one is logged without stopping the others. The debug timer measures only
	 * the queuing, not the handling.
	 */
	private void fireGraphEvent(final GraphEvent event)
	{
	    TraceTimer ttFIRE = (DebugHelper.isChartDebugOn()) ? new TraceTimer() : null;
	    
	    // for using in final inner class below
	    final  GraphEvent f_event  = event;

	    for (final GraphEventListener listener : m_eventListeners)
		{
            final GraphEventListener f_listener = listener;
            SwingUtilities.invokeLater
             (
               new Runnable() 
               {
                   @Override
                   public void run() 
                   {
                       try 
                       {
                           f_listener.onGraphEvent(f_event);
                       }
                       catch(Exception ex)
                       {
                           ErrorLog.logException("Error handling graph event notification. Listener=" + f_listener + ", Event=" + f_event, ex, true);
                       }
                   }
               }
            );
		}
        
	    if (null != ttFIRE)
	    {
	        ttFIRE.printDuration(event.getEventId().toString());
	    }
	}
	
	// final destructor call, clear everything in sight
	public void close()
	{
		m_eventListeners.clear();
		
		if (null != m_dataModel)
		{
			m_dataModel.removeTopoDataListener(this);
			m_dataModel.clear();
			m_dataModel = null;
		}
		
		if (null != m_layoutModel)
		{
			m_layoutModel.removeLayoutEventListener(this);
			m_layoutModel = null;
		}
		

        // Every mapped node and edge has its own clear called before the maps are emptied; objects
        // that were never mapped are left to emptyTopology and clear.
        Enumeration<DefaultTopoNode> eNodes = m_hNodeIDMap.elements();
        while(eNodes.hasMoreElements())
        {
            eNodes.nextElement().clear();
        }
        m_hNodeIDMap.clear();
        Enumeration<DefaultTopoEdge> eEdges = m_hEdgeIDMap.elements();
        while(eEdges.hasMoreElements())
        {
            eEdges.nextElement().clear();
        }
        m_hEdgeIDMap.clear();
		
        emptyTopology();
		clear();
		m_canvas = null;
		m_actionAdapter = null; 
	}
	
    /**
     * The unchecked cast assumes every edge in the graph is a DefaultTopoEdge, which holds for
     * edges made by newEdge. Any other edge type would fail with ClassCastException where an
     * element is used.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<DefaultTopoEdge> edges()
    {
		return (List<DefaultTopoEdge>)(Object)super.edges();
    }

    // visible nodes, optionally including the hidden ones
    public List<TSENode> getNodeSet(boolean bIncludeHidden)
	{
        List<TSENode> allNodes = new ArrayList<TSENode>();
        allNodes.addAll(nodes());
        
        if (bIncludeHidden)
        {
            TSEHidingManager hidingMgr = new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
            hidingMgr.getHiddenObjects(this);
            List<DefaultTopoNode> hiddenNodes = hidingMgr.getResultNodeList();
            allNodes.addAll(hiddenNodes);
        }
        return allNodes;
	}
	
    // collects all nodes and edges, hidden ones included;
    // returns false if the lookup failed
    public boolean findAllNodesAndEdges(List<DefaultTopoNode> allNodes, List<DefaultTopoEdge> allEdges)
    {
        boolean bOK = true;
        try
        {
            // go find hidden bits
            TSEHidingManager hidingMgr = new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
            hidingMgr.getHiddenObjects(this);
            
            allNodes.addAll(nodes());
            allEdges.addAll(edges());

            List<DefaultTopoNode> hiddenNodes = hidingMgr.getResultNodeList();
            allNodes.addAll(hiddenNodes);
            List<DefaultTopoEdge> hiddenEdges = hidingMgr.getResultEdgeList();
            allEdges.addAll(hiddenEdges);
        }
        catch (Exception ex)
        {
            bOK = false;
        }
        
        return bOK;
    }
    
	/**
	 * When false, createGraph restores the saved zoom and anchor instead of leaving the view to an
	 * initial layout.
	 */
	public boolean getDoInitLayout()
	{
		return m_dataModel.getDoInitLayout();
	}
	
    /**
     * The map is checked first. Only when it misses and bInclHidden is set does a fresh hiding
     * lookup scan the hidden nodes, at a cost that grows with their number; createGraph pays this
     * for both endpoints of every edge.
     */
    public DefaultTopoNode getNodeByID(long modelHandle, boolean bInclHidden)
	{
		// go fish around in hidden nodes if we have to
		DefaultTopoNode node = m_hNodeIDMap.get(modelHandle);
		if (null == node && bInclHidden)
		{
	        TSEHidingManager hidingMgr =  new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
	        hidingMgr.getHiddenObjects(this);
	        List<DefaultTopoNode> hiddenNodes = hidingMgr.getResultNodeList();
	        for (DefaultTopoNode hiddenNode : hiddenNodes)
	        {
	            if (modelHandle == hiddenNode.getCiID())
	            {
	                node = hiddenNode;
	                break;
	            }
	        }
		}
		
        return node;
	}
	
	/**
	 * The fallback scan expects every hidden DefaultTopoEdge to carry EdgeData and strEdgeID to be
	 * non-null, since both are dereferenced.
	 */
	public DefaultTopoEdge getEdgeByID(String strEdgeID, boolean bInclHidden)
	{
		DefaultTopoEdge edge = m_hEdgeIDMap.get(strEdgeID);
		
		// not mapped, look in the hidden items, if any
		if (null == edge && bInclHidden)
		{
	        TSEHidingManager hidingMgr = new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
	        hidingMgr.getHiddenObjects(this);
	        List<DefaultTopoEdge> hiddenEdges = hidingMgr.getResultEdgeList();
	        for (DefaultTopoEdge hiddenEdge : hiddenEdges)
	        {
	            if (strEdgeID.equals(hiddenEdge.getEdgeData().getEdgeID()))
	            {
	                edge = hiddenEdge;
	                break;
	            }
	        }
		}
		
        return edge;
	}
	
	/**
	 * The node must be in the map; an ID known only to the hiding manager returns an empty list
	 * even when bIncludeHidden is set. With bSource, visible out-edges are returned, otherwise
	 * in-edges, and hidden edges are matched by the CI ID of the same end.
	 */
	public List<DefaultTopoEdge> getEdgesForNode(long lModelHandle, boolean bSource, boolean bIncludeHidden)
	{
        List<DefaultTopoEdge> edgeList = new ArrayList<DefaultTopoEdge>();
        DefaultTopoNode node = m_hNodeIDMap.get(lModelHandle);
        if (null != node)
        {
            List<TSEdge> edges = (bSource) ? node.outEdges() : node.inEdges();
            for(TSEdge edge : edges)
            {
                if (edge instanceof DefaultTopoEdge)
                {
                    edgeList.add((DefaultTopoEdge)edge);
                }
            }
            
            if (bIncludeHidden)
            {
                TSEHidingManager hidingMgr = new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
                hidingMgr.getHiddenObjects(this);
                List<TSEdge> hiddenEdges = hidingMgr.getResultEdgeList();
                for(TSEdge hiddenEdge : hiddenEdges)
                {
                    if (false == (hiddenEdge instanceof DefaultTopoEdge))
                        continue;
                    
                    DefaultTopoEdge edge = (DefaultTopoEdge)hiddenEdge;
                    TSNode testNode = bSource ? edge.getSourceNode() : edge.getTargetNode();
                    if (false == (testNode instanceof DefaultTopoNode))
                        continue;
                    
                    if (lModelHandle == ((DefaultTopoNode)testNode).getCiID())
                    {
                        edgeList.add(edge);
                    }
                }
            }
        }
        
        return edgeList;
	}
	
	public long getServiceCiID()
	{
		return m_dataModel.getRootNodeID();
	}
	
	/**
	 * Searches hidden nodes as well, so the service node is found even when it is hidden.
	 */
	public DefaultTopoNode getServiceNode()
	{
		return getNodeByID(m_dataModel.getRootNodeID(), true);
	}
	
	// if true, then no layout was actually loaded
	public boolean isDataModelEmpty()
	{
		return (0 == m_dataModel.getRootNodeID());
	}	
			
	// moves the topo data model to the given layout, either replacing the
	// current contents or adding to them (incremental)
	public TopoDataModel loadModel(String strServiceID, boolean bHandleIsTemplate, boolean bIncremental)
	{
	    CsModelHandle mh = null;
		m_actionAdapter.setProcessingChangeEvents(false);

		// templates and services are both layouts, just from different
		// sources, so the template layout string is loaded into the data model
		// and treated like a live layout from there on
		
		try
		{
		    mh = new CsModelHandle(Long.decode(strServiceID));
		}
		catch(Exception ex)
		{
		    mh = new CsModelHandle(0);
		}
		
		if (0 == mh.getModelHandle())
		{
			if (null != m_layoutModel)
			{
				m_layoutModel.removeLayoutEventListener(this);
				m_layoutModel = null;
			}
			m_dataModel.clearContents();
		}
		else
		{
			// A non-incremental load drops the watcher and clears the model, so the branch below
			// always creates a fresh watcher. Only an incremental load can reuse the watcher that
			// is already attached.
			if (false == bIncremental)
			{
				if (null != m_layoutModel)
				{
					m_layoutModel.removeLayoutEventListener(this);
					m_layoutModel = null;
				}
				m_dataModel.clearContents();
			}
			
			if (bHandleIsTemplate)
			{
			    // A template is loaded directly from its XML and no watcher is attached, so later
			    // layout events are not received for it.
			    String strLayout = TemplateManager.getTemplateXML(mh.getModelHandle());
    			m_dataModel.loadLayout(strLayout, bIncremental, true);
			}
			else
			{
			    if (null == m_layoutModel)
			        m_layoutModel = LayoutWatcherFactory.getFactory().getLayoutWatcher(mh);
				m_layoutModel.addLayoutEventListener(this);
				m_dataModel.setLayoutWatcher(m_layoutModel);
			}
		}
		
		return m_dataModel;
	}

	// overridden so the graph manager creates edges of this graph's type
	@Override
	public DefaultTopoEdge newEdge()
	{
		return new DefaultTopoEdge(m_displayControl);
	}
	
	// overridden so the graph manager creates nodes of this graph's type
	@Override
	public DefaultTopoNode newNode()
	{
		// Each node receives the inverse of the edit flag and the control set current at creation
		// time, so display features should be set before nodes are made.
		return new DefaultTopoNode(!m_bEdit, m_displayControl);
	}

    @Override
    @SuppressWarnings("unchecked")
    public List<DefaultTopoNode> nodes()
    {
        // Relies on the same unchecked cast as edges(): every node must be a DefaultTopoNode.
        List<DefaultTopoNode> nodes = (List<DefaultTopoNode>)(Object)super.nodes();
        return nodes;
    }
    
    // bIncludeHidden also marks the hidden nodes
    public void setAllNodesVisited(boolean bVisited, boolean bIncludeHidden)
    {
        super.setAllNodesVisited(bVisited);
        if (bIncludeHidden)
        {
            TSEHidingManager hidingMgr = new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
            hidingMgr.getHiddenObjects(this);
            List<TSNode> hiddenNodes = hidingMgr.getResultNodeList();
            for (TSNode hiddenNode : hiddenNodes)
            {
                hiddenNode.setVisited(bVisited);
            }
        }
    }

    // selects the node and fires an open request;
    // return true if the node was found and the event fired
    public boolean openNode(long lNodeID, int nClickCount)
    {
        DefaultTopoNode node = m_hNodeIDMap.get(lNodeID);
        if (null != node)
        {
            if (hasSelected())
                deselectAll();

            node.setSelected(true);

            GraphEvent graphEvent = new GraphEvent(GraphEvent.GraphEventID.NODE_OPEN_REQ, this, lNodeID, nClickCount);
            fireGraphEvent(graphEvent);
            
            return true;
        }
        
        return false;
    }
    
    // used to turn on/off edge visibility by association type; nodes without
    // any visible incident edge are hidden too, unless all or no types are selected
    public void setRelationMask(int iRelationshipMask)
    {
        // An unchanged mask returns at once. Only the edges and nodes currently in the graph are
        // visited, so objects held by the hiding manager keep their state.
        if (m_iRelVisMask != iRelationshipMask)
        {
            boolean bCoalesce = isCoalesce();
            setCoalesce(true);
            
            try
            {
                m_iRelVisMask = iRelationshipMask;

                for (DefaultTopoEdge topoEdge : edges())
                    topoEdge.setVisible(edgeIsSeen(topoEdge));

                // Mask 0 hides every edge, since 0 ANDed with any type is 0, yet it keeps every
                // node shown. With any other value except the default, a node stays shown only if
                // at least one incident edge is seen.
                boolean bShowNodes = (iRelationshipMask == 0x007e) || (iRelationshipMask == 0);

                // passes the buck to the node to adjust its visibility
                for (DefaultTopoNode topoNode : nodes())
                {
                    boolean bIsSeen = bShowNodes;
                    // The loop stops at the first incident edge that is seen; when bShowNodes is
                    // already true, it stops on the first pass.
                    for(DefaultTopoEdge inEdge : topoNode.<DefaultTopoEdge>getAllIncidentEdges())
                    {
                        bIsSeen |= edgeIsSeen(inEdge);
                        if (bIsSeen)
                            break;
                    }

                    topoNode.adjustVisibility((false == bIsSeen), true);
                }
            }
            catch (Exception ex)
            {
            }
            setCoalesce(bCoalesce);
        }
    }
    
    // used to turn on/off node visibility by state severity
    public void setConditionMask(int iMinCondition)
    {
        // UNKNOWN as minimum means everything is shown
        boolean bUnconditional = (iMinCondition == DefaultTopoNodeUI.NodeSeverity.UNKNOWN.ordinal());
        
        // set new mask, check to see if any now viewable
        m_iConVisMask = iMinCondition;
        for (DefaultTopoNode topoNode : nodes())
            topoNode.adjustVisibility( ! nodeIsSeen(topoNode), bUnconditional); 
    }
    
    // set the TEST condition on the selected nodes   
    public void setTestCondition(int iCondition)
    {
        for (DefaultTopoNode topoNode : nodes())
        {
            if (topoNode.isSelected())
            {
                topoNode.setTempCondition(true, iCondition, true);
                topoNode.adjustVisibility( ! nodeIsSeen(topoNode), false);
            }
        }
    }
	// the layout watcher fires this to signal new layout changes
	@Override
	public void onTopoLayoutEvent(TopoLayoutEvent event)
	{
		TopoLayoutEvent.LayoutEventID eventID = event.getID();
		TraceTimer ttLAY = (DebugHelper.isChartDebugOn()) ? new TraceTimer() : null;
	    switch(eventID)
	    {
	    case LAYOUT_LOADED:
	    	handleLayoutChange(true, event.getLayout());
		    if (null != ttLAY)
		    {
		        ttLAY.printDuration(eventID.toString() + " hash=" + hashCode());
		    }
	    	break;
	    case LAYOUT_CHANGED:
	    	handleLayoutChange(false, event.getLayout());
		    if (null != ttLAY)
		    {
		        ttLAY.printDuration(eventID.toString() + " hash=" + hashCode());
		    }
	    	break;
	    default:
			DebugLog.log("DefaultTopoGraph.onTopoLayoutEvent(): Unhandled topo layout event.  ID=" + eventID);
	    	break;
	    }
	}
	
	boolean m_bSuppressHideMarks = false;
	public boolean isSuppressHideMarks()
    {
        return m_bSuppressHideMarks;
    }

    public void setSuppressHideMarks(boolean bSuppress)
    {
        m_bSuppressHideMarks = bSuppress;
    }

    /**
     * The hide mark is drawn only when bShow is set and the node is not expanded. Nodes whose UI
     * is not a TSENodeUI are skipped, and hidden nodes are not visited.
     */
    public void setDrawNodeFoldMarks(boolean bShow)
    {
        for (TSENode node : nodes())
        {
            TSEObjectUI ui = node.getUI();
            if (ui instanceof TSENodeUI)
            {
                ((TSENodeUI)ui).setDrawHideMark(bShow && (false == node.isExpanded()));
            }
        }
    }

	/**
	 * Change processing stays off from here until the MODEL_LOADED data event turns it back on.
	 * The old topology is discarded before the layout string is loaded, and it is always loaded as
	 * a complete replacement rather than incrementally.
	 */
	protected void handleLayoutChange(boolean bIsNewLayout, String strLayout)
	{		
		m_actionAdapter.setProcessingChangeEvents(false);
		
		// get rid of the current topology
		emptyTopology();
		
		// drop everything as well
		clear();
		
		// rebuild it from the layout
		m_dataModel.loadLayout(strLayout, false, true);
	}
	
    // updates the state display of all visible nodes
    protected void updateAllNodesStatesDisplay(boolean bFireEvent)
    {
        // Covers only the nodes currently in the graph; hidden nodes keep their old state display.
        updateNodesStatesDisplay(nodes(), bFireEvent);
    }
    
    /**
     * A null return from updateManagedStateDisplay means the node is skipped. For a changed node
     * the region added is its full getBounds, not the returned rectangle.
     */
    protected void updateNodesStatesDisplay(List<DefaultTopoNode> nodeList, boolean bFireEvent)
    {
        TraceTimer tt = (DebugHelper.isChartDebugOn()) ? new TraceTimer() : null;
        
        ArrayList<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();   
        TSConstRect nodeBounds = null;
        for (DefaultTopoNode node : nodeList)
        {
            nodeBounds = node.updateManagedStateDisplay();
            if (null != nodeBounds)
            {
                updatedRegions.add(node.getBounds());
            }
        }
        
        if (null != tt)
            tt.printDuration();
        
        if (bFireEvent && updatedRegions.size() > 0)
        {
            GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updatedRegions, 0);
            fireGraphEvent(stateEvent);
        }
    }

    /**
     * Changes nothing on the nodes; it only asks listeners to repaint their bounds. An empty list
     * fires no event.
     */
    public void updateNodeDisplay(List<DefaultTopoNode> nodeList)
    {
        ArrayList<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();   
        for (DefaultTopoNode node : nodeList)
            updatedRegions.add(node.getBounds());

        if (updatedRegions.size() > 0)
        {
            GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updatedRegions, 0);
            fireGraphEvent(stateEvent);
        }
    }

    /**
     * As with updateNodeDisplay, only a repaint event is fired, and only when the list is not
     * empty.
     */
    public void updateEdgeDisplay(List<DefaultTopoEdge> edgeList)
    {
        ArrayList<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();   
        for (DefaultTopoEdge edge : edgeList)
            updatedRegions.add(edge.getBounds());

        if (updatedRegions.size() > 0)
        {
            GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updatedRegions, 0);
            fireGraphEvent(stateEvent);
        }
    }

    /**
     * Looks the node up in the map only, so hidden nodes that are absent from the map get no state
     * update and the result is null.
     */
    private TSConstRect updateNodeState(long lHandle)
    {
        TSConstRect nodeBounds = null;
        DefaultTopoNode node = m_hNodeIDMap.get(lHandle);
        if (null != node)
        {
            nodeBounds = updateNodeState(node);
        }
        
        return nodeBounds;
    }

    /**
     * When the graph is built for editing, the node's permanent condition is forced to UNKNOWN and
     * its full bounds are returned. Otherwise the bounds returned by updateStateDisplay are passed
     * through.
     */
    private TSConstRect updateNodeState(DefaultTopoNode node)
    {
        TSConstRect nodeBounds;

        // edit mode forces the PERM state to UNKNOWN
        if (m_bEdit)  
        {
            node.setPermCondition(DefaultTopoGraph.s_editSeverityValue, true);
            nodeBounds = node.getBounds();
        }
        else
        {
            nodeBounds = node.updateStateDisplay();
        }
        
        return nodeBounds;
    }

    private TSConstRect updateNodeTag(long lHandle)
    {
        TSConstRect nodeBounds = null;
        // Unlike the state, impact and managed-state updates, a tag change also reaches hidden
        // nodes.
        DefaultTopoNode node = getNodeByID(lHandle, true);
        if (null != node)
        {
            nodeBounds = node.updateNodeTag();
        }

        return nodeBounds;
    }

    private TSConstRect updateNodeImpact(long lHandle)
    {
        TSConstRect nodeBounds = null;
        DefaultTopoNode node = getNodeByID(lHandle, false);
        if (null != node)
        {
            nodeBounds = node.updateImpactDisplay();
        }

        return nodeBounds;
    }

    private TSConstRect updateManagedState(long lHandle)
    {
        TSConstRect nodeBounds = null;
        DefaultTopoNode node = getNodeByID(lHandle, false);
        if (null != node)
        {
            nodeBounds = node.updateManagedStateDisplay();
        }

        return nodeBounds;
    }
    
    public GraphAttributes getLayoutAttrs()
    {
        return getDataModel().getLayoutAttrs();
    }
    
	// called to fill out the graph from the data model
	protected boolean createGraph()
	{
	    boolean bCoalesce = isCoalesce();
	    setCoalesce(true);

	    // Cleared so that a missing endpoint in this build shows its warning again, even if an
	    // earlier build already warned.
	    m_bHasLayoutProblems = false;         // clear old layout bad flag
	    boolean bRes = false;

		TraceTimer tt = (DebugHelper.isChartDebugOn()) ? new TraceTimer() : null;

        try
        {
            if (null != tt)
                tt.printDuration("start");

            if (false == getDoInitLayout())
            {
                try
                {
                    GraphAttributes attrs = getDataModel().getLayoutAttrs();
                    // The zoom is stored as thousandths; for example, 1500 becomes a zoom of 1.5.
                    // Any failure while restoring the view is ignored, and the build continues.
                    m_canvas.setZoomLevel(attrs.m_iZoomLevel / 1000., true);
                    m_canvas.centerPointInCanvas(new TSConstPoint(attrs.m_iAnchorX, attrs.m_iAnchorY), true);
                }
                catch (Exception ex) { }
            }
            // now set bg image
            String strImageName = m_dataModel.getBgImageName();
            // The stored image name must not be null. An empty name means no background image
            // command is sent.
            if (strImageName.length() > 0)
                changeBgImage(strImageName, true);

            // get ready to hide the ones that were hidden at the start
            TSEHidingManager hidingMgr = new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
            ArrayList<DefaultTopoNode> hiddenNodes = new ArrayList<DefaultTopoNode>();
            ArrayList<DefaultTopoEdge> hiddenEdges = new ArrayList<DefaultTopoEdge>();

            // track who is hidden and hide them after all
            // the nodes and edges are made
            int nAdded = 0;
            for (NodeData nodeData : m_dataModel.nodeData())
            {
                DefaultTopoNode newNode = insertNode(nodeData);
                ++nAdded;

                // keep this list up to date for below
                Boolean bHidden = (Boolean)nodeData.getValueByAttrID(TopoAttrID.TOPO_OBJECT_HIDDEN);
                // A missing hidden attribute counts as not hidden. Hiding is postponed so that
                // every edge can first find both endpoints in the graph.
                if (null != newNode && null != bHidden && bHidden)
                {
                    hiddenNodes.add(newNode);
                }
            }

            if (null != tt)
                tt.printDelta("added " + nAdded + " nodes", true);


            nAdded = 0;
            for (EdgeData edgeData : m_dataModel.edgeData())
            {
                DefaultTopoNode srcNode = getNodeByID(edgeData.getSourceID(), true);
                DefaultTopoNode tgtNode = getNodeByID(edgeData.getTargetID(), true);
                // Endpoint lookups include hidden nodes. A missing endpoint makes addEdge return
                // null, and that edge is left out of the graph.
                DefaultTopoEdge newEdge =  addEdge(srcNode, tgtNode, edgeData, false, false);
                // Counts attempts, so the logged total includes edges that addEdge could not
                // create.
                ++nAdded;

                // keep this list up to date for below
                if (null != newEdge && edgeData.isHidden())
                {
                    hiddenEdges.add(newEdge);
                }
            }

            if (null != tt)
                tt.printDelta("added " + nAdded + " edges", true);

            // deselect all as last act of intialization
            deselectAll();

            // flag the ones that may show the impact label
            for (DefaultTopoNode node : nodes())
            {
                // skip the ones that can't do any reporting
                if (5 == node.getCiClassID())
                    continue;

                // we want the label visible for nodes with out-edges (impact), or
                // in-edges with propagate = T
                boolean bHasImpactLabel = (node.outEdges().size() > 0);
                // For example, a node with no out-edges and one in-edge of association type 3 is
                // allowed the label; with neither, it is not.
                if ( ! bHasImpactLabel)
                {
                    for(DefaultTopoEdge edge : node.<DefaultTopoEdge>inEdges())
                    {
                        if (3 == edge.getAssocType())   // if association = propagates
                        {
                            bHasImpactLabel = true;
                            break;
                        }
                    }
                }

                node.setLabelVisibilityAllowed(bHasImpactLabel);
            }

            // Hiding happens last, after the label flags, so that those flags were computed with
            // all edges still in the graph.
            hidingMgr.hide(hiddenNodes, hiddenEdges);

            bRes = true;
        }
        catch(Exception ex)
        {
            ErrorLog.logException("createGraph() failed.", ex, true);
        }

        if (null != tt)
			tt.printDuration("done");

		setCoalesce(bCoalesce);
		
		return bRes;
	}

	
	// this is fired by the topology data model when it detects changes to the 
	// DB records
	@Override
	public void onTopoDataEvent(TopoDataEvent event)
	{
		TopoDataEvent.DataEventID eventID = event.getEventID();
		int propID = event.getPropID();
		
		switch (eventID)
		{	
		case EDGES_ADDED:
		    {
	            // The object ID is a list of edge ID strings. An exception on one edge is caught
	            // outside the loop and stops the rest of the list, and the single OBJECTS_ADD_DEL
	            // event then covers only the edges added before it.
	            List<String> edgeIDList = (List<String>)event.getObjectID();
	            List<TSConstRect> updatedRegions = new ArrayList<TSConstRect>();
	            
	            boolean bCoalesce = isCoalesce();
	            setCoalesce(true);
                try
	            {
    	            for(String edgeID : edgeIDList)
    	            {
    	                EdgeData edgeData = m_dataModel.getEdgeDataByID(edgeID);
    	                // Edges whose ID is already mapped are skipped, so an ID that is delivered
    	                // twice adds only one edge.
    	                if (m_hEdgeIDMap.containsKey(edgeData.getEdgeID()))
    	                {
    	                    continue;
    	                }
    	                
    	                DefaultTopoNode srcNode = getNodeByID(edgeData.getSourceID(), true);
    	                DefaultTopoNode tgtNode = getNodeByID(edgeData.getTargetID(), true);
    	                
    	                // Undo tracking follows m_bTrackAddsWithUndo, and no event is fired per
    	                // edge; the bounds are gathered for one event after coalescing ends.
    	                DefaultTopoEdge newEdge = addEdge(srcNode, tgtNode, edgeData, false, m_bTrackAddsWithUndo);
    	                TSConstRect bounds = (null != newEdge) ? newEdge.getBounds() : null;
    	                if (null != bounds)
    	                    updatedRegions.add(bounds);
    	                
    	            }
	            }
	            catch(Exception ex)
	            {
	                
	            }
	            
	            setCoalesce(bCoalesce);
	                
    	        if (updatedRegions.size() > 0)
    	        {
                    GraphEvent stateEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_ADD_DEL, this, updatedRegions, 0);
                    fireGraphEvent(stateEvent);
    	        }
                
                if (false == m_bTrackAddsWithUndo)
                {
                    // make sure the undo/redo context is dropped so this late
                    // addition doesn't become part of an undoable command
                    m_canvas.getCommandManager().clearUndoHistory();
                }
		    }
            break;
		// CONDITION and MODEL_NAME share one loop whose inner switch tests the same property ID
		// again. Object IDs in the update list are Long CI IDs.
		case NODE_ATTRIBUTE_CHANGED:
		    {
		        switch (propID)
		        {
    	        // A condition change goes through updateNodeState, which looks only at mapped
    	        // nodes; a name change goes through updateNodeTag, which also searches hidden
    	        // ones.
    	        case AttributeID.CONDITION:     // condition
    	        case AttributeID.MODEL_NAME:     // tag
                    {
        	            List<TSConstRect> updRegs = new ArrayList<TSConstRect>();
        	            AttributeUpdateList auList = (AttributeUpdateList)event.getValue(); // cast to list type
        	            for (AttributeUpdate update : auList)
        	            {
        	                TSConstRect bounds = null;
        	                long lHandle = (Long)update.getObjectID();
        	                switch (propID)
        	                {
        	                case AttributeID.CONDITION:
        	                    bounds = updateNodeState(lHandle);
        	                    break;
        	                case AttributeID.MODEL_NAME:
        	                    bounds = updateNodeTag(lHandle);
        	                    break;
        	                }
        	                
        	                if (null != bounds)
        	                    updRegs.add(bounds);
        	                
        	            }
        	            
        	            if (updRegs.size() > 0)
        	            {
        	                fireGraphEvent(new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updRegs, 0));
        	            }
        	        }
        	        break;
    	        // Impact and managed-state updates reach only mapped nodes, and TOPO_NODE_LOFI is
    	        // handled as a full state update. Any other property ID gives null bounds and adds
    	        // no region.
    	        case AttributeID.SERVICE_PROPERTIES:
                    {
                        List<TSConstRect> updRegs = new ArrayList<TSConstRect>();
                        AttributeUpdateList auList = (AttributeUpdateList)event.getValue(); // cast to list type
                        for (AttributeUpdate update : auList)
                        {
                            TSConstRect bounds = null;
                            long lHandle = (Long)update.getObjectID();
                            // the changed service property ID is carried in the old value
                            int svcPropID = (Integer) update.getOldValue();
                            switch (svcPropID)
                            {
                            case TopoAttrID.TOPO_NODE_IMPACT:
                                bounds = updateNodeImpact(lHandle);
                                break;
                            case TopoAttrID.TOPO_NODE_MANAGED:
                                bounds = updateManagedState(lHandle);
                                break;
                            case TopoAttrID.TOPO_NODE_LOFI:
                                bounds = updateNodeState(lHandle);
                                break;
                            }
                                
                            if (null != bounds)
                                updRegs.add(bounds);
                            
                        }

                        if (updRegs.size() > 0)
                            fireGraphEvent(new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updRegs, 0));
                    }
                    break;
                }
                // Ends the outer case; property IDs other than the three handled above are
                // ignored.
                break;
            }
		case EDGE_ATTRIBUTE_CHANGED:
	            {
	                List<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();   
	                Object objUpdate = event.getValue();
	                switch(event.getPropID())
	                {
	                // Root-cause flags are applied outside EDIT and also to hidden edges. No
	                // bounds are collected for them, so this branch never fires an event by
	                // itself.
	                case TopoAttrID.TOPO_EDGE_ROOTCAUSE:     // in root cause path flag
	                    if (ActionControl.WorkMode.EDIT != m_workMode)
                        {
                            AttributeUpdateList auList = (AttributeUpdateList)objUpdate;
	                        for (AttributeUpdate update : auList)
	                        {
	                            String edgeID = (String)update.getObjectID();
	                            DefaultTopoEdge edge = getEdgeByID(edgeID, true);
	                            if (null != edge)
	                            {
	                                edge.setInRootCausePath(((Boolean)update.getNewValue()).booleanValue());
	                            }
	                        }
	                    }
	                    
	                    break;
	                case TopoAttrID.TOPO_EDGE_ASSOC_DATA:     // association label
                        // Association labels are refreshed only in EDIT and only for mapped edges;
                        // their returned bounds drive the event below.
                        if (ActionControl.WorkMode.EDIT == m_workMode)
	                    {
                            AttributeUpdateList auList = (AttributeUpdateList)objUpdate;
	                        for (AttributeUpdate update : auList)
	                        {
	                            String edgeID = (String)update.getObjectID();
	                            DefaultTopoEdge edge = m_hEdgeIDMap.get(edgeID);
	                            if (null != edge)
	                            {
    	                            TSConstRect bounds = edge.setAssocLabel();
    	                            if (null != bounds)
                                        updatedRegions.add(bounds);
	                            }
	                        }
	                    }
	                    break;
	                }
	                
	                if (updatedRegions.size() > 0)
	                {
	                    fireGraphEvent(new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, updatedRegions, 0));
	                }
	            }
	            break;
		case POLICIES_LOADED:
			break;
		// GRAPH_PRELOADED is fired only when createGraph reports success; a failed build leaves
		// listeners without that event.
		case LAYOUT_LOADED:
			if (null != m_dataModel && createGraph())
			{
				GraphEvent changeEvent = new GraphEvent(GraphEvent.GraphEventID.GRAPH_PRELOADED, this);
				fireGraphEvent(changeEvent);
			}
			break;

		case MODEL_LOADED:
		    {
                // coalesce updates while everything is added
                boolean bCoalesce = isCoalesce();
                setCoalesce(true);
                
		        try
                {
                    // Display features are re-applied without their own event. In edit mode,
                    // forcing EDIT fires one OBJECTS_UPDATED for the whole graph; otherwise states
                    // are refreshed silently, and listeners rely on GRAPH_LOADED to repaint.
                    setDisplayFeatures(m_displayControl, false);

		            // this will trigger style updates on all nodes based on current display 
		            // settings
                    if (m_bEdit)
                        setWorkMode(ActionControl.WorkMode.EDIT, true, true);
                    else
                        updateAllNodesStatesDisplay(false);
                    
                    GraphEvent changeEvent = new GraphEvent(GraphEvent.GraphEventID.GRAPH_LOADED, this);
                    fireGraphEvent(changeEvent);
                }
		        catch (Exception ex)
		        {
		            
		        }
                setCoalesce(bCoalesce);

		        // Change processing is switched back on only after the graph is fully loaded and
		        // coalescing is restored, which closes the window opened by loadModel or
		        // handleLayoutChange.
		        if (null != m_actionAdapter)
                    m_actionAdapter.setProcessingChangeEvents(true);
            }
			break;
		case LAYOUT_CREATED:
			if (null != m_layoutModel)
				m_layoutModel.removeLayoutEventListener(this);
			// The old watcher is detached before the data model's watcher takes its place, so the
			// graph listens to only one watcher at a time.
			m_layoutModel = m_dataModel.getLayoutWatcher();
			m_layoutModel.addLayoutEventListener(this, false);
			break;
			
		case MODEL_RESTARTED:
			break;
		
		case NODES_DELETED:
		case EDGES_DELETED:
			break;

		case NODES_ADDED:
		case NODES_ADDED_EDGES_TO_FOLLOW:
	        {
                @SuppressWarnings("unchecked")
                List<CsModelHandle> mhList = (List<CsModelHandle>)event.getObjectID();
                List<TSConstRect> updatedRegions  = new ArrayList<TSConstRect>();
                TSCommandManager cmdMgr = m_canvas.getCommandManager();
                boolean bCoalesce = isCoalesce();
                
                cmdMgr.setCoalesce(true);
                
                try
                {
                    for(CsModelHandle mh : mhList)
                    {
                      // Each node has its own try, so a node that fails is logged and the rest of
                      // the list is still added.
                      try
                      {
                        NodeData nodeData = m_dataModel.getNodeDataByID(mh.getModelHandle());
                        DefaultTopoNode newNode = (m_bTrackAddsWithUndo) ? 
                                                  addNode(nodeData) : 
                                                  insertNode(nodeData);
                        
                        TSConstRect bounds = newNode.getBounds();
                        if (null != bounds)
                            updatedRegions.add(bounds);
                      }
                      catch(Exception ex)
                      {
                          ErrorLog.logException("Failed to add node. ID=" + mh.getModelHandle(), ex, true);
                      }
                    }
                }
                catch(Exception ex)
                {
                    
                }
                
                cmdMgr.setCoalesce(bCoalesce);
                
                if (updatedRegions.size() > 0)
                {
                    // When edges follow in a later event, OBJECTS_ADD_DEL_INCR is fired so that
                    // listeners can tell a partial addition from a complete one.
                    GraphEvent.GraphEventID evID = (eventID == TopoDataEvent.DataEventID.NODES_ADDED_EDGES_TO_FOLLOW) ? 
                                        GraphEvent.GraphEventID.OBJECTS_ADD_DEL_INCR :
                                        GraphEvent.GraphEventID.OBJECTS_ADD_DEL;
                    fireGraphEvent(new GraphEvent(evID, this, updatedRegions, 0));
                }
                
                if (false == m_bTrackAddsWithUndo)
                {
                    // make sure the undo/redo context is dropped so this late
                    // addition doesn't become part of an undoable command
                    m_canvas.getCommandManager().clearUndoHistory();
                }
	        }
	        break;
		case NODES_PERSISTED:
	        {
	            Object objUpdate = event.getValue();
	            AttributeUpdateList auList = (AttributeUpdateList)objUpdate;
	            for (AttributeUpdate update : auList)
	            {
	                // Only the map key moves from the old CI ID to the saved one; the node itself
	                // is not updated here. Old IDs that are not mapped are skipped, and
	                // GRAPH_PERSISTED is fired even when nothing was re-keyed.
	                long lOldID = (Long)update.getOldValue();
	                long lNewID = (Long)update.getNewValue();
	                DefaultTopoNode node = m_hNodeIDMap.get(lOldID);
	                if (null != node)
	                {
    	                m_hNodeIDMap.remove(lOldID);
    	                m_hNodeIDMap.put(lNewID, node);
	                }
	            }
	            
                fireGraphEvent(new GraphEvent(GraphEvent.GraphEventID.GRAPH_PERSISTED, this, null, 0));
	        }
	        break;
		case EDGES_PERSISTED:
            {
	            Object objUpdate = event.getValue();
	            AttributeUpdateList auList = (AttributeUpdateList)objUpdate;
                for (AttributeUpdate update : auList)
                {
                    // Same re-keying as for nodes, using edge ID strings. An edge whose old ID is
                    // not mapped stays unmapped under its new ID.
                    String strOldID = (String)update.getOldValue();
                    String strNewID = (String)update.getNewValue();
                    DefaultTopoEdge edge = m_hEdgeIDMap.get(strOldID);
                    if (null != edge)
                    {
                        m_hEdgeIDMap.remove(strOldID);
                        m_hEdgeIDMap.put(strNewID, edge);
                    }
                }
                
                fireGraphEvent(new GraphEvent(GraphEvent.GraphEventID.GRAPH_PERSISTED, this, null, 0));
            }
		    break;
		default:
			DebugLog.log("DefaultTopoGraph.onTopoDataEvent(): topo data event.  ID=" + eventID);
			break;
		}
	}

	// write layout to DB
	public boolean saveGraph(boolean bLayoutOnly)
	{
	    // layout only applies outside of edit mode
	    boolean bTopoOnly = (bLayoutOnly && (m_workMode != ActionControl.WorkMode.EDIT));
	    return m_dataModel.saveService(this, bTopoOnly);
	}
	
	// maps relationship type to the IDs of the target nodes of the node's out-edges;
	// bTestOnly stops at the first match
	public Map<Integer,List<Long>> getRelationshipLists(long nodeID, Set<Integer> relTypes, 
	                                                    boolean bTestOnly, boolean bIncludeHidden)

    {
        Map<Integer,List<Long>> relListMap = new HashMap<Integer,List<Long>>();

        DefaultTopoNode node = getNodeByID(nodeID, true);
        if (null != node)
        {
            // run out edges for this node, add target to list based on rel type
            List<DefaultTopoEdge> outEdges = node.outEdges();

            for(DefaultTopoEdge edge : outEdges)
            {
                Integer relType = edge.getRelatType();
                if ( ! relTypes.contains(relType))
                    continue;

                List<Long> typeList = relListMap.get(relType);
                if (null == typeList)
                {
                    typeList= new ArrayList<Long>();
                    relListMap.put(relType, typeList);
                }

                typeList.add(((DefaultTopoNode)edge.getTargetNode()).getCiID());
                if (bTestOnly)
                    break;
            }

            // In test-only mode the hidden edges are scanned only when the visible scan found
            // nothing, so at most one match is returned.
            if (bIncludeHidden && (false == bTestOnly || relListMap.size() <= 0))
            {
                TSEHidingManager hidingMgr = new TSEHidingManager((TSEGraphManager)(Object)getOwnerGraphManager());
                hidingMgr.getHiddenObjects(this);
                List<TSEdge> hiddenEdges = hidingMgr.getResultEdgeList();

                for(TSEdge hiddenEdge : hiddenEdges)
                {
                    if (false == (hiddenEdge instanceof DefaultTopoEdge))
                        continue;
                   
                    DefaultTopoEdge edge = (DefaultTopoEdge)hiddenEdge;
                    TSNode srcNode = edge.getSourceNode();
                    if (false == (srcNode instanceof DefaultTopoNode))
                        continue;
                        
                    if (nodeID == ((DefaultTopoNode)srcNode).getCiID())
                    {
                        Integer relType = edge.getRelatType();
                        if (relTypes.contains(relType))
                        {
                            List<Long> typeList = relListMap.get(relType);
                            if (null == typeList)
                            {
                                typeList= new ArrayList<Long>();
                                relListMap.put(relType, typeList);
                            }

                            typeList.add(((DefaultTopoNode)edge.getTargetNode()).getCiID());
                            if (bTestOnly)
                                break;
                        }
                    }
                }
            }
        }
        
        return relListMap;
    }

    /**
     * The node is found even if hidden, but only its in-edges still in the graph are examined.
     * With bPropagatingOnly, edges of association type 5 are left out.
     */
    public List<EdgeData> getDependentList(long nodeID, boolean bPropagatingOnly)
    {
        ArrayList<EdgeData> depList = new ArrayList<EdgeData>();
        DefaultTopoNode node = getNodeByID(nodeID, true);
        if (null != node)
        {
            List<DefaultTopoEdge> inEdges = node.inEdges();
            for(DefaultTopoEdge edge : inEdges)
            {
                if ((bPropagatingOnly) && (5 == edge.getAssocType()))
                    continue;
                
                depList.add(edge.getEdgeData());
            }
        }
        
        return depList;
    }

    // finds the non-deleted edges of this service between the two nodes, in either direction;
    // forward edges of the excluded relationship type are skipped
    public List<DefaultTopoEdge> getRelsForNodePair(DefaultTopoNode parNode, DefaultTopoNode antNode, 
                                                          int excAssocType, int excRelatType)
    {
        long serviceID = getDataModel().getRootNodeID();

        // get current topo
        ArrayList<DefaultTopoEdge> edgeList = new ArrayList<DefaultTopoEdge>();
        for(DefaultTopoEdge edge : m_hEdgeIDMap.values())
        {
            if (edge.getEdgeData().isDeletedData())
                continue;

            TSNode src = edge.getSourceNode();
            TSNode tgt = edge.getTargetNode();
            if ((parNode == src) && (antNode == tgt))
            {
                if (serviceID != edge.getEdgeData().getAssociation().getServiceCIID())
                    continue;

                if ((edge.getRelatType() == excRelatType) && (-1 != excRelatType))
                    continue;

                edgeList.add(edge);
            }
            else if ((parNode == tgt) && (antNode == src))
            {
                // for now, no reverse check for type exclusion
                if (serviceID == edge.getEdgeData().getAssociation().getServiceCIID())
                {
                    edgeList.add(edge);
                }
            }
        }

        return edgeList;
    }	

	protected TSEBackgroundGraphUI getBgUI()
	{
		// Assumes the graph's UI is a TSEBackgroundGraphUI; any other UI makes the cast throw.
		return (TSEBackgroundGraphUI)(Object)getUI();
	}
			
	public void changeBgImage(String imageName, boolean bImmediate)
	{
	    // Sent through the command manager, so the change can be undone. The command receives both
	    // the new name and the name currently stored in the data model.
	    m_canvas.getCommandManager().transmit(new ExSetImageCommand(this, imageName, m_dataModel.getBgImageName(), bImmediate));
	}

	protected void setBgImage(TSEImage image, boolean bTiled, int iStyle, String imageName)
	{
		TSEBackgroundGraphUI graphUI = getBgUI();
		// An empty name turns the image display off, but the image, tiling and style are still
		// applied, and the empty name is stored.
		graphUI.setBackgroundImageShowing(imageName.length() > 0);
		graphUI.setBackgroundImage(image);
		graphUI.setBackgroundImageTiled(bTiled);
		graphUI.setBackgroundImageStyle(iStyle);
		// keep the image name in the data model so it becomes part
		// of the persisted graph
		getDataModel().setBgImageName(imageName);
        GraphEvent updEvent = new GraphEvent(GraphEvent.GraphEventID.OBJECTS_UPDATED, this, null, 0);
        fireGraphEvent(updEvent);
	}
	
	// write out graph summary info to the console, only used for debugging 
	public void debugDump()
	{
	    System.out.println("===========");
	    System.out.println("GRAPH hash: " + Integer.toHexString(hashCode()));
	    System.out.println("node count: " + numberOfNodes());
	    System.out.println("edge count: " + numberOfEdges());
	    System.out.println("layout mdl: " + Integer.toHexString(m_dataModel.hashCode()));
	    System.out.println("  data mdl: " + Integer.toHexString(m_layoutModel.hashCode()));
	    System.out.println("work mode : " + m_workMode);
	    System.out.println("init l-out: " + getDoInitLayout());
	    System.out.println("===========");
	}
}
