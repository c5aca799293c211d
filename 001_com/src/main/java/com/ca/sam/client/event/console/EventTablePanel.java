/*
 * Shows the results of event queries in one of two tables: a table of normalized events built by
 * the constructor, and a table of raw events built on the first raw result and given new columns
 * on each later one. updateEventTable clears both models, picks a table by the result's raw flag,
 * swaps which table is visible and moves the shared progress bar and stop button into that table's
 * toolbar. Selecting a row in either table stores its row identifier under "EventDetailID" and
 * broadcasts a message on the window bus. The stop button sends a stop request for the static
 * reqID and asks the parent to hide its progress indicator.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.AttributeRenderer;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventAttrID;
import com.ca.sam.common.event.EventResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EventTablePanel extends JPanel implements ActionListener, EventResultProcessor {

    /**
     * Rows and columns passed to ComponentUtils.setPreferredSize to size each table's scroll pane.
     */
    private final int DEF_TABLE_ROWS = 20;
    private final int DEF_TABLE_COLS = 35;

    /**
     * Raw columns after the first ten are hidden by default. The same cap limits how many hidden
     * columns updateEventTable shows again.
     */
    private static final int MAXCOLVISIBILE = 10;

    private static final Icon STOP_ROL_IMAGE = ImageMap.getImage("com/ca/sam/client/images/topotbar/icons/delete-objects_rol.png", 0.75);
    private static final Icon STOP_DEF_IMAGE = ImageMap.getImage("com/ca/sam/client/images/topotbar/icons/delete-objects_def.png", 0.75);
    private static final Icon STOP_DIS_IMAGE = ImageMap.getImage("com/ca/sam/client/images/topotbar/icons/delete-objects_dis.png", 0.75);
    /**
     * One button is shared by both tables. It is created only by the first init call, and later
     * calls reuse it.
     */
    private JCommonButton stopButton = null;

    /**
     * Request id passed to stopRequest. Being static, it is shared by every instance of this
     * panel.
     */
    protected static int reqID = 0;

    private final ApplicationContext context;
    private ApplicationContext subAppContext;

    private JTablePanel nrmEventTablePanel;
    private DefaultAttributeTableModel nrmEventTableModel;
    private JTablePanel rawEventTablePanel;
    private DefaultAttributeTableModel rawEventTableModel;

    private StandardProgressBar progressBar = null;

    private final EventPolicyTabPanel parent;

    /**
     * True while the raw table is the visible one. The normalized branch of updateEventTable uses
     * it to decide whether a swap back is needed.
     */
    private Boolean showRaw = false;

    /**
     * Builds only the normalized table. If building it throws, the error is logged and the panel
     * stays empty.
     */
    public EventTablePanel(ApplicationContext context, EventPolicyTabPanel parent) {
        this.context = context;
        this.parent = parent;
        showRaw = false;

        subAppContext = context.getSubAppContext("event");

        setLayout(new BorderLayout());

        //Initialize the normalized event table
        try {
            nrmEventTablePanel = init(null, true);
            nrmEventTableModel = (DefaultAttributeTableModel) nrmEventTablePanel.getDataTableModel();
             //Add the event table by default
            add(nrmEventTablePanel);
            nrmEventTablePanel.setVisible(true);
        } catch (ContextException e) {
            ErrorLog.logException("Exception while initializing normalized event table", e, true);
        }

    }

    /**
     * Builds a table panel with an empty model from the chosen config and appends glue, progress
     * bar, strut, stop button and strut to its toolbar. The progress bar and button are shared,
     * and Swing removes a component from its old parent when it is added elsewhere. So building
     * the raw table takes both controls away from the normalized toolbar, and moveProgressTo has
     * to put them back.
     */
    private JTablePanel init(List<String> colNames, final boolean bNormalizedEvent) throws ContextException {
        TableConfig eventTableConfig = getTableConfig(colNames, bNormalizedEvent, subAppContext, MAXCOLVISIBILE);

        DefaultAttributeTableModel eventTableModel = new DefaultAttributeTableModel(eventTableConfig.getAttributeList(), new ArrayList<ObjRowList>());

        final JTablePanel eventTablePanel = new JTablePanel(eventTableModel, eventTableConfig, subAppContext);
        eventTablePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
        eventTablePanel.autoSetColors(false);
        eventTablePanel.addToolbar(BorderLayout.NORTH);

        if (stopButton == null) {
            stopButton = new JCommonButton(STOP_DEF_IMAGE);
            stopButton.setRolloverIcon(STOP_ROL_IMAGE);
            stopButton.setDisabledIcon(STOP_DIS_IMAGE);
            stopButton.setBorderPainted(false);
            stopButton.setBorder(new EmptyBorder(0, 0, 0, 0));
            stopButton.setContentAreaFilled(false);
            stopButton.addActionListener(this);
        }

        JToolBar toolBar = eventTablePanel.getToolBar();
        if (progressBar == null)
            progressBar = new StandardProgressBar();
        // Glue pushes the progress bar and stop button to the right end of the toolbar.
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add( progressBar );
        toolBar.add(Box.createHorizontalStrut(3));
        toolBar.add( stopButton );
        toolBar.add(Box.createHorizontalStrut(5));

        progressBar.setVisible(false);
        stopButton.setVisible(false);

        eventTablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        eventTablePanel.getFilterPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ComponentUtils.setPreferredSize(eventTablePanel.getScrollPane(),eventTablePanel.getTable(),DEF_TABLE_ROWS, DEF_TABLE_COLS);

        ListSelectionModel listSelModel = eventTablePanel.getTable().getSelectionModel();
        listSelModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener reads the selection through the field for its table type, captured by
        // bNormalizedEvent, and not through the local panel. The field is looked up when the event
        // fires, after init has returned and the field has been assigned.
        listSelModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                List<ObjRowList> selRowList;
                if (bNormalizedEvent) {
                    selRowList = nrmEventTablePanel.getSelectedRowObjects();
                } else {
                    selRowList = rawEventTablePanel.getSelectedRowObjects();
                }
                updateEventDetails(selRowList);
            }
        });

        return eventTablePanel;
    }

    /**
     * Same as the four-argument form, but no raw column is hidden because of its position.
     */
    protected static TableConfig getTableConfig(List<String> colNames, boolean bNormalizedEvent, ApplicationContext subAppContext) throws ContextException {
        return getTableConfig(colNames, bNormalizedEvent, subAppContext, Integer.MAX_VALUE);
    }

    /**
     * The normalized table uses its named config as it is. The raw table's config has all its
     * columns replaced by one column per name in colNames.
     */
    protected static TableConfig getTableConfig(List<String> colNames, boolean bNormalizedEvent, ApplicationContext subAppContext, int maxColsVisible) throws ContextException {
        ClientManagedTableModelRenderContext renderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = renderContext.getEvaluationContext().getParseContext();

        TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", subAppContext);
        final TableConfig eventTableConfig;

        if (bNormalizedEvent) {
            eventTableConfig = tableConfigFactory.newInstance("event-list-table-config", pc, subAppContext);
        } else {
            eventTableConfig = tableConfigFactory.newInstance("event-list-raw-config", pc, subAppContext);
            addTableColumns(colNames, eventTableConfig, subAppContext, maxColsVisible);
        }
        return eventTableConfig;
    }

    /**
     * Clears the table specification and adds one column per name, each rendering the attribute id
     * that EventAttrID maps the name to. A null or empty list becomes a single column named "", so
     * the table always has at least one column. An empty list passed in gets that entry added to
     * it.
     */
    public static void  addTableColumns(List<String> colNames, TableConfig eventTableConfig, ApplicationContext subAppContext,
                                     int maxColsVisible) {
        TableSpecification ts = eventTableConfig.getTableSpecification();
        ts.removeAllColumns();
        ts.resetAttributesList();

        int i =0;

        if (colNames ==null) {
            colNames = new ArrayList<String>(1);
         }

        if (colNames.size() <1) {
            colNames.add("");
        }

        for (String colName : colNames) {
            final int attrID = EventAttrID.getEventAttrID(colName);
            AttributeRenderer ar = new AttributeRenderer(attrID);
            ParamConfig paramConfig = new ParamConfig();
            paramConfig.setRenderer(ar);
            ArrayList<Integer> attrList = new ArrayList<Integer>(1);
            attrList.add(ar.getAttributeID());
            paramConfig.addToAttributeSet(attrList);
            ColumnConfig cc = new ColumnConfig();
            cc.setDefaultColumnWidth(15);
            // The pre-increment makes positions 1-based. With 12 names and a limit of 10, columns
            // 11 and 12 are hidden.
            cc.setHiddenByDefault(++i > maxColsVisible);
            cc.setName(colName);
            cc.setContent(paramConfig);
            ts.addColumn(cc);
        }
        // Writes the rebuilt specification back so the config's attribute list matches the new
        // columns.
        eventTableConfig.setTableSpecification(ts, subAppContext);
    }

    /**
     * An empty selection sets the id to null and broadcasts, so listeners can clear their details.
     * Otherwise the loop publishes only the first row and stops, which is at most one row under
     * single selection anyway.
     */
    private void updateEventDetails(List<ObjRowList> selRowList) {
        EventContextMessage changedMessage =
                new EventContextMessage("EventDetailID", context);
        if (selRowList.size() == 0) {
            context.setObject("EventDetailID", "application", null);
            WindowBus.broadcast(null, changedMessage);
            return;
        }
        for (Iterator iterator = selRowList.iterator(); iterator.hasNext();) {
            ObjRowList orl = (ObjRowList) iterator.next();
            context.setObject("EventDetailID", "application", orl.getRowIdentifier());
            WindowBus.broadcast(null, changedMessage);
            break;
        }
    }

    /**
     * The indeterminate animation is switched on and off together with visibility.
     */
    protected void showProgressBar(boolean show) {
        progressBar.setVisible(show);
        progressBar.setIndeterminate(show);
        stopButton.setVisible(show);
    }

    /**
     * Returns early if the controls already sit in this toolbar. Otherwise the toolbar ends with
     * glue, strut, strut at indices n-3, n-2 and n-1. Inserting the progress bar at n-2 and then
     * the button at n gives glue, progress, strut, button, strut, which is the order init built.
     */
    private void moveProgressTo(JTablePanel panel) {
        JToolBar toolBar = panel.getToolBar();
        if (progressBar.getParent() == toolBar) {
            return;
        }
        int n = toolBar.getComponentCount();
        toolBar.add(progressBar, n - 2);
        toolBar.add(stopButton, n);
        toolBar.revalidate();
    }

    /**
     * Clears the rows of both tables first, then fills only the table that matches the result
     * type.
     */
    protected void updateEventTable(EventResult eventResult) {
        clearTableRows();
        if (eventResult.isEventRaw()) {
            showRaw = true;  
            // The raw column names come from the result. They are passed to the parent before the
            // table is built.
            Set<String> colNames = EventManagementUtil.getRawColNames(eventResult, this, true);
            ArrayList<String> columns = new ArrayList<String>(colNames);
            parent.saveRawProperties(columns);
            if (rawEventTablePanel == null) {
                try {
                    rawEventTablePanel = init(columns, false);
                } catch (ContextException e) {
                    ErrorLog.logException("Exception while initializing raw event table", e, true);
                    showRaw = false;
                    // If the raw table cannot be built, the normalized table stays visible with
                    // its rows already cleared.
                    return;
                }
                rawEventTableModel = (DefaultAttributeTableModel) rawEventTablePanel.getDataTableModel();

                //Add the raw event table to the main panel
                add(rawEventTablePanel);

            } else {
                // The raw panel is reused by rebuilding its config's columns and giving it a new
                // empty model. The old model's attribute list only matches the old columns.
                TableConfig tableConfig = rawEventTablePanel.getManagedTableModel().getTableConfig();
                addTableColumns(columns, tableConfig, subAppContext, MAXCOLVISIBILE);
                rawEventTableModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), new ArrayList<ObjRowList>());
                rawEventTablePanel.resetTable(tableConfig,rawEventTableModel);
            }
            nrmEventTablePanel.setVisible(false);
            moveProgressTo(rawEventTablePanel);
            rawEventTablePanel.setVisible(true); 

            EventManagementUtil.updateWithResult(rawEventTableModel, eventResult);
            ManagedTableModel managedTableModel = rawEventTablePanel.getManagedTableModel();
            List<String> colNameList = managedTableModel.getColumnNameList();
            // If no column is visible after filling but hidden columns exist, the first
            // MAXCOLVISIBILE hidden ones are shown. For example, with 14 hidden columns the first
            // 10 become visible.
            if (colNameList.size() < 1) {
                List<String> hidColNameList = managedTableModel.getHiddenColumnNameList();
                if (hidColNameList.size() > 0) {
                    List<String> newColList = new ArrayList<String>(MAXCOLVISIBILE);
                    for (int i = 0; i < hidColNameList.size() && i < MAXCOLVISIBILE; i++) {
                        newColList.add(hidColNameList.get(i));
                    }
                    managedTableModel.setColumnList(newColList);
                }
            }
            rawEventTablePanel.getTable().requestFocusInWindow();
        } else {
            if (showRaw) {
                // Sizes are read before hiding the raw panel. They are copied to the normalized
                // panel so the swap keeps the same dimensions.
                Dimension dPanel = rawEventTablePanel.getSize();
                Dimension dTable = rawEventTablePanel.getTable().getSize();
    
                rawEventTablePanel.setVisible(false);
                nrmEventTablePanel.setVisible(true);
                moveProgressTo(nrmEventTablePanel);
    
                nrmEventTablePanel.setSize(dPanel);
                nrmEventTablePanel.getTable().setSize(dTable);    
            }
            
            showRaw = false;
            nrmEventTablePanel.validate();
            
            
            EventManagementUtil.updateWithResult(nrmEventTableModel, eventResult);

            validate();
            nrmEventTablePanel.getTable().requestFocusInWindow();
        }

    }

    /**
     * The null checks are needed because the raw model does not exist until the first raw result
     * arrives.
     */
    protected void clearTableRows() {
        if (nrmEventTableModel!=null) {
            nrmEventTableModel.removeAllRows();
        }
        
        if (rawEventTableModel!=null) {
            rawEventTableModel.removeAllRows();
        }
    }

    /**
     * Nothing happens here. Results reach the tables through updateEventTable.
     */
    @Override
    public void processEventResult(EventResult eventResult) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == stopButton) {
            EventManagementUtil.stopRequest(this, this, reqID);
            parent.showProgressBar(false);
        }
    }

}
