/*
 * Shows search results and lets the user collect chosen models into a second table, then returns
 * those rows in reply to locator selection requests. construct() gathers the attribute IDs, builds
 * the results table, and wires the search listener and toolbar. It then adds a hidden panel
 * holding a selection table that uses the same table config and attribute list. That panel's Add,
 * Remove and Clear buttons copy rows of the models selected in the results table into it and take
 * them out again, while syncButtonState keeps the buttons in step with both tables.
 * getLocatorSelections reads only the selection table, and only when bModalUseContext is set.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerCopyAction;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.search.AttrFilterSearchExpression;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.locator.LocatorSelectionRequestListener;
import com.ca.sam.client.locator.LocatorSelectionRequestMessage;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JSearchResultsPanel
    extends AbstractSearchResultsPanel implements LocatorSelectionRequestListener
{
	private static final long serialVersionUID = 1L;
	public static String ATTRIBUTE_NAME = "com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel";
    
    /**
     * Table configuration name shared by the results table and the accumulated-selection table, so
     * both show the same columns.
     */
    public static final String LOCATOR_RESULTS_TABLE_NAME = "table-searchresults-config";
       
    public JSearchResultsPanel(ApplicationContext context, String id)
    {
        super(context, id);        
    }
       
    /**
     * attrIDList must be complete before the results table and the selection panel are built,
     * because both take it as their column attribute list.
     */
    @Override
    public void construct()
    {
        copyAction = new ExplorerCopyAction(context);
        
        // Create context needed by table model.
        ClientManagedTableModelRenderContext managedRenderContext =
            new ClientManagedTableModelRenderContext();
        // renderContext is also what the attribute-list broadcast below carries to the tabs.
        renderContext = new ModelTabRenderContext(context, managedRenderContext);

        // Attributes always fetched for the results
        Set<Integer> staticAttrSet = new HashSet<Integer>(); 
        staticAttrSet.add(new Integer(AttributeID.MODEL_NAME));
        staticAttrSet.add(new Integer(AttributeID.MTYPE_HANDLE));
        staticAttrSet.add(new Integer(AttributeID.MTYPE_NAME));
        staticAttrSet.add(new Integer(AttributeID.MODEL_CLASS));
        staticAttrSet.add(new Integer(AttributeID.SIGNIFICANT_MH));
        staticAttrSet.add(new Integer(AttributeID.INSTANCE_ID));
        staticAttrSet.add(new Integer(AttributeID.DEVICE_ID));
        staticAttrSet.add(new Integer(AttributeID.DOMAIN_ID));
        
     
        staticAttrSet.addAll(AttrFilterSearchExpression.SEARCHABLE_ATTR_IDS);
        
        staticAttrSet.add(0);

        // Get attribute IDs for all tabs
        GetAttributeListMessage message = new GetAttributeListMessage(renderContext);
        // Each listener on the bus may return a collection of attribute IDs; a null reply from the
        // broadcast is tolerated by the loop guard.
        @SuppressWarnings("unchecked")
        List<Collection<Integer>> attrLists = (List<Collection<Integer>>) WindowBus.broadcast(null,
            message);
        for (int i = 0; attrLists != null && i < attrLists.size(); i++)
        {
            staticAttrSet.addAll(attrLists.get(i));          
        }

        // The list copies a HashSet, so its order is not defined; columns are found through
        // attribute maps, never by position in this list.
        attrIDList = new ArrayList<Integer>(staticAttrSet);

        SearchConfig searchConfig = new SearchConfig("console", "", true);
        searchConfig.setTableConfig(LOCATOR_RESULTS_TABLE_NAME);
        try
        {
            resultsTablePanel = new SearchResultsTablePanel(context, searchConfig, attrIDList);
        }
        catch (ContextException e)
        {
            ErrorLog.logExceptionWithStack(e);
            // When the results table cannot be created, the panel is left with no layout or
            // children, and no selection panel is built.
            return;
        }

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        // The listener is created first because the toolbar needs it, then it is given the toolbar
        // and this panel so it can update both.
        searchListener = new DefaultSearchListener(context, resultsTablePanel);
        toolBar = new SearchResultsToolBar(searchListener);
        searchListener.setResultsToolBar(toolBar);
        searchListener.addSearchStatusListener(this);
        searchListener.setResultsPanel(this);

        mainPanel.add(toolBar);
        // Input widgets start disabled; this call does not enable them again.
        toolBar.setEnabledOnInputWidgets(false);
        
        mainPanel.add(resultsTablePanel);
        
        // copy toolbar button
        JToolBarButton tbBtn = new JToolBarButton(copyAction);
        tbBtn.setToolTipText((String)copyAction.getValue(Action.LONG_DESCRIPTION));
        // Indexes 0 and 1 place the copy and export buttons ahead of the toolbar's own widgets.
        toolBar.add(tbBtn, 0);
        
        // export table button
        tableExportButton = new TableExportButton(resultsTablePanel.getTable());
        toolBar.add(tableExportButton, 1);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        // Built last because it reads resultsTablePanel and attrIDList; it stays hidden until
        // something else makes it visible.
        selectedResPanel = buildAccumulatedSelectionPanel();
        add(selectedResPanel, BorderLayout.SOUTH);
        selectedResPanel.setVisible(false);         
    }
    
    @Override
    protected boolean supportsAuditAction()
    {
        return true;
    }

    /**
     * Builds the accumulated-selection panel: a title and Add button on top, the selection table
     * in the middle, and Remove and Clear at the bottom. Every button action and every selection
     * change on either table ends in syncButtonState.
     */
    private JPanel buildAccumulatedSelectionPanel()
    {
    	JTablePanel selPanel = null;
    	try 
 	    {
    	    ClientManagedTableModelRenderContext mrc =
    	        new ClientManagedTableModelRenderContext();
    	    ParseContext pc = mrc.getEvaluationContext().getParseContext();
 		    TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", 
 			    "sub-application", context);           
        
	        TableConfig selTableConfig = tableConfigFactory.newInstance(LOCATOR_RESULTS_TABLE_NAME, 
	            pc, context);
	        // The selection model starts with no rows but uses the same attribute list as the
	        // results, so any results attribute can be copied across.
	        selTableModel = new DefaultAttributeTableModel(context, attrIDList, new ArrayList());
	        selResTablePanel = new JTablePanel(selTableModel, selTableConfig, context);
 	    }
 	    catch (ContextException e)
 	    {
		    ErrorLog.logExceptionWithStack(e);
            // If the table config cannot be obtained, a blank panel is returned in place of the
            // selection panel, and none of the buttons are created.
            return new JPanel();
 	    }

        selPanel = selResTablePanel;
        // These tables are final locals because the anonymous listeners below capture them.
        final JTable resDisplayTable = resultsTablePanel.getTable();
        final JTable selDisplayTable = selPanel.getTable();
        JCommonButton btnAdd = new JCommonButton(StandardLabels.ADD);
        btnAdd.setMnemonic(ResourceManager.getHotKey(this.getClass(), "sel_add"));
        btnAdd.setToolTipText(ResourceManager.getString(this.getClass(), "sel_add.tooltip"));
        // All three buttons start disabled; only syncButtonState turns them on.
        btnAdd.setEnabled(false);

        JCommonButton btnRem = new JCommonButton(StandardLabels.REMOVE);
        btnRem.setMnemonic(ResourceManager.getHotKey(this.getClass(), "sel_rem"));
        btnRem.setToolTipText(ResourceManager.getString(this.getClass(), "sel_rem.tooltip"));
        btnRem.setEnabled(false);

        JCommonButton btnClr = new JCommonButton(StandardLabels.CLEAR);
        btnClr.setMnemonic(ResourceManager.getHotKey(this.getClass(), "sel_clr"));
        btnClr.setToolTipText(ResourceManager.getString(this.getClass(), "sel_clr.tooltip"));
        btnClr.setEnabled(false);

        JLabel topLabel = new JLabel(ResourceManager.getString(this.getClass(), "Title"));
        topLabel.setFont(topLabel.getFont().deriveFont(Font.BOLD));
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        JPanel botPanel = new JPanel();
        botPanel.setLayout(new BoxLayout(botPanel, BoxLayout.X_AXIS));
        botPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        
        botPanel.add(Box.createHorizontalGlue());
        
        botPanel.add(btnRem);
        botPanel.add(btnClr);
        
        topPanel.add(topLabel, BorderLayout.WEST);
        topPanel.add(btnAdd, BorderLayout.EAST);
        
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(selResTablePanel, BorderLayout.CENTER);
        mainPanel.add(botPanel, BorderLayout.SOUTH);
        
        // Add copies each selected model into a new row keyed by its model handle. Each cell is
        // placed at the selection table's column for that attribute, with its value read from the
        // results data model. For example, two selected models add two rows, each filled for every
        // attribute in the selection model.
        btnAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {             
                
                List<CsModelHandle> selMHs;
                List<ObjRowList<CsModelHandle>> newRows = new ArrayList<ObjRowList<CsModelHandle>>();
                
                JModelTablePanel modelTP = resultsTablePanel.getModelTablePanel();
                selMHs = modelTP.getSelectedModelHandles();

                ComputedTableModel ctModel = modelTP.getComputedTableModel();
                AttributeColumnMap acmSel = selTableModel.getAttrColumnMap();

                for (CsModelHandle mh : selMHs)
                {
                	ObjRowList<CsModelHandle> orl = new ObjectRowList<CsModelHandle>(acmSel.size());
                	// RowId = mh, columns follows columnattrs order
                	orl.setRowIdentifier(mh);
                    // The row index is looked up by handle in the computed model and then used to
                    // read values from the data table model.
                    int selRowIndex = ctModel.getRowById(mh);
                    for (int attrID : selTableModel.getAttributeList())
                    {
                        orl.setAt(acmSel.getColumnIndex(attrID),
                            modelTP.getDataTableModel().getValueByAttrID(selRowIndex,
                            attrID));                       
                    }
                    newRows.add(orl);
                }

                selTableModel.addRowsAndFire(newRows);
                syncButtonState(btnAdd, btnRem, btnClr, resDisplayTable, selDisplayTable);
            }
        });    
        
        btnRem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Rows are removed by their row identifier (the model handle), not by view index,
                // so sorting of the selection table does not matter.
                List<ObjRowList> selObjs = selResTablePanel.getSelectedRowObjects();
                if (null != selObjs)
                {
                	List<Object> selIDs = new ArrayList<Object>();
                	
                	// Remove all selected rows according to RowID
                	for (ObjRowList orl : selObjs)
                	{
                		selIDs.add(orl.getRowIdentifier());
                	}
                    
                    // With no selected rows, no removal call is made, but the buttons are still
                    // resynced.
                    if (selIDs.size() > 0)
                    {
                    	selTableModel.removeRowsAndFire(selIDs);
                    }
                         
                    syncButtonState(btnAdd, btnRem, btnClr, resDisplayTable, selDisplayTable);
                }
            }
        });
        
        btnClr.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clear empties the selection table whatever is selected; the buttons are then
                // resynced so Clear and Remove turn off.
                selTableModel.removeAllRows();
                syncButtonState(btnAdd, btnRem, btnClr, resDisplayTable, selDisplayTable);
            }
        });

        // disable add btn when there is no selection in Search results table
        resDisplayTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                syncButtonState(btnAdd, btnRem, btnClr, resDisplayTable, selDisplayTable);
            }
        });

        // disable remove btn when there is no selection in selection table
        selDisplayTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                syncButtonState(btnAdd, btnRem, btnClr, resDisplayTable, selDisplayTable);
            }
        });
        
        return mainPanel;
    }

    /**
     * enable/disable toolbar buttons according to selection in resultsTable/selectionTable. Add
     * button enable only if selection in resultsTable and remove button enable only if selection in
     * selection panel
     */
    private static void syncButtonState(JButton btnAdd, JButton btnRem, JButton btnClr,
        JTable resTable, JTable selTable)
    {
        // Clear depends on the row count, not on the selection, so it stays enabled while the
        // selection table has any rows, even with none selected.
        btnAdd.setEnabled(false == resTable.getSelectionModel().isSelectionEmpty());
        btnRem.setEnabled(false == selTable.getSelectionModel().isSelectionEmpty());
        btnClr.setEnabled(selTable.getModel().getRowCount() > 0);
    }

    public List<ObjRowList<CsModelHandle>> getLocatorSelections(LocatorSelectionRequestMessage.INCLUSION inclusion,List<Integer> attrIDs)
    {
        List<ObjRowList<CsModelHandle>> rowList = new ArrayList<ObjRowList<CsModelHandle>>();
        // Unless bModalUseContext is set, an empty list is returned whatever the selection table
        // holds.
        if(bModalUseContext)
        {
        	AttributeColumnMap acm = selTableModel.getAttrColumnMap();
        	int nRows = selTableModel.getRowCount();
        	for (int index=0; index<nRows; index++)
        	{
        		ObjRowList<Object> row =  selTableModel.getRowAt(index);
        		Object rowID = row.getRowIdentifier();
        		// Rows whose identifier is not a model handle are skipped without a log entry.
        		if (rowID instanceof CsModelHandle)
        		{
        			CsModelHandle mh = (CsModelHandle)rowID;
        			// check to see if item matches requested inclusion (CI or Staging)
        			boolean bIsStagedItem = (mh.getModelDomainID() == 0);
        			if (LocatorSelectionRequestMessage.INCLUSION.ALL == inclusion ||
        				(bIsStagedItem && LocatorSelectionRequestMessage.INCLUSION.STAGING == inclusion) ||
        				(!bIsStagedItem && LocatorSelectionRequestMessage.INCLUSION.CI == inclusion))
        			{
        				// The output columns follow the caller's attrIDs order, not the selection
        				// table's. For attrIDs [A, B, C] with B missing from the table, slot 1 is
        				// left unset, C still goes to slot 2, and attrIndex advances on every ID
        				// to keep positions aligned.
        				ObjRowList<CsModelHandle> orl = new ObjectRowList<CsModelHandle>(mh,attrIDs.size());
        				int attrIndex=0;
        				// RowId = mh, columns follows attrIDs order
        				for (Integer attrID : attrIDs)
        				{
        					int colIndex = acm.getColumnIndex(attrID);
        					if (-1 != colIndex)
        					{
        						orl.setAt(attrIndex, row.getAt(acm.getColumnIndex(attrID)));
        					}
        					attrIndex++;
        				}
        				rowList.add(orl);
        			}
        			else
        			{
        				// Skipped rows are written to the debug log and do not appear in the
        				// returned list.
        				DebugLog.log("", "Skipped selected item based on requested inclusion. row="+row);
        			}
        		}
        	}
        }
        return rowList;
    }
}
