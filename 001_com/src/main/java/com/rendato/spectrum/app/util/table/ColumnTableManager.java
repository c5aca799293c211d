/*
 * Presents a sorted, filtered source table through a column preference: each shown column maps to
 * a source column, which is the column's index in the table config, and the column, sort and page
 * preferences decide what is visible. Every change to shown or sorted columns goes through
 * addSourceAttributes, so the source model is asked for the attributes those columns need before
 * the table is re-sorted or rebuilt. Paging sits on top of the sorted, filtered row order.
 * getRowCount, getSourceRowIndex and getRowIndexFromSource all shift by the current page's first
 * filtered row, so row indexes seen by callers are page-relative. Structure-changing edits update
 * the last-modified time and then fire a structure-changed event.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.config.FieldConfig;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sorted and filtered table model showing the columns of a table config that a column
 * preference selects, in the preference's order, optionally split into pages. The source model's
 * columns are the config's columns (e.g. a ComputedTableModel built from the same config).
 */
public class ColumnTableManager extends SortTableManager {
    private static final long serialVersionUID = 1L;

    /**
     * Source of the column list, the name-to-index map, the default preferences and the attribute
     * IDs each column needs.
     */
    protected TableConfig tableConfig;

    /**
     * Config column name to config column (source column) index.
     */
    protected Map<String, Integer> columnNameMap;

    /**
     * Shown columns in display order, each with its source column index and an optional width.
     * reconfigureTable and tablePreferenceChanged replace it with a copy, while
     * swapSourceColumnIndices and setColumnWidthPreference edit it in place.
     */
    protected TableColumnPreference columnPreference;

    protected TablePagePreference pagePreference;

    /**
     * Zero-based page. It may point past the last page after filtering shrinks the rows, which is
     * why getCurrentPage clamps it on read.
     */
    private int currentPage;

    /**
     * Never null: searchForPage stores "" for a null search.
     */
    private String pageSearchString = "";

    public ColumnTableManager(AttributeTableModel newSourceTableModel, TableConfig newTableConfig,
            TableModelRenderContext newRenderContext) {
        super(newSourceTableModel, newRenderContext);
        tableConfig = newTableConfig;
        columnNameMap = tableConfig.getColumnNameMap();
        columnPreference = getDefaultColumnPreference();
        TableSortPreference defaultSortPreference = tableConfig.getDefaultSortPreference();
        if (defaultSortPreference != null) {
            // The comparator keeps its own reference to the sort preference, so it has to be told
            // whenever sortPreference is replaced.
            sortPreference = defaultSortPreference;
            sortComparator.setSortPreference(sortPreference);
        }
        pagePreference = tableConfig.getDefaultPagePreference();
        if (pagePreference == null) {
            pagePreference = new TablePagePreference();
        }
        // Must run after columnPreference and sortPreference are set, because addSourceAttributes
        // reads both.
        initSourceAttributes();
        init();
    }

    public TableConfig getTableConfig() {
        return tableConfig;
    }

    //
    // Source attributes
    //

    /**
     * The constructor's hook: asks the source model for the attributes of the shown and sorted
     * columns (a subclass may put this off until its preference is known).
     */
    protected void initSourceAttributes() {
        addSourceAttributes();
    }

    /**
     * Asks the source model for the attributes of the shown and sorted columns.
     */
    private void addSourceAttributes() {
        if (sourceTableModel == null) {
            return;
        }
        // The set merges attributes of shown and sorted columns. A column that is both shown and
        // sorted, or attributes shared between columns, are requested only once.
        Set<Integer> attrSet = new HashSet<Integer>(tableConfig.getAttributeList(columnPreference));
        for (int sortIndex = 0; sortIndex < sortPreference.getSortSize(); sortIndex++) {
            attrSet.addAll(tableConfig.getAttributeList(sortPreference.getSortColumnName(sortIndex)));
        }
        // With no attributes at all, the source model is not called.
        if (!attrSet.isEmpty()) {
            sourceTableModel.addAttributes(new ArrayList<Integer>(attrSet));
        }
    }

    //
    // Columns
    //

    @Override
    public int getColumnCount() {
        return columnPreference.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnPreference.getColumnName(columnIndex);
    }

