package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;
import java.awt.Point;

/**
 * HyperlinkHandler provides a default hyperlinkActivate method to be called when
 * a mouse click or press occurs on a given component.  If the component
 * and at a given point uses a RenderingContext, then it is passed
 * to this method.
 */
public interface HyperlinkHandler {
	/**
	 * Activates the registered hyperlink.
	 *
	 * @param source component that received the activated link.
	 * @param rc rendering context of the component that caused the link to be activated or null.
	 * @param p location of the link in the component's coordinate space.
	 */
	void hyperlinkActivated(Component source, RenderContext rc, Point p);
}
