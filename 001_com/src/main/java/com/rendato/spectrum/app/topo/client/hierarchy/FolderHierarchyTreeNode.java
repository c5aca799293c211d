package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.AlarmGroupTreeNode;
import com.rendato.spectrum.app.alarm.client.group.LightWeightAlarmTableModel;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.global.CsUniqueID;

import javax.swing.Icon;

/**
 * Maybe the most basic CS:U model tree folder node class.
 * Folders are the basic holder for the model hierarchy 
 */
public class FolderHierarchyTreeNode extends AbstractAlarmGroupTreeNode {

    private static final long serialVersionUID = 1L;

    protected transient Icon icon;
    
    private int treePosition;

    private boolean expandByDefault;

    
    /**
     * This is the user object type for folders.
     */
    public static Class getUserObjectClass() {
	return CsUniqueID.class;
    }

    /**
     * The id is parsed as a CsUniqueID first, then as a numeric model handle. Long.decode also
     * accepts "0x"/"#" hex and leading-zero octal. Returns null when both parses fail.
     */
    public static Object generateUserObject(String id) {
	try {
	    return new CsUniqueID(id);
	}
	catch (Throwable e) {
	    // support mis-entered handles
	    try {
		return new CsModelHandle(Long.decode(id).longValue());
	    }
	    catch (Throwable ex) {
		ex.printStackTrace();
		return null;
	    }
	}
    }

    public static Object generateUserObject() {
	return new CsUniqueID();
    }

    public FolderHierarchyTreeNode(String name, Object userObj, AttributeColumnMap attrColMap, MappedTreeModel mappedTreeModel) {
	// A null user object gets a fresh CsUniqueID, so every folder gets its own identity.
	super(userObj != null ? userObj : FolderHierarchyTreeNode.generateUserObject(),
	      null, attrColMap, mappedTreeModel);

	// put the icon in the tree node, but it really should be
	// added to the (attribute) model as well...
	setAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME), name);
	setAt(attrColumnMap.getColumnIndex(AttributeID.SECURITY_STRING), ""); // put empty string in class name so that filter can determine that it hasn't been filtered out
	setIcon(HierarchyTreeModel.FOLDER_ICON);
    }

    protected FolderHierarchyTreeNode(FolderHierarchyTreeNode node) {
	super(node);
	// The icon is copied explicitly alongside super(node).
	icon = node.icon;
    }

    public Object clone() {
	return new FolderHierarchyTreeNode(this);
    }

    public Icon getIcon() {
	return icon;
    }

    public void setIcon(Icon icon) {
	this.icon = icon;
    }

    public int getTreePosition() {
	return treePosition;
    }

    public void setTreePosition(int position) {
	treePosition = position;
    }

    public boolean getExpandByDefault() {
	return expandByDefault;
    }

    public void setExpandByDefault(boolean expand) {
	expandByDefault = expand;
    }

    /**
     * A way to render this node as text for debugging purposes. This allows us to see column values in the debugger since calling toString()
     * on the object displays the name instead.
     */
    public String generateDebugLine(int indentCount) {
	final StringBuffer sb = new StringBuffer(100);
	for (int i = 0; i < indentCount; i++) {
	    sb.append("    ");
	}
	String className = this.getClass().getName();
	final int dot = className.lastIndexOf('.');
	if (dot >= 0) {
	    className = className.substring(dot + 1);
	}
	// This is the same column that getName reads.
	final Object name = this.getValueByAttrID(AttributeID.MODEL_NAME);
	sb.append(className + ": " + name + " ( " + this.getUserObject() + " )\n");
	for (int i = 0; i < this.getChildCount(); i++) {
	    sb.append(((AttributeTreeNode) this.getChildAt(i)).generateDebugLine(indentCount + 1));
	}
	return sb.toString();
    }

    public String toString() {
	return getName();
    }

    public String getName() {
	return (String) getAt(attrColumnMap.getColumnIndex(AttributeID.MODEL_NAME));
    }

    
    public boolean countAnnotationEnabled() {
        return true; 
    }
    
    
    /**
     * Creates or releases this folder's lightweight alarm table model when
     * visibility changes, then takes over the parent's status values.
     */
	public void setVisible(boolean visible) {
		// The alarm model is created or released only on an actual change. The status copy below
		// runs on every call.
		if (getVisible() != visible) {
			if (visible) {
				// If folder does not already have a model
				// and the parent does, then create one
				// corresponding to the subset of alarms that
				// this folder shows
				LightWeightAlarmTableModel myTable =
					(LightWeightAlarmTableModel)getAlarmTableModel();
				if ((myTable == null) &&
						(this.getParent() instanceof AlarmGroupTreeNode)) {
					// The parent is made visible first so it has an alarm table model for this
					// folder to derive from.
					if (!((AlarmGroupTreeNode)parent).getVisible()) {
						((AlarmGroupTreeNode)parent).setVisible(true);
					}
					ClientAlarmTableModel clientATM = null;
					AttributeTableModel parentATM = 
						((AlarmGroupTreeNode)parent).getAlarmTableModel();
					if (parentATM instanceof ClientAlarmTableModel) {
						clientATM = (ClientAlarmTableModel)parentATM;
					} else if (parentATM instanceof SourceTableModel) {
						// A SourceTableModel is unwrapped to its underlying model, which must be a
						// ClientAlarmTableModel.
						clientATM =
							(ClientAlarmTableModel)
							((SourceTableModel)parentATM).getSourceTableModel();
					}
					if (clientATM !=null) {
						myTable = new LightWeightAlarmTableModel(clientATM);
						setAlarmTableModel(myTable);
					}
				} else if (myTable != null) {
					// if the table already exists, make sure its cleared first
					myTable.clear();
				} // else if myTable == null && parent not a AlarmGroupTreeNode -- so never set alarm table model here
			} else {
				LightWeightAlarmTableModel remTable =
					(LightWeightAlarmTableModel)getAlarmTableModel();
				// The model is detached before disposal, so the node never refers to a disposed
				// model.
				setAlarmTableModel(null);
				if (remTable != null) {
					remTable.dispose();
				}
			}
		}
	super.setVisible(visible);
    // Status is mirrored from an AlarmGroupTreeNode parent whether or not visibility changed.
    if (this.getParent() instanceof AlarmGroupTreeNode) {
        AlarmGroupTreeNode parent = (AlarmGroupTreeNode)this.getParent();
        this.webStatus = parent.getWebStatus();
        this.domainStatus = parent.getDomainStatus();
    }
    }


}
