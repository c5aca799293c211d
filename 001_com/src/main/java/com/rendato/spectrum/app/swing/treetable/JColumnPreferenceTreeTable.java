package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.table.AttributeColumnModel;
import com.rendato.spectrum.app.swing.table.ColumnPreferenceHeaderListener;
import com.rendato.spectrum.app.swing.table.ColumnPreferenceTableColumnModelListener;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column Preference TreeTable class. Allows user to access and change user preference
 * pertaining to column ordering and size.  
 */
public class JColumnPreferenceTreeTable extends  JSortPreferenceTreeTable {
    private static final long serialVersionUID = 1L;

    /**
     * Modified table header listener which sets keepSelectionVisible on
     * the table to be correct at the time if a table header is clicked.
     */
    protected static class TTColumnPreferenceHeaderListener extends
            ColumnPreferenceHeaderListener 
    {
        public TTColumnPreferenceHeaderListener(ApplicationContext context, JTable table) 
        {
            super(context, table);
        }

        public void mouseClicked(MouseEvent e)
        {
            JTreeTable table = (JTreeTable)
                ((JTableHeader)e.getSource()).getTable();
            TableColumnModel columnModel = table.getColumnModel();
            // getColumnIndexAtX gives a view index, or -1 when the click lies past the last
            // column.
            int col = columnModel.getColumnIndexAtX(e.getX());
            // Keep-selection-visible is on only while the base handler processes this click, and
            // is switched off right after it returns.
            table.setKeepSelectionVisibleAtColumn(true,col);
            super.mouseClicked(e);
            table.setKeepSelectionVisible(false);
        }                
    }

    public JColumnPreferenceTreeTable(
			AttributeTreeTableModel treeTableModel,
			TableConfig tableConfig,
			ApplicationContext context) {
    	 this(treeTableModel,tableConfig,
    			 new SortPreferenceTreeTableColumnModel(
    				tableConfig, context), context);
    	 // Enabling auto-creation rebuilds the columns from the model immediately.
    	 setAutoCreateColumnsFromModel(true);
    }
	
    public JColumnPreferenceTreeTable(
			AttributeTreeTableModel treeTableModel,
			TableConfig tableConfig,
			SortPreferenceTreeTableColumnModel columnModel,
			ApplicationContext context) {
    	this(treeTableModel, tableConfig, columnModel,
    	    new ListToTreeSelectionModelWrapper(treeTableModel), context);
    }

    public JColumnPreferenceTreeTable(
	        AttributeTreeTableModel tableModel,
			TableConfig tableConfig,
			SortPreferenceTreeTableColumnModel columnModel,
			ListToTreeSelectionModelWrapper listSelModelWrapper, 
			ApplicationContext context)
    {
        super(tableModel, tableConfig, columnModel, listSelModelWrapper);
        // The preference listener is added after super returns, so columns created during
        // superclass construction are not reported to it.
        getColumnModel().addColumnModelListener(
                       new ColumnPreferenceTableColumnModelListener(this));
    }   

    public void setModifyColumnPriv(String scope, String privName) {
        ((AttributeColumnModel)getColumnModel()).setModifyColumnPriv(scope, privName);
    }

    /**
     * Appends <code>aColumn</code> to the end of the array of columns held by
     * this <code>JTable</code>'s column model. If the table model holds a
     * width preference for the column's header name other than
     * UNDEFINED_COLUMN_WIDTH, it is applied as the preferred width.
     *
     * @param aColumn the <code>TableColumn</code> to be added
     * @see #removeColumn
     */
    public void addColumn(TableColumn aColumn)
    {
        super.addColumn(aColumn);
        ManagedTableModel mtm = (ManagedTableModel)getModel();
        // Width preferences are looked up by header text, so two columns with the same header
        // share one preference. The model must be a ManagedTableModel.
        String name = (String)aColumn.getHeaderValue();
        int width = mtm.getColumnWidthPreference(name);
        if (width != ColumnConfig.UNDEFINED_COLUMN_WIDTH) {
            aColumn.setPreferredWidth(width);
        }
    }

    /**
     * Allows modifications to mouse adapter creation.
     * @param context application context to which this widget belongs
     */
   protected void createMouseAdapter(ApplicationContext context) {
      // Replaces the base header listener with the subclass that keeps the selection visible for
      // the clicked column. The instance is not kept here.
      new TTColumnPreferenceHeaderListener(context, this);
   }
}
