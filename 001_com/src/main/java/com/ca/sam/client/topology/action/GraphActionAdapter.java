/*
 * Connects a topology chart's canvas to the chart's named actions. The constructor builds the
 * whole action set, and initialize(canvas) then binds keyboard shortcuts to those actions and
 * subscribes to graph, drawing, selection, viewport, preference and command events. Graph change
 * events mark the canvas as changed and pass node renames and node or edge removals and restores
 * to the chart's data model. Each anyChange call also pushes back a debounce timer; once requests
 * go quiet, it fires a sync action change to registered listeners on the Swing event thread. The
 * call order is constructor, then initialize, then close last; close nulls the shared maps and
 * references, so nothing else may be called after it.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TemplateManager;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.tsgraph.ExCanvas;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.SAMFileChooser;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.topology.DebugHelper;
import com.ca.sam.common.topology.ProxyFSV;
import com.ca.sam.common.topology.servlet.HandlerPingRes;
import com.ca.sam.common.topology.servlet.RefreshReq;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;
import com.tomsawyer.drawing.event.TSDrawingChangeEvent;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graph.event.TSGraphChangeEvent;
import com.tomsawyer.graph.event.TSGraphChangeEventData;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.event.TSEAnyChangeAdapter;
import com.tomsawyer.graphicaldrawing.event.TSEEventManager;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSEViewportChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSEViewportChangeEventData;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.command.TSCommandListener;
import com.tomsawyer.interactive.command.TSCommandManager;
import com.tomsawyer.interactive.swing.TSEHitTesting;
import com.tomsawyer.util.event.TSEvent;
import com.tomsawyer.util.event.TSEventData;
import com.tomsawyer.util.event.TSGroupEventData;
import com.tomsawyer.util.event.TSPreferenceEventManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Serves both as the graph library's catch-all change adapter and as the canvas command listener;
 * listen is the command callback, and handlers not overridden here keep the adapter's own
 * behaviour.
 */
public class GraphActionAdapter extends TSEAnyChangeAdapter implements TSCommandListener, TopoActionNames {
	static final long serialVersionUID = 2500L;
	/**
	 * Maps each public long constant of TSGraphChangeEvent, boxed as a Long, to its field name.
	 * The static block fills it once, and it is read only to print readable event types in debug
	 * logs; lookups pass event.getType(), a long, so keys match as Long.
	 */
	private static final Hashtable<Object, String> s_eventNames = new Hashtable<Object, String>();

	/**
	 * Use reflection to build a static descriptor of TS object contstants relative to a single class/field type.
	 * This can be used to look up the symbolic name of directly when displaying event names, etc.
	 * @param clazz				Class name with static int constants to introspect
	 * @param constClazz		Class of the fields/constants we want to include, typ 'int' or 'long'.
	 * @param hashDescr			Hash table into which all of the described constants are placed (by reference).
	 */
	public static void buildConstDescriptor(Class<?> clazz, Class<?> constClazz, Hashtable<Object, String> hashDescr) {
	    // getFields returns only public fields, inherited ones included, so constants that are not
	    // public are never described.
	    Field[] attrIdFields = clazz.getFields();
	    for (Field field : attrIdFields) {
	        // The type must match exactly, so with long.class an int constant is skipped; identity
	        // comparison works because primitive Class objects are singletons.
	        if (constClazz == field.getType()) {
	            // The field object is passed as the instance argument; reflection ignores it for
	            // static fields, while a non-static field of the type throws and the catch skips
	            // it. getLong widens values, so keys are always Long, and two constants with the
	            // same value keep whichever name getFields lists last.
	            try { hashDescr.put(field.getLong(field), field.getName()); }
	            catch (Exception ex) {}
	        }
	    }
	}

	static {
        // Runs once at class load and takes only long-typed constants, matching the long event
        // types compared in graphChanged and processEventData.
        buildConstDescriptor(TSGraphChangeEvent.class, long.class, s_eventNames);
	}

    /**
     * Owning chart, used by nearly every handler and action below; close sets it to null.
     */
    TopoChart m_chart;
	/**
	 * Set by initialize, not by the constructor, so registerListeners, the key binding methods and
	 * every event handler need initialize to have run first.
	 */
	ExCanvas m_canvas;	
	/**
	 * Checked first in graphChanged: while false, the event is dropped before the canvas is marked
	 * changed or the data model is told anything.
	 */
	private boolean m_bProcessChangeEvents = true;
	
	double m_prevZoomLevel = -1;
	/**
	 * While true, graphChanged still marks the canvas changed and calls super for type-1024
	 * events, but returns before they reach processEventData, where 1024 is treated as a node
	 * rename.
	 */
	boolean m_bIsAdjustingZoom = false;
	
	public boolean isProcessingChangeEvents() {
		return m_bProcessChangeEvents;
	}
	
	/**
	 * If false then graphChanged() events are ignored.
	 */
	public void setProcessingChangeEvents(boolean bprocessChangeEvents) {
		m_bProcessChangeEvents = bprocessChangeEvents;
	}
	
	public GraphActionAdapter(TopoChart chart) {
		m_chart = chart;
		// Actions are built here, before any canvas exists. The field initializers for
		// m_actionControlModel and m_topoActionListeners have already run, so each addAction
		// inside initializeActions has a model to fill.
		initializeActions();
	}

	/**
	 * Call once with the chart's canvas before events can arrive; the shortcuts bound here resolve
	 * to actions the constructor already registered.
	 */
	public void initialize(ExCanvas canvas) {
		m_canvas = canvas;
		registerListeners();
	}
	
	//////////////////////////////////
	//
	// Release References
	//
	//////////////////////////////////
	
	public TopoChart getChart() { return m_chart; }
	
	
	/**
	 * Order matters: listeners and key bindings are removed while m_canvas is still set, then the
	 * timer is cancelled so no sync fires later, and only then are the maps and references
	 * cleared. Afterwards findAction, addListener and fireTopoActionChange would hit null fields,
	 * so the adapter must not be reused.
	 */
	public void close() {
		unregisterListeners();
		// Timer teardown failures are swallowed so the remaining references are still released.
		try { disposeTBTimer(); } catch (Exception ex) {}
		m_actionControlModel.clear();
		m_actionControlModel = null;
		m_topoActionListeners.clear();
		m_topoActionListeners = null;
		m_chart = null;
		m_canvas = null;		
	}
	
	//////////////////////////////////
	//
	// Event Listener Management
	//
	//////////////////////////////////

