package com.rendato.util.loader;

import com.rendato.util.Lock;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.xml.XmlHelper;

import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class keeps the loaded XML documents and handles informing registered
 * listeners when the current XML configuration changes.  It detects which
 * registered tags occur in a document and notifies all listeners registered
 * for those tags.
 */
public abstract class XmlLoadedManager {
    /** list of all the registered XML Loaded Listeners keyed by the XML tag */
    protected Map tagTable = new HashMap();

    /** set of all the registered XML Loaded Listeners */
    protected Set listenerSet = new HashSet();

    /** lock for the notification process */
    protected Lock notificationLock;

    /** true if have already been notified the first time - false makes this be a no-op */
    protected boolean hadFirstNotification = false;

    /** flag to indicate whether within a notification */
    protected boolean inNotification = false;

    /** candidate listeners to be added at the next notification time */
    protected Map newTagTable = null;

    /** candidate listeneres to be removed at the next notification time */
    protected Map oldTagTable = null;

    /** candidate listeners to be removed at the next notification time */
    protected Set oldListenerSet = null;

    /** candidate lock for changing the candidate listener lists */
    protected Lock editLock;

    /** map of the class loaders to the XML documents they have loaded */
    protected Map loaderDocMap = new HashMap();

    /**
     * This constructor sets up the notification and edit locks.
     */
    public XmlLoadedManager() {
        String className = getClass().getName();
        int dot = className.lastIndexOf('.');
        if (dot >= 0) {
            className = className.substring(dot + 1);
        }
        notificationLock = new Lock(getClass(), "Notification Lock");
        editLock = new Lock(getClass(), "Edit Lock");
    }

    /**
     * Allow the subclass to return the FileClassLoader used to load a file identified
     * in a message returned by a getXXXMessage method.
     *
     * @param fileName the name of the file
     * @return null if a FileClassLoader with matching fileName cannot be found
     */
    protected abstract FileClassLoader getLoaderForModule(String fileName);

    /**
     * Collects every listener registered in the given tag table.
     */
    protected Set getListenerSetFromTagTable(Map tagTable) {
        Set tableListenerSet = new HashSet();
        // A listener registered under several tags appears once in the result.
        Collection ListenerListSet = tagTable.values();
        Iterator ListenerListSetIterator = ListenerListSet.iterator();
        while (ListenerListSetIterator.hasNext()) {
            Collection listenerList = (Collection) ListenerListSetIterator.next();
            tableListenerSet.addAll(listenerList);
        }
        return tableListenerSet;
    }

    /**
     * Merges the given registrations into the current ones.
     */
    protected void addTagTable(Map addedTagTable) {
        Set keyTags = addedTagTable.keySet();
        Iterator tagIterator = keyTags.iterator();
        while (tagIterator.hasNext()) {
            String tagName = (String) tagIterator.next();
            Collection listenerList = (Collection) addedTagTable.get(tagName);
            if (listenerList != null) {
                Iterator listenerIterator = listenerList.iterator();
                while (listenerIterator.hasNext()) {
                    XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
                    if (! addXmlLoadedListener(tagTable, listenerSet, listener, tagName)) {
                        listenerIterator.remove();    // already registered for this tag, so not replayed again
                    }
                }
            }
        }
    }

    /**
     * Removes the given registrations from the current ones.
     */
    protected void removeTagTable(Map removedTagTable) {
        Set keyTags = removedTagTable.keySet();
        Iterator tagIterator = keyTags.iterator();
        while (tagIterator.hasNext()) {
            String tagName = (String) tagIterator.next();
            Collection listenerList = (Collection) removedTagTable.get(tagName);
            if (listenerList != null) {
                Iterator listenerIterator = listenerList.iterator();
                while (listenerIterator.hasNext()) {
                    XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
                    removeXmlLoadedListener(tagTable, listenerSet, listener, tagName);
                }
            }
        }
    }
    
    /**
     * Removes all registrations of the given listeners.
     */
    protected void removeListenerSet(Collection removedListenerSet) {
        Iterator listenerIterator = removedListenerSet.iterator();
        while (listenerIterator.hasNext()) {
            XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
            removeXmlLoadedListener(tagTable, listenerSet, listener);
        }
    }

