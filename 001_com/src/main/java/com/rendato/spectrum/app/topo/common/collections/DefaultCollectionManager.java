/*
 * Keeps a registry of collections keyed by name, together with listener sets and a collection
 * folder hierarchy that is held both as an XML string and as a parsed CollectionFolder. Subclasses
 * change state through the protected add, remove and attribute methods, which update the maps
 * under a single lock and then notify listeners after the lock is released. Each fire method
 * copies the relevant listener set into an array while holding the lock, then calls every listener
 * outside it, catching Throwable so that one failing listener does not stop the rest. The public
 * getters also register the listener passed to them, so fetching data and subscribing happen in a
 * single call.
 */
package com.rendato.spectrum.app.topo.common.collections;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.IdentitySet;
import com.rendato.util.log.DebugLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base whose subclasses supply the collections and hierarchy; it implements the listener
 * bookkeeping and event delivery for CollectionManager.
 */
public abstract class DefaultCollectionManager implements CollectionManager {
	public static final String DEBUG_MODULE_NAME = "CollectionManager";

	protected static final int GLOBAL_CONFIG_MTH = 66672;
	protected static final int COLLECTION_HIERARCHY_ID = 76413;

	/**
	 * Maps each collection name, taken from getName(), to its CustomCollection.
	 */
	protected HashMap collectionMap;
	protected IdentitySet listenerSet;
	protected IdentitySet hierarchyListenerSet;
	/**
	 * Maps a collection name to an IdentitySet of membership listeners; a set is created on the
	 * first add for that name and dropped in removeCollection.
	 */
	protected HashMap collectionListenerMap;
	/**
	 * Guards the maps, the listener sets and the hierarchy fields; the fire methods hold it only
	 * while copying listeners, never while calling them.
	 */
	protected Object lock;
	protected boolean started;
	protected CollectionFolder hierarchy;
	/**
	 * XML source of the hierarchy; hierarchy is parsed from it and may be rebuilt from it on
	 * demand.
	 */
	protected String hierarchyStr;

	/**
	 * Neither the context nor the id is used by this constructor; every container starts empty and
	 * the manager starts out not started.
	 */
	public DefaultCollectionManager(ApplicationContext context, String id) {
		this.collectionMap = new HashMap();
		this.listenerSet = new IdentitySet();
		this.hierarchyListenerSet = new IdentitySet();
		this.collectionListenerMap = new HashMap();

		this.lock = new Object();
		this.started = false;
		this.hierarchy = null;
                hierarchyStr = null;

	}

