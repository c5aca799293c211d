/*
 * Keeps a table of chart nodes and the topology graph's node selection in step, in both
 * directions. createPanel builds the table configuration and data model, and init then registers
 * the panel as a listener on both the table's selection model and the graph manager. Graph
 * selection events select or deselect the matching table rows, and table selection changes
 * highlight the matching nodes in the chart. The two listeners share the inherited
 * m_bIsProcessingEvent flag, so a change one side makes is not echoed back by the other.
 * startTracking feeds the model, and dispose undoes init through stopTracking before it clears its
 * references.
 */
package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.table.TableListSelectionModel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.action.MenuControl;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TopoCIListRODataModel;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.tomsawyer.graphicaldrawing.event.TSEEventManager;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEventData;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeListener;
import com.tomsawyer.util.event.TSGroupEventData;
import com.tomsawyer.util.event.TSSingleEventData;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists CIs in a Service chart.
 * 
 */
public class NodeListPanel extends AbstractTopoListPanel 
	implements ListSelectionListener, TSESelectionChangeListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Typed reference to the same model passed to the superclass, kept so tracking can be started
	 * and stopped. dispose sets it to null, and selectionChanged checks for that.
	 */
	TopoCIListRODataModel m_ciListModel;
	
	/**
	 * Builds the parse context, the "sam" sub-application context and the
	 * "service-results-table-config" table configuration, then creates the model from that
	 * configuration's attribute list. init runs only after the constructor has finished, so the
	 * table it registers on already exists.
	 */
	public static NodeListPanel createPanel(TopoChart chart)
		throws ContextException
	{
		ClientManagedTableModelRenderContext managedRenderContext =
			new ClientManagedTableModelRenderContext();
		ParseContext pc = managedRenderContext.getEvaluationContext()
			.getParseContext();

		ApplicationContext appContext = new ClientApplicationContext();
		TableConfigFactory tableConfigFactory = (TableConfigFactory) 
			ContextFactory.getContextObject(
				"com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
		ApplicationContext subAppContext = appContext.getSubAppContext(
			"sam");
		TableConfig tableConfig = tableConfigFactory.newInstance(
			"service-results-table-config", pc, subAppContext);

		// The model starts with an empty row list.
		TopoCIListRODataModel ciListModel = new TopoCIListRODataModel(tableConfig.getAttributeList(), new ArrayList<>());
		NodeListPanel listPanel = new NodeListPanel(ciListModel, tableConfig, subAppContext, chart);
		listPanel.init();
		
		return listPanel;
	}
	
	/**
	 * Private so that every instance comes from createPanel and always gets its listeners through
	 * init.
	 */
	private NodeListPanel(
		TopoCIListRODataModel dataModel, 
		TableConfig tableConfig, 
		ApplicationContext context,
		TopoChart chart)
	{
		super(dataModel, tableConfig, context, chart);
		m_ciListModel = dataModel;
	}
		
	/**
	 * Formats the service node's model name into the node-list print title. An exception while
	 * reading the name returns the empty string, and an exception inside formatString returns the
	 * raw name.
	 */
	protected String getPrintoutTitle()
	{
		String strServiceName = "";
		try {
			strServiceName = (String)m_chart.getGraph().getServiceNode().getNodeData().getDataModel().getValueByAttrID(AttributeID.MODEL_NAME);		
			strServiceName = ResourceManager.formatString("com.ca.sam.client.topology.print_list_title_nodes", 
					new Object[] { strServiceName });
		} catch (Exception e) { }
		
		return strServiceName;
	}

	private void init()
	{
		 //attach the Selection listener (only event on the JTable, not the TableListSelectionModel)
		TableListSelectionModel selectionModel = (TableListSelectionModel)table.getSelectionModel();
		
		
		//don't change the selection model upon selection by the user
		selectionModel.setAutoSelect(false);
		// From here on, valueChanged receives every change to the table's row selection, including
		// changes made through selectRow.
		selectionModel.addListSelectionListener(this);
		
        //add the selection event listener on the graph manager
        TSEEventManager eventManager = m_chart.getGraphManager().getEventManager();        
        eventManager.addSelectionChangeListener(m_chart.getGraphManager(), this);

        // The popup menu is only created when the table exists. Without it, m_popupMenu stays as
        // the superclass left it.
        if ( null != getTable() )
		{
			m_popupMenu = new ListPanelPopupMenu(getTable(), m_chart, MenuControl.MenuType.NODE)
			{
				protected JPopupMenu doCreatePopup(MouseEvent e)
				{
					// Treats each selected row identifier as a Long node ID and selects those
					// nodes in the graph. Building the menu afterwards means MenuControl sees the
					// chart selection that matches the table. A row identifier that is not a Long
					// would throw here.
					List<Long> selNodeIDs = new ArrayList<Long>();
					List<ObjRowList> orlList = NodeListPanel.this.getSelectedRowObjects();
					for (ObjRowList objRowList : orlList)
						selNodeIDs.add((Long)objRowList.getRowIdentifier());
					m_chart.getGraph().selectNodes(selNodeIDs, true);					
					return MenuControl.getMenuType(m_chart, MenuControl.MenuType.NODE);
				}
			};    
		}
	}

	/**
	 * stopTracking must run first because it dereferences table, m_chart and m_ciListModel.
	 * Setting those fields to null beforehand would cause a NullPointerException. super.dispose
	 * runs last.
	 */
	public void dispose()
	{
		stopTracking();
		
		if (null != m_popupMenu)
		{
			m_popupMenu.dispose();
			m_popupMenu = null;
		}
		
		m_ciListModel = null;
		m_chart = null;
		
		super.dispose();
	}

	
	/**
	 * Start tracking the service model we're interested in for 
	 * data changes.
	 *  
	 */
	public void startTracking(TopoDataModel topoDataModel)
	{
		m_ciListModel.startTracking(topoDataModel);
	}
	
	/**
	 * Reverses the listener registrations made in init, then stops the model's tracking. The popup
	 * menu is left alone here and is only released by dispose.
	 */
	public void stopTracking()
	{
		TableListSelectionModel selectionModel = (TableListSelectionModel)table.getSelectionModel();
		selectionModel.removeListSelectionListener(this);
		
        //remove the selection event listener from the graph manager
        TSEEventManager eventManager = m_chart.getGraphManager().getEventManager();        
        eventManager.removeSelectionChangeListener(m_chart.getGraphManager(), this);
		
		m_ciListModel.stopTracking();		
	}
	
	/**
	 * Responds to when elements are selected/unselected in the Graph.
	 */
	public void selectionChanged(TSESelectionChangeEvent event) 
	{
		// Returns without work once dispose has cleared the model.
		if ( null == m_ciListModel )
			return;
		
		// Handles only events of type 2, and only when no event is already being processed. The
		// flag stays set while rows are selected, so the table events this triggers do not push
		// changes back into the graph.
		if ((2L == event.getType()) &&
			(false == m_bIsProcessingEvent))
		{
			m_bIsProcessingEvent = true;
			
			Object objData = event.getData();
			// Single-element events carry one change, and group events carry a list of changes.
			// Both paths go through selectNodeObjectRow.
			if ( objData instanceof TSSingleEventData )
			{
				final TSESelectionChangeEventData eventData = (TSESelectionChangeEventData)objData;
				selectNodeObjectRow(eventData);
			}
			else if ( objData instanceof TSGroupEventData )
			{
				TSGroupEventData groupEventData = (TSGroupEventData)objData;
				List<TSESelectionChangeEventData> dataList = groupEventData.getDataList();
				for ( final TSESelectionChangeEventData eventData : dataList )
				{
					selectNodeObjectRow(eventData);
				}
			}
			m_bIsProcessingEvent = false;
		}
	}
	
	/** select the row in the model associated with the affected welement
	 */
	private void selectNodeObjectRow(final TSESelectionChangeEventData eventData)
	{
		// Only DefaultTopoNode sources with node data are mapped. The row key is the node's model
		// handle, and the event's new object is unboxed as the new selected state.
		Object objNode = eventData.getSource();
		if ( objNode instanceof DefaultTopoNode )
		{
			NodeData nodeData = ((DefaultTopoNode)objNode).getNodeData();
			if ( null != nodeData )
			{
				Long nodeID = 
					nodeData.getNodeModelHandle().getModelHandle();
				boolean bSelect = (Boolean)eventData.getNewObject();
				int iRowInx = selectRow(nodeID, bSelect);
				if ( iRowInx < 0 )
				{
				}
			}			
		}
	}
	
	/** select the row in the table, model's returned index.
	 *  Returns index selected.
	 */
	private int selectRow(Long nodeID, boolean bSelect)
	{
		// getRowById gives a negative index for an ID that has no row, and in that case the table
		// is left unchanged. For example, a node missing from the list returns its negative index
		// untouched.
		int iRowInx = getManagedTableModel().getRowById(nodeID);
		if ( iRowInx >= 0 )
		{			
			if ( bSelect )
				table.addRowSelectionInterval(iRowInx, iRowInx);
			else
				table.removeRowSelectionInterval(iRowInx, iRowInx);
		}
		return iRowInx;
	}	
	
	/**
	 * Responds to changes in list selection model
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */			
	public void valueChanged(ListSelectionEvent e)
	{		
		// Ignored while a graph event is being applied, because the row changes that event makes
		// arrive here too.
		if (false == m_bIsProcessingEvent)
		{		
			m_bIsProcessingEvent = true;
			
			TableListSelectionModel selModel = 
				(TableListSelectionModel)e.getSource();
			if ( null != selModel )
			{
				if ( e.getFirstIndex() >= 0 )
				{
					// The event only bounds the changed range, so every row from first to last
					// inclusive has its current state pushed to the chart. For example, first=2
					// and last=5 updates four nodes. A failing row is logged and the loop goes on
					// to the next one.
					for (int iSelInx = e.getFirstIndex(); iSelInx <= e.getLastIndex(); ++iSelInx)
					{
						try {
							final long lNodeID = (Long)getVisibleRowIDByIndex(iSelInx);							
							boolean bIsSelected = selModel.isSelectedIndex(iSelInx);
							m_chart.highlightSelectedNode(lNodeID, bIsSelected, false);
						} catch (Exception disregard)
						{
							ErrorLog.log("Selection error.  Index= " + iSelInx + "\n" + disregard);
						}
					}
				}
			}
			
			m_bIsProcessingEvent = false;
		}
	}	
}
