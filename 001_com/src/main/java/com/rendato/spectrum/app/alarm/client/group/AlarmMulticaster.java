/*
 * Keeps per-node alarm tables (LightWeightAlarmTableModel) in step with one global
 * ClientAlarmTableModel. A singleton listens to that source and maps each inserted, updated or
 * deleted row through up to three tree table models (services, queue, customer) to the
 * AlarmGroupTreeNode tables on the matching paths, and to clones cached per node object. A clone
 * is built on demand by testing every source row against the model handles found under its node,
 * including low-fidelity service matching and queue and customer assignments. Updates are grouped:
 * lwatUpdateSet gathers tables whose batch was begun, and endBatchUpdate closes them together.
 * addToMulticast must run first, since every other static entry point only logs and returns until
 * the singleton exists.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.rendato.spectrum.app.util.table.TableModelListenerEx;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.IdentitySet;
import com.rendato.util.ReferenceMap;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.alarm.console.AlertQueueTreeModel;
import com.ca.sam.client.alarm.console.AlertQueueTreeNode;
import com.ca.sam.client.alarm.console.QueueManager;
import com.ca.sam.client.customer.CustomerManager;
import com.ca.sam.client.customer.CustomerTreeModel;
import com.ca.sam.client.customer.CustomerTreeNode;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.CustomerAlarmImpact;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.QueueAssignments;
import com.ca.sam.common.ServicePriority;
import com.ca.sam.common.ServiceProperties;
import com.ca.sam.common.TraceTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This class is responsible for multicasting alarm events from the global
 * ClientAlarmTableModel to custom right hand side tables that are cloned from
 * a base left hand side tree.
 */
