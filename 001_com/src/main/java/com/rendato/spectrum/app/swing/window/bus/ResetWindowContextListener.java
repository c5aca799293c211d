package com.rendato.spectrum.app.swing.window.bus;

import java.awt.Component;
import java.util.EventListener;
import java.util.List;

/**
 * Called by ResetWindowContextMessage only after its component list has been set.
 */
public interface ResetWindowContextListener extends EventListener {

    /**
     * Tells the windowlet to redo it's sub-context since all currently 
     *  selected contexts are getting cleared out.
     */
    public void resetWindowContext(List<Component> currentRenderContextComponents);
}
