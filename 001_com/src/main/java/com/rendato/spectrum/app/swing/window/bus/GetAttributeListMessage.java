package com.rendato.spectrum.app.swing.window.bus;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.util.EventListener;

/**
 * Message class that causes the <code>getAttrList</code> method to be invoked on
 *  <code>Listener</code>s of the <code>WindowBus</code> broadcasting
 *  the message.
 */
public class GetAttributeListMessage implements WindowMessage {

    /**
     * While this is null, fireMessage calls no listener, so the broadcast returns null.
     */
    private RenderContext context;

    /**
     * Constructor.
     * @param context Context for which the attribute list is being requested, can be null
     */
    public GetAttributeListMessage(RenderContext context) {
        this.context = context;
    }

    /**
     * Method to set the <code>context</code> before calling one of the broadcast
     *  methods in  <code>WindowBus</code>.
     * @param context The context for which attributes are being requested, can be null
     */
    public void setContext(RenderContext context) {
        this.context = context;
    }
    /**
     * If the current context is non-null and <code>listener</code>
     *  is an <code>GetAttributeListListener</code>, then its getAttrList method is invoked,
     *  passing it the current context.
     * @param listener  Listener which is to receive the message.
     * @return  Return value from the <code>GetAttributeListListener</code> method, if called.
     */
    public Object fireMessage(EventListener listener) {
        // Each listener's whole list becomes one entry in the broadcast result, so the caller
        // receives a list of lists.
        if(this.context != null && listener instanceof GetAttributeListListener) {
            return ((GetAttributeListListener)listener).getAttrList(context);
        }
        return null;
    }
}
