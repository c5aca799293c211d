/*
 * Shows alarms in a filterable Swing table tab, fed from one shared, globally cached alarm table
 * model. The first instance constructed becomes the main panel: it alone listens to the shared
 * model, the window bus, the "alarm-filter" preference and "alarm" context requests, and it alone
 * saves the toolbar setting. Other panels register their own client filter on the shared model.
 * Rows flow from a source model through BackEndFilterTableManager (alarm filter plus priority
 * override), ComputedTableModel, CachedTableModel and ClientPreferenceTableManager into a
 * JManagedPreferenceTable. start must run before update, clone or the filter methods, because it
 * creates the filter stage, toolbar, table and filter panel they use.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterPrefListener;
import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterPreference;
import com.rendato.spectrum.app.alarm.client.util.AlarmChangedTableListener;
import com.rendato.spectrum.app.alarm.client.util.AlarmDetailsAction;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.PersistingClonedViewListener;
import com.rendato.spectrum.app.client.jnlp.RestoredClonedViewListener;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.WindowPanelListener;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JManagedPreferenceTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.WindowDisplayedListener;
import com.rendato.spectrum.app.swing.window.WindowInitializedListener;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextListener;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.swing.window.menu.StandardSpectrumApplicationMenu;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.config.ExpressionUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.FilterTableManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TableFilterPreference;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.CachedTableModel;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.audit.AuditUtil;
import com.ca.sam.client.audit.LaunchAuditAction;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

/**
 * Implements many listener interfaces so that one object receives window lifecycle, table
 * selection, mouse, menu item, preference, context-bus and cloned-view persistence callbacks.
 */
public class  JAlarmListPanel extends ServiceStatusTabPanel 
                                  implements ChangeContextListener, ItemListener,
                                             ListSelectionListener, MouseListener,
                                             WindowInitializedListener, 
                                             WindowDisplayedListener,
                                             WindowPanelListener,
                                             AlarmFilterPrefListener,
                                             PreferenceListener,
                                             RestoredClonedViewListener,
                                             PersistingClonedViewListener,
                                             Disposable

