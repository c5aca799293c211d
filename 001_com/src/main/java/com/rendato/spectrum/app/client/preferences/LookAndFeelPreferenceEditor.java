/*
 * Offers a sorted combo box of the installed Swing look and feels plus a system default entry, for
 * editing a preference that holds a look and feel class name. A static block builds the shared
 * item list once and records where the default entry lands after sorting. getEditorComponent maps
 * the stored string to a listed class name, falling back to the default entry's marker, and
 * preselects that item. getPreferenceValue returns the chosen item's class name only when it
 * differs from that starting value, and null otherwise.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class LookAndFeelPreferenceEditor implements PreferenceEditor {

	/**
	 * Used as the class name of the default entry, so a saved preference equal to this string
	 * means the system default rather than a real class.
	 */
	private final static String SYSTEM_DEFAULT = "System Default";
	/**
	 * Index of the default entry in the sorted LAF_ITEMS; stays 0 when no default entry was added.
	 */
	private static int systemDefaultSelection = 0;
	private static LookAndFeelItem systemLookAndFeelDefault;

	private static class LookAndFeelItem implements Comparable {
		String lafClassName;
		String lafName;

		LookAndFeelItem(UIManager.LookAndFeelInfo lafInfo) {
			this(lafInfo.getName(), lafInfo.getClassName());
		}

		LookAndFeelItem(String name, String className) {
			lafName = name;
			lafClassName = className;
		}

		/**
		 * Orders by display name; a null argument compares as equal.
		 */
		public int compareTo(Object o) {
			if (o == null) {
				return 0;
			}
			return lafName.compareTo(((LookAndFeelItem) o).lafName);
		}

		public String toString() {
			return lafName;
		}
	}

	private static Object[] LAF_ITEMS = null;

	static {
		List lafArray = new ArrayList();

		String nativeLafClassName = UIManager.getSystemLookAndFeelClassName();
		// The default entry is added only when UIManager reports a system class name; its label
		// comes from the resource string defaultLookAndFeel.
		if (nativeLafClassName != null) {
			String defaultLookAndFeelStr = ResourceManager.getString(LookAndFeelPreferenceEditor.class,
					"defaultLookAndFeel");
			systemLookAndFeelDefault = new LookAndFeelItem(defaultLookAndFeelStr, SYSTEM_DEFAULT);
			lafArray.add(systemLookAndFeelDefault);
		}
		UIManager.LookAndFeelInfo[] lafInfo = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < lafInfo.length; i++) {
			if (lafInfo[i] != null) {
				LookAndFeelItem lafi = new LookAndFeelItem(lafInfo[i]);
				// Installed entries lacking a name or a class name are dropped.
				if (lafi.lafClassName != null && lafi.lafName != null) {
					lafArray.add(lafi);
				}
			}
		}
		LAF_ITEMS = lafArray.toArray();
		Arrays.sort(LAF_ITEMS);
		for (int i = 0; i < LAF_ITEMS.length; i++) {
			// equals is not overridden, so this finds the very object created above, by identity.
			if (((LookAndFeelItem) LAF_ITEMS[i]).equals(systemLookAndFeelDefault)) {
				systemDefaultSelection = i;
			}
		}
	}

	private String prevLaf;
	private JComboBox lafCB;

	/**
	 * Returns s when it matches a listed class name; otherwise, including when s is null, it
	 * returns the default entry's marker, or null if there is no default entry. For example, a
	 * class name that is no longer installed maps to "System Default".
	 */
	private String getLookAndFeel(String s) {
		String returnLafClassName = null;
		if (s != null) {
			for (int i = 0; i < LAF_ITEMS.length; i++) {
				if (LAF_ITEMS[i] != null && s.equals(((LookAndFeelItem) LAF_ITEMS[i]).lafClassName)) {
					returnLafClassName = ((LookAndFeelItem) LAF_ITEMS[i]).lafClassName;
					break;
				}
			}
		}
		if (returnLafClassName == null && systemLookAndFeelDefault != null) {
			returnLafClassName = systemLookAndFeelDefault.lafClassName;
		}
		return returnLafClassName;
	}

	public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
			ApplicationContext context, PreferenceManager prefManager) {
		Component comp = null;
		if (prefValue instanceof String) {
			String claf = getLookAndFeel((String) prefValue);
			prevLaf = claf;
			lafCB = new JComboBox(LAF_ITEMS);
			int selectionIndex = -1;
			for (int i = 0; i < LAF_ITEMS.length; i++) {
				if (((LookAndFeelItem) LAF_ITEMS[i]).lafClassName != null
						&& ((LookAndFeelItem) LAF_ITEMS[i]).lafClassName.equals(prevLaf)) {
					selectionIndex = i;
					break;
				}
			}
			// Reached only when getLookAndFeel returned null, which needs an absent default entry,
			// so the index falls back to 0.
			if (selectionIndex == -1) {
				selectionIndex = systemDefaultSelection;
			}
			lafCB.setSelectedIndex(selectionIndex);

			// lay out the combo box and its label
			JPanel panel = new JPanel(new TableLayout(new double[][] { { -2.0, 5, -2.0 },
					{ -2.0 } }));
			panel.add(new JLabel(label), "0,0");
			panel.add(lafCB, "2,0");
			comp = panel;
		}
		return comp;
	}

	public Object getPreferenceValue(Component comp) {
		String lafStr = null;
		LookAndFeelItem item = (LookAndFeelItem) lafCB.getSelectedItem();
		// A null class name counts as a change; otherwise a value is returned only when the class
		// name differs from the starting one.
		if (item.lafClassName == null || !item.lafClassName.equals(prevLaf)) {
			lafStr = item.lafClassName;
		}
		return lafStr;
	}
}
