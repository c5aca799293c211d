package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ModifySchedulesDialog;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This object is the Maintenance Schedule view for devices and services. The data in the model objects for Schedule Definitions
 * is not formatted for display, so it is massaged before it is shown.
 */
public class MaintenanceScheduleSubview extends JSummaryDetailsPanel implements DynamicViewExtension, ModelListener {
    /**
     * The serial version UID
     */
    private static final long serialVersionUID = 3000L;

    /** Factory for local Model object in SAM. */
    private ModelRepository modelRep;

    /** Used to get the relations between model objects. */
    protected RelationRepository relationRepository;

    /** List of models from the context passed to SAM in setupView(). */
    private ArrayList<CsModelHandle> contextMHList = new ArrayList<CsModelHandle>();

    /** List of associations for the schedules referenced by contextMHList. */
    private List<?> assocsList = null;

    /**
     * Edit button; also the parent component for ModifySchedulesDialog.
     */
    private JToolBarButton tbEditBtn;

    private ApplicationContext context;

    /**
     * True when attribute 69679 of the viewed model reads false. It gates the edit button.
     */
    private boolean bIsLocal;

    /**
     * Lets the inner listener and the posted Runnable call refresh and register the outer panel.
     */
    private MaintenanceScheduleSubview thisObj;

    private boolean firstTime = true;

    private JTablePanel tablePanel;

    private DefaultAttributeTableModel tableModel;

    /**
     * Model being shown. It is null after dispose, which makes a pending load skip its work.
     */
    private CsModelHandle viewMH;

    private AbstractToolBar toolBar;

    /**
     * Set while a load is queued so a second one is not queued; populateTable clears it.
     */
    boolean retrieving = false;

    /**
     * Constructor.
     */
    public MaintenanceScheduleSubview() {
        setLayout(new BorderLayout(5, 5));
        thisObj = this;
    }

    /**
     * Returns a list of the attributes that this view needs.
     */
    public List<Integer> getAttributeList() {
        ArrayList<Integer> list = new ArrayList<Integer>();

        return list;
    }

    public boolean setupView(ApplicationContext context, Model model) {
        try {
            // Looked up first because setLocalTierFlag reads from modelRep.
            modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
            this.context = context;
            viewMH = model.getMH();
            // Must run before createTable, which reads bIsLocal to enable the edit button.
            setLocalTierFlag(model);

            // Get relationship repository
            relationRepository =
                (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository", "global", context);

            // Set the viewMH as the element in the list
            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>(1);
            // A single entry; setMHList drops it when it is null or NULL_MODEL_HANDLE.
            mhList.add(viewMH);

            setMHList(mhList);

            if (contextMHList.size() > 0) {
                // First load of associations, run synchronously here; getScheduleInfo reloads them
                // later.
                assocsList = relationRepository.getAssociations(Association.SCHEDULE_REL_ID, contextMHList, Side.LEFT_SIDE, null);
            } else {
                assocsList = new ArrayList();
            }
        } catch (Throwable e) {
            // Failures are logged; the toolbar and table are still built below.
            ErrorLog.logExceptionWithStack(e);
        }

        createToolbar();
        createTable(context.getSubAppContext("sam"));

        return true;
    }

    /**
     * Determines whether the given model is managed locally.
     * 
     * @param m the model to check
     */
    private void setLocalTierFlag(Model m) {
        Boolean local = null;
        // Fetches only attribute 69679, so index 0 of the returned model is that attribute.
        m = modelRep.getModel(m.getMH(), new int[] { AttributeID.ENTERPRISE_CI }, null);

        if (0 == m.getError()) {
            local = (Boolean) m.getAt(0);
        }
        // Turn the not local MH into a local MH - ie negate the logic
        bIsLocal = (null == local ? false : !local.booleanValue());
    }

    /**
     * Sets the context models, skipping null handles.
     */
    public void setMHList(List<CsModelHandle> mhList) {
        // Same rules as in the other subviews: a null list leaves it empty, and null or
        // NULL_MODEL_HANDLE entries are skipped.
        contextMHList.clear();

        if (mhList != null) {
            for (int i = 0; i < mhList.size(); i++) {
                CsModelHandle mh = mhList.get(i);

                if (mh != null && !mh.equals(CsModelHandle.NULL_MODEL_HANDLE)) {
                    contextMHList.add(mh);
                }
            }
        }
    }

    /**
     * Method used to display the Refresh Button on the tool bar
     */
    public boolean displayRefreshButton() {
        return true;
    }

    /**
     * Creates the tool bar displayed at the top of the panel
     */
    private void createToolbar() {
        toolBar = new AbstractToolBar() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
            }

        };
        toolBar.setBorderPainted(false);

