/*
 * Builds a one-row Swing panel that lets the user pick, edit and delete the field sets of a
 * FieldSetList preference, and returns the edited list. getEditorComponent must run first: it
 * fills the shared fields newFSL, fieldSetCB and deleteBtn, which the edit action, the delete
 * action and getPreferenceValue then read and change. Editing goes through editFieldSet, which
 * asks the subclass for the current user's column map and the default one and opens a
 * FieldSetDialog. getPreferenceValue stores the combo's selection as the current field set before
 * handing back the list.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldSetDialog;
import com.rendato.spectrum.app.swing.widget.JAbstractEmailDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.xml.FieldSetList;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An abstract class for FieldSetList preference editors. Subclasses supply
 * the column configuration map used to build field sets through the
 * abstract method getColumnConfigMap.
 */
public abstract class AbstractFieldSetPreferenceEditor implements PreferenceEditor {

    /**
     * Working list built from the preference value in getEditorComponent; the edit and delete
     * actions change this object, and getPreferenceValue returns it, so it stays null if no editor
     * was ever built.
     */
    protected FieldSetList newFSL;
    /**
     * Holds the same FieldSet objects as newFSL, so a selected item can be removed from or matched
     * against the list directly.
     */
    protected JComboBox fieldSetCB;
    protected JButton deleteBtn;
    protected ApplicationContext context;

    /**
     * Get the column configuration map that should be used by the field set
     * preference editor
     *
     * @param currentUser The current user or not
     * @return The column configuration map
     * @throws Throwable if there is a problem getting the column configuration map.
     */
    protected abstract Map getColumnConfigMap(boolean currentUser) throws Throwable;

    /**
     * Launches the field set editor on the current field set
     */
    private void editFieldSet() {
        try {
            FieldSetList.FieldSet fs = (FieldSetList.FieldSet)fieldSetCB.getSelectedItem();
            Collection selectedNames = fs.fieldNameList;

            // The map for true supplies every field name the dialog offers, and the map for false
            // supplies the default names.
            Map columnMap = getColumnConfigMap(true);
            Map defColumnMap = getColumnConfigMap(false);

            // A set with no saved fields opens with the default names already selected: a set
            // holding zero names shows every key of the false map as chosen.
            if (fs.fieldNameList.size() == 0)
                selectedNames = defColumnMap.keySet();

            FieldSetDialog fsd = new FieldSetDialog(fieldSetCB, fs.name,
                columnMap.keySet(),selectedNames, defColumnMap.keySet(), false);
            fsd.setVisible(true);

            String newFSName = fsd.getFieldSetName();
            Collection newFieldNames = fsd.getResultFieldNames();
            // A null result leaves both the list and the combo unchanged; otherwise a new name
            // creates an additional set under that name and keeps the old one, while the same name
            // replaces the field list with a copy of the result.
            if (newFieldNames != null) {
                if (!fs.name.equals(newFSName)) {
                    fs = newFSL.addFieldSet(newFSName, newFieldNames);
                    fieldSetCB.addItem(fs);
                    fieldSetCB.setSelectedItem(fs);
                } else
                    fs.fieldNameList = new ArrayList(newFieldNames);
            }

            // Adding a set can bring the count to two or more, which is when deleting becomes
            // allowed again.
            if (newFSL.size() > 1)
                deleteBtn.setEnabled(true);

        } catch (Throwable e ) {
            e.printStackTrace();
        }
    }

    /**
     * @return a component that allows editing of a FieldSetList preference
     */
    public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
            ApplicationContext context, PreferenceManager prefManager) {
        Component comp = null;
        if (prefValue instanceof FieldSetList) {

            this.context = context;

            newFSL = new FieldSetList((FieldSetList)prefValue);

            // -2.0 is the preferred-size column/row marker
            JPanel panel = new JPanel(new TableLayout(
               new double[][] {{-2.0, 5, -2.0, 5, -2.0,
                5, -2.0}, {-2.0}}));
            panel.add(new JLabel(ResourceManager.getString(JAbstractEmailDialog.class, "selectFS", null)), "0,0");

            fieldSetCB = new JComboBox(newFSL.toArray());
            Dimension ps = fieldSetCB.getPreferredSize();
            FontMetrics fm = fieldSetCB.getFontMetrics(fieldSetCB.getFont());

            // Width is fixed at twenty 'M' characters of the combo's font, so with a 10-pixel 'M'
            // the box is 200 pixels wide; the height stays the computed preferred height.
            fieldSetCB.setPreferredSize(new Dimension(fm.charWidth('M')*20, ps.height));
            fieldSetCB.setSelectedItem(newFSL.getCurrentFieldSet());
            panel.add(fieldSetCB, "2,0");

            JButton editBtn = new JButton(StandardLabels.EDIT + "...");
            editBtn.setDefaultCapable(false);
            editBtn.setToolTipText(ResourceManager.getString(JAbstractEmailDialog.class, "editTip", null));

            editBtn.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    editFieldSet();
                }
            });

            panel.add(editBtn, "4,0");

            deleteBtn = new JButton("", StandardLabels.DELETE_ROLLOVER_ICON);
            deleteBtn.setDefaultCapable(false);
            deleteBtn.setPreferredSize(new Dimension(StandardLabels.DELETE_ROLLOVER_ICON.getIconWidth() + 2,
              StandardLabels.DELETE_ROLLOVER_ICON.getIconHeight() + 2));
            deleteBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);

            deleteBtn.setToolTipText(ResourceManager.getString(JAbstractEmailDialog.class, "delFS", null));
            deleteBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    FieldSetList.FieldSet fs = (FieldSetList.FieldSet)fieldSetCB.getSelectedItem();
                    fieldSetCB.removeItem(fs);
                    // After removal the first remaining set is selected, so the combo never points
                    // at the deleted set.
                    fieldSetCB.setSelectedIndex(0);
                    newFSL.remove(fs);
                    // With fewer than two sets left the button is disabled, so the last remaining
                    // set can never be deleted.
                    if (newFSL.size() < 2)
                        deleteBtn.setEnabled(false);
                }
            });
            // Applies the same rule on first display: a list with one set starts with delete
            // disabled.
            if (newFSL.size() < 2)
                deleteBtn.setEnabled(false);

            panel.add(deleteBtn, "6,0");

            comp = panel;
        }

        return comp;
    }

    /**
     * @return the modified FieldSetList after the user has edited it
     */
    public Object getPreferenceValue(java.awt.Component comp) {

        if (newFSL != null) {
            // Records the combo's selection as the current set, so the list that is returned
            // remembers which set the user left chosen.
            FieldSetList.FieldSet selFS = (FieldSetList.FieldSet)fieldSetCB.getSelectedItem();
            newFSL.setCurrentFieldSet(selFS);
        }

        return newFSL;
    }
}
