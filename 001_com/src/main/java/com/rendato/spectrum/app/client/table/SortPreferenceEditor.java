/*
 * Builds a Swing editor for a table's sort preference, with up to three sort columns and their
 * directions, and turns the edited choice back into a TableSortPreference. getEditorComponent
 * records the application, preference name and manager, resolves the table config from the
 * preference name, and seeds a SortPreferencePanel from the stored value or from the config's
 * default. getPreferenceValue then reads that panel and leaves the result empty when the choice
 * equals the default, unless the preference is locked. getEditorComponent must run first; until it
 * builds a panel, the value returned is null.
 */
package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.table.SortPreferencePanel;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class SortPreferenceEditor
  implements PreferenceEditor
{

  private SortPreferencePanel sortPanel;
  private TableSortPreference defSortPref;
  /**
   * Passed as the last argument to the table config factory.
   */
  private String imposedSubApp;
  private PreferenceManager prefManager;
  private String prefApp;
  private String prefName;

  public void setImposedSubApp(String value) {
    imposedSubApp=value;
  }
  public String getImposedSubApp() {
    return imposedSubApp;
  }

  private TableConfig getTableConfig(ApplicationContext context, String appName, String prefName) {
    // pref name has format 'xxx-sort' where xxx is the table name
    // followed by '-sort'
    int index = prefName.indexOf("-sort");
    // For example, "orders-sort" gives table "orders", and the first "-sort" wins, so
    // "a-sort-sort" gives "a"; a name without it prints an error and yields no config.
    if (index < 0) {
      System.err.println(prefName + " is not a valid sort pref name");
      return null;
    }
    String tableName = prefName.substring(0,index);

    // look up the table config through the sub-application's table config factory
    TableConfig config = null;
    try {
      ClientManagedTableModelRenderContext mrc = new
        ClientManagedTableModelRenderContext();
      ParseContext pc =
        mrc.getEvaluationContext().getParseContext();
      // The lookup uses the sub-application context for appName, with a parse context taken from a
      // fresh managed render context.
      context = context.getSubAppContext(appName);
      TableConfigFactory tableConfigFactory = (TableConfigFactory)
          ContextFactory.getContextObject(
          "com.rendato.util.table.config.tableConfigFactory",
          "sub-application", context);
      config = tableConfigFactory.newInstance(tableName, pc, context, imposedSubApp);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return config;
  }

  public Component getEditorComponent(String appName, String prefName,
      String label, Object prefValue, ApplicationContext context, PreferenceManager prefManager) {
    this.prefManager=prefManager;
    this.prefName=prefName;
    this.prefApp=appName;

    Component comp=null;

    // Yields a null component when the value is not a TableSortPreference or no config is found.
    if ((prefValue instanceof TableSortPreference)) {
      TableSortPreference sortPref=(TableSortPreference)prefValue;

      TableConfig config=getTableConfig(context, appName, prefName);

      if (config!=null) {
        defSortPref=config.getDefaultSortPreference();
        SortPreferencePanel.SortColumn initPrimSort=null,
            initSecondSort=null,
            initTertSort=null;
        String primSortName=null,
                secondSortName=null,
                tertSortName=null;
        // A stored preference with no columns and the default's sort limit means "use the
        // default", so the panel shows the default's columns.
        if ((sortPref.getSortSize() == 0) && 
            (sortPref.getSortLimit() == defSortPref.getSortLimit()))
          sortPref = defSortPref;
        // Only the first three sort columns are read; any beyond that are ignored.
        int sortSize=sortPref.getSortSize();
        if (sortSize>0) {
          primSortName=sortPref.getSortColumnName(0);
          if (sortSize>1) {
            secondSortName=sortPref.getSortColumnName(1);
            if (sortSize>2) {
              tertSortName=sortPref.getSortColumnName(2);
            }
          }
        }

        List columnList = config.getColumnList();
        ArrayList sortColumns= new ArrayList(columnList.size());
        for (int i = 0; i < columnList.size(); i++) {
          ColumnConfig column = (ColumnConfig) columnList.get(i);
          String localName = ResourceManager.getString(column.getName(),null);
          SortPreferencePanel.SortColumn newSortCol=null;
          Icon icon=null;
          if (localName==column.getName() &&
              (icon=ImageMap.getImage(column.getName()))!=null) {
            newSortCol=new SortPreferencePanel.SortColumn(column.getName(),ImageMap.getToolTipText(icon));
          }
          else {
            newSortCol=new SortPreferencePanel.SortColumn(column.getName(),localName);
          }
          sortColumns.add(newSortCol);
          // The else-if chain matches each column to at most one of the three initial choices.
          if (column.getName().equals(primSortName)) {
            initPrimSort=newSortCol;
          }
          else if (column.getName().equals(secondSortName)) {
            initSecondSort=newSortCol;
          }
          else if (column.getName().equals(tertSortName)) {
            initTertSort=newSortCol;
          }
        }

        // A slot with no initial column starts as DESCENDING; the second and third selectors are
        // enabled only when the config has more than one or more than two columns.
        sortPanel=new SortPreferencePanel(sortColumns,
          initPrimSort,(initPrimSort!=null && sortPref.getIsAscending(0))?SortPreferencePanel.ASCENDING:SortPreferencePanel.DESCENDING,
          initSecondSort,(initSecondSort!=null && sortPref.getIsAscending(1))?SortPreferencePanel.ASCENDING:SortPreferencePanel.DESCENDING,
          (columnList.size()>1),
          initTertSort,(initTertSort!=null && sortPref.getIsAscending(2))?SortPreferencePanel.ASCENDING:SortPreferencePanel.DESCENDING,
          (columnList.size()>2));

        comp=sortPanel;
      }
    }
    return comp;
  }

  private TableSortPreference getNewSortPref() {
    TableSortPreference newPref = new TableSortPreference();
    SortPreferencePanel.SortColumn prim = sortPanel.getPrimSortColumn();
    SortPreferencePanel.SortColumn second = sortPanel.getSecondSortColumn();
    SortPreferencePanel.SortColumn tert = sortPanel.getTertSortColumn();
    SortPreferencePanel.Direction primDir = sortPanel.getPrimDir();
    SortPreferencePanel.Direction secondDir = sortPanel.getSecondDir();
    SortPreferencePanel.Direction tertDir = sortPanel.getTertDir();

    // A locked preference always stores an explicit value, even one equal to the default.
    boolean locked=prefManager.isLocked(prefApp, prefName);

    // Only leading filled slots count: with primary and tertiary set but secondary none, the
    // primary-only branch runs and the tertiary is dropped.
    if (prim != SortPreferencePanel.SORT_NONE &&
       second != SortPreferencePanel.SORT_NONE &&
       tert != SortPreferencePanel.SORT_NONE) {
       // only store the sort columns if locked or different from the default
       if (locked ||
         (defSortPref.getSortSize() != 3) ||
         !(defSortPref.equalsSortColumn(0, prim.columnName, primDir.ascending) &&
            defSortPref.equalsSortColumn(1, second.columnName, secondDir.ascending) &&
            defSortPref.equalsSortColumn(2, tert.columnName,tertDir.ascending))) {
           // Add in reverse order
           newPref.addSortColumn(tert.columnName,2, tertDir.ascending);
           newPref.addSortColumn(second.columnName,1, secondDir.ascending);
           newPref.addSortColumn(prim.columnName,0, primDir.ascending);
       }
    } else if (prim != SortPreferencePanel.SORT_NONE &&
               second != SortPreferencePanel.SORT_NONE) {
       if (locked ||
          (defSortPref.getSortSize() != 2) ||
          !(defSortPref.equalsSortColumn(0, prim.columnName, primDir.ascending) &&
             defSortPref.equalsSortColumn(1, second.columnName, secondDir.ascending))) {
            // Add in reverse order
          newPref.addSortColumn(second.columnName,1, secondDir.ascending);
          newPref.addSortColumn(prim.columnName,0, primDir.ascending);
        }
    } else if (prim != SortPreferencePanel.SORT_NONE) {
      if (locked ||
          (defSortPref.getSortSize() != 1) ||
          !(defSortPref.equalsSortColumn(0, prim.columnName, primDir.ascending)))
        newPref.addSortColumn(prim.columnName,0, primDir.ascending);
    } else {
      // no sort column chosen: store a sort limit of 0
      if (locked || (defSortPref.getSortSize() > 0))
        newPref.setSortLimit(0);
    }
    // An empty preference with no columns and the default limit is what getEditorComponent reads
    // back as "use the default".
    return newPref;
  }

  public Object getPreferenceValue(Component comp) {
    Object value = null;
    // The component argument is not used; without a panel from getEditorComponent the result is
    // null.
    if (sortPanel!=null)
      value = getNewSortPref();
    return value;
  }

}
