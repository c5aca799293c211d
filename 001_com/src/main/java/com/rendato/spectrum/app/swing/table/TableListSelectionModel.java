/*
 * Keeps a JTable's row selection attached to the same rows, by id, while the model changes. The
 * inner listener records the ids of the selected rows whenever the selection changes.
 * updateSelections, given a model event, clears the selection and reselects the rows whose ids
 * still exist, or selects the first row when auto-select applies. disableListenerUpdates and
 * enableListenerUpdates bracket such work so listeners get one notification at the end instead of
 * one per step.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.list.NonAutoSelectionModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

public class TableListSelectionModel extends NonAutoSelectionModel 
{
	private static final long serialVersionUID = 1L;
	
    /**
     * Turns the table's selected view rows into model ids through getIdByRowIndex; the list is
     * emptied first so it holds only the latest selection, and it stays empty while no table is
     * set.
     */
    private static class RowSelectionListener implements javax.swing.event.ListSelectionListener
    {
        ArrayList savedSelections = new ArrayList();
        javax.swing.JTable table;

        public void valueChanged(javax.swing.event.ListSelectionEvent e)
        {
            int first = e.getFirstIndex();
            int last  = e.getLastIndex();

            savedSelections.clear();

            // A first or last index of -1 means there is no changed range, so nothing is recorded.
            if ((table != null) && (first != -1) && (last != -1))
            {
    	        SourceTableModel stm = (SourceTableModel) table.getModel();
    			if (stm != null)
    			{
                    int [] visualRowSelections = table.getSelectedRows();
                    if ((visualRowSelections != null) && (visualRowSelections.length > 0))
                    {
                        for (int i = 0; i < visualRowSelections.length; i++)
                        {
                            // Indexes at or past the row count are skipped, since the table may
                            // already have fewer rows than the selection covers.
                            if (visualRowSelections[i] < table.getRowCount()) {
                            	savedSelections.add(stm.getIdByRowIndex(visualRowSelections[i]));  
                            }
                        }
                    } 
                }
            }
        }
    }
    
    private RowSelectionListener listener = new RowSelectionListener();
    private boolean firstRowBeenSelected = false;
    private boolean disableListeners = false;
    private boolean selectionChanged = false;
    private boolean autoSelect = true;

    public TableListSelectionModel()
    {
        // Registers the id-recording listener on this model; ids are recorded only once setTable
        // has been called.
        addListSelectionListener(listener);
    }

    public void setTable(javax.swing.JTable table)
    {
        listener.table = table;
    }

    /**
     * Removal notices are ignored; after rows go away, updateSelections rebuilds the selection
     * from the saved ids.
     */
    public void removeIndexInterval(int index0, int index1)
    {
    }

    // Won't fire updates while listener updates are disabled (disableListenerUpdates).
    // Updates are caught up by enableListenerUpdates.
    protected void fireValueChanged(int firstIndex, int lastIndex, boolean 
isAdjusting)
    {
        // While suppressed, the id-recording listener does not run either, so savedSelections
        // keeps the ids captured before the update.
        if (!disableListeners) {
            super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
        }
    }

    public void disableListenerUpdates()
    {
        disableListeners = true;
        // Reset so enableListenerUpdates fires only if updateSelections changed something after
        // this call.
        selectionChanged = false;
    }

    public void enableListenerUpdates()
    {
        disableListeners = false;

        if (selectionChanged)
        {
            // One catch-up event covers the whole current selection range.
            fireValueChanged(getMinSelectionIndex(), getMaxSelectionIndex(), false);
            selectionChanged = false;
        }
    }

    /**
     * Call between disableListenerUpdates and enableListenerUpdates: otherwise clearSelection and
     * the re-adds below notify the listener, which rewrites the savedSelections list this method
     * iterates.
     */
    public void updateSelections(javax.swing.event.TableModelEvent e)
    {
        SourceTableModel stm = (SourceTableModel) e.getSource();
        List savedSelections = listener.savedSelections;

        // Deal with the number of items in the list changing.
        if (stm.getRowCount() > 0)
        {
            if (savedSelections.size() == 0)
            {
                // If autoSelect and either all data changed or when we haven't yet added
                // anything to this table we select the first row.
                if (autoSelect && 
                    ((e.getColumn() == TableModelEvent.ALL_COLUMNS && e.getType() == TableModelEvent.UPDATE) || 
                     !firstRowBeenSelected))
                {
                    clearSelection();
                    selectionChanged = true;

                    if (stm.getRowCount() > 0) {
                        firstRowBeenSelected = true;
                        setSelectionInterval(0,0);
                        savedSelections.add(stm.getIdByRowIndex(0));
                    }
                }
            }
            else
            {
                // Deal with selection changing and/or the selected row moving.
                clearSelection();
    
    			// Restore the saved selections and drop the ones whose rows are gone.
                for (int i=0; i<savedSelections.size(); i++)
                {
                    // Example: saved ids A, B, C with B's row gone: B is removed at index 1 and i
                    // is stepped back, so C, now at index 1, is checked next.
                    int newSelection = stm.getRowById(savedSelections.get(i));
                    if (newSelection >= 0) {
                        addSelectionInterval(newSelection,newSelection);
                    } else {
                        savedSelections.remove(i);
                        i--;
                        selectionChanged = true;
                    }
                }

                // If we lost our selection and we're not part of a delete then we need to select
                // the first item.
                if (autoSelect && savedSelections.size() == 0 && e.getType() != TableModelEvent.DELETE) 
                {
                    if (stm.getRowCount() > 0) {
                        setSelectionInterval(0,0);
                        savedSelections.add(stm.getIdByRowIndex(0));
                    }
                    selectionChanged = true;
                }
            }
        }
        else
        {
            // Deal with the selection going away. Always deselect.
            clearSelection();
            // With an empty model the saved ids are dropped too, so rows that come back later are
            // not reselected.
            savedSelections.clear();
            selectionChanged = true;
        }
    }
    
    public void setAutoSelect(boolean autoSelect) 
    {
    	this.autoSelect = autoSelect;
    }
    
    /**
     * Detaches and drops the listener; setTable must not be called afterwards, since it reads the
     * listener field.
     */
    public void dispose()
    {
        if (listener != null) 
        {
            removeListSelectionListener(listener);
            listener.table = null;
            listener = null;    
        }
    }

}
