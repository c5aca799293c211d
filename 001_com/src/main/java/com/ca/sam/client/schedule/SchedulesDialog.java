/*
 * Builds a non-modal dialog that lists schedules in a table. Selecting a row fills three tabs with
 * the services, SLOs and escalation policies tied to it, and toolbar buttons create, delete,
 * print, export and refresh. Fetching, reference checks and deletes run on background threads.
 * Their results come back to the Swing event thread through SwingUtilities.invokeLater before any
 * table model is touched. The ScheduleListener callbacks update single rows in place. Closing the
 * dialog unregisters it from the ScheduleManager that the constructor looks up.
 */
package com.ca.sam.client.schedule;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ScheduleDialog;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.topo.client.table.JAssociationModelTablePanel;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.util.CommonUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to list, create and delete schedules.
 */
public class SchedulesDialog extends DDialog implements ActionListener, ListSelectionListener, ScheduleListener {
	/**
	 * Gap in pixels around the content and between the close-panel buttons; it also fills the
	 * first, last and middle cells of SIZES.
	 */
	private static final int BORDER = 10;
    // -1.0 fills the remaining space, -2.0 uses the preferred size.
    private static final double[][] SIZES = {
        {BORDER, -1.0, BORDER}, 
        {BORDER, -1.0, BORDER, -2.0, BORDER}};
    
    /**
     * Looked up once in the constructor; it stays null if the lookup throws, and getAllSchedules
     * and the close handler check for that.
     */
    ScheduleManager scheduleMgr;

    JButton closeButton;
    JButton createScheduleBtn;
    JButton editScheduleBtn;
    JButton deleteScheduleBtn;
    
    /**
     * Backs the top table with one row per schedule, keyed by the schedule's CsModelHandle; rows
     * are added and removed by handle.
     */
    DefaultAttributeTableModel scheduleTableModel;
    JTablePanel scheduleTablePanel;
    
    /**
     * The three lower tabs; checkScheduleUse sets or clears them per schedule type, and
     * redisplaySchedules empties all three.
     */
    JAssociationModelTablePanel assocItemsServices;
    JAssociationModelTablePanel assocItemsSloSla;
    JAssociationModelTablePanel assocItemsEscalation;

    JTabbedPane topTabbedPane;
    JTabbedPane bottomTabbedPane;
    
    /**
     * Gets the localized string for this class.
     * 
     * @param tag Resource tag name.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(SchedulesDialog.class, tag);
    }
    
    /** Shows progress while the schedules are being loaded. */
    StandardProgressBar progressBar = null;
    
    /**
     * Create a dialog to manage schedules.
     */
    public SchedulesDialog(Component parentComponent) {
        // A null owner frame with modal set to false lets the dialog stay open while the rest of
        // the client is used.
        super((Frame)null, getString("title"), false);
                
        ClientApplicationContext appContext = new ClientApplicationContext("sam");
        // The UI has to be built before redisplaySchedules runs, since that call dereferences the
        // table model, the association panels and the delete button created here.
        buildUI(appContext, parentComponent);
        
        try {
        	// The manager is fetched after the UI exists, so a failed lookup still leaves a
        	// usable, empty dialog and only logs the exception.
        	scheduleMgr = (ScheduleManager)ContextFactory.getContextObject(
    				"com.ca.sam.client.schedule.ScheduleManager", "global", appContext);
        } catch (Throwable e) {
        	ErrorLog.logExceptionWithStack(e);
        }
        
        // Starts the first background load; with a null manager it only logs that the manager is
        // unavailable.
        redisplaySchedules();
    }

