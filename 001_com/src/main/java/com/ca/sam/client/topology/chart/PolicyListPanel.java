/*
 * Keeps a table of policy rows and the topology graph's node and edge selection in step, in both
 * directions. Each row's identifier is a PolicyContextID that refers to either a node or an edge,
 * and one graph element can own several rows. Graph selection events select every row that belongs
 * to the affected element. Table selection changes highlight edges directly, and they highlight a
 * node when any of its rows is selected. The inherited m_bIsProcessingEvent flag stops each side's
 * changes from echoing back through the other listener. The lifecycle is the same as the node
 * list: createPanel, init, startTracking, then dispose through stopTracking.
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
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.PolicyContextID;
import com.ca.sam.client.topology.model.PolicyGroupListRODataModel;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.tomsawyer.graphicaldrawing.event.TSEEventManager;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEventData;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeListener;
import com.tomsawyer.util.event.TSGroupEventData;
import com.tomsawyer.util.event.TSSingleEventData;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists policies in a Service chart.
 * 
 */
public class PolicyListPanel extends AbstractTopoListPanel 
	implements ListSelectionListener, TSESelectionChangeListener
{
	private static final long serialVersionUID = 250L;

	/**
	 * Typed reference to the superclass's model, used for tracking and for the element-to-row
	 * lookups in getRowIDs. dispose sets it to null.
	 */
	PolicyGroupListRODataModel m_policyListModel;
	
	/**
	 * Same construction sequence as the node list, but with the "policy-list-table-config"
	 * configuration and a policy group model that starts with no rows. init runs after
	 * construction finishes.
	 */
	public static PolicyListPanel createPanel(TopoChart chart)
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
			"policy-list-table-config", pc, subAppContext);

		PolicyGroupListRODataModel ciAssocModel = new PolicyGroupListRODataModel(tableConfig.getAttributeList(), new ArrayList<>());
		PolicyListPanel listPanel = new PolicyListPanel(ciAssocModel, tableConfig, subAppContext, chart);
		listPanel.init();
		
		return listPanel;
	}
	
	/**
	 * Private so that instances come only from createPanel and always pass through init.
	 */
	private PolicyListPanel(
		PolicyGroupListRODataModel dataModel, 
		TableConfig tableConfig, 
		ApplicationContext context,
		TopoChart chart)
	{
		super(dataModel, tableConfig, context, chart);
		m_policyListModel = dataModel;
	}
	
	/**
	 * The title is built like the node list's but uses the policy title resource. A failure while
	 * reading the name gives the empty string, and a failure while formatting gives the raw name.
	 */
	protected String getPrintoutTitle()
	{
		String strServiceName = "";
		try {
			strServiceName = (String)m_chart.getGraph().getServiceNode().getNodeData().getDataModel().getValueByAttrID(AttributeID.MODEL_NAME);		
			strServiceName = ResourceManager.formatString("com.ca.sam.client.topology.print_list_title_polcs", 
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
		selectionModel.addListSelectionListener(this);
		
        //add the selection event listener on the graph manager
        TSEEventManager eventManager = m_chart.getGraphManager().getEventManager();        
        eventManager.addSelectionChangeListener(m_chart.getGraphManager(), this);

        if ( null != getTable() )
		{
			// The popup menu is created only when the table exists.
			m_popupMenu = new ListPanelPopupMenu(getTable(), m_chart, MenuControl.MenuType.POLICY)
			{
				protected JPopupMenu doCreatePopup(MouseEvent e)
				{
					// Splits the selected rows into node keys and edge keys according to each
					// row's context, skipping null keys. It selects both sets in the graph before
					// building the policy menu, so the menu works on the graph selection that
					// matches the table.
					List<Long> selNodeIDs = new ArrayList<Long>();
					List<String> selEdgeIDs = new ArrayList<String>();
					List<ObjRowList> orlList = PolicyListPanel.this.getSelectedRowObjects();
					for (ObjRowList objRowList : orlList)
					{
						final PolicyContextID rowID = (PolicyContextID)objRowList.getRowIdentifier();
						if ( rowID.isNodeContext() )
						{
							final Long nodeID = rowID.getNodeKey();
							if ( null != nodeID )
								selNodeIDs.add(nodeID);
						}
						else if ( rowID.isEdgeContext() )
						{
							final String edgeID = rowID.getEdgeKey();
							if ( null != edgeID )
								selEdgeIDs.add(edgeID);
						}
					}
					m_chart.getGraph().selectNodes(selNodeIDs, true);
					m_chart.getGraph().selectEdges(selEdgeIDs, false);					
					return MenuControl.getMenuType(m_chart, MenuControl.MenuType.POLICY);
				}
			};       
		}
	}

	/**
	 * stopTracking must run before m_chart and m_policyListModel are set to null, because it
	 * dereferences both. super.dispose runs last.
	 */
	public void dispose()
	{
		stopTracking();
		
		if (null != m_popupMenu)
		{
			m_popupMenu.dispose();
			m_popupMenu = null;
		}
		
		m_policyListModel = null;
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
		m_policyListModel.startTracking(topoDataModel);
	}
	
	/**
	 * Undoes init's two listener registrations, then stops the model's tracking.
	 */
	public void stopTracking()
	{
		TableListSelectionModel selectionModel = (TableListSelectionModel)table.getSelectionModel();
		selectionModel.removeListSelectionListener(this);
		
        //remove the selection event listener from the graph manager
        TSEEventManager eventManager = m_chart.getGraphManager().getEventManager();        
        eventManager.removeSelectionChangeListener(m_chart.getGraphManager(), this);
		
		m_policyListModel.stopTracking();
	}
	
	/**
	 * Responds to when elements are selected/unselected in the Graph.
	 */
	public void selectionChanged(TSESelectionChangeEvent event) 
	{
		if ( null == m_policyListModel )
			return;
		
		// An event that arrives while the flag is set was caused by this panel's own row changes,
		// so it is dropped.
		if (m_bIsProcessingEvent)
			return;
		
		// Unlike the node list, this also handles events of type 4, with single and group data
		// processed the same way.
		if ((2L == event.getType()) || 
			(4L == event.getType()))
		{
			m_bIsProcessingEvent = true;
			
			Object objData = event.getData();
			if ( objData instanceof TSSingleEventData )
			{
				final TSESelectionChangeEventData eventData = (TSESelectionChangeEventData)objData;
				selectPolicyObjectRow(eventData);
			}
			else if ( objData instanceof TSGroupEventData )
			{
				TSGroupEventData groupEventData = (TSGroupEventData)objData;
				List<TSESelectionChangeEventData> dataList = groupEventData.getDataList();
				for ( final TSESelectionChangeEventData eventData : dataList )
				{
					selectPolicyObjectRow(eventData);
				}
			}
			m_bIsProcessingEvent = false;
		}
	}
	
	/** select the row in the model associated with the affected welement
	 */
	private void selectPolicyObjectRow(final TSESelectionChangeEventData eventData)
	{
		// A node or edge can own several policy rows, so getRowIDs returns every row ID for the
		// given type and key, and each of those rows is selected or deselected. Nodes are looked
		// up by getNodeID and edges by getEdgeID.
		final Object objSource = eventData.getSource();
		if ( objSource instanceof DefaultTopoNode )
		{
			NodeData nodeData = ((DefaultTopoNode)objSource).getNodeData();
			if ( null != nodeData )
			{
				Long nodeID = nodeData.getNodeID();
				boolean bSelect = (Boolean)eventData.getNewObject();
				List<Object> rowIDs = m_policyListModel.getRowIDs(PolicyContextID.TYPE.NODE, nodeID);
				for ( final Object rowID : rowIDs )
				{
					int iRowInx = selectRow(rowID, bSelect);
					if ( iRowInx < 0 )
					{
					}
				}
			}			
		}
		else if ( objSource instanceof DefaultTopoEdge )
		{
			EdgeData edgeData = ((DefaultTopoEdge)objSource).getEdgeData();
			if ( null != edgeData )
			{
				final String edgeID = edgeData.getEdgeID();
				boolean bSelect = (Boolean)eventData.getNewObject();
				final List<Object> rowIDs = m_policyListModel.getRowIDs(PolicyContextID.TYPE.EDGE, edgeID);
				for ( final Object rowID : rowIDs )
				{
					int iRowInx = selectRow(rowID, bSelect);
					if ( iRowInx < 0 )
					{
					}
				}
			}
		}
	}
	
	/** select the row in the table, model's returned index.
	 *  Returns index selected.
	 */
	private int selectRow(Object rowID, boolean bSelect)
	{
		// A negative index from getRowById means the row is not in the table, and the selection
		// stays as it was.
		int iRowInx = getManagedTableModel().getRowById(rowID);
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
		if (false == m_bIsProcessingEvent)
		{		
			m_bIsProcessingEvent = true;
			
			TableListSelectionModel selModel = 
				(TableListSelectionModel)e.getSource();
			if ( null != selModel )
			{
				// No row is processed when the first index is negative.
				if ( e.getFirstIndex() >= 0 )
				{
					//NOTE: a single node can have multiple rows (if it is displayed with multiple policies for example).  
					//	We need to select a node whenever any row is selected, thereby selecting all rows in the group.  We apply
					//  this rule here:
					Map<Long, Boolean> selNodes = new HashMap<Long, Boolean>();
					//prime the results with above table view range of selected rows 
					for (int iTotInx = selModel.getMinSelectionIndex(); iTotInx < e.getFirstIndex(); ++iTotInx )
					{
						if ( selModel.isSelectedIndex(iTotInx) )
						{
							final Object rowID = getVisibleRowIDByIndex(iTotInx);
							if ( rowID instanceof PolicyContextID )
							{
								final PolicyContextID pcid = (PolicyContextID)rowID;
								if ( pcid.isNodeContext() )
									selNodes.put(pcid.getNodeKey(), Boolean.TRUE);
							}
						}
					}
					//prime the results with below table view range of selected rows
					for (int iTotInx = e.getLastIndex()+1; iTotInx <= selModel.getMaxSelectionIndex(); ++iTotInx )
					{
						if ( selModel.isSelectedIndex(iTotInx) )
						{
							final Object rowID = getVisibleRowIDByIndex(iTotInx);
							if ( rowID instanceof PolicyContextID )
							{
								final PolicyContextID pcid = (PolicyContextID)rowID;
								if ( pcid.isNodeContext() )
									selNodes.put(pcid.getNodeKey(), Boolean.TRUE);
							}
						}
					}
					// Edge rows in the changed range are highlighted straight away. Node rows are
					// merged into the map so that a node's highlight is decided once, after every
					// row has been considered.
					for (int iSelInx = e.getFirstIndex(); iSelInx <= e.getLastIndex(); ++iSelInx)
					{
						try {
							final Object rowID = getVisibleRowIDByIndex(iSelInx);
							boolean bIsSelected = selModel.isSelectedIndex(iSelInx);
							if ( rowID instanceof PolicyContextID )
							{
								final PolicyContextID pcid = (PolicyContextID)rowID;
								if ( pcid.isNodeContext() )
								{
									final Long nodeID = pcid.getNodeKey();
									if ( null != nodeID )
									{
										// ORs this row's state with what is already recorded.
										// Continuing the example, deselecting row 3 leaves 7 at
										// true, so node 7 stays highlighted. A node whose only
										// rows are all deselected ends up false.
										Boolean isSel = selNodes.get(nodeID);
										if ( null == isSel )
											isSel = bIsSelected;
										else
											isSel = isSel.booleanValue() || bIsSelected;
										selNodes.put(nodeID, isSel);
									}
								}
								else if ( pcid.isEdgeContext() )
								{
									final String edgeID = pcid.getEdgeKey();
									if ( null != edgeID )
										m_chart.highlightSelectedEdge(edgeID, bIsSelected, false);
								}
							}
						} catch (Exception disregard)
						{
							ErrorLog.log("Selection error.  Index= " + iSelInx + "\n" + disregard);
						}
					}
					// Applies the merged state once for each node, and a failure for one node does
					// not stop the others.
					for ( Map.Entry<Long, Boolean> entry : selNodes.entrySet() )
					{
						try {
							m_chart.highlightSelectedNode(entry.getKey(), entry.getValue(), false);
						} catch (Exception disregard) { }						
					}
				}
			}
			
			m_bIsProcessingEvent = false;
		}
	}
}
