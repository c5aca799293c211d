/*
 * Variant of the schedule action that assigns schedules to the selected models together with their
 * children in the hierarchy tree. setContext must run first. It records the container tree path,
 * looks up the global HierarchyTreeModel and stores the significant model handles. It also
 * disables the action when there is no tree path or the context is an enterprise CI.
 * actionPerformed expands the stored selection into children through the tree model and opens
 * ModifySchedulesDialog with the expanded list.
 */
package com.ca.sam.client.schedule;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.util.ModifySchedulesDialog;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

public class AssignScheduleswithChildrenAction extends AbstractAction implements CustomizableMenuAction,
		ContextMenuAction
{
	private static final long serialVersionUID = 3000L;

	/**
	 * Holds the expanded list built in actionPerformed, while mh_list holds the raw selection
	 * stored by setContext.
	 */
	private List<CsModelHandle> mhList;
	public List<CsModelHandle> mh_list;
	/**
	 * Set in setContext only when a tree path is present. If the lookup throws, hierTree keeps its
	 * previous value because the exception is only printed.
	 */
	HierarchyTreeModel hierTree = null;
	TreePath treePath;

	public AssignScheduleswithChildrenAction()
	{
		putValue(LONG_DESCRIPTION, ResourceManager.getString(AssignScheduleswithChildrenAction.class, "tooltip")); //$NON-NLS-1$
	}

	/**
	 * Uses the same naming rule as the plain action: a String name gains a trailing "..." unless
	 * it already ends with one, and it is copied into SHORT_DESCRIPTION.
	 */
	public void putValue(final String key, Object newValue)
	{

		if ("MenuName".equals(key) || NAME.equals(key))
		{
			String name = (String) newValue;

			if (!name.endsWith("..."))
			{
				newValue = name + "...";
			}
			super.putValue(SHORT_DESCRIPTION, newValue);
		}

		super.putValue(key, newValue);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Children are gathered when the action runs rather than in setContext, so the list
		// reflects the tree at click time.
		List<CsModelHandle> mh_list_with_children = hierTree.getChildrenForMultipleSelection(treePath, mh_list, false,
				false);
		mhList = mh_list_with_children;
		ApplicationContext appContext = new ClientApplicationContext();
		Component parent = WindowUtils.windowForComponent((Component) e.getSource());

		JDialog d = new ModifySchedulesDialog(parent, appContext, mhList, Association.SCHEDULE_REL_ID, null, null, true);

		d.setVisible(true);

		d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

	}

	public void setContext(RenderContext context)
	{
		boolean bDisplay = true;
		treePath = (TreePath) context.getAttrValue(AttributeID.CONTAINER_TREE_PATH);
		// Without a tree path there is nothing to expand children from, so the action is disabled
		// and the selection attributes are not read.
		if (treePath != null)
		{

			try
			{
				// The tree model is fetched by name from the "global" scope of the context's
				// application context.
				hierTree = (HierarchyTreeModel) ContextFactory.getContextObject(
						"com.rendato.topo.HierarchyTreeModel", "global", context.getApplicationContext());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			mh_list = context.getContextListAttrValues(AttributeID.SIGNIFICANT_MH);

			// Turn off for Custom CI's
			Boolean entCI = (Boolean) context.getAttrValue(AttributeID.ENTERPRISE_CI);
			// Only an explicit TRUE disables the action. A missing attribute leaves it enabled.
			if (null != entCI && true == entCI.booleanValue())
				bDisplay = false;
		}

		else
			bDisplay = false;

		setEnabled(bDisplay);
	}

	/**
	 * Returns a fresh action without the tree path, the tree model or either model list, so each
	 * copy needs its own setContext call.
	 */
	public Object clone()
	{
		return new AssignScheduleswithChildrenAction();
	}

	public List<Integer> getAttrList()
	{
		List<Integer> attrList = new ArrayList<Integer>();
		attrList.add(Integer.valueOf(AttributeID.SIGNIFICANT_MH));
		attrList.add(Integer.valueOf(AttributeID.ENTERPRISE_CI));

		return attrList;
	}

	/**
	 * Returning true lets the host pass several selected models, all of which are expanded
	 * together in actionPerformed.
	 */
	public boolean supportsMultipleContexts()
	{
		return true;
	}

}
