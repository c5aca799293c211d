/*
 * Applies text from a search document as a filter on one or more table models and keeps a label
 * showing how many rows pass the filter out of the total. updateFilter sets the same text on every
 * managed model; the label counts come from the first model only, and only that model is watched
 * for changes. Model events reach tableChanged and are handed to TableModelEventHelper with this
 * object as its callback target; the callbacks for inserts, deletes, data and structure changes
 * refresh the label.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.util.AbstractSearchInputListener;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.ResourceManager;

import javax.swing.text.Document;

public class TableSearchInputListener extends AbstractSearchInputListener implements javax.swing.event.TableModelListener, TableModelEventHelperListener
{
    /** Resource tag for the string displayed in the label used with search */
    public static final String DISPLAYING_TAG = TableSearchInputListener.class.getName() + ".Displaying";

    protected javax.swing.JLabel displayingLabel;
    protected ManagedTableModel[] managedTMs;
    protected MutableInt totalRows;
    protected MutableInt displayedRows;
    /**
     * The array holds the two MutableInt objects themselves, so setting their values changes what
     * formatString receives without rebuilding it; displayed count first, then total.
     */
    protected Object[] displayObjs;

    /**
     * Creates the listener without a ManagedTableModel; one can be set later.
     */
    public TableSearchInputListener(javax.swing.JLabel displayingLabel)
    {
        this.displayingLabel = displayingLabel;
        totalRows = new MutableInt(0);
        displayedRows = new MutableInt(0);
        displayObjs = new Object[] { displayedRows, totalRows };
    }
    
    public TableSearchInputListener(ManagedTableModel mtm, javax.swing.JLabel displayingLabel)
    {
	    this(displayingLabel);
        setManagedTableModel(mtm);
    }

    public TableSearchInputListener(ManagedTableModel[] mtms, javax.swing.JLabel displayingLabel)
    {
        this(displayingLabel);
    	setManagedTableModels(mtms);
    }
    
    protected void setLabelText() {
        if (displayingLabel != null) {
            
        	totalRows.setValue(0);
        	displayedRows.setValue(0);
        	
        	// Example: a first model with 120 source rows of which 15 pass the filter formats with
        	// 15 and 120; with no models the label is blanked.
        	if (managedTMs != null && managedTMs.length > 0) {
	            totalRows.setValue(managedTMs[0].getSourceRowCount());
	            displayedRows.setValue(managedTMs[0].getFilteredRowCount());
	        
	            displayingLabel.setText(ResourceManager.formatString(DISPLAYING_TAG, displayObjs, null));
        	} else {
        	    displayingLabel.setText("");
        	}
        }
    }

    public void setManagedTableModel(ManagedTableModel managedTableModel) {
        
        ManagedTableModel[] mtms = null;
        if (managedTableModel != null) {
            mtms = new ManagedTableModel[] {managedTableModel};
        }
        setManagedTableModels(mtms);
    }
    
    public void setManagedTableModels(ManagedTableModel[] managedTableModels) {
        
        // The old first model must be detached before managedTMs is replaced, since cleanup finds
        // it through that field.
        cleanUpTableModelListener();
        
        managedTMs = managedTableModels;
    	
    	// A listener is added only when there is a label to update; cleanup and dispose test the
    	// same condition, so adds and removes stay paired.
    	if (managedTMs != null && managedTMs.length > 0 && displayingLabel != null ) {
            managedTMs[0].addTableModelListener(this);
    	}
    	setLabelText();
    }
    
    public ManagedTableModel[] getManagedTableModels() {
        return managedTMs;
    }

    /**
     * Unlike the label, this sums source rows over every managed model.
     */
    protected int getRowCount() {
        int rowCount = 0;
        for (int i = 0; i < managedTMs.length; i++) {
            rowCount += managedTMs[i].getSourceRowCount();
        }
        return rowCount;
    }
    protected void updateFilter(Document doc) {
        try {
	        String filter = doc.getText(0, doc.getLength());
	        for (int i = 0; i < managedTMs.length; i++) {
	            // Every model gets the same text under the same filter name, so all of them narrow
	            // together.
	            managedTMs[i].setSimpleFilter("FILTER_ALL_COLUMNS_NAME", filter);
	        }
	        setLabelText();
        } catch (Exception except) {
            except.printStackTrace();
        }
    }

    public void tableChanged(javax.swing.event.TableModelEvent event){
        
        // The source's current row count is passed along with the event.
        TableModelEventHelper.tableChanged(event, this, ((javax.swing.table.TableModel)event.getSource()).getRowCount());
    }
    
    /**
     * Cell and row updates leave the row counts unchanged, so the label is not refreshed.
     */
    public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList) {}
    
    public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        setLabelText();
    }
    
    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {}
    
    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        setLabelText();
    }
    
    public void tableDataChanged() {
        setLabelText();
    }
    
    public void tableStructureChanged() {
        setLabelText();
    }

    public void cleanUpTableModelListener() {
        
        if (managedTMs != null && managedTMs.length > 0 && displayingLabel != null ) {
            managedTMs[0].removeTableModelListener(this);
    	}
    }
    
    /**
     * Besides detaching, this also disposes the first model; the other models are left alone.
     */
    public void dispose() {
        
        if (managedTMs != null && managedTMs.length > 0 && displayingLabel != null) {
            managedTMs[0].removeTableModelListener(this);
            managedTMs[0].dispose();
        }
    }
    
}
