/*
 * Edits a table cell or a field component with a JCellComboBox that displays each value's text
 * after "-->" but returns the full value. Picking with Enter or a mouse release, or closing the
 * popup, commits the edit through stopCellEditing. The popup listener is removed before each
 * commit or cancel and added back on the next edit, so closing the popup does not commit a second
 * time.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

/**
 * This class is a combo table cell editor.
 */
public class JCellComboBoxEditor extends AbstractCellEditor implements TableCellEditor, FieldCellEditor, ActionListener, PopupMenuListener, Disposable {
  private static final long serialVersionUID = 1L;

  protected JCellComboBox comboBox;
    
  /**
   * Constructor for JCellComboBoxEditor with an empty combo box.
   */
  public JCellComboBoxEditor() {
    this(null);
  }
  
  /**
   * Constructor for JCellComboBoxEditor.
   * 
   * @param values the real values; the text after "-->" in each value is displayed
   */
  public JCellComboBoxEditor(Object[] values) {
    // For example "A-->Apple" is shown as "Apple", and getCellEditorValue maps "Apple" back to
    // "A-->Apple"; values without the marker are shown as toString() returns them.
    if (values != null) {
      Object[] displayValues = new Object[values.length];
      for (int i=0; i<values.length; ++i) {
        String displayValue = values[i].toString();
        int index = displayValue.indexOf("-->");
        
        if (index >= 0)
          displayValue = displayValue.substring(index+3);
        
        displayValues[i] = displayValue; 
      }
      
      comboBox = new JCellComboBox(displayValues, values);
    } else {
      comboBox = new JCellComboBox();
    }
    
    // Standard Swing client property that makes the combo's UI handle keys as a table cell editor.
    comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
    comboBox.addActionListener(this);
    comboBox.addPopupMenuListener(this);
  }

  /**
   * Strips "-->" like the constructor does, so the value matches a display entry. A null value
   * clears the selection.
   */
  private void setSelectedItem(Object value) {
    // Removing before adding keeps exactly one registration, even after a commit or cancel has
    // removed it.
    comboBox.removePopupMenuListener(this);
    comboBox.addPopupMenuListener(this);
    if (value == null) {
      comboBox.setSelectedItem(null);
      return;
    }
    String displayValue = value.toString();
    int index = displayValue.indexOf("-->");
    
    if (index >= 0)
      displayValue = displayValue.substring(index+3);
    
    // Selection is by display string; JCellComboBox.getSelectedValue maps it back to the real
    // value.
    comboBox.setSelectedItem(displayValue);
  }
  
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Table cells stretch the combo to the cell width; field components use the preferred width
    // through JCellComboBox.setBounds.
    comboBox.setUsePreferredWidth(false);
    
    setSelectedItem(value);
    return comboBox;
  }
  
  public Component getFieldCellEditorComponent(FieldComponent fc, RenderContext context, Object value, boolean isSelected) {
    comboBox.setUsePreferredWidth(true);

    setSelectedItem(value);
    return comboBox;
  }
  
  public Object getCellEditorValue() {
    return comboBox.getSelectedValue();
  }

  /**
   * A drag does not select the cell; other mouse events and all other events do.
   */
  public boolean shouldSelectCell(EventObject anEvent) {
    if (anEvent instanceof MouseEvent) { 
      MouseEvent e = (MouseEvent)anEvent;
      
      return e.getID() != MouseEvent.MOUSE_DRAGGED;
    }
    return true;
  }

  public void actionPerformed(ActionEvent e) {
    boolean stop = false;

    // Only Enter or a mouse release ends editing, so actions from other causes, such as moving
    // through items with arrow keys, keep the editor open.
    AWTEvent currentEvent = EventQueue.getCurrentEvent();
    if (currentEvent instanceof KeyEvent) {
      stop = ((KeyEvent) currentEvent).getKeyCode() == '\n';
    } else if (currentEvent instanceof MouseEvent) {
      stop = currentEvent.getID() == MouseEvent.MOUSE_RELEASED;
    }

    if (stop) {
      comboBox.removePopupMenuListener(this);
      stopCellEditing();
    }
  }

  public void cancelCellEditing() {
    comboBox.removePopupMenuListener(this);
    super.cancelCellEditing();
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
    
  }

  /**
   * Closing the popup commits the current selection; the listener is absent after a commit or
   * cancel, so this does not run twice.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    stopCellEditing();
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    
  }

  /* (non-Javadoc)
   * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
   */
  public void dispose() {
    // Detaches both listeners and drops the combo.
    comboBox.removePopupMenuListener(this);
    comboBox.removeActionListener(this);
    comboBox = null;
  }
}
