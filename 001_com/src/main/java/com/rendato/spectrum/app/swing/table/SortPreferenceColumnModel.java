package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.swing.table.render.SortableHeaderCellRenderer;
import com.rendato.spectrum.app.swing.widget.ColorConfigurableField;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;

/**
 * Extension of {@link AttributeColumnModel} which uses
 * {@link SortableHeaderCellRenderer} to render headers.
 * 
 * 
 */
public class SortPreferenceColumnModel extends AttributeColumnModel
{
  private static final long serialVersionUID = 1L;

  /**
   * Construct a new instance from the specified arguments.
   * 
   * @param tableConfig
   *          Table configuration required to define the underlying table model
   * @param appContext
   *          application context
   */
  public SortPreferenceColumnModel(TableConfig tableConfig, ApplicationContext appContext)
  {
    super(tableConfig, appContext);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ColorConfigurableField getHeaderRenderer(TemplateConfig headerConfig)
  {
    // headerConfig is ignored and a new renderer is returned on every call, so per-header template
    // settings do not reach these headers.
    return new SortableHeaderCellRenderer();
  }
}
