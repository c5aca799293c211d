package com.rendato.util.loader;

import com.rendato.util.Lock;
import com.rendato.util.log.ErrorLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class manages an explicitly set directory.
 * When a directory is set, it will check for new, changed, and removed files and
 * report the changes to the listeners via the fileChanged, fileAdded, and fileRemoved methods.
 */
public class DirectoryChangeManager {

  /**
   * Null until setDirectory is called; checkDir relies on it being set first.
   */
  protected File currentDirectory = null;
  /**
   * Live listeners. Read and changed only while notificationLock is held, so the set never changes
   * during a notification pass.
   */
  protected Collection listenerList = new ArrayList();
  /**
   * Pending additions, guarded by editLock and applied by notifyNewListeners. Null means nothing
   * is pending. A listener is in at most one of the two pending lists.
   */
  protected Collection newListenerList = null;
  /**
   * Pending removals, guarded by editLock. Null means nothing is pending.
   */
  protected Collection oldListenerList = null;
  /**
   * File to DirectoryItem snapshot from the last scan. diffDir updates it in place, and it is also
   * what new listeners are told about.
   */
  protected Map        lastDirList = new HashMap();

  protected Lock notificationLock = new Lock(getClass(), "Notification Lock");
  protected Lock editLock         = new Lock(getClass(), "Edit Lock");

  protected DirectoryChangeManager() {
  }

  /**
   * This method explicitly sets the directory that is to be managed by this class
   */
  public void setDirectory(File directory) {
    currentDirectory = directory;
  }

  /**
   * This method returns the directory that is managed by this class
   */
  public File getDirectory() {
    return currentDirectory;
  }

  /**
   * Brings oldDirectory up to date with newDirectory in place and fills the three collections,
   * which the caller passes in empty. Returns true when at least one item was added, changed or
   * removed. If list() returns null, no child is visited, so nothing is added or changed.
   */
  protected boolean diffDir(Map oldDirectory, File newDirectory, Collection addedItems, Collection removedItems, Collection changedItems) {

    boolean isDiff = false;

    Collection oldItems = oldDirectory.values();

    //
    // Mark all old items as not scanned, yet.
    //
    Iterator oldIterator = oldItems.iterator();
    while (oldIterator.hasNext()) {
      DirectoryItem oldItem = (DirectoryItem)oldIterator.next();
      oldItem.resetScan();
    }

    //
    // Go through all the children of the directory and mark them as scanned
    // if they're in the old list, otherwise create them and mark that
    // they were added.
    //
    String[] fileList = newDirectory.list();
    for (int index = 0 ; (fileList != null) && (index < fileList.length) ; index++) { 

      File childFile = new File(newDirectory, fileList[index]);

      // Keys are File objects built the same way on every scan, so a path-based lookup finds the
      // earlier entry.
      DirectoryItem childItem = (DirectoryItem)oldDirectory.get(childFile);
      if (childItem == null){
        childItem = new DirectoryItem(childFile);
        // Stored at once, so the next scan treats the file as known and does not report it as
        // added again.
        oldDirectory.put(childFile, childItem);
        addedItems.add(childItem);
        isDiff = true;                                      
      } else {

        childItem.setScanned();

        if (childItem.hasChanged(childFile)) {
          childItem.update(childFile);
          changedItems.add(childItem);
          isDiff = true;
        }

      }
    }

    //
    // Look for items in the old list that were removed.
    //
    oldItems = oldDirectory.values();
    oldIterator = oldItems.iterator();
    while (oldIterator.hasNext()) {
      DirectoryItem oldItem = (DirectoryItem)oldIterator.next();
      if (oldItem.isRemoved()) {
        removedItems.add(oldItem);
        isDiff = true;
      }
    }

    //
    // Remove the items from the current list
    //
    Iterator removedIterator = removedItems.iterator();
    while (removedIterator.hasNext()) {
      DirectoryItem removedItem = (DirectoryItem)removedIterator.next();
      oldDirectory.remove(removedItem.getFile());
    }

    return isDiff;
  }

  /**
   * Applies pending listener additions and removals to listenerList. It only tryLocks, so it never
   * blocks behind a running scan. Pending lists left unapplied stay for the next call.
   */
  protected void notifyNewListeners() {
    if (notificationLock.tryLock()) {
      try {

        Collection copyNewListenerList = null;
        Collection copyOldListenerList = null;
      
        // The pending lists are detached under editLock only. This way add and remove calls never
        // wait on a notification pass.
        editLock.lock();
        try {
          if ((newListenerList != null) && !newListenerList.isEmpty()) {
            copyNewListenerList = newListenerList;
            newListenerList = null;
          }
          if ((oldListenerList != null) && !oldListenerList.isEmpty()) {
            copyOldListenerList = oldListenerList;
            oldListenerList = null;
          }
        } finally {
          editLock.unlock();
        }

        // A new listener gets every currently known file as added, and only that listener. It
        // joins listenerList afterwards, so it is not notified twice.
        if (copyNewListenerList != null && !lastDirList.isEmpty()) {
          notifyListeners(copyNewListenerList, lastDirList.values(), null, null);
        }

        if (copyNewListenerList != null) {
          listenerList.removeAll(copyNewListenerList);
          listenerList.addAll(copyNewListenerList);
        }
        // Additions are applied before removals. This cannot drop a re-added listener, because
        // each add or remove call takes the listener out of the other pending list.
        if (copyOldListenerList != null) { 
          listenerList.removeAll(copyOldListenerList);
        }
      } finally {
        notificationLock.unlock();
      }
    } else {
      //
      // We were unable to acquire the lock, but if it is on the same thread
      // just back off.
      //
      notificationLock.tryRelease();
    }
  }