	public void registerListeners() {
		// Requires m_canvas, which initialize sets just before calling this.
		TSEGraphManager graphManager = m_canvas.getGraphManager();
		TSEEventManager evtMgr = graphManager.getEventManager();
        // Subscribes to graph change events and then makes the masked removal with 448, as the
        // comment says not all are wanted; the drawing listener is reduced the same way with mask
        // 896.
        evtMgr.addGraphChangeListener(graphManager, this);
        // We don't want all graph change events
        evtMgr.removeGraphChangeListener(graphManager, this, 448L);
        evtMgr.addDrawingChangeListener(graphManager, this);
        evtMgr.removeDrawingChangeListener(graphManager, this, 896L);
        evtMgr.addComplexityChangeListener(graphManager, this);
        evtMgr.addServiceInputChangeListener(graphManager, this);
        evtMgr.addConstraintChangeListener(graphManager, this);
        evtMgr.addSelectionChangeListener(graphManager, this);
        // The viewport listener is attached to the canvas rather than the graph manager, with type
        // mask 3; viewportChanged acts only on type 2 within that.
        evtMgr.addViewportChangeListener(m_canvas, this, 3L);
        evtMgr.addPropertyChangeListener(graphManager, this);
        
        // Preference changes on the canvas's preference data also reach this adapter;
        // unregisterListeners removes it from the same preference event manager.
        TSPreferenceEventManager prefMgr = m_canvas.getPreferenceData().getEventManager();
        prefMgr.addPreferenceChangeListener(m_canvas.getPreferenceData(), this);
        
        // From now on, each executed command calls listen, which re-fits the view when auto-fit is
        // on.
        m_canvas.getCommandManager().addCommandListener(this);
        
        // Keyboard shortcuts
        for (KSI ksi : s_kbdShorts)
            bindActionKE(ksi.key, ksi.mask, ksi.action);
        
        // Nudge actions are installed here, once the canvas is known
        NudgeActions.addActions(this);
	}
	
	public void unregisterListeners() {
		// Mirrors registerListeners for the graph manager's event manager, the command manager and
		// the preference event manager.
		m_canvas.getGraphManager().getEventManager().removeListener(this);		
		m_canvas.getCommandManager().removeCommandListener(this);		
        m_canvas.getPreferenceData().getEventManager().removeListener(this);		
        
        // Keyboard shortcuts
        for (KSI ksi : s_kbdShorts)
            unbindActionKE(ksi.key, ksi.mask, ksi.action);
	}
	
	//////////////////////////////////
	//
	// Topo Action Keyboard Shortcut Management
	// 
	// Associates a key/modifiers with an action
	//
	//////////////////////////////////

	private void bindActionKE(int ke, int mods, String strAction) {
	    // Editors react only while the inner canvas itself has focus; viewers also react when
	    // focus is in a component inside it. unbindActionKE recomputes the same condition, so
	    // isEditor must not change between bind and unbind, or the removal targets the other input
	    // map.
	    int iCondition = (m_chart.isEditor()) ? JComponent.WHEN_FOCUSED : JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
		// The stroke fires on key press, because onKeyRelease is false, and maps to the action
		// name; the action map then resolves that name to the action object.
		m_canvas.getInnerCanvas().getInputMap(iCondition).put(
		        KeyStroke.getKeyStroke(ke, mods, false), strAction);
		// Registered with the inner canvas, mapped to the associated action (from findAction)
		m_canvas.getInnerCanvas().getActionMap().put(strAction, findAction(strAction));
	}

	private void unbindActionKE(int ke, int mods, String strAction) {
		int iCondition = (m_chart.isEditor()) ? JComponent.WHEN_FOCUSED : JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
		m_canvas.getInnerCanvas().getInputMap(iCondition).remove(
		        KeyStroke.getKeyStroke(ke, mods, false));
		// Only the name's action-map entry is removed; every stroke in s_kbdShorts has its own
		// action name, so no other binding loses its action.
		m_canvas.getInnerCanvas().getActionMap().remove(strAction);
	}

    /**
     * Every change event except a selection change marks the canvas as changed; the base adapter's
     * handling runs next, and then a coalesced toolbar refresh is requested.
     */
    @Override
    public void anyChange(TSEvent event) {
    	// Selection changes don't modify the graph
    	if (!(event instanceof TSESelectionChangeEvent))
    		m_canvas.setChanged(true);
    	super.anyChange(event);
    	// Also reached for selection changes, so toolbar state follows the selection even though
    	// the graph is not marked changed.
    	updateToolbarActions();
    }
	
    /**
     * Each entry holds a key code, a modifier mask (0 for none) and an action name. VK_DELETE and
     * VK_Z each appear twice: plain Z selects the zoom tool while CTRL-Z undoes, and DEL deletes
     * the selection while ALT-DEL dumps debug data.
     */
    private static final KSI[] s_kbdShorts = new KSI[] {
        new KSI(KeyEvent.VK_DELETE,0,"action.edit.del_sel"),		// DEL - Delete
        new KSI(KeyEvent.VK_DELETE,KeyEvent.ALT_DOWN_MASK,"action.debug.dump"), // Dump current graph (debug info)
        
        new KSI(KeyEvent.VK_Y,KeyEvent.CTRL_DOWN_MASK,"action.edit.redo"),   // CTRL-Y
        new KSI(KeyEvent.VK_Z,KeyEvent.CTRL_DOWN_MASK,"action.edit.undo"),   // CTRL-Z
        new KSI(KeyEvent.VK_ESCAPE,0,"action.edit.cancel"), // ESC - Cancel

        new KSI(KeyEvent.VK_F5,0,"action.verify.refr"),

        new KSI(KeyEvent.VK_I,0,"action.tool.izoom"),   // I
        new KSI(KeyEvent.VK_L,0,"action.tool.lnknav"),  // L
        new KSI(KeyEvent.VK_P,0,"action.tool.pan"),     // P
        new KSI(KeyEvent.VK_S,0,"action.tool.select"),  // S
        new KSI(KeyEvent.VK_Z,0,"action.tool.zoom"),    // Z
    };
    
	//////////////////////////////////
	//
	// Event Generation, Listener Interface
	//
	//////////////////////////////////

    /**
     * Timer that coalesces toolbar update requests into a single action-change event.
     */
    Timer m_tbUpdateTimer;
    /**
     * Time of the latest updateToolbarActions call; the timer task compares against it, so each
     * new request pushes the sync later.
     */
    long m_tbUpdateReqTime;
    /**
     * Milliseconds. This value is both the timer's first delay and the quiet period the task waits
     * for; after the first run the task checks again every 200 ms.
     */
    long m_tbUpdateDelay = 500;
    
