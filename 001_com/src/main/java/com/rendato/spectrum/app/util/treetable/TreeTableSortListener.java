package com.rendato.spectrum.app.util.treetable;

import javax.swing.tree.TreePath;

/**
 * Told before and after a tree table re-sorts its rows, so a view can keep its selection.
 */
public interface TreeTableSortListener
{
    /**
     * @param treePath the path whose subtree is sorted, null for the whole tree.
     */
    public void sortOfTreeTableModelStarting(TreeTableModel source, TreePath treePath);

    public void sortOfTreeTableModelFinished(TreeTableModel source, TreePath treePath);
}
