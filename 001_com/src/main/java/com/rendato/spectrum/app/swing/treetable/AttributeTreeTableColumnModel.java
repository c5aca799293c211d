package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.table.AttributeColumnModel;
import com.rendato.spectrum.app.swing.treetable.render.AttributeTreeTableCellRenderer;
import com.rendato.spectrum.app.swing.treetable.render.DefaultTreeTableCellEditor;
import com.rendato.spectrum.app.swing.treetable.render.TreeTableCellRenderer;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Extends the attribute column model to keep track of the cell renderer used
 * for the tree rendering column.
 */
public class AttributeTreeTableColumnModel extends AttributeColumnModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by getCellRenderer when the configured renderer is a TreeTableCellRenderer, or lazily by
	 * getTreeTableCellRenderer. The last one assigned wins.
	 */
	private TreeTableCellRenderer treeTableCellRender = null;
	
	public AttributeTreeTableColumnModel(TableConfig tableConfig, ApplicationContext context) {
		super(tableConfig, context);
	}

	
	/**
	 * @return the default cell renderer for a TreeTable
	 */
	protected TreeTableCellRenderer createDefaultTreeTableCellRenderer() {
		// Override to change the renderer used when none was configured for the tree column.
		return new AttributeTreeTableCellRenderer();
	}
	
	/**
	 * return the TreeTableCellRenderer for the tree rendering column
	 * @return the tree rendering column's renderer, created on first use if none was configured
	 */
	public TreeTableCellRenderer getTreeTableCellRenderer() {
		// If the editor is requested before getCellRenderer has seen the tree column, the editor
		// binds to this default. A renderer configured later replaces the field but not the
		// editor's reference.
		if (treeTableCellRender == null) {
			treeTableCellRender = createDefaultTreeTableCellRenderer();
		}
		return treeTableCellRender;
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.table.AttributeColumnModel#getCellEditor(com.rendato.spectrum.app.swing.config.SwingTemplateConfig, com.rendato.spectrum.app.util.table.config.ColumnConfig)
	 */
	public TableCellEditor getCellEditor(SwingTemplateConfig cellConfig, ColumnConfig columnConfig) {
		TableCellEditor cellEditor = null;
		// The tree column is recognised by a renderer class assignable to TreeTableCellRenderer.
		// Its editor wraps the same renderer used to draw it.
		if (cellConfig != null && 
			cellConfig.getRendererClass() != null && 
			TreeTableCellRenderer.class.isAssignableFrom(cellConfig.getRendererClass())) {
				cellEditor = new DefaultTreeTableCellEditor(getTreeTableCellRenderer());
		} else {
				cellEditor = super.getCellEditor(cellConfig, columnConfig);
		}
		return cellEditor;
	}


	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.table.AttributeColumnModel#getCellRenderer(com.rendato.spectrum.app.swing.config.SwingTemplateConfig, com.rendato.spectrum.app.util.table.config.ColumnConfig)
	 */
	public TableCellRenderer getCellRenderer(SwingTemplateConfig cellConfig, ColumnConfig columnConfig) {
		// Recording the renderer here keeps the tree column's editor and drawing on the same
		// instance.
		TableCellRenderer cellRenderer = super.getCellRenderer(cellConfig, columnConfig);
		if (cellRenderer instanceof TreeTableCellRenderer) {
			this.treeTableCellRender = (TreeTableCellRenderer)cellRenderer;
		}
		return cellRenderer;
	}
}