    /**
     * Builds the UI for the dialog.
     * 
     * @param appContext App Context associated with this app.
     * @param parentComponent Component the dialog is positioned relative to, null for default.
     */
    private void buildUI(ApplicationContext appContext, Component parentComponent) {
        String imageLocation = VersionResource.getProductSuiteAppImageLocation();
        if (imageLocation != null) {
            ImageIcon imageIcon = ImageMap.getImage(imageLocation);

            if (imageIcon != null) {
                setIconImage(imageIcon.getImage());
            }
        }

        // In SIZES, column 1 and row 1 take all leftover space, and row 3 takes the preferred
        // height, so "1,1" is the growing tab area and "1,3" the button strip.
        getContentPane().setLayout(new TableLayout(SIZES));
        
        topTabbedPane = new JTabbedPane(SwingConstants.TOP);
        // The tabbed pane goes in first so that createSchedulePanel can add its split pane as a
        // tab.
        getContentPane().add(topTabbedPane, "1,1");
        
        createSchedulePanel(appContext);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
        closeButton = new JCommonButton(StandardLabels.CLOSE);
        closeButton.setMnemonic(StandardLabels.CLOSE_HOTKEY);
        closeButton.addActionListener(this);
        btnPanel.add(closeButton);
        // The close panel uses FlowLayout.RIGHT, so the single button sits against the right edge
        // of the bottom row.
        getContentPane().add(btnPanel, "1,3");
        
        // pack computes sizes from the children, including the preferred size set on the table's
        // scroll pane; the dialog is then sized to that and centred on the parent's frame.
        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
    }

    /** Set up the Schedules Panel Tab */
    private void createSchedulePanel(ApplicationContext context) {
    	TableConfig tableConfig = null;
        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject(
        		"com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            // When the factory or config lookup fails, tableConfig stays null and that null is
            // passed to JTablePanel below; the error is only logged.
            tableConfig = tableConfigFactory.newInstance("table-schedule-config", pc, context, null);              
        } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
        }
        
        // Name, description and schedule type attributes.
        List<Integer> attrIDList = CommonUtil.createList(new Integer[] {
        		AttributeID.MODEL_NAME,
        		AttributeID.MODEL_DESCRIPTION,
        		AttributeID.SCHEDULE_TYPE});

        // The column list fixes which attributes the table shows, and makeScheduleORL looks each
        // column index up through this model's AttributeColumnMap.
        scheduleTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
        scheduleTablePanel = new JTablePanel(scheduleTableModel, tableConfig, context);
        scheduleTablePanel.setPrintableName(getString("schedules"));
        scheduleTablePanel.autoSetColors(false);
        scheduleTablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Single selection matters because the delete path and the reference check both read the
        // one selected row.
        scheduleTablePanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JAttributeTable table = (JAttributeTable)scheduleTablePanel.getTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The dialog's valueChanged reacts only to this table's selection model, which it compares
        // against the event source.
        table.getSelectionModel().addListSelectionListener(this);
        
        ComponentUtils.setPreferredSize(scheduleTablePanel.getScrollPane(), table, 15, 100);
        
        // Toolbar elements
        JToolBar toolBar = scheduleTablePanel.getToolBar();
        // Counts insertion positions so add, delete, print and export go to indices 0 to 3, ahead
        // of whatever the toolbar already holds.
        int componentAddIndex = 0;
        
        createScheduleBtn = new JCommonButton(StandardLabels.ADD);
        createScheduleBtn.setMnemonic(StandardLabels.ADD_HOTKEY);
        createScheduleBtn.setIcon(StandardLabels.CREATE_ICON);
        createScheduleBtn.setRolloverIcon(StandardLabels.CREATE_ROLLOVER_ICON);
        createScheduleBtn.setDisabledIcon(StandardLabels.CREATE_DISABLED_ICON);
        createScheduleBtn.setToolTipText(getString("newScheduleTT"));
        createScheduleBtn.addActionListener(this);
        toolBar.add(createScheduleBtn, componentAddIndex++);

        deleteScheduleBtn = new JCommonButton(StandardLabels.DELETE);
        deleteScheduleBtn.setMnemonic(StandardLabels.DELETE_HOTKEY);
        deleteScheduleBtn.setIcon(StandardLabels.DELETE_ICON);
        deleteScheduleBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
        deleteScheduleBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deleteScheduleBtn.setToolTipText(getString("delScheduleTT"));
        deleteScheduleBtn.addActionListener(this);
        toolBar.add(deleteScheduleBtn, componentAddIndex++);
        // Delete starts disabled and is enabled only by checkScheduleUse, once a selected schedule
        // shows no related data.
        deleteScheduleBtn.setEnabled(false);

