package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.AlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.LightWeightAlarmTableModel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.common.repository.ModelErrorListener;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

/**
 * The <code>ModelHierarchyTreeNode</code> class is used for representing model nodes in a model
 * hierarchy tree.
 */
public class ModelHierarchyTreeNode extends AbstractAlarmGroupTreeNode implements ModelErrorListener {

    private static final long serialVersionUID = 1L;

    /**
     * Resolved once when the class loads, with the application locale of that moment.
     */
    private static String OF_TYPE = ResourceManager
            .getString(ModelHierarchyTreeNode.class.getName() + ".OF_TYPE", LocaleManager.getApplicationLocale());

    /**
     * Status value written by modelErrorChanged.
     */
    private static final Integer DESTROYED = new Integer(4);

    public ModelHierarchyTreeNode(Object id, AttributeColumnMap attrColMap, MappedTreeModel mappedTreeModel) {
        super(id, null, attrColMap, mappedTreeModel);
    }

    public ModelHierarchyTreeNode(CsModelHandle mh, AttributeColumnMap attrColMap, MappedTreeModel mappedTreeModel) {
        super(mh, null, attrColMap, mappedTreeModel);
    }

    public ModelHierarchyTreeNode(Model model, AttributeColumnMap attrColMap, MappedTreeModel mappedTreeModel) {
        super(model.getRowIdentifier(), null, attrColMap, mappedTreeModel);
    }

    /**
     * Creates a new <code>ModelHierarchyTreeNode</code> which has the same contents as the given
     * one.
     *
     * @param node the original node
     */
    protected ModelHierarchyTreeNode(ModelHierarchyTreeNode node) {
        // The status fields are copied here so a clone keeps them.
        super(node);
        this.webStatus = node.webStatus;
        this.domainStatus = node.domainStatus;
    }

    /**
     * Creates a copy of this <code>ModelHierarchyTreeNode</code>.
     *
     * @return a clone of this <code>ModelHierarchyTreeNode</code>
     */
    @Override
    public Object clone() {
        return new ModelHierarchyTreeNode(this);
    }

    /**
     * Returns a string used for debugging, this method should be used internally only
     *
     * @param indentCount the indentation count used for formatting.
     */
    @Override
    public String generateDebugLine(int indentCount) {
        StringBuffer sb = new StringBuffer(100);
        for(int i = 0; i < indentCount; i++) sb.append("    ");
        String className = getClass().getName();
        int dot = className.lastIndexOf('.');
        if(dot >= 0) {
            className = className.substring(dot + 1);
        }
        Object name = getValueByAttrID(AttributeID.MODEL_NAME);
        String type = getTypeName((Integer) getValueByAttrID(AttributeID.MODEL_CLASS));
        sb.append(className + ": " + name + " " + OF_TYPE + " " + type + " ( " + getUserObject() + " )\n");
        for(int i = 0; i < getChildCount(); i++) {
            sb.append(((AttributeTreeNode) getChildAt(i)).generateDebugLine(indentCount + 1));
        }
        return sb.toString();
    }

    /**
     * Returns the node string in the tree view
     *
     * @return the display text for this node
     */
    @Override
    public String toString() {
        // The value of this attribute is used as the model name, and the one below as the type
        // key.
        String modelName = (String) getValueByAttrID(AttributeID.MODEL_NAME);
        Integer modelClass = (Integer) getValueByAttrID(AttributeID.MODEL_CLASS);

        String strClassName = getTypeName(modelClass);

        // A null or empty name is replaced by the localized "Unnamed" text followed by the model
        // handle in parentheses.
        if(modelName == null || modelName.length() == 0) {
            modelName = ResourceManager.getString(TabRenderContext.class.getName() + ".Unnamed", null);
            modelName = modelName + " (" + getMH() + ")";
        }

        String retStr = ResourceManager.formatString(TabRenderContext.class.getName() + ".ModelOfType",
                                                     new Object[]{modelName, strClassName}, null);

        return retStr;
    }

