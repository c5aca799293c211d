/*
 * Builds a panel where the user picks up to three sort columns, each with an ascending or
 * descending direction, laid out on three rows of label, column box and direction box. The
 * constructor fills all three column boxes from one sorted array headed by the None entry, removes
 * choices already taken by higher levels, and disables a level whose parent level is unset. After
 * that, actionPerformed keeps the boxes consistent as the primary or secondary choice changes: the
 * old choice goes back into the lower boxes in display-name order and the new choice is taken out.
 * Callers set choices by column name through the select methods and read them back through the
 * getters.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.util.resource.ResourceManager;

import java.util.Collections;
import java.util.List;

public class SortPreferencePanel extends javax.swing.JPanel implements java.awt.event.ActionListener {

	private static final long serialVersionUID = 1L;
	
    private static final int SORT_BORDER = 1;
    private static final int SORT_VERTICAL_GAP = 10;                    
    // -2.0 marks a column/row sized to its preferred size.
    private static final double[][] SORT_SIZES = {{SORT_BORDER,
                                                  -2.0,
                                                  5,
                                                  -2.0,
                                                  10,
                                                  -2.0,
                                                  SORT_BORDER},
                                                  {SORT_BORDER, 
                                                  -2.0,
                                                  SORT_VERTICAL_GAP,
                                                  -2.0,
                                                  SORT_VERTICAL_GAP,
                                                  -2.0,
                                                  SORT_BORDER}};
    
    // This Column class maps a displayable column name to a column name. 
    // This is used here to handle the case where the sortable column name is 
    // not the same as the name of the column for display and the case when
    // for some reason the data filter has different names for the filterable
    // column than for the actual database column.
    public static class SortColumn implements Comparable {

    	/**
    	 * Matched by addItemToSortCB and selectSortColumn; displayName is what the boxes show and
    	 * what the ordering uses.
    	 */
    	public String columnName;
    	public String displayName;
    	
    	public SortColumn(String columnName, String displayName) {
    		this.columnName  = columnName;
    		this.displayName = displayName;
    	}
    	
    	public String toString() {
    		return displayName;
    	}
    	
        /**
         * Orders by display name only, so Collections.sort in the constructor lists columns
         * alphabetically as shown. equals is not overridden, so combo box lookups such as
         * removeItem and setSelectedItem match only the same SortColumn instance.
         */
        public int compareTo(Object o){
        	SortColumn other = (SortColumn)o;
        	return displayName.compareTo(other.displayName);
        }
    }

    /**
     * Shared first entry of every column box; code tests it with == and scans boxes from index 1,
     * so it must stay at position 0.
     */
    public static final SortColumn SORT_NONE = new SortColumn(StandardLabels.NONE, 
    		                                                  StandardLabels.NONE);
    
    // This allows the direction to be set. It has its own class so that we can
    // get the localized string for ascending/descending.
    public static class Direction {
    	
    	public boolean ascending;
    	
    	Direction(boolean ascending) {
    		this.ascending = ascending;
    	}
    	
    	public String toString() {
    		// Looked up each time it is shown, from the asc and desc resource keys of this class.
    		return ascending ? ResourceManager.getString(SortPreferencePanel.class, "asc", null) : ResourceManager.getString(SortPreferencePanel.class, "desc", null);
    	}
    }

    public static final Direction ASCENDING  = new Direction(true);
    public static final Direction DESCENDING = new Direction(false);

    /**
     * Every direction box is built from this one array, so each offers ascending first, then
     * descending.
     */
    private static Object[] DIRECTION_ARRAY = new Object[] {ASCENDING, DESCENDING};
    
	private javax.swing.JComboBox primSortCB;
	private javax.swing.JComboBox secondSortCB;
	private javax.swing.JComboBox tertSortCB;
	
	private javax.swing.JComboBox primDirCB;
	private javax.swing.JComboBox secondDirCB;
	private javax.swing.JComboBox tertDirCB;
	
    /**
     * Last non-None primary and secondary choices, null when None; actionPerformed uses them to
     * put a replaced choice back into the lower boxes.
     */
    private SortColumn currentPrimSort;
    private SortColumn currentSecondSort;
    
	public SortPreferencePanel(List sortColumns, 
			                   SortColumn currentPrimSort, Direction primSortDir,
			                   SortColumn currentSecondSort, Direction secondSortDir, 
			                   boolean enableSecondSort,
			                   SortColumn initTertSort, Direction tertSortDir, 
			                   boolean enableTertSort) {
		super();
		// Cells are addressed as "column, row": columns 1, 3 and 5 hold label, column box and
		// direction box, and rows 1, 3 and 5 hold the three levels; the even indexes are the gaps
		// in SORT_SIZES.
		setLayout(new TableLayout(SORT_SIZES));

		this.currentPrimSort   = currentPrimSort;
		this.currentSecondSort = currentSecondSort;

        // The object used for the "None" field.
		Collections.sort(sortColumns);
		// The caller's list is sorted and extended in place; None is inserted after sorting so it
		// stays first instead of being ordered by its display name.
		sortColumns.add(0, SORT_NONE);
		
		// One array backs all three column boxes, so each starts with the same entries in the same
		// order.
		Object[] sortArray = sortColumns.toArray();
		
		primSortCB = new javax.swing.JComboBox(sortArray);
		add(new javax.swing.JLabel(ResourceManager.getString(SortPreferencePanel.class, "sortBy", null)), "1, 1");
		add(primSortCB, "3, 1");
		primDirCB  = new javax.swing.JComboBox(DIRECTION_ARRAY);
		add(primDirCB, "5, 1");
		// Selections here are made before the listeners are added at the end of the constructor,
		// so they don't run actionPerformed.
		if (currentPrimSort != null) {
			primSortCB.setSelectedItem(currentPrimSort);
			primDirCB.setSelectedItem(primSortDir);
		}
		
	    secondSortCB = new javax.swing.JComboBox(sortArray);
	    secondDirCB = new javax.swing.JComboBox(DIRECTION_ARRAY);
	    if (currentPrimSort != null) {
	    	// The secondary level may not repeat the primary column; with no primary, the
	    	// secondary boxes are created but disabled.
	    	secondSortCB.removeItem(currentPrimSort);
	    	if (currentSecondSort != null) {
				secondSortCB.setSelectedItem(currentSecondSort);
				secondDirCB.setSelectedItem(secondSortDir);
	    	}
	    }
	    else {
		    secondSortCB.setEnabled(false);
		    secondDirCB.setEnabled(false);
	    }
	    // When enableSecondSort is false the boxes still exist and actionPerformed still updates
	    // them, but they are not added to the panel.
	    if (enableSecondSort) {
	    	add(new javax.swing.JLabel(ResourceManager.getString(SortPreferencePanel.class, "thenBy", null)), "1, 3");
	    	add(secondSortCB, "3, 3");
	    	add(secondDirCB, "5, 3");
	    }
	    
	    tertSortCB = new javax.swing.JComboBox(sortArray);
	    tertDirCB = new javax.swing.JComboBox(DIRECTION_ARRAY);
	    // The tertiary box drops both higher choices, and is disabled when there is no secondary
	    // choice.
	    if (currentSecondSort != null) {
	    	tertSortCB.removeItem(currentPrimSort);
	    	tertSortCB.removeItem(currentSecondSort);
	    	if (initTertSort != null) {
		    	tertSortCB.setSelectedItem(initTertSort);
		    	tertDirCB.setSelectedItem(tertSortDir);
	    	}
	    }
	    else {
		    tertSortCB.setEnabled(false);
		    tertDirCB.setEnabled(false);
	    }
        if (enableTertSort) {
		    add(new javax.swing.JLabel(ResourceManager.getString(SortPreferencePanel.class, "thenBy", null)), "1, 5");
		    add(tertSortCB, "3, 5");
		    add(tertDirCB, "5, 5");
        }

	    // The tertiary box gets no listener because no lower level depends on it.
	    primSortCB.addActionListener(this);
	    secondSortCB.addActionListener(this);
	}
	
	/**
	 * Puts a column back into a box at its alphabetical place by display name, scanning from index
	 * 1 past None. index stays -1 when every entry sorts before colToAdd, and becomes -2 when an
	 * entry with the same columnName is met first. Example: with None, Alpha, Delta, adding
	 * Charlie passes Alpha and stops at Delta, so it is inserted at index 2; adding Zulu appends
	 * it; adding Alpha again does nothing.
	 */
	private void addItemToSortCB(javax.swing.JComboBox cb, SortColumn colToAdd) {
		// Put the item back in the correct position.
        int index = -1;
        for (int i=1; i<cb.getItemCount(); i++) {
        	SortColumn sc = (SortColumn)cb.getItemAt(i);
        	if (sc.columnName.equals(colToAdd.columnName)) {
        		index = -2; // That column is in the list already.
        		break;
        	}
        	if (colToAdd.displayName.compareTo(sc.displayName) < 0) {
        		index = i;
        		break;
        	}
        }
        if (index == -1)
        	cb.addItem(colToAdd);  // Put at bottom of list.
        else if (index > 0)
        	cb.insertItemAt(colToAdd, index);
	}
        
    /**
     * Only the primary and secondary column boxes send events here. setSelectedItem notifies
     * action listeners when the selection changes, so choosing None for the primary also runs the
     * secondary branch if the secondary was not already None, which in turn disables the tertiary
     * level.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	if (e.getSource() == primSortCB) {
	        // Remove the current primary choice from the other selections.
    		if (currentPrimSort != null) {
	            // The column that just stopped being primary becomes selectable again in both
	            // lower boxes.
	            addItemToSortCB(secondSortCB, currentPrimSort);
	            addItemToSortCB(tertSortCB,   currentPrimSort);
    		}
    		SortColumn selected = (SortColumn)primSortCB.getSelectedItem();
    		if (selected == SORT_NONE) {
    			currentPrimSort = null;
	    		secondSortCB.setSelectedItem(SORT_NONE);
	    		secondSortCB.setEnabled(false);    		
	    		secondDirCB.setEnabled(false);    		
    		}
    		else {
		        // The new primary is taken out of both lower boxes so the lower levels can't pick
		        // it.
		        secondSortCB.removeItem(selected);
		        tertSortCB.removeItem(selected);
		        currentPrimSort = selected;
		        secondSortCB.setEnabled(true);    		
		        secondDirCB.setEnabled(true);    		
    		}
    	}
    	else if (e.getSource() == secondSortCB) {
			// Remove the current secondary choice from the other selections.
			if (currentSecondSort != null) {
				// Only the tertiary box sits below the secondary level, so only it gets the old
				// secondary back.
				addItemToSortCB(tertSortCB,   currentSecondSort);
			}
			SortColumn selected = (SortColumn)secondSortCB.getSelectedItem();
    		if (selected == SORT_NONE) {
    			currentSecondSort = null;
	    		tertSortCB.setSelectedItem(SORT_NONE);
	    		tertSortCB.setEnabled(false); 
	    		tertDirCB.setEnabled(false);    		
    		}
    		else {
    			tertSortCB.removeItem(selected);
		        currentSecondSort = selected;
	    		tertSortCB.setEnabled(true);    		
	    		tertDirCB.setEnabled(true);    		
    		}
    	}
    }    
    
    /**
     * Selects the entry whose columnName equals name, scanning from index 1 past None; if nothing
     * matches, the column selection stays as it was, and a null name selects None. The direction
     * is set in every case. For the primary and secondary boxes a changed selection reaches
     * actionPerformed, which updates the lower boxes.
     */
    private void selectSortColumn(javax.swing.JComboBox sortCB, 
    		                      javax.swing.JComboBox dirCB,
    		                      String name, boolean ascending) {
        if (name != null) {
        	// Iterate through sort menu looking for the given name.
            for (int i=1; i<sortCB.getItemCount(); i++) {
            	SortColumn sc = (SortColumn)sortCB.getItemAt(i);
                if (sc.columnName.equals(name)) {
					sortCB.setSelectedItem(sc);
					break;
                }
            }
        }
        else
        	sortCB.setSelectedItem(SORT_NONE);
        dirCB.setSelectedItem(ascending ? ASCENDING : DESCENDING);
    }
    
    public void selectPrimSort(String name, boolean ascending) {
    	selectSortColumn(primSortCB, primDirCB, name, ascending);
    }
    
    public void selectSecondSort(String name, boolean ascending) {
    	selectSortColumn(secondSortCB, secondDirCB, name, ascending);
    }
    
    public void selectTertSort(String name, boolean ascending) {
    	selectSortColumn(tertSortCB, tertDirCB, name, ascending);
    }
    
    /**
     * These return SORT_NONE rather than null when no column is chosen, and a disabled box still
     * reports its selected item.
     */
    public SortColumn getPrimSortColumn() {
    	return(SortColumn)primSortCB.getSelectedItem();
    }
    
    public SortColumn getSecondSortColumn() {
    	return (SortColumn)secondSortCB.getSelectedItem();
    }
    
    public SortColumn getTertSortColumn() {
    	return (SortColumn)tertSortCB.getSelectedItem();
    }
    
    public Direction getPrimDir() {
    	return (Direction)primDirCB.getSelectedItem();
    }
    
    public Direction getSecondDir() {
    	return (Direction)secondDirCB.getSelectedItem();
    }
    
    public Direction getTertDir() {
    	return (Direction)tertDirCB.getSelectedItem();
    }

}
