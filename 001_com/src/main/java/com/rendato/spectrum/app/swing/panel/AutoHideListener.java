package com.rendato.spectrum.app.swing.panel;

import java.awt.Component;
import java.util.EventListener;

/**
 * Simple interface which when implemented, will be handled an open/close 
 * request from a listener component that implements the window/bar notifying component. 
 *
 */
public interface AutoHideListener extends EventListener {
  /**
   * Handles an open, close or restore request for the named window. The returned string becomes
   * the result of AutoHideMessage.fireMessage.
   */
  public String autoOpenClose(String window, Component docComp, int actionType);
}
