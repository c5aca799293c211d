/*
 * Carries table rows being moved out of a table in two forms: a list of row identifiers and a
 * serializable RowData holding the row objects with their column map. Both are built once in the
 * constructor, and getTransferData hands back whichever matches the requested flavor.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.ObjRowList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransferableTableData implements Transferable {
    
    /**
     * Serializable because its flavor, built from its class, transfers it as a serialized Java
     * object.
     */
    public static class RowData implements Serializable {
    
    	private static final long serialVersionUID = 1L;
    	public List<ObjRowList> rowList;
    	public AttributeColumnMap attrColumnMap;
    	
        public RowData(List<ObjRowList> rowList, AttributeColumnMap attrColumnMap) {
           this.rowList       = rowList;
           this.attrColumnMap = attrColumnMap;
        }
    }
	    
    /**
     * Each flavor is built from a class, giving the serialized Java object MIME type with that
     * class as the representation.
     */
    public static final DataFlavor ROW_ID_LIST_FLAVOR =  new DataFlavor(ArrayList.class, "Table Row ID List");
    public static final DataFlavor OBJ_ROW_LIST_FLAVOR =  new DataFlavor(RowData.class, "Table Object Row List");

    private static DataFlavor[] dataFlavors = {ROW_ID_LIST_FLAVOR, OBJ_ROW_LIST_FLAVOR};
    
    private RowData rowData;
    private List<Object> rowIDList;
    
    public TransferableTableData(List<ObjRowList> rowList, AttributeColumnMap attrColumnMap) {
    	rowData = new RowData(rowList, attrColumnMap);
    	// Ids are added in rowList order, so the nth id belongs to the nth row.
    	rowIDList = new ArrayList<>(rowList.size());
    	for (int i=0; i<rowList.size(); i++)
    		rowIDList.add(rowList.get(i).getRowIdentifier());
    }
    
    public DataFlavor[] getTransferDataFlavors() {
        return dataFlavors;
    }
    
    public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException, java.io.IOException {
        Object transferData = null;
        
        // The id list and RowData built in the constructor are returned directly, not rebuilt per
        // request.
        if (flavor.equals(ROW_ID_LIST_FLAVOR))        
             transferData = rowIDList;
        else if (flavor.equals(OBJ_ROW_LIST_FLAVOR))  
            transferData = rowData;
        else throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
        
        return transferData;
    }
    
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        boolean result = false;
        
        // Membership is tested with DataFlavor.equals against the two supported flavors.
        for (int i=0; i<dataFlavors.length; i++) {
	      	 if (flavor.equals(dataFlavors[i])) {
	        	result = true;
	        	break;
	    	 }
    	}
        
        return result;
    }    
}
