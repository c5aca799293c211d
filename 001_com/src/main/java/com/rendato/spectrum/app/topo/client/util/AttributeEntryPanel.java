package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.JDateTimeWidget;
import com.rendato.spectrum.app.swing.widget.JIPTextField;
import com.rendato.spectrum.app.swing.widget.JMACAddressTextField;
import com.rendato.spectrum.app.swing.widget.JTimeIntervalEditor;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.config.ModelCreationConfigFactory;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.MutableLong;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.MACAddress;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 *  Class to assist in the gathering attribute values from the user.
 *  It displays attribute labels followed by a value entry field.
 */
public class AttributeEntryPanel extends JPanel implements AttributeEntryProvider, Disposable {
    private static final long serialVersionUID = 1L;

    /**
     *  The component should span all columns
     */
    public static final int ALL_COLUMNS = -1;

    /**
     * The row to use the next new default row
     */
    public static final int NEXT_ROW = -1;

    /**
     * ALL_ROWS is recognised only by add(Component, Component, boolean, int, int), which the
     * String-label variants also reach.
     */
    public static final int ALL_ROWS = -2;

    /**
     * Attribute config used to get values used when adding new attributes.
     */
    private AttributeConfig attrConfig;

    /**
     * The attribute creation configuration factory.
     */
    private ModelCreationConfigFactory createConfig;

    /**
     * JLabels used for each attribute used to display the user friendly name
     * of an attribute (Integer to attribute value).
     */
    private HashMap inputLabels;

    /**
     * JComponent used for each attribute used to enter an attribute value
     * of an attribute (Integer to attribute value).
     */
    private HashMap inputWidgets;

    /**
     * Set of Integers used to represent the attributes that need to be
     * included in the attribute value panel.
     */
    private HashSet attrIdSet;

    /**
     * Set of Integers used to represent the attributes that are required
     * to have non-null values in the attribute value panel.
     */
    private HashSet requiredAttrIdSet;

    /**
     * Default text field to use for creating disabled "text-box"
     * like display areas.
     */
    private static JTextField textField = null;

    /**
     * Bold font used to indicate if an attribute is a required field.
     */
    private static Font boldFont = null;

    /**
     * The general padding between rows of the table.
     */
    public static final int VERTICAL_GAP = 5;

    /**
     * The extra padding when a wide gap is required.
     */
    public static final int VERTICAL_GAP_WIDE = 20;

    /**
     * The general padding between label and widget columns.
     */
    public static final int COLUMN_GAP = 10;

    /**
     * The general padding between the required asterix and the label.
     */
    public static final int REQUIRED_ASTERIX_GAP = 10;

    /**
     * When true, an empty text value is returned as an empty String Attribute instead of being
     * dropped, which also makes it count as filled in isRequiredFilled.
     */
    private boolean gatherAllAttributeValues = false;

    /**
     * Set by add(String, Component, boolean, boolean) and cleared by the next labelled add, so it
     * applies to exactly one row.
     */
    private boolean useVerticalGapWide = false;

    /**
     * Creates a new empty attribute entry panel with a single column.
     * @param appContext Context used to access the attribute and
     *                   creation configuration objects.
     */
    public AttributeEntryPanel(ApplicationContext appContext) {
        // One logical column and one preallocated logical row.
        this(appContext, null, null, null, null, 1, 1);
    }

    /**
     * Creates a new empty attribute entry panel with the given number of columns and rows.
     * @param appContext Context used to access the attribute and
     *                   creation configuration objects.
     * @param numColumns the number of attribute viewing columns in this component
     * @param numRows the number of attribute viewing rows in this component (each row has two physical rows
     *                 for attributes and gap)
     */
    public AttributeEntryPanel(ApplicationContext appContext, int numColumns, int numRows) {
        this(appContext, null, null, null, null, numColumns, numRows);
    }

    /**
     * Creates a new attribute entry panel with the given set of attributes to
     * display. The values are filled with their default values and listed
     * as required based upon the input arguments.
     * @param appContext Context used to access the attribute and
     *                   creation configuration objects.
     * @param attrIdList List of Integer objects used to determine the
     *                   attributes to display. If this is <code>null</code>
     *                   the displayed attributes must be added manually.
     * @param requiredAttrIdList List of Integer objects used to determine the
     *                   attributes that should be marked as required. If this
     *                   is <code>null</code> no attributes are marked as required.
     */
    public AttributeEntryPanel(ApplicationContext appContext, List attrIdList, List requiredAttrIdList) {
        this(appContext, attrIdList, null, null, requiredAttrIdList, 1, 1);
    }

    /**
     * Creates a new attribute entry panel with the given set of attributes to
     * display. The values are filled with their default values and listed
     * as required based upon the input arguments.
     * @param appContext Context used to access the attribute and
     *                   creation configuration objects.
     * @param attrIdList List of Integers used to determine the
     *                   attributes to display. If this is <code>null</code>
     *                   the displayed attributes must be added manually.
     * @param attrLabelList List of Strings that are used as the node labels.
     *                   If this is <code>null</code>, use the defaults.
     * @param defaultValueList List of values used for the default value of
     *                   the field. If either this is <code>null</code> or its
     *                   size does not match the <i>attrIdList</i> size, all
     *                   values will default to <code>null</code>.
     * @param requiredAttrIdList List of Integer objects used to determine the
     *                   attributes that should be marked as required. If this
     *                   is <code>null</code> no attributes are marked as required.
     */
    public AttributeEntryPanel(ApplicationContext appContext, List attrIdList, List attrLabelList, List defaultValueList, List requiredAttrIdList) {
        this(appContext, attrIdList, attrLabelList, defaultValueList, requiredAttrIdList, 1, 1);
    }

