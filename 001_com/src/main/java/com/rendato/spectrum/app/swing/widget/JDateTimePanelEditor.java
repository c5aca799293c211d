/*
 * Hosts a JDateTimeCellEditor inside the panel supplied by AbstractPanelCellEditor and forwards
 * value reads and stop requests to it. setupPanel creates a fresh inner editor each time it runs,
 * so getCellEditorValue and stopCellEditing must follow it.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.table.render.AbstractPanelCellEditor;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;

public class JDateTimePanelEditor extends AbstractPanelCellEditor {
    
    private static final long serialVersionUID = 1L;

    private JDateTimeCellEditor     editor;

    protected void setupPanel(Object value, RenderContext context, JPanel panel, Font font, Color backGround, boolean inTable) {
        editor = new JDateTimeCellEditor();

        Component comp = editor.getFieldCellEditorComponent(null, null, value, false);
        
        panel.add(comp);
    }
    
    public void cancelCellEditing() {
        super.cancelCellEditing();
    }

    public Object getCellEditorValue() {
        return (editor.getCellEditorValue());
    }
    
    public boolean stopCellEditing() {
        boolean returnvalue = editor.stopCellEditing();
        
        // editingStopped is fired only when the inner editor accepts its time, so a missing date
        // leaves editing open.
        if (returnvalue) {
            fireEditingStopped();            
        }

        return (returnvalue);
    }
}
