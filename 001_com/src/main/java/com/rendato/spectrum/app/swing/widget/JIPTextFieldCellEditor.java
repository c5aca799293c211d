/*
 * Edits an IPAddress table or field cell through one reused JCellIPTextField: each
 * get...EditorComponent call loads the value into the field and registers this editor as its
 * action listener. An action from the field, such as pressing Enter, calls stopCellEditing.
 * Reading the value or cancelling detaches the listener again. For tables, a one-shot container
 * listener focuses the field when the table adds it and repaints the table when it is removed.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.net.IPAddress;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;

public class JIPTextFieldCellEditor extends AbstractCellEditor
        implements FieldCellEditor, ActionListener {
    private static final long serialVersionUID = 1L;

    private JCellIPTextField ipTextField = new JCellIPTextField();

    public JIPTextFieldCellEditor() {
        ipTextField = new JCellIPTextField();
        ipTextField.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        // Listen for focus messages being sent to this component.
        table.addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                if (e.getChild() == ipTextField) {
                    e.getChild().requestFocus();
                }
            }

            public void componentRemoved(ContainerEvent e) {
                if (e.getChild() == ipTextField) {
                    // Ask table to redraw itself.
                    table.repaint();

                    // Stop listening for container events.
                    table.removeContainerListener(this);
                }
            }
        });

        ipTextField.setText((IPAddress) value);
        // Removing before adding leaves exactly one registration even if this editor is fetched
        // repeatedly; a second registration would make one action call stopCellEditing twice.
        ipTextField.removeActionListener(this);
        ipTextField.addActionListener(this);

        return ipTextField;
    }

    public Component getFieldCellEditorComponent(
            FieldComponent fc,
            RenderContext context,
            Object value,
            boolean isSelected) {
        ipTextField.setText((IPAddress) value);
        ipTextField.removeActionListener(this);
        ipTextField.addActionListener(this);
        return ipTextField;
    }

    /**
     * Detaching here means an action on the idle field cannot stop an edit that is no longer in
     * progress.
     */
    @Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
        ipTextField.removeActionListener(this);
    }

    /**
     * The listener is detached when the value is read, and the next get...EditorComponent call
     * re-attaches it.
     */
    public Object getCellEditorValue() {
        Object value = ipTextField.getIPAddress();
        ipTextField.removeActionListener(this);
        return value;
    }

    public void actionPerformed(ActionEvent e) {
        stopCellEditing();
    }

}
