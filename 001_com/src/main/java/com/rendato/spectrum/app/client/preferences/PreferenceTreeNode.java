/*
 * Tree node for the preference editor that carries either one preference or, as a group, just a
 * label. A preference node holds a sub-application name, tag, type, value and localized
 * description. Every node also holds three table attributes: the displayed name, the lock check
 * box state, and who locked it at which preference level. Both public constructors delegate to one
 * private constructor, which resolves resource keys for the label and description and fills in
 * defaults for missing lock data. Cloning copies the whole subtree node by node.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.preferences.PreferenceLevel;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.util.resource.ResourceManager;

/**
 * Represents a node in the preference editor tree table.
 */
class PreferenceTreeNode extends DefaultMutableAttributeTreeNode {

    private static final long serialVersionUID = 1L;

    /**
     * These are the attribute IDs under which the lock state, lock owner and lock level are
     * stored; PreferenceTreeModel reads and writes the same three constants.
     */
    public static final int LOCKED_ATTR_ID = 75628660;
    public static final int LOCKED_BY_ATTR_ID = 75628672;
    public static final int LOCKED_AT_ATTR_ID = 75628673;

    private String subAppName;
    private String prefTag;
    private String desc;
    private String type;
    private Object value;

    /**
     * Constructor. Used to created a branch label (group node).
     */
    PreferenceTreeNode(String groupLabel, AttributeColumnMap attrColMap) {
        // A group passes a null sub-application name, so Java string concatenation makes its user
        // object and default description key begin with the text "null". The group label serves as
        // both tag and label key.
        this(null, groupLabel, groupLabel, null,
             attrColMap, null, null, JTristateCheckBox.NOT_SELECTED, null, null, true);
    }

    /**
     * Constructor. Used to created a data node (leaf node).
     */
    PreferenceTreeNode(String subAppName, String prefTag, String label, String descTag,
                       AttributeColumnMap attrColMap,
                       String type, Object value, JTristateCheckBox.State lockState,
                       String lockedBy, PreferenceLevel lockedAt) {
        this(subAppName, prefTag, label, descTag,
             attrColMap, type, value, lockState, lockedBy, lockedAt, false);
    }

    /**
     * Constructor. Used to created both group and data nodes.
     */
    private PreferenceTreeNode(String subAppName, String prefTag, String label, String desc,
                               AttributeColumnMap attrColMap,
                               String type, Object value, JTristateCheckBox.State lockState,
                               String lockedBy, PreferenceLevel lockedAt, boolean isGroup) {
        super(subAppName + prefTag, attrColMap, isGroup);

        this.subAppName = subAppName;
        this.prefTag = prefTag;
        this.type = type;
        this.value = value;

        // Default resource keys are built from this prefix; for sub-application "viewer" and tag
        // "font", a missing label becomes the key "viewer.font.label".
        String prefix = subAppName + "." + prefTag;
        if (label == null) {
            label = prefix + ".label";
        }
        setValueByAttrID(ResourceManager.getString(label, null), AttributeID.MODEL_NAME);
        setValueByAttrID(lockState, LOCKED_ATTR_ID);
        setValueByAttrID(lockedBy != null ? lockedBy : "", LOCKED_BY_ATTR_ID);
        // The lock level is stored as a boxed Integer of the level's value, with UNDEFINED when
        // none is given, matching what PreferenceTreeModel writes when a lock is cleared.
        if (lockedAt == null) {
            lockedAt = PreferenceLevel.UNDEFINED;
        }
        setValueByAttrID(new Integer(lockedAt.value()), LOCKED_AT_ATTR_ID);

        if (desc == null) {
            desc = prefix + ".desc";
        }
        String descTag = desc;
        desc = ResourceManager.getString(descTag, null);
        // A lookup result that begins with the key itself is treated as having no description and
        // becomes the empty string.
        if (desc.startsWith(descTag)) {
            desc = "";
        }
        this.desc = desc;
    }

    /**
     *  Clone constructor
     */
    protected PreferenceTreeNode(PreferenceTreeNode node) {
        super(node.getUserObject(), node.getAttrColumnMap(), node.getAllowsChildren());
        this.subAppName = node.subAppName;
        this.prefTag = node.prefTag;
        this.desc = node.desc;
        this.type = node.type;
        // Only the reference is copied, so the clone and the source share the same value object.
        this.value = node.value;
        
        setValueByAttrID(node.getValueByAttrID(AttributeID.MODEL_NAME), AttributeID.MODEL_NAME);
        setValueByAttrID(node.getValueByAttrID(LOCKED_ATTR_ID), LOCKED_ATTR_ID);
        setValueByAttrID(node.getValueByAttrID(LOCKED_BY_ATTR_ID), LOCKED_BY_ATTR_ID);
        setValueByAttrID(node.getValueByAttrID(LOCKED_AT_ATTR_ID), LOCKED_AT_ATTR_ID);

        // Children are cloned recursively and inserted at the same indexes, so the copy reproduces
        // the whole subtree structure.
        for (int i = 0; i < node.getChildCount(); i++) {
            PreferenceTreeNode clone = (PreferenceTreeNode) ((PreferenceTreeNode) node.getChildAt(i)).clone();
            this.insert(clone, i);
        }
    }

    @Override
    public Object clone() {
        return new PreferenceTreeNode(this);
    }

    public String getSubAppName() {
        return subAppName;
    }

    public String getPrefTag() {
        return prefTag;
    }

    public String getDescription() {
        return desc;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
    
    /**
     * Returns the String value of the label attribute of this node.
     * @return the label String.
     */
    @Override
    public String toString() {
        // The cast relies on MODEL_NAME holding a String, which both constructors store from a
        // resource lookup or a copy of one.
        return (String) getValueByAttrID(AttributeID.MODEL_NAME);
    }
}
