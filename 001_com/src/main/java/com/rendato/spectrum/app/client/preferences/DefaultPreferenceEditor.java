/*
 * Builds a Swing editor for one preference from a type name, then reads the edited value back out
 * of that editor. The constructor strips a trailing "[]" to choose array mode and loads the
 * element class by name. getEditorComponent then builds either a single input widget, labelled
 * when it is a check box or text field, or a list editor with add, remove and clear controls.
 * getPreferenceValue must run after getEditorComponent on the same instance, because in array mode
 * it reads the list model that the last getEditorComponent call created, not the component passed
 * to it.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * A default editor for a preference editor.  This handles all the simple
 * preference types as well as arrays.
 */
public class DefaultPreferenceEditor implements PreferenceEditor {
    private static final String ARRAY = "[]";

    /**
     * Stays null when the class name can't be loaded, and getEditorComponent then returns null.
     */
    private Class valueClass;
    private boolean isArray = false;
    /**
     * Created anew by each array-mode getEditorComponent call; it holds the working copy of the
     * values and is what getPreferenceValue returns.
     */
    private DefaultListModel listModel;

    public DefaultPreferenceEditor(String type) {
        // check to see if it is an array
        int arrayIndex = type.indexOf(ARRAY);
        // Everything from the first "[]" on is dropped and the rest is trimmed, e.g.
        // "java.lang.Integer []" gives isArray true and the class name "java.lang.Integer".
        if (arrayIndex >= 0) {
            isArray = true;
            type = type.substring(0, arrayIndex).trim();
        }

        // Any failure, including an unknown class, is only printed, so the editor can still be
        // constructed.
        try {
            valueClass = Class.forName(type);
        } catch (Throwable e) {
            // ignore, the value editor return will be null
            e.printStackTrace();
        }
    }

    public Component getEditorComponent(String appName, String prefName, String label,
                                        Object prefValue, ApplicationContext context, PreferenceManager prefManager) {
        Component comp = null;


        if (valueClass != null) {
            if (!isArray) {
                // single value
                Component editComp = AttributeValueInputWidget.getAttrInputWidget(valueClass, null, prefValue);
                // When no widget suits valueClass, comp stays null. Widget types other than check
                // box and text field are returned as they are, with no label.
                if (editComp != null) {
                    comp = editComp;
                    if (editComp instanceof JCheckBox) {
                        ((JCheckBox) editComp).setText(label);
                    } else if (editComp instanceof JTextField) {
                        // make a panel and put a label in front of the text field
                        // (layout sizes: -2.0 is preferred size, -1.0 fills the rest)
                        JPanel p = new JPanel();
                        // The label goes in column 0 and the field in column 2 after a gap of 10.
                        // The field must be added second, because getPreferenceValue takes child 1
                        // of a JPanel as the input widget.
                        p.setLayout(new TableLayout(new double[][]{{-2.0, 10, -2.0},
                                {-2.0}}));

                        p.add(new JLabel(label), "0,0");
                        p.add(editComp, "2,0");
                        comp = p;
                    }
                }
            } else {
                // have an array
                JPanel panel = new JPanel();
                panel.setLayout(new TableLayout(new double[][]{{-2.0},
                        {-2.0, 10, -2.0, 10, -2.0}}));

                // show list of values
                Object[] array = (Object[]) prefValue;
                // The cast just above requires prefValue to be a non-null Object array; a
                // primitive array throws ClassCastException.
                listModel = new SortedListModel();
                for (int i = 0; i < array.length; i++) {
                    listModel.addElement(array[i]);
                }
                final JFilterList valueList = new JFilterList(listModel);
                valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                JScrollPane jcp = new JScrollPane(valueList);
                valueList.getPreferredSize();
                FontMetrics fm = valueList.getFontMetrics(valueList.getFont());
                // Sizes the scroll pane to ten of the widest characters by ten lines whatever the
                // list holds, e.g. a max advance of 12 and a height of 16 give 120 by 160.
                jcp.setPreferredSize(new Dimension(fm.getMaxAdvance() * 10, fm.getHeight() * 10));

                // set up input panel
                JPanel input = new JPanel();
                // The text field's column fills the width left after the preferred-size Add button
                // and a gap of 5.
                input.setLayout(new TableLayout(new double[][]{{-1.0, 5, -2.0},
                        {-2.0}}));

                final JTextField inputField = new JTextField();
                // fill widget
                input.add(inputField, "0,0");

                JButton addBtn = new JButton(StandardLabels.ADD);
                ActionListener l = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Parses the text as valueClass. Null results and empty strings are
                            // skipped, and a parse failure is swallowed, so bad input leaves the
                            // list unchanged.
                            Object value = AttributeValueInputWidget.getAttrWidgetValue(inputField, valueClass);
                            if (value != null && (!(value instanceof String) || ((String) value).length() > 0)) {
                                // add it to the list
                                listModel.addElement(value);
                            }
                        } catch (Throwable e1) {
                            // no op
                        }
                    }
                };

                addBtn.addActionListener(l);
                // Registering the same listener on the field lets Enter add a value just as the
                // button does.
                inputField.addActionListener(l);
                input.add(addBtn, "2,0");

                // set up button panel
                JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

                JButton remBtn = new JButton(StandardLabels.REMOVE);
                remBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // first get all selected items to remove
                        int[] indices = valueList.getSelectedIndices();
                        // go in reverse order and delete
                        for (int i = indices.length - 1; i >= 0; i--) {
                            // Removing from the highest selected index down keeps the lower
                            // indices valid. With [1, 3] selected, index 3 goes first; removing 1
                            // first would shift the old index 3 to 2.
                            listModel.removeElementAt(indices[i]);
                        }
                    }
                });
                btnPanel.add(remBtn);

                JButton clearBtn = new JButton(StandardLabels.CLEAR);
                clearBtn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        listModel.removeAllElements();
                    }
                });
                btnPanel.add(clearBtn);

                panel.add(input, "0,0");
                panel.add(jcp, "0,2");
                panel.add(btnPanel, "0,4");
                comp = panel;
            }
        }

        return comp;
    }

    public Object getPreferenceValue(Component comp) {
        Object value = null;

        // In single mode the passed component is parsed; in array mode it is ignored.
        if (!isArray) {

            // A labelled text field arrives as the panel built above, whose child 1 is the field;
            // a check box is read directly.
            if (comp instanceof JPanel) {
                // to accommodate for some components that have labels
                comp = ((JPanel) comp).getComponent(1);
            }
            value = AttributeValueInputWidget.getAttrWidgetValue((JComponent) comp, valueClass);
        } else {
            // toArray returns an Object[] in list order, the same shape the array-mode cast in
            // getEditorComponent expects as input.
            value = listModel.toArray();
        }

        return value;
    }
}
