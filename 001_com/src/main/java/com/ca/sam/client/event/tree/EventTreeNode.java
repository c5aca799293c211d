/*
 * Node of the event tree whose kind comes from the Integer stored under MTYPE_HANDLE. The
 * constants name the four kinds, and getType returns -1 for a node without an Integer there.
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;

/**
 * Node of the event tree: a folder, a connector, a policy or an external policy.
 */
public class EventTreeNode extends ModelTreeNode {

	/**
	 * Stored by the tree model under MTYPE_HANDLE and compared by the tree actions.
	 */
	public static final int FOLDER = 0;
	public static final int CONNECTOR = 1;
	public static final int POLICY = 2;
	public static final int EXPOLICY = 3;

	public EventTreeNode(MappedTreeModel mappedTreeModel,
                         Object identifier,
                         AttributeColumnMap attrColumnMap) {
		super(mappedTreeModel, identifier, attrColumnMap);
	}

    public int getType() {
		Object nodeType = getValueByAttrID(AttributeID.MTYPE_HANDLE);

		// Any non-Integer value, including null, gives -1, which matches no kind constant.
		if ((nodeType != null) && nodeType instanceof Integer) {
            Integer nType = (Integer) nodeType;
            return nType.intValue();
        }
		return -1;
	}									

    @Override
	public CsModelHandle getMH() {
		// Event tree nodes have no underlying model object
		return null;
	}
	
    @Override
	public void dispose() {											  
		super.dispose();
	}											 
}
