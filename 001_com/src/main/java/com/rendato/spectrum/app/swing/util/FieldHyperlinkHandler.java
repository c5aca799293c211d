package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * UI mouse handler for mouse clicks and mouse press actions that occur
 * on a FieldComponent and may contain hyperlinks.
 *
 * The component under the mouse is determined on the fly from the
 * field's cell renderer, and the mouse event is retranslated to it.
 *
 * If the component under the mouse changes, this handler resets
 * any link controllers that need to be reset.
 *
 * @see ComponentHyperlinkHandler
 * @see com.rendato.spectrum.app.util.render.RenderContext
 * @see com.rendato.spectrum.app.swing.widget.JHTMLLabel
 * @see com.rendato.spectrum.app.swing.widget.FieldComponent#getRenderContextAtPoint(Point)
 */
public class FieldHyperlinkHandler extends ComponentHyperlinkHandler {
	/**
	 * Creates a hyperlink handler for field components.
	 */
	public FieldHyperlinkHandler() {
		super();
	}

	/**
	 * Retranslates MouseEvents created on the source to the component that
	 * displays the mouse event point.
	 */
	protected MouseEvent translateEvent(java.awt.event.MouseEvent me, Component source) {
		// Null is returned when the source is not a FieldComponent or no renderer lies under the
		// point; the cursor is reset in both cases.
		MouseEvent newEvent = null;
		if (!(source instanceof FieldComponent)) {
			source.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return newEvent;
		}

		FieldComponent fc = (FieldComponent) source;
		Point p = me.getPoint();
		// The shared point is reused rather than allocated per event. It is converted step by step
		// from field coordinates to cell coordinates to child coordinates.
		point.x = p.x;
		point.y = p.y;
		Component c = fc.getCellRendererComponentAtPoint(point);
		if (c != null) {
			Rectangle cellRect = fc.getCellRectAtPoint(point);
			// Example: a press at (105,42) in a cell whose rectangle starts at (100,40) becomes
			// (5,2) in the renderer.
			point.translate(-cellRect.x, -cellRect.y);

			Component child = SwingUtilities.getDeepestComponentAt(c, point.x, point.y);
			if (child != null && child != c) {
				c = child;

				// child's coord relative to c.
				point.translate(-c.getX(), -c.getY());
			}

			// When the component under the mouse changes, a label's link controller is reset and
			// the cursor restored, so hover state does not carry over.
			if (c != lastComponent) {
				if (c instanceof JHTMLLabel) {
					((JHTMLLabel) c).resetLinkController();
				}
				source.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			lastComponent = c;

			// The retargeted event copies every field of the original except the source and the
			// translated coordinates.
			newEvent = new MouseEvent(c, me.getID(), me.getWhen(), me.getModifiers(), point.x, point.y, me.getClickCount(), me.isPopupTrigger());
		} else {
			// Leaving all cells resets the last label. lastComponent is kept, so the next hit on
			// that same label does not reset it again.
			if (lastComponent instanceof JHTMLLabel) {
				((JHTMLLabel) lastComponent).resetLinkController();
			}
			source.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		if (newEvent == null) {
			source.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		return newEvent;
	}

	/**
	 * Returns the RenderContext of the source component at the @param point.
	 *
	 * Assumes source is a FieldComponent.
	 */
	protected RenderContext getRenderContext(Component source, Point p) {
		// Precondition: source must be a FieldComponent, or the cast throws.
		FieldComponent fc = (FieldComponent) source;
		return fc.getRenderContextAtPoint(p);
	}

	private Component lastComponent = null;
}