{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Key under "alarm-manager" that stores whether the toolbar is visible; start reads it with a
	 * default of true, and only the main panel writes it, in itemStateChanged.
	 */
	private static final String TOOL_BAR_PREF = "alarm-toolbar";

	public static String ATTRIBUTE_NAME = "com.rendato.spectrum.app.alarm.client.group.JAlarmListPanel"; 
	
	/**
	 * Source alarm table for the current node: the table carried in the update context, a cloned
	 * table from AlarmMulticaster, or the shared backEndModel as the fallback.
	 */
	private AttributeTableModel tableModel;
	/**
	 * Context last passed to update; setFilter reads DOMAIN_ID from it when the current node
	 * object is not a model handle.
	 */
	private TabRenderContext updateContext;
	/**
	 * setFilter sets this to true, and setTable clears it once it has selected a row itself;
	 * setTable calls valueChanged(null) only while it is still true, so a programmatic selection
	 * is not published a second time.
	 */
	private boolean fireValueChanged;
	/**
	 * Model handle that setTable tries to select, taken from SELECTED_MH with MODEL_OBJECT as the
	 * fallback.
	 */
	private Object selectedMH;
	/**
	 * Offset that changeContext adds to any typed alarm ID smaller than it.
	 */
	private long alarmDomainID = 0x0010000000000000L;

	/**
	 * Attached to backEndModel by the main panel only; after inserts or whole-table changes it
	 * retries selecting an alarm requested through changeContext that was not yet in the table.
	 */
	private class TableChangeListener extends AlarmChangedTableListener
	{
		TableChangeListener(AttributeTableModel tableModel, AlarmTabRenderContext context)
		{
			super(tableModel, context);
		}
		
		/**
		 * The retry is queued with invokeLater so it runs after the current model event has been
		 * fully delivered and the filtered and displayed models have caught up.
		 */
		private void checkAlarmContextChange()
		{
			if (contextAlarmID != null)
			{
				SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							changeAlarmContext();
						}
					}
				);
			}
		}
		
		/**
		 * The retry is queued before the superclass handles the insert, but because it runs later
		 * on the event thread it still sees the inserted rows.
		 */
		public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList)
		{
			checkAlarmContextChange();
			super.tableRowsInserted(firstRowIndex, lastRowIndex, changedObjectList);
		}
		
        public void tableDataChanged()
        {
			System.out.println("JAlarmListPanel:tableDataChanged");
            super.tableDataChanged();
			checkAlarmContextChange();
        }
        
        public void tableStructureChanged()
        {
            super.tableStructureChanged();
			checkAlarmContextChange();
        }
	}

	/**
	 * Evaluation context used when filtering rows, so filter expressions see the same
	 * context-adjusted priority that the table displays.
	 */
	private static class AlarmEvaluationContext extends TableModelEvaluationContext
	{
		AlarmTabRenderContext arc;
		
		AlarmEvaluationContext(AttributeTableModel atm, AlarmTabRenderContext arc)
		{
			super(atm);
			
			this.arc = arc;
		}
		
		/**
		 * PRIORITY and PRIORITY_VALUE are passed through the render context's context-priority
		 * functions; every other attribute comes back unchanged from the source.
		 */
		public Object getAttrValue(int attrID)
		{
			Object value = super.getAttrValue(attrID);
			
			if (attrID == AlarmAttrID.PRIORITY)
				value = arc.getContextAlarmPriority(value);
			else
			if (attrID == AlarmAttrID.PRIORITY_VALUE)
				value = arc.getContextAlarmPriorityValue(value);
			
			return value;
		}
	}

	/**
	 * Filter stage over the source model. It swaps in AlarmEvaluationContext so filtering uses the
	 * adjusted priorities, and getValueByAttrID applies the same override to the values it
	 * returns.
	 */
	private static class BackEndFilterTableManager extends FilterTableManager
	{
		private static final long serialVersionUID = 1L;
		AlarmTabRenderContext arc;
		
		BackEndFilterTableManager(AttributeTableModel sourceATM,
	                          	  TableModelRenderContext renderContext,
	                          	  AlarmTabRenderContext arc)
		{
			super(sourceATM, renderContext);
			// Replaces the inherited sourceContext so filter expressions evaluated against source
			// rows see the adjusted priority values.
			sourceContext = new AlarmEvaluationContext(sourceATM, arc);
			this.arc = arc;
		}
		
	    public Object getValueByAttrID(int rowIndex, int attrID)
	    {
			Object value = super.getValueByAttrID(rowIndex, attrID);
			
			if (attrID == AlarmAttrID.PRIORITY)
				value = arc.getContextAlarmPriority(value);
			else
			if (attrID == AlarmAttrID.PRIORITY_VALUE)
				value = arc.getContextAlarmPriorityValue(value);
			
			return value;
	    }
	}
	
	/**
	 * Shared by every instance; the first constructor call clears it, so only the instance
	 * constructed first becomes the main panel.
	 */
	private static boolean firstJAlarmListPanel = true;
	
	/**
	 * Created once in start; update changes what it filters with setSourceTableModel instead of
	 * rebuilding the table chain.
	 */
	private FilterTableManager backEndFilterTableModel = null;
	/**
	 * Source model set most recently; update compares it by identity to decide whether the source
	 * changed.
	 */
	private AttributeTableModel previousTableModel = null;
	private JTable displayTable = null;
	/**
	 * True only for the main panel until its window is first displayed. While it is true,
	 * valueChanged ignores selection events; windowDisplayed clears it once it has started the
	 * shared alarm model.
	 */
	private boolean firstTime = true;
	private TableChangeListener tableChangeListener;
	/**
	 * Menu item created by the most recent windowInitialized call; panel open, close and undock
	 * events enable or disable it.
	 */
	private JCheckBoxMenuItem currentToolBarMenu;
	/**
	 * First toolbar menu item created; panelOpening switches currentToolBarMenu back to it.
	 */
	private JCheckBoxMenuItem mainToolBarMenu;
	private AlarmListToolBar toolBar;
    private ClientAlarmTableModel backEndModel;
	private PreferenceManager prefManager;
	private UserSecurityManager userSec;
	private boolean toolBarShowing = true;
	private JLabel filterLabel;
	
	/**
	 * Prefix for the resource keys of the toolbar show/hide menu item and its tooltip.
	 */
	private static String packageName = "com.rendato.spectrum.app.alarm.client.group.";
	/**
	 * Context name sent with fireTabPanelChange for alarm selections, also used as the printable
	 * table name.
	 */
	private static String tabName = "com.rendato.spectrum.app.alarm.client.AlarmsTab";
	
    /**
     * A single message object reused for every double-click broadcast; only its handle changes.
     */
    private ExpandTopologyPathMessage reusableETPMsg = new ExpandTopologyPathMessage();
    
    /**
     * Alarm requested through changeContext that is still waiting to be selected. It is cleared
     * once its row is selected in the displayed table and kept otherwise, so table change events
     * can retry.
     */
    private Object contextAlarmID;
    /**
     * Node whose alarms are shown; it starts as NULL_MODEL_HANDLE so that the first real node
     * passed to update counts as a change.
     */
    private Object currentAlarmTableNodeObj;
    private int currentModelClassID;
    /**
     * Used instead of alarmRenderContext when the filtered table is empty and a model handle is
     * selected, so other views follow the model and not an alarm.
     */
    private ModelTabRenderContext modelRenderContext;
    private AlarmTabRenderContext alarmRenderContext;
    /**
     * clone copies this from the source panel; setTable applies it once and then clears it.
     */
    private String initialSearchInput;
    /**
     * Alarm IDs of the source panel's selected rows, set by clone; setTable maps them back to rows
     * once and then clears them.
     */
    private List initialSelectedRowIDs;
    /**
     * Filter currently applied by this panel; it is never null after start.
     */
    private AlarmFilterPreference filterPref;
    /**
     * For non-main panels, a filter that differs from the main preference and is restored by
     * update; null means the panel follows the main preference.
     */
    private AlarmFilterPreference lastFilterPref;
    private AvailableFiltersPanel availFiltersPanel;
    private boolean isMainJAlarmListPanel = false; 

	/**
	 * Returns the global cached alarm model and builds it the first time. It gathers a fixed set
	 * of required attribute IDs, adds the lists that bus listeners return for
	 * GetAttributeListMessage, stores the union in request scope and constructs the global object.
	 * It returns null if construction fails.
	 */
	public static ClientAlarmTableModel setupAlarmTableModel(ApplicationContext context)
	{
	    ClientAlarmTableModel catm = (ClientAlarmTableModel)context.getCachedContextObject("com.rendato.alarm.ClientAlarmTableModel", "global");
	    
	    if (catm == null)
	    {
	        try
	        {
	            ClientManagedTableModelRenderContext mrc = new ClientManagedTableModelRenderContext();
                AlarmTabRenderContext renderContext = new AlarmTabRenderContext(context, mrc);
                
                // A set, so IDs that appear in both the fixed list and the bus replies are stored
                // once.
                Set<Integer> staticAttrSet = new HashSet<Integer>();
                staticAttrSet.add(new Integer(AlarmAttrID.ALARM_ID));
                staticAttrSet.add(new Integer(AttributeID.MODEL_OBJECT));
                staticAttrSet.add(new Integer(AttributeID.SIGNIFICANT_MH));
                staticAttrSet.add(new Integer(AttributeID.MTYPE_NAME));
                staticAttrSet.add(new Integer(AttributeID.SECURITY_STRING));
                staticAttrSet.add(new Integer(AlarmAttrID.QUEUE));
				staticAttrSet.add(AlarmAttrID.CUSTOMER_IMPACT_LIST);
				staticAttrSet.add(new Integer(AlarmAttrID.DEVICEID));
				staticAttrSet.add(new Integer(AlarmAttrID.MODEL_ELEMENTID));
				staticAttrSet.add(new Integer(AlarmAttrID.UNMANAGED_FLAG));
				staticAttrSet.add(new Integer(AlarmAttrID.IS_EXEMPT));
				staticAttrSet.add(new Integer(AlarmAttrID.CONNECTOR_ID));
				staticAttrSet.add(new Integer(AlarmAttrID.IS_CLEARABLE));
				staticAttrSet.add(new Integer(AlarmAttrID.PENDING_CLEAR_FLAG));

                GetAttributeListMessage message = new GetAttributeListMessage(renderContext);
                // A null reply list is allowed; the loop condition then leaves only the fixed
                // attributes.
                List attrLists = WindowBus.broadcast(null, message);

                for (int i = 0; attrLists != null && i < attrLists.size(); i++)
                    staticAttrSet.addAll((Collection)attrLists.get(i));

                // Stored as a list under "ClientBackEndTableModel.staticAttrIDList" in request
                // scope just before the constructContextObject call that follows.
                context.setObject("ClientBackEndTableModel.staticAttrIDList", "request", new ArrayList<Integer>(staticAttrSet));
                catm = (ClientAlarmTableModel)ContextFactory.constructContextObject("com.rendato.alarm.ClientAlarmTableModel", "global", context);
            }
            catch (ContextException e)
            {
            }
	        catch (Throwable e)
	        {
	            e.printStackTrace();
	        }
	    }
	    
	    return catm;
	}
	
    /**
     * Works in the "alarm-manager" sub-application context. Non-main panels start with firstTime
     * false, so they respond to selection events at once, while the main panel waits for
     * windowDisplayed.
     */
    public JAlarmListPanel(ApplicationContext appContext, String id)
    {
        super(appContext.getSubAppContext("alarm-manager"), id, ServiceStatusItem.LANDSCAPE_SERVICE);

        if (firstJAlarmListPanel)
        {

        	firstJAlarmListPanel = false;
        	isMainJAlarmListPanel = true;
        }
        
        firstTime = isMainJAlarmListPanel;
        
        try
        {
		    // userSec stays null if the lookup fails; the popup then leaves the audit item
		    // disabled.
		    userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager",
			                                                               "global", context);
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
    }
    
	/**
	 * Returns a clone of the stored shared filter, or a new default preference when none is
	 * stored, so callers never receive null.
	 */
	private AlarmFilterPreference getMainFilterPref()
	{
	    AlarmFilterPreference pref = 
	        (AlarmFilterPreference)prefManager.getXmlValueObject("alarm-manager", "alarm-filter", null); 
	    return pref != null ? (AlarmFilterPreference)pref.clone() : new AlarmFilterPreference();
	}
	
    /**
     * Builds the render contexts, loads preferences, gets the shared model and assembles the table
     * chain, toolbar, filter panel and popup. Listeners go on last, and only for the main panel,
     * because the shared model is expected to have its other listeners by then.
     */
    public void start(ApplicationContext appContext)
	{
        ClientManagedTableModelRenderContext managedRenderContext = 
        	new ClientManagedTableModelRenderContext();
        alarmRenderContext = new AlarmTabRenderContext(context, managedRenderContext);
        modelRenderContext = new ModelTabRenderContext(context);
        modelRenderContext.setContextName("com.rendato.spectrum.app.topo.client.TopologyListTab");
		// Alarm rows are the initial render context; update and valueChanged switch between this
		// and modelRenderContext.
		renderContext = alarmRenderContext;
		TableConfig tableConfig = null;
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

        try
        {
            prefManager = 
            	(PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", context);
            
            // A filter that was already assigned, such as the copy set by clone, is kept;
            // otherwise the main preference is used.
            if (filterPref == null)
                filterPref = getMainFilterPref();
            filterPref.setPreferenceManager(prefManager);
            
            toolBarShowing = prefManager.getBoolean("alarm-manager", TOOL_BAR_PREF, true);
        
            TableConfigFactory tableConfigFactory = (TableConfigFactory)
				ContextFactory.constructContextObject("com.rendato.util.table.config.tableConfigFactory",
						"sub-application", context);
			tableConfig = tableConfigFactory.newInstance("alarm-table-config", pc,
				context);

            //Set up the shared ClientAlarmTableModel with the baseline set of
            //attributes required by this UI.
            backEndModel = setupAlarmTableModel(context);
        } 
        catch(ContextException e)
        {
			e.printStackTrace();
        }
        
        // The listener gets its own AlarmTabRenderContext, separate from alarmRenderContext.
        tableChangeListener = new TableChangeListener(backEndModel,
			new AlarmTabRenderContext(context, managedRenderContext));
       
		new Dimension(500,550);
		List columnConfigList = tableConfig.getColumnList();
		ManagedTableModel managedTableModel = null;

        try
        {   
	        //Create an initial intermediate TableModel to use for construction of the ManagedTableModel upon
	        //which the view (JTable) is built.
	        
	        AttributeTableModel intialBackEndModel = 
	        	new DefaultAttributeTableModel(new ArrayList(), new ArrayList());
	        // An empty placeholder source, so the first update with a real table or node takes the
	        // "source changed" branch.
	        previousTableModel = intialBackEndModel;
	    	backEndFilterTableModel =
				new BackEndFilterTableManager(	intialBackEndModel,
												new ClientTableModelRenderContext(),
												alarmRenderContext);
	    	currentAlarmTableNodeObj = CsModelHandle.NULL_MODEL_HANDLE;
	        // Used as the default class ID until update supplies MODEL_CLASS; update falls back to
	        // the same value.
	        currentModelClassID = 5;	// pick a type

	        // Filters the placeholder with the filter built from the current preference, so the
	        // chain is consistent before any update.
	        backEndFilterTableModel.setFilter(AlarmFilterUtils.getAlarmFilter(currentModelClassID, filterPref));
	        
			ComputedTableModel computedTableModel = new ComputedTableModel(backEndFilterTableModel, 
				columnConfigList,
				new ClientTableModelRenderContext());

			context.getParameter("user.name", "global");
			CachedTableModel cacheTableModel = new CachedTableModel(computedTableModel);
			ClientPreferenceTableManager prefTM = new ClientPreferenceTableManager(cacheTableModel, 
				tableConfig, managedRenderContext, context);
			managedTableModel = prefTM;

			// If the user has saved column preferences, the shared model is also asked for the
			// attributes those columns need.
			TableColumnPreference colPref = prefTM.getColumnPreference();
			
			if(colPref != null)
			{
				List attrList = tableConfig.getAttributeList(colPref);
			
				if(attrList != null)
					backEndModel.addAttributes(attrList);
			}
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }

        JManagedPreferenceTable mpt =
			new JManagedPreferenceTable(managedTableModel, tableConfig, context);
		
        toolBar = new AlarmListToolBar(context, managedTableModel, 
        	backEndModel, this);

        toolBar.setAlignmentX(0.0f);
        
        // Add table exporter button to toolbar, just before its last component
        toolBar.add(new TableExportButton(mpt), toolBar.getComponentCount()-1);
                
		// When the saved preference hides the toolbar it is left out here; itemStateChanged adds
		// it back at index 0.
		if (toolBarShowing)
            add(toolBar);

        mpt.setPrintableName(tabName);
        displayTable = mpt;
		displayTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		displayTable.setAlignmentX(0.0f);
		displayTable.addMouseListener(this);

		mpt.setWindowContextFocusable(true);
		// When the table gets focus back with rows selected, the current render context is
		// rebroadcast so other views follow this table again.
		displayTable.addFocusListener(new FocusListener()
		{
		    public void focusGained(FocusEvent e)
		    {
		        int selectedRowCount = displayTable.getSelectedRowCount();
		        
                if (selectedRowCount > 0)
                {
    				changedMessage.setContext(renderContext);
    				changedMessage.setContextComponent(mpt);
    				WindowBus.broadcast(JAlarmListPanel.this, changedMessage);
                }
		    }
		    
		    public void focusLost(FocusEvent e) { }
		});

		JScrollPane scrollPane = new JPreferenceScrollPane(displayTable);
		scrollPane.setAlignmentX(0.0f);
		
		Dimension alarmTableDim = displayTable.getPreferredScrollableViewportSize();
		setPreferredSize(alarmTableDim);
		
		//filter label and "checkbox combo"
        JPanel filterPanel = new JPanel(new GridLayout(1, 2));
        filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        filterLabel = new JLabel("");
        setFilterLabel(filterPref);
        filterPanel.add(filterLabel);
        availFiltersPanel = new AvailableFiltersPanel(prefManager, this, filterPref);
        filterPanel.add(availFiltersPanel);
        Dimension lps = filterLabel.getPreferredSize();
        Dimension fps = availFiltersPanel.getPreferredSize();
        filterPanel.setMaximumSize(
                new Dimension(Integer.MAX_VALUE, Math.max(lps.height, fps.height)));
        filterPanel.setAlignmentX(0.0f);
        add(filterPanel);
        
		add(scrollPane);
		// This panel is added as a selection listener before the toolbar, so it hears each
		// selection change before the toolbar does.
		displayTable.getSelectionModel().addListSelectionListener(this);
        displayTable.getSelectionModel().addListSelectionListener(toolBar);
		toolBar.addFocusableComponent(displayTable);

		@SuppressWarnings("unused")
		JTablePopupMenu popupMenu = new JTablePopupMenu(displayTable) {
			// A single-row popup is built as a one-row range, so both cases share one menu.
			protected JPopupMenu createSingleSelectionPopup(int row) {
				return createMultiSelectionPopup(row, row);
			}
			protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow) {
				JPopupMenu popup = new JPopupMenu();
				// renderContext is read when the popup is built, so the items act on the rows
				// selected at that moment.
				WindowUtils.addStandardPopupItems(popup, displayTable, renderContext);
				toolBar.addToPopupMenu(popup);
				AlarmDetailsAction aAction = 
				    new AlarmDetailsAction(renderContext, 
				                           "com.rendato.spectrum.app.alarm.client.AlarmsTab");
				aAction.setCompID(renderContext.getAttrValue(AlarmAttrID.ALARM_ID));
				popup.add(new JMenuItem(aAction));
				
                popup.addSeparator();
                
				// Enable the audit menu item only if the user has at least audit-read privilege
				// and the alarm id is available to determine the source object id.
				SearchTabRenderContext strc = null;
				boolean bEnableAudit = false;
				Object alarmID = 
					renderContext.getAttrValue(AlarmAttrID.ALARM_ID);
				
				try
				{
					if (null != alarmID)
					{
						// The alarm ID is wrapped as a model handle to scope the audit search.
						CsModelHandle handle = new CsModelHandle (((Long)alarmID).longValue()) ;
						strc = AuditUtil.createAuditSearchContext( context,
													   handle,
													   AuditUtil.VIEW_TYPE.FULL_VIEW,
													   Integer.valueOf(0));
						// Audit is enabled only when an alarm ID exists, the search context was
						// built without an exception and the user holds "audit-read"; if anything
						// throws, it stays false.
						bEnableAudit = (userSec != null) &&
													 userSec.hasPrivilege("audit","audit-read");
					}
				}
				catch (Exception ex)
				{
				    ErrorLog.logExceptionWithStack(ex);
				}
				JMenuItem auditResourceItem = null;
				// The audit item is always added and is only disabled when audit is not allowed.
				auditResourceItem = new JMenuItem(new LaunchAuditAction(null,null,strc,
												true, AuditUtil.VIEW_TYPE.FULL_VIEW));
				auditResourceItem.setEnabled(bEnableAudit);
				popup.add(auditResourceItem);
					
				popup.addSeparator();
				popup.add(new JumpToLocationMenu(displayTable,
					(CsModelHandle)renderContext.getAttrValue(AttributeID.SIGNIFICANT_MH)));
					
				ComponentDetailsAction action = new ComponentDetailsAction(renderContext.getApplicationContext(),
					null, "com.rendato.spectrum.app.topo.client.TopologyListTab");
				action.setCompID(renderContext.getAttrValue(AttributeID.SELECTED_MH));
			
				// Component details is disabled only when the flag is true; a null or false flag
				// leaves it enabled.
				Boolean unManaged = (Boolean)renderContext.getAttrValue(AlarmAttrID.UNMANAGED_FLAG);		
				if (unManaged!= null)
				{
					if(unManaged.booleanValue())
							action.setEnabled(false);
				}
				popup.add(new JMenuItem(action));
				
				return popup;
			}
		};
	
		// Only the main panel receives shared model changes, global bus messages such as "alarm"
		// context requests, and changes to the stored filter preference.
		if (isMainJAlarmListPanel)
		{	
			//Add our table model listener after all other listeners have been added to the
			//back end table model via their individual start(...) methods
			
			backEndModel.addTableModelListener(tableChangeListener);
	        WindowBus bus = WindowBus.getBus(null);
	        bus.registerMessageListener(this);
			prefManager.addPreferenceListener("alarm-manager", "alarm-filter", this);
		}
	}
    
    /**
     * The clone gets the source's search text, its own copy of the filter, and the selected rows
     * recorded as alarm IDs, for setTable to apply. Its lastFilterPref is set to the source's
     * filter so that update restores it.
     */
    public Object clone()
    {
        JAlarmListPanel newPanel = (JAlarmListPanel)super.clone();
        newPanel.initialSearchInput = toolBar.getSearchInput();
        newPanel.filterPref = (AlarmFilterPreference)filterPref.clone();
        newPanel.lastFilterPref = filterPref;
        newPanel.availFiltersPanel.setCurrentFilter(newPanel.filterPref);

        // An empty search string becomes null, so setTable skips setting it.
        if (newPanel.initialSearchInput == null || newPanel.initialSearchInput.length() == 0)
            newPanel.initialSearchInput = null;
        
        int[] selectedRows = displayTable.getSelectedRows();
        
        if (selectedRows != null && selectedRows.length > 0)
        {
            AttributeTableModel atm = (AttributeTableModel)displayTable.getModel();
            newPanel.initialSelectedRowIDs = new ArrayList(selectedRows.length);
            
            for (int i = 0; i < selectedRows.length; i++)
                newPanel.initialSelectedRowIDs.add(atm.getValueByAttrID(selectedRows[i], AlarmAttrID.ALARM_ID));
        }

        return newPanel;
    }
    
    boolean isMainPanel()
    {
        return isMainJAlarmListPanel;
    }
    
    AlarmFilterPreference getFilterPref()
    {
        return filterPref;
    }
    
    /**
     * Applies a filter change to the shared model, the filter stage, the label and the chooser. A
     * non-main panel forgets its own filter when the filter string equals the main one: if the
     * main filter is "A", choosing "A" sets lastFilterPref to null and choosing "B" stores B.
     */
    public void alarmFilterChanged(AlarmFilterPreference filterPref)
    {
        this.filterPref = filterPref;

        if (!isMainPanel())
        {
        	if (filterPref.getFilterString().equals(getMainFilterPref().getFilterString()))
        	    lastFilterPref = null;
        	else	
        	    lastFilterPref = filterPref;        
        }
		
		// The main panel registers its filter with a null owner; any other panel registers under
		// itself, so its filter can be removed later.
		backEndModel.setClientFilter(isMainPanel() ? null : this, filterPref.getFilterString());
        backEndFilterTableModel.setFilter(AlarmFilterUtils.getAlarmFilter(currentModelClassID, filterPref));
		setFilterLabel(filterPref);
		availFiltersPanel.setCurrentFilter(filterPref);
    }

    public boolean requestFocusInWindow()
    {
        return displayTable.requestFocusInWindow();
    }
    
    /**
     * Resolves the resource key for an attribute. Five IDs have fixed keys. Otherwise it uses the
     * name of the first column config, in map order, whose attribute set contains the ID, then the
     * configured attribute name, and "" if nothing matches.
     */
    private String getAttrIDStr(Number attrID, Map configMap) throws Throwable
    {
        String s = null;
        
        if (attrID.intValue() == AlarmAttrID.ACKNOWLEDGED)
            s = "com.rendato.spectrum.app.alarm.client.render.AcknowledgeColumn";
        else
        if (attrID.intValue() == AlarmAttrID.IS_EXEMPT)
            s = "com.rendato.spectrum.app.alarm.client.render.ExemptColumn";
        else
        if (attrID.intValue() == AttributeID.MTYPE_HANDLE)
            s = "com.rendato.spectrum.app.util.render.ModelTypeColumn";
        else
        if (attrID.intValue() == AlarmAttrID.PRIMARY_ALARM)
            s = "com.rendato.spectrum.app.alarm.client.group.JAlarmListPanel.primsec";
        else
        if (attrID.intValue() == AttributeID.MODEL_CLASS)
            s = "com.rendato.spectrum.app.util.render.ModelClassColumn";
        else
        {
	        Iterator i = configMap.values().iterator();
	        
	        while (i.hasNext())
	        {
	            ColumnConfig c = (ColumnConfig)i.next();
	            if (c == null) continue;
	            
	            Set attrSet = c.getAttributeSet();
	            
	            // contains uses equals, so attrID must be the same Number class as the set's
	            // elements to match.
	            if (attrSet != null && attrSet.contains(attrID))
	            {
                    s = c.getName();
                    break;
	            }
	        }
	        
	        if (s == null)
	        {
                AttributeConfig attrConfig = 
                    (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig",
                        "application", renderContext.getApplicationContext());
                s = attrConfig.getAttributeName(attrID.intValue());
            }
        }
        
        return s != null ? s : "";
    }
    
    /**
     * Builds the "filtered by" label from the union of attribute IDs used in the preference's
     * filter expression and in the filter stage's table filter, joined with ", " in set order. A
     * null preference, no attributes or an exception gives an empty list.
     */
    private void setFilterLabel(AlarmFilterPreference pref)
    {
		String filterStr = null;
		
		if (pref != null)
		{
		    try
		    {
                String xmlFilter = pref.getFilterString();
                AttributeFilterParser parser = new AttributeFilterParser(xmlFilter, null);
                ExpressionNodeAttrFilterExtractor extractor = new ExpressionNodeAttrFilterExtractor(parser,
                                                                                                    renderContext.getApplicationContext());
                Set filterAttrIDSet = new HashSet();
    
    			ExpressionNode filter = extractor.extract();
    			
    			if (filter != null)
    			{
    			    Collection al = ExpressionUtils.getAttributeSet(filter);
    			    if (al != null) filterAttrIDSet.addAll(al);
    			}
    			
    			// The filter stage may hold its own table filter preference; attributes it uses
    			// are listed as well.
    			TableFilterPreference tfp = backEndFilterTableModel.getFilterPreference();
    			
    			if (tfp != null && (filter = tfp.getFilter()) != null)
    			{
			        Collection al = ExpressionUtils.getAttributeSet(filter);
			        if (al != null) filterAttrIDSet.addAll(al);
    			}
    			
    			if (filterAttrIDSet.size() > 0)
    			{
                    Map configMap = AlarmFormatter.getColumnConfigMap(renderContext, true); 
                    StringBuffer buf = new StringBuffer(100);

                    Iterator iter = filterAttrIDSet.iterator();
                    
                    // i only decides where separators go: for IDs a and b the text is "nameA,
                    // nameB".
                    for (int i = 0; iter.hasNext(); i++)
                    {
                        Number attrID = (Number)iter.next();

                        if (i > 0) buf.append(", ");
                        buf.append(ResourceManager.getString(getAttrIDStr(attrID, configMap), null)); 
                    }
                    filterStr = buf.toString();
    			}
		    }
	        catch (Throwable e)
	        {
	            e.printStackTrace();
	        }
		}
        
        if (filterStr == null)
            filterStr = "";
		
		filterLabel.setText(ResourceManager.formatString(JAlarmListPanel.class, "filteredBy", new Object[] { filterStr }, null));
    }
    
	/**
	 * On the main panel's first display this starts the shared alarm model and clears firstTime,
	 * so selection events are handled from then on; later displays and other panels do nothing.
	 */
	public void windowDisplayed(Window w)
	{
        if( firstTime )
        {
            firstTime = false;
            

            {
                try
                {
                    ContextFactory.startContextObject("com.rendato.alarm.ClientAlarmTableModel", 
                                                      "global", context);
                }
                catch (ContextException e)
                {
                    e.printStackTrace();
                }
            }
		}
	}
    
    /**
     * Switches the panel to a new node. The node is FOLDER_OBJECT, else SELECTED_MH, else
     * MODEL_OBJECT. If the source and node are unchanged, only the context is refreshed. Otherwise
     * the filter and source are reset, either at once or, for cloned panels or nodes without a
     * table, after a cloned table is fetched asynchronously.
     */
    public void update(TabRenderContext newContext)
    {
        updateContext = newContext;

        Number modelClass = (Number)newContext.getAttrValue(AttributeID.MODEL_CLASS);
        // With no MODEL_CLASS the value falls back to 5, the same value start uses.
        currentModelClassID = modelClass != null ? modelClass.intValue() : 5;   // pick a type
        
        Object alarmTable = newContext.getAttrValue(AttributeID.ALARM_TABLE);
        tableModel = alarmTable instanceof AttributeTableModel ? (AttributeTableModel)alarmTable : null;
        renderContext = alarmRenderContext;
        fireValueChanged = false;

        Object newAlarmTableNodeObj = newContext.getAttrValue(
            AttributeID.FOLDER_OBJECT);
            
        if (newAlarmTableNodeObj == null)
        	newAlarmTableNodeObj = newContext.getAttrValue(AttributeID.SELECTED_MH);
        	
        if (newAlarmTableNodeObj == null)
        	newAlarmTableNodeObj = newContext.getAttrValue(AttributeID.MODEL_OBJECT);
        	
        selectedMH = newContext.getAttrValue(AttributeID.SELECTED_MH);
        
        if (selectedMH == null)
        	selectedMH = newContext.getAttrValue(AttributeID.MODEL_OBJECT);
        
        // Published in session scope for other alarm components; clear resets it to null.
        context.setObject("alarm.CONTAINER_SERVICE_ID", "session", newContext.getAttrValue(AttributeID.CONTAINER_SERVICE));
        
        // Non-main panels reapply their own remembered filter, or else the current main filter,
        // each time they are updated.
        if (!isMainPanel())
        {
            filterPref = lastFilterPref;
            
            if (filterPref == null)
                filterPref = getMainFilterPref();
                
        	backEndModel.setClientFilter(this, filterPref.getFilterString());
        	setFilterLabel(filterPref);
        	availFiltersPanel.setCurrentFilter(filterPref);
        }	

        if (tableModel != null || newAlarmTableNodeObj != null)
        {
			// The source table is compared by identity and the node with equals; a null node
			// counts as unchanged.
			if ((tableModel == previousTableModel) && 
				(newAlarmTableNodeObj == null || newAlarmTableNodeObj.equals(currentAlarmTableNodeObj)))
            {
                // When the filter leaves no rows and a model is selected, the tab shows that
                // model's context and the toolbar is disabled.
                if (backEndFilterTableModel.getFilteredRowCount() == 0 &&
                    selectedMH instanceof CsModelHandle)
                {
        	       	setRenderContext((CsModelHandle)selectedMH, newContext);
                	renderContext = modelRenderContext;
                	fireTabPanelChange(modelRenderContext, modelRenderContext.getContextName());
                	toolBar.disableAll();
                }

                changeWindowContext((WindowContextComponent)displayTable, renderContext);
            }
            else
            {
                previousTableModel = tableModel;
                modelRenderContext.setContext(null);
                toolBar.clearSearchInput();
                currentAlarmTableNodeObj = newAlarmTableNodeObj;

                // The early return skips the setTable below, because the queued task calls
                // setFilter and setTable itself once the cloned table is there.
                if ((tableModel == null || isCloned()) && currentAlarmTableNodeObj != null)
                {
					SwingUtilities.invokeLater
					(
						new Runnable()
						{
							public void run()
							{
								// get an alarm table for this node from the multicaster
								tableModel = AlarmMulticaster.getClonedAlarmTableModel
											 (
											 	currentAlarmTableNodeObj, 
											 	context
											 );
								setFilter();
								setTable();
							}
						}
					);
					return;
                }

				if (tableModel == null)
				{
					tableModel = backEndModel;
				}
				 
				setFilter();
            }
        }
        
       	setTable();
    }

    /**
     * Installs the filter for the current class ID, updates the status border with the node's
     * domain ID (from the handle, else DOMAIN_ID from the last context, else 0) and points the
     * filter stage at tableModel. It then switches to the model context if nothing remains,
     * retries any pending alarm request and sets fireValueChanged.
     */
    private void setFilter()
    {
		if (currentAlarmTableNodeObj instanceof CsModelHandle)
        {
            backEndFilterTableModel.setFilterNoInit(AlarmFilterUtils.getAlarmFilter(currentModelClassID, filterPref));
            long currentDomainID = ((CsModelHandle)currentAlarmTableNodeObj).getModelDomainID();
            setStatusBorder(currentDomainID);
        }
		else
		{
                     backEndFilterTableModel.setFilterNoInit(AlarmFilterUtils.getAlarmFilter(currentModelClassID, filterPref));
                     long currentDomainID = 0L;
                     Number domainID = (Number)updateContext.getAttrValue(AttributeID.DOMAIN_ID);
                     
                     if (domainID != null)
                        currentDomainID = domainID.longValue();
                     
                     setStatusBorder(currentDomainID);
		}
        
        // The filter is installed before the new source is attached, so rows from the new source
        // go through the new filter.
        backEndFilterTableModel.setSourceTableModel(tableModel);
                
        if (backEndFilterTableModel.getFilteredRowCount() == 0 &&
            selectedMH instanceof CsModelHandle)
        {
            setRenderContext((CsModelHandle)selectedMH, updateContext);
            renderContext = modelRenderContext;
            fireTabPanelChange(modelRenderContext, modelRenderContext.getContextName());
            toolBar.disableAll();
        }
        
        changeAlarmContext();
		fireValueChanged = true;
	}
    
    /**
     * Applies the cloned search text once, then selects the row whose MODEL_OBJECT equals
     * selectedMH. Only when that row is found are the selected IDs from clone applied. For IDs
     * that map to rows 3, -1 and 7, rows 3 and 7 are selected and the view scrolls to 7.
     */
    private void setTable()
    {
        if (initialSearchInput != null)
        {
            toolBar.setSearchInput(initialSearchInput);
            initialSearchInput = null;
        }

        boolean foundSelectedMH = false;
        
        if (selectedMH != null)
		{
			ListSelectionModel lsm = displayTable.getSelectionModel();
			AttributeTableModel atm = (AttributeTableModel)displayTable.getModel();
			
			for (int i = 0; i < atm.getRowCount(); i++)
			{
				CsModelHandle alarmMH = (CsModelHandle)atm.getValueByAttrID(i, AttributeID.MODEL_OBJECT);
			
				if (alarmMH != null && alarmMH.equals(selectedMH))
				{
					// Wrapping the change in setValueIsAdjusting makes listeners act on the final
					// selection once and not on the intermediate clear.
					lsm.setValueIsAdjusting(true);
					lsm.clearSelection();
					lsm.addSelectionInterval(i, i);
					lsm.setValueIsAdjusting(false);
					displayTable.scrollRectToVisible(displayTable.getCellRect(i, 0, false));
					foundSelectedMH = true;
					fireValueChanged = false;
					break;
				}
			}
		}

        if (foundSelectedMH && initialSelectedRowIDs != null)
        {
			fireValueChanged = false;
        	ListSelectionModel lsm = displayTable.getSelectionModel();
        	lsm.setValueIsAdjusting(true);
			lsm.clearSelection();
			// Starts at 0, so if none of the IDs are found the view scrolls to the first row.
			int lastSelectedRow = 0;
			
			AttributeTableModel atm = (AttributeTableModel)displayTable.getModel();
			
        	for (int i = 0; i < initialSelectedRowIDs.size(); i++)
        	{
			    int row = atm.getRowById(initialSelectedRowIDs.get(i));
        		
        		if (row >= 0)
        		{
					lsm.addSelectionInterval(row, row);
			            		
	            	if (row > lastSelectedRow)
	            	    lastSelectedRow = row;
        		}
        	}
        	
	        lsm.setValueIsAdjusting(false);
	        displayTable.scrollRectToVisible(displayTable.getCellRect(lastSelectedRow, 0, false));
        	
        	initialSelectedRowIDs = null;
        }
		
		// When no row was matched, the current selection is published explicitly; valueChanged
		// accepts the null event.
		if (fireValueChanged)
			valueChanged((ListSelectionEvent)null);
    }
    
	/**
	 * Only the handle is used; newContext has no effect.
	 */
	private void setRenderContext(CsModelHandle mh, TabRenderContext newContext)
	{
	    modelRenderContext.setContext(mh, null);
	}
	
    /**
     * A non-main panel that follows the main filter drops its client filter, while one with its
     * own filter keeps it for the next update. The model context and the session container service
     * are then cleared.
     */
    public void clear()
    {
        if (!isMainPanel() && lastFilterPref == null)
            backEndModel.removeClientFilter(this);
        
        modelRenderContext.setContext(null);
		context.setObject("alarm.CONTAINER_SERVICE_ID", "session", null);
    }
    
    /**
     * Removes this panel's client filter, tears the panel down, then detaches and disposes the
     * displayed model captured beforehand. displayTable is null afterwards, so no method that uses
     * it may be called after dispose.
     */
    public void dispose()
    {
        backEndModel.removeClientFilter(this);
        AttributeTableModel atm = (AttributeTableModel)displayTable.getModel();
        Disposer.defaultDispose(this);

        if (atm != null)
        {
            atm.removeTableModelListener(displayTable);
            atm.dispose();
        }
        
        displayTable = null;
        availFiltersPanel = null;
    }
    
	/**
	 * Asks bus listeners to expand to the handle; a null handle sends nothing.
	 */
	private void expandTreePath(CsModelHandle mh)
	{
		if (mh != null)
		{
  			reusableETPMsg.setHandle(mh);
  			WindowBus.broadcast(this, reusableETPMsg);
		}
	}
    
    /**
     * A double click expands the tree to the selected alarm's significant model; single clicks are
     * ignored.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2)
        {
            int i = displayTable.getSelectedRow();
            AttributeTableModel atm = (AttributeTableModel)displayTable.getModel();
            CsModelHandle mh = (CsModelHandle)atm.getValueByAttrID(i, AttributeID.SIGNIFICANT_MH);
			expandTreePath(mh);
        }
    }
    
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }

    /**
     * Publishes the selected alarm rows. Events are ignored while firstTime is true or while the
     * selection is still adjusting; the null event from setTable is accepted. With no rows
     * selected the alarm context keeps its previous content, but the window context is still
     * updated.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (!firstTime && (e == null || !e.getValueIsAdjusting()))
        {
			renderContext = alarmRenderContext;

			{
				int selected_row_count = displayTable.getSelectedRowCount();
	
				switch(selected_row_count)
				{
					case 0:
						break;
					case 1:
						((AlarmTabRenderContext) renderContext).setContext((AttributeTableModel)displayTable.getModel(), displayTable.getSelectedRows());
						fireTabPanelChange(renderContext, tabName);
						break;
					default:
						((AlarmTabRenderContext) renderContext).setContext((AttributeTableModel)displayTable.getModel(), displayTable.getSelectedRows());
						fireTabPanelChange(renderContext, tabName);
						break;
				}
            }

            changeWindowContext((WindowContextComponent)displayTable, renderContext);
        }
    }
    
	/**
	 * If the window uses the standard menu, adds a toolbar check item reflecting toolBarShowing;
	 * the first item created is kept as mainToolBarMenu. The panel then registers with this
	 * window's bus.
	 */
	public void windowInitialized(Window w)
	{
        JMenuBar mb = WindowUtils.getMenuBar(w);
        
        if (mb instanceof StandardSpectrumApplicationMenu)
        {
            JMenu showHideToolbarsMenu = ((StandardSpectrumApplicationMenu) mb).getShowHideToolbarsMenu();
            JCheckBoxMenuItem toolBarMenu =
				new JCheckBoxMenuItem(ResourceManager.getMenuString(packageName+"ToolBar", null), toolBarShowing);
			toolBarMenu.getAccessibleContext().setAccessibleDescription(ResourceManager.getString(packageName+"ToolBarTT", null));
			toolBarMenu.addItemListener(this);
			toolBarMenu.setMnemonic(ResourceManager.getHotKey(packageName+"ToolBar", null));
            showHideToolbarsMenu.add(toolBarMenu);
			
			if (mainToolBarMenu == null)
				mainToolBarMenu = toolBarMenu;

			currentToolBarMenu = toolBarMenu;
        }    

        WindowBus bus = WindowBus.getBus(this);
        bus.registerMessageListener(this);
    }
    
    /**
     * Hiding the toolbar clears its search input before removing it; showing it puts it back at
     * index 0, above the filter row. validate lays out the panel again at once.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.DESELECTED)
		{
			toolBarShowing = false;
			toolBar.clearSearchInput();
			remove(toolBar);
			validate();
		}
		else
		{
			toolBarShowing = true;
			add(toolBar, 0);
			validate();
		}        
        
		// Only the main panel saves the visibility preference, so clones do not change the stored
		// default.
		if (isMainJAlarmListPanel)
		{
	    	prefManager.setBoolean("alarm-manager", TOOL_BAR_PREF, toolBarShowing);
			prefManager.saveUserPreferencesAsync("alarm-manager", TOOL_BAR_PREF);
		}
    }

    /**
     * Switches back to the main menu item and syncs it with this panel's state; setSelected fires
     * an item event only when the checked state actually changes.
     */
    public void panelOpening(Container ancestor)
    {
        if (currentToolBarMenu != null)
        {
			currentToolBarMenu = mainToolBarMenu;
			currentToolBarMenu.setEnabled(true);
			currentToolBarMenu.setSelected(toolBarShowing);
        }
    }

    public void panelClosing(Container ancestor)
    {
        if (currentToolBarMenu != null)
            currentToolBarMenu.setEnabled(false);
    }

    public void panelUndocking(Container ancestor)
    {
        if (currentToolBarMenu != null)
            currentToolBarMenu.setEnabled(false);
    }
    
    /**
     * Selects the pending alarm if it can. It is looked up in the shared model: if found, its ID
     * is normalised from the model, and the explorer is told about its significant model when the
     * unmanaged flag is explicitly false. It is then looked up in the displayed model; only if it
     * is there after filtering is it selected and the request cleared.
     */
    private void changeAlarmContext()
    {
        if (contextAlarmID != null && backEndModel != null)
        {
            int row = -1;
            
   			// IDs that are not Serializable are never looked up, so they stay pending without
   			// being selected.
   			if (contextAlarmID instanceof Serializable)
   				row = backEndModel.getRowById(contextAlarmID);
				
            if (row >= 0)
            {
				contextAlarmID = backEndModel.getAlarmIDAt(row);
	            CsModelHandle contextMH = (CsModelHandle)backEndModel.getValueByAttrID(row, AttributeID.SIGNIFICANT_MH);
	            AttributeTableModel atm = (AttributeTableModel)displayTable.getModel();

	            Boolean unmanaged = (Boolean)backEndModel.getValueByAttrID(row,AlarmAttrID.UNMANAGED_FLAG);
	            if (Boolean.FALSE.equals(unmanaged)){
	            	WindowBus.broadcast(null, new ChangeContextMessage("explorer",
	                                    contextMH));
	            }

                int displayRow = atm.getRowById(contextAlarmID);

                if (displayRow >= 0)
                {
				displayTable.setRowSelectionInterval(displayRow, displayRow);
				displayTable.scrollRectToVisible(displayTable.getCellRect(displayRow, 0, false));
		
                    contextAlarmID = null;
                }
            }
        }
    }

    /**
     * Only the main panel handles "alarm" requests and returns TRUE to claim them. A string is
     * parsed with Long.decode, which accepts decimal, hex ("0x1F", "#1F") and octal ("010" is 8).
     * Other Serializable objects are used as given. An empty or unparsable string shows an error
     * dialog.
     */
    public Boolean changeContext(String name, Object context)
    {
        Boolean result = Boolean.FALSE;
        
        if (isMainJAlarmListPanel && "alarm".equals(name))
        {
            result = Boolean.TRUE;
            contextAlarmID = null;
            selectThisTab();
            
            if (context instanceof String)
            {
                String idStr = (String)context;
                System.out.println("idStr: " + idStr);
                
                if (idStr.length() > 0)
                {
                    try
                    {
                        long inAlarmID = Long.decode(idStr).longValue();
                        // Values below the offset are moved up by it: "5" becomes 5 +
                        // 4503599627370496 = 4503599627370501, while values already at or above
                        // the offset stay unchanged.
                        if (inAlarmID < alarmDomainID) {
                        	inAlarmID += alarmDomainID;
                        	System.out.println("Updated alarm ID: "  + inAlarmID);
                        	
                        }
                        contextAlarmID = new Long(inAlarmID);
                    }
                    catch (Throwable e)
                    {
                        contextAlarmID = null;
                        WindowUtils.showMessageDialog(SwingUtilities.getWindowAncestor(this), 
                            ResourceManager.formatString(JAlarmListPanel.class, "invContext", new Object[] { idStr }),
                            "", JOptionPane.ERROR_MESSAGE);
                    }
                }
                else
                    WindowUtils.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                        ResourceManager.getString(JAlarmListPanel.class, "noAlarmID", null), "",
                        JOptionPane.ERROR_MESSAGE);
            }
            else
            if (context instanceof Serializable)
            {
                contextAlarmID = context;
            }
            
            changeAlarmContext();
        }
            
        return result;
    }
    
    /**
     * Reacts only to the shared "alarm-filter" preference of "alarm-manager", rereading it from
     * the manager that sent the event and passing the returned object straight to
     * alarmFilterChanged.
     */
    public void valueChanged(PreferenceEvent e) 
    {
        if ("alarm-manager".equals(e.getAppName()) &&
		    "alarm-filter".equals(e.getPreferenceName()))
		{
		    PreferenceManager prefManager = e.getSource();
            AlarmFilterPreference filterPref = 
                (AlarmFilterPreference)prefManager.getXmlValueObject("alarm-manager", "alarm-filter", null);
            alarmFilterChanged(filterPref);
		}
    }

    /**
     * Saves the current filter under an "alarm-filter" child, which restoredView reads back.
     */
    public void persistingView(Element viewElement)
    {
        Element e = new Element("alarm-filter");
        e.addContent(filterPref.toXml());
        viewElement.addContent(e);
    }

    /**
     * Rebuilds the filter from the first child of "alarm-filter", gives it the preference manager
     * and applies it later on the event thread through the same path as a user filter change; a
     * view without that element keeps its current filter.
     */
    public void restoredView(Element viewElement)
    {
        Element e = viewElement.getChild("alarm-filter");
    
        if (e != null)
        {
            AlarmFilterPreference pref = new AlarmFilterPreference();
            pref.fromXml((Element)e.getChildren().get(0));
            pref.setPreferenceManager(prefManager);
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    alarmFilterChanged(pref);
                }
            });
        }
    }
}
