/*
 * Adds a guard on expanding large nodes to the column-preference tree table. Its constructors
 * chain down to one that turns the model's paging off by setting the page size to -1. expandPath
 * compares the node's child count with the limit set through setChildCountLimit. Above that limit
 * it either asks the user in a yes/no warning dialog or, when the caller disallows that, returns
 * without expanding.
 */
package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.resource.ResourceManager;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;


public class JManagedPreferenceTreeTable extends JColumnPreferenceTreeTable
{

	private static final long				 serialVersionUID		= 1L;

	/**
	 * Any value of zero or less turns the check off, so with the default -1 every path expands
	 * without a prompt.
	 */
	private int								 childCountLimit		= -1;
	
	public JManagedPreferenceTreeTable(AttributeTreeTableModel treeTableModel, TableConfig tableConfig, 
									final ApplicationContext context)
	{
		this(treeTableModel, tableConfig, 
				new SortPreferenceTreeTableColumnModel(tableConfig, context), context);
		this.setAutoCreateColumnsFromModel(true);
	}
	
	public JManagedPreferenceTreeTable(AttributeTreeTableModel treeTableModel, TableConfig tableConfig, 
									SortPreferenceTreeTableColumnModel columnModel, final ApplicationContext context)
	{
		this(treeTableModel, tableConfig, columnModel,
				new ListToTreeSelectionModelWrapper(treeTableModel), context);
	}

	public JManagedPreferenceTreeTable(AttributeTreeTableModel tableModel, TableConfig tableConfig, 
			SortPreferenceTreeTableColumnModel columnModel,
			ListToTreeSelectionModelWrapper listSelModelWrapper, final ApplicationContext context)
	{
		// The model must also be a ManagedTableModel, because the cast below throws otherwise.
		super(tableModel, tableConfig, columnModel, listSelModelWrapper, context);

		((ManagedTableModel)tableModel).setPageSize(-1);
	}
	
	@SuppressWarnings("deprecation")
    @Override
	public void expandPath(TreePath path)
	{
		expandPath(path, true);
	}
	
    @SuppressWarnings("deprecation")
	@Override
	public void expandPath(TreePath path, boolean bAllowInquireAndExpand)
	{
		AttributeTreeTableModel tableModel = (AttributeTreeTableModel) this.getModel();
		TreeTableNode ttn = tableModel.getTreeTableNodeForPath(path);
		// Example: with a limit of 100, a node with 250 children triggers the guard and the
		// message shows 250, while a node with exactly 100 children expands directly.
		if ((childCountLimit > 0) && (ttn.getChildCount() > childCountLimit))
		{
			if(false == bAllowInquireAndExpand)
			{
				// method invoked beneath caller that sets up UI 
				// (e.g. JManagedTree); let caller create UI
				return;
			}
			
			// display warning
			Object[] args = new Object[] { new Integer(ttn.getChildCount()) };

			String msg = ResourceManager.formatString(JManagedPreferenceTreeTable.class, "expansion.warningMsg", args);
			String title = StandardLabels.WARNING;

			int rtn = WindowUtils.showOptionDialog(this, msg, title, JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE, null, null, null);
			// OK_OPTION has the same value as YES_OPTION, so choosing Yes expands the node;
			// choosing No or closing the dialog leaves it collapsed.
			if (rtn == JOptionPane.OK_OPTION)
				super.expandPath(path);
		}
		else
			super.expandPath(path);
	}

	public void setChildCountLimit(int limit)
	{
		childCountLimit = limit;
	}
	

}
