package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.table.TableSortComparator;
import com.rendato.util.ObjRowList;

/**
 * Compares two sibling rows of a FilterAndSortTreeTableModel by the model's sort preference: the
 * values compared are the rows' cell values in the sort columns. While a comparison runs, leftNode
 * and rightNode hold the two rows, for subclasses that compare by other data of the rows.
 */
public class TreeTableSortComparator extends TableSortComparator
{
    protected FilterAndSortTreeTableModel treeTableModel;

    protected TreeTableNode leftNode;
    protected TreeTableNode rightNode;

    public TreeTableSortComparator(FilterAndSortTreeTableModel treeTableModel)
    {
        this.treeTableModel = treeTableModel;
        this.sortPreference = treeTableModel.getSortPreference();
    }

    protected Object getTableValue(Object source, int sourceColumnIndex)
    {
        return treeTableModel.getNodeValueAt((ObjRowList) source, sourceColumnIndex);
    }

    public int compare(Object leftObject, Object rightObject)
    {
        leftNode = (TreeTableNode) leftObject;
        rightNode = (TreeTableNode) rightObject;
        return super.compare(leftObject, rightObject);
    }
}