    @Override
    public int findColumn(String columnName) {
        return columnPreference.findColumn(columnName);
    }

    @Override
    protected int getSourceColumnIndex(int columnIndex) {
        return columnPreference.getSourceColumnIndex(columnIndex);
    }

    @Override
    protected int getSourceColumnIndex(String columnName) {
        // Looks the name up in the config, whether or not the column is shown. The int overload,
        // by contrast, only maps shown positions.
        Integer sourceColumnIndex = columnNameMap.get(columnName);
        return sourceColumnIndex != null ? sourceColumnIndex.intValue() : -1;
    }

    @Override
    protected int getColumnIndexFromSource(int sourceColumnIndex) {
        // Linear scan that returns the first shown position using the source column, or -1 when
        // that column is hidden.
        for (int columnIndex = 0; columnIndex < columnPreference.getColumnCount(); columnIndex++) {
            if (columnPreference.getSourceColumnIndex(columnIndex) == sourceColumnIndex) {
                return columnIndex;
            }
        }
        return -1;
    }

    public Map<String, Integer> getColumnNameMap() {
        return columnNameMap;
    }

    public List getColumnNameList() {
        return columnPreference.getColumnList();
    }

    public List getHiddenColumnNameList() {
        // Keeps config order, and lists every config column the preference does not show.
        List<String> hiddenColumnNames = new ArrayList<String>();
        for (Iterator iter = tableConfig.getColumnList().iterator(); iter.hasNext();) {
            String columnName = ((ColumnConfig) iter.next()).getName();
            if (columnPreference.findColumn(columnName) < 0) {
                hiddenColumnNames.add(columnName);
            }
        }
        return hiddenColumnNames;
    }

    public TableColumnPreference getColumnPreference() {
        return columnPreference;
    }

    /**
     * The config's default columns, or all its columns when it has no default.
     */
    public TableColumnPreference getDefaultColumnPreference() {
        TableColumnPreference defaultPreference = tableConfig.getDefaultColumnPreference();
        // Without a config default, every config column is shown at its own config index, so shown
        // index and source index start out equal.
        if (defaultPreference == null) {
            defaultPreference = new TableColumnPreference();
            List columnList = tableConfig.getColumnList();
            for (int columnIndex = 0; columnIndex < columnList.size(); columnIndex++) {
                defaultPreference.addColumn(((ColumnConfig) columnList.get(columnIndex)).getName(), columnIndex);
            }
        }
        return defaultPreference;
    }

    /**
     * Shows the columns of the new preference, keeping the chosen widths, and asks the source
     * for their attributes.
     */
    public void reconfigureTable(TableColumnPreference newColumnPreference) {
        // Works on a copy so the caller's preference is not changed. The copy's columns are reset
        // against this config's name map.
        TableColumnPreference newPreference = new TableColumnPreference(newColumnPreference);
        newPreference.resetColumnList(columnNameMap);
        Map oldWidths = columnPreference != null ? columnPreference.getColumnWidthMap() : null;
        // Merges the widths: the new preference's widths are put over the old ones, so a width
        // only the old preference chose survives. For example, old {A:80, B:120} and new {B:60}
        // give {A:80, B:60}.
        if (oldWidths != null) {
            Map newWidths = newPreference.getColumnWidthMap();
            oldWidths.putAll(newWidths);
            newPreference.setColumnWidths(oldWidths);
        }
        columnPreference = newPreference;
        // The new columns' attributes are requested before listeners hear of the structure change.
        addSourceAttributes();
        updateLastModified();
        TableModelEventHelper.fireTableStructureChanged(this);
    }

    public void setColumnList(List columnNameList) {
        reconfigureTable(new TableColumnPreference(columnNameList));
    }

    public void showHideColumns(Collection newColumnNames, Collection hideColumnNames) {
        TableColumnPreference newPreference = new TableColumnPreference(columnPreference);
        // Hides are applied before shows, so a name in both collections ends up shown, added after
        // the remaining columns.
        if (hideColumnNames != null) {
            for (Iterator iter = hideColumnNames.iterator(); iter.hasNext();) {
                int columnIndex = newPreference.findColumn((String) iter.next());
                if (columnIndex >= 0) {
                    newPreference.removeColumn(columnIndex);
                }
            }
        }
        if (newColumnNames != null) {
            for (Iterator iter = newColumnNames.iterator(); iter.hasNext();) {
                String columnName = (String) iter.next();
                newPreference.addColumn(columnName, getSourceColumnIndex(columnName));
            }
        }
        reconfigureTable(newPreference);
    }

