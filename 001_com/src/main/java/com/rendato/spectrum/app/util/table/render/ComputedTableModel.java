/*
 * Presents a table whose columns are computed by renderers, one per column config, over the rows
 * of the source attribute table model passed to the superclass. init builds the column list once
 * during construction. After that, each cell read, edit check, editable-value read and write looks
 * up the column's renderer and points the inherited render context at the cell. It then calls the
 * renderer and logs any Throwable, giving null or false instead. Because every call moves the same
 * render context, the context afterwards holds whichever cell was touched last. Source change
 * events are fired again with this model as source, widened to whole rows.
 */
package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;

/**
 * Table model whose columns are computed by renderers over the attribute rows of a source
 * AttributeTableModel. Each column config supplies one renderer; the shared render context is
 * pointed at the current cell before every renderer call.
 */
public class ComputedTableModel extends SourceTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Raw list whose elements init casts to ColumnConfig, so any other element type makes
     * construction fail with a ClassCastException.
     */
    private List columnConfigList;

    /**
     * Position i holds column i, in config order. The list is built once by init, so later changes
     * to columnConfigList do not change the columns.
     */
    private ArrayList<ComputedColumn> computedColumnList;

    public ComputedTableModel(AttributeTableModel newSourceTableModel, List newColumnConfigList,
            TableModelRenderContext newRenderContext) throws RenderException {
        super(newSourceTableModel, newRenderContext);
        columnConfigList = newColumnConfigList;
        // columnConfigList must be assigned before init runs, since init reads it; a
        // RenderException from creating a renderer aborts construction.
        init();
    }

    /**
     * One computed column per column config, in config order. A column without content gets a
     * null renderer: it renders as null, is never editable and reports Object as its class.
     */
    private void init() throws RenderException {
        computedColumnList = new ArrayList<ComputedColumn>(columnConfigList.size());
        Iterator configIterator = columnConfigList.iterator();
        while (configIterator.hasNext()) {
            ColumnConfig columnConfig = (ColumnConfig) configIterator.next();
            ParamConfig contentConfig = columnConfig.getContent();
            // A config without content gives a null renderer rather than skipping the column, so
            // column indexes still match config positions.
            Renderer renderer = (contentConfig != null) ? contentConfig.getRenderer() : null;
            computedColumnList.add(new ComputedColumn(renderer, columnConfig.getName()));
        }
    }

    private Renderer getRenderer(int columnIndex) {
        // An index outside 0..getColumnCount()-1 throws IndexOutOfBoundsException from the list
        // rather than returning null.
        return computedColumnList.get(columnIndex).getRenderer();
    }

    /**
     * Points the render context at the cell.
     */
    private void setCell(int rowIndex, int columnIndex) {
        // Renderers read the cell from this shared context instead of from arguments, so each
        // renderer call below must be preceded by this step.
        renderContext.setRowIndex(rowIndex);
        renderContext.setColumnIndex(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return computedColumnList.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return computedColumnList.get(columnIndex).getName();
    }

    @Override
    public int findColumn(String columnName) {
        // Linear scan: with duplicate names the lowest index wins, and an unknown name gives -1.
        for (int columnIndex = 0; columnIndex < computedColumnList.size(); columnIndex++) {
            if (computedColumnList.get(columnIndex).getName().equals(columnName)) {
                return columnIndex;
            }
        }
        return -1;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        Class columnClass = null;
        Renderer renderer = getRenderer(columnIndex);
        if (renderer != null) {
            // Unlike the cell methods, this does not move the context, so the renderer sees
            // whatever cell was set last.
            columnClass = renderer.getRenderedClass(renderContext);
        }
        return columnClass != null ? columnClass : Object.class;
    }

    /**
     * The rendered value of the cell; a failing renderer is logged and gives null.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;
        Renderer renderer = getRenderer(columnIndex);
        if (renderer != null) {
            setCell(rowIndex, columnIndex);
            try {
                // The first argument is null because the renderer takes its input from the context
                // positioned by setCell.
                value = renderer.render(null, renderContext);
            } catch (Throwable except) {
                // Any Throwable, Errors included, is logged under this tag and the cell shows null
                // instead of failing the table paint.
                logError("RENDER_ERROR", rowIndex, columnIndex, renderer, except);
            }
        }
        return value;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        boolean isEditable = false;
        Renderer renderer = getRenderer(columnIndex);
        if (renderer != null) {
            setCell(rowIndex, columnIndex);
            try {
                // A renderer that fails while answering counts as not editable.
                isEditable = renderer.isEditable(renderContext);
            } catch (Throwable except) {
                logError("UNKNOWN_ERROR", rowIndex, columnIndex, renderer, except);
            }
        }
        return isEditable;
    }

    @Override
    public Object getEditableValueAt(int rowIndex, int columnIndex) {
        Object value = null;
        Renderer renderer = getRenderer(columnIndex);
        if (renderer != null) {
            setCell(rowIndex, columnIndex);
            try {
                value = renderer.getEditableValue(null, renderContext);
            } catch (Throwable except) {
                logError("GET_EDITABLE_VALUE_ERROR", rowIndex, columnIndex, renderer, except);
            }
        }
        return value;
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        Renderer renderer = getRenderer(columnIndex);
        if (renderer != null) {
            setCell(rowIndex, columnIndex);
            try {
                // A failing write is only logged; no change event is fired here for either
                // outcome.
                renderer.setValue(newValue, renderContext);
            } catch (Throwable except) {
                logError("SET_ERROR", rowIndex, columnIndex, renderer, except);
            }
        }
    }

    private void logError(String tag, int rowIndex, int columnIndex, Renderer renderer, Throwable except) {
        // The log entry carries row, column, column name, renderer class and context class, so a
        // failing cell can be located from the log alone.
        ErrorLog.logException(ComputedTableModel.class, tag,
                new Object[] { new Integer(rowIndex), new Integer(columnIndex), getColumnName(columnIndex),
                        renderer.getClass().getName(), renderContext.getClass().getName() },
                except, true);
    }

    /**
     * Source column indexes do not name computed columns, so a source cell update is passed on
     * as an update of its whole row.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Header-row events and events already covering all columns pass unchanged. For example, a
        // source update of rows 3..3 in column 2 becomes an update of rows 3..3 in ALL_COLUMNS,
        // with this model as source.
        if (e.getColumn() != TableModelEvent.ALL_COLUMNS && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
            e = new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), TableModelEvent.ALL_COLUMNS,
                    e.getType());
        }
        fireTableChanged(TableModelEventHelper.createForwardEvent(e, this));
    }
}
