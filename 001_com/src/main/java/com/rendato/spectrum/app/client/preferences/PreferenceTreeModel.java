/*
 * Tree-table model for the preference editor that keeps each node's locked-at and locked-by
 * attributes in step with its lock check box. When editing is enabled, the lock column is the only
 * editable one. A lock change arrives either from the table through the ObjRowList override or
 * directly through the PreferenceTreeNode overload, and both run the same internal handler. On a
 * leaf, the handler records or clears this model's preference level and lock owner. On a branch,
 * it pushes the new state down to each child not shown as disabled-selected, recursing through the
 * subtree.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.preferences.PreferenceLevel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DefaultAttributeTreeTableNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.ObjRowList;

/**
 * Represents a TreeTable model for the preference editor.
 */
class PreferenceTreeModel extends MappedTreeModel {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed in the same Integer form that nodes hold in their locked-at attribute, so a selected
     * leaf receives this exact object.
     */
    private Integer preferenceLevel;
    private String lockOwner;

    PreferenceTreeModel(AttributeTreeNode root, boolean editable, PreferenceLevel preferenceLevel, String lockOwner) {
        super(root, true);

        this.preferenceLevel = new Integer(preferenceLevel.value());
        this.lockOwner = lockOwner;

        if (editable) {
            // When editable, the lock attribute is the only ID registered here as editable.
            setEditableAttrIDs(new int[] {PreferenceTreeNode.LOCKED_ATTR_ID});
        }

        setAttributeColumnMap(root.getAttrColumnMap());
    }

    public void setAttrValue(Object newValue, PreferenceTreeNode ptn, int attrID) {
        ptn.setValueByAttrID(newValue, attrID);
        // The value is stored on the node before the side effects run, so a branch's own lock cell
        // holds the new state before its children are updated.
        setAttrValueInt(newValue, ptn, attrID);
    }

    private void setAttrValueInt(Object newValue, PreferenceTreeNode ptn, int attrID) {
        if (attrID == PreferenceTreeNode.LOCKED_ATTR_ID) {
            JTristateCheckBox.State lockState = (JTristateCheckBox.State) newValue;

            //  If this is a leaf, update the lock-owner attributes.
            if (ptn.getChildCount() == 0) {
                // Any state other than NOT_SELECTED or SELECTED leaves the leaf's lock owner
                // attributes as they were.
                if (lockState == JTristateCheckBox.NOT_SELECTED) {
                    ptn.setValueByAttrID(new Integer(PreferenceLevel.UNDEFINED.value()), PreferenceTreeNode.LOCKED_AT_ATTR_ID);
                    ptn.setValueByAttrID("", PreferenceTreeNode.LOCKED_BY_ATTR_ID);
                } else if (lockState == JTristateCheckBox.SELECTED) {
                    ptn.setValueByAttrID(preferenceLevel, PreferenceTreeNode.LOCKED_AT_ATTR_ID);
                    ptn.setValueByAttrID(lockOwner, PreferenceTreeNode.LOCKED_BY_ATTR_ID);
                }
            } else {
                //  Mark all children
                setChildrenSelected(ptn, lockState);
            }
        }
    }

    @Override
    public void setAttrValue(Object newValue, ObjRowList orl, int attrID) {
        super.setAttrValue(newValue, orl, attrID);
        DefaultAttributeTreeTableNode node = (DefaultAttributeTreeTableNode)orl;
        PreferenceTreeNode ptn = (PreferenceTreeNode) node.getDataNode();
        setAttrValueInt(newValue, ptn, attrID);
    }

    private void setChildrenSelected(PreferenceTreeNode node, JTristateCheckBox.State lockState) {

        for (int i = 0; i < node.getChildCount(); i++) {
            PreferenceTreeNode child = (PreferenceTreeNode) node.getChildAt(i);
            //  Skip child nodes that are marked disabled - selected.  This indicates
            //  that there is a modification of this preference by a higher level.
            JTristateCheckBox.State prevState = (JTristateCheckBox.State) child.getValueByAttrID(PreferenceTreeNode.LOCKED_ATTR_ID);
            if (prevState != JTristateCheckBox.DISABLED_SELECTED) {
                // This goes through the public overload, so a child branch recurses further and a
                // child leaf gets its owner attributes. For example, locking a group with leaves A
                // (not selected) and B (disabled-selected) changes only A.
                setAttrValue(lockState, child, PreferenceTreeNode.LOCKED_ATTR_ID);
            }
        }
    }
}
