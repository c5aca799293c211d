/*
 * Builds the editor panel for the four PrefLast kinds and produces a new PrefLast from what the
 * user chose. The constructor picks a value control by the concrete type of the given preference
 * and pairs it with a Same/Last mode combo. getPrefLast reads the mode combo and that same control
 * back and builds a fresh object of the same kind. The value control is enabled only while the
 * mode is Same.
 */
package com.ca.sam.client.topology.util.pref;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.TopoResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class PrefLastEditPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final double[][] SIZES =
    {
        { -2.0, 10, -2.0 }, // Columns
        { -2.0 } // Rows
    };

    String prefName;
    PrefLast prefLast;
    JComboBox modeCombo;
    JLabel valueLabel;
    Component valueComp;

    public PrefLastEditPanel(String prefName, PrefLast prefLast, String strLabel) {
        super(new TableLayout(SIZES));

        this.prefName = prefName;
        this.prefLast = prefLast;

        valueLabel = new JLabel(ResourceManager.getString(TopoPref.SAM_APP_TAG + "." + prefName + ".label"));
        if (prefLast instanceof PrefLastAction) {
            String prefValue = (String) prefLast.getValue();
            // selIndex is passed in at 0, and its value after the call becomes the combo's
            // selection.
            MutableInt selIndex = new MutableInt(0);
            String[] arrActionNames = TopoPref.getActionNamesAndSelection(prefName, prefValue, selIndex);
            JComboBox comboBox = new JComboBox(arrActionNames);
            comboBox.setSelectedIndex(selIndex.intValue());
            valueComp = comboBox;
        } else if (prefLast instanceof PrefLastBoolean) {
            boolean prefValue = (Boolean) prefLast.getValue();
            JComboBox comboBox = new JComboBox(new String[] { TopoResources.getStr("pref.pref_false"),
                    TopoResources.getStr("pref.pref_true") });
            // Index 0 is false and index 1 is true, matching how getPrefLast reads it back.
            comboBox.setSelectedIndex(prefValue ? 1 : 0);
            valueComp = comboBox;
        } else if (prefLast instanceof PrefLastInteger) {
            JTextField valueField = new JTextField();
            valueField.setText(String.valueOf(((PrefLastInteger) prefLast).getInt()));
            Dimension dimPref = valueField.getPreferredSize();
            // Widens the field by 30 beyond the preferred size computed for its current text.
            dimPref.width += 30;
            valueField.setPreferredSize(dimPref);
            valueComp = valueField;
        } else if (prefLast instanceof PrefLastEnum) {
            int prefValue = ((PrefLastEnum) prefLast).getOrdinal();
            String[] arrEnumLabels = TopoPref.getEnumLabels(prefName);
            JComboBox comboBox = new JComboBox(arrEnumLabels);
            // The stored ordinal is used directly as the list index, so it must be less than the
            // number of labels returned by getEnumLabels.
            comboBox.setSelectedIndex(prefValue);
            valueComp = comboBox;
        }
        JPanel pValue = new JPanel();
        pValue.add(valueLabel);
        pValue.add(valueComp);

        // Combo box has items 0=Same, 1=Last.
        modeCombo = new JComboBox(new String[] { TopoResources.getStr("pref.pref_same"), TopoResources.getStr("pref.pref_last") });
        // This is attached before the initial selection, so the action event that setSelectedIndex
        // fires also sets the initial enabled state. A useLast of true selects Last and disables
        // the value control.
        modeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean bEnable = (0 == modeCombo.getSelectedIndex());
                valueLabel.setEnabled(bEnable);
                valueComp.setEnabled(bEnable);
            }
        });
        modeCombo.setSelectedIndex(prefLast.getUseLast() ? 1 : 0);

        JPanel pMode = new JPanel();
        pMode.add(new JLabel(TopoResources.getStr("pref.pref_mode")));
        pMode.add(modeCombo);

        add(pMode, "0,0");
        add(pValue, "2,0");
    }

    public Object getPrefLast() {
        PrefLast pref = null;
        boolean bUseLast = (1 == modeCombo.getSelectedIndex());
        if (prefLast instanceof PrefLastAction) {
            JComboBox valueCombo = (JComboBox) valueComp;
            // Maps the selected position back to an action name through TopoPref.
            String actionName = TopoPref.getActionByIndex(prefName, valueCombo.getSelectedIndex());
            pref = new PrefLastAction(bUseLast, actionName);
        } else if (prefLast instanceof PrefLastBoolean) {
            JComboBox valueCombo = (JComboBox) valueComp;
            boolean bPrefVal = (1 == valueCombo.getSelectedIndex());
            pref = new PrefLastBoolean(bUseLast, bPrefVal);
        } else if (prefLast instanceof PrefLastInteger) {
            JTextField valueField = (JTextField) valueComp;
            // Integer.parseInt accepts only an optional sign and digits, so text such as "12a" or
            // " 12" with a leading space takes the catch path.
            try {
                int iPrefVal = Integer.parseInt(valueField.getText());
                pref = new PrefLastInteger(bUseLast, iPrefVal);
            } catch (Exception ex) {
                // Leave pref = null and restore the previous value in the field.
                valueField.setText(String.valueOf(((PrefLastInteger) prefLast).getInt()));
            }
        } else if (prefLast instanceof PrefLastEnum) {
            JComboBox valueCombo = (JComboBox) valueComp;
            // The selected index is stored as the ordinal, matching the constructor, which selects
            // by ordinal.
            int ordinalVal = valueCombo.getSelectedIndex();
            pref = new PrefLastEnum(bUseLast, ordinalVal);
        }
        return pref;
    }
}
