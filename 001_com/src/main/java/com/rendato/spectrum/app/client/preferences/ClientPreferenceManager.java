package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.AbstractPreferenceManager;
import com.rendato.spectrum.app.util.preferences.PreferenceLevel;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This is the CS client preference manager.
 */
public class ClientPreferenceManager extends AbstractPreferenceManager implements ContextCleanUp
{
	public static final String DEBUG_MODULE_NAME = "ClientPreferenceManager";

	private static final String GET_URL_BASE = "common/preferenceManager/get";

	private static final String SAVE_URL_BASE = "common/preferenceManager/save";

	private static final String GET_DEFAULT_URL_BASE = "common/preferenceManager/getDefault";

	private HashMap groupMap = new HashMap();

	private AttributeColumnMap attrColMap;

	private boolean canEditLockedUserPrefs = false;

	public static String getUserContextName(String userName)
	{
		return "com.rendato.PreferenceManager@" + PreferenceLevel.USER + '@'
				+ userName;
	}

	public static String getUserGroupContextName(CsModelHandle groupMH,
			String groupName)
	{
		// Produces the @group@name@handle form that the constructor parses.
		return "com.rendato.PreferenceManager@" + PreferenceLevel.GROUP + '@'
				+ groupName + '@' + groupMH;
	}

	public static String getSystemContextName()
	{
		return "com.rendato.PreferenceManager@" + PreferenceLevel.SYSTEM;
	}

	/**
	 * The id suffix should be of the form: @level[@name] where level is one
	 * of: system, user or group and name is only applicable to user and
	 * group preference managers. Group ids also end with the group model
	 * handle: @group@name@handle. Without a name the current user is used.
	 * 
	 * @exception ContextException
	 *                on invalid suffix
	 */
	public ClientPreferenceManager(ApplicationContext context, String id)
			throws ContextException
	{
		// Two part name with @level as the first part and the user name
		// as the second
		int levelIndex = id.indexOf('@');
		// The first '@' must come after at least one character. An id that starts with '@' leaves
		// the level undefined and is rejected below. For "x@user@bob" the level text is "user" and
		// the name is "bob".
		if (levelIndex > 0)
		{
			int nameIndex = id.indexOf('@', levelIndex + 1);
			if (nameIndex > 0)
			{
				preferenceLevel = PreferenceLevel.evaluate(id.substring(
						levelIndex + 1, nameIndex));
				if (preferenceLevel == PreferenceLevel.USER)
				{
					userName = id.substring(nameIndex + 1);
					// Only a user manager built with an explicit name may change preferences
					// locked at user level; see the lock state in getRootTreeNode.
					canEditLockedUserPrefs = true;
				}
				else if (preferenceLevel == PreferenceLevel.GROUP)
				{
					// The group name is followed by the group model handle
					int mhIndex = id.indexOf('@', nameIndex + 1);
					// A group id must have a third '@' after the name, as getUserGroupContextName
					// builds it. The name is the text between the second and third '@'. The handle
					// after it is not kept.
					userName = id.substring(nameIndex + 1, mhIndex);
				}
			}
			else
			{
				preferenceLevel = PreferenceLevel.evaluate(id
						.substring(levelIndex + 1));
			}
		}
		if (preferenceLevel == PreferenceLevel.UNDEFINED)
		{
			throw new ContextException("Invalid suffix tag", id, null,
					ClientPreferenceManager.class.getName());
		}
		if (userName == null)
		{
			// Without a name in the id, the current user's name is used. At system level it is set
			// but never sent in a URL.
			userName = DefaultApplicationContext.getGlobalParameter("user.name");
		}

		// Columns: name, lock state, lock owner, lock level
		attrColMap = new AttributeColumnMap();
		attrColMap.add(AttributeID.MODEL_NAME);
		attrColMap.add(PreferenceTreeNode.LOCKED_ATTR_ID);
		attrColMap.add(PreferenceTreeNode.LOCKED_BY_ATTR_ID);
		attrColMap.add(PreferenceTreeNode.LOCKED_AT_ATTR_ID);
	}