    /**
     * Applies pending registration changes and replays the loaded documents
     * to newly registered listeners.
     */
    public void notifyNewListeners() {
        // avoid infinite recursion caused by causing a new call from within a notification
        if (inNotification) {
            // Edits that listeners make during a begin/end notification stay queued.
            // notifyEndXmlChange clears the flag and then applies them.
            return;
        }
        // Only one notification runs at a time. If the lock is busy, this call does nothing, and
        // queued edits stay pending until a later call applies them, such as the one at the end of
        // notifyEndXmlChange.
        if (notificationLock.tryLock()) {
            try {
                // skip if never notified the first time
                if (! hadFirstNotification) {
                    // Before the first full notification nothing is applied. Registrations stay
                    // queued and become live when notifyEndXmlChange first calls this method.
                    return;
                }

                Set copyNewListenerSet = null;
                Map copyNewTagTable = null;
                Set copyOldListenerSet = null;
                Map copyOldTagTable = null;

                // get copies of delta
                editLock.lock();
                try {
                    // Each pending table is taken whole and its field nulled under the edit lock.
                    // Edits arriving while the changes below run then go into a fresh table
                    // instead of altering the one being applied. The listener set is taken after
                    // addTagTable prunes pairs that were already registered.
                    if (newTagTable != null && ! newTagTable.isEmpty()) {
                        copyNewTagTable = newTagTable;
                        newTagTable = null;
                    }
                    if (oldListenerSet != null && ! oldListenerSet.isEmpty()) {
                        copyOldListenerSet = oldListenerSet;
                        oldListenerSet = null;
                    }
                    if (oldTagTable != null && ! oldTagTable.isEmpty()) {
                        copyOldTagTable = oldTagTable;
                        oldTagTable = null;
                    }
                } finally {
                    editLock.unlock();
                }

                // do listener changes
                if (copyNewTagTable != null) {
                    // Adds go first, then per-tag removals, then whole-listener removals.
                    // addTagTable also strips pairs that were already live from copyNewTagTable,
                    // so the replay below sends documents only for newly added tag registrations.
                    addTagTable(copyNewTagTable);
                    copyNewListenerSet = getListenerSetFromTagTable(copyNewTagTable);
                }
                if (copyOldTagTable != null) {
                    removeTagTable(copyOldTagTable);
                }
                if (copyOldListenerSet != null) {
                    removeListenerSet(copyOldListenerSet);
                }

                // replay the loaded documents
                if (copyNewListenerSet != null && ! copyNewListenerSet.isEmpty()) {
                    // Every loaded document is replayed to the new registrations only, bracketed
                    // by begin and end calls to the new listeners. Existing listeners are not
                    // called again. Document order follows the HashMap and is unspecified.
                    notifyBeginXmlChange(copyNewListenerSet);
                    Set loaderSet = loaderDocMap.keySet();
                    Iterator loaderIterator = loaderSet.iterator();
                    while (loaderIterator.hasNext()) {
                        FileClassLoader loader = (FileClassLoader) loaderIterator.next();
                        Document xmlDocument = (Document) loaderDocMap.get(loader);
                        notifyXmlLoaded(copyNewTagTable, xmlDocument, loader);
                    }
                    notifyEndXmlChange(copyNewListenerSet);
                }
            } finally {
                notificationLock.unlock();
            }
        } else {
            notificationLock.tryRelease();    // was attempted and wasn't granted
        }
    }

    /**
     * Internal method for adding a listener that does not
     * have any notification as effect as when it was added.
     *
     * @param currentTagTable the map of tagName->list of listeners
     * @param currentListenerSet the set of all listeners
     * @param newListener new listener to be informed about XML configuration loaded and
     * changes to configuration
     * @param newTagName tag name of the XML tag for which the listener is
     * registering
     * @return true if added to the listener list
     */
    protected boolean addXmlLoadedListener(Map currentTagTable, Set currentListenerSet, XmlLoadedListener newListener, String newTagName) {
        // Returns true only when the listener was not yet in that tag's set; a HashSet per tag
        // makes repeated registration a no-op. A null table or set is skipped, which lets pending
        // tables be edited without a listener set.
        boolean result = false;
        if (currentListenerSet != null) {
            currentListenerSet.add(newListener);
        }
        if (currentTagTable != null) {
            Collection listenerList = (Collection) currentTagTable.get(newTagName);
            if (listenerList == null) {
                listenerList = new HashSet();
                currentTagTable.put(newTagName, listenerList);
            }
            result = listenerList.add(newListener);
        }
        return result;
    }

