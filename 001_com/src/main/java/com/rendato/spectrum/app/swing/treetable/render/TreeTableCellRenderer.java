package com.rendato.spectrum.app.swing.treetable.render;

import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;

/**
 * Interface implemented by tree table cell renderers.
 *
 */
public interface TreeTableCellRenderer extends Cloneable, TableCellRenderer {
    /**
     * Resets the table cell renderer's UI to its unique UI delegate.
     */
    void updateUI();

    /**
     * Sets the tree table cell renderer component's data.
     * @param treeTable the <code>JTreeTable</code> that is asking the renderer to draw; can be <code>null</code>
     * @param value the value of the cell to be rendered
     * @param isSelected true if the cell is to be rendered with the selection highlighted;
     *                   otherwise false
     * @param expanded true if the node for this row is expanded
     * @param leaf true if this is a leaf
     * @param hasFocus if true, draws a focus border around the cell
     * @param row the row index of the cell being drawn.
     * @param column the column index of the cell being drawn.
     */
    Component getTreeTableCellRendererComponent(JTreeTable treeTable, Object value,
                                  boolean isSelected, boolean expanded,
                                  boolean leaf, boolean hasFocus, int row, int column);

    /**
     * Get the MaxSubCompWidth
     */
    public int getMaxSubCompWidth();

    /**
     * Get the drawing option for the quick expander for the root node.
     * @return true if it is painted;
     */
    public boolean getShowRootQuickIcon();

    /**
     * Get the expanded icon - for quick expand
     */
    public Icon getExpandedIcon();

    /**
     * Get the Collapsed icon - for quick expand
     */
    public Icon getCollapsedIcon();

    /**
     * Made public here because Object.clone is protected. This lets callers copy a renderer
     * through this interface, and each copy can then hold its own per-cell state.
     */
    public Object clone();
}