    /**
     * Gives an empty string when the node has no type value or the repository knows no type for
     * it. The "unknown" text is used only when the type name lookup yields null.
     */
    private String getTypeName(Integer iClass) {
        Integer modelClass = (Integer) getValueByAttrID(AttributeID.MODEL_CLASS);

        String strClassName = "";
        if(null != modelClass) {
            TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
            USMType usmType = typeRepo.getType(modelClass.intValue());
            if(null != usmType) {
                strClassName = ResourceManager.getString(usmType.getI18nKeySSAName());
            }
        }
        if(null == strClassName) {
            strClassName = ResourceManager.getString("com.ca.sam.common.unknown");
        }
        return strClassName;
    }

    /**
     * Sets the visibility property of this property group node and it's child property group nodes.
     *
     * @param visible <code>true</code> to make this node visible
     */
    @Override
    public void setVisible(boolean visible) {
        // The alarm table model is created or removed only when the visibility actually changes.
        // Showing the node also makes the parent visible.
        if(getVisible() != visible) {
            // if the visibility is changing, create/remove the alarm table model for this node
            // based on the parent's alarm table model
            if(visible == true) {
                LightWeightAlarmTableModel myTable = (LightWeightAlarmTableModel) getAlarmTableModel();
                if(myTable == null) {
                    if(((AlarmGroupTreeNode) parent).getVisible() == false) {
                        // make sure the parent is visible as well
                        ((AlarmGroupTreeNode) parent).setVisible(true);
                    }

                    // Read once the parent is visible, so a parent shown just now has its table.
                    AttributeTableModel parentATM = ((AlarmGroupTreeNode) parent).getAlarmTableModel();
                    ClientAlarmTableModel clientATM = null;
                    // The parent's model may wrap a ClientAlarmTableModel in a SourceTableModel.
                    // If it is neither, no table is created.
                    if(parentATM instanceof SourceTableModel) {
                        clientATM = (ClientAlarmTableModel) ((SourceTableModel) parentATM).getSourceTableModel();
                    } else if(parentATM instanceof ClientAlarmTableModel) {
                        clientATM = (ClientAlarmTableModel) parentATM;
                    }

                    if(clientATM != null) {
                        myTable = new LightWeightAlarmTableModel(clientATM);
                        setAlarmTableModel(myTable);
                    }
                } else {
                    // A node that is still hidden but already has a table gets it cleared instead
                    // of replaced.
                    myTable.clear();
                }

            } else {
                // The table is detached before it is disposed.
                LightWeightAlarmTableModel remTable = (LightWeightAlarmTableModel) getAlarmTableModel();
                setAlarmTableModel(null);
                if(remTable != null) {
                    remTable.dispose();
                }
            }
        }

        super.setVisible(visible);

        // Status is copied from the parent on every call, even when the visibility did not change.
        if(getParent() instanceof AlarmGroupTreeNode) {
            AlarmGroupTreeNode agtnParent = (AlarmGroupTreeNode) getParent();
            webStatus = agtnParent.getWebStatus();
            domainStatus = agtnParent.getDomainStatus();
        }

    }

    /****************************************************************/
    /*** ModelErrorListener Interface implementation - start      ***/

    /**
     * method implementation for ModelErrorListener interface, marks the node's status attribute
     * as destroyed when the model is destroyed
     *
     * @param mh        The ModelHandle of the model whose error state has changed
     * @param prevError The previous error state of the model
     * @param newError  The new error state of the model
     */
    @Override
    public void modelErrorChanged(CsModelHandle mh, int prevError, int newError) {
        // Only a new error state of 1 is acted on. Other changes, including a return from it,
        // leave the status attribute as it is.
        if(newError == 1) {
            setValueByAttrID(DESTROYED, AttributeID.MODEL_STATE);
            // Listeners are notified only when the node belongs to a mapped tree model.
            if(mappedTreeModel != null) {
                mappedTreeModel.fireTreeNodeUpdate(this, AttributeID.MODEL_STATE);
            }
        }
    }

    /*** ModelErrorListener Interface implementation - finish     ***/
    /****************************************************************/

    /**
     * This is called to determine if the count annoation should be drawn.
     *
     * @return true if the count annoation should be drawn.
     */
    @Override
    public boolean countAnnotationEnabled() {
        return true;
    }
}
