package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.PathHashNode;
import com.rendato.util.ArrayUtils;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjRowListModel;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Swing tree model over AttributeTreeNodes that also keeps a map from each node's user object to
 * every TreePath at which it appears. This lets one object shown under several parents be found at
 * all its positions. Every insertion and removal must go through the fire methods below to keep
 * that map in step.
 */
public class MappedTreeModel extends DefaultTreeModel implements ObjRowListModel {

    private static final long serialVersionUID = 1L;

    public static final int[] EMPTY_INT_ARRAY = new int[0];

    /**
     * A map that keeps track of all the tree paths corresponding to every
     * object ID in the tree. One object ID in the tree can have multiple paths.
     */
    protected Map<Object, TreePath[]> treePathIDMap = new Hashtable<Object, TreePath[]>();

    /*
     * Since this class is derived from a DefaultTreeModel, it also has a
     * "listenerList" of TreeModelListeners. These listeners are notified when
     * nodes change. A single reusable event and reusable arrays are used for
     * the notifications; if the reusable event is already in use, fresh
     * objects are created instead.
     */
    private Object[] reusableChildArray = new Object[1];
    private int[] reusableChildIndexArray = new int[1];
    private int[] reusableAttrIDArray = new int[1];
    private ReusableTreeModelEvent reusableEvent = new ReusableTreeModelEvent();
    /**
     * Set while the shared event and arrays are handed to listeners. Because the lock is
     * reentrant, a listener that fires another event on the same thread sees true here and gets
     * fresh objects instead of overwriting the event it is still handling.
     */
    private boolean usingEvent = false;


    /**
     * Mapping of attribute IDs to column indexes.
     */
    private AttributeColumnMap attrColumnMap;

    /*
     * Parameters to override default behavior.
     */

    /**
     * A list of attribute IDs that, if not null, limits which cell contents
     * are editable in the tree table. Null allows all.
     */
    protected int[] editableAttrIDs = EMPTY_INT_ARRAY;


    public MappedTreeModel(AttributeTreeNode root) {
        this(root, false);
    }


    public MappedTreeModel(AttributeTreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
        attrColumnMap = new AttributeColumnMap();
        // Register the objects IDs in the tree.
        if (root != null) recurseAndRegisterNodes(root.getTreePath());
    }


    @Override
    public void setRoot(TreeNode root) {
        // DefaultTreeModel.setRoot notifies listeners before the map is cleared and rebuilt, so
        // during that notification the map still holds the old tree. A non-null root must be an
        // AttributeTreeNode.
        super.setRoot(root);
        treePathIDMap.clear();
        if (root != null)
            recurseAndRegisterNodes(((AttributeTreeNode)root).getTreePath());
    }


    public void setAttributeColumnMap(AttributeColumnMap a_attrColumnMap) {
        attrColumnMap = a_attrColumnMap;
    }


    public void setEditableAttrIDs(int[] a_attrIDs) {
        editableAttrIDs = a_attrIDs;
    }


    /*
     * Recursively register all tree paths in the tree so we can look them up
     * by node ID.
     */
    private void recurseAndRegisterNodes(TreePath a_path) {
        AttributeTreeNode node = (AttributeTreeNode)a_path.getLastPathComponent();
        // Each call starts an empty ancestor set, and registerPath already walks the subtree.
        // Paths reached again by the loop below are absorbed by the findPathIndex check in
        // registerPathImpl.
        LinkedHashSet<Long> handlesInPath = new LinkedHashSet<Long>();
        registerPath(node.getUserObject(), a_path, handlesInPath);

        for (int i = 0; i < node.getChildCount(); i++) {
            TreePath path = ((AttributeTreeNode)node.getChildAt(i)).getTreePath();
            recurseAndRegisterNodes(path);
        }
    }


    /**
     * Add a set of attributes to nodes. This call is currently not implemented.
     */
    public void addAttributes(List a_newAttrIDList, List a_nodeList) {
    }


    /**
     * Remove a set of attributes from nodes. This call is currently not implemented.
     */
    public void removeAttributes(List a_remAttrIDList, List a_nodeList) {
    }


