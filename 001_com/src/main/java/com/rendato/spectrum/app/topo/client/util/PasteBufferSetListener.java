package com.rendato.spectrum.app.topo.client.util;

import java.util.EventListener;

/**
 * Implemented by any component that wants to find out when the paste 
 * buffer changes value. The paste buffer can be set from inside a 
 * client using the PasteBufferSetMessage.
 */
public interface PasteBufferSetListener extends EventListener {
	
    /**
     * Invoked when the paste buffer changes value.
     * @param clipboard the value of the clipbuffer.
     */
    public void pasteBufferSet(Object clipboard);
}
