package com.rendato.spectrum.app.swing.util;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class ComponentKeyEventHelper 
{
    /**
     * Ignore the specified key so that when the key is pressed while 
     * the component has focus, focus is transferred to its parent and 
     * the key is dispatched.
     * 
     * @param component the JComponent to ignore the key for
     * @param keyCode the code of the key to be ignored
     * @param keyChar the unicode char to used when dispatching
     */
    public static void ignoreKeyEvent(JComponent component, int keyCode, char keyChar)
    {
        InputMap inputMap = component.getInputMap();
        ActionMap actionMap = component.getActionMap();
        // A fresh Object key cannot collide with existing entries in the action map.
        Object actionKey = new Object();
        // Bound in the focused-component map with no modifiers, so Shift or Ctrl with the same key
        // is not affected.
        inputMap.put(KeyStroke.getKeyStroke(keyCode, 0), actionKey);
        actionMap.put(actionKey, new IgnoreKeyAction(component, keyCode, keyChar));
    }
    
    private final static class IgnoreKeyAction extends AbstractAction 
    {
        private static final long serialVersionUID = 1L;

        private JComponent component;
        private int keyCode;
        private char keyChar;
        
        public IgnoreKeyAction(JComponent component, int keyCode, char keyChar)
        {
            this.component = component;
            this.keyCode = keyCode;
            this.keyChar = keyChar;
        }
        
        /**
         * @see AbstractAction#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            // Focus moves first, then a synthetic KEY_PRESSED with no modifiers goes to the
            // parent. No KEY_TYPED or KEY_RELEASED is sent. The component must have a parent.
            component.transferFocus();
            component.getParent().dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar));
        }
    }
}
