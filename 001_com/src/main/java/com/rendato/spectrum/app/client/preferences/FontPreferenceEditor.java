/*
 * Builds a font chooser panel for a FontPreference or ColorFontPreference and, after the user
 * edits it, turns the panel's selections back into a preference value. getEditorComponent keeps
 * the original preference and the panel in fields. getPreferenceValue compares the panel's current
 * font against that original, and for color preferences also the two colors and the background
 * visibility. A new preference object is returned only when something differs, otherwise null.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.config.ColorFontPreference;
import com.rendato.spectrum.app.swing.config.FontPreference;
import com.rendato.spectrum.app.swing.widget.JFontChooserPanel;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

public class FontPreferenceEditor implements PreferenceEditor {

	private JFontChooserPanel fontPanel;
	/**
	 * Original value from the last getEditorComponent call; it stays null when no font preference
	 * was offered, and getPreferenceValue then returns null.
	 */
	private FontPreference prevValue;

	public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
			ApplicationContext context, PreferenceManager prefManager) {
		Component comp = null;
		// ColorFontPreference is tested first because it is assignable to FontPreference; testing
		// the base type first would give color preferences the plain panel. Any other value yields
		// null.
		if (prefValue instanceof ColorFontPreference) {
			ColorFontPreference pref = (ColorFontPreference) prefValue;
			fontPanel = new JFontChooserPanel(pref.getFont(), pref.getMinFontSize(), pref.getMaxFontSize(), pref
					.getForegroundColor(), pref.getBackgroundColor(), pref.isBackgroundColorVisible(), true);
			prevValue = pref;
			comp = fontPanel;
		} else if (prefValue instanceof FontPreference) {
			FontPreference pref = (FontPreference) prefValue;
			fontPanel = new JFontChooserPanel(pref.getFont(), pref.getMinFontSize(), pref.getMaxFontSize());
			prevValue = pref;
			comp = fontPanel;
		}
		return comp;
	}

	/**
	 * Reads the panel stored by getEditorComponent; the comp argument is not used.
	 */
	public Object getPreferenceValue(Component comp) {
		Object returnObj = null;
		if (prevValue != null) {
			boolean returnNewFontPref = false;

			Font nf = fontPanel.getSelectedFont();
			Color fgColor = fontPanel.getSelectedForegroundColor();
			Color bgColor = fontPanel.getSelectedBackgroundColor();
			boolean showBgColor = fontPanel.isBackgroundColorVisible();

			Font pf = prevValue.getFont();
			// Null-aware comparison: a change counts when exactly one side is null, or when both
			// are non-null and unequal.
			if ((nf == null && pf != null) || (nf != null && pf == null)
					|| (nf != null && pf != null && !nf.equals(prevValue.getFont()))) {
				returnNewFontPref = true;
			}

			// Colors and background visibility are compared only for color preferences; for a
			// plain FontPreference only the font decides.
			if (prevValue instanceof ColorFontPreference) {
				ColorFontPreference colorPrevValue = (ColorFontPreference) prevValue;
				Color prevFgColor = colorPrevValue.getForegroundColor();
				if ((fgColor == null && prevFgColor != null) || (fgColor != null && prevFgColor == null)
						|| (fgColor != null && prevFgColor != null && !fgColor.equals(colorPrevValue
								.getForegroundColor()))) {
					returnNewFontPref = true;
				}

				Color prevBgColor = colorPrevValue.getBackgroundColor();
				if ((bgColor == null && prevBgColor != null) || (bgColor != null && prevBgColor == null)
						|| (bgColor != null && prevBgColor != null && !bgColor.equals(colorPrevValue
								.getBackgroundColor()))) {
					returnNewFontPref = true;
				}
				
				if (showBgColor != colorPrevValue.isBackgroundColorVisible()) {
					returnNewFontPref = true;
				}
			}

			if (returnNewFontPref) {
				if (prevValue instanceof ColorFontPreference) {
					// The min and max font sizes are always taken from the original value, never
					// from the panel.
					returnObj = new ColorFontPreference(nf, prevValue.getMinFontSize(), prevValue.getMaxFontSize(),
							fgColor, bgColor, showBgColor);
				} else if (prevValue instanceof FontPreference) {
					returnObj = new FontPreference(nf, prevValue.getMinFontSize(), prevValue.getMaxFontSize());
				}
			}
		}
		return returnObj;
	}
}
