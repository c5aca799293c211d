package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TableFilterPreference;
import com.rendato.spectrum.app.util.table.TablePagePreference;
import com.rendato.spectrum.app.util.table.TablePreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/**
 * TablePreferenceAdapter is used by table models such as
 * ClientPreferenceTreeTableModel to support local preferences.
 */
public class TablePreferenceAdapter
{

    /**
     * SaveTimer is a private class used for delayed saving. It is used to
     * make sure all changes to user preferences are not immediately saved. Lots
     * of things happen back to back and causing the preferences to be saved immediately would be a
     * performance bottleneck; as is causes to writing and reading of lots of
     * files. Instead it is better to save the user preferences when the table
     * is closed, or after a small delay.
     *
     * SaveTimer needs to do a bit of querying of the TableModel preferences
     * before deciding what needs to actually be saved. This requires a do after
     * a small delay then proceed strategy instead of just a simple do after
     * a small delay strategy.
     */
    private class SaveTimer extends javax.swing.Timer
        implements java.awt.event.ActionListener
    {

        private static final long serialVersionUID = 1L;
        TableColumnPreference columnPref;
        TableSortPreference sortPref;
        TableFilterPreference filterPref;
        TablePagePreference pagePref;

        SaveTimer(TableColumnPreference columnPref, TableSortPreference sortPref,
                  TableFilterPreference filterPref, TablePagePreference pagePref)
        {
            // The timer fires once, SAVE_DELAY ms (10 s) after it starts. savePreferences turns
            // off repeats, and this object listens to itself.
            super(SAVE_DELAY, null);
            this.columnPref = columnPref;
            this.sortPref = sortPref;
            this.filterPref = filterPref;
            this.pagePref = pagePref;

            addActionListener(this);
        }

        /**
         * Runs on the Swing event thread when the timer fires, or directly from savePreferencesNow
         * with a null event. It snapshots each flagged preference, clears its flag and queues the
         * file writes on the global thread pool.
         */
        public void actionPerformed(java.awt.event.ActionEvent actionEvent)
        {
            final TableColumnPreference column;
            // Under "Default" an empty column list is stored. init treats a stored list with no
            // columns as absent, so the defaults come back on the next load.
            if (columnsNeedSaving)
                column = new TableColumnPreference((!currentPrefName.equals("Default"))
                                                       ? columnPref.getColumnList()
                                                               : Collections.EMPTY_LIST);
            else
                column = null;
            // Each flag is cleared right after its snapshot, so a change made after this point is
            // kept for the next save.
            columnsNeedSaving = false;

            final TableColumnPreference order;
            // The order is snapshotted from the same column list as the visible columns but stored
            // under its own preference name.
            if (columnOrderNeedsSaving)
                order = new TableColumnPreference(
                                                       (!currentPrefName.equals("Default"))
                                                               ? columnPref.getColumnList()
                                                               : Collections.EMPTY_LIST);
            else
                order = null;
            columnOrderNeedsSaving = false;

            // Widths are stored as a name-to-width map, or as an empty map under "Default".
            final TableColumnPreference widths;
            if (columnWidthsNeedsSaving)
                widths = new TableColumnPreference(
                                                        (!currentPrefName.equals("Default"))
                                                                ? columnPref.getColumnWidthMap()
                                                                : Collections.EMPTY_MAP);
            else
                widths = null;
            columnWidthsNeedsSaving = false;

            final TableSortPreference sort;
            if (sortNeedsSaving)
                sort = (!currentPrefName.equals("Default"))
                           ? (TableSortPreference) sortPref.clone()
                                   : new TableSortPreference();
            else
                sort = null;
            sortNeedsSaving = false;

            // A custom sort with no sort columns is stored with a sort limit of 0.
            if (sort != null && !currentPrefName.equals("Default"))
                if (sort.isEmpty())
                    sort.setSortLimit(0);
            ThreadPool.addToGlobalQueue(new ThreadTask()
            {

                public void performTask()
                {
                    // A null snapshot means that part did not change and is not written. Each part
                    // is set and saved under its own preference name.
                    if (column != null)
                    {
                        prefManager.setXmlValueObject(subAppName, columnsPrefName, column);
                        prefManager.saveUserPreferences(subAppName, columnsPrefName);
                    }
                    if (order != null)
                    {
                        prefManager.setXmlValueObject(subAppName, columnOrderPrefName, order);
                        prefManager.saveUserPreferences(subAppName, columnOrderPrefName);
                    }
                    if (widths != null)
                    {
                        prefManager.setXmlValueObject(subAppName, columnWidthsPrefName, widths);
                        prefManager.saveUserPreferences(subAppName, columnWidthsPrefName);
                    }
                    
                    if (sort != null)
                    {
                        prefManager.setXmlValueObject(subAppName, sortPrefName, sort);
                        prefManager.saveUserPreferences(subAppName, sortPrefName);
                    }
                    
                }

                public String getName()
                {
                    return "TablePreferenceAdapter.SaveTimer.actionPerformed";
                }
            });
            // Clearing the reference lets the next savePreferences start a new timer. Until then,
            // further saves only set flags that this run will read.
            saveTimer = null;
        }

    }

