package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DuplicateTreeNode;
import com.rendato.spectrum.app.util.treetable.FilterAndSortTreeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.SortedAttributeTreeTableNode;
import com.rendato.spectrum.app.util.treetable.TreeTableSortComparator;
import com.rendato.util.ObjRowList;

import javax.swing.tree.TreePath;

/**
 * The SearchableTreeTableModel is a model which supports both searching on a tree
 * and filtering a tree
 *
 */
public class SearchableTreeTableModel extends FilterAndSortTreeTableModel {
  private static final long serialVersionUID = 1L;

  // Search directions
  public static final int FORWARD = 1;
  public static final int BACKWARD = -1;

  // Find the index of the last element in the filtered set that was found
  private int lastFoundIndex = -1;

  private JTreeTable searchableTree = null;

  private TableSortPreference lastSort = null;

  public SearchableTreeTableModel(MappedTreeModel model, JTreeTable tree) throws RenderException {
    super(model, ((FilterAndSortTreeTableModel) tree.getModel()).getTableConfig(),
        (new ObjRowListRenderContext(new DefaultApplicationContext())));
    searchableTree = tree;
  }

  /**
   * Returns the next matching node in the given direction, or null past either end.
   * Non-matching rows are skipped one at a time.
   */
  public AttributeTreeNode getNextNode(boolean reset, int direction) {
    for (;;) {

    // Save the row where we last found the data set
    ObjRowList rowList = getRowAt(lastFoundIndex);

    // Reset the search to verify any changes
    resetSearch();

    if (reset) {
      if (direction == FORWARD) {
        lastFoundIndex = -1;
      } else {
        // One past the last row, so the first backward step lands on the last row.
        lastFoundIndex = getSourceRowCount();
      }
    } else
      lastFoundIndex = rowList.getRowIndex();

    // Stops when the next index would leave the rows. For example, with 10 rows and lastFoundIndex
    // 9, 9 + 1 >= 10 returns null.
    if (direction == FORWARD && ((lastFoundIndex + direction >= getSourceRowCount()) || lastFoundIndex < -1))
      return null;
    // Going backward, stops once index 0 has been reached.
    if (direction == BACKWARD && ((lastFoundIndex + direction == getSourceRowCount()) || lastFoundIndex < 1))
      return null;
    lastFoundIndex += direction;

    // Get the object list from the filtered row
    rowList = getRowAt(lastFoundIndex);

    DuplicateTreeNode dupnode = (DuplicateTreeNode) (((SortedAttributeTreeTableNode) rowList).getDataNode());
    if (!dupnode.isMatch()) {
      reset = false;
      continue;
    }

    return (AttributeTreeNode) ((TreePath) dupnode.getUserObject()).getLastPathComponent();
    }

  }

  public void resetSearch() {

    FilterAndSortTreeTableModel ttmodel = (FilterAndSortTreeTableModel) searchableTree.getModel();

    // Rebuilds only on the first call or when the tree's sort preference text differs from the
    // saved copy.
    if (lastSort == null || !ttmodel.getSortPreference().toString().equals(lastSort.toString())) {
      super.setFilter(ttmodel.getFilter());

      setSortPreference(ttmodel.getSortPreference());
      // A copy is saved, so later changes to the tree's preference object are still detected.
      lastSort = new TableSortPreference(ttmodel.getSortPreference());

      // Sort the duplicate tree using the duplicate tree sort comparator
      setSortComparator(new DuplicateNodeTreeSortComparator());

      // Expand the tree so that we can iterate through the tree
      expandAll((SortedAttributeTreeTableNode) getRootTreeTableNode());

      super.sortTree();

      // After a rebuild, the search starts again from the beginning.
      lastFoundIndex = -1;
    }

  }

  private void expandAll(SortedAttributeTreeTableNode node) {
    node.setVisible(true);
    for (int x = 0; x < node.getChildCount(); x++) {
      SortedAttributeTreeTableNode nextNode = (SortedAttributeTreeTableNode) node.getChildAt(x);
      expandPath(nextNode.getTreePath());
      expandAll(nextNode);
    }
  }

  private class DuplicateNodeTreeSortComparator extends TreeTableSortComparator {

    public DuplicateNodeTreeSortComparator() {
      super(SearchableTreeTableModel.this);
    }

    /**
     * Sorts on the values held by the DuplicateTreeNode behind each row.
     */
    protected Object getTableValue(Object source, int index) {
      DuplicateTreeNode dupNode = (DuplicateTreeNode) (((SortedAttributeTreeTableNode) source).getDataNode());
      return dupNode.getAt(index);
    }

  }

}