    public void addColumn(String newColumnName) {
        showHideColumns(java.util.Collections.singletonList(newColumnName), null);
    }

    public void removeColumn(String columnName) {
        showHideColumns(null, java.util.Collections.singletonList(columnName));
    }

    /**
     * Moves the shown column at columnIndex to newColumnIndex and back, i.e. swaps the two.
     */
    public void swapSourceColumnIndices(int columnIndex, int newColumnIndex) {
        // The set of shown columns is unchanged, so no new attributes are requested; only the
        // order changes and a structure event is fired.
        columnPreference.swapColumns(columnIndex, newColumnIndex);
        updateLastModified();
        TableModelEventHelper.fireTableStructureChanged(this);
    }

    /**
     * @return the width chosen for the column, else the config's default width for it, or -1
     */
    public int getColumnWidthPreference(String columnName) {
        int width = columnPreference.getColumnWidth(columnName);
        // A negative width means none was chosen, so the config's default width for the column is
        // used. A name not in the config stays at the chosen value, normally -1.
        if (width < 0) {
            Integer sourceColumnIndex = columnNameMap.get(columnName);
            if (sourceColumnIndex != null) {
                width = ((ColumnConfig) tableConfig.getColumnList().get(sourceColumnIndex.intValue()))
                        .getDefaultColumnWidth();
            }
        }
        return width;
    }

    public void setColumnWidthPreference(String columnName, int columnWidth) {
        columnPreference.setColumnWidth(columnName, columnWidth);
    }

    /**
     * Shows the config's default columns again.
     */
    public void privilegeChanged(FieldConfig fieldConfig) {
        // Resets the shown columns to the config default. Widths chosen earlier still survive
        // through reconfigureTable's width merge.
        reconfigureTable(getDefaultColumnPreference());
    }

    //
    // Sorting
    //

    public int getSortLimit() {
        return sortPreference.getSortLimit();
    }

    public void setSortLimit(int newSortLimit) {
        sortPreference.setSortLimit(newSortLimit);
        resortAndFire();
    }

    public void setPrimarySortColumn(String columnName) {
        int sourceColumnIndex = getSourceColumnIndex(columnName);
        // A name not in the config is ignored, with no re-sort and no event.
        if (sourceColumnIndex >= 0) {
            sortPreference.setPrimarySortColumn(columnName, sourceColumnIndex);
            addSourceAttributes();
            resortAndFire();
        }
    }

    /**
     * Adds the shown column at columnIndex as the next sort column.
     */
    public void addSortColumn(int columnIndex, boolean isAscending) {
        // Translates the shown position into the column name and source index that the sort
        // preference stores.
        sortPreference.addSortColumn(getColumnName(columnIndex), getSourceColumnIndex(columnIndex), isAscending);
        addSourceAttributes();
        resortAndFire();
    }

    public void changeSortColumnDirection(int sourceColumnIndex, boolean isAscending) {
        sortPreference.changeSortColumnDirection(sourceColumnIndex, isAscending);
        resortAndFire();
    }

    public void removeSortColumn(int sourceColumnIndex) {
        sortPreference.removeSortColumn(sourceColumnIndex);
        resortAndFire();
    }

    public void setSortColumns(String primaryColumnName, boolean primaryIsAscending, String secondaryColumnName,
            boolean secondaryIsAscending, String tertiaryColumnName, boolean tertiaryIsAscending) {
        setNormalizedSortColumns(primaryColumnName, primaryIsAscending, secondaryColumnName, secondaryIsAscending,
                tertiaryColumnName, tertiaryIsAscending);
    }

