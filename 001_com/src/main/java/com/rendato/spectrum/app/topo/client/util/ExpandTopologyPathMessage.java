package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

/**
 * This class is a window message for firing an expandTopologyPath event. 
 *
 */
public class ExpandTopologyPathMessage implements WindowMessage {

	/**
	 * The handle stays null until it is set through the constructor or setHandle; while it is
	 * null, fireMessage calls no listener.
	 */
	private Object handle;
	
	/**
	 * Construct an expand topology path message of the window message bus.
	 */
	public ExpandTopologyPathMessage() {
	}
	
	/**
	 * The handle can either be a MODEL or ATTRIBUTE.
	 * 
	 * @param handle is an object either a MODEL or ATTRIBUTE 
	 */
	public ExpandTopologyPathMessage(Object handle) {
		this.handle = handle;
	}
	
	/**
	 * Sets the handle that will be used for expanding the TopologyPath
	 * in topology tree.
	 * 
	 * @param handle which must either be a MODEL or ATTRIBUTE
	 */
	public void setHandle(Object handle) {
		this.handle = handle;
	}

	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.window.bus.WindowMessage#fireMessage(java.util.EventListener)
	 */
	public Object fireMessage(EventListener l) {
		// This returns null when there is no handle or the listener has another type, and TRUE or
		// FALSE otherwise. Null means "not asked", which differs from "asked and not handled".
		Boolean result = null;
		if (handle != null && (l instanceof ExpandTopologyPathListener)) {
			result = ((ExpandTopologyPathListener) l).expandTopologyPath(handle) ? Boolean.TRUE : Boolean.FALSE;
		}	
		return result;
	}

}
