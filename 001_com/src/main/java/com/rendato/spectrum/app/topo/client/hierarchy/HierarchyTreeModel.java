/*
 * Keeps a Swing tree of domains, model nodes, folders, favorites and collections in step with
 * hierarchy updates from the client update poller, and fills each node's lightweight alarm table
 * through AlarmMulticaster. The constructor gathers the needed attribute IDs, builds the root and
 * applies two topo privileges. start launches the poller, repository and preference manager and
 * registers for events, so updates arrive only after it runs. dataUpdated edits the tree under the
 * treePathIDMap lock, then adds alarms along added models' paths and removes them from removed
 * models' former paths. A maintenance flag read at construction makes alarm placement skip paths
 * that hold a node in maintenance.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.AlarmFilterUtils;
import com.rendato.spectrum.app.alarm.client.group.AlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.AlarmMulticaster;
import com.rendato.spectrum.app.alarm.client.group.LightWeightAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterPreference;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.table.ClientBackEndTableModel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.ReconnectListener;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.collections.CollectionManager;
import com.rendato.spectrum.app.topo.common.hierarchy.ClientHierarchyUpdate;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyDomain;
import com.rendato.spectrum.app.topo.common.hierarchy.HierarchyNode;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelClassID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.DefaultParsePosition;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.ServicePriority;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Listens to hierarchy data and reconnects from the poller, alarm-filter preference changes, topo
 * privilege changes and model attribute changes; the ModelListener methods at the end accept every
 * handle and ignore the change.
 */
