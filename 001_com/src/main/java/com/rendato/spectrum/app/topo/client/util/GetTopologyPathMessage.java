/*
 * Window-bus query asking a GetTopologyPathListener for the TreePath of a topology object. The
 * object comes from the constructor or setHandle, and fireMessage returns null while it is unset
 * or when the listener is of another type.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

/**
 * fires a GetTopologyPathMessage to listeners.  
 **/

public class GetTopologyPathMessage implements WindowMessage
{
    
    private Object handle = null;
    
    public GetTopologyPathMessage() {}
    
    public GetTopologyPathMessage(Object handle) 
    {
        this.handle = handle; 
    }
    
    /**
     * Set the topology object to work on
     * 
     * @param handle
     */
    public void setHandle(Object handle)
    {
        this.handle = handle;
    }
    
    public Object fireMessage(EventListener l)
    {
        if (handle != null && l instanceof GetTopologyPathListener)
        {
            return ((GetTopologyPathListener)l).getTopologyPath(handle);
        }
        else
        {
            return null;
        }
    }

}
