/*
 * Keeps the user's selection across sorts of the attribute tree table. When the model is a
 * FilterAndSortTreeTableModel, the table registers as its sort listener and unregisters in
 * dispose. When a sort starts, the table saves the selected paths from the selection wrapper and
 * pauses the wrapper's listener updates. When the sort finishes, it maps those paths back to rows
 * and reselects them. Column header clicks go through a listener that keeps the selection visible
 * at the clicked column while the click is handled.
 */
package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.table.SortPreferenceHeaderListener;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModelRenderContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.FilterAndSortTreeTableModel;
import com.rendato.spectrum.app.util.treetable.TreeTableModel;
import com.rendato.spectrum.app.util.treetable.TreeTableSortListener;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/** A JAttributeTreeTable with sort preference support.
 */
public class JSortPreferenceTreeTable extends JAttributeTreeTable implements TreeTableSortListener
{
	private static final long	serialVersionUID	= 1L;
	
	/** A mouse adapter for JSortPreferenceTreeTable. This adapter keeps the selected item
	 * in the tree visible when a column header click occurs. */
	protected static class TTSortPreferenceHeaderListener extends
	        SortPreferenceHeaderListener
    {
		public TTSortPreferenceHeaderListener(ApplicationContext context, JTable table)
        {
	        super(context,table);
        }
        
		/** {@inheritDoc} */
		public void mouseClicked(MouseEvent e)
		{
			JTreeTable table = (JTreeTable)((JTableHeader)e.getSource()).getTable();
			TableColumnModel columnModel = table.getColumnModel();
			// A click to the right of the last column gives -1, which is passed on unchanged.
			int col = columnModel.getColumnIndexAtX(e.getX());
			// Visibility is held only while the superclass handles the click and is switched off
			// right after, so it does not stay on past this click.
			table.setKeepSelectionVisibleAtColumn(true, col);
			super.mouseClicked(e);
			table.setKeepSelectionVisible(false);
		}
    }
	
	/** The selection paths saved before a sort. */
    private TreePath[] savedSelectionPaths = null;
    
	public JSortPreferenceTreeTable(AttributeTreeTableModel treeTableModel, TableConfig tableConfig, 
			final ApplicationContext context)
	{
		this(treeTableModel,tableConfig,new SortPreferenceTreeTableColumnModel(tableConfig,context));
		this.setAutoCreateColumnsFromModel(true);
	}
	
	public JSortPreferenceTreeTable(AttributeTreeTableModel treeTableModel, TableConfig tableConfig, 
			SortPreferenceTreeTableColumnModel columnModel)
	{
		this(treeTableModel,tableConfig,
				columnModel,new ListToTreeSelectionModelWrapper(treeTableModel));
	}
	
	public JSortPreferenceTreeTable(AttributeTreeTableModel tableModel, TableConfig tableConfig, 
			SortPreferenceTreeTableColumnModel columnModel, ListToTreeSelectionModelWrapper listSelModelWrapper)
	{
        super(tableModel, tableConfig, columnModel, listSelModelWrapper);
        // With any other model type the table is not registered, so sorts on that model leave the
        // selection unsaved.
        if (tableModel instanceof FilterAndSortTreeTableModel)
        	((FilterAndSortTreeTableModel)tableModel).addSortListener(this);
        
        createMouseAdapter(columnModel.getAppContext());
    }
	
	/** Creates an adapter that keeps the selected item visible when a column header is clicked. */
	protected void createMouseAdapter(ApplicationContext context)
	{
		new TTSortPreferenceHeaderListener(context, this);
	}
	
	/** {@inheritDoc} */
	public TableModelRenderContext createTableModelRenderContext()
	{
		// Assumes the model is a ManagedTableModel; any other model makes the cast throw.
		return new ManagedTableModelRenderContext((ManagedTableModel)getModel());	
	}
	
	/** {@inheritDoc} */
	public void dispose()
	{
		final TableModel tm = getModel();
		if (tm instanceof FilterAndSortTreeTableModel)
			((FilterAndSortTreeTableModel)tm).removeSortListener(this);
		
		super.dispose();
	}
    
	/** {@inheritDoc} */
	public void sortOfTreeTableModelStarting(TreeTableModel source, TreePath treePath)
    {
		if (selectionWrapper != null)
		{
            this.savedSelectionPaths = selectionWrapper.getSavedSelectionPaths();
            // Listener updates stay off from here until the finish callback, which turns them back
            // on along each of its branches.
            selectionWrapper.disableListenerUpdates();
		}
    }
    
	/** {@inheritDoc} */
	public void sortOfTreeTableModelFinished(TreeTableModel source, TreePath treePath)
    {
		if (this.savedSelectionPaths != null)
        {
			boolean disable = true;
            int[] rows = new int[this.savedSelectionPaths.length];
            for (int i = 0; i < this.savedSelectionPaths.length; i++)
            {
                // The check below treats a negative row as a saved path that no longer maps to a
                // shown row.
                rows[i] = source.getRowForPath(this.savedSelectionPaths[i]);
                
                if (rows[i] < 0)
                    disable = false;
            }
            
            // Example: saved paths at rows 3 and 7 are reselected with updates off, and then
            // updates come back on. If one path maps to -1, updates are turned on first so
            // listeners see the change.
            if (disable)
            	selectionWrapper.disableListenerUpdates();
            else
            	selectionWrapper.enableListenerUpdates();
            	
            this.setSelectionRows(rows);
            
            if (disable)
            	selectionWrapper.enableListenerUpdates();
            // Clearing the saved paths means a finish without a preceding start only re-enables
            // updates.
            this.savedSelectionPaths = null;
        }
		else
        	selectionWrapper.enableListenerUpdates();
    }
}
