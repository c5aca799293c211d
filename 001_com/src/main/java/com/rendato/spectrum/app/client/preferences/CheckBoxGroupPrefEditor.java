/*
 * Shows a CheckBoxGroupPref as a vertical column of rows, each with a check box and a label, and
 * returns a copy of the group with the boxes' states written back. getEditorComponent builds the
 * rows and keeps the check boxes in a list in item order; getPreferenceValue then copies each
 * box's selection into the copy by that same index.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckBoxGroupPrefEditor implements PreferenceEditor {

    private List checkBoxArrayList;
    private CheckBoxGroupPref newCheckBoxGroupPref;

    public Component getEditorComponent(String appName, String prefName,
                                        String label, Object prefValue, ApplicationContext context,
                                        PreferenceManager prefManager) {
        Component comp = null;
        if (prefValue instanceof CheckBoxGroupPref) {
            CheckBoxGroupPref checkBoxGroupPref = (CheckBoxGroupPref) prefValue;

            // clone the prefvalue so the original isn't modified
            newCheckBoxGroupPref = new CheckBoxGroupPref((CheckBoxGroupPref) prefValue);

            JPanel prefPanel = new JPanel();
            prefPanel.setLayout(new BoxLayout(prefPanel, BoxLayout.Y_AXIS));

            checkBoxArrayList = new ArrayList(checkBoxGroupPref.size());

            for (int i = 0; i < checkBoxGroupPref.size(); i++) {
                // The stored label and icon are used as resource keys, and the text shown is
                // whatever ResourceManager returns for them.
                String checkName = ResourceManager.getString(checkBoxGroupPref.getLabel(i), null);
                boolean isChecked = checkBoxGroupPref.isChecked(i);
                String iconLoc = ResourceManager.getString(checkBoxGroupPref.getIcon(i), null);

                JPanel panel = new JPanel();
                panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                
                final JCheckBox checkBox = new JCheckBox("", isChecked);

                panel.add(checkBox);

                Icon icon = null;
                // The icon is shown only when both the resource lookup and the image load succeed;
                // otherwise the row shows text alone.
                if (iconLoc != null && (icon = ImageMap.getImage(iconLoc)) != null) {
                    panel.add(new JLabel(checkName, icon, JLabel.LEFT));
                } else {
                    panel.add(new JLabel(checkName));
                }

                checkBox.setFocusPainted(false);
                checkBox.setBorderPainted(false);

                // The list position equals the item index, which getPreferenceValue relies on to
                // match each box to its item.
                checkBoxArrayList.add(checkBox);

                // Left alignment keeps every row flush to the left edge of the vertical box.
                panel.setAlignmentX(0.0f);
                prefPanel.add(panel);
            }

            comp = prefPanel;
        }

        return comp;
    }

    public Object getPreferenceValue(java.awt.Component comp) {
        // Before any editor is built both fields are null and the method returns null.
        if ((newCheckBoxGroupPref != null) && (checkBoxArrayList != null)) {
            for (int i = 0; i < checkBoxArrayList.size(); i++) {
                JCheckBox cb = (JCheckBox) checkBoxArrayList.get(i);
                newCheckBoxGroupPref.setCheckItemState(i, cb.isSelected());
            }
        }

        return newCheckBoxGroupPref;
    }
}