        add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Creates the Summary table.
     */
    private void createTable(ApplicationContext ctxt) {
        try {
            // Create render context
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory =
                (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                    "sub-application", ctxt);
            UserSecurityManager userSec =
                (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", ctxt);
            TableConfig tableConfig = tableConfigFactory.newInstance("maintenanceSchedule-table-config", pc, ctxt);

            // create table (empty)
            List<Integer> attrList = new ArrayList<Integer>();
            // The same attribute ID that areYouInterested watches.
            attrList.add(new Integer(AttributeID.SCHEDULE_DESCRIPTION));
            tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());

            tablePanel = new JTablePanel(tableModel, tableConfig, ctxt);
            JAttributeTable table = (JAttributeTable) tablePanel.getTable();

            tablePanel.setPrintableName(ResourceManager.getString("com.ca.sam.client.detail.MaintenanceScheduleTitle"));

            tbEditBtn =
                toolBar.addButton("com.ca.sam.client.detail.MaintenanceSchedule.edit", StandardLabels.EDIT_ICON, StandardLabels.EDIT_ROLLOVER_ICON,
                    StandardLabels.EDIT_DISABLED_ICON, "com.ca.sam.client.detail.MaintenanceSchedule.edit_tooltip", "editSchedules", null, 0);
            ActionListener toolbarButtonsListener = new ToolbarButtonsListener();
            tbEditBtn.addActionListener(toolbarButtonsListener);
            tbEditBtn.setRolloverEnabled(true);
            // Enabled only for a local model and a user with "manage-schedules" in "sam". This is
            // decided once, when the table is built.
            tbEditBtn.setEnabled(this.bIsLocal && userSec.hasPrivilege("sam", "manage-schedules"));

            // Add the print button to the toolbar.
            PrintButton pb = new PrintButton(this, (PrintableComponent) table);
            pb.setBackground(getBackground());
            pb.setForeground(getForeground());
            pb.setBorderPainted(false);
            toolBar.add(pb);

            // Add export button to toolbar
            TableExportButton exportButton = new TableExportButton(table);
            toolBar.add(exportButton);

            toolBar.addSeparator(new Dimension(5, 20));

            // Adding search service
            JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel) table.getModel());

            searchPanel.setMaximumSize(new Dimension(200, 20));
            searchPanel.setMinimumSize(new Dimension(30, 20));
            searchPanel.setPreferredSize(new Dimension(100, 20));

            toolBar.add(searchPanel);

            ComponentUtils.setComponentsColors(toolBar, getBackground(), getForeground());

