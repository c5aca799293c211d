/*
 * Shows, in a Swing panel, a table of named parameters for one process path and keeps a summary
 * editor pane in step with a text form of them: the quoted process key followed by name="value"
 * pairs. Rows come from updateProcAutoPropertyTable, which builds one default row per key of a
 * type-tag map, and from editProcessAutomateAction, which fills in values and remembers them per
 * path in storedParameterValues. The toolbar's create, edit and delete buttons change rows through
 * a modal dialog whose widgets createSelectParametersPanel rebuilds on each opening;
 * actionPerformed and openCreatePropDialog then read those shared widgets. Password values are
 * encrypted with ConnectionConfig, stored with the PASSHDR prefix in a hidden token cell, and
 * shown as PASSMASK. The useAvailForms flag decides whether incoming values fill the rows already
 * present or add new rows, and whether the name and type can be edited.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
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
import com.ca.sam.common.escalation.ConnectionConfig;
import com.ca.sam.common.escalation.RuntimeParams;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * The panel is its own listener for the toolbar buttons, both dialog combo boxes, table selection,
 * and runtime-parameter picks made into a text component.
 */
public class ProcessAutomationPropertyTablePanel extends JPanel implements ActionListener,
                                                                           ListSelectionListener,
                                                                           RuntimeParamSelectionListener {

    /**
     * The row and column counts set the table scroll pane's preferred size in init, and BORDER is
     * the pixel gap between cells of the dialog's TableLayout.
     */
    private static final int DEF_TABLE_ROWS = 15, DEF_TABLE_COLS = 5, BORDER = 10;
    /**
     * Shown in the value column in place of any password. In the edit dialog, leaving exactly this
     * text in a Password row keeps its existing encrypted token.
     */
    public static final String PASSMASK = "********";
    /**
     * Echo character for password entry; elsewhere (char) 0 turns masking off so the field shows
     * plain text.
     */
    private static final char PASSECHO = '*';
    /**
     * This prefix marks encrypted values. editProcessAutomateAction treats any value starting with
     * it as a password.
     */
    private static final String PASSHDR = "pass:";
    /**
     * Fallback key into storedParameterValues, used by updateProcAutoPropertyTable only when the
     * current path has no stored values and forms are not in use.
     */
    private String origProcPath = "";

    // -2.0 marks a preferred-size row/column in the TableLayout
    private static final double[][] SELECT_PARAMETER_SIZES = {{BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, 2, -2.0, BORDER},
                                                              {BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, BORDER},
    };

    /**
     * Type names are only compared case-insensitively against the display strings below, so
     * "Password".equalsIgnoreCase("PASSWORD") is true. The combo box and table cells hold the
     * display form.
     */
    private static final String PSW_DATATYPE = "PASSWORD";
    private static final String STRING_DATATYPE = "STRING";
    private static final String BOOLEAN_DATATYPE = "BOOLEAN";
    private static final String INT_DATATYPE = "INT";

    /**
     * "Integer" differs from INT by more than case, so updateProcAutoPropertyTable maps an INT tag
     * to it. In actionPerformed, "Integer" matches none of the named branches and gets the plain
     * text field.
     */
    private static final String PSW_DATATYPE_DISPLAY = "Password";
    private static final String STRING_DATATYPE_DISPLAY = "String";
    private static final String BOOLEAN_DATATYPE_DISPLAY = "Boolean";
    private static final String INTEGER_DATATYPE_DISPLAY = "Integer";

    /**
     * Used to look up the table config factory and passed to the JTablePanel.
     */
    private ApplicationContext context;

    /**
     * Wraps defaultAttributeTableModel. jcp scrolls it and is the only child added to this panel.
     */
    private JTablePanel procAutoPropertyTablePanel;
    private JScrollPane jcp;
    /**
     * Holds the most recently created parameter dialog. actionPerformed re-validates it after
     * swapping the value editor.
     */
    private JDialog createParmDialog;
    private JButton createParmBtn;
    private JButton editParmBtn;
    private JButton deleteParmBtn;

    /**
     * These dialog widgets are replaced on each call to createSelectParametersPanel, so they
     * always refer to the dialog currently open.
     */
    private JPanel oSelectParmsPanel;
    private JTextField oSelectParmTF;
    private JPasswordField oSelectValueTF;
    private JComboBox oSelectDataTypeCB;
    private JComboBox oSelectBooleanValueCB;
    private JEditorPane oParmDescPane;
    private JScrollPane oParmDescJSP;
    private JHTMLLabel oHelpLabel;
    /**
     * Records which editor currently fills the value cell "3,5", so openCreatePropDialog knows
     * where to read the value. For strings it is the editor pane, not its scroll pane.
     */
    private Component oCurrentComp;

    /**
     * Receives the display form of getPopulatedProcessString after every change. It is used
     * without a null check, so a null pane makes those updates throw.
     */
    private JEditorPane summaryEditorPane = null;

    // Holds the Process path
    private String procPath = "";

    /**
     * Only its preferred height is used, to size WIDGET_DIM.
     */
    protected JTextField defWidget;

    /**
     * Set in init to 20% of the screen width by one text-field height. For example, a
     * 1920-pixel-wide screen gives a width of 384.
     */
    protected Dimension WIDGET_DIM;

    /**
     * Assigned in init, so every instance works on the model of its own table.
     */
    private DefaultAttributeTableModel defaultAttributeTableModel;

    /**
     * Created in the constructor, so each panel keeps its own map, and building a new panel leaves
     * the values stored by earlier panels alone. Keys are process paths; each value is the
     * name-to-value map last given to editProcessAutomateAction for that path.
     */
    private Map<String, Map<String, String>> storedParameterValues = null;

    /**
     * When true, the dialog disables name and type editing, and incoming values fill rows that
     * already exist by name instead of adding new ones.
     */
    private boolean useAvailForms = false;

    /**
     * The map is created before init so it exists even if init fails. A ContextException is logged
     * with a dialog flag and the panel is still returned, holding whatever init had built.
     */
    public ProcessAutomationPropertyTablePanel(ApplicationContext context, JEditorPane summaryEditorPane) {
        this.context = context;
        this.summaryEditorPane = summaryEditorPane;

        storedParameterValues = new HashMap<String, Map<String, String>>();
        setLayout(new BorderLayout());
        try {
            init();
        } catch (ContextException e) {
            ErrorLog.logException("Exception while initializing event attribute table", e, true);
        }

    }

    private void init() throws ContextException {
        defWidget = new JTextField();

        Dimension tfd = defWidget.getPreferredSize();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The cast truncates toward zero, for example 1366 * 0.20 = 273.2 becomes 273.
        WIDGET_DIM = new Dimension((int) (screen.width * 0.20), tfd.height);
        TableConfig tableConfig = null;
        // Any failure in building the table config is logged and tableConfig stays null, and that
        // null is then handed to JTablePanel.
        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory =
                    (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application",
                                                                         context);
            tableConfig = tableConfigFactory.newInstance("table-process-automate-attribs-config", pc, context, null);
        } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
        }
        // attribute ids: name, value, data type, encrypted value
        List<Integer> attrIDList = new ArrayList<Integer>();
        // Columns are always found through the model's AttributeColumnMap by attribute id, never
        // by this list's position.
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYNAME));
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYVALUE));
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYCREATE));
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_VALUETOKEN));

        // The model starts with no rows. Rows are keyed by the id given to each ObjectRowList,
        // which is always the parameter name in this class.
        defaultAttributeTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());

        procAutoPropertyTablePanel = new JTablePanel(defaultAttributeTableModel, tableConfig, context);
        procAutoPropertyTablePanel.autoSetColors(false);
        procAutoPropertyTablePanel.setPrintableName(getString("formparameters"));
        procAutoPropertyTablePanel.autoSetColors(false);
        procAutoPropertyTablePanel.setBorder(BorderFactory.createTitledBorder(getString("formparameters")));
        jcp = new JScrollPane(procAutoPropertyTablePanel,
                              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        procAutoPropertyTablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // With single selection, getSelectedParameter and the edit branch of openCreatePropDialog
        // can take the first selected row as the only one.
        procAutoPropertyTablePanel.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        procAutoPropertyTablePanel.getTable().getSelectionModel().addListSelectionListener(this);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        // Sizes the viewport for DEF_TABLE_ROWS rows and DEF_TABLE_COLS columns of the table.
        ComponentUtils.setPreferredSize(jcp, procAutoPropertyTablePanel.getTable(), DEF_TABLE_ROWS, DEF_TABLE_COLS);
        JToolBar toolBar = procAutoPropertyTablePanel.getToolBar();
        createParmBtn = new JButton();
        createParmBtn.setIcon(StandardLabels.CREATE_ICON);
        createParmBtn.setRolloverIcon(StandardLabels.CREATE_ROLLOVER_ICON);
        createParmBtn.setDisabledIcon(StandardLabels.CREATE_DISABLED_ICON);
        createParmBtn.setToolTipText(getString("CreateParmTT"));
        createParmBtn.setActionCommand("createProp");
        createParmBtn.setEnabled(true);
        createParmBtn.addActionListener(this);
        // Inserting at indexes 0 to 3 places create, edit, delete and print ahead of any tools the
        // JTablePanel toolbar already holds.
        toolBar.add(createParmBtn, 0);

        editParmBtn = new JButton();
        editParmBtn.setIcon(StandardLabels.EDIT_ICON);
        editParmBtn.setRolloverIcon(StandardLabels.EDIT_ROLLOVER_ICON);
        editParmBtn.setDisabledIcon(StandardLabels.EDIT_DISABLED_ICON);
        editParmBtn.setToolTipText(getString("EditParmTT"));
        editParmBtn.setEnabled(true);
        editParmBtn.setActionCommand("editProp");
        editParmBtn.addActionListener(this);
        toolBar.add(editParmBtn, 1);

        deleteParmBtn = new JButton();
        deleteParmBtn.setIcon(StandardLabels.DELETE_ICON);
        deleteParmBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
        deleteParmBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deleteParmBtn.setToolTipText(getString("DeleteParmTT"));
        deleteParmBtn.setEnabled(true);
        deleteParmBtn.setActionCommand("deleteProp");
        deleteParmBtn.addActionListener(this);
        toolBar.add(deleteParmBtn, 2);

        // Prints the table component itself, cast to PrintableComponent.
        PrintButton pb = new PrintButton(this, (PrintableComponent) procAutoPropertyTablePanel.getTable());
        pb.setBorderPainted(false);
        toolBar.add(pb, 3);

        add(jcp);

    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (e.getSource() == procAutoPropertyTablePanel.getTable().getSelectionModel()) {
            }
        }
    }

    /**
     * Changes only the path used as the summary key and the storage key. Nothing is redrawn until
     * the next update.
     */
    public void setProcPath(String procPath) {
        this.procPath = procPath;
    }

    /**
     * Records the path first, because the private overload uses it to find stored values and to
     * build the summary.
     */
    public void updateProcAutoPropertyTable(String procPath, Map<String, String> oneProcData) {
        this.procPath = procPath;
        updateProcAutoPropertyTable(oneProcData);
    }

    /**
     * Rebuilds every row from a map of parameter name to type tag. A tag has "itpam" removed to
     * form the shown type, and its upper-case form picks the starting value. For example, a tag
     * containing BOOLEAN gives Boolean.FALSE, one containing INT gives 0, and any other gives "".
     * A null or empty map leaves the table empty.
     */
    private void updateProcAutoPropertyTable(Map<String, String> oneProcData) {
        // Clearing comes first, so the rows never mix with those of the previous path.
        defaultAttributeTableModel.removeAllRows();
        if (oneProcData != null && !oneProcData.isEmpty()) {
            // get the Attribute Column Map
            final AttributeColumnMap acm = defaultAttributeTableModel.getAttrColumnMap();

            List<ObjRowList> addRowList = new ArrayList<ObjRowList>();
            final Set<String> procKey = oneProcData.keySet();
            int i = 0;
            String value = "";
            String dataType = "";
            for (String proc : procKey) {
                value = oneProcData.get(proc);
                // The row id is the parameter name, which lets editProcessAutomateAction later
                // find the row with getRowObjectByID(name).
                ObjRowList orl = new ObjectRowList(proc);
                orl.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), proc);
                dataType = value.replace("itpam", "");
                // Only a type that equals "int" after stripping is renamed. For example,
                // "itpamINT" becomes "INT" and then "Integer", while any other stripped text is
                // kept as it is.
                if (dataType.equalsIgnoreCase(INT_DATATYPE)) {
                    dataType = INTEGER_DATATYPE_DISPLAY;
                }

                orl.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE), dataType);

                // BOOLEAN is tested before INT, so a tag containing both letter sequences gets a
                // Boolean value.
                if (value.toUpperCase().contains(BOOLEAN_DATATYPE)) {
                    orl.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), Boolean.FALSE);
                } else if (value.toUpperCase().contains(INT_DATATYPE)) {
                    orl.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), new Integer(0));
                } else {
                    orl.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), "");
                }

                addRowList.add(orl);
                i++;
            }

            // Adds all rows in one call after the loop rather than firing once per row.
            defaultAttributeTableModel.addRowsAndFire(addRowList);

        }
        // Both events fire even when no rows were added, so an emptied table is redrawn too.
        defaultAttributeTableModel.fireTableStructureChanged();
        defaultAttributeTableModel.fireTableDataChanged();
        // Only the edit button depends on the row count here. The delete button keeps its earlier
        // state.
        if (defaultAttributeTableModel.getRowCount() == 0) editParmBtn.setEnabled(false);
        else editParmBtn.setEnabled(true);

        // Values saved for this path are applied over the fresh default rows. Failing that, and
        // only when not using forms, the values saved under origProcPath are used. Otherwise the
        // summary shows just the defaults. An empty or null path clears the summary.
        if (procPath != null && !procPath.isEmpty()) {
            if (storedParameterValues.containsKey(procPath)) {
                this.editProcessAutomateAction(useAvailForms, storedParameterValues.get(procPath));
            } else if (!useAvailForms && (storedParameterValues.containsKey(origProcPath))) {
                this.editProcessAutomateAction(useAvailForms,
                                               storedParameterValues.get(origProcPath));
            } else {
                // The display-only form shows PASSMASK for passwords instead of the encrypted
                // token.
                summaryEditorPane.setText(getPopulatedProcessString(false, procPath, true));
            }
        } else {
            summaryEditorPane.setText("");
        }

    }

    /**
     * Strings are resolved against the resources of EscalationActionEditorDialog, not this class.
     */
    public static String getString(String tag) {
        return ResourceManager.getString(EscalationActionEditorDialog.class, tag);
    }

    /**
     * Passes displayOnly false, so password rows yield their encrypted token rather than the mask.
     */
    public String getPopulatedProcessString(boolean procType, String procKey) {
        return getPopulatedProcessString(procType, procKey, false);
    }

    /**
     * Walks the rows in model order and skips any whose value text is empty. For example, key P
     * with rows a=1 and b="" gives "P" a="1" in quotes, and with addPrefix it gives form:"P"
     * a="1". Values are placed between quotes exactly as stored.
     */
    public String getPopulatedProcessString(boolean addPrefix, String procKey, boolean displayOnly) {
        String processString = "";
        String name = "";
        String dataType = "";
        Object valueObj = "";
        String value = "";
        String encryptVal = "";
        // get the Attribute Column Map
        final AttributeColumnMap acm = defaultAttributeTableModel.getAttrColumnMap();
        processString = "\"" + procKey + "\"";
        if (addPrefix) processString = "form:" + processString;
        for (int i = 0; i < defaultAttributeTableModel.getRowCount(); i++) {
            ObjRowList row = defaultAttributeTableModel.getRowAt(i);
            name = (String) row.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME));
            valueObj = row.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE));
            dataType = (String) row.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE));
            // Every path in this class that builds a row sets its value cell, so toString is not
            // reached with a null here.
            value = valueObj.toString();
            if (!value.isEmpty()) {
                // A password row's value cell holds the non-empty mask, so the row is never
                // skipped. Outside display mode its token replaces the mask, and a missing token
                // yields name="".
                if (!displayOnly && dataType.toUpperCase().contains(PSW_DATATYPE)) {
                    Object pswObj = row.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN));
                    if (pswObj != null) encryptVal = pswObj.toString();
                    else encryptVal = "";
                    value = encryptVal;
                }
                processString = processString + " " + name + "=\"" + value + "\"";
            }

        }

        return processString;
    }

    /**
     * Sets the buttons for the current mode. In non-forms mode it then empties the table for the
     * path, and updateProcAutoPropertyTable may re-apply stored values. That can enable the edit
     * and delete buttons again after the lines above turned them off.
     */
    public void createParms(String pathproc) {
        createParmBtn.setEnabled(!useAvailForms);
        editParmBtn.setEnabled(useAvailForms);
        deleteParmBtn.setEnabled(false);
        if (!useAvailForms) {
            this.updateProcAutoPropertyTable(pathproc, null);
            procAutoPropertyTablePanel.setBorder(BorderFactory.createTitledBorder(getString("processparameters")));
        } else {
            procAutoPropertyTablePanel.setBorder(BorderFactory.createTitledBorder(getString("formparameters")));
            // In forms mode the existing rows stay, and edit is turned off only when there are
            // none.
            if (procAutoPropertyTablePanel.getTable().getRowCount() <= 0) {
                editParmBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The buttons are matched by their action command. The combo boxes carry their default
        // command, so they fall through to the source test below.
        if (e.getActionCommand().equals("createProp")) {
            openCreatePropDialog(true);
        } else if (e.getActionCommand().equals("editProp")) {
            openCreatePropDialog(false);
        } else if (e.getActionCommand().equals("deleteProp")) {
            doParameterDelete();
        } else if (e.getSource() == oSelectDataTypeCB) {
            // Removes all three possible editors so only one occupies cell "3,5", then adds the
            // one for the type. Boolean uses the combo, String the multi-line pane, Password the
            // masked field, and every other type, Integer included, the plain field. Each choice
            // except Boolean also clears its text.
            String dataType = oSelectDataTypeCB.getSelectedItem().toString();
            oSelectParmsPanel.remove(oSelectBooleanValueCB);
            oSelectParmsPanel.remove(oSelectValueTF);
            oSelectParmsPanel.remove(oParmDescJSP);
            if (dataType.equalsIgnoreCase(BOOLEAN_DATATYPE)) {
                oSelectParmsPanel.add(oSelectBooleanValueCB, "3,5");
                oCurrentComp = oSelectBooleanValueCB;
            } else if (dataType.equalsIgnoreCase(STRING_DATATYPE)) {
                oSelectParmsPanel.add(oParmDescJSP, "3,5");
                oCurrentComp = oParmDescPane;
                oParmDescPane.setText("");
            } else {
                if (dataType.equalsIgnoreCase(PSW_DATATYPE)) {
                    oSelectValueTF.setEchoChar(PASSECHO);
                    oSelectParmsPanel.add(oSelectValueTF, "3,5");
                    oCurrentComp = oSelectValueTF;
                    oSelectValueTF.setText("");
                } else {
                    oSelectValueTF.setEchoChar((char) 0);
                    oSelectParmsPanel.add(oSelectValueTF, "3,5");
                    oCurrentComp = oSelectValueTF;
                    oSelectValueTF.setText("");
                }
            }
            // The editor swap happens inside a visible dialog, so it must be re-laid out and
            // repainted. The field is null before any dialog has been created.
            if (createParmDialog != null) {
                createParmDialog.validate();
                createParmDialog.repaint();
            }
        }
    }

    /**
     * get selected parameter information
     */
    private String getSelectedParameter() {

        // get selected parameter
        List<ObjRowList> objList = procAutoPropertyTablePanel.getSelectedRowObjects();
        // Copies the selected row into the dialog widgets. It returns the name, or "" when nothing
        // is selected and the widgets are left as they are.
        final AttributeColumnMap acm = defaultAttributeTableModel.getAttrColumnMap();
        // We know this is only one selected...
        String name = "";
        if (objList != null && !objList.isEmpty()) {
            ObjRowList row = objList.get(0);
            name = (String) row.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME));
            Object valueObj = row.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE));
            String value = valueObj.toString();
            String dataType = (String) row.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE));
            // A Password row's value cell holds PASSMASK, so the field shows asterisks. If that
            // mask is left unchanged, the edit keeps the old token.
            if (dataType.equalsIgnoreCase(PSW_DATATYPE)) {
                oSelectValueTF.setEchoChar(PASSECHO);
            } else {
                oSelectValueTF.setEchoChar((char) 0);
            }
            oSelectParmTF.setText(name);
            // JComboBox.setSelectedItem fires an action event, so actionPerformed swaps in the
            // matching editor and clears it. The value must therefore be written after this line.
            oSelectDataTypeCB.setSelectedItem(dataType);

            if (dataType.equalsIgnoreCase(BOOLEAN_DATATYPE)) {
                // The value cell holds Boolean.FALSE or a string, and both print as "true" or
                // "false", so a case-insensitive text match finds the combo entry.
                for (int i = 0; i < oSelectBooleanValueCB.getItemCount(); i++) {
                    System.out.println("i " + i + " value is " +
                                       oSelectBooleanValueCB.getItemAt(i).toString());
                    if (oSelectBooleanValueCB.getItemAt(i).toString().equalsIgnoreCase(value)) {
                        oSelectBooleanValueCB.setSelectedIndex(i);
                    }
                }

            } else if (dataType.equalsIgnoreCase(STRING_DATATYPE)) {
                oParmDescPane.setText(value);
            } else {
                oSelectValueTF.setText(value);
            }

        }
        return name;
    }

    /**
     * Builds fresh widgets, and in edit mode preloads them from the selected row. setVisible
     * blocks because the dialog is modal, and afterwards the option pane's value tells OK from
     * cancel or close.
     */
    private void openCreatePropDialog(boolean createParameter) {
        createSelectParametersPanel();
        String manageParameter = getString("CreateParmTT");
        if (!createParameter) {
            manageParameter = getString("EditParmTT");
            getSelectedParameter();
        }

        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
        tempPanel.add(oSelectParmsPanel);
        oSelectParmsPanel.setAlignmentX(0);
        JScrollPane scrollPane = new JScrollPane(tempPanel);
        // Gives the scroll pane a preferred size of 12 rows by 60 columns, measured on the
        // parameters panel.
        ComponentUtils.setPreferredSize(scrollPane, oSelectParmsPanel, 12, 60);
        JOptionPane optionPane = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        createParmDialog = optionPane.createDialog(this, manageParameter);
        createParmDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        createParmDialog.setResizable(true);
        createParmDialog.setLocationRelativeTo(this);
        createParmDialog.setVisible(true);
        Object selectedValue = optionPane.getValue();
        // JOptionPane reports null when the window is closed and 2 (CANCEL_OPTION) for Cancel.
        // Either way the table is left unchanged.
        if (selectedValue == null || ((Integer) selectedValue).intValue() == 2 /* Cancel */) {
            createParmDialog.dispose();
        } else {
            final AttributeColumnMap acm = defaultAttributeTableModel.getAttrColumnMap();
            ObjRowList newRow = null;
            String name = oSelectParmTF.getText();
            // An empty name shows an error and discards the dialog without changing any row.
            if (name.isEmpty()) {
                WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(this), getString("ParameterNameRequired"), getString("err"), JOptionPane.ERROR_MESSAGE);
                createParmDialog.dispose();
                return;
            }
            String value = "";
            String dataType = (String) oSelectDataTypeCB.getSelectedItem();
            // Reads from whichever editor the last type selection installed. getPassword returns a
            // char array, which is turned into a String.
            if (oCurrentComp == oSelectValueTF) {
                value = String.valueOf(oSelectValueTF.getPassword());
            } else if (oCurrentComp == oParmDescPane) {
                value = String.valueOf(oParmDescPane.getText());
            } else {
                value = String.valueOf(oSelectBooleanValueCB.getSelectedItem().toString());
            }

            // In create mode a new row is keyed by its name. A password such as "secret" is stored
            // as PASSHDR plus its encrypted form in the token cell, and its value cell shows
            // PASSMASK.
            if (createParameter) {
                newRow = new ObjectRowList(name);
                newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), name);
                newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE), dataType);
                if (dataType.equalsIgnoreCase(PSW_DATATYPE)) {
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), PASSHDR +
                                                             ConnectionConfig.encryptPasswordAsString(value));
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), PASSMASK);
                } else {
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), value);
                }

                defaultAttributeTableModel.addRowAndFire(newRow);
                // Once at least one row exists, edit and delete become usable.
                if (procAutoPropertyTablePanel.getTable().getRowCount() > 0) {
                    deleteParmBtn.setEnabled(true);
                    editParmBtn.setEnabled(true);
                }

            } else {
                // In edit mode the selected row object itself is changed. keepPassword is worked
                // out before the type cell is overwritten, so it reflects the row's old type. The
                // token survives only if the row was already Password with a token and the user
                // left the mask unchanged; any other password text, including a type switch to
                // Password, is encrypted again.
                List<ObjRowList> objList = procAutoPropertyTablePanel.getSelectedRowObjects();
                if (objList != null && !objList.isEmpty()) {
                    newRow = objList.get(0);
                    boolean keepPassword = value.equals(PASSMASK)
                            && newRow.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN)) != null
                            && PSW_DATATYPE.equalsIgnoreCase(String.valueOf(newRow.getAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE))));
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), name);
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE), dataType);
                    if (dataType.equalsIgnoreCase(PSW_DATATYPE)) {
                        if (!keepPassword) newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN),
                                     PASSHDR +
                                     ConnectionConfig.encryptPasswordAsString(value));
                        newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), PASSMASK);
                    } else {
                        newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), value);
                    }
                    defaultAttributeTableModel.addRowAndFire(newRow);
                }
            }
            createParmDialog.dispose();
            // Refreshes the summary in display form so the change shows right away.
            summaryEditorPane.setText(getPopulatedProcessString(false, procPath, true));
        }
    }

    /**
     * Cells are addressed as "column,row" in SELECT_PARAMETER_SIZES. The name goes at row 1, the
     * type at row 3 and the value editor at row 5, with labels in column 1, widgets in column 3
     * and the help label in column 5.
     */
    private void createSelectParametersPanel() {
        oSelectParmsPanel = new JPanel(new TableLayout(SELECT_PARAMETER_SIZES));

        oSelectParmsPanel.add(new JLabel(getString("ParameterName")), "1,1");
        oSelectParmTF = new JTextField();
        // In forms mode the name and type come from the form and stay fixed; only the value can be
        // edited.
        oSelectParmTF.setEnabled(!useAvailForms);
        oSelectParmTF.setPreferredSize(WIDGET_DIM);
        oSelectParmsPanel.add(oSelectParmTF, "3,1");
        String TextSelectedText = "";

        oHelpLabel = new JHTMLLabel(TextSelectedText);
        oSelectParmsPanel.add(oHelpLabel, "5,1");

        // process parameter options
        oSelectParmsPanel.add(new JLabel(getString("ParameterValue")), "1,5");
        oSelectValueTF = new JPasswordField();
        oSelectValueTF.setEditable(true);
        oSelectValueTF.setSize(WIDGET_DIM);
        oSelectParmsPanel.add(oSelectValueTF, "3,5");
        // This is provisional. The setSelectedIndex(0) call at the end fires actionPerformed,
        // which replaces the editor and this field.
        oCurrentComp = oSelectValueTF;

        ArrayList<String> parameterDataTypes = new ArrayList<String>();
        parameterDataTypes.add(INTEGER_DATATYPE_DISPLAY);
        parameterDataTypes.add(BOOLEAN_DATATYPE_DISPLAY);
        parameterDataTypes.add(STRING_DATATYPE_DISPLAY);
        parameterDataTypes.add(PSW_DATATYPE_DISPLAY);

        // After sorting, the order is Boolean, Integer, Password, String, so index 0 is Boolean.
        Collections.sort(parameterDataTypes);
        oSelectParmsPanel.add(new JLabel(getString("parameterdatatype")), "1,3");
        oSelectDataTypeCB = new JComboBox(parameterDataTypes.toArray());
        oSelectDataTypeCB.setEnabled(!useAvailForms);
        oSelectDataTypeCB.setEditable(false);
        oSelectDataTypeCB.setSize(WIDGET_DIM);
        oSelectDataTypeCB.addActionListener(this);
        oSelectParmsPanel.add(oSelectDataTypeCB, "3,3");
        ArrayList<String> booleanValues = new ArrayList<String>();
        booleanValues.add("true");
        booleanValues.add("false");
        // After sorting, "false" comes before "true".
        Collections.sort(booleanValues);
        oSelectBooleanValueCB = new JComboBox(booleanValues.toArray());
        oSelectBooleanValueCB.setEditable(false);
        oSelectBooleanValueCB.setSize(WIDGET_DIM);
        // Events from the boolean combo also reach actionPerformed, but they match none of its
        // branches.
        oSelectBooleanValueCB.addActionListener(this);
        oParmDescPane = new JEditorPane();
        oParmDescPane.setToolTipText(ResourceManager.getString(EscalationActionEditorDialog.class,
                                                               "RuntimeTokenInsertTooltip"));
        new EscalationActionEditorDialog.ParameterPopupMenu(this, oParmDescPane);
        // Place JEditorPane inside a JScrollPane
        oParmDescJSP =
                new JScrollPane(oParmDescPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize(oParmDescJSP, oParmDescPane, 4, oSelectParmTF.getWidth());
        // Index 0 is Boolean. Because setSelectedItem always fires, actionPerformed runs and
        // installs the boolean combo as the starting editor, even if Boolean was already selected.
        oSelectDataTypeCB.setSelectedIndex(0);

    }

    /**
     * Delete selected parameter
     */
    private void doParameterDelete() {
        // get the selected rows
        int[] rows = procAutoPropertyTablePanel.getTable().getSelectedRows();
        // Returns quietly when no row is selected.
        if (rows == null || rows.length == 0) return;

        List<String> selected = new ArrayList<String>();

        // Names are read through the managed model by attribute id. Since row ids equal the names,
        // removeRowsAndFire can remove by name.
        ManagedTableModel mtm = procAutoPropertyTablePanel.getManagedTableModel();

        for (int i = 0; i < rows.length; i++) {
            selected.add((String) mtm.getValueByAttrID(rows[i], AttributeID.ESC_ACTION_PROPERTYNAME));
        }

        defaultAttributeTableModel.removeRowsAndFire(selected);
        // Turns edit and delete off only once the table is empty.
        if (procAutoPropertyTablePanel.getTable().getRowCount() == 0) {
            deleteParmBtn.setEnabled(false);
            editParmBtn.setEnabled(false);
        }
        // Rebuilds the summary in display form so it reflects the remaining rows.
        summaryEditorPane.setText(getPopulatedProcessString(false, procPath, true));
    }

    /**
     * With useAvailForm, names are looked up among the existing rows and only found rows change,
     * keeping their data type. Otherwise a new row is made for each name and typed String or
     * Password. A value starting with PASSHDR is kept as the encrypted cell and shown as the mask.
     * procData must not be null, since its keys are read first.
     */
    public void editProcessAutomateAction(boolean useAvailForm, Map<String, String> procData) {
        Set<String> names = procData.keySet();
        final AttributeColumnMap acm = defaultAttributeTableModel.getAttrColumnMap();
        for (String name : names) {
            String value = procData.get(name);
            ObjRowList newRow = null;
            // In forms mode a name with no matching row yields null and is skipped, so only
            // parameters that are already listed take values.
            if (useAvailForm) {
                newRow = defaultAttributeTableModel.getRowObjectByID(name);
            } else
                newRow = new ObjectRowList(name);
            if (newRow != null) {
                newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), name);
                // A prefixed value is already encrypted, so it is stored as the token without
                // re-encrypting. In non-forms mode the row is typed Password.
                if (value.startsWith(PASSHDR)) {
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), value);
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), PASSMASK);
                    if (!useAvailForm) newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE),
                                                    PSW_DATATYPE_DISPLAY);
                } else {
                    newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), value);
                    if (!useAvailForm) newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE),
                                                    STRING_DATATYPE_DISPLAY);
                }

                defaultAttributeTableModel.addRowAndFire(newRow);
            }
        }
        // The buttons are enabled only in non-forms mode. In forms mode their state is left to
        // createParms and updateProcAutoPropertyTable.
        if (!useAvailForm && defaultAttributeTableModel.getRowCount() > 0) {
            editParmBtn.setEnabled(true);
            deleteParmBtn.setEnabled(true);
        }
        // The given map itself is stored, not a copy, and a later call for the same path replaces
        // it. updateProcAutoPropertyTable re-applies it when that path is shown again.
        if (procPath != null && procData != null) {
            storedParameterValues.put(procPath, procData);
        }
        summaryEditorPane.setText(getPopulatedProcessString(false, procPath, true));
    }

    /**
     * Read only in updateProcAutoPropertyTable, as the fallback key when the current path has no
     * stored values.
     */
    public void setOrigProcPath(String origProcPath) {
        this.origProcPath = origProcPath;
    }

    /**
     * Takes effect on the next createParms, dialog opening or table update, and is not applied to
     * what is already shown.
     */
    public void setUseAvailForms(boolean useAvailForms) {
        this.useAvailForms = useAvailForms;
    }

    /**
     * Inserts each parameter's text followed by a space at the caret position current for that
     * step. A bad position is logged and stops any remaining inserts.
     */
    @Override
    public void setSelectedRuntimeParams(List<RuntimeParams> selectedParams, JTextComponent tc) {
        try {
            for (int i = 0; i < selectedParams.size(); i++) {
                tc.getDocument().insertString(tc.getCaretPosition(), selectedParams.get(i).toString() + " ", null);
            }
        } catch (BadLocationException ex) {
            ErrorLog.logExceptionWithStack(ex);
        }
    }

}
