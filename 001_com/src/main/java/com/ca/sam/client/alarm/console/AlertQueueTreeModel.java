/*
 * Keeps a Swing tree of alert queues under a fixed root node and mirrors queue create, destroy and
 * change events into it. The constructor gathers the attribute IDs to display, takes the first
 * repository model of one fixed type as the root's handle and builds the root from it. start then
 * fetches the QueueManager and, on the event thread, gives the root an alarm table and adds one
 * child for each queue the user may access. The event handlers keep the tree and two lookup maps
 * in step: one maps queues (and the root handle) to nodes, the other maps queue handles to queues.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.AlarmMulticaster;
import com.rendato.spectrum.app.client.table.ClientBackEndTableModel;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.treetable.ContextMappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.queue.AlertQueue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Receives queue events through AlertQueueListener; queueCreated reads queueManager, so it relies
 * on start having run first.
 */
public class AlertQueueTreeModel extends ContextMappedTreeModel implements AlertQueueListener {

    private static final long serialVersionUID = 1L;
    /**
     * Scope used for the repository and QueueManager lookups and returned by getContextScope.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    private QueueManager queueManager = null;
    public static final String ATTRIBUTE_NAME = "com.rendato.admin.AlertQueueTreeModel";
	public static String DEBUG_MODULE_NAME = "QueueTreeModel";

    
    // Table
    private Map insertedTreeNodesMap = null;

    /**
     * Maps a queue's CsModelHandle to its AlertQueue; getQueue reads it, and the create, destroy
     * and change handlers update it.
     */
    private Map insertedQueueMap = null;


    /**
     * Set true on the event thread only after the root's alarm table and the queue children exist,
     * so true means the first build has finished.
     */
    private boolean initialized = false;

    // Tree
    private AlertQueueTreeNode rootNode = null;


    protected UserSecurityManager userSecurityManager = null;

    // Tree table attributes and values

    protected int[] needTheseAttributes;

    /**
     * Static column attribute IDs read from request scope; if null, only the removable and the two
     * required attributes are displayed.
     */
    private List staticAttrs = null;

    /**
     * Static, so all instances share it; it is false while createQueueTree iterates and true once
     * the loop ends.
     */
    private static boolean treeConstructed = false;

    private ModelRepository modelRep = null;

    ApplicationContext appContext = null;

    String rootName = null;
    /**
     * Handle of the first model found of type 65533; it becomes both the root node's handle and
     * the root queue's ID.
     */
    CsModelHandle unmanagedMH=null;//reference to unmanaged modelhandle
    
	static {
		// Registers the debug module once at class load so debugOn and maxDebugOn can test it by
		// DEBUG_MODULE_NAME.
		DebugLog.addModule(DEBUG_MODULE_NAME,"QUEUES", "Queues", false); // debug module
		}

   

    // prefix for resource keys of this class
    private static String packageName = AlertQueueTreeModel.class.getName() + ".";

    private static String PURGE_DELAY_PARAMETER_NAME = "com.rendato.admin.AlertQueueTreeModel.PurgeDelay";

    /**
     * Column layout shared by the root and every queue node: the displayed attribute IDs plus
     * extra tree-column attributes.
     */
    private AttributeColumnMap attrColumnMap = null;