            add(tablePanel, BorderLayout.CENTER);
        } catch (Throwable t) {
            ErrorLog.logException("", t, true);
        }
    }

    /**
     * A private listener for the toolbar buttons. This listener handles the edit button.
     */
    private class ToolbarButtonsListener implements ActionListener {
        /**
         * The method called when a user presses the edit button in the toolbar.
         * 
         * @param e
         *            - The ActionEvent that caused this action.
         */
        public void actionPerformed(ActionEvent e) {
            ModifySchedulesDialog d =
                new ModifySchedulesDialog(tbEditBtn, context, viewMH, Association.SCHEDULE_REL_ID, "sam", "manage-schedules");
            d.setVisible(true);
            // Runs as soon as setVisible returns, so it reloads after the dialog closes only if
            // the dialog is modal. It is skipped while a load is still pending.
            thisObj.refresh();
        }
    }

    /**
     * This method is used to put data into the table.
     */
    private void populateTable() {
        // Cleared first so another load can be queued.
        retrieving = false;

        // Each fill rebuilds the whole table.
        tableModel.removeAllRows();

        List<ObjRowList> rowList = new ArrayList<ObjRowList>();
        // Reads only the first entry, cast to Association[]; contextMHList holds at most the
        // view's own handle.
        Association[] assocArray =
            assocsList.isEmpty() ? new Association[0] : (Association[]) assocsList.get(0);

        for (int i = 0; i < assocArray.length; i++) {
            Model m = modelRep.getModel(assocArray[i].getRightMH(), ScheduleDefs.ALL_ATTRS, this);
            // The first column takes the schedule's DESCRIPTION attribute.
            String name = (String) m.getAt(ScheduleDefs.SCHEDULE_ATTRS.DESCRIPTION.ordinal());

            String description = ScheduleAPI.generateScheduleName(m);

            // The row key is the loop index, so it is unique only within one fill.
            ObjRowList row = new ObjectRowList(new Integer(i));
            row.setAt(0, name);

            if (description != null) {
                // Removes a trailing "(name)" and the character before it. With name "Backup",
                // "Daily 02:00 (Backup)" becomes "Daily 02:00". A description that starts with
                // "(name)" is kept whole because the index must be greater than 0.
                if (description.lastIndexOf("(" + name + ")") > 0) {
                    row.setAt(1, description.substring(0, description.lastIndexOf("(" + name + ")") - 1));
                } else {
                    row.setAt(1, description);
                }
            } else {
                // A null description shows as an empty cell.
                row.setAt(1, "");
            }

            rowList.add(row);
        }

        tableModel.addRowsAndFire(rowList);
        tableModel.fireTableDataChanged();
    }

    /**
     * This method is used to get the contents of the schedule table.
     */
    private void getScheduleInfo() {
        // Skips the call when a load is already pending or the view has been disposed.
        if (!retrieving && viewMH != null) {
            retrieving = true;
            // Snapshot of the handle, compared in the Runnable to detect a disposed or changed
            // view.
            final CsModelHandle fviewMH = viewMH;

            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    // The pool task only hands off. getAssociations and populateTable both run on
                    // the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if ((viewMH != null) && viewMH.equals(fviewMH)) {
                                if (contextMHList.size() > 0) {
                                    assocsList =
                                        relationRepository.getAssociations(Association.SCHEDULE_REL_ID, contextMHList, Side.LEFT_SIDE, null);
                                } else {
                                    assocsList = new ArrayList();
                                }

                                populateTable();
                                // The listener is enabled only after the table has been filled.
                                modelRep.enableListener(thisObj);
                            }
                        }
                    });
                }

                public String getName() {
                    return "MaintenanceScheduleSubview.getConnectorInfo";
                }
            });
        }
    }

    /**
     * Overridden method which loads the schedule data the first time the table is displayed.
     * 
     * @param visible true if the table should be visible, false if not
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (firstTime && visible) {
            firstTime = false;
            getScheduleInfo();
        }
    }

    /**
     * Reloads the data displayed in the table.
     */
    public void refresh() {
        getScheduleInfo();
    }

    /**
     * Handles attribute change notifications. This method will only get called for attribute ids where you return true to areYouInterested.
     */
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        // Rebuilds from the cached assocsList without fetching associations again.
        populateTable();
    }

    /**
     * Returns true if you are interested in the changes to the specified attrID.
     */
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        // Only changes to 73729 are delivered; attrID must not be null.
        return (attrID.intValue() == AttributeID.SCHEDULE_DESCRIPTION);
    }

    /**
     * Since this object registers for model notification, we need to give it a way to remove it self.
     */
    public void dispose() {
        // Unregisters before clearing viewMH, since stopListening needs the handle. Clearing it
        // also makes pending Runnables skip.
        if (modelRep != null && viewMH != null) {
            modelRep.stopListening(viewMH, this);
        }
        viewMH = null;

        super.dispose();
    }
}
