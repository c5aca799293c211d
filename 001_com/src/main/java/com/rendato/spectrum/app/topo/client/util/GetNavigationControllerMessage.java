/*
 * Window-bus query with no parameters: a listener that implements GetNavigationControllerListener
 * returns its navigation controller, and any other listener yields null, so callers must expect
 * null entries.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

/**
 * fires a GetNavigationControllerMessage to listeners.  
 **/

public class GetNavigationControllerMessage implements WindowMessage
{
    
    public GetNavigationControllerMessage() {}
    
    public Object fireMessage(EventListener l)
    {
        if (l instanceof GetNavigationControllerListener)
        {
            return ((GetNavigationControllerListener)l).getNavigationController();
        }
        else
        {
            return null;
        }
    }

}
