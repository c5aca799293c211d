package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.awt.Component;
import java.util.EventListener;

/**
 * This class is reponsible for message listener component and message
 * to be fired. It implements the WindowMessage interface.
 *
 */
public class AutoHideMessage implements WindowMessage  {
  
  private String windowName = null;
  
  /**
   * This stays -1 only if the constructor is given -1. Nothing limits action to the constants
   * below, so listeners get whatever int was passed.
   */
  private int action = INVALID_WINDOW_ACTION;
  
  private Component messagingComponent = null;
  
  public static final int OPEN_WINDOW_ACTION = 0;
  
  public static final int CLOSE_WINDOW_ACTION = 1;
  
  public static final int RESTORE_WINDOW_ACTION = 2;
  
  public static final int INVALID_WINDOW_ACTION = -1;

  
  /**
   * Constructor for AutoHideMessage.
   * @param windowName
   * @param messagingComponent
   * @param action
   */
  public AutoHideMessage(String windowName, Component messagingComponent, int action) {
    this.windowName = windowName;
    this.messagingComponent = messagingComponent;
    this.action = action;
  }

  /**
   * Only AutoHideListener instances are notified. Any other listener is skipped and null is
   * returned.
   */
  public Object fireMessage(EventListener l) {
    Object result = null;
    if(l instanceof AutoHideListener) {
      AutoHideListener listener = (AutoHideListener) l;
      result = listener.autoOpenClose(windowName, messagingComponent, action);
    }
    return result;
  }
}
