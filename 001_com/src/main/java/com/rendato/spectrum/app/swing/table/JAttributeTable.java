/*
 * A JTable over an AttributeTableModel whose look and behaviour come from a TableConfig. The table
 * template sets viewport size, grid lines and row height, and the row template's cell colour
 * config supplies selection, background and foreground colours. Each column's ColumnConfig,
 * checked against the security string in a render context, decides whether a cell is viewable and
 * therefore editable. A successful editCellAt locks the model and starts a 30-second reminder
 * timer; removeEditor stops the timer, disposes a Disposable editor and unlocks the model, so the
 * two calls must stay paired. closeEditing, hierarchy changes, model changes and dispose all lead
 * to removeEditor.
 */
package com.rendato.spectrum.app.swing.table;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.JCommonTable;
import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.StaticCellColorConfig;
import com.rendato.spectrum.app.swing.table.config.SwingRowTemplateConfig;
import com.rendato.spectrum.app.swing.table.config.SwingTableTemplateConfig;
import com.rendato.spectrum.app.swing.tooltip.JMaxWidthToolTip;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.FieldHyperlinkHandler;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.window.WindowUtils;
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
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JAttributeTable extends JCommonTable implements FieldComponent,
                             Disposable, WindowContextComponent,
                             ActionListener
{
    private static final long serialVersionUID = 1L;
    
    protected TableModelRenderContext renderContext;

    protected SwingTableTemplateConfig tableTempConfig;

    protected TableConfig tableConfig;

    protected FieldHyperlinkHandler hyperlinkHandler;
    
    /**
     * Looked up once when the class loads and may be null, in which case getSelectionBackground
     * falls back to a brighter form of the normal selection colour.
     */
    private static Color NON_FOCUSSED_COLOR = 
                                ColorMap.getColor("nonfocus_selected_background");
    
    /**
     * Passed to every tool tip that createToolTip builds; it stays 0 until setMaxToolTipLineChars
     * is called.
     */
    private int maxTTLineChars;
    
    /**
     * Created on the first addActionListener call, so the double-click dispatcher is registered
     * once however many listeners are added.
     */
    private MouseAdapter mouseListener;
    
    /**
     * Set by gainedContextFocus and lostContextFocus; it matters to the selection colour only when
     * isWindowContextFocusable is true.
     */
    private boolean hasContextFocus = false;
    
    private boolean isWindowContextFocusable = false;
    
    /**
     * True only inside editingStopped, so a tableChanged fired while the edited value is being
     * committed does not remove the editor a second time; JTable's own editingStopped does the
     * removal.
     */
    private boolean stoppingEditing = false;
    
    private HierarchyListener hierarchyListener;
    
    /**
     * Non-null only between a successful editCellAt and the next removeEditor.
     */
    private javax.swing.Timer editTimer;

    public JAttributeTable(AttributeTableModel tableModel, TableConfig tableConfig,
                           ApplicationContext context)
    {
        // JTable leaves auto-creation off when a column model is supplied. Turning it on here
        // builds the columns at once through the overridden createDefaultColumnsFromModel, and
        // again on later structure changes.
        this(tableModel,tableConfig, new AttributeColumnModel(tableConfig,context));
        setAutoCreateColumnsFromModel(true);
    }

    public JAttributeTable(AttributeTableModel tableModel, TableConfig tableConfig,
                           AttributeColumnModel columnModel)
    {
    	// The default selection model gets a back-reference to this table further down the
    	// delegated constructor.
    	this( tableModel, tableConfig, columnModel, new TableListSelectionModel() );
    }
    
    public JAttributeTable(AttributeTableModel tableModel, TableConfig tableConfig,
            AttributeColumnModel columnModel, ListSelectionModel sm )
    {
        super(tableModel, columnModel, sm);
        this.tableConfig = tableConfig;
        // Built after super because it reads getModel().
        renderContext = createTableModelRenderContext();
        
        // With no template, the Swing defaults for grid, row height and viewport size are kept.
        tableTempConfig =
            (SwingTableTemplateConfig) tableConfig.getTableTemplate();

        if (tableTempConfig != null) {
            // Both dimensions must be positive; otherwise the viewport size is left as it is.
            if (tableTempConfig.getPreferredWidth() > 0 &&
                tableTempConfig.getPreferredHeight() > 0) {
                setPreferredScrollableViewportSize(new Dimension(tableTempConfig.getPreferredWidth(),tableTempConfig.getPreferredHeight()));
            }
            setShowVerticalLines(tableTempConfig.showVerticalLines());
            setShowHorizontalLines(tableTempConfig.showHorizontalLines());
            setGridColor(tableTempConfig.getLineColor());
            if (tableTempConfig.getPreferredRowHeight() > 0) {
                setRowHeight(tableTempConfig.getPreferredRowHeight());
            }
        }
        addHyperlinkHandler();
        
        if ( sm instanceof TableListSelectionModel )
        {
            ((TableListSelectionModel) sm).setTable( this );
        }
        
        columnModel.setRowFont(this);
        
        // Any hierarchy change, such as the table being removed or reparented, drops an open edit
        // without committing it, which also releases the model lock.
        hierarchyListener = new HierarchyListener()
        {
            @Override
            public void hierarchyChanged(HierarchyEvent e)
            {
                if ( e.getID() == HierarchyEvent.HIERARCHY_CHANGED )
                {
                    closeEditing();
                }
            }
            
        };
        addHierarchyListener(hierarchyListener);
        
        // Disable the 'autostartsedit' default behaviour so that typing a
        // character in a selected cell does not start editing it.
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
     }
    

    /**
     * Applies a new config without rebuilding the table. If the new template is null, the previous
     * grid, row height and viewport settings stay in force.
     */
    public void resetTable(TableConfig tblConfig, ApplicationContext context)
    {
        tableConfig = tblConfig;
        
        tableTempConfig =
            (SwingTableTemplateConfig) tblConfig.getTableTemplate();

        if (tableTempConfig != null) {
            if (tableTempConfig.getPreferredWidth() > 0 &&
                tableTempConfig.getPreferredHeight() > 0) {
                setPreferredScrollableViewportSize(new Dimension(tableTempConfig.getPreferredWidth(),tableTempConfig.getPreferredHeight()));
            }
            setShowVerticalLines(tableTempConfig.showVerticalLines());
            setShowHorizontalLines(tableTempConfig.showHorizontalLines());
            setGridColor(tableTempConfig.getLineColor());
            if (tableTempConfig.getPreferredRowHeight() > 0) {
                setRowHeight(tableTempConfig.getPreferredRowHeight());
            }
        }
        
        TableColumnModel cm = getColumnModel();
        if ( cm instanceof AttributeColumnModel )
        {
            ((AttributeColumnModel)cm).setTableConfig( tblConfig, context );
            // Columns are rebuilt after the column model takes the new config so they reflect it,
            // and the row font is applied afterwards because it must reach the freshly built
            // columns.
            createDefaultColumnsFromModel();
            ((AttributeColumnModel)cm).setRowFont(this);
        }
    }
    
    private void addHyperlinkHandler()
    {
        if (hyperlinkHandler == null) {
            hyperlinkHandler = new FieldHyperlinkHandler();
            addMouseListener(hyperlinkHandler);
            addMouseMotionListener(hyperlinkHandler);
        }
    }
    
    public void setWindowContextFocusable(boolean b)
    {
        isWindowContextFocusable = b;
    }
    
    public void createDefaultColumnsFromModel()
    {
        super.createDefaultColumnsFromModel();
        // The null guard in addHyperlinkHandler makes this a no-op once the handler is registered,
        // so rebuilding columns never adds it twice.
        addHyperlinkHandler();
    }    

    /**
     * The configured selected background wins, falling back to JTable's selectionBackground field.
     * The colour is then dimmed only when the table is context-focusable, is not the focus owner
     * and lacks context focus.
     */
    public Color getSelectionBackground()
    {
        Color retColor = null;
        if (tableConfig != null ) {
            SwingRowTemplateConfig rowTempConfig =
                (SwingRowTemplateConfig) tableConfig.getRowTemplate();
            if (rowTempConfig != null) {
                CellColorConfig cellConfig =
                    rowTempConfig.getCellColorConfig();
                if (cellConfig != null) {
                    retColor = cellConfig.getSelectedBackgroundColor();
                }
            }
        }
        if (retColor == null) {
            retColor = selectionBackground;
        }
        
        // Example: with context focusing enabled, after lostContextFocus and with focus elsewhere,
        // this returns NON_FOCUSSED_COLOR, or the base colour brightened if that lookup gave null.
        if (!isFocusOwner() && retColor != null &&
            isWindowContextFocusable && !hasContextFocus) {
            retColor = (NON_FOCUSSED_COLOR != null) ?
                NON_FOCUSSED_COLOR: retColor.brighter();
        }
        return retColor;
    }
    
    /**
     * Repaints one bounding rectangle from the first selected row's column 0 to the last selected
     * row's last column. JTable returns selected rows in ascending order, so with rows 2 and 5
     * selected, rows 3 and 4 are repainted too.
     */
    private void repaintSelectedRows()
    {
        int[] selectedRows = getSelectedRows();
        if (selectedRows != null && selectedRows.length > 0) {
            Rectangle r1 = getCellRect(selectedRows[0],0,true);
            Rectangle r2 = getCellRect(selectedRows[selectedRows.length-1],
                                        getColumnCount()-1,true);
            Rectangle u = r1.union(r2); // bounding rectangle
            repaint(u.x,u.y,u.width,u.height);
        }
    }
    
    public void lostContextFocus()
    {
        hasContextFocus = false;
        // The repaint lets getSelectionBackground's dimmed or normal colour show straight away.
        repaintSelectedRows();
    }

    public void gainedContextFocus() {
        hasContextFocus = true;
        repaintSelectedRows();
    }
    
    /**
     * Same lookup order as getSelectionBackground, but without any dimming for lost focus.
     */
    public Color getSelectionForeground()
    {
        Color retColor = null;
        if (tableConfig != null) {
            SwingRowTemplateConfig rowTempConfig =
                (SwingRowTemplateConfig) tableConfig.getRowTemplate();
            if (rowTempConfig != null) {
                CellColorConfig cellConfig =
                    rowTempConfig.getCellColorConfig();
                if (cellConfig != null) {
                    retColor = cellConfig.getSelectedForegroundColor();
                }
            }
        }
        if (retColor == null) {
            retColor = selectionForeground;
        }
        return retColor;
    }

    public Color getBackground()
    {
        Color retColor = null;
        // tableConfig is null until the constructor body assigns it, so calls made before then
        // fall through to super.
        if (tableConfig != null) {
            SwingRowTemplateConfig rowTempConfig =
                (SwingRowTemplateConfig) tableConfig.getRowTemplate();
            if (rowTempConfig != null) {
                CellColorConfig cellConfig =
                    rowTempConfig.getCellColorConfig();
                // When a row template exists, a missing cell config or default colour gives
                // Panel.background rather than the component's own background.
                retColor = (cellConfig != null) ?
                    cellConfig.getDefaultBackgroundColor() : null;
                if (retColor == null) {
                    retColor = UIManager.getColor("Panel.background");
                }
            }
        }
        if (retColor == null) {
            retColor = super.getBackground(); 
        }
        return retColor;
    }

    public Color getForeground()
    {   
        Color retColor = null;
        if (tableConfig != null) {
            SwingRowTemplateConfig rowTempConfig =
                (SwingRowTemplateConfig) tableConfig.getRowTemplate();
            
            if (rowTempConfig != null) { 
            	CellColorConfig cellConfig = rowTempConfig.getCellColorConfig();
                // Only a StaticCellColorConfig is asked for a colour, with a null argument; any
                // other config, including none, yields Panel.foreground.
                if( cellConfig instanceof StaticCellColorConfig )
                    retColor = cellConfig.getForegroundColor( null );
                else
                    retColor = UIManager.getColor("Panel.foreground");
            }
        }
        
        if (retColor == null) {
            retColor = super.getForeground();
        }
        return retColor;
    }

    public void resetRenderContext()
    {
        // Builds a fresh context over whatever model the table currently holds.
        renderContext = createTableModelRenderContext();
    }

    protected TableModelRenderContext createTableModelRenderContext() {
        return new TableModelRenderContext((AttributeTableModel) getModel());
    }

    public TableModelRenderContext getTableModelRenderContext(){
        return renderContext;
    }
    
    /**
     * Adjusts the size of last column such that it extends to the end of the
     * viewport
     */    
    public void extendLastColumn()
    {
        int columnCount = getColumnCount();
        double columnLengthSum = 0.0;

        // The target width comes from the preferred viewport size, not the viewport's actual size.
        Dimension d = getPreferredScrollableViewportSize();

        //first set autoresize off so we can adjust sizes
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // now do all columns except the last one.
        for (int i = 0; i < columnCount - 1; i++) {
            // get the current column.
            TableColumn column = getColumnModel().getColumn(i);
 
            // add it to the sum
            columnLengthSum += column.getPreferredWidth();
        }

        // now handle the last column.
        TableColumn column = getColumnModel().getColumn(columnCount-1);
        // Example: a viewport width of 600 with other columns at 100 and 150 gives the last column
        // 350; a negative result is clamped by TableColumn to its minimum width.
        column.setPreferredWidth((int)d.getWidth() - (int)columnLengthSum);
    	}

    @Override
    public void addNotify()
    {
        super.addNotify();

        Container par = getParent();
        // Giving the viewport the table's background makes the area below the last row match the
        // rows.
        if (par instanceof JViewport) {
            ((JViewport) par).setBackground(getBackground());
        }
    }
    
    public void tableChanged(TableModelEvent e)
    {
        // A model change drops any open edit unless the change comes from committing that edit.
        if ( isEditing() && !stoppingEditing )
        {
            removeEditor();
        }

        if (getSelectionModel() instanceof TableListSelectionModel)
        {
            TableListSelectionModel selModel =
                                (TableListSelectionModel) getSelectionModel();
            // Listener updates are suspended while JTable adjusts the selection for the change,
            // and re-enabled only after updateSelections has applied its own handling of the
            // event.
            selModel.disableListenerUpdates();
            super.tableChanged(e);
            selModel.updateSelections(e);
            selModel.enableListenerUpdates();
        }
        else
            super.tableChanged(e);
    }
    
    public void editingStopped(ChangeEvent e)
    {
        stoppingEditing = true;
        super.editingStopped(e);
        stoppingEditing = false;
    }
    
    /**
     * Writes the row and column into the model's shared render context, so callers must not rely
     * on its previous indices. A cell is editable only if it is viewable, its column has an
     * editor, and the model allows it at the converted model column.
     */
    public boolean isCellEditable(int row, int column)
    {
        boolean result = false;
        
        AttributeTableModel atm = (AttributeTableModel)getModel();
        TableModelRenderContext context = atm.getRenderContext();
        context.setRowIndex( row );
        context.setColumnIndex( column );
        if( isCellViewable(context))
        {                
            TableColumn tableColumn = getColumnModel().getColumn(column);
            result = (tableColumn.getCellEditor() != null) 
                        && getModel().isCellEditable(row, convertColumnIndexToModel(column));
        }
        
        return result;
    }

    public Object getCellRendererAtPoint( Point p )
    {
        int row = rowAtPoint( p );
        int column = columnAtPoint( p );

        // rowAtPoint and columnAtPoint return -1 outside the cells, so points off the grid give
        // null.
        return row >= 0 && column >= 0 ? getCellRenderer( row, column ) : null;
    }

    
    public Component getCellRendererComponentAtPoint( Point p )
    {
        TableCellRenderer r =
                		(TableCellRenderer) getCellRendererAtPoint(p);
        Component c = null;
        if (r != null) {
            int row = rowAtPoint(p);
            int column = columnAtPoint(p);
            // prepareRenderer configures the renderer's component for that cell's value and state.
            c = prepareRenderer(r, row, column);
        }

        return c;
    }

    public Rectangle getCellRectAtPoint( Point p )
    {
        int row = rowAtPoint( p );
        int column = columnAtPoint( p );
        return getCellRect( row, column, false );
    }

    public RenderContext getRenderContextAtPoint( Point p )
    {
    	int row = rowAtPoint( p );
    	int column = columnAtPoint( p );
    	AttributeTableModel atm = (AttributeTableModel)getModel();
        // Returns the model's shared context object, whose indices are overwritten by later calls;
        // a point outside the cells leaves -1 in them.
        TableModelRenderContext context = atm.getRenderContext();
        context.setRowIndex( row );
        context.setColumnIndex( column );
        
        return context;
    }
    
    public boolean isCellEditable( RenderContext context )
    {
    	boolean result = false;
    	
    	// only check editability if the cell is viewable
    	if( isCellViewable(context) && context instanceof TableModelRenderContext )
    	{
    		TableModelRenderContext trc = (TableModelRenderContext)context;
    		result = isCellEditable( trc.getRowIndex(), trc.getColumnIndex() );
    	}
    	return result;
    }

    /**
     * Returns false unless the context is a TableModelRenderContext with a column index inside the
     * column model and a config is set.
     */
    public boolean isCellViewable(RenderContext context){
        boolean result = false;
    	if( context instanceof TableModelRenderContext )
    	{
    		TableModelRenderContext trc = (TableModelRenderContext)context;
    		if(tableConfig != null && trc.getColumnIndex() >= 0 
                && trc.getColumnIndex() < getColumnModel().getColumnCount())
    		{
    		    // The security string comes from the row's attributes and is checked against the
    		    // column's privileges below.
    		    String sec_string = (String) context.getAttrValue(AttributeID.SECURITY_STRING);
    		    //RenderContext gets localized column index
                TableColumn tcolumn = 
                    getColumnModel().getColumn(trc.getColumnIndex() );
                AttributeTableModel tableModel = (AttributeTableModel) getModel(); 
                Map<String,Integer> columnMap = null;
                // A ManagedTableModel supplies its own name-to-index map, which follows its
                // swapped columns; otherwise the config's map is used. The identifier found picks
                // the ColumnConfig from the config's column list.
                if (tableModel instanceof ManagedTableModel) {
                    columnMap =
                        ((ManagedTableModel)tableModel).getColumnNameMap();
                }
                else {
                    columnMap = tableConfig.getColumnNameMap();
                }
                Integer index = columnMap.get(tcolumn.getIdentifier());
                ColumnConfig config = (ColumnConfig) tableConfig.getColumnList().get(index);
                result = config.isUserPrivilegedFor(sec_string);
             }
        }
        return result;
    }
   
    public Object getEditableValue( RenderContext context )
    {
    	Object value = null;
    	
    	if( context instanceof TableModelRenderContext )
    	{
    		TableModelRenderContext trc = (TableModelRenderContext)context;
    		AttributeTableModel tableModel = (AttributeTableModel) getModel();
    		// Returns null for any context that is not a TableModelRenderContext.
    		value = tableModel.getEditableValueAt( trc.getRowIndex(), trc.getColumnIndex() );
    	}
    	
    	return value;
    }

    public int getEditableAttrID( RenderContext context )
    {
        // 0 is returned whenever no single attribute can be identified.
        int attrID = 0;
        
        if( context instanceof TableModelRenderContext )
        {
            TableModelRenderContext trc = (TableModelRenderContext)context;
            
            // guard against an out-of-range column index
    		if(tableConfig != null && trc.getColumnIndex() >= 0 
                && trc.getColumnIndex() < getColumnModel().getColumnCount())
    		{
    		    //RenderContext gets localized column index
                TableColumn tcolumn = 
                    getColumnModel().getColumn(trc.getColumnIndex() );
                AttributeTableModel tableModel = (AttributeTableModel) getModel(); 
                Map<String,Integer> columnMap = null;
                if (tableModel instanceof ManagedTableModel) {
                    columnMap =
                        ((ManagedTableModel)tableModel).getColumnNameMap();
                }
                else {
                    columnMap = tableConfig.getColumnNameMap();
                }
                // Same name-to-config lookup as isCellViewable.
                Integer index = columnMap.get(tcolumn.getIdentifier());
                ColumnConfig config = (ColumnConfig) tableConfig.getColumnList().get(index);
                ParamConfig content = config.getContent();
                if( content != null )
                {
                	Renderer r = content.getRenderer();
                	if( r != null )
                	{
                		try
                		{
                			// Example: a direct reference list of [17] gives 17, while [17, 18] or
                			// an empty list gives 0.
                			List<Integer> attrIDList = r.getDirectRefAttrList();
                			if( attrIDList != null )
                			{
                				// no attribute id if more than 1 attribute id is required
                				if( attrIDList.size() == 1 )
                				{
                					attrID = attrIDList.get(0).intValue();
                				}
                			}
                		}
                		catch(Throwable e)
                		{
                			e.printStackTrace();
                		}
                	}
                }
    		}
        }
        
        return attrID;
    }
    

    
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                        int condition, boolean pressed )
    {
        
        // While editing, every key other than Escape and F2 is reported as handled without running
        // the table's bindings, so keys such as arrows or Enter cannot move the selection or act
        // on the table.
        if (isEditing() && (e.getKeyCode() != KeyEvent.VK_ESCAPE &&
                            e.getKeyCode() != KeyEvent.VK_F2)     ) {
            return true;
        }
        return super.processKeyBinding(ks,e,condition,pressed);
    }
    
    /**
     * Fires every 30 seconds while a cell is being edited, counting from when the previous reminder
     * was answered.
     * The window is restored from the iconified state and raised before the dialog opens. Any
     * answer other than Yes, including closing the dialog, drops the edit without committing the
     * value.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == editTimer)
        {
            Frame f = JOptionPane.getFrameForComponent(this);
            if (f != null) {
                int state = f.getExtendedState();
                // Clears only the ICONIFIED bit, keeping any other state bits such as maximized.
                if ((state & Frame.ICONIFIED) > 0) {
                    state &= ~Frame.ICONIFIED;
                    f.setExtendedState(state);
                }
            }
            Window w = SwingUtilities.windowForComponent(this);
            if (w != null) {
                w.toFront();
            }
            // Stopped before the modal dialog so reminders do not queue up while it is open; the
            // 30 seconds restart only after a Yes.
            editTimer.stop();
            int n = WindowUtils.showConfirmDialog(this,ResourceManager.getString(JAttributeTable.class , "editReminder"), StandardLabels.CONFIRM,JOptionPane.YES_NO_OPTION);
            if( n != JOptionPane.YES_OPTION)
            {
            	closeEditing();
            }
            else if (editTimer != null)
            {
                editTimer.start();
            }
        }
    }
    
    public boolean editCellAt(int row, int column, EventObject e)
    {
        // The lock and timer are set up only if JTable actually started the edit.
        boolean result = super.editCellAt(row, column, e);
        
        if( result )
        {
            AttributeTableModel tableModel = (AttributeTableModel) getModel();
            tableModel.lock();
            // A Swing Timer repeats by default, so reminders keep coming every 30 seconds until
            // removeEditor stops it.
            editTimer = new javax.swing.Timer(30*1000,this);
            editTimer.start();
        }
        return result;
    }
    
    public void removeEditor()
    {
        if (editTimer != null)
        {
            editTimer.stop();
            editTimer = null;
        }
        // Read before super.removeEditor clears the editor reference, so it can still be disposed
        // afterwards.
        TableCellEditor editor = getCellEditor();
        super.removeEditor();
        if( editor instanceof Disposable )
        {
            ((Disposable)editor).dispose();
        }
        AttributeTableModel tableModel = (AttributeTableModel) getModel();
        // Balances the lock taken in editCellAt.
        tableModel.unlock();
    }
    
    public void addActionListener(ActionListener l)
    {
        if (mouseListener == null)
        {
            mouseListener = new MouseAdapter()
            {
                // Only a left-button double click fires; single clicks and other buttons fall
                // through to the other mouse listeners.
                public void mouseClicked(MouseEvent e)
                {
                    if ( SwingUtilities.isLeftMouseButton(e) &&
                         e.getClickCount()==2 )
                    {
                        Object[] listeners = listenerList.getListenerList();

                        ActionEvent newEvent = new ActionEvent(JAttributeTable.this,
                                                       e.getID(),
                                                       "JAttibuteTable",
                                                       e.getWhen(),
                                                       e.getModifiers());
                        // listenerList stores class and listener in pairs, hence the step of 2.
                        // Walking backwards notifies the most recently added ActionListener first.
                        for (int i = listeners.length-2; i>=0; i -= 2)
                        {
                            if (listeners[i]==ActionListener.class)
                            {
                                ((ActionListener)listeners[i+1]).actionPerformed(newEvent);
                            }
                        }
                    }
                }
            };
            addMouseListener(mouseListener);
        }
        // Several listeners share the one mouse adapter, and removing a listener leaves the
        // adapter registered.
        listenerList.add(ActionListener.class,l);
    }
    
    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class,l);
    }
    
    public void disableEnterKeyAction()
    {
        // Rebuilds the UI's ancestor-of-focused input map without the plain Enter stroke, copying
        // every other binding unchanged. With Enter unbound there, Enter no longer fires the look
        // and feel's table action.
        InputMap im = SwingUtilities.getUIInputMap(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (im != null)
        {
            KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            InputMap newMap = new InputMapUIResource();
            KeyStroke[] k = im.keys();
            for (int i=0; i<k.length; i++)
            {
                if ( !k[i].equals(enter) ) // copy everything but enter
                {
                    newMap.put(k[i],im.get(k[i]));
                }
            }
            SwingUtilities.replaceUIInputMap(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                                             newMap);
        }
    }
    
    public void setMaxToolTipLineChars(int maxLineChars)
    {
        maxTTLineChars = maxLineChars;
    }
    
    public JToolTip createToolTip()
    {
        return new JMaxWidthToolTip(maxTTLineChars);
    }
    
    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
        // The repaint applies the colour for the new focus state to the selected rows.
        repaintSelectedRows();
    }
    
    public void closeEditing()
    {
        if (isEditing())
        {
            removeEditor();
        }
    }
    
    /**
     * Cancels any edit first so the model is unlocked and the editor disposed. It then removes
     * this class's listeners and disposes the column model, the table model (after detaching from
     * it) and a TableListSelectionModel.
     */
    public void dispose()
    {
        closeEditing();
        if (mouseListener!=null)
        {
            removeMouseListener(mouseListener);
        }
        if (hierarchyListener!=null)
        {
            removeHierarchyListener(hierarchyListener);
        }
        
        AttributeColumnModel acm = (AttributeColumnModel)getColumnModel();
        acm.dispose();
        
        Disposer.defaultDispose(this);
        
        AttributeTableModel tableModel = (AttributeTableModel) getModel();
        if (tableModel != null) {
            tableModel.removeTableModelListener(this);
            tableModel.dispose();
        }
        
        if ( selectionModel instanceof TableListSelectionModel )
        {
            ((TableListSelectionModel)selectionModel).dispose();
        }
    }
}
