package com.rendato.spectrum.app.admin.client.render;

import com.rendato.spectrum.app.swing.table.render.TextAreaCellRenderer;

/**
 * Table cell renderer for maximum logins that shows negative values as unlimited.
 *
 */
public class MaxLoginsCellRenderer extends TextAreaCellRenderer
{

	private static final long serialVersionUID = 1L;

	/**
     * Sets the string to be displayed by the renderer.
     * @param t the new text to be displayed.
     */
	public void setText(String t) {
        // Any negative integer, such as -1 or -5, is displayed as the unlimited text. Non-numeric
        // text, and null (parseInt throws NumberFormatException), passes through unchanged.
        try {
        	if (Integer.parseInt(t) < 0) {
        		t = MaxLoginsCellEditor.UNLIMITED_VALUE;
        	}
        } catch (NumberFormatException e) {
        	// ignore, setting text as is
        }

        super.setText(t);
    }
}
