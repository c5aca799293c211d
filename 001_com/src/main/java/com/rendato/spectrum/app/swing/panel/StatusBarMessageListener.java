/*
 * Callback that receives the status bar panel and the undocked flag from a StatusBarMessage.
 */
package com.rendato.spectrum.app.swing.panel;

import java.util.EventListener;

public interface StatusBarMessageListener extends EventListener {
    public void barChanged(JStatusBarPanel panel, boolean windowIsUndocked);
}
