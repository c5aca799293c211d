package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Table which honors column preferences. Should be extended by legacy
 * gui classes that need persist their column preferences.
 * 
 * 
 */
public class JColumnPreferenceTable extends JSortPreferenceTable
{
  private static final long serialVersionUID = 1L;
  /**
   * Field initializers run only after the superclass constructors return, so this listener is
   * registered in the last constructor below and cannot be used by anything those constructors
   * call.
   */
  private ColumnPreferenceTableColumnModelListener colPrefListener = new ColumnPreferenceTableColumnModelListener(this);

  public JColumnPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig, ApplicationContext context)
  {
    // The setAutoCreateColumnsFromModel(true) below runs after the whole chain, listener
    // registration included. If it flips the flag from false, JTable builds the columns at that
    // point, each going through addColumn below.
    this(tableModel, tableConfig, new SortPreferenceColumnModel(tableConfig, context), context);
    // force sort preference col model to auto create columns if referencing
    // instantiation
    setAutoCreateColumnsFromModel(true);
  }

  public JColumnPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      SortPreferenceColumnModel columnModel, ApplicationContext context)
  {
    this(tableModel, tableConfig, columnModel, new TableListSelectionModel(), context);
  }

  public JColumnPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      SortPreferenceColumnModel columnModel, ListSelectionModel sm, ApplicationContext context)
  {
    super(tableModel, tableConfig, columnModel, sm);
    // Columns added to the column model before this line are not reported to colPrefListener.
    getColumnModel().addColumnModelListener(colPrefListener);
  }

  /**
   * Throws ClassCastException if the column model was replaced by one that is not an
   * AttributeColumnModel.
   */
  public void setModifyColumnPriv(String scope, String privName)
  {
    ((AttributeColumnModel) getColumnModel()).setModifyColumnPriv(scope, privName);
  }

  /**
   * Overridden to make sure that preferences are honored.
   */
  @Override
  public void addColumn(TableColumn aColumn)
  {
    // column preferences should have been set before adding columns
    super.addColumn(aColumn);
    // The table model must be a ManagedTableModel, and the header value must be a String.
    final ManagedTableModel mtm = (ManagedTableModel) getModel();
    final String name = (String) aColumn.getHeaderValue();
    // Widths are keyed by header text, so a renamed header loses its stored width.
    final int width = mtm.getColumnWidthPreference(name);
    if (width != ColumnConfig.UNDEFINED_COLUMN_WIDTH)
    {
      aColumn.setPreferredWidth(width);
    }
  }

  /**
   * Method for use if a client needs to insert a subclass of the mame managed
   * handler
   * 
   * @param context
   *          application context
   */
  @Override
  protected void createMouseAdapter(ApplicationContext context)
  {
    // Runs from the JSortPreferenceTable constructor, before this class's fields exist, so
    // colPrefListener is still null here.
    new ColumnPreferenceHeaderListener(context, this);
  }

  @Override
  public void dispose()
  {
    super.dispose();

    // The null check lets dispose be called twice; the second call skips the removal.
    if (colPrefListener != null)
    {
      getColumnModel().removeColumnModelListener(colPrefListener);
      colPrefListener = null;
    }
  }
}