        PrintButton pb = new PrintButton(this, (PrintableComponent)table);
        pb.setBorderPainted(false);
        toolBar.add(pb, componentAddIndex++);
                
        TableExportButton exportButton = new TableExportButton(table);
        toolBar.add(exportButton, componentAddIndex++);
                
        // Add the Refresh tool bar button.
        Icon REFRESH_ICON             = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refresh.png");
        Icon REFRESH_DISABLED_ICON    = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refreshDisabled.png");
        Icon REFRESH_ROLLOVER_ICON    = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/refreshRollover.png");
        JToolBarButton refreshButton = new JToolBarButton("", 
        		REFRESH_ICON, REFRESH_ROLLOVER_ICON, REFRESH_DISABLED_ICON, 
        		getString("refreshTT"),
        		LocaleManager.getApplicationLocale());
        refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // Refresh reruns the same clear-then-load path used when the dialog opens.
                redisplaySchedules();
			}
        });
        refreshButton.setEnabled(true);
        
        // Add custom progress bar.
        progressBar = new StandardProgressBar();
        
        // Move the refresh button and progress bar to the far right edge.
        toolBar.add(Box.createHorizontalGlue(), toolBar.getComponentCount());
        // Each of these is appended at getComponentCount(), so the horizontal glue soaks up the
        // slack and pushes refresh and the progress bar to the right end.
        toolBar.add(refreshButton, toolBar.getComponentCount());
        toolBar.add(progressBar, toolBar.getComponentCount());

        bottomTabbedPane = new JTabbedPane(SwingConstants.TOP);
        bottomTabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each helper builds one association panel and adds it as a tab to bottomTabbedPane, so
        // the tab order is services, SLOs, then escalation policies.
        createAssociatedItemsTable(context);
        createSLOItemsTable(context);
        createAssociatedPolicyTable(context);

        // The vertical split puts the schedule list above the association tabs; one-touch arrows
        // let either side collapse.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scheduleTablePanel, bottomTabbedPane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setOpaque(false);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        topTabbedPane.addTab(getString("schedules"), splitPane);
    }
    
    /** Clear display and retrieve schedules. */
    void redisplaySchedules() {
        // Clears rows and the three association panels first, so stale data from the earlier load
        // never sits beside the new rows.
        scheduleTableModel.removeAllRows();
        assocItemsServices.setModelList(null);
        assocItemsSloSla.setModelList(null);
        assocItemsEscalation.setModelList(null);
        // No row is selected after clearing, so delete is turned off until a new selection passes
        // checkScheduleUse.
        deleteScheduleBtn.setEnabled(false);
        // Returns at once; rows arrive later on the event thread.
        getAllSchedules();

        // Focus the table contents.
        scheduleTablePanel.getTable().requestFocusInWindow();
    }
    
    /** Kick off thread to get all schedules. */
    private void getAllSchedules() {
        // Stays indeterminate until the worker's invokeLater block turns it off after adding the
        // rows.
        progressBar.setIndeterminate(true);
        
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            @Override
            public void performTask() {
                // The null check runs on the worker thread, so a missing manager produces only a
                // log entry and no rows.
                if (null != scheduleMgr) {
                    // Passes the dialog itself to the manager; the close handler later calls
                    // removeScheduleListener with this same dialog.
                    final List<ScheduleManager.ScheduleRecord> scheduleList = scheduleMgr.getAllSchedules(SchedulesDialog.this);
                
                    // Add rows to thread owned by swing.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                        	List<ObjectRowList<CsModelHandle>> rowList = new ArrayList<>();
                      	
                        	for (ScheduleManager.ScheduleRecord p : scheduleList) {
                        		rowList.add(makeScheduleORL(p));
                            }
                        	// All rows are added in one call, so the table model fires one change
                        	// event for the whole batch.
                        	scheduleTableModel.addRowsAndFire(rowList);
                            progressBar.setIndeterminate(false);
                        }
                    });
                } else {
                	ErrorLog.log("ScheduleManager is not available.");            	
                }
            }
            @Override
            public String getName() { return "SchedulesDialog"; }
        });
    }
       
    /**
     * All three panels use the RIGHT_SIDE of their relation type and differ only in relation,
     * table config and tab title.
     */
    private void createAssociatedItemsTable(ApplicationContext context) {
        assocItemsServices = new JAssociationModelTablePanel(context, 
            Association.REL_TYPE.getID(Association.REL_TYPE.SVC_SCH),
            Side.RIGHT_SIDE, "table-schedule-items-config", "sam", getString("AssocItems"));
        adjustPanelElements(assocItemsServices);
        bottomTabbedPane.addTab(getString("AssocItems"), null, assocItemsServices, getString("AssocItemsTT"));
    }
    
    private void createSLOItemsTable(ApplicationContext context) {
        assocItemsSloSla = new JAssociationModelTablePanel(context, 
            Association.REL_TYPE.getID(Association.REL_TYPE.SLO_SCH),
            Side.RIGHT_SIDE, "table-slo-short-config", "sam", getString("SLOItems"));
        adjustPanelElements(assocItemsSloSla);
        bottomTabbedPane.addTab(getString("SLOItems"), null, assocItemsSloSla, getString("SLOItemsTT"));
    }

    private void createAssociatedPolicyTable(ApplicationContext context) {
        assocItemsEscalation = new JAssociationModelTablePanel(context, 
            Association.REL_TYPE.getID(Association.REL_TYPE.ESC_SCH),
            Side.RIGHT_SIDE, "table-policy-short-config", "sam", getString("EscPolicies"));
        adjustPanelElements(assocItemsEscalation);
        bottomTabbedPane.addTab(getString("EscPolicies"), null, assocItemsEscalation, getString("EscPoliciesTT"));
    }

    /**
     * Print and export go in at indices 0 and 1, ahead of the association panel's own toolbar
     * items, which keeps the same order as the top table.
     */
    private void adjustPanelElements(JAssociationModelTablePanel panel) {
        JTablePanel tablePanel = panel.getModelTablePanel();
        tablePanel.autoSetColors(false);

        JAttributeTable table = (JAttributeTable)tablePanel.getTable();
                
        JToolBar toolBar = tablePanel.getToolBar();
        
        PrintButton pb = new PrintButton(this, (PrintableComponent)table);
        pb.setBorderPainted(false);
        toolBar.add(pb, 0);
                
        TableExportButton exportButton = new TableExportButton(table);
        toolBar.add(exportButton, 1);
    }
    
    /**
     * The model handle becomes the row id, which lets scheduleDestroyed and scheduleChanged find
     * the row by handle; each cell index is read from the column map, not hard-coded.
     */
    ObjectRowList<CsModelHandle> makeScheduleORL(ScheduleManager.ScheduleRecord p) {
        AttributeColumnMap acm = scheduleTableModel.getAttrColumnMap();
        ObjectRowList<CsModelHandle> row = new ObjectRowList<CsModelHandle>(p.getMH());
        
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), p.getName());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_DESCRIPTION), p.getDescription());
        row.setAt(acm.getColumnIndex(AttributeID.SCHEDULE_TYPE), p.getScheduleType());        
        return row;
    }

    /** Not in use. */
    private void editSelectedSchedule() {
    }

    private void deleteSelectedSchedule() {
        // Single selection mode means this is at most one row; an empty selection returns before
        // any dialog appears.
        final int[] rows = scheduleTablePanel.getTable().getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
            
        final ManagedTableModel mtm = scheduleTablePanel.getManagedTableModel();
            
        final CsModelHandle[] selected = new CsModelHandle[rows.length];
        final List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.length; i++) {
            selected[i] = (CsModelHandle)mtm.getIdByRowIndex(rows[i]);
            names.add((String)mtm.getValueByAttrID(rows[i], AttributeID.MODEL_NAME));
        }

        // Confirmation comes before the reference check, so the user sees the schedule names
        // before any server query runs.
        if (!ActionUtils.confirmDelete(this, names)) {
            return;
        }
        
        // isScheduleInUse returns true both when references exist and when the user closes its
        // progress dialog; either way nothing is deleted.
        if (isScheduleInUse(selected)) {
        	return;
        }

        // Created before the task is queued so that the worker can call stop on it.
        final ProgressDialog pd = new ProgressDialog(this, StandardLabels.DELETE);
        
        // Delete schedules in background thread.
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            @Override
            public void performTask() {
            	List<String> errList = new ArrayList<String>();
            	List<CsModelHandle> deletedList = new ArrayList<CsModelHandle>();
            	
            	for (CsModelHandle handle : selected) {
                    // Deletes each handle separately; a non-null string is an error message and a
                    // null means success, so a partial failure still removes the schedules that
                    // did go.
                    String error = scheduleMgr.deleteSchedule(handle);
                    
                    if (error != null) {
                        errList.add(error);
                    } else {
                    	deletedList.add(handle);
                    }
            	}
                    
                // Stops the progress dialog from the worker thread, before the table update is
                // posted to the event thread.
                pd.stop();
                
                // Schedules successfully deleted are removed from the table.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                    	// Only handles whose delete returned null are removed, so rows that failed
                    	// stay visible next to their error messages.
                    	scheduleTableModel.removeRowsAndFire(deletedList);
                    	// After removal the selected row may be gone; with nothing selected,
                    	// delete is disabled, since no selection event will run checkScheduleUse.
                    	if (false == CommonUtil.isUsefulCollection(scheduleTablePanel.getSelectedRowObjects())) {
                        	// Nothing selected, disable delete button.
                    		deleteScheduleBtn.setEnabled(false);
                    	}
                    	
                    	// All error strings from the loop appear together in one list dialog, not
                    	// one dialog each.
                    	if (errList.size() > 0) {
                    		ActionUtils.showMessageListDialog(
                    				errList.toArray(), 
                    				StandardLabels.DELETE,
	                        		ResourceManager.getString(SchedulesDialog.class, "schDelErr"),
	                        		JOptionPane.ERROR_MESSAGE,
	                        		SchedulesDialog.this);
                    	}
                    }
                });
            }
            @Override
            public String getName() { return "SchedulesDialog"; }
        });
        // Shown after the task is queued; the worker stops it once every handle has been tried.
        pd.show();
    }
    
    /** Verify that a schedule is not in use. */
    boolean isScheduleInUse(final CsModelHandle[] selected) {
        // Check reference counts - if any in use, don't delete.
        final MutableInt refCount = new MutableInt(0);
        // The third argument is true here but omitted in the delete dialog; pd.wasClosed() below
        // is how a user cancel is detected.
        final ProgressDialog pd = new ProgressDialog(this, 
        		getString("checkRefs"),
                true);
        
        // Reads the row on the calling thread, before the worker starts, so the worker never
        // queries the table's selection.
        final int iRow = scheduleTablePanel.getTable().getSelectedRow();

        // Query if schedule has any references in another thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing false makes checkScheduleUse only compute the answer; the
                    // association panels and delete button are left alone, which matters because
                    // this runs off the event thread.
                    refCount.setValue(checkScheduleUse(iRow, false) ? 1 : 0);
                } catch (Exception e) {
                    ErrorLog.logExceptionWithStack(e);
                    // A failed check counts as in use, so an exception blocks the delete and never
                    // lets it go ahead.
                    refCount.setValue(1);
                }
                // stop runs in both the success and exception paths, so the progress dialog always
                // gets closed.
                pd.stop();
            }
        });
        t.start();
        // The result is read after show returns; refCount is set by the worker before stop is
        // called.
        pd.show();

        // Show appropriate messages based upon schedule references.
        boolean bResInUse = true;
        
        // A closed progress dialog means the user cancelled; bResInUse stays at its initial true,
        // so the caller skips the delete.
        if (pd.wasClosed()) {
            WindowUtils.showMessageDialog(SchedulesDialog.this,  
            		getString("delCancel"),
            		getString("title"),
                    JOptionPane.INFORMATION_MESSAGE);
        } else if (refCount.intValue() > 0) {
        	// Any positive count warns that references exist; the worker only ever writes 1 or 0.
        	bResInUse = true;
            WindowUtils.showMessageDialog(SchedulesDialog.this,  
            		getString("refsExist"),
            		getString("title"),
                    JOptionPane.WARNING_MESSAGE);
        } else {
        	// Only when the check finished without cancel and without references may the delete go
        	// ahead.
        	bResInUse = false;
        }

        return bResInUse;
    }
    
    /** Handle button presses. */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Close unregisters the dialog from the manager before closing; the null check covers a
        // failed manager lookup.
        if (e.getSource() == closeButton) {
            if (scheduleMgr != null) {
                scheduleMgr.removeScheduleListener(this);
            }
        	closeDialog();
            return;
        }
        // Every button event ends by returning focus to the table below, except close, which
        // returns early.
        if (e.getSource() == editScheduleBtn) {  
            editSelectedSchedule();
        } else if (e.getSource() == deleteScheduleBtn) {
            deleteSelectedSchedule();
        } else if (e.getSource() == createScheduleBtn) {
            // The chosen domain is wrapped in a one-element array for the ScheduleDialog
            // constructor; this method adds no table row itself.
            long[] domainID = new long[1];
            domainID[0] = ServiceMainFrame.selectDomain(this);
            ScheduleDialog d = new ScheduleDialog(this, 0, domainID, true);
        	d.setVisible(true);
             
        }

        // Focus the table contents.
        if (scheduleTablePanel != null && scheduleTablePanel.getTable() != null) {
        	scheduleTablePanel.getTable().requestFocusInWindow();
        }
    }
    
    /** Handle selection changes in the schedule table and update the associated tables and delete button. */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events fired while a selection is still adjusting are skipped, so the association
        // queries run once per finished selection change.
        if (e.getValueIsAdjusting() == false) {
            // Only executes for the top table, no else needed.
            if (e.getSource() == scheduleTablePanel.getTable().getSelectionModel()) {
                int rc = scheduleTablePanel.getTable().getSelectedRowCount();
                // With zero rows selected nothing is refreshed, so the delete button and the
                // panels keep their last state.
                if (rc == 1) {
                    int row = scheduleTablePanel.getTable().getSelectedRow();
                    // Runs on the event thread and refreshes the display; the scheduleMgr queries
                    // inside it are synchronous.
                    checkScheduleUse(row, true);
                }
            }
        }        
    }
    
    /**
     * Returns whether the schedule in the given row has related data, and when bUpdateDisplay is
     * true also fills the tabs and sets the delete button.
     */
    boolean checkScheduleUse(int schedModelRowIndex, boolean bUpdateDisplay) {
    	// A negative index, which getSelectedRow returns when nothing is selected, counts as no
    	// related data and changes nothing.
    	if (schedModelRowIndex < 0) {
    		return false;
    	}
    	
        ManagedTableModel mtm = scheduleTablePanel.getManagedTableModel();
        CsModelHandle scheduleMH = (CsModelHandle)mtm.getIdByRowIndex(schedModelRowIndex);
        // The schedule type decides which relations are checked; the name and description columns
        // play no part here.
        Integer scheduleTypeInt = (Integer)mtm.getValueByAttrID(schedModelRowIndex, AttributeID.SCHEDULE_TYPE);
        List<CsModelHandle> mhListCI = null;
        List<CsModelHandle> mhListSched = CommonUtil.createList(new CsModelHandle[] {scheduleMH});
        boolean bHasRelatedData = false;
        
        // Each type checks a different set of relations: plain schedules check associated CIs,
        // periods check SLOs, and business hours check SLOs or escalation policies.
        ScheduleDefs.SCHEDULE_TYPES schedType = ScheduleDefs.SCHEDULE_TYPES.fromID(scheduleTypeInt);
        switch (schedType) {
        case ST_SCHEDULE:
        	// For a plain schedule only the services tab gets the schedule as its model; the SLO
        	// and escalation tabs are cleared.
        	bHasRelatedData = CommonUtil.isUsefulCollection(scheduleMgr.getAssociatedCIs(scheduleMH));
        	if (bUpdateDisplay) {
	        	assocItemsServices.setModelList(mhListSched);
	        	assocItemsSloSla.setModelList(null);
	        	assocItemsEscalation.setModelList(null);
        	}
            break;
        case ST_PERIOD:
        	// The services tab shows the SLO services directly through setList, while the in-use
        	// result depends only on the SLOs.
        	mhListCI = scheduleMgr.getSLOServices(scheduleMH);
        	bHasRelatedData = CommonUtil.isUsefulCollection(scheduleMgr.getSLOsForSchedule(scheduleMH));
        	if (bUpdateDisplay) {
	        	assocItemsServices.setModelList(null);
	        	assocItemsServices.setList(mhListCI);
	        	assocItemsSloSla.setModelList(mhListSched);
	        	assocItemsEscalation.setModelList(null);
        	}
            break;
        case ST_BIZ_HRS:
        	mhListCI = scheduleMgr.getSLOServices(scheduleMH);
        	// Either relation is enough: a business-hours schedule with no SLOs but one escalation
        	// policy still returns true, so delete stays disabled.
        	bHasRelatedData = (CommonUtil.isUsefulCollection(scheduleMgr.getSLOsForSchedule(scheduleMH)) ||
			   CommonUtil.isUsefulCollection(scheduleMgr.getAssociatedEscPolicies(scheduleMH)));
        	if (bUpdateDisplay) {
	        	assocItemsServices.setModelList(null);
	        	assocItemsServices.setList(mhListCI);
	        	assocItemsSloSla.setModelList(mhListSched);
	        	assocItemsEscalation.setModelList(mhListSched);
        	}
            break;
        // An unknown type is logged and counts as unused, so the row returns false and its delete
        // button is enabled.
        default:
            ErrorLog.log("Unhandled schedule type.  Type=" + schedType.name());
        	if (bUpdateDisplay) {
	        	assocItemsServices.setModelList(null);
	        	assocItemsSloSla.setModelList(null);
	        	assocItemsEscalation.setModelList(null);
        	}
            break;
        }
        
    	// Delete is enabled only when no related data was found; for example, a period schedule
    	// with one SLO disables it.
    	if (bUpdateDisplay) {
    		// If any references, disable delete button.
    		deleteScheduleBtn.setEnabled(false == bHasRelatedData);
    	}
    	
        return bHasRelatedData;
    }
    
    // Methods as result of schedule change notification.
	@Override
	public void scheduleCreated(ScheduleManager.ScheduleRecord p) {
		// Builds the row the same way as the bulk load and adds it with a single change event.
		scheduleTableModel.addRowAndFire(makeScheduleORL(p));
	}

	@Override
	public void scheduleDestroyed(ScheduleManager.ScheduleRecord p) {
		// Removal is by model handle, the id each row was given in makeScheduleORL.
		scheduleTableModel.removeRowAndFire(p.getMH());
	}

	@Override
	public void scheduleChanged(ScheduleManager.ScheduleRecord p) {
		// The row is found by the changed record's model handle before any cell is written.
		int row = scheduleTableModel.getRowById(p.getMH());
		
		// Only the name and description cells are written; the schedule type column keeps the
		// value from when the row was created.
		scheduleTableModel.setValueByAttrID(p.getName(), row, AttributeID.MODEL_NAME);
		scheduleTableModel.setValueByAttrID(p.getDescription(), row, AttributeID.MODEL_DESCRIPTION);     
	}
}
