package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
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
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.catalyst.NotebookData;
import com.ca.sam.common.catalyst.NotebookRequest;
import com.ca.sam.common.catalyst.PropertyData;
import com.ca.sam.common.catalyst.SheetData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ReconciledUSMSheetView
    extends AbstractNotebookView
{

    private static final long serialVersionUID = 3100L; 
    
    private static final int COL_PROPERTY_NAME = 1;
    private static final int COL_PROPERTY_VALUE = 2;
    
    protected static final int TBAR_BTN_INDEX_REFRESH = 0;
    protected static final int TBAR_BTN_INDEX_PRINT = 1;
    protected static final int TBAR_BTN_INDEX_EXPORT = 2;
    
    DefaultAttributeTableModel m_tableModel;
    JTablePanel m_tablePanel;
    JLabel m_noDataLabel;
    int m_tableType;
    
    // when debugging is on, shows the notebook id in a read-only field
    JTextField m_idTextInfo;
    
    
    /**
     * Constructor
     * @param appContext
     */
    public ReconciledUSMSheetView(ApplicationContext appContext) {
        super(appContext);
        init(-1);
    }

    
    
    /**
     * @param iClassID type-id of the class being viewed
     */
    @Override
    public void init(int iClassID) {
        super.init(iClassID);
        
        if (null != m_tablePanel) {
            m_tablePanel.setVisible(false);
            remove(m_tablePanel);
            m_tablePanel = null;
            m_tableType = -1;
            validate();
        }
        if (null != m_tableModel) {
            m_tableModel.removeAllRows();
            m_tableModel = null;
        }
        
        // set up ID field if DEBUG is enabled
        if (null == m_idTextInfo) {
            if (true == debugOn()) {
                m_idTextInfo = new JTextField();
                m_idTextInfo.setEditable(false);
                m_idTextInfo.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                add(m_idTextInfo, BorderLayout.NORTH);
            }
        }
        else if (false == debugOn()) {
            remove(m_idTextInfo);
            m_idTextInfo = null;
        }
        
        
        m_displayKey = new NotebookDisplayKey();
        
        // create text label for no data
        if (null == m_noDataLabel) {
            m_noDataLabel = new JLabel(ResourceManager.getString("com.ca.sam.client.detail.ReconPropsNotAvail"));
            m_noDataLabel.setHorizontalAlignment(SwingConstants.CENTER);
            m_noDataLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            add(m_noDataLabel, BorderLayout.CENTER);
            
            if(null != m_idTextInfo) {
                m_idTextInfo.setText(null);
            }
        }
        
        validate();
    }
    
    
    /* (non-Javadoc)
     * @see com.ca.sam.client.detail.AbstractNotebookView#dispose()
     */
    @Override
    public void dispose() 
    {
        // remove reference
        m_appContext = null;
    }

    
    private boolean createTable(int iClassID)
    {
        // if table has the correct type, reuse it as is
        if (null != m_tableModel && m_tableType == iClassID) {
            m_tableModel.removeAllRows();
            return true;
        }
        
        // remove existing table
        if (null != m_tablePanel) {
            remove(m_tablePanel);
            m_tablePanel = null;
            m_tableType = -1;
        }
        TableConfig fullTableConfig = null;
        TableConfig propTableConfig = null;
        USMType type = null;
        
        try {
            // lookup tableConfigFactory
            TableConfigFactory tableConfigFactory =
                (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                    "sub-application", m_appContext);
            
            // lookup typeRepository
            TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository(m_appContext);
            
            // find the specified type
            type = typeRepo.getType(iClassID);
            if (null == type) {
                ErrorLog.log("Unknown type ID in notebook. ID="+iClassID);
                return false;
            }
            
            // create a render context to get the parse context from
            TableModelRenderContext renderContext = new ClientTableModelRenderContext();
            ParseContext parseContext = renderContext.getEvaluationContext().getParseContext();
            
            // lookup/create dynamic config named "dyn-cfg--table-notebook-{type}"
            
            // lookup the type we want
            String strConfigName = "dyn-cfg--table-notebook-"+type.getTypeTag();
            fullTableConfig = tableConfigFactory.newInstance(strConfigName, parseContext, m_appContext);
            if (null == fullTableConfig) {
                ErrorLog.log("Missing table configuration. Name="+strConfigName);
                return false;
            }
            
            // lookup the "table-generic-prop-value" style
            strConfigName = "table-generic-prop-value";
            propTableConfig = tableConfigFactory.newInstance(strConfigName, parseContext, m_appContext);
            if (null == propTableConfig) {
                ErrorLog.log("Missing table configuration. Name="+strConfigName);
                return false;
            }
        }
        catch (Exception ex) {
            ErrorLog.log("Failed to create notebook table. ID="+iClassID+" Error="+ex);
            return false;
        }
        
        
        // create data-table with config & column mapping for transferrable properties
        m_tableModel = new DefaultAttributeTableModel(propTableConfig.getAttributeList(), new ArrayList());
        AttributeColumnMap acm = m_tableModel.getAttrColumnMap();

        // create property rows
        List<PropertyInfo> propList = selectAndSortPropertyList(type);
        for (PropertyInfo propInfo : propList) {
            // get id & set name-value pair, then add row
            ObjectRowList orl = new ObjectRowList<Integer>(Integer.valueOf(propInfo.getId()));
            orl.setAt(acm.getColumnIndex(ReconciledUSMSheetView.COL_PROPERTY_NAME), ResourceManager.getString(propInfo.getI18nKeySSA()));
            orl.setAt(acm.getColumnIndex(ReconciledUSMSheetView.COL_PROPERTY_VALUE), "");
            m_tableModel.addRow(orl);
        }
       
        // create table-panel
        m_tablePanel = new JTablePanel(m_tableModel, propTableConfig, m_appContext);
        m_tablePanel.autoSetColors(false);
        m_tablePanel.setPrintableName(ResourceManager.formatString("com.ca.sam.client.detail.ReconPropsPrintTitle", new Object[]{m_displayKey.instanceID}));

        // create/add button bar
        JToolBar toolbar = m_tablePanel.addToolbar();
        
        // add custom buttons
        JButton rfrBtn = new JToolBarButton("",
            StandardLabels.REFRESH_ICON, StandardLabels.REFRESH_ROLLOVER_ICON, StandardLabels.REFRESH_DISABLED_ICON);
        rfrBtn.setToolTipText(ResourceManager.getString("com.ca.sam.client.detail.refreshTT"));
        rfrBtn.setEnabled(true);
        rfrBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ReconciledUSMSheetView.this.getNotebookRefresh();
            }
        });
        toolbar.add(rfrBtn, ReconciledUSMSheetView.TBAR_BTN_INDEX_REFRESH);

        // add print button
        JAttributeTable table = (JAttributeTable) m_tablePanel.getTable();
        PrintButton prnBtn = new PrintButton(ReconciledUSMSheetView.this, (PrintableComponent) table);
        toolbar.add(prnBtn, ReconciledUSMSheetView.TBAR_BTN_INDEX_PRINT);

        // add export button
        TableExportButton expBtn = new TableExportButton(table);
        toolbar.add(expBtn, ReconciledUSMSheetView.TBAR_BTN_INDEX_EXPORT);
        
        
        // remove no-data label, if its there
        if (null != m_noDataLabel) {
            m_noDataLabel.setVisible(false);
            remove(m_noDataLabel);
            m_noDataLabel = null;
        }
        
        add(m_tablePanel, BorderLayout.CENTER);
        
        // done
        validate();
        return true;
    }

    
    private List<ColumnConfig> selectAndSortColumnsForType(TableConfig tableConfig)
    {
        List<ColumnConfig> configList = tableConfig.getColumnList();
        List<ColumnConfig> sortedList = new ArrayList<ColumnConfig>();
        for (ColumnConfig colConfig : configList) {
            
            // check for hiding columns
            Integer attrID = colConfig.getAttributeList().get(0);   // note: only the first attribute of the column is checked
            if (AttributeID.TABLE_ROW_SUMMARY == attrID ||
                AttributeID.MODEL_NAME == attrID ||
                AttributeID.MTYPE_NAME == attrID ) {
                continue;
            }
          
            // allow everything else in
            sortedList.add(colConfig);
        }
        
        // sort alphabetically
        Collections.sort(sortedList,
            new Comparator<ColumnConfig>() {
                @Override
                public int compare(ColumnConfig o1, ColumnConfig o2) {
                    return ResourceManager.getString(o1.getName()).compareToIgnoreCase(ResourceManager.getString(o2.getName()));
                }});
        
        return sortedList;
    }
    
    
    private List<PropertyInfo> selectAndSortPropertyList(USMType type)
    {
        List<PropertyInfo> propList = new ArrayList<PropertyInfo>(); 
        for (int iProp = 0; iProp < type.size(); iProp++) {
            Object attr = type.getAt(iProp);
            if (attr instanceof PropertyInfo) {
                PropertyInfo propInfo = (PropertyInfo) attr;
                propList.add(propInfo);
            }
        }
        
        // sort alphabetically
        Collections.sort(propList,
            new Comparator<PropertyInfo>() {
                @Override
                public int compare(PropertyInfo o1, PropertyInfo o2) {
                    return ResourceManager.getString(o1.getI18nKeySSA()).compareToIgnoreCase(ResourceManager.getString(o2.getI18nKeySSA()));
                }});
        
        return propList;
    }
    
    
    @Override
    protected void updateNotebookView(NotebookDisplayKey displayKey, NotebookData notebookData)
    {
        synchronized (m_displayKeyLock) {
            // if keys are not the same exit
            if (false == displayKey.equals(m_displayKey)) {
                return;
            }
            
            // get the specific true type of the returned data 
            int classID = m_displayKey.classID;
            if (65533 == classID) {
                // generic type requested - guess the specific type from the first sheet
                if (null != notebookData && notebookData.iterator().hasNext()) {
                    SheetData firstSheet = notebookData.iterator().next();
                    if (null != firstSheet) {
                        String strTypeName = firstSheet.getType();
                        USMType type = getUSMType(strTypeName);
                        if (null != type) {
                            classID = type.getTypeID();
                        }
                    }
                }
            }
        
            // do we have a table already?  if not, or type doesn't match, then create a new one
            if (ReconciledUSMSheetView.this.createTable(classID)) {
                // populate data
                ReconciledUSMSheetView.this.populateTable(notebookData, classID);
            }
            else {
                // failed to create table. revert to default view
                init(-1);
            }
        }
    }
    
    
    private void populateTable(NotebookData nbData, int iClassID)
    {
        if (null == m_tableModel)
            return;
        
        // convert reconciled sheet data to table-data
        try {
            // put the key into the text-field - for whoever is listening...
            if(null != m_idTextInfo) {
                m_idTextInfo.setText(ResourceManager.formatString("com.ca.sam.client.detail.NotebookID", new Object[]{nbData.getId()}));
            }
            
            TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository(m_appContext);
            USMType type = typeRepo.getType(iClassID);
            AttributeColumnMap acm = m_tableModel.getAttrColumnMap();
            
            int iValueCol = acm.getColumnIndex(ReconciledUSMSheetView.COL_PROPERTY_VALUE);

            // this will walk the notebook looking for the reconciled sheet.  we then use it to get the
            //    specific type for that sheet and re-create the table (if needed) with the correct config
            for (SheetData shd: nbData) {
                // make sure sheet matches. if not, then skip it
                if (false == "reconciledSheet".equalsIgnoreCase(shd.getName())) {
                    // not the sheet to use. skip
                    continue;
                }
        
                // if this sheet's specific type is different that we requested, then get it and re-create
                if (false == type.getTypeTag().equals(shd.getType())) {
                    type = typeRepo.getType(shd.getType());
                    if (null == type) {
                        ErrorLog.log("Unknown reconciled sheet type.  Type="+shd.getType());
                        break;
                    }
                    if (iClassID != type.getTypeID()) {
                        if (false == createTable(type.getTypeID())) {
                            break;
                        }
                    }
                }

                // put each property into the appropriate cell
                for (int iRow = 0; iRow < m_tableModel.getRowCount(); iRow++) {
                    ObjRowList row = m_tableModel.getRowAt(iRow);
                    Integer attrID = (Integer) row.getRowIdentifier();
                    
                    // use attrID to lookup the property (name) to find it on the sheet
                    Object val;
                    switch (attrID) {
                        // get these properties from the top level of the sheet
                        case AttributeID.MTYPE_NAME:
                            val = shd.getType();
                            break;
                        case AttributeID.MODEL_NAME:
                            val = shd.getName();
                            break;
                        // get all other columns pertaining to properties
                        default:
                            PropertyData<?> propData = shd.getProperty(attrID);
                            if (null == propData) {
                                val = "";
                            }
                            else {
                                // get the property represented by this data
                                PropertyInfo propInfo = type.findPropertyInfo(propData.getName(), false);
                                
                                // get the value (possibly an enum)
                                val = propData.getValue();
                                if (null != propInfo && propInfo.isEnum()) {
                                    // if it's an enum, but no value for it, then leave it blank (meant to be unspecified)
                                    if (null != val) {
                                        if (val.toString().trim().length() < 1) {
                                            val = "";
                                        }
                                        // get the enum type of this property
                                        else {
                                            int iEnumID = propInfo.getEnumTypeId();
                                            if (-1 != iEnumID) {
                                                String strEnumKey = (typeRepo.getEnumType(iEnumID)).getI18nKeySSA()+propData.getValue();
                                                String strEnumVal = ResourceManager.getString(strEnumKey);
                                                if (false == strEnumKey.equals(strEnumVal)) {
                                                    val = strEnumVal;   
                                                }
                                                else {
                                                    // didn't get anything from lookup
                                                    val = ResourceManager.formatString("com.ca.sam.common.BadEnumDisplayFormat", new Object[]{propData.getValue()});
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (null == val)
                                val = "";
                            break;
                    }

                    // set the value
                    if (null == val) {
                        val = "";
                    }
                    else {
                        val = val.toString();
                    }
                    row.setAt(iValueCol, val);
                }
                
                // done searching for sheet
                break;
            }
        }
        catch (Exception ex) {
            ErrorLog.log("Failed to populate notebook table. ID="+iClassID+" Error="+ex);
        }
        
        // fire update
        m_tableModel.fireTableDataChanged();
    } 


    @Override
    public void displayEmptyNotebook() 
    {
        synchronized (m_displayKeyLock) {
            NotebookDisplayKey newKey = new NotebookDisplayKey();
            if (newKey.equals(m_displayKey)) {
                return;
            }
            
            // generate empty display
            init(-1);
        }
    }


    @Override
    protected String getSheetFilter() {
        return "reconciledSheet";
    }

    
    @Override
    public void displayAlarmCINotebook(final long domainID, final long alarmID)
    {
        final int classID = 65533;
        synchronized (m_displayKeyLock) {
            NotebookDisplayKey newKey = new NotebookDisplayKey(domainID, alarmID, "", classID);
            if (newKey.equals(m_displayKey)) {
                return;
            }
            
            // copy the new key into the current display key
            m_displayKey.setFrom(newKey);
    
            // get notebook
            getNotebook(NotebookRequest.createRequestFromAlarm(domainID, alarmID, getSheetFilter()));
        }
    }


    @Override
    public void displayNotebook(long domainID, int classID, long ciID, String instanceID, String nbID, String shID) 
    {
        synchronized (m_displayKeyLock) {
            NotebookDisplayKey newKey = new NotebookDisplayKey(domainID, ciID, instanceID, classID);
            if (newKey.equals(m_displayKey)) {
                return;
            }
            
            // set new display key (CI)
            m_displayKey = newKey;
    
            // get notebook
            getNotebook(null);
        }
    }
    
}
