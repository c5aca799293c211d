/*
 * Tracks which holder owns the client's lock on each model and uses the server's lock service over
 * HTTP to take, release, list and restore those locks. After start registers it with the update
 * poller, pushed lock updates drop lost entries from lockMap and notify each holder. A reconnect
 * replays failed unlocks and then re-requests every lock still held. lockMap and staleLockSet are
 * each guarded by synchronizing on themselves, and holders are called back outside those monitors.
 * Errors reach callers either as text in a StringHolder or as a dialog on the owner's frame.
 */
package com.rendato.spectrum.app.topo.client.lock;

import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.lock.ClientLockUpdate;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.http.HttpConnectionListener;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.omg.CORBA.StringHolder;

public class ModelLockManager implements ClientUpdateListener, ContextObject, HttpConnectionListener {

  public static final String ATTRIBUTE_NAME = "com.rendato.web.ModelLockManager";
  public static final String ATTRIBUTE_SCOPE = "global";

  private static final String BUNDLE_NAME = "com.rendato.spectrum.app.topo.client.lock.package";
  public static String DEBUG_MODULE_NAME = "ModelLockManager";

  static {
    // Load the application's resource bundle
    ResourceManager.addResourceBundle(BUNDLE_NAME);
    // Runs once at class load, so the bundle and the debug module are registered before any
    // instance formats text or logs.
    DebugLog.addModule(DEBUG_MODULE_NAME, "MODELLOCK", "Model Lock Manager", false);
  }

  /**
   * Set by start and cleared by stop; within this class only isStarted reads it.
   */
  private boolean started = false;

  /**
   * Maps each model to the holder that owns its lock on this client. An entry is reserved before
   * the server is asked, so a second holder racing for the same model is refused locally. Modeler
   * pseudo-model handles are never stored here. Every access synchronizes on this map.
   */
  private Map<CsModelHandle, ModelLocker> lockMap = new HashMap<CsModelHandle, ModelLocker>();

  /**
   * Handles whose unlock post in the two-argument unlockModel failed with an IOException. They are
   * posted again, by domain and model ID, on the next connect event.
   */
  private Set<CsModelHandle> staleLockSet = new HashSet<CsModelHandle>();

  private ModelRepository modelRep = null;

  /**
   * Does no work; all wiring happens in start, which must run before a lockModel call reaches the
   * already-locked branch, because that branch reads modelRep.
   */
  public ModelLockManager(ApplicationContext context, String id) throws ContextException {

  }

  public void start(ApplicationContext context) throws ContextException {
    if (debugOn()) {
      log("ModelLockManager starting...");
    }

    started = true;

    ClientUpdatePoller updatePoller = (ClientUpdatePoller) ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller",
                                                                                           "global",
                                                                                           context);

    modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                                                                 "global",
                                                                 context);

    // A failed subscription to lock updates is only printed, so connection listening below is
    // still registered.
    try {
      ClientConfiguration config = new ClientConfiguration("com.rendato.web.FrontEndLockDataModel");
      updatePoller.addDataListener(this, config);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    updatePoller.addConnectionListener(this);

    if (debugOn()) {
      log("ModelLockManager started");
    }
  }

  public boolean isStarted() {
    return started;
  }

  public void stop() {
    if (debugOn()) {
      log("ModelLockManager stopping...");
    }

    started = false;

    if (debugOn()) {
      log("ModelLockManager stopped");
    }
  }

  /**
   * Lockers are removed from lockMap under its monitor and gathered in a local map, then notified
   * after the monitor is released, so modelLockLost callbacks run without holding it and may call
   * back into this manager. Handles missing from lockMap are skipped.
   */
  public void dataUpdated(ClientDataUpdate clientUpdate) {
    ClientLockUpdate update = (ClientLockUpdate) clientUpdate;
    if (debugOn()) {
      log("IN ModelLockManager.dataUpdated: " + update);
    }

    HashMap<CsModelHandle, ModelLocker> map = new HashMap<CsModelHandle, ModelLocker>();
    List<CsModelHandle> list = update.getLostModelLocks();
    synchronized (lockMap) {
      for (int i = 0; i < list.size(); i++) {
        CsModelHandle mh = list.get(i);
        ModelLocker locker = lockMap.remove(mh);
        if (locker != null) {
          map.put(mh, locker);
        }
      }
    }

    Iterator<Map.Entry<CsModelHandle, ModelLocker>> i = map.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry<CsModelHandle, ModelLocker> entry = i.next();
      CsModelHandle mh = entry.getKey();
      ModelLocker locker = entry.getValue();
      locker.modelLockLost(mh, ResourceManager.getString(this.getClass(), "ssConnLost", null));
    }
  }

  public void dataError(String errorStatus) {
  }

  /**
   * The shorter overloads all funnel into the five-argument form; only the one taking a
   * StringHolder passes an error holder, and that holder replaces any dialog.
   */
  public boolean lockModel(CsModelHandle mh, ModelLocker locker, Component parent) {
    return this.lockModel(mh, locker, parent, (StringHolder) null, true);
  }

  public boolean lockModel(CsModelHandle mh, ModelLocker locker, Component parent, boolean showMessage) {
    return this.lockModel(mh, locker, parent, (StringHolder) null, showMessage);
  }

  public boolean lockModel(CsModelHandle mh, ModelLocker locker, StringHolder errorText) {
    return this.lockModel(mh, locker, (Component) null, errorText, true);
  }

  /**
   * Locks in two phases: claim the lockMap entry under its monitor, then ask the server. If the
   * server's reply list has an empty first element, message becomes "" and the method returns
   * true. A null reply, an exception or a non-empty reply releases the reservation. Errors go to
   * errorText when it is given; otherwise they appear as a dialog, subject to showMessage.
   */
  public boolean lockModel(CsModelHandle mh, ModelLocker locker, Component owner, StringHolder errorText, boolean showMessage) {
    if (debugOn()) {
      log("In lockModel " + mh);
    }

    String message = null;
    // JOptionPane maps a null owner to its shared root frame, so a dialog can still appear when
    // neither an owner nor errorText is given.
    Component parent = JOptionPane.getFrameForComponent(owner);
    boolean lockIt = false;

    synchronized (lockMap) {
      // The modeler pseudo-model bypasses the map, so it is never refused as already locked. The
      // server tells its holders apart by the id parameter added below.
      if (isModelerLaunch(mh)) {
        lockIt = true;
      } else if (lockMap.get(mh) == null) {
        // The reservation is made under the same monitor as the check, so a concurrent caller for
        // this handle takes the already-locked branch.
        lockMap.put(mh, locker);
        lockIt = true;
      } else {
        if (debugOn()) {
          log("Already locked");
        }

        // Only the name attribute is fetched, for the message. A null name becomes an empty string
        // so the message can still be formatted.
        Model model = modelRep.getModel(mh, new int[] { AttributeID.MODEL_NAME }, (ModelListener) null);
        String modelName = (String) model.getAt(0);
        if (modelName == null) {
          modelName = "";
        }

        message = ResourceManager.formatString(this.getClass(), "alreadyLocked", new Object[] { modelName });
      }
    }

    // A local refusal is reported here, and no request is sent to the server.
    if (!lockIt) {
      if (errorText != null) {
        errorText.value = message;
      } else if ((parent != null) && showMessage) {
        WindowUtils.showMessageDialog(parent, message, ResourceManager.getString(this.getClass(), "title", null), 1);
      }
    }

    StringHolder statusText = new StringHolder();
    if (lockIt) {
      if (debugOn()) {
        log("Not locked");
      }

      try {
        // For the modeler pseudo-model, the locker's hashCode is sent as id; unlockModel sends the
        // same value so the server can match the release.
        String request = "topo/modellock?mh=" + mh;
        if (isModelerHandle(mh)) {
          request += "&id=" + locker.hashCode();
        }

        // When getObject returns null, statusText carries the failure text. That text also feeds
        // the err message built at the end.
        final List rspList = (List) HttpUtils.getObject(request, null, statusText);

        // If the service or getObject call failed, statusText.value will
        // have the exception text
        if (rspList == null) {
          displayNullResultMessage(parent, errorText, statusText, showMessage);
        } else {
          // If the first item in the returned list has text, the lock
          // request failed
          message = (String) rspList.get(0);
          if ((message != null) && (message.length() > 0)) {

            if (errorText != null) {
              errorText.value = message;
            } else if ((parent != null) && showMessage) {
              WindowUtils.showMessageDialog(parent, message, ResourceManager.getString(this.getClass(), "title", null), 1);
            }
          }
        }
      } catch (Throwable e) {
        displayExceptionMessage(parent, errorText, e);
      }

      /*
       * If we failed to get a successful lock (meaning the "message" string is null or has a non-zero length), remove the
       * lock from the map
       */
      if ((message == null) || (message.length() > 0)) {
        synchronized (lockMap) {
          lockMap.remove(mh);
        }
      }
    }

    if (debugOn()) {
      log("Out lockModel " + mh);
    }

    // Example: a server reply of [""] returns true, while a reply of ["in use"] returns false.
    // When message is null, the err text formatted around statusText decides instead.
    String retString = null;
    if ((message != null) && (message.length() >= 0)) {
      retString = message;
    } else {
      retString = ResourceManager.formatString(this.getClass(), "err", new Object[] { statusText.value }, null);
    }
    return ((retString != null) && (retString.length() == 0));
  }

  /**
   * True for the modeler pseudo-model, whose lock and unlock requests carry the locker's id.
   */
  private boolean isModelerHandle(CsModelHandle mh) {
    return mh.getModelID() == CsModelHandle.PSEUDO_MODEL_MODELER;
  }

  /**
   * Returns the server's map for the model, or an empty map on any failure. Because errorText is a
   * fresh non-null holder, both error helpers write into it rather than showing a dialog, and that
   * text is not passed back.
   */
  public Map<String, String> getLocks(CsModelHandle mh, Component parent) {
    if (debugOn()) {
      log("In getLocks " + mh);
    }

    Map<String, String> retVal = new HashMap<String, String>();

    parent = JOptionPane.getFrameForComponent(parent);
    StringHolder statusText = new StringHolder();
    StringHolder errorText = new StringHolder();

    try {
      String request = "topo/getlocks?mh=" + mh;

      final Map<String, String> rspList = (Map) HttpUtils.getObject(request, null, statusText);

      // If the service or getObject call failed, statusText.value will
      // have the exception text
      if (rspList == null) {
        displayNullResultMessage(parent, errorText, statusText, false);
      } else {
        retVal = rspList;
      }
    } catch (Throwable e) {
      displayExceptionMessage(parent, errorText, e);
    }

    if (debugOn()) {
      log("Out getLocks " + mh);
    }

    return retVal;
  }

  /**
   * An error holder takes precedence over a dialog, and a dialog also needs a non-null parent with
   * showMessage true. The holder receives the raw status text; the dialog shows it formatted
   * through the err resource.
   */
  private void displayNullResultMessage(Component parent, StringHolder errorText, StringHolder statusText, boolean showMessage) {
    if (errorText != null) {
      errorText.value = statusText.value;
    } else if ((parent != null) && showMessage) {
      WindowUtils.showMessageDialog(parent,
                                    ResourceManager.formatString(this.getClass(), "err", new Object[] { statusText.value }, null),
                                    ResourceManager.getString(this.getClass(), "title", null), 0);
    }
  }

  /**
   * Works like displayNullResultMessage, but with no showMessage flag: when no holder is given and
   * a parent exists, the dialog always shows.
   */
  private void displayExceptionMessage(Component parent, StringHolder errorText, Throwable e) {
    String s = HttpUtils.getExceptionText(e);
    if (errorText != null) {
      errorText.value = s;
    } else if (parent != null) {
      WindowUtils.showMessageDialog(parent,
                                    ResourceManager.formatString(this.getClass(), "err", new Object[] { s }, null),
                                    ResourceManager.getString(this.getClass(), "title", null), 0);
    }
  }

  private boolean isModelerLaunch(CsModelHandle mh) {
    return mh.getModelID() == CsModelHandle.PSEUDO_MODEL_MODELER;
  }

  /**
   * With a parent, the unlock is always posted, even when another locker owns the entry; only a
   * matching locker's entry is removed. An IOException is only logged, so the handle is not queued
   * for retry.
   */
  public void unlockModel(CsModelHandle mh, ModelLocker locker, Component parent) {
    // A null parent takes the two-argument path, which posts only for the owner and queues failed
    // posts.
    if (parent == null) {
      unlockModel(mh, locker);
      return;
    }

    synchronized (lockMap) {
      if (lockMap.get(mh) == locker) {
        lockMap.remove(mh);
      }
    }

    try {
      String request = "topo/modelunlock?mh=" + mh;
      if (isModelerHandle(mh)) {
        request += "&id=" + locker.hashCode();
      }

      HttpUtils.post(request, null, null);

    } catch (IOException e) {
      if (debugOn()) {
        log("unlock failed  " + e);
      }

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts the unlock only for the modeler pseudo-model or when locker is the very object (==) that
   * owns the entry. Otherwise nothing changes and nothing is sent.
   */
  public void unlockModel(CsModelHandle mh, ModelLocker locker) {
    if (debugOn()) {
      log("In unlockModel " + mh);
    }

    boolean unlockIt = false;
    synchronized (lockMap) {
      ModelLocker l = lockMap.get(mh);

      if (isModelerLaunch(mh)) {
        unlockIt = true;
      } else if (l == locker) {
        unlockIt = true;
        lockMap.remove(mh);
      }
    }

    if (unlockIt) {
      if (debugOn()) {
        log("Removing lock");
      }

      try {
        String request = "topo/modelunlock?mh=" + mh;
        if (isModelerHandle(mh)) {
          request += "&id=" + locker.hashCode();
        }

        HttpUtils.post(request, null, null);

      } catch (IOException e) {
        if (debugOn()) {
          log("unlock failed - adding to staleLockSet: " + e);
        }
        synchronized (staleLockSet) {
          staleLockSet.add(mh);
        }

      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    if (debugOn()) {
      log("Out unlockModel " + mh);
    }
  }

  /**
   * Acts only on connect events: it first retries queued unlocks, then re-requests every lock held
   * before the drop. Disconnect events are ignored.
   */
  public void connectionStatusChange(String host, int port, String statusText, String serverName, boolean connected) {
    if (connected) {
      CsModelHandle[] staleMHs = null;

      // The queue is copied and cleared under its monitor, so the posts run without holding it. A
      // handle that fails again is logged and not queued again.
      synchronized (staleLockSet) {
        if (staleLockSet.size() > 0) {
          staleMHs = new CsModelHandle[staleLockSet.size()];
          staleMHs = staleLockSet.toArray(staleMHs);
          staleLockSet.clear();
        }
      }

      if (staleMHs != null) {
        for (int i = 0; i < staleMHs.length; i++) {
          try {
            if (debugOn()) {
              log("Unlocking " + staleMHs[i] + " on reconnect");
            }
            // Addresses the model by hexadecimal IDs instead of the handle's string form. For
            // example, domain ID 4194304 and model ID 16 give domainID=0x400000&modelID=0x10.
            String request = "topo/modelunlock?domainID=0x" + Long.toHexString(staleMHs[i].getModelDomainID()) + "&modelID=0x"
                             + Long.toHexString(staleMHs[i].getModelID());

            HttpUtils.post(request, null, null);

          } catch (Throwable e) {
            ErrorLog.logException("unlock on reconnect failed: ", e, true);
          }
        }
      }

      Object[] entries = null;

      synchronized (lockMap) {
        // Clearing is required because lockModel treats an existing entry as already locked and
        // would refuse every re-lock. Each lock the server grants again is re-added by lockModel.
        entries = lockMap.entrySet().toArray();

        /*
         * Completely clear the lock map before re-locking so that no stale locks remain in the map
         */
        lockMap.clear();
      }

      final Map<Map.Entry<CsModelHandle, ModelLocker>, String> failedMap = new HashMap<Map.Entry<CsModelHandle, ModelLocker>, String>();
      for (int i = 0; i < entries.length; i++) {
        Map.Entry<CsModelHandle, ModelLocker> e = (Map.Entry<CsModelHandle, ModelLocker>) entries[i];
        CsModelHandle mh = e.getKey();
        ModelLocker locker = e.getValue();

        if (debugOn()) {
          log("Re-locking " + mh + " on reconnect");
        }

        // A non-null holder sends all error text into it, so no dialogs open during reconnect.
        StringHolder errorText = new StringHolder();
        if (!lockModel(mh, locker, errorText)) {
          failedMap.put(e, errorText.value);
        }
      }

      if (failedMap.size() > 0) {
        // Holders whose locks could not be restored are told on the Swing event thread, each with
        // its error text.
        SwingUtilities.invokeLater(new Runnable() {

          public void run() {
            Iterator<Map.Entry<Map.Entry<CsModelHandle, ModelLocker>, String>> iter = failedMap.entrySet().iterator();
            while (iter.hasNext()) {
              Map.Entry<Map.Entry<CsModelHandle, ModelLocker>, String> e = iter.next();
              Map.Entry<CsModelHandle, ModelLocker> key = e.getKey();
              String error = e.getValue();
              key.getValue().modelLockLost(key.getKey(), error);
            }
          }
        });
      }
    }
  }

  /**
   * Determine if we should log messages for this module.
   *
   * @return true if logging is enabled and on, otherwise return false.
   */
  public static boolean debugOn() {
    // Checks the per-module switch only when at least one global debug level is enabled; otherwise
    // returns false without a lookup.
    return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) ? DebugLog.debugOn(DEBUG_MODULE_NAME) : false;
  }

  /**
   * If logging is on, log the given message.
   *
   * @param s
   *          message to be logged.
   */
  public static void log(String s) {
    DebugLog.log(DEBUG_MODULE_NAME, s);
  }

}
