/*
 * Column table manager that loads and saves its table preferences through a
 * TablePreferenceAdapter. Each constructor calls init, which disables paging, chooses the
 * preference name (the table config name by default), and then applies either a given preference
 * or one loaded through the adapter; with neither, it falls back to the superclass source
 * attribute setup. The column, order, width and sort mutators call the superclass first and then
 * tell the adapter which part changed. setCurrentPreference saves on request and dispose saves at
 * once. Most preference-management methods of ManagedTableModel throw
 * UnsupportedOperationException.
 */
package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.util.config.FieldConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ColumnTableManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TablePreference;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class ClientPreferenceTableManager extends ColumnTableManager implements ManagedTableModel
{
    private static final long serialVersionUID = 1L;

    /**
     * Created in init, so it is set once construction ends; it gets a null context when built from
     * a given preference.
     */
    private TablePreferenceAdapter prefAdapter;

    public ClientPreferenceTableManager(
        AttributeTableModel newSourceTableModel,
        TableConfig newTableConfig,
        TableModelRenderContext newRenderContext,
        ApplicationContext context)
    {
        super(newSourceTableModel, newTableConfig, newRenderContext);

        // With no preference name given, init uses the table config name.
        init(null, context, null);
    }

    public ClientPreferenceTableManager(
        AttributeTableModel newSourceTableModel,
        TableConfig newTableConfig,
        TableModelRenderContext newRenderContext,
        ApplicationContext context, String tablePrefName)
    {
        super(newSourceTableModel, newTableConfig, newRenderContext);
        init(null, context, tablePrefName);
    }
    
    public ClientPreferenceTableManager(
        AttributeTableModel newSourceTableModel,
        TableConfig newTableConfig,
        TableModelRenderContext newRenderContext,
        TablePreference preference)
    {
        super(newSourceTableModel, newTableConfig, newRenderContext);

        // The given preference is applied directly, and the adapter is built with a null context.
        init(preference, null, null);
    }

    /**
     * Left empty so that source attributes are set up only in init, either from a preference or by
     * the superclass version when none exists.
     */
    protected void initSourceAttributes()
    {
        // source attributes are set up in init() instead
    }

    private void init(TablePreference preference,ApplicationContext context, String tablePrefName)
    {
        // disable page size
        setPageSize(-1);

        if(tablePrefName == null){
            tablePrefName = tableConfig.getName();
        }
        prefAdapter = new TablePreferenceAdapter(context);

       //if no preference was given, load it through the adapter.
        if(preference == null)
        {
            // The current column names and the default column, sort, filter and page preferences
            // are passed to the adapter, which may return null.
            preference =
                prefAdapter.init(
                    tableConfig.getSubAppName(),
                    tablePrefName,
                    getColumnNameMap(),
                    getDefaultColumnPreference(),
                    getSortPreference(),
                    getFilterPreference(),
                    getPagePreference());
        }

        // A found preference is applied as a whole; otherwise the superclass sets up the source
        // attributes.
        if(preference != null)
        {
            tablePreferenceChanged(preference);
        }
        else
        {
            super.initSourceAttributes();
        }
    }

    /**
     * Reloads the preference under the adapter's current name and reconfigures only the columns;
     * with no preference, the superclass handles the change.
     */
    public void privilegeChanged(FieldConfig fieldConfig)
    {
        TablePreference preference =
            prefAdapter.init(
                tableConfig.getSubAppName(),
                prefAdapter.getPreferenceName(),
                getColumnNameMap(),
                getDefaultColumnPreference(),
                getSortPreference(),
                getFilterPreference(),
                getPagePreference());

        if(preference != null)
            reconfigureTable(preference.getColumnPreference());
        else
            super.privilegeChanged(fieldConfig);
    }

    public void preparePreferencesForChange()
    {
        prefAdapter.preparePreferencesForChange();
    }

    public String getCurrentPreferenceName()
    {
        return prefAdapter.getPreferenceName();
    }

    public void setCurrentPreference(String name)
    {
        // Without a preference name nothing is saved; a notice and the column preferences are
        // printed to standard output.
        if (prefAdapter.getPreferenceName() == null)
        {
            System.out.println("Table name is null, Preferences for this " +
                "table will not be saved.  Fix the xml by adding a table id.");
            System.out.println("Column Preferences are:\n" +
                getColumnPreference().toString());
            return;
        }

        // Saves the column, sort, filter and page preferences under the given name.
        prefAdapter.savePreferences(
            name,
            getColumnPreference(),
            getSortPreference(),
            getFilterPreference(),
            getPagePreference());
    }

    /**
     * This and the preference-management methods after it, up to isValidPreferenceName, always
     * throw UnsupportedOperationException.
     */
    public void setCurrentPreferenceName(String newName)
    {
        throw new UnsupportedOperationException("setCurrentPreferenceName");
    }

    public void deletePreference(String oldName)
    throws IllegalArgumentException
    {
        throw new UnsupportedOperationException("deletePreference");
    }

    public void renamePreference(String oldName, String newName)
    {
        throw new UnsupportedOperationException("renamePreference");
    }

    public List getPreferenceNameList()
    {
        throw new UnsupportedOperationException("getPreferenceNameList");
    }

    public void importPreference(InputStream importStream)
    throws IOException, IllegalArgumentException
    {
        throw new UnsupportedOperationException("importPreference");
    }

    public void exportPreference(OutputStream exportStream, String preferenceName)
    throws IOException, IllegalArgumentException
    {
        throw new UnsupportedOperationException("exportPreference");
    }

    public List getExportPreferenceNameList()
    {
        throw new UnsupportedOperationException("getExportPreferenceNameList");
    }

    public String getPreferenceFileName(String preferenceName)
    {
        throw new UnsupportedOperationException("getPreferenceFileName");
    }

    public String getPreferenceFileSuffix()
    {
        throw new UnsupportedOperationException("getPreferenceFileSuffix");
    }

    public boolean isValidPreferenceName(String preferenceName)
    {
        throw new UnsupportedOperationException("isValidPreferenceName");
    }

    public void removeColumn(String columnName)
    {
        super.removeColumn(columnName);
        prefAdapter.columnsPreferenceChanged();
    }

    public void addColumn(String newColumnName)
    {
        super.addColumn(newColumnName);
        prefAdapter.columnsPreferenceChanged();
    }

    public void showHideColumns(
        Collection newColumnNames,
        Collection hideColumnNames)
    {
        super.showHideColumns(newColumnNames, hideColumnNames);
        prefAdapter.columnsPreferenceChanged();
    }

    /**
     * A new column list changes both which columns show and their order, so both changes are
     * reported.
     */
    public void setColumnList(List columnNameList)
    {
        super.setColumnList(columnNameList);
        prefAdapter.columnsPreferenceChanged();
        prefAdapter.columnOrderPreferenceChanged();
    }

    public void swapSourceColumnIndices(int columnIndex, int newColumnIndex)
    {
        // A swap changes only the order, so only the order change is reported.
        super.swapSourceColumnIndices(columnIndex, newColumnIndex);
        prefAdapter.columnOrderPreferenceChanged();
    }

    public void setColumnWidthPreference(String colName, int colWidth)
    {
        // The adapter is told only when the width actually differs, so setting the same width
        // reports nothing.
        if(colWidth != super.getColumnWidthPreference(colName))
        {
            super.setColumnWidthPreference(colName, colWidth);
            prefAdapter.columnWidthPreferenceChanged();
        }
    }

    public void setSortLimit(int newSortLimit)
    {
        // As with widths, an unchanged sort limit reports nothing.
        if(newSortLimit != getSortLimit())
        {
            super.setSortLimit(newSortLimit);
            prefAdapter.sortPreferenceChanged();
        }
    }

    public void setPrimarySortColumn(String columnName)
    {
        super.setPrimarySortColumn(columnName);
        prefAdapter.sortPreferenceChanged();
    }

    public void addSortColumn(int columnIndex, boolean isAscending)
    {
        super.addSortColumn(columnIndex, isAscending);
        prefAdapter.sortPreferenceChanged();
    }

    public void changeSortColumnDirection(
        int sourceColumnIndex,
        boolean isAscending)
    {
        super.changeSortColumnDirection(sourceColumnIndex, isAscending);
        prefAdapter.sortPreferenceChanged();
    }

    public void removeSortColumn(int sourceColumnIndex)
    {
        super.removeSortColumn(sourceColumnIndex);
        prefAdapter.sortPreferenceChanged();
    }

    protected void setNormalizedSortColumns(
        String primaryColumnName,
        boolean primaryIsAscending,
        String secondaryColumnName,
        boolean secondaryIsAscending,
        String tertiaryColumnName,
        boolean tertiaryIsAscending)
    {
        super.setNormalizedSortColumns(
            primaryColumnName,
            primaryIsAscending,
            secondaryColumnName,
            secondaryIsAscending,
            tertiaryColumnName,
            tertiaryIsAscending);

            // Normalized sort columns also count as a sort preference change.
            prefAdapter.sortPreferenceChanged();
    }

    public void dispose()
    {
        super.dispose();
        // Saves right after the superclass disposes, so the final column and sort state is not
        // lost.
        prefAdapter.savePreferencesNow();
    }
}
