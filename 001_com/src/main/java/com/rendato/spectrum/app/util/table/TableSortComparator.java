package com.rendato.spectrum.app.util.table;

import com.rendato.util.SpectrumCollator;

import java.util.Comparator;
import java.util.Iterator;

/**
 * This class is used to implement column sorting into an arbitrary table model.
 * <p>
 * Sort comparator to compare two different rows in a table using a given sort criteria. Receives each of the row
 * Numbers and looks up their values in the sorted table model.
 * 
 */
public class TableSortComparator implements Comparator {
    protected TableSortComparator() {
    }

    public TableSortComparator(final SortTableManager newSortedTableModel) {
        this(newSortedTableModel, null);
    }

    public TableSortComparator(final SortTableManager newSortedTableModel, TableSortPreference newSortPreference) {
        sortedTableModel = newSortedTableModel;
        sortPreference = newSortPreference;
    }

    /** Access the sort preference object that guides the order of table sorting. */
    public TableSortPreference getSortPreference() {
        return sortPreference;
    }

    /** Set the sort preference object. Sorting order will guided by this preference. */
    public void setSortPreference(TableSortPreference newSortPreference) {
        sortPreference = newSortPreference;
    }

    // Use the internal compareTo if exists otherwise do the casts
    protected int compareValues(final Object leftValue, final Object rightValue, final TableSortColumn sortColumn) {
        int f = -1;
        // Strings compare case-insensitively through SpectrumCollator. Other Comparables use their
        // own compareTo, which may throw ClassCastException for mixed types. Anything else
        // compares by toString().
        if (leftValue instanceof String && rightValue instanceof String) {
            // use a Collator to guarantee a proper alphabetic sort for localized apps
            f = SpectrumCollator.compareToIgnoreCase((String) leftValue, (String) rightValue);
        } else if (leftValue instanceof Comparable && rightValue instanceof Comparable) {
            f = ((Comparable) leftValue).compareTo(rightValue);
        } else if (leftValue instanceof Boolean && rightValue instanceof Boolean) {
            // Boolean objects are treated as having true > false
            Boolean left = (Boolean) leftValue;
            Boolean right = (Boolean) rightValue;
            f = (left.equals(right) ? 0 : left.booleanValue() ? 1 : -1);
        } else {
            f = String.CASE_INSENSITIVE_ORDER.compare(leftValue.toString(), rightValue.toString());
            f = SpectrumCollator.compareToIgnoreCase(leftValue.toString(), rightValue.toString());
        }
        return f;
    }

    protected Object getTableValue(Object source, final int sourceColumnIndex) {
        // The objects being sorted are row numbers (any Number), not row data. Their values come
        // from the source model through getValueAtSource.
        final int rowIndex = ((Number) source).intValue();
        return sortedTableModel.getValueAtSource(rowIndex, sourceColumnIndex);
    }

    @Override
    public int compare(Object leftObject, Object rightObject) {
        // With no sort preference every pair compares as 0.
        int f = 0;
        if (sortPreference != null) {
            Iterator<TableSortColumn> i = sortPreference.iterator();
            // Columns are applied in preference order, and a later column is consulted only while
            // all earlier ones tie.
            while (f == 0 && i.hasNext()) {
                final TableSortColumn currentSortColumn = i.next();
                Object leftValue = null;
                Object rightValue = null;
                // If a lookup fails, the error is printed and any value not yet fetched stays
                // null, so it sorts as a null.
                try {
                    final int sourceColumnIndex = currentSortColumn.getSourceColumnIndex();
                    leftValue = getTableValue(leftObject, sourceColumnIndex);
                    rightValue = getTableValue(rightObject, sourceColumnIndex);
                } catch (Exception bad_comp_e) {
                    System.err.println("TableSortComparator caught " + bad_comp_e);
                }

                boolean bDoCompare = true;
                // values found in the column's fixed strings sort by that order, ahead of all others
                if (currentSortColumn.usesFixedIndex()) {
                    int leftInx = currentSortColumn.getFixedIndex(leftValue);
                    int rightInx = currentSortColumn.getFixedIndex(rightValue);
                    // Values in the fixed list sort ahead of all others, and two fixed values sort
                    // by list position. This branch skips the descending flip, so fixed values
                    // stay first either way. With fixed {"high","low"}, "low" vs "x" gives -1, and
                    // "high" vs "low" gives -1.
                    if (leftInx >= 0 || rightInx >= 0) {
                        if (leftInx >= 0 && rightInx >= 0)
                            f = (leftInx == rightInx) ? 0 : ((leftInx < rightInx) ? -1 : 1);
                        else
                            f = (leftInx >= 0) ? -1 : 1;
                        bDoCompare = false;
                    }
                }
                if (bDoCompare) {
                    // In ascending order null sorts before any non-null value, and two nulls tie.
                    if (leftValue == null) {
                        if (rightValue != null) {
                            f = -1;
                        }
                    } else if (rightValue == null) {
                        f = 1;
                    } else {
                        f = compareValues(leftValue, rightValue, currentSortColumn);
                    }
                    // reverse the order if descending
                    if (!currentSortColumn.isAscending()) { f = -f; }
                }
            }
        }
        return f;
    }

    // pointer back to the table to resolve virtual pointers to cell information
    private SortTableManager sortedTableModel;

    protected TableSortPreference sortPreference;
}
