/*
 * Edits a date-time value in a table cell or attribute form by wrapping it in a JDateTimeWidget
 * and converting it back when editing ends. createTimeEditor turns the incoming value into
 * milliseconds, records its class in valueClass and keeps the new widget in timeEditor. valueOf
 * later reads the widget's time and rebuilds a value of that recorded class. Both fields hold only
 * the most recent editor, so values are read against whichever createTimeEditor call ran last.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.attribute.AttributeEditor;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.util.MutableInt;
import com.rendato.util.MutableLong;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class JDateTimeCellEditor extends AbstractCellEditor implements FieldCellEditor, AttributeEditor {
    
    private static final long serialVersionUID = 1L;

    private JDateTimeWidget timeEditor;
    private Class           valueClass;
    

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The table's model must be an AttributeTableModel; any other model makes this cast throw
        // ClassCastException.
        AttributeTableModel atm = (AttributeTableModel)table.getModel();
        
        return getFieldCellEditorComponent(null, atm.getRenderContext(), value, isSelected);
    }

    public Component getFieldCellEditorComponent(FieldComponent fc, RenderContext context, Object value, boolean isSelected) {
        return createTimeEditor(value);
    }
    
    private JDateTimeWidget createTimeEditor(Object value) {
        long                time;
        
        // Long values are taken as milliseconds and Integer values as seconds. An Integer 90
        // becomes 90000 ms here and comes back as 90 in valueOf, with any sub-second part
        // truncated.
        if ((value instanceof Long) || (value instanceof MutableLong)) {
            time        = ((Number)value).longValue();
            valueClass  = value.getClass();
        } else if ((value instanceof Integer) || (value instanceof MutableInt)) {
            time        = ((Number)value).longValue() * 1000;
            valueClass  = value.getClass();
        } else if (value instanceof Date) {
            time        = ((Date)value).getTime();
            valueClass  = value.getClass();
        } else if (value instanceof String) {
            String text     = (String)value;
            // Text containing "-->" has its number read from between "<!--" and the character
            // before "-->", then scaled by 10; other text is scaled by 1000. Long.decode accepts
            // decimal, 0x hex or leading-0 octal, and throws NumberFormatException on anything
            // else.
            int    index    = text.indexOf("-->");
            
            if (index >= 0) {
                int indexStart  = text.indexOf("<!--");
                
                text = text.substring(indexStart + 4, index - 1);
                
                time = (Long.decode(text) * 10L);
            } else {
                time = (Long.decode(text) * 1000);
            }
            
            // String input and unrecognised input, null included, is written back as an Integer
            // count of seconds.
            valueClass      = Integer.class;
        } else {
            time        = System.currentTimeMillis();
            valueClass  = Integer.class;
        }

        timeEditor = new JDateTimeWidget(time, "");
        timeEditor.setOpaque(false);
        timeEditor.setBorder(new EmptyBorder(5, 5, 5, 5));
            
        return (timeEditor);
    }

    
    public JComponent getEditorComponent(int attrID, Object value) {
        return createTimeEditor(value);
    }
    
    public Object getComponentValue(JComponent component, boolean verifyValue) throws IllegalArgumentException {
        return valueOf(editorFor(component));
    }
    
    public void clearComponentValue(JComponent component) {
        editorFor(component).setEnabled(false);
    }

    private JDateTimeWidget editorFor(JComponent component) {
        // Falls back to the last widget made by createTimeEditor when the component passed in is
        // not a JDateTimeWidget.
        return component instanceof JDateTimeWidget ? (JDateTimeWidget)component : timeEditor;
    }

    public boolean stopCellEditing() {
        // Editing may stop only with a positive time, and the widget's getTime returns -1 when no
        // date is chosen, which keeps the editor open. No editing-stopped event is fired here.
        return (timeEditor.getTime() > 0);
    }

    public Object getCellEditorValue() {
        return valueOf(timeEditor);
    }

    private Object valueOf(JDateTimeWidget editor) {
        Object      value   = null;
        long        time    = editor.getTime();
        
        if (valueClass == Long.class) {
            value = new Long(time);
        } else if (valueClass == MutableLong.class) {
            value = new MutableLong(time);
        } else if (valueClass == Integer.class) {
            value = new Integer((int)(time / 1000));
        } else if (valueClass == MutableInt.class) {
            value = new MutableInt((int)(time / 1000));
        } else if (valueClass == Date.class) {
            value = new Date(time);
        } else {
            // Reached when valueClass matches none of the exact classes above, such as a Date
            // subclass, or before any editor was made. The time then comes back as whole seconds.
            value = new Integer((int)(time / 1000));
        }                
        
        return (value);
    }
}
