package com.rendato.spectrum.app.swing.widget;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

/**
 * A nice caret for JTextAreas which will allow the view scroller to be set to
 * never try to scroll to follow a relocation of the caret.
 */
public class SafeCaret extends DefaultCaret {

	private static final long serialVersionUID = 1L;

	/** switch to control if adjustVisibility is being called */
	private boolean adjust = true;
	
    /**
     * {@inheritDoc}
     * <p>
     * Overrides the method to avoid scrolling to the caret position when
     * adjusting is not being enabled. 
     */
	protected void adjustVisibility(Rectangle nloc) {
		// While adjust is false, caret moves never scroll the enclosing view.
		if (adjust) {
		  super.adjustVisibility(nloc);
		}
	}
	
	/**
	 * Sets if adjusting should be enabled or not.
     * <p>
     * If adjusting is set to <code>false</code> the 
     * {@link #adjustVisibility(Rectangle)} method will not scroll the
     * <code>JTextArea</code>.
	 * 
	 * @param ad <code>true</code> enables adjusting and
	 * <code>false</code> disables it.
	 */
	public void setAdjust(final boolean ad) {
		// The flag changes only after events already on the queue are handled, so a scroll request
		// queued before this call still uses the old setting.
		if (ad) {
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	adjust = true;
	            }
	        });
		} else {
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	adjust = false;
	            }
	        });			
		}
	}
	
}
