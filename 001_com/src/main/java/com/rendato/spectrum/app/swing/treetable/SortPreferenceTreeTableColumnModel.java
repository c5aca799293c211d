/*
 * Column model for tree tables that keeps the column setup of AttributeTreeTableColumnModel. The
 * one change is that each request for a header renderer returns a SortableHeaderCellRenderer.
 */
package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.table.render.SortableHeaderCellRenderer;
import com.rendato.spectrum.app.swing.widget.ColorConfigurableField;
import com.rendato.spectrum.app.util.config.TemplateConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;

/**
 * Tree table column model whose headers are rendered with a SortableHeaderCellRenderer.
 */
public class SortPreferenceTreeTableColumnModel extends AttributeTreeTableColumnModel {
  private static final long serialVersionUID = 1L;

  public SortPreferenceTreeTableColumnModel(TableConfig tableConfig, ApplicationContext context) {
    super(tableConfig, context);
  }

  /**
   * @see AttributeTreeTableColumnModel#getHeaderRenderer(TemplateConfig)
   */
  @Override
  public ColorConfigurableField getHeaderRenderer(TemplateConfig headerConfig) {
    // A new renderer is built on every call and headerConfig is ignored, so header template
    // settings do not change how these headers are rendered.
    return new SortableHeaderCellRenderer();
  }

}
