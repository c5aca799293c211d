package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

/**
 * Message fired when the paste buffer changes value.
 */
public class PasteBufferSetMessage implements WindowMessage {

	private Object data;
	
	 /**
     * Sets the new value of the paste buffer.
     * @param d the new value of the paste buffer.
     */
    public void setData(Object d) {
        this.data = d;
    }

    @Override
    public Object fireMessage(EventListener l) {
        // Listeners of other types are ignored, and the return value is always null.
        if (l instanceof PasteBufferSetListener) {
            ((PasteBufferSetListener) l).pasteBufferSet(data);
        }
        return null;
    }
}