    /**
     * This method will set a timer so that after the specified time has elapsed, an action-change
     *  event will actually be fired on the next check.  We also remember the time that the function
     *  was called most recently.
     * 
     * After firing, we cancel the timer.
     * 
     */
    public synchronized void updateToolbarActions() {
    	// Only create a timer if none is pending (it disposes itself after firing)
    	if (null == m_tbUpdateTimer) {
    		// Example with the 500 ms delay: requests arrive at 0 and 300 ms. The runs at 500 and
    		// 700 ms see 200 and 400 ms of quiet and do nothing. The run at 900 ms sees 600 ms,
    		// fires the sync and disposes the timer, so the next request creates a fresh timer.
    		// The named Timer runs a non-daemon thread until it is cancelled.
    		m_tbUpdateTimer = new Timer("toolbarUpdateTimer");
    		m_tbUpdateTimer.schedule(new TimerTask() {

				public void run() {
					// Locks the same monitor as updateToolbarActions and disposeTBTimer, so
					// reading m_tbUpdateReqTime and clearing m_tbUpdateTimer cannot interleave
					// with a new request.
					synchronized (GraphActionAdapter.this) {
					// The elapsed time must strictly exceed the delay, so exactly 500 ms waits one
					// more period. The sync goes through findAction, so if action.sync is not
					// registered an UnimplementedAction is fired instead.
					try {
						// if it's been a sufficient time since the mostrecent req
						if (System.currentTimeMillis()-m_tbUpdateReqTime > m_tbUpdateDelay) {
							// Sync the toolbars and such (by firing this action-change)
							fireTopoActionChange(findAction("action.sync"),TopoAction.AdjustHint.HINT_NONE);
							// cancel and dispose all the things
							disposeTBTimer();
						}
					}
					catch(Exception disregard) {
						// Stops further runs of this task after a failure and clears the timer so
						// a later request schedules a new one.
						cancel();
						// Cancelling a Timer from inside its own task is allowed; disposeTBTimer
						// also nulls the field, so the next updateToolbarActions builds a new
						// timer.
						disposeTBTimer();
					}
					}
				}
    			
    		}, m_tbUpdateDelay, 200);
    	}
    	// Remember this request time
    	m_tbUpdateReqTime = System.currentTimeMillis();
    }
    
    /**
     * Does nothing when no timer is pending. cancel stops further runs and purge drops cancelled
     * tasks; it is reached from the timer's own task, from its failure path and from close, and
     * the field only ever goes back to null after a cancel.
     */
    private synchronized void disposeTBTimer() {
    	if (null != m_tbUpdateTimer) {
    		m_tbUpdateTimer.cancel();
    		m_tbUpdateTimer.purge();
    		m_tbUpdateTimer = null;
    	}
    }

	public void viewportChanged(TSEViewportChangeEvent e) {
		// Only viewport type 2 can capture the chart centre again; other types allowed by the mask
		// 3 registration only mark the canvas changed.
		if (2L == e.getType()) {
    		TSEventData tseData = e.getData();
            if (tseData instanceof TSEViewportChangeEventData) {
            	TSEViewportChangeEventData eventData = (TSEViewportChangeEventData) tseData;
				// Bounds are compared by reference, not with equals, so a new bounds object with
				// the same values still triggers captureCenter.
				if (eventData.getNewWorldBounds() != eventData.getOldWorldBounds())
					m_chart.captureCenter();
			}
		}
		// in any case, mark the graph as having had something done to it
		m_canvas.setChanged(true);
	}
	
    /**
     * Called when the graph gets modified.
     * Removals, restores and node label changes are passed on to the data model.
     */
    public void graphChanged(TSGraphChangeEvent event) {
    	// Checked before anything else, so with processing off the canvas is not even marked
    	// changed.
    	if (false == m_bProcessChangeEvents)
    		return;
    	
		// Mark this graph as changed (whenever a graph change event is fired)
		m_canvas.setChanged(true);
		super.graphChanged(event);
		long evType = event.getType();
		// While zoom is being adjusted, type-1024 events stop here, after the change flag and the
		// base handling, so they never reach the data model as renames.
		if (m_bIsAdjustingZoom && evType==1024L) {
			return;
		}
    	// The name lookup gives null for types buildConstDescriptor did not record, and string
    	// concatenation then prints null.
    	if (DebugHelper.isChartDebugOn())
    		DebugLog.log("graphChanged() - event type: "+s_eventNames.get(event.getType()));
    	Object data = event.getData();
    	// Only these five types go on to the data model; every other type ends after the change
    	// flag and the base handling.
    	if (2L == evType
    	 || 16L == evType
    	 || 1024L == evType
    	 || 32L == evType
    	 || 4L == evType
    	 ) {
	    	// A single change is wrapped in a one-element list so processEventData treats single
	    	// and grouped events the same way; data of any other class is ignored.
	    	if (data instanceof TSGraphChangeEventData) {
	    		List<TSGraphChangeEventData> dataList = new ArrayList<TSGraphChangeEventData>(1);
	    		dataList.add((TSGraphChangeEventData) data);
	    		processEventData(evType, dataList);
	    	}
	    	else if (data instanceof TSGroupEventData) {
	    		// A group event passes all its items, as the list it returns.
	    		List<TSGraphChangeEventData> dataList = ((TSGroupEventData) data).getDataList();
	    		processEventData(evType, dataList);
	    	}
    	}
    }
    
    /**
     * Passes node label changes and node/edge removals or restores on to the data model.
     */
    private void processEventData(long evType, List<TSGraphChangeEventData> dataList) {
		if (DebugHelper.isChartDebugOn())
			DebugLog.log("processEventData() - type: "+s_eventNames.get(evType)+", count: "+dataList.size());
	    // Type 1024: the event's new object is taken as a node's new display text. A null becomes
	    // an empty name, tag formatting is stripped, and the result is stored as MODEL_NAME
	    // through the data model; sources other than DefaultTopoNode are skipped.
	    if (1024L == evType) {
	    	for (TSGraphChangeEventData eventData : dataList) {
	    		Object objSource = eventData.getSource();
	    		if (objSource instanceof DefaultTopoNode) {
    	    		DefaultTopoNode node = (DefaultTopoNode) objSource;
    	    		Object nameObject = eventData.getNewObject();
    	    		String strNewName = "";
    	    		if (null != nameObject) {
    	    			strNewName = nameObject.toString();
    	    		}
    	    		Object name = DefaultTopoNode.stripTagFormatting(strNewName);
					TopoDataModel dataModel = m_chart.getGraph().getDataModel();
    	    		dataModel.setNodeAttributeValue(node.getNodeData(),
    	    		         AttributeID.MODEL_NAME,
    	    		         name,
    	    		         m_chart.getGraph());
	    		}
    	    }
		}
		else if (4L == evType
			|| 32L == evType
			) {
			// Types 4 and 32 share one path, and the boolean passed to markEdgesAsDeleted is true
			// only for 32. For example, a group of three type-32 items whose sources are edges
			// sends all three edges' data in one call with true. The call is made even when no
			// source was a DefaultTopoEdge, with an empty list.
			List<EdgeData> edgeDataList = new ArrayList<EdgeData>();
	    	for (TSGraphChangeEventData eventData : dataList) {
	    		Object objSource = eventData.getSource();
	    		if (objSource instanceof DefaultTopoEdge) {
	    			edgeDataList.add(((DefaultTopoEdge) objSource).getEdgeData());
	    		}
	    	}
			TopoDataModel dataModel = m_chart.getGraph().getDataModel();
			dataModel.markEdgesAsDeleted(edgeDataList, (32L == evType), m_chart.getGraph());
		}
		else if (2L == evType
			|| 16L == evType
			) {
			// Nodes follow the same pattern for types 2 and 16, with the flag true only for 16;
			// sources that are not DefaultTopoNode are dropped.
			List<NodeData> nodeDataList = new ArrayList<NodeData>();
	    	for (TSGraphChangeEventData eventData : dataList) {
	    		Object objSource = eventData.getSource();
	    		if (objSource instanceof DefaultTopoNode) {
	    			nodeDataList.add(((DefaultTopoNode) objSource).getNodeData());
	    		}
	    	}
			TopoDataModel dataModel = m_chart.getGraph().getDataModel();
			dataModel.markNodeAsDeleted(nodeDataList, (16L == evType), m_chart.getGraph());
		}
    }
    
