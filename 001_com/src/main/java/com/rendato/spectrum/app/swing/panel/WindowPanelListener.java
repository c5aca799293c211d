package com.rendato.spectrum.app.swing.panel;

import java.awt.Container;

/**
 * Listens to hiding and showing of a <code>WindowPanel</code> 
 */
public interface WindowPanelListener
{
    /**
     * Called when the panel is closing.
     *
     * @param panel The panel container
     */
    public void   panelClosing(Container panel);

    /**
     * Called when the panel is opening.
     *
     * @param panel The panel container
     */
    public void   panelOpening(Container panel);

	/**
	 * Called when the panel is undocking.
	 * 
     * @param panel The panel container
	 */
	public void   panelUndocking(Container panel);
    
}
