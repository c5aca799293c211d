package com.rendato.spectrum.app.util.treetable;

import java.util.Enumeration;

import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * A table model whose rows are the shown nodes of a tree: the nodes of a MappedTreeModel whose
 * ancestors are all expanded. Paths are the data nodes' TreePaths; the JTree-like methods expand,
 * collapse and locate them among the rows.
 */
public interface TreeTableModel extends TableModel
{
    public MappedTreeModel getMappedTreeModel();

    public TreeTableNode getRootTreeTableNode();

    public TreeTableNode getNodeForRowIndex(int rowIndex);

    /**
     * The root data node of the tree.
     */
    public Object getRoot();

    public boolean isLeaf(Object node);

    public boolean isRootVisible();

    public void setRootVisible(boolean rootVisible);

    public Enumeration getExpandedDescendants(TreePath parent);

    public boolean hasBeenExpanded(TreePath path);

    public boolean isExpanded(TreePath path);

    public boolean isExpanded(int row);

    public boolean isCollapsed(TreePath path);

    public boolean isCollapsed(int row);

    /**
     * Expands the path and its ancestors, and returns the rows of the children that it shows (null
     * when the path is not in the tree).
     */
    public int[] expandPath(TreePath path);

    public void expandRow(int row);

    public void collapsePath(TreePath path);

    public void collapseRow(int row);

    public TreePath getPathForRow(int row);

    public int getRowForPath(TreePath path);

    /**
     * Expands the ancestors of the path so that its row is shown.
     */
    public void makeVisible(TreePath path);

    public boolean isVisible(TreePath path);
}
