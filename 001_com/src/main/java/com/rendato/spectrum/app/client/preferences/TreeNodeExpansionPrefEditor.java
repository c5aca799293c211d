package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Supplies an editor for changing the settings of the node expansion
 * warning preferences.
 */
public class TreeNodeExpansionPrefEditor implements PreferenceEditor, ActionListener {
    /**
     * Pixel sizes for the fixed gaps and borders of the layout grid.
     */
    private static final int VERTICAL_GAP = 6;
    private static final int HORIZONTAL_GAP = 4;
    private static final int BORDER = 10;
    // -2.0 sizes a column or row to its preferred size
    private static final double[][] SIZES = {
        {BORDER, // left
         -2.0, // checkbox
         HORIZONTAL_GAP,
         -2.0, // text
         HORIZONTAL_GAP,
         -2.0, //value field
         BORDER
        }, //right
        {-2.0, //checkbox and text
         VERTICAL_GAP,
         -2.0 // value field
        }}; //bottom

    // widget for the warning check box
    private JCheckBox checkBox = null;

    // the spinner for editing the limit value
    private JSpinner limitSpinner = null;

    // remember our current changes
    private TreeNodeExpansionPref newTreeNodeExpansionPref;

    /**
     * Return a component for editing the given preference.
     */
    @Override
    public Component getEditorComponent(
        String appName,
        String prefName,
        String label,
        Object prefValue,
        ApplicationContext context,
        PreferenceManager prefManager) {
        Component comp = null;
        if (prefValue instanceof TreeNodeExpansionPref) {
            TreeNodeExpansionPref treeNodeExpansionPref = (TreeNodeExpansionPref) prefValue;
            // Edits go to a copy, so the passed preference is unchanged until the caller stores
            // the returned value.
            newTreeNodeExpansionPref = new TreeNodeExpansionPref(treeNodeExpansionPref);

            JPanel prefPanel = createPrefPanel(treeNodeExpansionPref);
            comp = prefPanel;
        }
        return comp;
    }

    // make the GUI component for editing the preference info
    private JPanel createPrefPanel(TreeNodeExpansionPref treeNodeExpansionPref) {
        JPanel prefPanel = new JPanel(new TableLayout(SIZES));

        //  Create the check box component without a label as a place
        //  holder.
        String checkLabel = ResourceManager.getString(treeNodeExpansionPref.getCheckLabel(), null);
        boolean isChecked = treeNodeExpansionPref.doWarningInExpansion();
        checkBox = new JCheckBox("", isChecked);
        prefPanel.add(checkBox, "1, 0, 1, 0");
        // The label spans columns 3 to 5, so long text can run over the spinner column.
        prefPanel.add(new JLabel(checkLabel), "3, 0, 5, 0");
        checkBox.addActionListener(this);

        //  Create the spinner component and its label
        String limitLabel = ResourceManager.getString(treeNodeExpansionPref.getLimitLabel(), null);
        prefPanel.add(new JLabel(limitLabel), "3, 2, 3, 2");
        // Range 1 to 1000000 in steps of 5. The initial 250 is replaced by the stored limit below.
        SpinnerNumberModel limitNumberModel = new SpinnerNumberModel(250, 1, 1000000, 5);

        limitSpinner = new JSpinner(limitNumberModel);
        int limitVal = treeNodeExpansionPref.getChildCountLimit();
        limitSpinner.setValue(new Integer(limitVal));
        prefPanel.add(limitSpinner, "5, 2, 5, 2");

        // The spinner starts disabled when the warning is off. Its value is still saved by
        // getPreferenceValue.
        limitSpinner.setEnabled(isChecked);

        return prefPanel;
    }

    /**
     * Returns a new preference with the user settings.
     */
    @Override
    public Object getPreferenceValue(Component comp) {
        // Returns null when no editor was built for a TreeNodeExpansionPref.
        if ((newTreeNodeExpansionPref != null) && (checkBox != null) && (limitSpinner != null)) {
            newTreeNodeExpansionPref.setWarningInExpansion(checkBox.isSelected());

            // The model was built from Integers, so the spinner value is always an Integer.
            Integer lv = (Integer) limitSpinner.getValue();
            newTreeNodeExpansionPref.setChlidCountLimit(lv.intValue());
        }

        return newTreeNodeExpansionPref;
    }

    //  Handle a change in the status of the check box
    @Override
    public void actionPerformed(ActionEvent e) {

        // enable the limit spinner only while the warning is checked
        if (e.getSource() == checkBox) {
            limitSpinner.setEnabled(checkBox.isSelected());
        }
    }
}