    /**
     * Sorts by up to three columns; null names and names not in the config are left out.
     */
    protected void setNormalizedSortColumns(String primaryColumnName, boolean primaryIsAscending,
            String secondaryColumnName, boolean secondaryIsAscending, String tertiaryColumnName,
            boolean tertiaryIsAscending) {
        // Rebuilds the sort from scratch. For example, ("Price", true, null, false, "Bogus",
        // false) with Bogus not in the config leaves a sort on Price only.
        sortPreference.clear();
        String[] names = { primaryColumnName, secondaryColumnName, tertiaryColumnName };
        boolean[] ascending = { primaryIsAscending, secondaryIsAscending, tertiaryIsAscending };
        for (int i = 0; i < names.length; i++) {
            int sourceColumnIndex = names[i] != null ? getSourceColumnIndex(names[i]) : -1;
            if (sourceColumnIndex >= 0) {
                sortPreference.addSortColumn(names[i], sourceColumnIndex, ascending[i]);
            }
        }
        // Sorted columns need their attributes in the source model before resorting compares their
        // values.
        addSourceAttributes();
        resortAndFire();
    }

    public int getColumnSortIndex(int sourceColumnIndex) {
        return sortPreference.getColumnSortIndex(sourceColumnIndex);
    }

    public boolean getIsAscending(int sortIndex) {
        return sortPreference.getIsAscending(sortIndex);
    }

    public int getSortSize() {
        return sortPreference.getSortSize();
    }

    public String getSortColumnName(int sortIndex) {
        return sortPreference.getSortColumnName(sortIndex);
    }

    //
    // Preferences
    //

    /**
     * Applies the column, sort, page and filter preferences together.
     */
    @Override
    public void tablePreferenceChanged(TablePreference newPreference) {
        TableColumnPreference newColumnPreference = newPreference.getColumnPreference();
        // Each part of the preference is replaced only when the new preference supplies it;
        // missing parts keep their current values.
        if (newColumnPreference != null) {
            columnPreference = new TableColumnPreference(newColumnPreference);
            columnPreference.resetColumnList(columnNameMap);
        }
        if (newPreference.getSortPreference() != null) {
            sortPreference = new TableSortPreference(newPreference.getSortPreference());
            sortPreference.resetColumnList(columnNameMap);
            sortComparator.setSortPreference(sortPreference);
        }
        if (newPreference.getPagePreference() != null) {
            pagePreference = (TablePagePreference) newPreference.getPagePreference().clone();
        }
        // Always returns to the first page, because the row set may change.
        currentPage = 0;
        addSourceAttributes();
        // With a filter preference, the super class applies it. Otherwise the rows are rebuilt
        // directly.
        if (newPreference.getFilterPreference() != null) {
            super.tablePreferenceChanged(newPreference);
        } else {
            initTableRows();
        }
        TableModelEventHelper.fireTableStructureChanged(this);
    }

    //
    // Filtering
    //

    /**
     * A filter matching the rows whose shown column (every filterable shown column for index -1)
     * contains the value as text; an empty value means no filter.
     */
    @Override
    public ExpressionNode createSimpleFilter(String columnName, int columnIndex, String containedValue)
            throws TypeException {
        // An empty or null value yields a null filter, meaning no filtering.
        if (containedValue == null || containedValue.length() == 0) {
            return null;
        }
        return TableFilterHelper.createSimpleFilter(columnName, columnIndex, containedValue,
                new TableModelParseContext(), columnPreference, tableConfig.getColumnList());
    }

    //
    // Pages
    //

    public TablePagePreference getPagePreference() {
        return pagePreference;
    }

    public boolean isPaginationEnabled() {
        return pagePreference.isPaginationEnabled();
    }

    public int getPageSize() {
        return pagePreference.getPageSize();
    }

    public void setPageSize(int pageSize) {
        // Only an actual change of size resets to the first page and fires an event.
        if (pageSize != pagePreference.getPageSize()) {
            pagePreference.setPageSize(pageSize);
            currentPage = 0;
            updateLastModified();
            TableModelEventHelper.fireTableDataChanged(this);
        }
    }

    @Override
    protected boolean isRowOrderMapped() {
        // Reports a mapped row order whenever paging is on, even when sorting and filtering alone
        // would not.
        return super.isRowOrderMapped() || isPaginationEnabled();
    }

