/*
 * Represents one user-tree model node and remembers both its current model handle and the handle
 * it replaced, so callers can see what the last setMH call changed. One constructor copies
 * attributes from a Model and takes its handle. Another builds an entry under the given id with
 * the null model handle. The copy constructor backs clone. generateDebugLine walks the subtree
 * recursively, writing each node's label, handle and selected attribute columns, indented by
 * depth.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.util.ArrayUtils;

/**
 * Tree node representing a user or user group model.
 */

public class UserTreeNode extends ModelTreeNode {
    /**
     * Version id for serializable classes.
     */
    private static final long serialVersionUID = 1L;

    private CsModelHandle modelHandle = null;
    /**
     * Holds whatever modelHandle was before the most recent setMH. Because each constructor calls
     * setMH once while modelHandle is still null, this is null right after construction.
     */
    private CsModelHandle previousModelHandle = null;

    UserTreeNode(UsersTreeModel mappedTreeModel, final Model model, Object nameAtModelTypeID,
            final AttributeColumnMap attrColumnMap) {
        super(mappedTreeModel, nameAtModelTypeID, attrColumnMap);
        updateModelData(model);
        setMH(model.getMH());
    }

    UserTreeNode(UsersTreeModel mappedTreeModel, Object id, final AttributeColumnMap attrColumnMap) {
        super(mappedTreeModel, id, attrColumnMap);
        setMH(CsModelHandle.NULL_MODEL_HANDLE);
    }

    /**
     * Constructs and initializes a new instance.
     * 
     * @param node -
     *            The node to clone.
     */
    UserTreeNode(UserTreeNode node) {
        super(node);

        // Only the current handle is copied, so a clone's getPreviousMH returns null until setMH
        // is called on it.
        userObject = node.userObject;
        modelHandle = node.modelHandle;
    }

    public CsModelHandle getPreviousMH() {
        return previousModelHandle;
    }

    public CsModelHandle getMH() {
        return modelHandle;
    }

    /**
     * Set the Model Handle for this tree node. This will need to be set for each node. It links the node to the entry in
     * the database that this points towards.
     * 
     * @param mh
     *            -The Model Handle assigned to this node.
     */
    public void setMH(final CsModelHandle mh) {
        // The old value must be saved before it is overwritten. Setting handle A and then B leaves
        // previous A and current B. Setting the same handle twice makes previous equal current.
        previousModelHandle = modelHandle;
        modelHandle = mh;
    }

    /**
     * Clone this object.
     */
    public Object clone() {
        return (new UserTreeNode(this));
    }

    public String toString() {
        Object value = getValueByAttrID(AttributeID.MODEL_NAME);

        // A node without a model name renders as an empty label instead of the text "null".
        return (value != null ? value.toString() : "");
    }

    private void indent(int indentCount, StringBuffer sb) {
        for (int i = 0; i < indentCount; i++) {
            sb.append("    ");
        }
    }

    private void dumpAttr(String n, Object v, int indentCount, StringBuffer sb) {
        indent(indentCount + 1, sb);
        sb.append(n);
        sb.append(':');
        sb.append(' ');
        sb.append(ArrayUtils.toString(v));
        sb.append('\n');
    }

    public String generateDebugLine(int indentCount) {
        StringBuffer sb = new StringBuffer(500);
        indent(indentCount, sb);

        // A node with no parent counts as the top level. Only its model name is written, and both
        // the labelled line and the attribute dump are skipped.
        boolean topLevel = false;
        boolean isGroup = false;
        String name = null;
        Integer mtype = (Integer) getValueByAttrID(AttributeID.MTYPE_HANDLE);

        // name stays null in this branch, which is what keeps the labelled line below from being
        // written for the top-level node.
        if (getParent() == null) {
            topLevel = true;
            sb.append(getValueByAttrID(AttributeID.MODEL_NAME));
            sb.append('\n');
        } else if (mtype != null && mtype.intValue() == 402653184) {
            isGroup = true;
            name = "Group";
        } else if (mtype != null && mtype.intValue() == 335544320) {
            name = "User";
        } else {
            name = "Unknown";
        }

        if (name != null) {
            sb.append(name);
            sb.append(" ( ");
            sb.append(getValueByAttrID(AttributeID.MODEL_NAME));
            sb.append(" )\n");
        }

        if (!topLevel) {
            dumpAttr("MH", getMH(), indentCount, sb);

            // Group nodes leave out the group-name, super-user and admin-user columns. The model
            // name, type name and one further attribute ID are skipped for every node. Every other
            // column is printed under its Attribute.toString label.
            for (int i = 0; i < attrColumnMap.size(); i++) {
                AttributeColumn column = attrColumnMap.get(i);
                int attrID = column.getAttrID();
                String n = null;

                if (attrID == AttributeID.USERGROUP_NAME_PSEUDOATTR)
                    n = (!isGroup ? "Group Name" : null);
                else if (attrID == AttributeID.IS_SUPER_USER)
                    n = (!isGroup ? "Is Super User" : null);
                else if (attrID == AttributeID.IS_LS_ADMIN_USER)
                    n = (!isGroup ? "Is Admin User" : null);
                else {
                    // The model name is already printed above; these
                    // attributes are skipped as well.

                    if (attrID == AttributeID.MODEL_NAME || attrID == AttributeID.MTYPE_NAME
                            || attrID == 76203)
                        n = null;
                    else
                        n = Attribute.toString(attrID);
                }

                if (n != null) {
                    dumpAttr(n, getValueByAttrID(attrID), indentCount, sb);
                }
            }
        }

        // A blank line separates a node from its children. Each child is indented one level
        // deeper, four spaces per level, so the attribute lines of a child of a depth-1 node start
        // with twelve spaces.
        if (getChildCount() > 0) {
            sb.append('\n');
        }

        for (int i = 0; i < getChildCount(); i++) {
            sb.append(((AttributeTreeNode) getChildAt(i)).generateDebugLine(indentCount + 1));
        }

        return (sb.toString());
    }

    public void dispose() {
        super.dispose();
    }
}
