/*
 * Window-bus message that carries a status bar panel and whether its window is undocked.
 * fireMessage passes both values to a listener that implements StatusBarMessageListener and
 * ignores any other listener.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

public class StatusBarMessage implements WindowMessage {

    private JStatusBarPanel panel = null;
    
    // Will be true if the window is undocked, else it will be
    // false.
    private boolean windowIsUndocked = false;

    public StatusBarMessage(JStatusBarPanel panel, boolean windowIsUndocked) {
        this.panel = panel;
        this.windowIsUndocked = windowIsUndocked;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.swing.window.bus.WindowMessage#fireMessage(java.util.EventListener)
     */
    public Object fireMessage(EventListener l) {
        if (l instanceof StatusBarMessageListener) {
            ((StatusBarMessageListener)l).barChanged(this.panel, this.windowIsUndocked);
        }
        // Returns null in every case; no value is collected from listeners.
        return null;
    }

}
