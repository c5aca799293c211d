package com.rendato.spectrum.app.swing.panel;

/**
 * Listener which receive notification regarding changes in the 
 * selected Attributes.
 *
 */
public interface AttributeSelectionListener  {
  /**
   * Receives the index of the attribute that is now selected.
   */
  public void selectedAttrChanged(int selectedIndex);
}
