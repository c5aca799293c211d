package com.rendato.spectrum.app.admin.client.privileges;

import com.rendato.spectrum.app.admin.common.AdminAttrID;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.Privilege;
import com.rendato.spectrum.app.util.treetable.ContextMappedTreeModel;
import com.rendato.spectrum.app.util.treetable.DefaultAttributeTreeTableNode;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Creates a tree model from the Privileges inside of the License(s) passed into this class.
 */
public class PrivilegeTreeModel extends ContextMappedTreeModel {

    private static final long serialVersionUID = 1L;


    public static final String ATTRIBUTE_SCOPE = "global";
    public static final String SEPARATOR = "@";
    public static final String USER_LABEL = "User";
    public static final String ATTRIBUTE_NAME = "com.rendato.admin.PrivilegeTreeModel";

    //The module name that will be used in the debugging statements.
    public static String DEBUG_MODULE_NAME = "PrivilegeTreeModel";

    //The package name.
    private static String packageName = "com.rendato.spectrum.app.admin.client.privileges.";

    private static String PURGE_DELAY_PARAMETER_NAME = "com.rendato.admin.PrivilegeTreeModel.PurgeDelay";

    /**
     * Example: user "u" and access "a" give "com.rendato.admin.PrivilegeTreeModel@u@a". If that
     * string is passed as a model id, the constructor reads u and a as licenses.
     */
    public static String generateContextName(String user, String access) {
        return ATTRIBUTE_NAME + SEPARATOR + user + SEPARATOR + access;
    }

    private SAXBuilder builder = null;
    private List<String> licenses;
    private AttributeColumnMap attrColumnMap;
    private ClientGlobalSecurityManager roleMan = null;

    /**
     * Inner Class to hold counts
     */
    private class Counts {
        private int setCount = 0;
        private int notSetCount = 0;
        private int disabledSetCount = 0;

        public Counts() {

        }

        public void incrementSet() {
            setCount++;
        }

        public void incrementDisabledSet() {
            disabledSetCount++;
        }

        public void incrementNotSet() {
            notSetCount++;
        }

        public int getSetCount() {
            return setCount;
        }

        public int getNotSetCount() {
            return notSetCount;
        }

        public int getDisabledSetCount() {
            return disabledSetCount;
        }
    }

    public PrivilegeTreeModel(ApplicationContext appContext, Collection<String> licenses) throws ContextException {
        // The empty id leaves the license list empty, so only the given licenses are used. The
        // tree itself is filled in by start or setLicenses.
        this(appContext, "");
        if (licenses != null) {
            this.licenses.addAll(licenses);
        }
    }