    /**
     * Builds the attribute set, the lookup maps and the root node; the root's alarm table is
     * attached only later by start.
     */
    public AlertQueueTreeModel(ApplicationContext appContext, String name) throws ContextException {
        super(appContext, name);
        this.appContext = appContext;
        setAsksAllowsChildren(true);

        attrColumnMap = new AttributeColumnMap();
        // Get the list of static column attributes to display.
        staticAttrs = (List) appContext.getObject("ClientBackEndTableModel.staticAttrIDList",
                "request");
        // Both lists come from request scope and either may be null; the HashSet merges them so an
        // ID in both lists appears once.
        List remAttrs = (List) appContext.getObject("ClientBackEndTableModel.removableAttrIDList",
                "request");

        // Check the required attributes are included.
        HashSet attrSet = new HashSet();
        if (staticAttrs != null) {
            attrSet.addAll(staticAttrs);
        }
        if (remAttrs != null) {
            attrSet.addAll(remAttrs);
        }
        // Make sure the model state attribute is present in the displayed
        // attributes
        Integer modelState = new Integer(AttributeID.MODEL_STATE);
        // Model state and the security string are forced into the set even when neither configured
        // list names them.
        if (!attrSet.contains(modelState)) {
            attrSet.add(modelState);
        }
        // Make sure the security string id is present in the displayed attributes
        Integer secString = new Integer(AttributeID.SECURITY_STRING);
        if (!attrSet.contains(secString)) {
            attrSet.add(secString);
        }
        // The array is sized to the merged set, in HashSet order rather than list order. Example:
        // static [A, B] and removable [B] give A, B, MODEL_STATE and SECURITY_STRING, four
        // entries.
        needTheseAttributes = new int[attrSet.size()];
        Iterator iter = null;
        int index = 0;

        iter = attrSet.iterator();
        while (iter.hasNext()) {
            // Elements are cast to Number, so the configured lists must hold numeric IDs or a
            // ClassCastException is thrown.
            int attr = ((Number) iter.next()).intValue();
            needTheseAttributes[index++] = attr;
            attrColumnMap.add(attr);
        }
        /*
         * additional attributes for the tree columns
         */
        attrColumnMap.add(AttributeID.SECURITY_STRING);
        // These attributes go into the column map but not into needTheseAttributes.
        attrColumnMap.add(AttributeID.CONTAINER_SERVICE);
        attrColumnMap.add(AttributeID.PARENT_SERVICE_MH);

        insertedTreeNodesMap = new HashMap();
        insertedQueueMap = new HashMap();

        // The repository is used only below, to find the root's model handle.
        modelRep = (ModelRepository) ContextFactory.getContextObject(
                "com.rendato.topo.ModelRepository", ATTRIBUTE_SCOPE, appContext);

        // create the unmanaged node
        rootName = ResourceManager.getString(packageName + "NODE_NAME", null);

        try {
            List<List<CsModelHandle>> mhList = null;
            // Takes the first handle of the first result list; a failing lookup is logged and
            // leaves unmanagedMH null.
            mhList = modelRep.getModelsOfTypes(new int[] { 65533 }, null);
            if (mhList.size() > 0) {
                List<CsModelHandle> l = mhList.get(0);
                if (l.size() > 0) {
                    unmanagedMH = l.get(0);
                }
            }
        } catch (Exception ex) {
            ErrorLog.logExceptionWithStack(ex);
        }

        // The root is keyed twice in insertedTreeNodesMap, by its model handle and by its
        // AlertQueue, so getTreePaths can resolve either key.
        rootNode = new AlertQueueTreeNode(this, unmanagedMH, attrColumnMap);
        insertedTreeNodesMap.put(unmanagedMH, rootNode);
        rootNode.setValueByAttrID(rootName, AttributeID.MODEL_NAME);
        rootNode.setValueByAttrID(73448, 65533);
        // An AlertQueue whose ID is the root's handle stands for the root, so getQueue treats the
        // root like any other queue.
        AlertQueue rootQ = new AlertQueue();
        rootQ.setQueueID(unmanagedMH.getModelHandle());
        rootQ.setQueueName(rootName);
        rootNode.setUserObject(rootQ);
        insertedTreeNodesMap.put(rootQ, rootNode);
        insertedQueueMap.put(new CsModelHandle(rootQ.getQueueID()), rootQ);
        setRoot(rootNode);

    }

    public String getContextScope() {
        return ATTRIBUTE_SCOPE;
    }

    public String getPurgeDelayParameterName() {
        return PURGE_DELAY_PARAMETER_NAME;
    }

