package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.Collection;
import java.util.EventListener;

/**
 * Message for inter-window communication for spotlighting (highlighting) hop list.
 * <P>
 * Note: it is the responsibility of the message recipient to display "must see" messages:
 * a) something is highlighted, and 
 * b) the list is small enough, or it is focused enough, that it can be brought into 
 * the user's viewing area, none of this is guaranteed.
 * 
 */
public class SpotlightMessage implements WindowMessage
{
    /**
     * Variable to hold a collection of 
     * models to spotlight.
     */
    private Collection spotlightModels = null; 
    
    /** Default constructor; the collection can be set later with setList. */
    public SpotlightMessage () {

    }
    
    /**
     * Constructor which can be used to initialize the spotlight
     * collection at creation time.
     * 
     * @param modelIDs Collection of models to spotlight (highlight)
     */
    public SpotlightMessage (Collection modelIDs) {
        // Keeps the caller's collection reference as given; it is not copied.
        spotlightModels = modelIDs;
    }
    
    public void setList(Collection modelIDs) {
        spotlightModels = modelIDs;
    }
    
    @Override
    public Object fireMessage(EventListener l)
    {
        // Null means the listener was not a SpotlightListener. TRUE or FALSE carries the
        // listener's own result.
        Boolean result = null;
        
        if (l instanceof SpotlightListener)
            result = ((SpotlightListener)l).setSpotlightCollection (spotlightModels) ? Boolean.TRUE : Boolean.FALSE;
            
        return result;
    }
}