    /**
     * True only between preparePreferencesForChange and savePreferences. Change notifications
     * outside that window are ignored.
     */
    private boolean saving = false;

    private boolean sortNeedsSaving = false;

    private boolean columnsNeedSaving = false;

    private boolean columnOrderNeedsSaving = false;

    private boolean columnWidthsNeedsSaving = false;

    private PreferenceManager prefManager;

    /**
     * 10000 ms = 10 seconds between the first scheduled save and the write.
     */
    private static final int SAVE_DELAY = 10000; //In ms.

    private SaveTimer saveTimer;

    private String columnsPrefName;

    private String columnOrderPrefName;

    private String columnWidthsPrefName;

    private String sortPrefName;

    /**
     * While this is "Default", SaveTimer writes empty values instead of the model's. It becomes
     * "Custom" when init finds stored columns or savePreferences gets a null name.
     */
    private String currentPrefName = "Default";

    private String subAppName;

    private String tablePrefName;

    public TablePreferenceAdapter(ApplicationContext context)
    {
        try
        {
            prefManager = (PreferenceManager) ContextFactory.getContextObject(
                                                                                                   "com.rendato.PreferenceManager", "global", context);
        }
        catch (Throwable throwable)
        {
            // On failure prefManager stays null, and init then returns null without reading any
            // preferences.
            throwable.printStackTrace();
        }
    }

    /**
     * init initiates the apps local table preferences.  It should be called every time
     * the table model is created.  It returns a preference object that is initiated
     * with the appropiate user preferences if they exist and the appropiate default
     * preferences if they user preferences do not exist.
     * @param subAppName The sub app name used by the PreferenceManager.
     * @param tablePrefName The base table preference file name.
     * @param columnNameMap The column name map necessary to reset columns lists.  See
     *                      TableColumnPreference.resetColumnList for more information.
     * @param defColumnPref The default column preference to be used if no user
     *                      preference exists.
     * @param defSortPref The default sort preference to be used if no user
     *                      sort preference exists.
     * @return The initiated table preference, or null if no preference manager is available.
     */

    public TablePreference init(String subAppName, String tablePrefName,
                          Map columnNameMap, TableColumnPreference defColumnPref,
                          TableSortPreference defSortPref, TableFilterPreference defFilterPref,
                          TablePagePreference defPagePref)
    {

        TableColumnPreference visibleColumnsPref;
        TableColumnPreference temp;
        TablePreference preference = null;

        this.subAppName = subAppName;
        this.tablePrefName = tablePrefName;
        // For a tablePrefName of "T", the four files are "T-columns", "T-order", "T-sort" and
        // "T-widths".
        columnsPrefName = tablePrefName + "-columns";
        columnOrderPrefName = tablePrefName + "-order";
        sortPrefName = tablePrefName + "-sort";
        columnWidthsPrefName = tablePrefName + "-widths";


        if (prefManager != null)
        {
            temp = (TableColumnPreference) prefManager.getXmlValueObject(subAppName,
                                                                              columnsPrefName,
                                                                              null);
            // A stored list with no columns, as written under "Default", counts as no user
            // preference.
            if (temp != null && temp.getColumnCount() > 0)
            {
                visibleColumnsPref = new TableColumnPreference(temp);
                visibleColumnsPref.resetColumnList(columnNameMap);
                currentPrefName = "Custom";
            }
            else
                visibleColumnsPref = defColumnPref;

            temp = (TableColumnPreference) prefManager.getXmlValueObject(subAppName,
                                                                              columnOrderPrefName,
                                                                              null);
            // The stored order is reconciled with the visible columns, so only visible columns are
            // kept and none is lost.
            if(temp != null)
            {
                TableColumnPreference columnOrderPref;
                String name;
                HashSet foundColumnSet = new HashSet();

                // Copy the list of column names in the order given by the
                // saved preference.
                columnOrderPref = new TableColumnPreference (temp);
                columnOrderPref.resetColumnList(columnNameMap);

                // First go through columnOrderPref making sure that each of
                // the columns are in visibleColumnsPref.  If a column
                // is in columnOrderPref and not in visibleColumnsPref, then
                // remove it from columnOrderPref
                for (int i = 0; i < columnOrderPref.getColumnCount(); i++)
                {
                    name = columnOrderPref.getColumnName(i);
                    if ((visibleColumnsPref.findColumn (name)) == -1)
                    {
                        columnOrderPref.removeColumn (i);
                        // Stepping back re-checks the column that shifted into index i after the
                        // removal.
                        i--;
                    }
                    else
                    {
                        foundColumnSet.add (name);
                    }// end if
                }// end
                // if any columns in visibleColumnsPref are not in
                // columnOrderPref (for any reason, including the above),
                // then add them to the end.
                for (int i = 0; i < visibleColumnsPref.getColumnCount(); i++)
                {
                    name = visibleColumnsPref.getColumnName(i);
                    if (!foundColumnSet.contains(name))
                    {
                        columnOrderPref.addColumn(name, visibleColumnsPref.getSourceColumnIndex(i));
                    }// end if
                }// end for
                // Example: saved order [C, A, X] and visible [A, B, C] give [C, A] after the
                // removals, then [C, A, B] once B is appended.
                visibleColumnsPref = columnOrderPref;
            }

            temp = (TableColumnPreference) prefManager.getXmlValueObject(subAppName,
                                                                               columnWidthsPrefName,
                                                                               null);
            // Stored widths are applied to whichever column preference was chosen above.
            if (temp != null)
                visibleColumnsPref.setColumnWidths(temp.getColumnWidthMap());

            TableSortPreference tempSort = (TableSortPreference) prefManager.getXmlValueObject(subAppName,
                                                                                               sortPrefName,
                                                                                               null);
            TableSortPreference sortPref = null;

            // A stored sort is used when it has sort columns, or when the preference is locked,
            // even if it is empty.
            if(tempSort != null && (prefManager.isLocked(subAppName,sortPrefName) || tempSort.getSortSize() > 0))
            {
               sortPref = new TableSortPreference(tempSort);
               sortPref.resetColumnList(columnNameMap);
            }
            // A stored sort preference without sort columns whose sort limit
            // differs from the default is copied and given the default sort limit.
            else if(tempSort != null && tempSort.getSortLimit() != defSortPref.getSortLimit()) {
               sortPref = new TableSortPreference(tempSort);
               sortPref.setSortLimit(defSortPref.getSortLimit());
            } else
               sortPref = defSortPref;

            // Filter and page always come from the defaults. Only columns, order, widths and sort
            // are restored.
            preference = new TablePreference(visibleColumnsPref,
                                                  defFilterPref,
                                                  sortPref,
                                                  defPagePref);
        }
        return preference;
    }