    /**
     * Returns an array of all the TreePaths to every node in the MappedTreeModel
     * that has the given instance ID. Null is returned if no object with that
     * ID exists in the tree.
     *
     * @param  a_id  ID of object whose paths we want to know about.
     * @return array of TreePath objects, null if none found.
     */
    public TreePath[] getTreePaths(Object a_id) {
        return treePathIDMap.get(a_id);
    }


    /**
     * Register a path with every instance ID in the path for an open node.
     * Then we can easily look up the node of any open path by its instance
     * ID.
     * @return true if registration successful; false if circular reference detected
     */
    protected boolean registerPath(Object a_id, TreePath a_path, LinkedHashSet<Long> handlesInPath) {

        // Only CsModelHandle user objects with a positive handle take part in loop detection. Any
        // other user object gives 0 and is registered without the check.
        long lObjectID = a_id instanceof CsModelHandle ? ((CsModelHandle)a_id).getModelHandle() : 0;
        if (lObjectID > 0) {
            // handlesInPath holds the handles of the ancestors currently being registered. A
            // failed add means this handle already appears above itself, so registering its
            // subtree would never end.
            if (false == handlesInPath.add(lObjectID)) {
                ErrorLog.log("Circular reference in registerPath(). ID=0x" + Long.toHexString(lObjectID) + ". " + dumpPathLoop(handlesInPath));
                return false;
            }
        }

        // Register all objects IDs on a normal path
        registerPathImpl(a_id, a_path, true, handlesInPath);

        // Register the duplicate handles stored on the node under the same path
        Object node = a_path.getLastPathComponent();
        // Extra handles stored on the node are mapped to the same path but with recursion off, so
        // they never walk or loop-check the subtree.
        if (node instanceof AttributeTreeNode) {
            CsModelHandle[] dupList = (CsModelHandle[])
                ((AttributeTreeNode)node).getValueByAttrID(AttributeID.PSEUDO_DUPLICATE_LIST);

            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
            if (null != dupList) {
                for (CsModelHandle mh : dupList) {
                    registerPathImpl(mh, a_path, false, null);
                    mhList.add(mh);
                }
            }
        }

        // The handle is removed once its subtree is done, so only ancestors count as a loop. The
        // same handle under two sibling branches is allowed.
        if (lObjectID > 0) {
            handlesInPath.remove(lObjectID);
        }
        return true;
    }

    /**
     * Dump out the handles of the current parent chain, indicating the
     * circular reference that must be removed.
     * @param parentPathSet
     * @return the trace
     */
    protected String dumpPathLoop(LinkedHashSet<Long> parentPathSet) {

        final String ELT_PREFIX = " -> 0x";
        final String ELT_SUFFIX = "(";
        StringBuilder buf = new StringBuilder();

        int nElem = 0;
        for (Long l : parentPathSet) {
            nElem++;
            // Each handle is printed in hex and again, masked, in decimal, in the order the
            // ancestors were entered.
            buf.append(ELT_PREFIX + Long.toHexString(l) + ELT_SUFFIX + (l & 0x3fffffffffffL) + ")");
        }
        buf.insert(0, "Loop: len=" + nElem +"; path");

        return buf.toString();
    }

    /**
     * Return a string that contains the layers of the tree path represented as MH values.
     * This call is for debugging.
     * @param treePath
     * @param soughtMH sought instance that will merit special highlighting.  May be null.
     * @return the path's layers as a string
     */
    protected String dumpTreePathHandles(TreePath treePath, CsModelHandle soughtMH) {

        final String ELT_PREFIX = " -> ";
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < treePath.getPathCount(); i++) {
            Object pathComp = treePath.getPathComponent(i);
            if (pathComp instanceof ModelTreeNode) {
                CsModelHandle mh = ((ModelTreeNode)pathComp).getMH();
                if (null == soughtMH) {
                    buf.append(ELT_PREFIX + mh.toString());
                } else if (mh.equals(soughtMH)) {
                    buf.append(ELT_PREFIX + "*** " + mh.toString() + " ***");
                } else {
                    buf.append(ELT_PREFIX +  mh.toString());
                }
            } else {
                buf.append(ELT_PREFIX +  pathComp.getClass().getSimpleName());
            }
        }
        buf.insert(0, "Path: len=" + treePath.getPathCount() +"; path");

