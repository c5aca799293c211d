/*
 * A dialog that lists the given edges in a table, lets the user edit only their significance, and
 * writes changed values back into the topology data model. The constructor stores the model and
 * the edge list before init builds the panels, because building the content panel reads both.
 * initSignifiTable creates the table model and its column map, and then loadSignifiTable adds one
 * row per edge. Each row ends with the edge's target ID, which SignificanceDialogModel uses to
 * copy an edited value to rows with the same target. On OK, processOKButton commits any open cell
 * edit, compares each row with its EdgeData and passes the changed edges to significanceChanged.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JCellTextField;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.TopoDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The dialog that lets you edit significance values for connectors.
 */
public class SignificanceEditDialog
        extends DDialog
        implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * The title given to the superclass. init later sets the title again from the SignifEditor
     * key, looked up by class.
     */
    private static final String SIGNIF_EDITOR = ResourceManager.getString(SignificanceEditDialog.class.getName()
            + ".SignifEditor");

    private final TopoDataModel dataModel;
    private final ApplicationContext appContext;
    /**
     * The edges to show; a row is kept only for a model edge equal to one of these.
     */
    private final ArrayList<EdgeData> edgeList;

    // Significance Table.
    private JTablePanel tablePanel;
    /**
     * Assigned by initSignifiTable; its rows are identified by edge ID.
     */
    private DefaultAttributeTableModel tableModel;

    // Buttons.
    private JButton cancelButton;
    private JButton createOKButton;

    // Status label
    private final JLabel statusLabel = new JLabel();

    // Content panel.
    private JPanel contentPanel;

    /**
     * ctor.
     *
     * @param owner            - the parent component;
     * @param appContext       - the application context.
     * @param newSignificValue - the value of significance
     * @param edgeList         - the target source edge data
     * @param dataModel        - the topology data model
     */
    public SignificanceEditDialog(Component owner,
                                  ApplicationContext appContext,
                                  @SuppressWarnings("unused") int newSignificValue,
                                  ArrayList<EdgeData> edgeList,
                                  TopoDataModel dataModel) {

        // The dialog is parented to the frame found from the owner component.
        super(JOptionPane.getFrameForComponent(owner), SIGNIF_EDITOR, true);
        this.appContext = appContext;
        this.dataModel = dataModel;
        this.edgeList = edgeList;

        // Set the min and max size
        setMinimumSize(new Dimension(520, 400));
        // Together with the minimum, this keeps the dialog between 520x400 and 1024x768.
        setMaximumSize(new Dimension(1024, 768));
        setLocationRelativeTo(owner);

        // Runs last so that dataModel and edgeList are already set when the content panel loads
        // its rows.
        init();
    }

    /**
     * Initialize Dialog.
     */
    private void init() {
        setTitle(ResourceManager.getString(this.getClass(), "SignifEditor"));

        // Create the title
        JPanel titlePanel = createTitlePanel();
        contentPanel = createContentPanel();

        // Create the button panel.
        JPanel buttonPanel = createButtonPanel();

        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Create the title panel.
     */
    private JPanel createTitlePanel() {
        // A label that is never shown supplies the look-and-feel font and colors, so the read-only
        // text area looks like a wrapped label.
        JLabel dummyLabel = new JLabel();
        JTextArea descTextArea = new JTextArea(ResourceManager.getString(this.getClass(), "DescText"));
        descTextArea.setEditable(false);
        descTextArea.setLineWrap(true);
        descTextArea.setRows(2);
        descTextArea.setFont(dummyLabel.getFont());
        descTextArea.setForeground(dummyLabel.getForeground());
        descTextArea.setBackground(dummyLabel.getBackground());
        descTextArea.setWrapStyleWord(true);
        descTextArea.setBorder(new EmptyBorder(0, 4, 0, 0));

        JPanel retPanel = new JPanel(new BorderLayout());
        retPanel.add(descTextArea);
        retPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        return retPanel;
    }

    /**
     * Create the content panel.
     */
    private JPanel createContentPanel() {
        // If the table can't be built, the error is logged and an empty panel takes its place.
        // tablePanel then stays null, so OK closes the dialog without writing anything.
        try {
            // Initialize the table panel
            initSignifiTable();
        } catch (Exception e) {
            ErrorLog.logException("Error : Exception while creating Significance Edit table", e, true);
            JPanel emptyPanel = new JPanel(new BorderLayout());
            emptyPanel.setBorder(BorderFactory.createEtchedBorder());
            return emptyPanel;
        }

        // Load the significance table
        loadSignifiTable(dataModel);

        JPanel retPanel = new JPanel();
        retPanel.setLayout(new BorderLayout());
        retPanel.add(tablePanel);
        retPanel.setBorder(BorderFactory.createEtchedBorder());

        return retPanel;
    }

    /**
     * Initialize the table
     * @throws ContextException if context is invalid
     */
    private void initSignifiTable()
            throws ContextException {
        ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        // The factory comes from the sub-application context, and the column layout from the
        // assoc-signifi-table-config entry. A failed lookup throws ContextException back to
        // createContentPanel.
        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory",
                "sub-application",
                appContext);
        TableConfig tableConfig = tableConfigFactory.newInstance("assoc-signifi-table-config", pc, appContext);
        // The model starts empty; loadSignifiTable adds rows once the column map exists.
        tableModel = new SignificanceDialogModel(null, new ArrayList<ObjRowList>());
        // Only the significance attribute is editable
        tableModel.setEditableAttrIDs(new int[]{AttributeID.TOPO_EDGE_SIGNIFICANCE});
        tablePanel = new JTablePanel(tableModel, tableConfig, appContext);
    }

    /**
     *  Load the significance table.
     *
     * @param dataModel the topology data model
     */
    private void loadSignifiTable(TopoDataModel dataModel) {
        // Walks the model's edges rather than edgeList, so rows follow the model's order. An edge
        // in edgeList that the model lacks gets no row.
        List<ObjectRowList> newRows = new ArrayList<ObjectRowList>();
        for (EdgeData edgeInfo : dataModel.edgeData()) {
            if (edgeList.contains(edgeInfo)) {
                String edgeID = edgeInfo.getEdgeID();
                ObjectRowList row = new ObjectRowList<String>(edgeID);
                // getEdgeData fills the row's cells for the table's columns; when it returns
                // false, the edge is left out.
                if (dataModel.getEdgeData(edgeID, tableModel.getAttrColumnMap(), row)) {
                    // Append the target ID to the row
                    row.append(new Long(edgeInfo.getTargetID()));
                    newRows.add(row);
                }
            }
        }

        // Rows are added and the change is fired in one call, and only when there is at least one
        // row.
        if (newRows.size() > 0) {
            tableModel.addRowsAndFire(newRows);
        }
    }

    /**
     * get the application context
     */
    protected ApplicationContext getAppContext() {
        return appContext;
    }

    /**
     * Create the button panel.
     */
    private JPanel createButtonPanel() {
        // The status label fills the center, and the buttons sit at the right.
        JPanel bottomPanel = new JPanel(new BorderLayout());

        // Create buttons
        createOKButton = new JButton(StandardLabels.OK);
        createOKButton.setMnemonic(StandardLabels.OK_HOTKEY);
        createOKButton.addActionListener(this);

        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);

        // Lay the buttons out horizontally.
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(createOKButton);
        buttonBox.add(Box.createHorizontalStrut(20));
        buttonBox.add(cancelButton);

        bottomPanel.add(statusLabel, BorderLayout.CENTER);
        bottomPanel.add(buttonBox, BorderLayout.EAST);

        // Set margin.
        Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
        // Margins come from the look-and-feel's ApplicationPaneDivider insets when they are
        // defined; otherwise they are 5, 5, 5, 10.
        if (insets != null) {
            bottomPanel.setBorder(BorderFactory
                    .createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        } else {
            bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
        }

        return bottomPanel;
    }

    /**
     * Action listener interface.
     *
     * @param e action event.
     */
    public void actionPerformed(ActionEvent e) {
        Object eventSource = e.getSource();

        // Cancel closes without writing, and OK closes only when processOKButton returns true. Any
        // other source also closes, since bClose starts true. The buttons are re-enabled only when
        // the dialog stays open.
        boolean bClose = true;

        // Disable buttons while processing.
        buttonsEnabled(false);

        if (eventSource == cancelButton) {
            bClose = true;

        } else if (eventSource == createOKButton) {
            bClose = processOKButton();
        }

        if (bClose) {
            cleanClose();
        } else {
            // If we didn't close, re-enable buttons.
            buttonsEnabled(true);
        }
    }

    /**
     * Clean close.
     */
    private void cleanClose() {
        closeDialog();
    }

    /**
     * Enable/disable buttons widgets.
     */
    private void buttonsEnabled(boolean bEnable) {
        createOKButton.setEnabled(bEnable);
        cancelButton.setEnabled(bEnable);
    }

    /**
     * Process the OK button.
     *
     * @return true if valid
     */

    private boolean processOKButton() {
        // No table was built, so there is nothing to write and the dialog may close.
        if (tablePanel == null) {
            return true;
        }
        // Check whether editing.
        if (tablePanel.getTable().isEditing()) {
            // An open cell edit has not reached the model yet, so the user is asked whether to
            // keep it. Answering No leaves the cell's earlier value in the model.
            int n = WindowUtils
                    .showConfirmDialog(this, ResourceManager.getString(getClass(), "editReminder"),
                            StandardLabels.CONFIRM, JOptionPane.YES_NO_OPTION);

            // Yes, then check values.
            if (n == JOptionPane.YES_OPTION) {
                // Grab the editor component.
                Component comp = tablePanel.getTable().getEditorComponent();
                // Only a JCellTextField editor is checked and committed. A valid value is written
                // through the table, which maps the editing view row and column to the model, so
                // SignificanceDialogModel also copies it to rows with the same target.
                if (comp instanceof JCellTextField) {
                    // Grab the current value and check validity.
                    JCellTextField tf = (JCellTextField) comp;
                    InputVerifier iv = tf.getInputVerifier();

                    // If invalid, try again
                    if (!iv.verify(tf)) {
                        // An invalid entry keeps the dialog open, with focus back in the field.
                        tf.requestFocusInWindow();
                        return false;
                    } else {
                        // Set cell value from cell editor.
                        tablePanel.getTable()
                                .setValueAt(tf.getText(), tablePanel.getTable().getEditingRow(),
                                        tablePanel.getTable().getEditingColumn());
                    }
                }
            }
        }

        // Collects the edges whose significance differs from the table, for a single
        // significanceChanged call.
        ArrayList<EdgeData> moddedEdgeList = new ArrayList<EdgeData>();
        // Run through the table and set any new association values.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            ObjRowList row = tableModel.getRowAt(i);

            String edgeID = (String) row.getRowIdentifier();
            // Each row identifier is the edge ID the row was created with.
            EdgeData moddedEdgeData = dataModel.getEdgeDataByID(edgeID);

            // Get the value of new significance
            Object tabSigValue = tableModel.getValueByAttrID(i, AttributeID.TOPO_EDGE_SIGNIFICANCE);

            // Get the value of existing significance
            int iTabSigValue = moddedEdgeData.getAssociation().getSignificance();

            // A String value is parsed as a decimal int, and an Integer is used as is. Any other
            // type is logged and the stored value is kept, so that row counts as unchanged. For
            // example, a stored 50 and a cell of "75" give 75, which differs, so the edge is
            // updated, marked modified and listed.
            if (tabSigValue instanceof String) {
                iTabSigValue = Integer.parseInt((String) tabSigValue);
            } else if (tabSigValue instanceof Integer) {
                iTabSigValue = ((Integer) tabSigValue).intValue();
            } else {
                ErrorLog.log("SignificanceEditDialog.processOKButton : Invalid class type for tabSigValue="
                        + tabSigValue.getClass());
            }

            // If they are not equal, then add to the modified list
            if (iTabSigValue != moddedEdgeData.getAssociation().getSignificance()) {
                // Set the new association value
                moddedEdgeData.getAssociation().setSignificance(iTabSigValue);
                // Mark the edge as modified
                moddedEdgeData.setModifiedData(true);
                moddedEdgeList.add(moddedEdgeData);
            }
        }

        // Called even when nothing changed, with an empty list.
        dataModel.significanceChanged(moddedEdgeList);

        // Returning true lets actionPerformed close the dialog.
        return true;
    }
}
