/*
 * Offers a combo box of every locale the runtime reports, sorted by display name, for editing a
 * locale preference stored as an encoded string. getEditorComponent decodes the current string,
 * remembers that locale and preselects it. getPreferenceValue encodes the chosen locale only when
 * it differs from the remembered one, and returns null otherwise. getEditorComponent must run
 * first with a String value, since getPreferenceValue reads the combo box it creates.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LocalePreferenceEditor implements PreferenceEditor {

	private static LocaleItem[] LOCALE_ITEMS = null;

	private static class LocaleItem implements Comparable {
		Locale locale;
		String name;

		LocaleItem(Locale locale) {
			this.locale = locale;
			name = locale.getDisplayName();
		}

		public int compareTo(Object o) {
			return name.compareTo(((LocaleItem) o).name);
		}

		public String toString() {
			return name;
		}
	}

	static {
		// Built once at class load; display names come from the default locale in effect at that
		// moment, and the sort uses those names.
		Locale[] locales = Locale.getAvailableLocales();
		LOCALE_ITEMS = new LocaleItem[locales.length];
		for (int i = 0; i < locales.length; i++) {
			LOCALE_ITEMS[i] = new LocaleItem(locales[i]);
		}
		Arrays.sort(LOCALE_ITEMS);
	}

	private Locale prevLocale;
	private JComboBox localeCB;

	private Locale getLocale(String s) {
		Locale locale = ClientAppBase.decodeLocale(s);
		// Falls back to the system locale when the string cannot be decoded.
		if (locale == null) {
			locale = ClientAppBase.SYSTEM_LOCALE;
		}
		return locale;
	}

	public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
			ApplicationContext context, PreferenceManager prefManager) {
		Component comp = null;
		if (prefValue instanceof String) {
			prevLocale = getLocale((String) prefValue);
			localeCB = new JComboBox(LOCALE_ITEMS);
			// If the remembered locale is not in the list, index 0, the alphabetically first
			// entry, is selected.
			int selectionIndex = 0;
			for (int i = 0; i < LOCALE_ITEMS.length; i++) {
				if (LOCALE_ITEMS[i].locale.equals(prevLocale)) {
					selectionIndex = i;
					break;
				}
			}
			localeCB.setSelectedIndex(selectionIndex);

			// lay out the combo box and its label
			JPanel panel = new JPanel(new TableLayout(new double[][] { { -2.0, 5, -2.0 },
					{ -2.0 } }));
			// The label goes in cell 0,0 and the combo box in cell 2,0, with the middle column of
			// 5 as spacing.
			panel.add(new JLabel(label), "0,0");
			panel.add(localeCB, "2,0");
			comp = panel;
		}
		return comp;
	}

	public Object getPreferenceValue(Component comp) {
		String localeStr = null;
		LocaleItem item = (LocaleItem) localeCB.getSelectedItem();
		// Locale equality decides what counts as a change; display names play no part.
		if (!item.locale.equals(prevLocale)) {
			localeStr = ClientAppBase.encodeLocale(item.locale);
		}
		return localeStr;
	}
}
