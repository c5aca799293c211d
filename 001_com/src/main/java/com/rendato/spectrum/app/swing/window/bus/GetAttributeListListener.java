package com.rendato.spectrum.app.swing.window.bus;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.EventListener;
import java.util.List;

/**
 * This interface should be implemented by <code>EventListeners</code> that
 *  whish to be notified a request to get a list of attributes is being broadcast
 */
public interface GetAttributeListListener extends EventListener {

    /**
     * Returns an array of attributes.
     * @param context The context for which attributes are being requested, can be null
     * @return List<Integer> the array of attributes
     */
    public List<Integer> getAttrList(RenderContext context);
}
