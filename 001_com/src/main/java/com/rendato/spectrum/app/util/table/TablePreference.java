/*
 * Holds a table's column, filter, sort and page preferences together, set once by the constructor
 * and then only read, since no field has a setter.
 */
package com.rendato.spectrum.app.util.table;

/**
 * The column, filter, sort and page preferences of a table together.
 */
public class TablePreference {
    private TableColumnPreference columnPreference;

    private TableFilterPreference filterPreference;

    private TableSortPreference sortPreference;

    private TablePagePreference pagePreference;

    public TablePreference(TableColumnPreference newColumnPreference, TableFilterPreference newFilterPreference,
            TableSortPreference newSortPreference, TablePagePreference newPagePreference) {
        // Each part is kept as the reference given, with no copy or null check, so changes to a
        // passed preference show through here and a getter may return null.
        columnPreference = newColumnPreference;
        filterPreference = newFilterPreference;
        sortPreference = newSortPreference;
        pagePreference = newPagePreference;
    }

    public TableColumnPreference getColumnPreference() {
        return columnPreference;
    }

    public TableFilterPreference getFilterPreference() {
        return filterPreference;
    }

    public TableSortPreference getSortPreference() {
        return sortPreference;
    }

    public TablePagePreference getPagePreference() {
        return pagePreference;
    }
}
