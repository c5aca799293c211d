package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.table.AttributeTableModel;

import javax.swing.tree.TreePath;

/**
 * A tree table whose rows are read by attribute ID like an attribute table.
 */
public interface AttributeTreeTableModel extends TreeTableModel, AttributeTableModel
{
    /**
     * The tree-table row of the data node at the end of the path, shown or not; null when the
     * path is not in the tree.
     */
    public TreeTableNode getTreeTableNodeForPath(TreePath path);

    /**
     * The number of child rows the parent row shows.
     */
    public int getChildCount(TreeTableNode parent);

    public TreeTableNode getChild(TreeTableNode parent, int index);
}
