/*
 * Narrows the filter-and-sort tree table to the columns named in a TableColumnPreference and maps
 * each shown table column to a source column of the table config by index. Every change to the
 * shown columns goes through reconfigureTable, which resets the new preference against the
 * config's name map, carries over earlier widths, asks the tree again for the attributes it must
 * load, and fires a structure change. Sort edits change the inherited sortPreference, ask for
 * attributes when a column joins the sort, and sort again.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TablePreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filter-and-sort tree table whose shown columns, their order and widths follow a column
 * preference, with the column and sort editing of a managed table. Table columns are the columns
 * of the preference; source columns are the columns of the table config.
 */
public class ColumnTreeTableModel extends FilterAndSortTreeTableModel
{
    private static final long serialVersionUID = 1L;

    /**
     * Column name to source column index, taken from the table config; null until this constructor
     * sets it.
     */
    protected Map<String, Integer> columnNameMap;

    /**
     * The shown columns in order, with their source column indices and widths; null until this
     * constructor sets it.
     */
    protected TableColumnPreference columnPreference;

    public ColumnTreeTableModel(MappedTreeModel sourceTreeModel, TableConfig tableConfig,
                                ObjRowListRenderContext renderContext)
        throws RenderException
    {
        super(sourceTreeModel, tableConfig, renderContext);
        // The name map and the column preference must both be set before initSourceAttributes,
        // which reads the preference.
        columnNameMap = tableConfig.getColumnNameMap();
        columnPreference = getDefaultColumnPreference();
        initSourceAttributes();
    }

    /**
     * Asks the tree for the attributes that the shown columns and the sort columns read.
     */
    protected void initSourceAttributes()
    {
        // A set, so an attribute read by several columns is asked for once.
        Set<Integer> attrSet = new HashSet<Integer>(tableConfig.getAttributeList(columnPreference));
        // Sort columns are added because sorting renders their values even when they are hidden;
        // showing A and B while sorting by C asks for the attributes of A, B and C.
        for (int sortIndex = 0; sortIndex < sortPreference.getSortSize(); sortIndex++)
        {
            attrSet.addAll(tableConfig.getAttributeList(sortPreference.getSortColumnName(sortIndex)));
        }
        // With no columns and no sort there is nothing to ask the tree for.
        if (!attrSet.isEmpty())
        {
            addAttributes(new ArrayList<Integer>(attrSet));
        }
    }

    //==========================================================================
    // Columns

    public int getColumnCount()
    {
        // The null checks cover any call made from the superclass constructor, which sorts before
        // this class has set its preference.
        return (columnPreference != null) ? columnPreference.getColumnCount() : super.getColumnCount();
    }

    public String getColumnName(int columnIndex)
    {
        return (columnPreference != null) ? columnPreference.getColumnName(columnIndex) : super.getColumnName(columnIndex);
    }

    public int findColumn(String columnName)
    {
        return (columnPreference != null) ? columnPreference.findColumn(columnName) : super.findColumn(columnName);
    }

    public int getSourceColumnIndex(int columnIndex)
    {
        // Without a preference, table and source columns are the same.
        return (columnPreference != null) ? columnPreference.getSourceColumnIndex(columnIndex) : columnIndex;
    }

    public int getSourceColumnIndex(String columnName)
    {
        // Falls back to the config's map for calls made before the constructor has set the field.
        Map<String, Integer> map = (columnNameMap != null) ? columnNameMap : tableConfig.getColumnNameMap();
        Integer sourceColumnIndex = map.get(columnName);
        // Callers treat -1 as an unknown name and skip it.
        return (sourceColumnIndex != null) ? sourceColumnIndex.intValue() : -1;
    }

