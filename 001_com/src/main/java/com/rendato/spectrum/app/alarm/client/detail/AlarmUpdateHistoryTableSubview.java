/*
 * Shows one alarm's change history in a table, with print, export and search controls on a toolbar
 * above it. setupView reads the alarm id from the model, looks up the attribute config and model
 * repository, then builds the toolbar and table. The table is filled the first time the panel
 * becomes visible, on refresh, when the update-history count of the same alarm changes, and after
 * alarms are reinitialized. Each time, getUpdateHistory fetches records on a pool thread and
 * rewrites priority values into service names with priority labels. It then hands the list to the
 * event thread to fill the table; dispose clears the alarm id so a late result is dropped.
 */
package com.rendato.spectrum.app.alarm.client.detail;

import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.AlarmUpdateRecord;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.ServicePriority;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * SubView that displays a history of changes of an alarm.
 *
 */
public class AlarmUpdateHistoryTableSubview extends JSummaryDetailsPanel
			  implements DynamicViewExtension, SelectedAlarmChangedListener
{
	private static final long serialVersionUID = 1;

	/**
	 * Attribute ids of the five table columns; createTable declares them in this order and
	 * populateTable places each value through the model's column map.
	 */
	private static final int DATE_TIME_ATTR   = 75628544;
	private static final int FIELD_NAME_ATTR  = 75628545;
	private static final int NEW_VALUE_ATTR   = 75628546;
	private static final int PREV_VALUE_ATTR  = 75628547;
	private static final int USERNAME_ATTR    = 75628548;
	
	/**
	 * Cleared on the first visible call, so the initial fetch and window-bus registration happen
	 * once.
	 */
	private boolean firstTime = true;

	private JTablePanel tablePanel;
	private DefaultAttributeTableModel tableModel;
	private Serializable alarmID;
	private AbstractToolBar toolBar;
	private AttributeConfig attrConfig;
	/**
	 * Set when a fetch starts and cleared on the event thread when its result or failure arrives;
	 * while it is true, getUpdateHistory returns without starting another fetch.
	 */
	boolean retrieving = false;
	private ModelRepository modelRep;	

	/**
	 * Default constructor.
	 */
	public AlarmUpdateHistoryTableSubview()
	{
		setLayout(new BorderLayout(5,5));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List getAttributeList()
	{
		List attrList = new ArrayList();
		// Only the update-history count is listed, which matches the attribute that alarmChanged
		// reacts to.
		attrList.add(new Integer(AlarmAttrID.UPDATE_HISTORY_COUNT));
		return attrList;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setupView(ApplicationContext context, Model model)
	{
		// If this is null, getUpdateHistory never fetches and the table stays empty.
		alarmID = (Serializable)model.getValueByAttrID(AlarmAttrID.ALARM_ID);

		// A lookup failure is only printed, leaving attrConfig or modelRep null.
		try
		{
			attrConfig = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
			modelRep = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
		}
		catch (Throwable t) { t.printStackTrace(); }

		// The toolbar must exist first because createTable adds its print, export and search
		// widgets to it.
		createToolbar();
		createTable(context.getSubAppContext("alarm-manager"));
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean displayRefreshButton()
	{
		return true;
	}

	/**
	 * Creates the toolbar.
	 */
	private void createToolbar()
	{
		toolBar = new AbstractToolBar()
		{
			private static final long serialVersionUID = 1;

			public void actionPerformed(ActionEvent e) {}
		};
		toolBar.setBorderPainted(false);
    
		add(toolBar, BorderLayout.NORTH);		
	}

	/**
	 * Creates the table.
	 */
	private void createTable(ApplicationContext context)
	{
		try
		{
			TableModelRenderContext managedRenderContext =
				new ClientTableModelRenderContext();
			ParseContext pc =
				managedRenderContext.getEvaluationContext().getParseContext();
    
			TableConfigFactory tableConfigFactory =
				(TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
			TableConfig tableConfig =
				tableConfigFactory.newInstance("alarm-update-history-table-config", pc, context);
			List attrList = new ArrayList();
			attrList.add(new Integer(DATE_TIME_ATTR));    
			attrList.add(new Integer(FIELD_NAME_ATTR));    
			attrList.add(new Integer(NEW_VALUE_ATTR));    
			attrList.add(new Integer(PREV_VALUE_ATTR));    
			attrList.add(new Integer(USERNAME_ATTR));    
			// The model starts with no rows and with columns in the order listed above.
			tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());  

			tablePanel = new JTablePanel(tableModel, tableConfig, context);
			// The cast is needed because the print button takes the table as a PrintableComponent.
			JAttributeTable table = (JAttributeTable)tablePanel.getTable();
			tablePanel.setPrintableName(ResourceManager.getString("com.rendato.spectrum.app.alarm.client.UpdateHistTitle"));
			PrintButton pb = new PrintButton(this, (PrintableComponent)table);
			pb.setBackground(getBackground());
			pb.setForeground(getForeground());
			pb.setBorderPainted(false);
			toolBar.add(pb);
			
	        TableExportButton exportButton = new TableExportButton(table);
	        
			toolBar.add(exportButton);
			toolBar.addSeparator(new Dimension(5,20));
			
			// The search panel filters through the table's own model, cast to ManagedTableModel.
			JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel)table.getModel());

			searchPanel.setMaximumSize(new Dimension(200,20));
			searchPanel.setMinimumSize(new Dimension(30,20));
			searchPanel.setPreferredSize(new Dimension(100,20));

			toolBar.add(searchPanel);

			// Colours are applied after every widget is added, so all of them match the panel.
			ComponentUtils.setComponentsColors(toolBar, getBackground(), getForeground());
			add(tablePanel, BorderLayout.CENTER);
		}
		catch (Throwable t) { t.printStackTrace(); }
	}

	/**
	 * Populates the table.
	 */
	private void populateTable(List<AlarmUpdateRecord> updateRecList)
	{
		//Repopulating, so clear out old data
		retrieving = false;
    	// Old rows are removed first, so each fetch replaces the table contents instead of
    	// appending to them.
    	tableModel.removeAllRows();
		final List rowList = new ArrayList();
		// A null list leaves the table empty.
		for (int i=0; (updateRecList != null) && (i < updateRecList.size()); i++)
		{
			AlarmUpdateRecord rec = updateRecList.get(i);

			AttributeColumnMap acm = tableModel.getAttrColumnMap();
    		
			// The row key is the record's position in the list, so keys run 0 to n-1.
			final ObjectRowList row = new ObjectRowList(new Integer(i));
			row.setAt(acm.getColumnIndex(DATE_TIME_ATTR), rec.getCreatedTime());
			// The field column shows the attribute's name from attrConfig, not its numeric id.
			row.setAt(acm.getColumnIndex(FIELD_NAME_ATTR), 
				attrConfig.getAttributeName(rec.getAttrID()));
			row.setAt(acm.getColumnIndex(NEW_VALUE_ATTR), rec.getCurrentValue());
			row.setAt(acm.getColumnIndex(PREV_VALUE_ATTR), rec.getPreviousValue());
			row.setAt(acm.getColumnIndex(USERNAME_ATTR), rec.getCreatedBy());
			rowList.add(row);
		}
		// All rows are added in one batch with a single change event.
		tableModel.addRowsAndFire(rowList);
	}

	/**
	 * Parse alarm Impact attribute string and convert to a List of ServicePriority.
	 * A Set of service model handles is populated as well.
	 * @param impactStr the Impact attribute string
	 * @param serviceMHSet the set to populate
	 * @return a List of ServicePriority
	 */
	private List<ServicePriority> parseImpact(String impactStr, Set<Long> serviceMHSet)
	{
		// A null or empty string returns null rather than an empty list. processUpdateHistory uses
		// that null to leave that value of the record untouched.
		if (impactStr == null || impactStr.length() == 0)
			return null;
		// Input is comma-separated "handle:priority" pairs; for example, "0x10:3,0x20:1" gives two
		// entries and adds 16 and 32 to the set. A piece without exactly one colon is skipped. A
		// bad number throws NumberFormatException, which reaches performTask's catch and aborts
		// the whole fetch.
		String[] pa = impactStr.split(",");
		List<ServicePriority> list = new ArrayList<ServicePriority>(pa.length);
		for (int i=0; i<pa.length; ++i)
		{
			String[] ia = pa[i].split(":");
			if (ia.length == 2)  // validate string
			{
				Long mh = Long.decode(ia[0]);
				ServicePriority p = new ServicePriority(mh.longValue(), Integer.parseInt(ia[1]));
				list.add(p);
				serviceMHSet.add(mh);
			}
		}
		return list;
	}
	
	/**
	 * Given a list of affected services and a map of service modelhandles to service names,
	 * create a string that describes this info.
	 * @param list the list of affected services.
	 * @param serviceNameMap map of service modelhandle to its name.
	 * @return a string that describes the affected services.
	 */
	private String makeImpactStr(List<ServicePriority> list, Map<Long, String> serviceNameMap)
	{
		StringBuilder buf = new StringBuilder(50);
		// Entries are joined with ", " in their parsed order.
		for (int i=0; i<list.size(); ++i)
		{
			if (i > 0)
				buf.append(", ");
			ServicePriority sp = list.get(i);
			// The normalized priority forms the resource key of its localized label.
			Number p = ServicePriority.normalizePriority(sp.getPriority());
			String pstr = ResourceManager.getString("com.ca.sam.impact." + p);  // localized
			// A handle that is missing from the map gives a null name, which is passed to the
			// format as is.
			String name = serviceNameMap.get(sp.getServiceCIID());
			buf.append(ResourceManager.formatString(AlarmUpdateHistoryTableSubview.class, "impact", new Object[] {pstr, name}));
		}
		return buf.toString();
	}
	
	/**
	 * Process alarm's update history.
	 * The Impact field in each record is converted into a more user-friendly representation
	 * by replacing service ids with service names.
	 * @param list the list of AlarmUpdateRecords to process
	 */
	private void processUpdateHistory(List<AlarmUpdateRecord> list)
	{
		// The set and map are created only when the first PRIORITY record appears, so lists
		// without one skip all lookups.
		Set<Long> serviceMHSet = null;
		Map<AlarmUpdateRecord, List<ServicePriority>[]> impactRecMap = null;
		for (AlarmUpdateRecord r : list)
		{
			if (r.getAttrID() == AlarmAttrID.PRIORITY)
			{
				if (serviceMHSet == null)  // lazy instantiation
				{
					serviceMHSet = new HashSet<Long>();
					// Keyed by identity, so two equal but distinct records each keep their own
					// parsed pair.
					impactRecMap = new IdentityHashMap<AlarmUpdateRecord, List<ServicePriority>[]>();
				}
				// Index 0 holds the parsed previous value and index 1 the current value.
				List<ServicePriority>[] pa = new List[2];
				pa[0] = parseImpact(r.getPreviousValue(), serviceMHSet);
				pa[1] = parseImpact(r.getCurrentValue(), serviceMHSet);
				impactRecMap.put(r, pa);
			}
		}
		
		// The repository is queried only when at least one handle was parsed.
		if (serviceMHSet != null && serviceMHSet.size() > 0)
		{
			// We have Impact attribute values.  Need to lookup service names for modelhandles.
			Map<Long, String> serviceNameMap = new HashMap<Long, String>(serviceMHSet.size());
			List mhList = new ArrayList();
			for (Long mh : serviceMHSet)
				mhList.add(new CsModelHandle(mh.longValue()));
			
			// A single repository call covers every handle and asks only for the model name, so
			// column 0 of each returned model is that name.
			Model[] models = modelRep.getModels(mhList, new int[]{AttributeID.MODEL_NAME}, (ModelListener)null);
			for (Model m : models)
			{
				String name = (String)m.getAt(0);
				// A model without a name is shown as "???"; the map is keyed by the handle's long
				// value, matching what parseImpact stored.
				serviceNameMap.put(m.getMH().getModelHandle(), name != null ? name : "???");
			}
		
			// update impact attributes of alarm update records with a more user-friendly string representation
			for (Map.Entry<AlarmUpdateRecord, List<ServicePriority>[]> e : impactRecMap.entrySet())
			{
				AlarmUpdateRecord r = e.getKey();
				List<ServicePriority>[] pa = e.getValue();
				// Each value is rewritten when it parsed. A side that was empty keeps its
				// raw text.
				if (pa[0]!=null)
					r.setPreviousValue(makeImpactStr(pa[0], serviceNameMap));
				if (pa[1]!=null)
					r.setCurrentValue(makeImpactStr(pa[1], serviceNameMap));
			}
		}
	}
	
	/**
	 * Get alarm's update history in a background task.
	 */
	private void getUpdateHistory()
	{
		// Returns when a fetch is pending or no alarm is set.
		if (( retrieving ) || (alarmID == null)) return;
		retrieving = true;
    	// The id is captured so the result can be matched against the alarm shown when it arrives.
    	final Serializable falarmID = alarmID;
    	ThreadPool.addToGlobalQueue(new ThreadTask()
        {	
		public void performTask()
    	{
    		try
    		{
    			// The fetch and the record rewriting both run on the pool thread; only the table
    			// update moves to the event thread.
    			final List<AlarmUpdateRecord> list = ClientAlarmAPI.getUpdateHistory(falarmID);
    			processUpdateHistory(list);
            	SwingUtilities.invokeLater(new Runnable(){public void run(){
            		retrieving = false;
            		// The result is dropped if dispose cleared the id or the subview now shows
            		// another alarm.
            		if (alarmID != null && alarmID.equals(falarmID))
	            		populateTable(list);
            	}});
    		}
    		catch (Throwable t)
    		{
    			ErrorLog.log( "Error getting alarm update history: "+t);
    			// Clearing the flag after a failure lets a later refresh or change event try
    			// again.
    			SwingUtilities.invokeLater(new Runnable(){public void run(){
    				retrieving = false;
    			}});
    		}
    	}
		public String getName()
        { return "AlarmUpdateHistoryTableSubview.getUpdateHistory"; }
    	});
	}

	/**
	  * {@inheritDoc}
	 */
	public void setVisible( boolean visible )
	{
		super.setVisible( visible );

		// The first fetch waits until the panel is actually shown.
		if ( firstTime && visible )
		{
			firstTime = false;
			getUpdateHistory();
			WindowBus bus = WindowBus.getBus(null);
			bus.registerMessageListener(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void refresh()
	{
		getUpdateHistory();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void alarmChanged(Object alarmID, AlarmTabRenderContext context, int attrID)
	{
		// Refetches only for this alarm and only when its update-history count changed.
		if ((this.alarmID != null) && (attrID == AlarmAttrID.UPDATE_HISTORY_COUNT) &&
		    this.alarmID.equals(alarmID))
			getUpdateHistory();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void alarmsReinitialized(AlarmTabRenderContext context)
	{
		if (alarmID != null)
		{
			// The context is pointed at this alarm, and the history is refetched only if the alarm
			// still has an id there.
			context.setContext(alarmID);
			if (context.getAttrValue(AlarmAttrID.ALARM_ID) != null)
				getUpdateHistory();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void alarmCleared(Object alarmID) { }
	
	/**
	 * {@inheritDoc}
	 */
	public void dispose()
	{
		// Clearing the id makes any pending result be ignored and blocks new fetches.
		alarmID = null;
		WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
		super.dispose();
	}
}