    /**
     * This registers a new listener to be informed about XML configuration
     * loaded, changes to configuration, and removal of the current
     * configuration.
     *
     * @param newListener new listener to be informed about XML configuration
     * loaded and changes to configuration
     * @param newTagName tag name of the XML tag for which the listener is
     * registering
     */
    public void addXmlLoadedListener(XmlLoadedListener newListener, String newTagName) {
        // MT-safe edit
        editLock.lock();
        try {
            if (newTagTable == null) {
                newTagTable = new HashMap();
            }
            addXmlLoadedListener(newTagTable, null, newListener, newTagName);
            // clear removal
            removeXmlLoadedListener(oldTagTable, oldListenerSet, newListener, newTagName);
        } finally {
            editLock.unlock();
        }

        // This tries to apply the edit at once. If a notification is running, the edit stays
        // queued.
        this.notifyNewListeners();
    }

    /**
     * Internal method that removes a listener from one tag of the given table.
     * The listener is removed from the listener set only if it is no longer
     * registered for any other tag.
     *
     * @param currentTagTable the map of tagName->list of listeners
     * @param currentListenerSet the set of all listeners
     * @param oldListener the listener to remove
     * @param oldTagName the specific tag from which to remove the listener
     */
    protected void removeXmlLoadedListener(Map currentTagTable, Set currentListenerSet, XmlLoadedListener oldListener, String oldTagName) {
        boolean isStillListener = false;
        if (currentTagTable != null) {
            Collection listenerList = (Collection) currentTagTable.get(oldTagName);
            if (listenerList != null) {
                // Removing a listener from one tag keeps it in the set while any other tag still
                // lists it. An emptied tag list is left in the table.
                listenerList.remove(oldListener);
            }
            // really remove from set only if there are no other tag registrations for it
            // check all tags
            Collection tagValues = currentTagTable.values();
            Iterator tagIterator = tagValues.iterator();
            while (tagIterator.hasNext() && ! isStillListener) {    // don't bother checking more if another is left to remove
                Collection classListenerList = (Collection) tagIterator.next();
                if (classListenerList.contains(oldListener)) {
                    isStillListener = true;
                }
            }
        }
        if (currentListenerSet != null && ! isStillListener) {
            currentListenerSet.remove(oldListener);
        }
    }
    
    /**
     * Remove specific tag registration for a listener.  If it was only a single
     * tag registration for that listener, that listener will be removed, else
     * the listener will still receive notification from the other tags
     * registered.
     *
     * @param oldListener the listener to remove
     * @param oldTagName the specific tag from which to remove the listener
     */
    public void removeXmlLoadedListener(XmlLoadedListener oldListener, String oldTagName) {
        // MT-safe edit
        editLock.lock();
        try {
            if (oldTagTable == null) {
                oldTagTable = new HashMap();
            }
            // Pending removals reuse the add helper to record the listener under the tag in
            // oldTagTable.
            addXmlLoadedListener(oldTagTable, null, oldListener, oldTagName);
            // clear registration
            removeXmlLoadedListener(newTagTable, null, oldListener, oldTagName);
        } finally {
            editLock.unlock();
        }

        this.notifyNewListeners();
    }

    /**
     * Internal method that removes a listener from all tags of the given
     * table and from the given listener set.
     *
     * @param currentTagTable the map of tagName->list of listeners
     * @param currentListenerSet the set of all listeners
     * @param oldListener the listener to remove
     */
    protected void removeXmlLoadedListener(Map currentTagTable, Set currentListenerSet, XmlLoadedListener oldListener) {
        if (currentListenerSet != null) {
            currentListenerSet.remove(oldListener);
        }
        if (currentTagTable != null) {
            Collection tagValues = currentTagTable.values();
            Iterator tagIterator = tagValues.iterator();
            while (tagIterator.hasNext()) {
                Collection listenerList = (Collection) tagIterator.next();
                listenerList.remove(oldListener);
                // Removing through the iterator keeps the values view valid while the loop
                // continues.
                if (listenerList.isEmpty()) {    // might as well remove empty tag lists
                    tagIterator.remove();
                }
            }
        }
    }
    
