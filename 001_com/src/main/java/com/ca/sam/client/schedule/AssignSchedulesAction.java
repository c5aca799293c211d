/*
 * Context-menu action that opens a schedule-assignment dialog for the selected models. The host
 * calls setContext first: it stores the significant model handles and disables the action for
 * enterprise CIs. actionPerformed then passes that stored list to ModifySchedulesDialog. putValue
 * appends an ellipsis to the menu name and copies it into the tooltip. getAttrList names the two
 * attributes that setContext reads.
 */
package com.ca.sam.client.schedule;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.util.ModifySchedulesDialog;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

public class AssignSchedulesAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction
{

	private static final long serialVersionUID = 3000L;

	/**
	 * Set by setContext and read by actionPerformed. It stays null until setContext has run.
	 */
	private List<CsModelHandle> mhList;

	public AssignSchedulesAction()
	{
		// LONG_DESCRIPTION is not a name key, so putValue passes it through unchanged.
		putValue(LONG_DESCRIPTION, ResourceManager.getString(AssignSchedulesAction.class, "tooltip")); //$NON-NLS-1$
	}

	/**
	 * For the "MenuName" or NAME key the value must be a String. "Assign" becomes "Assign..." and
	 * is also stored as SHORT_DESCRIPTION, while a name already ending in "..." is kept as it is.
	 * Other keys pass straight through.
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

		ApplicationContext appContext = new ClientApplicationContext();
		Component parent = WindowUtils.windowForComponent((Component) e.getSource());

		Dialog d = null;
		// With more than one model the dialog gets an extra false argument; a single model uses
		// the six-argument constructor.
		if (mhList.size() > 1)
		{
			d = new ModifySchedulesDialog(parent, appContext, mhList, Association.SCHEDULE_REL_ID, null, null, false);
		}
		else
		{
			d = new ModifySchedulesDialog(parent, appContext, mhList, Association.SCHEDULE_REL_ID, null, null);
		}
		d.setVisible(true);
	}

	public void setContext(RenderContext context)
	{
		List<CsModelHandle> mh_list = context.getContextListAttrValues(AttributeID.SIGNIFICANT_MH);
		mhList = mh_list;
		boolean bDisplay = true;

		// Turn off for Custom CI's
		Boolean entCI = (Boolean) context.getAttrValue(AttributeID.ENTERPRISE_CI);
		// Only an explicit TRUE disables the action. A missing attribute leaves it enabled.
		if (null != entCI && true == entCI.booleanValue())
			bDisplay = false;

		setEnabled(bDisplay);

	}

	/**
	 * Returns a fresh action without the stored model list, so each copy needs its own setContext
	 * call.
	 */
	public Object clone()
	{
		return new AssignSchedulesAction();
	}

	public List<Integer> getAttrList()
	{
		List<Integer> attrList = new ArrayList<Integer>();
		attrList.add(Integer.valueOf(AttributeID.SIGNIFICANT_MH));
		attrList.add(Integer.valueOf(AttributeID.ENTERPRISE_CI));
		return attrList;

	}

	/**
	 * Returning true lets the host pass a selection of several models, which is why mhList can
	 * hold more than one handle.
	 */
	public boolean supportsMultipleContexts()
	{
		return true;
	}
}
