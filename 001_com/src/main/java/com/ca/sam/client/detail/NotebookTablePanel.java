package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.catalyst.NotebookData;
import com.ca.sam.common.catalyst.NotebookRequest;
import com.ca.sam.common.catalyst.PropertyData;
import com.ca.sam.common.catalyst.SheetData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Notebook Table Panel Viewer
 */

public class NotebookTablePanel extends AbstractNotebookView {

    private static final long serialVersionUID = 3100L;

    /*
     * Toolbar button positions
     */
    protected static final int TBAR_BTN_INDEX_REFRESH = 0;
    protected static final int TBAR_BTN_INDEX_PRINT = 1;
    protected static final int TBAR_BTN_INDEX_EXPORT = 2;

    enum MATCH_TYPE {
        DEFAULT,
        SOI,
        REC,
        USER };

    /**
     * Resource Manager lookup helper function (that adds a prefix context string)
     * @param tag - resource key
     * @return value of tag
     */
    protected static String getStr(String tag) {
        // All keys are looked up under this package prefix, so resource entries must carry it.
        return ResourceManager.getString("com.ca.sam.client.detail." + tag);
    }

    /**
     * Resource Manager formatting string lookup helper function (that adds a prefix context string)
     * @param tag - resource key
     * @param str - string to be inserted into the format string
     * @return value of tag
     */
    protected static String fmtStr(String tag, String str) {
        return ResourceManager.formatString("com.ca.sam.client.detail." + tag, new Object[]{str});
    }

    /**
     * type repository used to look up USM types
     */
    TypeRepository m_typeRep;

    /*
     * UI Components
     */
    /**
     * table model for notebook table
     */
    DefaultAttributeTableModel m_tableModel;

    /**
     * this contains the Toolbar, Filter Panel and table
     */
    JTablePanel m_tablePanel;

    /**
     * Displayed when no notebook is available
     */
    JCommonLabel m_noDataLabel;

    /**
     * Additional buttons are display all the table for:
     *   Reconciled, SOI and ALL types available for this notebook
     */
    JPanel m_noteAndButton;

    boolean m_bHasTable;
    boolean m_bComboIsLoaded;

    JCommonComboBox m_tableTypeCombo;

    DefaultComboBoxModel m_tableTypeComboModel;

    MATCH_TYPE m_matchType;

    int m_iUserType;
    int m_tableType;

    boolean m_bHasToolbar;

    /**
     * Contructor
     * @param context Application context
     * @param createToolbar whether to create the toolbar
     */
    public NotebookTablePanel(ApplicationContext context, boolean createToolbar) {
        super(context);

        m_bHasToolbar = createToolbar;

        m_bComboIsLoaded = false;
        // we start with an empty table model
        m_tableModel = new DefaultAttributeTableModel(new ArrayList<>(), new ArrayList<>());

        m_typeRep = TypeRepository.Context.getDefaultRepository(m_appContext);

        createUI(context);
        init();
    }

