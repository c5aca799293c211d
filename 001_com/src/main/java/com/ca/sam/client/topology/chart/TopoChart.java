/*
 * A Swing component that shows a graph of CIs on a graph-library canvas. Around the canvas it can
 * add list tabs and overview, inspector and validation windows, and it switches the chart between
 * view, adjust, edit and test work modes. Callers construct it, call initGraphGUI once, then
 * loadChart. Library selection and change callbacks, model GraphEvents, toolbar TopoActions and
 * drag-and-drop all come back into its handlers, which lay out, repaint and post TopoChartEvents
 * to listeners on the event queue. The work mode lives in the graph and decides which editing
 * tools are registered, which toggle state is read and whether drops are accepted. close() tears
 * everything down and leaves the object unusable.
 */
package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.JCommonTabbedPane;
import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.service.CITreeNode;
import com.ca.sam.client.service.ServiceModelTree;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.topology.TopologyTabPanel;
import com.ca.sam.client.topology.action.AbstractActionContext;
import com.ca.sam.client.topology.action.ActionContext;
import com.ca.sam.client.topology.action.ActionControl;
import com.ca.sam.client.topology.action.ClickContext;
import com.ca.sam.client.topology.action.DisplayControlSet;
import com.ca.sam.client.topology.action.GraphActionAdapter;
import com.ca.sam.client.topology.action.HideSubActions;
import com.ca.sam.client.topology.action.MenuControl;
import com.ca.sam.client.topology.action.ObjectHiliter;
import com.ca.sam.client.topology.action.SelectionContext;
import com.ca.sam.client.topology.action.ToolActions;
import com.ca.sam.client.topology.action.TopoAction;
import com.ca.sam.client.topology.action.TopoActionListener;
import com.ca.sam.client.topology.action.TopoActionNames;
import com.ca.sam.client.topology.action.WorkModeActions;
import com.ca.sam.client.topology.model.FutureAssociation;
import com.ca.sam.client.topology.model.GraphAttributes;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdgeCreator;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI;
import com.ca.sam.client.topology.tsgraph.ExCanvas;
import com.ca.sam.client.topology.tsgraph.ExCreateEdgeTool;
import com.ca.sam.client.topology.tsgraph.ExEditTextTool;
import com.ca.sam.client.topology.tsgraph.ExPanTool;
import com.ca.sam.client.topology.tsgraph.ExSelectTool;
import com.ca.sam.client.topology.tsgraph.ExTSEGlobalLayoutCommand;
import com.ca.sam.client.topology.tsgraph.ExTSEIncrementalLayoutCommand;
import com.ca.sam.client.topology.tsgraph.GraphEvent;
import com.ca.sam.client.topology.tsgraph.GraphEventListener;
import com.ca.sam.client.topology.tsgraph.GraphManager;
import com.ca.sam.client.topology.tsgraph.PrintableExCanvas;
import com.ca.sam.client.topology.tsgraph.TintedImage;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.client.topology.validation.GraphProblemDisplay;
import com.ca.sam.client.topology.validation.GraphTester;
import com.ca.sam.client.topology.validation.TestResult;
import com.ca.sam.client.topology.validation.ValidationInspector;
import com.ca.sam.common.CIData;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.topology.DebugHelper;
import com.tomsawyer.application.reference.TSApplicationReference;
import com.tomsawyer.application.swing.inspector.TSEInspector;
import com.tomsawyer.application.swing.inspector.TSEInspectorWindow;
import com.tomsawyer.application.swing.overview.TSEOverviewComponent;
import com.tomsawyer.application.swing.overview.TSEOverviewWindow;
import com.tomsawyer.application.swing.product.TSVisualizationFeatures;
import com.tomsawyer.canvas.rendering.TSRenderingPreferenceTailor;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graph.event.TSGraphChangeEvent;
import com.tomsawyer.graph.event.TSGraphChangeEventData;
import com.tomsawyer.graph.event.TSVetoableGraphChangeListener;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.graphicaldrawing.event.TSEEventManager;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEventData;
import com.tomsawyer.graphicaldrawing.event.TSEVetoableSelectionChangeListener;
import com.tomsawyer.graphicaldrawing.grid.TSGridPreferenceTailor;
import com.tomsawyer.interactive.TSInteractivePreferenceTailor;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.command.TSCommandListener;
import com.tomsawyer.interactive.command.TSCommandManager;
import com.tomsawyer.interactive.command.TSGroupCommand;
import com.tomsawyer.interactive.command.editing.TSELayoutCommand;
import com.tomsawyer.interactive.command.editing.TSERoutingCommand;
import com.tomsawyer.interactive.command.editing.TSEUnhideCommand;
import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;
import com.tomsawyer.interactive.swing.TSEHitTesting;
import com.tomsawyer.interactive.swing.TSSwingCanvasPool;
import com.tomsawyer.interactive.swing.TSSwingCanvasPreferenceTailor;
import com.tomsawyer.interactive.swing.editing.tool.TSECreatePNodeTool;
import com.tomsawyer.interactive.swing.editing.tool.TSEMoveSelectedTool;
import com.tomsawyer.interactive.swing.editing.tool.TSEditingToolHelper;
import com.tomsawyer.interactive.swing.viewing.tool.TSEInteractiveZoomTool;
import com.tomsawyer.interactive.swing.viewing.tool.TSELinkNavigationTool;
import com.tomsawyer.interactive.swing.viewing.tool.TSESelectRegionTool;
import com.tomsawyer.interactive.swing.viewing.tool.TSESelectTool;
import com.tomsawyer.interactive.swing.viewing.tool.TSEZoomTool;
import com.tomsawyer.interactive.swing.viewing.tool.TSViewingToolHelper;
import com.tomsawyer.interactive.tool.TSTool;
import com.tomsawyer.interactive.tool.TSToolManager;
import com.tomsawyer.licensing.TSLicenseManager;
import com.tomsawyer.licensing.TSLicenseRuntimeException;
import com.tomsawyer.service.layout.client.TSLayoutProxy;
import com.tomsawyer.util.event.TSGroupEventData;
import com.tomsawyer.util.event.TSSingleEventData;
import com.tomsawyer.util.preference.TSPreferenceData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * This is the main chart component, which displays & manages a topology chart of CIs.
 */
