package com.rendato.spectrum.app.swing.treetable.render;

import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

/**
 * A tree table cell editor.
 *
 *
 * @see DefaultTreeTableCellRenderer
 */
public interface TreeTableCellEditor extends TableCellEditor {

    /**
     * Sets an initial <I>value </I> for the editor. This will cause
     * the editor to <code>stopEditing </code> and lose any partially
     * edited value if the editor is editing when this method is called.
     * <p>
     *  Returns the component that should be added to the client's
     * <code>Component </code> hierarchy. Once installed in the client's
     * hierarchy this component will then be able to draw and receive
     * user input.
     *
     * @param treeTable  the <code>JTreeTable </code> that is asking the
     *               editor to edit; can be <code>null </code>
     */

    Component getTreeTableCellEditorComponent(JTreeTable treeTable, Object value, 
                                  boolean isSelected, boolean expanded,
                                  boolean leaf, int row, int column);

}
