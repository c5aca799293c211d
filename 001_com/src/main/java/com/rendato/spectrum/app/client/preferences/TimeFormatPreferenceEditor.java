/*
 * Offers three time format choices (default, 12-hour and 24-hour) in a labelled combo box. It
 * returns the stored code of the chosen item only when it differs from the value the editor was
 * opened with. The item table is built once from resource strings. getEditorComponent records the
 * starting value and the combo box in fields that getPreferenceValue reads later.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor implementation that uses a combo box to select the time format preference value.
 */
public class TimeFormatPreferenceEditor implements PreferenceEditor {

    /**
     * Pairs a localized display name with the stored code; toString gives the combo box its text,
     * and compareTo orders items by display name.
     */
    private static class TimeFormatItem implements Comparable {

        String displayName;
        String prefValue;

        TimeFormatItem(String displayName, String prefValue) {
            this.displayName = displayName;
            this.prefValue= prefValue;
        }

        @Override
        public int compareTo(Object o) {
            return displayName.compareTo(((TimeFormatItem) o).displayName);
        }

        @Override
        public String toString() {
            return displayName;
        }
    }

    /**
     * The stored codes are the empty string for the default, "12" and "24", in that index order.
     */
    private static TimeFormatItem[] TIMEFORMAT_ITEMS = new TimeFormatItem[3];
    static {
        TIMEFORMAT_ITEMS[0] = new TimeFormatItem(ResourceManager.getString(TimeFormatPreferenceEditor.class, "defaultTimeFormat"), "");
        TIMEFORMAT_ITEMS[1] = new TimeFormatItem(ResourceManager.getString(TimeFormatPreferenceEditor.class, "timeFormat12"), "12");
        TIMEFORMAT_ITEMS[2] = new TimeFormatItem(ResourceManager.getString(TimeFormatPreferenceEditor.class, "timeFormat24"), "24");
    }
    
    private String prevPrefValue;
    private JComboBox valueCB;

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.client.preferences.PreferenceEditor#getEditorComponent(java.lang.String, java.lang.String, java.lang.String, java.lang.Object, com.rendato.spectrum.app.util.context.ApplicationContext, com.rendato.spectrum.app.util.preferences.PreferenceManager)
     */
    @Override
    public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
                                        ApplicationContext context, PreferenceManager prefManager) {
        Component comp = null;

        if (prefValue instanceof String) {
            prevPrefValue = (prefValue == null) ? "" : (String) prefValue;
            valueCB = new JComboBox<>(TIMEFORMAT_ITEMS);
            int selectionIndex = 0;
            // A stored value that matches no code leaves the default item at index 0 selected; a
            // stored "24" selects index 2.
            for (int i = 0; i < TIMEFORMAT_ITEMS.length; ++i) {
                if (TIMEFORMAT_ITEMS[i].prefValue.equals(prevPrefValue)) {
                    selectionIndex = i;
                    break;
                }
            }
            valueCB.setSelectedIndex(selectionIndex);
            // -2.0 sizes a column or row to its preferred size
            JPanel panel = new JPanel(new TableLayout(new double[][] {{-2.0, 5, -2.0},
                                                                      {-2.0}}));
            // The label goes in column 0 and the combo box in column 2, with the 5-pixel column
            // between them.
            panel.add(new JLabel(label), "0,0");
            panel.add(valueCB, "2,0");
            comp = panel;
        }

        // Null when the preference value is not a String.
        return comp;
    }

    /* (non-Javadoc)
     * @see com.rendato.spectrum.app.client.preferences.PreferenceEditor#getPreferenceValue(java.awt.Component)
     */
    @Override
    public Object getPreferenceValue(Component comp) {

        String returnName = null;

        TimeFormatItem item = (TimeFormatItem) valueCB.getSelectedItem();
        // Returns null when the selection is unchanged. For example, opening with "12" and
        // choosing the default item returns the empty string.
        if (! item.prefValue .equals(prevPrefValue)) {
            returnName = item.prefValue;
        }
        
        return returnName;
    }
}
