package com.rendato.spectrum.app.swing.window.menu;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.RegisteredObject;

import org.jdom.Element;

/**
 * Interface used to parse XML into <code>CustomizableMenuAction</code>s
 */
public interface CustomizableMenuActionParser extends RegisteredObject {

	/**
	 * Returns a <code>CustomizableMenuAction</code> parsed from a given <code>Element</code>.
	 * @param e  Element containing the XML for the action.
	 * @param ctxt  <code>ApplicationContext</code> of the current client.
	 * @return  <code>CustomizableMenuAction</code> created from the XML element.
	 */
	public CustomizableMenuAction fromXML(Element e, ApplicationContext ctxt) throws Throwable;
}