	/**
	 * Returns the first node in breadth-first order whose tag equals name, or null. name must not
	 * be null.
	 */
	private PreferenceTreeNode findNode(PreferenceTreeNode root, String name)
	{
		// Search the tree breadth first for the node with the given tag
		PreferenceTreeNode node = null;
		Enumeration e = root.breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			PreferenceTreeNode tn = (PreferenceTreeNode) e.nextElement();
			if (name.equals(tn.getPrefTag()))
			{
				node = tn;
				break;
			}
		}

		return node;
	}

	PreferenceTreeNode getRootTreeNode()
	{
		PreferenceTreeNode root = new PreferenceTreeNode(
				ClientPreferenceManager.class.getName() + ".root", attrColMap);

		Iterator iter = groupMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry e = (Map.Entry) iter.next();
			PreferenceTreeNode tn = (PreferenceTreeNode) e.getValue();
			// Only top-level groups are attached. Each is cloned so that adding it under root does
			// not give the node cached in groupMap a parent. Otherwise the next call would find a
			// parent and skip it.
			if (tn.getParent() == null)
			{
				root.add((PreferenceTreeNode) tn.clone());
			}
		}

		iter = preferenceMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry e = (Map.Entry) iter.next();
			String appName = (String) e.getKey();
			Map appPrefMap = (Map) e.getValue();

			Iterator i = appPrefMap.values().iterator();
			while (i.hasNext())
			{
				PreferenceSetting s = (PreferenceSetting) i.next();

				// Entries without a group are skipped
				if (s.group != null)
				{
					// Generate the tree node for the preference
					JTristateCheckBox.State lockState = JTristateCheckBox.NOT_SELECTED;
					// A locked preference shows as SELECTED (editable) only when this manager's
					// level is the level that locked it. At user level it also needs
					// canEditLockedUserPrefs. Otherwise it shows as DISABLED_SELECTED.
					if (s.locked)
					{
						// Use the combination of levels to see if the preference
						// may be unlocked.  If system can't unlock then disable.
						// If user can't unlock then disable
						lockState = preferenceLevel == s.lockLevel
								&& (preferenceLevel != PreferenceLevel.USER || canEditLockedUserPrefs) ? 
										JTristateCheckBox.SELECTED : JTristateCheckBox.DISABLED_SELECTED;
					}
					PreferenceTreeNode tn = new PreferenceTreeNode(appName,
							s.tag, s.label, s.desc, attrColMap, s.type,
							s.value, lockState, s.lockOwner, s.lockLevel);

					// Some preferences do not have a group associated with them
					if (s.group.length() == 0)
					{
						root.add(tn);
					}
					else
					{
						// A preference whose group label matches no node in the tree is dropped
						// silently. If several nodes share the tag, the first in breadth-first
						// order wins.
						PreferenceTreeNode g = findNode(root, s.group);
						if (g != null)
						{
							g.add(tn);
						}
					}
				}
			}
		}

		// Determine lock states of group nodes
		Enumeration en = root.depthFirstEnumeration();
		// A depth-first enumeration visits children before their parent, so a nested group's
		// computed lock state is already set when its parent is checked. SELECTED and
		// DISABLED_SELECTED both count as locked. A single NOT_SELECTED child keeps the group
		// unlocked.
		while (en.hasMoreElements())
		{
			PreferenceTreeNode tn = (PreferenceTreeNode) en.nextElement();
			if (tn.getAllowsChildren())
			{
				boolean allLocked = true;

				for (int i = 0; i < tn.getChildCount(); i++)
				{
					PreferenceTreeNode c = (PreferenceTreeNode) tn
							.getChildAt(i);
					// 75628660 is the lock state column added in the constructor.
					JTristateCheckBox.State lockState = (JTristateCheckBox.State) c
							.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID);
					if (lockState == JTristateCheckBox.NOT_SELECTED)
					{
						allLocked = false;
						break;
					}
				}

				// Heading should not be locked if there are no children below
				if (allLocked && tn.getChildCount() > 0)
				{
					tn.setValueByAttrID(JTristateCheckBox.SELECTED,
							PreferenceTreeNode.LOCKED_ATTR_ID);
				}
			}
		}

		return root;
	}

	private String encodeUserName()
	{
		String name = null;
		// Backslashes and quotes are escaped before URL encoding. For example, a\b"c becomes
		// a\\b\"c, then a%5C%5Cb%5C%22c. If encoding fails, the escaped but unencoded name is
		// used. A null name gives "".
		if (userName != null)
		{
			// Double each backslash
			name = userName.replaceAll("\\\\", "\\\\\\\\");

			// Quote needs a backslash
			name = name.replaceAll("\"", "\\\\\"");

			try
			{
				name = URLEncoder.encode(name, "UTF-8");
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		return name != null ? name : "";
	}

	private String makeURL(String url)
	{
		// For a user named bob, the get URL is "common/preferenceManager/getUser?user.name=bob".
		// At system level it is "common/preferenceManager/getSystem". Any other level leaves the
		// base unchanged.
		if (preferenceLevel == PreferenceLevel.USER)
		{
			url += "User?user.name=" + encodeUserName();
		}
		else if (preferenceLevel == PreferenceLevel.GROUP)
		{
			// Must add group name here
			url += "UserGroup?group=" + encodeUserName();
		}
		else if (preferenceLevel == PreferenceLevel.SYSTEM)
		{
			url += "System";
		}

		return url;
	}

	/**
	 * Protected method to get the preferences
	 */
	@Override
	protected boolean getPreferences()
	{
		boolean stat = false;
		Document doc = null;
		String url = makeURL(GET_URL_BASE);
		try
		{
			MutableInt status = new MutableInt(0);
			doc = (Document) HttpUtils.getObject(url, status);
			if (doc == null)
			{
				ErrorLog.log("ClientPreferenceManager:  URL:  " + url
						+ " returned error status " + status.intValue());
			}
			else
			{
				stat = true;
				if (debugOn())
				{
					XMLOutputter outputter = new XMLOutputter();
					outputter.setFormat(outputter.getFormat().setIndent("  "));

					try
					{
						outputter.output(doc, System.err);
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}

				// The maps are cleared only after a document has arrived, so a failed fetch keeps
				// the preferences loaded earlier.
				if (preferenceMap.size() > 0)
				{
					preferenceMap.clear();
				}

				groupMap.clear();

				// Read the XML into the preference map
				Element root = doc.getRootElement();
				List applications = root.getChildren();
				for (int i = 0; i < applications.size(); i++)
				{
					Element app = (Element) applications.get(i);
					String appName = app.getName();

					// Now get the preferences for the application
					if (appName.equals("preference-groups"))
					{
						List groups = app.getChildren();
						for (int j = 0; j < groups.size(); j++)
						{
							Element group = (Element) groups.get(j);
							// Groups are keyed by label, so repeated labels share one node. A
							// parent named before its own entry is created on demand and reused
							// when that entry appears.
							String label = group.getAttributeValue("label");

							// Get or create the group node
							PreferenceTreeNode tn = (PreferenceTreeNode) groupMap
									.get(label);
							if (tn == null)
							{
								tn = new PreferenceTreeNode(label, attrColMap);
								groupMap.put(label, tn);
							}

							// Attach this node to the parent node
							String groupLabel = group.getAttributeValue("group");
							// A missing or empty group attribute makes this a top-level group.
							if (groupLabel != null && groupLabel.length() > 0)
							{
								PreferenceTreeNode gtn = (PreferenceTreeNode) groupMap
										.get(groupLabel);
								if (gtn == null)
								{
									gtn = new PreferenceTreeNode(groupLabel,
											attrColMap);
									groupMap.put(groupLabel, gtn);
								}

								gtn.add(tn);
							}
						}
					}
					else
					{
						addPreferences(app);
					}
				}
			}
		}
		catch (Throwable e)
		{
			ErrorLog
					.log("ClientPreferenceManager:  Error occurred obtaining preferences:  "
							+ e);
			e.printStackTrace();
		}

		return stat;
	}

	/**
	 * The editor parameters come in as a string with the format:
	 * 
	 * <pre>
	 *     name1=value1@name2=value2@...
	 * </pre>
	 * 
	 * .
	 */
	private void setEditorParams(Object editor, String paramString)
	{
		// Get the property descriptors for the editor
		BeanInfo info = null;
		try
		{
			info = Introspector.getBeanInfo(editor.getClass());
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return;
		}
		PropertyDescriptor[] desc = info.getPropertyDescriptors();
		if (desc != null)
		{
			// StringTokenizer skips empty tokens, and tokens without '=' are ignored. Only the
			// first '=' splits a token, so "a=b=c" sets a to "b=c". Names that match no property
			// are ignored.
			StringTokenizer st = new StringTokenizer(paramString, "@");
			while (st.hasMoreTokens())
			{
				String tok = st.nextToken();
				int sep = tok.indexOf('=');
				if (sep >= 0)
				{
					String name = tok.substring(0, sep);
					String value = tok.substring(sep + 1);

					// Now find the property and invoke its write method
					// with the string value
					for (int i = 0; i < desc.length; i++)
					{
						if (name.equals(desc[i].getName()))
						{
							Method method = desc[i].getWriteMethod();
							if (method == null)
							{
								System.err.println("Warning: "
										+ "No write method for \"" + name
										+ "\" in preference editor "
										+ editor.getClass());
								break;
							}

							try
							{
								// The value is always passed as a String, so the setter must take
								// a single String parameter. Any other parameter type fails here,
								// and the failure is only printed.
								method.invoke(editor, value);
							}
							catch (Throwable e)
							{
								e.printStackTrace();
							}

							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Creates the editor specified by the setting in the preference XML file,
	 * or a default editor for the preference type.
	 */
	public PreferenceEditor getEditorInstance(String appTag, String preferenceTag)
	{
		// Returns null when the preference is unknown, when it has neither an editor nor a type,
		// or when its editor cannot be created.
		PreferenceEditor editor = null;
		PreferenceSetting pref = null;

		HashMap appPrefMap = (HashMap) preferenceMap.get(appTag);
		if (appPrefMap != null && appPrefMap.size() > 0)
		{
			PreferenceSetting s = (PreferenceSetting) appPrefMap
					.get(preferenceTag);
			if (s != null)
			{
				pref = s;
			}
		}

		if (pref != null && pref.editor != null)
		{
			try
			{
				// Check to see if additional parameters are specified for
				// the editor
				String className = pref.editor;
				String paramString = null;
				// An editor spec "className@params" is split at the first '@'. The class needs a
				// public no-argument constructor.
				int at = pref.editor.indexOf('@');
				if (at > 0)
				{
					className = pref.editor.substring(0, at);
					paramString = pref.editor.substring(at + 1);
				}
				Class clazz = Class.forName(className);
				editor = (PreferenceEditor) clazz.newInstance();
				if (paramString != null)
				{
					setEditorParams(editor, paramString);
				}
			}
			catch (Throwable e)
			{
				ErrorLog.logException("Could not instantiate editor, "
						+ pref.editor + ", for preference: " + preferenceTag
						+ ". app: " + appTag + ": ", e, false);
			}
		}
		else if (pref != null && pref.type != null)
		{
			editor = new DefaultPreferenceEditor(pref.type);
		}

		return editor;
	}

	/**
	 * Saves all the preferences.
	 * 
	 * @return if successful
	 */
	@Override
	public boolean saveUserPreferences()
	{
		boolean status = false;

		// Create the save file
		Element saveElement = convertToXml("preferences");
		if (saveElement != null)
		{
			status = savePreferences(null, saveElement);
		}

		return status;
	}

	/**
	 * Saves all the preferences for the specified application.
	 * 
	 * @param appName
	 *                name of application
	 * 
	 * @return if successful
	 */
	@Override
	public boolean saveUserPreferences(String appName)
	{
		boolean status = false;

		// Create the save file
		Element saveElement = convertToXml(appName);
		if (saveElement != null)
		{
			Element rootElement = new Element("preferences");
			rootElement.addContent(saveElement);

			status = savePreferences(null, rootElement);
		}

		return status;
	}

	/**
	 * Saves the specified preference for the specified application.
	 * The preference may be saved asynchronously, i.e. after this call has 
	 * returned.  
	 * 
	 * @param appName
	 *                application name
	 * @param prefName
	 *                name of preference
	 * 
	 * @return if successful, only means the preference was submitted for saving  
	 */
	@Override
	public boolean saveUserPreferencesAsync(String appName, String prefName)
	{
		boolean status = false;

		// Create the save file
		Element saveElement = convertToXml(appName, prefName);
		if (saveElement != null)
		{
			// True only means the save was queued. Failures are logged but never shown, since no
			// parent is passed.
			status = true;
			savePreferencesAsync(null, saveElement);
		}

		return status;
	}

	/**
	 * Saves the specified preference for the specified application.
	 * 
	 * @param appName
	 *                application name
	 * @param prefName
	 *                name of preference
	 * 
	 * @return if successful
	 */
	@Override
	public boolean saveUserPreferences(String appName, String prefName)
	{
		boolean status = false;

		// Create the save file
		Element saveElement = convertToXml(appName, prefName);
		if (saveElement != null)
		{
			status = savePreferences(null, saveElement);
		}

		return status;
	}

	/**
	 * Saves the specified preferences.
	 * 
	 * @param parent
	 *                parent component for error dialogs
	 * @param prefsToSave
	 *                array of Preference objects to save
	 * 
	 * @return if successful
	 */
	@Override
	public boolean saveUserPreferences(Component parent,
			com.rendato.spectrum.app.util.preferences.Preference[] prefsToSave)
	{
		Element root = new Element("preferences");

		// Need a map of elements representing an application, so that we 
		// only create one element per application
		HashMap appElemMap = new HashMap();

		// Applications missing from preferenceMap are skipped. An application element is still
		// added once per application, even if none of its requested preferences is found.
		for (int i = 0; i < prefsToSave.length; i++)
		{
			String appName = prefsToSave[i].getAppName();
			HashMap appPrefMap = (HashMap) preferenceMap.get(appName);
			if (appPrefMap != null && appPrefMap.size() > 0)
			{
				Element appElement = (Element) appElemMap.get(appName);
				if (appElement == null)
				{
					appElement = new Element(appName);
					root.addContent(appElement);
					appElemMap.put(appName, appElement);
				}
				
				PreferenceSetting pref = (PreferenceSetting) appPrefMap
						.get(prefsToSave[i].getPreferenceName());
				if (pref != null)
				{
					appElement.addContent(pref.toXml());
				}
			}
		}

		return savePreferences(parent, root);
	}
	
	private boolean savePreferencesAsync(final Component parent, final Object prefs)
	{
		ThreadPool.addToGlobalQueue(new ThreadTask() {			
			@Override
			public void performTask()
			{
				savePreferences(parent, prefs);				
			}
			
			@Override
			public String getName()
			{
				return "ClientPreferenceManager.savePreferencesAsync";
			}
		});

		return true;	
	}
	
	private boolean savePreferences(final Component parent, final Object prefs)
	{
		boolean status = false;
		
		String errorMsg = null;
		
		try
		{
			String url = makeURL(SAVE_URL_BASE);
			MutableInt stat = new MutableInt(0);
			// Success needs HTTP 200 and a null result. A non-null string is the server's error
			// text.
			String result = (String) HttpUtils.getObject(url, prefs, stat);
			
			if (stat.intValue() == 200)
			{
				status = (result == null);
				if (!status)
				{
					errorMsg = result;
					ErrorLog.log("ClientPreferenceManager.savePreferences failed with error: " + errorMsg);
				}
			}
			else
			{
				errorMsg = HttpUtils.getErrorText(stat);
				ErrorLog.log("ClientPreferenceManager.savePreferences failed with error code = " + errorMsg);
			}
		}
		catch (Throwable e)
		{
			errorMsg = HttpUtils.getExceptionText(e);
			ErrorLog.log("ClientPreferenceManager.savePreferences: Error " + errorMsg);
		}

		// The dialog is posted with invokeLater because this may run on a pool thread. Without a
		// parent component, errors are only logged.
		if (errorMsg != null && parent != null)
		{
			final String msg = errorMsg + "<br>";
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					String errStr = ResourceManager.formatString(
							ClientPreferenceManager.class, "saveErr",
							new Object[]
							{ msg }, null);
					// The message is shown as HTML, so it is wrapped unless the resource text
					// already starts with "<html>".
					if (!errStr.startsWith("<html>"))
					{
						errStr = "<html>" + errStr + "</html>";
					}
					JHTMLLabel errLabel = new JHTMLLabel(errStr);
					WindowUtils.showMessageDialog(parent, errLabel,
							StandardLabels.WARNING,
							JOptionPane.WARNING_MESSAGE);
				}
			});
		}

		return status;
	}

	/**
	 * Gets the default settings for the specified preferences.
	 * 
	 * @param parent
	 *                parent component for error dialogs
	 * @param prefs
	 *                array of Preference objects to get
	 * 
	 * @return if successful
	 */
	@Override
	public boolean getDefaults(Component parent,
			com.rendato.spectrum.app.util.preferences.Preference[] prefs)
	{
		boolean result = false;

		// Create a map of maps so that the preferences can easily be looked up
		// by application and preference name
		HashMap appMap = new HashMap();
		// A later entry with the same application and preference name replaces an earlier one.
		for (int i = 0; i < prefs.length; i++)
		{
			HashMap prefMap = (HashMap) appMap.get(prefs[i].getAppName());
			if (prefMap == null)
			{
				prefMap = new HashMap();
				appMap.put(prefs[i].getAppName(), prefMap);
			}

			prefMap.put(prefs[i].getPreferenceName(), prefs[i]);
		}

		String errorMsg = null;
		try
		{
			String url = makeURL(GET_DEFAULT_URL_BASE);
			MutableInt stat = new MutableInt(0);
			Document doc = (Document) HttpUtils.getObject(url, stat);
			if (stat.intValue() == 200)
			{
				// True means the server answered 200, even when no requested preference received a
				// default.
				result = true;

				// Copy the default values into the requested preferences
				Element root = doc.getRootElement();
				List appList = root.getChildren();
				for (int i = 0; i < appList.size(); i++)
				{
					Element app = (Element) appList.get(i);
					HashMap prefMap = (HashMap) appMap.get(app.getName());
					if (prefMap != null)
					{
						List appPrefs = app.getChildren();
						for (int j = 0; j < appPrefs.size(); j++)
						{
							Element pref = (Element) appPrefs.get(j);
							com.rendato.spectrum.app.util.preferences.Preference p = (com.rendato.spectrum.app.util.preferences.Preference) prefMap
									.get(pref.getName());
							if (p != null)
							{
								try
								{
									PreferenceSetting setting = new PreferenceSetting(
											pref);
									// A default that fails to parse, or has no value, leaves the
									// requested preference unchanged.
									if (setting.value != null)
									{
										p.setValue(setting.value);
									}
								}
								catch (Throwable e)
								{
									// Ignore any invalid preference value
								}
							}
						}
					}
				}
			}
			else
			{
				errorMsg = HttpUtils.getErrorText(stat);
				ErrorLog.log("ClientPreferenceManager.getDefaults failed with error code = " 
							+ errorMsg);
			}
		}
		catch (Throwable e)
		{
			errorMsg = HttpUtils.getExceptionText(e);
			ErrorLog.log("ClientPreferenceManager.getDefaults: Error " + errorMsg);
		}

		if (errorMsg != null && parent != null)
		{
			final String msg = errorMsg;
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					WindowUtils.showMessageDialog(parent, ResourceManager
							.formatString(ClientPreferenceManager.class,
									"saveErr", new Object[]
									{ msg }, null), StandardLabels.ERROR,
							JOptionPane.ERROR_MESSAGE);
				}
			});
		}

		return result;
	}

	@Override
	public void setLastAccessTime()
	{
		// IGNORE
	}

	@Override
	public Date getLastAccessTime()
	{
		// Access times are not tracked, so this always returns null.
		return null;
	}
}