    /**
     * Remove ALL pending registrations for an XMLLoadedListener.
     *
     * @param oldListener the listener to remove
     */
    public void removeXmlLoadedListener(XmlLoadedListener oldListener) {
        // MT-safe edit
        editLock.lock();
        try {
            if (oldListenerSet == null) {
                oldListenerSet = new HashSet();
            }
            oldListenerSet.add(oldListener);
            // clear registration
            removeXmlLoadedListener(newTagTable, null, oldListener);
        } finally {
            editLock.unlock();
        }
        
        // This applies the removal at once. If a notification is running, it stays queued.
        this.notifyNewListeners();
    }
    
    /**
     * Internal message that calls all the listeners in the list and informs
     * them that a change in the XML configuration is going to occur.  The
     * listeners may do cleanup work, such as canceling their timers, etc...
     * @param currentListenerSet the list of listeners to be notified
     */
    protected void notifyBeginXmlChange(Collection currentListenerSet) {
        Iterator listenerIterator = currentListenerSet.iterator();
        while (listenerIterator.hasNext()) {
            XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
            try {
                // Throwable, not only Exception, is caught so one failing listener cannot stop the
                // others from being called. Each failure is logged with the listener's class name.
                listener.beginXmlChange();
            } catch (Throwable e) {
                Object[] data = new Object[1];
                data[0] = listener.getClass().getName();
                ErrorLog.logException(XmlLoadedManager.class,
                        "error1", data, e, true);
            }
        }
    }
    
    /**
     * Internal message that calls all the listeners that a change in the
     * XML configuration is going to occur.  The listeners may do cleanup
     * work, such as canceling their timers, etc...
     * <p>
     * This method acquires a lock that must be released by a call to
     * <code>notifyEndXmlChange</code>.
     */
    @CreatesObligation
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
    protected void notifyBeginXmlChange() {
        // MT safety by locking the notification process and
        // not permitting another to begin until the preceeding one is complete
        notificationLock.lock();

        // The lock taken above is held until notifyEndXmlChange, so every call here must be paired
        // with one there, including on failure paths. The flag makes notifyNewListeners return
        // early for edits that listeners make in between.
        inNotification = true;
        
        notifyBeginXmlChange(listenerSet);
    }
    
    /**
     * Internal message that calls all the listeners in the list that the
     * change in XML configuration is done.  The listeners will reload all
     * their values at this point.
     *
     * @param currentListenerSet the list of listeners to be notified
     */
    @DischargesObligation
    protected void notifyEndXmlChange(Collection currentListenerSet) {
        Iterator listenerIterator = currentListenerSet.iterator();
        while (listenerIterator.hasNext()) {
            XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
            try {
                listener.endXmlChange();
            } catch (Throwable e) {
                Object[] data = new Object[1];
                data[0] = listener.getClass().getName();
                ErrorLog.logException(XmlLoadedManager.class,
                        "error1", data, e, true);
            }
        }
    }
    
    /**
     * Internal message that calls all the listeners that the change in XML
     * configuration is done.  The listeners will reload all their values at
     * this point.
     * <p>
     * This method must match a previous call to
     * <code>notifyBeginXmlChange</code>.  This method releases a lock
     * obtained earlier.
     */
    protected void notifyEndXmlChange() {
        notifyEndXmlChange(listenerSet);
        
        // Both flags change before the unlock and the call below, so notifyNewListeners is not
        // skipped and applies the edits queued during the notification.
        hadFirstNotification = true;
        inNotification = false;

        // MT safety by locking the notification process and
        // not permitting another to begin until the preceeding one is complete
        notificationLock.unlock();

        this.notifyNewListeners();
    }
    
    /**
     * Add a document to the current set of loaded documents.
     *
     * @param newXml the new document to add
     * @param loader the class loader that loaded the document
     */
    protected void addXmlDocument(Document newXml, FileClassLoader loader) {
        notificationLock.lock();
        // Taking the notification lock keeps this insert from overlapping a replay, which iterates
        // this map under the same lock.
        synchronized (loaderDocMap) {
            loaderDocMap.put(loader, newXml);
        }
        notificationLock.unlock();
    }
    
