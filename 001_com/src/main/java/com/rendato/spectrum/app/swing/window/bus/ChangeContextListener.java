package com.rendato.spectrum.app.swing.window.bus;

import java.util.EventListener;

/**
 * This interface should be implemented by <code>EventListeners</code> that
 *  whish to be notified when an object is attempting to change context within
 *  a window.
 */
public interface ChangeContextListener extends EventListener {

    /**
	 * A special context we hope all <code>ChangeContextListener</code> would want to have
	 *  supported: modal.
	 */
    public static final String MODAL_CONTEXT = "Modal";

    /**
     * Indicates that some context is attempting to change its context within the window.
     *  Implementers may decide whether or not they care to change context;
     *  <code>Boolean.TRUE</code> will be returned to the broadcasting object
     *  to indicate yes, and <code>Boolean.FALSE</code> to indicate no.
     * @param ctxt  Type of context for which to change; implementers need not
     *                respect <code>ctxt</code> if context type is not supported.
     * @param o  The object to which context should be changed; cannot be null.
     * @return  boolean value indicating whether or not context should be changed.
     */
    public Boolean changeContext(String ctxt, Object o);
}
