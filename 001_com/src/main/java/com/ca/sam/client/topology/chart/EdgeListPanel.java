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
import com.ca.sam.client.topology.model.TopoAssocListRODataModel;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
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
 *  EdgeListPanel is the panel displaying list of edges in the chart
 *
 */
public class EdgeListPanel extends AbstractTopoListPanel implements ListSelectionListener, TSESelectionChangeListener {
	
	private static final long serialVersionUID = 1L;

	TopoAssocListRODataModel m_ciAssocModel;

    public static EdgeListPanel createPanel( TopoChart chart ) throws ContextException {
        ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        ApplicationContext appContext = new ClientApplicationContext();
        // The factory is looked up in the top-level context. The table config and the panel then
        // use the "sam" sub-application context.
        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
        appContext = appContext.getSubAppContext(SUBAPPCONTEXT);
        TableConfig tableConfig = tableConfigFactory.newInstance( "topology-assoc-table-config", pc, appContext );
        // Starts with no rows; its data comes through startTracking.
        TopoAssocListRODataModel ciAssocModel = new TopoAssocListRODataModel( tableConfig.getAttributeList(), new ArrayList<>() );

        EdgeListPanel listPanel = new EdgeListPanel(ciAssocModel, tableConfig, appContext, chart);
        // Runs after construction because the popup needs the table built by the superclass.
        listPanel.init( );
        return listPanel;
    }

    private EdgeListPanel(TopoAssocListRODataModel dataModel, TableConfig tableConfig, ApplicationContext context, TopoChart chart) {
        super(dataModel, tableConfig, context, chart);
        
        m_ciAssocModel = dataModel;
    }
    
    
    protected String getPrintoutTitle() {
        String strServiceName = "";
    	try {
        	// 65646: service name attribute
        	strServiceName = (String)m_chart.getGraph().getServiceNode().getNodeData().getDataModel()
											.getValueByAttrID( AttributeID.MODEL_NAME );
        	// If fetching the name fails, the title is "". If only formatting fails, the bare
        	// service name is returned.
        	strServiceName = ResourceManager.formatString( "com.ca.sam.client.topology.print_list_title_edges",
        						new Object[]{strServiceName} );
    	}
    	catch( Exception e ) {
    		// ok - the name just won't be in the print title
    	}
    	return( strServiceName);
    }

    private void init() {
        // Set up listening to the selection
        TableListSelectionModel selectionModel = (TableListSelectionModel)table.getSelectionModel();
        selectionModel.setAutoSelect(false);
        selectionModel.addListSelectionListener(this);
        
        TSEEventManager eventManager = m_chart.getGraphManager().getEventManager();
        // Chart selection is mirrored into the list. stopTracking removes both listeners.
        eventManager.addSelectionChangeListener( m_chart.getGraphManager(), this );
        
        //  Establish popup menu capabilities
        if( null != getTable() )
        	m_popupMenu = new ListPanelPopupMenu(getTable(), m_chart, MenuControl.MenuType.EDGE) {
        		// Before the menu is built, the chart selection is set to the list's selected rows
        		// so menu actions target them. Row identifiers must be edge ID Strings.
        		protected JPopupMenu doCreatePopup(MouseEvent e) {
        			// Make sure selected lines are the ones on the chart
        			List<String> selEdgeIDs = new ArrayList<String>();
        			List<ObjRowList> orlList = EdgeListPanel.this.getSelectedRowObjects();
        			for( ObjRowList objRowList : orlList )
        				selEdgeIDs.add( (String) objRowList.getRowIdentifier() );
        			m_chart.getGraph().selectEdges(selEdgeIDs, true);
					return (MenuControl.getMenuType(m_chart, MenuControl.MenuType.EDGE));
        		}
        	};
    }
    
    /** 
     * Free any resources, disconnect objects to be GC-friendly
     */
    public void dispose() {
    	// stopTracking uses m_chart and m_ciAssocModel, so it must run before they are nulled. A
    	// second dispose throws NullPointerException there.
    	stopTracking();
    	if (null != m_popupMenu) {
    		m_popupMenu.dispose();
    		m_popupMenu = null;
    	}
    	m_ciAssocModel = null;
    	m_chart = null;
    	super.dispose();
    }
            
	public void startTracking(TopoDataModel topoDataModel) {
		// Throws NullPointerException after dispose.
		m_ciAssocModel.startTracking( topoDataModel );
	}
	