    /**
     * Notify all listeners in the given table that a document was loaded.
     * It identifies tags used in the document that match a registered
     * listener, then calls the registered listener with the newly loaded set
     * of elements.  The listener may reload all their values at this point.
     *
     * @param currentTagTable the map of tags to listeners
     * @param newXml the new document
     * @param loader the file loader used to load this xml document.
     */
    protected void notifyXmlLoaded(Map currentTagTable, Document newXml, FileClassLoader loader) {
        Element root = newXml.getDocumentElement();
        // check all registered explicit tags
        Set keyTags = currentTagTable.keySet();
        Iterator tagIterator = keyTags.iterator();
        // Tag names are copied into a list first and each tag's listeners are looked up again.
        // Callbacks that change the table therefore do not break the tag loop, and a tag gone from
        // the table gives null and is skipped.
        ArrayList tags = new ArrayList(currentTagTable.size());
        while (tagIterator.hasNext()) {
            tags.add(tagIterator.next());
        }
        for (int i = 0; i < tags.size(); i++) {
            String tagName = (String) tags.get(i);
            // Look up the registered listeners for the given element name
            Collection listenerList = (Collection) currentTagTable.get(tagName);
            if (listenerList != null) {
                // Get the elements in the document
                NodeList tagList = root.getElementsByTagName(tagName);
                // If there are elements of this tag name, then send notification.
                // Otherwise, the tag registered for didn't exist in this document.
                if (tagList != null && tagList.getLength() > 0) {
                    // getElementsByTagName searches only the root's descendants. A tag naming the
                    // root element itself never matches, and "*" matches every element below it.
                    // Listeners whose tag is absent from the document are not called.
                    Iterator listenerIterator = listenerList.iterator();
                    while (listenerIterator.hasNext()) {
                        XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
                        try {
                            listener.xmlLoaded(tagName, tagList, loader);
                        } catch (Throwable e) {
                            Object[] data = new Object[1];
                            data[0] = listener.getClass().getName();
                            ErrorLog.logException(XmlLoadedManager.class,
                                    "error1", data, e, true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Notify all registered listeners that a document was loaded.
     * It identifies tags used in the document that match a registered
     * listener, then calls the registered listener with the newly loaded set
     * of elements.  The listener may reload all their values at this point.
     *
     * @param newXml the new document
     * @param loader the file loader used to load this xml document.
     */
    protected void notifyXmlLoaded(Document newXml, FileClassLoader loader) {
        notifyXmlLoaded(tagTable, newXml, loader);
    }

    /**
     * Notify all listeners that a document was reloaded.  It identifies
     * registered tags used in either the old or the new document, then calls
     * the registered listener with the newly loaded set of elements and the
     * previous set of elements.  The listener may reload all their values at
     * this point.
     *
     * @param oldXml the replaced document
     * @param unloader file loader used to load the unloaded file
     * @param newXml the new document
     * @param loader the file loader used to load the new xml document
     */
    protected void notifyXmlReloaded(Document oldXml, FileClassLoader unloader, Document newXml, FileClassLoader loader) {
        Element oldRoot = null;
        // For a first load with no old document, a detached element with no children stands in.
        // Listeners then get an empty old list rather than null, and its own name never matches
        // because only descendants are searched.
        if (oldXml == null) {
            // empty placeholder element so the old tag lists are empty
            oldRoot = newXml.createElement("xxx");
        } else {
            oldRoot = oldXml.getDocumentElement();
        }
        Element newRoot = newXml.getDocumentElement();
        // check all registered explicit tags
        Set keyTags = tagTable.keySet();
        Iterator tagIterator = keyTags.iterator();
        ArrayList tags = new ArrayList(tagTable.size());
        while (tagIterator.hasNext()) {
            tags.add(tagIterator.next());
        }
        for (int i = 0; i < tags.size(); i++) {
            String tagName = (String) tags.get(i);
            // Look up the registered listeners for the given element name
            Collection listenerList = (Collection) tagTable.get(tagName);
            if (listenerList != null) {
                // Get the elements in the document
                NodeList oldTagList = oldRoot.getElementsByTagName(tagName);
                NodeList newTagList = newRoot.getElementsByTagName(tagName);
                // If there are elements of this tag name, then send notification.
                // Otherwise, the tag registered for didn't exist in either document.
                if ((oldTagList != null && oldTagList.getLength() > 0) || (newTagList != null && newTagList.getLength() > 0)) {
                    // Listeners are called when either document has the tag, so deleting every
                    // element of a tag still reaches them, with an empty new list.
                    Iterator listenerIterator = listenerList.iterator();
                    while (listenerIterator.hasNext()) {
                        XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
                        try {
                            listener.xmlReloaded(tagName, oldTagList, unloader, newTagList, loader);
                        } catch (Throwable e) {
                            Object[] data = new Object[1];
                            data[0] = listener.getClass().getName();
                            ErrorLog.logException(XmlLoadedManager.class,
                                    "error1", data, e, true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Notify all listeners that a document was unloaded.  It identifies
     * registered tags used in the document, then calls the registered
     * listener with the unloaded set of elements.  The listener may delete
     * all their registered values at this point.  Does nothing for a null
     * document.
     *
     * @param oldXml the now unloaded document
     * @param unloader file loader used to unload the xml document
     */
    protected void notifyXmlUnloaded(Document oldXml, FileClassLoader unloader) {
        if (oldXml == null)
            return;
        Element root = oldXml.getDocumentElement();
        // check all registered explicit tags
        Set keyTags = tagTable.keySet();
        Iterator tagIterator = keyTags.iterator();
        ArrayList tags = new ArrayList(tagTable.size());
        while (tagIterator.hasNext()) {
            tags.add(tagIterator.next());
        }
        for (int i = 0; i < tags.size(); i++) {
            String tagName = (String) tags.get(i);
            // Look up the registered listeners for the given element name
            Collection listenerList = (Collection) tagTable.get(tagName);
            if (listenerList != null) {
                NodeList tagList = root.getElementsByTagName(tagName);
                if (tagList != null && tagList.getLength() > 0) {
                    Iterator listenerIterator = listenerList.iterator();
                    while (listenerIterator.hasNext()) {
                        XmlLoadedListener listener = (XmlLoadedListener) listenerIterator.next();
                        try {
                            listener.xmlUnloaded(tagName, tagList, unloader);
                        } catch (Throwable e) {
                            Object[] data = new Object[1];
                            data[0] = listener.getClass().getName();
                            ErrorLog.logException(XmlLoadedManager.class,
                                    "error1", data, e, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get all the registered listeners.
     * @return a copy of the current set of all registered listeners
     */
    public Set getListeners() {
        // Shallow copy: the set is new but holds the same listener objects. The cast requires
        // listenerSet to still be a HashSet.
        return ((Set)((HashSet)listenerSet).clone());
    }

    /**
     * Get all the configuration tag registration.
     * @return a copy of the current tag registrations
     */
    public Map getRegistrations() {
        // Shallow copy: the returned map shares the live per-tag listener sets, so changing those
        // sets changes the registrations. The cast requires tagTable to be a HashMap.
        return ((Map)((HashMap)tagTable).clone());
    }

    /**
     * @return set of the names of all the files whose documents have been loaded
     */
    public Set getLoadedModules() {
        Set modules = new HashSet();
        synchronized (loaderDocMap) {
            Set loaderSet = loaderDocMap.keySet();
            Iterator loaderIterator = loaderSet.iterator();
            while (loaderIterator.hasNext()) {
                FileClassLoader loader = (FileClassLoader) loaderIterator.next();
                // Only the file name is kept, without its path, so loaders for same-named files in
                // different directories give one entry.
                modules.add(loader.getFile().getName());
            }
        }
        return modules;
    }

    /**
     * Print the XML Document for the given module.  Nothing is printed if the
     * module or its document cannot be found.
     *
     * @param moduleName the name of the module whose current Document should
     * be printed.  The FileClassLoader used to load that file can be identified
     * in a message returned by a getXXXMessage method.
     * @param writer the PrinteWriter to which to writer the text of the XML
     * Document
     * @throws IOException if writing the document fails
     */
    public void printXMLDocument(String moduleName, PrintWriter writer) throws IOException {
        FileClassLoader loader = getLoaderForModule(moduleName);
        if (loader != null) {
            Document xmlDocument = (Document) loaderDocMap.get(loader);
            if (xmlDocument != null) {
                XmlHelper.writeDocument(xmlDocument, writer);
            }
        }
    }

}
