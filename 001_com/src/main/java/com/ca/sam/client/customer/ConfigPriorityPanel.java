/*
 * Builds a form of ten priority levels, each row holding a Disable check box, a level label and a
 * text field, and reads the entries back as a ten-element list. The constructor can pre-fill the
 * fields from a list, checking the box and disabling the field for each blank value. Toggling a
 * box enables or disables its field through the row number stored as the box's name.
 * isValidConfiguration needs at least one enabled non-blank field, and getPriorities returns one
 * string per row in display order.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.util.resource.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigPriorityPanel extends JCommonPanel implements ActionListener {
    private static final int BORDER = 10;
    /**
     * Outer grid: column 1 holds the content, and rows 1, 2 and 4 are the ones the constructor
     * fills.
     */
    final double SIZES[][] = {
            {
                    BORDER, -1,
                    BORDER           // Right Border
            },
            {10, -2, -2, 10, -2, 10}
    };
    /**
     * Sub-panel grid: columns 1, 3 and 5 hold the check boxes, level labels and text fields, and
     * rows 1 to 10 hold one level each.
     */
    final double ROW_SIZES[][] = {
            {BORDER, -2, BORDER, -2, 4, -1, BORDER},
            {10, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, 10}
    };

    /**
     * Derived once from the first label created and then shared by all instances.
     */
    private static Font boldFont = null;

    private ArrayList<JCommonCheckBox> cb;
    private ArrayList<JTextField> field;

    public ConfigPriorityPanel() {
        this(null);
    }

    public ConfigPriorityPanel(ArrayList<String> priorities) {
        super();

        setLayout(new TableLayout(SIZES));

        JCommonLabel textLbl = new JCommonLabel(ResourceManager.getString(getClass(), "Text1"));
        if (boldFont == null) {
            boldFont = textLbl.getFont().deriveFont(Font.BOLD);
        }
        this.add(textLbl, "1,1");

        JCommonLabel text2 = new JCommonLabel(ResourceManager.getString(getClass(), "Text2"));
        Box lineBox = Box.createHorizontalBox();
        lineBox.add(text2);
        lineBox.add(Box.createHorizontalStrut(4));
        JHTMLLabel helpLabel = new JHTMLLabel(ResourceManager.getString(getClass(), "helpLabel"));
        lineBox.add(helpLabel);

        this.add(lineBox, "1,2");

        JPanel subPanel = new JPanel(new TableLayout(ROW_SIZES));
        cb = new ArrayList<JCommonCheckBox>();
        field = new ArrayList<JTextField>();

        // Rows run from level 10 at the top down to level 1: i=10 goes in row 1 and list index 0,
        // i=1 in row 10 and index 9.
        for (int i = 10; i > 0; i--) {
            String row = "" + (11 - i);
            JCommonCheckBox jcb = new JCommonCheckBox(ResourceManager.getString(getClass(), "Disable"));
            // The row number in the name is how actionPerformed finds the matching field: row r
            // maps to field index r-1.
            jcb.setName(row);
            jcb.addActionListener(this);
            cb.add(jcb);
            subPanel.add(jcb, "1," + row);

            String val = "" + i;
            JCommonLabel lbl = new JCommonLabel(ResourceManager.formatString(getClass(), "Level", new Object[]{val}));
            subPanel.add(lbl, "3," + row);

            JTextField fld = new JTextField(50);
            field.add(fld);
            subPanel.add(fld, "5," + row);

            // Without priorities, every box starts unchecked and every field enabled; with them,
            // the list must hold at least ten entries or get throws IndexOutOfBoundsException.
            if (priorities != null) {
                int idx = 10 - i;
                String value = priorities.get(idx);
                if (value != null && value.trim().length() > 0) {
                    fld.setText(value);
                    jcb.setSelected(false);
                } else {
                    jcb.setSelected(true);
                    fld.setEnabled(false);
                }
            }
        }
        this.add(subPanel, "1,4");
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src instanceof JCommonCheckBox) {
            JCommonCheckBox jcb = (JCommonCheckBox) src;
            String row = jcb.getName();
            // Example: the box named "3" toggles field index 2, the level-8 row.
            int idx = Integer.parseInt(row) - 1;
            JTextField fld = field.get(idx);
            if (jcb.isSelected()) {
                fld.setEnabled(false);
            } else {
                fld.setEnabled(true);
            }
        }
    }

    public boolean isValidConfiguration() {
        boolean valid = false;

        // Valid as soon as one unchecked row has non-blank text; all rows checked, or every
        // unchecked field blank, gives false.
        for (int i = 0; i < 10; i++) {
            JCommonCheckBox jcb = cb.get(i);
            if (!jcb.isSelected()) {
                JTextField fld = field.get(i);
                String val = fld.getText();
                if (val.trim().length() > 0) {
                    valid = true;
                    break;
                }
            }
        }
        return valid;
    }

    public ArrayList<String> getPriorities() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            String val = "";
            JCommonCheckBox jcb = cb.get(i);
            if (!jcb.isSelected()) {
                JTextField fld = field.get(i);
                val = fld.getText();
                if (val.trim().length() == 0) {
                    // An unchecked blank row yields its level number, e.g. index 0 gives "10" and
                    // index 9 gives "1"; a checked row yields an empty string, and non-blank text
                    // is returned untrimmed.
                    val = "" + (10 - i);
                }
            }
            list.add(new String(val));
        }
        return list;
    }
}