  public void addDirectoryChangeListener(DirectoryChangeListener listener) {
    editLock.lock();
    try {
      if (newListenerList == null) {
        newListenerList = new ArrayList();
      }
      newListenerList.add(listener);
      // The latest call wins: adding cancels an earlier pending removal of the same listener.
      if (oldListenerList != null) {
        oldListenerList.remove(listener);
      }
    } finally {
      editLock.unlock();
    }
  }

  public void removeDirectoryChangeListener(DirectoryChangeListener listener) {
    editLock.lock();
    try {
      if (oldListenerList == null) {
        oldListenerList = new ArrayList();
      }
      oldListenerList.add(listener);
      if (newListenerList != null) {
        newListenerList.remove(listener);
      }
    } finally {
      editLock.unlock();
    }
    
  }

  /**
   * Every listener gets begin, then removed, changed and added files in that order, then end. An
   * exception from one listener is logged and does not stop the rest. A null collection is
   * skipped.
   */
  private void notifyListeners(Collection currentListenerList, Collection addedItems, Collection removedItems, Collection changedItems) {

    Iterator listenerIterator = currentListenerList.iterator();

    //
    // Notify the listeners that we're about to send notifications of
    // files we found with changes.  This allows the listeners to
    // suspend sending events for this directory until we've reported
    // all of the changes.
    //
    while (listenerIterator.hasNext()) {
      DirectoryChangeListener listener = (DirectoryChangeListener)listenerIterator.next();
      try {
        listener.beginDirectoryChange(currentDirectory);
      } catch (Throwable e) {
        Object[] data = new Object[1];
        data[0] = listener.getClass().getName();      
        ErrorLog.logException(DirectoryChangeManager.class, "error1", data, e, true);
      }
    }

    //
    // Notify the listeners about removed files
    //
    if (removedItems != null) {
      Iterator itemIterator = removedItems.iterator();
      while (itemIterator.hasNext()) {
        DirectoryItem removedItem = (DirectoryItem)itemIterator.next();
        listenerIterator = currentListenerList.iterator();
        while (listenerIterator.hasNext()) {
          DirectoryChangeListener listener = (DirectoryChangeListener)listenerIterator.next();
          try {
            listener.fileRemoved(removedItem.getFile());
          } catch (Throwable e) {
            Object[] data = new Object[1];
            data[0] = listener.getClass().getName();
            ErrorLog.logException(DirectoryChangeManager.class, "error1", data, e, true);
          }
        }
      }
    }

    //
    // Notify the listeners about changed files
    //
    if (changedItems != null) {
      Iterator itemIterator = changedItems.iterator();
      while (itemIterator.hasNext()) {
        DirectoryItem changedItem = (DirectoryItem)itemIterator.next();
        listenerIterator = currentListenerList.iterator();
        while (listenerIterator.hasNext()) {
          DirectoryChangeListener listener = (DirectoryChangeListener)listenerIterator.next();
          try {
            listener.fileChanged(changedItem.getFile());
          } catch (Throwable e) {
            Object[] data = new Object[1];
            data[0] = listener.getClass().getName();
            ErrorLog.logException(DirectoryChangeManager.class, "error1", data, e, true);
          }
        }
      }
    }

    //
    // Notify the listeners about files added
    //
    if (addedItems != null) {
      Iterator itemIterator = addedItems.iterator();
      while (itemIterator.hasNext()) {
        DirectoryItem addedItem = (DirectoryItem)itemIterator.next();
        listenerIterator = currentListenerList.iterator();
        while (listenerIterator.hasNext()) {
          DirectoryChangeListener listener = (DirectoryChangeListener)listenerIterator.next();
          try {
            listener.fileAdded(addedItem.getFile());
          } catch (Throwable e) {
            Object[] data = new Object[1];
            data[0] = listener.getClass().getName();
            ErrorLog.logException(DirectoryChangeManager.class, "error1", data, e, true);
          }
        }
      }
    }

    //
    // Notify the listeners that we're done reporting file changes.
    //
    listenerIterator = currentListenerList.iterator();
    while (listenerIterator.hasNext()) {
      DirectoryChangeListener listener = (DirectoryChangeListener)listenerIterator.next();
      try {
        listener.endDirectoryChange(currentDirectory);
      } catch (Throwable e) {
        Object[] data = new Object[1];
        data[0] = listener.getClass().getName();
        ErrorLog.logException(DirectoryChangeManager.class, "error1", data, e, true);
      }
    }

  }    

  /**
   * The scan and notification run under a blocking lock. New listeners are served only after it is
   * released, so the tryLock in notifyNewListeners can succeed.
   */
  protected void checkDir() {

    notificationLock.lock();
    try {

      Collection addedItems = new ArrayList();
      Collection removedItems = new ArrayList();
      Collection changedItems = new ArrayList();

      if (diffDir(lastDirList, getDirectory(), addedItems, removedItems, changedItems)) {
        notifyListeners(listenerList, addedItems, removedItems, changedItems);
      }

    } finally {
      notificationLock.unlock();
    }

    //
    // For each new listener, send it an update of all files
    //
    notifyNewListeners();
  }

  /**
   * Prints the map keys to standard output.
   */
  protected void dumpDir(Map newList) {
    Set keys = newList.keySet();
    Iterator listIterator = keys.iterator();
    while (listIterator.hasNext()) { 
      System.out.println(listIterator.next().toString());
    }
  }

}