public class AlarmMulticaster
        implements TableModelEventHelperListener, TableModelListenerEx, ModelListener {
    /**
     * Created by the first successful addToMulticast and never reset; singletonNotInitialized
     * guards every static entry point against it still being null.
     */
    private static AlarmMulticaster theAlarmMulticaster = null;
    // Attribute holding the model's admin status (compared against AdminStatusType.MAINTENANCE)
    private static final int[] s_maintModeAttrIDs = {AttributeID.OFFLINE};

    /**
     * Each of the three tree fields stays null until initialize is called with its ModelTreeType,
     * so every walk below checks for null before using one.
     */
    private AttributeTreeTableModel attrTreeTableModel;
    private AttributeTreeTableModel queueTreeTableModel;
    private AttributeTreeTableModel customerTreeTableModel;
    /**
     * The single alarm source; the constructor registers this object as its listener, and
     * addToMulticast refuses a second, different source instance.
     */
    private ClientAlarmTableModel sourceATM;
    /**
     * Clones keyed by the node object passed to getClonedAlarmTableModel, so a second request for
     * an equal key returns the same table; clearExistingTables, addRemoveFromClonedTMs and
     * hasClonedTM also walk it.
     */
    private Map<Object, LightWeightAlarmTableModel> clonedLWTMMap = new ReferenceMap<Object, LightWeightAlarmTableModel>(
            0, 2);

    /**
     * While non-null, every table passed to beginBatchUpdate(lwat) is put into batch mode once and
     * collected here; endBatchUpdate(int) ends them and sets this back to null. While null, tables
     * are changed without batching.
     */
    private IdentitySet<LightWeightAlarmTableModel> lwatUpdateSet;
    /**
     * Set only by beginBatchUpdate(int, int, int) for event type -1, so tableRowsDeleted reuses
     * that open batch instead of opening and closing its own.
     */
    private boolean inBatch = false;

    /**
     * First model of type 65533 from the repository, fetched again by getUnmanagedMH while still
     * null; alarms raised on it are placed through service priority lists rather than by their own
     * handle.
     */
    private CsModelHandle unmanagedMH;
    /**
     * Fixed handle 65534, set in initialize; a clone whose handle set contains it takes any alarm
     * naming a customer that CustomerManager can look up.
     */
    private CsModelHandle customerRootMH;

    private ModelRepository modelRep;
    /**
     * Read from GlobalDefaults on each initialize; while false, maintenance state is ignored
     * everywhere and alarms are added synchronously.
     */
    private boolean bGlobalMaintFlagOn;
    /** The context of the last initialize, with which a clone is refilled after maintenance. */
    private ApplicationContext appContext;

    /**
     * Chooses which tree field initialize fills; QUEUE and CUSTOMER have their own fields and any
     * other value fills attrTreeTableModel.
     */
    public enum ModelTreeType {
        SERVICES, QUEUE, CUSTOMER
    }

    /**
     * Returns false when the singleton exists; otherwise logs a new exception with its stack,
     * which shows the caller that ran before addToMulticast, and returns true.
     */
    private static final boolean singletonNotInitialized() {
        if (null != theAlarmMulticaster) {
            return(false);
        }

        ErrorLog.logExceptionWithStack(new Exception("AlarmMulticaster not initialized."));
        return(true);
    }

    /**
     * Creates the singleton if needed and registers the given tree table model.
     *
     * @param context          the application context
     * @param treeTableModel   The tree table model to register.
     * @param type             The kind of tree the model represents.
     * @return                 true if the singleton exists after the call,
     *                         otherwise false.
     */
    public static boolean addToMulticast(ApplicationContext context,
                                         AttributeTreeTableModel treeTableModel,
                                         ModelTreeType type) {
        boolean bRes = true;
        ClientAlarmTableModel clientATM;

        // The global alarm table model is looked up on each call, and the first call builds the
        // singleton around it; later calls compare by reference, so a different instance is
        // refused and false returned.
        try {
            clientATM = (ClientAlarmTableModel)ContextFactory.constructContextObject("com.rendato.alarm.ClientAlarmTableModel",
                                                                                     "global",
                                                                                     context);

            if (null == theAlarmMulticaster) {
                theAlarmMulticaster = new AlarmMulticaster(clientATM);
            }
            else if (clientATM != theAlarmMulticaster.sourceATM) {
                ErrorLog.log("AlarmMulticaster does not support multiple alarm source models!");
                bRes = false;
            }

            if (bRes) {
                // Each accepted call runs initialize again, which stores the tree for its type and
                // rebuilds every table from the source.
                theAlarmMulticaster.initialize(context, treeTableModel, type);
            }
        }
        catch (ContextException e) {
            ErrorLog.logExceptionWithStack(e);
            bRes = false;
        }

        return(bRes);
    }

    /**
     * Registering in the constructor means source changes reach tableChanged from here on, before
     * initialize has set any tree; the handlers check each tree for null.
     */
    private AlarmMulticaster(ClientAlarmTableModel clientATM) {
        sourceATM = clientATM;
        sourceATM.addTableModelListener(this);
    }

    private void initialize(ApplicationContext context,
                            AttributeTreeTableModel treeTableModel,
                            ModelTreeType type) {
        // Kept so refreshClonedTMsForMaintModeSwitch can build a new clone later with the context
        // of the latest initialize.
        appContext = context;
        GlobalDefaults gd = GlobalDefaults.Context.getHandler(context);
        // The flag is read for the domain selected from the main window, so it reflects that
        // domain at the time of this call.
        bGlobalMaintFlagOn = gd.getConfigValueAsBoolean(ServiceMainFrame.selectDomain(ViewRegistry.getMainWindow()),
                GlobalDefaults.MaintenanceMode.HideAllAlertsFlag);
        try {
            // A failure here is logged and leaves modelRep, unmanagedMH and customerRootMH as they
            // were; the tree is still stored and the tables still rebuilt.
            modelRep = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
            final List<CsModelHandle> mhList = modelRep.getModelsOfType(65533, null, false);
            // unmanagedMH keeps its previous value when no model of type 65533 exists.
            if (mhList.size() > 0) {
                final CsModelHandle mhNode = mhList.get(0);
                if (null != mhNode) {
                    unmanagedMH = mhNode;
                }
            }
            customerRootMH = new CsModelHandle(65534L);
        }
        catch (Exception ex) {
            ErrorLog.logExceptionWithStack(ex);
        }
        // Only the tree for the given type is replaced; trees registered by earlier calls stay in
        // place.
        if (type.equals(ModelTreeType.QUEUE)) {
            queueTreeTableModel = treeTableModel;
        }
        else if (type.equals(ModelTreeType.CUSTOMER)) {
            customerTreeTableModel = treeTableModel;
        }
        else {
            attrTreeTableModel = treeTableModel;
        }
        // The full rebuild is needed because the new tree may already hold group nodes whose
        // tables are empty.
        reinitTables(sourceATM);
    }

    /**
     * Takes the first handle of the first list returned for type 65533; when nothing is found or
     * the read fails (also when modelRep is still null), the previous value is returned unchanged.
     */
    private CsModelHandle getUnmanagedMH() {
        try {
            List<List<CsModelHandle>> mhList = null;
            mhList = modelRep.getModelsOfTypes(new int[] {65533}, null);
            if (mhList.size() > 0) {
                List<CsModelHandle> l = mhList.get(0);
                if (l.size() > 0)
                    unmanagedMH = l.get(0);
            }
        }
        catch (Exception ex) {
            ErrorLog.logExceptionWithStack(ex);
        }
        return unmanagedMH;
    }
    /**
     * @param nodeObj       The user object for a tree path in the tree model.
     * @param context       The application context.
     * @return              A clone of the alarm table model with alarms that
     *                      the "node" would display.  Return a null for an invalid
     * 						node.
     */
    public static LightWeightAlarmTableModel getClonedAlarmTableModel(Object nodeObj, ApplicationContext context) {
        if (singletonNotInitialized()) {
            return(null);
        }

        return(theAlarmMulticaster.getClonedAlarmTableModelInt(nodeObj, context));
    }

    /**
     * On a cache hit the stored clone comes back with no further work. Otherwise a clone is
     * created and cached, the handles under the node are gathered from each tree, low-fidelity
     * data is read for them, and every source row is tested against those handles inside one
     * batch.
     */
    private LightWeightAlarmTableModel getClonedAlarmTableModelInt(Object nodeObj, ApplicationContext context) {
        if (null == nodeObj) {
            return(null);
        }

        LightWeightAlarmTableModel newTM = null;
        QueueManager queueManager = null;
        CustomerManager customerManager = null;

        // The queue and customer managers are looked up on each call; they are used below to test
        // queue access and known customers.
        try {
            queueManager = (QueueManager)ContextFactory.getContextObject("com.ca.sam.client.alarm.console.QueueManager", "global", context);
            customerManager = (CustomerManager)ContextFactory.getContextObject("com.ca.sam.client.customer.CustomerManager", "global", context);
            if (customerManager != null) {
                customerManager.getAllCustomers();
            }
        }
        catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
            // On a lookup failure the returned table is not cached and not filled from the source
            // rows.
            return new LightWeightAlarmTableModel(sourceATM, nodeObj);
        }
        assert(null != modelRep) : "ModelRepository not initialized";
        assert(null != unmanagedMH) : "unmanagedMH not initialized";
        // The cache check comes after the manager lookups, so those run even on a hit.
        newTM = clonedLWTMMap.get(nodeObj);
        if (newTM != null) {
            return(newTM);
        }

        newTM = new LightWeightAlarmTableModel(sourceATM, nodeObj);

        // Cached before filling, so the instance in the map is the one filled below and handed out
        // to later callers.
        clonedLWTMMap.put(nodeObj, newTM);

        //Establish maint mode listener...
        if (nodeObj instanceof CsModelHandle) {
            Model rootModel = modelRep.getModel((CsModelHandle)nodeObj, s_maintModeAttrIDs, this);
            if (0 != rootModel.getError()) {
                log("Could not establish maint mode listener for MH=" + rootModel.getMH() +
                    ". Error=" + rootModel.getError());
            }
        }

        //tree model might be null
        TreePath[] paths = null;
        if (null != attrTreeTableModel) {
            MappedTreeModel treeModel = attrTreeTableModel.getMappedTreeModel();
            paths = treeModel.getTreePaths(nodeObj);
        }
        //queue tree model might be null
        TreePath[] pathsQ = null;
        if (null != queueTreeTableModel) {
            MappedTreeModel treeModelQ = queueTreeTableModel.getMappedTreeModel();
            Object userObj = nodeObj;
            if (nodeObj instanceof AlertQueueTreeNode) {
                userObj = ((AlertQueueTreeNode)nodeObj).getUserObject();
            }
            pathsQ = treeModelQ.getTreePaths(userObj);
        }
        //customer tree
        TreePath[] pathsC = null;
        if (null != customerTreeTableModel) {
            MappedTreeModel treeModelC = customerTreeTableModel.getMappedTreeModel();
            Object userObj = nodeObj;
            if (nodeObj instanceof CustomerTreeNode) {
                userObj = ((CustomerTreeNode)nodeObj).getUserObject();
            }
            pathsC = treeModelC.getTreePaths(userObj);
        }
        // Collects every model handle whose alarms this node shows; a HashSet keeps one entry per
        // equal handle.
        final HashSet<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
        boolean bEnumerate;
        // When any tree holds a path for the node, handles come from the trees; otherwise a bare
        // handle node contributes only itself, and any other object leaves the set empty.
        if (
                ((null != paths) && (paths.length > 0)) ||
                ((null != pathsQ) && (pathsQ.length > 0)) ||
                ((null != pathsC) && (pathsC.length > 0))
            ) {
            // Every services-tree path of the node is used, whereas the queue and customer trees
            // below use only their first path.
            if ((null != paths) && (paths.length > 0)) {
                for (int iPathInx = 0; iPathInx < paths.length; iPathInx++) {
                    final DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[iPathInx].getLastPathComponent();
                    if (false == node.getUserObject() instanceof CsModelHandle) {
                        log("Node not associated with a model handle.  Node=" + String.valueOf(node.getUserObject()));
                        continue;
                    }
                    // A node whose model type id is 805306368 is enumerated without a maintenance
                    // read; any other node is enumerated only when the read succeeds and it is not
                    // in MAINTENANCE while the global flag is on. A failed read skips that node's
                    // whole subtree.
                    bEnumerate = 805306368 ==
                            ((CsModelHandle)node.getUserObject()).getMTypeID();
                    if (!bEnumerate) {
                        Model m = modelRep.getModel((CsModelHandle)node.getUserObject(), s_maintModeAttrIDs, this);
                        if (0 != m.getError()) {
                            log("Could not read model data for MH=" + m.getMH() +
                                ". Error=" + m.getError());
                        }
                        else {
                            Integer mt = (Integer) m.getAt(0);
                            if (bGlobalMaintFlagOn
                                    && mt != null
                                    && mt.intValue() == Integer.valueOf(AdminStatusType.MAINTENANCE.ordinal()).intValue()) {
                                log("skipping alert display for node : " + m.getModelID() + " as in maintenance");
                            } else {
                                bEnumerate = true;
                            }
                        }
                    }

                    if (bEnumerate) {
                        // The breadth-first enumeration starts with the node itself, so its own
                        // handle is added along with each ModelTreeNode below it.
                        Enumeration<?> e = node.breadthFirstEnumeration();
                        while (e.hasMoreElements()) {
                            Object nextElem = e.nextElement();
                            if (nextElem instanceof ModelTreeNode) {
                                final ModelTreeNode n = (ModelTreeNode)nextElem;
                                mhSet.add(n.getMH());
                            }
                        }
                    }
                }
            }
            // Queue and customer subtrees are taken in full, with no maintenance check.
            if ((null != pathsQ) && (pathsQ.length > 0)) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)pathsQ[0].getLastPathComponent();
                Enumeration<?> e = node.breadthFirstEnumeration();
                while (e.hasMoreElements()) {
                    Object nextElem = e.nextElement();
                    if (nextElem instanceof AlertQueueTreeNode) {
                        final ModelTreeNode n = (AlertQueueTreeNode)nextElem;
                        mhSet.add(n.getMH());
                    }
                }
            }
            if ((null != pathsC) && (pathsC.length > 0)) {
                final DefaultMutableTreeNode node = (DefaultMutableTreeNode)pathsC[0].getLastPathComponent();
                Enumeration<?> e = node.breadthFirstEnumeration();
                while (e.hasMoreElements()) {
                    Object nextElem = e.nextElement();
                    if (nextElem instanceof ModelTreeNode) {
                        final ModelTreeNode n = (ModelTreeNode)nextElem;
                        mhSet.add(n.getMH());
                    }
                }
            }
        } else if (nodeObj instanceof CsModelHandle) {
            mhSet.add((CsModelHandle)nodeObj);
        }

        // With no handles the clone stays empty but remains cached.
        if (mhSet.size() > 0) {
            newTM.beginBatchUpdate();
            // SERVICE_PROPERTIES and DEVICE_ID are read for all handles in one repository call;
            // entries of nodeModels line up with attribute indexes 0 and 1.
            int[] lofiAttrIDs = new int[2];
            lofiAttrIDs[0] = AttributeID.SERVICE_PROPERTIES;
            lofiAttrIDs[1] = AttributeID.DEVICE_ID;
            List<CsModelHandle> list = Arrays.asList(mhSet.toArray(new CsModelHandle[]{}));
            TraceTimer t = new TraceTimer(
				"Getting LoFi related data. Model count=" +
				list.size(), debugOn());
            Model[] nodeModels = modelRep.getModels(list, lofiAttrIDs);
            t.printDurationAndDiscard();
            Map<CsModelHandle,LowFiModelData> lowFiMHs =
                new HashMap<CsModelHandle,LowFiModelData>();
            // A model maps to a LowFiModelData when any of its ServiceProperties has low-fidelity
            // impact 1; if several do, the last one wins because put replaces the value. Read
            // errors are logged except for type 805306368.
            for (Model model : nodeModels) {
                if (0 != model.getError()) {
                    if (805306368 != model.getMH().getMTypeID()) {
                        log("Could not read lofi attr data for MH=" + model.getMH() +
                            ". Error=" + model.getError());
                    }
                } else {
                    List<ServiceProperties> spList = (List<ServiceProperties>)model.getAt(0);
                    if ((spList != null) && (spList.size() > 0)) {
                        String modelDeviceID = (String)model.getAt(1);
                        for (ServiceProperties sp : spList) {
                            if (sp.getLowFidelityImpact().intValue() ==
                                1) {
                                LowFiModelData lfd = new LowFiModelData(new CsModelHandle(sp.getServiceCIID()), modelDeviceID);
                                lowFiMHs.put(model.getMH(), lfd);
                            }
                        }
                    }
                }
            }
            //if any lowfi models were found, also include the unmanaged model
            if (lowFiMHs.size() > 0)
                mhSet.add(unmanagedMH);

            // Every source row is tested in order, and each match adds the row's alarm id; with no
            // low-fidelity entries the inner loop never runs, leaving addCount 0 and isLowFi
            // false, so the row goes on to the queue, customer and model tests.
            for (int alertIndex = 0; alertIndex < sourceATM.getRowCount(); alertIndex++) {
	            Object id = sourceATM.getValueByAttrID(alertIndex, AlarmAttrID.ALARM_ID);
	            CsModelHandle alarmedMH = (CsModelHandle)sourceATM.getValueByAttrID(alertIndex, AttributeID.MODEL_OBJECT);
                boolean isLowFi = false;
                CsModelHandle lowFiMH = null;
                LowFiModelData lfd = null;
                String modelDeviceID = null;
                String alarmDeviceID = null;
                int addCount = 0;
                // isLowFi, once set, stays true for the remaining entries of this row. Example
                // with one entry M to (S, "d1"): an alarm on unmanagedMH with device "d1" whose
                // priority list names S gets addCount 1; with device "d2" neither branch adds, so
                // it is only added through the customer-root test.
                for (Map.Entry<CsModelHandle, LowFiModelData> entry : lowFiMHs.entrySet()) {
                    lowFiMH = entry.getKey();
                    lfd = entry.getValue();
                    // A low-fidelity match is an alarm raised on unmanagedMH or on the model that
                    // carries the low-fidelity properties.
                    if (alarmedMH != null && (alarmedMH.equals(unmanagedMH) || alarmedMH.equals(lowFiMH)))
                        isLowFi = true;
                    if (isLowFi) {
                        modelDeviceID = lfd.getDeviceID();
                        alarmDeviceID = (String)sourceATM.getValueByAttrID(alertIndex,
                                                            AlarmAttrID.DEVICEID);
                    }
                    // The alarm's device id must equal the one read from the model, and its
                    // priority list must name the same service before it counts.
                    if (isLowFi &&
                        modelDeviceID != null &&
                        modelDeviceID.equals(alarmDeviceID)) {
                        List<ServicePriority> priorityList = (List<ServicePriority>)sourceATM.getValueByAttrID(alertIndex,
                        AlarmAttrID.PRIORITY);
                        if (priorityList != null) {
                            CsModelHandle serviceMH = lfd.getServiceMH();
                            for(ServicePriority servicePriority : priorityList) {
                                // The priority entry's service CI id is compared with the numeric
                                // value of the stored service handle.
                                if(servicePriority.getServiceCIID() == serviceMH.getModelHandle()) {
                                    addCount++;
                                    break;
                                }
                            }
                        }
                    } else {
                        // An alarm on a handle outside the set resets addCount and marks the row
                        // as low-fidelity, which skips the queue and the non-low-fidelity tests
                        // below for it; the customer-root test still applies.
                        if (mhSet.contains(alarmedMH) && !alarmedMH.equals(unmanagedMH)) {
                            addCount++;
                        }
                        else if (!mhSet.contains(alarmedMH)) {
                            addCount = 0;
                            isLowFi = true;
                        }
                    }
                }
                // added stops later tests from adding the same id again; unmanaged blocks the
                // final model-handle test once the clone holds unmanagedMH.
                boolean added = false;
                boolean unmanaged = false;
                if (addCount > 0) {
                    newTM.addAlarm(id);
                    added = true;
                }
                List<QueueAssignments> queues = (List<QueueAssignments>)sourceATM.getValueByAttrID(
                    alertIndex,
                    AlarmAttrID.QUEUE
                    );
                // For a clone holding unmanagedMH, a row with queues is added, when not yet placed
                // and not low-fidelity, if the QueueManager reports any of its queues accessible.
                if (queues != null && unmanagedMH != null && mhSet.contains(unmanagedMH)) {
                    unmanaged = true;
                    if (!added && !isLowFi) {
                        for (QueueAssignments q : queues) {
                            CsModelHandle queueMH = new CsModelHandle(q.getQueueID());
                            if (queueManager != null &&
                                queueManager.isNodeAccessiable(queueMH)) {
                                newTM.addAlarm(id);
                                added = true;
                                break;
                            }
                        }
                    }
                }
                List<CustomerAlarmImpact> customers = (List<CustomerAlarmImpact>)sourceATM.getValueByAttrID(
                    alertIndex,
                    AlarmAttrID.CUSTOMER_IMPACT_LIST
                    );
                // A clone holding customerRootMH takes any row that names a customer the
                // CustomerManager knows.
                if (!added &&
                    (customers != null) &&
                    (customerManager != null) &&
                    (mhSet.contains(customerRootMH))) {

                    for (CustomerAlarmImpact c : customers) {
                        if (customerManager.lookUpCustomer(c.getCustomerID()) != null) {
                            newTM.addAlarm(id);
                            added = true;
                            break;
                        }
                    }
                }
                // Rows not marked low-fidelity are tried in turn by queue handle, customer handle,
                // then significant or alarmed model handle, the last only when the clone is not
                // holding unmanaged alarms.
                if (!isLowFi) {
                    if (!added && queues != null) {
                        for (QueueAssignments q : queues) {
                            CsModelHandle queueMH = new CsModelHandle(q.getQueueID());
                            if (mhSet.contains(queueMH)) {
                                newTM.addAlarm(id);
                                added = true;
                                break;
                            }
                        }
                    }
                    if (!added && customers != null) {
                        for (CustomerAlarmImpact c : customers) {
                            CsModelHandle customerMH = new CsModelHandle(c.getCustomerID());
                            if (mhSet.contains(customerMH)) {
                                newTM.addAlarm(id);
                                added = true;
                                break;
                            }
                        }
                    }
	                if (!added && !unmanaged) {
		                final CsModelHandle sigMH = (CsModelHandle)sourceATM.getValueByAttrID(alertIndex, AttributeID.SIGNIFICANT_MH);
		                // && binds tighter than ||, so this reads as (sigMH in set) or (alarmedMH
		                // in set), each with its own null check.
		                if (sigMH != null && mhSet.contains(sigMH) || alarmedMH != null && mhSet.contains(alarmedMH)) {
		                    newTM.addAlarm(id);
		                }
                    }
                }
            }

            // The batch is closed with event type 1, the same value tableRowsInserted passes.
            newTM.endBatchUpdate(1);
        }
        // Called after the fill, following the getModel calls above that named this object as
        // listener.
        modelRep.enableListener(this);
        return(newTM);
    }


    /**
     * Rebuilds the cloned table model for the given model after its
     * maintenance mode changed.
     *
     * @param mh  The model whose maintenance mode changed.
     */
    public static void refreshClonedTMsForMaintModeSwitch(CsModelHandle mh) {
        // Only the cached clone whose key equals mh is touched, and only while the global flag is
        // on and the repository is set.
        if (singletonNotInitialized()) {
            return;
        }

        if (null == mh) {
            return;
        }
        if (theAlarmMulticaster.clonedLWTMMap.size() < 1) {
           return;
        }

        //Iterate through cloned LWTM map.
        for (Object nodeObj: theAlarmMulticaster.clonedLWTMMap.keySet()) {
            if (nodeObj.equals(mh)) {

                final LightWeightAlarmTableModel lwatm =
                        theAlarmMulticaster.clonedLWTMMap.get(nodeObj);
                // Proceeds only when the clone exists, the global flag is on and modelRep is set.
                if (!(null == lwatm || !theAlarmMulticaster.bGlobalMaintFlagOn || null == theAlarmMulticaster.modelRep)) {
                    // The read passes no listener, so the node's OFFLINE state is read afresh
                    // without adding a registration.
                    Model m = theAlarmMulticaster.modelRep.getModel(mh, s_maintModeAttrIDs, null);
                    Integer mt = (Integer) m.getAt(0);
                    if (mt != null && mt.intValue() == Integer.valueOf(AdminStatusType.MAINTENANCE.ordinal()).intValue()) {
                        // A node now in maintenance shows no alarms; its clone stays cached,
                        // empty, until the state changes again.
                        lwatm.clear();
                        continue;
                    } else {
                        lwatm.clear();
                        // The refill takes the alarms of a clone built anew for the node, so it
                        // matches as the first build did (services, signature, queue, customer and
                        // lofi); this clone then stays the cached one.
                        theAlarmMulticaster.clonedLWTMMap.remove(nodeObj);
                        final LightWeightAlarmTableModel built =
                                theAlarmMulticaster.getClonedAlarmTableModelInt(nodeObj, theAlarmMulticaster.appContext);
                        theAlarmMulticaster.clonedLWTMMap.put(nodeObj, lwatm);
                        for (int i = 0; i < built.getRowCount(); i++) {
                            lwatm.addAlarm(built.getIdByRowIndex(i));
                        }
                        // The built table listened to the source from its construction; it is
                        // dropped now, so it stops taking the source's updates.
                        theAlarmMulticaster.sourceATM.removeTableModelListener(built);
                    }
                }
            }
        }
    }

    /**
     * Removes a cloned table model that was explicitly added to the map of
     * cloned table models.
     *
     * @param nodeObj  The user object for the tree path in the tree model.
     */
    public static void removeClonedTableModel(Object nodeObj) {
        if (singletonNotInitialized()) {
            return;
        }

        theAlarmMulticaster.removeClonedTableModelInt(nodeObj);
    }

    /**
     * Handle keys also stop repository listening, so attributeChanged no longer fires for them;
     * other keys are only dropped from the cache.
     */
    private void removeClonedTableModelInt(Object nodeObj) {
        if (null != nodeObj) {
            clonedLWTMMap.remove(nodeObj);
            if (nodeObj instanceof CsModelHandle &&
                null != modelRep) {
                modelRep.stopListening((CsModelHandle)nodeObj, this);
            }
        }
    }

    /**
     * Turns events back on for the tables that clearExistingTables turned off, after the refill
     * has finished.
     */
    private void notifyLightWeightAlarmTableModels(List<LightWeightAlarmTableModel> lwatList) {
        for (int i = 0; i < lwatList.size(); i++) {
            lwatList.get(i).setEventsEnabled(true);
        }
    }

    /**
     * Clears every group table and clone with events off, then routes each source row through the
     * path-based adds and, for unmanaged alarms, the low-fidelity services path. Clones are
     * refilled only through those paths, not by the per-row scan that first built them.
     */
    private void reinitTables(ClientAlarmTableModel srcATM) {

        List<LightWeightAlarmTableModel> lwatList = clearExistingTables(true);

        for (int i = 0; i < srcATM.getRowCount(); i++) {
            Object alarmID = srcATM.getAlarmIDAt(i);
            CsModelHandle sigMH =
                    (CsModelHandle)srcATM.getValueByAttrID(i, AttributeID.SIGNIFICANT_MH);
            CsModelHandle alarmedMH =
                    (CsModelHandle)srcATM.getValueByAttrID(i, AttributeID.MODEL_OBJECT);
            List<QueueAssignments> queues = (List<QueueAssignments>)srcATM.getValueByAttrID(
                i,
                AlarmAttrID.QUEUE
            );
            List<CustomerAlarmImpact> customers = (List<CustomerAlarmImpact>)srcATM.getValueByAttrID(
                i,
                AlarmAttrID.CUSTOMER_IMPACT_LIST
            );
            List<ServicePriority> priorityList
                    = (List<ServicePriority>)sourceATM.getValueByAttrID(i,
                        AlarmAttrID.PRIORITY);
            findAndAddToPaths(alarmID, sigMH, alarmedMH, queues, customers);
            // unmanagedMH is looked up again for each row while it is still null, so a model
            // created later is picked up.
            if (unmanagedMH == null)
                unmanagedMH = getUnmanagedMH();
            if (alarmedMH != null && alarmedMH.equals(unmanagedMH))
                addLoFiAlertInServicesTree(alarmedMH, priorityList, alarmID);

        }

        notifyLightWeightAlarmTableModels(lwatList);
    }

    /**
     * Events with no source are ignored; the others go to TableModelEventHelper with the source's
     * current row count and this object as the listener it calls back.
     */
    public void tableChanged(TableModelEvent e) {

        if (e.getSource() == null) {
            return;
        }
        TableModelEventHelper.tableChanged(e, this, sourceATM.getRowCount());
    }

    /**
     * Runs unbatched, since lwatUpdateSet is cleared first. A queue or customer change re-syncs
     * those trees; a priority change on an unmanaged alarm removes and re-adds its low-fidelity
     * services path, as the service it maps to may have changed.
     */
    public void tableCellUpdated(int rowIndex, int columnIndex,
                                 Object[] changedObjectList) {

        lwatUpdateSet = null;

        for (int i = 0; i < changedObjectList.length; i++) {

            RowAttribute<?> attr = (RowAttribute<?>)changedObjectList[i];

            if (attr.getAttribute().getAttrID() == AlarmAttrID.QUEUE ||
                attr.getAttribute().getAttrID() ==
                AlarmAttrID.CUSTOMER_IMPACT_LIST) {
                CsModelHandle alarmedMH =
                    (CsModelHandle)sourceATM.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
                Alarm alarm = sourceATM.getAlarmAt(rowIndex);
                findAndUpdatePaths(alarm, alarmedMH);
            } else if (attr.getAttribute().getAttrID() ==
                AlarmAttrID.PRIORITY) {
                if (unmanagedMH == null)
                    unmanagedMH = getUnmanagedMH();
                CsModelHandle alarmedMH =
                    (CsModelHandle)sourceATM.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
                List<ServicePriority> priorityList
                    = (List<ServicePriority>)sourceATM.getValueByAttrID(rowIndex,
                        AlarmAttrID.PRIORITY);
                Alarm alarm = sourceATM.getAlarmAt(rowIndex);
                Object alarmID = sourceATM.getAlarmIDAt(rowIndex);
                if (unmanagedMH == null)
                    unmanagedMH = getUnmanagedMH();
                if (alarmedMH != null && alarmedMH.equals(unmanagedMH)) {
                    removeLoFiAlertInServicesTree(alarm, alarmedMH, rowIndex, alarmID);
                    addLoFiAlertInServicesTree(alarmedMH, priorityList, alarmID);
                }
            }
        }

        // With lwatUpdateSet null this only resets the set; event type 0 reaches no table.
        endBatchUpdate(
            0
        );
    }

    /**
     * A single inserted row updates tables directly; a range opens a batch so each table is begun
     * once. Example: rows 3 to 5 create the set, and every table touched by any of them is ended
     * once with event type 1.
     */
    public void tableRowsInserted(int firstRowIndex, int lastRowIndex,
                                  Object[] changedObjectList) {

        lwatUpdateSet = null;
        if (firstRowIndex != lastRowIndex) {
            lwatUpdateSet = new IdentitySet<LightWeightAlarmTableModel>();
        }

        for (int row = firstRowIndex; row <= lastRowIndex; row++) {
	        Object alarmID = sourceATM.getAlarmIDAt(row);
            CsModelHandle sigMH =
                    (CsModelHandle)sourceATM.getValueByAttrID(row, AttributeID.SIGNIFICANT_MH);
            CsModelHandle alarmedMH =
                (CsModelHandle)sourceATM.getValueByAttrID(
                    row, AttributeID.MODEL_OBJECT);
            List<QueueAssignments> queues = (List<QueueAssignments>)sourceATM.getValueByAttrID(
                row,
                AlarmAttrID.QUEUE
            );
            List<CustomerAlarmImpact> customers = (List<CustomerAlarmImpact>)sourceATM.getValueByAttrID(
                row,
                AlarmAttrID.CUSTOMER_IMPACT_LIST
            );
            findAndAddToPaths(alarmID, sigMH, alarmedMH, queues, customers);

            List<ServicePriority> priorityList = (List<ServicePriority>)sourceATM.getValueByAttrID(
                row,
                AlarmAttrID.PRIORITY);
            if (unmanagedMH == null)
                unmanagedMH = getUnmanagedMH();
            if (alarmedMH != null && alarmedMH.equals(unmanagedMH))
                addLoFiAlertInServicesTree(alarmedMH, priorityList, alarmID);
        }

        endBatchUpdate(
            1);
    }

    /**
     * Runs unbatched; only queue and customer memberships are re-synced, plus a low-fidelity add,
     * while services-tree paths reached by significant or alarmed handle are not revisited.
     */
    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex,
                                 Object[] changedObjectList) {

        lwatUpdateSet = null;

        for (int rowIndex = firstRowIndex; rowIndex <= lastRowIndex; rowIndex++) {
	        Object alarmID = sourceATM.getAlarmIDAt(rowIndex);
            CsModelHandle sigMH =
                    (CsModelHandle)sourceATM.getValueByAttrID(rowIndex, AttributeID.SIGNIFICANT_MH);
            CsModelHandle alarmedMH =
                    (CsModelHandle)sourceATM.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
            Alarm alarm = sourceATM.getAlarmAt(rowIndex);
            List<QueueAssignments> queues = (List<QueueAssignments>)sourceATM.getValueByAttrID(
                rowIndex,
                AlarmAttrID.QUEUE
            );
            List<CustomerAlarmImpact> customers = (List<CustomerAlarmImpact>)sourceATM.getValueByAttrID(
                rowIndex,
                AlarmAttrID.CUSTOMER_IMPACT_LIST
            );
            List<ServicePriority> priorityList = (List<ServicePriority>)sourceATM.getValueByAttrID(
                rowIndex,
                AlarmAttrID.PRIORITY);
            findAndUpdatePaths(alarm, alarmedMH);

            if (unmanagedMH == null)
                unmanagedMH = getUnmanagedMH();
            if (alarmedMH != null && alarmedMH.equals(unmanagedMH))
                addLoFiAlertInServicesTree(alarmedMH, priorityList, alarmID);
        }

        endBatchUpdate(
            0);
    }

    /**
     * The removed rows are no longer in the source, so each alarm's values are read from the Alarm
     * objects in changedObjectList.
     */
    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex,
                                 Object[] changedObjectList) {
        // Outside of an explicit batch, deletions of several rows are batched here.
        if (!inBatch) {
            lwatUpdateSet = null;
            if (changedObjectList.length > 1) {
                lwatUpdateSet = new IdentitySet<LightWeightAlarmTableModel>();
            }
        }

        CsModelHandle alarmedMH;
        for (int i = 0; i < changedObjectList.length; i++) {
            Alarm alarm = (Alarm)changedObjectList[i];
	        Object alarmID = alarm.getAlarmIDLong();
            alarmedMH = (CsModelHandle)alarm.getValueByAttrID(AttributeID.MODEL_OBJECT);
            if (unmanagedMH == null)
                unmanagedMH = getUnmanagedMH();
            // The low-fidelity path is removed before the handle paths, using the priority list
            // the Alarm object still holds.
            if (alarmedMH != null && alarmedMH.equals(unmanagedMH))
                removeLoFiAlertInServicesTree(alarm, alarmedMH, i, alarmID);

            findAndRemoveFromPaths(alarm,
                                   (CsModelHandle)alarm.getValueByAttrID(
                                       AttributeID.SIGNIFICANT_MH),
                                   (CsModelHandle)alarm.getValueByAttrID(
                    AttributeID.MODEL_OBJECT));
        }
        if (!inBatch) {
            endBatchUpdate(-1);
        }
    }

    public void tableDataChanged() {
    }

    /**
     * A structure change may reorder or drop every row, so all tables are rebuilt from scratch.
     */
    public void tableStructureChanged() {
        reinitTables(sourceATM);
    }

    /**
     * The first priority entry with a positive low-fidelity CI id gives a device handle; for each
     * services-tree path of that device, the first component that is a ModelHierarchyTreeNode of
     * model class 5 and passes the granularity test adds the alarm along that whole path. Each
     * qualifying component costs one repository read.
     */
    private void addLoFiAlertInServicesTree(CsModelHandle alarmedMH,
                                            List<ServicePriority> priorityList,
                                            Object alarmID) {
        // Without a services tree there is nowhere to place low-fidelity alarms.
        if (attrTreeTableModel == null) return;
        Object devMH = null;
        if (priorityList != null) {
            for (ServicePriority sp : priorityList) {
                if (sp.getLoFiCIID() > 0) {
                    devMH = new CsModelHandle(sp.getLoFiCIID());
                    break;
                }
            }
            if (devMH != null) {
                TreePath[] paths =
                    attrTreeTableModel.getMappedTreeModel().getTreePaths(devMH);
                if (paths != null) {
                    for (int k = 0; k < paths.length; k++) {
                        TreePath currPath = paths[k];
                        for (int l = 0; l < currPath.getPathCount(); l++) {
                            if (currPath.getPathComponent(l) instanceof ModelHierarchyTreeNode) {
                                ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode)currPath.getPathComponent(l);
                                Number modelClass = (Number)mtn.getValueByAttrID(AttributeID.MODEL_CLASS);
                                if (modelClass != null &&
                                    modelClass.intValue() ==
                                    5) {
                                    CsModelHandle mh = (CsModelHandle)mtn.getUserObject();
                                    int[] attrIDsToRead = new int[2];
                                    attrIDsToRead[0] = AttributeID.MODEL_GRANULARITY;
                                    attrIDsToRead[1] = AttributeID.MODEL_NAME;
                                    List<CsModelHandle> mhList = new ArrayList<CsModelHandle >();
                                    mhList.add(mh);
                                    Model[] models = modelRep.getModels(mhList, attrIDsToRead);
                                    // Only add the alert if the first attribute read is positive
                                    if (models != null &&
                                        models.length > 0 &&
                                        models[0] != null &&
                                        models[0].getAt(0) != null &&
                                        ((Integer)models[0].getAt(0)).intValue() >
                                        0) {
                                        addAlarm(alarmID, paths[k]);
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

    /**
     * Mirrors addLoFiAlertInServicesTree, but takes the priority list from the Alarm object so
     * removal uses the values the alarm had when it was placed.
     */
    private void removeLoFiAlertInServicesTree(Alarm alarm, CsModelHandle alarmedMH,
                                               int row, Object alarmID) {
        if (attrTreeTableModel == null) return;
        List<ServicePriority> priorityList = null;
        Object devMH = null;
        priorityList = (List<ServicePriority>)alarm.getValueByAttrID(
                AlarmAttrID.PRIORITY);
        if (priorityList != null) {
            for (ServicePriority sp : priorityList) {
                if (sp.getLoFiCIID() > 0) {
                    devMH = new CsModelHandle(sp.getLoFiCIID());
                    break;
                }
            }
            if (devMH != null) {
                TreePath[] paths =
                    attrTreeTableModel.getMappedTreeModel().getTreePaths(devMH);
                if (paths != null) {
                    for (int k = 0; k < paths.length; k++) {
                        TreePath currPath = paths[k];
                        for (int l = 0; l < currPath.getPathCount(); l++) {
                            if (currPath.getPathComponent(l) instanceof ModelHierarchyTreeNode) {
                                ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode)currPath.getPathComponent(l);
                                Number modelClass = (Number)mtn.getValueByAttrID(AttributeID.MODEL_CLASS);
                                if (modelClass != null &&
                                    modelClass.intValue() ==
                                    5) {
                                    CsModelHandle mh = (CsModelHandle)mtn.getUserObject();
                                    int[] attrIDsToRead = new int[2];
                                    attrIDsToRead[0] = AttributeID.MODEL_GRANULARITY;
                                    attrIDsToRead[1] = AttributeID.MODEL_NAME;
                                    List<CsModelHandle> mhList = new ArrayList<CsModelHandle >();
                                    mhList.add(mh);
                                    Model[] models = modelRep.getModels(mhList, attrIDsToRead);
                                    if (models != null &&
                                        models.length > 0 &&
                                        models[0] != null &&
                                        models[0].getAt(0) != null &&
                                        ((Integer)models[0].getAt(0)).intValue() >
                                        0) {
                                        removeAlarm(alarm, paths[k]);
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

    /**
     * Only event type -1 opens a batch here, the type tableRowsDeleted ends its own with; other
     * types are ignored and left to the per-event handlers.
     */
    public void beginBatchUpdate(int batchCount, int rowCount, int eventType) {
        if (eventType == -1) {
            inBatch = true;
            this.beginBatchUpdate();
        }
    }

    /**
     * Closes only a batch opened through event type -1; otherwise nothing happens.
     */
    public void endBatchUpdate() {
        if (inBatch) {
            inBatch = false;
            endBatchUpdate(-1);
        }
    }

    /**
     * Does nothing outside a batch; the identity set begins each table once per batch, even when
     * two tables compare equal.
     */
    private void beginBatchUpdate(LightWeightAlarmTableModel lwat) {
        if ((lwatUpdateSet != null) &&
            !lwatUpdateSet.contains(lwat)) {
            lwat.beginBatchUpdate();
            lwatUpdateSet.add(lwat);
        }
    }

    /**
     * Each call installs a new empty set, replacing any open one, so calls should pair with
     * endBatchUpdate(int).
     */
    public static void beginBatchUpdate() {
        if (singletonNotInitialized()) {
            return;
        }

        theAlarmMulticaster.lwatUpdateSet =
                new IdentitySet<LightWeightAlarmTableModel>();
    }

    /**
     * Ends each collected table with the given event type and clears the set even when none was
     * open.
     */
    public static void endBatchUpdate(int eventType) {
        if (singletonNotInitialized()) {
            return;
        }

        if (theAlarmMulticaster.lwatUpdateSet != null) {
            for (LightWeightAlarmTableModel lwat : theAlarmMulticaster.lwatUpdateSet) {
                lwat.endBatchUpdate(eventType);
            }
        }
        theAlarmMulticaster.lwatUpdateSet = null;
    }

    /**
     * Only nodes the tree tables currently report as rows are cleared, along with every non-null
     * clone; a table reached twice appears twice in the returned list, which only means events are
     * re-enabled twice.
     */
    private List<LightWeightAlarmTableModel> clearExistingTables(boolean setInitializing) {

        List<LightWeightAlarmTableModel> lwatmList = new ArrayList<LightWeightAlarmTableModel>();

        if (attrTreeTableModel != null) {
            for (int i = 0; i < attrTreeTableModel.getRowCount(); i++) {
                TreeTableNode ttn = attrTreeTableModel.getNodeForRowIndex(i);
                AttributeTreeNode dataNode = ttn.getDataNode();
                if (dataNode instanceof AlarmGroupTreeNode) {
                    AttributeTableModel atm = ((AlarmGroupTreeNode)dataNode).getAlarmTableModel();
                    if (atm instanceof LightWeightAlarmTableModel) {
                        LightWeightAlarmTableModel lwatm = ((LightWeightAlarmTableModel)atm);
                        lwatm.setEventsEnabled(false);
                        lwatm.clear();

                        lwatmList.add(lwatm);
                    }
                }
            }
        }
        if (queueTreeTableModel != null) {
            for (int i = 0; i < queueTreeTableModel.getRowCount(); i++) {
                TreeTableNode ttn = queueTreeTableModel.getNodeForRowIndex(i);
                AttributeTreeNode dataNode = ttn.getDataNode();
                if (dataNode instanceof AlarmGroupTreeNode) {
                    AttributeTableModel atm = ((AlarmGroupTreeNode)dataNode).getAlarmTableModel();
                    if (atm instanceof LightWeightAlarmTableModel) {
                        LightWeightAlarmTableModel lwatm = ((LightWeightAlarmTableModel)atm);
                        lwatm.setEventsEnabled(false);
                        lwatm.clear();

                        lwatmList.add(lwatm);
                    }
                }
            }
        }
        if (customerTreeTableModel != null) {
            for (int i = 0; i < customerTreeTableModel.getRowCount(); i++) {
                TreeTableNode ttn = customerTreeTableModel.getNodeForRowIndex(i);
                AttributeTreeNode dataNode = ttn.getDataNode();
                if (dataNode instanceof AlarmGroupTreeNode) {
                    AttributeTableModel atm = ((AlarmGroupTreeNode)dataNode).getAlarmTableModel();
                    if (atm instanceof LightWeightAlarmTableModel) {
                        LightWeightAlarmTableModel lwatm = ((LightWeightAlarmTableModel)atm);
                        lwatm.setEventsEnabled(false);
                        lwatm.clear();

                        lwatmList.add(lwatm);
                    }
                }
            }
        }
        if (clonedLWTMMap.size() > 0) {
            for (Map.Entry<Object, LightWeightAlarmTableModel> entry : clonedLWTMMap.entrySet()) {

                LightWeightAlarmTableModel lwatm = entry.getValue();

                if (lwatm != null) {
                    lwatm.setEventsEnabled(false);
                    lwatm.clear();

                    lwatmList.add(lwatm);
                }
            }
        }

        return(lwatmList);
    }

    /**
     * True when path equals or lies below a services-tree path of any cached clone's key, because
     * TreePath.isDescendant counts an equal path; queue and customer trees are not consulted.
     */
    public static boolean hasClonedTM(TreePath path) {
        if (singletonNotInitialized()) {
            return(false);
        }

        boolean result = false;

        if (theAlarmMulticaster.clonedLWTMMap.size() > 0 && theAlarmMulticaster.attrTreeTableModel != null) {
            for (Object nodeObj : theAlarmMulticaster.clonedLWTMMap.keySet()) {
                TreePath[] paths =
                    theAlarmMulticaster.attrTreeTableModel.getMappedTreeModel().getTreePaths(nodeObj);

                for (int k = 0; (paths != null) && (k < paths.length); k++) {
                    if (paths[k].isDescendant(path)) {
                        result = true;
                        break;
                    }
                }

                if (result) {
                	break;
                }
            }
        }
        return(result);
    }

    /**
     * Removes an alarm in the Right hand side JTables (those other than the base
     * JTable). This method is static so the caller does not have to check that
     * the JTable exists before calling.
     *
     * @param alarmID The associated alarm ID.
     * @param path    The path in one of the trees.  Assumes this path has a
     *                clone already made for it.
     */
    public static void removeFromClonedTMs(Object alarmID, TreePath path) {

        if (singletonNotInitialized()) {
            return;
        }

        theAlarmMulticaster.addRemoveFromClonedTMs(alarmID, path, null, false);
    }

    /**
     * Adds an alarm in the Right hand side JTables (those other than the base
     * JTable). This method is static so the caller does not have to check that
     * the JTable exists before calling.
     *
     * @param alarmID The associated alarm ID.
     * @param path    The path in one of the trees.  Assumes this path has a
     *                clone already made for it.
     */
    public static void addToClonedTMs(Object alarmID, TreePath path) {
        if (singletonNotInitialized()) {
            return;
        }

        theAlarmMulticaster.addRemoveFromClonedTMs(alarmID, path, null, true);
    }

    /**
     * Unlike the private removeAlarm(Alarm, TreePath), this targets one table directly by id and
     * joins whatever batch is open.
     */
    public static void removeAlarm(LightWeightAlarmTableModel lwat,
                                   Object id) {
        if (singletonNotInitialized()) {
            return;
        }

        theAlarmMulticaster.beginBatchUpdate(lwat);

        lwat.removeAlarm(id);
    }

    /**
     * Targets one table directly by id, joining the open batch if there is one.
     */
    public static void addAlarm(LightWeightAlarmTableModel lwat,
                                Object id) {
        if (singletonNotInitialized()) {
            return;
        }

        theAlarmMulticaster.beginBatchUpdate(lwat);

        lwat.addAlarm(id);
    }

    /**
     * Adds or removes an alarm in the Right hand side JTables (those other
     * than the base JTable).
     *
     * @param alarmID The associated alarm ID.
     * @param path    The path in one of the trees, or null to match by model
     *                handle instead.
     * @param mh      The model handle used when no path is given.
     * @param add     true to add the alarm, false to remove it.
     */
    private void addRemoveFromClonedTMs(Object alarmID,
                                        TreePath path,
                                        CsModelHandle mh,
                                        boolean add) {
        if (clonedLWTMMap.size() > 0) {
            for (Map.Entry<Object, LightWeightAlarmTableModel> entry : clonedLWTMMap.entrySet()) {

                Object nodeObj = entry.getKey();
                LightWeightAlarmTableModel lwatm = entry.getValue();
                if (lwatm != null) {
                    if (path != null) {
                        if (attrTreeTableModel != null) {
                            TreePath[] paths =
                                    attrTreeTableModel.getMappedTreeModel().getTreePaths(nodeObj);

                            for (int k = 0; (paths != null) && (k < paths.length); k++) {
                                if (paths[k].isDescendant(path)) {
                                    beginBatchUpdate(lwatm);
                                    if (add)
                                        lwatm.addAlarm(alarmID);
                                    else
                                        lwatm.removeAlarm(alarmID);
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        if (null != mh && !mh.equals(unmanagedMH) && mh.equals(nodeObj)) {
                            beginBatchUpdate(lwatm);
                            if (add)
                                lwatm.addAlarm(alarmID);
                            else
                                lwatm.removeAlarm(alarmID);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each registered queue or customer tree, the alarm is first removed from every row path
     * whose node handle is not among its current assignments, then added to the paths of each
     * current one. Removing first matters: removal clears every group table up the path, and the
     * adds then restore ancestors that old and new nodes share.
     */
    private void findAndUpdatePaths(Alarm alarm, CsModelHandle mh) {
        List<QueueAssignments> queues = null;
        if (queueTreeTableModel != null) {
            queues = (List<QueueAssignments>)alarm.getValueByAttrID(
                AlarmAttrID.QUEUE
            );
        }
        if (queueTreeTableModel != null && queues != null) {
            List<CsModelHandle> queueMHs = new ArrayList<CsModelHandle >();
            for (QueueAssignments q : queues) {
                CsModelHandle queueMH = new CsModelHandle(q.getQueueID());
                queueMHs.add(queueMH);
            }
            for (int i = 0; i < queueTreeTableModel.getRowCount(); i++) {
                TreePath pathQ = queueTreeTableModel.getPathForRow(i);
                if (pathQ != null) {
                    // Every row of the queue tree table must end in an AlertQueueTreeNode, as the
                    // last component is cast without a check.
                    AlertQueueTreeNode node = (AlertQueueTreeNode)pathQ.getLastPathComponent();
                    CsModelHandle nodeMH = node.getMH();
                    // unmanagedMH is exempt from removal, so an alarm in it is not dropped when
                    // its queue list changes.
                    if (pathQ != null &&
                        !queueMHs.contains(nodeMH) && !nodeMH.equals(unmanagedMH))
                        removeAlarm(alarm, pathQ);
                }
            }
            for (QueueAssignments q : queues) {
                CsModelHandle queueMH = new CsModelHandle(q.getQueueID());
                Object qObj =
                    ((AlertQueueTreeModel)queueTreeTableModel.getMappedTreeModel()).
                    getQueue(queueMH);
                if (qObj != null) {
                    TreePath[] pathsQ =
                        queueTreeTableModel.getMappedTreeModel().getTreePaths(qObj);
                    if (pathsQ != null) {
                        for (int k = 0; k < pathsQ.length; k++) {
                            addAlarm(alarm.getAlarmID(),
                                     pathsQ[k]);
                        }
                    }
                }
            }
        }
        // The customer list is read even when no customer tree is registered; it is used only when
        // both are present.
        List<CustomerAlarmImpact> customers = (List<CustomerAlarmImpact>)alarm.getValueByAttrID(
            AlarmAttrID.CUSTOMER_IMPACT_LIST
        );
        if ((customerTreeTableModel != null) && (customers != null)) {
            List<CsModelHandle> customerMHs = new ArrayList<CsModelHandle >();
            for (CustomerAlarmImpact c : customers) {
                CsModelHandle customerMH = new CsModelHandle(c.getCustomerID());
                customerMHs.add(customerMH);
            }
            for (int i = 0; i < customerTreeTableModel.getRowCount(); i++) {
                TreePath pathC = customerTreeTableModel.getPathForRow(i);
                if (pathC != null) {
                    CustomerTreeNode node = (CustomerTreeNode)pathC.getLastPathComponent();
                    CsModelHandle nodeMH = node.getMH();
                    if (pathC != null &&
                        !customerMHs.contains(nodeMH) && !nodeMH.equals(unmanagedMH))
                        removeAlarm(alarm, pathC);
                }
            }
            for (CustomerAlarmImpact c : customers) {
                CsModelHandle customerMH = new CsModelHandle(c.getCustomerID());
                Object cObj =
                    ((CustomerTreeModel)customerTreeTableModel.getMappedTreeModel()).
                    getCustomer(customerMH);
                if (cObj != null) {
                    TreePath[] pathsC =
                        customerTreeTableModel.getMappedTreeModel().getTreePaths(cObj);
                    if (pathsC != null) {
                        for (int k = 0; k < pathsC.length; k++) {
                            addAlarm(alarm.getAlarmID(),
                                     pathsC[k]);
                        }
                    }
                }
            }
        }
    }

    /**
     * With a services tree, the alarm goes to the group tables along each path of mh and to clones
     * covering those paths; a handle with no path reaches only clones keyed by it. Queue and
     * customer ids are first mapped to tree objects, and unknown ones are skipped.
     */
    private void findAndAddToPaths(Object alarmID, CsModelHandle mh,
                                   List<QueueAssignments>
                                   queues,
                                   List<CustomerAlarmImpact> customers) {

        if (mh != null) {
            if (attrTreeTableModel != null) {
                TreePath[] paths =
                        attrTreeTableModel.getMappedTreeModel().getTreePaths(mh);
                if (paths != null) {
                    for (int k = 0; k < paths.length; k++) {
                        addAlarm(alarmID, paths[k]);
                        addRemoveFromClonedTMs(alarmID, paths[k], mh, true);
                    }
                } else {
                    addRemoveFromClonedTMs(alarmID, null, mh, true);
                }
            }
        }
        if (queueTreeTableModel != null) {
            if (queues != null) {
                for (QueueAssignments q : queues) {
                    CsModelHandle queueMH = new CsModelHandle(q.getQueueID());
                    Object qObj =
                        ((AlertQueueTreeModel)queueTreeTableModel.getMappedTreeModel()).
                        getQueue(queueMH);
                    if (qObj != null) {
                        TreePath[] pathsQ =
                            queueTreeTableModel.getMappedTreeModel().getTreePaths(qObj);
                        if (pathsQ != null) {
                            for (int k = 0; k < pathsQ.length; k++) {
                                addAlarm(alarmID, pathsQ[k]);
                            }
                        }
                    }
                }
            }
        }
        if (customerTreeTableModel != null) {
            if (customers != null) {
                for (CustomerAlarmImpact c : customers) {
                    CsModelHandle customerMH =
                        new CsModelHandle(c.getCustomerID());
                    Object cObj =
                        ((CustomerTreeModel)customerTreeTableModel.getMappedTreeModel()).
                        getCustomer(customerMH);
                    if (cObj != null) {
                        TreePath[] pathsC =
                            customerTreeTableModel.getMappedTreeModel().getTreePaths(cObj);
                        if (pathsC != null) {
                            for (int k = 0; k < pathsC.length; k++) {
                                addAlarm(alarmID, pathsC[k]);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The significant handle is placed first; the alarmed handle is added only when both are set
     * and differ, so a null significant handle leaves the alarmed one unused.
     */
    private void findAndAddToPaths(Object alarmID, CsModelHandle sigMH,
                                   CsModelHandle alarmedMH,
                                   List<QueueAssignments>
                                   queues,
                                   List<CustomerAlarmImpact> customers) {

        findAndAddToPaths(alarmID, sigMH, queues, customers);
        if (sigMH != null && alarmedMH != null && !alarmedMH.equals(sigMH)) {
            findAndAddToPaths(alarmID, alarmedMH, queues, customers);
        }
    }

    /**
     * Without the global flag the add is immediate. With it, the OFFLINE state of each handle
     * group node on the path is read on a pool thread and the add runs later on the event thread,
     * joining lwatUpdateSet as it stands then rather than the batch of the triggering event.
     */
    private void addAlarm(Object alarmID, TreePath path) {
        if (!bGlobalMaintFlagOn) {
            addAlarmNonMaintMode(alarmID, path);
        } else {
            final Object fAlarmID = alarmID;
            final TreePath fPath = path;
            // Handles are gathered in path order; modelIndexFor relies on that order to find each
            // node's entry in the models read.
            final ArrayList<CsModelHandle> mhList = new ArrayList<CsModelHandle>(path.getPathCount());
            for (int i = 0; i < path.getPathCount(); i++) {
                final Object pComp = path.getPathComponent(i);
                if (pComp instanceof AlarmGroupTreeNode &&
                        (null != ((AlarmGroupTreeNode)pComp).getUserObject()) &&
                        ((AlarmGroupTreeNode)pComp).getUserObject() instanceof CsModelHandle) {
                    mhList.add((CsModelHandle)((AlarmGroupTreeNode)pComp).getUserObject());
                }
            }
            // Read maintenance state off the UI thread, then apply on the EDT.
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    final Model[] models = modelRep.getModels(mhList, s_maintModeAttrIDs);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addAlarmMaintMode(models, fAlarmID, fPath);
                        }
                    });
                }
                public String getName() {
                    return ("AlarmMulticaster.addAlarm");                    
                }
            });
        }
    }

    /**
     * Adds the alarm to every group table from the root down; a group node with no table ends the
     * walk, so deeper nodes on that path get nothing.
     */
    private void addAlarmNonMaintMode(Object alarmID, TreePath path) {
        for (int i = 0; i < path.getPathCount(); i++) {
            Object pComp = path.getPathComponent(i);
            if (pComp instanceof AlarmGroupTreeNode) {
                AttributeTableModel atm =
                        ((AlarmGroupTreeNode)pComp).getAlarmTableModel();
                if (atm == null) {
                    return;
                }
                if (atm instanceof LightWeightAlarmTableModel) {
                    LightWeightAlarmTableModel lwat = (LightWeightAlarmTableModel)
                            atm;
                    beginBatchUpdate(lwat);
                    lwat.addAlarm(alarmID);
                }
            }
        }
    }

    /**
     * If any handle group node on the path reads MAINTENANCE, the alarm is added nowhere on it;
     * otherwise it is added to each group table as in the non-maintenance walk.
     */
    private void addAlarmMaintMode(Model[] models, Object alarmID, TreePath path) {
        boolean descendantInMaint = false;
        for (int i = 0; i < path.getPathCount(); i++) {
            final Object pComp = path.getPathComponent(i);
            if (pComp instanceof AlarmGroupTreeNode &&
                modelRep != null &&
                (null != ((AlarmGroupTreeNode)pComp).getUserObject()) &&
                ((AlarmGroupTreeNode)pComp).getUserObject() instanceof CsModelHandle) {
                // Example: for path [root group without handle, A group with handle, B group with
                // handle], B at index 2 reads models[1].
                final Model m = models[modelIndexFor(path, i)];
                Integer mt = (Integer) m.getAt(0);
                if (mt != null && mt.intValue() == Integer.valueOf(AdminStatusType.MAINTENANCE.ordinal()).intValue()) { 
                    descendantInMaint = true;
                     break;
                }
            }
        }
        if (descendantInMaint) {
            return;
        }
        for (int i = 0; i < path.getPathCount(); i++) {
            Object pComp = path.getPathComponent(i);
            if (pComp instanceof AlarmGroupTreeNode) {
                AttributeTableModel atm =
                        ((AlarmGroupTreeNode)pComp).getAlarmTableModel();
                if (atm == null) {
                    return;
                }
                if (atm instanceof LightWeightAlarmTableModel) {
                    if (modelRep != null &&
                        (null != ((AlarmGroupTreeNode)pComp).getUserObject()) &&
                        ((AlarmGroupTreeNode)pComp).getUserObject() instanceof CsModelHandle) {
                        final Model m = models[modelIndexFor(path, i)];
                        Integer mt = (Integer) m.getAt(0);
                        if (mt != null && mt.intValue() == Integer.valueOf(AdminStatusType.MAINTENANCE.ordinal()).intValue()) {
                            return;
                        }
                    }
                    LightWeightAlarmTableModel lwat = (LightWeightAlarmTableModel)
                            atm;
                    beginBatchUpdate(lwat);

                    lwat.addAlarm(alarmID);
                }
            }
        }
    }

    /**
     * Position in the models read by addAlarm of the path component at pathInx; only group nodes
     * holding a model handle were read.
     */
    private static int modelIndexFor(TreePath path, int pathInx) {
        // Counts the handle group nodes before pathInx, which is that node's position in the list
        // addAlarm read.
        int inx = 0;
        for (int i = 0; i < pathInx; i++) {
            Object pComp = path.getPathComponent(i);
            if (pComp instanceof AlarmGroupTreeNode &&
                    ((AlarmGroupTreeNode)pComp).getUserObject() instanceof CsModelHandle) {
                inx++;
            }
        }
        return inx;
    }

    /**
     * The alarmed handle is removed only when it differs from a non-null significant handle,
     * matching how findAndAddToPaths placed it.
     */
    private void findAndRemoveFromPaths(Alarm alarm, CsModelHandle sigMH,
                                        CsModelHandle alarmedMH) {
        findAndRemoveFromPaths(alarm, sigMH);

        if ((sigMH != null) &&
            (alarmedMH != null) &&
            !alarmedMH.equals(sigMH)) {

            findAndRemoveFromPaths(alarm, alarmedMH);
        }
    }

    /**
     * Mirrors the four-argument findAndAddToPaths, so an alarm leaves each table it was added to
     * by the same handle, queue and customer lookups.
     */
    private void findAndRemoveFromPaths(Alarm alarm, CsModelHandle mh) {
        if (mh != null) {
            if (attrTreeTableModel != null) {
                TreePath[] paths =
                        attrTreeTableModel.getMappedTreeModel().getTreePaths(mh);
                if (paths != null) {
                    for (int k = 0; (paths != null) && (k < paths.length); k++) {
                        removeAlarm(alarm, paths[k]);
                        addRemoveFromClonedTMs(alarm.getAlarmID(), paths[k], mh, false);
                    }
                } else {
                    addRemoveFromClonedTMs(alarm.getAlarmID(), null, mh, false);
                }
            }
        }
        if (queueTreeTableModel != null) {
            List<QueueAssignments> queues = (List<QueueAssignments>)alarm.getValueByAttrID(
                AlarmAttrID.QUEUE
            );
            if (queues != null) {
                for (QueueAssignments q : queues) {
                    CsModelHandle queueMH = new CsModelHandle(q.getQueueID());
                    Object qObj =
                        ((AlertQueueTreeModel)queueTreeTableModel.getMappedTreeModel()).
                        getQueue(queueMH);
                    if (qObj != null) {
                        TreePath[] pathsQ =
                            queueTreeTableModel.getMappedTreeModel().getTreePaths(qObj);
                        if (pathsQ != null) {
                            for (int k = 0; k < pathsQ.length; k++) {
                                removeAlarm(alarm, pathsQ[k]);
                            }
                        }
                    }
                }
            }
        }
        List<CustomerAlarmImpact> customers = (List<CustomerAlarmImpact>)alarm.getValueByAttrID(
            AlarmAttrID.CUSTOMER_IMPACT_LIST
        );
        if (customerTreeTableModel != null) {
            if (customers != null) {
                for (CustomerAlarmImpact c : customers) {
                    CsModelHandle customerMH = new CsModelHandle(c.getCustomerID());
                    Object cObj = ((CustomerTreeModel)customerTreeTableModel.getMappedTreeModel()).getCustomer(customerMH);
                    if (cObj != null) {
                        TreePath[] pathsC = customerTreeTableModel.getMappedTreeModel().getTreePaths(cObj);
                        if (pathsC != null) {
                            for (int k = 0; k < pathsC.length; k++) {
                                removeAlarm(alarm, pathsC[k]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes by Alarm object from every group table from the root down; a group node with no
     * table ends the walk, as in the add.
     */
    private void removeAlarm(Alarm alarm, TreePath path) {
        for (int i = 0; i < path.getPathCount(); i++) {
            Object pComp = path.getPathComponent(i);
            if (pComp instanceof AlarmGroupTreeNode) {
                AttributeTableModel atm =
                        ((AlarmGroupTreeNode)pComp).getAlarmTableModel();
                if (atm == null) {
                    return;
                }

                if (atm instanceof LightWeightAlarmTableModel) {
                    LightWeightAlarmTableModel lwat = (LightWeightAlarmTableModel)
                            atm;
                    beginBatchUpdate(lwat);

                    lwat.removeAlarm(alarm);
                }
            }
        }
    }

    /**
     * Pairs the service reached through a low-fidelity property with the device id of the model
     * that holds it; getClonedAlarmTableModelInt matches alarm device ids and priority lists
     * against both.
     */
    private static class LowFiModelData {
        private String deviceID = null;
        private CsModelHandle serviceMH = null;

        LowFiModelData(CsModelHandle serviceMH, String deviceID) {
            this.serviceMH = serviceMH;
            this.deviceID = deviceID;
        }

        String getDeviceID() {
            return deviceID;
        }

        CsModelHandle getServiceMH() {
            return serviceMH;
        }
    }

     public static final String DEBUG_MODULE_NAME = "AlarmMulticaster";

     /**
      * Debug Log Support
      */
     static {
          // The module is registered once per class load and starts with debugging off.
          if (false == DebugLog.isRegisteredModule(DEBUG_MODULE_NAME)) {
              DebugLog.addModule(DEBUG_MODULE_NAME, "ALARMMULTICASTER", "AlarmMulticaster", false);
          }
     }

     /**
      * This method is a convenience debug test, to see if any debugging is
      * turned on for this class.
      *
      * @return                         A boolean indicating if
      *                                 debugging is on for this class.
      */
     public static boolean debugOn() {
         // debugOn requires the module to be enabled and at least one global debug level set;
         // maxDebugOn requires the maximum level.
         return(DebugLog.debugOn(DEBUG_MODULE_NAME) &&
                  (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX));
     }

     /**
      * This method is a convenience debug test, to see if maximum debugging
      * is turned on for this class.
      *
      * @return                         A boolean indicating if maximum
      *                                 debugging is on for this class.
      */
     public static boolean maxDebugOn() {
         return(DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME));
     }

     /**
      * This method will perform a basic DebugLog if debugging is turned on
      * for this class.
      * This prevents having to check for values each time we display a debug message.
      *
      * @param text                     The text to output in the log.
      */
     public static void log(String text) {
         // log writes only when debugOn is true, so callers may build messages without checking
         // first.
         if (debugOn()) {
            DebugLog.log(DEBUG_MODULE_NAME, text);
         }
     }

    public void attributeChanged(final CsModelHandle mh,
                                 final int attrID,
                                 final Object prevValue,
                                 final Object newValue) {
        // Reacts only with the global flag on, to an OFFLINE change whose previous value is known
        // and differs; a first report with a null previous value is ignored.
        if (bGlobalMaintFlagOn &&
            attrID == AttributeID.OFFLINE &&
            null != prevValue &&
            !prevValue.equals(newValue)) {
            // The refresh is deferred to the Swing event thread, where the tables it clears and
            // refills are used.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshClonedTMsForMaintModeSwitch(mh);
                }
            });
        }
    }

    /**
     * Limits repository callbacks to the OFFLINE attribute; attrID is unboxed, so it must not be
     * null.
     */
    public boolean areYouInterested(CsModelHandle mh,
                                    Integer attrID) {
         return(attrID.intValue() == AttributeID.OFFLINE);
    }

}