    public int getColumnIndexFromSource(int sourceColumnIndex)
    {
        // A linear search over the shown columns: if the preference shows source columns 4 then 0,
        // source 0 gives table column 1, and a hidden source column gives -1.
        for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++)
        {
            if (getSourceColumnIndex(columnIndex) == sourceColumnIndex)
                return columnIndex;
        }
        return -1;
    }

    public Map<String, Integer> getColumnNameMap()
    {
        return columnNameMap;
    }

    public List getColumnNameList()
    {
        return columnPreference.getColumnList();
    }

    public List getHiddenColumnNameList()
    {
        List<String> hidden = new ArrayList<String>();
        // The config's columns that the preference does not show, in config order.
        for (Iterator iter = tableConfig.getColumnList().iterator(); iter.hasNext();)
        {
            String columnName = ((ColumnConfig) iter.next()).getName();
            if (columnPreference.findColumn(columnName) < 0)
                hidden.add(columnName);
        }
        return hidden;
    }

    public TableColumnPreference getColumnPreference()
    {
        return columnPreference;
    }

    /**
     * The table config's column preference, or all its columns in config order.
     */
    public TableColumnPreference getDefaultColumnPreference()
    {
        TableColumnPreference defaultPreference = tableConfig.getDefaultColumnPreference();
        if (defaultPreference != null)
        {
            // The config's preference is not used as it stands; the new one is resolved against
            // the config's name map.
            defaultPreference = new TableColumnPreference(defaultPreference);
            defaultPreference.resetColumnList(tableConfig.getColumnNameMap());
        }
        else
        {
            // Without a configured preference, each config column is shown in config order, with
            // its position as its source index.
            defaultPreference = new TableColumnPreference();
            List columnList = tableConfig.getColumnList();
            for (int i = 0; i < columnList.size(); i++)
                defaultPreference.addColumn(((ColumnConfig) columnList.get(i)).getName(), i);
        }
        return defaultPreference;
    }

    /**
     * Shows the columns of the preference; widths it does not name are kept.
     */
    protected void reconfigureTable(TableColumnPreference newColumnPreference)
    {
        TableColumnPreference newPreference = new TableColumnPreference(newColumnPreference);
        // Resolves the new preference against the column name map.
        newPreference.resetColumnList(columnNameMap);
        if (columnPreference != null)
        {
            // Old widths go in first and the new preference's widths overwrite them, so old {A:80,
            // B:120} with new {B:150} gives {A:80, B:150}; a column hidden and shown again keeps
            // its width.
            Map widths = columnPreference.getColumnWidthMap();
            widths.putAll(newPreference.getColumnWidthMap());
            newPreference.setColumnWidths(widths);
        }
        columnPreference = newPreference;
        // The attributes of newly shown columns are asked for before views are told that the
        // structure changed.
        initSourceAttributes();
        updateLastModified();
        fireTableStructureChanged();
    }

    public void setColumnList(List columnNameList)
    {
        reconfigureTable(new TableColumnPreference(columnNameList));
    }

    public void showHideColumns(Collection newColumnNames, Collection hideColumnNames)
    {
        // Edits a new preference, so the current one stays in place until reconfigureTable swaps
        // it.
        TableColumnPreference newPreference = new TableColumnPreference(columnPreference);
        // Hiding runs before showing, so a name in both collections is removed and then added
        // again.
        if (hideColumnNames != null)
        {
            for (Iterator iter = hideColumnNames.iterator(); iter.hasNext();)
            {
                int columnIndex = newPreference.findColumn((String) iter.next());
                if (columnIndex >= 0)
                    newPreference.removeColumn(columnIndex);
            }
        }
        if (newColumnNames != null)
        {
            for (Iterator iter = newColumnNames.iterator(); iter.hasNext();)
            {
                String columnName = (String) iter.next();
                newPreference.addColumn(columnName, getSourceColumnIndex(columnName));
            }
        }
        reconfigureTable(newPreference);
    }

    public void addColumn(String newColumnName)
    {
        showHideColumns(Collections.singletonList(newColumnName), null);
    }

    public void removeColumn(String columnName)
    {
        showHideColumns(null, Collections.singletonList(columnName));
    }

    public void swapSourceColumnIndices(int columnIndex, int newColumnIndex)
    {
        // The same columns stay shown, so no attributes need to be asked for; only the order
        // changes.
        columnPreference.swapColumns(columnIndex, newColumnIndex);
        updateLastModified();
        fireTableStructureChanged();
    }

    /**
     * The preferred width, or the column config's default width when the preference has none.
     */
    public int getColumnWidthPreference(String columnName)
    {
        int width = columnPreference.getColumnWidth(columnName);
        // A negative width means the preference has none for that column.
        if (width < 0)
        {
            // An unknown name keeps the negative width.
            int sourceColumnIndex = getSourceColumnIndex(columnName);
            if (sourceColumnIndex >= 0)
                width = ((ColumnConfig) tableConfig.getColumnList().get(sourceColumnIndex)).getDefaultColumnWidth();
        }
        return width;
    }

    public void setColumnWidthPreference(String columnName, int columnWidth)
    {
        // No event is fired; views read the width when they next ask for it.
        columnPreference.setColumnWidth(columnName, columnWidth);
    }

    //==========================================================================
    // Sorting

    public int getSortLimit()
    {
        return sortPreference.getSortLimit();
    }

    public void setSortLimit(int newSortLimit)
    {
        sortPreference.setSortLimit(newSortLimit);
        // Sorts again so the new limit takes effect at once.
        sortTree();
    }

    public void setPrimarySortColumn(String columnName)
    {
        int sourceColumnIndex = getSourceColumnIndex(columnName);
        // An unknown column name changes nothing.
        if (sourceColumnIndex >= 0)
        {
            sortPreference.setPrimarySortColumn(columnName, sourceColumnIndex);
            // The new sort column may be hidden, so its attributes may not have been asked for
            // yet.
            initSourceAttributes();
            sortTree();
        }
    }

    public void addSortColumn(int columnIndex, boolean isAscending)
    {
        // The table column index is turned into a name and a source index here, because the sort
        // preference is kept by source column.
        sortPreference.addSortColumn(getColumnName(columnIndex), getSourceColumnIndex(columnIndex), isAscending);
        initSourceAttributes();
        sortTree();
    }

    public void changeSortColumnDirection(int sourceColumnIndex, boolean isAscending)
    {
        // No attributes are asked for, since the set of sort columns stays the same.
        sortPreference.changeSortColumnDirection(sourceColumnIndex, isAscending);
        sortTree();
    }

    public void removeSortColumn(int sourceColumnIndex)
    {
        // The removed column's attributes stay asked for until the next initSourceAttributes.
        sortPreference.removeSortColumn(sourceColumnIndex);
        sortTree();
    }

    public void setSortColumns(String primaryColumnName, boolean primaryIsAscending,
                               String secondaryColumnName, boolean secondaryIsAscending,
                               String tertiaryColumnName, boolean tertiaryIsAscending)
    {
        setNormalizedSortColumns(primaryColumnName, primaryIsAscending, secondaryColumnName,
                                 secondaryIsAscending, tertiaryColumnName, tertiaryIsAscending);
    }

    /**
     * Sorts by up to three columns; a null or unknown column name is left out.
     */
    protected void setNormalizedSortColumns(String primaryColumnName, boolean primaryIsAscending,
                                            String secondaryColumnName, boolean secondaryIsAscending,
                                            String tertiaryColumnName, boolean tertiaryIsAscending)
    {
        // The old sort is dropped first, so the result holds only the columns named here.
        sortPreference.clear();
        // Arrays let the three name and direction pairs share one loop.
        String[] names = { primaryColumnName, secondaryColumnName, tertiaryColumnName };
        boolean[] ascending = { primaryIsAscending, secondaryIsAscending, tertiaryIsAscending };
        for (int i = 0; i < names.length; i++)
        {
            // Null and unknown names are skipped without leaving gaps: ("Name", asc, null, desc,
            // "Bogus", asc) sorts by Name alone, and its next valid name would become secondary.
            int sourceColumnIndex = (names[i] != null) ? getSourceColumnIndex(names[i]) : -1;
            if (sourceColumnIndex >= 0)
                sortPreference.addSortColumn(names[i], sourceColumnIndex, ascending[i]);
        }
        initSourceAttributes();
        sortTree();
    }

    public int getColumnSortIndex(int sourceColumnIndex)
    {
        return sortPreference.getColumnSortIndex(sourceColumnIndex);
    }

    public boolean getIsAscending(int sortIndex)
    {
        return sortPreference.getIsAscending(sortIndex);
    }

    public int getSortSize()
    {
        return sortPreference.getSortSize();
    }

    public String getSortColumnName(int sortIndex)
    {
        return sortPreference.getSortColumnName(sortIndex);
    }

    //==========================================================================
    // Preferences

    public int getFilteredRowCount()
    {
        // The rows left after filtering are the rows the table shows.
        return getRowCount();
    }

    /**
     * Applies the column, sort and filter parts of the preference that are set, then sorts.
     */
    public void tablePreferenceChanged(TablePreference newPreference)
    {
        TableColumnPreference newColumnPreference = newPreference.getColumnPreference();
        // Each part of the preference is applied only when it is set; the other parts keep their
        // current values.
        if (newColumnPreference != null)
        {
            // Resolved against the column name map like any other new column preference.
            columnPreference = new TableColumnPreference(newColumnPreference);
            columnPreference.resetColumnList(columnNameMap);
        }
        TableSortPreference newSortPreference = newPreference.getSortPreference();
        if (newSortPreference != null)
        {
            sortPreference = new TableSortPreference(newSortPreference);
            sortPreference.resetColumnList(columnNameMap);
        }
        if (newPreference.getFilterPreference() != null)
        {
            // The filter preference is taken as given, with no resolving.
            filterPreference = newPreference.getFilterPreference();
        }
        // Attributes are asked for before sorting, since sorting reads the values of the sort
        // columns.
        initSourceAttributes();
        // setSortPreference also sorts.
        setSortPreference(sortPreference);
        // Views are told of the new columns after the rows are sorted.
        fireTableStructureChanged();
    }
}
