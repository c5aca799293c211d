/*
 * Shows the annotations of one alarm in a searchable, printable table and lets a user with the
 * annotate privilege add or edit them. setupView reads the alarm ID, security string and unmanaged
 * flag from the model, then builds the toolbar before the table, because the table's print, export
 * and search controls are added to that toolbar. The first time the panel becomes visible, it
 * fetches the annotations on a pool thread and fills the table on the event thread. refresh,
 * alarmChanged and alarmsReinitialized repeat that fetch. Writes run behind a progress dialog and,
 * on success, request an immediate poll instead of refreshing the table directly.
 */
package com.rendato.spectrum.app.alarm.client.detail;

import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener;
import com.rendato.spectrum.app.alarm.common.AlarmAnnotation;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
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

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides the UI for viewing alarm annotation entries.
 */
public class AlarmAnnotationTableSubview extends JSummaryDetailsPanel implements DynamicViewExtension, SelectedAlarmChangedListener, ListSelectionListener, ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Attribute IDs of the five table columns. The same IDs locate each cell when rows are built
     * and when editAnnotation reads the current text back.
     */
    private static final int CREATE_TIME_ATTR = 75628544;
    private static final int CREATED_BY_ATTR = 75628545;
    private static final int TEXT_ATTR = 75628546;
    private static final int MODIFIED_TIME_ATTR = 75628547;
    private static final int MODIFIED_BY_ATTR = 75628548;

    /**
     * Lets setVisible start the first fetch and register on the window bus just once, the first
     * time the panel is shown.
     */
    private boolean firstTime = true;
    private JTablePanel tablePanel;
    private DefaultAttributeTableModel tableModel;
    /**
     * Alarm whose annotations are shown. setupView sets it and dispose nulls it; while it is null,
     * no fetch starts and any pending fetch result is dropped.
     */
    private Serializable alarmID;
    private String secString;
    private AbstractToolBar toolBar;
    private UserSecurityManager userSec;
    private ClientUpdatePoller updatePoller;
    /**
     * Set while a fetch is outstanding, so refreshes that arrive meanwhile are dropped. It is
     * cleared on the event thread when the fetch ends, whether its result is shown, dropped or
     * failed.
     */
    boolean retrieving = false;
    /**
     * When true, the annotate privilege is checked without the security string.
     */
    Boolean unmanaged = false;

    /**
     * Constructor.
     */
    public AlarmAnnotationTableSubview() {
        setLayout(new BorderLayout(5, 5));
    }

    /**
     * Returns a one-element list holding the annotation count attribute ID, the same attribute
     * that makes alarmChanged refetch.
     */
    public List getAttributeList() {
        ArrayList list = new ArrayList();
        list.add(new Integer(AlarmAttrID.ANNOTATION_COUNT));
        return list;
    }

    /**
     * @see DynamicViewExtension#setupView(ApplicationContext,Model)
     */
    public boolean setupView(ApplicationContext context, Model model) {
        alarmID = (Serializable)model.getValueByAttrID(AlarmAttrID.ALARM_ID);
        secString = (String)model.getValueByAttrID(AttributeID.SECURITY_STRING);
        // The model must supply a Boolean here whenever a security manager is found, because
        // createToolbar unboxes it.
        unmanaged = (Boolean)model.getValueByAttrID(AlarmAttrID.UNMANAGED_FLAG);
        // Lookup failures are swallowed and leave the poller or the security manager null. A null
        // security manager hides the create and edit buttons.
        try {
            updatePoller = (ClientUpdatePoller)ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller", "global", context);
            userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
        } catch (Throwable e) {
            // ignore
        }
        
        // The toolbar must exist before createTable runs, since createTable adds the print, export
        // and search controls to it.
        createToolbar();
        // The table configuration is looked up in the alarm manager sub-application context, not
        // in the context that was passed in.
        createTable(context.getSubAppContext("alarm-manager"));
        return true;
    }

    /**
     * @see DynamicViewExtension#displayRefreshButton()
     */
    public boolean displayRefreshButton() {
        return true;
    }

    private void createToolbar() {
        toolBar = new AbstractToolBar() {
            private static final long serialVersionUID = 1L;

            // Routes the two toolbar button commands to the create and edit dialogs.
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand() == StandardLabels.CREATE) {
                    createAnnotation();
                } else if (e.getActionCommand() == StandardLabels.EDIT) {
                    editAnnotation();
                }
            }
        };
        // Unmanaged alarms need the annotate privilege in general; other alarms need it for their
        // security string. Without the privilege, neither button is added.
        boolean hasAnnotatePriv = userSec != null &&
                (unmanaged.booleanValue() ? 
                        userSec.hasPrivilege("alarm-manager", "alarm-annotate") :
                userSec.hasPrivilege("alarm-manager", "alarm-annotate", secString));
        if (hasAnnotatePriv) {
            toolBar.addButton(StandardLabels.CREATE, StandardLabels.CREATE_ICON, StandardLabels.CREATE_ROLLOVER_ICON, StandardLabels.CREATE_DISABLED_ICON, ResourceManager.getString(AlarmAnnotationTableSubview.class, "createTT"), StandardLabels.CREATE, null, 0);
            toolBar.setEnabled(StandardLabels.CREATE, true);
            // The edit button's enabled state is left to valueChanged, which enables it only while
            // exactly one row is selected.
            toolBar.addButton(StandardLabels.EDIT, StandardLabels.EDIT_ICON, StandardLabels.EDIT_ROLLOVER_ICON, StandardLabels.EDIT_DISABLED_ICON, ResourceManager.getString(AlarmAnnotationTableSubview.class, "editTT"), StandardLabels.EDIT, null, 0);
        }

        toolBar.setBorderPainted(false);
        add(toolBar, BorderLayout.NORTH);
    }

    private void createTable(ApplicationContext context) {
        // Any failure is printed and swallowed. If it happens before the panel is created,
        // tablePanel stays null and no table is added.
        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            TableConfig tableConfig = tableConfigFactory.newInstance("alarm-annotation-table-config", pc, context);

            List attrList = new ArrayList();
            attrList.add(new Integer(CREATE_TIME_ATTR));
            attrList.add(new Integer(CREATED_BY_ATTR));
            attrList.add(new Integer(TEXT_ATTR));
            attrList.add(new Integer(MODIFIED_TIME_ATTR));
            attrList.add(new Integer(MODIFIED_BY_ATTR));

            // The model starts with no rows; populateTable fills it later.
            tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());
            tablePanel = new JTablePanel(tableModel, tableConfig, context);
            JAttributeTable table = (JAttributeTable)tablePanel.getTable();

            // The selection listener drives the edit button's state, and the action listener opens
            // the edit dialog. dispose removes both.
            table.getSelectionModel().addListSelectionListener(this);
            table.addActionListener(this);

            tablePanel.setPrintableName(ResourceManager.getString("com.rendato.spectrum.app.alarm.client.AnnotationTitle"));

            // Add Print button
            PrintButton pb = new PrintButton(this, (PrintableComponent)table);
            pb.setBackground(getBackground());
            pb.setForeground(getForeground());
            pb.setBorderPainted(false);
            toolBar.add(pb);

            // Add Export button
            TableExportButton exportButton = new TableExportButton(table);
            toolBar.add(exportButton);

            toolBar.addSeparator(new Dimension(5,20));
            
            // Add search panel
            JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel)table.getModel());
            searchPanel.setMaximumSize(new Dimension(200, 20));
            searchPanel.setMinimumSize(new Dimension(30, 20));
            searchPanel.setPreferredSize(new Dimension(100, 20));
            toolBar.add(searchPanel);

            // Runs after every control has been added, so the print, export and search controls
            // also take the panel's colors.
            ComponentUtils.setComponentsColors(toolBar, getBackground(), getForeground());

            add(tablePanel, BorderLayout.CENTER);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs on the event thread and replaces all rows. Each annotation becomes one row keyed by its
     * annotation ID as a Long, and each cell goes to the column index looked up from its attribute
     * ID. A null list just empties the table.
     */
    private void populateTable(List<AlarmAnnotation> annotationList) {
        retrieving = false;
        tableModel.removeAllRows();

        List rowList = new ArrayList();
        for (int i = 0; annotationList != null && i < annotationList.size(); i++) {
            AlarmAnnotation ann = annotationList.get(i);

            AttributeColumnMap acm = tableModel.getAttrColumnMap();
            // editAnnotation reads this row ID back as a Long to build the edit request.
            ObjectRowList row = new ObjectRowList(Long.valueOf(ann.getAnnotationID()));
            row.setAt(acm.getColumnIndex(CREATE_TIME_ATTR), ann.getCreatedTime());
            row.setAt(acm.getColumnIndex(CREATED_BY_ATTR), ann.getCreatedBy());
            row.setAt(acm.getColumnIndex(TEXT_ATTR), ann.getText());
            row.setAt(acm.getColumnIndex(MODIFIED_TIME_ATTR), ann.getModifiedTime());
            row.setAt(acm.getColumnIndex(MODIFIED_BY_ATTR), ann.getModifiedBy());
            rowList.add(row);
        }

        tableModel.addRowsAndFire(rowList);
        // Passing null makes valueChanged skip the adjusting check, so the edit button is
        // re-evaluated after the rows are replaced.
        valueChanged(null);
    }

    // Fetches the annotations in the background and fills the table if the alarm is still the same
    private void getAnnotations() {
        // A call made while a fetch is running is dropped, not queued. A change that arrives
        // during a fetch is therefore picked up only by a later refresh or message.
        if (retrieving || alarmID == null) return;
        retrieving = true;
        // The ID is captured so the result can be compared with the alarm shown when it arrives.
        // If dispose ran meanwhile, or the alarm changed, the list is discarded.
        final Serializable currentAlarmID = alarmID;

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                try {
                    // Runs on a pool thread. The table is touched only from the invokeLater
                    // callback on the event thread.
                    final List<AlarmAnnotation> list =  ClientAlarmAPI.getAnnotations(currentAlarmID);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            retrieving = false;
                            if (alarmID != null && alarmID.equals(currentAlarmID)) {
                                populateTable(list);
                            }
                        }
                    });
                } catch (Throwable e) {
                    // A failure is only logged; the table keeps its previous rows.
                    ErrorLog.log("Error getting alarm annotations: " + e);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            retrieving = false;
                        }
                    });
                }
            }

            public String getName() {
                return "AlarmAnnotationTableSubview.getAnnotations";
            }
        });
    }

    /**
     * @see Component#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        // The first call with visible set to true starts the initial fetch and registers for bus
        // messages. Later calls only change visibility, and dispose unregisters.
        super.setVisible(visible);
        if (firstTime && visible) {
            firstTime = false;
            getAnnotations();
            WindowBus bus = WindowBus.getBus(null);
            bus.registerMessageListener(this);
        }
    }

    /**
     * @see DynamicViewExtension#refresh()
     */
    public void refresh() {
        getAnnotations();
    }

    // Shows an input dialog; returns the entered text, or null if not confirmed with OK
    String getAnnotationInput(String initialText) {
        // A null initial text starts an empty editor.
        if (initialText == null) initialText = "";
        JTextPane textPane = new JTextPane();
        textPane.setText(initialText);

        JScrollPane scrollPane = new JScrollPane(textPane);
        ComponentUtils.setPreferredSize(scrollPane, textPane, 10, 50);
        JOptionPane optionPane = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = optionPane.createDialog(this, ResourceManager.getString(AlarmAnnotationTableSubview.class, "inputTitle"));
        // The dialog is modal, so setVisible blocks here until it closes, and the value read below
        // is final.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setResizable(true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        dialog.dispose();

        Object selectedValue = optionPane.getValue();
        // The value is null when the dialog is closed without a button, and the Integer of the
        // chosen option otherwise. Only OK returns the text, so OK with nothing typed returns an
        // empty string, not null.
        return selectedValue != null && (((Integer)selectedValue).intValue() == JOptionPane.OK_OPTION) ?
                textPane.getText() : null;
    }

    /**
     * Writes the annotation through ClientAlarmAPI on a pool thread while a progress dialog is
     * shown, with its title read from the titleTag resource.
     */
    private void writeAnnotation(final AlarmAnnotation ann, String titleTag) {
        String title = ResourceManager.getString(AlarmAnnotationTableSubview.class, titleTag);
        final ProgressDialog pd = new ProgressDialog(this, title, true);

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                String error = null;
                try {
                    AlarmOperationResult result = ClientAlarmAPI.writeAlarm(alarmID, AlarmAttrID.ANNOTATION, ann);
                    // A result with status 2 is reported with its reason; any other status counts
                    // as success.
                    if (result.getStatus() == 2) {
                        error = result.getReason();
                    }
                } catch (Throwable e) {
                    error = e.getMessage();
                }
                // Stopped before either outcome is handled, so the progress dialog ends on
                // success, on a failed status and on an exception alike.
                pd.stop();

                if (error != null) {
                    final String errorMessage = error;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The error dialog is posted to the event thread because this code
                            // runs on a pool thread.
                            WindowUtils.showMessageDialog(AlarmAnnotationTableSubview.this, errorMessage, StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } else {
                    // On success the table is not reloaded here; an immediate poll is requested
                    // instead.
                    updatePoller.pollNow();
                }
            }

            public String getName() {
                return "AlarmAnnotationTableSubview.writeAnnotation";
            }
        });

        pd.show();
    }

    /**
     * Cancelling writes nothing, but OK with empty text still writes an empty annotation.
     */
    private void createAnnotation() {
        String text = getAnnotationInput(null);
        if (text != null) {
            AlarmAnnotation ann = new AlarmAnnotation(text);
            writeAnnotation(ann, "adding");
        }
    }

    private void editAnnotation() {
        ManagedTableModel managedModel = tablePanel.getManagedTableModel();
        // With no row selected the index is -1, and nothing happens.
        int row = tablePanel.getTable().getSelectedRow();
        if (row >= 0) {
            String text = (String)managedModel.getValueByAttrID(row, TEXT_ATTR);
            text = getAnnotationInput(text);
            if (text != null) {
                Long id = (Long)managedModel.getIdByRowIndex(row);
                // Passing the existing ID along with the new text distinguishes this write from
                // createAnnotation, which passes the text alone.
                AlarmAnnotation ann = new AlarmAnnotation(id.longValue(), text);
                writeAnnotation(ann, "modifiying");
            }
        }
    }

    /**
     * @see ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Only actions fired by the table itself open the edit dialog.
        if (e.getSource() == tablePanel.getTable()) {
            editAnnotation();
        }
    }

    /**
     * @see ListSelectionListener#valueChanged(ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        // Skips events while the selection is still adjusting. The null checks cover calls made
        // before createTable succeeded. Zero or two selected rows disable edit.
        if ((e == null || !e.getValueIsAdjusting()) && tablePanel != null
                && tablePanel.getTable() != null) {
            int[] rows = tablePanel.getTable().getSelectedRows();
            toolBar.setEnabled(StandardLabels.EDIT, rows != null && rows.length == 1);
        }
    }

    /**
     * @see SelectedAlarmChangedListener#alarmChanged(Object,AlarmTabRenderContext,int)
     */
    public void alarmChanged(Object alarmID, AlarmTabRenderContext context, int attrID) {
        // Only an annotation count change for the alarm shown here triggers a refetch; other
        // attributes and other alarms are ignored.
        if (this.alarmID != null && attrID == AlarmAttrID.ANNOTATION_COUNT) {
            if (this.alarmID.equals(alarmID)) getAnnotations();
        }
    }

    /**
     * @see SelectedAlarmChangedListener#alarmCleared(Object)
     */
    public void alarmCleared(Object alarmID) {
    }

    /**
     * @see SelectedAlarmChangedListener#alarmsReinitialized(AlarmTabRenderContext)
     */
    public void alarmsReinitialized(AlarmTabRenderContext context) {
        if (alarmID != null) {
            // Repoints the passed shared context at this alarm as a side effect, and refetches
            // only if an alarm ID is still found there.
            context.setContext(alarmID);
            if (context.getAttrValue(AlarmAttrID.ALARM_ID) != null) {
                getAnnotations();
            }
        }
    }

    /**
     * @see DynamicViewExtension#dispose()
     */
    public void dispose() {
        // Nulling the ID first makes a fetch that is still running drop its result and blocks new
        // fetches.
        alarmID = null;
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);

        // Requires tablePanel to exist, so dispose expects createTable to have succeeded.
        JAttributeTable table = (JAttributeTable)tablePanel.getTable();
        if (table != null) {
            table.getSelectionModel().removeListSelectionListener(this);
            table.removeActionListener(this);
        }
        super.dispose();
    }

}