    /**
     * Drawing changes mark the canvas changed before the base handling; types in mask 896 were
     * removed from the subscription in registerListeners.
     */
    @Override
    public void drawingChanged(TSDrawingChangeEvent event) {
		m_canvas.setChanged(true);
    	super.drawingChanged(event);
    }

    // Called after each command; re-fits the view when auto-fit is on
    public int listen(TSCommand command) {
    	// Reads the auto-fit toggle for the chart's current work state; an unregistered name
    	// yields false through UnimplementedAction, so no fit happens.
    	if (getActionControlSelData("action.zoom.autofit", m_chart.getWorkState()))
    		m_chart.doAutoFit();
    	// The same value is returned for every command.
    	return 1;
    }

	//////////////////////////////////
	//
	// Action Management
	//
	//////////////////////////////////
    
    // Listeners notified of action changes
    HashSet<TopoActionListener> m_topoActionListeners = new HashSet<TopoActionListener>(); 
    /**
     * Adding, removing and firing all lock the set itself, so a change made during firing waits
     * until the loop ends.
     */
    public void addListener(TopoActionListener listener) { synchronized (m_topoActionListeners) { m_topoActionListeners.add(listener); } }
    public void removeListener(TopoActionListener listener) { synchronized (m_topoActionListeners) { m_topoActionListeners.remove(listener); } }
    
    // Fires an action change event to all regietered listeners.
    public void fireTopoActionChange(final TopoAction action, final TopoAction.AdjustHint hint) {
        synchronized (m_topoActionListeners) {
        for (TopoActionListener targetListener : m_topoActionListeners)
        {
        	final TopoActionListener finListener = targetListener;
            // Delivery is deferred to the Swing event thread, with one Runnable per listener. By
            // the time it runs the lock has been released, so a listener removed after this point
            // can still get the queued call; an exception from one listener is swallowed and does
            // not stop the others.
            SwingUtilities.invokeLater(new Runnable() {  public void run() {
            	try {finListener.topoActionPerformed(action, hint); }
            	catch (Exception ex) {}
            } });
        }   
        }
    }
    
    /**
     * Stores the selected state for one work-state index in the action's shared control, then
     * fires HINT_NOOP so every bound control refreshes; names with no registered action are
     * ignored.
     */
    public void setActionControlSelData(String strActionName, int iState, boolean bSelected) {
        TopoAction action = findAction(strActionName);
        if (action instanceof UnimplementedAction)
        	return;
        // Set the internal value of the data for that state
    	action.getActionControl().setSelected(iState, bSelected); 
        // Fire an action change event so all controls update
        fireTopoActionChange(action, TopoAction.AdjustHint.HINT_NOOP);
    }
    
    /**
     * Returns false for unknown action names instead of throwing.
     */
    public boolean getActionControlSelData(String strActionName, int iState) {
        TopoAction action = findAction(strActionName);
        if (action instanceof UnimplementedAction)
        	return false;
        // Return the value of that toggle state.
        return action.getActionControl().isSelected(iState); 
    }
    
    /**
     * 	ActionControlModel provides unique instances to share interface attributes
     *  for all the controls associated with ActioN, and other capabilities.
     */
    ActionControlModel m_actionControlModel = new ActionControlModel();
    
    /**
     * Add a pre-allocated action to the model (usually by reference done in initializeActions())
     */
    public void addAction(TopoAction action) { m_actionControlModel.addAction(action); }
    
    /**
     * Retrieves the action from our action control model, or returns a new UnimplementedAction if it's not found.
     */
    public TopoAction findAction(String strActionName) {
    	// Never returns null. Each miss creates a fresh UnimplementedAction that is not added to
    	// the model, so an action registered later under that name does not replace objects
    	// already bound, for example in a key's action map.
    	TopoAction action = m_actionControlModel.get(strActionName);
    	return (null==action) ? new UnimplementedAction(m_chart, strActionName) : action;
    }

    /**
     * Radio groups come from the same action control model that holds the actions.
     */
    public RadioGroup getRadioGroup(String groupName) {
    	return m_actionControlModel.getRadioGroup(groupName);
    }

	/**
	 * The public form allows multiple selection; the private overload explains how the node is
	 * chosen.
	 */
	public long getClickedNodeID() {
		return getClickedNodeID(true);
	}
	
