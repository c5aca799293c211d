package com.rendato.spectrum.app.admin.client.util;

import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.admin.client.hierarchy.UserTreeNode;
import com.rendato.spectrum.app.client.preferences.ClientPreferenceManager;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.Preference;
import com.rendato.spectrum.app.util.preferences.PreferenceImportExport;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;

/**
 * Management of user preferences.  This supports importing and exporting
 * of user, group, and system preferences.
 */

public class UserPreferenceImportExport implements PreferenceImportExport
{
	private boolean started = false;
	private ApplicationContext context;

	/**
	 * Creates the user preference import/export component.
	 */
	public UserPreferenceImportExport(ApplicationContext context, String id)
        throws ContextException
	{
		this.context = context;
	}

	
	/**
	 * Start this component.  
	 */
	public void start(ApplicationContext context)
	{
		started = true;
	}
	
	/**
	 * Returns true if this component has been started.
	 */
	public boolean isStarted()
	{
		return started;
	}
	
	public void stop()
	{
		started = false;
	}
	
	/**
	 * Build the appropriate prefference manager based on the type of AttributeTreeNode
	 */
	
	private PreferenceManager getPrefMgr(AttributeTreeNode atn)
	{
		// Picks the preference context from the node's model type: user group, then user,
		// otherwise the system context, including when the type is null. Returns null if the
		// manager cannot be built or started; that error is only printed.
		PreferenceManager prefMgr = null;
		String contextName = null;
		
		// 65537: model type attribute
		Integer mtype = (Integer)atn.getValueByAttrID(AttributeID.MTYPE_HANDLE);
		
		// 402653184: user group model type
		if (mtype != null && mtype.intValue() == 402653184)
		{
			// A group-typed node is assumed to be a UserTreeNode; any other node class fails this
			// cast.
			CsModelHandle groupMH = ((UserTreeNode)atn).getMH();
			String groupName = (String)atn.getValueByAttrID(AttributeID.MODEL_NAME);
			contextName = ClientPreferenceManager.getUserGroupContextName(groupMH, groupName);
		}
		// 335544320: user model type
		else if (mtype != null && mtype.intValue() == 335544320)
		{
			String userName = (String)atn.getValueByAttrID(AttributeID.MODEL_NAME);
			contextName = ClientPreferenceManager.getUserContextName(userName);
		}	
		else 
		{
			contextName = ClientPreferenceManager.getSystemContextName();
		}
		
		try 
		{
			prefMgr = new ClientPreferenceManager(context, contextName);
			prefMgr.start(context);
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
			prefMgr = null;
		}
		
		return prefMgr;
	}
	
	public boolean canImportPreferences()
	{
		try
		{
			// Any failure while getting the security manager or checking the privilege means
			// import is not offered.
			UserSecurityManager userSec = (UserSecurityManager) 
			ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                    "global", context);
			return userSec.hasPrivilege("admin", "users");
		}
		catch (Throwable e)
        {
		 return false;
		}
		
	}
	
	/**
	 * Displays a UI to allow the user to choose where to import the preferences from.
	 * Then imports the preferences into the preferences that are passed in
	 * @param parent Component that you want dialog box to be centered over.
	 * @param prefsToImport Preferences to import into
	 * @return true if preferences were imported; false if the user canceled
	 *              the import.
	 */
	public boolean importPreferences(Component parent, Preference[] prefsToImport)
	{
		boolean result = false;
		
		SelectUserDialog d = new SelectUserDialog(parent, context, 
			ResourceManager.getString(UserPreferenceImportExport.class, "import", null),
            false);
		d.setVisible(true);
		
		AttributeTreeNode[] nodes = d.getSelectedNodes();
		
		PreferenceManager prefMgr = null;
		
		// Only the first selected node is used as the source. A null selection, or a manager that
		// failed to start, leaves result false.
		if (nodes != null && (prefMgr = getPrefMgr(nodes[0])) != null)
		{
			result = true;
			
			for (int i=0; i<prefsToImport.length; i++)
			{
				prefsToImport[i].setValue(prefMgr
						.getValue(prefsToImport[i].getAppName(), prefsToImport[i]
								.getPreferenceName(), prefsToImport[i].getValue()));
				// The lock state and lock owner are copied along with the value, so the imported
				// preference carries the source's lock.
				prefsToImport[i]
						.setLockState((prefMgr.isLocked(prefsToImport[i].getAppName(),
								prefsToImport[i].getPreferenceName()) ? Boolean.TRUE
								: Boolean.FALSE), prefMgr.getLockOwner(prefsToImport[i].getAppName(),
								prefsToImport[i].getPreferenceName()));
			}
			
		}

		return result;
	}
	
	public boolean canExportPreferences()
	{
		try
		{
			// Export needs both the users and manage-users admin privileges, where import needs
			// only users.
			UserSecurityManager userSec = (UserSecurityManager) 
			ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                    "global", context);
			return userSec.hasPrivilege("admin", "users") && userSec.hasPrivilege("admin", "manage-users");
		}
		catch (Throwable e)
        {
		 return false;
		}
		
	}
	

	/**
	 * Displays a UI to allow the user to choose where to export the preferences to.
	 * Then exports the preferences that are passed in
	 * @param parent Component that you want dialog box to be centered over.
	 * @param prefsToExport Preferences to export
	 * @return true if preferences were exported; false if the user canceled
	 *              the export.
	 */
	public boolean exportPreferences(Component parent, Preference[] prefsToExport)
	{
		boolean result = false;
		
		SelectUserDialog d = new SelectUserDialog(parent, context,
				ResourceManager
				   .getString(UserPreferenceImportExport.class, "export", null),
                true);
		d.setVisible(true);
		
		// Every collapsed selected node becomes a target. Nodes whose manager fails are skipped,
		// and result still stays true.
		AttributeTreeNode[] nodes = d.getCollapsedSelectedNodes();
		
		if (nodes != null)
		{
			result = true;
			ViewRegistry.setAllCursorsToBusy();
			PreferenceManager prefMgr = null;
			for (int i=0; i<nodes.length; i++)
			{
				if ((prefMgr = getPrefMgr(nodes[i])) != null)
				{
					for (int j=0;j<prefsToExport.length;j++)
					{
					  // A lock is applied only when the state is true and an owner is known. An
					  // explicit false unlocks. A null state leaves the target's lock untouched.
					  // The lock change is made before the value is written.
					  if (prefsToExport[j].getLockState() != null && prefsToExport[j].getLockState() && prefsToExport[j].getLockOwner() != null)
					  {
						prefMgr.lockPreference(prefsToExport[j].getAppName(),
								prefsToExport[j].getPreferenceName(), prefMgr
										.getPreferenceLevel(),
								prefsToExport[j].getLockOwner());
				      }
					  else if (prefsToExport[j].getLockState() != null && !prefsToExport[j].getLockState())
					  {
						  prefMgr.unlockPreference(prefsToExport[j].getAppName(),
									prefsToExport[j].getPreferenceName(), prefMgr
											.getPreferenceLevel());
					  }
					  prefMgr.setValue(prefsToExport[j].getAppName(), prefsToExport[j].getPreferenceName(), prefsToExport[j].getValue());
					}		
					// Saved once per target, after all values for that target have been set.
					prefMgr.saveUserPreferences(parent, prefsToExport);
				}
			}
			// Cursors return to normal only after every target has been processed.
			ViewRegistry.setAllCursorsToNormal();
		}
		
		return result;
	}
}
