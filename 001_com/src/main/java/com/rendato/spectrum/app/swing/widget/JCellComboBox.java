package com.rendato.spectrum.app.swing.widget;

import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JComboBox;

/**
 * This is a JComboBox subclass that can be used as a table cell editor.
 * The vertical position of the rendered combo is set by bounds so that 
 * the combo is centered in the row and not the top.
 */
public class JCellComboBox extends JComboBox {
  private static final long serialVersionUID = 1L;
  
  private HashMap valueMap;
  private boolean usePreferredWidth = false;

  /**
   * Default constructor for JCellComboBox.
   */
  public JCellComboBox() {
  }
  
  /**
   * Construction the combo box with the display value and the
   * real value for each of the combo's items.
   */
  public JCellComboBox(Object[] displayValues, Object[] values) {
    // values must be at least as long as displayValues. The map is keyed by display value, so a
    // duplicate display value keeps the last real value.
    super(displayValues);
    
    valueMap = new HashMap();
    for (int i=0; i<displayValues.length; ++i)
      valueMap.put(displayValues[i], values[i]);
  }
  
  public void setUsePreferredWidth(boolean b) {
    usePreferredWidth = b;
  }
  
  public void setBounds(int x, int y, int width, int height) {
    Dimension d = getPreferredSize();
    
    // Centers the combo vertically. For example, a 30-pixel cell with a 20-pixel preferred height
    // gives y + 5 and height 20.
    if (height > d.height) {
      y = y + height / 2 - d.height / 2;
      height = d.height;
    }
    
    if (usePreferredWidth && width > d.width) {
      width = d.width;
    }
    
    super.setBounds(x, y, width, height);
  }
  
  public Object getSelectedValue() {
    Object item = dataModel.getSelectedItem();
    // Without a map the displayed item itself is returned. With a map, an unknown item yields
    // null.
    return valueMap != null ? valueMap.get(item) : item;
  }
  
}