    /**
     * Returns -1 when no node qualifies. Without a mouse event: no selection gives -1, one
     * selected node gives its ID, and several give the first selected node's ID only when
     * bAllowMultiSel is true, otherwise -1.
     */
    private long getClickedNodeID(boolean bAllowMultiSel) {
        long targetCiID = -1;
        DefaultTopoGraph graph = m_chart.getGraph();
        MouseEvent mev = m_chart.getActionContext().getMouseEv();
        if (null == mev) {
            // theoretically we could get here from key events.
            // if there's one and only one thing selected thats okay.
            switch(graph.selectedNodes().size()) {
            case 1 :
                // no problem
                break;
            case 0 :
                // nope
                return targetCiID;
            default : 
            	// Multiple nodes selected: only use the first one if multi-selection is allowed
            	if (false == bAllowMultiSel)
            		return targetCiID;
                else break;
            }
            // Takes entry 0 of selectedNodes and casts it to DefaultTopoNode, so selected nodes
            // are expected to be of that class.
            targetCiID = ((DefaultTopoNode)graph.selectedNodes().get(0)).getCiID();
        }
        else {
            // With a mouse event, the flags decide whether the node under the pointer counts.
            // Multi-select allowed: it counts only if selected. Not allowed: with 0 selected any
            // hit node counts, with 1 selected it counts only if selected, and with 2 or more
            // nothing counts. Example: two nodes selected and the pointer over an unselected node
            // gives -1 from the public overload.
            boolean bOnlyIfSame = false;
        	if (false == bAllowMultiSel) {
        		switch(graph.selectedNodes().size()) {
        		case 0:
                    bAllowMultiSel = true;
        			break;
        		case 1:
        			bOnlyIfSame = true;
                    bAllowMultiSel = true;
        			break;
        		default :
        				break;
        		}
        	}
        	else bOnlyIfSame = true;
            // okay, mouse event, get the hit object
            ExCanvas canvas = m_chart.getCanvas();
            TSEHitTesting hitTest = canvas.getHitTesting();
            // The mouse point is in component coordinates, so it is converted to aligned world
            // coordinates before hit-testing against the chart's graph.
            TSConstPoint pt = canvas.getAlignedWorldPoint(mev.getPoint());
            TSENode overObj = hitTest.getNodeAt(pt, graph, false);
            // This is the ID of the hit node
            if (bAllowMultiSel && overObj instanceof DefaultTopoNode) {
            	targetCiID = ((DefaultTopoNode)overObj).getCiID();
            	// only return the targetCiID if its selected.
            	if (bOnlyIfSame && false == overObj.isSelected())
            		targetCiID = -1;
            }
        }
        return targetCiID;
    }
        
