package com.rendato.spectrum.app.swing.window.bus;

import java.util.EventListener;

/**
 * This interface should be implemented by <code>EventListeners</code> that
 *  whish to be notified a request to get the window context component is being broadcast
 */
public interface GetWindowContextComponentListener extends EventListener {

    /**
     * Returns the currently visible <code>WindowContextComponent</code>
     * @return WindowContextComponent the currently active (focus) <code>WindowContextComponent</code>
     */
    public WindowContextComponent getWindowContextComponent();
}
