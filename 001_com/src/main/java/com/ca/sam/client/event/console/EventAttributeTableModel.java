/*
 * Provides a three-column Swing table model whose rows are kept in three parallel lists: attribute
 * names, assigned values and preview text. setValueAt adds rows only through column 0 and appends
 * to all three lists at once, which keeps the lists the same length. The int constructor chooses
 * the column titles from the resource bundle and decides whether column 0 may be edited. The other
 * two constructors delegate to it.
 */
package com.ca.sam.client.event.console;

import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 *  This class extends AbstractTableModel to provide custom View.
 *  A table model with attribute, value and preview columns, used for
 *  regular and enrichment attribute tables.
 *  
 */
@SuppressWarnings("unchecked")
public class EventAttributeTableModel extends AbstractTableModel {
    
    /**
     * When true, column 0 can be edited as well as column 1. The int constructor sets it for types
     * 1 and 2.
     */
    boolean enrich = false; 
    /**
     * Every slot is replaced by the int constructor with a title from the resource bundle.
     */
    String[] columns={"","",""};
    ArrayList<String> attrs = new ArrayList<String>();
    ArrayList<String> vals = new ArrayList<String>();
    ArrayList<String> preview = new ArrayList<String>();

    public EventAttributeTableModel(){
        // default is no enrich
        this(0);
    }
    
    /**
     * Builds the enrichment layout (type 1) whatever argument value is passed, because the flag
     * itself is never read.
     */
    public EventAttributeTableModel(boolean enrichTable){
        // enrichment table
        this(1);
    }

    /**
     * Type 1 titles column 0 AssignTo and makes it editable. Type 2 titles columns 1 and 2 Value
     * and USMValue and also makes column 0 editable. Any other value, 0 included, gives Attribute,
     * AssignedValue and Preview with column 0 read-only. For example, type 2 gives Attribute,
     * Value, USMValue.
     */
    public EventAttributeTableModel(int tableType){
        
        if(tableType == 0 ) { enrich = false; }        
        if(tableType == 1 ) { columns[0] = getString("AssignTo"); enrich = true; }  else  columns[0] = getString("Attribute");    
        // Default is for regular view preview 
        if(tableType == 2 ) { columns[1] = getString("Value");  columns[2] = getString("USMValue"); enrich = true; }  else { columns[1] = getString("AssignedValue"); columns[2] = getString("Preview"); }
      
    }
    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(int column) {
        return columns[column];
    }
    
    public int getRowCount() {
        return attrs.size();
    }

    /**
     * A row past the end of a list returns null instead of throwing. Any column index other than 0
     * or 1 reads the preview list.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        
        if(columnIndex == 0) {
            if(rowIndex >= attrs.size()) return null;
            return attrs.get(rowIndex);
        } else if(columnIndex == 1) {
            if(rowIndex >= vals.size()) return null;
            return vals.get(rowIndex);
        }
        
        if(rowIndex >= preview.size()) return null;
        return preview.get(rowIndex);
    }

    /**
     * Uses the class of the value in the first row, so an empty table or a null first cell reports
     * String.
     */
    public Class<?> getColumnClass(int c) {
        Object v = getValueAt(0, c);
        return v == null ? String.class : v.getClass();
    }
    
    public boolean isCellEditable(int row, int column) {
        if(column == 1 )   return true;
        if(column == 0 && enrich )   return true;
        
         return false;
    }    
       

    /**
     * Writing column 0 at or past the last row appends a new row with an empty value and preview;
     * this is the only way rows grow. Columns 1 and 2 replace an existing entry and throw
     * IndexOutOfBoundsException for a row that does not exist yet. Only a change to column 1 fires
     * a cell update event.
     */
    public void setValueAt(Object value, int row, int col) {

        if(col == 0) {
            if(row >= attrs.size()) {   
                attrs.add((String) value);
                vals.add("");
                preview.add("");
            }else {
                attrs.set(row,(String) value);
            }
        }else if(col == 1)  {
            vals.set(row,(String) value);
            fireTableCellUpdated(row, col);
        } else {
            preview.set(row,(String) value);
        }
    }

    
    private static String getString(String key) {
        return ResourceManager.getString(EventAttributeTableModel.class, key);
    }
}
