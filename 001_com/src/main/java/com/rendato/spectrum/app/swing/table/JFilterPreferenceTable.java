package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModelRenderContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import javax.swing.ListSelectionModel;

/**
 * Table which honors filter preferences. Should be extended by legacy
 * gui classes that need persist their filter preferences.
 * 
 * 
 */
public class JFilterPreferenceTable extends JAttributeTable
{
  private static final long serialVersionUID = 1L;

  public JFilterPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      ApplicationContext context)
  {
    // Same as the other tables: the auto-create switch below happens only after the full
    // constructor chain has run.
    this(tableModel, tableConfig, new AttributeColumnModel(tableConfig, context));
    // force attribute col model to auto create columns if referencing
    // class instantiates
    setAutoCreateColumnsFromModel(true);
  }

  public JFilterPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      AttributeColumnModel columnModel)
  {
    // Each table gets its own new TableListSelectionModel unless one is passed in.
    this(tableModel, tableConfig, columnModel, new TableListSelectionModel());
  }

  public JFilterPreferenceTable(ManagedTableModel tableModel, TableConfig tableConfig,
      AttributeColumnModel columnModel, ListSelectionModel sm)
  {
    super(tableModel, tableConfig, columnModel, sm);
  }

  @Override
  public TableModelRenderContext createTableModelRenderContext()
  {
    // A new context is built on every call. It throws ClassCastException if the model is not a
    // ManagedTableModel.
    return new ManagedTableModelRenderContext((ManagedTableModel) getModel());
  }

}
