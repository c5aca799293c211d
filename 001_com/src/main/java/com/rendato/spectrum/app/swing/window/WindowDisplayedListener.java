/*
 * Callback interface that is given the Window once it has been displayed.
 */
package com.rendato.spectrum.app.swing.window;

import java.awt.Window;

public interface WindowDisplayedListener
{
    void windowDisplayed(Window w);
}
