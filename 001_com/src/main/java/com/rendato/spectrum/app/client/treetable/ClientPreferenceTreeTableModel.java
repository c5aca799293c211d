/*
 * Adapts a column tree-table model to per-user preferences. Each constructor runs init, which
 * builds a TablePreferenceAdapter and either loads saved column, order, width and sort settings
 * through it or takes a given TablePreference, applies the result, then sorts the tree and finally
 * enables listener setup. Column and sort mutators call the superclass and then report which
 * preference group changed, so a batch bracketed by preparePreferencesForChange and
 * setCurrentPreference is saved after a delay, and dispose forces any pending save. Pagination is
 * switched off by fixed page answers, and named-preference management throws
 * UnsupportedOperationException.
 */
package com.rendato.spectrum.app.client.treetable;

import com.rendato.spectrum.app.client.table.TablePreferenceAdapter;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TablePagePreference;
import com.rendato.spectrum.app.util.table.TablePreference;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.ColumnTreeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class ClientPreferenceTreeTableModel extends ColumnTreeTableModel
implements ManagedTableModel
{
    private static final long serialVersionUID = 1L;

    /**
     * Created in init; every mutator, the batch methods and dispose go through it.
     */
    private TablePreferenceAdapter prefAdapter;
    /**
     * Stays false until doListenerSetup at the end of a constructor, so any setupListener call
     * made before then is ignored and the real setup runs once, after preferences are applied.
     */
    private boolean columnPrefHasBeenInit = false;

    /**
     * Constructor that will create a TablePreferenceAdapter that will use the
     * provided tableConfig's name as the base name for all preferences,
     * Including the column preferences.
     * @param newSourceTreeModel
     * @param newTableConfig
     * @param newRenderContext
     */
    public ClientPreferenceTreeTableModel(MappedTreeModel newSourceTreeModel,
                                          TableConfig newTableConfig,
                                          ObjRowListRenderContext newRenderContext, ApplicationContext context)
        throws RenderException
    {
        // A null tablePrefName makes init fall back to the table config's name.
        this(newSourceTreeModel, newTableConfig, newRenderContext, context, null);
    }

    /**
     * Constructor that will create a TablePreferenceAdapter that will use the
     * given tablePrefName as the baseName for preferences which will
     * include the column preferences.
     * @param newSourceTableModel
     * @param newTableConfig
     * @param newRenderContext
     */
    public ClientPreferenceTreeTableModel(MappedTreeModel newSourceTableModel,
                                          TableConfig newTableConfig,
                                          ObjRowListRenderContext newRenderContext,
                                          ApplicationContext context,
                                          String tablePrefName)
        throws RenderException
    {
        super (newSourceTableModel, newTableConfig, newRenderContext);
        init(null, context, tablePrefName);
        // Sorting runs after init so it uses whatever sort preference init applied, and listeners
        // are set up last.
        super.sortTree();
        doListenerSetup();
    }

    /**
     * Constructor that uses a specific preference object to initialize the
     * model instead of a preference name.
     * @param newSourceTreeModel
     * @param newTableConfig
     * @param newRenderContext
     */
    public ClientPreferenceTreeTableModel(MappedTreeModel newSourceTreeModel,
                                          TableConfig newTableConfig,
                                          ObjRowListRenderContext newRenderContext,
                                          TablePreference preference)
        throws RenderException
    {
        super (newSourceTreeModel, newTableConfig, newRenderContext);
        // The adapter is still created, but its init is skipped here, so its base name stays null
        // and getCurrentPreferenceName returns null for a model built this way.
        init(preference, null, null);
        super.sortTree();
        doListenerSetup();
    }

    /**
     * Left empty so source attributes are only initialized from init, either through the applied
     * preference or the explicit super call below.
     */
    protected void initSourceAttributes()
    {
        //Delay the super's call to initSourceAttributes
        //until all preferences have been inited.
    }

    private void init(TablePreference preference, ApplicationContext context, String tablePrefName)
    {
        setPageSize(-1);
        if (tablePrefName == null)
            tablePrefName = tableConfig.getName();

        prefAdapter = new TablePreferenceAdapter(context);

        // The model's current default column, sort, filter and page preferences serve as fallbacks
        // when nothing is stored; the adapter returns null when it has no PreferenceManager.
        if (preference == null)
            preference = prefAdapter.init(tableConfig.getSubAppName(),
                                          tablePrefName,
                                          getColumnNameMap(),
                                          getDefaultColumnPreference(),
                                          getSortPreference(),
                                          getFilterPreference(),
                                          getPagePreference());
        // With no preference at all, the superclass initialization that the override above skips
        // is run directly.
        if (preference != null)
            tablePreferenceChanged(preference);
        else
            super.initSourceAttributes();

    }

    private void doListenerSetup()
    {
        columnPrefHasBeenInit = true;
        setupListener();
    }

    public void setupListener()
    {
        if (columnPrefHasBeenInit)
            super.setupListener();
    }

    /*------------------- Preference Managment code --------------------------*/
    public void preparePreferencesForChange()
    {
        // Opens a change batch: until the next setCurrentPreference, the mutators below mark which
        // groups (columns, order, widths, sort) changed.
        prefAdapter.preparePreferencesForChange();
    }

    /**
    * getCurrentPreferenceName returns the base table preference name.
    * @see TablePreferenceAdapter
    */
   public String getCurrentPreferenceName()
   {
       return prefAdapter.getPreferenceName();
   }

   /**
    * setCurrentPreference sets the current preference which cause the current
    * current preference to be saved.
    */
   public void setCurrentPreference(String name)
   {
       // Ends the batch opened by preparePreferencesForChange, so without that call nothing is
       // saved. Only the groups marked since then are written after the adapter's delay; a null
       // name becomes "Custom", and the name "Default" writes empty column lists, an empty width
       // map and a fresh sort preference instead of the current ones. Filter and page preferences
       // are passed but never written by the adapter.
       prefAdapter.savePreferences(name,
                                   getColumnPreference(),
                                   getSortPreference(),
                                   getFilterPreference(),
                                   getPagePreference());
   }

   /**
    * Not supported by this model.
    */
   public void setCurrentPreferenceName(String newName)
   {
       throw new UnsupportedOperationException ("setCurrentPreferenceName");
   }

   /**
    * Not supported by this model.
    */
   public void deletePreference(String oldName) throws IllegalArgumentException
   {
       throw new UnsupportedOperationException ("deletePreference");
   }

   /**
    * Not supported by this model.
    */
   public void renamePreference(String oldName, String newName)
   {
       throw new UnsupportedOperationException ("renamePreference");
   }

    /**
     * Not supported by this model.
     * @see TablePreferenceAdapter
     */
    public List getPreferenceNameList()
    {
        throw new UnsupportedOperationException ("getPreferenceNameList");
    }

    /**
     * Not supported by this model.
     */
    public void importPreference(InputStream importStream)
                    throws IOException, IllegalArgumentException
    {
        throw new UnsupportedOperationException ("importPreference");
    }

    /**
     * Not supported by this model.
     */
    public void exportPreference(OutputStream exportStream, String preferenceName)
    throws IOException, IllegalArgumentException
    {
        throw new UnsupportedOperationException ("exportPreference");
    }

    /**
     * Not supported by this model.
     */
    public List getExportPreferenceNameList()
    {
        throw new UnsupportedOperationException ("getExportPreferenceNameList");
    }

    /**
     * Not supported by this model.
     */
    public String getPreferenceFileName(String preferenceName)
    {
        throw new UnsupportedOperationException ("getPreferenceFileName");
    }

    /**
     * Not supported by this model.
     */
    public String getPreferenceFileSuffix()
    {
        throw new UnsupportedOperationException ("getPreferenceFileSuffix");
    }

    public boolean isValidPreferenceName(String preferenceName)
    {
        throw new UnsupportedOperationException ("isValidPreferenceName");
    }

    /*------------------- TableModel Attribute change code -------------------*/
    public void removeColumn(String columnName)
    {
        // Each mutator runs the superclass change first and then reports it; reports made outside
        // an open batch are dropped by the adapter.
        super.removeColumn(columnName);
        prefAdapter.columnsPreferenceChanged();
    }
    public void addColumn(String newColumnName)
    {
        super.addColumn(newColumnName);
        prefAdapter.columnsPreferenceChanged();
    }
    public void showHideColumns(Collection newColumnNames,
                                Collection hideColumnNames)
    {
        super.showHideColumns (newColumnNames, hideColumnNames);
        prefAdapter.columnsPreferenceChanged();
    }
    public void setColumnList(List columnNameList)
    {
        super.setColumnList (columnNameList);
        prefAdapter.columnsPreferenceChanged();
    }
    public void swapSourceColumnIndices(int columnIndex, int newColumnIndex)
    {
        // Swapping columns marks only the order group, not the visible-column group.
        super.swapSourceColumnIndices(columnIndex, newColumnIndex);
        prefAdapter.columnOrderPreferenceChanged();
    }
    public void setColumnWidthPreference(String colName, int colWidth)
    {
        // Only a real change is reported: setting a column already 80 wide to 80 leaves the width
        // group unmarked.
        if (colWidth != super.getColumnWidthPreference (colName))
        {
            super.setColumnWidthPreference(colName, colWidth);
            prefAdapter.columnWidthPreferenceChanged();
        }
    }
    public void setSortLimit (int newSortLimit)
    {
        // Same guard as for widths: an unchanged sort limit marks nothing.
        if (newSortLimit != getSortLimit())
        {
           super.setSortLimit (newSortLimit);
           prefAdapter.sortPreferenceChanged();
        }
    }
    public void setPrimarySortColumn(String columnName)
    {
        super.setPrimarySortColumn (columnName);
        prefAdapter.sortPreferenceChanged();
    }
    public void addSortColumn(int columnIndex, boolean isAscending)
    {
        super.addSortColumn (columnIndex, isAscending);
        prefAdapter.sortPreferenceChanged();
    }
    public void changeSortColumnDirection(int sourceColumnIndex, boolean isAscending)
    {
        super.changeSortColumnDirection (sourceColumnIndex, isAscending);
        prefAdapter.sortPreferenceChanged();
    }
    public void removeSortColumn(int sourceColumnIndex)
    {
        super.removeSortColumn(sourceColumnIndex);
        prefAdapter.sortPreferenceChanged();
    }
    protected void setNormalizedSortColumns(String primaryColumnName,
                                            boolean primaryIsAscending,
                                            String secondaryColumnName,
                                            boolean secondaryIsAscending,
                                            String tertiaryColumnName,
                                            boolean tertiaryIsAscending)
    {
        super.setNormalizedSortColumns(primaryColumnName,
                                       primaryIsAscending,
                                       secondaryColumnName,
                                       secondaryIsAscending,
                                       tertiaryColumnName,
                                       tertiaryIsAscending);
        // Setting all three normalized sort columns counts as one sort change.
        prefAdapter.sortPreferenceChanged();
    }


    /**
     * Pagination is off: the page queries below give one page of size 0 starting at row 0, and the
     * page setters ignore their arguments.
     */
    public boolean isPaginationEnabled()
    {
        return false;
    }

    public int getCurrentPage()
    {
        return 0;
    }

    public void setCurrentPage(int newCurrentPage)
    {
        return;
    }

    public void searchForPage(String searchString)
    {
        return;
    }

    public String getPageSearchString()
    {
        return "";
    }

    public int getCurrentPageFirstRowIndex()
    {
        return 0;
    }

    public int getCurrentPageLastRowIndex()
    {
        return 0;
    }

    public int getCurrentPageRowIndex(int rowIndex)
    {
        return 0;
    }

    public int getPageCount()
    {
        return 1;
    }

    public int getPageSize()
    {
        return 0;
    }

    public TablePagePreference getPagePreference()
    {
        // Null here is also what init passes to the adapter as the default page preference, so the
        // loaded TablePreference carries a null page preference.
        return null;
    }

    public void setPageSize(int pageSize)
    {
        return;
    }

    public void setFilter(ExpressionNode newFilter)
    {
        // Filter changes are passed straight through and never reported, so they are not saved.
        super.setFilter(newFilter);
    }

    public void setSimpleFilter(String columnName, String containedValue)
    throws TypeException
    {
        super.setSimpleFilter(columnName, containedValue);
    }
    public void dispose ()
    {
        super.dispose();
        // Runs after the superclass dispose; if a save is pending, its timer is stopped and its
        // action runs at once, queuing the write on the global thread pool, otherwise nothing
        // happens.
        prefAdapter.savePreferencesNow ();
    }


}