    /**
     * Creates a new attribute entry panel with the given set of attributes to
     * display. The values are filled with their default values and listed
     * as required based upon the input arguments.
     * @param appContext Context used to access the attribute and
     *                   creation configuration objects.
     * @param attrIdList List of Integers used to determine the
     *                   attributes to display. If this is <code>null</code>
     *                   the displayed attributes must be added manually.
     * @param attrLabelList List of Strings that are used as the node labels.
     *                   If this is <code>null</code>, use the defaults.
     * @param defaultValueList List of values used for the default value of
     *                   the field. If either this is <code>null</code> or its
     *                   size does not match the <i>attrIdList</i> size, all
     *                   values will default to <code>null</code>.
     * @param requiredAttrIdList List of Integer objects used to determine the
     *                   attributes that should be marked as required. If this
     *                   is <code>null</code> no attributes are marked as required.
     * @param numColumns the number of attribute viewing columns in this component
     * @param numRows the number of attribute viewing rows in this component (each row has two physical rows
     *                 for attributes and gap)
     */
    public AttributeEntryPanel(ApplicationContext appContext, List attrIdList, List attrLabelList, List defaultValueList, List requiredAttrIdList, int numColumns, int numRows) {
        setBorder(BorderFactory.createEmptyBorder());

        // Each logical column takes four table columns: label, a gap that holds the required
        // asterisk, value, and a separator of 10 that the last column omits. For 2 columns the
        // array has 2*3 + 1 = 7 entries: -2.0, 10, -2.0, 10, -2.0, 10, -2.0. So logical column c
        // always starts at table column 4c.
        double[] columnLayout = new double[numColumns * 3 + (numColumns - 1)];
        int i = 0;
        for (int column = 0; column < numColumns; column++) {
            columnLayout[i++] = -2.0;
            columnLayout[i++] = COLUMN_GAP;
            columnLayout[i++] = -2.0;
            if (column != numColumns - 1)
                columnLayout[i++] = 10;
        }

        // Rows begin with a fixed gap of 5, then one content row and one gap row per logical row,
        // giving 2n + 1 entries. For numRows 1 that is 5, -2.0, 5, and logical row r sits at table
        // row 1 + 2r.
        double[] rowLayout = new double[numRows * 2 + 1];
        i = 0;
        rowLayout[i++] = 5;
        for (int row = 0; row < numRows; row++) {
            rowLayout[i++] = -2.0;
            rowLayout[i++] = VERTICAL_GAP;
        }

        double initialColumnRowLayout[][] = new double[][] { columnLayout, rowLayout };

        setLayout(new TableLayout(initialColumnRowLayout));

        try {
            // createConfig and attrConfig must be resolved before the attribute loop below,
            // because addAttribute reads both. A failed lookup of the creation factory is
            // swallowed; createConfig then stays null and default labels come from the attribute
            // config.
            createConfig = (ModelCreationConfigFactory) ContextFactory.getContextObject("com.rendato.topo.client.config.ModelCreationConfigFactory", "global", appContext);
        } catch (Throwable e) { }

        // This static field is replaced by every new panel. setEnabled reads it only for the
        // background of an enabled or disabled text field.
        textField = new JTextField();

        attrConfig = getAttributeConfig(appContext);

        inputLabels = new HashMap();
        inputWidgets = new HashMap();
        attrIdSet = new HashSet();
        requiredAttrIdSet = new HashSet();

        // Required ids are loaded first so the loop can mark each attribute as it is added.
        if (requiredAttrIdList != null) {
            requiredAttrIdSet.addAll(requiredAttrIdList);
        }

        if (attrIdList != null) {
            // A duplicate id collapses in the set but is still added twice by the loop, giving two
            // rows. The later widget replaces the earlier one in inputWidgets.
            attrIdSet.addAll(attrIdList);

            // Every element must be an Integer, or toArray throws ArrayStoreException outside the
            // try below.
            Integer[] attrIds = (Integer[])attrIdList.toArray(new Integer[0]);

            try {
                if (attrConfig != null) {
                    for (int attrIndex = 0; attrIndex < attrIds.length; attrIndex++) {
                        boolean isRequired = requiredAttrIdSet.contains(attrIds[attrIndex]);
                        String label = null;
                        Object defaultValue = null;

                        // Labels and defaults are matched by position and used only when their
                        // list is exactly as long as attrIdList. On any size mismatch, every
                        // attribute gets the default label or a null starting value.
                        if ((attrLabelList != null) && (attrLabelList.size() == attrIdList.size())) {
                            label = (String)attrLabelList.get(attrIndex);
                        }

                        if ((defaultValueList != null) && (defaultValueList.size() == attrIdList.size())) {
                            defaultValue = defaultValueList.get(attrIndex);
                        }

                        addAttribute(attrIds[attrIndex], label, isRequired, defaultValue);
                    }
                } else {
                    // With no attribute config no rows are built, yet the ids stay in attrIdSet
                    // with no widget. getAttributeValue then returns null for them, and any
                    // required one makes isRequiredFilled fail.
                    System.err.println("attrConfig was null ");
                }
            } catch(Exception e) {
                // An exception here ends the loop, so attributes after the failing one are not
                // added.
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the value field from all attributes currently managed
     * by this dialog.
     */
    public void clear() {
        // Hidden attributes are cleared too, because every tracked id is visited, not just visible
        // rows.
        Iterator iter = attrIdSet.iterator();
        while (iter.hasNext()) {
            Integer attrId = (Integer)iter.next();
            if (attrId != null) {
                JComponent inputWidget = getAttributeWidget(attrId);
                if (inputWidget != null) {
                    // The first matching instanceof branch wins, so the address fields are tested
                    // before JTextField. This matters wherever one widget class extends another.
                    if (inputWidget instanceof JMACAddressTextField) {
                        JMACAddressTextField macText = (JMACAddressTextField)inputWidget;

                        macText.setText("");
                    } else if (inputWidget instanceof JIPTextField) {
                        JIPTextField ipText = (JIPTextField)inputWidget;

                        ipText.setText("");
                    } else if (inputWidget instanceof JTextField) {
                        JTextField strText = (JTextField)inputWidget;

                        strText.setText("");
                    } else if (inputWidget instanceof JScrollPane) {
                        JScrollPane scrollPane = (JScrollPane)inputWidget;
                        // Only a text component inside the scroll pane is cleared; any other view
                        // is left as it is.
                        Component viewComponent = scrollPane.getViewport().getView();

                        if (viewComponent instanceof JTextComponent) {
                            JTextComponent strText = (JTextComponent)viewComponent;

                            strText.setText("");
                        }
                    } else if (inputWidget instanceof JComboBox) {
                        JComboBox enumText = (JComboBox)inputWidget;

                        // Clear selection
                        enumText.setSelectedIndex(-1);
                    } else if (inputWidget instanceof JDateTimeWidget) {
                        JDateTimeWidget dateTimeWidget = (JDateTimeWidget)inputWidget;
                        
                        // Date widgets are reset to time 0 rather than left blank.
                        dateTimeWidget.setTime(0);
                    } else if (inputWidget instanceof JTimeIntervalEditor) {
                        JTimeIntervalEditor timeEditor = (JTimeIntervalEditor)inputWidget;
                        
                        timeEditor.clearTime();
                    } else if (inputWidget instanceof JCheckBox) {
                        JCheckBox checkBox = (JCheckBox)inputWidget;
                        
                        checkBox.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Fills the value of the given attribute managed
     * by this dialog with the given value.
     * 
     * @param attrID the attribute ID to fill in
     * 
     * @param value the value to set for the specified attribute ID
     */
    public void fillAttributeValue(int attrID, Object value) {
        fillAttributeValue(attrID, value, null);
    }

    /**
     * Fills the value of the given attribute managed
     * by this dialog with the given value.
     * 
     * @param attrID the attribute ID to fill in
     * 
     * @param value the value to set for the specified attribute ID
     * 
     * @param enumMap the map of enumerated values to display objects, or null
     * if none
     */
    public void fillAttributeValue(int attrID, Object value, Map enumMap) {
        // Lookup attribute widget
        JComponent inputWidget = getAttributeWidget(AttributeUtils.getInteger(attrID, true));
        // Ids with no widget are ignored.
        if (inputWidget != null) {
            if (inputWidget instanceof JMACAddressTextField) {
                JMACAddressTextField macText = (JMACAddressTextField)inputWidget;

                // Populate text field with object value
                if (value instanceof MACAddress) {
                    macText.setText((MACAddress)value);
                } else if (value != null) {
                    macText.setText(value.toString());
                } else {
                    macText.setText("");
                }
            } else if (inputWidget instanceof JIPTextField) {
                JIPTextField ipText = (JIPTextField)inputWidget;

                // Populate text field with object value
                if (value instanceof IPAddress) {
                    ipText.setText((IPAddress)value);
                } else if (value != null) {
                    ipText.setText(value.toString());
                } else {
                    ipText.setText("");
                }
            } else if (inputWidget instanceof JTextField) {
                JTextField strText = (JTextField)inputWidget;

                // Populate text field with object value
                if (value != null) {
                    strText.setText(value.toString());
                } else {
                    strText.setText("");
                }
            } else if (inputWidget instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)inputWidget;
                Component viewComponent = scrollPane.getViewport().getView();

                if (viewComponent instanceof JTextComponent) {
                    JTextComponent strText = (JTextComponent)viewComponent;

                    // Populate text area with object value
                    if (value != null) {
                        strText.setText(value.toString());
                    } else {
                        strText.setText("");
                    }
                }
            } else if (inputWidget instanceof JComboBox) {
                JComboBox enumText = (JComboBox)inputWidget;
                
                Object displayValue = value;
                
                // With an enum map the raw value is translated to its display object first. A
                // value missing from the map becomes null and clears the selection.
                if ((value != null) && (enumMap != null))
                    displayValue = enumMap.get(value);

                // Populate combo box with selected enum value
                if (displayValue != null) {
                    int count = enumText.getItemCount();
                    for (int i = 0; i < count; i++) {
                        Object next = enumText.getItemAt(i);
                        // Items are matched by toString text and the first equal one is selected.
                        // If none matches, the previous selection stays.
                        if (displayValue.toString().equals(next.toString())) {
                            enumText.setSelectedIndex(i);
                            break;
                        }
                    }
                } else {
                    // Clear selection
                    enumText.setSelectedIndex(-1);
                }
            } else if (inputWidget instanceof JDateTimeWidget) {
                JDateTimeWidget dateTimeWidget = (JDateTimeWidget)inputWidget;

                // A non-null value that is neither a Date nor a Number leaves the widget as it
                // was.
                if (value != null) {
                    if (value instanceof Date) {
                        dateTimeWidget.setDate((Date)value);
                    } else if ((value instanceof Long) || (value instanceof MutableLong)) {
                        // Long and MutableLong values are taken as milliseconds.
                        Number dateTime = (Number)value;
                        dateTimeWidget.setTime(dateTime.longValue());
                    } else if (value instanceof Number) {
                        Number dateTime = (Number)value;
                        // Any other Number is taken as seconds and scaled in long arithmetic, so
                        // 1700000000 becomes 1700000000000 without int overflow.
                        dateTimeWidget.setTime(dateTime.longValue() * 1000);
                    }
                } else {
                    dateTimeWidget.setTime(0);
                }
            } else if (inputWidget instanceof JTimeIntervalEditor) {
                JTimeIntervalEditor timeEditor = (JTimeIntervalEditor)inputWidget;

                if (value != null) {
                    if (value instanceof Number) {
                        Number seconds = (Number)value;
                        // The number is truncated to int seconds. A non-Number value leaves the
                        // editor unchanged.
                        timeEditor.setSeconds(seconds.intValue());
                    }
                } else {
                    timeEditor.clearTime();
                }
            } else if (inputWidget instanceof JCheckBox) {
                JCheckBox checkBox = (JCheckBox)inputWidget;

                if (value instanceof Boolean) {
                    Boolean selected = (Boolean)value;
                    checkBox.setSelected(selected.booleanValue());
                } else if (value != null) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes"
                    // or "1" leave the box unselected.
                    boolean selected = Boolean.parseBoolean(value.toString());
                    checkBox.setSelected(selected);
                } else {
                    checkBox.setSelected(false);
                }
            }
        }
    }

    /**
     * Enables (or disables) all attribute widgets within this dialog.
     * @param isEnabled <code>true</code> to enable;
     *                  <code>false</code> to disable.
     */
    public void setEnabled(boolean isEnabled) {
        // JPanel.setEnabled does not reach child components, so each tracked widget, hidden ones
        // included, is toggled below.
        super.setEnabled(isEnabled);

        Iterator iter = attrIdSet.iterator();
        while (iter.hasNext()) {
            Integer attrId = (Integer)iter.next();
            if (attrId != null) {
                JComponent inputWidget = getAttributeWidget(attrId);
                if (inputWidget != null) {
                    if (inputWidget instanceof JMACAddressTextField) {
                        JMACAddressTextField macText = (JMACAddressTextField)inputWidget;

                        macText.setEnabled(isEnabled);
                    } else if (inputWidget instanceof JIPTextField) {
                        JIPTextField ipText = (JIPTextField)inputWidget;

                        ipText.setEnabled(isEnabled);
                    } else if (inputWidget instanceof JTextField) {
                        JTextField strText = (JTextField)inputWidget;

                        strText.setEnabled(isEnabled);
                    } else if (inputWidget instanceof JScrollPane) {
                        JScrollPane scrollPane = (JScrollPane)inputWidget;
                        Component viewComponent = scrollPane.getViewport().getView();

                        if (viewComponent instanceof JTextComponent) {
                            JTextComponent strText = (JTextComponent)viewComponent;

                            // The shared text field is toggled first so its background can be
                            // copied. This gives a multi-line field the same enabled or disabled
                            // background as a single-line one.
                            textField.setEnabled(isEnabled);
                            strText.setBackground(textField.getBackground());
                            strText.setEnabled(isEnabled);
                        }
                    } else if (inputWidget instanceof JComboBox) {
                        JComboBox enumText = (JComboBox)inputWidget;

                        enumText.setEnabled(isEnabled);
                    } else if (inputWidget instanceof JDateTimeWidget) {
                        JDateTimeWidget dateTimeWidget = (JDateTimeWidget)inputWidget;

                        dateTimeWidget.setEnabled(isEnabled);
                    } else if (inputWidget instanceof JTimeIntervalEditor) {
                        JTimeIntervalEditor timeEditor = (JTimeIntervalEditor)inputWidget;

                        timeEditor.setEnabled(isEnabled);
                    } else if (inputWidget instanceof JCheckBox) {
                        JCheckBox checkBox = (JCheckBox)inputWidget;

                        checkBox.setEnabled(isEnabled);
                    }
                }
            }
        }
    }

    /**
     * Add a new attribute to this dialog. Adding the attribute in this
     * matter will display it with a value field.
     * @param attrId The integer identifying the attribute to add.
     * @param attrValue Starting value of the attribute to display. If
     *                  the value is <code>null</code> use the default
     *                  value of the given attribute.
     * @param attrLabel the label to use for the specified attribute.  If this is 
     *                  <code>null</code> or zero length, use the user friendly
     *                  attribute name instead.
     * @param requiredAttribute if <code>true</code> then the specified
     *                attribute is required and cannot be <code>null</code>
     *                when gathering current attribute values.
     */
    public void addAttribute(Integer attrId, String attrLabel, boolean requiredAttribute, Object attrValue) {
        // A null or empty label is taken from configuration, and the row is appended spanning all
        // columns.
        addAttribute(attrId, attrLabel, requiredAttribute, attrValue, null, ALL_COLUMNS, NEXT_ROW);
    }

    public void addAttribute(Integer attrId, String attrLabel, boolean requiredAttribute, Object attrValue, int column, int row) {
        addAttribute(attrId, attrLabel, requiredAttribute, attrValue, null, column, row);
    }

    /**
     * Add a new attribute to this dialog. Adding the attribute in this
     * matter will display it with a value field.
     * @param attrId The integer identifying the attribute to add.
     * @param attrValue Starting value of the attribute to display. If
     *                  the value is <code>null</code> use the default
     *                  value of the given attribute.
     * @param attrName the label to use for the specified attribute.  If this is 
     *                  <code>null</code> or zero length, use the user friendly
     *                  attribute name instead.
     * @param requiredAttribute if <code>true</code> then the specified
     *                attribute is required and cannot be <code>null</code>
     *                when gathering current attribute values.
     * @see #addAttribute(Integer, Component, boolean, Object, JComponent)
     */
    public void addAttribute(Integer attrId, String attrName, boolean requiredAttribute, Object attrValue, JComponent inputWidget) {
        addAttribute(attrId, attrName, requiredAttribute, attrValue, inputWidget, ALL_COLUMNS, NEXT_ROW);
    }

    /**
     * Add a new attribute to this dialog. Adding the attribute in this
     * matter will display it with a value field.
     * @param attrId The integer identifying the attribute to add.
     * @param labelWidget the widget to use to display the label for the specified attribute
     * @param requiredAttribute if <code>true</code> then the specified
     *                attribute is required and cannot be <code>null</code>
     *                when gathering current attribute values.
     * @param attrValue Starting value of the attribute to display. If
     *                  the value is <code>null</code> use the default
     *                  value of the given attribute.
     * @param inputWidget the widget to use to enter the value for the
     *                  specified attribute.  If this is <code>null</code>
     *                  use the default widget for editing the attribute.
     * @see #addAttribute(Integer, String, boolean, Object, JComponent)
     */
    public void addAttribute(Integer attrId, Component labelWidget, boolean requiredAttribute, Object attrValue, JComponent inputWidget) {
        addAttribute(attrId, labelWidget, requiredAttribute, attrValue, inputWidget, ALL_COLUMNS, NEXT_ROW);
    }

    public void addAttribute(Integer attrId, String attrName, boolean requiredAttribute, Object attrValue, JComponent inputWidget, int column, int row) {
        // attrId must not be null; unboxing it throws NullPointerException.
        int attrIdVal = attrId;

        if ((attrName == null) || (attrName.length() < 1)) {
            // The creation factory's label takes precedence when that factory is available.
            // Otherwise the raw attribute name is shown with underscores turned into spaces, so
            // ip_address becomes "ip address", and "???" marks an id with no name.
            if (createConfig != null) {
                attrName = createConfig.getAttributeLabel(attrIdVal);
            } else {
                attrName = attrConfig.getAttributeName(attrIdVal);
                if (attrName == null) {
                    attrName = "???";
                } else {
                    attrName = attrName.replace('_', ' ');
                }
            }
        }

        // Right alignment keeps labels flush against the value column.
        JLabel attrLabel = new JLabel(attrName, SwingConstants.RIGHT);

        addAttribute(attrId, attrLabel, requiredAttribute, attrValue, inputWidget, column, row);
    }

    public void addAttribute(Integer attrId, Component labelWidget, boolean requiredAttribute, Object attrValue, JComponent inputWidget, int column, int row) {
        // The id is tracked, and marked required, before the widget is built, so it stays tracked
        // even if building fails below.
        attrIdSet.add(attrId);

        if (requiredAttribute) {
            requiredAttrIdSet.add(attrId);
        }

        int attrIdVal = attrId;
        try {
            if (attrConfig != null) {
                if (inputWidget == null) {
                    // Without a supplied widget, one is built from the attribute's properties. A
                    // non-null enum map is passed to the widget factory together with the value
                    // class.
                    AttributeProperties attrProps = attrConfig.getAttrProperties(attrId.intValue());
                    Class attrClass = attrProps.valueClass;
                    Map enumMap = null;
                    
                    // Only include enumMap for numeric enums
                    if (attrClass.isAssignableFrom(Number.class)) {
                        enumMap = attrConfig.getEnumsByAttrID(attrIdVal);
                    }
                    if (enumMap == null) {
                        inputWidget = AttributeValueInputWidget.getAttrInputWidget(attrConfig, attrIdVal, attrValue);
                    } else {
                        inputWidget = AttributeValueInputWidget.getAttrInputWidget(attrClass, enumMap, attrValue);
                    }
                }

                JLabel attrLabel = null;
                // A label nested inside a container is found with findJLabel, so getAttributeLabel
                // and the bold required style still work. If no label is found, none is recorded.
                if (labelWidget instanceof JLabel) {
                    attrLabel = (JLabel)labelWidget;
                } else if (labelWidget instanceof Container) {
                    attrLabel = findJLabel((Container)labelWidget);
                }
                
                if (attrLabel != null) {
                    inputLabels.put(attrId, attrLabel);
                }
                // Adding the same id again replaces the stored widget and label, but the earlier
                // components stay in the panel.
                inputWidgets.put(attrId, inputWidget);

                add(labelWidget, inputWidget, requiredAttribute, column, row);
            } else {
                System.err.println("attrConfig was null");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add a new hidden attribute to the list of attributes managed
     * by this dialog.
     * @param attrId The integer identifying the attribute to add.
     * @param attrValue Starting value of the attribute to display. If
     *                  the value is <code>null</code> use the default
     *                  value of the given attribute.
     * @param inputWidget the widget to use to enter the value for the
     *                  specified attribute.  If this is <code>null</code>
     *                  use the default widget for editing the attribute.
     */
    public void addHiddenAttribute(Integer attrId, Object attrValue, JComponent inputWidget) {
        // The widget is stored but never added to the panel, so it is not shown. clear,
        // fillAttributeValue, setEnabled and value gathering still treat it like any other; it is
        // never required and has no label.
        attrIdSet.add(attrId);

        int attrIdVal = attrId;
        try {
            if (attrConfig != null) {
                if (inputWidget == null) {
                    // Unlike the visible path, the enum map is looked up whatever the value class.
                    Class attrClass = attrConfig.getAttributeClass(attrIdVal);
                    Map enumMap = attrConfig.getEnumsByAttrID(attrIdVal);
                    if (enumMap == null) {
                        inputWidget = AttributeValueInputWidget.getAttrInputWidget(attrConfig, attrIdVal, attrValue);
                    } else {
                        inputWidget = AttributeValueInputWidget.getAttrInputWidget(attrClass, enumMap, attrValue);
                    }
                }

                inputWidgets.put(attrId, inputWidget);
            } else {
                System.err.println("attrConfig was null");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add a component to this container with formatting for one of
     * the attribute display columns.
     * @param comp the component to add to this panel
     * @see #add(Component, int, int)
     */
    public Component add(Component comp) {
        // This overrides Container.add(Component), so a plain add lands on a new full-width row.
        // The internal calls that pass a constraint string go to Container.add(Component, Object),
        // not back into these overloads.
        return add(comp, ALL_COLUMNS, NEXT_ROW);
    }

    /**
     * Add a component to this container with formatting for one of
     * the attribute display columns.
     * @param comp the component to add to this panel
     * @param row the row to display the component in
     * @see #add(Component, int, int)
     */
    public Component add(Component comp, int row) {
        // This overrides Container.add(Component, int), so the int is taken as a logical row
        // rather than a child index.
        return add(comp, ALL_COLUMNS, row);
    }

    /**
     * Add a component to this container with formatting for one of
     * the attribute display columns.
     * @param comp the component to add to this panel
     * @param column the column to add the component to
     * @param row the row to display the component in
     * @see #add(Component)
     */
    public Component add(Component comp, int column, int row) {
        int rowNum, startCol, endCol;
        // This cast relies on the TableLayout set in the constructor; any other layout set later
        // makes it throw ClassCastException.
        TableLayout tablelayout = (TableLayout)this.getLayout();

        if (row == NEXT_ROW) {
            // NEXT_ROW appends after every existing row, including the content rows laid out by
            // the constructor. Those preallocated rows stay empty unless a caller addresses them
            // by index.
            rowNum = tablelayout.getNumRow();

            // Add two entries for new row, one for the row and one for its associated gap
            tablelayout.insertRow(rowNum, -2.0);
            tablelayout.insertRow(rowNum + 1, VERTICAL_GAP);
        } else {
            // Get row number to add to (+1 because of insert offset, 2x for association gap
            rowNum = 1 + (2 * row);

            // If this table layout does not match the given row
            // then need to create missing table entries
            int tableRows = tablelayout.getNumRow();
            // Missing rows are appended in content/gap pairs until rowNum no longer exceeds the
            // row count. For row 2, rowNum is 5.
            while (rowNum > tablelayout.getNumRow()) {
                tablelayout.insertRow(tableRows, -2.0);
                tablelayout.insertRow(tableRows + 1, VERTICAL_GAP);

                tableRows = tablelayout.getNumRow();
            }
        }

        if (column == ALL_COLUMNS) {
            // Span all columns
            startCol = 0;
            endCol = tablelayout.getNumColumn() - 1;
        } else {
            // A given logical column spans its table columns, 4c through 4c + 3: label, gap,
            // value and the following separator, which the last logical column does not have.
            startCol = (column * 4);
            endCol = Math.min(startCol + 3, tablelayout.getNumColumn() - 1);
        }

        // Add the component spanning the chosen columns
        add(comp, startCol + "," + rowNum + "," + endCol + "," + rowNum);

        // Update display
        revalidate();

        return comp;
    }

    /**
     * Add a new attribute to this dialog. Adding the attribute in this
     * matter will display it with a value field.
     * @param label The name of the attribute to display.
     * @param comp the component to use to enter/display the value for
     *                  the specified attribute.
     * @param required if <code>true</code> then the given component is
     *                considered "required" data and cannot be <code>null</code>.
     * @param usewide if <code>true</code> then then space between this field and the previous
     *                one should be bigger.
     * @see #add(Component, Component, boolean)
     */
    public Component add(String label, Component comp, boolean required, boolean usewide) {
        // Only the flag is set here; it is applied and cleared inside the five-argument add.
        useVerticalGapWide = usewide;

        // Add by default to the next row, column 0
        return add(new JLabel(label, SwingConstants.RIGHT), comp, required, -1, -1);
    }

    /**
     * Add a new attribute to this dialog. Adding the attribute in this
     * matter will display it with a value field.
     * @param label The name of the attribute to display.
     * @param comp the component to use to enter/display the value for
     *                  the specified attribute.
     * @param required if <code>true</code> then the given component is
     *                considered "required" data and cannot be <code>null</code>.
     * @see #add(Component, Component, boolean)
     */
    public Component add(String label, Component comp, boolean required) {
        // Add by default to the next row, column 0
        return add(new JLabel(label, SwingConstants.RIGHT), comp, required, -1, -1);
    }

    /**
     * Add a new attribute to this dialog. Adding the attribute in this
     * matter will display it with a value field.
     * @param labelComp The component to use to display the name of the
     *                  attribute.
     * @param valueComp The component to use to enter/display the value for
     *                  the specified attribute.
     * @param required if <code>true</code> then the given component is
     *                considered "required" data and cannot be <code>null</code>.
     * @see #add(String, Component, boolean)
     */
    public Component add(Component labelComp, Component valueComp, boolean required) {
        // Add by default to the next row, column 0
        return add(labelComp, valueComp, required, -1, -1);
    }

    /**
     * Add a new attribute to this dialog. Adding the attribute in this
     * matter will display it with a value field.
     * @param label The name of the attribute to display.
     * @param comp the component to use to enter/display the value for
     *                  the specified attribute.
     * @param required if <code>true</code> then the given component is
     *                considered "required" data and cannot be <code>null</code>.
     */
    public Component add(String label, Component comp, boolean required, int column, int row) {
        return add(new JLabel(label, SwingConstants.RIGHT), comp, required, column, row);
    }

    public Component add(Component labelComp, Component valueComp, boolean required, int column, int row) {
        JLabel attrLabel = null;
        if (labelComp instanceof JLabel) {
            attrLabel = (JLabel)labelComp;
        } else if (labelComp instanceof Container) {
            attrLabel = findJLabel((Container)labelComp);
        }
        
        if (required) {
            if (attrLabel != null) {
                // Create bold font instance if none
                if (boldFont == null) {
                    // The bold font is derived once from the first required label and kept in a
                    // static field. Every later required label, in any panel, gets that same font
                    // whatever its own size or face.
                    boldFont = attrLabel.getFont().deriveFont(Font.BOLD);
                }

                attrLabel.setFont(boldFont);
            }
        }

        int rowNum, tableColumn;
        TableLayout tablelayout = (TableLayout)this.getLayout();

        if (row == NEXT_ROW) {
            rowNum = tablelayout.getNumRow();

            // Add two entries for new row, one for the row and one for its associated gap
            tablelayout.insertRow(rowNum, -2.0);
            // This gap row is VERTICAL_GAP_WIDE (20) only when the preceding add(String,
            // Component, boolean, boolean) set the wide flag.
            tablelayout.insertRow(rowNum + 1, useVerticalGapWide ? VERTICAL_GAP_WIDE :  VERTICAL_GAP);
        } else if (row == ALL_ROWS) {
            // ALL_ROWS always targets the first content row, and no rows are inserted.
            rowNum = 1;
        } else {
            // Get row number to add to (+1 because of insert offset, 2x for association gap
            rowNum = 1 + (2 * row);

            // If this table layout does not match the given row
            // then need to create missing table entries
            int tableRows = tablelayout.getNumRow();
            // Each pass inserts a content row and a gap row at the index that was the end before
            // the loop. The row count grows by two per pass, so the loop ends once rowNum no
            // longer exceeds it.
            while (rowNum > tablelayout.getNumRow()) {
                tablelayout.insertRow(tableRows, -2.0);
                tablelayout.insertRow(tableRows + 1, (useVerticalGapWide) ? VERTICAL_GAP_WIDE : VERTICAL_GAP);
            }
        }
        // The wide-gap flag is used and reset here, so it affects only this one call. The wider
        // gap is the gap row inserted below the new row.
        useVerticalGapWide = false;

        boolean useFullRow = false;

        if (column == ALL_COLUMNS) {
            // Span all columns
            useFullRow = true;
            column = 0;
        }

        // The label goes at 4c, the asterisk (if any) at 4c + 1 and the value at 4c + 2. For
        // column 1 these are table columns 4, 5 and 6.
        tableColumn = (column * 4);

        // Add label component
        add(labelComp, tableColumn + "," + rowNum);

        // Mark required field with asterix in the gap column after the label
        tableColumn++;
        if (required) {
            // The asterisk goes in the gap column (4c + 1) between label and value.
            add(new JLabel("*"), tableColumn + "," + rowNum + ",c," + "c");
        }

        // Add value component
        tableColumn++;
        String location = tableColumn + "," + rowNum;
        // ALL_ROWS keeps the label in the first content row and stretches the value from there
        // down to the last table row, which is the trailing gap row. ALL_COLUMNS stretches the
        // value from its column to the last table column.
        if (useFullRow || row == ALL_ROWS) {
            // Extend to the last column and/or last row as requested
            int lastColumn = useFullRow ? tablelayout.getNumColumn() - 1 : tableColumn;
            int lastRow = (row == ALL_ROWS) ? tablelayout.getNumRow() - 1 : rowNum;
            location += "," + lastColumn + "," + lastRow;
        }
        add(valueComp, location);

        // Update display
        revalidate();

        // Returns the value component, not the label.
        return valueComp;
    }
    
    /**
     * Finds the first JLabel component within the given container.
     * 
     * @param container the parent container
     *
     * @return the JLabel found, or null if none
     */
    private JLabel findJLabel(Container container) {
        // Direct children are checked before any subtree; subtrees are then searched depth-first
        // in child order. Returns null when no JLabel exists anywhere below.
        JLabel label = null;
        
        // Find at the current level first
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component comp = container.getComponent(i);
            if (comp instanceof JLabel) {
                label = (JLabel)comp;
                break;
            }
        }
        
        // Otherwise search deeper
        if (label == null) {
            for (int i = 0; i < container.getComponentCount(); i++) {
                Component comp = container.getComponent(i);
                if (comp instanceof Container) {
                    label = findJLabel((Container)comp);
                    if (label != null) {
                        break;
                    }
                }
            }
        }
        
        return label;
    }

    /**
     * Turns on behavior to gather all attribute values for this dialog.
     * By default the <code>gatherAllAttributeValues</code> method is
     * turned off. Turning this on will mean that empty string values
     * are also returned by <code>getAttributeValueList</code> instead
     * of being ignored.
     * @param gatherAllAttributeValues <code>true</code> to turn on
     *                gathering all attribute values; <code>false</code>
     *                to turn it off.
     */
    public void gatherAllAttributeValues(boolean gatherAllAttributeValues) {
        this.gatherAllAttributeValues  = gatherAllAttributeValues;
    }

    /**
     * Returns a list of attribute values for this entry panel.
     * The returned attribute list will be (by default) all non-empty
     * values; however, if the method
     * <code>gatherAllAttributeValues</code> was set to
     * <code>true</code> then this list may also contain empty string
     * values.
     * @see #gatherAllAttributeValues(boolean)
     * @return a list of attribute values for this entry panel.
     */
    public List getAttributeValueList() {
        // A conversion failure in getAttributeValue propagates out of this method as
        // IllegalArgumentException.
        ArrayList returnList = new ArrayList();

        if (!attrIdSet.isEmpty()) {
            // Order follows HashSet iteration, not the order attributes were added. Hidden
            // attributes are included, and ids without a value are skipped.
            Iterator iter = attrIdSet.iterator();
            while (iter.hasNext()) {
                Integer attrId = (Integer)iter.next();

                // See if this attribute value is needed
                Attribute attrValue = getAttributeValue(attrId);
                if (attrValue != null) {
                    returnList.add(attrValue);
                }
            }
        }

        return returnList;
    }

    /**
     * Cycles through the current set of fields and determines if all
     * of the required fields are non-null. This method can optionally
     * display a warning to the user that not all required fields are
     * present.
     * 
     * @param showDlgOnErr if <code>true</code> this method will display a dialog to the user
     * if this set of attributes has required fields which are null. If <code>false</code>
     * then no dialog is shown to the user.
     * @see ResourceManager
     * @see #getAttributeValueList()
     * 
     * @return <code>true</code> if there are no required fields which are <code>null</code>.
     * 
     */
    public boolean isRequiredFilled(boolean showDlgOnErr) {
        boolean returnValue = true;

        if (!requiredAttrIdSet.isEmpty()) {
            Iterator iter = requiredAttrIdSet.iterator();

            // The loop stops at the first missing value, so the dialog appears at most once per
            // call.
            while (returnValue && iter.hasNext()) {
                Integer attrId = (Integer)iter.next();

                try {
                    // See if this attribute value is needed
                    Attribute attrValue = getAttributeValue(attrId);
                    // With gatherAllAttributeValues on, empty text still yields an Attribute and
                    // so passes this check.
                    if (attrValue == null) {
                        if (showDlgOnErr) {
                            showRequiredErrorDialog(this);
                        }

                        returnValue = false;
                    }
                } catch (IllegalArgumentException iae) {
                    // A value that cannot be converted counts as unfilled but shows no dialog.
                    returnValue = false;
                }
            }
        }

        return returnValue;
    }

    /**
     * Show a dialog that notifies user that field marked required are empty
     * 
     * @param parent The component (e.g. JFrame) that should be blocked while this dialog is displayed.
     */
    public static void showRequiredErrorDialog(Component parent) {
        // Message and title come from this class's resources under the keys "required" and
        // "moreinfo".
        String required_message = ResourceManager.getString(AttributeEntryPanel.class, "required");
        String required_title = ResourceManager.getString(AttributeEntryPanel.class, "moreinfo");
        // The dialog is parented to the frame enclosing the given component, so it blocks that
        // frame.
        WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(parent), required_message, required_title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Return a list of the Integer attribute IDs being managed by
     * this entry panel.
     * @return a list of the Integer attribute IDs being managed by
     *        this entry panel.
     */
    public List getAttributeIntegerIDList() {
        // Returns a copy, so caller changes do not affect the panel; hidden ids are included.
        return new ArrayList(attrIdSet);
    }

    /**
     * Return a list of the Integer attribute IDs managed by this
     * entry panel that are marked as being required.
     * @return a list of the Integer attribute IDs managed by this
     *        entry panel that are marked as being required.
     */
    public List getRequiredAttributeIntegerIDList() {
        // Returns a copy, so caller changes do not affect the required set.
        return new ArrayList(requiredAttrIdSet);
    }

    /**
     * Returns the <i>Attribute</i> representation for the given
     * attribute ID in this dialog.
     * @param attrId the identifier for the specified
     *                attribute.
     * @exception IllegalArgumentException if the value of the attribute
     *                extracted from the input widget cannot be converted
     *                to its <i>Class</i> type defined in th attribute
     *                configuration.
     * @return the <i>Attribute</i> representation for the given
     *        attribute ID in this dialog.
     */
    public Attribute getAttributeValue(Integer attrId) throws IllegalArgumentException {
        Attribute returnValue = null;
        // Returns null for ids that have no widget.
        JComponent inputWidget = getAttributeWidget(attrId);

        if (inputWidget != null) {
            int attrIdVal = attrId;
            Object obj = null;
            Class attrClass = attrConfig.getAttributeClass(attrIdVal);

            // The widget is first read as text only to detect empty input. Empty text becomes
            // either no value or, when gathering all values, the empty String itself without
            // conversion to the attribute's class.
            String valueString = (String)AttributeValueInputWidget.getAttrWidgetValue(inputWidget, String.class);

            if ((valueString != null) && valueString.equals("")) {
                if (gatherAllAttributeValues)
                    obj = valueString;
                else
                    obj = null;
            } else {
                // Non-empty text, or a widget that yields no text, is converted to the configured
                // class; a failed conversion surfaces as IllegalArgumentException.
                obj = AttributeValueInputWidget.getAttrWidgetValue(inputWidget, attrClass);
            }

            // A null conversion result leaves the attribute out.
            if (obj != null) {
                returnValue = new Attribute(attrIdVal, obj);
            }
        }

        return returnValue;
    }

    /**
     * Returns the <i>JLabel</i> used to define the attribute name
     * for the attribute value in this dialog.
     * @param attrId the identifier for the specified
     *                attribute.
     * @return the <i>JLabel</i> used to define the attribute name
     *            for the given attribute.
     */
    public JLabel getAttributeLabel(Integer attrId) {
        return (JLabel)inputLabels.get(attrId);
    }

    /**
     * Returns the <i>JComponent</i> used to define the input field
     * for the given attribute value in this dialog.
     * @param attrId the identifier for the specified
     *                attribute.
     * @return the <i>JComponent</i> used to define the input field
     *            for the given attribute value.
     */
    public JComponent getAttributeWidget(Integer attrId) {
        return (JComponent)inputWidgets.get(attrId);
    }

    private AttributeConfig getAttributeConfig(ApplicationContext appContext) {
        AttributeConfig returnValue = null;

        try {
            // Any failure is printed and yields null. The panel then builds no widgets and reports
            // each attempt on standard error.
            returnValue = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", appContext);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Dispose this component and free up any resources.
     */
    public void dispose() {
        /*
         * Call the defaultDispose method to do automated work that
         * includes this component in any subcomponent disposal
         */
        Disposer.defaultDispose(this);
    }
}