public class TopoChart extends JComponent
	implements
		ActionListener,
		DropTargetListener,
		GraphEventListener,
		GraphProblemDisplay,
		ModelLocker,
		PropertyChangeListener,
		TopoActionNames,
		TopoActionListener,
		TopoChartEventSource,
		TSEVetoableSelectionChangeListener,
		TSVetoableGraphChangeListener
{
	static final long serialVersionUID = 1L;
	/**
	 * Sentinel divider location. It equals the -1 default that getDivLoc returns when no location
	 * is stored, and showListTabs then places the divider at two thirds of the component height.
	 */
	static final int         SPLIT_TWO_THIRDS = -1; // don't change, unless you revisit the code that uses this feature
    public static final String OBJECT_NAME = TopoChart.class.getSimpleName();
    public String      TOPO_CHART_CONTEXT = TopoChart.class.getName();

	/**
     * Initializes Tom Sawyer licensing and checks that the visualization feature is available.
     * Error dialogs are shown when either step fails.
     * 
     * @return true if licensing initialization succeeded, false otherwise.
     */
    public static boolean checkTSLicensing() 
    {
        // Becomes true only when the initialization block completes; the feature check further
        // down can show a dialog but never changes the value returned.
        boolean bLicenseOK       = false;
        // Stops the user from seeing two error dialogs when both the initialization and the
        // feature check fail.
        boolean bErrorMsgDisplayed = false; 

        try 
        {
            // Development distributions are registered under the OS user from the user.name system
            // property; deployment distributions skip that step.
            if (TSLicenseManager.isDeploymentDistribution()) 
            {
                System.out.println( "TS Deployment Distribution" );
            }
            else 
            {
                System.out.println( "TS Development Distribution" );

                String userName = System.getProperty( "user.name" );
                TSLicenseManager.setUserName( userName );
            }
            // Initialization call on the license manager; a SecurityException thrown from here or
            // from the calls above is logged and shown in the dialog below.
            TSLicenseManager.axSuzszgQomlyiri();

            System.out.println( "TS Licensing initialization OK." );
            bLicenseOK = true;
        }
        catch( SecurityException ex ) 
        {
            ErrorLog.log(ex.getMessage());
            // Show error dialog.
            JOptionPane.showMessageDialog( null, 
                    TopoResources.getStr("ts_license_error", ex.getMessage() ), 
                    TopoResources.getStr("setup_problem_title"), JOptionPane.ERROR_MESSAGE );
            bErrorMsgDisplayed = true;
            ErrorLog.log( "TS Licensing initialization failed." );
        }
        try {
            // Runs whether or not initialization succeeded, so a missing base visualization
            // feature is logged even after a good initialization, but gets its own dialog only if
            // none was shown yet.
            TSLicenseManager.checkLicenseException( TSVisualizationFeatures.VISUALIZATION_BASE, true );
        }
        catch( TSLicenseRuntimeException ex ) {
            if( ! bErrorMsgDisplayed ) {
                ErrorLog.log(ex.getMessage());

                JOptionPane.showMessageDialog( null,
                        TopoResources.getStr("ts_setup_error", ex.getMessage() ),
                        TopoResources.getStr("setup_problem_title"), JOptionPane.ERROR_MESSAGE );
                ErrorLog.log("TS 'VISUALIZATION_BASE' feature is not available.");
            }
        }
        return bLicenseOK;
    }
    
    /**
     * Runs once when the class loads, ahead of any constructor, so DebugHelper is initialised
     * before any instance asks isChartDebugOn.
     */
    static 
    {
        DebugHelper.init();
    }

    
    /** 
     * The possible roles for this Topology chart component instance.
     */
    public enum Role {
    	/**
    	 * isEditor treats both EDITOR values as editors; VIEWER is the only read-only role.
    	 */
    	VIEWER, EDITOR_SERVICE, EDITOR_TEMPLATE
    }
    
    /**
     * Fixed at construction. It selects editor or viewer code paths and the preference state
     * passed to TopoPref throughout: 6 for VIEWER, 5 for both editor roles.
     */
    Role m_role;
    /**
     * Created in initGraphGUI. Most methods dereference it, so they cannot run before that call or
     * after close().
     */
    ExCanvas 	m_canvas;
    JPanel   	m_canvasPanel;
    JPanel 		m_validationPanel;
    /**
     * True only between a successful lockServiceModel(true) and the matching unlock; close() and
     * the VIEW branch of setWorkMode rely on it to decide whether to release.
     */
    boolean		 m_bHoldsServiceLock;
	DropTarget 	 m_dropTarget;
    /**
     * Node highlighted as the drop target while dragging. drop() and addCINodes also use it as the
     * default drop node, and buildDropContext may overwrite it with the selected or root node.
     */
    DefaultTopoNode	 m_prevOverNode;
    /**
     * Shared by every layout and routing command this chart sends.
     */
    TSLayoutProxy		m_layoutProxy;
	/**
	 * Action name of the last layout run. It is reused when objects are added or deleted in auto
	 * or incremental mode, and as the fallback style after an unhide.
	 */
	String        m_strLastLayoutStyle = "action.layout.symm";
    /**
     * One of the auto, incr or manu layout mode actions; it decides how OBJECTS_ADD_DEL events lay
     * the chart out again.
     */
    String		  m_layoutModeAction  = "action.layout.mode.auto";
    
    TSEOverviewWindow	m_overviewWindow;
    /**
     * Last bounds of the overview window, kept after the window is disposed so it reopens in the
     * same place; null means a default position is computed on the next show.
     */
    Rectangle			m_overviewBounds;
    
    TSEInspector		m_inspector;
    TSEInspectorWindow	m_inspectorWindow;
    Rectangle			m_inspectorBounds;
    
    /**
     * Runs validation for validateGraph and feeds the validation result window; discarded in
     * close().
     */
    ValidationInspector m_validationInspector;
    ValidationResWindow	m_validationWindow;
    Rectangle			m_validationBounds;
    GraphTester			m_graphTester;
    /**
     * Test result whose path is currently highlighted; null means nodes are not dimmed for a
     * result.
     */
    TestResult			m_currTestResult;
    /**
     * Holds the objects lit by the current result so they can be dimmed again when the result
     * changes.
     */
    ObjectHiliter		m_currHilite;
    /**
     * Only the top and right values are read; they offset new auxiliary windows from the canvas's
     * upper right corner.
     */
    Insets				m_windowInsets = new Insets( 12, 12, 29, 29 );
    /**
     * Holds the single canvas at index 0; the overview window under a Frame owner is built from
     * this pool.
     */
    TSSwingCanvasPool	m_canvasPool;
    /**
     * One shared handler watches all three auxiliary windows for hiding.
     */
    HiddenOrShownHandler m_hsHandler;
    private GraphActionAdapter	m_actionAdapter;
    private DefaultTopoGraph	m_graph;
    private GraphManager	m_graphManager;
    /**
     * Node ID whose highlighting was requested before that node existed; GRAPH_LOADED applies it
     * and resets it to -1. Only values above 0 count as pending.
     */
    private long		    m_preselNodeID;

    /**
     * Backing store for exportSettings and importSettings; the divider location is kept here under
     * the key divloc.
     */
    private ChartSettings    m_settings;
    /**
     * Insertion-ordered set, so listeners are notified in the order they registered and a listener
     * added twice is held once.
     */
    private LinkedHashSet<TopoChartEventListener> m_eventListeners;
    TSPreferenceData		m_prefData;
    
    JSplitPane 			m_splitPane;
    JPanel 				m_graphPanel;
    boolean				m_bHasSplitter; // signals if split panel is currently in place
    private JTabbedPane 		m_listsPane;
    private NodeListPanel   	  m_nodeListPanel;
    private EdgeListPanel 	  m_edgeListPanel;
    private PolicyListPanel    m_policyListPanel;
    private boolean			 m_bAllowEdit;
    /**
     * Context of the most recent popup; replaced by each setPopupContext and disposed by
     * resetActionContext or close().
     */
    AbstractActionContext 		m_actionContext;
    /**
     * Lookup shared with the hosting tab. This class reads EDIT_CONTEXT_PARENT_OBJ_HANDLE,
     * SERVICE_MODEL_HANDLE and WINDOW_BUS_OWNER from it and may write SERVICE_MODEL_HANDLE.
     */
    private TabLookup m_tabLookup;
    private TopoPopupMenu    m_popupMenu;
    private ComponentListener m_canvasListener;
    
    /**
     * Supplies model context to viewer popup actions; setPopupContext fills it per click and
     * close() drops it.
     */
    protected ModelTabRenderContext m_renderContext = null;

    /**
     * Constructs a chart object.
     * @param tabLookup an object that lets this chart determine it's root object.
     * @param role this chart's role
     * @param appContext the Spectrum application context object.
     */
    public TopoChart( TabLookup tabLookup, Role role, ApplicationContext appContext )
    {
        // Only light state is set here. The canvas, graph, action adapter and panels come from
        // initGraphGUI, which has to run before nearly every other method.
        m_tabLookup = tabLookup;
        
        m_role = role;
        m_renderContext = new ModelTabRenderContext(appContext);
        // Starts with no model context until a popup sets one.
        m_renderContext.setContext(null);
        
        m_bAllowEdit		   = true;
        m_eventListeners        = new LinkedHashSet<TopoChartEventListener>();
        m_hsHandler 			= new HiddenOrShownHandler();
        m_overviewBounds 		= null;
        m_prevOverNode			= null;
        m_bHoldsServiceLock	= false;
        m_canvasPool	   = new TSSwingCanvasPool();
        m_settings		= new ChartSettings(this);
    }
    
    /**
     * Creates a drop shadow tooltip.
     * @return a new tooltip.
     */
    @Override
    public JToolTip createToolTip()
    {
        // Swing asks this method whenever this component needs a tooltip, so all of the chart's
        // tooltips use the drop shadow style.
        return( new JDropShadowTooltip() );
    }
    
    
    /**
     * Writes the current chart state into m_settings and returns that same object. Complexity is
     * stored as the display set's ordinal, and the three toggles are read in VIEW state because
     * isToggleOn gets true, whatever the current mode is.
     */
    public ChartSettings exportSettings()
    {
    	m_settings.setIntValue( "complex", m_graph.getDisplayFeatures().getSetID().ordinal() );
    	m_settings.setIntValue( "divloc",  getDivLoc() );
    	m_settings.setBoolValue( "lists", isToggleOn("action.lists",true) );
    	m_settings.setBoolValue( "oview", isToggleOn("action.overwin",true) );    	
    	m_settings.setBoolValue( "spot",  isToggleOn("action.spot",true) );    	
    	// Empty string when no tool action is selected.
    	m_settings.setStringValue( "tool", getSelectedTool() );    	
    	return m_settings;
    }
    
    
    /**
     * Applies stored settings to the action controls, so m_actionAdapter must already exist.
     * Called from initGraphGUI, m_graph is still null, getWorkState yields VIEW, and every
     * setToggle here writes VIEW-state toggles. Layout mode, layout style and edge bends come from
     * preferences rather than from the settings object.
     */
    public void importSettings( ChartSettings settings )
    {
    	// -1 means no complexity was stored; other values are the ordinals written by
    	// exportSettings.
    	int iComplexity = settings.getIntValue("complex", -1);
    	if( -1 != iComplexity ) {
    		// The ordinal is turned back into a set ID; only the three VIEW sets choose a menu
    		// item, any other ID leaves actionName null and nothing is marked.
    		DisplayControlSet.SetIDs setID = DisplayControlSet.SetIDs.values()[iComplexity];
    		String actionName = null;
    		
			if( DisplayControlSet.SetIDs.VIEW_SIMPLE == setID ) {
				actionName = "action.cplx.lo";
			}
			else if( DisplayControlSet.SetIDs.VIEW_COMPLEX == setID ) {
				actionName = "action.cplx.hi";
			}
			else if( DisplayControlSet.SetIDs.VIEW_COMPLLB == setID ) {
				actionName = "action.cplx.lb";
			}
			if( null != actionName ) { // highlight the menu item from last time
				// The radio is marked in both VIEW and ADJUST states, so moving between those two
				// modes keeps the same complexity item.
				m_actionAdapter.findAction(actionName).getActionControl().setSelected(ActionControl.WorkMode.VIEW.ordinal(), true);
				m_actionAdapter.findAction(actionName).getActionControl().setSelected(ActionControl.WorkMode.ADJUST.ordinal(), true);				
			}
		}
    	setDivLoc( settings.getIntValue("divloc") );
    	// When a key is absent the lists and overview toggles default to off and the spot toggle
    	// to on.
    	setToggle( "action.lists", settings.getBoolValue("lists", false) );
    	setToggle( "action.overwin", settings.getBoolValue("oview", false));
    	setToggle( "action.spot", settings.getBoolValue("spot", true));
    	// The tool is only recorded here; initGraphGUI performs it once the tool manager exists.
    	m_settings.setStringValue( "tool", settings.getStringValue("tool","") );
    	
    	// Pull mode config values from the preferences
    	m_layoutModeAction = TopoPref.getActionPref( 
    			TopoPref.Item.layout_mode
    			, Role.VIEWER == getRole() ? 6 : 5
    			, "action.layout.mode.auto" );    	

    	if( Role.VIEWER == getRole() ) { // Needed by both view & adjust.
        	m_actionAdapter.setActionControlSelData(
            		m_layoutModeAction
            		, ActionControl.WorkMode.VIEW.ordinal()
            		, true );
        	m_actionAdapter.setActionControlSelData(
            		m_layoutModeAction
            		, ActionControl.WorkMode.ADJUST.ordinal()
            		, true );
    	}
    	else { // editor only:
        	m_actionAdapter.setActionControlSelData(
            		m_layoutModeAction
            		, ActionControl.WorkMode.EDIT.ordinal()
            		, true );
    	}
    	
    	
    	
    	// The fallback style depends on the role: symm for viewers, hier for editors.
    	m_strLastLayoutStyle = TopoPref.getActionPref( 
    			TopoPref.Item.layout_style
    			, Role.VIEWER == getRole() ? 6 : 5
    			, Role.VIEWER == getRole() ? "action.layout.symm" : "action.layout.hier" );

    	if( isEditor() ) { // view-only users don't get to choose this
    		m_actionAdapter.setActionControlSelData(
    				"action.layout.use_bends"
    				, ActionControl.WorkMode.EDIT.ordinal()
    				, TopoPref.getBooleanPref( TopoPref.Item.layout_edge_bends, 5, true ) );
    	}
    }
    
    /**
     * Reads a toggle action's selection. With bViewMode true the VIEW state is read in any mode;
     * with false, the current work state, so the same toggle can hold different values in
     * different modes.
     */
    public boolean isToggleOn( String strToggleName, boolean bViewMode )
    {
    	int iState = bViewMode ? ActionControl.WorkMode.VIEW.ordinal() : getWorkState();
    	return m_actionAdapter.getActionControlSelData( strToggleName, iState );
    }
    
    /**
     * Writes into the current work state only; other modes keep their own value.
     */
    public void setToggle( String strToggleName, boolean bOn )
    {
    	m_actionAdapter.setActionControlSelData( strToggleName, getWorkState(), bOn );
    }
    
    
	/**
	 * Signals whether chart is allowed to enter edit mode
	 * @return true allowed, false otherwise
	 */
	public boolean isAllowEdit() { return m_bAllowEdit; }
	public void setAllowEdit( boolean allowEdit ) { m_bAllowEdit = allowEdit; }
	/**
	 * Yields -1 when nothing was stored, which equals SPLIT_TWO_THIRDS.
	 */
	public int getDivLoc() { return m_settings.getIntValue("divloc",-1); }
	public void setDivLoc( int divLoc ) { m_settings.setIntValue("divloc",divLoc); }
	public Role getRole() { return m_role; }
    public ExCanvas getCanvas() { return m_canvas; }
    public GraphManager getGraphManager() { return m_graphManager; }
    public DefaultTopoGraph getGraph() { return m_graph; }
    /**
     * Gets the chart action corresponding to the given action name. 
     * @param strAction the name of the action in question
     * @return the Action object
     */
    public TopoAction getAction( String strAction ) { return m_actionAdapter.findAction(strAction); }
    public GraphActionAdapter getActionAdapter () { return m_actionAdapter; }
    public String getLastLayoutStyle() { return m_strLastLayoutStyle; }
    
    /**
     * getActionContext returns null after this until the next setPopupContext.
     */
    public void resetActionContext() 
    { 
    	if( null != m_actionContext ) {
    		m_actionContext.dispose();
    	}
    	m_actionContext = null; 
    }
    
    /**
     * Sets the chart's current action context, which provides details on  
     * object(s) to which the current action(s) will be applied.
     */
    public void setPopupContext( MouseEvent e, MenuControl.MenuType menuType, boolean bChartDirect )
    {
    	// A click context is built only for a direct chart click with a mouse event; every other
    	// popup gets a selection context and a null render context.
    	if( bChartDirect && null != e ) {
        	m_actionContext = new ClickContext( e, this, menuType );
        	
    		// Starts empty and is handed to the render context even when nothing is added, so
    		// models from an earlier popup never carry over.
    		ArrayList<Model> model_context_list = new ArrayList<Model>();
        	// Models are fetched only for viewers whose menu is on a node; editors, and viewers on
        	// an edge or the background, get the empty list.
        	if( false == this.isEditor() && m_actionContext.isNodeMenu() ) {
        		try {
                    // The repository is looked up by name in the global context on each popup.
                    ModelRepository modelRepo = (ModelRepository) ContextFactory.getContextObject(
                            "com.rendato.topo.ModelRepository", 
                            "global",
                            new ClientApplicationContext() );
        			
        			DefaultTopoNode overNode = m_actionContext.getOverNode();

        			TraceTimer tt = new TraceTimer( "setContext", DebugHelper.isChartDebugOn() );
        			List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
            		if( false == overNode.isSelected() ) { // only the clicked node when it isn't part of the selection
            			mhList.add( new CsModelHandle(overNode.getCiID()) );                    		
            		}
            		else {
                		// This context will drive the render context, which feeds the action items.
                		List<TSENode> selNodes = m_graph.selectedNodes();
                		// Nodes in the selection that are not DefaultTopoNode are skipped.
                		for( TSENode tseNode : selNodes ) {
                			if( tseNode instanceof DefaultTopoNode ) {
                				mhList.add( new CsModelHandle(((DefaultTopoNode)tseNode).getCiID()) );
                			}
                		}
            		}

            		// Only the attribute IDs of the shared column map are fetched, and each good
            		// model gets the same map.
            		int[] attrIDs = TopologyTabPanel.s_modelContextAttrMap.getAttrIDs();
            		Model[] ciModels = modelRepo.getModels( mhList, attrIDs );
            		if( null != ciModels ) {
            			for( Model ciModel : ciModels ) {
            				// Models reporting a nonzero error are left out of the context.
            				if( 0 == ciModel.getError() ) {
                				ciModel.setAttrColumnMap( TopologyTabPanel.s_modelContextAttrMap );
                				model_context_list.add( ciModel );
            				}
            			}
            		}
                    tt.printDuration();
					m_renderContext.setContext( model_context_list );
        		}
        		catch( Exception ex ) {
        			ErrorLog.logException( "While setting up context", ex, true );
        		}
        	}
        	m_renderContext.setContext( model_context_list );  // avoid inheriting stale stuff.
    	}
    	else { // menu is on the chart background
        	m_actionContext = new SelectionContext( this, menuType );
        	m_renderContext.setContext( null ); // be sure to get rid of any prior CS model context
    	}
    }
    
    public ActionContext getActionContext() { return m_actionContext; }
    
    public ModelTabRenderContext getRenderContext() { return m_renderContext; }
    
    public boolean isEditor() { return Role.EDITOR_SERVICE==m_role || Role.EDITOR_TEMPLATE==m_role; }
    
    /**
     * Refreshes static UI preferences of the node UI, node and edge classes; initGraphGUI calls it
     * first so new drawings pick up current preferences.
     */
    private static final void updateUIPrefs()
    {
        DefaultTopoNodeUI.updateUIPrefs();
        DefaultTopoNode.updateUIPrefs();
        DefaultTopoEdge.updateUIPrefs();
    }
    
    
    /**
     * Initializes the user interface.  This is the entry point for other objects to construct the chart GUI.
     * @param lDomainID  the domain context ID for this topology chart
     */
    public boolean initGraphGUI( long lDomainID, ChartSettings chartSettings )
    {
    	updateUIPrefs();
    	// The adapter must exist before importSettings, which reads and writes action controls
    	// through it.
    	m_actionAdapter = new GraphActionAdapter(this);
        // Without caller settings the chart's own settings are applied, so the preference-driven
        // controls are still set up.
        if( null != chartSettings ) {
        	importSettings( chartSettings );
        }
        else {
        	importSettings( m_settings );
        }
        m_actionAdapter.addListener(this);
    	
        setLayout( new BorderLayout() );
    	// No highlight request is pending for a new chart.
    	m_preselNodeID = -1;
        m_canvas = new PrintableExCanvas(true);
        m_canvas.setDoubleBuffered(true); // avoid flashing on window events, such as minimize 
        // Index 0 of the pool; the pool is later handed to the overview window.
        m_canvasPool.add(0, m_canvas);
        m_canvasPool.setActiveCanvas( m_canvas );
        
    	m_canvas.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        // Every preference tailor below edits this shared data, which is how their settings reach
        // this canvas.
        m_prefData = m_canvas.getPreferenceData();

        // On resize, auto-fit takes priority over auto-center; at most one of them runs, each read
        // in the current work state.
        m_canvasListener = new ComponentAdapter() {
			@Override
			public void componentResized( ComponentEvent e )
	        {
	        	if( m_actionAdapter.getActionControlSelData( "action.zoom.autofit", getWorkState() ) ) {
	        		doAutoFit();
	        	}
	        	else {
	        		if( m_actionAdapter.getActionControlSelData( "action.zoom.autoctr", getWorkState() ) ) {
	            		doAutoCenter();
	            	}
	        	}
			}
        }; 
		m_canvas.addComponentListener(m_canvasListener);

		TSCommandManager cmdMgr = m_canvas.getCommandManager();
        // Up to 500 commands can be undone; recapEditMode discards changes by undoing them.
        cmdMgr.setUndoLimit(500);

		
        JComponent innerCanvas = m_canvas.getInnerCanvas();
		// The drop target sits on the inner canvas where the graph is drawn and reports to this
		// chart's DropTargetListener methods.
		m_dropTarget = new DropTarget( innerCanvas, this );
		innerCanvas.setDropTarget( m_dropTarget );
		m_dropTarget.setActive( true );

		TSSwingCanvasPreferenceTailor canvasPrefTailor = new TSSwingCanvasPreferenceTailor(m_prefData);
        canvasPrefTailor.setAutoHideScrollBars(true);
        // Caps zoom at 2.0; after fits, trimZoomLevel caps it lower, at 1.0.
        canvasPrefTailor.setMaximumZoomLevel( 2.0 );

        TSInteractivePreferenceTailor interactiveTailor = new TSInteractivePreferenceTailor(m_prefData);
        // A click within 10 of an object counts as hitting it.
        interactiveTailor.setHitTolerance(10);
        
        long lContextParentID = 0; // used when editing a template
        
        if( isEditor() ) {
        	// Template editing supplies a parent handle; its ID becomes the graph's context
        	// parent, and the assert, active only with assertions enabled, expects its domain to
        	// equal lDomainID.
        	CsModelHandle contextParentHdl = (CsModelHandle) m_tabLookup.get("EDIT_CONTEXT_PARENT_OBJ_HANDLE");
        	if( null != contextParentHdl ) {
        		lContextParentID = contextParentHdl.getModelHandle();
        		assert( lDomainID == contextParentHdl.getModelDomainID() );
        	}
        }
        
        m_graphManager = new GraphManager();
        // The graph reports model events back through onGraphEvent.
        m_graph = m_graphManager.addGraph();
        m_graph.addGraphEventListener(this);
        
        TSGridPreferenceTailor gridTailor = new TSGridPreferenceTailor(m_prefData);
        // Initial 5 by 5 spacing; editors then apply their stored grid size on top.
        gridTailor.setSpacingX(5);
        gridTailor.setSpacingY(5);
        
        TSRenderingPreferenceTailor rTailor = new TSRenderingPreferenceTailor(m_prefData);
        // Editors restore grid style and size from preferences and mark the matching radios in
        // EDIT state; viewers get no grid at all.
        if( isEditor() ) {
        	String strAction = TopoPref.getActionPref( TopoPref.Item.grid_style, 5, "action.grid.type.line" );
        	setGrid( strAction );
            m_actionAdapter.setActionControlSelData( strAction, ActionControl.WorkMode.EDIT.ordinal(), true );
            strAction = TopoPref.getActionPref( TopoPref.Item.grid_size, 5, "action.grid.size.5" );
        	setGrid( strAction );
            m_actionAdapter.setActionControlSelData( strAction, ActionControl.WorkMode.EDIT.ordinal(), true );
        }
        else {
        	gridTailor.setNoGrid();
        	rTailor.setDrawGrid( false );
        }
        
        if( isEditor() ) {
        	// The stored index, default 0, selects an action from the model_complexity action
        	// list.
        	int iPref = TopoPref.getEnumPref( TopoPref.Item.model_complexity, 5, 0 ); 
	        String strAction = TopoPref.getActionList( TopoPref.Item.model_complexity.name() )[iPref];
	        // No event is fired here because the graph is only initialised further down.
	        setComplexity( strAction, false, false );
	        m_actionAdapter.setActionControlSelData( strAction, ActionControl.WorkMode.EDIT.ordinal(), true);
        }
        else {
        	// Viewers start from whichever VIEW-state complexity radio is selected, possibly by
        	// importSettings. With caller settings the stored complex value indexes the
        	// chart_complexity action list instead; a value of 2 picks the list's third action.
        	ActionControl actnCtrl = m_actionAdapter.getRadioGroup("action.cplx.").getSelected(ActionControl.WorkMode.VIEW.ordinal());
        	String strAction = actnCtrl.getActionName();
        	if( null != chartSettings ) {
        		int iPref = TopoPref.getEnumPref( TopoPref.Item.chart_complexity, 6, 0 );
        		iPref = chartSettings.getIntValue("complex", iPref);
        		strAction = TopoPref.getActionList( TopoPref.Item.chart_complexity.name() )[iPref];
        	}
        	setComplexity( strAction, false, false ); 
        	m_actionAdapter.setActionControlSelData( strAction, ActionControl.WorkMode.VIEW.ordinal(), true );
        }
        
        // Runs after the complexity setup above and before the canvas and graph manager are wired
        // together.
        m_graph.init(  lDomainID, isEditor(), Role.EDITOR_TEMPLATE==m_role, lContextParentID );
        
        m_graph.setCanvas(m_canvas);
        m_canvas.setGraphManager(m_graphManager);

        // The popup is built anew on each trigger. Editors get the MenuControl items plus a print
        // item when hosted in a registered view, with no render context. Viewers get, for a node
        // with a positive ID, jump-to-location and component-details items, followed by the
        // standard popup items using the render context set by setPopupContext.
        m_popupMenu = new TopoPopupMenu(getCanvas().getInnerCanvas(),this,null)
		{
			@Override
			protected JPopupMenu doCreatePopup( MouseEvent e )
    		{
    			JPopupMenu popupMenu = MenuControl.getMenu( getChart() );
    			RenderContext renderContext = m_renderContext;
    			if( isEditor() ) {
    				renderContext = null;
    				Window w = WindowUtils.windowForComponent(m_canvas);
    				if( w instanceof DefaultRegisteredView ) {
        				popupMenu.addSeparator();
    					popupMenu.add(
    							StandardSpectrumApplicationMenu.getPrintMenuItem( 
    									(DefaultRegisteredView)w, m_canvas ) );
    				}
    			}
    			else {
    				popupMenu.addSeparator();
					// Reads the context of this click; IDs of 0 or less skip the node-specific
					// items.
					long lNodeID = m_actionContext.getOverNodeID(); 
					if( lNodeID > 0 ) {
	                    CsModelHandle selMH = new CsModelHandle(m_actionContext.getOverNodeID());
						popupMenu.add( new JumpToLocationMenu(m_canvas,selMH) );

						ComponentDetailsAction action = 
		                    new ComponentDetailsAction(
		                    		m_renderContext,
		                            "com.ca.sam.client.service.ServiceListTab"
		                    );
		                action.setCompID( selMH );
		                popupMenu.add( new JMenuItem(action) );            

						popupMenu.addSeparator();
					}
					WindowUtils.addStandardPopupItems( popupMenu, m_canvas, renderContext );
    			}
    			return popupMenu;
    		}
        };

		m_graphTester = new GraphTester(m_graph);
    	m_validationInspector = new ValidationInspector( m_graphTester, this, 10000 );

    	m_inspector  = new TSEInspector( m_canvas );
        
    	// The adapter is initialised with the canvas and only then attached to the graph.
    	m_actionAdapter.initialize( m_canvas );
    	m_graph.setActionAdapter( m_actionAdapter );
    	
    	m_layoutProxy = new TSLayoutProxy();
    	// Viewing tools are registered for every role; editing tools are added per mode by
    	// setWorkMode. The select tool is active at start.
    	TSToolManager tstm = m_canvas.getToolManager();
    	TSViewingToolHelper.registerInteractiveZoomTool(tstm, new TSEInteractiveZoomTool());
    	TSViewingToolHelper.registerLinkNavigationTool(tstm, new TSELinkNavigationTool());
    	TSViewingToolHelper.registerPanTool(tstm, new ExPanTool());
		TSViewingToolHelper.registerSelectTool(tstm, new ExSelectTool());
		TSViewingToolHelper.registerSelectRegionTool(tstm, new TSESelectRegionTool());
		TSViewingToolHelper.registerZoomTool(tstm, new TSEZoomTool());
	    tstm.setActiveTool(TSViewingToolHelper.getSelectTool(tstm));
    	  
	    try
		{
		    // Any exception while building the list panels or tabs is logged, and construction of
		    // the rest of the chart continues.
		    m_listsPane = new JCommonTabbedPane();
		    
		    m_nodeListPanel = NodeListPanel.createPanel(this);
		    m_edgeListPanel = EdgeListPanel.createPanel(this);
		    // The policy list exists only for editors; loadChart and close() check isEditor before
		    // touching it.
		    m_policyListPanel = isEditor() ? PolicyListPanel.createPanel(this) : null;
		    
    		String strTabTitle = TopoResources.getStr("lists_tab_items_title");
    		String strTabText  = TopoResources.getStr("lists_tab_items_ttip");
    		m_listsPane.addTab( strTabTitle, null, m_nodeListPanel, strTabText );

    		strTabTitle = TopoResources.getStr("lists_tab_rels_title");
    		strTabText  = TopoResources.getStr("lists_tab_rels_ttip");
    		m_listsPane.addTab( strTabTitle, null, m_edgeListPanel, strTabText );

    		if( isEditor() ) {
	    		strTabTitle = TopoResources.getStr("lists_tab_pols_title");
	    		strTabText  = TopoResources.getStr("lists_tab_pols_ttip");
	    		m_listsPane.addTab( strTabTitle, null, m_policyListPanel, strTabText );
    		}
        }
        catch( Exception ex )
        {
        	ErrorLog.log( "Failed to createNodesTable(): " + ex );
        }

	    // Graph on top, list tabs underneath; divider moves reach propertyChange.
	    m_splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, false );   
		m_splitPane.setBorder(BorderFactory.createEmptyBorder());
		m_splitPane.setOneTouchExpandable( true );
		m_splitPane.setBackground( getBackground() );
		m_splitPane.addPropertyChangeListener( JSplitPane.DIVIDER_LOCATION_PROPERTY, this);
		
    	m_graphPanel = new JPanel();
    	m_graphPanel.setLayout( new BorderLayout() );
		m_splitPane.setLeftComponent(m_graphPanel);
		m_splitPane.setRightComponent(m_listsPane);
	    
	    m_validationPanel = null;
	    
	    m_canvasPanel = new JPanel(new BorderLayout());
	    m_canvasPanel.add(m_canvas, BorderLayout.CENTER);
	    
		// The split layout is used at start only when the lists toggle is on in the current state,
		// restoring the stored divider location.
		if( isToggleOn("action.lists",false) ) {
		    m_graphPanel.add( m_canvasPanel, BorderLayout.CENTER );
			add( m_splitPane, BorderLayout.CENTER );
			m_splitPane.setDividerLocation( getDivLoc() );
			m_bHasSplitter = true;
		}
		else {
			add(m_canvasPanel, BorderLayout.CENTER );
			m_bHasSplitter = false;			
		}

		// Re-applies the tool chosen in the imported settings now that the tool manager and
		// adapter are ready.
		String strSelToolAction = m_settings.getStringValue("tool","");
    	if( strSelToolAction.length() > 0 ) {
        	performAction( strSelToolAction );
    	}
    	
        // Selection and graph change callbacks from this graph manager are routed to
        // selectionChanging and graphChanging.
        TSEEventManager eventManager = m_graphManager.getEventManager();
        // perform selection tracking
		eventManager.addSelectionChangeListener(m_graphManager, this);
		eventManager.addGraphChangeListener( m_graphManager, this );

	      
        // After any unhide, alone or inside a group command, the chart is laid out again in the
        // preferred style, with the last-used style as fallback. The listener returns 0 for every
        // command.
        m_canvas.getCommandManager().addCommandListener
		(
			new TSCommandListener()
            {
				@Override
				public int listen( TSCommand cmd )
				{	// Run layout automatically after an Unhide operation.
					if( isUnHide( cmd ) ) {
			    		String layoutCmd = 
			    				TopoPref.getActionPref( 
			    	    				TopoPref.Item.layout_style
			    	    				, Role.VIEWER == getRole() ? 6 : 5
			    	    				, getLastLayoutStyle() );    	    	
						doChartLayout( layoutCmd, false, false );
					}
					return 0;
				}
				private boolean isUnHide( TSCommand cmd )
				{
					if( cmd instanceof TSEUnhideCommand ) return true;
					
					if( cmd instanceof TSGroupCommand ) {
						List<?> cmds = ((TSGroupCommand)cmd).getCommandList();
						for( Object aCmd : cmds ) {
							if( aCmd instanceof TSEUnhideCommand ) {
								return true;
							}
						}
					}
					return false;
				}
            }
        );
	      
    	return true;
	}

    /**
     * Tools are re-applied later on the event queue, after the current event finishes, each time
     * the chart is shown.
     */
    @Override
	public void setVisible( boolean bVisible )
	{
		super.setVisible( bVisible );
		if( bVisible ) { // re-sync the tools once the component is showing
			SwingUtilities.invokeLater( new Runnable() {
				@Override public void run() { syncUpTools(); } 
			} );
		}
	}
    
    /**
     * Returning false vetoes the change. For single events of type 4 the source is cast to an
     * edge, and an edge whose source and target are the same node is refused; group events and
     * other types pass.
     */
    public boolean graphChanging( TSGraphChangeEvent event )
    {
        boolean bOK = true;
        if( false == event.isGroupEvent() ) {
            TSGraphChangeEventData eventData = (TSGraphChangeEventData)event.getData();
            if( 4L == event.getType() )
            {
                TSEEdge edge = (TSEEdge)eventData.getSource();
                DefaultTopoNode srcNode = (DefaultTopoNode)edge.getSourceNode();
                DefaultTopoNode tgtNode = (DefaultTopoNode)edge.getTargetNode();
                if( srcNode == tgtNode ) // don't allow self-directed relationships
                {
                    bOK = false;
                }
            }
        }
        return bOK;
    }

	/**
	 * Type 8 events are vetoed when they would select, while deselection passes. Type 2 events
	 * always pass and are mirrored to listeners through selectRow, once per affected
	 * DefaultTopoNode, with its new state. The single-event path skips nodes without node data and
	 * ignores exceptions.
	 */
	public boolean selectionChanging( TSESelectionChangeEvent event )
    {
		boolean bAllowed = true;
    	
		TSESelectionChangeEventData data = (TSESelectionChangeEventData) event.getData();
        if( 8L == event.getType() )
        {
            if( data.isSelected() ) {
            	bAllowed = false;
            }
        }
        else if( 2L == event.getType() )
        {
        	Object objData = event.getData();
        	if( objData instanceof TSSingleEventData )
        	{
        		TSESelectionChangeEventData eventData = (TSESelectionChangeEventData)objData;
        		Object objNode = eventData.getSource();
        		if( objNode instanceof DefaultTopoNode )
        		{
        			try {
	        			NodeData nodeData = ((DefaultTopoNode)objNode).getNodeData();
	        			if( null != nodeData ) {
		        			// The ID sent is the model handle from the node data, not getCiID.
		        			Long nodeID = nodeData.getNodeModelHandle().getModelHandle();
		        			boolean bSelect = ((Boolean)eventData.getNewObject()).booleanValue();
		        			selectRow( nodeID, bSelect );
	        			}
        			}
	    			catch( Exception ex ) {
	    			}
        		}
        	}
        	else if( objData instanceof TSGroupEventData )
        	{
        		List<TSESelectionChangeEventData> dataList =
        				((TSGroupEventData)objData).getDataList();
        		for( TSESelectionChangeEventData eventData : dataList )
                {
            		Object objNode = eventData.getSource();
            		if( objNode instanceof DefaultTopoNode )
            		{
                		Long nodeID = ((DefaultTopoNode)objNode).getNodeData().getNodeModelHandle().getModelHandle();
                		boolean bSelect = ((Boolean)eventData.getNewObject()).booleanValue();
                		selectRow( nodeID, bSelect );
            		}
                }
        	}
        }
        return bAllowed;
    }
    
    /**
     * Events go out only when the spot toggle is on in the current work state; the value is 1 for
     * a selection and 0 for a deselection.
     */
    private void selectRow( Long nodeID, boolean bSelect )
    {
    	if( isToggleOn( "action.spot", false ) ) {
    		TopoChartEvent chartEvent = new TopoChartEvent( TopoChartEvent.EventID.NODE_SELECTED, this, nodeID, bSelect ? 1 : 0 );
            fireTopoChartEvent(chartEvent);
    	}
    }
	
    /**
     * Return the number of selected nodes.
     * @return the number of selected nodes, zero or more.
     */
    public int getSelNodeCount()
    {
    	return m_graph.selectedNodes().size();
    }
    
    /**
     * Return the node ID for the single selected node
     * @return (long) the selected node's ID, if there is a single selected node. otherwise, return 0
     */
    public long getSelNodeID()
    {
    	long lNodeID = 0;
    	// With two or more selected nodes the result is 0, the same as with none.
    	if( 1==m_graph.selectedNodes().size() ) {
    		TSENode node = (TSENode) m_graph.selectedNodes().get(0);
    		if( node instanceof DefaultTopoNode ) {
    			lNodeID = ((DefaultTopoNode)node).getCiID();
    		}
    	}
    	return lNodeID;
    }
    
    /**
     * Tells the chart to behave as if the specified action were pressed.
     * @param strAction the command string specific to the action. 
     */
    public void performAction( String strAction )
    {
    	// The action runs with a null ActionEvent, exactly as it would from its control.
    	m_actionAdapter.findAction(strAction).actionPerformed(null);
    }
    
    /**
     * Records the split pane's divider location, when it changes.
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
    	// A divider move is kept both in m_settings and in the divloc preference, state 5 for
    	// editors and 6 for viewers.
    	if( JSplitPane.DIVIDER_LOCATION_PROPERTY == evt.getPropertyName() ) {
			int iLoc = (Integer)evt.getNewValue();
			setDivLoc( iLoc );
			TopoPref.setIntegerPref(
					TopoPref.Item.divloc
					, isEditor() ? 5 : 6
					, iLoc );
    	}
    }
    
    /**
     * Dispatches on the action command: window toggles re-read their state in the current mode,
     * mode actions resync all auxiliary windows and tools, and tool or draw-relationship actions
     * resync tools. Other commands are not handled here.
     */
    @Override
    public void topoActionPerformed( TopoAction action, TopoAction.AdjustHint hint )
    {
		String actCmd = action.getCommand();

        if( "action.lists".equals(actCmd) ) {
	    	showListTabs( isToggleOn("action.lists",false) );
        }
	    else if( "action.overwin".equals(actCmd) ) {
	    	showOverview( isToggleOn( "action.overwin", false ) );
	    }
	    else if( "action.inspwin".equals(actCmd) ) {
	    	showInspector( isToggleOn("action.inspwin", false) );
	    }
	    else if( actCmd.startsWith("action.mode.") ) {
	    	syncUpGUI();
	    }
	    else if( actCmd.startsWith("action.tool.") 
	    		|| actCmd.startsWith("action.draw.rel.") )
	    {
	    	syncUpTools();
	    }
    }

    /**
     * Brings the auxiliary windows and the tools in line with the current toggle states. 
     */
    protected void syncUpGUI()
    {
	    showListTabs( isToggleOn("action.lists",false) );                     
	    showOverview( isToggleOn( "action.overwin", false ) );
	    showInspector( isToggleOn("action.inspwin", false) );
	    
        syncUpTools();
    }
    
    /**
     * Re-applies the currently selected tool actions.
     */
    protected void syncUpTools()
    {
        // Each selected tool action runs again with a null event, putting its tool back on the
        // canvas.
        for( String strToolActionName : ToolActions.getActionNames() ) {
        	if( m_actionAdapter.findAction( strToolActionName ).isSelected() ) {
        		m_actionAdapter.findAction( strToolActionName ).doAction(null);
        	}
        }
    }
    
    /**
     * Returns the last selected tool action in ToolActions order, or an empty string when none is
     * selected.
     */
    protected String getSelectedTool()
    {
    	String strToolAction = "";
        for( String strToolActionName : ToolActions.getActionNames() ) {
        	if( m_actionAdapter.findAction( strToolActionName ).isSelected() ) {
	    		strToolAction = strToolActionName;
	    	}
    	}
    	return strToolAction;
    }
    
    /**
     * Releases the service lock, listeners, panels, windows, tools, graph and canvas, nulling
     * fields as it goes. The order matters: the canvas and its graph manager are still used up to
     * clearUndoHistory near the end. Any exception stops the remaining steps and is logged; the
     * chart cannot be used afterwards.
     */
    public void close()
    {
    	try {
	    	if( m_bHoldsServiceLock ) {
	    		// Unlocking happens first, while m_graph can still supply the service ID.
	    		lockServiceModel( false );
	    	}
	    	if( null != m_popupMenu ) {
	    		m_popupMenu.dispose();
	    		m_popupMenu = null;
	    	}
	    	
	    	m_renderContext = null;
	    	
	    	TSEEventManager eventManager = m_graphManager.getEventManager();
	    	// Detaches the selection and graph change callbacks registered in initGraphGUI.
	    	eventManager.removeAllSelectionChangeListeners( m_graphManager );
	    	eventManager.removeAllGraphChangeListeners( m_graphManager );
	    	
	    	m_eventListeners.clear();
	    	m_dropTarget.setActive(false);

	    	m_canvas.getInnerCanvas().setDropTarget(null);
	    	m_dropTarget = null;
	    	
	    	m_prevOverNode = null;
	    	m_settings = null;
	
	        m_splitPane.removePropertyChangeListener( JSplitPane.DIVIDER_LOCATION_PROPERTY, this );
	    	m_listsPane.removeAll();
	    	m_listsPane = null;
	    	m_splitPane.removeAll();
	    	m_graphPanel = null;
	    	m_splitPane = null;
	    	
			// Each list panel stops tracking the data model before it is disposed.
			m_nodeListPanel.stopTracking();
			m_nodeListPanel.dispose();
	        m_nodeListPanel = null;
			m_edgeListPanel.stopTracking();
			m_edgeListPanel.dispose();
	        m_edgeListPanel = null;
		    if( isEditor() ) {
	        	m_policyListPanel.stopTracking();
	        	m_policyListPanel.dispose();
		        m_policyListPanel = null;
	        }
	       
	    	m_canvas.removeComponentListener(m_canvasListener);
	    	m_canvasListener = null;
	
	    	// The canvas is reset, the active tool finalized and the topology emptied before the
	    	// canvas timer stops.
	    	m_canvas.resetCanvas();
	        m_canvas.getToolManager().getActiveTool().finalizeTool();
	    	m_canvas.getGraphManager().emptyTopology();
	    	
	    	m_canvas.stopTimer();
	
	    	if( m_canvas.getToolManager().getDefaultTool() instanceof ExSelectTool ) {
	    		((ExSelectTool)m_canvas.getToolManager().getDefaultTool()).nullifyReferences();
	    	}
	    	// Drops the graph manager's entries in the shared reference table, which include the
	    	// layout options cached by getServiceInputData.
	    	TSApplicationReference.getInstance().removeReference(m_canvas.getGraphManager());
		
	    	remove(m_canvas);
	    	
	    	TSViewingToolHelper.unregisterAll( m_canvas.getToolManager() );
		    
	        m_layoutProxy = null;
	        
	        // Each auxiliary window loses the shared hide handler before dispose, so
	        // HiddenOrShownHandler does not run for it.
	        if( null != m_overviewWindow ) {
	            m_overviewWindow.removeComponentListener(m_hsHandler);
	        	m_overviewWindow.dispose();
	        	m_overviewWindow = null;
	        }
	        m_overviewBounds = null;
	        
	        if( null != m_inspectorWindow ) {
	            m_inspectorWindow.removeComponentListener(m_hsHandler);
	        	m_inspectorWindow.dispose();
	        	m_inspectorWindow = null;
	        }
	        m_inspectorBounds = null;
	        m_inspector = null;
	    
	        if( null != m_validationWindow ) {
	            m_validationWindow.removeComponentListener(m_hsHandler);
	            m_validationWindow.dispose();
	            m_validationWindow = null;	        	
	        }
	        m_validationBounds = null;
	        if( null != m_validationInspector ) {
		        m_validationInspector.discard();
		        m_validationInspector = null;
	        }
	        if( null != m_graphTester ) {
	        	m_graphTester.dispose();
	        	m_graphTester = null;
	        }
	        if( null != m_currHilite ) {
	        	m_currHilite.reset();
	        	m_currHilite.dispose();
	        	m_currHilite = null;
	        }    	
	        m_windowInsets = null;
	        
	    	m_canvasPool.removeAll();
	    	m_canvasPool = null;
	    	m_hsHandler = null;
	    	
	    	m_actionAdapter.removeListener(this);
	    	m_actionAdapter.close();
	    	m_actionAdapter = null;
	    	
	    	// The graph is taken out of its manager, then closed and disposed.
	    	m_graphManager.remove( m_graph );
	    	m_graphManager = null;
	    	m_graph.removeGraphEventListener(this);
	    	m_graph.close();
	    	m_graph.dispose();
	        m_graph = null;
	        
	        m_prefData.clear();
	    	m_prefData = null;
	
	    	m_canvas.getCommandManager().clearUndoHistory();
	    	m_canvas = null;
	    	if( null != m_actionContext ) {
	    		m_actionContext.dispose();
	    		m_actionContext = null;
	    	}
	        m_tabLookup = null;
    	}
    	catch( Exception ex )
    	{
    		ErrorLog.logException( "While cleaning up in TopoChart:", ex, true );
    	}
    }
    
    /**
     * Loads some model data into the chart. This method must be called to initially load the chart and after
     * a new chart root ID is set.
     * @param strServiceID the service ID to load
     * @return boolean success OR failure
     */
    public boolean loadChart(String strServiceID)
    {
    	// Non-template, full load.
    	return loadChart( strServiceID, false, false );
    }

    /**
     * Loads some model data into the chart. This method must be called to initially load the chart and after
     * a new chart root ID is set.
     * @param strServiceID the CI ID to load, service or otherwise, or template ID if the second param is true
     * @param bHandleIsTemplate
     * @return boolean success OR failure
     */
    public boolean loadChart(String strServiceID, boolean bHandleIsTemplate, boolean bIncremental)
    {
    	TraceTimer.setGlobalSeq(true); // Set the initial timing to zero, always.
    	// Change events are ignored while loading; GRAPH_LOADED and the object events turn them
    	// back on.
    	m_actionAdapter.setProcessingChangeEvents( false );
    	        
    	TopoDataModel topoDataModel = m_graph.loadModel(strServiceID, bHandleIsTemplate, bIncremental );
    	// If loadModel returns null, the lists are not attached and the method returns false.
    	if( null != topoDataModel ) {
	    	m_nodeListPanel.startTracking(topoDataModel);
	    	m_edgeListPanel.startTracking(topoDataModel);
	    	if( isEditor() ) {
	    		m_policyListPanel.startTracking(topoDataModel);
	    	}
    	}
    	
    	// A full load resets the work mode to EDIT for editors and VIEW for viewers; incremental
    	// loads keep the current mode.
    	if( !bIncremental ) {
	        // Restore view or edit mode
	        if( isEditor() ) {
	    		setWorkMode(ActionControl.WorkMode.EDIT);
	        }
	        else {
	            setWorkMode(ActionControl.WorkMode.VIEW);
	        }
    	}

    	return null != topoDataModel;
    }
    
    /**
     * Caps the canvas zoom level at dMaxZoom.
     * @param dMaxZoom
     */
    public void trimZoomLevel( double dMaxZoom )
    {
        // Only ever lowers the zoom: 1.6 with dMaxZoom 1.0 becomes 1.0, while 0.8 stays as it is.
        double dZoom = m_canvas.getZoomLevel();
        if( dZoom > dMaxZoom ) {
        	m_canvas.setZoomLevel( dMaxZoom, true );
        }
    }
    		
	/**
	 * 
	 * @param strEdgeID
	 * @param bIsSelected boolean
	 * @param bResetSelection boolean
	 */
	protected void highlightSelectedEdge( String strEdgeID, boolean bIsSelected, boolean bResetSelection )
	{
		// Null IDs are ignored, and an ID with no matching edge changes nothing.
		if( null == strEdgeID ) return;

		DefaultTopoEdge edgeToSelect = m_graph.getEdgeByID(strEdgeID, bResetSelection);
		if( null != edgeToSelect ) {
			highlightObject( edgeToSelect, bIsSelected, bResetSelection );
		}
	}
	
	/**
     * Highlights a node represented by the passed node ID parm. 
     * Also scrolls the chart so that the node will become visible. 
     * @param selectedNodeID the ID of the node in question
     * @param bIsSelected passed to highlightObject()
     * @param bResetSelection passed to highlightObject()
	 */
    public void highlightSelectedNode( long selectedNodeID, boolean bIsSelected, boolean bResetSelection )
    {
    	// Negative IDs are ignored; an ID of 0 passes this check, but if no node matches it is
    	// never applied later because GRAPH_LOADED acts only on IDs above 0.
    	if( selectedNodeID < 0 ) {
    		return;
    	}
		DefaultTopoNode nodeToSelect = m_graph.getNodeByID(selectedNodeID, bResetSelection);
		if( null == nodeToSelect ) {
			m_preselNodeID = selectedNodeID; // save request, because the operation pipeline hasn't finished yet. See GRAPH_LOADED.
		}
		else {
			// Hidden branches are expanded so the node is showing before it is selected.
			HideSubActions.expandToNode( m_graph, nodeToSelect );
			highlightObject( nodeToSelect, bIsSelected, bResetSelection );
		}
    }

    /**
     * Selects the given object and scrolls it into view, if needed.
     * @param	objToSelect the TSE object to locate & possibly alter
     * @param   bIsSelected boolean
     * @param   bResetSelection boolean
     */
    protected void highlightObject( TSEObject objToSelect, boolean bIsSelected, boolean bResetSelection )
    {
    	// The old selection's bounds, grown by 10, are repainted before deselecting so no
    	// selection marks are left on screen.
    	if( bResetSelection ) {
    		if( m_graph.hasSelected() ) {
    	    	m_canvas.addInvalidRegion( 
    	    			inflateRect( 
    	    					m_graph.getSelectedObjectsBounds()
    	    					, 10 ) );
    			m_graph.deselectAll();
    		}
    	}
    	objToSelect.setSelected( bIsSelected );
    	
		TSConstRect objectBounds = objToSelect.getBounds();
		m_canvas.addInvalidRegion( inflateRect( objectBounds, 10 ) );
		m_canvas.requestUpdateOnTimer();

		int iGM = 20; // 20 px margin, to avoid scrunching the node against the edge of the view
		// Shrinks the visible world area by 20 on every side; the object must fit inside this
		// inner area to count as visible.
		TSConstRect worldBounds 	 = inflateRect( m_canvas.getWorldBounds(), -iGM );
		if( false == worldBounds.contains( objectBounds ) ) {
    		// Try to center on the selected object.  If not possible, scroll by the offset instead.
			TSConstPoint pointCoord = null;
			// Nodes are centered on their center and edges on their source point; any other object
			// is scrolled into view instead.
			if( objToSelect instanceof TSGraphMember ) {
				if( objToSelect instanceof TSENode )  {
					pointCoord = ((TSENode)objToSelect).getCenter();
				}
				else if( objToSelect instanceof TSEEdge )  {
					pointCoord = ((TSEEdge)objToSelect).getSourcePoint();
				}
			}
    		if( null != pointCoord ) {
    			m_canvas.centerPointInCanvas( pointCoord, true );
    		}
    		else {
	    		// Offsets are in world units and are turned into pixels by the zoom level: an
	    		// object whose right edge sits 30 units past the inner area at zoom 2.0 scrolls
	    		// the view 60 pixels.
	    		double dx = 0, dy = 0;
	    		if( objectBounds.getRight() > worldBounds.getRight() ) {
	    			dx = objectBounds.getRight() - worldBounds.getRight();
	    		}
	    		else if( objectBounds.getLeft() < worldBounds.getLeft() ) {
	    			dx = objectBounds.getLeft() - worldBounds.getLeft();
	    		}
	    		// Top is the larger y value here, so an object reaching above the inner area gives
	    		// a negative dy.
	    		if( objectBounds.getTop() > worldBounds.getTop() ) {
	    			dy = worldBounds.getTop() - objectBounds.getTop();
	    		}
	    		else if( objectBounds.getBottom() < worldBounds.getBottom() ) {
	    			dy = worldBounds.getBottom() - objectBounds.getBottom();
	    		}
	    		double dZoom = m_canvas.getZoomLevel();
	    		m_canvas.scrollBy( (int)(dx * dZoom), (int)(dy * dZoom), true );    			
    		}
    		// The new view center becomes the point auto-center returns to.
    		captureCenter();
    	}

    }
    
    /**
     * Grows a rectangle by iDelta on every side, treating top as the larger y value. Left 0, top
     * 100, right 50, bottom 40 with delta 10 gives left -10, top 110, right 60, bottom 30; a
     * negative delta shrinks it instead.
     */
    private TSConstRect inflateRect( TSConstRect rect, int iDelta )
    {
    	return new TSConstRect( 
    			rect.getLeft()-iDelta
    			, rect.getTop() + iDelta
    			, rect.getRight() + iDelta
    			, rect.getBottom() - iDelta );
    }
    	
    /**
     * VIEW before the graph exists or after close(), otherwise the graph's mode; all toggle reads
     * and writes key off this value.
     */
    public ActionControl.WorkMode getWorkMode()
    {
    	return null == m_graph ? ActionControl.WorkMode.VIEW : m_graph.getWorkMode();
    }
    
    public int getWorkState()
    {
		return getWorkMode().ordinal();
    }
    
    /**
     * Either canvas changes or data-model changes make the chart count as changed.
     */
    public boolean isChanged()
    {
    	return m_canvas.isChanged() || m_graph.getDataModel().isChanged();
    }

    /**
     * Stops any active tool, validates unless only the layout is saved, saves the graph, then
     * clears undo history and the changed flag. Returns false when validation or saving fails, in
     * which case an error dialog is shown; viewers get a success notice through AutoOptionPane.
     */
    public boolean saveChart( boolean bLayoutOnly )
    {
    	TSTool activeTool = m_canvas.getToolManager().getActiveTool();
    	if( null != activeTool ) { // in case we're doing something, stop it.
	    	try {
	    		activeTool.cancelAction();
	    	}
	    	catch( Exception ex ) {
	    		
	    	}
    	}
    	
    	// bLayoutOnly short-circuits the expression, so layout-only saves skip validation
    	// entirely.
    	MutableInt worstRank = new MutableInt( 0 );
    	boolean bRes = bLayoutOnly || validateGraph( true, true, worstRank );
    	
    	if( bRes ) {
    		bRes = ((DefaultTopoGraph)m_canvas.getGraph()).saveGraph( bLayoutOnly );
    	}

    	if( bRes ) {
    		m_canvas.setChanged( false );
    		TSCommandManager cm = m_canvas.getCommandManager(); // get it again
    		cm.clearUndoHistory();
    		// After a save, the root node's handle is published under SERVICE_MODEL_HANDLE unless
    		// the lookup already has one.
    		if( null != m_tabLookup ) {
    	        CsModelHandle rootMH = (CsModelHandle)m_tabLookup.get("SERVICE_MODEL_HANDLE");
    	        if( null == rootMH ) {
    	        	m_tabLookup.put("SERVICE_MODEL_HANDLE", new CsModelHandle(m_graph.getDataModel().getRootNodeID()));
    	        }
    		}
    	}
    	
    	
    	if( false == bRes ) {
    		WindowUtils.showConfirmDialog( 
    				this
    				, TopoResources.getStr("service.save.failed")
                    , TopoResources.getStr("service.save.title")
                    , JOptionPane.DEFAULT_OPTION
                    , JOptionPane.ERROR_MESSAGE
                    );
    	}
    	else if( ! isEditor() ) {
    		if( bLayoutOnly ) {
    			AutoOptionPane.showConfirmDialog( 
    					TopoPref.Item.conf_layout_saved
    					, Role.VIEWER
    					, this
    					, TopoResources.getStr("layout.saved")
    					, TopoResources.getStr("service.save.title")
    					, JOptionPane.DEFAULT_OPTION
    					, JOptionPane.INFORMATION_MESSAGE
    					);    		
    		}
    		else {
    			AutoOptionPane.showConfirmDialog( 
    					TopoPref.Item.conf_service_saved
    					, Role.VIEWER
    					, this
    					, TopoResources.getStr("service.saved")
    					, TopoResources.getStr("service.save.title")
    					, JOptionPane.DEFAULT_OPTION
    					, JOptionPane.INFORMATION_MESSAGE
    					);    		
    		}
    	}
        
    	return bRes;
    }
    
    /**
     * Performs a chart validation. Entry point to run validation, often from UI actions.
     * @param bSilentOnSuccess
     * @param bReportFailure
     * @return
     */
    public boolean validateGraph( final boolean bSilentOnSuccess, 
    		final boolean bReportFailure, 
    		final MutableInt errorRank )
    {
    	// Validation runs on a thread named ValidateGraph, which stops the progress dialog when
    	// done; the results are read once show() returns. errorRank receives the worst rank, or
    	// UNKNOWN when the inspector reports an error. The result is true only when no error
    	// occurred and no result window was opened.
    	final ProgressDialog pd = new ProgressDialog( this, TopoResources.getStr("valid.throb.title"), false );
    	Thread t = new Thread( new Runnable(){ 
    		@Override public void run(){ m_validationInspector.runValidation(null); pd.stop(); }} ,"ValidateGraph");
    	t.start();
    	pd.show();
    	
    	boolean bRes = false;
    	
        if( null != m_validationInspector.getError() )
    	{
    		errorRank.setValue( TestResult.Rank.UNKNOWN.ordinal() );
    		WindowUtils.showConfirmDialog( 
    				this
    				, TopoResources.getStr("valid.res.exc", m_validationInspector.getError() )
    				, TopoResources.getStr("valid.res.title")
    				, JOptionPane.DEFAULT_OPTION
    				, JOptionPane.ERROR_MESSAGE
    				);
    	}
    	else
    	{
    		errorRank.setValue( m_validationInspector.getWorstRank().ordinal() );
    		boolean bProblems = m_validationInspector.isFoundProblems();
    		boolean bSerious = m_validationInspector.isFoundSeriousProblems();
    		boolean bCritical = m_validationInspector.isFoundCriticalProblems();
    		
    		// The data model records whether serious problems were found.
    		m_graph.getDataModel().markValidationStatus( bSerious );
    		
    		// Silent mode, used by saveChart: critical problems with reporting on open the result
    		// window and return false, while serious or minor problems only show a message and
    		// return true. Non-silent mode: any problem with reporting on opens the window and
    		// returns false.
    		boolean bPopup = false;
    		if( bSilentOnSuccess ) 
    		{
    			if( bCritical ) 
    			{
    				if( bReportFailure ) {
    					WindowUtils.showConfirmDialog( 
    							this
    							, TopoResources.getStr("valid.res.save_critical")
    		                    , TopoResources.getStr("valid.res.title")
    		                    , JOptionPane.DEFAULT_OPTION
    		                    , JOptionPane.ERROR_MESSAGE
    		                    );
    					bPopup = true;
    				}
    			}
    			else if( bSerious ) 
    			{
    				if( bReportFailure ) {
    					WindowUtils.showConfirmDialog( 
    							this
    							, TopoResources.getStr("valid.res.save_serious")
    		                    , TopoResources.getStr("valid.res.title")
    		                    , JOptionPane.DEFAULT_OPTION
    		                    , JOptionPane.WARNING_MESSAGE
    		                    );
    				}
    			}
    			else if( bProblems )
    			{
    				if( bReportFailure ) {                					
    					WindowUtils.showConfirmDialog( 
    							this
    							, TopoResources.getStr("valid.res.save_minor")
    		                    , TopoResources.getStr("valid.res.title")
    		                    , JOptionPane.DEFAULT_OPTION
    		                    , JOptionPane.INFORMATION_MESSAGE
    		                    );
    				}
    			}
    		} // if( bSilentOnSuccess )
    		else 
    		{
    			bPopup = bProblems && bReportFailure;
    		}

    		if( bPopup )
    		{
    			showValidation( true, true );
    		}
    		else
    		{
    			// With no problems the result window is hidden. Outside silent mode a success
    			// message follows, as a plain dialog if the window had been visible and through
    			// AutoOptionPane otherwise.
    			if( ! bProblems ) 
    			{
		            boolean bWasVisible = null != m_validationWindow && m_validationWindow.isVisible();
    				showValidation( false, false );
    				if( bWasVisible && false == bSilentOnSuccess ) {
	    				WindowUtils.showConfirmDialog( 
	    						this
	    						, TopoResources.getStr("valid.res.ok")
	    	                    , TopoResources.getStr("valid.res.title")
	    	                    , JOptionPane.DEFAULT_OPTION
	    	                    , JOptionPane.INFORMATION_MESSAGE
	    	                    );
    				}					 
                    else if( false == bSilentOnSuccess ) {
            			AutoOptionPane.showConfirmDialog( 
            					TopoPref.Item.conf_validation_ok
            					, Role.EDITOR_SERVICE
            					, this
                				, TopoResources.getStr("valid.res.ok")
            					, TopoResources.getStr("valid.res.title")
            					, JOptionPane.DEFAULT_OPTION
            					, JOptionPane.INFORMATION_MESSAGE
            					);
                    }
    			}
                bRes = true;
    		}
    	}
    	return bRes;
    }
    
    /**
     * Remembers the last dim state so dimAllNodes walks the nodes only when that state changes.
     */
    private boolean m_bAllNodesAreDimmed = false;

    /**
     * Sets every node's visibility in one pass.
     */
    private void dimAllNodes( boolean bDimmed )
    {
        if( bDimmed != m_bAllNodesAreDimmed ) {
	        for( TSENode node : m_graph.nodes() ) {
	        	((DefaultTopoNode)node).adjustVisibility( bDimmed, true );
	        }
	        m_bAllNodesAreDimmed = bDimmed;
        }
    }
    
    /**
     * 
     * @param testResult TestResult object
     * @param bAutoFit boolean
     */
    @Override
	public void displayResult( TestResult testResult, boolean bAutoFit )
    {
        // Dims every node and draws the result's path and root opaque. The first non-null result
        // dims everything; a new result first returns the old highlights to dim; null restores all
        // nodes. Coalescing is on during the changes, and the whole chart is repainted at the end.
        TraceTimer tt = DebugHelper.isChartDebugOn() ? new TraceTimer() : null; // track duration of this method
    	
    	m_canvas.setCoalesce(true);

    	try {
	    	if( null == m_currTestResult ) { // dim all objects
	    		// No old and no new result means there is nothing to change.
	    		if( null == testResult ) {
	    			m_canvas.setCoalesce(false);
	    			return;
	    		}
	    		dimAllNodes( true );
	    	}
	
	    	if( null != m_currTestResult ) { // return the previously hilited objects to the dimmed state
	        	HashSet<TSGraphMember> hiliteObjs = m_currHilite.getObjectSet();
	        	for( TSGraphMember obj : hiliteObjs ) {
	        		if( obj instanceof DefaultTopoNode ) {
						((DefaultTopoNode)obj).adjustVisibility( true, true );
	        		}
	        	}
	        	m_currHilite.reset();
	    		m_currHilite.dispose();
	    		m_currHilite = null;
	    	}
	        
	    	m_currTestResult = testResult;
	    	if( null != m_currTestResult ) { // set the new highlighted objects to draw opaque
	    		
	        	m_currHilite  	= new ObjectHiliter();
	        	for( TSGraphMember obj : m_currTestResult.getPath() ) {
	        		m_currHilite.add( obj, false );
	        		if( obj instanceof DefaultTopoNode ) {
	        			((DefaultTopoNode)obj).adjustVisibility( false, true );
	        		}
	        	}
	        	if( null != m_currTestResult.getRoot() ) { 
	        		TSGraphMember root = m_currTestResult.getRoot();
	        		m_currHilite.addRoot( root );
	        		if( root instanceof DefaultTopoNode ) {
	        			((DefaultTopoNode)root).adjustVisibility( false, true );
	        		}
	        	}
	        	// Auto-fit frames the highlighted objects and then caps zoom at 1.0.
	        	if( bAutoFit ) {
	        		TSConstRect hiliterBounds = m_currHilite.getBounds();
	        		m_canvas.fitRectInCanvas( hiliterBounds, false );
					trimZoomLevel( 1.0 );
					captureCenter();
	        	}
	        	m_currHilite.show();
	    	}
	    	else { // un-dim all objects
	    		dimAllNodes( false );
	    	}
    	}
    	catch( Exception e ) {
        }
    	
        m_canvas.setCoalesce(false);
        
        repaintWholeChart();
        if( null != tt ) {
        	tt.printDuration();
        }
	}
    
    /**
     * Attempt to change the work mode via requested action string, returning true if successful. 
	 * @param strAction the requested action string
	 * @return boolean success OR failure
	 */
    public boolean attemptWorkModeChange( String strAction ) // inputs are POSSIBLE new modes.
    {
        // After a rejected change, the radio of the unchanged mode is selected again in that
        // mode's state, undoing the click on the mode control.
        ActionControl.WorkMode modeAtEntry = getWorkMode(); // to be restored if mode change is rejected.
    	boolean bChanged = changeWorkMode( strAction );
    	if( false == bChanged ) { // stay in the existing work mode, put the work mode's radio back like it was.
			String strModeActionName = WorkModeActions.getActionForState( getWorkState() );
	    	m_actionAdapter.setActionControlSelData( strModeActionName, modeAtEntry.ordinal(), true );
    	}
    	return bChanged;
    }
    
    /**
     * The actual work is done here; determine what work mode is being asked for, and set it.
     * @param strAction the requested work mode of the chart
     * @return boolean success / failure
     */
    private boolean changeWorkMode( String strAction )
    {
        // EDIT can be entered directly. TEST from EDIT first needs the save decision. ADJUST is
        // entered only from VIEW; from any other mode the call returns true without a change. VIEW
        // from EDIT or ADJUST needs the save decision. Requests for the current mode and unknown
        // names also return true with no change.
        boolean bChanged = true;

	        if( "action.mode.edit".equals(strAction) ) {
	            if( ActionControl.WorkMode.EDIT != getWorkMode() ) {
	            	bChanged = setWorkMode(ActionControl.WorkMode.EDIT);
	            }
	        }
	        else if( "action.mode.test".equals(strAction) ) {
	            if( ActionControl.WorkMode.TEST != getWorkMode() ) {
	                if( ActionControl.WorkMode.EDIT == getWorkMode() ) {
		                if( false == getSaveDecision() ) {
		                	return false; // early return
		                }
	                }
	                bChanged = setWorkMode( ActionControl.WorkMode.TEST );
	            }
	        }
	        else if( "action.mode.ajst".equals(strAction) ) { // only entered from view mode
	            if( ActionControl.WorkMode.ADJUST != getWorkMode() ) {
	            	if( ActionControl.WorkMode.VIEW == getWorkMode() ) {
		            	bChanged = setWorkMode(ActionControl.WorkMode.ADJUST);
	            	}
	            }
	        }
	        else if( "action.mode.view".equals(strAction) ) {
	        	if( ActionControl.WorkMode.VIEW != getWorkMode() ) {
	        		if( ActionControl.WorkMode.EDIT == getWorkMode() || ActionControl.WorkMode.ADJUST == getWorkMode() ) {
		        		if( false == getSaveDecision() ) {
		                	return false; // early return
		                }
	
	        		}	        		
	        		bChanged = setWorkMode(ActionControl.WorkMode.VIEW);
	        	}
	        }
        return bChanged;
    }
    
    /**
     * Displays a conf dlg to allow the user to save any chart updates or revoke them.
     * 
     * @return boolean user's decision: chart was saved OR user's changes will not be saved
     */
    private boolean getSaveDecision()
    {
        // Unchanged charts proceed without a prompt. Yes saves and proceeds only if saving works,
        // No undoes the changes and proceeds, Cancel or closing the dialog tells the caller to
        // stop.
        boolean bProceed = ! isChanged();
    	if( ! bProceed ) 
    	{
    		int option = WindowUtils.showConfirmDialog( 
    				this
    				, TopoResources.getStr("save_decision")
    	            , TopoResources.getStr("save_decision_title")
    	            , JOptionPane.YES_NO_CANCEL_OPTION
    	            , JOptionPane.WARNING_MESSAGE
    	            );
		    switch( option )
		    {
		    	case JOptionPane.YES_OPTION: {
		            bProceed = recapEditMode(true); // save changes.
		    		break;
		    	}
		    	case JOptionPane.NO_OPTION: {
		            bProceed = recapEditMode(false); // discard changes, then proceed
		    		break;
		    	}
		    	case JOptionPane.CANCEL_OPTION:
		    	case JOptionPane.CLOSED_OPTION: {
		            bProceed = false; // caller to cancel.
		    		break;
		    	}
		    }
		}
    	return bProceed;
    }
    
    /**
     * 
     * @param bSaveChanges true saves edit/adjust changes in the chart; 
     * false undoes any in-process changes. Only a layout save is done if the mode is ADJUST.
     * @return a boolean indicating success
     */
    private boolean recapEditMode(boolean bSaveChanges)
    {
        // Does nothing in VIEW or TEST. Discarding undoes every command still on the stack, which
        // the 500-command undo limit bounds.
        boolean bRes = true;
    	
    	if( ActionControl.WorkMode.EDIT == getWorkMode() || ActionControl.WorkMode.ADJUST == getWorkMode() ) {
    		TSCommandManager cm = m_canvas.getCommandManager();
	        if( ! bSaveChanges ) {
	            while( null != cm && cm.canUndo() ) {
	           		TSCommand cmd = cm.undo();
	           		if( DebugHelper.isChartDebugOn() ) {
	           			DebugLog.log("UNDO: " + cmd.toString()+" limit:"+m_canvas.getCommandManager().getUndoLimit());
	           		}
	           		cm = m_canvas.getCommandManager(); // re-get it after undo().
	            	}
	            m_canvas.setChanged(false);
	        }
	        else {
	            // In ADJUST only the layout is saved, which also skips validation.
	            bRes = saveChart( ActionControl.WorkMode.ADJUST == getWorkMode() );
	        }
       }
    	return bRes;
    }
    
    /**
     * Called to change work mode, once this step has been approved.
     * @param mode new work mode
     * @return boolean success / failure
     */
    private boolean setWorkMode( ActionControl.WorkMode mode )
    {
    	// Registers or unregisters editing tools for the new mode, then resets the drag highlight,
    	// selection, undo history and changed flag and applies mode-specific complexity. A request
    	// for the current mode changes nothing, and ADJUST fails if the service lock cannot be
    	// taken. The toolbar is refreshed in every case.
    	boolean bChangeOK = true;
    	if( mode != getWorkMode() ) {
	    	TSToolManager tstm = m_canvas.getToolManager();
	        switch( mode ) {
				case VIEW: {
			    	// Leaving edit or adjust releases the service lock if this chart holds it.
			    	lockServiceModel(false);
					TSEditingToolHelper.unregisterAll( tstm );
					break;
		        }
				case ADJUST: {
					bChangeOK = lockServiceModel(true);
					if( bChangeOK ) {
						TSEditingToolHelper.registerMoveSelectedTool(tstm, new TSEMoveSelectedTool());
						TSEditingToolHelper.registerCreatePNodeTool(tstm, new TSECreatePNodeTool());						
					}
		            break;
		        }
	            // EDIT registers its tools without taking the service lock.
	            case EDIT:
	            {
	    			TSEditingToolHelper.registerMoveSelectedTool(tstm, new TSEMoveSelectedTool());
	    			TSEditingToolHelper.registerEditTextTool(tstm, new ExEditTextTool());
					TSEditingToolHelper.registerCreatePNodeTool(tstm, new TSECreatePNodeTool());
					   
	                break;
	            }
	            case TEST: {
					TSEditingToolHelper.unregisterAll( tstm );
					break;
		        }
				// Modes without a case here, such as TEMPL, are refused.
				default: {
					bChangeOK = false;
					ErrorLog.log( "Unsupported chart work mode requested.  Mode = " + mode );
					break;
		        }
	        }
	        
	        if( bChangeOK ) {
		    	if( null != m_prevOverNode ) { // reset drag-over highlighting
					m_prevOverNode.setHighlighted(false);
					m_prevOverNode = null;
		    	}
		        m_graph.deselectAll(); // start the new mode with a pristine selection. 
		        m_graph.setWorkMode(mode, true, false);
		        m_canvas.getCommandManager().clearUndoHistory();            
		        m_canvas.setChanged( false );
		        
		        switch( mode ) {
		        	case EDIT: {
				        // EDIT always switches to high complexity and TEST to test complexity,
				        // through their actions so the menus follow.
				        performAction("action.cplx.hi");
				        break;
		        	}
		        	case TEST: {
				        performAction("action.cplx.ts");
			            break;
		        	}
		        	default:
		        		break;
		        }
	        }
    	}
        m_actionAdapter.updateToolbarActions();
        
        return bChangeOK;
    }
    
    /**
     * Locking asks the global lock manager for the service CI and records success. Unlocking
     * releases only a lock this chart holds and reports true even when none was held. Any
     * throwable is logged and gives false. The chart serves as both locker and lock-loss callback.
     */
    public boolean lockServiceModel( boolean bLock )
    {   	
		boolean bSuccess = false;
		
    	ClientApplicationContext appContext = new ClientApplicationContext();
    	CsModelHandle serviceMH = new CsModelHandle(m_graph.getServiceCiID());
        try {
        	ModelLockManager lockMgr = null;
        	lockMgr = (ModelLockManager) ContextFactory.getContextObject(
            		"com.rendato.web.ModelLockManager","global",appContext );

            if( bLock ) {
        		bSuccess = lockMgr.lockModel( serviceMH, this, this );
            	if( bSuccess ) {
            		m_bHoldsServiceLock = true;
            	}
            }
        	else {
        		if( m_bHoldsServiceLock ) {
            		lockMgr.unlockModel( serviceMH, this );
            		m_bHoldsServiceLock = false;
            	}
        		bSuccess = true;
            }
        }
        catch( Throwable ex ) {
		    ErrorLog.logExceptionWithStack( ex );
        }  
		return bSuccess;
    }
    
    /**
     * Responds to the case where a model lock is lost. 
     */
	@Override public void modelLockLost( CsModelHandle mh, String reason )
    {
    	// Only ADJUST reacts: the user is warned, unsaved changes are undone and the chart drops
    	// to VIEW. In other modes the loss is ignored.
    	if( ActionControl.WorkMode.ADJUST == getWorkMode() ) {
    		WindowUtils.showConfirmDialog( 
    				this
    				, TopoResources.getStr("lock_lost_view_forced", reason)
    	            , TopoResources.getStr("adjust_mode")
    	            , JOptionPane.DEFAULT_OPTION
    	            , JOptionPane.WARNING_MESSAGE
    	            );
    		recapEditMode( false );
    		setWorkMode( ActionControl.WorkMode.VIEW );
    	}    		
    }
    
    /**
     * Handle a graph event, fired from the topology data model.
     * @param event the GraphEvent 
     */
    @Override
	public void onGraphEvent(GraphEvent event)
    {
        if( m_graph == event.getSource() ) { // remember, multiple charts may be in work at any given time
	    	// Each case either sets up the first layout, completes a load, redraws and lays out
	    	// after model changes, or passes open requests to listeners; with chart debugging on
	    	// the handling time is printed.
	    	GraphEvent.GraphEventID eventID = event.getEventId();
	    	TraceTimer ttGEV = DebugHelper.isChartDebugOn() ? new TraceTimer() : null; // track duration of this method
	    	switch( eventID )
	    	{
	    		case GRAPH_PRELOADED:
	    		{
	    			// GRAPH_PRELOADED: the whole view is invalidated, then either a fresh layout
	    			// is chosen when the attributes ask for one, or the stored layout is shown at
	    			// a zoom of at most 1.
	    			GraphAttributes layoutAttrs = m_graph.getLayoutAttrs();
	
	                m_canvas.addInvalidRegion( inflateRect( m_canvas.getWorldBounds(), 0 ) );
	    			if( layoutAttrs.m_bDoInitLayout ) {
		                
		    			// Perform the default layout, unless the chart is empty. 
		                if( false == m_graph.isDataModelEmpty() ) {
		                	String strLayoutCmd = m_strLastLayoutStyle; // fall back value 
		                	// A service node of class 65535 always gets the grid layout;
		                	// doChartLayout records it as the last style.
		                	if( 65535 == m_graph.getServiceNode().getCiClassID() ) {
		                		strLayoutCmd = "action.layout.grid";
		                	}
		                	else {
		                		if( Role.VIEWER == getRole() ) {
		                			strLayoutCmd = TopoPref.getActionPref( 
			    	    	    			TopoPref.Item.layout_style
			    	    	    			, 6
			    	    	    			, "action.layout.symm");
		                		}
		                		else {
		                			// Editors with more than one node read the state-6 preference
		                			// with symm as fallback; with at most one node they read state
		                			// 5 with hier as fallback.
		                			if( m_graph.nodeSet.size() > 1 ) {
										strLayoutCmd = TopoPref.getActionPref( 
			                	    			TopoPref.Item.layout_style
			                	    			, 6
			                	    			, "action.layout.symm");
		                			}
		                			else {
										strLayoutCmd = TopoPref.getActionPref( 
					    	    	    			TopoPref.Item.layout_style
					    	    	    			, 5
					    	    	    			, "action.layout.hier" );	                			}
		            			}
	                			m_strLastLayoutStyle = strLayoutCmd;
		                	}
	                        doChartLayout( strLayoutCmd, false, false );
	            			// The chosen style's radio is marked in the states where it is
	            			// displayed.
	            			if( Role.VIEWER == getRole() ) { // Needed by both view & adjust.
	    	                    m_actionAdapter.setActionControlSelData(
	                            		strLayoutCmd
	                            		, ActionControl.WorkMode.VIEW.ordinal()
	                            		, true );
	                        	m_actionAdapter.setActionControlSelData(
	                            		strLayoutCmd
	                            		, ActionControl.WorkMode.ADJUST.ordinal()
	                            		, true );
	            			}
	            			else { // editor only:
		                    	m_actionAdapter.setActionControlSelData(
		                            		strLayoutCmd
		                            		, ActionControl.WorkMode.EDIT.ordinal()
		                            		, true );
	            			}
		                }
	    			}
	    			else {
	    				m_canvas.addInvalidRegion( inflateRect( m_canvas.getWorldBounds(), 0 ) );
	    				trimZoomLevel( 1 );
	    				
	    				// A root of class 65535 has fold marks and hide marks turned off.
	    				DefaultTopoNode root = m_graph.getNodeByID( layoutAttrs.m_lRootID, true );
	    				if( null != root ) {
			    			int iClass = (Integer) root.getNodeData().getValueByAttrID( AttributeID.MODEL_CLASS );
			    			if( 65535 == iClass ) {
			    				m_graph.setDrawNodeFoldMarks( false );
			    				m_graph.setSuppressHideMarks( true );
			    			}
	    				}
	    				// clear the lay out radio buttons.
	        			if( Role.VIEWER == getRole() ) { // Needed by both view & adjust.
	                    	// No layout ran, so no layout radio stays selected: states 0 and 1 are
	                    	// cleared for viewers, state 2 for editors.
	                    	m_actionAdapter.getRadioGroup("action.layout.ctrl").unselectAll(0);
	                    	m_actionAdapter.getRadioGroup("action.layout.ctrl").unselectAll(1);
	        			}
	        			else { // editor only:
	                    	m_actionAdapter.getRadioGroup("action.layout.ctrl").unselectAll(2);
	        			}
	    			}
	                // The canvas is made visible only now, after the layout choice.
	                m_canvas.setVisible( true );    			
	                m_canvas.requestUpdateOnTimer();
	                
	    			syncUpGUI();
	    			break;
	    		}
	    		case GRAPH_LOADED:
		    	{
		            // GRAPH_LOADED leaves no undo history and an unchanged chart, so the load
		            // cannot be undone and does not trigger save prompts.
		            m_canvas.updateInvalidRegion(true);

		            m_canvas.getCommandManager().clearUndoHistory();
		            m_canvas.setChanged( false );
			    	
		    		// need to re-highlight a node?
	    			if( m_preselNodeID > 0 ) {
	    				highlightSelectedNode( m_preselNodeID, true, true );
	    				m_preselNodeID = -1;
	    			}

	    			TopoChartEvent chartEvent = new TopoChartEvent(TopoChartEvent.EventID.CHART_CHANGED, this, Integer.valueOf(0) );
	                fireTopoChartEvent(chartEvent);

	    			if( null != m_tabLookup ) {
	    				// When the host supplied a window bus owner, an editor context change for
	    				// this chart is broadcast on it.
	    				Component cBusOwner = (Component) m_tabLookup.get("WINDOW_BUS_OWNER");
	    				if( null != cBusOwner ) {
	    					WindowBus.broadcast( cBusOwner, new ChangeContextMessage( "sam.topo.editor", this ) );
	    				}
	    			}
	                // Pairs with the call in loadChart that turned change processing off.
	                m_actionAdapter.setProcessingChangeEvents( true );

	                captureCenter();
	    			break;
		    	}
	    		case OBJECTS_ADD_DEL:
	    		case OBJECTS_ADD_DEL_INCR:
	    		case OBJECTS_UPDATED:
		    	{
                    // The event info is a list of changed regions, or null meaning redraw
                    // everything.
                    List<TSConstRect> vUpdatedRegions = (List<TSConstRect>)event.getInfo();

                    // Specify the list of regions to be redrawn.
                    m_canvas.updateInvalidRegionDelayed(true);

		        	if( null == vUpdatedRegions ) {
		    			m_canvas.addInvalidRegion( inflateRect( m_canvas.getWorldBounds(), 0 ) );
		        	} else {
                        for( TSConstRect updRegion : vUpdatedRegions ) {
    	        		   m_canvas.addInvalidRegion( updRegion );
                        }
		        	}
		        	
		        	
                	if( GraphEvent.GraphEventID.OBJECTS_ADD_DEL == eventID ) { // objects were added or deleted: apply the layout mode
                		
                		boolean bCheckBends = false;
                		// auto lays out the whole chart, incr only the affected part, and manu
                		// leaves positions alone.
                		if( "action.layout.mode.auto".equals(m_layoutModeAction) ) {
                			doChartLayout( m_strLastLayoutStyle, false, false ); // layout the whole chart
                			bCheckBends = true;
                		}
                		else if( "action.layout.mode.incr".equals(m_layoutModeAction) ) {
                			doChartLayout( m_strLastLayoutStyle, true, false ); // layout only the affected branch
                			bCheckBends = true;
                		}
                		else if( "action.layout.mode.manu".equals(m_layoutModeAction) ) {
                			// layout occurs only by selecting a new style or re-running current
                		}
                		else {
                			ErrorLog.log( "Unkown layout mode.  Mode='" + m_layoutModeAction + "'" );
                		}

                		// In EDIT with bends turned off, all path nodes are selected and their
                		// bends deleted through the action without a prompt, after the layout.
                		if( bCheckBends ) {
		                	if( ActionControl.WorkMode.EDIT == getWorkMode() ) {
			                	boolean bUseBends = isToggleOn( "action.layout.use_bends", false );
			                	if( false == bUseBends ) {	                		
			                		m_graph.selectAllPathNodes( true );
			                		performAction( "action.edit.del_bends-noq" );	
			                	}
		                	}
                		}
	                	// Later adds are tracked with undo again, after addNodes may have turned
	                	// that off for a large drop.
	                	m_graph.setTrackAddsWithUndo( true );
                	}
	                	
	                m_actionAdapter.setProcessingChangeEvents( true );
	            	
	    			break;
		    	}
	    		case EDGE_SELECTED:
	    		{
	    			Object info = event.getInfo();
	    			if( info instanceof String  ) {
	    				String strEdgeID = (String)info;
	    				// The edge ID and click count are forwarded so listeners can open the
	    				// edge.
	    				TopoChartEvent chartEvent = new TopoChartEvent(TopoChartEvent.EventID.EDGE_OPEN_REQ, this, strEdgeID, event.getClickCount() );
	                    fireTopoChartEvent(chartEvent);
	    			}
	    			break;
	    		}
	    		case NODE_OPEN_REQ: {
	    			Object info = event.getInfo();
	    			// Node open requests reach listeners only when the spot toggle is on in the
	    			// current state.
	    			if( (info instanceof Long) && isToggleOn( "action.spot", false ) )  {
	    				TopoChartEvent chartEvent = new TopoChartEvent(
	    						TopoChartEvent.EventID.NODE_OPEN_REQ, this, Long.valueOf(((Long)info)), event.getClickCount() );
	                    fireTopoChartEvent(chartEvent);
	    			}
	    			break;
	    		}
	    		default:
	    			break;
	    	}
    		if( null != ttGEV ) {
    			ttGEV.printDuration( eventID.toString() );
    		}
        }
    }

    /**
     * Hide or show the root node.
     * @param root the root node to hide OR unhide
     * @param bHide true: hide the node; false: unhide the node
     * @param bEdges when unhiding, whether the hidden edges are unhidden too. 
     */
	public void hideRoot( DefaultTopoNode root, boolean bHide, boolean bEdges )
	{
		if( null == root ) return;
		
        // A new hiding manager is bound to the graph manager on every call.
        TSEHidingManager hidingMgr = new TSEHidingManager( m_graphManager );
        ArrayList<DefaultTopoNode> nodes = new ArrayList<DefaultTopoNode>();
        nodes.add( root );

        if( bHide ) {
        	hidingMgr.hide( nodes, m_graph.edges() );
		}
        else {
        	if( bEdges ) {
        		// Collects the graph's hidden objects so getResultEdgeList can supply the edges
        		// restored with the root.
        		hidingMgr.getHiddenObjects(m_graph);
        	}
        	hidingMgr.unhide( nodes, (bEdges ? hidingMgr.getResultEdgeList() : new ArrayList()), 
        			true );
        }
	}

    /**
     * Add an event listener for topo chart events. 
     * @param listener the listener to add
     */
    public void addTopoChartEventListener(TopoChartEventListener listener)
    {
        // A listener already registered is not added again; order of first registration is kept.
        if(!(m_eventListeners.contains(listener))) {
        	m_eventListeners.add(listener);
        }
    }
    
    /**
     * Remove an event listener.
     * @param listener
     */
    public void removeTopoChartEventListener(TopoChartEventListener listener)
    {
        m_eventListeners.remove(listener);
    }

    /** 
     * Post a TopoChart event to the Swing EDT, which in turn notifies each registered
     * listener.
     */
    private void fireTopoChartEvent( TopoChartEvent event )
    {
    	// Each listener gets its own runnable on the event queue, so listeners run in registration
    	// order after the current handler returns. The set is read now, so a listener removed
    	// later still receives events already posted.
    	final TopoChartEvent f_event = event;
        for( TopoChartEventListener listener : m_eventListeners )
        {
        	final TopoChartEventListener f_listener = listener;
            SwingUtilities.invokeLater(
            		new Runnable() {
                        @Override
			public void run()
                        {
                            f_listener.onTopoChartEvent( f_event );
                        }
                    }
            );
        }
    }

    @Override
	public void actionPerformed( ActionEvent actionEvent )
    {
    	String cmd = actionEvent.getActionCommand();
    	if( null == cmd || cmd.length()<1 ) return;
    }
    
    /**
	 * Sets this graph to show the given relationship types.
	 * @param iRelationshipMask
	 */
	public void showRelationships( int iRelationshipMask )
	{
		// The mask goes straight to the graph, then the whole chart is repainted.
		if( null != m_graph ) {
			m_graph.setRelationMask( iRelationshipMask );
		}
		repaintWholeChart();
	}
	
	/**
	 * Sets this graph to show nodes of the given condition set. Passes the trailing number of the action to the graph's setConditionMask()
	 * @param strNodeMaskAction the action name, ending in the minimum condition
	 */
	public void showCondition( String strNodeMaskAction )
	{
		if( null != m_graph ) {
			try {
				// The number after the last dot is the minimum condition: an action ending in .3
				// sets mask 3. A non-numeric suffix is logged and the mask stays as it was.
				int iPos = strNodeMaskAction.lastIndexOf(".");
				String strDigit = strNodeMaskAction.substring(iPos+1);
				
				int iMinCond = Integer.parseInt( strDigit );
				m_graph.setConditionMask( iMinCond );
			}
			catch( Exception disregard ) {
				ErrorLog.log( "showCondition(): Invalid mask.  Action: '" + strNodeMaskAction + "'" );
			}
		}
		repaintWholeChart();
	}
	
    public void setTestCondition( String strNodeMaskAction )
    {
        if( null != m_graph ) {
            try {
                // Same suffix parsing as showCondition, but the number becomes the graph's test
                // condition.
                int iPos = strNodeMaskAction.lastIndexOf(".");
                String strDigit = strNodeMaskAction.substring(iPos+1);
                int iCond = Integer.parseInt(strDigit);
                m_graph.setTestCondition( iCond );
            }
            catch( Exception disregard ) {
                ErrorLog.log( "showCondition(): Invalid mask.  Action: '" + strNodeMaskAction + "'" );
            }
        }
        repaintWholeChart();
    }

	/**
	 * Force a graph redraw, the redraw will affect any portion of the graph.
	 */
	public void repaintWholeChart()
	{
			// Invalidates the graph bounds grown by 10 and schedules the repaint on the canvas
			// timer.
			m_canvas.addInvalidRegion( inflateRect( m_graph.getBounds(), 10 ) );
	    	m_canvas.requestUpdateOnTimer();
	}
	
	
    /**
     * The text after action.draw.rel. names a relationship type; the type repository maps it to a
     * type ID and that ID to an association type. The create-edge tool is registered on first use
     * and retyped afterwards, its edge creator gets both types, and it becomes the active tool
     * with the matching edge UI.
     */
    public void selectRelationDrawType( String strDrawRelAction )
    {
    	// Derive the relationship type from the action name, and the association type from it.
    	TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
    	String strRelType = strDrawRelAction.substring("action.draw.rel.".length());
	   	int iRelatType = typeRepo.getRelationshipTypeID( strRelType );
	   	int iAssocType = typeRepo.getUsmPolicyMapping( iRelatType );
	   	
    	TSToolManager toolManager = m_canvas.getToolManager();
		ExCreateEdgeTool createEdgeTool = (ExCreateEdgeTool)TSEditingToolHelper.getCreateEdgeTool(toolManager);
		if( null == createEdgeTool ) {
			createEdgeTool = new ExCreateEdgeTool( m_graph, iAssocType );
			TSEditingToolHelper.registerCreateEdgeTool(toolManager, createEdgeTool);
		}
		else {
			createEdgeTool.setType(iAssocType);
		}
    	
	   	System.out.println( "DRAW Rel Type" + strRelType );
	   	
        DefaultTopoEdgeCreator edgeCreator = (DefaultTopoEdgeCreator) createEdgeTool.getEdgeCreator();
    	edgeCreator.setEdgeType( iAssocType );
    	edgeCreator.setRelationshipType( iRelatType );
		 
        toolManager.setCurrentEdgeUI( DefaultTopoEdge.getDefaultEdgeUI( iAssocType, true ) );
	   	toolManager.setActiveTool( createEdgeTool );
    }
    
	/**
	 * Routes edges with the options shared with layout, through the canvas command manager, then
	 * caps zoom at 1.
	 */
	public void doRouting()
	{
        TSEAllOptionsServiceInputData allOptions = getServiceInputData(m_graphManager);
        TSERoutingCommand routingCommand = new TSERoutingCommand(m_canvas, m_layoutProxy, allOptions, false );
        m_canvas.getCommandManager().transmit(routingCommand);
        trimZoomLevel( 1 );
	}

	/**
	 * Handles fit, the two auto zoom modes and fixed zoom levels. The auto modes exclude each
	 * other and a fixed zoom drops auto-fit; switching the other mode off is posted to the event
	 * queue as a performAction of its toggle, so it runs after this call.
	 */
	public void doZoom( String cmd )
	{
    	boolean bLoseAutoFit = false;
    	boolean bLoseAutoCenter = false;
    	if( cmd.equals("action.zoom.fit") ) {
    		doAutoFit();
    	}
    	else if( cmd.equals("action.zoom.autofit") ) {
        	// Turning auto-fit on fits the chart now and drops auto-center.
        	if( m_actionAdapter.getActionControlSelData( "action.zoom.autofit", getWorkState() ) ) {
        		doAutoFit();
        		bLoseAutoCenter = true;
        	}
        }
        else if( cmd.equals("action.zoom.autoctr") ) {
        	// Turning auto-center on records the current center first, so later resizes keep what
        	// is shown now in the middle.
        	if( m_actionAdapter.getActionControlSelData( "action.zoom.autoctr", getWorkState() ) ) {
        		captureCenter();
        		doAutoCenter();
        		bLoseAutoFit = true;
        	}
        }
    	else {
        	try {
				// A fixed level is the percentage after the last dot, so an action ending in .150
				// gives zoom 1.5. The view then centers on the chart, or on the selection when the
				// chart no longer fits in view.
				int iPosPeriod = cmd.lastIndexOf(".");
        		if( -1 != iPosPeriod ) {
        			float fZoom = Float.parseFloat( cmd.substring(iPosPeriod+1) );
        			fZoom = fZoom / 100.0f;
                    m_canvas.setZoomLevel(fZoom, true);

                    TSConstRect chartBounds = m_graph.getBounds();
                    TSConstRect worldBounds = m_canvas.getWorldBounds();
                    if( false == worldBounds.contains( chartBounds ) ) {
                    	if( m_graph.hasSelected() ) {
                    		chartBounds = m_graph.getSelectedObjectsBounds();
                    	}
                    }
                    m_canvas.centerPointInCanvas( chartBounds.getCenter(), true );
                    bLoseAutoFit = true;
        		}
        	}
        	catch( Exception ex ) {
				ErrorLog.logExceptionWithStack( ex );
			}
    	}
    	if( bLoseAutoCenter && m_actionAdapter.getActionControlSelData( "action.zoom.autoctr", getWorkState() ) )
    	{ // toggle off the other auto zoom mode
    		SwingUtilities.invokeLater( new Runnable() { @Override public void run() { performAction("action.zoom.autoctr"); } } );
    	}
    	if( bLoseAutoFit && m_actionAdapter.getActionControlSelData( "action.zoom.autofit", getWorkState() ) )
    	{
    		SwingUtilities.invokeLater( new Runnable() { @Override public void run() { performAction("action.zoom.autofit"); } } );    		
    	}
	}

	/**
     * Trim zoom & fit in canvas, and record the new center coordinate.
     */
    public void doAutoFit()
	{
        m_canvas.fitInCanvas(true);
		trimZoomLevel(1.0);
		captureCenter();
	}

	/**
	 * World point auto-center returns to; null until captureCenter first runs, so doAutoCenter
	 * does nothing before that.
	 */
	TSConstPoint m_centerCoord = null;
	public void doAutoCenter() {
		if( null != m_centerCoord ) {
			m_canvas.centerPointInCanvas( m_centerCoord, true );
		}
	}
	/**
	 * Stores the center of the visible world area.
	 */
	public void captureCenter() {
		m_centerCoord = new TSConstPoint( m_canvas.getWorldBounds().getCenterX(), m_canvas.getWorldBounds().getCenterY() );
	}

	/**
	 * The three layout mode names set the mode and save it as a preference; use_bends saves the
	 * toggle's current value under preference state 5; anything else is logged.
	 */
	public void setLayoutMode( String cmd )
	{
		if( cmd.equals("action.layout.mode.auto") 
				|| cmd.equals("action.layout.mode.incr") 
				|| cmd.equals("action.layout.mode.manu") ) 
		{
			m_layoutModeAction = cmd;
			TopoPref.setActionPref( 
					TopoPref.Item.layout_mode
					, Role.VIEWER == getRole() ? 6 : 5
					, m_layoutModeAction );
		}
		else if( cmd.equals("action.layout.use_bends") ) {				
			TopoPref.setBooleanPref(  
					TopoPref.Item.layout_edge_bends
					, 5
					, isToggleOn( "action.layout.use_bends", false ) );
		}
		else {
			ErrorLog.log( "Unsupported layout mode.  Mode='" + cmd + "'" );
		}
	}

    /**
     * Maps a layout action to the number the layout commands take: circ 4, hier 1, orth 2, symm
     * and grid both 3. Unknown names are logged and nothing changes. Otherwise the style is
     * remembered, saved as a preference on request, and an incremental or global layout command
     * goes through the command manager.
     */
    public void doChartLayout( String cmd, boolean bIncremental, boolean bSaveStylePref )
    {
    	TSEAllOptionsServiceInputData allOptions = getServiceInputData(m_graphManager);
        int iLayoutOperation = -1; 
        
        if( cmd.equals("action.layout.circ") ) {
        	iLayoutOperation = 4;
        }
        else if( cmd.equals("action.layout.hier") ) {
            iLayoutOperation = 1;
        }
        else if( cmd.equals("action.layout.orth") ) {
            iLayoutOperation = 2;
        }
        else if( cmd.equals("action.layout.symm") ) {
            iLayoutOperation = 3;
        }
        else if( cmd.equals("action.layout.grid") ) {
            iLayoutOperation = 3;
        }
        else {
        	ErrorLog.log( "Unsupported layout type: " + cmd );
        	return;
        }
        m_strLastLayoutStyle = cmd;

        if( bSaveStylePref ) {
	    	TopoPref.setActionPref( 
	    			TopoPref.Item.layout_style
	    			, Role.VIEWER == getRole() ? 6 : 5
	    			, m_strLastLayoutStyle );
        }
        
        TSELayoutCommand layoutCmd = null;
        Object cmdObject;
        if( bIncremental ) {
        	cmdObject = new ExTSEIncrementalLayoutCommand( m_canvas, m_layoutProxy,  
        			allOptions, iLayoutOperation, this, cmd );
        }
        else {
        	cmdObject = new ExTSEGlobalLayoutCommand( m_canvas, m_layoutProxy, 
        			allOptions, iLayoutOperation, this, cmd );
        }
        
        TraceTimer ttLayout = new TraceTimer( null, DebugHelper.isChartDebugOn() );
        m_canvas.getCommandManager().transmit((TSCommand)cmdObject);
        ttLayout.printDuration( cmd );
    }

    /**
     * One options object per graph manager, cached under LAYOUT_INPUT_DATA in the shared reference
     * table, so layout and routing share it and changes made to it persist across calls.
     */
    public TSEAllOptionsServiceInputData getServiceInputData(TSEGraphManager graphManager)
    {
        TSEAllOptionsServiceInputData result = null;

        result = (TSEAllOptionsServiceInputData)TSApplicationReference.getInstance().getReference(graphManager, "LAYOUT_INPUT_DATA");
        if (result == null)
        {
            result = new TSEAllOptionsServiceInputData(graphManager);
            TSApplicationReference.getInstance().setReference(graphManager, "LAYOUT_INPUT_DATA", result);
        }
        return result;
    }
    
    /**
     * When any tool other than a select tool is active, its action is cancelled and the select
     * tool action is performed.
     */
    public void cancelEditTool()
    {
    	TSToolManager tstm = m_canvas.getToolManager();
    	TSTool activeTool = tstm.getActiveTool();
    	if( false == activeTool instanceof TSESelectTool ) {
    		activeTool.cancelAction();
	    	performAction( "action.tool.select" );
    	}
    }
    
    /**
     * Sizes come from the suffix: action.grid.size.10 gives spacing 10 on both axes, and a bad
     * suffix is ignored. Styles: none hides the grid, line and point draw it, inv keeps a line
     * grid without drawing it. Editors store valid choices as preferences.
     */
    public void setGrid( String cmd )
    {
        TSRenderingPreferenceTailor renderTailor = new TSRenderingPreferenceTailor(m_prefData);
        TSGridPreferenceTailor gridTailor = new TSGridPreferenceTailor(m_prefData);
    	if( cmd.startsWith("action.grid.size.") ) { // the size is the last part of the action name
    		try {
    			String strSize = cmd.substring(cmd.lastIndexOf(".")+1);
    			double dSize = Double.parseDouble(strSize);
    	        gridTailor.setSpacingX(dSize);
    	        gridTailor.setSpacingY(dSize);

    			if( isEditor() ) {
	    			TopoPref.setActionPref( 
	    					TopoPref.Item.grid_size
	    					, 5
	    					, cmd );
    			}
    		}
    		catch( Exception e ) {
    			
    		}
    	}
    	else {
    		boolean bValid = true;
	    	if( "action.grid.type.none".equals(cmd) ) {
	    		gridTailor.setNoGrid();
	    		renderTailor.setDrawGrid( false );
	    	}
	    	else if( "action.grid.type.line".equals(cmd) ) {
	    		gridTailor.setLineGrid();
	    		renderTailor.setDrawGrid( true );
	    	}
	    	else if( "action.grid.type.point".equals(cmd) ) {
		        gridTailor.setPointGrid();
		        renderTailor.setDrawGrid( true );
	    	}
			else if( "action.grid.type.inv".equals(cmd) ) {
		        gridTailor.setLineGrid();
		        renderTailor.setDrawGrid( false );
		    }
	    	else {
	    		bValid = false;
	    	}

	    	if( isEditor() && bValid ) {
	    		TopoPref.setActionPref( 
	    				TopoPref.Item.grid_style
	    				, 5
	    				, cmd );
	    	}
    	}
        repaintWholeChart();
    }
    
    /**
     * Fires the graph's display-change event.
     */
    public void setComplexity( String cmd, boolean bSavePref )
    {
    	setComplexity( cmd, bSavePref, true );
    }
    
    /**
     * Maps a complexity action to a display set by role and can save the preference index.
     * Editors: hi gives EDIT (0), lb EDIT_LABEL (1), ts EDIT_TEST (1). Viewers: lo VIEW_SIMPLE
     * (0), hi VIEW_COMPLEX (1), lb and ts VIEW_COMPLLB (2). Editors asking for lo still get
     * VIEW_SIMPLE. Unknown names change nothing.
     */
    public void setComplexity( String cmd, boolean bSavePref, boolean bFireEvent )
    {
		if( "action.cplx.lo".equals(cmd) ) {
			m_graph.setDisplayFeatures( 
					DisplayControlSet.getSet( DisplayControlSet.SetIDs.VIEW_SIMPLE )
					, bFireEvent);
			setComplexityPref( bSavePref, 0 );
		}
		else if( "action.cplx.hi".equals(cmd) ) {
			m_graph.setDisplayFeatures( 
					DisplayControlSet.getSet( isEditor() ? 
							DisplayControlSet.SetIDs.EDIT : DisplayControlSet.SetIDs.VIEW_COMPLEX)
					, bFireEvent);
			setComplexityPref( bSavePref, isEditor() ? 0 : 1 );
		}
		else if( "action.cplx.lb".equals(cmd) ) {
			m_graph.setDisplayFeatures( 
					DisplayControlSet.getSet( isEditor() ? 
							DisplayControlSet.SetIDs.EDIT_LABEL : DisplayControlSet.SetIDs.VIEW_COMPLLB)
					, bFireEvent);
			setComplexityPref( bSavePref, isEditor() ? 1 : 2 );
		}
		else if( "action.cplx.ts".equals(cmd) ) {
			m_graph.setDisplayFeatures( 
					DisplayControlSet.getSet( isEditor() ? 
							DisplayControlSet.SetIDs.EDIT_TEST : DisplayControlSet.SetIDs.VIEW_COMPLLB)
					, bFireEvent);
			setComplexityPref( bSavePref, isEditor() ? 1 : 2 );
		}
    }
    
    /**
     * Editors store model_complexity under state 5, viewers chart_complexity under state 6.
     */
    private void setComplexityPref( boolean bSave, int value ) {
    	if( bSave ) {
    		int iState = isEditor() ? 5 : 6;
    		TopoPref.Item item = isEditor() ? TopoPref.Item.model_complexity : TopoPref.Item.chart_complexity;
    		TopoPref.setEnumPref( item, iState, value );
    	}
    }
    	
    /**
     * Moves the canvas panel between this component and the top of the split pane; when the layout
     * already matches bShow nothing happens.
     */
    public void showListTabs( boolean bShow )
    {
    	if( bShow == m_bHasSplitter ) return;

		if( bShow ) { // WITH tables, because it was false just now
    	    remove(m_canvasPanel);
		    m_graphPanel.add( m_canvasPanel, BorderLayout.CENTER );
			add( m_splitPane, BorderLayout.CENTER );
	        int iDivLoc = getDivLoc();
			// With no stored location the divider goes to two thirds of the current height, 400
			// for a 600-pixel-high chart, and that value is stored.
			if( SPLIT_TWO_THIRDS == iDivLoc ) {
		        iDivLoc = 2 * getHeight()/3 ;
		        setDivLoc( iDivLoc );
		    }
			m_splitPane.setDividerLocation( iDivLoc );
		}	    	
		else { // WITHOUT tables, because it was previously true
			remove(m_splitPane);
			m_graphPanel.remove(m_canvasPanel);
			add(m_canvasPanel, BorderLayout.CENTER);
		}
		// The component tree changed, so layout is redone before repainting.
		validate();
		repaint(); 
		m_bHasSplitter = bShow;
    }
    
    /**
     * Shows (passed true) or hides (passed false) the validation window.
     * @param bVisible boolean show OR hide the window
     * @param bForceOn boolean force show, instead of toggling the visibility
     */
	public void showValidation( boolean bVisible, boolean bForceOn )
	{
		// Hiding only hides. Showing creates the window on first use, owned by the nearest Frame
		// found starting at the parent's parent; with no Frame nothing is shown. With bForceOn
		// false, a visible window is hidden instead.
		if( false == bVisible ) {
			if( null != m_validationWindow && m_validationWindow.isVisible() ) {
	        	m_validationWindow.setVisible( false );
			}
			return;
		}
		
		if( null == m_validationBounds ) {
	        // Places the window inside the canvas's upper right corner: for a canvas at screen x
	        // 100 and 800 wide, a 300-wide window and right inset 29, x is 571.
	        int x = (m_canvas.getLocationOnScreen().x + m_canvas.getSize().width) - (ValidationResWindow.WND_WIDTH) - m_windowInsets.right;
	        int y = m_canvas.getLocationOnScreen().y + m_windowInsets.top;
			m_validationBounds = 
					new Rectangle( x, y, ValidationResWindow.WND_WIDTH, ValidationResWindow.WND_HEIGHT );
		}
        if( m_validationWindow == null ) {
        	Container cFrame = getParent();
        	String strTitle = TopoResources.getStr( "valid.win.title" );
            while( null != cFrame ) {
            	cFrame = cFrame.getParent();
	            if( null == cFrame ) {
	            	return;
	            }
            	if( cFrame instanceof Frame ) {
        	    	m_validationWindow = new ValidationResWindow( 
        	    			(Frame) cFrame
        	    			, strTitle
        	    			, this
        	    			, m_validationInspector
        	    			);
	            	break;
	            }
            }
            if( null == m_validationWindow ) { // no parent frame was found
            	return;
            }
	        m_validationWindow.setSize(m_validationBounds.width, m_validationBounds.height);
	        m_validationWindow.setLocation( m_validationBounds.x, m_validationBounds.y );
	        // Starts hidden so the toggle logic below sets visibility; the hide handler disposes
	        // the window whenever it is hidden later.
	        m_validationWindow.setVisible( false );
	        m_validationWindow.setBounds(m_validationBounds);
	        m_validationWindow.addComponentListener(m_hsHandler);
	        m_validationWindow.setDockedSize(m_validationWindow.getSize());
	    }
        
	    boolean bNewVisible = bForceOn || !m_validationWindow.isVisible();
	    m_validationWindow.setVisible( bNewVisible );
	    
		repaint();
	}
    
    public void showOverview( boolean bShow )
    {
    	// Visibility follows the overwin toggle in the current state, not the argument, and any
    	// change is saved as the show_overview preference. A Frame owner receives the canvas pool
    	// and a JDialog owner the canvas.
    	if( false == bShow && null == m_overviewWindow ) { // yes, it's already off.
    		return;
    	}
    	
		if( null == m_overviewBounds ) {
	        int x = (m_canvas.getLocationOnScreen().x + m_canvas.getSize().width) - 200 - m_windowInsets.right;
	        int y = m_canvas.getLocationOnScreen().y + m_windowInsets.top;
			m_overviewBounds = 
					new Rectangle( x, y, 200, 200 );
		}
        if( null == m_overviewWindow ) {
        	Container cFrame = getParent();
        	String strTitle = TopoResources.getStr( "overview_title" );
            while( null != cFrame ) {
            	cFrame = cFrame.getParent();
	            if( null == cFrame ) {
	            	return;
	            }
            	if( cFrame instanceof Frame ) {
        	    	m_overviewWindow = new TSEOverviewWindow( (Frame) cFrame, strTitle, m_canvasPool );
	            	break;
	            }
	            else if( cFrame instanceof JDialog ) {
	    	    	m_overviewWindow = new TSEOverviewWindow( (JDialog) cFrame, strTitle, m_canvas );
	            	break;
	            }
            }
            if( null == m_overviewWindow ) { // no parent frame or dialog was found
            	return;
            }
            m_overviewWindow.setCanvas( m_canvas );
	        m_overviewWindow.setBounds(m_overviewBounds);
	        m_overviewWindow.addComponentListener(m_hsHandler);
	        m_overviewWindow.setDockedSize(m_overviewWindow.getSize());
	        
		    TSEOverviewComponent tseoc = m_overviewWindow.getOverviewComponent();
		    // Selected objects are not drawn as selected in the overview.
		    tseoc.setSelectionStateDrawn( false );
		}

		boolean bShouldBeVisible = isToggleOn( "action.overwin", false );
        if( bShouldBeVisible != m_overviewWindow.isVisible() ) {
	    	m_overviewWindow.setVisible(bShouldBeVisible);
			repaint();
	    	TopoPref.setBooleanPref( 
	    			TopoPref.Item.show_overview
	    			, Role.VIEWER == getRole() ? 6 : 5
	    			, bShouldBeVisible );
        }
    }
    
    /**
     * The inspector shows detailed data about objects.
     * @param bVisible pass true to toggle the window's visibility, false to hide it
     */
    public void showInspector( boolean bVisible )
    {
		// Passing true toggles the window and passing false hides it; the inspector is active only
		// while its window is visible.
		if( false == bVisible ) {
			if( null != m_inspectorWindow && m_inspectorWindow.isVisible() ) {
	        	m_inspectorWindow.setVisible( false );
			}
			return;
		}
		
		if( null == m_inspectorBounds ) {
	        int x = (m_canvas.getLocationOnScreen().x + m_canvas.getSize().width) - TSEInspectorWindow.WIDTH - m_windowInsets.right;
	        int y = m_canvas.getLocationOnScreen().y + m_windowInsets.top;
			m_inspectorBounds = new Rectangle( x, y, TSEInspectorWindow.WIDTH, TSEInspectorWindow.HEIGHT );
		}
        if( m_inspectorWindow == null ) {
        	Container cFrame = getParent();
        	String strTitle = TopoResources.getStr( "inspview_title" );
            while( null != cFrame ) {
            	cFrame = cFrame.getParent();
	            if( null == cFrame ) {
	            	return;
	            }
            	if( cFrame instanceof Frame ) {
        	    	m_inspectorWindow = new TSEInspectorWindow( (Frame)cFrame, strTitle, m_inspector );
	            	break;
	            }
            }
            if( null == m_inspectorWindow ) { // no parent frame was found
            	return;
            }
	        m_inspectorWindow.setSize(m_inspectorBounds.width, m_inspectorBounds.height);
	        m_inspectorWindow.setLocation( m_inspectorBounds.x, m_inspectorBounds.y );
	        m_inspectorWindow.setVisible( false );
	        m_inspectorWindow.setBounds(m_inspectorBounds);
	        m_inspectorWindow.addComponentListener(m_hsHandler);
	        m_inspectorWindow.setDockedSize(m_inspectorWindow.getSize());
	    }
        
	    boolean bNewVisible = !m_inspectorWindow.isVisible();
	    
	    m_inspectorWindow.getInspector().setActive(bNewVisible);
	    m_inspectorWindow.setVisible( bNewVisible );
	    
		repaint();
    }

    /**
     * Handles cleanup when the auxiliary windows are hidden.
     */
    class HiddenOrShownHandler extends ComponentAdapter
    {
        /**
         * Hiding any auxiliary window saves its bounds and disposes it, so the next show recreates
         * it in the same place. The overview and inspector toggles are cleared and the overview
         * preference set false. Showing leaves everything as it is.
         */
        @Override
		public void componentHidden(ComponentEvent event) { componentHiddenOrShown(event,true); }
        @Override
		public void componentShown(ComponentEvent event)  { componentHiddenOrShown(event,false); }
       
        private void componentHiddenOrShown(ComponentEvent event, boolean hidden)
        {
            if(hidden) {
            	// Any active canvas action is cancelled first.
            	m_canvas.cancelAction();
            	if(event.getComponent() == m_overviewWindow) {
                    m_overviewBounds = m_overviewWindow.getBounds();
                    m_overviewWindow.removeComponentListener(this);
                    m_overviewWindow.dispose();
                    m_overviewWindow = null;
                    setToggle( "action.overwin", false );
    		    	TopoPref.setBooleanPref( 
    		    			TopoPref.Item.show_overview
    		    			, Role.VIEWER == getRole() ? 6 : 5
    		    			, false );
                }
                if(event.getComponent() == m_inspectorWindow) {
                    m_inspectorBounds = m_inspectorWindow.getBounds();
                    m_inspectorWindow.removeComponentListener(this);
                    m_inspectorWindow.dispose();
                    m_inspectorWindow = null;
                    setToggle( "action.inspwin", false );
                }
                if(event.getComponent() == m_validationWindow) {
                    m_validationBounds = m_validationWindow.getBounds();
                    m_validationWindow.removeComponentListener(this);
                    m_validationWindow.dispose();
                    m_validationWindow = null;
                }
            }
        }
    }


    /**
     * On drag start each node is marked drop-eligible or not, and ineligible nodes are drawn at
     * one fifth opacity; clearing restores full opacity but leaves the eligibility flags set.
     */
    protected void prepDropNodes( boolean bSet )
    { 
    	for( DefaultTopoNode node : m_graph.nodes() )
        {
            if( bSet )
            {
            	boolean bCanDrop = determineDropEligibility( node );
            	node.setCanDropHere( bCanDrop );
            	if( false == bCanDrop ) {
	            	node.setImageOpacity( TintedImage.Opacity.FIFTH );
            	}
            }
            else
            {
                node.setImageOpacity(TintedImage.Opacity.FULL);
            }
        }
    	repaintWholeChart();
    }
    
    /**
     * Class 65535 nodes refuse drops, the graph's service node accepts, and other nodes of class 5
     * refuse; everything else accepts.
     */
    protected boolean determineDropEligibility( DefaultTopoNode node )
    {
    	// Default implementation
    	int iClass = (Integer) node.getNodeData().getValueByAttrID(AttributeID.MODEL_CLASS);
		if( 65535 == iClass ) {
			return false;
		}
		// root node is typically a service, but occasionally
    	//     may be something else, so check expicitly for the root and let it be. 
  	    long lRootNodeID  = m_graph.getServiceCiID();
	    boolean bCanDrop = true;
    	if( lRootNodeID == node.getCiID()  ) {
    		bCanDrop = true;
    	}
    	else {
    		if( 5 == iClass ) {
    			bCanDrop = false;
    		}
    	}
    	return bCanDrop;
    }

	/**
	 * Acts only in EDIT, matching dragEnter, which marks nodes only in EDIT.
	 */
	protected void resetDragArtifacts()
	{
	    if( ActionControl.WorkMode.EDIT == getWorkMode() ) {
	        if( null != m_prevOverNode ) {
		    	m_prevOverNode.setHighlighted(false);	
		    	m_prevOverNode = null;
	        }
	        prepDropNodes(false);
	    }	
	}
	
    /**
     * In edit mode, clears the selection and marks the nodes that can accept a drop.
     * @param dtde the drag event
     */
    @Override
	public void dragEnter( DropTargetDragEvent dtde )
    {
	    if( ActionControl.WorkMode.EDIT == getWorkMode() ) {
	        m_graph.deselectAll();
	        prepDropNodes(true);
	    }
    }

    /**
     * Clears any drag highlighting.
     * @param dte 
     */
    @Override
	public void dragExit( DropTargetEvent dte )
    {
		resetDragArtifacts();
    }

    /**
     * Highlights the droppable node under the cursor while dragging.
     * @param dtde provides mouse location, most importantly
     */
    @Override
	public void dragOver( DropTargetDragEvent dtde )
    {
        // Drags are rejected outside EDIT or without a supported flavor.
        if( false == checkDragModeAndFlavor( dtde ) )
        {
            dtde.rejectDrag();
            return;
        }
        
        final TSEHitTesting hitTest = m_canvas.getHitTesting();

    	TSConstPoint pt = m_canvas.getAlignedWorldPoint(dtde.getLocation());
        // Hit-tests the aligned world point under the cursor against this graph's nodes.
        TSENode    overObj    = hitTest.getNodeAt( pt, m_graph, false );
        
    	if( overObj instanceof DefaultTopoNode ) {
    		DefaultTopoNode newOverNode = (DefaultTopoNode) overObj;
    		
    		if( m_prevOverNode != newOverNode ) { // only updates screen as necessary:
    	    	if( null != m_prevOverNode ) {
    	    		m_prevOverNode.setHighlighted(false);
    	    		m_canvas.addInvalidRegion( inflateRect( m_prevOverNode.getBounds(), 10 ) );
    	    	}
    	    	// Only eligible nodes are highlighted and remembered, so dropping on an ineligible
    	    	// node gives the drop no target node.
    	    	if( newOverNode.isCanDropHere() ) {
	    	    	newOverNode.setHighlighted(true);
	        		m_canvas.addInvalidRegion( inflateRect( newOverNode.getBounds(), 10 ) );
	        		m_canvas.requestUpdateOnTimer();
	    	    	
		    		m_prevOverNode = newOverNode;
    	    	}
    	    	else {
	    	    	m_prevOverNode = null;
    	    	}
    		}
	    }
	    else if( null != m_prevOverNode ) {
	    	// Leaving every node clears the highlight and repaints at once.
	    	m_prevOverNode.setHighlighted(false);
    		m_canvas.addInvalidRegion( inflateRect( m_prevOverNode.getBounds(), 10 ) );
    		m_canvas.updateInvalidRegion(true);
	    	m_prevOverNode = null;
	    }
    	
        // Accepted as copy-or-move whenever the user's action includes either one.
        if( 0 != (dtde.getDropAction()&(DnDConstants.ACTION_COPY_OR_MOVE)) )
        {
            dtde.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );
        }
        
    }

    /**
     * @param dtde
     */
    @Override
	public void dropActionChanged( DropTargetDragEvent dtde )
    {
    }

    /**
     * Handles the drop: accepts it in edit mode with a supported flavor and adds the dropped CIs to the chart.
     */
    @Override
    public void drop( DropTargetDropEvent dtde )
    {
        // Accepts only in EDIT with a supported flavor. The drop uses the node dragOver
        // highlighted as target, the template flavor when offered, and the aligned world point of
        // the drop.
        boolean bOK = false;
        if( false != checkDropModeAndFlavor( dtde ) ) {
        	dtde.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );
    		// Clears the node selection, selects the graph object and stops the active tool before
    		// anything is added.
    		m_canvas.deselectAll(false);
            m_graph.setSelected(true);
            TSToolManager toolManager = m_canvas.getToolManager();
            TSTool activeTool = toolManager.getActiveTool();
            activeTool.cancelAction();
            
    		boolean bTemplateDrop = false;
        	DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        	// Flavors are compared by identity with the tree's flavor constants.
        	for( DataFlavor flavor : flavors ) {
        		if( ServiceModelTree.TEMPLATE_FLAVOR == flavor ) {
        			bTemplateDrop = true;
    				break;
        		}
        	}
        	
            try
            {
                Transferable tr = dtde.getTransferable();
    			List<CITreeNode> ciNodes = (List<CITreeNode>) tr.getTransferData( 
	    					bTemplateDrop ? ServiceModelTree.TEMPLATE_FLAVOR : ServiceModelTree.CITNODE_FLAVOR );
    			ChartDropContext cdc = buildDropContext( dtde.getLocation(), bTemplateDrop, m_prevOverNode, true, false );
    			bOK = addCINodes( ciNodes, cdc, false );
	        }
            catch( UnsupportedFlavorException e ) {
		        ErrorLog.logExceptionWithStack( e );
            }
            catch( IOException e ) {
		        ErrorLog.logExceptionWithStack( e );
            }
            // Success is reported only when nodes were actually added.
            dtde.dropComplete( bOK );
        }
        else {
        	dtde.rejectDrop();
        }
        
		// Runs for accepted and rejected drops alike.
		resetDragArtifacts();
    }
    
    /**
     * For programmatic drops: the drop point is the drop node's center when one is given,
     * otherwise pt; never a template, always with bNoServiceHook set.
     */
    public ChartDropContext buildDropContext( DefaultTopoNode dropNode, Point pt, boolean bAlign )
    {
		Point dropPoint;
		if( null == dropNode ) {
			dropPoint = pt;
		}
    	else {
    		dropPoint = new Point( (int)dropNode.getCenter().getX(), (int)dropNode.getCenter().getY() );
    	}
		return buildDropContext( dropPoint, false, dropNode, bAlign, true );
    }
    
    /**
     * With no location the drop goes near the single selected node, or the root when zero or
     * several are selected; that node replaces both m_prevOverNode and the dropNode argument. A
     * selected node centered at (100, 50) gives drop point (100, 70).
     */
    ChartDropContext buildDropContext( Point ptDropLocation, boolean bTemplateDrop, DefaultTopoNode dropNode, boolean bAlign, boolean bNoHook )
    {
    	ChartDropContext context = new ChartDropContext();
		Point ptDrop;
		if( null == ptDropLocation ) { // no location given: drop below the single selected node, or the root node.
    		List<DefaultTopoNode> selNodes = m_graph.selectedNodes();
    		if( selNodes.size() != 1 ) { 
				long lDropNodeID = m_graph.getDataModel().getRootNodeID();
				m_prevOverNode = m_graph.getNodeByID( lDropNodeID, false );
    		}
    		else { // the single selected node is to be the parent node.
		    	m_prevOverNode = selNodes.get(0);
		    	m_prevOverNode.getCiID();
    		}
    		TSConstPoint ptAligned = m_prevOverNode.getCenter();
    		ptDrop = new Point( (int)ptAligned.getX(), (int)ptAligned.getY()  + 20 );
    		dropNode = m_prevOverNode;
		}
		else {
		    TSConstPoint ptAligned;
		    // With bAlign the point is aligned by the canvas; otherwise its coordinates are used
		    // as given.
		    if( bAlign ) {
		    	ptAligned = m_canvas.getAlignedWorldPoint(ptDropLocation);
		    }
		    else {
		    	ptAligned = new TSConstPoint( ptDropLocation.getX(), ptDropLocation.getY() );
		    }
		    ptDrop = new Point( (int)ptAligned.getX(), (int)ptAligned.getY() );
    	}
    	context.bTemplate = bTemplateDrop;
    	context.ptDropLocation = ptDrop;
    	context.dropNode = dropNode;
    	context.bNoServiceHook = bNoHook;
    	return context;
    }

    public boolean addCINodes( List<CITreeNode> ciNodes, boolean bFromTemplate, boolean bMustUndo )
    {
		// With no location, buildDropContext picks the single selected node or the root as target.
		ChartDropContext cdc = buildDropContext( (Point)null, bFromTemplate, m_prevOverNode, true, false );
		return addCINodes( ciNodes, cdc, bMustUndo );
    }
    
    /**
     * 
     * @param ciNodes a java.util.List that contains a grouping of populated CITreeNode objects
     * @param cdc the drop context which describes the placement of the dropped CIs on the canvas
     * @param bMustUndo boolean true ensures UNDO availability 
     * @return true if the CIs were added
     */
    public boolean addCINodes( List<CITreeNode> ciNodes, ChartDropContext cdc, boolean bMustUndo )
    {
    	// A single item can replace the chart: a template always loads, incrementally into a
    	// non-empty chart, and a class 5 CI on an empty chart loads as the chart itself.
    	// Otherwise, or when that load fails, the items are added as nodes. Null or empty lists
    	// give false.
    	boolean bOK = false;
    	if( null != ciNodes && ciNodes.size() > 0 ) {
	    	if( 1 == ciNodes.size() ) { // a single template, or a service on an empty chart, is loaded as a chart
	    		CITreeNode ciNode = ciNodes.get(0);
	    		long ciID = ciNode.getCiData().ciID;
	    		boolean bFromTemplate = cdc.bTemplate;

	    		if( bFromTemplate ) {
	    			bOK = loadChart( String.valueOf(ciID), bFromTemplate, false == m_graph.isDataModelEmpty() );
		    	}
	    		else if( m_graph.isDataModelEmpty() && 5 == ciNode.getCiData().classID ) {
		    		bOK = loadChart( String.valueOf(ciID), bFromTemplate, false );
		    	}
	    	}
    		if( false == bOK ) {
				bOK = addNodes( ciNodes, cdc, bMustUndo );
			}
    	}
    	return bOK;
    }
    
    /**
     * Verify the drop action.  Ensure the drop mode is edit, and that we have a correct flavor to proceed.
     * @param dtde
     * @return true if the drop can be accepted
     */
    private boolean checkDropModeAndFlavor( DropTargetDropEvent dtde )
    {
    	// Only EDIT with a supported flavor passes; in other modes this logs and returns false.
    	boolean bAccepted = false;
    	if( ActionControl.WorkMode.EDIT != getWorkMode() ) {
        	DebugLog.log( "not editing..." );
    	}
    	else { //  Now, check if the flavor is proper.  Only specific known flavors are OK.
        	bAccepted = checkFlavor( dtde.getCurrentDataFlavors() );
    		if( ! bAccepted ) {
            	DebugLog.log( "bad flavor..." );
    			return false;
    		}
    	}
    	
    	return bAccepted;
    }

    /**
     * Verify the drag action.  Ensure the drop mode is edit, and that we have a correct flavor to proceed.
     * @param dtde the drag event
     * @return true if the drag can be accepted
     */
    private boolean checkDragModeAndFlavor( DropTargetDragEvent dtde )
    {
    	// Same rule as checkDropModeAndFlavor, applied to drag-over events.
    	boolean bAccepted = false;
    	if( ActionControl.WorkMode.EDIT != getWorkMode() ) {
        	DebugLog.log( "not editing..." );
    	}
    	else { //  Now, check if the flavor is proper.  Only specific known supported flavors are OK.
        	bAccepted = checkFlavor( dtde.getCurrentDataFlavors() );
    		if( ! bAccepted ) {
            	DebugLog.log( "bad flavor..." );
    			return false;
    		}
    	}
    	
    	return bAccepted;
    }

    /**
     * Checks whether the given flavors include a CI node or template flavor acceptable in the current state.
     * 
     * @param flavors the offered data flavors
     * @return true if a supported flavor was found 
     */ 
    private boolean checkFlavor(DataFlavor[] flavors)
    {
    	// Before a data model exists either flavor is accepted; in TEMPL mode only templates; in
    	// every other mode either.
    	boolean bAccepted = false;
    	boolean bTemplate = false;
    	boolean bCINode   = false;
        for( DataFlavor flavor : flavors ) {
            if( ServiceModelTree.CITNODE_FLAVOR == flavor ) {
                bCINode = true;
            }
            else if( ServiceModelTree.TEMPLATE_FLAVOR == flavor ) {
        		bTemplate = true;
            }
        }
        if( null == m_graph.getDataModel() ) {
            if( bCINode || bTemplate ) {
            	bAccepted = true;
            }            	
        }        
        else {
		    if( ActionControl.WorkMode.TEMPL == getWorkMode() ) {
				if( bTemplate ) {
					bAccepted = true; 
		    	}
			}
		    else   if( bCINode || bTemplate ) {
	            bAccepted = true;
		    }
        }
        return bAccepted;
    }


    /**
     * Adds the dropped tree nodes to the chart's data model.
     * @param treeNodeList the dropped tree nodes
     * @param dropContext the placement context of the drop
     * @param bMustUndo true ensures UNDO availability
     * @return true if the nodes were added
     */
	private boolean addNodes( List<CITreeNode> treeNodeList, ChartDropContext dropContext, boolean bMustUndo )
	{
		// Refuses, with a message, drops when the root is of class 65535 or the target is a
		// non-root node of class 5. Otherwise it builds CI and association lists and, above the
		// threshold (default 20), asks whether to skip undo tracking: 25 dropped CIs prompt, 20 do
		// not; bMustUndo skips the question. The undo flag is restored when adding fails.
		boolean bRes = false;
		
        long lRootCIID = m_graph.getServiceCiID();
        int iClass = (Integer) getGraph().getNodeByID( lRootCIID, true ).getNodeData().getValueByAttrID(AttributeID.MODEL_CLASS);
        if( 65535 == iClass ) {
        	showCannotModServiceMsg(true);
        	return false;
        }
		if( null != dropContext.dropNode ) {
			if( lRootCIID != dropContext.dropNode.getCiID() ) {
				int iRootClass = dropContext.dropNode.getCiClassID();
			    if( 5 == iRootClass ) {
			    	showCannotModServiceMsg(false);
			    	return false;
			    }
			}
		}
		
        boolean bUsesUNDO = m_graph.isTrackAddsWithUndo();
        try
		{
            ArrayList<CIData> ciDataList = new ArrayList<CIData>();
            ArrayList<FutureAssociation> assocList = new ArrayList<FutureAssociation>();
            
			bRes = prepareDropSelection( treeNodeList, ciDataList, assocList );
			
			if( bRes ) {
				// Coalescing is on while adding and is switched off before every return after this
				// point.
				m_graph.setCoalesce( true );
				
				// ask whether to track large drops with undo
				int iMaxItems = TopoPref.getIntegerPref( 
    			        TopoPref.Item.qry_dnd_undo_thresh
    			        , 5
    			        , 20 );
				if( false == bMustUndo && ciDataList.size() > iMaxItems ) {
					int iChoice = AutoOptionPane.showConfirmDialog( 
	    					TopoPref.Item.qry_dnd_undo
	    			        , Role.EDITOR_SERVICE
	    			        , this
	    			        , TopoResources.getStr("dnd_undo", String.valueOf(ciDataList.size()) )
	    	        	    , TopoResources.getStr("dnd_undo_title")
	    					, JOptionPane.YES_NO_CANCEL_OPTION
	    	                , JOptionPane.QUESTION_MESSAGE
	    	                );
					switch( iChoice )
	    		    {
	    		    	// Yes adds the drop without undo tracking and No tracks it; the flag stays
	    		    	// as set until OBJECTS_ADD_DEL turns tracking back on.
	    		    	case JOptionPane.YES_OPTION: {
	    		    		m_graph.setTrackAddsWithUndo( false );
	    		    		break;
	    		    	}
	    		    	case JOptionPane.NO_OPTION: {
	    		    		m_graph.setTrackAddsWithUndo( true );
	    		    		break;
	    		    	}
	    		    	case JOptionPane.CANCEL_OPTION:
	    		    	case JOptionPane.CLOSED_OPTION: {
	    		    		// Cancelling returns here, so coalescing is switched off first.
	    		    		m_graph.setCoalesce( false );
	    		    		return false;
	    		    	}
	    		    }
				}
				
				bRes = m_graph.getDataModel().addDroppedItems( ciDataList, assocList, dropContext, false );
	    	}
		}
		catch( Exception ex )
		{
			ErrorLog.log( ex.toString() );
		}

		if( false == bRes ) {
			m_graph.setTrackAddsWithUndo( bUsesUNDO ); // restore this property if anything fails
		}
		m_graph.setCoalesce( false );
		return bRes;
	}
	
	/**
	 * 
	 * Let the drop selection tree sort out the CIs and implied relationships.
	 * @param treeNodeList particular tree nodes that had been dragged by the user
	 * @param ciDataList the list (empty) to hold populated CIData objects for later processing on a drop action
	 * @param assocList list to hold associations that need to be created in a second pass
	 * @return true data extraction has succeeded; false otherwise.
	 */
	private boolean prepareDropSelection( List<CITreeNode> treeNodeList, ArrayList<CIData> ciDataList, ArrayList<FutureAssociation> assocList )
	{
		// Parses the dragged selection, dumps it when chart debugging is on, fills both lists only
		// if parsing worked, and disposes the tree in every case.
		boolean bRes = false;
        DropSelectionTree dsTree = new DropSelectionTree( treeNodeList );
        bRes = dsTree.parse();
        if( DebugHelper.isChartDebugOn() ) {
            dsTree.dump();
        }
        if( bRes ) {
        	bRes = dsTree.getDataLists( ciDataList, assocList );
        }
        dsTree.dispose();
        return bRes;
	}

	/**
	 * bTop picks the message for the top-level item rather than for another node.
	 */
	public void showCannotModServiceMsg(boolean bTop)
	{
		WindowUtils.showConfirmDialog( 
				this
				, TopoResources.getStr( bTop ? "cant_alter_top" : "cant_alter_ant" )
	            , TopoResources.getStr("modeler_info_title")
	            , JOptionPane.DEFAULT_OPTION
	            , JOptionPane.INFORMATION_MESSAGE
	            );
	}
}
