/*
 * Abstract Swing action whose subclasses fix a TYPE and a window bus at construction. Performing
 * it traces the call and broadcasts an EditorBusMessage named "ServiceDiscoveryMainFrame" whose
 * context is the action itself.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.ca.sam.common.servicediscovery.SDDebug;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Base action that broadcasts itself on the window bus when performed.
 */
public abstract class EditorAction extends AbstractAction {

	public enum TYPE {
		EDIT, SHOW, INFO;
	}
	
	private static final long serialVersionUID = 320L;
	protected TYPE contextType;
	protected WindowBus windowBus;
	
	public EditorAction(TYPE type, WindowBus bus) {
		contextType = type;
		windowBus = bus;
	}
	/**
	 * @see ActionListener#actionPerformed
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		SDDebug.trace();
		// Sending this lets receivers test the action's class and read its contextType.
		windowBus.broadcast(new EditorBusMessage("ServiceDiscoveryMainFrame", this));
	}

}
