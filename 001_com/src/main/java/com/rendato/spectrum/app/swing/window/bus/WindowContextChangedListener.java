/*
 * Callback receiving the render context and context component carried by a
 * WindowContextChangedMessage broadcast.
 */
package com.rendato.spectrum.app.swing.window.bus;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.EventListener;

public interface WindowContextChangedListener extends EventListener {
    public void windowContextChanged(RenderContext context, WindowContextComponent contextComponent);
}
