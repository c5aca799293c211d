package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.TableFilterPreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.render.ComputedTreeTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree table whose columns come from a table config, with the children of every row filtered and
 * sorted. Sorting orders siblings by the sort preference, comparing the rows' cell values in the
 * sort columns (see TreeTableSortComparator). The filter, an expression evaluated on each row or a
 * simple "column contains text" filter, keeps a row when the row or any row below it passes, so
 * the path to every passing row stays shown.
 */
public class FilterAndSortTreeTableModel extends ComputedTreeTableModel
{
    private static final long serialVersionUID = 1L;

    protected TableConfig tableConfig;

    protected TableSortPreference sortPreference;

    protected TableFilterPreference filterPreference = new TableFilterPreference();

    private TreeTableSortComparator sortComparator;

    private ObjRowListRenderContext sortRenderContext;

    /**
     * The renderers of the table config's columns, by source column index.
     */
    private List columnRenderers;

    private List sortListeners = new ArrayList();

    /**
     * Whether each row passes the filter, during a sort.
     */
    private Map passMap = null;

    public FilterAndSortTreeTableModel(MappedTreeModel sourceTreeModel, TableConfig tableConfig,
                                       ObjRowListRenderContext renderContext)
        throws RenderException
    {
        super(sourceTreeModel, tableConfig.getColumnList(), renderContext);
        this.tableConfig = tableConfig;
        this.sortRenderContext = renderContext;
        TableSortPreference defaultSort = tableConfig.getDefaultSortPreference();
        sortPreference = (defaultSort != null) ? new TableSortPreference(defaultSort) : new TableSortPreference();
        sortComparator = new TreeTableSortComparator(this);

        List columns = tableConfig.getColumnList();
        columnRenderers = new ArrayList(columns.size());
        for (int i = 0; i < columns.size(); i++)
        {
            ParamConfig content = ((ColumnConfig) columns.get(i)).getContent();
            columnRenderers.add((content != null) ? content.getRenderer() : null);
        }

        sortTree();
        setupListener();
    }

    protected TreeTableNode createRootTreeTableNode(AttributeTreeNode rootDataNode)
    {
        return new SortedAttributeTreeTableNode(null, rootDataNode);
    }

    public TableConfig getTableConfig()
    {
        return tableConfig;
    }

    public void setRenderContext(ObjRowListRenderContext newRenderContext)
    {
        super.setRenderContext(newRenderContext);
        sortRenderContext = newRenderContext;
    }

    //==========================================================================
    // Values

    /**
     * The value of the row's cell in the source column, rendered as the column shows it.
     */
    public Object getNodeValueAt(ObjRowList row, int sourceColumnIndex)
    {
        Object value = null;
        Renderer renderer = (sourceColumnIndex >= 0 && sourceColumnIndex < columnRenderers.size())
            ? (Renderer) columnRenderers.get(sourceColumnIndex) : null;
        if (renderer != null && row != null)
        {
            sortRenderContext.setObjRowList(row);
            sortRenderContext.setColumnIndex(sourceColumnIndex);
            try
            {
                value = renderer.render(null, sortRenderContext);
            }
            catch (Throwable e)
            {
                ErrorLog.logException("FilterAndSortTreeTableModel: cannot render column " + sourceColumnIndex, e, false);
            }
        }
        return value;
    }

    public int getSourceRowCount()
    {
        return getRowCount();
    }

    //==========================================================================
    // Sorting

    public TableSortPreference getSortPreference()
    {
        return sortPreference;
    }

    public void setSortPreference(TableSortPreference newSortPreference)
    {
        sortPreference = (newSortPreference != null) ? newSortPreference : new TableSortPreference();
        sortComparator.setSortPreference(sortPreference);
        sortTree();
    }

    public void setSortComparator(TreeTableSortComparator comparator)
    {
        sortComparator = comparator;
        sortComparator.setSortPreference(sortPreference);
        sortTree();
    }

    public void addSortListener(TreeTableSortListener listener)
    {
        if (!sortListeners.contains(listener))
            sortListeners.add(listener);
    }

    public void removeSortListener(TreeTableSortListener listener)
    {
        sortListeners.remove(listener);
    }

    /**
     * Filters and sorts the children of every row that has been expanded, and shows the result.
     */
    public void sortTree()
    {
        if (sortComparator == null)
        {
            // Still constructing.
            return;
        }
        for (int i = 0; i < sortListeners.size(); i++)
            ((TreeTableSortListener) sortListeners.get(i)).sortOfTreeTableModelStarting(this, null);

        TreeTableNode root = getRootTreeTableNode();
        if (root != null)
        {
            passMap = new IdentityHashMap();
            sortSubtree(root);
            passMap = null;
        }
        rebuildRows();
        fireTableDataChanged();

        for (int i = 0; i < sortListeners.size(); i++)
            ((TreeTableSortListener) sortListeners.get(i)).sortOfTreeTableModelFinished(this, null);
    }

