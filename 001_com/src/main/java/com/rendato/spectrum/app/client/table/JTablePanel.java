/*
 * Wraps an attribute table model in a chain of models and shows the result in a scrolling
 * preference table, with an optional toolbar that holds a search field. init builds the chain as
 * source, then an optional FilterTableManager, then ComputedTableModel, CachedTableModel and
 * ClientPreferenceTableManager, and hands the last one to JManagedPreferenceTable. resetTable
 * rebuilds the chain for a new config and data model without the caching layer, and carries the
 * back-end filter expression across. Selection and row-ID helpers map view row indexes back to
 * data rows through the managed model's row IDs. dispose releases the table's model and filter
 * field and clears the table reference.
 */
package com.rendato.spectrum.app.client.table;

import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.table.JManagedPreferenceTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.table.config.SwingTableTemplateConfig;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.FilterTableManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.table.TableRowIDChanger;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.CachedTableModel;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.ExpressionNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class JTablePanel
  extends JPanel
  implements Disposable
{
  private static final long serialVersionUID = 1L;

  /**
   * Cap used by setViewableSize: tables with more rows than this get a viewport exactly this many
   * row heights tall.
   */
  private static final int MAX_VIEWABLE_ROWS = 10;

  protected JManagedPreferenceTable table;

  private JScrollPane scrollPane;
  /**
   * Top of the model chain; getVisibleValueAt and getVisibleRowIDByIndex read from it, and
   * resetTable replaces it.
   */
  private ClientPreferenceTableManager managedTableModel = null;

  protected ApplicationContext context;
  /**
   * Built over the FilterTableManager when back-end filtering is on, and getDataTableModel reads
   * its source model.
   */
  protected ComputedTableModel computedTableModel;
  protected JToolBar toolbar=null;
  private JTableSearchPanel filterField=null;
  /**
   * Non-null only when back-end filtering was enabled in init; while it is set, resetTable
   * rebuilds a filter manager and getFilter and setFilter act on it.
   */
  private FilterTableManager backEndFilterTableModel=null;
  /**
   * When true, addToolbar paints the new toolbar with the panel's current colours.
   */
  private boolean autoSetColors=true;

  /**
   * Builds nothing, so init must run before any method that uses the table or the models.
   */
  public JTablePanel()
  {
  }

  public JTablePanel(AttributeTableModel dataModel, TableConfig tableConfig,
                     ApplicationContext context)
  {
    this(dataModel, tableConfig, context, null, false);
  }

  public JTablePanel(AttributeTableModel dataModel, TableConfig tableConfig,
                     ApplicationContext context, String printNameTag)
  {
    this(dataModel, tableConfig, context, printNameTag, false);
  }

  public JTablePanel(AttributeTableModel dataModel, TableConfig tableConfig,
                     ApplicationContext context, String printNameTag,
                     boolean enableBackEndFiltering)
  {
    init(dataModel, tableConfig, context, printNameTag, enableBackEndFiltering);
    // Runs after init, so for a table of more than ten rows it replaces the viewport height that
    // init chose.
    setViewableSize();
  }

  public void init(AttributeTableModel dataModel, TableConfig tableConfig,
                   ApplicationContext context, String printNameTag)
  {
    init(dataModel, tableConfig, context, printNameTag, false);
  }

  public void init(AttributeTableModel dataModel, TableConfig tableConfig,
                   ApplicationContext context, String printNameTag,
                   boolean enableBackEndFiltering)
  {
    setLayout(new BorderLayout());

    this.context = context;
    List columnConfigList = tableConfig.getColumnList();
    
    ClientTableModelRenderContext sourceRenderContext =
    new ClientTableModelRenderContext();
    ClientManagedTableModelRenderContext managedRenderContext =
    new ClientManagedTableModelRenderContext();

    // The filter manager wraps the caller's model so every layer above sees only filtered rows;
    // the filter and computed models share one source render context.
    try {
      if (enableBackEndFiltering) {
        backEndFilterTableModel = new FilterTableManager(dataModel,
                                                         sourceRenderContext);
        dataModel = backEndFilterTableModel;
      }
      computedTableModel = new ComputedTableModel(dataModel, 
          columnConfigList, sourceRenderContext);
      CachedTableModel cacheTableModel = new CachedTableModel(computedTableModel);
      managedTableModel = new ClientPreferenceTableManager(cacheTableModel,
          tableConfig, managedRenderContext, context);
    } catch (Exception e) {
        // Checked failures while building the chain are rethrown unchecked, so construction fails
        // instead of leaving the panel without a table.
        throw new RuntimeException(e);
    }
    
    table = new JManagedPreferenceTable(managedTableModel,tableConfig,context);
    table.setPrintableName(printNameTag);

    Dimension d=table.getPreferredScrollableViewportSize();

    // Reset the number of rows displayed in table based on the number of
    // rows in the table model
    int rowCount = table.getRowCount();
    // A floor of 5 applies only when the template is not a SwingTableTemplateConfig; otherwise the
    // template's row count replaces it.
    if( rowCount < 5 ) {
      rowCount = 5;
    }

    // check num rows from table config
    TemplateConfig tableTempConfig = tableConfig.getTableTemplate();

    if (tableTempConfig instanceof SwingTableTemplateConfig) {
      SwingTableTemplateConfig stt =
        (SwingTableTemplateConfig) tableTempConfig;
      rowCount = stt.getNumberOfDisplayedRowsInTable();
    }
    // Final clamp to 4..100 rows: a template asking for 0 rows gives 4, one asking for 150 gives
    // 100, and a two-row model with no Swing template gives 5.
    if( rowCount < 4 ) {
      rowCount = 4;
    } else if( rowCount > 100 ) {
      rowCount = 100;
    }
    // For example, 20 rows at a row height of 16 px give a 320 px viewport; the width stays at the
    // table's default.
    int maxHeight = rowCount * table.getRowHeight();

    table.setPreferredScrollableViewportSize(new Dimension((int)
      d.getWidth(), maxHeight));
    // Columns keep their own widths instead of being squeezed to fit the viewport width.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    scrollPane = new JPreferenceScrollPane(table);
    add(scrollPane,BorderLayout.CENTER);
  }

  /**
   * Reset the table according to the table config passed in as a parameter.
   */
  public void resetTable(TableConfig tableConfig, AttributeTableModel newDataTM)
  {
    // The old model is unhooked from the table and disposed once the new chain is built, just before
    // it takes its place, so it sends no more events to the table.
    ClientPreferenceTableManager oldManagedTableModel = managedTableModel;
    // The table is reset to the new config before the new model chain is built and set on it.
    table.resetTable(tableConfig, context);

    List columnConfigList = tableConfig.getColumnList();

    ClientTableModelRenderContext sourceRenderContext =
                                new ClientTableModelRenderContext();
    ClientManagedTableModelRenderContext managedRenderContext =
                                new ClientManagedTableModelRenderContext();

    try {      
      if (backEndFilterTableModel != null) {
        // The filter expression is read from the old manager and set on the new one, so the
        // current filter survives the reset.
        ExpressionNode oldFilter = backEndFilterTableModel.getFilter();
        backEndFilterTableModel = new FilterTableManager(newDataTM,
          sourceRenderContext);
        newDataTM = backEndFilterTableModel;
        backEndFilterTableModel.setFilter(oldFilter);
      }
      computedTableModel = new ComputedTableModel(newDataTM, columnConfigList,
        sourceRenderContext);
      // Unlike init, no CachedTableModel sits between the computed and managed models here.
      managedTableModel = new ClientPreferenceTableManager(computedTableModel,
        tableConfig, managedRenderContext, context);
        
      if (oldManagedTableModel != null) {
        oldManagedTableModel.removeTableModelListener(table);
        oldManagedTableModel.dispose();
      }
      table.setModel(managedTableModel);
      // Re-points an existing search panel at the new managed model so its searches act on the
      // rebuilt chain.
      table.resetRenderContext();
      if (filterField != null) {
        filterField.setManagedTableModel(managedTableModel);
      }
    } catch (Exception e) {
        // Unlike init, failures are only printed and the method returns normally.
        e.printStackTrace();
    }
  }

  public void setPrintableName(String name)
  {
    table.setPrintableName(name);
  }

  public void setPrintTitle(String title)
  {
    table.setPrintTitle(title);
  }

  public void setModifyColumnPriv(String scope, String privName)
  {
    table.setModifyColumnPriv(scope, privName);
  }

  public ManagedTableModel getManagedTableModel()
  {
    // Returns whatever model the table holds now, which after resetTable is the new manager.
    return (ManagedTableModel)table.getModel();
  }

  public AttributeTableModel getDataTableModel()
  {
    return computedTableModel.getSourceTableModel();
  }

  public ComputedTableModel getComputedTableModel()
  {
    return computedTableModel;
  }

  public void setDataTableModel(AttributeTableModel dataModel)
  {
    // A null argument is ignored and the current source stays.
    if (dataModel != null)
      computedTableModel.setSourceTableModel(dataModel);
  }

  public JTable getTable()
  {
    return table;
  }

  public JTableSearchPanel getFilterPanel()
  {
    return filterField;
  }

  public JTableSearchPanel createFilterPanel()
  {
    // Replaces the stored reference, and resetTable only re-points the panel held in that
    // reference.
    filterField = new JTableSearchPanel(getManagedTableModel(), true);
    return filterField;
  }

  public void setViewableSize()
  {
    JTable tbl = getTable();
    int rowCount = tbl.getRowCount();
    // Only shrinks: 25 rows at 16 px give a 160 px viewport, while tables of ten rows or fewer
    // keep the height set in init.
    if (rowCount > MAX_VIEWABLE_ROWS) {
      int viewableHeight = MAX_VIEWABLE_ROWS * tbl.getRowHeight();
      Dimension d = tbl.getPreferredScrollableViewportSize();
      tbl.setPreferredScrollableViewportSize(
        new Dimension((int) d.getWidth(), viewableHeight));
    }
  }

  public JToolBar addToolbar() {
    return addToolbar(BorderLayout.NORTH);
  }

  public JToolBar addToolbar(String where) {
    // The toolbar is built once; later calls return it unchanged and ignore the where argument.
    if(toolbar==null) {
      initToolBar();
      initFilterFieldAndAdd();
      if (autoSetColors)
        ComponentUtils.setComponentsColors(toolbar,getBackground(),getForeground());
      add(toolbar, where);
    }
    return toolbar;
  }

  /**
   * Affects only a later addToolbar call; an existing toolbar is not repainted.
   */
  public void autoSetColors(boolean b) {
    autoSetColors=b;
  }
  protected void initToolBar() {
      toolbar=new JToolBar();
      toolbar.setBorderPainted(false);
      toolbar.setFloatable(false);
      toolbar.setRollover(true);
    }

  protected void initFilterFieldAndAdd() {
    int height=20;
    filterField=new JTableSearchPanel(getManagedTableModel(), true);
    filterField.setMaximumSize(new Dimension(300,height));
    filterField.setMinimumSize(new Dimension(30,height));
    filterField.setPreferredSize(new Dimension(200,height));
    toolbar.add(filterField);
  }

  public JToolBar getToolBar() {
    if (toolbar==null)
      addToolbar();
    return toolbar;
  }

  /**
   * Builds the toolbar without adding it to the panel, so the caller must place it; a later
   * addToolbar or getToolBar then returns it without adding it, because it is no longer null.
   */
  public JToolBar createToolBar() {
    if (toolbar==null) {
      initToolBar();
      initFilterFieldAndAdd();
    }
    return toolbar;
  }

  public JScrollPane getScrollPane() {
    return scrollPane;
  }

  public void setColor(Color bgColor, Color fgColor) {
    super.setBackground(bgColor);
    super.setForeground(fgColor);
    if (toolbar!=null)
      ComponentUtils.setComponentsColors(toolbar,bgColor,fgColor);
  }

  /**
   * Overridden so an existing toolbar follows the panel's colours; setForeground below does the
   * same.
   */
  public void setBackground(Color bgColor) {
    super.setBackground(bgColor);
    if (toolbar!=null)
      ComponentUtils.setComponentsColors(toolbar,bgColor,getForeground());
  }

  public void setForeground(Color fgColor) {
    super.setForeground(fgColor);
    if (toolbar!=null)
      ComponentUtils.setComponentsColors(toolbar,getBackground(),fgColor);
  }

  public void dispose() {
    if (table != null) {
      // The listener is removed before dispose so the disposing model sends no more events to the
      // table.
      AttributeTableModel atm=(AttributeTableModel)table.getModel();
      if (atm!=null) {
        atm.removeTableModelListener(table);
        atm.dispose();
      }
    }
    if (filterField != null) {
      filterField.dispose();
      filterField=null;
    }
    // After this, getTable returns null and methods that use the table throw.
    table=null;
    scrollPane=null;
    Disposer.defaultDispose(this);
  }

  public Object getVisibleValueAt(int rowIndex, int columnIndex) {
    // Indexes are in the view order of the managed model, not the data model's order.
    return managedTableModel.getValueAt(rowIndex, columnIndex);
  }

  /**
   * Finds the object row identifer based on the index of the row in the currently
   * visible model
   */
  public Object getVisibleRowIDByIndex(int rowIndex) {
    return managedTableModel.getIdByRowIndex(rowIndex);
  }

  /**
   * Find the list of row objects for the selected rows in the table
   */
  public List<ObjRowList> getSelectedRowObjects() {
    // Returns null when the data model is not an AbstractAttributeTableModel, and an empty list
    // when nothing is selected.
    AttributeTableModel atm = getDataTableModel();
    if (!(atm instanceof AbstractAttributeTableModel))
      return null;

    List<ObjRowList> selectedRowObjects = new ArrayList<ObjRowList>();
    AbstractAttributeTableModel abstractTM = (AbstractAttributeTableModel) atm;
    int[] rows=(table!=null)?table.getSelectedRows():null;
    for (int i = 0; (rows != null) && (i < rows.length); i++) {
      // Maps view row to row ID to data row: for example, selected view row 3 gives ID A7,
      // getRowById gives data index 12, and getRowAt(12) gives the row.
      Object visRowId = getVisibleRowIDByIndex(rows[i]);
      int modelRowIndex = atm.getRowById(visRowId);
      ObjRowList row = abstractTM.getRowAt(modelRowIndex);
      selectedRowObjects.add(row);
    }
    return selectedRowObjects;
  }

  public ExpressionNode getFilter() {
    return (backEndFilterTableModel != null) ?
      backEndFilterTableModel.getFilter() : null;
  }

  public void setFilter(ExpressionNode newFilter) {
    if (backEndFilterTableModel != null)
      backEndFilterTableModel.setFilter(newFilter);
  }

  /**
   * Returns -1 unless the data model can change IDs and exactly one row is selected and that row
   * holds oldID; then it returns the row that holds newID so the caller can reselect it.
   */
  public int changeRowIdentifier(Object oldID, Object newID) {
    int[] selectedRows = getTable().getSelectedRows();
    int newRowToSelect = -1;
    Object dataModel = getDataTableModel();
    if (!(dataModel instanceof TableRowIDChanger))
      return newRowToSelect;

    TableRowIDChanger dataModelChanger = (TableRowIDChanger) dataModel;
    Object sourceTableModel = getTable().getModel();
    boolean selectNew = false;
    // The old ID is looked up before the change, because once it is replaced it can no longer be
    // found.
    if ( (selectedRows != null) && (selectedRows.length == 1) &&
        (sourceTableModel instanceof SourceTableModel)) {
      int oldRow = ( (SourceTableModel) sourceTableModel).getRowById(
          oldID);
      if (oldRow == selectedRows[0]) {
        selectNew = true;
      }
    }

    dataModelChanger.changeRowIdentifier(oldID, newID);

    if (selectNew) {
      newRowToSelect = ( (SourceTableModel) sourceTableModel).getRowById(newID);
    }

    return newRowToSelect;
  }
}