public class HierarchyTreeModel extends AbstractHierarchyTreeModel
    implements ClientUpdateListener,
        ContextObject,
        PreferenceListener,
        ReconnectListener,
        UserPrivilegeListener,
        ModelListener {
  private static final long serialVersionUID = 1L;

  /**
   * Preference value object under which the favorites folder is stored at the "topo"/"favorites"
   * key; writeFavorites builds it from the live favorites folder through the package-private
   * constructor, while the public no-argument constructor passes nothing to the base class.
   */
  public static class UserFavoritesPref extends AbstractHierarchyTreeModel.UserFavoritesPrefBase {

    public UserFavoritesPref() {}

    UserFavoritesPref(FolderHierarchyTreeNode favNode) {
      super(favNode);
    }
  }

  /**
   * Delay in milliseconds, 20 seconds, used by both the one-shot favorites save timer and the
   * purge timer armed after initial hierarchy data.
   */
  private static final int SAVE_DELAY = 20000;

  /**
   * True between start and stop; only isStarted reads it here, so it reflects the calls made and
   * not whether start fully succeeded.
   */
  private boolean started = false;

  /**
   * Parse context and position shared by every DomainHierarchyTreeNode that createDomainTreeNode
   * builds, so all domain nodes parse with the same two objects.
   */
  private TableModelParseContext parseContext =
      (TableModelParseContext) new ClientTableModelRenderContext().getEvaluationContext().getParseContext();
  private DefaultParsePosition parsePosition = new DefaultParsePosition();
  /**
   * Debug module name; the static block registers it with DebugLog once per class load, and only
   * if no other class registered it first, and debugOn and log both use it.
   */
  public static String DEBUG_MODULE_NAME = "ClientHierarchyPackage";
  public static final String ATTRIBUTE_NAME = "com.rendato.topo.HierarchyTreeModel";
  public static final String ATTRIBUTE_SCOPE = "global";

  static {
    if (false == DebugLog.isRegisteredModule(DEBUG_MODULE_NAME))
      DebugLog.addModule(DEBUG_MODULE_NAME, "CLIENT_HIERARCHY_PACKAGE", "Model Hierarchy", false);
  }

  /**
   * Set in start from the global context; in this class it is used only to register this model as
   * a data listener and a reconnect listener.
   */
  private ClientUpdatePoller updatePoller;

  /**
   * Static attribute IDs read from the request scope at construction; may be null, in which case
   * only the removable list and the three forced IDs feed needTheseAttributes.
   */
  private List<Integer> staticAttrs;

  /**
   * Source of domain and web-server service states for new domain nodes; null when the global
   * ServiceStateTableModel could not be built.
   */
  private ServiceStateTableModel servStateModel;

  /**
   * Pending one-shot favorites save; non-null only while a write is scheduled, and the timer
   * action clears it itself, which is how saveFavorites tells whether a write is already pending.
   */
  private Timer saveTimer;

  /**
   * Paths of feed-placed model nodes captured when initial data arrives; it is handed to
   * addDomains and addModels, and whatever is still in it when the update timer fires is purged.
   * Null when no purge is pending.
   */
  private Set<TreePath> existingTPSet;

  /**
   * One-shot purge timer that each update after initial data restarts, so the purge runs only
   * after SAVE_DELAY with no further updates.
   */
  private Timer updateTimer;
  
  // used to store global maintenance flag value at start up
  boolean bGlobalMaintFlagOn;

  /**
   * Builds or fetches the global client alarm table model; on ContextException it logs and returns
   * null, and that null is passed on to the root node.
   */
  private static ClientBackEndTableModel getAlarmTableModel(ApplicationContext context) {
    try {
      return (ClientBackEndTableModel) ContextFactory.constructContextObject(
          "com.rendato.alarm.ClientAlarmTableModel", "global", context);
    } catch (ContextException e) {
      ErrorLog.logExceptionWithStack(e);
      return null;
    }
  }

  /**
   * Same pattern for the global service-state table: it logs and returns null on failure, which
   * leaves servStateModel null.
   */
  private static ServiceStateTableModel getServiceStateTableModel(ApplicationContext context) {
    try {
      return (ServiceStateTableModel) ContextFactory.constructContextObject(
          "ServiceStateTableModel", "global", context);
    } catch (ContextException e) {
      ErrorLog.logExceptionWithStack(e);
      return null;
    }
  }

  /**
   * Context-factory entry point: fetches the alarm and service-state tables from global scope and
   * delegates with a fresh AttributeColumnMap.
   */
  public HierarchyTreeModel(ApplicationContext context, String ID) throws ContextException {
    this(getAlarmTableModel(context), getServiceStateTableModel(context), context,
        new AttributeColumnMap());
  }

  /**
   * Order matters here: the attribute map must be filled before the root node is built with it,
   * and initializeRoot must run before privilegeChanged, which reads the global-collection and
   * collection-hierarchy folders.
   */
  private HierarchyTreeModel(ClientBackEndTableModel alarmModel, ServiceStateTableModel stm,
      ApplicationContext context, AttributeColumnMap attrMap) throws ContextException {
    super(context);
    GlobalDefaults gd = GlobalDefaults.Context.getHandler(context);
    // Read once from the configuration of the domain selected in the main window; no code in this
    // class reads the configuration again.
    bGlobalMaintFlagOn = gd.getConfigValueAsBoolean(ServiceMainFrame.selectDomain(ViewRegistry.getMainWindow()), GlobalDefaults.MaintenanceMode.HideAllAlertsFlag);    
    task = new SetNodesVisibleTask();
    attrColumnMap = attrMap;
    servStateModel = stm;
    // Both lists come from the request scope and may be null; a null list simply adds nothing to
    // the attribute set.
    List<Integer> tmpList =
        (List<Integer>) context.getObject("ClientBackEndTableModel.staticAttrIDList",
            "request");
    staticAttrs = tmpList;
    List<Integer> remAttrs =
        (List<Integer>) context.getObject("ClientBackEndTableModel.removableAttrIDList",
            "request");

    // Union of static and removable IDs with duplicates dropped; for example static {10, 20} and
    // removable {20, 30} give {10, 20, 30}, after which MODEL_STATE, SECURITY_STRING and OFFLINE
    // are added if absent.
    Set<Integer> attrSet = new HashSet<Integer>();
    if (staticAttrs != null)
      attrSet.addAll(staticAttrs);
    if (remAttrs != null)
      attrSet.addAll(remAttrs);
    // model state attribute id needs to be added to attribute set
    Integer modelState = new Integer(AttributeID.MODEL_STATE);
    if (!attrSet.contains(modelState))
      attrSet.add(modelState);

    Integer secString = new Integer(AttributeID.SECURITY_STRING);
    if (!attrSet.contains(secString))
      attrSet.add(secString);

    Integer offline = new Integer(AttributeID.OFFLINE);
    if (!attrSet.contains(offline))
      attrSet.add(offline);

    // The array follows HashSet iteration, so needTheseAttributes has no defined order; each ID is
    // also registered as a column as it is copied.
    needTheseAttributes = new int[attrSet.size()];
    int index = 0;
    Iterator<Integer> iter = attrSet.iterator();
    while (iter.hasNext()) {
      int attr = iter.next().intValue();
      needTheseAttributes[index++] = attr;
      attrColumnMap.add(attr);
    }
    // These column IDs are registered after the loop whether or not the request lists held them.
    attrColumnMap.add(AttributeID.SECURITY_STRING);
    // to support the local alarms table location string
    attrColumnMap.add(AttributeID.CONTAINER_SERVICE);
    attrColumnMap.add(AttributeID.PARENT_SERVICE_MH);
    attrColumnMap.add(AttributeID.OFFLINE);

    // The root receives the alarm table and service-state table as passed, including null when a
    // lookup failed.
    TopLevelHierarchyTreeNode top =
        new TopLevelHierarchyTreeNode(alarmModel, stm, attrColumnMap, this);

    // These are only constructed here; start starts them, and modelRepository is assigned only
    // there, so every method reading it relies on start having run.
    ContextFactory.constructContextObject("com.rendato.client.ClientUpdatePoller", "global", context);
    ContextFactory.constructContextObject("com.rendato.topo.ModelRepository", "global", context);
    collectionMgr = (CollectionManager) ContextFactory.constructContextObject("com.rendato.topo.CollectionManager", "global", context);

    userSec =
        (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
            "global", context);

    // The privilege listeners are registered after the root exists, and privilegeChanged is then
    // called for both privileges so the current state is applied without waiting for an event.
    initializeRoot(top, userSec);
    userSec.addPrivilegeListener(this, "topo", "view-global-collections");
    userSec.addPrivilegeListener(this, "topo", "view-collection-hierarchy");
    privilegeChanged("topo", "view-global-collections");
    privilegeChanged("topo", "view-collection-hierarchy");
  }

  /**
   * Adds the matching folder as the last child of the root when the user holds the privilege and
   * removes it otherwise; the getParent checks make repeated calls with an unchanged privilege do
   * nothing. The group argument is ignored and other privilege names change nothing.
   */
  public void privilegeChanged(String group, String privilege) {
    if (privilege.compareTo("view-global-collections") == 0) {
      if (userSec.hasPrivilege("topo", "view-global-collections")) {
        if (globalCollectionFolder.getParent() == null) {
          TopLevelHierarchyTreeNode top = (TopLevelHierarchyTreeNode) getRoot();
          insertNodeInto(globalCollectionFolder, top, top.getChildCount());
        }
      } else {
        if (globalCollectionFolder.getParent() != null)
          removeNodeFromParent(globalCollectionFolder, false);
      }
    } else if (privilege.compareTo("view-collection-hierarchy") == 0) {
      if (userSec.hasPrivilege("topo", "view-collection-hierarchy")) {
        if (collectionHierarchyFolder.getParent() == null) {
          TopLevelHierarchyTreeNode top = (TopLevelHierarchyTreeNode) getRoot();
          insertNodeInto(collectionHierarchyFolder, top, top.getChildCount());
        }
      } else {
        if (collectionHierarchyFolder.getParent() != null)
          removeNodeFromParent(collectionHierarchyFolder, false);
      }
    }
  }

  /**
   * Starting order: the alarm table model first (a failure is logged and start goes on), then the
   * poller, repository and preference manager, then the filter preference and system handles, and
   * finally the listener registrations.
   */
  public void start(ApplicationContext context) throws ContextException {
    started = true;
    try {
      ContextFactory.startContextObject("com.rendato.alarm.ClientAlarmTableModel", "global",
          context);
    } catch (ContextException e) {
      ErrorLog.logExceptionWithStack(e);
    }

    updatePoller =
        (ClientUpdatePoller) ContextFactory.startContextObject("com.rendato.client.ClientUpdatePoller",
            "global", context);

    modelRepository =
        (ModelRepository) ContextFactory.startContextObject("com.rendato.topo.ModelRepository",
            "global", context);
    prefManager =
        (PreferenceManager) ContextFactory.startContextObject("com.rendato.PreferenceManager",
            "global", context);

    // Current alarm-filter preference, or null when none is set; resetAlarmCounters treats null as
    // the filter being off.
    AlarmFilterPreference filterPref =
        (AlarmFilterPreference) prefManager.getXmlValueObject("alarm-manager", "alarm-filter",
            null);

    // Add preference listener to monitor changes to alarm filters
    prefManager.addPreferenceListener("alarm-manager", "alarm-filter", this);
    resetAlarmCounters(filterPref);

    // Handle of the unmanaged system model; initializeAlarmForNodes compares alarmed handles with
    // it to pick out alarms that need the priority-list lookup.
    unmanagedMH =
        modelRepository.getSystemHandle(null, ModelClassID.SYSTEM_HANDLE.UNMANAGED_CI);

    // Handle of the top-level service; the service and children lookups map it, and a null
    // argument, to the root path.
    topLevelServiceMH =
        modelRepository.getSystemHandle(null, ModelClassID.SYSTEM_HANDLE.TOP_LEVEL_SERVICE);

    // Any Throwable during registration is logged and swallowed, so start completes either way.
    try {
      ClientConfiguration config = new ClientConfiguration("com.rendato.topo.HierarchyClientDataModel");
      updatePoller.addDataListener(this, config);
    } catch (Throwable e) {
      ErrorLog.logExceptionWithStack(e);
    }
    updatePoller.addReconnectListener(this);

    // The collection manager is started on a pool thread so start returns without waiting;
    // initializeGlobalCollFolder is then queued to the Swing event thread, so it runs only after
    // the start attempt has finished, whether or not that attempt threw.
    if (globalCollectionFolder != null && collectionMgr != null) {
      // start CollectionManager in a worker thread so the hierarchy
      // can continue
      ThreadPool.addToGlobalQueue(new ThreadTask() {
        public void performTask() {

          try {
            ContextFactory.startContextObject("com.rendato.topo.CollectionManager", "global", context);
          } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
          }

          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              initializeGlobalCollFolder();
            }
          });
        }

        public String getName() {
          return "HierarchyTreeModel.start";
        }
      });
    }
  }

  /**
   * Each favorites edit changes the tree at once and schedules a delayed save; the folder's user
   * object is resolved to all of its tree paths and the change is applied through them.
   */
  public void addToFavorites(FolderHierarchyTreeNode parent, List<?> childObjList) {
    addToFolder(getTreePaths(parent.getUserObject()), childObjList);
    saveFavorites(false);
  }

  public void removeFromFavorites(FolderHierarchyTreeNode parent, List<?> childObjList) {
    removeFromFolder(getTreePaths(parent.getUserObject()), childObjList);
    saveFavorites(false);
  }

  /**
   * Like removeFromFavorites, but the nodes taken out are collected into the list that is
   * returned.
   */
  public List cutFromFavorites(FolderHierarchyTreeNode parent, List<?> childObjList) {
    List nodeList = new ArrayList();
    removeFromFolder(getTreePaths(parent.getUserObject()), childObjList, nodeList);
    saveFavorites(false);
    return nodeList;
  }

  /**
   * Creates the folder under parent with no further arguments, schedules a save and returns the
   * new node.
   */
  public FolderHierarchyTreeNode addNewFolder(FolderHierarchyTreeNode parent, String name) {
    FolderHierarchyTreeNode node = addFolder(parent, name, null, null);
    saveFavorites(false);
    return node;
  }

  /**
   * Only favorites and GCH folders can be renamed, and the global collection folder itself never
   * can.
   */
  public boolean canRenameNode(Object node) {
    return node != getGlobalCollectionFolder()
        && (isaFavoritesFolder(node) || isaGCHFolder(node));
  }

  /**
   * Null or empty names are ignored and the favorites and global collection roots keep their
   * names; of the rest, only folders that are not collections are renamed, by writing MODEL_NAME,
   * firing nodeChanged and scheduling a save. Model nodes are left unchanged.
   */
  public void setNodeName(AttributeTreeNode node, String name) {
    if (name == null || name.length() == 0)
      return;
    if (node == getGlobalCollectionFolder() || node == getFavoritesFolder())
      return;
    if (node instanceof FolderHierarchyTreeNode && !(node instanceof CollectionTreeNode)) {
      node.setValueByAttrID(name, AttributeID.MODEL_NAME);
      nodeChanged(node);
      saveFavorites(false);
    } else if (node instanceof ModelHierarchyTreeNode) {}
  }

  /**
   * Builds the preference from favoritesFolder at the moment it runs, then stores and saves it, so
   * a delayed write reflects the folder as it is when the timer fires.
   */
  private void writeFavorites() {
    UserFavoritesPref pref = new UserFavoritesPref(favoritesFolder);
    prefManager.setXmlValueObject("topo", "favorites", pref);
    prefManager.saveUserPreferences("topo", "favorites");
  }

  /**
   * Debounces writes. Example: edits at 0 s, 5 s and 15 s arm one timer at 0 s, and the later
   * calls find it set and do nothing, so one write happens near 20 s. On exit with a timer
   * pending, the write runs at once on the caller's thread and the timer is stopped; on exit with
   * no timer nothing is written.
   */
  private void saveFavorites(boolean onExit) {
    if (onExit && saveTimer != null) {
      // exiting, but we have a timer - write and stop now
      writeFavorites();
      saveTimer.stop();
    } else if (!onExit && saveTimer == null) {
      // normal run; no timer - make one to write later
      saveTimer = new Timer(SAVE_DELAY, new ActionListener() {

        public void actionPerformed(ActionEvent e) {

          // The Swing timer fires on the event thread, so the write itself is handed to the global
          // pool; clearing saveTimer lets the next edit arm a new timer.
          ThreadPool.addToGlobalQueue(new ThreadTask() {
            @Override
            public void performTask() {
              writeFavorites();
            }

            @Override
            public String getName() {
              return "HierarchyTreeModel.saveFavorites";
            }
          });
          saveTimer = null;
        }
      });
      saveTimer.setRepeats(false);
      saveTimer.start();
    }
  }

  public boolean isStarted() {
    return started;
  }

  /**
   * Flushes any pending favorites write before the superclass stops.
   */
  public void stop() {
    started = false;
    saveFavorites(true);
    super.stop();
  }

  public AttributeColumnMap getAttrColumnMap() {
    return attrColumnMap;
  }

  protected void destroy() {}

  /**
   * Load statistics for the unconditional log lines in dataUpdated; both are reset when initial
   * data arrives.
   */
  long lStartLoad = -1;
  int nUpdateSets = 0;

  /**
   * Entry point for poller updates. Tree changes happen inside the treePathIDMap lock in a fixed
   * order, and alarm propagation for the collected handles runs after the lock is released. A null
   * update produces only debug output.
   */
  public void dataUpdated(ClientDataUpdate update) {
    boolean debugOn = debugOn();
    ClientHierarchyUpdate hierarchyUpdate = (ClientHierarchyUpdate) update;

    if (debugOn) {
      log("In dataUpdated: ");
      log(String.valueOf(update));
    }

    if (hierarchyUpdate != null) {

      if (debugOn)
        log("STATUS: " + (update.getStatus() == 1 ? "INITIAL_DATA" : "UPDATE"));

      // mhSet is filled by addModels with newly placed handles; parentPathMap maps each removed
      // node's handle, and the handles of its descendants, to the path of the parent it was
      // removed from.
      Set<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
      Map<CsModelHandle, TreePath> parentPathMap = new HashMap<CsModelHandle, TreePath>();

      synchronized (treePathIDMap) {
        // Status 1 is the initial-data status, printed as INITIAL_DATA above; it resets the
        // statistics and the lost-node map and snapshots every existing feed-placed path for a
        // later purge.
        if (update.getStatus() == 1) {
          lStartLoad = System.currentTimeMillis();
          nUpdateSets = 0;
          lSeqChkTime = 0;
          lostNodesForCollectionMap.clear();
          existingTPSet = getTreePathDataSet();
          
          // An empty tree has nothing to purge, so the snapshot is dropped and any running purge
          // timer is cancelled.
          if (existingTPSet.size() == 0) {
            // no paths, but reset things anyway
            existingTPSet = null;
            // stop the update timer, if any
            if (updateTimer != null) {
              updateTimer.stop();
              updateTimer = null;
            }
          } else {
            // there are paths; build a map that we can fill in as we go
            // paths we find get removed from the map
            // we'll remove the rest later
            if (debugOn)
              log("Starting update timer");
            if (updateTimer != null) {
              // Timer already running - restart.
              updateTimer.restart();
            } else {
              // Example: initial data at 0 s and updates at 5 s and 12 s restart the timer each
              // time, so the purge runs at about 32 s with whatever paths remain in the set. The
              // action runs on the event thread and clears both fields, so later updates stop
              // restarting it.
              updateTimer = new Timer(SAVE_DELAY, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  purgeTreePaths(existingTPSet, debugOn);
                  updateTimer = null;
                  existingTPSet = null;
                }
              });

              updateTimer.setRepeats(false);
              updateTimer.start();
            }
          }
        } else {
          //every time we get an update we reset the timer to see we 
          //aren't missing any nodes, does not happen once convergion done.
          if (updateTimer != null) {
            if (debugOn)
              log("Restarting update timer");
            updateTimer.restart();
          }
        }

        // Removals go before additions for both domains and models, and domains are handled before
        // models.
        removeDomains(hierarchyUpdate.getRemovedDomainList(), debugOn);
        addDomains(hierarchyUpdate.getNewDomainList(), existingTPSet, debugOn);
        
        removeModels(hierarchyUpdate.getRemovedModelList(), parentPathMap, debugOn);

		long lStart = System.currentTimeMillis();
        addModels(hierarchyUpdate.getNewModelList(), existingTPSet, mhSet, debugOn);
        
        // These timing lines go through log whether or not debugOn is true.
        log("> Update new node count  = " + hierarchyUpdate.getNewModelList().size());
        log("> Processing addModels() = " + (System.currentTimeMillis() - lStart));            
        log("> Seq chk time           = " + (lSeqChkTime / 1000000));            
      }

      // Runs outside the lock; both methods return at once when their collection is empty.
      this.processAddedModels(mhSet);
      this.processRemovedModels(parentPathMap);

      // nUpdateSets counts updates since the last initial data and is incremented inside the log
      // expression itself.
      log(">>>> After update: Nodes = " + nodeCount(false) + ",  nUpdateSets = " + (++nUpdateSets));
      log(">>>>       existingTPSet = " + ((null == existingTPSet) ? "n/a" : existingTPSet.size()));
      log(">>>>    LOAD TIME SO FAR = " + (System.currentTimeMillis() - lStartLoad) + "\n");
    }
    if (debugOn) {
      if (null != update) {
        if (update.getStatus() == 1) {
          log(toString(attrColumnMap));
        }
      }
      log("Out dataUpdated");
    }
  }

  /**
   * Poller errors are only traced when debugging is on; the tree is left as it is.
   */
  public void dataError(String errorStatus) {
    if (debugOn())
      log("In dataError ( " + errorStatus + " )");
    if (debugOn())
      log("Out dataError");
  }

  /**
   * Reconnects only produce debug traces; no tree state changes here.
   */
  public void reconnected() {
    if (debugOn())
      log("In reconnected");
    if (debugOn())
      log("Out reconnected");
  }

  /**
   * Returns the domain's top-level folder as the parent for a node of model class 5 that is not
   * yet one of that folder's direct children, and null otherwise. Example: a class-5 node already
   * listed under its domain folder, a node of another class, or a node whose domain has no folder
   * all give null.
   */
  protected DefaultMutableTreeNode isEligibleLostChild(AbstractAlarmGroupTreeNode node) {
      Object modelClass = node.getValueByAttrID(AttributeID.MODEL_CLASS);
      if ((null != modelClass) && (5 == ((Integer)modelClass).intValue())) {
          
          // Look for the services node of the node's domain
          FolderHierarchyTreeNode servicesNode = findDomainServicesNode(node.getMH());
          if (null != servicesNode) {
              
              // It is a top-level service - if it is already a child of the services node it is not a lost child
              CsModelHandle nodeMH = node.getMH();
              for (int iTopLevelService=0; iTopLevelService<servicesNode.getChildCount(); iTopLevelService++) {
                  TreeNode topLevelChild = servicesNode.getChildAt(iTopLevelService);
                  if ((topLevelChild instanceof ModelTreeNode) && nodeMH.equals(((ModelTreeNode) topLevelChild).getMH())) {
                      return null;
                  }
              }
              
              return servicesNode;
          }
      }
      
      return null;
  }

  /**
   * Scans only the root's direct children and returns the first folder node whose handle has the
   * same domain ID; null when root is unset or nothing matches.
   */
  private FolderHierarchyTreeNode findDomainServicesNode(CsModelHandle mh) {
    FolderHierarchyTreeNode domainTopLevelNode = null;
    
    if (null != root) {
        long domainID = mh.getModelDomainID();
        for (int iChild=0; iChild<root.getChildCount(); iChild++) {
            TreeNode childNode = root.getChildAt(iChild);
            if ((childNode instanceof FolderHierarchyTreeNode) && (domainID == ((FolderHierarchyTreeNode)childNode).getMH().getModelDomainID())) {
                return (FolderHierarchyTreeNode)childNode;
            }
        }
    }
    
    return domainTopLevelNode;
  }


  /**
   * Builds a domain node sharing the root's alarm table, the column map and the shared parse
   * objects. Web-server and domain states are applied only when both status rows are found;
   * otherwise no status is set here.
   */
  protected MutableTreeNode createDomainTreeNode(HierarchyDomain domain) {
	  
    Long domainID = new Long(domain.domainID);
    ServiceStatusItem domRow =
        servStateModel.getServiceByID(domainID, ServiceStatusItem.LANDSCAPE_SERVICE);
    ServiceStatusItem wsRow =
        servStateModel.getServiceByID(((TopLevelHierarchyTreeNode) root).getWebServerMachineID(),
            "com.rendato.spectrum.app.client.jnlp.Web");

    DomainHierarchyTreeNode newDom =
        new DomainHierarchyTreeNode(domain, ((AlarmGroupTreeNode) root).getAlarmTableModel(),
            attrColumnMap, parseContext, parsePosition, this);
    if (domRow != null && wsRow != null) {
      newDom.updateWebAndServerStatus(wsRow.getServiceState(), domRow
          .getServiceState());
    }
    return newDom;
  }

  /**
   * Looks each domain up by its ID as a Long user object and removes only the first path found; a
   * domain with several paths is reported as an error in debug output, and its other nodes stay.
   */
  private void removeDomains(List<HierarchyDomain> remDomains, boolean debugOn) {
    if (remDomains != null && remDomains.size() > 0) {
      Iterator<HierarchyDomain> domainIter = remDomains.iterator();
      while (domainIter.hasNext()) {
        HierarchyDomain next = domainIter.next();
        if (debugOn)
          log("removing HierarchyDomain: " + next);
        Long domSearch = new Long(next.domainID);
        TreePath[] foundPaths = getTreePaths(domSearch);
        if (foundPaths != null && foundPaths.length > 0) {
          AttributeTreeNode removeNode =
              (AttributeTreeNode) foundPaths[0].getLastPathComponent();
          removeNodeFromParent(removeNode);
        }
        if (debugOn) {
          if (foundPaths == null)
            log("    => Unable to find domain node for domain: " + next.domainName
                + "(0x" + Long.toHexString(next.domainID) + ")");
          else if (foundPaths.length > 1) {
            log("    => ERROR: Found " + foundPaths.length + " paths for domain: "
                + next.domainName + "(0x" + Long.toHexString(next.domainID) + ")");
            for (int i = 0; i < foundPaths.length; i++)
              log("        => " + i + ": " + foundPaths[i]);
          }
        }
      }
    }
  }

  /**
   * Only handles in the freshly added set are processed. For each tree path of the handle, the
   * alarm goes to the path's cloned tables and then to every lightweight table from the root down,
   * stopping at the first node with no table. Example: root, domain, service and CI all with
   * tables give four additions; if the service had none, only root and domain would get it.
   */
  private void addAlarmToPaths(Object id, CsModelHandle mh, Set<CsModelHandle> mhSet) {
    if (mh != null && mhSet.contains(mh)) {
      TreePath[] paths = getTreePaths(mh);
      for (int j = 0; paths != null && j < paths.length; j++) {
        AlarmMulticaster.addToClonedTMs(id, paths[j]);
        TreePath parentPath = paths[j];
        for (int k = 0; k < parentPath.getPathCount(); k++) {
          AlarmGroupTreeNode groupNode =
              (AlarmGroupTreeNode) parentPath.getPathComponent(k);
          AttributeTableModel nodeATM = groupNode.getAlarmTableModel();
          if (nodeATM == null)
            break;
          if (nodeATM instanceof LightWeightAlarmTableModel)
            AlarmMulticaster.addAlarm((LightWeightAlarmTableModel) nodeATM, id);
        }
      }
    }
  }
  /**
   * Maintenance-mode form of addAlarmToPaths. A pool thread reads OFFLINE for every node on every
   * path of the handle; on the event thread the paths are fetched again, cloned tables always get
   * the alarm, and a path's lightweight tables get it only if no node on that path has OFFLINE
   * equal to the MAINTENANCE ordinal. Nodes missing from the result count as not in maintenance.
   */
  private void addAlarmToPathsMaint(Object id, CsModelHandle mh, Set<CsModelHandle> mhSet) {
    if (mh != null && mhSet.contains(mh)) {

      if (debugOn())
        log("addAlarmToPathsMaint:" + mh + ":" + mhSet);

      final Object fid = id;
      final CsModelHandle fmh = mh;
      ThreadPool.addToGlobalQueue(new ThreadTask() {

        public void performTask() {

          // access ADMIN_STATUS attribute. Call the modelRepository.getModels right here.
          HashMap<CsModelHandle, Model> modelCache = new HashMap<CsModelHandle, Model>();
          int[] attrIDsToRead = new int[] {AttributeID.OFFLINE};
          TreePath[] paths = getTreePaths(fmh);
          ArrayList<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
          for (int j = 0; paths != null && j < paths.length; j++) {
            TreePath parentPath = paths[j];
            for (int k = 0; k < parentPath.getPathCount(); k++) {
              AlarmGroupTreeNode groupNode =
                  (AlarmGroupTreeNode) parentPath.getPathComponent(k);
              CsModelHandle modelHandle = (CsModelHandle) groupNode
                  .getUserObject();
              mhList.add(modelHandle);
            }
          }
          // One repository call covers all collected handles; results are keyed by handle, and
          // getAt(0) is the OFFLINE value because it is the only attribute requested.
          Model models[] = modelRepository.getModels(mhList, attrIDsToRead);
          for (int i = 0; i < models.length; i++) {
            modelCache.put(models[i].getMH(), models[i]);
          }

          final HashMap<CsModelHandle, Model> fmodelCache = modelCache;

          SwingUtilities.invokeLater(new Runnable() {

            public void run() {
              TreePath[] treePaths = getTreePaths(fmh);

              for (int j = 0; treePaths != null && j < treePaths.length; j++) {
                AlarmMulticaster.addToClonedTMs(fid, treePaths[j]);
                TreePath parentPath = treePaths[j];
                boolean descendantInMaint = false;
                for (int i = 0; i < parentPath.getPathCount(); i++) {
                  AlarmGroupTreeNode groupNode = (AlarmGroupTreeNode) parentPath
                      .getPathComponent(i);
                  CsModelHandle modelHandle = (CsModelHandle) groupNode.getUserObject();
                  Model m = fmodelCache.get(modelHandle);
                  if (m != null) {
                    Integer mt = (Integer) m.getAt(0);
                    if (mt != null
                        && mt.intValue() == Integer.valueOf(
                            AdminStatusType.MAINTENANCE.ordinal()).intValue()) {
                      if (debugOn())
                        log("addAlarmToPathsMaint- Skipping alarm as one or more descendant is in maintenance: alarmid="
                            + fid + " parentpath=" + parentPath);
                      descendantInMaint = true;
                      break;
                    }
                  }
                }
                if (!descendantInMaint) {
                  for (int k = 0; k < parentPath.getPathCount(); k++) {
                    AlarmGroupTreeNode groupNode = (AlarmGroupTreeNode) parentPath
                        .getPathComponent(k);
                    AttributeTableModel nodeATM = groupNode.getAlarmTableModel();
                    if (nodeATM == null)
                      break;
                    if (nodeATM instanceof LightWeightAlarmTableModel)
                      AlarmMulticaster.addAlarm(
                          (LightWeightAlarmTableModel) nodeATM, fid);
                  }
                }
              }
            }

          });
        }

        public String getName() {
          return "HierarchyTreeModel.addAlarmToPathsMaint";
        }

      });
    }
  }

  /**
   * When any parent path is visible, or the child's path already has a cloned table, every model
   * node in the child's subtree, the child included if it is one, is added to mhSet; otherwise
   * nothing is collected.
   */
  protected void addChildrenToSet(DefaultMutableAttributeTreeNode child,
      Set<CsModelHandle> mhSet, TreePath[] parentPaths) {
    if (anyParentsVisible(parentPaths)
            || (AlarmMulticaster.hasClonedTM(child.getTreePath()))){
      Enumeration e = child.breadthFirstEnumeration();
      while (e.hasMoreElements()) {
        Object nextElem = e.nextElement();
        if (nextElem instanceof ModelHierarchyTreeNode) {
          ModelHierarchyTreeNode node = (ModelHierarchyTreeNode) nextElem;
          mhSet.add(node.getMH());
        }
      }
    }
  }

  /**
   * Scans every alarm row once and places each alarm for its significant handle and, when
   * different, its alarmed handle, but only where that handle is in addedMHSet. Example: an alarm
   * on CI X with significant handle S, where only X was added, is placed along X's paths only. In
   * maintenance mode the client table is scanned instead of the root's lightweight one.
   */
  protected void processAddedModels(Set<CsModelHandle> addedMHSet) {

    if (addedMHSet.size() < 1)
      return;
    TopLevelHierarchyTreeNode top = (TopLevelHierarchyTreeNode) getRoot();
    AttributeTableModel alarmATM = top.getAlarmTableModel();
    // get client ATM not the light-weight ATM
    if (bGlobalMaintFlagOn && alarmATM != null
        && alarmATM instanceof LightWeightAlarmTableModel) {
      alarmATM =  ((LightWeightAlarmTableModel) alarmATM).getClientATM();
    }
    
    if (alarmATM == null)
      return;

    // Brackets the additions as one AlarmMulticaster batch; this side passes 1 to endBatchUpdate
    // while processRemovedModels passes -1.
    AlarmMulticaster.beginBatchUpdate();
    for (int i = 0; i < alarmATM.getRowCount(); i++) {
      Object id = alarmATM.getValueByAttrID(i, AlarmAttrID.ALARM_ID);
      CsModelHandle sigMH = (CsModelHandle) alarmATM.getValueByAttrID(i, AttributeID.SIGNIFICANT_MH);
      
      
      if (bGlobalMaintFlagOn) {
        addAlarmToPathsMaint(id, sigMH, addedMHSet);
      } else {
        addAlarmToPaths(id, sigMH, addedMHSet);
      }
      
      
      CsModelHandle alarmedMH = (CsModelHandle) alarmATM.getValueByAttrID(i, AttributeID.MODEL_OBJECT);
      if (alarmedMH != null && sigMH != null && !alarmedMH.equals(sigMH)) {
        if(bGlobalMaintFlagOn) {
          addAlarmToPathsMaint(id, alarmedMH, addedMHSet);
        } else {
          addAlarmToPaths(id, alarmedMH, addedMHSet);
        }
      }
    }
    AlarmMulticaster.endBatchUpdate(1);
  }

  /**
   * Uses the parent path recorded at removal, because the removed node no longer has its own. The
   * alarm leaves that path's cloned tables, then each lightweight table along it, except where the
   * handle is still reachable below that node through a remaining path. Example: CI X under
   * services A and B, removed from A, leaves root and domain keeping the alarm through B while A's
   * table drops it. Processing stops at the first node without a table.
   */
  private void removeAlarmFromPaths(Object id, CsModelHandle mh,
      Map<CsModelHandle, TreePath> parentPathMap) {
    TreePath path = null;
    if (mh != null && (path = parentPathMap.get(mh)) != null) {
      TreePath[] remainingPaths = getTreePaths(mh);
      AlarmMulticaster.removeFromClonedTMs(id, path);
      for (int k = 0; k < path.getPathCount(); k++) {
        AlarmGroupTreeNode node = (AlarmGroupTreeNode) path.getPathComponent(k);
        AttributeTableModel nodeATM = node.getAlarmTableModel();
        if (nodeATM == null)
          return;
        if (nodeATM instanceof LightWeightAlarmTableModel) {
          boolean isDescendant = false;
          for (int x = 0; remainingPaths != null && x < remainingPaths.length; x++) {
            if (node.getTreePath().isDescendant(remainingPaths[x])) {
              isDescendant = true;
              break;
            }
          }
          if (!isDescendant) {
            AlarmMulticaster.removeAlarm((LightWeightAlarmTableModel) nodeATM, id);
          }
        }
      }
    }
  }

  /**
   * Mirror of processAddedModels for removed handles; the same client-table substitution applies
   * in maintenance mode, but removal is immediate, with no OFFLINE check.
   */
  protected void processRemovedModels(Map<CsModelHandle, TreePath> parentPathMap) {

    if (parentPathMap.size() < 1)
      return;
    TopLevelHierarchyTreeNode top = (TopLevelHierarchyTreeNode) getRoot();
    AttributeTableModel alarmATM = top.getAlarmTableModel();
    // get client ATM not the light-weight ATM
    if (bGlobalMaintFlagOn && alarmATM != null
            && alarmATM instanceof LightWeightAlarmTableModel) {
          alarmATM =  ((LightWeightAlarmTableModel) alarmATM).getClientATM();
    }

    if (alarmATM == null)
      return;

    AlarmMulticaster.beginBatchUpdate();
    for (int i = 0; i < alarmATM.getRowCount(); i++) {
      Object id = alarmATM.getValueByAttrID(i, AlarmAttrID.ALARM_ID);
      CsModelHandle sigMH = (CsModelHandle) alarmATM.getValueByAttrID(i, AttributeID.SIGNIFICANT_MH);
      removeAlarmFromPaths(id, sigMH, parentPathMap);
      CsModelHandle alarmedMH = (CsModelHandle) alarmATM.getValueByAttrID(i, AttributeID.MODEL_OBJECT);
      if (alarmedMH != null && sigMH != null && !alarmedMH.equals(sigMH)) {
        removeAlarmFromPaths(id, alarmedMH, parentPathMap);
      }
    }
    AlarmMulticaster.endBatchUpdate(-1);
  }

  /**
   * Two phases. First, each reported node is matched among its tree paths by parent: the parent's
   * user object must equal parentMH, or the domain ID as a Long when parentMH is null, and the
   * parent's CONTAINER_SERVICE must be null or equal serviceID. Matches are grouped per parent,
   * and for alarm-group nodes every descendant handle is mapped to the parent path. Second, each
   * parent's matched children are detached and one removal event is fired per parent.
   */
  private void removeModels(List<HierarchyNode> removeModels, Map<CsModelHandle, TreePath> parentPathMap, boolean debugOn) {

    // Keyed by identity, so distinct parent nodes that compare equal still form separate groups.
    Map<AttributeTreeNode, List<AttributeTreeNode>> parentMap = new IdentityHashMap<AttributeTreeNode, List<AttributeTreeNode>>(removeModels.size());

    Iterator<HierarchyNode> modelIter = removeModels.iterator();
    while (modelIter.hasNext()) {
        HierarchyNode next = modelIter.next();
        if (debugOn)
          log("removing HierarchyNode: " + next);

        Object parentID = next.parentMH;
        // the parent for domains is the synthetic domain root
        // so the parentMH will be null for domains. 
        if (parentID == null) {
            parentID = new Long(next.mh.getModelDomainID());
        }

        boolean foundNode = false;
        TreePath[] foundPaths = getTreePaths(next.mh);
        if (foundPaths != null && foundPaths.length > 0) {
          for (int i = 0; i < foundPaths.length; i++) {
            AttributeTreeNode node =
                (AttributeTreeNode) foundPaths[i]
                    .getLastPathComponent();
            AttributeTreeNode parent = (AttributeTreeNode) node.getParent();

            CsModelHandle parentServiceMH =
                (CsModelHandle) parent.getValueByAttrID(AttributeID.CONTAINER_SERVICE);

            // Example: a CI shown under service A and under service B has two paths; with parentMH
            // equal to A only the node under A matches, and the node under B stays.
            if (parent.getUserObject().equals(parentID)
                && (parentServiceMH == null || parentServiceMH
                .getModelHandle() == next.serviceID)) {
              
                // This is the node to remove - create remove structures
            
              if (node instanceof AbstractAlarmGroupTreeNode) {
                  
                // Modify parent path map with removal info
                TreePath p = foundPaths[i].getParentPath();
                Enumeration<DefaultMutableTreeNode> e = (Enumeration) ((AbstractAlarmGroupTreeNode) node)
                .breadthFirstEnumeration();
                  
                while (e.hasMoreElements()) {
                  DefaultMutableTreeNode n = e.nextElement();
                  parentPathMap.put((CsModelHandle) n.getUserObject(), p);
                }
              }
                
              List<AttributeTreeNode> childList = parentMap.get(parent);
              if (childList == null) {
                childList = new ArrayList<AttributeTreeNode>();
                parentMap.put(parent, childList);
              }
              childList.add(node);
              foundNode = true;
              if (debugOn)
                log("    => Found model " + node.getUserObject()
                    + " to remove from parent " + parent.getUserObject()
                    + " (service: " + parentServiceMH + ")");
            }
          }
        }
        if (!foundNode && debugOn) {
          log("    => Unable to remove node: " + next);
        }
      }

    // Iterate over all the parents of the nodes to remove
    Iterator<Map.Entry<AttributeTreeNode, List<AttributeTreeNode>>> parentIter = parentMap.entrySet().iterator();
    while (parentIter.hasNext()) {
      Map.Entry<AttributeTreeNode, List<AttributeTreeNode>> next = parentIter.next();
      MutableTreeNode parent = (MutableTreeNode) next.getKey();
      List<AttributeTreeNode> childList = next.getValue();
      List<Integer> removedChildIndexList = new ArrayList<Integer>();
      List<MutableTreeNode> removedChildList = new ArrayList<MutableTreeNode>();
      // The TreeMap sorts children by index, all read before any removal, so the event carries
      // ascending pre-removal indices; a child already detached along with an ancestor has index
      // -1 and is skipped.
      Map<Integer, MutableTreeNode> indexMap = new TreeMap<Integer, MutableTreeNode>();
      for (int i = 0; i < childList.size(); i++) {
        MutableTreeNode child = childList.get(i);
                
        // Check that this child node is still contained, ie was not removed as part of a grandparent removal        
        int index = parent.getIndex(child);
        if (index != -1) {
          indexMap.put(new Integer(index), child);
        }
      }
      for (Map.Entry<Integer, MutableTreeNode> indexEntry : indexMap.entrySet()) {
        removedChildIndexList.add(indexEntry.getKey());
        removedChildList.add(indexEntry.getValue());
        parent.remove(indexEntry.getValue());
      }

      // removeGrandChild empties the removed subtrees first, then the event for this parent fires,
      // then every child in the original list, skipped ones included, is disposed.
      int[] childIndicies = ArrayUtils.asIntArray((Collection<Integer>) removedChildIndexList);
      Object[] children = removedChildList.toArray();

      //  get all children of children affected and remove them recursively
      removeGrandChild(removedChildList);

      nodesWereRemoved(parent, childIndicies, children);

      // @TODO Should these be disposed? If that happens, there could be a problem with resources etc
      for (int i = 0; i < childList.size(); i++) {
        AttributeTreeNode child = childList.get(i);
        child.dispose();
      }
    }
  }
  
  /**
   * Recursively empties each removed node's subtree: for each node, children are ordered by index
   * and detached, their own subtrees are emptied, then one removal event fires for that node and
   * its children are disposed, so deeper levels fire first. An exception while handling one node
   * is logged and the loop moves to the next node.
   */
  private void removeGrandChild(List<MutableTreeNode> removedParentList){

	    for(MutableTreeNode removedParent : removedParentList){
	    	try{
                               @SuppressWarnings({"unchecked" }) Enumeration<AttributeTreeNode> removedChildren = (Enumeration) removedParent.children();

                               if ((removedChildren == null) || (!removedChildren.hasMoreElements())){ continue; }

	    		Map<Integer, AttributeTreeNode> childMap = new TreeMap<Integer, AttributeTreeNode>();
	    		while(removedChildren.hasMoreElements()){

	    			AttributeTreeNode removedChild = removedChildren.nextElement();

	    			childMap.put(removedParent.getIndex(removedChild), removedChild);
                       			}
	    			
	    		List<Integer> removedChildIndexList = new ArrayList<Integer>();
	            List<MutableTreeNode> removedChildList = new ArrayList<MutableTreeNode>();
	            for (Map.Entry<Integer,AttributeTreeNode> childMapEntry : childMap.entrySet()) {

	            	int index = childMapEntry.getKey();
	                AttributeTreeNode child = childMapEntry.getValue();
	                
	                if (index != -1) {
	                  removedChildIndexList.add(index);
	                  removedChildList.add(child);
	                  removedParent.remove(child);
	                }
	            }

	            int[] childIndicies = ArrayUtils.asIntArray((Collection<Integer>) removedChildIndexList);
	            Object[] children = removedChildList.toArray();
	            removeGrandChild(removedChildList);
	            nodesWereRemoved(removedParent, childIndicies, children);
	            
				// @TODO Should these be disposed? If that happens, there could be a
				// problem with resources etc
	            for (Map.Entry<Integer,AttributeTreeNode> childMapEntry : childMap.entrySet()) {
	            	AttributeTreeNode child = childMapEntry.getValue();
					child.dispose();

				}
	            
	            
			} catch (Exception e) {
				log("error deleting children for " + removedParent.toString());
			}
	    }
	  
  }

  /**
   * Detaches the last node of each path unless it was already detached along with an ancestor; the
   * count is logged whenever the collection is non-empty, and a null collection does nothing.
   */
  public void purgeTreePaths(Collection<TreePath> removeTreePaths, boolean debugOn) {
    if (debugOn)
      log("PURGING tree paths that no longer exist:" + removeTreePaths);
    if (removeTreePaths != null) {
      if (removeTreePaths.size() > 0)
        log("PURGING tree paths.  Count=" + removeTreePaths.size());

      Iterator<TreePath> remTPIter = removeTreePaths.iterator();
      while (remTPIter.hasNext()) {
        TreePath tp = remTPIter.next();
        AttributeTreeNode node = (AttributeTreeNode) tp.getLastPathComponent();
        if(node.getParent() != null){
          if (debugOn)
            log("    => Removing path: " + tp);
          removeNodeFromParent(node);
        } else {
          if (debugOn)
            log("    => Path already removed by parent removal: " + tp);
        }
      }
    } else {
      if (debugOn)
        log("    => No paths to remove");
    }
  }

  /**
   * Breadth-first over the whole tree, keeping only model nodes the hierarchy feed placed (those
   * with a path hash; collection and favorites members have none). Called while holding the
   * treePathIDMap lock.
   */
  private Set<TreePath> getTreePathDataSet() {

    Set<TreePath> existingPathSet = new HashSet<TreePath>(treePathIDMap.size());
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getRoot();
    Enumeration e = rootNode.breadthFirstEnumeration();
    while (e.hasMoreElements()) {
      Object n = e.nextElement();
      if (n instanceof ModelHierarchyTreeNode && 0 != ((ModelHierarchyTreeNode) n).getPathHash()) {
        ModelHierarchyTreeNode tn = (ModelHierarchyTreeNode) n;
        existingPathSet.add(tn.getTreePath());
      }
    }
    return existingPathSet;
  }

  /**
   * In maintenance mode, an OFFLINE change with a known previous value rebuilds alarm tables on
   * the event thread: each ancestor below the root is cleared and refilled, then the node itself,
   * then its visible descendants. Any other case goes to the superclass's two-argument method,
   * which does not pass through this class's two-argument override.
   */
  public void fireTreeNodeUpdate(AttributeTreeNode updatedNode, int attrID,
      Object prevValue, Object newValue) {

    if ( bGlobalMaintFlagOn && attrID == AttributeID.OFFLINE
        && prevValue != null) {

      if (debugOn())
        log("Tree node update For MaintMode: Start ");
      final MappedTreeModel treeModel = this;
      final AttributeTreeNode treeNode = updatedNode;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {

          TreePath parentPath = treeNode.getTreePath().getParentPath();
          // Each ancestor is refilled by passing its own parent path, because
          // initializeAlarmForNodes adds alarms starting at the component just after the path it
          // receives.
          if (parentPath != null) {
            // start from index 1 to skip the root
            for (int k = 1; k < parentPath.getPathCount(); k++) {
              AlarmGroupTreeNode groupNode =
                  (AlarmGroupTreeNode) parentPath.getPathComponent(k);

              LightWeightAlarmTableModel myTable =
                  (LightWeightAlarmTableModel) groupNode.getAlarmTableModel();
              if (myTable != null)
                myTable.clear();

              initializeAlarmForNodes(groupNode.getTreePath()
                  .getParentPath(), treeModel);
              if (debugOn())
                log("Tree node update For MaintMode:"
                    + groupNode.getTreePath().getParentPath() + "**"
                    + groupNode);
            }
          }

          LightWeightAlarmTableModel myTable =
              (LightWeightAlarmTableModel) ((AlarmGroupTreeNode) treeNode)
                  .getAlarmTableModel();
          myTable.clear();

          initializeAlarmForNodes(treeNode.getTreePath().getParentPath(),
              treeModel);

          updateAlarmsOfChildNodes(treeNode);

          if (debugOn())
            log("Tree node update For MaintMode: End ");
        }
      });

    } else {
      super.fireTreeNodeUpdate(updatedNode, attrID);
    }
  }

  /**
   * Model state 4 never reaches the superclass; the node is removed from its folder only when it
   * lies inside favorites with a folder parent. A security-string change removes the favorites
   * entry when the user lacks the model privilege for the new string, and the superclass is
   * notified either way.
   */
  public void fireTreeNodeUpdate(AttributeTreeNode updatedNode, int attrID) {

    if (attrID == AttributeID.MODEL_STATE) { //Model State.
      Number modelState = (Number) updatedNode.getValueByAttrID(attrID);
      if (modelState != null && (modelState.intValue() == 4)) {
        // Destroyed state
        if (debugOn())
          log("Model_State updated to DESTROYED for " + updatedNode);
        if (updatedNode.isNodeAncestor(favoritesFolder)
            && updatedNode.getParent() instanceof FolderHierarchyTreeNode) {
          if (debugOn())
            log("Node is in the Favorites - removing");
          FolderHierarchyTreeNode parent =
              (FolderHierarchyTreeNode) updatedNode.getParent();
          removeFromFavorites(parent, Collections
              .singletonList(updatedNode.getUserObject()));
        }
      } else {
        super.fireTreeNodeUpdate(updatedNode, attrID);
      }
    } else if (attrID == AttributeID.SECURITY_STRING) { // Security String
      String secString = (String) updatedNode.getValueByAttrID(attrID);
      if (updatedNode.isNodeAncestor(favoritesFolder)
          // TODO: need to refresh privis
          && !userSec.hasPrivilege("topo", "model", secString)
          && updatedNode.getParent() instanceof FolderHierarchyTreeNode) {
        FolderHierarchyTreeNode parent =
            (FolderHierarchyTreeNode) updatedNode.getParent();
        removeFromFavorites(parent, Collections
            .singletonList(updatedNode.getUserObject()));
      }
      super.fireTreeNodeUpdate(updatedNode, attrID);
    } else {
      super.fireTreeNodeUpdate(updatedNode, attrID);
    }
  }
  
  /**
   * Depth-first over visible children only: each visible child's table is cleared and refilled
   * from its parent's path before recursing, and a hidden child's whole subtree is left as it is.
   */
  private void updateAlarmsOfChildNodes(AttributeTreeNode node) {
    List<AttributeTreeNode> nodeList = new ArrayList<AttributeTreeNode>();

    for (int x = 0; x < node.getChildCount(); x++) {
      AttributeTreeNode nextNode = (AttributeTreeNode) node.getChildAt(x);
      if (nextNode.getVisible()) {
        LightWeightAlarmTableModel myTable =
            (LightWeightAlarmTableModel) ((AlarmGroupTreeNode) nextNode)
                .getAlarmTableModel();
        myTable.clear();

        // Now set alarm for this node
        initializeAlarmForNodes(nextNode.getTreePath().getParentPath(),
            this);
        if (debugOn())
          log("Tree node update For MaintMode:"
              + nextNode.getTreePath().getParentPath() + "**" + nodeList);

        updateAlarmsOfChildNodes(nextNode);
      }
    }
  }
  
  /**
   * Extends the base visibility task so that once nodes under parentPath become visible their
   * alarm tables are filled; parentPath and mappedTreeModel come from the base task.
   */
  class SetNodesVisibleTask extends AbstractHierarchyTreeModel.SetNodesVisibleTaskBase {

    SetNodesVisibleTask() {
      super();
    }

    public void run() {
      super.run();

      if (parentPath != null) {
        // initialize alarm for newly visible node
        initializeAlarmForNodes(parentPath, mappedTreeModel);
      }
    }
  }

  /**
   * Fills lightweight tables below parentPath from the parent's alarm table in two batched passes:
   * the first handles alarms on the unmanaged handle through the client table, and the second
   * places every row by significant and alarmed handle. Only paths lying under parentPath are
   * used. Returns early for a null path or when the parent is the root.
   */
  private void initializeAlarmForNodes(TreePath parentPath,
      MappedTreeModel mappedTreeModel) {

    if (null == parentPath) {
      ErrorLog.log("Invalid (null) parent path.");
      return;
    } else if (debugOn()) {
      log("initializeAlarmForNodes:" + parentPath);
    }

    int parentPathLength = parentPath.getPathCount();
    AlarmGroupTreeNode parent =
        (AlarmGroupTreeNode) parentPath.getLastPathComponent();
    AttributeTableModel parentATM = parent.getAlarmTableModel();
    
    // get client ATM not the light-weight ATM
    if (parent instanceof TopLevelHierarchyTreeNode
            && bGlobalMaintFlagOn && parentATM != null
            && parentATM instanceof LightWeightAlarmTableModel) {
        parentATM = ((LightWeightAlarmTableModel)parentATM).getClientATM();
    }

    if (parentPath.getLastPathComponent() instanceof TopLevelHierarchyTreeNode)
      return;

    boolean earlyExit = false;
    LightWeightAlarmTableModel table = null;
    ClientAlarmTableModel clientATM = null;
    if (parentATM instanceof LightWeightAlarmTableModel) {
      table = (LightWeightAlarmTableModel) parentATM;
      clientATM = table.getClientATM();
    }

    // With no client table, the method waits two seconds on the calling thread and then goes
    // straight to the second pass, skipping the unmanaged pass.
    if (clientATM == null) {
      try {
        Thread.sleep(2000);
      } catch (Exception e) {
      }
    }

    if (clientATM != null) {
      AlarmMulticaster.beginBatchUpdate();
      if (debugOn())
        DebugLog.log(DEBUG_MODULE_NAME, "Starting LoFi Alarm collection...");
      Long timer = System.currentTimeMillis();
      for (int i = 0; i < clientATM.getRowCount(); i++) {

        Object devMH = null;
        Object alarmedMH = clientATM.getValueByAttrID(i, AttributeID.MODEL_OBJECT);
        Object alarmID = clientATM.getValueByAttrID(i, AlarmAttrID.ALARM_ID);
        // An alarm on the unmanaged handle is tied to the first priority entry with a positive
        // LoFi CI ID, and that ID's model is then looked for under parentPath.
        if (alarmedMH != null && alarmedMH.equals(unmanagedMH)) {
          List<ServicePriority> priorityList = (List<ServicePriority>) clientATM
              .getValueByAttrID(i, AlarmAttrID.PRIORITY);
          if (priorityList != null) {
            for (ServicePriority sp : priorityList) {
              if (sp.getLoFiCIID() > 0) {
                devMH = new CsModelHandle(sp.getLoFiCIID());
                break;
              }
            }
            if (devMH != null) {
              TreePath[] paths = mappedTreeModel.getTreePaths(devMH);
              if (paths != null) {
                for (int k = 0; k < paths.length; k++) {
                  if (parentPath.isDescendant(paths[k])) {
                    TreePath currPath = paths[k];
                    // Along each such path, the first class-5 model node whose MODEL_GRANULARITY,
                    // read fresh from the repository, is above zero causes the alarm to be placed
                    // on the whole path and ends the search on that path; class-5 nodes with zero
                    // or missing granularity are passed over.
                    for (int l = 0; l < currPath.getPathCount(); l++) {
                      if (currPath.getPathComponent(l) instanceof ModelHierarchyTreeNode) {
                        ModelHierarchyTreeNode mtn =
                            (ModelHierarchyTreeNode) currPath.getPathComponent(l);
                        Number modelClass = (Number) mtn
                            .getValueByAttrID(AttributeID.MODEL_CLASS);
                        if (modelClass != null
                            && modelClass.intValue() == 5) {
                          // Retrieve FiDevice MH
                          CsModelHandle mh = (CsModelHandle) mtn.getUserObject();
                          // instead of having to check for null loFiDeviceMH prior to allowing alarm to be displayed look-it up specifically
                          int[] attrIDsToRead = new int[] {AttributeID.MODEL_GRANULARITY};
                          ArrayList<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
                          mhList.add(mh);
                          Model[] models = modelRepository.getModels(mhList, attrIDsToRead);
                          if ((models != null) && (models.length > 0) && (models[0] != null) && (models[0].getAt(0) != null) && (((Integer) models[0].getAt(0)).intValue() > 0)) {
                            if(bGlobalMaintFlagOn) {
                              addAlarmMaint(parentPathLength, paths[k], alarmID, earlyExit);
                            } else {
                              addAlarm(parentPathLength, paths[k], alarmID, earlyExit);
                            }
                            break;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }

      if (debugOn())
        log("Ending LoFi Alarm collection... Time = "
            + (System.currentTimeMillis() - timer));
      AlarmMulticaster.endBatchUpdate(1);
    }

    AlarmMulticaster.beginBatchUpdate();
    // Each row is placed on the paths of its significant handle under parentPath and, only when
    // that handle is non-null and the alarmed handle differs, on the alarmed handle's paths as
    // well; rows with a null significant handle are skipped.
    for (int i = 0; ((parentATM != null) && (i < parentATM.getRowCount())); i++) {
      Object devMH = parentATM.getValueByAttrID(i, AttributeID.SIGNIFICANT_MH);
      Object alarmedMH = parentATM.getValueByAttrID(i, AttributeID.MODEL_OBJECT);
      Object alarmID = parentATM.getValueByAttrID(i, AlarmAttrID.ALARM_ID);
      if (devMH != null) {
        TreePath[] paths = mappedTreeModel.getTreePaths(devMH);
        if (paths != null) {
          for (int k = 0; k < paths.length; k++) {
            if (parentPath != null && parentPath.isDescendant(paths[k])) {
              if (bGlobalMaintFlagOn) {
                addAlarmMaint(parentPathLength, paths[k], alarmID,
                    earlyExit);
              } else {
                addAlarm(parentPathLength, paths[k], alarmID,
                    earlyExit);
              }
              
            }
          }
        }
        if (alarmedMH != null && !alarmedMH.equals(devMH)) {
          paths = mappedTreeModel.getTreePaths(alarmedMH);
          if (paths != null) {
            for (int k = 0; k < paths.length; k++) {
              if (parentPath.isDescendant(paths[k])) {
                if (bGlobalMaintFlagOn) {
                  addAlarmMaint(parentPathLength, paths[k], alarmID,
                      earlyExit);
                } else {
                  addAlarm(parentPathLength, paths[k], alarmID, earlyExit);
                }
                
              }
            }
          }
        }
      }
    }

    AlarmMulticaster.endBatchUpdate(1);
  }

  /**
   * Adds alarmID to each lightweight table from depth parentPathLength to the end of path.
   * Example: a parent path of length 2 and a path root, domain, service, CI give the alarm to the
   * service and the CI but not the domain. Nodes without a lightweight table are skipped unless
   * earlyExit is set, and every caller here passes false.
   */
  private void addAlarm(int parentPathLength, TreePath path, Object alarmID,
      boolean earlyExit) {

    if (debugOn())
      log("addAlarm:" + path);
    for (int i = parentPathLength; i < path.getPathCount(); i++) {

      AlarmGroupTreeNode atn = (AlarmGroupTreeNode) path.getPathComponent(i);
      LightWeightAlarmTableModel table = null;
      AttributeTableModel atm = atn.getAlarmTableModel();
      if (atm instanceof LightWeightAlarmTableModel) {
        table = (LightWeightAlarmTableModel) atm;
      }

      if (table != null)
        AlarmMulticaster.addAlarm(table, alarmID);
      else if (earlyExit)
        break;
    }
  }

  /**
   * Reads OFFLINE on a pool thread for the path's components from parentPathLength on; on the
   * event thread, the alarm is dropped if any of them is in maintenance and otherwise passed to
   * addAlarm with the same captured path. Unlike addAlarmToPathsMaint, the path is not fetched
   * again, and components above parentPathLength are not checked.
   */
  private void addAlarmMaint(int parentPathLength, final TreePath path, final Object alarmID,
      final boolean earlyExit) {

    if (debugOn())
      log("addAlarmMaint:" + path);
    
    final int fparentPathLength = parentPathLength;
    final TreePath fpath = path;
    final Object falarmID = alarmID;
    final boolean fearlyExit = earlyExit;
    ThreadPool.addToGlobalQueue(new ThreadTask() {
      public void performTask() {
        HashMap<CsModelHandle, Model> modelCache = new HashMap<CsModelHandle, Model>();
        int[] attrIDsToRead = new int[] {AttributeID.OFFLINE};
        ArrayList<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        for (int i = fparentPathLength; i < fpath.getPathCount(); i++) {

          AlarmGroupTreeNode atn = (AlarmGroupTreeNode) fpath.getPathComponent(i);
          CsModelHandle mh = (CsModelHandle) atn.getUserObject();
          mhList.add(mh);
        }
        Model models[] = modelRepository.getModels(mhList, attrIDsToRead);
        for (int i = 0; i < models.length; i++) {
          modelCache.put(models[i].getMH(), models[i]);
        }

        final HashMap<CsModelHandle, Model> fmodelCache = modelCache;

        SwingUtilities.invokeLater(new Runnable() {

          public void run() {

            // access ADMIN_STATUS attribute
            boolean descendantInMaint = false;
            for (int i = fparentPathLength; i < fpath.getPathCount(); i++) {

              AlarmGroupTreeNode atn = (AlarmGroupTreeNode) fpath.getPathComponent(i);
              
              CsModelHandle mh = (CsModelHandle) atn.getUserObject();
              Model m = fmodelCache.get(mh);
              if (m != null) {
                Integer mt = (Integer) m.getAt(0);
                if (mt != null
                    && mt.intValue() ==
                        AdminStatusType.MAINTENANCE.ordinal()) {
                  if (debugOn())
                    log("addAlarmMaint - Skipping alarm as descendant is in Maint : mh =" + mh);
                  descendantInMaint = true;
                  break;
                }
              }
            }

            if (descendantInMaint) {
              return;
            }

            addAlarm(fparentPathLength, fpath, falarmID, fearlyExit);
          }

        });
      }

      @Override
      public String getName() {
        return "HierarchyTreeModel.addAlarmMaint";
      }

    });

  }

  /**
   * A null preference leaves the service-only-or-all-CI filter off; the root's counters are then
   * reset to match the new setting.
   */
  private void resetAlarmCounters(AlarmFilterPreference filterPref) {
    boolean enableServiceOnlyOrAllCIFilter = false;
    if (filterPref != null) {
      enableServiceOnlyOrAllCIFilter = filterPref.getServiceOnlyOrAllCIFilter();
    }
    AlarmFilterUtils.enableServiceOnlyOrAllCIFilter(enableServiceOnlyOrAllCIFilter);
    ((TopLevelHierarchyTreeNode) root).resetCounterFilter();
  }

  /**
   * Only the alarm manager's alarm-filter preference is handled, and its new value is read from
   * the manager that fired the event.
   */
  public void valueChanged(PreferenceEvent e) {
    // This method listens to the PreferenceEvents
    // pertaining to alarm filter changes, reset counters and
    // alarm table models and recalculate alarm counts from scratch
    // based on filter preferences
    if ("alarm-manager".equals(e.getAppName())
        && "alarm-filter".equals(e.getPreferenceName())) {
      PreferenceManager prefMgr = e.getSource();
      AlarmFilterPreference filterPref =
          (AlarmFilterPreference) prefMgr.getXmlValueObject("alarm-manager",
              "alarm-filter", null);
      resetAlarmCounters(filterPref);
    }
  }

  /**
   * Returns the service ancestors of serviceMH, nearest first, over every path it appears on;
   * bImmediateOnly keeps one per path.
   */
  public List<CsModelHandle> getParentServicesList(CsModelHandle serviceMH, boolean bImmediateOnly) {
      return getServiceContainmentList(serviceMH, bImmediateOnly, false);
  }

  /**
   * A null handle means the top-level service, so the search starts from the root.
   */
  public List<CsModelHandle> getChildServicesList(CsModelHandle serviceMH, boolean bImmediateOnly) {
      if (null == serviceMH)
          serviceMH = topLevelServiceMH;
      
      return getServiceContainmentList(serviceMH, bImmediateOnly, true);
  }

  /**
   * The top-level handle maps to the root path, which is treated as class 5 so the search can
   * start there; otherwise every path of serviceMH is tried, and only class-5 nodes are searched.
   * Results gather in a LinkedHashSet, unique and in discovery order, and are copied into a new
   * list; an unknown handle gives an empty list.
   */
  public List<CsModelHandle> getServiceContainmentList(CsModelHandle serviceMH, boolean bImmediateOnly, boolean bDown) {
    Set<CsModelHandle> svcSet = new LinkedHashSet<CsModelHandle>();
    List<CsModelHandle> svcList = new LinkedList<CsModelHandle>();
    synchronized (treePathIDMap) {
      boolean bFromRoot = topLevelServiceMH.equals(serviceMH);
      TreePath[] svcPaths = bFromRoot ? new TreePath[] {new TreePath(root)}
          : getTreePaths(serviceMH);
      if (svcPaths == null)
        svcPaths = new TreePath[0];

      for (TreePath svcPath : svcPaths) {
        Object nodeObj = svcPath.getLastPathComponent();
        if (false == nodeObj instanceof AttributeTreeNode)
          continue;

        // Extract the class
        AttributeTreeNode treeNode = (AttributeTreeNode) nodeObj;
        Object classObj = bFromRoot ? Integer.valueOf(5) : treeNode
            .getValueByAttrID(AttributeID.MODEL_CLASS);
        if ((null == classObj) || (false == classObj instanceof Integer)) {
          continue;
        }

        // Store the service and recursively get parents
        if (5 == ((Integer) classObj).intValue()) {
            if (bDown)
                getChildServicesListImpl(treeNode, bImmediateOnly, svcSet);
            else
                getParentServicesListImpl(svcPath, bImmediateOnly, svcSet);
        }
      }
    }
    svcList.addAll(svcSet);
    return svcList;
}

/**
 * Overload with no path restriction.
 */
public List<CsModelHandle> getChildrenForMultipleSelection(List<CsModelHandle> selectdMHList, boolean bCIsOnly, boolean includeSubService) {
    return getChildrenForMultipleSelection(null, selectdMHList, bCIsOnly, includeSubService);
}

/**
 * Concatenates each selected handle's result and then drops duplicates through a HashSet, which
 * also loses the order; each per-handle result includes that handle itself.
 */
public List<CsModelHandle> getChildrenForMultipleSelection(TreePath treePath, List<CsModelHandle> selectdMHList, boolean bCIsOnly, boolean includeSubService) {
    List<CsModelHandle> ciList = new ArrayList<CsModelHandle>();
    List<CsModelHandle> returnList = new ArrayList<CsModelHandle>();
    for (CsModelHandle mh : selectdMHList) {
        returnList = getChildrenList(treePath, mh, bCIsOnly, includeSubService);
        ciList.addAll(returnList);
    }
    // remove duplicates if any
    ciList = new ArrayList<CsModelHandle>(new HashSet(ciList));
    return ciList;
}

/**
 * A null selection means the top-level service handle, which the containment search maps to the
 * root.
 */
public List<CsModelHandle> getChildrenList(TreePath treePath, CsModelHandle selectedMH, boolean bCIsOnly, boolean includeSubService) {
    if (null == selectedMH)
        selectedMH = topLevelServiceMH;
    
    return getChildrenContainmentList(treePath, selectedMH, bCIsOnly, includeSubService);
}

/**
 * When treePath is given, only paths of selectedMH lying under it are searched. The selected
 * handle is added last unless the search already found it, in which case it keeps its earlier
 * place. Example: a service with CIs X and Y yields X, Y, service.
 */
public List<CsModelHandle> getChildrenContainmentList(TreePath treePath, CsModelHandle selectedMH, boolean bCIsOnly, boolean includeSubService) {
  Set<CsModelHandle> ciSet = new LinkedHashSet<CsModelHandle>();
  List<CsModelHandle> ciList = new ArrayList<CsModelHandle>();
  synchronized (treePathIDMap) {
    boolean bFromRoot = topLevelServiceMH.equals(selectedMH);
    TreePath[] ciPaths = bFromRoot ? new TreePath[] {new TreePath(root)}
        : getTreePaths(selectedMH);
    if (ciPaths == null)
      ciPaths = new TreePath[0];

    for (TreePath ciPath : ciPaths) {
        if ((treePath == null) || treePath.isDescendant(ciPath)) {
            Object nodeObj = ciPath.getLastPathComponent();
            if (false == nodeObj instanceof AttributeTreeNode)
                continue;
            AttributeTreeNode treeNode = (AttributeTreeNode) nodeObj;
            getChildrenListImpl(treeNode, bCIsOnly, includeSubService, ciSet);
          }
      }
    }
    ciSet.add(selectedMH); // add parent selected node also.
    ciList.addAll(ciSet);
  return ciList;
}

/**
 * Filters each child in turn: it needs an Integer MODEL_CLASS, is skipped together with its
 * subtree if it is class 5 and sub-services are excluded, needs a handle as user object, and must
 * have OFFLINE equal to MAINTENANCE or OPERATIONAL. OFFLINE missing on the node is read from the
 * repository, and a value missing there keeps the child. With bCIsOnly only direct children are
 * collected.
 */
protected void getChildrenListImpl(AttributeTreeNode parentNode, boolean bCIsOnly, boolean includeSubService,
        Set<CsModelHandle> ciSet) {
    Enumeration childNodeEnum = parentNode.children();
    while (childNodeEnum.hasMoreElements()) {
        Integer offline = null;
        Object childNodeObj = childNodeEnum.nextElement();
        if (false == childNodeObj instanceof AttributeTreeNode)
            continue;
        AttributeTreeNode treeNode = (AttributeTreeNode) childNodeObj;
        Object classObj = treeNode.getValueByAttrID(AttributeID.MODEL_CLASS);
        if ((null == classObj) || (false == classObj instanceof Integer))
            continue;
        int iClass = ((Integer) classObj).intValue();
        if ((5 == iClass) && (false == includeSubService))
            continue;

        Object userObj = treeNode.getUserObject();
        if (false == userObj instanceof CsModelHandle)
            continue;

        CsModelHandle ciMH = (CsModelHandle) userObj;
        offline = (Integer) treeNode.getValueByAttrID(AttributeID.OFFLINE);
        if (null != offline) {
            if (offline.intValue() != AdminStatusType.MAINTENANCE.ordinal()
                    && offline.intValue() != AdminStatusType.OPERATIONAL.ordinal())
                continue;
        } else {
            // Retrieve only admin status of current Node_
            Model model = modelRepository.getModel(ciMH, new int[] {AttributeID.OFFLINE}, null);
            offline = (Integer) model.getAt(0);
            if ((null != offline)
                    && (offline.intValue() != AdminStatusType.MAINTENANCE.ordinal() && offline.intValue() != AdminStatusType.OPERATIONAL.ordinal()))
                // keep only CIs that are operational or in maintenance
                continue;

        }

        // When sub-services are excluded, a handle already collected is not descended into again;
        // with them included there is no such guard.
        if (ciSet.contains(ciMH) && (false == includeSubService))
            continue; // containment loop

        ciSet.add(ciMH);

        if (bCIsOnly)
            continue; // lowest level reached

        getChildrenListImpl(treeNode, bCIsOnly, includeSubService, ciSet);
    }
}

/**
 * Walks from the service's parent toward the root and stops before index 1, so the root and the
 * component at index 1 are never examined. Example: the path root, domain, S1, S2, S3 examines S2
 * and then S1. Non-service nodes are passed over, a node without an Integer class ends the walk,
 * and with bImmediateOnly the first new service ends it.
 */
protected void getParentServicesListImpl(TreePath servicePath, boolean bImmediateOnly, Set<CsModelHandle> svcSet) {
    Object[] pathObjs = servicePath.getPath();
    for (int iNodeInx = pathObjs.length - 2; iNodeInx > 1; iNodeInx--) { // -2 since
        // last node
        // is service
        // itself,
        // stop at
        // top
        // level
        // service
        Object pathObj = pathObjs[iNodeInx];
        if (false == pathObj instanceof AttributeTreeNode)
            break;

        // Extract the class
        AttributeTreeNode treeNode = (AttributeTreeNode) pathObj;
        Object classObj = treeNode.getValueByAttrID(AttributeID.MODEL_CLASS);
        if ((null == classObj) || (false == classObj instanceof Integer))
            break;

        // Store the service and recursively get parents
        int iClass = ((Integer) classObj).intValue();
        if (5 == iClass) {
            Object userObj = treeNode.getUserObject();
            if (false == userObj instanceof CsModelHandle)
                return;

            CsModelHandle svcMH = (CsModelHandle) userObj;
            if (svcSet.contains(svcMH))
                continue; // containment
            // loop
            svcSet.add(svcMH);

            if (bImmediateOnly)
                return; // only looking for immediate parent
        }
    }
}

/**
 * Descends through non-service nodes looking for class-5 nodes; each new service is collected and,
 * unless bImmediateOnly, searched in turn. A service already in the set is skipped along with its
 * subtree, and so is a node without an Integer class.
 */
protected void getChildServicesListImpl(AttributeTreeNode parentNode, boolean bImmediateOnly, Set<CsModelHandle> svcSet) {
    @SuppressWarnings({"unchecked" }) Enumeration childNodeEnum = parentNode.children();
    while (childNodeEnum.hasMoreElements()) {
        Object childNodeObj = childNodeEnum.nextElement();
        if (false == childNodeObj instanceof AttributeTreeNode)
            continue;
        AttributeTreeNode treeNode = (AttributeTreeNode) childNodeObj;
        Object classObj = treeNode.getValueByAttrID(AttributeID.MODEL_CLASS);
        if ((null == classObj) || (false == classObj instanceof Integer))
            continue;
        int iClass = ((Integer) classObj).intValue();
        if (5 == iClass) {

            Object userObj = treeNode.getUserObject();
            if (false == userObj instanceof CsModelHandle)
                continue;
            CsModelHandle svcMH = (CsModelHandle) userObj;

            if (svcSet.contains(svcMH))
                continue;// continue in case another tree is found (ensure all
            // checked
            svcSet.add(svcMH);
            if (false == bImmediateOnly) {
                getChildServicesListImpl(treeNode, bImmediateOnly, svcSet);
            }
        } else { // continue dig through nested tree since no services yet
            // continue down tree for any services
            getChildServicesListImpl(treeNode, bImmediateOnly, svcSet);
        }
    }
}

  /**
   * Renders the tree through the inherited column-map-based toString.
   */
  public String toString() {
    return toString( attrColumnMap);
  }

/**
 * Both the global minimum-debug switch and this module's own flag must be on.
 */
public boolean debugOn() {
  return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
}

public void log(String message) {
  DebugLog.log(DEBUG_MODULE_NAME,  message);
}

/**
 * Changes are ignored here, even though areYouInterested accepts every handle and attribute.
 */
public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {}

public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
  return true;
}
}
