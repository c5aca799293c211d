/*
 * NotebookView shows a configuration item's notebook as a table, with one column per property of
 * the item's type and one row per sheet of that type. When it has no table, it shows a centered
 * "not available" label instead. displayNotebook stores a new display key and calls getNotebook.
 * updateNotebookView takes the returned data, drops it if the key has changed since, builds or
 * reuses the table for the key's class, and fills it. init resets the view to the label.
 * m_displayKeyLock guards m_displayKey across these calls.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.ObjectRowList;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.catalyst.NotebookData;
import com.ca.sam.common.catalyst.PropertyData;
import com.ca.sam.common.catalyst.SheetData;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NotebookView 
    extends AbstractNotebookView
{

    private static final long serialVersionUID = 260L; 
    
    DefaultAttributeTableModel m_tableModel;
    JTablePanel m_tablePanel;
    JLabel m_noDataLabel;
    /**
     * Class id the current table was built for, or -1 when there is none; createTable compares it
     * with the requested class to decide whether to reuse the table.
     */
    int m_tableType;
    
    public NotebookView(ApplicationContext appContext)
    {
        super(appContext);
        // Class id -1 starts the view in its empty, label-only state.
        init(-1);
    }
    
    @Override
    public void init(int iClassID)
    {
        super.init(iClassID);
        // The old panel is removed before the label is added, so the panel is no longer a child of
        // this container.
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
        
        // Fresh default key, the same kind displayEmptyNotebook builds to test whether the view is
        // already empty.
        m_displayKey = new NotebookDisplayKey();
        
        // create text label for no data
        if (null == m_noDataLabel) {
            m_noDataLabel = new JLabel(ResourceManager.getString("com.ca.sam.client.detail.NotebookNotAvail"));
            m_noDataLabel.setHorizontalAlignment(SwingConstants.CENTER);
            m_noDataLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            add(m_noDataLabel, BorderLayout.CENTER);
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

    
    /**
     * Returns true when an empty table for iClassID is in place. Returns false when the type or
     * its table config cannot be found; by then any previous panel has already been removed.
     */
    private boolean createTable(int iClassID)
    {
        // if table has the correct type, reuse it as is
        if (null != m_tableModel && m_tableType == iClassID) {
            m_tableModel.removeAllRows();
            m_tablePanel.setPrintableName(ResourceManager.formatString("com.ca.sam.client.detail.NotebookPrintTitle", new Object[]{m_displayKey.instanceID}));
            return true;
        }
        
        // remove existing table
        if (null != m_tablePanel) {
            remove(m_tablePanel);
            m_tablePanel = null;
            m_tableType = -1;
        }
        

        // get the type that we want to generate a table for
        USMType type = getUSMType(iClassID);
        if (null == type) {
            return false;
        }
        
        // lookup/get table configuration
        TableConfig tc = getNotebookTableConfigForType(type);
        if (null == tc) {
            return false;
        }
        
        
        // create data-table with config
        List<Integer> attrList = new ArrayList<Integer>(); 
        // Columns follow the type's entries in order, keeping only PropertyInfo entries. For
        // example, entries [property id 10, other, property id 12] give attrList [10, 12].
        for (int iProp = 0; iProp < type.size(); iProp++) {
            Object attr = type.getAt(iProp);
            if (attr instanceof PropertyInfo) {
                PropertyInfo propInfo = (PropertyInfo) attr;
                attrList.add(propInfo.getId());
            }
        }
        m_tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());
        m_tablePanel = new JTablePanel(m_tableModel, tc, m_appContext);
        m_tablePanel.setPrintableName(ResourceManager.formatString("com.ca.sam.client.detail.NotebookPrintTitle", new Object[]{m_displayKey.instanceID}));
        
        
        // remove no-data label, if its there
        if (null != m_noDataLabel) {
            m_noDataLabel.setVisible(false);
            remove(m_noDataLabel);
            m_noDataLabel = null;
        }
        
        add(m_tablePanel, BorderLayout.CENTER);
        // Set only after the panel is added, so the reuse check at the top always refers to a
        // finished table.
        m_tableType = iClassID;
        
        // done
        validate();
        return true;
    }

    
    @Override
    protected void updateNotebookView(NotebookDisplayKey displayKey, NotebookData notebookData)
    {
        // The key check and table rebuild run under the same lock that displayNotebook and
        // displayEmptyNotebook hold while changing m_displayKey. Results for a key that is no
        // longer current are discarded.
        synchronized (m_displayKeyLock) {
            // if keys are not the same exit
            if (false == displayKey.equals(m_displayKey)) {
                return;
            }
        
            // do we have a table already? if not we'll have to create one
            if (NotebookView.this.createTable(m_displayKey.classID)) {
                // populate data
                NotebookView.this.populateTable(notebookData);
            }
            else {
                // failed to create table. revert to default view
                init(m_displayKey.classID);
            }
        }
    }
    
    
    /**
     * Replaces all rows with one row per sheet whose type tag equals the displayed class's tag.
     * The sheet id is the row identifier. Name and type go into their columns when those columns
     * exist. Each property value is found on the sheet by property name and placed in the column
     * for that property's id. Null values leave their cell unset.
     */
    private void populateTable(NotebookData nbData)
    {
        if (null == m_tableModel)
            return;

        // clear old data
        m_tableModel.removeAllRows();
        
        // convert notebook data to table-data
        List<ObjectRowList> rowList = new ArrayList<ObjectRowList>();
        try {
            TypeRepository typeRep = TypeRepository.Context.getDefaultRepository(m_appContext);
            USMType type = typeRep.getType(m_displayKey.classID);
            AttributeColumnMap acm = m_tableModel.getAttrColumnMap();
    
            // For example, a notebook with three sheets, two of them of the displayed type, yields
            // two rows.
            for (SheetData shd: nbData) {
                // make sure sheet matches. if not, then skip it
                if (false == type.getTypeTag().equals(shd.getType())) {
                    // not the sheet to use. skip
                    continue;
                }
        
                // get id & set into row, then add row
                ObjectRowList row = new ObjectRowList<>(shd.getId());
    
                // set name & type
                int colIndex = acm.getColumnIndex(AttributeID.MODEL_NAME);
                // A negative index means the table config has no such column, so the value is
                // skipped.
                if (colIndex >= 0) {
                    row.setAt(colIndex, shd.getName());
                }
                colIndex = acm.getColumnIndex(AttributeID.MTYPE_NAME);
                if (colIndex >= 0) {
                    row.setAt(acm.getColumnIndex(AttributeID.MTYPE_NAME), shd.getType());
                }
                
                // for each property, find in sheet and set it
                for (int iProp = 0; iProp < type.size(); iProp++) {
                    Object attr = type.getAt(iProp);
                    if (attr instanceof PropertyInfo) {
                        PropertyInfo pi = (PropertyInfo) attr;
                        PropertyData<?> pd = shd.getProperty(pi.getName());
                        if (null != pd && null != pd.getValue()) {
                            colIndex = acm.getColumnIndex(pi.getId());
                            if (colIndex >= 0) {
                                row.setAt(colIndex, pd.getValue());
                            }
                            else {
                                // A property with no matching column is reported on standard
                                // output, and its value is dropped.
                                System.out.println("Unknown column for prop: "+pd);
                            }
                        }
                    }
                }
        
                rowList.add(row);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any failure returns before addRowsAndFire, so none of this notebook's rows are added
            // and the table stays cleared.
            return;
        }
        
        // All rows are added in one batch after the whole notebook is converted.
        m_tableModel.addRowsAndFire(rowList);
    }
    
    
    @Override
    public void displayEmptyNotebook() 
    {
        synchronized (m_displayKeyLock) {
            NotebookDisplayKey newKey = new NotebookDisplayKey();
            // The view is already empty when its key equals a default key, so init is skipped.
            if (newKey.equals(m_displayKey)) {
                return;
            }
            
            // generate empty display
            init(-1);
        }
    }

    @Override
    public void displayNotebook(long domainID, int classID, long ciID, String instanceID, String nbID, String shID) 
    {
        synchronized (m_displayKeyLock) {
            // The key is built from domain, item id, instance id and class; nbID and shID do not
            // affect it.
            NotebookDisplayKey newKey = new NotebookDisplayKey(domainID, ciID, instanceID, classID);
            if (newKey.equals(m_displayKey)) {
                return;
            }
            
            // The key is stored before getNotebook so that the response passed to
            // updateNotebookView matches it and is not discarded.
            m_displayKey = newKey;
            
            // get notebook
            getNotebook(null);
        }
    }
    

    @Override
    public void displayAlarmCINotebook(long domainID, long alarmID)
    {
    }
    
}
