/*
 * Shows the escalation action history of one alarm in a six-column table with print and export
 * buttons. setupView reads the alarm ID from the model, looks up the policy manager and builds the
 * table. On the first time the panel is shown, and on each refresh, getActionHistory fetches
 * records on a global thread-pool worker and passes them to populateTable on the Swing event
 * thread. The volatile retrieving flag is shared by these threads to stop overlapping fetches.
 * dispose clears alarmID, so a result that arrives afterwards is dropped.
 */
package com.rendato.spectrum.app.alarm.client.detail;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.escalation.EscalationPolicyManager;
import com.ca.sam.common.escalation.ActionHistoryRecord;
import com.ca.sam.common.escalation.ActionHistoryRequest;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class AlarmActionHistoryTableSubview extends JSummaryDetailsPanel implements DynamicViewExtension
{
	private static final long serialVersionUID = 1L;

	/**
	 * Column keys of the table model built in createTable; populateTable looks up each key's
	 * column index to place one history field.
	 */
	private static final int COMP_TIME_ATTRID = 1;
	private static final int ACTION_ATTRID = 2;
	private static final int SUCCEEDED_ATTRID = 3;
	private static final int MESSAGE_ATTRID = 4;
	private static final int POLICY_ATTRID = 5;
	private static final int RETRY_TIME_ATTRID = 6;

	/**
	 * The first fetch waits until the panel is first shown.
	 */
	private boolean firstTime = true;

	// GUI stuff...
	private JTablePanel tablePanel;
	private DefaultAttributeTableModel tableModel;
	private Serializable alarmID;
	/**
	 * Set while a fetch is outstanding so repeated refreshes do not queue duplicate requests.
	 * Cleared when the fetch ends, whether its result is shown, dropped or failed.
	 */
	volatile boolean retrieving = false;

	private EscalationPolicyManager policyMgr;

	public AlarmActionHistoryTableSubview()
	{
		setLayout(new BorderLayout(5, 5));
	}
	
	public List getAttributeList()
	{
		return null;
	}

	public boolean setupView(ApplicationContext context, Model model)
	{
		// If the model has no alarm ID, this is null and getActionHistory never fetches.
		alarmID = (Serializable)model.getValueByAttrID(AlarmAttrID.ALARM_ID);
		
		try 
		{
			// If the lookup throws, policyMgr stays null and the trace is printed.
			policyMgr = (EscalationPolicyManager)ContextFactory.getContextObject("com.ca.sam.client.escalation.EscalationPolicyManager", "global", context);
		} 
		catch (Throwable e) 
		{ 
			e.printStackTrace();
		}

		// The table configuration factory is looked up in the alarm-manager sub-application
		// context.
		createTable(context.getSubAppContext("alarm-manager"));
		
		return true;
	}
	
	public boolean displayRefreshButton()
	{
		return true;
	}

	private void createTable(ApplicationContext context)
	{
		try
		{
			// Set up the render context and the table configuration
			TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
			ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

			TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
			
			TableConfig tableConfig = tableConfigFactory.newInstance("alarm-action-history-table-config", pc, context);

			// Create the Action History table model with a column per history field
			List attrList = new ArrayList();
			attrList.add(new Integer(COMP_TIME_ATTRID));
			attrList.add(new Integer(ACTION_ATTRID));
			attrList.add(new Integer(SUCCEEDED_ATTRID));
			attrList.add(new Integer(MESSAGE_ATTRID));
			attrList.add(new Integer(POLICY_ATTRID));
			attrList.add(new Integer(RETRY_TIME_ATTRID));

			// The model starts with no rows; rows arrive only through populateTable.
			tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());
			
			tablePanel = new JTablePanel(tableModel, tableConfig, context);
			JAttributeTable table = (JAttributeTable)tablePanel.getTable();
			tablePanel.setPrintableName(ResourceManager.getString("com.rendato.spectrum.app.alarm.client.ActionHistTitle"));
			
			JToolBar toolBar = tablePanel.getToolBar();

			// Hide the print button border in the tool bar.
			PrintButton pb = new PrintButton(this, (PrintableComponent)table);
			pb.setBorderPainted(false);
			// The print and export buttons take positions 0 and 1, ahead of the panel's own tool
			// bar items.
			toolBar.add(pb, 0);

			TableExportButton exportButton = new TableExportButton(table);
			toolBar.add(exportButton, 1);

			add(tablePanel, BorderLayout.CENTER);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Runs on the event thread and rebuilds every row from scratch. Each row's ID is its index in
	 * the list, so three records give rows 0, 1 and 2. A null list leaves the table empty. The
	 * succeeded flag is stored as a Boolean object.
	 */
	private void populateTable(List<ActionHistoryRecord> histList)
	{
		retrieving = false;
		
		// Clear old entries
		tableModel.removeAllRows();

		// Create some row objects and set them onto the tableModel
		AttributeColumnMap acm = tableModel.getAttrColumnMap();
		List rowList = new ArrayList();

		for (int i = 0; (histList != null) && (i < histList.size()); i++)
		{
			ActionHistoryRecord hr = histList.get(i);

			// Client-side copy of the row
	    	ObjectRowList row = new ObjectRowList(new Integer(i));
	    	row.setAt(acm.getColumnIndex(COMP_TIME_ATTRID),  hr.getCompletedTime());
	    	row.setAt(acm.getColumnIndex(ACTION_ATTRID),     hr.getActionName());
	    	row.setAt(acm.getColumnIndex(SUCCEEDED_ATTRID),  hr.getSucceeded() ? Boolean.TRUE : Boolean.FALSE);
	    	row.setAt(acm.getColumnIndex(MESSAGE_ATTRID),    hr.getMessage());
			row.setAt(acm.getColumnIndex(POLICY_ATTRID),     hr.getPolicyName());
	    	row.setAt(acm.getColumnIndex(RETRY_TIME_ATTRID), hr.getRetryTime());
	    	rowList.add(row);
		}

		tableModel.addRowsAndFire(rowList);

		// A full data-changed event follows the row-added events.
		tableModel.fireTableDataChanged();
	}

	private void getActionHistory()
	{
    	// The flag is read and set on the calling thread. A call made while a fetch is outstanding
    	// returns at once, without queuing a second request.
    	if (!retrieving && (alarmID != null))
    	{
    		retrieving = true;
    		
	        // Construct the request on this thread
	        final ActionHistoryRequest request = new ActionHistoryRequest();
            request.alarmID = alarmID;

	        ThreadPool.addToGlobalQueue(new ThreadTask()
	        {
	            public void performTask()
	            {
            		try
            		{
	            		// Fetch the history on a worker thread
		                final List<ActionHistoryRecord> list = 
		                	policyMgr.getActionHistory(request, null);
		
	            		// The table model is Swing state, so it is updated only through the event
	            		// thread.
	            		SwingUtilities.invokeLater(new Runnable()
	            		{
	            			public void run() 
	            			{
	            				retrieving = false;
	            				// The result is discarded if dispose cleared alarmID after the
	            				// request was made.
	            				if (alarmID != null && alarmID.equals(request.alarmID)) 
		                			populateTable(list);
	            			}
	            		});
            		}
            		catch (Throwable e)
            		{
            			// Log any failure, including an NPE when no policy manager is available.
            			retrieving = false;
            			ErrorLog.log("Error getting alarm action history: " + e);
            		}
	            }
	
	            public String getName()
	            {
	                return "AlarmActionHistoryTableSubview.getUpdateHistory";
	            }
	        });
    	}
	}

	/**
	 * Only the first call that makes the panel visible starts a fetch; later visibility changes do
	 * not, and the refresh button covers reloads.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (firstTime && visible)
		{
			firstTime = false;
			getActionHistory();
		}
	}

	// Supports the refresh button.
	public void refresh()
	{
		getActionHistory();
	}

	private void log(Object s)
    {
        DebugLog.log(s.toString());
    }
	
    public void dispose()
    {
    	// Clearing the ID first makes pending results be dropped and stops any later fetch.
    	alarmID = null;

    	super.dispose();
    }
}