	/**
	 * Registers every action by name into m_actionControlModel, through the helper classes'
	 * addActions and through inline anonymous actions. It runs from the constructor before
	 * initialize, so no action body here may reach the canvas until it is invoked.
	 */
	private void initializeActions() {
		/////////////////////////////////
		/////////////////////////////////
		TestActions.addActions(this);
		ToolActions.addActions(this);
		GridActions.addActions(this);
		/////////////////////////////////
		// Drawing Actions
		/////////////////////////////////
		// Dynamic Drawing Actions (generated per available relation type)
		//    This groups all action names along a common relation-type ID trunk.
		//    Icon is obtained from TopoResources.getAssociationTypeIcon()
		//
		TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
		// Draw actions are generated from the default type repository at construction, so
		// relationship types added to it later get no action.
		List<String> typeIDs = typeRepo.getUsmRelationshipTypeNames();
		for (String typeID : typeIDs) {
			// Types with an ID of 99 or below are skipped; for example 99 gets no action and 100
			// does.
			int iRelatType = typeRepo.getRelationshipTypeID(typeID);
			// All draw types < 100 are not displayed.
			if (iRelatType <= 99)
				continue;
			// Get the Propagation code for the Relationship Type.
			int iPropagType = typeRepo.getUsmPolicyMapping(iRelatType);
			// use that to get the corresponding icon to use for that relationship type
			Icon actionIcon = TopoResources.getAssociationTypeIcon(iPropagType);
			// From the iRelatType, we can retrieve the descriptor to make a string based on it.
			USMRelationshipType usmRelType = typeRepo.getRelationshipType(iRelatType);
			// The repository's i18n key labels the action, while the name is the action.draw.rel.
			// trunk plus the type name, so a type named X yields action.draw.rel.X.
			String strRelTyp = usmRelType.getI18nKeySSA();
			// We use the actionNamePrefix ('action.draw.rel.') with the relation type
			//   to create the complete action name to add.
			createAction_RelDrawType("action.draw.rel."+typeID, strRelTyp, actionIcon);
		}
		// Also register special relationship associaters.
		RelEstablishActions.addActions(this);
		
		GroupActions.addActions(this);
		HideSubActions.addActions(this);
        
		
        /////////////////////////////////
        // Editing Actions
        /////////////////////////////////
        // Cancel current operation

		addAction(new TopoAction(this.m_chart, "cancel", "action.edit.cancel", null) {
            private static final long serialVersionUID = 1L;
			// Asks the chart to cancel the current edit tool; ESC is bound to this action.
			public AdjustHint doAction(ActionEvent ev) 
            { m_chart.cancelEditTool(); return AdjustHint.HINT_NONE;  }
        });

		addAction(new TopoAction(this.m_chart, "btn_redo", "action.edit.redo", TopoResources.IS_REDO.getIcon()) {
            private static final long serialVersionUID = 1L;
            // Enabled only when the base checks pass and the canvas command manager has something
            // to redo.
            protected boolean canTry() { 
            	TSCommandManager cm = m_chart.getCanvas().getCommandManager();
            	return super.canTry() && cm.canRedo();
            }
            public AdjustHint doAction(ActionEvent ev) {
            	TSCommandManager cm = m_chart.getCanvas().getCommandManager();
            	// Checked again before redoing; a redo failure is only logged, and the action
            	// still returns HINT_NONE.
            	if (cm.canRedo()) {
            		try {
            			TSCommand cmd = cm.redo();
            			DebugLog.log("REDO: "+cmd.toString());
		    		} catch (Exception ex) {
		    			DebugLog.log("REDO: "+ex.toString());
		    		}
            	}
                return AdjustHint.HINT_NONE;                
            }
        });

		addAction(new TopoAction(this.m_chart, "btn_undo", "action.edit.undo", TopoResources.IS_UNDO.getIcon()) {
            private static final long serialVersionUID = 1L;
            protected boolean canTry() {
            	TSCommandManager cm = m_chart.getCanvas().getCommandManager();
            	return super.canTry() && cm.canUndo();
            }
            public AdjustHint doAction(ActionEvent ev) {
            	// Start the coalescing
            	getGraph().setCoalesce(true);
            	// If there's anything to undo, do it
            	TSCommandManager cm = m_chart.getCanvas().getCommandManager();
            	if (cm.canUndo()) {
            		try {
            			TSCommand cmd = cm.undo();
                			DebugLog.log("UNDO: "+cmd.toString());
				} catch (Exception ex) {
					DebugLog.log("UNDO: "+ex.toString());
				}
            	}
            	// End it
            	getGraph().setCoalesce(false);
                return AdjustHint.HINT_NONE;
            }
        });
                
        // Delete Selected Items
        DeleteActions.addActions(this);

        
        /////////////////////////////////
        // Template Actions
        /////////////////////////////////
        // Save Current (In its Current State) as a Saved Toplogy chart
		addAction(new TopoAction(this.m_chart, "action.edit.save_serv", null) {
            private static final long serialVersionUID = 1L;
			// This action passes false to saveChart, while save_topo and save_tmpl below both pass
			// true.
			public AdjustHint doAction(ActionEvent ev) 
            { m_chart.saveChart(false); return AdjustHint.HINT_NONE;  }
        });
        // Save Current (In its Current State) as a new Toplogy chart
		addAction(new TopoAction(this.m_chart, "edit_savetopo", "action.edit.save_topo", TopoResources.IS_SAVE_TOPO.getIcon()) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) 
            { m_chart.saveChart(true); return AdjustHint.HINT_NONE;  }
        });
		addAction(new TopoAction(this.m_chart, "action.edit.save_tmpl", null) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) 
            { m_chart.saveChart(true); return AdjustHint.HINT_NONE;  }
        });

        // Background Map - choose a background image from the server's images folder
        addAction(new TopoAction(this.m_chart, "action.graph.bgmap.select", null) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) { 
                DefaultTopoGraph graph = m_chart.getGraph();
				// Get the data model.
				TopoDataModel dataModel = m_chart.getGraph().getDataModel();
                // The chooser browses a server-side images folder for the graph's domain through a
                // proxy file system view, limited to jpg, png and gif.
                long domainID = dataModel.getDomainID();

                // Image File Chooser on Server Side.
                FileNameExtensionFilter filter = new FileNameExtensionFilter("JPG, PNG & GIF Images", "jpg", "png", "gif");
                ProxyFSV remoteFSV = new ProxyFSV(domainID, ProxyFSV.SamMgrDir.IMAGES, filter);
                JFileChooser chooser = new SAMFileChooser(remoteFSV);
                
                // Configure the chooser dialog text
	            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	            chooser.setDialogTitle(TopoResources.getStr("image_chooser.title"));
                chooser.setFileFilter(filter);
	            
	            // Open up the chooser dialog
	            int retVal = chooser.showDialog(null, TopoResources.getStr("image_chooser.btn_text"));
				// Nothing changes unless the user approves; only the chosen file's name, not a
				// path, goes to changeBgImage, with false as its flag.
				if (retVal == JFileChooser.APPROVE_OPTION) {
					// change it and persist it.
	                graph.changeBgImage(chooser.getSelectedFile().getName(), false);
				}
                return AdjustHint.HINT_NONE;
            }
        });

		// Remove the background map
		addAction(new TopoAction(this.m_chart, "action.graph.bgmap.remove", TopoResources.ICON_CLEAR) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) { 
                DefaultTopoGraph graph = m_chart.getGraph();
                TopoChart.Role role = (m_chart.isEditor()) ? TopoChart.Role.EDITOR_SERVICE : TopoChart.Role.VIEWER;
                // Zero is JOptionPane.YES_OPTION, so the image is removed only on Yes; the dialog
                // is tied to a preference item and to the chart's role.
                if (0 == AutoOptionPane.showConfirmDialog(
                		TopoPref.Item.qry_del_bg_image, role, 
                		null, TopoResources.getStr("bg_rem_decision"),
                		TopoResources.getStr("graph_mod"), 
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
                    // Passes an empty name with the flag true, the opposite flag to the select
                    // action above.
                    graph.changeBgImage("", true);
                }
                return AdjustHint.HINT_NONE;
            }
        });

		// Start a new chart
		addAction(new TopoAction(this.m_chart, "edit_new_serv", "action.edit.new_serv", null) {
            private static final long serialVersionUID = 1L;
			// Starts a new chart by loading the default new-service template handle in its string
			// form.
			public AdjustHint doAction(ActionEvent ev) 
            { m_chart.loadChart(TemplateManager.getDefaultNewServiceMH().toString(), true, false); return AdjustHint.HINT_NONE;  }
        });

		addAction(new TopoAction(this.m_chart, "action.debug.dump", null) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) 
            { 
                try {
                	// client-side dump of the data model
                    m_chart.getGraph().getDataModel().debug_dump(m_chart.getGraph());
                } catch (Exception ex) {}
                // Returns HINT_NOOP rather than HINT_NONE, and any failure in the dump is ignored;
                // ALT-DEL triggers it.
                return AdjustHint.HINT_NOOP;
            }
        });

		addAction(new TopoAction(this.m_chart, "action.debug.ping", TopoResources.ICON_PING) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) 
            { 
                try {
                    TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
					TopoDataModel dataModel = m_chart.getGraph().getDataModel();
                    long domainID = dataModel.getDomainID();
                    // Pings the server handlers for this graph's domain and only logs the outcome.
                    // A failed handler logs its URL and HTTP status, an OK handler with a null
                    // result logs that case on its own, and any Throwable is logged as well.
                    HandlerPingRes res = handler.pingHandlers(domainID);
                    if (handler.isOK())
                    {
                    	if (null != res) {
                            DebugLog.log("<Ping> action completed.  Results follow:");
                    		for (String msg : res.getMsgTrace())
                                DebugLog.log(msg);
                            DebugLog.log("<Ping> action results end.");
                    	}
                    	else
                            DebugLog.log("<Ping> action failed.  Server returned null result.");
                    }
                    else
                        DebugLog.log("<Ping> action failed.  URL="+handler.getStringURL()+"  HttpStatus="+handler.getHttpStatus());
                } catch (Throwable th) {
                    DebugLog.log("<Ping> action failed.  EX:" + th.toString());
                }
                return AdjustHint.HINT_NONE;
            }
        });

		SignificanceActions.addActions(this);
		
        /////////////////////////////////
        // Policy Actions
        /////////////////////////////////
		PolicyActions.addActions(this);
		OperativePolicyActions.addActions(this);
		
        /////////////////////////////////
        // Zoom Actions
        /////////////////////////////////
		ZoomActions.addActions(this);

        /////////////////////////////////
        // Layout Actions
        /////////////////////////////////
        
        // Submenu control - Layout
        addAction(new TopoAction(m_chart, "action.layout.ctrl", TopoResources.IS_LAYOUT.getIcon()) {
			private static final long serialVersionUID = 1L;
			// Submenu holder: invoking it does nothing and returns HINT_NONE.
			public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE;  }
        });
		addAction(new TopoAction(this.m_chart, "action.layout.circ", TopoResources.ICON_LAYOUT_CIRC) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            	// All five layout actions pass their own command string to doChartLayout with the
            	// same flags, false and true, so the chart chooses the layout from the command.
            	m_chart.doChartLayout(this.getCommand(), false, true);
                return AdjustHint.HINT_NONE;
            }
        });
		addAction(new TopoAction(m_chart, "action.layout.hier", TopoResources.ICON_LAYOUT_HIER) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            	m_chart.doChartLayout(this.getCommand(), false, true);
                return AdjustHint.HINT_NONE;
            }
        });
		addAction(new TopoAction(m_chart, "action.layout.orth", TopoResources.ICON_LAYOUT_ORTH) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            	m_chart.doChartLayout(this.getCommand(), false, true);
                return AdjustHint.HINT_NONE;
            }
        });
		addAction(new TopoAction(this.m_chart, "action.layout.symm", TopoResources.ICON_LAYOUT_SYMM) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            	m_chart.doChartLayout(this.getCommand(), false, true);
                return AdjustHint.HINT_NONE;
            }
        });
		addAction(new TopoAction(m_chart, "action.layout.grid", TopoResources.ICON_LAYOUT_GRID) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            	m_chart.doChartLayout(this.getCommand(), false, true);
                return AdjustHint.HINT_NONE;
            }
        });

        // Apply Routing
		addAction(new TopoAction(m_chart, "action.layout.rout", TopoResources.ICON_ROUTING) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            	// Routing runs on the current layout as a separate step from the layout actions
            	// above.
            	m_chart.doRouting();
                return AdjustHint.HINT_NONE;
            }
        });
        
        
        // Submenu control - Complexity
        addAction(new TopoAction(m_chart, "action.cplx.", TopoResources.IS_COMPLEXITY.getIcon()) {
			private static final long serialVersionUID = 1L;
			// The complexity submenu holder returns HINT_NOOP, unlike the layout holder, which
			// returns HINT_NONE.
			public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NOOP;  }
        });
        // Low Complexity
		addAction(new TopoAction(m_chart, "action.cplx.lo", null) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                // After setting the complexity, two follow-up actions are queued on the Swing
                // event thread: show all relationships, then show normal-condition CIs. They run
                // after this handler returns and in that order, and the lo, hi, lb and ts actions
                // all repeat this sequence.
                m_chart.setComplexity(this.getCommand(), true);
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction("action.show.rel.allr"); 
					}});
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction(TAN_COND_SHOW_NORM); 
					}});
                return AdjustHint.HINT_NONE;              
            }
        });
        // High Complexity
		addAction(new TopoAction(m_chart, "action.cplx.hi", null) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                m_chart.setComplexity(this.getCommand(), true);
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction("action.show.rel.allr"); 
					}});
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction(TAN_COND_SHOW_NORM); 
					}});
                return AdjustHint.HINT_NONE;              
                
            }
        });
		addAction(new TopoAction(m_chart, "action.cplx.lb", null) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                m_chart.setComplexity(this.getCommand(), true);
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction("action.show.rel.allr"); 
					}});
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction(TAN_COND_SHOW_NORM); 
					}});
                return AdjustHint.HINT_NONE;              
                
            }
        });
		addAction(new TopoAction(m_chart, "action.cplx.ts", null) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                m_chart.setComplexity(this.getCommand(), true);
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction("action.show.rel.allr"); 
					}});
                SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						m_chart.performAction(TAN_COND_SHOW_NORM); 
					}});
                return AdjustHint.HINT_NONE;              
                
            }
        });
        
        // SubMenu - Work Mode
        WorkModeActions.addActions(this);
        // Auto-Layout
		addAction(new TopoAction(m_chart, "action.layout.mode.auto", TopoAction.s_noIcon) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                // All four layout-mode actions, use_bends included, pass their own command to
                // setLayoutMode.
                m_chart.setLayoutMode(this.getCommand());
                return AdjustHint.HINT_NONE;
            }
        });
    	// Incremental Layout
		addAction(new TopoAction(m_chart, "action.layout.mode.incr", TopoAction.s_noIcon) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                m_chart.setLayoutMode(this.getCommand());
                return AdjustHint.HINT_NONE;
            }
        });
    	// Manual Layout
		addAction(new TopoAction(m_chart, "action.layout.mode.manu", TopoAction.s_noIcon) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                m_chart.setLayoutMode(this.getCommand());
                return AdjustHint.HINT_NONE;
            }
        });
    	// Use Bends
		addAction(new TopoAction(m_chart, "action.layout.use_bends", TopoAction.s_noIcon) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
                m_chart.setLayoutMode(this.getCommand());
                return AdjustHint.HINT_NONE;
            }
        });

        /////////////////////////////////
        // Config Window Actions
        /////////////////////////////////
		addAction(new TopoAction(this.m_chart, "spotlight", "action.spot", TopoResources.IS_ITEM_SPOT.getIcon()) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            // Returns without doing any work; the action exists so that controls bound to
            // action.spot have an action to use.
            return AdjustHint.HINT_NONE;
            }
        });
		
        /////////////////////////////////
        // List Tab Actions
        /////////////////////////////////
		addAction(new TopoAction(this.m_chart, "lists", "action.lists", TopoResources.IS_INFO.getIcon()) {
            private static final long serialVersionUID = 1L;
            // The list tabs are shown or hidden from the action's own selected state, so this
            // action works as a toggle.
            public AdjustHint doAction(ActionEvent ev) { 
            	// Show List Panel
            	m_chart.showListTabs(this.isSelected());
                return AdjustHint.HINT_NONE;
            }
        });

		addAction(new TopoAction(this.m_chart, "action.overwin", TopoResources.IS_OVER_WIN.getIcon()) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE; }
        });

        /////////////////////////////////
        // Inspection Window Actions
        /////////////////////////////////
		addAction(new TopoAction(this.m_chart, "action.inspwin", TopoResources.ICON_INSPVIEW_WIN) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE; }
        });
        
        /////////////////////////////////
        // Recursive Validation
        /////////////////////////////////
		addAction(new TopoAction(this.m_chart, "action.validate", TopoResources.IS_VALIDATE.getIcon()) {
            private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) { 
            	// worstRank starts at 0 and receives validateGraph's worst rank, which this action
            	// does not read afterwards.
            	MutableInt worstRank = new MutableInt(0);
            	m_chart.validateGraph(false, true, worstRank);
                return AdjustHint.HINT_NONE;
            }
        });

        // SubMenu: Relationship Display
		addAction(new TopoAction(m_chart, "action.show.rel.ctrl", TopoResources.IS_REL_FILTER.getIcon()) {
			private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE;  }
        });
		addAction(new TopoAction(m_chart, "action.show.rel.group", TopoResources.RED_SQUARE) {
			private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE;  }
        });
		addAction(new TopoAction(m_chart, "action.show.rel.function", TopoResources.RED_SQUARE) {
			private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE;  }
        });
		addAction(new TopoAction(m_chart, "action.show.rel.general", TopoResources.RED_SQUARE) {
			private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE;  }
        });
		
        // Show All relationship items
        createAction_SetRelationMask("action.show.rel.allr", 126, TopoAction.s_noIcon );
        // Hide All relationship items
        createAction_SetRelationMask("action.show.rel.none", 0, TopoAction.s_noIcon );
        // The single-type masks below are the bits 2 through 64. The 126 of allr is their sum
        // (2+4+8+16+32+64), the 94 of allp is 126 without 32, and the 32 of alln equals the bit of
        // type 5 alone.
        createAction_SetRelationMask("action.show.rel.allp", 94, TopoAction.s_noIcon );
        createAction_SetRelationMask("action.show.rel.alln", 32, TopoAction.s_noIcon );
        // Show Association type 1
        createAction_SetRelationMask("action.show.rel.1", 2, TopoResources.PURPLE_SQUARE );
        // Show Association type 2
        createAction_SetRelationMask("action.show.rel.2", 4, TopoResources.BLACK_SQUARE );
        // Show Association type 3
        createAction_SetRelationMask("action.show.rel.3", 8, TopoResources.MAROON_SQUARE );
        // Show Association type 4
        createAction_SetRelationMask("action.show.rel.4", 16, TopoResources.ORANGE_SQUARE );
        // Show Association type 5
        createAction_SetRelationMask("action.show.rel.5", 32, TopoResources.GREY_SQUARE );
        // Show Association type 6
        createAction_SetRelationMask("action.show.rel.6", 64, TopoResources.BLUE_SQUARE );
        
        
        // SubMenu: Condition Display
        // Most top level condition display control (doesn't actuall perform any action) 
        //  shows the submenu
		addAction(new TopoAction(m_chart, "action.cond.show.ctrl", TopoResources.IS_CI_FILTER.getIcon()) {
			private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) { return AdjustHint.HINT_NONE;  }
        });
        // Controls visibility of CIs by condition
        createAction_ShowCISev(TAN_COND_SHOW_NORM, TopoResources.ICON_GEAR_GRN);
        // Each show-condition action uses its name as both id and action name and passes that name
        // to showCondition.
        createAction_ShowCISev(TAN_COND_SHOW_SIGN, TopoResources.ICON_GEAR_YEL);
        createAction_ShowCISev(TAN_COND_SHOW_MAJR, TopoResources.ICON_GEAR_ORN);
        createAction_ShowCISev(TAN_COND_SHOW_CRIT, TopoResources.ICON_GEAR_RED);
        createAction_ShowCISev(TAN_COND_SHOW_DOWN, TopoResources.ICON_GEAR_BUR);
        createAction_ShowCISev(TAN_COND_SHOW_UNKN, TopoResources.ICON_GEAR_GRA);

        // Set the condition on the currently selected CIs
        createAction_SetCondition("action.cond.set.-1", null);
        // The -1 action has no icon, and every set-condition action is enabled only from a node
        // context menu with nodes selected, as createAction_SetCondition defines.
        createAction_SetCondition(TAN_COND_SET_NORM, TopoResources.ICON_GEAR_GRN);
        createAction_SetCondition(TAN_COND_SET_SIGN, TopoResources.ICON_GEAR_YEL);
        createAction_SetCondition(TAN_COND_SET_MAJR, TopoResources.ICON_GEAR_ORN);
        createAction_SetCondition(TAN_COND_SET_CRIT, TopoResources.ICON_GEAR_RED);
        createAction_SetCondition(TAN_COND_SET_DOWN, TopoResources.ICON_GEAR_BUR);
        createAction_SetCondition(TAN_COND_SET_UNKN, TopoResources.ICON_GEAR_GRA);
        
        
        // Refresh Options
		addAction(new TopoAction(this.m_chart, "action.verify.refr", TopoResources.IS_REFRESH.getIcon()) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) {
				TopoDataModel dataModel = getGraph().getDataModel();
				dataModel.refreshLayout(m_chart, RefreshReq.REFRESH_OPTION.REFRESH); return AdjustHint.HINT_NONE;  }
        });
        
        // Refresh - Test only
		addAction(new TopoAction(this.m_chart, "action.verify.test", null) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) {
				TopoDataModel dataModel = getGraph().getDataModel();
				dataModel.refreshLayout(m_chart, RefreshReq.REFRESH_OPTION.TEST_ONLY); return AdjustHint.HINT_NONE;  }
        });
		
        // Refresh - Force, rebuild it all
		addAction(new TopoAction(this.m_chart, "action.verify.force", TopoAction.s_noIcon) {
            private static final long serialVersionUID = 1L;
			public AdjustHint doAction(ActionEvent ev) {
				TopoDataModel dataModel = getGraph().getDataModel();
				dataModel.refreshLayout(m_chart, RefreshReq.REFRESH_OPTION.FORCE_BUILD); return AdjustHint.HINT_NONE;  }
        });
        
        /////////////////////////////////
        // Display Granularity Actions
        /////////////////////////////////
        GranularityActions.addActions(this);
	}

    /**
     * The icon may be null; the captured action name goes straight to showCondition.
     */
    protected void createAction_ShowCISev(final String strAction, Icon icon) {
		TopoAction action = new TopoAction(this.m_chart, strAction, strAction, icon) {
			private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) {
                m_chart.showCondition(strAction);
                return AdjustHint.HINT_NONE;
            }
        };
        addAction(action);
    }
    
	/**
	 * The anonymous class captures mask, which is passed to showRelationships on every invocation.
	 */
	protected void createAction_SetRelationMask(String strAction, int mask, Icon icon) {
		TopoAction action = new TopoAction(this.m_chart, strAction, icon) {
			private static final long serialVersionUID = 1L;
            public AdjustHint doAction(ActionEvent ev) {
                m_chart.showRelationships(mask);
                return AdjustHint.HINT_NONE;
            }
        };
        addAction(action);
    }
	
    protected void createAction_SetCondition(final String strAction, Icon icon) {
		TopoAction action = new TopoAction(this.m_chart, strAction, icon) {
	    	private static final long serialVersionUID = 1L;
		    public AdjustHint doAction(ActionEvent ev) {
		        m_chart.setTestCondition(strAction);
                return AdjustHint.HINT_NONE;
            }
		    
	        // Overrides canTry without calling super, so the base checks do not apply: true only
	        // for a click context that is a node menu with nodes selected, and false in any other
	        // context.
	        public boolean canTry() {
	        	// Only available from a node context menu with nodes selected
	        	boolean bCanTry = false;
	        	ActionContext context = m_chart.getActionContext();
	        	if (context.isClickContext()) {
	        		bCanTry = context.isNodeMenu() && context.hasNodesSelected();
	        	}
	        	return bCanTry;
	        }
        };
        addAction(action);
    }
	
    protected void createAction_RelDrawType(final String strAction, final String strI18Key, Icon icon) {
		// The argument order differs from the other TopoAction calls here: the i18n key comes
		// first, then the action name, then a trailing false.
		TopoAction action = new TopoAction(this.m_chart, strI18Key, strAction, icon, false) {
			private static final long serialVersionUID = 1L;
            // A null event leaves the selected draw type unchanged; only a real event selects this
            // action's command.
            public AdjustHint doAction(ActionEvent ev) {
            	// Only change the type selection if the event is triggered. 
            	if (null != ev)
            		m_chart.selectRelationDrawType(getCommand());
                return AdjustHint.HINT_NONE;
            }
        };
        addAction(action);
    }

}
