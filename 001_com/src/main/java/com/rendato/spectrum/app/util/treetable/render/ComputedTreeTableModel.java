/*
 * Builds a tree-table model whose columns are computed by renderers taken from column configs,
 * over a source tree model whose root holds the attribute-to-column map. Each cell read, edit
 * check or write points the one shared render context at the row and column, then calls that
 * column's renderer. Render failures are logged and give null or false rather than being thrown.
 * init() builds the column list and an attribute-to-columns index that isColumnAttrID consults.
 * addAttributes and removeAttributes change the source model first, then rerun init() so the index
 * matches the root's new attribute list.
 */
package com.rendato.spectrum.app.util.treetable.render;

import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.render.ComputedColumn;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AbstractAttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.DefaultAttributeTreeTableNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ComputedTreeTableModel extends AbstractAttributeTreeTableModel
{
    private static final long serialVersionUID = 1L;

    protected AttributeTreeNode rootNode;
    private MappedTreeModel sourceTreeModel;
    private ObjRowListRenderContext renderContext;
    private List columnConfigList;
    private HashMap columnUpdateMap;
    private MutableInt attrKey = new MutableInt(0);
    private HashMap attributeMap;
    private ArrayList computedColumnList;
    private long lastModified;

    public ComputedTreeTableModel(MappedTreeModel src, List newColumnConfigList, ObjRowListRenderContext newRenderContext)
            throws RenderException
    {
        // The source root must be an AttributeTreeNode, or this cast throws ClassCastException;
        // its attribute column map becomes the inherited attrColumnMap used below.
        super(src, ((AttributeTreeNode)src.getRoot()).getAttrColumnMap());
        renderContext = newRenderContext;
        // A null context is accepted here and can be supplied later through setRenderContext; the
        // cell methods, getLocale and getEvaluationContext all dereference it.
        if(renderContext != null)
        {
            renderContext.setAttributeColumnMap(attrColumnMap);
        }
        sourceTreeModel = src;
        rootNode = (AttributeTreeNode)src.getRoot();
        columnConfigList = newColumnConfigList;

        // init() runs last because it reads rootNode and columnConfigList, which are assigned just
        // above.
        init();
    }

    /**
     * Rebuilds attributeMap, columnUpdateMap and computedColumnList from scratch, one
     * ComputedColumn per config in list order, so a column's index is its config's position. For
     * example, configs A with referenced attributes {5, 7}, B with no content and C with {5} give
     * columnUpdateMap {5: [0, 2], 7: [0]} and three columns. Column B has a null renderer, so it
     * reports null values, Object.class and no editing.
     */
    private void init() throws RenderException
    {
        initAttributeMap(rootNode.getAttrColumnMap().getAttributeList());
        columnUpdateMap = new HashMap();
        computedColumnList = new ArrayList(columnConfigList.size());

        int columnIndex = 0;
        Iterator configIterator = columnConfigList.iterator();
        while(configIterator.hasNext())
        {
            ColumnConfig columnConfig = (ColumnConfig)configIterator.next();
            ParamConfig contentConfig = columnConfig.getContent();
            Renderer renderer = null;

            if(contentConfig != null)
            {
                renderer = contentConfig.getRenderer();
                List attrRefList = renderer.getRefAttrList();
                // A renderer that references no attributes leaves its column out of
                // columnUpdateMap, so isColumnAttrID is false for it with every attribute ID.
                if(attrRefList != null)
                {
                    addColumnUpdateMap(attrRefList, columnIndex);
                }
            }
            ComputedColumn computedColumn = new ComputedColumn(renderer, columnConfig.getName());
            computedColumnList.add(computedColumn);

            columnIndex++;
        }
    }

    /**
     * Tells whether the column at columnIndex has a renderer that references attrID. With the map
     * in the init example, (5, 2) is true, (7, 2) is false and (9, 0) is false because 9 has no
     * entry.
     */
    protected boolean isColumnAttrID(int attrID, int columnIndex)
    {
        boolean result = false;
        // The shared attrKey is set to attrID and used as a probe key; the stored keys are
        // separate MutableInt instances, so a hit depends on key equality by value.
        attrKey.setValue(attrID);
        List indexList = (List)columnUpdateMap.get(attrKey);

        if(indexList != null)
        {
            for(int i=0; i < indexList.size(); i++)
            {
                Integer index = (Integer)indexList.get(i);
                if(index.intValue() == columnIndex)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected TreeTableNode createRootTreeTableNode(AttributeTreeNode rootDN)
    {
        return new DefaultAttributeTreeTableNode(null, rootDN);
    }

    private void initAttributeMap(List attrList)
    {
        attributeMap = new HashMap();
        int index = 0;
        Iterator iterator = attrList.iterator();
        while(iterator.hasNext())
        {
            Integer attrID = (Integer)iterator.next();
            // Maps each attribute ID to its position in the root's attribute list; the list [12,
            // 4] gives {12: 0, 4: 1}.
            attributeMap.put(attrID, new Integer(index));
            index++;
        }
    }

    private void addColumnUpdateMap(List attrRefList, int columnIndex)
    {
        Iterator iterator = attrRefList.iterator();
        while(iterator.hasNext())
        {
            Integer attrID = (Integer)iterator.next();
            // Probes with the shared attrKey. On a miss, a fresh MutableInt is stored as the key,
            // so the stored key is never the instance that later probes mutate. An ID repeated in
            // attrRefList adds the column index twice.
            attrKey.setValue(attrID);
            List indexList = (List)columnUpdateMap.get(attrKey);
            if(indexList == null)
            {
                indexList = new ArrayList();
                columnUpdateMap.put(new MutableInt(attrID.intValue()), indexList);
            }

            indexList.add(new Integer(columnIndex));
        }
    }

    /**
     * Returns the raw source value for an attribute, bypassing the renderers. An attribute without
     * a source column (index below zero) or a null row gives null.
     */
    public Object getValueByAttrID(int rowIndex, int attrID)
    {
        Object value = null;
        int sourceColumnIndex = attrColumnMap.getColumnIndex(attrID);
        int sourceRowIndex = getSourceRowIndex(rowIndex);

        if(sourceColumnIndex >= 0 && sourceRowIndex >= 0)
        {
            ObjRowList row = getRowAt(sourceRowIndex);
            if(row != null)
            {
                value = row.getAt(sourceColumnIndex);
            }
        }
        return value;
    }

    private Renderer getRenderer(int columnIndex)
    {
        // Goes through getSourceColumnIndex, which is the identity here but public and
        // overridable. An index past the configured columns makes ArrayList.get throw
        // IndexOutOfBoundsException.
        ComputedColumn computedColumn = (ComputedColumn)computedColumnList.get(getSourceColumnIndex(columnIndex));
        return computedColumn.getRenderer();
    }

    protected void updateLastModified()
    {
        lastModified = System.currentTimeMillis();
    }

    public long getLastModified()
    {
        return lastModified;
    }

    /**
     * Counts configured computed columns, not source attributes.
     */
    public int getColumnCount()
    {
        return computedColumnList.size();
    }

    public Class getColumnClass(int columnIndex)
    {
        Class columnClass = null;

        Renderer renderer = getRenderer(columnIndex);
        if(renderer != null)
        {
            // A renderer may report no class; the null check below then falls back to
            // Object.class.
            columnClass = renderer.getRenderedClass(renderContext);
        }

        if(columnClass == null)
        {
            columnClass = Object.class;
        }

        return columnClass;
    }

    public String       getColumnName(int colIndex)
    {
        // Indexes computedColumnList directly, without the getSourceColumnIndex mapping that
        // getRenderer applies.
        ComputedColumn computedColumn = (ComputedColumn)computedColumnList.get(colIndex);
        return computedColumn.getName();
    }

    public Locale getLocale()
    {
        return renderContext.getLocale();
    }

    /**
     * Both context setters must run before render, because the renderer reads the row and column
     * from the context, not from its null first argument.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Object value = null;
        Renderer renderer = getRenderer(columnIndex);

        if(renderer != null)
        {
            renderContext.setObjRowList(getRowAt(rowIndex));
            renderContext.setColumnIndex(columnIndex);
            try
            {
                value = renderer.render(null, renderContext);
            }
            catch(RenderException except)
            {
                // A RenderException is logged twice: once with the exception itself and the cell
                // details, and once with its nested cause. The value stays null.
                ErrorLog.logException(getClass(),
                                      "RENDER_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     renderer.getClass().getName(),
                                                     renderContext.getClass().getName() },
                                      except,
                                      true);
                ErrorLog.logException(getClass(),
                                      "NESTED_RENDER_ERROR",
                                      new Object[] { except.toString() },
                                      except.getNestedException(),
                                      true);
            }
            catch(Throwable except)
            {
                ErrorLog.logException(ComputedTreeTableModel.class,
                                      "UNKNOWN_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     renderer.getClass().getName(),
                                                     renderContext.getClass().getName() },
                                      except,
                                      true);
            }
        }
        return value;
    }

    public List getAttributeList()
    {
        return rootNode.getAttrColumnMap().getAttributeList();
    }

    /**
     * Throws ClassCastException if the context holds an evaluation context of another type.
     */
    public TableModelEvaluationContext getEvaluationContext()
    {
        return (TableModelEvaluationContext)renderContext.getEvaluationContext();
    }

    /**
     * Must be given a non-null context, since it is used at once; it receives the same attribute
     * column map that the constructor pushes.
     */
    public void setRenderContext(ObjRowListRenderContext newRenderContext)
    {
        renderContext = newRenderContext;
        renderContext.setAttributeColumnMap(attrColumnMap);
    }

    /**
     * Editability is decided per cell by the renderer against the current row. A column without a
     * renderer, or a renderer that throws, is read-only.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        boolean isEditable = false;
        Renderer renderer = getRenderer(columnIndex);

        if(renderer != null)
        {
            renderContext.setObjRowList(getRowAt(rowIndex));
            renderContext.setColumnIndex(columnIndex);
            try
            {
                isEditable = renderer.isEditable(renderContext);
            }
            catch(Throwable except)
            {
                ErrorLog.logException(ComputedTreeTableModel.class,
                                      "UNKNOWN_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     renderer.getClass().getName(),
                                                     renderContext.getClass().getName() },
                                      except,
                                      true);
            }
        }
        return isEditable;
    }

    /**
     * Returns the renderer's editing form of a cell, which may differ from what getValueAt
     * renders. Errors follow the same double logging as getValueAt and give null.
     */
    public Object getEditableValueAt(int rowIndex, int columnIndex)
    {
        Object value = null;
        Renderer renderer = getRenderer(columnIndex);

        if(renderer != null)
        {
            renderContext.setObjRowList(getRowAt(rowIndex));
            renderContext.setColumnIndex(columnIndex);
            try
            {
                value = renderer.getEditableValue(null, renderContext);
            }
            catch(RenderException except)
            {
                ErrorLog.logException(getClass(),
                                      "GET_EDITABLE_VALUE_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     renderer.getClass().getName(),
                                                     renderContext.getClass().getName() },
                                      except,
                                      true);
                ErrorLog.logException(getClass(),
                                      "NESTED_GET_EDITABLE_VALUE_ERROR",
                                      new Object[] {except.toString()},
                                      except.getNestedException(),
                                      true);
            }
            catch(Throwable except)
            {
                ErrorLog.logException(ComputedTreeTableModel.class,
                                      "UNKNOWN_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     renderer.getClass().getName(),
                                                     renderContext.getClass().getName() },
                                      except,
                                      true);
            }
        }
        return value;
    }

    /**
     * Writes through the column's renderer. Failures are logged and not rethrown, so the caller
     * cannot tell whether the value was stored.
     */
    public void setValueAt(Object newValue, int rowIndex, int columnIndex)
    {
        Renderer renderer = getRenderer(columnIndex);
        if(renderer != null)
        {
            renderContext.setObjRowList(getRowAt(rowIndex));
            renderContext.setColumnIndex(columnIndex);
            try
            {
                renderer.setValue(newValue, renderContext);
            }
            catch(RenderException except)
            {
                ErrorLog.logException(getClass(),
                                      "SET_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     newValue },
                                      except,
                                      true);
                // Logs the nested cause of the RenderException with the same message key and
                // details as the line above.
                ErrorLog.logException(getClass(),
                                      "SET_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     newValue },
                                      except.getNestedException(),
                                      true);
            }
            catch(Throwable except)
            {
                ErrorLog.logException(ComputedTreeTableModel.class,
                                      "UNKNOWN_ERROR",
                                      new Object[] { new Integer(rowIndex),
                                                     new Integer(columnIndex),
                                                     getColumnName(columnIndex),
                                                     renderer.getClass().getName(),
                                                     renderContext.getClass().getName() },
                                      except,
                                      true);
            }
        }
    }

    /**
     * Row and column mappings between this model and its source are identities here; subclasses
     * that reorder or filter can override them.
     */
    public int getSourceRowIndex(int rowIndex)
    {
        return rowIndex;
    }

    public int getSourceColumnIndex(int columnIndex)
    {
        return columnIndex;
    }

    public int getSourceColumnIndex(String columnName)
    {
        // Resolves the name through findColumn, so it follows this model's column names rather
        // than source attribute names.
        return findColumn(columnName);
    }

    public int getColumnIndexFromSource(int sourceColumnIndex)
    {
        return sourceColumnIndex;
    }

    public int getRowIndexFromSource(int sourceRowIndex)
    {
        return sourceRowIndex;
    }

    /**
     * Collects the data node behind each tree-table node in rowMap, in rowMap's value iteration
     * order. These are the nodes the source model is told about when attributes change.
     */
    private List getVisibleNodeList()
    {
        List nodeList = new ArrayList(rowMap.size());
        Iterator iter = rowMap.values().iterator();
        while(iter.hasNext())
        {
            TreeTableNode node = (TreeTableNode)iter.next();
            nodeList.add(node.getDataNode());
        }
        return nodeList;
    }

    public void addAttributes(List attrIDList)
    {
        // The source model must change first so that init() rebuilds from the root's updated
        // attribute list.
        sourceTreeModel.addAttributes(attrIDList, getVisibleNodeList());
        try
        {
            init();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void removeAttributes(List attrIDList)
    {
        sourceTreeModel.removeAttributes(attrIDList, getVisibleNodeList());
        try
        {
            init();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

}
