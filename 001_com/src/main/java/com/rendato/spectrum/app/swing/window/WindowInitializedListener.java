/*
 * Callback interface that is given the Window once it has been initialized.
 */
package com.rendato.spectrum.app.swing.window;

import java.awt.Window;

public interface WindowInitializedListener
{
    public void windowInitialized(Window w);
}
