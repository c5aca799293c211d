package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;

/**
 * Node representing a user Collection, built from its name and security string.
 */
public class CollectionTreeNode extends FolderHierarchyTreeNode
{
	private static final long serialVersionUID = 1L;
	
	public CollectionTreeNode(CustomCollection c, AttributeColumnMap attrColMap, MappedTreeModel mappedTreeModel)
	{
		// The collection name is passed as both of the first two arguments.
		super(c.getName(), c.getName(), attrColMap, mappedTreeModel);
		setIcon(HierarchyTreeModel.COLLECTION_ICON);
        // The security string goes in the column for 65545.
        setAt(attrColumnMap.getColumnIndex(AttributeID.SECURITY_STRING), c.getSecurityString());
        
        // Used for icon / node customizing (like remove from, paste into).
        setAt(attrColumnMap.getColumnIndex(AttributeID.MTYPE_HANDLE), AttributeUtils.getInteger(CustomCollection.GLOBAL_COLLECTION_MTYPE, true));
	}
	
	// Need clone() and copy constructor to properly support node cloning.
	protected CollectionTreeNode(CollectionTreeNode node) {
		super(node);
	}
	
	/**
	 * The copy constructor keeps the clone a CollectionTreeNode.
	 */
	public Object clone() {
		return new CollectionTreeNode(this);
	}
}
