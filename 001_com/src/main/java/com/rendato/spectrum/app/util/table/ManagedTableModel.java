/*
 * Declares what a table model offers beyond AttributeTableModel so that a table config and the
 * user's named preferences can govern it. It covers switching, renaming, deleting, importing and
 * exporting named preferences; choosing, ordering and sizing the shown columns; sorting on several
 * columns; filtering by an expression; and paging. Columns are named in some methods and given by
 * source column index in others. Sort levels are reached by a separate sort position.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An attribute table model whose columns, sorting, filtering and pages follow the table config
 * and the user's named preferences.
 */
public interface ManagedTableModel extends AttributeTableModel {
    /**
     * The config whose column list backs getColumnNameMap and getHiddenColumnNameList.
     */
    public TableConfig getTableConfig();

    // Named preferences

    public String getCurrentPreferenceName();

    public void setCurrentPreference(String name);

    public void setCurrentPreferenceName(String newName);

    public void preparePreferencesForChange();

    /**
     * IllegalArgumentException is unchecked, so the compiler never makes a caller handle a refused
     * name; catch it explicitly where that matters.
     */
    public void deletePreference(String oldName) throws IllegalArgumentException;

    public void renamePreference(String oldName, String newName);

    public List getPreferenceNameList();

    public void importPreference(InputStream importStream) throws IOException, IllegalArgumentException;

    /**
     * Writes the preference named by preferenceName to the given stream; importPreference reads
     * from its stream, and both declare IOException, which callers must handle.
     */
    public void exportPreference(OutputStream exportStream, String preferenceName) throws IOException,
            IllegalArgumentException;

    public List getExportPreferenceNameList();

    public String getPreferenceFileName(String preferenceName);

    public String getPreferenceFileSuffix();

    public boolean isValidPreferenceName(String preferenceName);

    // Columns

    /**
     * @return the table config's column names, each to its index in the config
     */
    public Map<String, Integer> getColumnNameMap();

    /**
     * @return the names of the shown columns, in order
     */
    public List getColumnNameList();

    /**
     * @return the names of the config's columns not shown
     */
    public List getHiddenColumnNameList();

    public void setColumnList(List columnNameList);

    public void showHideColumns(Collection newColumnNames, Collection hideColumnNames);

    public void addColumn(String newColumnName);

    public void removeColumn(String columnName);

    public void swapSourceColumnIndices(int columnIndex, int newColumnIndex);

    public int getColumnWidthPreference(String columnName);

    public void setColumnWidthPreference(String columnName, int columnWidth);

    // Sorting

    public void setSortLimit(int newSortLimit);

    public void setPrimarySortColumn(String columnName);

    public void addSortColumn(int columnIndex, boolean isAscending);

    public void changeSortColumnDirection(int sourceColumnIndex, boolean isAscending);

    public void removeSortColumn(int sourceColumnIndex);

    /**
     * Sets three sort levels in one call, each a column name paired with its direction, in
     * primary, secondary, tertiary order.
     */
    public void setSortColumns(String primaryColumnName, boolean primaryIsAscending, String secondaryColumnName,
            boolean secondaryIsAscending, String tertiaryColumnName, boolean tertiaryIsAscending);

    /**
     * @return the sort position of the source column, or -1
     */
    public int getColumnSortIndex(int sourceColumnIndex);

    /**
     * Takes a sort position, as returned by getColumnSortIndex, not a source column index;
     * getSortColumnName does the same.
     */
    public boolean getIsAscending(int sortIndex);

    public int getSortSize();

    public String getSortColumnName(int sortIndex);

    // Filtering

    public void setFilter(ExpressionNode newFilter);

    /**
     * Declares the checked TypeException from the expression type package, so every caller must
     * catch or rethrow it.
     */
    public void setSimpleFilter(String columnName, String containedValue) throws TypeException;

    /**
     * Comparing this with getSourceRowCount tells how many source rows the filter leaves out.
     */
    public int getFilteredRowCount();

    public int getSourceRowCount();

    // Pages

    public boolean isPaginationEnabled();

    public int getCurrentPage();

    public void setCurrentPage(int newCurrentPage);

    public void searchForPage(String searchString);

    public String getPageSearchString();

    public int getCurrentPageFirstRowIndex();

    public int getCurrentPageLastRowIndex();

    public int getCurrentPageRowIndex(int rowIndex);

    public int getPageCount();

    public int getPageSize();

    /**
     * In TablePagePreference a page size of 0 or less means the table is not paged.
     */
    public TablePagePreference getPagePreference();

    public void setPageSize(int pageSize);
}
