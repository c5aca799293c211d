/*
 * Serves as both a table cell editor and an attribute editor for a time interval counted in
 * seconds. Every entry point passes the value to createTimeEditor, which records whether it
 * arrived as TimeTicks or as a number or string, and builds a fresh JTimeIntervalEditor. Reading
 * back converts the editor's seconds to that recorded type, so a read follows the most recent
 * create call unless a specific editor component is passed in.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.attribute.AttributeEditor;
import com.rendato.spectrum.app.util.common.TimeTicks;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * This is an implementation of a table cell editor that edits a time interval. 
 */
public class JTimeIntervalCellEditor extends AbstractCellEditor implements
        FieldCellEditor, AttributeEditor {

    private static final long serialVersionUID = 1L;
    private JTimeIntervalEditor timeEditor;
    // Keep track of object type so that we know how to convert back the object
    private Class valueClass; 
    
    /**{@inheritDoc}*/
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // The table's model must be an AttributeTableModel or this cast throws; row and column are
        // not used.
        AttributeTableModel atm = (AttributeTableModel)table.getModel();
        return getFieldCellEditorComponent(null, atm.getRenderContext(), value,
                isSelected);
    }
    
    /**{@inheritDoc}*/
    public Component getFieldCellEditorComponent(FieldComponent fc,
            RenderContext context, Object value, boolean isSelected) {
        return createTimeEditor(value);
    }
    
    private JTimeIntervalEditor createTimeEditor(Object value) {
        
        // For null or any other value type, the interval starts at 0 and valueClass keeps whatever
        // an earlier call set.
        int time = 0; 
        if (value instanceof com.rendato.spectrum.app.util.common.TimeTicks) {
            valueClass = TimeTicks.class;
            time = ((TimeTicks)value).intValue();
        } 
        else if (value instanceof Number) {
            valueClass = Integer.class;
            time = ((Number)value).intValue();
        } 
        else if (value instanceof String) {
            valueClass = Integer.class;       
            // Long.decode also accepts hex and leading-zero octal, so "0x1E" gives 30; a
            // non-numeric string throws NumberFormatException.
            time = Long.decode((String)value).intValue();
        }
        
        // Each call builds a new editor. getCellEditorValue acts on the most recent one.
        timeEditor = new JTimeIntervalEditor(time);
        timeEditor.setOpaque(false);
        timeEditor.setBorder(new EmptyBorder(1, 1, 1, 1));
        return timeEditor;
    }

    /**{@inheritDoc}*/
    public JComponent getEditorComponent(int attrID, Object value) {
        return createTimeEditor(value);
    }

    /**{@inheritDoc}*/
    public Object getComponentValue(JComponent component, 
                                    boolean verifyValue)
            throws IllegalArgumentException {
        return valueOf(editorFor(component));
    }

    private JTimeIntervalEditor editorFor(JComponent component) {
        // A null or foreign component falls back to the most recently created editor.
        return component instanceof JTimeIntervalEditor
                ? (JTimeIntervalEditor)component : timeEditor;
    }

    /**{@inheritDoc}*/
    public void clearComponentValue(JComponent component) {
        JTimeIntervalEditor editor = editorFor(component);
        editor.clearTime();
        // Disabling after the reset leaves the editor showing zero days and 00:00:00.
        editor.setEnabled(false);
    }

    /**{@inheritDoc}*/
    public Object getCellEditorValue() {
        return valueOf(timeEditor);
    }

    private Object valueOf(JTimeIntervalEditor editor) {
        if (valueClass == TimeTicks.class) {
            // An editor showing 1 day and 00:00:30 yields 86430 seconds.
            return new TimeTicks(editor.getSeconds());
        } else {
            return new Integer(editor.getSeconds());
        }
    }
}