    public PrivilegeTreeModel(ApplicationContext appContext, String id) throws ContextException {
        super(appContext, id);

        // Columns: label, description, checked state, checked value, name, scope, type, implies children
        attrColumnMap = new AttributeColumnMap();
        attrColumnMap.add(AttributeID.MODEL_NAME);
        attrColumnMap.add(AdminAttrID.PRIV_DESC_PSEUDOATTR);
        attrColumnMap.add(AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
        attrColumnMap.add(AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
        attrColumnMap.add(AdminAttrID.PRIV_NAME_PSEUDOATTR);
        attrColumnMap.add(AdminAttrID.PRIV_SCOPE_PSEUDOATTR);
        attrColumnMap.add(AdminAttrID.PRIV_TYPE_PSEUDOATTR);
        attrColumnMap.add(AdminAttrID.PRIV_IMPLIES_PSEUDOATTR);

        builder = new SAXBuilder();
        // Whitespace between elements is dropped when privilege strings are parsed.
        builder.setIgnoringElementContentWhitespace(true);
        licenses = new ArrayList<String>();
        // The first token is the ATTRIBUTE_NAME prefix and is dropped; each later token becomes a
        // license. Example: "com.rendato.admin.PrivilegeTreeModel@A@B" gives licenses A and B, and
        // an empty id gives none.
        StringTokenizer tok = new StringTokenizer(id, SEPARATOR);
        if (tok.hasMoreTokens()) tok.nextToken();
        while (tok.hasMoreTokens()) {
            String item = tok.nextToken();
            licenses.add(item);
        }
        roleMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", ATTRIBUTE_SCOPE, appContext);
        // The root is built from a localized name only, so it has no type or scope and implies
        // nothing.
        setRoot(new PrivilegeTreeNode(ResourceManager.getString(packageName + "PrivilegeTreeModel.NODE_NAME", LocaleManager.getApplicationLocale()), attrColumnMap));
    }

    /**
     * Helper method to create context names, so we can use one tree model for
     * each set of licenses
     *
     * @param licenses the list of licenses
     * @return the context name
     */
    public static String generateContextName(List<String> licenses) {
        // This builds the id that the constructor splits back into licenses, e.g. [A, B] gives
        // ATTRIBUTE_NAME + "@A@B". A license name containing "@" would come back as two licenses.
        StringBuffer contextName = new StringBuffer();
        contextName.append(ATTRIBUTE_NAME);
        Iterator<String> it = licenses.iterator();
        while (it.hasNext()) {
            contextName.append(SEPARATOR);
            contextName.append(it.next());
        }
        return contextName.toString();
    }


    @Override
    public String getContextScope() {
        return ATTRIBUTE_SCOPE;
    }

    @Override
    public String getPurgeDelayParameterName() {
        return PURGE_DELAY_PARAMETER_NAME;
    }


    /**
     * Starts the context by calling the super class. Note that it also adds
     * nodes to the tree by building the privilege tree.
     */
    @Override
    public void start(ApplicationContext context) throws ContextException {
        super.start(context);
        createPrivilegeTree();
    }

    /**
     * Determines if the context has already been started. If it has, clear the table and return true.
     */
    @Override
    public boolean isStarted() {
        // Whenever the context is already started, this call also unchecks the whole tree as a
        // side effect.
        boolean isIt = super.isStarted();
        if (isIt) clearTable();
        return isIt;
    }

    /**
     * Clears the privilege table model.
     */
    public void clearTable() {
        // Both the checked state and its int value are reset on every node, root included; the
        // tree structure is kept.
        Enumeration<PrivilegeTreeNode> e = (Enumeration) ((PrivilegeTreeNode) root).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            PrivilegeTreeNode tn = e.nextElement();
            tn.setValueByAttrID(JTristateCheckBox.NOT_SELECTED, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
            tn.setValueByAttrID(JTristateCheckBox.NOT_SELECTED.intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
        }
    }


    /**
     * Sets the licenses and rebuilds the privilege tree.
     *
     * @param licenses The collection of licenses.
     */
    public void setLicenses(Collection<String> licenses) {
        // The order matters: replace the licenses, drop the old children, reset the root's check
        // state, then rebuild. The root is reset here because its children are gone and nothing
        // else recomputes it.
        this.licenses.clear();
        this.licenses.addAll(licenses);

        PrivilegeTreeNode r = (PrivilegeTreeNode) root;
        removeChildrenFromNode(r);
        r.setValueByAttrID(JTristateCheckBox.NOT_SELECTED, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
        r.setValueByAttrID(JTristateCheckBox.NOT_SELECTED.intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
        createPrivilegeTree();
    }


    /**
     * Sets the privileges for the given role. This method finds the appropriate privileges for a given role then
     * selects the appropriate checkboxes for those roles.
     *
     * @param privs The privileges from the role node.
     */
    public void setRolePrivileges(String privs, String roleName) {
        if (minDebugOn()) log("----setRolePrivileges " + privs + " role " + roleName);
        HashMap<String, Set<String>> privMap = createPrivMap(privs, null);
        // An empty map skips the walk. This only adds selections; nodes not named in privs keep
        // their current state.
        if (privMap.size() > 0) selectPrivs(privMap, (PrivilegeTreeNode) getRoot());
    }


    /**
     * Recursive method for the setRolePrivileges method. This method goes through the tree and finds the appropriate
     * privileges with the same name and scope and selects those checkboxes.
     *
     * @param privMap The map of the privileges found on the role node.
     * @param node    The current node of the privileege tree.
     */
    private void selectPrivs(HashMap<String, Set<String>> privMap, PrivilegeTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            PrivilegeTreeNode attrnode = (PrivilegeTreeNode) node.getChildAt(i);
            String scope = (String) attrnode.getValueByAttrID(AdminAttrID.PRIV_SCOPE_PSEUDOATTR);
            // Nodes are matched on both scope and name, so the same name under another scope does
            // not match. The map values are the HashSets built by createPrivMap.
            HashSet<String> nameSet = (HashSet<String>) privMap.get(scope);

            String name = (String) attrnode.getValueByAttrID(AdminAttrID.PRIV_NAME_PSEUDOATTR);
            if (nameSet != null) {
                if (nameSet.contains(name)) {
                    JTristateCheckBox.State state = JTristateCheckBox.SELECTED;
                    attrnode.setValueByAttrID(state, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
                    attrnode.setValueByAttrID(state.intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
                    // With initialSelection true, children that are unchecked or disabled stay as
                    // they are, and a parent can show DISABLED_SELECTED when everything below it
                    // is implied.
                    setChildrenSelected(attrnode, state, true);
                    PrivilegeTreeNode parent = (PrivilegeTreeNode) attrnode.getParent();
                    setParentSelected(parent, true);
                }
            }
            // The walk recurses into every subtree whether or not this node matched, so nested
            // matches are also found.
            if (!attrnode.isLeaf()) selectPrivs(privMap, attrnode);
        }
    }

    @Override
    public String toString() {
        return toString(attrColumnMap);
    }

    protected boolean debugOn() {
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /*******************************************************************************************
     ** The following section is the implementation of the treemodel used in the privilege dialog
     *******************************************************************************************/

    /**
     * Creates the privilege tree by enumerating the privileges and places them in the tree in the correct locations.
     */
    private void createPrivilegeTree() {
        if (maxDebugOn()) log("creating tree");
        Iterator<String> licenseIt = licenses.iterator();
        while (licenseIt.hasNext()) {
            String license = licenseIt.next();
            // Each privilege is placed by createAndAddGroup, which also builds any group above it
            // that is missing, taken from this same license's map.
            Map<String, Privilege> privs = roleMan.getPrivs(license);
            Iterator iter = privs.values().iterator();
            while (iter.hasNext()) {
                Privilege priv = (Privilege) iter.next();
                createAndAddGroup(priv, privs);
            }
        }
        // Pruning runs only if at least one node was added under the root.
        if (((PrivilegeTreeNode) getRoot()).getChildCount() > 0) {
            removeEmptyNodes((PrivilegeTreeNode) getRoot());
        }
    }

    /**
     * Removes leaf nodes without a privilege type, along with any parents left empty by the removal.
     */
    private void removeEmptyNodes(PrivilegeTreeNode node) {
        // Nodes are collected first and removed afterwards, so the depth-first enumeration never
        // walks a tree that is changing under it.
        List<PrivilegeTreeNode> nodesToRem = new ArrayList<PrivilegeTreeNode>();
        Enumeration e = node.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            PrivilegeTreeNode n = (PrivilegeTreeNode) e.nextElement();
            String type = (String) n.getValueByAttrID(AdminAttrID.PRIV_TYPE_PSEUDOATTR);
            if ((type == null) && n.isLeaf()) {
                nodesToRem.add(n);
            }
        }
        Iterator it = nodesToRem.iterator();
        while (it.hasNext()) {
            PrivilegeTreeNode n = (PrivilegeTreeNode) it.next();
            PrivilegeTreeNode p = (PrivilegeTreeNode) n.getParent();
            removeNodeFromParent(n);
            // After each removal, any ancestor below the root that is now a typeless leaf is
            // removed too, stopping at the first one that still has children or a type. Example: a group whose
            // only child was a typeless leaf disappears together with that leaf.
            while ((p != null) && (p.getParent() != null)) {
                String type = (String) p.getValueByAttrID(AdminAttrID.PRIV_TYPE_PSEUDOATTR);
                if ((type == null) && (p.isLeaf())) {
                    PrivilegeTreeNode t = (PrivilegeTreeNode) p.getParent();
                    removeNodeFromParent(p);
                    p = t;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Inserts the data on to the given node and adds the node to the tree in the correct place.
     *
     * @param priv The privilege to add to the tree.
     * @param privs The tree of privileges in the specific license.
     * @return The newly created node, or null if no node was added.
     */
    private PrivilegeTreeNode createAndAddGroup(Privilege priv, Map<String, Privilege> privs) {
        String group = priv.getGroup();
        String label = priv.getLabel();
        String uniqueID = priv.getUniqueID();
        PrivilegeTreeNode newNode = null;
        // A privilege lacking a group, label or unique ID produces no node.
        if ((group == null) || (label == null) || (uniqueID == null)) {
            if (maxDebugOn()) log("Bad Privilege " + priv);
            return newNode;
        }
        //a privilege cannot be its own group
        if (group.equals(uniqueID)) {
            if (maxDebugOn()) log("Group and name are the same for " + priv);
           return newNode;
        }

        if (maxDebugOn()) log("****Working on " + priv);

        // The group "privs" marks a top-level privilege, which is hung directly under the root.
        if (group.equals("privs")) {
            PrivilegeTreeNode parentNode = findNode(uniqueID);
            if (parentNode == null) {
                newNode = createNewNode(priv, (PrivilegeTreeNode) root);
                if (maxDebugOn()) log("Inserting top level node ");
            }
        } else {
            //look for existing node
            PrivilegeTreeNode parentNode = findNode(uniqueID);
            if (parentNode == null) {
                if (maxDebugOn()) {
                    log("Looking for group " +group);
                }
                parentNode = findNode(group);
                if (parentNode == null) {
                    // A missing group is first built from the same license's map, recursively up
                    // to a top-level group. If the group is absent from that map or cannot be
                    // built, this privilege is skipped. A group from another license is found only
                    // if that license was processed earlier.
                    Privilege parentPriv = privs.get((Object)group);
                    if (parentPriv != null) {
                        parentNode = createAndAddGroup(parentPriv, privs);
                        if (parentNode != null) {
                            newNode = createNewNode(priv, parentNode);
                            if (maxDebugOn()) log("Inserting node into NEW " + parentNode);
                        }
                    } else {
                        if (maxDebugOn()) { 
                            log("Unable to find group " + group);
                        }
                    }
                } else {
                    newNode = createNewNode(priv, parentNode);
                    if (maxDebugOn()) log("Inserting node into EXISTING " + parentNode);
                }
            }
        }
        return newNode;
    }

    /**
     * The setAttrValue method sets the values of the attributes in the tree model. This methods is used to
     *               send the values of the attributes in this model back onto the role node.
     *
     * @param newValue The value of the node.
     * @param orl      The ObjRowList for this node.
     * @param attrID   The ID of the node's attributes.
     */
    @Override
    public void setAttrValue(Object newValue, ObjRowList orl, int attrID) {
        super.setAttrValue(newValue, orl, attrID);
        if (minDebugOn()) log("-----setAttrValue " + newValue + " orl " + orl + " attrId " + attrID);
        // Only a change to the checked state column cascades down to the children and up through
        // the ancestors.
        if (attrID == AdminAttrID.PRIV_SELECTED_PSEUDOATTR) {
            if (orl instanceof DefaultAttributeTreeTableNode) {
                DefaultAttributeTreeTableNode node = (DefaultAttributeTreeTableNode) orl;
                PrivilegeTreeNode privNode = (PrivilegeTreeNode) node.getDataNode();
                setChildrenSelected(privNode, newValue, false);
                PrivilegeTreeNode parentPrivNode;
                // A table node with children is recomputed from its own children, which were just
                // overwritten. A leaf starts the upward pass at its parent instead, which relies
                // on the leaf having a parent.
                if (node.getChildCount() != 0)
                    parentPrivNode = privNode;
                else {
                    DefaultAttributeTreeTableNode parentnode = ((DefaultAttributeTreeTableNode) node.getParent());
                    parentPrivNode = (PrivilegeTreeNode) parentnode.getDataNode();
                }
                setParentSelected(parentPrivNode, false);
            }
        }
        if (minDebugOn()) log("--------------");
    }

    /**
     * Selects or unselectes the parent nodes of the given node. True means select the parent node.
     *
     * @param parentnode       The node to check to see if it should be selected.
     * @param initialSelection If this is the first time a user is selecting this node. This ensures that implied
     *                         privileges are not changed without user intervention.
     */
    private void setParentSelected(PrivilegeTreeNode parentnode, boolean initialSelection) {
        if (parentnode != null) {
            PrivilegeTreeModel.Counts items = new PrivilegeTreeModel.Counts();
            int childCount = parentnode.getChildCount();
            getCounts(parentnode, items);
            // DISABLED_SELECTED is used for a parent only on an initial selection where every
            // child is disabled-selected. On a user change such children count as set, so the
            // parent becomes SELECTED.
            if ((items.getDisabledSetCount() == childCount) && (initialSelection == true)) {
                // disabled set case
                parentnode.setValueByAttrID(JTristateCheckBox.DISABLED_SELECTED, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
                parentnode.setValueByAttrID(JTristateCheckBox.DISABLED_SELECTED.intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
            } else {
                // For example, with three children, two set and one not set gives
                // PARTIAL_SELECTED, and three set gives SELECTED.
                if (items.getSetCount() == childCount) {
                    // all set
                    parentnode.setValueByAttrID(JTristateCheckBox.SELECTED, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
                    parentnode.setValueByAttrID(JTristateCheckBox.SELECTED.intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
                } else if (items.getNotSetCount() == childCount) {
                    // not in set case
                    parentnode.setValueByAttrID(JTristateCheckBox.NOT_SELECTED, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
                    parentnode.setValueByAttrID(JTristateCheckBox.NOT_SELECTED.intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
                } else {
                    //some set case
                    parentnode.setValueByAttrID(JTristateCheckBox.PARTIAL_SELECTED, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
                    parentnode.setValueByAttrID(JTristateCheckBox.PARTIAL_SELECTED.intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
                }
            }
            // Every ancestor up to the root is recomputed, because a change deep in the tree can
            // alter the state at each level.
            PrivilegeTreeNode upnode = (PrivilegeTreeNode) parentnode.getParent();
            setParentSelected(upnode, initialSelection);
        }
    }

    /**
     * Counts the set, not set and disabled set children of the given node.
     *
     * @param node   The node to get the counts from
     * @param counts The Counts object that will return the values.
     */
    private void getCounts(PrivilegeTreeNode node, PrivilegeTreeModel.Counts counts) {
        for (int i = 0; i < node.getChildCount(); i++) {
            PrivilegeTreeNode attrnode = (PrivilegeTreeNode) node.getChildAt(i);
            JTristateCheckBox.State state = (JTristateCheckBox.State) attrnode.getValueByAttrID(AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
            // PARTIAL_SELECTED children fall into neither count, so a single partial child always
            // makes its parent partial. Every child must hold a State in the checked state column,
            // which the node constructors ensure.
            if (state.equals(JTristateCheckBox.SELECTED) ||
                    state.equals(JTristateCheckBox.DISABLED_SELECTED))
                counts.incrementSet();
            else if (state.equals(JTristateCheckBox.NOT_SELECTED) ||
                    state.equals(JTristateCheckBox.DISABLED_NOT_SELECTED))
                counts.incrementNotSet();
            if (state.equals(JTristateCheckBox.DISABLED_SELECTED))
                counts.incrementDisabledSet();
        }
    }

    /**
     * Sets the children of this node to selected or unselected.
     *
     * @param node One node that contains one of the children that will be set to selected or unselected.
     * @param newValue The value of the given node.
     */
    private void setChildrenSelected(PrivilegeTreeNode node, Object newValue, boolean initialSelection) {
        // When this node implies its children, a SELECTED value cascades as DISABLED_SELECTED, so
        // the children show checked but locked. The replaced value is also what the recursion
        // passes down, so every level below gets DISABLED_SELECTED.
        Boolean implies = (Boolean) node.getValueByAttrID(AdminAttrID.PRIV_IMPLIES_PSEUDOATTR);
        if (implies) {
            if (newValue.equals(JTristateCheckBox.SELECTED))
                newValue = JTristateCheckBox.DISABLED_SELECTED;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            PrivilegeTreeNode attrnode = (PrivilegeTreeNode) node.getChildAt(i);
            JTristateCheckBox.State prevState = (JTristateCheckBox.State) attrnode.getValueByAttrID(AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
            boolean selectionOn = true;
            if (prevState.equals(JTristateCheckBox.DISABLED_SELECTED) ||
                    prevState.equals(JTristateCheckBox.DISABLED_NOT_SELECTED) ||
                    prevState.equals(JTristateCheckBox.NOT_SELECTED)) {
                // During an initial selection, a child that is already NOT_SELECTED or in either
                // disabled state keeps its state, and only children in other states take newValue.
                // On a user change initialSelection is false, so every child is overwritten.
                if (initialSelection)
                    selectionOn = false;
                else if (implies)
                    selectionOn = true;
            }
            if (selectionOn) {
                attrnode.setValueByAttrID(newValue, AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
                // newValue must be a JTristateCheckBox.State; its int form is stored in the
                // checked value column next to it.
                attrnode.setValueByAttrID(((JTristateCheckBox.State) newValue).intValue(), AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
            }
            if (!attrnode.isLeaf())
                setChildrenSelected(attrnode, newValue, initialSelection);
        }
    }

    /**
     * Creates a new node and inserts it into the tree.
     *
     * @param priv       The attributes to be added to the node.
     * @param parentNode The parent node to the new node.
     */
    private PrivilegeTreeNode createNewNode(Privilege priv, PrivilegeTreeNode parentNode) {
        PrivilegeTreeNode newNode = new PrivilegeTreeNode(priv,attrColumnMap);
        insertNodeInto(newNode, parentNode, parentNode.getChildCount());
        return newNode;
    }

    /**
     * Creates the privileges string to be placed on the role node.
     *
     * @param scopeMap The map that holds into appropriate privileges.
     * @return String The privilege string.
     */
    public String createPrivString(HashMap<String, HashSet<String>> scopeMap) {
        // This is the inverse of createPrivMap: each scope becomes "<scope><name/>...</scope>", so
        // {global: {a, b}} gives "<global><a/><b/></global>". The order follows hash iteration and
        // is not stable. Scopes and names are written unescaped, so they must be valid XML element
        // names.
        StringBuffer privList = new StringBuffer();
        Iterator it = scopeMap.keySet().iterator();
        while (it.hasNext()) {
            String scope = (String) it.next();
            HashSet items = (HashSet) scopeMap.get(scope);
            privList.append("<");
            privList.append(scope);
            privList.append(">");
            Iterator tags = items.iterator();
            while (tags.hasNext()) {
                privList.append("<");
                privList.append(tags.next());
                privList.append("/>");
            }
            privList.append("</");
            privList.append(scope);
            privList.append(">");
        }
        return privList.toString();
    }

    /**
     * Private method that converts the privileges on the role node into a map.
     *
     * @param privs      The privileges on the role node.
     * @param removePriv The removePriv argument contains a String privilege name that will be removed
     *                   from the map. If you do not want to remove a privilege then pass null.
     */
    private HashMap<String, Set<String>> createPrivMap(String privs, String removePriv) {
        HashMap<String, Set<String>> scopeMap = new HashMap<String, Set<String>>();
        // A null or empty string gives an empty map without parsing.
        if ((privs == null) || (privs.length() == 0)) return scopeMap;

        // The stored string holds several top-level scope elements, so it is wrapped in one root
        // to make a single well-formed XML document.
        StringBuffer items = new StringBuffer();
        items.append("<root>");
        items.append(privs);
        items.append("</root>");
        try {
            StringReader reader = new StringReader(items.toString());
            Document doc = builder.build(new InputSource(reader));
            Element root = doc.getRootElement();
        if (root != null) {
            List<Element> children = (List<Element>) root.getChildren();
            ListIterator<Element> iter = children.listIterator();
            while (iter.hasNext()) {
                Element elem = iter.next();
                // Each child of the root is a scope, and each of its children is a privilege name.
                // A scope with no children still gets an empty set. Example:
                // "<global><a/><b/></global>" maps "global" to {a, b}.
                String scope = elem.getName();
                HashSet<String> set = (HashSet<String>) scopeMap.get(scope);
                if (set == null) {
                    set = new HashSet<String>();
                    scopeMap.put(scope, set);
                }
                List<Element> privileges = (List<Element>) elem.getChildren();
                ListIterator<Element> privIter = privileges.listIterator();
                while (privIter.hasNext()) {
                    Element priv = privIter.next();
                    String privName = priv.getName();
                    // removePriv drops that exact name from every scope.
                    if (removePriv != null) {
                        if (privName.compareTo(removePriv) != 0)
                            set.add(privName);
                    } else
                        set.add(privName);
                }
            }
        }
    } catch (Exception e) {
        // A parse failure is printed and an empty map is returned, since parsing finishes before
        // any entry is added.
        e.printStackTrace();
    }
        return scopeMap;
    }
    /**
     * Removes a child privilege from the appropriate scope in the given map.
     *
     * @param node The node when looking for child privileages to remove.
     * @param map  The map with the privilege being held.
     */
    private void removeChildPrivs(PrivilegeTreeNode node, HashMap map) {
        for (int i = 0; i < node.getChildCount(); i++) {
            PrivilegeTreeNode child = (PrivilegeTreeNode) node.getChildAt(i);
            String removePriv = (String) child.getValueByAttrID(AdminAttrID.PRIV_NAME_PSEUDOATTR);
            Iterator iter = map.values().iterator();
            while (iter.hasNext()) {
                HashSet scopeSet = (HashSet) iter.next();
                if (scopeSet.remove(removePriv)) break;
            }
            if (!child.isLeaf()) removeChildPrivs(child, map);
        }
    }

    /**
     * Finds the node in the tree with the given name.
     *
     * @param nodeName The name of the node.
     * @return PrivilegeTreeNode The node that was found. If the node was not found then null is returned.
     */
    private PrivilegeTreeNode findNode(String nodeName) {
        PrivilegeTreeNode node = null;
        Enumeration e = ((PrivilegeTreeNode) root).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            PrivilegeTreeNode tn = (PrivilegeTreeNode) e.nextElement();
            // The first match in breadth-first order wins, so a node nearer the root is found
            // before a deeper one with the same name. nodeName must not be null.
            if (nodeName.equals(tn.getName())) {
                node = tn;
                break;
            }
        }
        return node;
    }

    private boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    private boolean minDebugOn() {
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    private void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, "PrivilegeTreeModel." + text);
    }
}