	public void start(ApplicationContext context) throws ContextException {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	/**
	 * put returns the previous value, so a second collection with an existing name replaces the
	 * stored object but fires no created event. The event is sent after the lock is released, so
	 * listeners can call back into the manager.
	 */
	protected void addCollection(CustomCollection c) {
		boolean added = false;

		synchronized (lock) {
			added = collectionMap.put(c.getName(), c) == null;
		}

		if (added)
			fireCollectionCreated(c);
	}

	/**
	 * The entry is removed by name, so any object with the same name removes it. Membership
	 * listeners for that name are dropped even when no collection entry existed, but a destroyed
	 * event is fired only if an entry was actually removed.
	 */
	protected void removeCollection(CustomCollection c) {
		boolean removed = false;

		synchronized (lock) {
			removed = collectionMap.remove(c.getName()) != null;
			collectionListenerMap.remove(c.getName());
		}

		if (removed)
			fireCollectionDestroyed(c);
	}

	/**
	 * A null value, an unknown name or an unrecognised attrID all return or end without an event.
	 * Values are cast to the type each attribute expects, so a wrong type throws
	 * ClassCastException while the lock is held.
	 */
	protected void collectionAttributeChanged(String name, int attrID, Object newValue) {
		if (newValue == null)
			return;

		CustomCollection c = null;
		boolean changed = false;

		synchronized (lock) {
			c = (CustomCollection) collectionMap.get(name);
			if (c == null)
				return;

			if (attrID == CustomCollection.SECURITY_STRING) {
				String secString = (String) newValue;
				String prevSecString = c.getSecurityString();

				// Text attributes count as changed only when the old value is null or differs by
				// equals, so setting the same description twice fires a single event.
				if ((prevSecString == null) || !prevSecString.equals(secString)) {
					c.setSecurityString(secString);
					changed = true;
				}

			} else if (attrID == CustomCollection.DESCRIPTION) {
				String desc = (String) newValue;
				String prevDesc = c.getDescription();

				if ((prevDesc == null) || !prevDesc.equals(desc)) {
					c.setDescription(desc);
					changed = true;
				}

			} else if (attrID == CustomCollection.SEARCH_XML) {
				String xml = (String) newValue;
				String prevXml = c.getSearchCriteriaXML();

				if ((prevXml == null) || !prevXml.equals(xml)) {
					c.setSearchCriteriaXML(xml);
					changed = true;
				}

			} else if (attrID == CustomCollection.UPDATE_PERIOD) {
				// Unboxing is safe here because null values were rejected at the start of the
				// method.
				Integer p = (Integer) newValue;

				int prev = c.getUpdatePeriod();
				if (prev != p.intValue()) {
					c.setUpdatePeriod(p);
					changed = true;
				}

			} else if (attrID == CustomCollection.DUP_MODEL_HANDLES) {
				// Model-handle attributes are not compared with their previous value, so every
				// update of these two attributes fires a change event.
				c.setDuplicateMHs((CsModelHandle[]) newValue);
				changed = true;
			} else if (attrID == CustomCollection.HOME_MODEL) {
				c.setHome((CsModelHandle) newValue);
				changed = true;
			}
		}

		// Fired after the lock is released, using the collection that was looked up while it was
		// held.
		if (changed)
			fireCollectionChanged(c, attrID);
	}

	/**
	 * A null string leaves the current hierarchy in place. This method neither takes the lock nor
	 * fires an event.
	 */
	protected void setInitialHierarchy(String xmlString) {
		if (xmlString != null) {
			hierarchyStr = xmlString;
			hierarchy = new CollectionFolder(xmlString);
		}
	}

	/////////////////////////////////////
	/////  CollectionManager Implementation
	/////////////////////////////////////

	public CustomCollection[] getCollections(CollectionListener listener) {
		synchronized (lock) {
			if (listener != null)
				listenerSet.add(listener);

			CustomCollection[] ca = new CustomCollection[collectionMap.size()];
			// Returns a snapshot array in HashMap iteration order, which is unspecified; later
			// additions to the map do not show up in it.
			return (CustomCollection[]) collectionMap.values().toArray(ca);
		}
	}

	public CollectionFolder getCollectionHierarchy(CollectionHierarchyListener listener) {
		synchronized (lock) {
			if (listener != null)
				hierarchyListenerSet.add(listener);
                        // Rebuilds the folder from the stored XML when only the string is present,
                        // for example if a subclass has cleared hierarchy.
                        if(hierarchy==null && hierarchyStr!=null) {
                            hierarchy = new CollectionFolder(hierarchyStr);
                        }
			return hierarchy;
		}
	}

        /**
         * Returns the raw XML without parsing it, but registers the listener just as
         * getCollectionHierarchy does.
         */
        public String getCollectionHierarchyStr(CollectionHierarchyListener listener) {
		synchronized (lock) {
			if (listener != null)
				hierarchyListenerSet.add(listener);
			return hierarchyStr;
		}
	}

	public void removeCollectionHierarchyListener(CollectionHierarchyListener listener) {
		synchronized (lock) {
			if (listener != null)
				hierarchyListenerSet.remove(listener);
		}
	}

	public CustomCollection getCollection(String name) {
		synchronized (lock) {
			return (CustomCollection) collectionMap.get(name);
		}
	}

	/**
	 * Linear scan over all collections; returns the first one that holds mh as a duplicate handle,
	 * in unspecified map order, or null if none does.
	 */
	public CustomCollection getCollectionByMH(CsModelHandle mh) {
		synchronized (lock) {
			Collection values = collectionMap.values();
			Iterator iter = values.iterator();
			CustomCollection selectedCol = null;

			while (iter.hasNext()) {
				CustomCollection coll = (CustomCollection) iter.next();

				if (coll.containsDupMH(mh)) {
					selectedCol = coll;
					break;
				}
			}
			return selectedCol;
		}
	}

	public void removeCollectionListener(CollectionListener listener) {
		synchronized (lock) {
			if (listener != null)
				listenerSet.remove(listener);
		}
	}

	/**
	 * A listener may be registered for a name that has no collection yet. Because the set is an
	 * IdentitySet, adding the same instance twice stores it once.
	 */
	public void addCollectionMembershipListener(String name, CollectionMembershipListener listener) {
		synchronized (lock) {
			if (listener != null) {
				Set listeners = (Set) collectionListenerMap.get(name);

				if (listeners == null) {
					listeners = new IdentitySet();
					collectionListenerMap.put(name, listeners);
				}

				listeners.add(listener);
			}
		}
	}

	public void removeCollectionMembershipListener(String name, CollectionMembershipListener listener) {
		synchronized (lock) {
			if (listener != null) {
				Set listeners = (Set) collectionListenerMap.get(name);

				if (listeners != null)
					listeners.remove(listener);
			}
		}
	}

	/**
	 * Removes the listener from the set of every name; sets left empty stay in the map.
	 */
	public void removeCollectionMembershipListener(CollectionMembershipListener listener) {
		synchronized (lock) {
			if (listener != null) {
				Iterator iter = collectionListenerMap.values().iterator();

				while (iter.hasNext()) {
					Set listeners = (Set) iter.next();
					listeners.remove(listener);
				}
			}
		}
	}

	/**
	 * Returns an empty array rather than null, so callers can loop over the result without
	 * checking.
	 */
	protected CollectionMembershipListener[] getCollectionMembershipListeners(String name) {
		CollectionMembershipListener[] l = null;

		synchronized (lock) {
			Set listeners = (Set) collectionListenerMap.get(name);

			if (listeners != null) {
				l = new CollectionMembershipListener[listeners.size()];
				l = (CollectionMembershipListener[]) listeners.toArray(l);
			}
		}

		// Example: a name with no registered listeners yields a zero-length array, and the fire
		// loops then do nothing.
		return (l != null) ? l : new CollectionMembershipListener[0];
	}

	/**
	 * Each listener gets the same mhs array. A Throwable from one listener is printed and the loop
	 * goes on with the next.
	 */
	protected void fireMembersAdded(CustomCollection c, CsModelHandle[] mhs) {
		CollectionMembershipListener[] l = getCollectionMembershipListeners(c.getName());

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].membersAdded(c, mhs);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	protected void fireMembersRemoved(CustomCollection c, CsModelHandle[] mhs, boolean[] wasStatic) {
		CollectionMembershipListener[] l = getCollectionMembershipListeners(c.getName());

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].membersRemoved(c, mhs, wasStatic);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	/**
	 * Copying into an array lets listeners add or remove themselves during a fire without
	 * disturbing the set being iterated.
	 */
	protected CollectionListener[] getCollectionListeners() {
		synchronized (lock) {
			CollectionListener[] l = new CollectionListener[listenerSet.size()];
			return (CollectionListener[]) listenerSet.toArray(l);
		}
	}

	protected CollectionHierarchyListener[] getCollectionHierarchyListeners() {
		synchronized (lock) {
			CollectionHierarchyListener[] l = new CollectionHierarchyListener[hierarchyListenerSet.size()];
			return (CollectionHierarchyListener[]) hierarchyListenerSet.toArray(l);
		}
	}

	protected void fireCollectionCreated(CustomCollection c) {
		CollectionListener[] l = getCollectionListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].collectionCreated(c);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	protected void fireCollectionDestroyed(CustomCollection c) {
		CollectionListener[] l = getCollectionListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].collectionDestroyed(c);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	protected void fireCollectionChanged(CustomCollection c, int attrID) {
		CollectionListener[] l = getCollectionListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].collectionChanged(c, attrID);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	/**
	 * Passes both the parsed root and its XML string, so a listener can use either form.
	 */
	protected void fireCollectionHierarchyChanged(CollectionFolder root, String rootStr) {
		CollectionHierarchyListener[] l = getCollectionHierarchyListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].collectionHierarchyChanged(root, rootStr);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	protected void fireHierarchyCollectionAdded(String name, String folderID) {
		CollectionHierarchyListener[] l = getCollectionHierarchyListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].hierarchyCollectionAdded(name, folderID);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	protected void fireHierarchyCollectionRemoved(String name, String folderID) {
		CollectionHierarchyListener[] l = getCollectionHierarchyListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].hierarchyCollectionRemoved(name, folderID);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	protected void fireFolderAdded(String parentID, String folderID, String name) {
		CollectionHierarchyListener[] l = getCollectionHierarchyListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].folderAdded(parentID, folderID, name);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	protected void fireFolderRemoved(String parentID, String folderID) {
		CollectionHierarchyListener[] l = getCollectionHierarchyListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].folderRemoved(parentID, folderID);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

        /**
         * Uses the same pattern as the other hierarchy events: snapshot the listeners, call each
         * one and print any Throwable.
         */
        protected void fireFolderRenamed(String parentID, String folderID) {
		CollectionHierarchyListener[] l = getCollectionHierarchyListeners();

		for (int i = 0; i < l.length; ++i) {
			try {
				l[i].folderRenamed(parentID, folderID);
			} catch (Throwable e) {
                                e.printStackTrace();
			}
		}
	}

	/////////////////////////////////////
	/////  Debug Logging
	/////////////////////////////////////

	protected boolean minDebugOn() {
		// Both the global DEBUG_MIN flag and the per-module switch for CollectionManager must be
		// on.
		return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	protected boolean maxDebugOn() {
		return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	protected void log(String text) {
		DebugLog.log(DEBUG_MODULE_NAME, text);
	}

	/////////////////////////////////////
	/////  toString() for debugging
	/////////////////////////////////////

	public String toString() {
		StringBuffer buf = new StringBuffer();

		// The size is read before the lock is taken, so it can differ from the number of entries
		// listed below.
		buf.append("GLOBAL COLLECTION MANAGER: " + collectionMap.size() + " collections\n\n");

		synchronized (lock) {
			// List collections

			int index = 1;
			Iterator it = null;
			it = collectionMap.values().iterator();

			while (it.hasNext()) {
				CustomCollection c = (CustomCollection) it.next();
				buf.append(index);
				buf.append(") ");
				buf.append(c.toString());
				buf.append('\n');
				buf.append('\n');

				index++;
			}

			// List collection listeners

			buf.append('\n');
			buf.append("Collection Listeners:\n");

			it = listenerSet.iterator();
			while (it.hasNext()) {
				Object l = it.next();
				buf.append("  ");
				// Prints class name and identity hash in hex instead of calling the listener's own
				// toString.
				buf.append(l.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(l)));
				buf.append('\n');
				buf.append('\n');
			}

			// List collection membership listeners

			buf.append('\n');
			buf.append("Collection Membership Listeners:\n");

			it = collectionListenerMap.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Set listeners = (Set) entry.getValue();
				String name = (String) entry.getKey();

				buf.append("  ");
				buf.append(name);
				buf.append(": [");

				int count = 0;
				Iterator iter = listeners.iterator();

				while (iter.hasNext()) {
					Object l = iter.next();

					// The comma goes only between entries: three listeners print as [a,b,c].
					if (count > 0)
						buf.append(',');

					buf.append(l.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(l)));
					++count;
				}

				buf.append(']');
				buf.append('\n');
				buf.append('\n');
			}

		}

		return buf.toString();
	}
}
