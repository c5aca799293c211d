package com.rendato.spectrum.app.admin.client.privileges;

import com.rendato.spectrum.app.admin.common.AdminAttrID;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.security.Privilege;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

/**
 * Holds the data for the PrivilegeTreeModel.
 */
public class PrivilegeTreeNode extends DefaultMutableAttributeTreeNode {
    private static final long serialVersionUID = 1L;

    /** Default privilege state */
    private static final JTristateCheckBox.State DEFAULT_SELECTION = JTristateCheckBox.NOT_SELECTED;

    /**
     * Create PrivilegeTreeNode.
     *
     * @param priv The Privilege to create the label for the user object.
     * @param attrColMap The attribute Methods mapping methods to columns.
     */
    public PrivilegeTreeNode(Privilege priv, AttributeColumnMap attrColMap) {
        // Delegating first sets the label, the default NOT_SELECTED state and implies false. The
        // privilege's own values then override them.
        this(priv.getUniqueID(), priv.getLabel(), attrColMap);
        String desc = priv.getDescription();
        if (desc == null) {
            desc = "";
        } else {
            // The description is a resource key. Looked-up text still ending in ".desc" is shown
            // as empty, the same as a null description.
            desc = ResourceManager.getString(desc, null);
            if (desc.endsWith(".desc")) {
                desc = "";
            }
        }

        // description, scope, type, implies children, name
        setValueByAttrID(desc,
            AdminAttrID.PRIV_DESC_PSEUDOATTR);
        setValueByAttrID(priv.getScope(),
            AdminAttrID.PRIV_SCOPE_PSEUDOATTR);
        setValueByAttrID(priv.getType(),
            AdminAttrID.PRIV_TYPE_PSEUDOATTR);
        setValueByAttrID(
            priv.getImpliesChildren(),
            AdminAttrID.PRIV_IMPLIES_PSEUDOATTR);
        setValueByAttrID(priv.getName(),
            AdminAttrID.PRIV_NAME_PSEUDOATTR);
    }

    /**
     * Create PrivilegeTreeNode.
     *
     * @param privName The name of the Privilege to create the label for the user object.
     * @param attrColMap The attribute Methods mapping methods to columns.
     */
    public PrivilegeTreeNode(String privName, AttributeColumnMap attrColMap) {
        // Name and label are the same here, as for the model's root node.
        this(privName, privName, attrColMap);
    }

    /**
     * Primary constructor.
     *
     * @param privName The name of the Privilege to create the label for the user object.
     * @param privLabel The label of the Privilege.
     * @param attrColMap The attribute Methods mapping methods to columns.
     */
    private PrivilegeTreeNode(String privName, String privLabel, AttributeColumnMap attrColMap) {
        // Every node built here allows children, so toString takes its first branch for all of
        // them.
        super(privName, attrColMap, true);
        // label, checked state, checked value, implies children
        setValueByAttrID(privLabel,
            AttributeID.MODEL_NAME);
        setValueByAttrID(DEFAULT_SELECTION,
            AdminAttrID.PRIV_SELECTED_PSEUDOATTR);
        setValueByAttrID(DEFAULT_SELECTION.intValue(),
            AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR);
        setValueByAttrID(
            false,
            AdminAttrID.PRIV_IMPLIES_PSEUDOATTR);
    }

    /**
     * Clone the node.
     *
     * @param node The node to create a copy of.
     */
    protected PrivilegeTreeNode(PrivilegeTreeNode node) {
        super(node.getUserObject(), node.getAttrColumnMap(), node.getAllowsChildren());

        // Copy this node's own Attrs
        for (int attrID : new int[] {AttributeID.MODEL_NAME, AdminAttrID.PRIV_DESC_PSEUDOATTR, AdminAttrID.PRIV_SELECTED_PSEUDOATTR, AdminAttrID.PRIV_NAME_PSEUDOATTR, AdminAttrID.PRIV_SCOPE_PSEUDOATTR, AdminAttrID.PRIV_TYPE_PSEUDOATTR,
            AdminAttrID.PRIV_SELECTEDINT_PSEUDOATTR, AdminAttrID.PRIV_IMPLIES_PSEUDOATTR}) {
            setValueByAttrID(node.getValueByAttrID(attrID), attrID);
        }

        // Copy Children Nodes and their Attrs
        for (int i = 0; i < node.getChildCount(); ++i) {
            PrivilegeTreeNode clone = (PrivilegeTreeNode) ((PrivilegeTreeNode) node
                .getChildAt(i))
                .clone();
            insert(clone, i);
        }
    }

    /**
     * Used to duplicate this object.
     *
     * @return The newly created duplicate of this object.
     */
    @Override
    public Object clone() {
        return new PrivilegeTreeNode(this);
    }

    /**
     * Let it die.
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public String toString() {
        if (allowsChildren)
            return ResourceManager.getString(getAt(
                attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME)).toString(),
                LocaleManager.getApplicationLocale());

        return (parent
            + "->" + ResourceManager.getString(getAt(
            attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME)).toString(),
            LocaleManager.getApplicationLocale()));
    }
}
