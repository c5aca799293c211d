package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.ObjList;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree node that also holds one row of attribute values. The values are kept by column position
 * (getAt, setAt, ...) and reached by attribute ID through the node's AttributeColumnMap, which all
 * nodes of one MappedTreeModel share. The user object identifies the node's object (for example a
 * model handle); getTreePath gives the node's unique path from the root.
 */
public interface AttributeTreeNode extends MutableTreeNode
{
    public Object getUserObject();

    public Object getValueByAttrID(int attrID);

    public void setValueByAttrID(Object value, int attrID);

    public AttributeColumnMap getAttrColumnMap();

    public TreePath getTreePath();

    public boolean getVisible();

    public void setVisible(boolean visible);

    public boolean isNodeAncestor(AttributeTreeNode anotherNode);

    /**
     * The text shown for the node in a tree.
     */
    public String getName();

    public String generateDebugLine(int indentCount);

    /**
     * True if the node shows the count of its children.
     */
    public boolean countAnnotationEnabled();

    /**
     * Releases the node's children and parent.
     */
    public void dispose();

    public Object clone();

    // The row of values, by column position.

    public int size();

    public void clear();

    public Object getAt(int index);

    public void setAt(int index, Object value);

    public void append(Object value);

    public boolean addAll(ObjList other);

    public Object removeAt(int index);

    public void setSafeMode(boolean safe);
}
