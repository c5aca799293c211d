/*
 * Turns a MappedTreeModel into table rows, one TreeTableNode per data node, kept in rowList (table
 * order) and rowMap (by TreePath). rebuildRows recomputes both lists and stamps each row with its
 * index. It then tells the tree model which data nodes entered or left view. updateRows compares
 * the old and new rows and fires the narrowest table event it can. Expand, collapse and tree
 * events change node flags or children and then call updateRows. Nothing follows the data tree
 * until setupListener is called, and dispose detaches again.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree-table model over a MappedTreeModel. Each data node gets a TreeTableNode row; the table rows
 * are the rows of the root (when the root is visible) and of every child of an expanded, shown
 * row, depth first. The model follows the MappedTreeModel through a TreeModelListener, which
 * setupListener attaches. Subclasses supply the columns.
 */
public abstract class AbstractAttributeTreeTableModel extends AbstractTableModel
    implements AttributeTreeTableModel, TreeModelListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Source of the data nodes; it also receives attribute writes and the shown/hidden notices.
     */
    protected MappedTreeModel mappedTreeModel;

    protected AttributeColumnMap attrColumnMap;

    /**
     * The shown rows by the TreePath of their data node.
     */
    protected Map rowMap = new HashMap();

    /**
     * The shown rows in table order.
     */
    protected List rowList = new ArrayList();

    /**
     * Null when the tree has no root; then there are no rows.
     */
    protected TreeTableNode rootTreeTableNode;

    private boolean rootVisible = true;

    /**
     * Keeps setupListener from registering this model twice and tells dispose whether to
     * unregister.
     */
    private boolean listening = false;

    /** Set while the tree model is told which data nodes are shown. */
    private boolean tellingVisibility = false;

    private TableModelRenderContext tableRenderContext;

    /**
     * Taken only through lock and unlock; the model's own methods do not acquire it, so callers
     * wanting exclusion bracket their calls.
     */
    private final ReentrantLock modelLock = new ReentrantLock();

    protected AbstractAttributeTreeTableModel(MappedTreeModel mappedTreeModel, AttributeColumnMap attrColumnMap)
    {
        this.mappedTreeModel = mappedTreeModel;
        this.attrColumnMap = attrColumnMap;
        // The root must be an AttributeTreeNode, or this cast fails.
        AttributeTreeNode root = (AttributeTreeNode) mappedTreeModel.getRoot();
        if (root != null)
        {
            rootTreeTableNode = createRootTreeTableNode(root);
            // The root starts expanded, so the first rows already include its children.
            rootTreeTableNode.setExpanded(true);
        }
        // No events are fired here, and no tree listener is attached yet.
        rebuildRows();
    }

    /**
     * Creates the row of the root data node; its class decides the class of all rows.
     */
    protected TreeTableNode createRootTreeTableNode(AttributeTreeNode rootDataNode)
    {
        // The root row has no parent row.
        return new DefaultTreeTableNode(null, rootDataNode);
    }

    /**
     * Starts following the changes of the MappedTreeModel.
     */
    public void setupListener()
    {
        if (!listening)
        {
            listening = true;
            mappedTreeModel.addTreeModelListener(this);
        }
    }

    //==========================================================================
    // Rows

    /**
     * Recomputes the shown rows from the tree, without telling listeners.
     */
    protected void rebuildRows()
    {
        List oldRows = new ArrayList(rowList);
        // Every old row loses its visible flag before the lists are rebuilt.
        for (int i = 0; i < rowList.size(); i++)
        {
            ((TreeTableNode) rowList.get(i)).setVisible(false);
        }
        rowList.clear();
        rowMap.clear();
        if (rootTreeTableNode != null)
        {
            if (rootVisible)
            {
                // A visible root is always row 0.
                addRow(rootTreeTableNode);
            }
            // A hidden root always shows its children.
            if (!rootVisible || rootTreeTableNode.getExpanded())
            {
                addChildRows(rootTreeTableNode);
            }
        }
        // Compares against the snapshot taken at the start, so only nodes whose shown state
        // changed are reported.
        setDataNodeVisibility(oldRows);
    }

    /**
     * Tells the MappedTreeModel which data nodes went out of view and which came into it
     * (setVisibilityOfNodes), in groups of siblings with the path of their parent; it reads the
     * values of the nodes it is told are shown. A rebuild that this causes (a node shown changes
     * and its row is sorted again) tells it nothing more: the nodes are still being shown.
     */
    private void setDataNodeVisibility(List oldRows)
    {
        if (tellingVisibility)
        {
            return;
        }
        tellingVisibility = true;
        try
        {
            tellDataNodeVisibility(oldRows);
        }
        finally
        {
            tellingVisibility = false;
        }
    }

    private void tellDataNodeVisibility(List oldRows)
    {
        // Identity map used as a set, so data nodes are compared as instances, not with equals.
        Map shownNodes = new IdentityHashMap();
        for (int i = 0; i < rowList.size(); i++)
        {
            shownNodes.put(((TreeTableNode) rowList.get(i)).getDataNode(), Boolean.TRUE);
        }
        List hidden = new ArrayList();
        // Only nodes the data side still marks visible and that are no longer shown are reported;
        // rows without a data node are skipped.
        for (int i = oldRows.size() - 1; i >= 0; i--)
        {
            AttributeTreeNode node = ((TreeTableNode) oldRows.get(i)).getDataNode();
            if (node != null && node.getVisible() && !shownNodes.containsKey(node))
            {
                hidden.add(node);
            }
        }
        // Hidden nodes are reported before newly shown ones.
        setVisibilityOfSiblings(hidden, false);
        List shown = new ArrayList();
        for (int i = 0; i < rowList.size(); i++)
        {
            AttributeTreeNode node = ((TreeTableNode) rowList.get(i)).getDataNode();
            // Nodes the data side already marks visible are not reported again.
            if (!node.getVisible())
            {
                shown.add(node);
            }
        }
        setVisibilityOfSiblings(shown, true);
    }

    private void setVisibilityOfSiblings(List nodes, boolean visible)
    {
        // Groups runs of consecutive nodes with the same parent. For example, nodes with parents
        // A, A, B, A give three calls: (A, 2 nodes), (B, 1), (A, 1). Siblings separated by other
        // rows are therefore sent in separate calls.
        for (int start = 0, end; start < nodes.size(); start = end)
        {
            TreeNode parent = ((AttributeTreeNode) nodes.get(start)).getParent();
            for (end = start + 1; end < nodes.size() && ((AttributeTreeNode) nodes.get(end)).getParent() == parent; end++)
            {
            }
            // A parent that is not an AttributeTreeNode, such as the missing parent of the root,
            // is sent as a null path.
            TreePath parentPath = (parent instanceof AttributeTreeNode) ? ((AttributeTreeNode) parent).getTreePath() : null;
            // The sublist is copied so the tree model gets a list independent of this one.
            mappedTreeModel.setVisibilityOfNodes(parentPath, new ArrayList(nodes.subList(start, end)), visible);
        }
    }

    private void addChildRows(TreeTableNode parent)
    {
        // Only expanded children are descended into; a collapsed subtree keeps its nodes and flags
        // but adds no rows.
        int count = getChildCount(parent);
        for (int i = 0; i < count; i++)
        {
            TreeTableNode child = getChild(parent, i);
            addRow(child);
            if (child.getExpanded())
            {
                addChildRows(child);
            }
        }
    }

    private void addRow(TreeTableNode node)
    {
        ((ObjRowList) node).setRowIndex(rowList.size());
        rowList.add(node);
        rowMap.put(node.getTreePath(), node);
    }

    /**
     * Recomputes the rows and tells the listeners: as one inserted or deleted block when that is
     * all that changed, else as a data change.
     */
    protected void updateRows()
    {
        List oldRows = new ArrayList(rowList);
        rebuildRows();
        // Same list object as before, now rebuilt, so only the snapshot holds the old order.
        List newRows = rowList;

        int oldSize = oldRows.size();
        int newSize = newRows.size();
        int prefix = 0;
        // Rows are matched by identity, counting the common leading rows.
        while (prefix < oldSize && prefix < newSize && oldRows.get(prefix) == newRows.get(prefix))
            prefix++;
        int suffix = 0;
        // The suffix is limited so it never overlaps the prefix.
        while (suffix < oldSize - prefix && suffix < newSize - prefix
               && oldRows.get(oldSize - 1 - suffix) == newRows.get(newSize - 1 - suffix))
            suffix++;

        if (oldSize == newSize && prefix == oldSize)
        {
            // Same rows in the same order.
            return;
        }
        // Example: old rows [A,B,C] and new rows [A,X,Y,B,C] give prefix 1 and suffix 2; 1+2
        // equals the old size, so rows 1..2 are reported as inserted.
        if (prefix + suffix == oldSize && newSize > oldSize)
        {
            fireTableRowsInserted(prefix, prefix + (newSize - oldSize) - 1);
        }
        else if (prefix + suffix == newSize && oldSize > newSize)
        {
            // The mirror case: old [A,X,Y,B,C] and new [A,B,C] report rows 1..2 as deleted.
            fireTableRowsDeleted(prefix, prefix + (oldSize - newSize) - 1);
        }
        else
        {
            // Reordering, replaced rows, or insertions mixed with deletions fall back to a full
            // data change.
            fireTableDataChanged();
        }
    }

    public int getRowCount()
    {
        return rowList.size();
    }

    /**
     * The row at the index, or null when there is none.
     */
    public ObjRowList getRowAt(int rowIndex)
    {
        // A negative or too large index gives null rather than an exception.
        return (rowIndex >= 0 && rowIndex < rowList.size()) ? (ObjRowList) rowList.get(rowIndex) : null;
    }

    public TreeTableNode getNodeForRowIndex(int rowIndex)
    {
        return (TreeTableNode) getRowAt(rowIndex);
    }

    /**
     * Identity mapping; setValueByAttrID and isEditable go through it, so a subclass with a view
     * order can override it.
     */
    public int getSourceRowIndex(int rowIndex)
    {
        return rowIndex;
    }

    //==========================================================================
    // Tree

    public MappedTreeModel getMappedTreeModel()
    {
        return mappedTreeModel;
    }

    public TreeTableNode getRootTreeTableNode()
    {
        return rootTreeTableNode;
    }

    public Object getRoot()
    {
        return mappedTreeModel.getRoot();
    }

    public boolean isLeaf(Object node)
    {
        return mappedTreeModel.isLeaf(node);
    }

    public int getChildCount(TreeTableNode parent)
    {
        return parent.getChildCount();
    }

    public TreeTableNode getChild(TreeTableNode parent, int index)
    {
        return parent.getChildAt(index);
    }

    public TreeTableNode getTreeTableNodeForPath(TreePath path)
    {
        // The path must start with the root data node itself, compared by identity.
        if (path == null || rootTreeTableNode == null
            || path.getPathComponent(0) != rootTreeTableNode.getDataNode())
        {
            return null;
        }
        TreeTableNode node = rootTreeTableNode;
        for (int i = 1; node != null && i < path.getPathCount(); i++)
        {
            // Descends one data node per step; any step without a matching child row gives null.
            node = node.getChildTreeTableNode((AttributeTreeNode) path.getPathComponent(i));
        }
        return node;
    }

    public boolean isRootVisible()
    {
        return rootVisible;
    }

    public void setRootVisible(boolean rootVisible)
    {
        if (this.rootVisible != rootVisible)
        {
            this.rootVisible = rootVisible;
            // Updating the rows fires the matching inserted or deleted event for the root row or
            // its children.
            updateRows();
        }
    }

    public Enumeration getExpandedDescendants(TreePath parent)
    {
        Vector paths = new Vector();
        TreeTableNode node = getTreeTableNodeForPath(parent);
        // An unknown or collapsed node gives an empty enumeration. Otherwise the node and its
        // expanded descendants are listed in depth-first order, stopping below each collapsed
        // child.
        if (node != null && node.getExpanded())
        {
            addExpandedPaths(node, paths);
        }
        return paths.elements();
    }

    private void addExpandedPaths(TreeTableNode node, Vector paths)
    {
        paths.add(node.getTreePath());
        int count = getChildCount(node);
        for (int i = 0; i < count; i++)
        {
            TreeTableNode child = getChild(node, i);
            if (child.getExpanded())
            {
                addExpandedPaths(child, paths);
            }
        }
    }

    public boolean hasBeenExpanded(TreePath path)
    {
        TreeTableNode node = getTreeTableNodeForPath(path);
        return node != null && node.getEverBeenExpanded();
    }

    public boolean isExpanded(TreePath path)
    {
        TreeTableNode node = getTreeTableNodeForPath(path);
        return node != null && node.getExpanded();
    }

    public boolean isExpanded(int row)
    {
        TreeTableNode node = getNodeForRowIndex(row);
        return node != null && node.getExpanded();
    }

    public boolean isCollapsed(TreePath path)
    {
        return !isExpanded(path);
    }

    public boolean isCollapsed(int row)
    {
        return !isExpanded(row);
    }

    public int[] expandPath(TreePath path)
    {
        TreeTableNode node = getTreeTableNodeForPath(path);
        if (node == null)
        {
            return null;
        }
        // Walks up from the node, expanding every ancestor. nodeExpanded runs for each ancestor
        // that was collapsed, and below for the node itself, even if it was already expanded.
        for (TreeTableNode n = node; n != null; n = n.getParent())
        {
            boolean wasExpanded = n.getExpanded();
            n.setExpanded(true);
            if (n != node && !wasExpanded)
            {
                nodeExpanded(n);
            }
        }
        nodeExpanded(node);
        // One row update after all flags are set, so listeners see a single event.
        updateRows();

        int count = getChildCount(node);
        int[] rows = new int[count];
        for (int i = 0; i < count; i++)
        {
            // Row indexes come from the last rebuild; the result has one entry per child row, in
            // child order.
            rows[i] = ((ObjRowList) getChild(node, i)).getRowIndex();
        }
        return rows;
    }

    /**
     * Called when a row is expanded, before its child rows are shown.
     */
    protected void nodeExpanded(TreeTableNode node)
    {
    }

    public void expandRow(int row)
    {
        TreeTableNode node = getNodeForRowIndex(row);
        if (node != null)
        {
            expandPath(node.getTreePath());
        }
    }

    public void collapsePath(TreePath path)
    {
        TreeTableNode node = getTreeTableNodeForPath(path);
        if (node != null && node.getExpanded())
        {
            // Only this node's flag changes; descendants keep their expanded flags, so expanding
            // again restores their rows.
            node.setExpanded(false);
            updateRows();
        }
    }

    public void collapseRow(int row)
    {
        TreeTableNode node = getNodeForRowIndex(row);
        if (node != null)
        {
            collapsePath(node.getTreePath());
        }
    }

    public TreePath getPathForRow(int row)
    {
        TreeTableNode node = getNodeForRowIndex(row);
        return (node != null) ? node.getTreePath() : null;
    }

    public int getRowForPath(TreePath path)
    {
        // rowMap holds only shown rows, so a hidden or unknown path gives -1.
        TreeTableNode node = (path != null) ? (TreeTableNode) rowMap.get(path) : null;
        return (node != null) ? ((ObjRowList) node).getRowIndex() : -1;
    }

    public void makeVisible(TreePath path)
    {
        TreeTableNode node = getTreeTableNodeForPath(path);
        if (node != null)
        {
            boolean changed = false;
            // Starts at the parent: the node itself is made shown, not expanded. Rows are updated
            // only if some ancestor was collapsed.
            for (TreeTableNode n = node.getParent(); n != null; n = n.getParent())
            {
                if (!n.getExpanded())
                {
                    n.setExpanded(true);
                    nodeExpanded(n);
                    changed = true;
                }
            }
            if (changed)
            {
                updateRows();
            }
        }
    }

    public boolean isVisible(TreePath path)
    {
        return getRowForPath(path) >= 0;
    }

    //==========================================================================
    // Following the MappedTreeModel

    public void treeNodesInserted(TreeModelEvent e)
    {
        // Events for a parent that has no row node are ignored; the children are added even when
        // the parent is collapsed.
        TreeTableNode parent = getTreeTableNodeForPath(e.getTreePath());
        if (parent != null)
        {
            parent.insertChildren(e.getChildren());
            childrenChanged(parent);
            updateRows();
        }
    }

    public void treeNodesRemoved(TreeModelEvent e)
    {
        TreeTableNode parent = getTreeTableNodeForPath(e.getTreePath());
        if (parent != null)
        {
            parent.removeChildren(e.getChildren());
            childrenChanged(parent);
            updateRows();
        }
    }

    public void treeNodesChanged(TreeModelEvent e)
    {
        TreeTableNode parent = getTreeTableNodeForPath(e.getTreePath());
        if (parent == null)
        {
            return;
        }
        Object[] children = e.getChildren();
        List changed = new ArrayList();
        // Null children means the node at the event's path itself changed.
        if (children == null)
        {
            // The root itself changed.
            changed.add(parent);
        }
        else
        {
            for (int i = 0; i < children.length; i++)
            {
                TreeTableNode child = parent.getChildTreeTableNode((AttributeTreeNode) children[i]);
                if (child != null)
                {
                    changed.add(child);
                }
            }
        }
        // Only child changes can reorder rows, and the childrenChanged hook decides whether to
        // rebuild.
        if (children != null && childrenChanged(parent))
        {
            updateRows();
        }
        for (int i = 0; i < changed.size(); i++)
        {
            TreeTableNode node = (TreeTableNode) changed.get(i);
            // Row updates are fired after any rebuild, so the row index is current; nodes not
            // shown fire nothing.
            if (node.getVisible())
            {
                int row = ((ObjRowList) node).getRowIndex();
                fireTableRowsUpdated(row, row);
            }
        }
    }

    public void treeStructureChanged(TreeModelEvent e)
    {
        TreePath path = e.getTreePath();
        AttributeTreeNode root = (AttributeTreeNode) mappedTreeModel.getRoot();
        // A null path, a root path, or no root row yet resets the whole tree, so all expansion
        // state below the root is dropped.
        if (path == null || path.getPathCount() == 1 || rootTreeTableNode == null)
        {
            // A new or rebuilt root: start again from the root, expanded.
            rootTreeTableNode = (root != null) ? createRootTreeTableNode(root) : null;
            if (rootTreeTableNode != null)
            {
                rootTreeTableNode.setExpanded(true);
                // The hook's answer is not needed here, since a full rebuild follows anyway.
                childrenChanged(rootTreeTableNode);
            }
            rebuildRows();
            fireTableDataChanged();
            return;
        }
        TreeTableNode node = getTreeTableNodeForPath(path);
        if (node != null)
        {
            AttributeTreeNode dataNode = node.getDataNode();
            // All child rows, including those a filter hides.
            List oldChildren = new ArrayList();
            if (node instanceof DefaultTreeTableNode)
            {
                List rows = ((DefaultTreeTableNode) node).getChildren();
                for (int i = 0; i < rows.size(); i++)
                {
                    oldChildren.add(((TreeTableNode) rows.get(i)).getDataNode());
                }
            }
            else
            {
                for (int i = 0; i < node.getChildCount(); i++)
                {
                    oldChildren.add(node.getChildAt(i).getDataNode());
                }
            }
            // Drops every old child row and inserts the data node's current children in data
            // order, so the rows match the data node again.
            node.removeChildren(oldChildren.toArray());
            Object[] newChildren = new Object[dataNode.getChildCount()];
            for (int i = 0; i < newChildren.length; i++)
            {
                newChildren[i] = dataNode.getChildAt(i);
            }
            node.insertChildren(newChildren);
            childrenChanged(node);
            updateRows();
        }
    }

    /**
     * Called when the child rows of the parent changed (inserted, removed or updated children).
     * Returns true if the order or the set of shown children may have changed.
     */
    protected boolean childrenChanged(TreeTableNode parent)
    {
        // By default treeNodesChanged never rebuilds rows; subclasses that sort or filter return
        // true when the order may change.
        return false;
    }

    //==========================================================================
    // Attribute table

    public TableModelRenderContext getRenderContext()
    {
        if (tableRenderContext == null)
        {
            // Created lazily, bound to this model, and shared by every caller.
            tableRenderContext = new TableModelRenderContext(this);
        }
        return tableRenderContext;
    }

    public void setValueByAttrID(Object value, int rowIndex, int attrID)
    {
        // The view row index is mapped through getSourceRowIndex, but the update event uses the
        // view index.
        ObjRowList row = getRowAt(getSourceRowIndex(rowIndex));
        if (row != null)
        {
            mappedTreeModel.setAttrValue(value, row, attrID);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    public boolean isEditable(int rowIndex, int attrID)
    {
        ObjRowList row = getRowAt(getSourceRowIndex(rowIndex));
        return row != null && mappedTreeModel.isEditable(row, attrID);
    }

    public Class getColumnClassByAttrID(int attrID)
    {
        // Every attribute reports Object unless a subclass overrides this.
        return Object.class;
    }

    /**
     * The row of the identifier: a TreePath, or an object of the tree (its first shown path).
     * Returns -1 when it is not shown.
     */
    public int getRowById(Object rowId)
    {
        if (rowId instanceof TreePath)
        {
            return getRowForPath((TreePath) rowId);
        }
        // The first shown path wins; an object with no paths or none shown gives -1.
        TreePath[] paths = mappedTreeModel.getTreePaths(rowId);
        for (int i = 0; paths != null && i < paths.length; i++)
        {
            int row = getRowForPath(paths[i]);
            if (row >= 0)
            {
                return row;
            }
        }
        return -1;
    }

    /**
     * The identifier of the row: the TreePath of its data node.
     */
    public Object getIdByRowIndex(int rowIndex)
    {
        ObjRowList row = getRowAt(rowIndex);
        return (row != null) ? row.getRowIdentifier() : null;
    }

    public void lock()
    {
        modelLock.lock();
    }

    public void unlock()
    {
        // Like any ReentrantLock, unlocking from a thread that does not hold it throws
        // IllegalMonitorStateException.
        modelLock.unlock();
    }

    /**
     * Stops following the MappedTreeModel and drops the rows.
     */
    public void dispose()
    {
        if (listening)
        {
            mappedTreeModel.removeTreeModelListener(this);
            listening = false;
        }
        // The rows are dropped without firing a table event and without telling the tree model
        // that their nodes are hidden.
        rowList.clear();
        rowMap.clear();
    }
}
