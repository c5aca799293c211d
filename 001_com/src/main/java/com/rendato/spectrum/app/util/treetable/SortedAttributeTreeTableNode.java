package com.rendato.spectrum.app.util.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tree-table row whose child rows are shown sorted and filtered. sortChildren sets the shown
 * children from the full child list; until then, and after children are inserted or removed, all
 * children are shown in their data order. The model sorts again after every change.
 */
public class SortedAttributeTreeTableNode extends DefaultAttributeTreeTableNode
{
    /**
     * Decides whether a child row is shown.
     */
    public interface RowFilter
    {
        public boolean accept(SortedAttributeTreeTableNode node);
    }

    /**
     * The children shown, in order; null when all children are shown in data order.
     */
    private List shownChildren = null;

    public SortedAttributeTreeTableNode(TreeTableNode parent, AttributeTreeNode dataNode)
    {
        super(parent, dataNode);
    }

    protected TreeTableNode createChildNode(AttributeTreeNode treeNode)
    {
        return new SortedAttributeTreeTableNode(this, treeNode);
    }

    /**
     * Shows the children that the filter accepts (all when it is null), ordered by the comparator
     * (data order when it is null). The sort is stable, so equal rows keep their data order.
     */
    public void sortChildren(Comparator comparator, RowFilter filter)
    {
        List all = getChildren();
        List shown = new ArrayList(all.size());
        for (int i = 0; i < all.size(); i++)
        {
            SortedAttributeTreeTableNode child = (SortedAttributeTreeTableNode) all.get(i);
            if (filter == null || filter.accept(child))
            {
                shown.add(child);
            }
            else
            {
                child.setVisible(false);
            }
        }
        if (comparator != null)
        {
            Collections.sort(shown, comparator);
        }
        shownChildren = shown;
    }

    public int getChildCount()
    {
        return (shownChildren != null) ? shownChildren.size() : super.getChildCount();
    }

    public TreeTableNode getChildAt(int childIndex)
    {
        return (shownChildren != null) ? (TreeTableNode) shownChildren.get(childIndex) : super.getChildAt(childIndex);
    }

    public int getIndex(TreeTableNode node)
    {
        if (shownChildren == null)
            return super.getIndex(node);
        for (int i = 0; i < shownChildren.size(); i++)
        {
            if (shownChildren.get(i) == node)
                return i;
        }
        return -1;
    }

    public void removeChildren(Object[] remNodes)
    {
        super.removeChildren(remNodes);
        shownChildren = null;
    }

    public void insertChildren(Object[] newNodes)
    {
        super.insertChildren(newNodes);
        shownChildren = null;
    }
}
