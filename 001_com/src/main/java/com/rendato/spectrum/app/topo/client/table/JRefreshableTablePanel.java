package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.context.ContextAction;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.table.render.AttributeTableLinkCellRenderer;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.details.ModelRefreshListener;
import com.rendato.spectrum.app.topo.client.details.ModelRefresher;
import com.rendato.spectrum.app.topo.client.details.ViewBus;
import com.rendato.spectrum.app.topo.client.details.ViewBusListener;
import com.rendato.spectrum.app.topo.client.details.ViewBusMessage;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.ModelAPI;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.OIDValueListTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableMhRowRenderContext;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ArrayUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.Document;

public class JRefreshableTablePanel extends JTablePanel implements OnDemandComponent, ModelRefreshListener,
        ActionListener, TableModelListener, ListSelectionListener, ChangeListener, DocumentListener, Disposable,
        ViewBusListener {

    private static final long serialVersionUID = 1L;
    public static final String DEBUG_MODULE_NAME = "RefreshablePanel";

    /**
     * The trailing dot lets resource keys be formed by appending a tag, such as theClass +
     * "GetAllTip".
     */
    protected static final String theClass = "com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.";

    private class DeleteKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                // The Delete key goes through actionPerformed with the DELETE command, so the same
                // managed-host check applies as for the button.
                JRefreshableTablePanel.this.actionPerformed(new ActionEvent(
                        JRefreshableTablePanel.this.deleteButton, 0, StandardLabels.DELETE));
            }
        }
    }

    protected static final String DELETE_ERR_MSG = JRefreshableTablePanel.class.getName() + ".deleteErrMsg";
    protected static final String DELETE_ERR_TITLE = JRefreshableTablePanel.class.getName() + ".deleteTitle";
    protected static final String ADD_ERR_MSG = JRefreshableTablePanel.class.getName() + ".addErrMsg";
    protected static final String ADD_ERR_TITLE = JRefreshableTablePanel.class.getName() + ".addTitle";
    protected static final String EDIT_ERR_TITLE = JRefreshableTablePanel.class.getName() + ".editTitle";
    protected static final String className = JRefreshableTablePanel.class.getName() + ".";

    protected static final String abortAddTitleStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortAddTitle");
    protected static final String abortEditTitleStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortEditTitle");
    protected static final String abortDeleteTitleStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortDeleteTitle");
    protected static final String abortAddNoContactErrMsgStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortAddNoContactErrMsg");
    protected static final String abortEditNoContactErrMsgStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortEditNoContactErrMsg");
    protected static final String abortDeleteNoContactErrMsgStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortDeleteNoContactErrMsg");

    protected static final String abortAddNotManagedErrMsgStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortAddNotManagedErrMsg");
    protected static final String abortEditNotManagedErrMsgStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortEditNotManagedErrMsg");
    protected static final String abortDeleteNotManagedErrMsgStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.abortDeleteNotManagedErrMsg");

    protected static final String getNextLabelStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.GetNext");

    protected static final String rowsButtonStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.Rows");

    protected static final String getAllButtonStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.GetAll");
    protected static final String stopButtonStr = StandardLabels.STOP;
    protected static final String updateButtonStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.Update");
    protected static final String requestDeniedString = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.RequestDeniedString");

    protected static final String refreshWarningTitle = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.RefreshWarningTitle");

    protected static final String moreDataAvailableStr = ResourceManager
            .getString("com.rendato.spectrum.app.topo.client.table.JRefreshableTablePanel.MoreDataAvailable");

    protected static final int TOOL_BAR_HEIGHT = 20;
    protected static final Dimension TOOLBAR_SEPARATOR_DIM = new Dimension(5, TOOL_BAR_HEIGHT);
    protected static final int CONTACT_ESTABLISHED = 1;

    static {
        // The debug module is registered once per class load and is off by default.
        DebugLog.addModule("RefreshablePanel", "REFRESHPANEL", "Refreshable Panel", false);
    }

    protected ModelRefresher modelRefresher;
    protected List attributes;
    protected CsModelHandle mh;
    protected boolean visible;
    protected Model model;
    protected JToolBar toolbar;

    protected JSpinner numOfRows;
    /**
     * Initial 100 rows per request, allowed range 1 to 5000, step 25.
     */
    protected SpinnerNumberModel spinnerModel = new SpinnerNumberModel(100, 1, 5000, 25);

    protected CsObjectID startOID = null;

    protected static boolean debug = false;

    protected JButton rowsButton = null;
    protected JButton getAllButton = null;
    protected JButton stopButton = null;
    protected JButton updateButton = null;
    protected JButton addButton = null;
    protected JButton editButton = null;
    protected JButton deleteButton = null;
    protected List<JButton> buttonsList = null;
    protected List<AttributeTableLinkCellRenderer.Privilege> privsList = null;

    protected int currentRowCount = 0;
    protected JToolBar footer = null;
    protected JTableSearchPanel filterField = null;
    protected StandardProgressBar busyIndicator = new StandardProgressBar();
    protected final BusySwitch BUSY = new BusySwitch();

    protected String printableName;
    protected TableExportButton exportButton = null;
    protected PrintButton printButton = null;
    protected boolean EOT = false;
    protected AttributeConfig attrConfig;
    protected ModelRepository modelRepository;
    protected UserSecurityManager userSec;
    protected String editPrivName;
    protected String editPrivScope;
    protected String secString;

    protected boolean throttleReads = true;
    protected int deleteActionID = 0; // action ID for deleting rows
    protected int addActionID = 0; // action ID for adding rows
    protected int controlAttrID = 0; // control attr for add and delete actions
    protected boolean useAddActionForEdits = false;
    protected boolean allowAddDelete = false;
    protected boolean allowUpdateButton = true;

    protected CsObjectID newRowOID; // OID for new row to write in write-based add
    protected CsObjectID firstNewRowOID; // OID for first new row to write in write-based add
    protected String deletePrompt; // prompt for delete operation
    protected String editTitle; // title for edit dialog
    protected String addTitle; // title for add dialog
    protected String inputDialogClass; // class for add/edit dialog
    protected int[] editableAttrIDs; // attrIDs editable via edit dialog
    protected int[] addAttrIDs; // attrIDs settable via add dialog
    protected int[] requiredAttrIDs; // attrs that must be filled in the add dialog
    protected Boolean allowMultiRowEdits; // can multiple rows selected for edits
    protected Map destTableAttrIDMap = new HashMap(); // maps this table attrID to table2 attrID
    protected Map defaultValueMap = new HashMap(); // maps attrID to default Value
    /**
     * A single key object is reused for every defaultValueMap lookup instead of allocating one per
     * attribute.
     */
    protected MutableInt defaultValueKey = new MutableInt(0); // reuse lookup key

    protected String busRegistrationID; // registration ID used for view bus messages
    protected String destTableBusRegistrationID; // registration ID used for add to table2 menu
    protected String addToDestTableMenuString; // String used for menu item
    protected boolean watchManaged = false; // disable features if host not managed
    protected boolean isManaged = true; // is host managed
    protected ModelListener managedListener = null;
    protected ViewBus viewBus;
    protected ModelTabRenderContext menuContext;

    protected int OID_ATTR_ID = 1245773823;
    protected int CONTROL_ATTR_ID = 1245773822;

    protected CsModelHandle deviceMH;
    protected int deviceMTypeID;
    protected String communityName;
    protected String communityNameExt;

    private Document doc = null;
    private DeleteKeyListener keyListener;
    protected boolean firstTime = true;
    protected JLabel moreDataAvail = new JLabel(moreDataAvailableStr);

    private String custBtnStr = null;

    public void setThrottleReads(String s) {
        // The refresher exists only after init; earlier calls only store the flag.
        throttleReads = Boolean.valueOf(s).booleanValue();
        if (modelRefresher != null)
            modelRefresher.throttleReads(throttleReads);
    }

    public String getThrottleReads() {
        return Boolean.toString(throttleReads);
    }

    public void setDeleteActionID(String s) {
        try {
            deleteActionID = Attribute.parseAttrID(s);
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid deleteActionID: " + s);
        }
    }

    public String getDeleteActionID() {
        return Attribute.toString(deleteActionID);
    }

    public void setAddActionID(String s) {
        try {
            addActionID = Attribute.parseAttrID(s);
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid addActionID: " + s);
        }
    }

    public String getAddActionID() {
        return Attribute.toString(addActionID);
    }

    public void setAllowAddDelete(String s) {
        try {
            // Boolean.valueOf does not throw. Anything other than "true", ignoring case, gives
            // false.
            allowAddDelete = Boolean.valueOf(s).booleanValue();
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid allowAddDelete: " + s);
        }
    }

    public String getAllowAddDelete() {
        return Boolean.toString(allowAddDelete);
    }

    public void setAllowUpdateButton(String s) {
        try {
            allowUpdateButton = Boolean.valueOf(s).booleanValue();
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid allowUpdateButton: " + s);
        }
    }

    public String getAllowUpdateButton() {
        return Boolean.toString(allowUpdateButton);
    }

    public void setNewRowOID(String s) {
        try {
            newRowOID = new CsObjectID(s, 10);
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid newRowOID: " + s);
        }
    }

    public String getNewRowOID() {
        return newRowOID != null ? newRowOID.toString() : null;
    }

    public void setFirstNewRowOID(String s) {
        try {
            firstNewRowOID = new CsObjectID(s, 10);
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid firstNewRowOID: " + s);
        }
    }

    public String getFirstNewRowOID() {
        return firstNewRowOID != null ? firstNewRowOID.toString() : null;
    }

    public void setControlAttrID(String s) {
        try {
            controlAttrID = Attribute.parseAttrID(s);
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid controlAttrID: " + s);
        }
    }

    public String getControlAttrID() {
        return Attribute.toString(controlAttrID);
    }

    public void setUseAddActionForEdits(String s) {
        try {
            useAddActionForEdits = Boolean.valueOf(s).booleanValue();
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid useAddActionForEdits: " + s);
        }
    }

    public String getUseAddActionForEdits() {
        return Boolean.toString(useAddActionForEdits);
    }

    public void setOidAttrID(String s) {
        try {
            // The OID attribute ID can be configured here; CONTROL_ATTR_ID has no setter.
            OID_ATTR_ID = Attribute.parseAttrID(s);
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid controlAttrID: " + s);
        }
    }

    public String getOidAttrID() {
        return Attribute.toString(OID_ATTR_ID);
    }

    public void setDeletePrompt(String s) {
        // The argument is a resource key; the stored prompt is the resolved text.
        deletePrompt = ResourceManager.getString(s);
    }

    public String getDeletePrompt() {
        return deletePrompt;
    }

    public void setAddDialogTitle(String s) {
        addTitle = ResourceManager.getString(s);
    }

    public String getAddDialogTitle() {
        return addTitle;
    }

    public void setEditDialogTitle(String s) {
        editTitle = ResourceManager.getString(s);
    }

    public String getEditDialogTitle() {
        return editTitle;
    }

    public void setInputDialogClass(String s) {
        inputDialogClass = s;
    }

    public String getInputDialogClass() {
        return inputDialogClass;
    }

    public void setBusRegistrationID(String s) {
        busRegistrationID = s;
    }

    public void setButtons(String s) {
        custBtnStr = s;
    }

    /**
     * interface method implemented.
     *
     * @return
     */
    public String getBusRegistrationID() {
        return busRegistrationID;
    }

    public String getButtons() {
        return custBtnStr;
    }

    public void setDestTableBusRegistrationID(String s) {
        destTableBusRegistrationID = s;
    }

    public String getDestTableBusRegistrationID() {
        return destTableBusRegistrationID;
    }

    public void setAddToDestTableMenuString(String s) {
        addToDestTableMenuString = ResourceManager.getString(s);
    }

    public String getAddToDestTableMenuString() {
        return addToDestTableMenuString;
    }

    public void setEditableAttrIDs(String s) {
        // The word "all", in any case, is stored as an empty array, which later code treats as
        // "every attribute". Null means the property was never set. Any other value is a
        // comma-separated list of attribute IDs.
        if (s.toLowerCase(Locale.ENGLISH).equals("all")) {
            editableAttrIDs = new int[0];
        } else {
            try {
                ArrayList attrList = new ArrayList();
                StringTokenizer st = new StringTokenizer(s, ",");
                while (st.hasMoreTokens()) {
                    attrList.add(new Integer(Attribute.parseAttrID(st.nextToken())));
                }
                editableAttrIDs = ArrayUtils.asIntArray(attrList);
            } catch (Throwable e) {
                ErrorLog.log("JRefreshableTablePanel: invalid editableAttrIDs: " + s);
            }
        }
    }

    public void setAddAttrIDs(String s) {
        if (s.toLowerCase(Locale.ENGLISH).equals("all")) {
            addAttrIDs = new int[0];
        } else {
            try {
                ArrayList attrList = new ArrayList();
                StringTokenizer st = new StringTokenizer(s, ",");
                while (st.hasMoreTokens()) {
                    attrList.add(new Integer(Attribute.parseAttrID(st.nextToken())));
                }
                addAttrIDs = ArrayUtils.asIntArray(attrList);
            } catch (Throwable e) {
                ErrorLog.log("JRefreshableTablePanel: invalid addAttrIDs: " + s);
            }
        }
    }

    public String getEditableAttrIDs() {
        // FIXME not implemented
        return "";
    }

    public String getAddAttrIDs() {
        // FIXME not implemented
        return "";
    }

    public void setRequiredAttrIDs(String s) {
        if (s.toLowerCase(Locale.ENGLISH).equals("all")) {
            requiredAttrIDs = new int[0];
        } else {
            try {
                ArrayList attrList = new ArrayList();
                StringTokenizer st = new StringTokenizer(s, ",");
                while (st.hasMoreTokens()) {
                    attrList.add(new Integer(Attribute.parseAttrID(st.nextToken())));
                }
                requiredAttrIDs = ArrayUtils.asIntArray(attrList);
            } catch (Throwable e) {
                ErrorLog.log("JRefreshableTablePanel: invalid requiredAttrIDs: " + s);
            }
        }
    }

    public String getRequiredAttrIDs() {
        // FIXME not implemented
        return "";
    }

    public void setAllowMultiRowEdits(String s) {
        try {
            // The value stays null until set here or defaulted in init, so getAllowMultiRowEdits
            // needs one of the two first.
            allowMultiRowEdits = Boolean.valueOf(s);
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid controlAttrID: " + s);
        }
    }

    public String getAllowMultiRowEdits() {
        return allowMultiRowEdits.toString();
    }

    public void setDefaultAttrValues(String s) {
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            while (st.hasMoreTokens()) {
                String entry = st.nextToken();
                int index = entry.indexOf(':');
                // Each entry is "attrID:value", split at the first colon only, so a value may
                // itself contain colons. A missing colon or an empty ID aborts parsing. Entries
                // stored before the bad one stay in the map.
                if (index <= 0) {
                    throw new Exception();
                }
                int attrID = Attribute.parseAttrID(entry.substring(0, index));
                String val = entry.substring(index + 1);
                // Values stay strings until convertDefaultValueMap replaces them with parsed
                // values on the first show. The MutableInt keys are matched later through the
                // reused defaultValueKey.
                defaultValueMap.put(new MutableInt(attrID), val);
            }
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid defaultAttrValues: " + s);
        }
    }

    public String getDefaultAttrValues() {
        // FIXME not implemented
        return "";
    }

    public void setDestTableAttrIDMappings(String s) {
        try {
            StringTokenizer st = new StringTokenizer(s, ",");
            while (st.hasMoreTokens()) {
                String entry = st.nextToken();
                int index = entry.indexOf(':');
                // Same "a:b" syntax as setDefaultAttrValues, but both sides are attribute IDs.
                // Entries parsed before a bad one are kept.
                if (index <= 0) {
                    throw new Exception();
                }
                int attrID1 = Attribute.parseAttrID(entry.substring(0, index));
                int attrID2 = Attribute.parseAttrID(entry.substring(index + 1));
                destTableAttrIDMap.put(new Integer(attrID1), new Integer(attrID2));
            }
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid destTableAttrIDMappings: " + s);
        }
    }

    public String getDestTableAttrIDMappings() {
        // FIXME not implemented
        return "";
    }

    public void setWatchManaged(String s) {
        try {
            watchManaged = Boolean.valueOf(s).booleanValue();
        } catch (Throwable e) {
            ErrorLog.log("JRefreshableTablePanel: invalid watchManaged: " + s);
        }
    }

    public String getWatchManaged() {
        return Boolean.toString(watchManaged);
    }

    public void init(AttributeTableModel dataModel, TableConfig tableConfig, ApplicationContext context, Model model,
            String printableName, String editPrivName, String editPrivScope, String secString, ViewBus viewBus) {
        // Properties set by the string setters must be in place before init, because init reads
        // throttleReads, allowAddDelete, deleteActionID, custBtnStr, editableAttrIDs,
        // allowMultiRowEdits and watchManaged.
        super.init(dataModel, tableConfig, context, printableName);

        if (printableName == null) {
            setPrintableName(ResourceManager.getString(JRefreshableTablePanel.class, "defaultPrintName"));
        }

        Model selectedModel = (Model) context.getObject("SelectedModel", "request");
        if (selectedModel != null) {
            deviceMH = selectedModel.getMH();
            Number deviceMType = (Number) selectedModel.getValueByAttrID(AttributeID.MTYPE_HANDLE);
            if (deviceMType != null)
                deviceMTypeID = deviceMType.intValue();
        }

        this.editPrivName = editPrivName;
        this.editPrivScope = editPrivScope;
        this.secString = (secString != null) ? secString : "";
        this.viewBus = viewBus;

        // if we didn't explicitly set allowMultiRowEdits, we assume
        // a table where all attrs are editable wants multi, while
        // a table with specific attrs defined doesn't want multi
        if (allowMultiRowEdits == null && editableAttrIDs == null)
            allowMultiRowEdits = Boolean.TRUE;

        // otherwise an unset allowMultiRowEdits defaults to false
        if (allowMultiRowEdits == null)
            allowMultiRowEdits = Boolean.FALSE;

        // setup common user input for event throttling and filtering
        toolbar = new JToolBar();
        toolbar.setBorderPainted(false);
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        add(toolbar, BorderLayout.NORTH);

        // get attrConfig and userSec and modelrepository
        try {
            // A failed lookup leaves the field null. Without attrConfig, editing is not offered.
            attrConfig = (AttributeConfig) ContextFactory
                    .getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
        } catch (Throwable e) {
        }
        try {
            userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global",
                    context);
        } catch (Throwable e) {
        }
        try {
            modelRepository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                    "global", context);
        } catch (Throwable e) {
        }

        mh = model.getMH();
        visible = false;
        attributes = tableConfig.getAttributeList();

        // make sure all attributes passed into this method are
        // added to the model and corresponding attributecolumnmap
        AttributeColumnMap acm = model.getAttrColumnMap();
        // Every table attribute is put into the model's column map so incoming attribute updates
        // can be placed into a column.
        if (acm == null)
            acm = new AttributeColumnMap();
        acm.addAll(attributes);
        model.setAttrColumnMap(acm);
        this.model = model;

        /*
         * Init the standard buttons.
         */
        createStandardButtons();

        /*
         * Init the custom buttons, if any.
         */
        createCustomButtons();

        // enable editing if we have attrconfig, at least one EditableAttribute, and
        // the correct edit privilege if security is enabled.
        boolean editable = (editableAttrIDs != null);
        // Editing is offered if editable IDs were configured or any column is marked editable.
        if (!editable) {
            List colList = tableConfig.getColumnList();
            for (int i = 0; i < colList.size(); i++) {
                ColumnConfig col = (ColumnConfig) colList.get(i);
                if (col.isEditable())
                    editable = true;
            }
        }

        if (editable && attrConfig != null && hasEditPriv()) {
            editButton = makeButton(StandardLabels.EDIT, "EditTip");
            editButton.setEnabled(false);
            editButton.setActionCommand(StandardLabels.EDIT);
            ((JAttributeTable) getTable()).addActionListener(this);
            ((EditableOIDValueListTableModel) dataModel).enableEditing(editPrivName, editPrivScope);

            if (editableAttrIDs != null)
                ((EditableOIDValueListTableModel) dataModel).addAttributes(attributes);
        }

        // add them all to the toolbar
        addControlBar();

        // The managed state is tracked only when watchManaged is set; otherwise isManaged stays
        // true.
        if (watchManaged)
            addManagedListener();

        // Create a right click menu for each cell in the table.
        new JTablePopupMenu(getTable()) {

            // A single-row selection gets the same menu as a multi-row selection.
            protected JPopupMenu createSingleSelectionPopup(int row) {
                return createMultiSelectionPopup(row, row);
            }

            protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow) {
                JPopupMenu popup = new JPopupMenu();
                JRefreshableTablePanel.this.addToPopupMenu(popup);
                return popup;
            }
        };

        // Now add the footer
        addFooter();

        // listen to get info on selection changes
        getTable().getSelectionModel().addListSelectionListener(this);
        // Button states follow both selection changes and table data changes.
        getManagedTableModel().addTableModelListener(this);

        // Now create the modelRefresher
        modelRefresher = new ModelRefresher(context, this);
        modelRefresher.throttleReads(throttleReads);

        // setup default prompts/titles
        if (deletePrompt == null)
            deletePrompt = ResourceManager.getString(JRefreshableTablePanel.class, "deletePrompt");

        // create menu context used to render menu
        menuContext = new ModelTabRenderContext(context);
    }

    /**
     * check their edit permissions
     *
     * @return
     */
    public boolean hasEditPriv() {
        // if we have no privname OR no usersecurity mgr OR permission
        if (editPrivName == null || userSec == null
                || userSec.hasPrivilege(editPrivScope, editPrivName, secString)) {
            return true;
        }
        return false;
    }

    public void addToPopupMenu(final JPopupMenu popup) {
        WindowUtils.addStandardPopupItems(popup, getTable(), menuContext);

        /* Add control menu items. */
        if ((editButton != null || deleteButton != null || addButton != null)) {
            popup.addSeparator();

            if (editButton != null) {
                JMenuItem item = new JMenuItem(StandardLabels.EDIT + "...");
                item.setActionCommand(StandardLabels.EDIT);
                item.addActionListener(this);
                // Menu items copy the enabled state the buttons have when the menu is built.
                item.setEnabled(editButton.isEnabled());
                popup.add(item);
            }
            if (deleteButton != null) {
                JMenuItem item = new JMenuItem(StandardLabels.DELETE);
                item.setActionCommand(StandardLabels.DELETE);
                item.addActionListener(this);
                item.setEnabled(deleteButton.isEnabled());
                popup.add(item);
            }
        }

        if (addToDestTableMenuString != null && destTableBusRegistrationID != null && hasEditPriv()) {
            popup.addSeparator();
            JMenuItem item = new JMenuItem(addToDestTableMenuString);
            item.setActionCommand(addToDestTableMenuString);
            item.addActionListener(this);
            // disable if we don't have single row selection
            ListSelectionModel lsm = getTable().getSelectionModel();
            // The copy-to-other-table item needs exactly one selected row.
            item.setEnabled((lsm.getMinSelectionIndex() >= 0
                    && lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()));
            popup.add(item);
        }
    }

    public CsModelHandle getDeviceMh() {
        return deviceMH;
    }

    protected void addControlBar() {
        if (rowsButton != null) {
            toolbar.add(rowsButton);
            if (numOfRows != null)
                toolbar.add(numOfRows);
            toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
        }

        if (getAllButton != null)
            toolbar.add(getAllButton);

        if (allowUpdateButton && updateButton != null) {
            toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
            toolbar.add(updateButton);
        }

        if (stopButton != null) {
            toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
            toolbar.add(stopButton);
        }

        // Add, edit and delete appear only for users with the edit privilege. The Delete key is
        // bound only when the delete button is shown.
        if (hasEditPriv()) {
            if (addButton != null) {
                toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
                toolbar.add(addButton);
            }
            if (editButton != null) {
                toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
                toolbar.add(editButton);
            }
            if (deleteButton != null) {
                toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
                toolbar.add(deleteButton);

                keyListener = new DeleteKeyListener();
                getTable().addKeyListener(keyListener);
            }

        }

        if (printButton != null) {
            toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
            toolbar.add(printButton);
        }

        toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
        toolbar.add(exportButton);

        /*
         * Add custom buttons to tool bar.
         */
        addCustomButtons();

        toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
        toolbar.add(filterField);

        toolbar.add(busyIndicator);
    }

    /**
     * Add custom buttons to tool bar.
     */
    protected void addCustomButtons() {
        JButton aButton = null;
        if (buttonsList != null && buttonsList.size() != 0) {
            toolbar.addSeparator(TOOLBAR_SEPARATOR_DIM);
            for (int j = 0; j < buttonsList.size(); j++) {
                aButton = buttonsList.get(j);
                if (aButton != null) {
                    Action action = aButton.getAction();
                    if (action instanceof ContextAction) {
                        // Custom buttons start enabled, subject to their privileges, once any of
                        // them carries a ContextAction.
                        showCustomButtons(true);
                    }
                    toolbar.add(aButton);
                }
            }
        }
    }

    /**
     * Create standard buttons.
     */
    protected void createStandardButtons() {
        // The spinner and the get-next, get-all and stop buttons exist only when throttling is on.
        // throttleReads must therefore be set before init.
        if (throttleReads) {
            spinnerModel.addChangeListener(this);
            numOfRows = new JSpinner(spinnerModel);
            numOfRows.setMaximumSize(new Dimension(75, JRefreshableTablePanel.TOOL_BAR_HEIGHT));
            numOfRows.addChangeListener(this);
            // And add a document listener to update the tooltip while the user types the value
            JSpinner.NumberEditor editor = (JSpinner.NumberEditor) numOfRows.getEditor();
            JFormattedTextField ftf = editor.getTextField();
            doc = ftf.getDocument();
            // Typed text is committed on each change, so the get-next tooltip follows the value
            // while the user types.
            doc.addDocumentListener(this);

            // The tooltip shows the spinner's starting value, 100.
            Number[] displayObjs = new Number[] { spinnerModel.getNumber() };
            rowsButton = makeButton(getNextLabelStr, "GetNextTip", displayObjs);
            getAllButton = makeButton(getAllButtonStr, "GetAllTip");
            stopButton = makeButton(stopButtonStr, "StopTip");
            stopButton.setEnabled(false);
        }

        updateButton = makeButton(updateButtonStr, "UpdateTip");

        PrintableComponent pc = (PrintableComponent) getTable();
        // A print button is added only when the table has a printable name. The export button is
        // always created.
        if (pc.getPrintableName() != null) {
            printButton = new PrintButton(getTable(), pc, false);
            printButton.setBackground(getBackground());
            printButton.setForeground(getForeground());
            printButton.setBorderPainted(false);
        }
        exportButton = new TableExportButton(getTable(), false);
        exportButton.setBackground(getBackground());
        exportButton.setForeground(getForeground());
        exportButton.setBorderPainted(false);

        // Add the table filter field
        filterField = new JTableSearchPanel(getManagedTableModel(), true);
        filterField.setMaximumSize(new Dimension(300, JRefreshableTablePanel.TOOL_BAR_HEIGHT));
        filterField.setMinimumSize(new Dimension(30, JRefreshableTablePanel.TOOL_BAR_HEIGHT));
        filterField.setPreferredSize(new Dimension(200, JRefreshableTablePanel.TOOL_BAR_HEIGHT));

        // now create addButton
        if (allowAddDelete) {
            addButton = makeButton(StandardLabels.ADD, "AddTip");
            addButton.setActionCommand(StandardLabels.ADD);
        }

        // now create deleteButton if supporting delete
        if (allowAddDelete || deleteActionID != 0) {
            deleteButton = makeButton(StandardLabels.DELETE, "DeleteTip");
            deleteButton.setEnabled(false);
            deleteButton.setActionCommand(StandardLabels.DELETE);
        }
    }

    /**
     * Create custom buttons.
     */
    protected void createCustomButtons() {
        if (custBtnStr != null && custBtnStr.length() > 0) {
            // Each entry is "label;actionClass[;scope@privilege]"
            String[] buttons = custBtnStr.split(",");
            buttonsList = new ArrayList(buttons.length);
            privsList = new ArrayList(buttons.length);
            for (int i = 0; i < buttons.length; i++) {
                // Entries with fewer than two parts are skipped. The class must have a public
                // no-argument constructor and implement ContextAction. A failing entry is printed
                // and skipped, so neither list gets an entry for it and the two lists stay
                // aligned.
                String[] theButton = buttons[i].split(";");
                try {
                    if (theButton.length >= 2) {
                        Class clazz = Class.forName(theButton[1].trim());
                        ContextAction action = (ContextAction) clazz.newInstance();
                        buttonsList.add(makeButton(theButton[0], null, null, action));
                        if (theButton.length == 3) {
                            // The privilege must be exactly "scope@name"; any other form adds no
                            // privilege check.
                            String[] appPriv = theButton[2].split("@");
                            if (appPriv.length == 2)
                                privsList.add(new AttributeTableLinkCellRenderer.Privilege(appPriv[0], appPriv[1]));
                            else
                                privsList.add(null);
                        } else {
                            privsList.add(null);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void addFooter() {
        footer = new JToolBar();
        footer.setBorderPainted(false);
        footer.setFloatable(false);
        footer.setRollover(true);
        footer.add(moreDataAvail);
        add(footer, BorderLayout.SOUTH);
    }

    protected JButton makeButton(String buttonName, String toolTipTag) {
        return makeButton(buttonName, toolTipTag, null);
    }

    protected JButton makeButton(String buttonName, String toolTipTag, Object[] displayObjs) {
        return makeButton(buttonName, toolTipTag, displayObjs, null);
    }

    protected JButton makeButton(String buttonName, String toolTipTag, Object[] displayObjs, ContextAction action) {
        JButton button = new JButton();
        if (action != null) {
            button.setAction(action);
        }
        if (buttonName != null && buttonName.length() > 0) {
            button.setText(ResourceManager.formatString(buttonName, null));
        }
        button.addActionListener(this);
        button.setBackground(getBackground());
        button.setForeground(getForeground());
        button.setBorderPainted(false);
        if (toolTipTag != null) {
            String toolTipText;
            if (displayObjs != null) {
                toolTipText = ResourceManager.formatString(theClass + toolTipTag, displayObjs);
            } else {
                toolTipText = ResourceManager.getString(theClass + toolTipTag);
            }
            button.setToolTipText(toolTipText);
        }
        return button;
    }

    /**
     * Tracks the host managed attribute so add/edit/delete can be refused while it is unmanaged.
     */
    protected void addManagedListener() {
        managedListener = new ModelListener() {
            public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
                // Changes to any other attribute are ignored. A null new value counts as managed.
                if (attrID == AttributeID.IS_MANAGED) {
                    Boolean managed = (Boolean) newValue;
                    isManaged = (managed != null) ? managed.booleanValue() : true; // assume true
                }
            }

            public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
                return (attrID.intValue() == AttributeID.IS_MANAGED);
            }
        };

        // add on managedlistener and get initial managed status
        Model m = modelRepository.getModelAsync(model.getMH(), new int[] { AttributeID.IS_MANAGED }, managedListener,
                false);
        // Only one attribute is requested, so it is at index 0. A missing value counts as managed.
        Boolean managed = (Boolean) m.getAt(0);
        isManaged = (managed != null) ? managed.booleanValue() : true; // assume true
        // The listener is enabled only after the initial value is stored, so later changes
        // overwrite the initial read.
        modelRepository.enableListener(managedListener);
    }

    /**
     * @return
     */
    protected boolean isHostManageable() {
        return isManaged;
    }

    /**
     * Shows why an add request was refused.
     */
    protected void showAddAbortedDialog() {
        // The not-managed text is used when the host is unmanaged; otherwise the no-contact text
        // is shown.
        showErrorDialog(abortAddTitleStr, !isManaged ? abortAddNotManagedErrMsgStr : abortAddNoContactErrMsgStr);
    }

    /**
     * Shows why an edit request was refused.
     */
    protected void showEditAbortedDialog() {
        showErrorDialog(abortEditTitleStr, !isManaged ? abortEditNotManagedErrMsgStr : abortEditNoContactErrMsgStr);
    }

    /**
     * Shows why a delete request was refused.
     */
    protected void showDeleteAbortedDialog() {
        showErrorDialog(abortDeleteTitleStr,
                !isManaged ? abortDeleteNotManagedErrMsgStr : abortDeleteNoContactErrMsgStr);
    }

    /**
     * Defaults maxRows to 0.
     *
     * @param startOID
     * @param endOID
     * @param numRows
     * @param interval
     */
    protected void doThrottledRead(CsObjectID startOID, CsObjectID endOID, int numRows, int interval) {
        // A maxRows of 0 is passed when the caller sets no chunk limit.
        doThrottledRead(startOID, endOID, numRows, interval, 0);
    }

    /**
     * Here is where the real work of getting rows happens
     *
     * @param startOID
     * @param endOID
     * @param numRows
     * @param interval
     */
    protected void doThrottledRead(CsObjectID startOID, CsObjectID endOID, int numRows, int interval, int maxRows) {
        // Going busy first makes refresh and update refuse new requests until the read finishes or
        // is stopped.
        progress(true);
        disableAllGetButtons();
        modelRefresher.stopReads(false);

        String commName = null;
        // A community name is passed only when both parts are set, joined as "name@ext".
        if (communityName != null && communityNameExt != null)
            commName = communityName + "@" + communityNameExt;

        // Tell the modelRefresher to do the actual read
        modelRefresher.performThrottledRead(model, ArrayUtils.asIntArray(attributes), startOID, endOID, numRows,
                interval, maxRows, commName);
    }

    /**
     * Called by refresh button or by taskpanel refresh with menu.
     */
    public void refresh() {
        if (getTable() == null)
            return;

        if (maxDebugOn()) {
            log("- Refresh pushed - Refreshing the following rows: ");
        }

        // If we're not working now, then go ahead
        if (!BUSY.getState()) {
            // reset our EOT flag and restore the get buttons
            // (because its refresh, so start at top)
            EOT = false;
            enableAllGetButtons();

            // clear current model
            model = new Model(model.getMH(), model.getAttrColumnMap());
            moreDataAvail.setText(moreDataAvailableStr);

            // update table
            doThrottledRead(null, null, getMaxRows(), 0);
        } else
            showRequestDeniedDialog();
    }

    /**
     * Show the request denied dialog
     *
     */
    protected void showRequestDeniedDialog() {
        WindowUtils.showMessageDialog(this, requestDeniedString, refreshWarningTitle, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Resets the table from the given model.
     *
     * @param mod
     */
    public void updateModel(Model mod) {
        OIDValueListTableModel oidTM = (OIDValueListTableModel) getDataTableModel();
        int[] attrs = ArrayUtils.asIntArray(attributes);
        oidTM.resetTable(mod, attrs);
        
        // The row count is kept so enableAllGetButtons enables Update only when rows exist.
        currentRowCount = oidTM.getRowCount();
    }

    /**
     * Re-reads the first selected row.
     */
    public void updateRow() {
        int[] rows = getTable().getSelectedRows();
        if (rows.length == 0)
            return;

        if (maxDebugOn()) {
            log("- Update pushed - Refreshing the following row: ");
        }

        // If we're not working now, then go ahead
        if (!BUSY.getState()) {
            // Exactly one row is read, starting at the OID of the first selected row. The row ID
            // comes from the visible index, so sorting and filtering are respected.
            CsObjectID rowID = (CsObjectID) getVisibleRowIDByIndex(rows[0]);

            if (maxDebugOn())
                log("  - " + rows[0] + " " + rowID);

            // read just one row from the table
            doThrottledRead(rowID, null, 1, 0);
        } else
            showRequestDeniedDialog();
    }

    /**
     * This method retrieves the selected row
     *
     * @return the first selected row, or null if nothing is selected
     */
    protected OIDValueListTableModel.OIDObjectRowList getRow() {
        ListSelectionModel lsm = getTable().getSelectionModel();
        int iSelection = lsm.getMinSelectionIndex();
        if (iSelection != -1) {
            OIDValueListTableModel oidValListTable = (OIDValueListTableModel) getDataTableModel();
            Object visRowId = getVisibleRowIDByIndex(iSelection);
            // The visible selection index is mapped to a model row through its row ID, because
            // sorting or filtering can change the order.
            int modelRowIndex = oidValListTable.getRowById(visRowId);
            OIDValueListTableModel.OIDObjectRowList objRowList = oidValListTable
                    .getRowAt(modelRowIndex);
            return objRowList;
        }
        return null;
    }

    /**
     * Create an attr to object map from an attr to string map
     *
     */
    private void convertDefaultValueMap() {
        // Runs once, on the first show. Entries that fail to parse, including every entry when
        // attrConfig is absent, are dropped from the map.
        if (defaultValueMap.size() == 0)
            return;

        Map newMap = new HashMap();
        Iterator iter = defaultValueMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            int attrID = ((Number) e.getKey()).intValue();
            try {
                newMap.put(e.getKey(), attrConfig.parseAttrValue(attrID, (String) e.getValue()));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        defaultValueMap = newMap;
    }

    /**
     * starts off or stops throttled reads as it's visibility is changed.
     *
     * @param visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (maxDebugOn())
            log("Setting visible: " + visible);

        // if we're visible and we haven't done the initial read yet, do so
        if (firstTime && visible) {
            firstTime = false;
            convertDefaultValueMap();

            // clear current model
            model = new Model(model.getMH(), model.getAttrColumnMap());
            doThrottledRead(startOID, null, getMaxRows(), 0);
            menuContext.setContextAsync(mh, null);
        }

        // If we're being set as invisible then stop the polling
        if (!visible)
            stopReading();
    }

    /**
     * Stop reading to the table. Typically called if the user manually presses stop, or this panel is hidden
     */
    public void stopReading() {
        if (maxDebugOn())
            log("Interrupting the current retrieval");

        // stopReads(true) is used here, and stopReads(false) when a new read starts in
        // doThrottledRead.
        modelRefresher.stopReads(true);
        progress(false);
        enableAllGetButtons();
        if (stopButton != null)
            stopButton.setEnabled(false);
    }

    /**
     * Is the viewer interested in a specific attrID
     */
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        boolean ret = false;
        if (model != null) {
            AttributeColumnMap acm = model.getAttrColumnMap();
            if (acm != null && (acm.getByAttrID(attrID)) != null)
                ret = true;
        }
        return ret;
    }

    /**
     * if true, then start the busy indicator. if false, then stop it
     */
    protected void progress(boolean start) {
        if (start) {
            BUSY.setState(BusySwitch.WORKING);
            busyIndicator.setForeground(StandardProgressBar.STANDARD_FOREGROUND_COLOR);
            busyIndicator.setIndeterminate(true);
        } else {
            BUSY.setState(BusySwitch.IDLE);
            busyIndicator.setIndeterminate(false);
        }
    }

    /**
     * Called when an individual attribute changes.
     */
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        // update this
        if (model != null) {
            // The value goes into the column mapped for that attribute, and the whole table is
            // rebuilt from the model.
            model.setAt(model.getAttrColumnMap().getColumnIndex(attrID), newValue);
            updateModel(model);
        }
    }

    /**
     * Updated a list of attrs. We actually concatenate the new values chunks on to the existing model and send
     * it to the table for updating.
     */
    public void attributesChanged(CsModelHandle mh, int[] attrs, Object[] prevValue, Object[] newValue) {
        if (model != null) {
            for (int i = 0; i < attrs.length; i++) {
                int attr = attrs[i];
                CsOIDValueList ovl = (CsOIDValueList) newValue[i];

                // if there was something updated, then tack it on to the current set
                if (ovl != null) {
                    // Chunks are appended to the value list already held for that attribute. The
                    // first chunk is stored as is, and a null chunk leaves the column unchanged.
                    CsOIDValueList existingOVL = (CsOIDValueList) model.getValueByAttrID(attr);
                    if (existingOVL != null) {
                        existingOVL.append(ovl);
                        model.setAt(model.getAttrColumnMap().getColumnIndex(attr), existingOVL);
                    } else {
                        model.setAt(model.getAttrColumnMap().getColumnIndex(attr), ovl);
                    }
                }
            }

            // send the update to the table
            updateModel(model);
        }
    }

    /**
     * This takes the returned OID from the throtteled routine (which is the last OID we received, not the real
     * last actual index in the overall table) In here, we increment the term values, and update our startOID.
     *
     * @param lastOID
     */
    public synchronized void throttledReadFinished(CsObjectID lastOID) {
        // The next read starts just past the last OID received, with its last term bumped. For
        // example, terms 2.14 become 2.15. The OID passed in is copied, not modified.
        startOID = new CsObjectID(lastOID);

        // Increase the term counter (if we're in an OID list case)
        if (startOID != null) {
            // get last term
            int lastTermIndex = startOID.get_term_count() - 1;
            startOID.set_term(lastTermIndex, (int) startOID.get_term(lastTermIndex) + 1);
        }
        enableAllGetButtons();
        progress(false);
    }

    /**
     * This will be called in the event of an End-Of-Table.
     */
    public void endReached() {
        // With EOT set, the get buttons stay disabled until refresh clears it. The footer asks for
        // a refresh instead of announcing more data.
        startOID = null;
        EOT = true;
        progress(false); // stop the progress bar, the tables done
        if (stopButton != null)
            stopButton.setEnabled(false);
        moreDataAvail.setText(ResourceManager.getString(theClass + "ClickRefresh"));
        if (maxDebugOn())
            log("End of table reached");
    }

    protected void handleGetNext() {
        int value = getMaxRows();
        // With throttling off the spinner is never created, so the request size falls back to
        // getMaxRows(), which is then 0.
        if (numOfRows != null) {
            SpinnerNumberModel numModel = (SpinnerNumberModel) numOfRows.getModel();
            value = numModel.getNumber().intValue();
        }
        int interval = 0;
        int maxRows = 0;
        // A request larger than one batch is split into throttled chunks. With throttling on,
        // getMaxRows() is 100. A spinner value of 500 reads 100 rows at a time with 1000 ms
        // between chunks. A value of 50 is read in one go with no interval.
        if (value > getMaxRows()) {
            interval = getThrottleInterval();
            maxRows = getMaxRows();
        }

        if (maxDebugOn()) {
            log("Starting read at " + startOID);
        }
        doThrottledRead(startOID, null, value, interval, maxRows);
        if (maxDebugOn())
            log("Retrieving " + value + " rows");
    }

    /**
     * Deletes the given rows, via the delete action or by writing the table back without them.
     *
     * @param rowOIDsToDelete
     * @return
     */
    protected ModelActionResults commitDelete(List rowOIDsToDelete) {
        ModelActionResults result = null;
        // The action path sends one OID attribute per row to delete. The control attribute is
        // added only when controlAttrID is non-zero.
        if (deleteActionID != 0) {
            // build Attribute list
            ArrayList list = new ArrayList();
            for (int i = 0; i < rowOIDsToDelete.size(); i++) {
                CsObjectID oid = (CsObjectID) rowOIDsToDelete.get(i);
                list.add(new Attribute(OID_ATTR_ID, new CsObjectID(oid)));
            }
            if (controlAttrID != 0)
                list.add(new Attribute(CONTROL_ATTR_ID, new Integer(controlAttrID)));

            // do action
            result = ModelAPI.doAction(mh, deleteActionID, list);
        }
        // delete by writing updated oidValueLists back to table
        else {
            AttributeTableModel atm = getDataTableModel();
            int[] attrIDsToRead = ArrayUtils.asIntArray(atm.getAttributeList());
            CsOIDValueList[] oidValueReadList = modelRepository.readAttrTable(mh, attrIDsToRead, null, null,
                    100, null);
            if (oidValueReadList != null) {
                ArrayList listToWrite = new ArrayList();
                for (int i = 0; i < oidValueReadList.length; i++) {
                    // remove the first matching entry
                    for (CsOIDValue val = oidValueReadList[i].get_first(); val != null; val = oidValueReadList[i].get_next()) {
                        CsObjectID oid = val.get_oid();
                        // At most one entry is removed from each column's list, so this path
                        // deletes one row per call. deleteRows always passes exactly one OID.
                        if (oid != null && rowOIDsToDelete.contains(oid)) {
                            oidValueReadList[i].rem(val);
                            break;
                        }
                    }
                    // add to listToWrite even when rem is not done to avoid row ordering issues
                    listToWrite.add(new Attribute(attrIDsToRead[i], oidValueReadList[i]));
                }

                // write out any changes
                result = ModelAPI.write(mh, listToWrite, editPrivScope, editPrivName);
            } else {
                result = new ModelActionResults();
                result.errorMsg = ResourceManager.getString(JRefreshableTablePanel.class, "readErr");
            }
        }
        return result;
    }

    /**
     * Asks for confirmation and deletes the selected row in a background thread.
     */
    public void deleteRows() {
        final OIDValueListTableModel.OIDObjectRowList row = getRow();

        // Nothing happens without a selected row or when the user declines the confirmation.
        if (row != null && ActionUtils.confirmDelete(null, deletePrompt)) {
            // run the delete in sep thread
            final ProgressDialog pd = new ProgressDialog(this,
                    ResourceManager.getString(JRefreshableTablePanel.class, "deleting"), true);
            // The delete runs on the global thread pool; the result is handled on the event thread
            // via invokeLater.
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    // delete the selected row
                    final ArrayList rowOIDsToDelete = new ArrayList();
                    rowOIDsToDelete.add(row.getOID());

                    final ModelActionResults r = commitDelete(rowOIDsToDelete);
                    pd.stop();

                    // remove row locally and refresh, or report the error
                    SwingUtilities.invokeLater(new Runnable() {
                        @SuppressWarnings("unchecked")
                        public void run() {
                            // On success the row is removed locally first, then the table is
                            // re-read.
                            if (r.errorMsg == null && r.statusCode == null) {
                                ((AbstractAttributeTableModel) getDataTableModel()).removeRowAndFire(row
                                        .getOID());
                                refresh();
                            } else {
                                handleErrorResp(r, DELETE_ERR_TITLE, DELETE_ERR_MSG);
                            }
                        }
                    });
                }

                public String getName() {
                    return "JRefreshableTablePanel.deleteRows";
                }
            });

            // show dialog
            pd.show();
        }
    }

    /**
     * show a dialog with a specific title and message.
     *
     * @param title
     * @param msg
     */
    protected void showErrorDialog(String title, String msg) {
        Component parent = this;
        // A hidden panel cannot anchor a dialog, so the currently focused window is used instead.
        if (!isVisible()) {
            KeyboardFocusManager kfm = KeyboardFocusManager
                    .getCurrentKeyboardFocusManager();
            parent = kfm.getFocusedWindow();
        }
        WindowUtils.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show an error dialog for the results of a failed shell or delete operation.
     *
     * @param r
     * @param titleTag resource tag for the title of the dialog
     * @param defaultErrTag tag to use if no error message is provided
     */
    protected void handleErrorResp(ModelActionResults r, String titleTag, String defaultErrTag) {
        // pop up an error dialog
        String msg = r.errorMsg;
        if (r.errorMsg == null) {
            // first try and load this specific error
            String tag = JRefreshableTablePanel.class.getName() + "." + r.statusCode;
            // A missing resource is recognised by the returned text starting with the lookup tag
            // itself. For example, a statusCode of 5 looks up the class name followed by ".5", and
            // falls back to defaultErrTag when that key is absent.
            msg = ResourceManager.getString(tag);

            // if no specific message was found, use the default
            if (msg.startsWith(tag))
                msg = ResourceManager.getString(defaultErrTag);
        }

        String title = null;
        if (titleTag == null)
            title = StandardLabels.ERROR;
        else
            title = ResourceManager.getString(titleTag);
        showErrorDialog(title, msg);
    }

    /**
     * creates an input dialog for this panel's attributes
     *
     * @param attrValueList List of Attribute objects representing the row data to set
     * @param attrLabels List of labels to use for the attributes
     * @return the dialog, or null if it could not be created
     */
    private AbstractTableInputDialog createInputDialog(List attrValueList, List attrLabels, boolean edit) {
        Class clazz;
        AbstractTableInputDialog d = null;

        try {
            // get the class used to manage dialogs
            if (inputDialogClass == null)
                clazz = DefaultTableInputDialog.class;
            else
                clazz = Class.forName(inputDialogClass);

            // use all editable attributes when creating dialog
            if (attrValueList == null) {
                attrLabels = new ArrayList();
                attrValueList = new ArrayList();

                TableModelRenderContext trc = new TableModelRenderContext();

                // if edit uses editAttrIDs, add uses addAttrIDs
                // if no explicit attrs, use editable cols
                if (edit && editableAttrIDs != null && editableAttrIDs.length > 0) {
                    for (int i = 0; i < editableAttrIDs.length; i++) {
                        defaultValueKey.setValue(editableAttrIDs[i]);
                        Object value = defaultValueMap.get(defaultValueKey);
                        attrValueList.add(new Attribute(editableAttrIDs[i], value));
                        attrLabels.add(getAttrLabel(editableAttrIDs[i], trc));
                    }
                }
                // else if addAttrIDs explictly listed
                else if (addAttrIDs != null && addAttrIDs.length > 0) {
                    for (int i = 0; i < addAttrIDs.length; i++) {
                        defaultValueKey.setValue(addAttrIDs[i]);
                        Object value = defaultValueMap.get(defaultValueKey);
                        attrValueList.add(new Attribute(addAttrIDs[i], value));
                        attrLabels.add(getAttrLabel(addAttrIDs[i], trc));
                    }
                }
                // else use all editable cols/attributes
                else {
                    for (int i = 0; i < table.getColumnCount(); i++) {
                        trc.setColumnIndex(i);
                        int attrID = -1;
                        if ((attrID = table.getEditableAttrID(trc)) != 0) {
                            defaultValueKey.setValue(attrID);
                            Object value = defaultValueMap.get(defaultValueKey);
                            attrValueList.add(new Attribute(attrID, value));
                            attrLabels.add(ResourceManager.getString(table.getColumnName(i)));
                        }
                    }
                }
            }

            // determine required attrIDs for add. if set to all, use all attrIDs
            int[] requiredAttrs = requiredAttrIDs;
            // Edits never have required fields, and an unset requiredAttrIDs requires nothing. An
            // empty array, set from "all", makes every attribute in the dialog required; with
            // three dialog attributes, all three are required.
            if (requiredAttrs == null || edit) {
                requiredAttrs = new int[0];
            } else if (requiredAttrs.length == 0) {
                requiredAttrs = new int[attrValueList.size()];
                for (int i = 0; i < attrValueList.size(); i++) {
                    Attribute a = (Attribute) attrValueList.get(i);
                    requiredAttrs[i] = a.getAttrID();
                }
            }

            // create and init the dialog
            Class[] classArgs = new Class[1];
            classArgs[0] = Component.class;
            // The dialog class must have a public constructor taking a single Component and must
            // extend AbstractTableInputDialog. Any failure here is printed and the method returns
            // null.
            Constructor ctor = clazz.getConstructor(classArgs);
            Object[] ctorArgs = new Object[1];
            ctorArgs[0] = this;
            d = (AbstractTableInputDialog) ctor.newInstance(ctorArgs);
            d.init(this, context, mh, attrValueList, attrLabels, requiredAttrs, edit);
            if (edit && editTitle != null)
                d.setTitle(editTitle);
            else if (addTitle != null)
                d.setTitle(addTitle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * direct low level write of the input data to table.
     *
     * @param attrValList
     * @return
     */
    protected ModelActionResults writeNewRow(List attrValList) {
        ModelActionResults result = null;

        // add any default attr values from defaultAttrValues
        Attribute key = new Attribute(0, null);
        // The caller's list is modified here: a default value is appended for each configured
        // attribute the caller did not supply. These appended attributes are then read and written
        // like user input.
        Iterator iter = defaultValueMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            int attrID = ((Number) e.getKey()).intValue();
            key.setAttrID(attrID);
            // add if there's not already a value for that attr
            if (!attrValList.contains(key))
                attrValList.add(new Attribute(attrID, e.getValue()));
        }

        // do read to determine list of last oids
        int[] attrIDsToRead = new int[attrValList.size()];
        // Read IDs are taken in list order, so oidValueReadList[i] lines up with
        // attrValList.get(i) in the write loop below.
        for (int i = 0; i < attrValList.size(); i++) {
            Attribute a = (Attribute) attrValList.get(i);
            attrIDsToRead[i] = a.getAttrID();
        }
        CsOIDValueList[] oidValueReadList = modelRepository.readAttrTable(mh, attrIDsToRead,
                null, null, 100, null);

        // if the read fails, we'd better bail as we don't have the proper
        // lists to build up the write args.
        if (oidValueReadList != null) {
            // if we're set to write to a specific row, use it
            CsObjectID newOID = newRowOID;
            // else figure out next oid in table
            if (newOID == null) {
                // run through all oids and find largest one
                CsObjectID largestOID = null;
                // Only the first column's value list is scanned for the largest OID, so every
                // column is assumed to hold the same row OIDs. The first column is the first
                // attribute in attrValList.
                for (CsOIDValue val = oidValueReadList[0].get_first(); val != null; val = oidValueReadList[0]
                        .get_next()) {
                    CsObjectID oid = val.get_oid();
                    if (oid != null && (largestOID == null || oid.greaterThan(largestOID))) {
                        largestOID = oid;
                    }
                }

                // largestOID gets advanced and we use it for new oid;
                // with no rows, use firstNewRowOID if set, else 1
                if (largestOID != null) {
                    // The new row goes one past the largest existing OID by bumping its last term.
                    // For example, a largest OID with terms 3.7 gives 3.8. An empty table uses
                    // firstNewRowOID if set, otherwise OID 1.
                    newOID = new CsObjectID(largestOID);
                    int t = newOID.get_term_count() - 1;
                    newOID.set_term(t, (int) newOID.get_term(t) + 1);
                } else if (firstNewRowOID != null) {
                    newOID = new CsObjectID(firstNewRowOID);
                } else {
                    newOID = new CsObjectID(1);
                }
            }

            ArrayList listToWrite = new ArrayList();
            for (int i = 0; i < attrValList.size(); i++) {
                Attribute a = (Attribute) attrValList.get(i);
                // Every column list that was read gets the new value and is written back whole. A
                // fixed newRowOID goes at the head of each list; a computed OID goes at the end.
                CsOIDValue newValue = new CsOIDValue(newOID, a.getValue());
                // a fixed newRowOID is added to the head; otherwise add to the end
                if (newRowOID != null)
                    oidValueReadList[i].add_head(newValue);
                else
                    oidValueReadList[i].add(newValue);
                listToWrite.add(new Attribute(a.getAttrID(), oidValueReadList[i]));
            }

            // write out the list adding new row
            result = ModelAPI.write(mh, listToWrite, editPrivScope, editPrivName);
        } else {
            result = new ModelActionResults();
            result.errorMsg = ResourceManager.getString(JRefreshableTablePanel.class, "readErr");
        }
        return result;
    }

    /**
     * sends erequest to agent using direct write or shell if specified.
     *
     * @param attrValList
     */
    protected ModelActionResults commitNewRow(List attrValList) {
        // On the action path the caller's list is modified. A control attribute with value 4 is
        // inserted at index 0, then an OID attribute holding OID 0 and the CONTROL_ATTR_ID
        // attribute carrying controlAttrID are appended after the user values.
        ModelActionResults result = null;
        // use action button if so directed else write new row
        if (addActionID != 0) {
            // add standard attrs required for shell that may not be in user data
            attrValList.add(0, new Attribute(controlAttrID, new Integer(4)));
            attrValList.add(new Attribute(OID_ATTR_ID, new CsObjectID(0)));
            attrValList.add(new Attribute(CONTROL_ATTR_ID, new Integer(controlAttrID)));
            // run add shell
            result = ModelAPI.doAction(mh, addActionID, attrValList);
        } else {
            result = writeNewRow(attrValList);
        }
        return result;
    }

    /**
     * add the input data to table using new oid or shell, add on new row and refresh.
     *
     * @param attrValList
     */
    protected void addRow(final List attrValList) {
        // The commit runs on the global thread pool, off the event thread. The dialog is stopped
        // from that task once the commit returns.
        if (attrValList != null) {
            final ProgressDialog pd = new ProgressDialog(this,
                    ResourceManager.getString(JRefreshableTablePanel.class, "adding"), true);
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    // add given row by writing to table, using passed in data
                    ModelActionResults r = commitNewRow(attrValList);
                    pd.stop();

                    // refresh or report the error
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Success means the result has neither an error message nor a status
                            // code. The table is then re-read from the top.
                            if (r.errorMsg == null && r.statusCode == null) {
                                refresh();
                            } else {
                                handleErrorResp(r, ADD_ERR_TITLE, ADD_ERR_MSG);
                            }
                        }
                    });
                }

                public String getName() {
                    return "JRefreshableTablePanel.addRow";
                }
            });
            pd.show();
        }
    }

    /**
     * creates dialog box using default attrs and (if single row selected) default values pulled from that row,
     * add input data as new row.
     */
    public void addRow() {
        JAttributeTable table = (JAttributeTable) getTable();
        ListSelectionModel lsm = table.getSelectionModel();
        AttributeTableModel atm = (AttributeTableModel) table.getModel();
        ArrayList attrLabels = new ArrayList();
        ArrayList attrValueList = new ArrayList();
        // Values are prefilled only when exactly one row is selected. With no selection, min and
        // max are both -1, so singleRow is also -1.
        int singleRow = ((lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) ? lsm.getMinSelectionIndex()
                : -1);

        TableModelRenderContext trc = new TableModelRenderContext();

        // add addable cols
        if (addAttrIDs != null && addAttrIDs.length > 0) {
            for (int i = 0; i < addAttrIDs.length; i++) {
                Object value = (singleRow >= 0) ? atm.getValueByAttrID(singleRow, addAttrIDs[i]) : null;
                attrValueList.add(new Attribute(addAttrIDs[i], value));
                attrLabels.add(getAttrLabel(addAttrIDs[i], trc));
            }
        }
        // else add all attributes
        else if (addAttrIDs != null) {
            List attrIDList = getDataTableModel().getAttributeList();
            for (int i = 0; i < attrIDList.size(); i++) {
                int attrID = (((Number) attrIDList.get(i)).intValue());
                Object value = (singleRow >= 0) ? atm.getValueByAttrID(singleRow, attrID) : null;
                attrValueList.add(new Attribute(attrID, value));
                attrLabels.add(getAttrLabel(attrID, trc));
            }
        }
        // else we just go by whatever table let's us
        else {
            for (int i = 0; i < table.getColumnCount(); i++) {
                trc.setColumnIndex(i);
                int attrID = -1;
                // Editability is judged from row 0, so an empty table contributes no columns here.
                if (table.getRowCount() > 0 && table.isCellEditable(0, i)
                        && (attrID = table.getEditableAttrID(trc)) != 0) {
                    Object value = (singleRow >= 0) ? atm.getValueByAttrID(singleRow, attrID) : null;
                    attrValueList.add(new Attribute(attrID, value));
                    attrLabels.add(ResourceManager.getString(table.getColumnName(i)));
                }
            }
        }

        // ensure null lists if no values or names
        if (attrValueList.size() == 0 && attrLabels.size() == 0) {
            // Null lists make createInputDialog build its own field list from the configured IDs
            // and default values.
            attrValueList = null;
            attrLabels = null;
        }

        // create dialog, get user input and commit the add
        AbstractTableInputDialog d = createInputDialog(attrValueList, attrLabels, false);
        if (d != null) {
            d.setVisible(true);
            // A null value list means there is nothing to add; addRow(List) ignores null.
            addRow(d.getAttrValList());
        }
    }

    /**
     * get the string used to map an attr in a column. If we have a table, and the attribute is present in the
     * table, use that name. Otherwise use the attribute name from attrConfig.
     *
     * @param attrID
     * @return
     */
    private String getAttrLabel(int attrID, TableModelRenderContext trc) {
        String label = null;
        if (trc == null)
            trc = new TableModelRenderContext();

        // A column name is preferred; otherwise the name comes from attrConfig, which must then be
        // present.
        for (int i = 0; i < table.getColumnCount(); i++) {
            trc.setColumnIndex(i);
            // if we found the attrID in our table, use its column name
            if (table.getEditableAttrID(trc) == attrID) {
                label = ResourceManager.getString(table.getColumnName(i));
                break;
            }
        }

        // if no label, try attr config
        if (label == null)
            label = attrConfig.getAttributeName(attrID);

        return label;
    }

    /**
     * creates dialog box using selected rows and commmits edit.
     */
    public void editRows() {
        JAttributeTable table = (JAttributeTable) getTable();
        ListSelectionModel lsm = table.getSelectionModel();
        AttributeTableModel atm = (AttributeTableModel) table.getModel();
        ArrayList attrLabels = new ArrayList();
        ArrayList attrValueList = new ArrayList();
        int singleRow = ((lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) ? lsm.getMinSelectionIndex()
                : -1);

        TableModelRenderContext trc = new TableModelRenderContext();

        // add editable cols
        if (editableAttrIDs != null && editableAttrIDs.length > 0) {
            for (int i = 0; i < editableAttrIDs.length; i++) {
                Object value = (singleRow >= 0) ? atm.getValueByAttrID(singleRow, editableAttrIDs[i]) : null;
                attrValueList.add(new Attribute(editableAttrIDs[i], value));
                attrLabels.add(getAttrLabel(editableAttrIDs[i], trc));
            }
        }
        // else add all attributes
        else if (editableAttrIDs != null) {
            List attrIDList = getDataTableModel().getAttributeList();
            for (int i = 0; i < attrIDList.size(); i++) {
                int attrID = (((Number) attrIDList.get(i)).intValue());
                Object value = (singleRow >= 0) ? atm.getValueByAttrID(singleRow, attrID) : null;
                attrValueList.add(new Attribute(attrID, value));
                attrLabels.add(getAttrLabel(attrID, trc));
            }
        }
        // else we just go by whatever table let's us
        else {
            for (int i = 0; i < table.getColumnCount(); i++) {
                trc.setColumnIndex(i);
                int attrID = -1;
                // The same three sources as addRow decide the fields, again judged from row 0 when
                // no IDs are configured.
                if (table.isCellEditable(0, i) && (attrID = table.getEditableAttrID(trc)) != 0) {
                    Object value = (singleRow >= 0) ? atm.getValueByAttrID(singleRow, attrID) : null;
                    attrValueList.add(new Attribute(attrID, value));
                    attrLabels.add(ResourceManager.getString(table.getColumnName(i)));
                }
            }
        }

        // create dialog, get user input and commit the edit
        AbstractTableInputDialog d = null;
        // No dialog is shown when there is nothing to edit.
        if (attrValueList.size() > 0
                && (d = createInputDialog(attrValueList, attrLabels, true)) != null) {
            d.setVisible(true);
            final List attrValList = d.getAttrValList();
            if (attrValList != null && attrValList.size() > 0) {
                ThreadPool.addToGlobalQueue(new ThreadTask() {
                    public void performTask() {
                        // write the edited values
                        final ModelActionResults r = commitEdit(attrValList);
                        // commitEdit returns null on the table-model path, so no refresh or error
                        // dialog is scheduled here for that case.
                        if (r != null) {
                            // refresh or report the error
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    if (r.errorMsg == null && r.statusCode == null) {
                                        refresh();
                                    } else {
                                        handleErrorResp(r, EDIT_ERR_TITLE, "");
                                    }
                                }
                            });
                        }
                    }

                    public String getName() {
                        return "JRefreshableTablePanel.editRows";
                    }
                });
            }
        }
    }

    /**
     * commit edit via the add action if so configured, else write the values to each selected row through the
     * table model
     *
     * @param attrValList
     */
    protected ModelActionResults commitEdit(List attrValList) {
        // Edits go through the add action only when both useAddActionForEdits is set and an add
        // action ID exists. The list is then extended the same way as in commitNewRow. Otherwise
        // the selected rows are written through the table model, and null is returned.
        ModelActionResults result = null;
        if (useAddActionForEdits && addActionID != 0) {
            // add standard attrs required for shell that may not be in user data
            attrValList.add(0, new Attribute(controlAttrID, new Integer(4)));
            attrValList.add(new Attribute(OID_ATTR_ID, new CsObjectID(0)));
            attrValList.add(new Attribute(CONTROL_ATTR_ID, new Integer(controlAttrID)));
            // run add actionID shell
            result = ModelAPI.doAction(mh, addActionID, attrValList);
        } else {
            // get list of string labels corresponding to each attribute
            List labels = new ArrayList();
            JAttributeTable table = (JAttributeTable) getTable();

            // get list of selected rows
            int[] selectedRows = table.getSelectedRows();
            List rowIDs = new ArrayList(selectedRows.length);
            AttributeTableModel atm = (AttributeTableModel) table.getModel();
            for (int i = 0; i < selectedRows.length; i++) {
                // Selected view rows are turned into row IDs, so the write targets the right rows
                // even when the view is sorted or filtered.
                rowIDs.add(atm.getIdByRowIndex(selectedRows[i]));
            }

            // build labels
            TableModelRenderContext trc = new TableModelRenderContext();
            for (int i = 0; i < attrValList.size(); i++) {
                Attribute a = (Attribute) attrValList.get(i);
                labels.add(getAttrLabel(a.getAttrID(), trc));
            }

            EditableOIDValueListTableModel tm = (EditableOIDValueListTableModel) getDataTableModel();
            tm.writeRows(this, rowIDs, attrValList, labels);
        }
        return result;
    }

    /**
     * mapping defined, adds selected row of table to new destination table. only works as single row selection
     * as of now
     */
    protected void addRowToDestTable() {
        // setup input list with attr values for destination table
        List attrValList = new ArrayList();
        AttributeTableModel atm = (AttributeTableModel) getTable().getModel();
        int row = getTable().getSelectedRow();
        Iterator iter = destTableAttrIDMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            int thisAttrID = ((Number) e.getKey()).intValue();
            int destAttrID = ((Number) e.getValue()).intValue();
            // Each mapped attribute is read from the selected row and sent under the other table's
            // attribute ID.
            attrValList.add(new Attribute(destAttrID, atm.getValueByAttrID(row, thisAttrID)));
        }

        // ask the other table for an input dialog with this data in it.
        ViewBusMessage msg = new ViewBusMessage(attrValList, 1);
        // get user input, if any
        AbstractTableInputDialog d = (AbstractTableInputDialog) viewBus.sendMessage(
                destTableBusRegistrationID, msg);
        // Message type 1 asks the other table for a dialog. Type 2 then sends the user's values to
        // be added. The same message object is reused for both.
        if (d != null) {
            d.setVisible(true);
            attrValList = d.getAttrValList();
            if (attrValList != null) {
                // ask the other table to add the row
                msg.setMessageType(2);
                msg.setMessageData(attrValList);
                viewBus.sendMessage(destTableBusRegistrationID, msg);
            }
        }
    }

    /**
     * ActionPerformed handles when one of buttons is pushed
     *
     * @param e The event that just occured
     */
    public void actionPerformed(ActionEvent e) {
        // Commands are compared by reference, so buttons and menu items must set the very same
        // StandardLabels constant or menu string that is tested here. An event whose source is the
        // table comes from the table action listener added when editing is enabled, and opens the
        // edit dialog.
        Object srcObj = e.getSource();

        if (srcObj == rowsButton) {
            boolean endOfTable = (startOID == null);
            boolean doGetNext = true;

            handleGetNext();
        } else if (srcObj == getAllButton) {
            // Get All restarts from the top with throttled chunks of getMaxRows() rows, 1000 ms
            // apart.
            doThrottledRead(null, null, getMaxRows(), getThrottleInterval());
            if (maxDebugOn())
                log("Retrieving all rows");
        } else if (srcObj == stopButton) {
            stopReading();
            if (maxDebugOn())
                log("Stopping retrieval");
        } else if (srcObj == updateButton) {
            updateRow();
            if (maxDebugOn())
                log("Updating row");
        } else if (e.getActionCommand() == StandardLabels.EDIT || srcObj == getTable()) {
            // only edit if device is manageable
            if (watchManaged && !isHostManageable())
                showEditAbortedDialog();
            else
                editRows();
        } else if (e.getActionCommand() == StandardLabels.DELETE) {
            // only delete if device is manageable
            if (watchManaged && !isHostManageable())
                showDeleteAbortedDialog();
            else
                deleteRows();
        } else if (e.getActionCommand() == StandardLabels.ADD) {
            // only add if device is manageable
            if (watchManaged && !isHostManageable())
                showAddAbortedDialog();
            else
                addRow();
        } else if (e.getActionCommand() == addToDestTableMenuString) {
            addRowToDestTable();
        }
    }

    public void tableChanged(TableModelEvent e) {
        // important to invokelater, else the new value isn't set to the model
        // before we attempt to see if it's editable
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                enableEditButtons();
            }
        });
    }

    /**
     * Simple class to represent working or idle state.
     *
     */
    static protected class BusySwitch {
        /**
         * True means a read is running; the value is set only through progress.
         */
        boolean offOrOn = IDLE;

        public static final boolean WORKING = true;
        public static final boolean IDLE = false;

        public BusySwitch() {
        }

        /**
         * send WORKING or IDLE constant to set state.
         *
         * @param which
         */
        public void setState(boolean which) {
            offOrOn = which;
        }

        /**
         * method getState.
         *
         * @return boolean.
         */
        public boolean getState() {
            return offOrOn;
        }
    }

    /* ******************************************************************** */

    /**
     * disable all get buttons.
     */
    protected void disableAllGetButtons() {
        if (getAllButton != null)
            getAllButton.setEnabled(false);

        if (rowsButton != null)
            rowsButton.setEnabled(false);

        if (numOfRows != null)
            numOfRows.setEnabled(false);

        if (updateButton != null)
            updateButton.setEnabled(false);

        // Stop is enabled only while a read is running.
        if (stopButton != null)
            stopButton.setEnabled(true);
    }

    /**
     * Enables all buttons. This is called after a read is finished. If we're now at the end of the table, then
     * only enable refresh and update!
     */
    protected void enableAllGetButtons() {
        // After the end of the table only Update and Stop change state; get-next, get-all and the
        // spinner stay disabled.
        if (!EOT) {
            if (getAllButton != null)
                getAllButton.setEnabled(true);
            if (rowsButton != null)
                rowsButton.setEnabled(true);
            if (numOfRows != null)
                numOfRows.setEnabled(true);
        }
        if (currentRowCount > 0 && updateButton != null)
            updateButton.setEnabled(true);
        if (stopButton != null)
            stopButton.setEnabled(false);
    }

    /**
     * max number of rows we'll try and read at a time, should be representative of how many we'd like to
     * display 'per screen', to use throttling.
     *
     * @return
     */
    public int getMaxRows() {
        // Batch size when throttling is 100 rows; 0 when throttling is off.
        return (throttleReads) ? 100 : 0;
    }

    /**
     * time we'll wait in milli seconds bewteen capture intervals if throttling
     *
     * @return
     */
    public int getThrottleInterval() {
        // 1000 ms between throttled chunks.
        return (1 * 1000);
    }

    /**
     * implementation : modelrefreshlistener lets us know a batch of rows has been read and added to model,
     * complete
     *
     * @param model
     */
    public void refreshCompleted(Model model) {
        // Each finished batch rebuilds the whole table from the model.
        updateModel(model);
    }

    /**
     * enables the edit button if the selection has editable cells, and the delete button for a single
     * selected row.
     */
    private void enableEditButtons() {
        ListSelectionModel lsm = null;
        JAttributeTable table = null;
        // Editing needs a selection, and a multi-row selection only counts when allowMultiRowEdits
        // is true.
        if ((table = ((JAttributeTable) getTable())) != null
                && (lsm = table.getSelectionModel()) != null
                && editButton != null
                && lsm.getMinSelectionIndex() >= 0
                && (allowMultiRowEdits || lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex())) {
            // check all cols to see if any have editable columns
            boolean anyEditable = false;
            // Any configured editableAttrIDs, including the empty "all" array, enables editing
            // without checking cells.
            if (editableAttrIDs != null) {
                anyEditable = true;
            } else {
                for (int i = 0; !anyEditable && i < table.getColumnCount(); i++) {
                    // The whole span from min to max selection index is checked, including
                    // unselected rows inside a non-contiguous selection. The search stops at the
                    // first editable cell.
                    for (int j = lsm.getMinSelectionIndex(); j <= lsm.getMaxSelectionIndex(); j++) {
                        if (table.isCellEditable(j, i)) {
                            anyEditable = true;
                            break;
                        }
                    }
                }
            }
            editButton.setEnabled(anyEditable);
        } else if (editButton != null) {
            editButton.setEnabled(false);
        }

        if (deleteButton != null) {
            // Delete works on exactly one selected row.
            deleteButton.setEnabled(lsm.getMinSelectionIndex() >= 0 && lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex());
        }
    }

    /**
     * interface method implemented.
     *
     * @param e
     */
    public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still changing are skipped; only the final selection
        // is handled.
        if (e.getValueIsAdjusting())
            return;

        ListSelectionModel lsm = getTable().getSelectionModel();
        int min = lsm.getMinSelectionIndex();

        // check if we should enable update
        if (updateButton != null) {
            if (min >= 0 && min == lsm.getMaxSelectionIndex())
                updateButton.setEnabled(true);
            else
                updateButton.setEnabled(false);
        }

        // enable/disable editButton
        enableEditButtons();

        int trrcRowIndex = -1;
        int[] selectedRows = table.getSelectedRows();
        // Custom buttons work only on exactly one selected row; otherwise the context row index
        // stays -1.
        if (selectedRows.length != 1) {
            // Disable Custom Button for Multi-Selected Rows
            showCustomButtons(false);
        } else {
            trrcRowIndex = selectedRows[0];
            showCustomButtons(true);
        }

        TableMhRowRenderContext trrc;
        trrc = new TableMhRowRenderContext(context, getManagedTableModel(), deviceMH,
                trrcRowIndex);
        // Every custom action gets a fresh context for the current selection.
        if (buttonsList != null) {
            for (int i = 0; i < buttonsList.size(); i++) {
                JButton tButton = buttonsList.get(i);
                ContextAction tcAction = (ContextAction) tButton.getAction();
                if (tcAction != null) {
                    tcAction.setContext(trrc);
                }
            }
        }
    }

    /**
     * @param enabled
     */
    protected void showCustomButtons(boolean enabled) {
        if (buttonsList != null) {
            for (int i = 0; i < buttonsList.size(); i++) {
                boolean show = true;
                AttributeTableLinkCellRenderer.Privilege p = null;
                JButton aButton = buttonsList.get(i);
                // privsList holds one entry per button at the same index, as filled in
                // createCustomButtons. A null entry or a missing security manager means no
                // privilege check.
                if (userSec != null && ((p = privsList.get(i)) != null)) {
                    show = userSec.hasPrivilege(p.scope, p.name, secString);
                }
                aButton.setEnabled(enabled && show);
            }
        }
    }

    /**
     * recieve message from input dialogs and handle appropriately.
     *
     * @param msg
     * @return
     */
    public Object onBusMessage(ViewBusMessage msg) {
        // Type 1 returns a dialog, or null when the host is unmanaged. Type 2 adds a row and type
        // 3 refreshes; both return null.
        Object rsp = null;

        // create AbstractTableInputDialog with data
        if (msg.getMessageType() == 1) {
            // only create dialog if device is manageable
            if (watchManaged && !isHostManageable())
                showAddAbortedDialog();
            else
                rsp = createInputDialog((List) msg.getMessageData(), null, false);
        }
        // add given row by writing to table via input data
        else if (msg.getMessageType() == 2) {
            addRow((List) msg.getMessageData());
        }
        // refresh this table
        else if (msg.getMessageType() == 3) {
            refresh();
        }
        return rsp;
    }

    /* ******************************************************************** */

    /**
     * Simple logging method.
     *
     * @param str The string to log
     */
    public void log(String str) {
        DebugLog.log(DEBUG_MODULE_NAME, " JRefreshableTablePanel." + str);
    }

    /**
     * returns true if debug is on and global min debug is on.
     *
     * @return true if debugging is on
     */
    protected boolean minDebugOn() {
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Returns true if debug is on and global max debug is on.
     *
     * @return true if debugging is on
     */
    protected boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /* ******************************************************************** */

    /**
     * Dispose cleans up all resources used
     */
    public void dispose() {
        if (maxDebugOn()) {
            log("dispose");
        }
        
        if (modelRepository != null && model != null && managedListener != null) {
            modelRepository.stopListening(model.getMH(), managedListener);
        }

        // Removing a null key listener is a no-op in AWT, so tables without a delete button are
        // handled too.
        getTable().removeKeyListener(keyListener);
        ((JAttributeTable) getTable()).removeActionListener(this);
        getManagedTableModel().removeTableModelListener(this);
        getTable().getSelectionModel().removeListSelectionListener(this);
        // Remove change listeners and clear references
        if (spinnerModel != null) {
            spinnerModel.removeChangeListener(this);
            spinnerModel = null;
        }

        if (numOfRows != null) {
            numOfRows.removeChangeListener(this);
            numOfRows = null;
        }

        // Reads are stopped before the refresher is disposed, because stopReading uses it.
        if (visible)
            stopReading();
        model = null;

        if (modelRefresher != null) {
            modelRefresher.dispose();
            modelRefresher = null;
        }

        if (doc != null) {
            doc.removeDocumentListener(this);
            doc = null;
        }

        if (printButton != null)
            printButton.dispose();

        if (exportButton != null)
            exportButton.dispose();

        if (filterField != null)
            filterField.dispose();

        super.dispose();
    }

    /* ******************************************************************** */
    /*
     * Manage the tooltip on the GetNext/Rows button that displays the current setting
     */

    protected void updateGetNextToolTip() {
        if (rowsButton != null && numOfRows != null) {
            SpinnerNumberModel numModel = (SpinnerNumberModel) numOfRows.getModel();
            int value = numModel.getNumber().intValue();
            Integer[] displayObjs = new Integer[] { new Integer(value) };
            // The tooltip takes the spinner's current value, for example "GetNextTip" formatted
            // with 300.
            rowsButton.setToolTipText(ResourceManager.formatString(theClass + "GetNextTip", displayObjs));
        }
    }

    /**
     * Method stateChanged.
     *
     * @param e
     */
    public void stateChanged(ChangeEvent e) {
        updateGetNextToolTip();
    }

    /**
     * Method changedUpdate.
     *
     * @param e
     */
    public void changedUpdate(DocumentEvent e) {

    }

    /**
     * Method insertUpdate.
     *
     * @param e
     */
    public void insertUpdate(DocumentEvent e) {
        try {
            // Partial input that does not parse yet makes commitEdit throw; it is ignored until
            // the text is valid.
            numOfRows.commitEdit();
        } catch (Exception e1) {
        }
    }

    /**
     * Method removeUpdate.
     *
     * @param e
     */
    public void removeUpdate(DocumentEvent e) {
        try {
            numOfRows.commitEdit();
        } catch (Exception e1) {
        }
    }

}