	public void stopTracking() {
        TableListSelectionModel selectionModel = (TableListSelectionModel)table.getSelectionModel();
        selectionModel.removeListSelectionListener(this);
        TSEEventManager eventManager = m_chart.getGraphManager().getEventManager();
        eventManager.removeSelectionChangeListener( m_chart.getGraphManager(), this );
        m_ciAssocModel.stopTracking();
	}
	
	public void selectionChanged( TSESelectionChangeEvent event ) {
		// After dispose, late chart events are ignored.
		if( null == m_ciAssocModel )
			return;	// Disconnected - do not process the event

		// Only type 4 events are handled. The flag stops row selection from firing valueChanged
		// back into the chart.
		if( (4L == event.getType()) && (false == m_bIsProcessingEvent) ) {
			m_bIsProcessingEvent = true;			// Set protection against the event re-entrance
								
			// Check whether single object or group was reported by the event
			Object objData = event.getData();
			if( objData instanceof TSSingleEventData ) {
				// Single object data available for the selection change event
				TSESelectionChangeEventData eventData = (TSESelectionChangeEventData)objData;
				selectEdgeObjectRow( eventData );
			}
			else if( objData instanceof TSGroupEventData ) {
				// selection of group data
				List<TSESelectionChangeEventData> dataList = ((TSGroupEventData)objData).getDataList();
				for( TSESelectionChangeEventData eventData : dataList ) {
					// Process each change from the group independently
					selectEdgeObjectRow (eventData);
				}
			}
			m_bIsProcessingEvent = false;	// Reset event processed flag
		}
	}
	
	/**
	 * Select single object row 
	 * @param eventData
	 * 			Data associated with the selection event
	 */
	private void selectEdgeObjectRow(TSESelectionChangeEventData eventData) {
		// Check whether the selected item is an edge
		Object objEdge = eventData.getSource();
		if( objEdge instanceof DefaultTopoEdge ) {
			// An edge is selected.  
			// Refresh state (selected/unselected) of the corresponding object row in the list
			EdgeData edgeData= ((DefaultTopoEdge)objEdge).getEdgeData();
			if( null != edgeData ) {
				String edgeID = edgeData.getEdgeID();
				// The new object is the edge's selected state as a Boolean.
				boolean bSelect = ((Boolean)eventData.getNewObject()).booleanValue();
				// A negative result means the edge has no row. The list is left unchanged.
				if( selectRow( edgeID, bSelect ) < 0 ) {
					// The edge is not present in the list; nothing to select
				}
			}
		}
	}
	
	/**
	 * Works with the specified single row based on its unique identifier
	 * @param edgeID Unique identifier for the edge
	 * @param bSelect boolean flag that specifies whether the row should be selected (true) or unselected (false)
	 * @return int
	 */
	private int selectRow(String edgeID, boolean bSelect) {
		// Negative when the ID has no row, in which case nothing is selected or cleared.
		int iRowInx = getManagedTableModel().getRowById( edgeID );
		if( iRowInx >= 0 ) {
			if( bSelect ) {
				table.addRowSelectionInterval( iRowInx, iRowInx );
			}
			else {
				table.removeRowSelectionInterval( iRowInx, iRowInx );
			}
		}
		return( iRowInx);
	}

	public void valueChanged(ListSelectionEvent e) {
		if( false == m_bIsProcessingEvent ) {
			m_bIsProcessingEvent = true;
	        TableListSelectionModel selModel = (TableListSelectionModel) e.getSource();
	        // The reported range may include rows whose state did not change. Each row's current
	        // state is reapplied, so repeats are harmless.
	        if (null != selModel && e.getFirstIndex() >= 0) {
	        	String strEdgeID;
	        	boolean bIsSelected;
	        	for( int iSelInx = e.getFirstIndex(); iSelInx <= e.getLastIndex(); iSelInx++ ) {
	        		try {
	        			// A failure for one index is logged and the loop goes on with the next.
	        			strEdgeID = (String) getVisibleRowIDByIndex( iSelInx );
	        			bIsSelected = selModel.isSelectedIndex( iSelInx );
	        			m_chart.highlightSelectedEdge( strEdgeID, bIsSelected, false );
	        		}
	        		catch( Exception disregard ) {
	        			ErrorLog.log( "Selection error.  Index= " + iSelInx + "\n" + disregard );
	        		}
	        	}
	        }
			m_bIsProcessingEvent = false;
		}
	}
}