        return buf.toString();
    }

    public long lSeqChkTime = 0;

    private void registerPathImpl(Object a_id, TreePath a_path, boolean go, LinkedHashSet<Long> handlesInPath) {
        if(null == a_path)
            return;

        TreePath[] array = getTreePaths(a_id);
        if (array == null) {
            array = new TreePath[1];
            array[0] = a_path;
            treePathIDMap.put(a_id, array);
        } else {
            long lStart = System.nanoTime();    // for perf diagnosis
            // Arrays are replaced, never grown in place. Registering an ID with 2 paths stores a
            // new 3-element array; a path already present is not added twice.
            if (-1 == findPathIndex(array, a_path)) {
                TreePath[] temp = array;
                array = new TreePath[temp.length + 1];
                System.arraycopy(temp, 0, array, 0, temp.length);
                array[array.length-1] = a_path;
                treePathIDMap.put(a_id, array);
            }
            // Only the lookup for IDs that already have paths is timed; the value accumulates for
            // the life of the model.
            lSeqChkTime += System.nanoTime() - lStart; // for perf diagnosis
        }

        if(go) {
            TreeNode childNode = (TreeNode)a_path.getLastPathComponent();
            if (childNode.getChildCount() > 0) {
                for(int i = 0; i < childNode.getChildCount(); i++) {
                    AttributeTreeNode grandChild = (AttributeTreeNode)childNode.getChildAt(i);
                    // Each child gets its own registerPath call with the shared ancestor set, so
                    // detection covers the whole chain down from the first call.
                    if (false == registerPath(grandChild.getUserObject(), grandChild.getTreePath(), handlesInPath)) {
                        //remove node and its subtree due to circular reference occurring in path
                        // leading to the grandchild
                        ErrorLog.log("" + dumpTreePathHandles(grandChild.getTreePath(), null));
                        // The looping subtree is detached without dispose. The removal still goes
                        // through fireTreeNodesRemoved, which unregisters its paths.
                        removeNodeFromParent(grandChild, false);   //prevent display of loop
                        i--;
                    }
                }
            }
        }
    }


    /**
     * Return the index of a TreePath in an array of tree paths of the same
     * object.
     * @param  a_array      List of TreePath objects to search through.
     * @param  a_searchFor  The TreePath to look for.
     * @return the array index, or -1 if not found
     */
    protected int findPathIndex(TreePath[] a_array, TreePath a_searchFor) {

        for (int i = 0; i < a_array.length; i++) {
            if (a_array[i].equals(a_searchFor)) return i;
        }
        return -1;
    }

    /**
     * Remove the given path from the set of paths associated with the given instance.
     * @param a_id
     * @param a_path
     * @param go
     */
    protected void unregisterPath(Object a_id, TreePath a_path, boolean go) {
        TreePath[] array = getTreePaths(a_id);
        if (array != null && a_path != null) {
            int foundNodeIndex = findPathIndex(array, a_path);
            if (foundNodeIndex != -1) {
                // An ID's last path removes the key, so getTreePaths returns null rather than an
                // empty array.
                if (array.length == 1) {
                    treePathIDMap.remove(a_id);
                } else {
                    TreePath[] temp = array;
                    array = new TreePath[temp.length - 1];
                    // Copies every path except the found one. For example, [p0, p1, p2] with index
                    // 1 becomes [p0, p2].
                    for (int i=0, k=0; i<temp.length; i++) {
                        if (i != foundNodeIndex) {
                            array[k] = temp[i];
                            k++;
                        }
                    }
                    treePathIDMap.put(a_id, array);
                }
            }
        }

        if(go) {
            TreeNode childNode = (TreeNode)a_path.getLastPathComponent();
            if (childNode instanceof AttributeTreeNode) {
                CsModelHandle[] dupList = (CsModelHandle[])
                    ((AttributeTreeNode)childNode).getValueByAttrID(AttributeID.PSEUDO_DUPLICATE_LIST);
                if (null != dupList) {
                    for (CsModelHandle mh : dupList) {
                        unregisterPath(mh, a_path, false);
                    }
                }
            }
            if (childNode.getChildCount() > 0) {
                for(int i = 0; i < childNode.getChildCount(); i++) {
                    AttributeTreeNode grandChild = (AttributeTreeNode)childNode.getChildAt(i);
                    unregisterPath(grandChild.getUserObject(), a_path.pathByAddingChild(grandChild), true);
                }
            }
        }
    }


    /**
     * Give every node in the list a visibility.
     */
    public void setVisibilityOfNodes(TreePath a_parentPath, List a_nodeList, boolean a_visible) {

        for (int i = 0; i < a_nodeList.size(); i++) {
            AttributeTreeNode ttn = (AttributeTreeNode)a_nodeList.get(i);
            setNodeVisibility(ttn, a_visible);
        }
    }


    /**
     * Set a node's visibility.
     */
    protected void setNodeVisibility(AttributeTreeNode a_node, boolean a_visible) {
        a_node.setVisible(a_visible);
    }

    /**
     * Registers the paths of the inserted children and notifies all listeners
     * that have registered interest for notification on this event type.
     *
     * @see EventListenerList
     */
    @Override
    protected void fireTreeNodesInserted(Object source, Object[] path,
                                         int[] childIndices,
                                         Object[] children) {

        // Paths are registered before listeners hear of the insertion, so a listener can already
        // look up the new nodes by ID.
        for (int i = 0; i < children.length; i++) {
            AttributeTreeNode childNode = (AttributeTreeNode)children[i];

            // Register all of the new paths in the tree in our map
            LinkedHashSet<Long> handlesInPath = new LinkedHashSet<Long>();
            registerPath(childNode.getUserObject(), childNode.getTreePath(), handlesInPath);
        }

        Object[] listeners = listenerList.getListenerList();
        boolean eventSetup = false;
        ReusableTreeModelEvent event;

        // Listeners are stored as (class, listener) pairs and are called last to first, as in
        // DefaultTreeModel. The event is filled in only if at least one TreeModelListener exists.
        synchronized (reusableEvent) {
            if (usingEvent) {
                event = new ReusableTreeModelEvent();
            } else {
                usingEvent = true;
                event = reusableEvent;
            }
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i]==TreeModelListener.class) {
                    if(!eventSetup) {
                        eventSetup = true;
                        AttributeTreeNode parent = (AttributeTreeNode)(path[path.length - 1]);
                        event.setup(source, parent.getTreePath(), childIndices, children, null);
                    }
                    ((TreeModelListener)listeners[i+1]).treeNodesInserted(event);
                }
            }

            // Only the shared event releases the flag; a fresh event from a nested call leaves the
            // outer call's claim in place.
            if (event == reusableEvent) {
                usingEvent = false;
            }
        }
    }


    /**
     * Removes all children of the given node through the model, so that
     * removal notifications are sent.
     */
    public void removeChildrenFromNode(MutableTreeNode node) {
        // Copy the children first so removing them doesn't disturb the iteration.
        MutableTreeNode[] c = new MutableTreeNode[node.getChildCount()];
        for (int i = 0; i < node.getChildCount(); i++) {
            c[i] = (MutableTreeNode)node.getChildAt(i);
        }
        for (int i = 0; i < c.length; i++) {
            removeNodeFromParent(c[i]);
        }
    }


    /**
     * Overridden to dispose the given node upon removal.
     */
    @Override
    public void removeNodeFromParent(MutableTreeNode node) {
        // Plain removal through the model always disposes the node; use the two-argument form to
        // keep a detached node usable.
        removeNodeFromParent(node, true);
    }


    /**
     * Removes the node and optionally disposes it.
     */
    public void removeNodeFromParent(MutableTreeNode node, boolean shouldDispose) {
        // Dispose runs only after super has fired the removal, so listeners and unregistration see
        // an intact node.
        super.removeNodeFromParent(node);
        if (shouldDispose) ((AttributeTreeNode)node).dispose();
    }


    /**
     * Any node removal needs to come through here: This ensures that path
     * registration is kept in sync.
     */
    @Override
    protected void fireTreeNodesRemoved(Object source, Object[] path,
                                        int[] childIndices,
                                        Object[] children) {
        Object[] listeners = listenerList.getListenerList();
        ReusableTreeModelEvent event;
        boolean eventSetup = false;

        // Listeners are told before the paths are dropped, so during treeNodesRemoved the removed
        // nodes can still be found by ID.
        synchronized (reusableEvent) {
            if (usingEvent) {
                event = new ReusableTreeModelEvent();
            } else {
                usingEvent = true;
                event = reusableEvent;
            }

            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i]==TreeModelListener.class) {
                    if(!eventSetup) {
                        eventSetup = true;
                        AttributeTreeNode parent = (AttributeTreeNode)(path[path.length - 1]);
                        event.setup(source, parent.getTreePath(), childIndices, children, null);
                    }
                    ((TreeModelListener)listeners[i+1]).treeNodesRemoved(event);
                }
            }

            if (event == reusableEvent) {
                usingEvent = false;
            }
        }

        // Unregister all old paths in the tree in our map
        TreePath parentPath = new TreePath(path);
        for (int i = 0; i < children.length; i++) {
            AttributeTreeNode childNode = (AttributeTreeNode)children[i];
            unregisterPath(childNode.getUserObject(), parentPath.pathByAddingChild(childNode), true);
        }
    }


    /**
     * Fires a tree node change event without attribute IDs to all the
     * TreeModelListeners.
     *
     * @param a_updatedNode            Node to update.
     */
    public void fireTreeNodeUpdate(AttributeTreeNode a_updatedNode) {
        // Null can only match the int[] overload, so the event carries no attribute IDs.
        fireTreeNodeUpdate(a_updatedNode, null);
    }

    /**
     * Fires a tree node change event to all the TreeModelListeners.
     *
     * @param a_updatedNode            Node to update.
     * @param a_attrID                 ID of attribute that changed.
     * @param a_oldValue               copy of old value of updated cell (ignored).
     * @param a_newValue               new value of updated cell (ignored).
     */
    public void fireTreeNodeUpdate(AttributeTreeNode a_updatedNode, int a_attrID, Object a_oldValue, Object a_newValue) {
        fireTreeNodeUpdate(a_updatedNode, a_attrID);
    }

    /**
     * Fires a tree node change event to all the TreeModelListeners. If the
     * update applies to the root node whose parent is null, an event is fired,
     * but it does not have a parent or child anything. TreeModelListeners
     * must not keep any of the state in the event after handling it, since
     * the event may be reused.
     *
     * @param a_updatedNode            Node to update.
     * @param a_attrID                 ID of attribute that changed.
     */
    public void fireTreeNodeUpdate(AttributeTreeNode a_updatedNode, int a_attrID) {
        int[] attrIDs;

        // The lock is held across the inner call so no other thread can claim the shared array
        // between choosing it and firing. If the shared event is busy, a fresh array is used as
        // well.
        synchronized (reusableEvent) {
            if (usingEvent) {
                attrIDs = new int[1];
            } else {
                attrIDs = reusableAttrIDArray;
            }

            attrIDs[0] = a_attrID;
            fireTreeNodeUpdate(a_updatedNode, attrIDs);
        }
    }

    /**
     * Fires a tree node change event to all the TreeModelListeners. If the
     * update applies to the root node whose parent is null, an event is fired,
     * but it does not have a parent or child anything. TreeModelListeners
     * must not keep any of the state in the event after handling it, since
     * the event may be reused.
     *
     * @param a_updatedNode            Node to update.
     * @param a_attrIDs                IDs of attributes that changed.
     */
    public void fireTreeNodeUpdate(AttributeTreeNode a_updatedNode, int[] a_attrIDs) {
        AttributeTreeNode parent = (AttributeTreeNode)a_updatedNode.getParent();
        Object[] childArray;
        int[] childIndexArray;
        ReusableTreeModelEvent event;

        synchronized (reusableEvent) {
            if (usingEvent) {
                event = new ReusableTreeModelEvent();
                childArray = new Object[1];
                childIndexArray = new int[1];
            } else {
                usingEvent = true;
                event = reusableEvent;
                childArray = reusableChildArray;
                childIndexArray = reusableChildIndexArray;
            }

            // The root has no parent, so its event carries the root's own path and null indices
            // and children, which is the TreeModelListener convention for the root.
            if (parent != null) {
                childArray[0] = a_updatedNode;
                childIndexArray[0] = parent.getIndex(a_updatedNode);
                event.setup(this, parent.getTreePath(), childIndexArray, childArray, a_attrIDs);
            } else {
                event.setup(this, a_updatedNode.getTreePath(), null, null, a_attrIDs);
            }

            Object[] listeners = super.listenerList.getListenerList();
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i] == TreeModelListener.class) {
                    ((TreeModelListener)listeners[i+1]).treeNodesChanged(event);
                }
            }
            // Listeners must not keep this event, its children or its index array after returning;
            // they are overwritten by the next notification.
            if (event == reusableEvent) usingEvent = false;
        }
    }

    /*
     * Implementation of ObjRowListModel interface:
     */

    /**
     * Gets the value of a cell for a given attribute ID.
     * @param  a_objRowList  ObjRowList instance from which to get the value.
     * NULL value indicates load in progress.
     * @param  a_attrID      What attribute ID to get the value for.
     * @return value of the attribute that corresponds with this attribute ID
     *         for this node, or null.
     */
    @Override
    public Object getAttrValue(ObjRowList a_objRowList, int a_attrID) {
        Object value = null;

        // A null row gives null, which callers read as a value still loading.
        if (a_objRowList != null) {
            value = a_objRowList.getAt(attrColumnMap.getColumnIndex(a_attrID));
        }
        return value;
    }


    @Override
    public void setAttrValue(Object a_vo, ObjRowList a_objRowList, int a_attrID) {

        if (a_objRowList != null) {
            a_objRowList.setAt(attrColumnMap.getColumnIndex(a_attrID), a_vo);
        }
    }


    /**
     * Use this method to query if the cell for the given column is really
     * editable. The attribute ID must be positive, the value in the cell
     * must be non-null, and if the editableAttrIDs array is not null, the
     * given attrID must be in it.
     *
     * Note: If overriding this method, be sure to call this implementation
     * first, before performing any additional application-specific logic.
     */
    @Override
    public boolean isEditable(ObjRowList a_objRowList, int a_attrID) {

        // Conditions are tested in order; the cell value is read only for a positive ID that
        // passes the editable list. Null allows every ID; the default is an empty array, not null.
        return (a_attrID > 0 &&
                (editableAttrIDs == null || ArrayUtils.indexOf(editableAttrIDs, a_attrID) >= 0) &&
                getAttrValue(a_objRowList, a_attrID) != null);
    }


    /**
     * Return the number of nodes in the tree.
     * @param bDebugDump set to true to log node info (such as the path hash
     * if present on the node).
     * @return the number of nodes in the tree.
     */
    public int nodeCount(boolean bDebugDump) {
        // Starts at -1 so the root is not counted. A tree of only the root returns 0, and a null
        // root returns -1.
        MutableInt count = new MutableInt(-1);
        countNodes((DefaultMutableTreeNode)root, count, "", bDebugDump);
        return count.intValue();
    }

    /**
     * Count the number of nodes in the tree.
     * @param node the current node
     * @param count the counter
     */
    protected void countNodes(DefaultMutableTreeNode node, MutableInt count, String strIndent, boolean bDebugDump) {
        if(null == node)
           return;
        count.increment();

        if (bDebugDump) {
        // format so that we have zeroes
            NumberFormat nf = NumberFormat.getIntegerInstance();
            // Pads the running count to six digits, so node 42 prints as 000042.
            nf.setMinimumIntegerDigits(6);
            nf.setGroupingUsed(false);  //no comma groups for four+ figures
            // Nodes that are not PathHashNodes print a hash of -1.
            long pathHash = (node instanceof PathHashNode) ? PathHashNode.Calculate.pathHash((PathHashNode)node) : -1L;

            String strHash = Long.toString(pathHash);
            String msg = MessageFormat.format("{0}  {1}{2} hash={3}", nf.format(count), strIndent, node.toString(), strHash);
            DebugLog.log(msg);
        }

        int nKids = node.getChildCount();
        for (int i = 0; i < nKids; i++) {
            // Each level deeper adds three spaces of indent to the logged line.
            countNodes((DefaultMutableTreeNode)node.getChildAt(i), count, "   " + strIndent, bDebugDump);
        }
    }


    /**
     * Create a debug string representation of the model: the root's debug
     * line followed by all registered object IDs and their tree paths.
     * @param  a_columnMap   column map (unused).
     * @return string representation of the model.
     */
    public String toString(AttributeColumnMap a_columnMap) {
        StringBuffer sb = new StringBuffer(1000);

        try {
            // First, the header and other info
            sb.append(dumpHeaderA());

            sb.append(((AttributeTreeNode)root).generateDebugLine(0));

            sb.append(dumpHeaderB());

            for(Iterator<Map.Entry<Object, TreePath[]>> mappedNodesIter =
                treePathIDMap.entrySet().iterator(); mappedNodesIter.hasNext();) {
                Map.Entry<Object, TreePath[]> entry = mappedNodesIter.next();
                sb.append(" => " + entry.getKey() + "\n");

                TreePath[] tps = entry.getValue();
                for(int i = 0; i < tps.length; i++) {
                    sb.append("    Path " + i + ": ");
                    String prefix = "";

                    AttributeTreeNode node = null;  //set redundantly for the convenience
                    for(int k = 0; k < tps[i].getPathCount(); k++) {
                        node = (AttributeTreeNode)tps[i].getPathComponent(k);
                        sb.append(prefix + node.getName());
                        prefix = " => ";
                    }

                    // node is the last component of the path, so the hash shown is that of the
                    // path's end node.
                    if (node instanceof ModelTreeNode) {
                        sb.append(" (pathHash: " + ((ModelTreeNode)node).getPathHash() + ")");
                    }
                    sb.append("\n");
                }
                sb.append("\n");
            }
        } catch (OutOfMemoryError ex) {
            // The partial buffer is dropped and replaced by a short summary with only the node
            // count, which needs far less memory than the full path dump.
            System.gc();
            sb = new StringBuffer();
            sb.append(dumpHeaderA());
            sb.append("Model debug dump caused an exception.\n");
            sb.append("EX=" + ex.toString() + "\n");
            sb.append("Model node count = " + nodeCount(false) + "\n");
        }

        sb.append("======================================================\n");
        return sb.toString();
    }

    private String dumpHeaderA() {
        StringBuffer sb = new StringBuffer(1000);
        sb.append("======================================================");
        sb.append("\n" + "== Class: " + getClass().getName() + "\n");
        sb.append("======================================================");
        sb.append("\n");
        return sb.toString();
    }

    private String dumpHeaderB() {
        StringBuffer sb = new StringBuffer(1000);
        sb.append("======================================================");
        sb.append("\n" + "== with Mapped Nodes:\n");
        sb.append("======================================================");
        sb.append("\n");
        return sb.toString();
    }

    //
    // Provides a reusable tree model event.
    //
    class ReusableTreeModelEvent extends AttributeTreeModelEvent {

        private static final long serialVersionUID = 1L;

        /**
         * Placeholder values only; setup() overwrites every field before each use.
         */
        ReusableTreeModelEvent() {
            super("", (TreePath)null, (int[])null, (Object[])null, (int[])null);
        }

        void setup(Object source, TreePath path, int[] childIndices,
                   Object[] children, int[] attrIDs) {
            this.source = source;
            this.path = path;
            this.childIndices = childIndices;
            this.children = children;
            this.attrIDs = attrIDs;
        }
    }
}
