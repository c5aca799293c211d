/*
 * Polls one file on a Timer and tells registered listeners when it appears, disappears or changes.
 * checkFile compares the file's current existence, modification time and length with the cached
 * values, updates the cache, and sends at most one event per check to a snapshot of the listeners,
 * all under notificationLock. start runs one check at once and then schedules periodic checks.
 * startNoNotify only records the current state, so the first event comes from a later change. A
 * newly added listener gets an immediate fileAdded if the file is already known to exist.
 */
package com.rendato.util.loader;

import com.rendato.util.Lock;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;

public class FileChangeManager {

  /**
   * Event codes used by checkFile and notifyListener; NONE means the check found nothing to
   * report.
   */
  private final static int NONE = 0;
  private final static int ADDED = 1;
  private final static int REMOVED = 2;
  private final static int CHANGED = 3;

  /**
   * Shared daemon timer that every instance built with a null timer uses, so polling never keeps
   * the JVM alive.
   */
  private static Timer globalTimer = new Timer("FileChangeManager", true);
  /**
   * Cached state from the last check; exists starts false, so the first check of an existing file
   * reports ADDED.
   */
  private File theFile = null;
  private long lastModified = 0L;
  private long length = 0L;
  private boolean exists = false;

  private Timer timer;
  private long pollInterval;

  private PollFileTimerTask pollTask = null;

  private Lock notificationLock;   

  private Collection listenerList = new ArrayList();   

  public FileChangeManager(String fileName, Timer timer, long pollInterval) {
    // The lock is named after the file name, which keeps locks of different managers apart.
    this.notificationLock = new Lock(getClass(), fileName);   
    theFile = new File(fileName);
    this.pollInterval = pollInterval;
    if (timer == null) {
      timer = globalTimer;
    }
    this.timer = timer;
  }

  public File getFile() {
    return theFile;
  }

  public void start() {
    scanFile();
    startPolling();
  }

  /**
   * Takes the current state without notifying anyone; if the file is absent, the cached state
   * stays as it was.
   */
  public void startNoNotify() {
    notificationLock.lock();
    try {
      boolean existsNow = theFile.exists();
      if (existsNow) {
        exists = true;
        lastModified = theFile.lastModified();
        length = theFile.length();
      }
    } finally {
      notificationLock.unlock();
    }
    startPolling();
  }

  public void scanFile() {
    checkFile();
  }

  /**
   * Schedules at most one task; the first poll runs one pollInterval after this call, then every
   * pollInterval.
   */
  public synchronized void startPolling() {
    if (pollTask == null) {
      pollTask = new PollFileTimerTask(this);
      timer.schedule(pollTask, pollInterval, pollInterval);   
    }
  }

  public synchronized void stopPolling() {
    if (pollTask != null) {
      pollTask.cancel();
      pollTask = null;
    }
  }

  /**
   * Restarting the task applies the new interval, and it also starts polling if polling was
   * stopped.
   */
  public synchronized void setPollInterval(long pollInterval) {
    this.pollInterval = pollInterval;
    stopPolling();
    startPolling();
  }

  public long getPollInterval() {
    return pollInterval;
  }

  public void addFileChangeListener(FileChangeListener listener) {
    synchronized (listenerList) {
      listenerList.add(listener);
    }
    // The new listener alone gets the catch-up event, not the others.
    if (exists) {
      notifyListener(listener, ADDED);
    }
  }

  public void removeFileChangeListener(FileChangeListener listener) {
    synchronized (listenerList) {
      listenerList.remove(listener);
    }
  }

  protected void checkFile() {

    notificationLock.lock();
    try {

      int type = NONE;

      boolean existsNow = theFile.exists();
      if (existsNow && !exists) {
        exists = true;
        lastModified = theFile.lastModified();
        length = theFile.length();
        type = ADDED;
      } else if (!existsNow && exists) {
        exists = false;
        lastModified = 0L;
        length = 0L;
        type = REMOVED;
      } else if (existsNow && exists && ((lastModified != theFile.lastModified()) || (length != theFile.length()))) {
        lastModified = theFile.lastModified();
        length = theFile.length();
        type = CHANGED;
      }
      
      if (type != NONE) {

        Object[] listeners = null;
        synchronized (listenerList) {
          // Listeners are copied under the list's monitor, so a listener may add or remove
          // listeners during the callbacks.
          listeners = listenerList.toArray();
        }

        for (int i=0 ; i< listeners.length ; i++) {
          notifyListener((FileChangeListener)listeners[i], type);
        }
      }
    } finally {
      notificationLock.unlock();
    }

  }

  private void notifyListener(FileChangeListener listener, int type) {

    // Throwable is caught so that one failing listener does not stop the others from being
    // notified; the log gets the listener class and the callback name.
    try {
      if (type == ADDED) {
        listener.fileAdded(theFile);
      } else if (type == REMOVED) {
        listener.fileRemoved(theFile);
      } else if (type == CHANGED) {
        listener.fileChanged(theFile); 
      }
    } catch (Throwable e) {
      Object[] data = { listener.getClass().getName(), 
			(type == ADDED) ? "fileAdded" : (type == REMOVED) ? "fileRemoved" : "fileChanged" };
      ErrorLog.logException(FileChangeManager.class, "error1", data, e, true);
    }
  }

  static {

    //
    // Add the component resource bundle
    //
    ResourceManager.addResourceBundle("com.rendato.util.loader.properties.loader");
  }

}