    /**
     *  Returns the base table prefernces name that are to be use to create
     *  the preference names.
     */
    public String getPreferenceName()
    {
    	return tablePrefName;
    }

    /**
     * Should be called by the table model when its sort prefernces have changed.
     */
    public void sortPreferenceChanged()
    {
        if (saving)
            sortNeedsSaving = true;
    }

    /**
     * Should be called by the table model when its column preferences have changed.
     */
    public void columnsPreferenceChanged()
    {

        if (saving)
            columnsNeedSaving = true;
    }

    /**
     * Should be called by the table model when its column width preferences have changed.
     */
    public void columnWidthPreferenceChanged()
    {
        if (saving)
            columnWidthsNeedsSaving = true;

    }

    /**
     * Should be called by the table model when its column order has changed.
     */
    public void columnOrderPreferenceChanged()
    {
        if (saving)
            columnOrderNeedsSaving = true;

    }

    /**
     * Should be called right before a set of changes to the table model that
     * should be saved to the users preferences. This gives the adapter
     * a chance to keep track of what has changed during these numerous changes
     * an save only the needed preferences (column, order, width or sort) at once.
     */
    public void preparePreferencesForChange()
    {
        saving = true;
    }

    /**
     * A save timer is used so that a users preferences are not saved immediately
     * after every change. The changes are saved once after a delay, so a lot of
     * work will be saved.
     * @param name The preference file name suffix for the set of preferences
     * to save.
     * @param columnPref The column preference to save.
     * @param sortPref The sort table preference to save.
     */
    public void savePreferences(String name, TableColumnPreference columnPref,
                                TableSortPreference sortPref,
                                TableFilterPreference filterPref, TablePagePreference pagePref)
    {
        // Scheduling happens only inside a prepare/save window in which something changed. The
        // window is always closed below.
        if (saving && (columnsNeedSaving || columnOrderNeedsSaving || columnWidthsNeedsSaving || sortNeedsSaving))
        {
            if (name == null)
                name = "Custom";
            currentPrefName = name;

            // While a timer is pending no new one is made. The pending timer takes the latest
            // preference objects (a change replaces them) and reads the flags and currentPrefName
            // when it fires.
            if (saveTimer == null)
            {
                saveTimer = new SaveTimer(columnPref, sortPref, filterPref, pagePref);
                saveTimer.setRepeats(false);
                saveTimer.start();
            }
            else
            {
                saveTimer.columnPref = columnPref;
                saveTimer.sortPref = sortPref;
            }

        }
        saving = false;
    }

    /**
     * savePreferencesNow forces any pending changes to the users preferences
     * to be saved immediately and thus cancels the SaveTimer.
     */
    public void savePreferencesNow()
    {
        if (saveTimer != null)
        {
            // Stopping first keeps the timer from firing after this run. The writes still happen
            // on the thread pool.
            saveTimer.stop();
            saveTimer.actionPerformed(null);
        }
    }
}
