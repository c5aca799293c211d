/*
 * A modal dialog lists the enabled event connectors returned by the server and lets the user pick
 * one or more of them as the event scope source, then passes the chosen labels and records back to
 * the owning EventScopePanel. The constructor builds the table through init and lays out the
 * title, table and button rows. It then hands itself to EventManagementUtil.getAllConnectors as
 * result processor, and processEventResult fills the table and reselects the parent's earlier
 * choice. In raw-event mode, typeList is shared between result handling and the OK handler so that
 * a selection spanning more than one product type is refused. OK and Cancel end in cleanClose,
 * which nulls the table panel so that results arriving later are discarded.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class EventScopeSourceDialog extends DDialog implements ActionListener, EventResultProcessor
{
	/**
	 * Joins the short labels in the source string sent to the parent; three selected rows give
	 * "a,b,c".
	 */
	private static final String CONNECTORDELIM = ",";
	/**
	 * Each index is an ordinal of the connector attribute enum, the same key processEventResult
	 * passes to the column map to find a table column.
	 */
	public static final int  
    DATASOURCE = EventUtil.CONN_ATTRS_ENUM.DataSource.ordinal(), 
    MDRPRODUCT = EventUtil.CONN_ATTRS_ENUM.MdrProduct.ordinal(),
    STATE = EventUtil.CONN_ATTRS_ENUM.State.ordinal(), 
    POLICYNAME = EventUtil.CONN_ATTRS_ENUM.PolicyName.ordinal(), 
    MDRPRODINSTANCE = EventUtil.CONN_ATTRS_ENUM.MdrProdInstance.ordinal(),
    TIMESENT = EventUtil.CONN_ATTRS_ENUM.TimeSent.ordinal(), 
    HOSTNAME = EventUtil.CONN_ATTRS_ENUM.HostName.ordinal();
	
    /**
     * Created by init in the table toolbar, shown spinning by the constructor while connectors
     * load, and hidden by processEventResult.
     */
    private StandardProgressBar progressBar;
    /**
     * One column and three rows, matching the cells "0,0", "0,1" and "0,2" used for the title,
     * table and buttons.
     */
    final double[][] SIZES = { { -1.0 }, { -2.0, -1.0, -2.0 } };
	
	/**
	 * Together with DEF_TABLE_COLS, this gives ComponentUtils.setPreferredSize the initial size of
	 * the table scroll pane.
	 */
	private static final int DEF_TABLE_ROWS = 5;
    private static final int DEF_TABLE_COLS = 25;
    
    private JTablePanel connectorTablePanel;
    private DefaultAttributeTableModel connectorTableModel;
    
    private JCommonButton okButton, cancelButton, clearButton;
    /**
     * Distinct MdrProduct values, null until first needed in raw mode; processEventResult adds the
     * types of loaded connectors, and the OK handler clears the list and refills it from the
     * selected rows.
     */
    private ArrayList<String> typeList=null;
    
    private final JCommonLabel statusLabel = new JCommonLabel();
    /**
     * Supplies raw mode, the current connection type and the previously chosen records, and
     * receives the result.
     */
    private final EventScopePanel parent;
    private final ApplicationContext context;
    private boolean rawEvents = false;
    /**
     * The parent's connection type at open in raw mode and empty otherwise; the OK handler
     * compares it with a newly adopted type to ask for confirmation.
     */
    private String rawType="";
    
    /**
     * If init throws, the exception is logged and the constructor returns early, so no title,
     * table or buttons are added and no connector request is sent.
     */
    public EventScopeSourceDialog(ApplicationContext context, EventScopePanel parent)
    {
        super(JOptionPane.getFrameForComponent(parent), "", true);
        this.parent = parent;
        rawEvents = parent.isRawSource();   
        String title = ResourceManager.getString(getClass(), "title");
        setTitle(title);
        this.context = context;
        setLayout(new TableLayout(SIZES));
        try {
            init();
        }
        catch (ContextException e) {
            ErrorLog.logException("Exception while initializing connector table", e, true);
            return;
        }
        // The progress bar is started before the request so that it spins until processEventResult
        // stops it.
        progressBar.setVisible(true);
        progressBar.setIndeterminate(true);
        setMinimumSize(new Dimension(540, 220));
        setMaximumSize(new Dimension(1024, 768));
        setLocationRelativeTo(parent);
        
        String resourceLabel =ResourceManager.getString(getClass(), "titleLabel");        
        // In raw mode with a non-empty parent type, the title names that type through its USM
        // label, using the titleRawLabel resource.
        if(rawEvents){
        	 rawType = parent.getConnType();
        	if(rawType.length()>0){
        		String connType= EventManagementUtil.getUSMLabel(rawType);
        		resourceLabel = ResourceManager.formatString(getClass(), "titleRawLabel", new Object[]{connType});	
        	}        	
        }
        else rawType = "";
       
        JCommonLabel titleLabel = new JCommonLabel(resourceLabel);
		titleLabel.setBorder(new EmptyBorder(4, 2, 2, 2));
		Font boldFont = titleLabel.getFont().deriveFont(Font.BOLD);
		titleLabel.setFont(boldFont);

        add(titleLabel, "0,0");
        add(connectorTablePanel, "0,1");
        add(createButtonPanel(), "0,2");
        
        // now make a servermessage to populate the connectors.
        EventManagementUtil.getAllConnectors(this, this);
    }

    /**
     * Resolves the table config factory of the "event" sub-application, builds
     * connector-list-table-config, and creates an empty model and panel; the constructor needs
     * both the panel and progressBar afterwards.
     */
    private void init() throws ContextException
    {
        ClientManagedTableModelRenderContext renderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = renderContext.getEvaluationContext().getParseContext();
        ApplicationContext subAppContext = context.getSubAppContext("event"); 
        TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory
            .getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", subAppContext);
        TableConfig eventTableConfig = tableConfigFactory.newInstance("connector-list-table-config", pc, subAppContext);

        connectorTableModel = new DefaultAttributeTableModel(eventTableConfig.getAttributeList(), new ArrayList());
        connectorTablePanel = new JTablePanel(connectorTableModel, eventTableConfig, subAppContext);
        
        JToolBar toolBar = connectorTablePanel.getToolBar();
		// Horizontal glue pushes the progress bar to the right end of the table toolbar; it stays
		// hidden until the constructor shows it.
		progressBar = new StandardProgressBar();
		toolBar.add(Box.createHorizontalGlue());
		toolBar.add(progressBar);
		toolBar.add(Box.createHorizontalStrut(5));
        progressBar.setVisible(false);
		
        connectorTablePanel.setBorder(BorderFactory.createEmptyBorder(3,3,3,0));         
        connectorTablePanel.autoSetColors(false);        
        connectorTablePanel.addToolbar(BorderLayout.NORTH);
        connectorTablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		connectorTablePanel.getFilterPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ComponentUtils.setPreferredSize(connectorTablePanel.getScrollPane(), connectorTablePanel.getTable(), DEF_TABLE_ROWS, DEF_TABLE_COLS);
        // Multiple selection lets several connectors be combined into one source string.
        connectorTablePanel.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    
    /**
     * Each button registers this dialog as its listener, and actionPerformed tells them apart by
     * source identity.
     */
    private JPanel createButtonPanel() {
		JPanel bottomPanel = new JPanel(new BorderLayout());		
		 // adding okButton 
		 String label = StandardLabels.OK;
	     int hotkey =  StandardLabels.OK_HOTKEY; 
	     String tooltip = ResourceManager.getString(getClass(), "okButtonTT");
	     okButton = new JCommonButton(label);
	     okButton.setMnemonic(hotkey);
	     okButton.setToolTipText(tooltip);
	     okButton.addActionListener(this);
	     // add CancelButton
	     label = StandardLabels.CANCEL;
	     hotkey =  StandardLabels.CANCEL_HOTKEY; 
	     tooltip = ResourceManager.getString(getClass(), "cancelButtonTT");
	     cancelButton = new JCommonButton(label);
	     cancelButton.setMnemonic(hotkey);
	     cancelButton.setToolTipText(tooltip);
	     cancelButton.addActionListener(this);
	     // add ClearButton
    	 label = StandardLabels.CLEAR_ALL;
         hotkey =  StandardLabels.CLEAR_ALL_HOTKEY; 
         tooltip = ResourceManager.getString(getClass(), "clearButtonTT");
         clearButton = new JCommonButton(label);
         clearButton.setMnemonic(hotkey);
         clearButton.setToolTipText(tooltip);
         clearButton.addActionListener(this);
         	     
	     Box buttonBox = new Box(BoxLayout.X_AXIS);
	     buttonBox.add(Box.createHorizontalGlue());
	     buttonBox.add(clearButton);
	     buttonBox.add(Box.createHorizontalStrut(10));
	     buttonBox.add(okButton);
	     buttonBox.add(Box.createHorizontalStrut(3));
	     buttonBox.add(cancelButton);
	     
	     // adding okButton , cancelButton and clearButton
	     bottomPanel.add(statusLabel, BorderLayout.CENTER);
	     bottomPanel.add(buttonBox, BorderLayout.EAST);
	     bottomPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 5, 5));
	     return bottomPanel;
	}
        
    /**
     * Nulling connectorTablePanel is the condition processEventResult checks to drop late results.
     */
    private void cleanClose()
    {
        connectorTableModel.dispose();
        connectorTablePanel.dispose();        
        connectorTableModel = null;
        connectorTablePanel = null;
        closeDialog();        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	
    	if(e.getSource() == clearButton ){
    		connectorTablePanel.getTable().clearSelection();	        
	    	return; // do not close the dialog when clear is clicked
    	}
    	else if (e.getSource() == okButton) {
            List<ObjRowList> selRowList = connectorTablePanel.getSelectedRowObjects();
            ArrayList<EventConnectorRecord> connList = new ArrayList<EventConnectorRecord>(3);
            StringBuffer sourceString = new StringBuffer("");
            
            // With nothing selected, typeList still holds every loaded type. More than one type
            // shows a warning and keeps the dialog open whichever option is chosen. Exactly one
            // type is adopted, after a confirmation if it differs from rawType.
            if(rawEvents){
            	if(typeList==null) typeList = new ArrayList<String>(); // no connectors received yet
            	if(selRowList.size()==0){ // no rows selected
            		if(typeList.size()>1){
            			String message =ResourceManager.getString(getClass(), "typeWarning");	        			
	    	        	 JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);	        			
	    	        	 return;
            		}
            		else if(typeList.size()==1){
            				String newType = typeList.get(0);
    	        			if(!rawType.equals("") && !rawType.equals(newType)){ 
    	        				String message =ResourceManager.getString(getClass(), "typechangeWarning");	        			
    	    	        	    int ret = JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
    	    	        	    // Only CANCEL_OPTION aborts; OK, or closing the confirmation
    	    	        	    // window, goes on to adopt the new type.
    	    	        	    if( ret == JOptionPane.CANCEL_OPTION){    		
    	    	        		 return;
    	    	        	    }
    	        			}
    	        			parent.setConnType(newType);
            		}
            	}
            	// Cleared so that the loop below collects only the types of the selected rows.
            	typeList.clear();
            }
            
            for (ObjRowList obj : selRowList)
            {
               // The cast relies on processEventResult, which wraps each EventConnectorRecord in
               // its ObjectRowList.
               EventConnectorRecord connRec = (EventConnectorRecord)obj.getRowIdentifier();     
               if(sourceString.length()>0) {
            	   sourceString.append(CONNECTORDELIM);
               }
               String shortLabel = removeTrailingHostname(connRec);
               if(rawEvents){
            	   HashMap<String, Object> connMap =  connRec.getConnMap();
            	   String type = (String) connMap.get(EventUtil.CONN_ATTRS_ENUM.MdrProduct.name());
            	   if(!typeList.contains(type)){
            		   typeList.add(type);
            	   }
            	   // As soon as a second distinct type appears, the handler warns and returns
            	   // without updating the parent or closing, and the records gathered so far are
            	   // dropped.
            	   if(typeList.size()>1){
            			String message =ResourceManager.getString(getClass(), "typeWarning");	        			
	    	        	 JOptionPane.showConfirmDialog(this, message, getTitle(), JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);   
	    	        	 return;
            	   }
            	   
               }
               else {
            	   // Outside raw mode, the parent's type is reset to empty, which happens only
            	   // when at least one row is selected.
            	   parent.setConnType("");
               }
               sourceString.append(shortLabel);
               connList.add(connRec);
            }
            
            // Adopts the single type of the selection; with an empty selection typeList is empty
            // here, so any type set in the branch above stands.
            if(rawEvents && !typeList.isEmpty()){
            	parent.setConnType(typeList.get(0));
            }
            // An empty selection gives the parent an empty string and an empty list.
            parent.updateSourceField(sourceString.toString(), connList);            
        }
        cleanClose();
    }

    /**
     * Keeps the text before the first "@" in the connector's USM label; "conn@host1" becomes
     * "conn", and a label without "@" comes back whole.
     */
    private String removeTrailingHostname(EventConnectorRecord connRec) {
    	String shortLabel  = EventManagementUtil.getUSMConnectorLabel(connRec);
    	shortLabel = shortLabel.split("@")[0];  // strips the "@host" suffix from the label
    	return shortLabel;
	}

	/**
     * Process eventResult from the server. This is an implementation of 
     * the EventResultProcessor.
     * 
     * @param eventResult takes an eventResult as a parameter.
     */
    @Override
    public void processEventResult(EventResult eventResult) {
    	// The progress bar is stopped before any check, so it stops whether or not the result is
    	// used.
    	progressBar.setVisible(false);
        progressBar.setIndeterminate(false);

        // The panel is null only after cleanClose.
        if (connectorTablePanel == null)
        {
            EventUtil.log("Discarding result since EventScopeSourceDialog is closed.");
            return;
        }
        // check the error
        if (false == EventManagementUtil.resultSuccess(eventResult, this))
        {    // on error     
            return;
        }
        // get the event records
        ArrayList<EventRecordProvider> eventRecords = eventResult.getEventRecords();
        // A result without records leaves the current table rows unchanged.
        if (eventRecords == null)
        {
            if (EventUtil.minDebugOn())
            {
                EventUtil.log("EventScopeSourceDialog.processEventResult() : eventRecords is null ");
            }
            return;
        }
        // Translates an attribute ordinal into this table's column index.
        AttributeColumnMap acm = connectorTableModel.getAttrColumnMap();
        // clear the previous entries
        connectorTableModel.removeAllRows();
        // add the eventRecords to the table
        for (EventRecordProvider connRec : eventRecords)
        {
            // check for proper eventRecords
            if (false == connRec instanceof EventConnectorRecord)
            {
                if (EventUtil.modDebugOn())
                {
                    EventUtil.log("EventScopeSourceDialog.processEventResult() : Invalid connector record = " + connRec);
                }
                continue;
            }
            // Disabled connectors are skipped, so they never appear as rows or in typeList.
            ObjectRowList orl = new ObjectRowList<EventConnectorRecord>((EventConnectorRecord)connRec);
            if (false == EventManagementUtil.isConnectorEnabled((EventConnectorRecord)connRec))
            {
                continue;
            }

            Map<String, Object> connMap = ((EventConnectorRecord)connRec).getConnMap();
            EventUtil.CONN_ATTRS_ENUM[] enums = EventUtil.CONN_ATTRS_ENUM.values();
          
            
            // Every attribute of the enum is copied into its column, with a missing map key giving
            // a null cell.
            for (EventUtil.CONN_ATTRS_ENUM e: enums)
            {           	
            	String colValue = (String)connMap.get(e.name());
            	// The column shows the USM label, but typeList keeps the raw product value, which
            	// is what the OK handler compares with rawType and passes to the parent.
            	if(e == EventUtil.CONN_ATTRS_ENUM.MdrProduct) {
            		String connType = colValue;
            		colValue = EventManagementUtil.getUSMLabel(colValue); // show label.
                	if(rawEvents){
                		// processEventResult never clears typeList, so types from an earlier
                		// result stay alongside those of a later one.
                		if(typeList==null) typeList = new ArrayList<String>(); // Collect the history
                		if(!typeList.contains(connType))typeList.add(connType);
                	}
                 }
                  orl.setAt(acm.getColumnIndex(e.ordinal()), colValue);
            }
            connectorTableModel.addRow(orl);
        }
        connectorTableModel.fireTableDataChanged();
        // Reselection runs after fireTableDataChanged so that it applies to the freshly loaded
        // rows.
        selectPreviousRows();
        connectorTablePanel.getTable().requestFocusInWindow();
    }

	/**
	 * For each model row whose record is contained in the parent's list, the managed model gives
	 * its table row, which is added to the selection, so the dialog opens showing the earlier
	 * choice.
	 */
	private void selectPreviousRows() {
		ArrayList<EventConnectorRecord> sourceConnMap = parent.getConnectorRecordList();		

		JTable table = connectorTablePanel.getTable();		
		ManagedTableModel mModel = connectorTablePanel.getManagedTableModel();
		
		table.clearSelection();
		int rowCount = connectorTableModel.getRowCount();
        for (int i=0; i<rowCount; i++)
        {
           ObjRowList obj = connectorTableModel.getRowAt(i);
           EventConnectorRecord rowConnRec = (EventConnectorRecord)obj.getRowIdentifier();
           if(sourceConnMap.contains(rowConnRec)){ // select the previously selected rows
           	  int row = mModel.getRowById(rowConnRec);
   			  table.addRowSelectionInterval(row,row);
           }        
        }
	}
}
