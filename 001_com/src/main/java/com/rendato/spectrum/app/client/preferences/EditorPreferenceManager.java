/*
 * Buffers preference edits in memory on top of a wrapped PreferenceManager, so a preference editor
 * can read back its own changes before they are written. Each setter stores a boxed value in
 * cachedPrefMap under the app and preference tags. Each getter returns the cached value when one
 * exists and otherwise delegates to the wrapped manager. commitCachedPrefs later pushes every
 * cached value to the wrapped manager through setValue, records which preferences changed and
 * empties the cache. Lock state is read from the tree model's nodes rather than from the wrapped
 * manager, and the save, lock and listener methods do no work here.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.Preference;
import com.rendato.spectrum.app.util.preferences.PreferenceLevel;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

class EditorPreferenceManager implements PreferenceManager {

	/**
	 * Serves as both cache entry and map key: identity rests on the app and preference tags only,
	 * so storing a new value for the same tags updates the entry instead of adding a second one.
	 */
	static class CachedPref {
		String appTag;
		String preferenceTag;
		Object value;

		CachedPref() {
		}

		CachedPref(String appTag, String preferenceTag, Object value) {
			this.appTag = appTag;
			this.preferenceTag = preferenceTag;
			this.value = value;
		}

		@Override
		public int hashCode() {
			// XOR of the two tag hashes, so swapping the tags, as in (a, b) versus (b, a), gives
			// the same hash while equals still tells them apart; both tags must be non-null.
			return appTag.hashCode() ^ preferenceTag.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			CachedPref p = (CachedPref) o;
			// The value plays no part in equality, only the two tags.
			return appTag.equals(p.appTag) && preferenceTag.equals(p.preferenceTag);
		}
	}

	private PreferenceManager prefManager;
	private MappedTreeModel treeModel;
	/**
	 * Maps each CachedPref to itself, so a lookup with an equal probe returns the stored entry
	 * whose value can then be read or updated.
	 */
	private Map cachedPrefMap = new HashMap();
	/**
	 * Reusable probe for lookups; it is only passed to get and never stored in the map, so
	 * rewriting its tags does not disturb stored entries.
	 */
	private CachedPref key = new CachedPref();

	EditorPreferenceManager(PreferenceManager prefManager, MappedTreeModel treeModel) {
		this.prefManager = prefManager;
		this.treeModel = treeModel;
	}

	/**
	 * Returns the cached entry for the tags, or null when nothing was set since the last commit;
	 * each call overwrites the shared probe's tags.
	 */
	private CachedPref getCachedPref(String appTag, String preferenceTag) {
		key.appTag = appTag;
		key.preferenceTag = preferenceTag;
		return (CachedPref) cachedPrefMap.get(key);
	}

	/**
	 * Updates an existing entry in place; otherwise inserts a freshly allocated entry, which keeps
	 * the shared probe from ever becoming a map key.
	 */
	private void setCachedPref(String appTag, String preferenceTag, Object value) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		if (p == null) {
			p = new CachedPref(appTag, preferenceTag, value);
			cachedPrefMap.put(p, p);
		} else {
			p.value = value;
		}
	}

	/**
	 * Lifecycle methods do no work, and isStarted reports true whether or not start was called.
	 */
	public void start(ApplicationContext context) {
	}

	public boolean isStarted() {
		return true;
	}

	public void stop() {
	}

	/*---------------------------------------------------------
	 * Supporting methods
	 *---------------------------------------------------------*/

	void commitCachedPrefs(Set prefSet) {
		// Writes every cached value to the wrapped manager and adds a Preference for each to the
		// caller's set, which collects what changed.
		Iterator iter = cachedPrefMap.values().iterator();
		while (iter.hasNext()) {
			CachedPref p = (CachedPref) iter.next();
			prefManager.setValue(p.appTag, p.preferenceTag, p.value);
			prefSet.add(new Preference(p.appTag, p.preferenceTag));
		}
		// Clearing afterwards makes later reads fall through to the wrapped manager, which now
		// holds the committed values, and keeps a second commit from writing them again.
		cachedPrefMap.clear();
	}

	/*---------------------------------------------------------
	 * Methods required by interface PreferenceManager
	 *---------------------------------------------------------*/

	public boolean getBoolean(String appTag, String preferenceTag, boolean defaultValue) {
		// The cached value must have been stored as a Boolean; a value cached under the same tags
		// by a different typed setter makes this cast fail, and the other typed getters follow the
		// same rule.
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? ((Boolean) p.value).booleanValue() : prefManager.getBoolean(appTag, preferenceTag,
				defaultValue);
	}

	public boolean setBoolean(String appTag, String preferenceTag, boolean value) {
		// Returns true at once because the value is only cached; nothing reaches the wrapped
		// manager until commitCachedPrefs.
		setCachedPref(appTag, preferenceTag, value ? Boolean.TRUE : Boolean.FALSE);
		return true;
	}

	public double getDouble(String appTag, String preferenceTag, double defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? ((Double) p.value).doubleValue() : prefManager
				.getDouble(appTag, preferenceTag, defaultValue);
	}

	public boolean setDouble(String appTag, String preferenceTag, double value) {
		setCachedPref(appTag, preferenceTag, new Double(value));
		return true;
	}

	public float getFloat(String appTag, String preferenceTag, float defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? ((Float) p.value).floatValue() : prefManager
				.getFloat(appTag, preferenceTag, defaultValue);
	}

	public boolean setFloat(String appTag, String preferenceTag, float value) {
		setCachedPref(appTag, preferenceTag, new Float(value));
		return true;
	}

	public int getInteger(String appTag, String preferenceTag, int defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? ((Integer) p.value).intValue() : prefManager.getInteger(appTag, preferenceTag,
				defaultValue);
	}

	public boolean setInteger(String appTag, String preferenceTag, int value) {
		setCachedPref(appTag, preferenceTag, new Integer(value));
		return true;
	}

	public long getLong(String appTag, String preferenceTag, long defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? ((Long) p.value).longValue() : prefManager.getLong(appTag, preferenceTag, defaultValue);
	}

	public boolean setLong(String appTag, String preferenceTag, long value) {
		setCachedPref(appTag, preferenceTag, new Long(value));
		return true;
	}

	public short getShort(String appTag, String preferenceTag, short defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? ((Short) p.value).shortValue() : prefManager
				.getShort(appTag, preferenceTag, defaultValue);
	}

	public boolean setShort(String appTag, String preferenceTag, short value) {
		setCachedPref(appTag, preferenceTag, new Short(value));
		return true;
	}

	public String getString(String appTag, String preferenceTag, String defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? (String) p.value : prefManager.getString(appTag, preferenceTag, defaultValue);
	}

	public boolean setString(String appTag, String preferenceTag, String value) {
		setCachedPref(appTag, preferenceTag, value);
		return true;
	}

	public XmlValueObject getXmlValueObject(String appTag, String preferenceTag, XmlValueObject defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? (XmlValueObject) p.value : prefManager.getXmlValueObject(appTag, preferenceTag,
				defaultValue);
	}

	public boolean setXmlValueObject(String appTag, String preferenceTag, XmlValueObject value) {
		setCachedPref(appTag, preferenceTag, value);
		return true;
	}

	public Object getArrayObject(String appTag, String preferenceTag, Object defaultValue) {
		CachedPref p = getCachedPref(appTag, preferenceTag);
		return p != null ? p.value : prefManager.getArrayObject(appTag, preferenceTag, defaultValue);
	}

	public boolean setArrayObject(String appTag, String preferenceTag, Object[] value) {
		// Caches the caller's array reference itself, so changes made to that array before the
		// commit show up in the committed value.
		setCachedPref(appTag, preferenceTag, value);
		return true;
	}

	public Object getValue(String appTag, String preferenceTag, Object defaultValue){
		CachedPref p = getCachedPref(appTag, preferenceTag);
		// Untyped variant: returns the cached object as stored or delegates; setValue below caches
		// any object, which the typed getters then cast.
		return p != null ? p.value : prefManager.getValue(appTag, preferenceTag, defaultValue);
	}

	public void setValue(String appTag, String preferenceTag, Object value){
		setCachedPref(appTag, preferenceTag, value);
	}

	/**
	 * The editor name and the lock owner always come from the wrapped manager, never from the
	 * cache.
	 */
	public String getEditor(String appTag, String preferenceTag) {
		return prefManager.getEditor(appTag, preferenceTag);
	}

	/**
	 * Save and defaults requests report success without writing anything; values reach the wrapped
	 * manager only through commitCachedPrefs.
	 */
	public boolean saveUserPreferences() {
		return true;
	}

	public boolean saveUserPreferences(String appName) {
		return true;
	}

	public boolean saveUserPreferences(String appName, String prefName) {
		return true;
	}

	public boolean saveUserPreferences(Component parent, Preference[] prefsToSave) {
		return true;
	}

	public boolean saveUserPreferencesAsync(String appName, String prefName) {
		return true;
	}

	public boolean getDefaults(Component parent, Preference[] prefs) {
		return true;
	}

	public boolean isLocked(String appTag, String preferenceTag) {
		boolean locked = false;

		// Paths are looked up by the two tags joined with no separator: app tag "viewer" and
		// preference tag "font" give the key "viewerfont".
		TreePath[] paths = treeModel.getTreePaths(appTag + preferenceTag);
		if (paths != null && paths.length > 0) {
			// Only the first matching path is consulted, and a node counts as locked only when its
			// lock attribute is JTristateCheckBox.SELECTED; no path yields false.
			PreferenceTreeNode ptn = (PreferenceTreeNode) paths[0].getLastPathComponent();
			// 75628660 is the lock status attribute
			locked = (ptn.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID) == JTristateCheckBox.SELECTED);
		}
		return locked;
	}

	public String getLockOwner(String appTag, String preferenceTag) {
		return prefManager.getLockOwner(appTag, preferenceTag);
	}

	/**
	 * Locking and unlocking are refused here and report false.
	 */
	public boolean lockPreference(String appTag, String preferenceTag, PreferenceLevel level, String lockOwner) {
		return false;
	}

	public boolean unlockPreference(String appTag, String preferenceTag, PreferenceLevel level) {
		return false;
	}

	public PreferenceLevel getPreferenceLevel() {
		return prefManager.getPreferenceLevel();
	}

	public String getUserOrGroupName(){
		return prefManager.getUserOrGroupName();
	}

	/**
	 * Listener registration is refused and reports false, so no listener is notified through this
	 * manager.
	 */
	public boolean addPreferenceListener(String appTag, String preferenceTag, PreferenceListener l) {
		return false;
	}

	public boolean removePreferenceListener(String appTag, String preferenceTag, PreferenceListener l) {
		return false;
	}

	public Preference[] getAllPreferences() {
		return prefManager.getAllPreferences();
	}
}