    /**
     * Create UI components
     * @param context Application context
     */
    private void createUI(ApplicationContext context) {

        m_bHasTable = false;
        try {
            // Create JTablePanel with the defined TableSpec and TableConfig
            m_tablePanel = new JTablePanel(m_tableModel, new TableConfig(new TableSpecification(), context), context);

            m_tablePanel.autoSetColors(false);

            // Initialize printable name
            setPrintableName("");

        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
        }

        setLayout(new BorderLayout());

        if (m_bHasToolbar) {

            // Add Toolbar for Printing and Exporting
            JToolBar toolbar = m_tablePanel.addToolbar();
            // Add Refresh
            // add the refresh button
            JButton rfrBtn = new JToolBarButton("", StandardLabels.REFRESH_ICON, StandardLabels.REFRESH_ROLLOVER_ICON, StandardLabels.REFRESH_DISABLED_ICON);
            rfrBtn.setToolTipText(getStr("refreshTT"));
            rfrBtn.setEnabled(true);
            rfrBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    getNotebookRefresh();
                }
            });
            // The index constants are also used to find buttons later, so they must match these
            // insert positions.
            toolbar.add(rfrBtn, TBAR_BTN_INDEX_REFRESH);

            // Print
            JAttributeTable table = (JAttributeTable)m_tablePanel.getTable();
            PrintButton prnBtn = new PrintButton(this, (PrintableComponent) table);
            toolbar.add(prnBtn, TBAR_BTN_INDEX_PRINT);

            // Export
            TableExportButton expBtn = new TableExportButton(table);
            toolbar.add(expBtn, TBAR_BTN_INDEX_EXPORT);

            m_tableTypeComboModel = new DefaultComboBoxModel<>();
            m_tableTypeCombo = new JCommonComboBox(m_tableTypeComboModel);
            m_tableTypeCombo.setToolTipText(getStr("NotebookTypeComboTip"));
            m_tableTypeCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only acts once updateNotebookView has finished rebuilding the model.
                    // Clearing and reselecting combo items fires action events, and without this
                    // guard each would trigger another notebook refresh.
                    if (m_bComboIsLoaded && m_tableTypeCombo.equals(e.getSource())) {
                        TableTypeComboItem item = (TableTypeComboItem) m_tableTypeCombo.getSelectedItem();
                        if (null != item) {
                            m_matchType = item.m_matchType;
                            m_iUserType = item.m_iType;
                            getNotebookRefresh(); // display this type selected by user
                        }
                    }
                }
            });
            m_tableTypeCombo.setRenderer(new ComboBoxCellTTipRenderer());
            m_noteAndButton = new JPanel();
            m_noteAndButton.add(new JCommonLabel(getStr("NotebookTypeLabel")));
            m_noteAndButton.add(m_tableTypeCombo);
            JPanel notePanel = new JPanel(new BorderLayout());
            notePanel.add(m_noteAndButton, BorderLayout.EAST);
            toolbar.add(notePanel);
            m_noteAndButton.setVisible(false);
        }

        // when nothing is selected or no notebook available, this will be displayed
        m_noDataLabel = new JCommonLabel(getStr("NotebookNotAvail"));
        m_noDataLabel.setHorizontalAlignment(JCommonLabel.CENTER);
        m_noDataLabel.setHorizontalTextPosition(JCommonLabel.CENTER);

        // Only the no-data label is shown at first. The table panel replaces it once a notebook
        // yields rows.
        add(m_noDataLabel, BorderLayout.CENTER);
        validate();
    }

    /**
     * Responsible for clearing the notebook table display
     */
    protected void init() {
        init(-1);
        m_matchType = MATCH_TYPE.DEFAULT;
    }

    @Override
    protected void init(int iClassID)
    {
        // remove all rows
        m_tableModel.removeAllRows();
        // Clearing the key makes the next displayNotebook for the same item fetch again rather
        // than being treated as a duplicate.
        m_displayKey.clear();

        if (m_bHasTable) {
            // need to take out the old table (could have a different type specified)
            m_tablePanel.setVisible(false);
            remove(m_tablePanel);
            add(m_noDataLabel, BorderLayout.CENTER);
            m_noDataLabel.setVisible(true);
            validate();
            m_bHasTable = false;
        }

        if (iClassID > 0) {
            // A failed build records -1, so the next createTable call for any class rebuilds
            // instead of matching a stale type.
            m_tableType = createTable(iClassID) ?
                    iClassID :
                    -1;
        }

        // The public init() passes -1 here and then resets the match type. The class-specific call
        // keeps the match type.
        m_iUserType = iClassID;
    }

    /**
     * Part of interface NotebookViewer - responsible for clearing display
     */
    @Override
    public void displayEmptyNotebook() {

        synchronized (m_displayKeyLock) {
            m_refreshReq = null;
            m_tablePanel.setVisible(false);
            // With no key shown there is nothing to reset. The table is still hidden and any
            // pending request reference is dropped.
            if (m_displayKey.isEmpty()) {
                return;
            }
            init();
        }
    }

    /**
     * Part of interface NotebookViewer - responsible for getting notebook based on id and class inputs
     * @param domainId domain id for request
     * @param classId class id for request
     * @param ciId ci id for request
     * @param resKey ci resource key for request
     * @param notebookId notebook id for request
     * @param sheetId sheet id for request
     */
    @Override
    public void displayNotebook(long domainId, int classId, long ciId, String resKey, String notebookId, String sheetId) {

        synchronized (m_displayKeyLock) {
            NotebookDisplayKey newKey = new NotebookDisplayKey(domainId, ciId, resKey, classId);
            // Repeated selection of the same item returns without refetching.
            if (newKey.equals(m_displayKey)) {
                return;
            }
            m_displayKey.setFrom(newKey);
            if (createTable(classId)) {
                NotebookRequest nbReq = null;
                // nbReq stays null when neither a notebook id nor a sheet id is given.
                if (null != notebookId || null != sheetId) {
                    nbReq = NotebookRequest.createRequestFromID(domainId, notebookId, sheetId, getSheetFilter());
                }
                // now call super to get notebook (note, updateNookbookView() will be called on response
                getNotebook(nbReq);
            } else {
                init();
            }
        }
    }

    /**
     * Part of interface NotebookViewer - responsible for getting default (alarm CI) notebook
     * @param domainId domain id for request
     * @param alarmId id of alarm to get notebook for
     */
    @Override
    public void displayAlarmCINotebook(long domainId, long alarmId) {

        // Alarm requests use this class id as their key. scanNotebookAndSelectType checks for the
        // same value when choosing a type.
        int classId = 65533;

        synchronized (m_displayKeyLock) {
            NotebookDisplayKey newKey = new NotebookDisplayKey(domainId, alarmId, "", classId);
            if (newKey.equals(m_displayKey)) {
                return;
            }
            m_displayKey.setFrom(newKey);

            // now call super to get notebook (note, updateNookbookView() will be called on response
            getNotebook(NotebookRequest.createRequestFromAlarm(domainId, alarmId, getSheetFilter()));
        }
    }

    /**
     * Called internally to update the panel when a notebook is returned from super's request
     * @param displayKey display identifier for the notebook returned
     * @param notebookData notebook data used to populate the view
     */
    @Override
    protected void updateNotebookView(NotebookDisplayKey displayKey, NotebookData notebookData) {

        synchronized (m_displayKeyLock) {

            // A response for a key that is no longer displayed is dropped, so a slow reply cannot
            // overwrite the newer selection.
            if (false == displayKey.equals(m_displayKey)) {
                return; // ignore this display request
            }

            // Held false while the combo model is rebuilt below, and set back to true at the end,
            // so the combo listener ignores the selection events this causes.
            m_bComboIsLoaded = false;
            // check that all sheets in notebook match the initial requested type
            // if not create a table type from the difference

            Set<Integer> typesInNotebook = new HashSet<>();
            MutableInt catType = new MutableInt(-1);
            MutableInt soiType = new MutableInt(-1);

            int iTypeToUse = scanNotebookAndSelectType(notebookData, m_displayKey.classID, typesInNotebook, catType, soiType);

            if (createTable(iTypeToUse)) { // note, full template table of TypeToUse is created
                if (m_bHasToolbar) {
                    updateTypeControlMenu(typesInNotebook, soiType.intValue(), catType.intValue(), iTypeToUse);
                    updateTypeNoteAndButton(typesInNotebook.size() > 1);
                }
                // populate with data in notebook
                if (populateTable(notebookData) > 0) {
                    // if any rows have been added take out no data label and display data
                    if (false == m_bHasTable) {
                        m_noDataLabel.setVisible(false);
                        remove(m_noDataLabel);
                        add(m_tablePanel, BorderLayout.CENTER);
                        m_tablePanel.setVisible(true);
                        validate();
                        m_bHasTable = true;
                    }
                }
            } else { // specified type is not in notebook, just stick with default
                // Here m_matchType is left as it was; only the public init() resets it to DEFAULT.
                init(m_displayKey.classID);
            }
            m_bComboIsLoaded = true;
        }
    }

    /**
     * Determine tye type to use from typs in notebook
     * 1 type (selected by default)
     * 2-n types: empty, SOI or Rec depending on typs
     *
     * @param notebookData Array of NotebookSheetData containing notebook sheets
     * @param iDefaultType default type
     * @param typesInNotebook set of unique type ids found in notebook
     * @param catType type id for catalogue type sheet
     * @param soiType type id for SOI type sheet
     * @return selected type id
     */
    private int scanNotebookAndSelectType(NotebookData notebookData, int iDefaultType, Set<Integer> typesInNotebook, MutableInt catType, MutableInt soiType) {

        int iClassToUse = -1;

        if (null == notebookData) {
            m_matchType = MATCH_TYPE.DEFAULT;
        } else {
            // A different notebook id drops any type the user picked, so a user choice only
            // survives refreshes of the same notebook.
            if (false == m_lastFetchNBookID.equals(notebookData.getId())) {
                m_matchType = MATCH_TYPE.DEFAULT;
            }
            for (SheetData shd : notebookData) {
                USMType type = m_typeRep.getType(shd.getType());
                // Sheets whose type is not in the repository are logged and left out of
                // typesInNotebook, so they add no combo entry and never drive type selection.
                if (null == type) {
                    ErrorLog.log("Unknown USM Type for sheet. TypeID=" + shd.getType());
                } else {
                    typesInNotebook.add(type.getTypeID());
                    String sheetName = shd.getName();
                    // A sheet with no name still counts towards typesInNotebook but cannot mark
                    // the reconciled or SOI type.
                    if (null == sheetName) {
                        continue;
                    }
                    // The reconciled sheet name is matched ignoring case; the SOI prefix match
                    // below is case-sensitive.
                    if (sheetName.equalsIgnoreCase("reconciledSheet")) {
                        catType.setValue(type.getTypeID());
                    } else if(sheetName.startsWith("CA:00047")) {
                        soiType.setValue(type.getTypeID());
                    }
                }
            }
        }

        // initial setting comes from specified type (or default for alarm - disconnected)
        if (65533 == iDefaultType) {
            iDefaultType = catType.intValue();
            if (-1 == iDefaultType) {
                iDefaultType = soiType.intValue();
            }
            if (-1 == iDefaultType) {
                int nTypes = typesInNotebook.size();
                switch (nTypes) {
                case 0:
                    break;

                default: {
                    // The array follows HashSet iteration order, not sheet order.
                    Integer[] arrTypeIDs = typesInNotebook.toArray(new Integer[0]);
                    iClassToUse = arrTypeIDs[0];
                }
                    break;
                }
            } else {
                iClassToUse = iDefaultType;
            }
        }

        // user needs to have been selected
        if (MATCH_TYPE.USER == m_matchType) {
            if (typesInNotebook.contains(m_iUserType)) {
                iClassToUse = m_iUserType;
            } else {
                m_matchType = MATCH_TYPE.DEFAULT;
            }
        }
        // reconciled
        if (MATCH_TYPE.REC == m_matchType) {
            if (-1 != catType.intValue()) {
                iClassToUse = catType.intValue();
            } else {
                m_matchType = MATCH_TYPE.DEFAULT;
            }
        }
        // SOI
        if (MATCH_TYPE.SOI == m_matchType) {
            if (-1 != soiType.intValue()) {
                iClassToUse = soiType.intValue();
            } else {
                m_matchType = MATCH_TYPE.DEFAULT;
            }
        }

        // Gives -1 when no known types were found, which makes createTable fail and the caller
        // fall back to init.
        if (MATCH_TYPE.DEFAULT == m_matchType) {
            int nTypes = typesInNotebook.size();
            switch (nTypes) {
            case 0:
                break;

            case 1: {
                Integer[] arrTypeIDs = typesInNotebook.toArray(new Integer[0]);
                iClassToUse = arrTypeIDs[0];
            }
                break;

            default:
                // Two or more types: prefer a type that is a subtype of the others, since its
                // table has columns for their properties too.
                iClassToUse = determineDefaultType(typesInNotebook, catType, soiType);
                break;
            }
        }

        return iClassToUse;
    }

    /**
     * Determine which type to use as the default assuming catalogue has the most attributes (superset) otherwise the one with superset of the others will be returned
     * @param typesInNotebook array of unique type ids
     * @param catType type id for catalogue type sheet
     * @param soiType type id for SOI type sheet
     * @return type id to use
     */
    private int determineDefaultType(Set<Integer> typesInNotebook, MutableInt catType, MutableInt soiType) {
        // first get types as an array rather than a set
        Integer[] arrTypeIDs = typesInNotebook.toArray(new Integer[0]);

        // Without a reconciled type, the first element in HashSet order is used, which is not tied
        // to sheet order.
        if (-1 == catType.intValue()) { // this shouldn't happen (must be an error if it does)
            return arrTypeIDs[0];  // return the first one
        }

        // the algorithm is to check if catalog and SOI type are the same
        if (catType.intValue() != soiType.intValue()) {
            // if not check if rec is a sub-type of soi or vice-versa and
            if(isSubtypeOf(catType.intValue(), soiType.intValue())){
                return catType.intValue();
            }
            if(isSubtypeOf(soiType.intValue(), catType.intValue())){
                return soiType.intValue();
            }
            // check if any type is a subtype of catalog
            for (Integer typeID : arrTypeIDs) {
                if (isSubtypeOf(typeID.intValue(), catType.intValue())) {
                    return typeID;
                }
            }
        }

        // in most cases we can use the default catalog type
        return catType.intValue();
    }

    /**
     * Check if one type is a sub type of another
     * @param iTypeId1 first of type ids to compare
     * @param iTypeId2 second of type ids to compare
     * @return true if iTypeId1 is a subtype of iTypeId2 otherwise return false
     */
    private boolean isSubtypeOf(int iTypeId1, int iTypeId2) {
        USMType type2 = m_typeRep.getType(iTypeId2);
        if (null == type2) {
            return false;
        }
        String strType2 = type2.getTypeTag();

        USMType usmType = m_typeRep.getType(iTypeId1);
        // Walks up the parent chain by type tag until a lookup returns null. Only strict ancestors
        // count, so a type is not a subtype of itself.
        while (null != usmType) {
            String strParentTypeName = usmType.getParentTypeName();
            if (strType2.equals(strParentTypeName)) {
                return true;
            }
            usmType = m_typeRep.getType(strParentTypeName);
        }

        return false;
    }

    /**
     * Updates the Type Control Combo menu to provide list of types available for notebook
     * @param typesInNotebook Array of types found in notebook
     * @param iSoiType SOI type id
     * @param iRecType reconciled catalog type id
     * @param iTypeUsed selected type id
     */
    private void updateTypeControlMenu(Set<Integer> typesInNotebook, int iSoiType, int iRecType, int iTypeUsed) {

        Set<Integer> btnTypes = new HashSet<>();

        boolean bNeedsSel = true;

        // Order of adds fixes combo order: reconciled, then SOI, then the remaining types.
        // btnTypes keeps each type id to a single entry.
        m_tableTypeComboModel.removeAllElements();
        // Add Reconciled Button
        if (-1 != iRecType) {
            TableTypeComboItem ttcItem = new TableTypeComboItem(iRecType, m_typeRep, MATCH_TYPE.REC);
            m_tableTypeComboModel.addElement(ttcItem);
            // A REC or SOI match type forces its entry to be selected even after an earlier
            // selection. Otherwise the first entry whose id equals iTypeUsed wins.
            if ((bNeedsSel && iRecType == iTypeUsed) || m_matchType == MATCH_TYPE.REC) {
                m_tableTypeComboModel.setSelectedItem(ttcItem);
                bNeedsSel = false;
            }
            btnTypes.add(iRecType);
        }
        // Add SOI Button
        if (-1 != iSoiType) {
            TableTypeComboItem ttcItem = new TableTypeComboItem(iSoiType, m_typeRep, MATCH_TYPE.SOI);
            m_tableTypeComboModel.addElement(ttcItem);
            if ((bNeedsSel && iSoiType == iTypeUsed) || m_matchType == MATCH_TYPE.SOI) {
                m_tableTypeComboModel.setSelectedItem(ttcItem);
                bNeedsSel = false;
            }
            btnTypes.add(iSoiType);
        }
        // Add Any Remaining type
        for (Integer typeID : typesInNotebook) {
            if (false == btnTypes.contains(typeID)) {// don't add any already covered by soi and rec
                TableTypeComboItem ttcItem = new TableTypeComboItem(typeID, m_typeRep, MATCH_TYPE.USER);
                m_tableTypeComboModel.addElement(ttcItem);
                // A plain type entry is never selected while the user's choice is SOI or REC, so
                // the selection cannot move off that entry.
                if ((bNeedsSel && typeID == iTypeUsed) &&
                    m_matchType != MATCH_TYPE.SOI && m_matchType != MATCH_TYPE.REC) {
                    m_tableTypeComboModel.setSelectedItem(ttcItem);
                    bNeedsSel = false;
                }
                btnTypes.add(typeID);
            }
        }
    }

    /**
     * Responsible for initializing the table for a specified type
     * @param iClassID class id to populate table with
     * @return success of table creation
     */
    private boolean createTable(int iClassID) {

        // remove existing rows
        m_tableModel.removeAllRows();

        // The table and model are only rebuilt when the class changes. For the same class only the
        // rows are cleared. m_tableType starts at 0, so the first positive class id always builds.
        if (m_tableType != iClassID) {
            m_tablePanel.setVisible(false); // table will be made visible again after being populated

            // get configuration for notebook table
            USMType type = getUSMType(iClassID);
            // On either failure m_tableType is unchanged and the panel stays hidden. Callers treat
            // false as no usable table.
            if (null == type) {
                return false; // silently failed
            }

            TableConfig tableConfig = getNotebookTableConfigForType(type);
            if (null == tableConfig) {
                return false; // silently failed, if called by user then else it would look like the entire panel failed
            }

            // and build a new model containing all the attributes in the table (and proxy columns)
            List<Integer> attrList = tableConfig.getAttributeList();
            // The model is replaced here, so anything holding the old model or table must be
            // updated too.
            m_tableModel = new DefaultAttributeTableModel(attrList, new ArrayList<>());

            // reset the table with the model and config
            m_tablePanel.resetTable(tableConfig, m_tableModel);

            // when changing the model you need to set it in the export button
            if (m_bHasToolbar) {
                // Relies on the export button having been inserted at TBAR_BTN_INDEX_EXPORT in
                // createUI. Changing the toolbar insert order breaks this lookup, and the button
                // would keep exporting the old table.
                Component c = m_tablePanel.getToolBar().getComponent(TBAR_BTN_INDEX_EXPORT);
                if (c instanceof TableExportButton) {
                    TableExportButton exportButton = (TableExportButton)c;
                    exportButton.setTable(m_tablePanel.getTable());
                }
            }

            m_tableType = iClassID;
        }

        if (m_bHasToolbar) {
            setPrintableName(m_displayKey.instanceID);
            // clear the filter
            m_tablePanel.getFilterPanel().clearText();
        }

        if (false == m_tablePanel.isVisible()) {
            m_tablePanel.setVisible(true);
        }

        return true;
    }

    /**
     * Sets the table printable name
     * @param strName - string to set
     */
    private void setPrintableName(String strName) {
        m_tablePanel.setPrintableName(fmtStr("NotebookPrintTitle", strName));
    }

    /**
     * Responsible for populating the notebook table from the notebook data returned by request
     * @param nbData notebook data containing sheet data
     * @return number of rows added to the table
     */
    private int populateTable(NotebookData nbData) {
        if (null == m_tableModel) {
            return 0;
        }

        // remove existing rows
        m_tableModel.removeAllRows();

        // Iterate over array, Use PropertyData set values into OBJLIST and add to table
        List<ObjectRowList> rowList = new ArrayList<>();

        // Any exception, including a missing type for m_tableType, returns 0 with the rows already
        // cleared, leaving the table empty.
        try {
            USMType type = m_typeRep.getType(m_tableType);
            AttributeColumnMap acm = m_tableModel.getAttrColumnMap();


            for (SheetData shd : nbData) {
                ObjectRowList row = new ObjectRowList(shd.getId());
                // sheet name column
                int colIndex = acm.getColumnIndex(AttributeID.MODEL_NAME);
                // Columns that the current table config does not include are skipped rather than
                // failing the row.
                if (colIndex >= 0) {
                    row.setAt(colIndex, shd.getName());
                }
                // sheet type column
                colIndex = acm.getColumnIndex(AttributeID.MTYPE_NAME);
                if (colIndex >= 0) {
                    row.setAt(acm.getColumnIndex(AttributeID.MTYPE_NAME), shd.getType());
                }
                // now set all properties values into row (if this row is present)
                for (int iProp = 0; iProp < type.size(); iProp++) {
                    Object attr = type.getAt(iProp);
                    if (attr instanceof PropertyInfo) {
                        PropertyInfo pi = (PropertyInfo) attr;
                        PropertyData<?> pd = shd.getProperty(pi.getName());
                        if (null != pd) {
                            // A property with a null value leaves its cell unset.
                            if (null != pd.getValue()) {
                                colIndex = acm.getColumnIndex(pi.getId());
                                if (colIndex >= 0) {
                                    row.setAt(colIndex, pd.getValue());
                                } else {
                                    DebugLog.log("Unknown column for prop: " + pd);
                                }
                            }
                        }
                    }
                }

                rowList.add(row);
            }

        } catch (Exception ex) {
            ErrorLog.logExceptionWithStack(ex);
            return 0;
        }

        m_tableModel.addRowsAndFire(rowList);

        return rowList.size();
    }

    /**
     * This configures and shows the buttons for additional (SOI, Reconciled and other type tables)
     * @param bShow - whether to show the buttons or not
     */
    private void updateTypeNoteAndButton(boolean bShow) {
        m_noteAndButton.setVisible(bShow);
        if (bShow) {
            int max = 0;
            TableTypeComboItem ttciMax = null;
            for (int i = 0; i < m_tableTypeComboModel.getSize(); i++) {
                TableTypeComboItem ttci = (TableTypeComboItem) m_tableTypeComboModel.getElementAt(i);
                // Entries with empty text are ignored. If all are empty the previous prototype
                // width is kept.
                int len = ttci.m_strText.length();
                if (len > 0) {
                    if (len > max) {
                        max = len;
                        ttciMax = ttci;
                    }
                }
            }
            if (null != ttciMax) {
                // The widest entry plus one extra character sets the combo width, so the longest
                // type name fits without clipping.
                m_tableTypeCombo.setPrototypeDisplayValue(ttciMax.m_strText + "M");
            }

            // Revalidating the toolbar lays out the panel that was just shown or hidden.
            m_tablePanel.getToolBar().validate();
        }
    }

}
