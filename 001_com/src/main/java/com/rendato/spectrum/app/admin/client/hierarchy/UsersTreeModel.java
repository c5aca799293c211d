/*
 * Keeps a Swing tree of security groups and users in step with the client-side security manager.
 * The constructor builds only a root node. start() then looks up the security manager and inserts
 * every group and then every user under the group named in its group pseudo-attribute. It also
 * registers this model as a user listener. Each node gets the id name@type, which findNode(String,
 * Integer) resolves through getTreePaths, and insertedTreeNodesMap holds the same nodes by row
 * identifier as a fallback key. Later updates arrive through userChanged, which either rebuilds
 * the whole tree or applies removals, additions and group moves, in that order.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.client.security.UserListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.ContextMappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

public class UsersTreeModel extends ContextMappedTreeModel
    implements UserListener {
    //*************************************************************************
    // Class Data
    //*************************************************************************

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;
    /**
     * The context scope in which this object is stored.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    /**
     * UserTypeEnum value of USER_GROUP
     */
    public static final int USER_GROUP_MTH = 402653184;
    /**
     * UserTypeEnum value of USER_GROUP as an integer
     */
    private static final Integer USER_GROUP_MTH_INT = new Integer(USER_GROUP_MTH);
    /**
     * UserTypeEnum value of USER
     */
    public static final int USER_MTH = 335544320;
    /**
     * Attribute columns of the security manager
     */
    private AttributeColumnMap attrColumnMap = null;
    /**
     * The unique name of this object in the context in which it is stored.
     */
    public static final String ATTRIBUTE_NAME = "com.rendato.admin.UsersTreeModel";
    /**
     * Registered with DebugLog in the static block below; log(), debugOn() and maxDebugOn() all
     * key on this name.
     */
    public static String DEBUG_MODULE_NAME = "UsersTreeModel";
    /**
     * Prefix for resource keys, e.g. the constructor reads the root label from this class name
     * followed by ".NODE_NAME".
     */
    private static String packageName;
    private static String PURGE_DELAY_PARAMETER_NAME;
    //*************************************************************************
    // Private Data
    //*************************************************************************
    /**
     * The client-side security manager that provides users and groups
     */
    private ClientGlobalSecurityManager roleMan = null;
    /* Map of user tree nodes inserted in this model
     */
    private Map insertedTreeNodesMap = new HashMap();

    /**
     * Set only at the end of start(), after the tree is filled and the listener registered; it
     * stays false if start() throws.
     */
    private boolean initialized = false;

    static {
        DebugLog.addModule(DEBUG_MODULE_NAME, "USERS", "Users", false);
        packageName = UsersTreeModel.class.getName() + ".";
        PURGE_DELAY_PARAMETER_NAME = ATTRIBUTE_NAME + ".PurgeDelay";
    }

    /**
     * False while createUsersTree runs, so insertNode skips its duplicate lookup during the bulk
     * load. It is true afterwards, so an incremental insert whose name@type is already in the tree
     * is ignored. The field is static.
     */
    private static boolean treeConstructed = false;

    //*************************************************************************
    // Constructions
    //*************************************************************************
    /**
     * Construct a tree model of the current group hierarchy.
     *
     * @param appContext the ApplicationContext
     * @param id the id of this model
     * @throws ContextException
     */
    public UsersTreeModel(ApplicationContext appContext, String id) throws ContextException {
        super(appContext, id);
        // With this set, whether a node counts as a leaf follows its allows-children flag, which
        // insertNode sets to true only for groups.
        setAsksAllowsChildren(true);
        // A null default is passed, so the root label is whatever the resource lookup yields for
        // the NODE_NAME key.
        String rootName = ResourceManager.getString(packageName + "NODE_NAME", null);
        AttributeColumnMap rootACM = new AttributeColumnMap();
        rootACM.add(AttributeID.MODEL_NAME);
        UserTreeNode node = new UserTreeNode(this, rootName, rootACM);
        // The root is registered under the null model handle so that getTreePaths' fallback
        // resolves that handle to the root.
        insertedTreeNodesMap.put(CsModelHandle.NULL_MODEL_HANDLE, node);
        node.setValueByAttrID(rootName, AttributeID.MODEL_NAME);
        setRoot(node);
    }

    /**
     * Returns the context scope of this model.
     */
    public String getContextScope() {
        return ATTRIBUTE_SCOPE;
    }

    /**
     * Returns the name of the purge delay parameter.
     */
    public String getPurgeDelayParameterName() {
        return PURGE_DELAY_PARAMETER_NAME;
    }

    public void start(ApplicationContext context) throws ContextException {
        super.start(context);

        // Must succeed before anything else in start(); roleMan is null until then, and
        // createUsersTree and userChanged rely on it.
        roleMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
            "com.rendato.ClientGlobalSecurityManager", "global", context);
        // Kept only for toString(); before start() it is null.
        attrColumnMap = roleMan.getAttrColumnMap();
        createUsersTree();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected boolean debugOn() {
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }


    /**
     * Groups go in before users so that a user's parent group node exists by the time the user is
     * inserted. A group whose own parent group comes later in the map's iteration is not found and
     * is skipped.
     */
    private void createUsersTree() {

        // First add the groups into the tree
        treeConstructed = false;
        Map groups = roleMan.getGroups();
        Iterator iter = groups.values().iterator();
        while (iter.hasNext()) {
            Model group = (Model) iter.next();
            insertNode(group);
        }
        Map users = roleMan.getUsers();
        Iterator useriter = users.values().iterator();
        while (useriter.hasNext()) {
            Model user = (Model) useriter.next();
            insertNode(user);
        }
        // The listener is added only after the bulk load. userChanged removes it before calling
        // this method again, so one registration is kept across rebuilds.
        roleMan.addUserListener(this);
        treeConstructed = true;
    }

    /**
     * Places one model under its group node or, with no group name, under the root. It returns the
     * new node, or null when the node already exists or its parent group is not in the tree.
     */
    private UserTreeNode insertNode(Model user) {
        // First determine to which group this user belongs.
        String group = (String) user.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
        String name = (String) user.getValueByAttrID(AttributeID.MODEL_NAME);
        Integer type = (Integer) user.getValueByAttrID(AttributeID.MTYPE_HANDLE);

        UserTreeNode newNode = null;
        if (maxDebugOn()) {
            log("****Working on " + user);
        }
        if (group != null) {
            // Group name is not null so it's a regular node
            // Make sure it hasn't already been inserted/exists
            if (treeConstructed && findNode(name, type) != null) {
                if (maxDebugOn()) {
                    log("Node already exists ");
                }
            } else {
                if (maxDebugOn()) {
                    log("Looking for group " + group);
                }
                // The parent is looked up by group name and the group type. For example, a user
                // whose group is "ops" is placed under the node with id "ops@" followed by
                // USER_GROUP_MTH; if that node is missing, nothing is inserted.
                UserTreeNode parentNode = findNode(group, USER_GROUP_MTH_INT);
                if (parentNode != null) {
                    if (maxDebugOn()) {
                        log("Inserting node into EXISTING " + parentNode);
                    }
                    newNode = createNewNode(user, parentNode);
                } else {
                    if (maxDebugOn()) {
                        log("Problem: group not found ");
                    }
                }
            }
        } else {
            // Group name is null so it's a top level node
            // Make sure it hasn't already been inserted/exists
            if (treeConstructed && findNode(name, type) != null) {
                if (maxDebugOn()) {
                    log("Node already exists ");
                }
            } else {
                if (maxDebugOn()) {
                    log("Inserting top level node ");
                }
                newNode = createNewNode(user, (ModelTreeNode) root);
            }
        }
        if (newNode != null) {
            // A missing type counts as 0, so such a node is treated as a user and cannot take
            // children.
            int mtype = type != null ? type.intValue() : 0;
            if (mtype == USER_GROUP_MTH) {
                newNode.setAllowsChildren(true);
            } else {
                newNode.setAllowsChildren(false);
            }
        }
        return newNode;
    }

    /**
     * Builds the node id as name@type, e.g. "jsmith@" followed by USER_MTH, records the node by
     * row identifier and appends it after the parent's existing children. insertNodeInto fires the
     * tree insertion event. A null type attribute is not guarded here.
     */
    private UserTreeNode createNewNode(Model user, ModelTreeNode parentNode) {
        String name = (String) user.getValueByAttrID(AttributeID.MODEL_NAME);
        Integer mtype = (Integer) user.getValueByAttrID(AttributeID.MTYPE_HANDLE);
        AttributeColumnMap map = user.getAttrColumnMap();
        UserTreeNode newNode = new UserTreeNode(this, user, name + "@" + mtype.intValue(), map);
        // Put this node into our map
        insertedTreeNodesMap.put(user.getRowIdentifier(), newNode);
        // insertNodeInto to insert the new node
        insertNodeInto(newNode, parentNode, parentNode.getChildCount());
        return newNode;
    }

    /**
     * Looks up the node by its name@type id first, then falls back to a breadth-first walk by
     * model handle, e.g. when the id no longer matches any node.
     */
    private UserTreeNode findNode(Model model) {
        String name = (String) model.getValueByAttrID(AttributeID.MODEL_NAME);
        Integer mtype = (Integer) model.getValueByAttrID(AttributeID.MTYPE_HANDLE);

        UserTreeNode rn = findNode(name, mtype);
        if (rn == null) {
            rn = findNode(model.getMH());
        }
        return rn;
    }

    /**
     * Both parts are required; with either null this returns null. When the id maps to several
     * paths, the first one is used.
     */
    public UserTreeNode findNode(String name, Integer mtype) {
        UserTreeNode node = null;
        if (name != null && mtype != null) {
            TreePath[] paths = getTreePaths(name + "@" + mtype.intValue());
            if (paths != null && paths.length > 0) {
                node = (UserTreeNode) paths[0].getLastPathComponent();
            }
        }
        return node;
    }

    /**
     * Walks breadth-first from the root and stops at the first node whose handle equals mh, so mh
     * itself must not be null.
     */
    public UserTreeNode findNode(CsModelHandle mh) {
        UserTreeNode node = null;
        Enumeration e = ((UserTreeNode) root).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            UserTreeNode tn = (UserTreeNode) e.nextElement();
            CsModelHandle mod = tn.getMH();
            if (mh.equals(mod)) {
                node = tn;
                break;
            }
        }
        return node;
    }

    /**
     * Collects group-typed nodes in breadth-first order, so a group always comes before any group
     * nested under it. Nodes without a type attribute are left out.
     */
    public List getGroupNodes() {
        List list = new ArrayList();
        Enumeration e = ((ModelTreeNode) root).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            ModelTreeNode tn = (ModelTreeNode) e.nextElement();
            Integer mtype = (Integer) tn.getValueByAttrID(AttributeID.MTYPE_HANDLE);
            if (mtype != null && mtype.intValue() == USER_GROUP_MTH) {
                list.add(tn);
            }
        }
        return list;
    }


    /**
     * Updates the tree when users or groups are removed, added or changed.
     */
    public void userChanged(ClientGlobalSecurityUpdate update) {
        // Status 1 triggers a full rebuild. The listener is removed first because createUsersTree
        // adds it again.
        if (update.getStatus() == 1) {
            roleMan.removeUserListener(this);
            removeAllChildren((UserTreeNode) this.getRoot());
            createUsersTree();
            return;
        }
        //First delete those that were removed
        List removedUsers = update.getRemovedUsersList();
        Iterator delItems = removedUsers.iterator();
        while (delItems.hasNext()) {
            Model userProp = (Model) delItems.next();
            if (maxDebugOn()) {
                log("Removing node " + userProp.getMH());
            }
            removeNode(userProp);
        }
        //Now add those that were newly added
        List newUsers = update.getAddedUsersList();
        Iterator newItems = newUsers.iterator();
        while (newItems.hasNext()) {
            Model userProp = (Model) newItems.next();
            if (maxDebugOn()) {
                log("Adding node " + userProp.getMH());
            }
            insertNode(userProp);
        }
        //Lastly see which ones changed if they've been moved to another group. 
        List changedUsers = update.getChangedUsersList();
        Iterator changedItems = changedUsers.iterator();
        while (changedItems.hasNext()) {
            Model userProp = (Model) changedItems.next();
            checkForChanges(userProp);
        }
    }

    /**
     * Compares the group in the update with the group stored on the existing node. If they differ,
     * the node is detached, rebuilt from the model under its new parent, and its former children
     * are moved under the new node.
     */
    private void checkForChanges(Model userProp) {
        UserTreeNode changedNode = findNode(userProp);
        if (changedNode != null) {
            String newGroup = (String) userProp.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
            String oldGroup = (String) changedNode.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
            // Both groups null means the node stays at top level. The equals call is reached only
            // when both are non-null, because the first two tests cover the mixed cases.
            if ((newGroup != null) || (oldGroup != null)) {
                if ((oldGroup == null && newGroup != null) ||
                    (newGroup == null && oldGroup != null) ||
                    (!newGroup.equals(oldGroup))) {
                    if (maxDebugOn()) {
                        log("Changing node " + userProp.getMH());
                    }
                    // The location of the node changed; the only real way to handle this
                    // is for us to remove it, and put it back in the tree.
                    ArrayList lostChildren = new ArrayList(changedNode.getChildCount());
                    // The children are copied out before the node is detached, so they can be
                    // re-parented under the rebuilt node.
                    for (int i = 0; i < changedNode.getChildCount(); i++) {
                        lostChildren.add(changedNode.getChildAt(i));
                    }
                    removeNodeFromParent(changedNode);
                    // The node is recreated from the model and appended at the end of its new
                    // parent's children; its former children are then moved under it.
                    changedNode = insertNode(userProp);
                    // If the new group is not found, insertNode returns null and the copied
                    // children are not placed back into the tree.
                    if (changedNode != null) {
                        for (int i = 0; i < lostChildren.size(); i++) {
                            ModelTreeNode child = (ModelTreeNode) lostChildren.get(i);
                            insertNodeInto(child, changedNode, changedNode.getChildCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the subtree below node but keeps node itself. Loops run from the last index down, so
     * removals don't shift the indices still to be visited. Leaves go first; then each branch is
     * emptied recursively and detached, and every removal fires its own tree event.
     */
    private void removeAllChildren(UserTreeNode node) {
        if (!node.isLeaf()) {
            // First, remove any leaves (Users) from the tree.
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                UserTreeNode childNode = (UserTreeNode) node.getChildAt(i);
                if (childNode.isLeaf()) {
                    if (maxDebugOn()) {
                        log("removing leaf " + childNode);
                    }
                    removeNodeFromParent(childNode);
                }
            }
            // Second, process branches (Groups) and it's leaves (Users).
            // Rather than call removeNode recursively, we'll first remove
            // any children of children.
            for (int i = node.getChildCount() - 1; i >= 0; i--) {
                UserTreeNode childNode = (UserTreeNode) node.getChildAt(i);
                if (maxDebugOn()) {
                    log("removing branch and it's leaves " + childNode);
                }
                removeAllChildren(childNode);
                removeNodeFromParent(childNode);
            }
        }
    }

    /**
     * Uses the same two-step lookup as checkForChanges, so a node can be removed even when its
     * name@type id no longer matches.
     */
    private void removeNode(Model model) {
        UserTreeNode rn = findNode(model);
        removeNode(rn);
    }

    public void removeNode(CsModelHandle mh) {
        UserTreeNode rn = findNode(mh);
        removeNode(rn);
    }

    /**
     * Deletes one node but keeps its children by moving them to the removed node's parent, after
     * the existing siblings. For example, removing group "ops" under the root, with users a and b,
     * leaves a and b as the last two children of the root. A null node is only logged.
     */
    private void removeNode(UserTreeNode removeNode) {
        if (removeNode != null) {
            // The parent is captured before removeNodeFromParent detaches the node.
            ModelTreeNode newParent = (ModelTreeNode) removeNode.getParent();
            int children = removeNode.getChildCount();
            if (maxDebugOn()) {
                log("Children count " + children);
            }
            // The children are copied to a list because inserting each child under the new parent
            // takes it off this node, which would shift the indices of the loop.
            ArrayList lostChildren = new ArrayList(children);
            for (int i = 0; i < children; i++) {
                ModelTreeNode child = (ModelTreeNode) removeNode.getChildAt(i);
                lostChildren.add(child);
            }
            if (maxDebugOn()) {
                log("Removing node " + removeNode);
            }
            removeNodeFromParent(removeNode);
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
     * True only at the maximum debug level, while debugOn() accepts any level.
     */
    private boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Wraps calls to {@link DebugLog}.
     *
     * @param text
     */
    private void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, "(UsersTreeModel) - " + text);
    }

    /**
     * Falls back to the inserted node map when the id has no tree paths.
     */
    public TreePath[] getTreePaths(Object id) {
        // When the id has no direct paths, it is treated as a key of insertedTreeNodesMap (a row
        // identifier or the null model handle). The node's user object is then looked up in
        // treePathIDMap; unknown ids still return null.
        TreePath[] treePaths = super.getTreePaths(id);
        if (treePaths == null) {
            UserTreeNode node = (UserTreeNode) insertedTreeNodesMap.get(id);
            if (node != null) {
                id = node.getUserObject();
                treePaths = treePathIDMap.get(id);
            }
        }
        return treePaths;
    }

    public String toString() {
        // Formats the tree with the security manager's attribute columns; before start() that
        // column map is null.
        return toString(attrColumnMap);
    }
}
