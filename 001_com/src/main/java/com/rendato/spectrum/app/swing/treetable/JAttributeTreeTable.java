package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.StaticCellColorConfig;
import com.rendato.spectrum.app.swing.table.AttributeColumnModel;
import com.rendato.spectrum.app.swing.table.config.SwingRowTemplateConfig;
import com.rendato.spectrum.app.swing.table.config.SwingTableTemplateConfig;
import com.rendato.spectrum.app.swing.tooltip.JMaxWidthToolTip;
import com.rendato.spectrum.app.swing.treetable.render.TreeTableCellEditor;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.FieldHyperlinkHandler;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class extends JTreeTable to allow the underlying 
 * model to be of type AttributeTreeTableModel.
 */
public class JAttributeTreeTable extends JDragNDropTreeTable 
implements FieldComponent, WindowContextComponent
{
    private static final long serialVersionUID = 1L;

    protected TableModelRenderContext renderContext;

    /** Table template */
	protected SwingTableTemplateConfig tableTempConfig;
    
	/**
	 * Hyperlink handler
	 */
	protected FieldHyperlinkHandler hyperlinkHandler;
	
	/**
     * Table config.
     */
	protected TableConfig tableConfig;

	/**
     * Default color of selected rows when window is not focused.
     */
	private static Color NON_FOCUSSED_COLOR = ColorMap.getColor("nonfocus_selected_background");
	
	/**
     * The maximum number of characters of a tooltip string per line;
     * initialized to 0.
     */
	private int maxTTLineChars;

	private boolean hasContextFocus = false;

	private boolean isWindowContextFocusable = false;

    /**
     * Constructor.
     */
	public JAttributeTreeTable(
	    AttributeTreeTableModel treeTableModel,
		TableConfig tableConfig,
		ApplicationContext context)
	{		
		this(treeTableModel, 
		    tableConfig,
		    new AttributeTreeTableColumnModel(tableConfig, context));
		// Turning auto-creation on rebuilds the columns from the model at once. That calls
		// createDefaultColumnsFromModel, which runs addHyperlinkHandler again; the null guard
		// there makes the second call a no-op.
		setAutoCreateColumnsFromModel(true);
	}

    /**
     * Constructor.
     */
	public JAttributeTreeTable(
	    AttributeTreeTableModel treeTableModel,
		TableConfig tableConfig,
		AttributeTreeTableColumnModel columnModel)
	{
		this(treeTableModel, tableConfig, columnModel,
		    new ListToTreeSelectionModelWrapper(treeTableModel));
	}

    /**
     * Constructor.
     */
	public JAttributeTreeTable(
	    AttributeTreeTableModel tableModel,
		TableConfig tableConfig,
		AttributeTreeTableColumnModel columnModel,
		ListToTreeSelectionModelWrapper listSelModelWrapper)
	{
		super(tableModel, columnModel.getTreeTableCellRenderer(),
		    columnModel, listSelModelWrapper);
		
		this.tableConfig = tableConfig;
		// tableConfig is assigned first so an overriding createTableModelRenderContext can read
		// it. The base version casts getModel() to AttributeTableModel, so the model passed to
		// super must be one.
		renderContext = createTableModelRenderContext();
		
		// A template of any other type throws ClassCastException. A null template skips every
		// visual setting and keeps the JTable defaults.
		tableTempConfig = (SwingTableTemplateConfig)tableConfig.getTableTemplate();
		if (tableTempConfig != null)
		{
			// The viewport size is set only when both dimensions are positive; a template of 400
			// by 0 leaves the default size.
			if (tableTempConfig.getPreferredWidth() > 0 &&
				tableTempConfig.getPreferredHeight() > 0)
			{
				setPreferredScrollableViewportSize(new Dimension(
						tableTempConfig.getPreferredWidth(),
						tableTempConfig.getPreferredHeight()));
			}

			setShowVerticalLines(tableTempConfig.showVerticalLines());
			setShowHorizontalLines(tableTempConfig.showHorizontalLines());
			setShowTreeLines(tableTempConfig.showTreeLines());
			setGridColor(tableTempConfig.getLineColor());

			// JTable.setRowHeight throws IllegalArgumentException for values below 1, so zero or
			// negative keeps the current height.
			if (tableTempConfig.getPreferredRowHeight() > 0)
			{
				setRowHeight(tableTempConfig.getPreferredRowHeight());
			}
		}

		addHyperlinkHandler();
		columnModel.setRowFont(this);
	}

	/**
	 * AddHyperlinkhandler, adds FieldHyperlinkHandler to the table if one doesn't exists 
	 */
	private void addHyperlinkHandler() {
		AttributeColumnModel acm = (AttributeColumnModel)getColumnModel();
		// This runs from the constructor and from every column rebuild. Without the guard, each
		// rebuild would add another mouse and motion listener pair.
		if (hyperlinkHandler == null) {
			hyperlinkHandler = new FieldHyperlinkHandler(); 
			addMouseListener(hyperlinkHandler);
			addMouseMotionListener(hyperlinkHandler);
		}

	}

	/**
     * Set context focusability of TreeTable.
     *
     * @param focusable If true, focusability of the table will be enabled.
     */
    public void setWindowContextFocusable(boolean focusable) {
        // Only when this is true does getSelectionBackground switch to the non-focused color while
        // the window context lacks focus.
        isWindowContextFocusable = focusable;
    }

    /**
     * Creates default columns and hyperlinkhandler using data source 
     */
    public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();    	
    	addHyperlinkHandler();
    }
    /**
      * Return the renderer component's color to use when drawing the
      * background of the selected row(s).
     */
	public Color getSelectionBackground() {
		return getSelectionBackground(false);
	}

    /**
     * Return the renderer component's color to use when drawing the
     * background of the selected row(s).
     */
	public Color getSelectionBackground(boolean alwaysReturnFocused) {
		Color retColor = null;
		if (tableConfig != null) {
			SwingRowTemplateConfig rowTempConfig =
				(SwingRowTemplateConfig)tableConfig.getRowTemplate();
			if (rowTempConfig != null)
			{
				CellColorConfig cellConfig = rowTempConfig.getCellColorConfig();
				if (cellConfig != null)
				{
					retColor = cellConfig.getSelectedBackgroundColor();
				}
			}
		}
		// A selected background from the row template wins; otherwise JTable's own
		// selectionBackground field is used.
		if (retColor == null) {
			retColor = selectionBackground;
		}

		// The colour is dimmed only when all four hold: the caller did not ask for the focused
		// colour, the table is not keyboard focus owner, context focus is enabled, and the context
		// is not focused.
		if (!alwaysReturnFocused && !isFocusOwner() && retColor != null) {
			if (isWindowContextFocusable && !hasContextFocus) {
				if (NON_FOCUSSED_COLOR != null) {
					retColor = NON_FOCUSSED_COLOR;
				} else {
					// If the colour map has no non-focus entry, a brighter version of the normal
					// selection colour is used instead.
					retColor = retColor.brighter();
				}
			}
		}

		return retColor;
	}

	private void repaintSelectedRows() {
		int []selectedRows = getSelectedRows();
		if (selectedRows != null && selectedRows.length > 0) {
		    // Repaints the bounding box from the first column of the first selected row to the
		    // last column of the last one. With rows 2 and 7 selected, rows 2 through 7 are
		    // repainted across all columns. An empty selection repaints nothing.
		    Rectangle r1 = getCellRect(selectedRows[0], 0, true);
		    Rectangle r2 = getCellRect(selectedRows[selectedRows.length-1], getColumnCount()-1, true);
		    Rectangle u = r1.union(r2);
		    repaint(u.x, u.y, u.width, u.height);
		}
	}

    public void lostContextFocus() {
		// The selection colour depends on hasContextFocus, so the selected rows are repainted to
		// pick up the change.
		hasContextFocus = false;
		repaintSelectedRows();
    }

    public void gainedContextFocus() {
		hasContextFocus = true;
		repaintSelectedRows();
    }

    /**
     * Return the renderer component's color to use when drawing the
     * foreground of the selected row(s).
     */
	public Color getSelectionForeground() {
		Color retColor = null;
		if (tableConfig != null) {
			SwingRowTemplateConfig rowTempConfig =
				(SwingRowTemplateConfig)tableConfig.getRowTemplate();
			if (rowTempConfig != null)
			{
				CellColorConfig cellConfig = rowTempConfig.getCellColorConfig();
				if (cellConfig != null)
				{
					retColor = cellConfig.getSelectedForegroundColor();
				}
			}
		}
		if (retColor == null) {
			retColor = selectionForeground;
		}
		return retColor;
	}
	
    /**
     * Return the color of the renderer component.
     */
	public Color getBackground() {
		Color retColor = null;
		if (tableConfig != null) {
			SwingRowTemplateConfig rowTempConfig =
				(SwingRowTemplateConfig)tableConfig.getRowTemplate();
			if (rowTempConfig != null)
			{
				CellColorConfig cellConfig = rowTempConfig.getCellColorConfig();
				if (cellConfig != null)
				{
					retColor = cellConfig.getDefaultBackgroundColor();
				}

				// A row template without a default colour falls back to Panel.background. Without
				// a tableConfig or row template, the table's own background is used.
				if (retColor == null) {
				    retColor =
				    	UIManager.getColor("Panel.background");
				}
			}
		}
		if (retColor == null) {
			retColor = super.getBackground();
		}
		return retColor;
	}

    /**
     * Return the color of the renderer component.
     */
	public Color getForeground() {
		Color retColor = null;
		if (tableConfig != null) {
			SwingRowTemplateConfig rowTempConfig =
				(SwingRowTemplateConfig)tableConfig.getRowTemplate();
			if (rowTempConfig != null)
			{
				CellColorConfig cellConfig = rowTempConfig.getCellColorConfig();
				// Only a StaticCellColorConfig supplies the foreground, and it is asked with a
				// null context. Any other config, including null, yields Panel.foreground.
				if (cellConfig instanceof StaticCellColorConfig)
				{
					retColor = cellConfig.getForegroundColor(null);
				}
				else {
				    retColor =
				    	UIManager.getColor("Panel.foreground");
				}
			}
		}
		if (retColor == null) {
			retColor = super.getForeground();
		}
		return retColor;
	}


    /**
     * Returns true if the cell at rowIndex and columnIndex
     * is editable.  Otherwise, invoking setValueAt on the cell
     * will have no effect.
     *<p>
     * Note: The column is specified in the table view's display
     *       order, and not in the <code>TableModel</code>'s column
     *       index order.  This is an important distinction because
     *       as the user rearranges the columns in the table,
     *       the column at a given index in the view will change.
     *       Meanwhile the user's actions never affect the model's
     *       column ordering.
     */
	public boolean isCellEditable(int row, int column)
	{
		boolean result = false;
		// The model's render context is moved to this cell before the viewability check reads the
		// row's attributes.
		AttributeTableModel atm = (AttributeTableModel)getModel();
		TableModelRenderContext context = atm.getRenderContext();
		context.setRowIndex(row);
		context.setColumnIndex(column);
		if (isCellViewable(context))
		{
			TableColumn tableColumn = getColumnModel().getColumn(column);
			TableCellEditor editor = tableColumn.getCellEditor();
			// A column whose editor is a TreeTableCellEditor is editable regardless of the model.
			// Other columns need a non-null editor and the model's consent, with the column
			// converted to model order.
			result = (editor instanceof TreeTableCellEditor) ||
				(editor != null &&
				 getModel().isCellEditable(row, convertColumnIndexToModel(column)));
		}
		return result;
	}

	protected TableModelRenderContext createTableModelRenderContext() {
		return new TableModelRenderContext((AttributeTableModel)getModel());
	}

    public TableModelRenderContext getTableModelRenderContext()
    {
    	return this.renderContext;
    }

	public Object getCellRendererAtPoint(Point p)
	{
		int row = rowAtPoint(p);
		int column = columnAtPoint(p);
		// A point outside the cells gives -1 for row or column, and then no renderer is returned.
		return (row >= 0 && column >= 0 ? getCellRenderer(row, column) : null);
	}

	public Component getCellRendererComponentAtPoint(Point p)
	{
		TableCellRenderer r = (TableCellRenderer)getCellRendererAtPoint(p);		
		Component c = null;
		if (r != null)
		{
		    int row = rowAtPoint(p);
		    int column = columnAtPoint(p);
		    //NOTE: We don't prepareEditor so this calls prepareRenderer
		    //which may or may not be kosher
		    c = prepareRenderer(r, row, column);			
		}
		return c;
	}

	public Rectangle getCellRectAtPoint(Point p)
	{
		int row = rowAtPoint(p);
		int column = columnAtPoint(p);
		return getCellRect(row, column, false);
	}

	public RenderContext getRenderContextAtPoint(Point p)
	{
		int row = rowAtPoint(p);
		int column = columnAtPoint(p);
		AttributeTableModel atm = (AttributeTableModel)getModel();
		TableModelRenderContext context = atm.getRenderContext();
		context.setRowIndex(row);
		context.setColumnIndex(column);
		return context;
	}
	
	public boolean isCellEditable(RenderContext context)
	{
		boolean result = false;
		if (isCellViewable(context))
		{
			if (context instanceof TableModelRenderContext)
			{
				TableModelRenderContext trc = (TableModelRenderContext)context;
				result = isCellEditable(trc.getRowIndex(),
						trc.getColumnIndex());
			}
		}
		return result;
	}

	/**
	 * Checks the row's security string against the privileges
	 * of the column's configuration.
	 */
	public boolean isCellViewable(RenderContext context)
	{
		boolean result = false;
		// Contexts that are not TableModelRenderContext, and tables without a tableConfig, are
		// never viewable and so never editable.
		if (context instanceof TableModelRenderContext)
		{
			TableModelRenderContext trc = (TableModelRenderContext)context;
			if (tableConfig != null)
			{
				// The attribute read with this id must be a String; it is passed to the column's
				// privilege check.
				String sec_string = (String)context.getAttrValue(AttributeID.SECURITY_STRING);

				TableColumn tcolumn = getColumnModel().getColumn(trc.getColumnIndex());
				AttributeTableModel tableModel = (AttributeTableModel)getModel();

				Map columnMap = null;
				if (tableModel instanceof ManagedTableModel)
				{
					columnMap =
						((ManagedTableModel)tableModel).getColumnNameMap();
				}
				else
				{
					columnMap = tableConfig.getColumnNameMap();
				}

				// The column identifier must be a key of the chosen map. A missing key yields
				// null, and unboxing it for get() throws NullPointerException.
				Integer index = (Integer)
						columnMap.get(tcolumn.getIdentifier());
				ColumnConfig config = (ColumnConfig)
						tableConfig.getColumnList().get(index);
				result = config.isUserPrivilegedFor(sec_string);
			}
		}
		return result;
	}

	public Object getEditableValue(RenderContext context)
	{
		Object value = null;
		if (context instanceof TableModelRenderContext)
		{
			TableModelRenderContext trc = (TableModelRenderContext)context;
			AttributeTableModel tableModel = (AttributeTableModel)getModel();
			value = tableModel.
				getEditableValueAt(trc.getRowIndex(), trc.getColumnIndex());
		}
		return value;
	}

	public int getEditableAttrID(RenderContext context)
	{
		int attrID = 0;
		if (context instanceof TableModelRenderContext)
		{
			TableModelRenderContext trc = (TableModelRenderContext)context;
			// A column index outside the column model, or a missing tableConfig, yields 0.
			if (tableConfig != null &&
				trc.getColumnIndex() >= 0 &&
				trc.getColumnIndex() < getColumnModel().getColumnCount())
			{
				TableColumn tcolumn = getColumnModel().getColumn(trc.getColumnIndex());
				AttributeTableModel tableModel = (AttributeTableModel)getModel();
				
				Map columnMap = null;
				if (tableModel instanceof ManagedTableModel)
				{
					columnMap =
						((ManagedTableModel)tableModel).getColumnNameMap();
				}
				else
				{
					columnMap = tableConfig.getColumnNameMap();
				}

				Integer index = (Integer)columnMap.get(tcolumn.getIdentifier());
				ColumnConfig config = (ColumnConfig)tableConfig.getColumnList().get(index);
				ParamConfig content = config.getContent();
				if (content != null)
				{
					Renderer r = content.getRenderer();
					if (r != null)
					{
						try
						{
							List attrIDList = r.getRefAttrList();
							// Only a renderer that references exactly one attribute yields an id;
							// none or several references leave 0.
							if (attrIDList != null && attrIDList.size() == 1)
							{
								attrID = ((Number)attrIDList.get(0)).intValue();
							}
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return attrID;
	}


    /**
     * Invoked when a key is dispatched to the table. While editing, all
     * keys except 'escape' and 'F2' are consumed here. A TAB press moves
     * the focus to the parent component.
     */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
			boolean pressed)
	{
	    // While editing, consume everything except escape and F2
		if (isEditing() && 
		    e.getKeyCode() != KeyEvent.VK_ESCAPE && 
		    e.getKeyCode() != KeyEvent.VK_F2) 
		{
			return true;
		}
		// When not editing, TAB is consumed here before JTable's own binding can move to the next
		// cell. Focus passes to the parent instead.
		if (e. getKeyCode() == KeyEvent.VK_TAB)
		{
			getParent().requestFocusInWindow();
			return true;
		}

		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public void removeEditor()
	{
		// The editor is read before super.removeEditor, which clears the table's editor reference.
		// Afterwards it could no longer be disposed.
		TableCellEditor editor = getCellEditor();
		super.removeEditor();
		if (editor instanceof Disposable)
		{
			((Disposable)editor).dispose();
		}
	}
	
	/**
	 * sets the max tool tip width to define when text should be cut off
	 * and wrapped to a new line
	 */
	public void setMaxToolTipLineChars( int maxLineChars ) {
		// The value is read only in createToolTip, so it affects tooltips created after this call.
		// It stays 0 until set.
		maxTTLineChars = maxLineChars;
	}
	
	/**
	 * create a new tool tip widget that takes into account the max
	 * number of chars per line
	 */
	public JToolTip createToolTip() {
		return new JMaxWidthToolTip( maxTTLineChars );
	}

    /**
     * Handles processing of focus events. Repaints current selection in correct
     * color.
     * 
     * @see java.awt.Component#processFocusEvent 
     */
    protected void processFocusEvent( FocusEvent e ) {
		super.processFocusEvent(e);
		// The selection colour depends on isFocusOwner, so selected rows are repainted on both
		// focus gain and loss.
		repaintSelectedRows();
    }

	public void dispose() {
		AttributeColumnModel acm = (AttributeColumnModel) getColumnModel();

		// The column model is disposed before the superclass releases the rest of the table.
		acm.dispose();
		super.dispose();
	}
}