    private void sortSubtree(TreeTableNode node)
    {
        if (node.getParent() == null || node.getEverBeenExpanded())
        {
            sortChildren(node);
            for (int i = 0; i < node.getChildCount(); i++)
            {
                sortSubtree(node.getChildAt(i));
            }
        }
    }

    private void sortChildren(TreeTableNode node)
    {
        if (node instanceof SortedAttributeTreeTableNode)
        {
            SortedAttributeTreeTableNode.RowFilter rowFilter = null;
            if (isFilterActive())
            {
                rowFilter = new SortedAttributeTreeTableNode.RowFilter()
                {
                    public boolean accept(SortedAttributeTreeTableNode child)
                    {
                        return passesFilter(child);
                    }
                };
            }
            boolean sorted = sortPreference != null && !sortPreference.isEmpty();
            ((SortedAttributeTreeTableNode) node).sortChildren(sorted ? sortComparator : null, rowFilter);
        }
    }

    /**
     * Sorts a row whose children changed, then the rows are recomputed by the caller. With a
     * filter, the rows above it are filtered again too, since whether they pass depends on the
     * rows below them.
     */
    protected boolean childrenChanged(TreeTableNode parent)
    {
        if (sortComparator == null)
        {
            return false;
        }
        passMap = new IdentityHashMap();
        sortChildren(parent);
        if (isFilterActive())
        {
            for (TreeTableNode node = parent.getParent(); node != null; node = node.getParent())
            {
                sortChildren(node);
            }
        }
        passMap = null;
        return true;
    }

    protected void nodeExpanded(TreeTableNode node)
    {
        // A row expanded for the first time has unsorted children.
        sortSubtree(node);
    }

    //==========================================================================
    // Filtering

    public TableFilterPreference getFilterPreference()
    {
        return filterPreference;
    }

    public ExpressionNode getFilter()
    {
        return filterPreference.getFilter();
    }

    public void setFilter(ExpressionNode newFilter)
    {
        filterPreference.setFilter(newFilter);
        sortTree();
    }

    /**
     * Keeps the rows whose cell in the column contains the text, ignoring case; an empty text
     * removes the filter.
     */
    public void setSimpleFilter(String columnName, String containedValue) throws TypeException
    {
        int sourceColumnIndex = getSourceColumnIndex(columnName);
        filterPreference.setSimpleFilter(columnName, sourceColumnIndex, containedValue, null);
        sortTree();
    }

    private boolean isSimpleFilterActive()
    {
        return filterPreference.getSimpleFilterColumnIndex() >= 0
            && filterPreference.getSimpleFilterValue().length() > 0;
    }

    protected boolean isFilterActive()
    {
        return filterPreference.isFilteringEnabled() || isSimpleFilterActive();
    }

    /**
     * True when the row or any row below it matches the filter.
     */
    protected boolean passesFilter(TreeTableNode node)
    {
        Boolean known = (passMap != null) ? (Boolean) passMap.get(node) : null;
        if (known != null)
        {
            return known.booleanValue();
        }
        boolean passes = matchesFilter((ObjRowList) node);
        if (!passes)
        {
            // Checks the full list of children, filtered or not.
            List children = ((DefaultTreeTableNode) node).getChildren();
            for (int i = 0; !passes && i < children.size(); i++)
            {
                passes = passesFilter((TreeTableNode) children.get(i));
            }
        }
        if (passMap != null)
        {
            passMap.put(node, Boolean.valueOf(passes));
        }
        return passes;
    }

    /**
     * True when the row itself matches the filter. A filter that cannot be evaluated on the row
     * does not match.
     */
    protected boolean matchesFilter(ObjRowList row)
    {
        if (isSimpleFilterActive())
        {
            Object value = getNodeValueAt(row, filterPreference.getSimpleFilterColumnIndex());
            return RendererEvaluationContext.containsString(value, filterPreference.getSimpleFilterValue());
        }
        ExpressionNode filter = filterPreference.getFilter();
        if (filter == null)
        {
            return true;
        }
        boolean matches = false;
        sortRenderContext.setObjRowList(row);
        try
        {
            Object result = filter.evaluate(sortRenderContext.getEvaluationContext());
            matches = Boolean.TRUE.equals(result);
        }
        catch (Exception e)
        {
            ErrorLog.logException("FilterAndSortTreeTableModel: cannot evaluate the filter", e, false);
        }
        return matches;
    }

    public void dispose()
    {
        sortListeners.clear();
        super.dispose();
    }
}
