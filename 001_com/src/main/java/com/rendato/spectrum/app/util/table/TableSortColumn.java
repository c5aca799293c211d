package com.rendato.spectrum.app.util.table;

import java.util.Hashtable;

/**
 * A small class describing the sort criteria for a single column.
 * 
 */
public class TableSortColumn {
    /**
     * Rejects a null column name and a negative source index. The fixed strings are cloned, so
     * later changes to the caller's array do not alter the sort order.
     */
    public TableSortColumn(String newColumnName, int newSourceColumnIndex, boolean newIsAscending,
            String[] newFixedStrings) {
        columnName = newColumnName;
        if (columnName == null) {
            throw new IllegalArgumentException(TableSortColumn.class.getName() + "NULL_COLUMN_NAME");
        }
        sourceColumnIndex = newSourceColumnIndex;
        if (sourceColumnIndex < 0) {
            throw new IllegalArgumentException(TableSortColumn.class.getName() + "BAD_COLUMN_INDEX "
                    + columnName + " " + sourceColumnIndex);
        }
        isAscending = newIsAscending;
        fixedStrings = (null == newFixedStrings) ? null : newFixedStrings.clone();
        if (null != fixedStrings) {
            // Maps each fixed string to its position. For a duplicate, the later position wins
            // because put overwrites, so {"a","b","a"} gives a to 2.
            m_fixedLookup = new Hashtable<String,Integer>();
            for (int i = 0; i < fixedStrings.length; i++) {
                m_fixedLookup.put(fixedStrings[i], i);
            }
        }
    }

    @Override
    public Object clone() {
        // Rebuilds through the constructor, so the copy gets its own array and lookup table and
        // passes the same checks.
        return new TableSortColumn(columnName, sourceColumnIndex, isAscending, fixedStrings);
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String newColumnName) {
        columnName = newColumnName;
    }

    public int getSourceColumnIndex() {
        return sourceColumnIndex;
    }

    public void setSourceColumnIndex(int newSourceColumnIndex) {
        sourceColumnIndex = newSourceColumnIndex;
    }

    public boolean isAscending() {
        return isAscending;
    }

    public void setIsAscending(boolean newIsAscending) {
        isAscending = newIsAscending;
    }

    public boolean usesFixedIndex() {
        return (null != m_fixedLookup);
    }

    public int getFixedIndex(Object obj) {
        if ((null == fixedStrings) || (null == obj)) {
            // without fixed strings or without an object there is no fixed index
            return -1;
        } else {
            // Values are matched by their toString(), so Integer 5 matches the fixed string "5". A
            // value not in the list gives -1.
            Integer index = m_fixedLookup.get(obj.toString());
            return (null == index) ? -1 : index.intValue();
        }
    }

    @Override
    public String toString() {
        return columnName + "@" + sourceColumnIndex + "@" + (isAscending ? "ASCENDING" : "DESCENDING");
    }

    private String columnName;      // The name for the column that this object represents
    private int sourceColumnIndex;  // The index into the table model for this column for sorted tables
    private boolean isAscending;    // If true then the sort order is ascending for this column
    private String[] fixedStrings;  // If non-null, then this column is sorted by the fixed order of these values.
    private Hashtable<String,Integer> m_fixedLookup = null;
}
