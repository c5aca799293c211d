package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Defines the action for MaintenanceModeSetDialog
 */
public class MaintenanceModeSetAction extends AbstractAction
									  implements CustomizableMenuAction,
												 ContextMenuAction
{
    private static final long serialVersionUID = 3000L;
	public static final String ACTION_COMMAND = "maintenanceModeSet";
	/**
	 * One list shared by every instance; getAttrList returns this same object rather than a copy.
	 */
	private static List<Integer>	s_attrList = new ArrayList<Integer>();
	
	static
	{
		s_attrList.add(AttributeID.MODEL_NAME);
		s_attrList.add(AttributeID.OFFLINE);
		s_attrList.add(AttributeID.ENTERPRISE_CI);
	}

    /**
     * Holds the last non-null context given to setContext; a null context leaves it unchanged.
     */
    RenderContext	m_renderContext;
    
    /**
     * Constructor
     */
    public MaintenanceModeSetAction()
    {
        // disable here - to disable at construction.
        setEnabled(false);

        // action command
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(Action.SMALL_ICON, StandardLabels.INFO_ICON);
        putValue(Action.NAME, 
                 ResourceManager.getString(getClass().getName() + ".action", null));
        putValue(Action.LONG_DESCRIPTION, 
                 ResourceManager.getString(getClass().getName() + ".tooltip", null));

        putValue("RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.INFO_DISABLED_ICON);            

        setEnabled(false);

    }

    /**
     * ActionListener interface implementation
     * @param	e	Action Event (from ActionListener interface)
     */
    public void actionPerformed(ActionEvent e)
    {
        // Determine parent frame and pass it to created dialog
        Window parent = WindowUtils.windowFromActionEvent(e);

		// false picks the compact layout, a 300 px tall dialog with no parent, children or
		// services checkboxes.
		Dialog	modeSetDlg = new MaintenanceModeSetDialog(parent, m_renderContext, false);

		modeSetDlg.setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
		modeSetDlg.setVisible(true);
    }

    /**
     * @return	Action Clone 
     */
    public Object clone()
    {
        // A fresh instance starts disabled with no context; setContext must run before it can be
        // used.
        return new MaintenanceModeSetAction();
    }

    /**
	 * Get back the attrList required for setContext.
	 * @see com.rendato.spectrum.app.swing.window.menu.ContextMenuAction#getAttrList()
	 */
	public List<Integer> getAttrList()
	{
        return s_attrList;
    }

	/**
	 * Return the boolean supportsMultipleContexts
	 * @see com.rendato.spectrum.app.swing.window.menu.ContextMenuAction#supportsMultipleContexts()
	 */
	public boolean supportsMultipleContexts() 
	{
		// The selection may hold several subcontexts; setContext checks each one.
		return true;
	}
	
	/**
	 * Set the current context
     * @param   renderContext   the current RenderContext
	 */
	public void setContext(RenderContext renderContext)
	{
		// Starts disabled, so a null context or any failed check below ends with the action
		// disabled.
		boolean bEnabled = false;

		if (renderContext != null)
		{			
			m_renderContext = renderContext;
			try
			{
				// Enable iff there are one or more subcontexts, none of them restricted,
				// and the user has the privilege for each model type.
				int iSub, iListSize;
				String modelType = null;
				Boolean readOnly = null;

				// The casts here and in the loop throw ClassCastException on an unexpected
				// attribute type, which the catch below turns into a disabled action.
				UserSecurityManager sec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager",
																							   "global",
																							   renderContext.getApplicationContext());
				iListSize = renderContext.getContextCount();
				bEnabled = (0 < iListSize);

				// Stops at the first subcontext that fails a check; an empty selection never
				// enters the loop and stays disabled.
				for (iSub = 0; bEnabled && (iSub < renderContext.getContextCount()); iSub++)
				{
					RenderContext subRC = renderContext.getSubContext(iSub);
					modelType = (String)subRC.getAttrValue(AttributeID.SECURITY_STRING);
					readOnly = (Boolean)subRC.getAttrValue(AttributeID.USER_RESTRICTED_ACCESS);
					// A missing read-only attribute counts as writable. The privilege is checked
					// against each subcontext's own model type.
					bEnabled = bEnabled && (null == readOnly || !readOnly.booleanValue()) && sec.hasPrivilege("topo", "model", modelType);
				}

				if (bEnabled)
				{
					// A read-only entity CI disables the menu
					Boolean bIsEntityCI = (Boolean) renderContext.getAttrValue(AttributeID.ENTERPRISE_CI);
					if (null != bIsEntityCI)
					{
						if (true == bIsEntityCI.booleanValue())
						{
							bEnabled = false;
						}
					}
				}
			}
			catch(Throwable ex)
			{
				// Disable menu upon error
				bEnabled = false;
			}
			
			// Runs only when the checks above passed. It sits outside the try, so an exception
			// here reaches the caller instead of disabling the action.
			if (bEnabled)
			{
				// at least one CI instance in selected items must support one of the menu actions - maintenance or operational
				boolean			hasValidItem = false;
				int				iListSize = renderContext.getContextCount();

				for (int iSub = 0; iSub < iListSize; iSub++)
				{
					RenderContext 	subRC = renderContext.getSubContext(iSub);
					Integer 		offline = (Integer) subRC.getAttrValue(AttributeID.OFFLINE);

					// Compared by ordinal, so the stored integer must match the declaration order
					// of AdminStatusType; reordering that enum changes which items qualify.
					if ((null != offline) &&
						((offline.intValue() == AdminStatusType.MAINTENANCE.ordinal()) ||
						 (offline.intValue() == AdminStatusType.OPERATIONAL.ordinal())))
					{
						hasValidItem = true;
						break;
					}
				}
					
				bEnabled = hasValidItem;
			}
		}
		
		// Called on every path, including a null context.
		setEnabled(bEnabled);
    }
}