    /**
     * Looks up the QueueManager first, then defers the build to the Swing event thread;
     * isInitialized stays false until that Runnable has run.
     */
    public void start(ApplicationContext context) throws ContextException {
        super.start(context);
        queueManager = (QueueManager) ContextFactory.getContextObject(
                "com.ca.sam.client.alarm.console.QueueManager", ATTRIBUTE_SCOPE, context);
        // create the tree structure from the queue manager's queues
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // createRoot runs first so the root has its alarm table before queue children are
                // added.
                createRoot();
                createQueueTree(); // populate the tree from the queue manager
                initialized = true;
            }
        });

    }

    // used to determine if the tree is done from init
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Tells whether the debugging is on for this class.
     * 
     * @return Boolean.
     */
    protected boolean debugOn() {
        // True only when some global debug level is enabled and this class's module is switched
        // on.
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
                && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Create the queue tree from the queues known to the queue manager.
     */
    private void createQueueTree() {
        // create the tree from the qm list
        treeConstructed = false;
        // Queues that fail isNodeAccessiable are skipped and never enter either map.
        List<AlertQueue> queues = queueManager.getAllQueues(this);
        Iterator iter = queues.iterator();
        while (iter.hasNext()) {
            AlertQueue queue = (AlertQueue) iter.next();
            // skip queues the user has no access to
            if (!queueManager.isNodeAccessiable(new CsModelHandle(queue.getQueueID()))) {
                continue;
            }
            // Queues built here all become direct children of the root.
            insertNode(queue);
        }
        treeConstructed = true;
    }

    /**
     * Attaches a cloned alarm table for the root's handle; it runs on the event thread from start.
     */
    private void createRoot() {
        // setup alarm tables for root node
        AttributeTableModel tableModel = AlarmMulticaster.getClonedAlarmTableModel(unmanagedMH,
                appContext);
        rootNode.setAlarmTableModel(tableModel);
    }

    /**
     * Create an AlertQueue tree node.
     */
    private AlertQueueTreeNode insertNode(AlertQueue queue) {
        String name = queue.getQueueName();
        AlertQueueTreeNode newNode = null;

        if (maxDebugOn()) {
            log("****Working on Queue:" + name);
        }

        // The root is always the parent; createNewNode does the registration and insertion.
        newNode = createNewNode(queue, (ModelTreeNode) getRoot());
        return newNode;
    }

    /**
     * Creates the node, registers it in both maps, appends it as the parent's last child and loads
     * its model data. The alarm table is attached later on the event thread, so the returned node
     * has none yet.
     */
    private AlertQueueTreeNode createNewNode(AlertQueue queue, ModelTreeNode parentNode) {
        String name = queue.getQueueName();
        Integer mtype = new Integer(0x34000000);

        queueManager.getAttrColumnMap();
        AttributeColumnMap rootACM = new AttributeColumnMap();
        rootACM.add(AttributeID.MODEL_NAME);

        AlertQueueTreeNode newNode = new AlertQueueTreeNode(this, new CsModelHandle(queue
                .getQueueID()), attrColumnMap);
        // setup alarm tables for the new node

        final CsModelHandle qMH = new CsModelHandle(queue.getQueueID());

        // invokeLater defers the table even when called on the event thread, so the node is
        // inserted before its alarm table exists.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AttributeTableModel tableModel = AlarmMulticaster.getClonedAlarmTableModel(qMH,
                        appContext);
                newNode.setAlarmTableModel(tableModel);
            }
        });

        // Set the name attribute to the table model
        newNode.setValueByAttrID(name, AttributeID.MODEL_NAME);
        newNode.setValueByAttrID(872415232, AttributeID.MODEL_CLASS);
        // Register the queue against the tree node
        newNode.setUserObject(queue);
        // Keyed by the AlertQueue object, so later lookups need an equal queue; queueChanged
        // rekeys the entry when the queue object is replaced.
        insertedTreeNodesMap.put(queue, newNode);

        insertedQueueMap.put(new CsModelHandle(queue.getQueueID()), queue);

        // Append the new node under the parent
        insertNodeInto(newNode, parentNode, parentNode.getChildCount());
        // load the model data for the new queue node
        newNode.updateModelData(new Model(new CsModelHandle(queue.getQueueID())));



        return newNode;
    }

    /**
     * Walks the whole tree breadth-first and returns the first node whose handle equals mh, or
     * null. mh must not be null, and every node must be an AlertQueueTreeNode or the cast fails.
     */
    public AbstractAlarmGroupTreeNode findNode(CsModelHandle mh) {
        AlertQueueTreeNode node = null;
        Enumeration e = ((AbstractAlarmGroupTreeNode) root).breadthFirstEnumeration();
        while (e.hasMoreElements()) {

            AlertQueueTreeNode tn = (AlertQueueTreeNode) e.nextElement();
            CsModelHandle mod = tn.getMH();
            if (mh.equals(mod)) {
                node = tn;
                break;
            }
        }

        return node;
    }

    /**
     * Find a node in the tree by its name. Both the name and the model type must be given.
     * 
     * @return AlertQueueTreeNode The node found, or null
     */
    public AlertQueueTreeNode findNode(String name, Integer mtype) {
        AlertQueueTreeNode node = null;
        // Returns null when either argument is null.
        if (name == null || mtype == null) {
            return node;
        }

        // Resolves through getTreePaths, so an unregistered name falls back to
        // insertedTreeNodesMap; the first path found is returned.
        TreePath[] paths = getTreePaths(name);

        if (paths == null || paths.length <= 0) {
            // unregistered name
            return node;
        }

        node = (AlertQueueTreeNode) paths[0].getLastPathComponent();
        return node;
    }

    /**
     * Tries the model's name and type first and falls back to a tree walk by the model's handle
     * when that yields nothing.
     */
    private AbstractAlarmGroupTreeNode findNode(Model model) {
        String name = (String) model.getValueByAttrID(AttributeID.MODEL_NAME);
        Integer mtype = (Integer) model.getValueByAttrID(AttributeID.MTYPE_HANDLE);

        AbstractAlarmGroupTreeNode rn = findNode(name, mtype);
        if (rn == null) {
            rn = findNode(model.getMH());
        }
        return rn;
    }

    private void removeNode(Model model) {
        // look up node via model
        AbstractAlarmGroupTreeNode rn = findNode(model);

        // Remove node from tree
        removeNode(rn);
    }

    /**
     * A handle with no matching node leads only to a debug log.
     */
    public void removeNode(CsModelHandle mh) {
        AbstractAlarmGroupTreeNode rn = findNode(mh);
        removeNode(rn);
    }

    /**
     * Removes the node and re-attaches its children under its former parent, after that parent's
     * other children. Example: root has A and B, and A has X; removing A leaves root with B then
     * X.
     */
    private void removeNode(AbstractAlarmGroupTreeNode removeNode) {
        if (removeNode != null) {
            // Move this node's children into the node's parent
            ModelTreeNode newParent = (ModelTreeNode) removeNode.getParent();
            int children = removeNode.getChildCount();
            if (maxDebugOn()) {
                log("Children count " + children);
            }

            // Children are copied first because re-inserting a child detaches it from this node
            // and shifts the indices of the live child list.
            ArrayList lostChildren = new ArrayList(children);
            // Extract children
            for (int i = 0; i < children; i++) {
                ModelTreeNode child = (ModelTreeNode) removeNode.getChildAt(i);
                lostChildren.add(child);
            }

            // Remove the node
            if (maxDebugOn()) {
                log("Removing node " + removeNode);
            }
            // The node is detached before grafting, so the moved children do not take its old
            // position.
            removeNodeFromParent(removeNode);
            // Graft children onto new parent
            for (int i = 0; i < lostChildren.size(); i++) {
                ModelTreeNode child = (ModelTreeNode) lostChildren.get(i);
                if (maxDebugOn()) {
                    log("Inserting node " + child + " into " + newParent);
                }
                insertNodeInto(child, newParent, newParent.getChildCount());
            }

        } else {
            if (maxDebugOn()) {
                log("Node doesn't need to be removed:\n" + removeNode);
            }
        }
    }

    /**
     * Gates the verbose logs; it needs the maximum global debug level plus this module.
     */
    private boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    private void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, "(QUEUES) - " + text);
    }

    /**
     * If id is not registered directly, it is looked up in insertedTreeNodesMap and that node's
     * user object is tried as the key. Example: the root's CsModelHandle maps to the root node,
     * whose AlertQueue is then looked up.
     */
    public TreePath[] getTreePaths(Object id) {
        // Support mapping model handle to user object
        TreePath[] treePaths = super.getTreePaths(id);

        if (treePaths == null) {
            AbstractAlarmGroupTreeNode node = (AbstractAlarmGroupTreeNode) insertedTreeNodesMap
                    .get(id);
            if (node != null) {
                id = node.getUserObject();
                treePaths = treePathIDMap.get(id);
            }
        }

        return treePaths;
    }

    /**
     * Returns null for a null id or an unknown key; keys are CsModelHandle values, so a raw queue
     * ID finds nothing.
     */
    public Object getQueue(Object id) {
        if (id != null) {
            return insertedQueueMap.get(id);
        }
        return null;
    }

    /**
     * Delegates to the superclass dump using this model's column map.
     */
    public String toString() {

        return toString(attrColumnMap);
    }

    private static ClientBackEndTableModel getAlarmTableModel(ApplicationContext context) {
        ClientBackEndTableModel tableModel = null;

        try {
            tableModel = (ClientBackEndTableModel) ContextFactory.constructContextObject(
                    "com.rendato.alarm.ClientAlarmTableModel", "global", context);
        } catch (ContextException e) {
            return null;
        }

        return tableModel;
    }

    /**
     * A queue the user may not access is ignored and gets no node.
     */
    public void queueCreated(AlertQueue q){
        if(queueManager.isNodeAccessiable(new CsModelHandle(q.getQueueID()))){
            insertNode(q);
        } 
    }
    
    /**
     * A queue with no node still loses its handle entry, and removeNode then only logs. Any
     * children of the node move up to its parent.
     */
    public void queueDestroyed(AlertQueue q){
        CsModelHandle mh = new CsModelHandle(q.getQueueID());
        AbstractAlarmGroupTreeNode node = findNode(mh);
        if (node != null) {
            insertedTreeNodesMap.remove(node.getUserObject());
        }
        insertedQueueMap.remove(mh);
        removeNode(node);
    }
    
    /**
     * Swaps in the new queue instance and rekeys insertedTreeNodesMap, which is keyed by the queue
     * object; a missing node is only logged.
     */
    public void queueChanged(AlertQueue q){
        AbstractAlarmGroupTreeNode node = findNode(new CsModelHandle(q.getQueueID()));
        if (node == null) {
            ErrorLog.log("CustomerTreeModel:customerChanged:cannot find node");
            return;
        }
        // only the name is displayed in the tree
        if (!node.getValueByAttrID(AttributeID.MODEL_NAME).equals(q.getQueueName())) {
            node.setValueByAttrID(q.getQueueName(), AttributeID.MODEL_NAME);
        }
        insertedTreeNodesMap.remove(node.getUserObject());
        node.setUserObject(q);
        insertedTreeNodesMap.put(q, node);
        insertedQueueMap.put(new CsModelHandle(q.getQueueID()), q);
        // Notifies tree listeners so the changed row repaints.
        nodeChanged(node);
    }
    
    
}
