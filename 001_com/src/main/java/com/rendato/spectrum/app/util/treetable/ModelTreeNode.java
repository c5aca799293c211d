package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.PathHashNode;

import javax.swing.tree.TreeNode;

/**
 * A tree node that stores one row of attribute data and implements the
 * PathHashNode interface.
 */
public class ModelTreeNode extends DefaultMutableAttributeTreeNode implements PathHashNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Reference to the model that uses this node. A node may get modified and
	 * have to notify the model. This reference is transient.
	 */
	protected transient MappedTreeModel mappedTreeModel;

	/**
	 * Hash derived from the node's path.
	 */
	protected long pathHash;

	public ModelTreeNode(MappedTreeModel a_mdl, Model a_model, AttributeColumnMap a_attrColumnMap) {
		// The node's user object is the model's row identifier, and the row's values are then
		// copied in.
		this(a_mdl, a_model.getRowIdentifier(), a_attrColumnMap);
		updateModelData(a_model);
	}

	public ModelTreeNode(MappedTreeModel a_mdl, Object a_objRowIdentifier, AttributeColumnMap a_attrColumnMap) {
		super(a_objRowIdentifier, a_attrColumnMap);
		mappedTreeModel = a_mdl;
	}

	/**
	 * Clone constructor. The new node reuses the model reference of the
	 * prototype node.
	 * @param n prototype node for the new instance
	 */
	protected ModelTreeNode(ModelTreeNode n) {
		super(n);
		mappedTreeModel = n.mappedTreeModel;
	}

	/**
	 * Convenience method -- casts the return from getUserObject to a CsModelHandle.  If the userObject is not a MH, return null.
	 *
	 * @return the management handle -- may be null
	 */
	public CsModelHandle getMH() {

		CsModelHandle mh = null;
		if (getUserObject() instanceof CsModelHandle) {
			mh = (CsModelHandle)getUserObject();
		}
		return mh;
	}

	/**
	 * Return the hash for this node that is derived from its path.
	 *
	 * @return the path hash
	 */
	public long getPathHash() {
		return pathHash;
	}

	public void setPathHash(long pathHash) {
		this.pathHash = pathHash;
	}

	/**
	 * Update this node to have the given attribute values. If the given model
	 * is non-null, the values of every column in this node's column map are
	 * taken from it; null values are skipped.
	 *
	 * @param  a_model  Model to update from.
	 */
	public void updateModelData(Model a_model) {

		if (a_model != null) {
			for (int i = 0; i < attrColumnMap.size(); i++) {
				AttributeColumn a_column = attrColumnMap.get(i);
				int columnIndex = a_column.getColumnIndex();
				Object value = a_model.getAt(columnIndex);
				// Null values are skipped, so an existing cell value is kept rather than cleared.
				if (value != null) {
					setAt(columnIndex, value);
				}
			}
		}
	}

	/**
	 * Update the given attributes in this node using the given model.
	 *
	 * @param  a_model    Model to update from.
	 * @param  a_attrIDs  IDs of attributes to set in this node.
	 */
	public void updateModelData(Model a_model, int[] a_attrIDs) {

		if (a_model != null && a_attrIDs != null) {
			for (int i = 0; i < a_attrIDs.length; i++) {
				int index = attrColumnMap.getColumnIndex(a_attrIDs[i]);
				// The value is read at the column of the ID; IDs
				// with no column in the map are skipped.
				Object value = index >= 0 ? a_model.getAt(index) : null;
				if (index >= 0 && value != null) {
					setAt(index, value);
				}
			}
		}
	}

	/**
	 * Called when an attribute of the model changes.
	 *
	 * @param a_csModelHandle management handle for the model being notified
	 * @param a_attrID attribute ID of the new value
	 * @param a_oldValue old value
	 * @param a_newValue the given attribute's new value
	 */
	public void attributeChanged(CsModelHandle a_csModelHandle, int a_attrID, Object a_oldValue, Object a_newValue) {

		// The value is stored before any event fires, so listeners read the new value.
		setValueByAttrID(a_newValue, a_attrID);

		if (mappedTreeModel != null) {
			// Both branches end in the same treeNodesChanged event; the four-argument overload
			// does not pass the old and new values on.
			if (a_attrID == AttributeID.OFFLINE) {
				mappedTreeModel.fireTreeNodeUpdate(this, a_attrID, a_oldValue, a_newValue);
			} else {
				mappedTreeModel.fireTreeNodeUpdate(this, a_attrID);
			}
		}
	}

	/**
	 * Tells whether this node displays the given attribute.
	 *
	 * @param a_csModelHandle handle of the model
	 * @param a_attrID attribute id
	 * @return true if the attribute is in this node's column map
	 */
	public boolean areYouInterested(CsModelHandle a_csModelHandle, Integer a_attrID) {
		return attrColumnMap.getColumnIndex(a_attrID.intValue()) >= 0;
	}

	@Override
	public void dispose() {
		// Dropping the model reference first means later attribute changes on a disposed node fire
		// no events.
		mappedTreeModel = null;
		super.dispose();
	}

	/**
	 * Return the handle this node represents. If the node object is not a CsModelHandle, return null.
	 */
	@Override
	public CsModelHandle getModelHandle() {
		return getMH();
	}

	/**
	 * Return the node's parent, If it implements PathHashNode, null otherwise.
	 */
	@Override
	public PathHashNode getParentNode() {
		TreeNode parentNode = getParent();
		// Returns null for the root and for a parent outside the PathHashNode chain.
		return parentNode instanceof PathHashNode ? (PathHashNode)getParent() : null;
	}
}
