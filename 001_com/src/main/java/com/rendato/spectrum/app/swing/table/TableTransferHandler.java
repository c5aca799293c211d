/*
 * Supplies the data for dragging or exporting selected rows out of a JTable. createTransferable
 * unwraps any chain of SourceTableModel layers to reach the attribute model holding the data,
 * collects the selected rows from it, and wraps them with that model's column map in a
 * TransferableTableData. Clipboard export is overridden to go to the wrapped default handler
 * instead, and only for copy.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.util.ObjRowList;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class TableTransferHandler extends TransferHandler
{
        
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to copy only; setSourceActions can change it.
	 */
	private int sourceActions = javax.swing.TransferHandler.COPY;        
    private TransferHandler defaultHandler;
        
    public  TableTransferHandler(TransferHandler defaultHandler)
    {
        this.defaultHandler = defaultHandler;
    }
        
    protected Transferable createTransferable(javax.swing.JComponent c)
    {
        Transferable trans = null;
        if (c instanceof javax.swing.JTable) 
        {
            javax.swing.JTable table = (javax.swing.JTable)c;
            SourceTableModel sourceModel = null;
            AttributeTableModel dataModel = null;
            if (table.getModel() instanceof SourceTableModel)
            {
                sourceModel = (SourceTableModel)table.getModel();
                // Search down through the model sources.
                dataModel = sourceModel;
                // Each SourceTableModel layer is unwrapped until a model that isn't one is
                // reached; rows are exported only if that model is an AbstractAttributeTableModel.
                while (dataModel instanceof SourceTableModel) {
                    dataModel = ((SourceTableModel)dataModel).getSourceTableModel();
                }
            }
            else if (table.getModel() instanceof AttributeTableModel)
            {
                dataModel = (AttributeTableModel)table.getModel();
            }

            int[] rows = table.getSelectedRows();
            if (rows != null && rows.length > 0 && dataModel instanceof AbstractAttributeTableModel)
            {
                // Get details about the rows.
                AbstractAttributeTableModel atm = (AbstractAttributeTableModel)dataModel;
                List<ObjRowList> rowList = new ArrayList<>();
                for (int i=0; i<rows.length; i++) {
                    // View rows are converted through the table's own model; when that model is a
                    // plain AttributeTableModel, view rows are used as they are.
                    int index = sourceModel != null ? sourceModel.getSourceRowIndex(rows[i]) : rows[i];
                    rowList.add(atm.getRowAt(index));
                }

                // Construct the transferable object with the details about the rows.
                trans = new TransferableTableData(rowList, atm.getAttrColumnMap());
            }
        }
        
        // null when the component isn't a JTable, nothing is selected or no attribute model is
        // found, leaving nothing to transfer.
        return trans;
    }
        
    public int getSourceActions(javax.swing.JComponent c)
    {
        return sourceActions;
    }
        
    public void setSourceActions(int actions)
    {
        sourceActions = actions;
    }
	
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) 
	{
	    // Any action other than COPY, or a missing default handler, puts nothing on the clipboard.
	    if (action == COPY && defaultHandler != null) {
	        defaultHandler.exportToClipboard(comp, clip, action);
	    }
	}
	
	protected void log(Object s)
	{
        System.out.println(s);
	}
}