    public int getPageCount() {
        int rowCount = getFilteredRowCount();
        // Ceiling division: 25 rows with page size 10 give (25 + 9) / 10 = 3 pages. With paging
        // off or no rows the count is 1, so page 0 always exists.
        return isPaginationEnabled() && rowCount > 0 ? (rowCount + getPageSize() - 1) / getPageSize() : 1;
    }

    public int getCurrentPage() {
        // Clamps a stale page. If currentPage is 4 but only 12 rows remain with size 10, there are
        // 2 pages and page 1 is returned.
        return Math.min(currentPage, getPageCount() - 1);
    }

    public void setCurrentPage(int newCurrentPage) {
        // Clamps to [0, pageCount - 1] and fires only on change. Unlike setPageSize, it does not
        // update the last-modified time.
        int page = Math.max(0, Math.min(newCurrentPage, getPageCount() - 1));
        if (page != currentPage) {
            currentPage = page;
            TableModelEventHelper.fireTableDataChanged(this);
        }
    }

    public int getCurrentPageFirstRowIndex() {
        return isPaginationEnabled() ? getCurrentPage() * getPageSize() : 0;
    }

    public int getCurrentPageLastRowIndex() {
        int filteredRowCount = getFilteredRowCount();
        // Exclusive end, capped at the row count, minus one. On page 2 with size 10 and 25 rows:
        // first 20, min(30, 25) - 1 = 24. With no rows the result is -1, making the row count 0.
        return isPaginationEnabled() ? Math.min(getCurrentPageFirstRowIndex() + getPageSize(), filteredRowCount) - 1
                : filteredRowCount - 1;
    }

    @Override
    public int getCurrentPageRowIndex(int rowIndex) {
        // Turns a filtered, sorted row index into an index within the current page.
        return rowIndex - getCurrentPageFirstRowIndex();
    }

    /**
     * Goes to the first page holding a row one of whose shown columns contains the text.
     */
    public void searchForPage(String searchString) {
        pageSearchString = searchString != null ? searchString : "";
        if (!isPaginationEnabled() || pageSearchString.length() == 0) {
            return;
        }
        // Case-insensitive match on the toString of shown columns only; hidden columns are not
        // searched.
        String search = pageSearchString.toLowerCase();
        int filteredRowCount = getFilteredRowCount();
        for (int sortedRowIndex = 0; sortedRowIndex < filteredRowCount; sortedRowIndex++) {
            // Calls super directly because this class's override adds the current page's offset,
            // while the search walks every filtered row from the start.
            int sourceRowIndex = super.getSourceRowIndex(sortedRowIndex);
            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
                Object value = getValueAtSource(sourceRowIndex, getSourceColumnIndex(columnIndex));
                if (value != null && value.toString().toLowerCase().indexOf(search) >= 0) {
                    // For example, a first match at sorted row 23 with page size 10 goes to page
                    // 2. With no match the page stays unchanged.
                    setCurrentPage(sortedRowIndex / getPageSize());
                    return;
                }
            }
        }
    }

    public String getPageSearchString() {
        return pageSearchString;
    }

    @Override
    public int getRowCount() {
        // Number of rows on the current page, for example 24 - 20 + 1 = 5 on the last page of 25
        // rows.
        return isPaginationEnabled() ? getCurrentPageLastRowIndex() - getCurrentPageFirstRowIndex() + 1
                : super.getRowCount();
    }

    @Override
    public int getSourceRowIndex(int rowIndex) {
        // rowIndex is page-relative, so the page's first row index is added before mapping through
        // the sort and filter.
        return super.getSourceRowIndex(rowIndex + getCurrentPageFirstRowIndex());
    }

    @Override
    protected int getRowIndexFromSource(int sourceRowIndex) {
        int rowIndex = super.getRowIndexFromSource(sourceRowIndex);
        if (rowIndex >= 0 && isPaginationEnabled()) {
            // Makes the index page-relative and returns -1 for rows on other pages, so callers
            // treat them as not visible.
            rowIndex -= getCurrentPageFirstRowIndex();
            if (rowIndex < 0 || rowIndex >= getRowCount()) {
                rowIndex = -1;
            }
        }
        return rowIndex;
    }
}
