package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;

import javax.swing.ListSelectionModel;

/**
 * Table which honors sort preferences. Should be extended by legacy
 * gui classes that need persist their sort preferences.
 * 
 * 
 */
public class JSortPreferenceTable extends JFilterPreferenceTable
{
  private static final long serialVersionUID = 1L;

  public JSortPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      ApplicationContext context)
  {
    // The auto-create switch below runs only after the constructor chain, including the mouse
    // adapter setup, has finished.
    this(tableModel, tableConfig, new SortPreferenceColumnModel(tableConfig, context));
    // force sort preference col model to auto create columns if referencing
    // class instantiates it via a new instance
    setAutoCreateColumnsFromModel(true);
  }

  public JSortPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      SortPreferenceColumnModel columnModel)
  {
    this(tableModel, tableConfig, columnModel, new TableListSelectionModel());
  }

  public JSortPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      SortPreferenceColumnModel columnModel, ListSelectionModel sm)
  {
    super(tableModel, tableConfig, columnModel, sm);
    // This is an overridable call from a constructor. An override runs before its subclass's own
    // fields are initialized. The context comes from the column model.
    createMouseAdapter(columnModel.getAppContext());
  }

  /**
   * Method for use if a client needs to insert a subclass of the mame managed
   * handler
   * 
   * @param context
   *          application context
   */
  protected void createMouseAdapter(ApplicationContext context)
  {
    new SortPreferenceHeaderListener(context, this);
  }

}
