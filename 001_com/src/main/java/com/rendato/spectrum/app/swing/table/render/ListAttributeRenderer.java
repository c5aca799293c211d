package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.EditOrderDialog;
import com.rendato.spectrum.app.swing.list.JOrderList;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.IllegalArgDialogDisplayedException;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.Counter;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Gauge;
import com.rendato.spectrum.app.util.common.TimeTicks;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.net.MACAddress;
import com.rendato.util.net.OctetString;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A renderer that displays the elements of a list attribute
 * (a CsOIDValueList) in a scrolling view.
 */
public class ListAttributeRenderer extends JPanel
        implements FieldCellRenderer, HyperlinkListener {

    private static final long serialVersionUID = 1L;

    /**
     * One column of three rows: the list's scroll pane sits at row 0, row 1 is a zero-height gap
     * and row 2 holds the link label, which is added only while the cell is editable.
     */
    private static final double[][] SIZES = {{-2.0}, {-2.0, 0.0, -2.0}};

    protected static final int BORDER = 10;
    /**
     * Content pane grid with BORDER-wide margins on every side: the main panel goes at 1,1 and the
     * button row at 1,3.
     */
    private static final double[][] CONTENT_PANE_SIZES =
            {{BORDER, -2.0, BORDER}, {BORDER, -2.0, BORDER, -2.0, BORDER}};
    /**
     * Prompt labels go in column 1 and input fields in column 3, with BORDER-wide gaps between and
     * around them.
     */
    protected static final double[][] ADD_SIZES1 =
            {{BORDER, -2.0, BORDER, -2.0, BORDER}, {BORDER, -2.0, BORDER}};
    /**
     * Same grid with an extra row at 3 for the service domain label and combo box that
     * addSDComboToMainPanel places.
     */
    protected static final double[][] ADD_SIZES1_SD =
            {{BORDER, -2.0, BORDER, -2.0, BORDER}, {BORDER, -2.0, BORDER, -2.0, BORDER}};

    /**
     * Link hrefs; hyperlinkUpdate matches the event description against these to choose the
     * action, so they must stay distinct.
     */
    protected static final String SET_ORDER_HREF = "order";
    protected static final String ADD_HREF = "add";
    protected static final String REMOVE_HREF = "remove";
    protected static final String EDIT_HREF = "edit";

    protected JList dataList;
    protected JScrollPane scrollPane;

    /**
     * Wrapper class for objects of CsOIDValue that need to be in a list whose
     * string represention is not what CsOIDvalue.toString() would return.
     */
    protected static class OIDListEntry {

        CsOIDValue oidValue;
        Object displayValue;

        OIDListEntry(CsOIDValue oidValue, Object displayValue) {
            this.oidValue = oidValue;
            this.displayValue = displayValue;
        }

        /**
         * JList shows toString, so the list shows the converted text while oidValue keeps the real
         * node for rebuilding the list in its new order.
         */
        public String toString() {
            return (displayValue == null) ? "" : displayValue.toString();
        }
    }

    /**
     * A dialog used to gather an object ID and value from a user.
     */
    protected static class AddDialog extends DDialog implements ActionListener {

        private static final long serialVersionUID = 1L;
        private JButton okBtn;
        private JButton cancelBtn;
        private JTextField oidField;
        private JComponent valueField;
        private Class valueClass;
        private JPanel mainPanel;

        /**
         * The object id entered by the user.
         */
        CsObjectID oid;

        /**
         * The value entered by the user.
         */
        Object value;

        /**
         * Gets objectid entered by the user.
         *
         * @return The oid (or null if nothing entered).
         */
        public CsObjectID getOid() {
            return oid;
        }

        /**
         * Gets value entered by the user.
         *
         * @return The value (or null if nothing entered).
         */
        public Object getValue() {
            return value;
        }


        /**
         * Sets objectid ID entered by the user.
         *
         * @param theOid The object id (or null if nothing entered).
         */
        public void setOid(CsObjectID theOid) {
            oid = theOid;
        }

        /**
         * Sets value entered by the user.
         *
         * @param theValue The value (or null if nothing entered), or you want
         *                 to use a default value.
         */
        public void setValue(Object theValue) {
            value = theValue;
        }

        protected AddDialog(Component parent, Class valueClass,
                            String oidPrompt, String valuePrompt, boolean includeSDCombo) {
            this(parent, valueClass, oidPrompt, valuePrompt, null, StandardLabels.ADD, includeSDCombo);
        }

        protected AddDialog(Component parent, Class valueClass,
                            String oidPrompt, String valuePrompt) {
            this(parent, valueClass, oidPrompt, valuePrompt, null, StandardLabels.ADD, false);
        }

        protected AddDialog(Component parent, Class valueClass,
                            Object value, String valuePrompt) {
            this(parent, valueClass, null, valuePrompt, value, StandardLabels.EDIT, false);
        }

        /**
         * The dialog has an oid field only when oidPrompt is non-null and a value field only when
         * valuePrompt is non-null; a field that is absent leaves its result null.
         */
        private AddDialog(Component parent, Class valueClass,
                          String oidPrompt, String valuePrompt,
                          Object value, String title, boolean includeSDCombo) {
            // Callers read oid and value as soon as setVisible(true) returns, so the dialog is
            // created modal.
            super(JOptionPane.getFrameForComponent(parent), title, true);
            this.valueClass = valueClass;
            getContentPane().setLayout(new TableLayout(CONTENT_PANE_SIZES));
            if (includeSDCombo && (oidPrompt != null) && (valuePrompt != null)) {
                mainPanel = new JPanel(new TableLayout(new double[][]{{BORDER, -2.0, BORDER, -2.0, BORDER},
                        {BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, BORDER}}));
            } else if (includeSDCombo || ((oidPrompt != null) && (valuePrompt != null))) {
                mainPanel = new JPanel(new TableLayout(ADD_SIZES1_SD));
            } else {
                mainPanel = new JPanel(new TableLayout(ADD_SIZES1));
            }

            if (oidPrompt != null) {
                oidField = new JTextField();
                FontMetrics fm = oidField.getFontMetrics(oidField.getFont());
                Dimension ps = oidField.getPreferredSize();
                // Widen the oid field to about 15 'M' characters of the field's font; the
                // preferred height is kept.
                oidField.setPreferredSize(new Dimension(fm.charWidth('M') * 15, ps.height));
                mainPanel.add(new JLabel(oidPrompt), "1,1");
                mainPanel.add(oidField, "3,1");
            }
            if (valuePrompt != null) {
                // value pre-fills the widget when editing; it is null when adding.
                valueField = AttributeValueInputWidget.getAttrInputWidget(valueClass, null, value);
                String valueRow = (oidField != null) ? "3" : "1";
                mainPanel.add(new JLabel(valuePrompt), "1," + valueRow);
                mainPanel.add(valueField, "3," + valueRow);
            }
            getContentPane().add(mainPanel, "1,1");

            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, BORDER, BORDER));
            okBtn = new JButton(StandardLabels.OK);
            okBtn.addActionListener(this);
            btnPanel.add(okBtn);
            cancelBtn = new JButton(StandardLabels.CANCEL);
            cancelBtn.addActionListener(this);
            btnPanel.add(cancelBtn);
            getContentPane().add(btnPanel, "1,3");

            pack();
            setLocationRelativeTo(parent);
            // Enter activates OK.
            getRootPane().setDefaultButton(okBtn);
        }

        // Places a service domain label and combo box in the row below the prompt fields.
        protected void addSDComboToMainPanel(JLabel sdLabel, JComboBox sdComboBox) {
            String sdRow = ((oidField != null) && (valueField != null)) ? "5" : "3";
            mainPanel.add(sdLabel, "1," + sdRow);
            mainPanel.add(sdComboBox, "3," + sdRow);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == okBtn) {
                // Make sure valid data was entered.
                JComponent invalidComp = null;
                // Fields are checked in order and checking stops at the first invalid one, which
                // then receives focus; the dialog stays open until all are valid.
                boolean displayErrDialog = true;
                if (oidField != null) {
                    try {
                        oid = new CsObjectID(oidField.getText(), 10);
                    } catch (Throwable ex) {
                        invalidComp = oidField;
                    }
                }
                if ((invalidComp == null) && (valueField != null)) {
                    try {
                        value = AttributeValueInputWidget.getAttrWidgetValue(valueField, valueClass);
                    } catch (Throwable ex) {
                        invalidComp = valueField;
                        // The widget has already shown its own error, so a second message is not
                        // shown.
                        if (ex instanceof IllegalArgDialogDisplayedException)
                            displayErrDialog = false;
                    }
                }
                if (invalidComp == null) {
                    // Only a fully valid entry closes the dialog.
                    Disposer.dispose(this);
                } else if (displayErrDialog) {
                    WindowUtils.showMessageDialog(this, ResourceManager.getString(ListAttributeRenderer.class, "invalid"),
                            StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
                    invalidComp.requestFocus();
                }
            } else if (e.getSource() == cancelBtn) {
                // Cancel leaves oid and value as they are; callers treat both being null as a
                // cancel.
                Disposer.dispose(this);
            }
        }
    }

    /**
     * Defaults used until the string-valued property setters replace them.
     */
    protected int maxRows = 5;
    protected int maxCols = 15;
    /**
     * 0 means no attribute: no enum mapping and no edit links.
     */
    protected int attrID = 0;
    protected boolean displayHex = false;
    protected JHTMLLabel btnLabel;
    protected String htmlBtnText;
    /**
     * List shown by the last render; null when the value was not a CsOIDValueList or not viewable.
     * The link actions change and write back this list.
     */
    protected CsOIDValueList lastValue;
    protected AttributeConfig attrConfig;
    protected RenderContext cellRenderContext;
    protected String valuePrompt;
    protected String oidPrompt;
    protected boolean displayOIDsAndValues = false;

    public RenderContext getCellRenderContext() {
        return cellRenderContext;
    }

    public ListAttributeRenderer() {
        super(new TableLayout(SIZES));
        dataList = new JList();
        // Selection colours come from shared ColorMap keys.
        dataList.setSelectionForeground(ColorMap.getColor("selected_foreground"));
        dataList.setSelectionBackground(ColorMap.getColor("selected_background"));
        scrollPane = new JScrollPane(dataList);
        add(scrollPane, "0,0");
    }

    /**
     * Sets max number of rows to display.
     *
     * @param s Max number of rows to display
     */
    public void setMaxRowsToDisplay(String s) {
        try {
            // An unparsable string is printed and leaves the previous value in place.
            maxRows = Integer.parseInt(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets max number of rows to display.
     *
     * @return Max number of rows to display
     */
    public String getMaxRowsToDisplay() {
        return Integer.toString(maxRows);
    }

    /**
     * Sets max number of cols to display.
     *
     * @param s Max number of cols to display
     */
    public void setMaxColsToDisplay(String s) {
        try {
            maxCols = Integer.parseInt(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets whether hex display is on or off.
     *
     * @param s Set hex display
     */
    public void setDisplayHex(String s) {
        try {
            // parseBoolean does not throw; anything other than "true", ignoring case, gives false.
            displayHex = Boolean.parseBoolean(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Is hex display on?
     *
     * @return Is hex display on?
     */
    public String getDisplayHex() {
        return Boolean.toString(displayHex);
    }

    /**
     * Gets max number of cols to display.
     *
     * @return Max number of cols to display
     */
    public String getMaxColsToDisplay() {
        return Integer.toString(maxCols);
    }

    /**
     * Sets the attribute ID to get enums from and to use for updating, if any.
     *
     * @param s The attrID (in String form) of the attribute to get enums for.
     */
    public void setAttrID(String s) {
        try {
            // A string that cannot be parsed is printed and leaves the previous attrID.
            attrID = Attribute.parseAttrID(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the attribute ID to get enums from and to use for updating.
     *
     * @return The attrID (in String form) of the attribute to get enums for.
     */
    public String getAttrID() {
        return Attribute.toString(attrID);
    }

    /**
     * Adds a link to bring up an editor to change the order of elements
     * to the bottom of the renderer.
     *
     * @param s Ignored.
     */
    public void setOrder(String s) {
        // Each link setter appends its anchor, two non-breaking spaces apart, so links appear in
        // the order the setters ran. The label is built only once, on the first editable render,
        // so all links must be set before then.
        String href = "<a href='" + SET_ORDER_HREF + "'>" +
                ResourceManager.getString(ListAttributeRenderer.class, "setOrder") + "</a>";
        if (htmlBtnText == null) {
            htmlBtnText = href;
        } else {
            htmlBtnText += "&nbsp;&nbsp;" + href;
        }
    }

    /**
     * Property getter for the order link.
     *
     * @return Always an empty string.
     */
    public String getOrder() {
        return "";
    }


    /**
     * Adds a link to bring up a dialog to add elements to the bottom
     * of the renderer.
     *
     * @param s Ignored.
     */
    public void setAdd(String s) {
        String href = "<a href='" + ADD_HREF + "'>" +
                StandardLabels.ADD + "</a>";
        if (htmlBtnText == null) {
            htmlBtnText = href;
        } else {
            htmlBtnText += "&nbsp;&nbsp;" + href;
        }
    }

    /**
     * Property getter for the add link.
     *
     * @return Always an empty string.
     */
    public String getAdd() {
        return "";
    }

    /**
     * Adds a link to edit elements to the bottom of the renderer. The link
     * only acts if exactly one item in the list is selected.
     *
     * @param s Ignored.
     */
    public void setEdit(String s) {
        String href = "<a href='" + EDIT_HREF + "'>" +
                StandardLabels.EDIT + "</a>";
        if (htmlBtnText == null) {
            htmlBtnText = href;
        } else {
            htmlBtnText += "&nbsp;&nbsp;" + href;
        }
    }

    /**
     * Property getter for the edit link.
     *
     * @return Always an empty string.
     */
    public String getEdit() {
        return "";
    }

    /**
     * Adds a link to remove elements to the bottom of the renderer. The link
     * only acts if at least one item in the list is selected.
     *
     * @param s Ignored.
     */
    public void setRemove(String s) {
        String href = "<a href='" + REMOVE_HREF + "'>" +
                StandardLabels.REMOVE + "</a>";
        if (htmlBtnText == null) {
            htmlBtnText = href;
        } else {
            htmlBtnText += "&nbsp;&nbsp;" + href;
        }
    }

    /**
     * Property getter for the remove link.
     *
     * @return Always an empty string.
     */
    public String getRemove() {
        return "";
    }

    /**
     * Sets the prompt displayed next to the value field of the dialog used
     * to add or edit elements. The prompt is resolved through the
     * ResourceManager.
     *
     * @param s The string prompt or resource key.
     */
    public void setValuePrompt(String s) {
        valuePrompt = s;
    }

    /**
     * Gets the prompt displayed next to the value field.
     *
     * @return The string prompt or resource key.
     */
    public String getValuePrompt() {
        return valuePrompt;
    }

    /**
     * Sets the prompt displayed next to the object ID field of the dialog
     * used to add elements. The prompt is resolved through the
     * ResourceManager.
     *
     * @param s The string prompt or resource key.
     */
    public void setOidPrompt(String s) {
        oidPrompt = s;
    }

    /**
     * Gets the prompt displayed next to the object ID field.
     *
     * @return The string prompt or resource key.
     */
    public String getOidPrompt() {
        return oidPrompt;
    }

    /**
     * Sets whether this renderer should show both the OIDs and values of the
     * items in the list. By default this is false.
     *
     * @param s The string specifying whether to display OIDs.
     */
    public void setDisplayOIDsAndValues(String s) {
        displayOIDsAndValues = Boolean.valueOf(s).booleanValue();
    }

    /**
     * Gets whether this renderer should show OIDs.
     *
     * @return Whether to show OIDs.
     */
    public String getDisplayOIDsAndValues() {
        return Boolean.toString(displayOIDsAndValues);
    }


    public Component getFieldCellRendererComponent(FieldComponent fc,
                                                   RenderContext context,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus) {
        boolean viewable = fc.isCellViewable(context);
        CsOIDValueList oidList;
        Object val;
        ArrayList data = new ArrayList();

        // Cleared first so that a render without a list cannot leave the links acting on an
        // earlier cell's list.
        lastValue = null;

        if (value instanceof CsOIDValueList) {
            if (viewable) {
                Map enums = null;
                if (attrID != 0) {
                    try {
                        // The AttributeConfig is kept so that editOrder can reuse its enum map.
                        attrConfig = (AttributeConfig) ContextFactory
                                .getContextObject("com.rendato.util.attribute.attrConfig",
                                        "application",
                                        context.getApplicationContext());
                        // Any failure in the lookup is ignored and the values are shown unmapped.
                        enums = attrConfig.getEnumsByAttrID(attrID);
                    } catch (Throwable e) {
                    }
                }
                oidList = (CsOIDValueList) value;
                CsOIDValue oidValue = oidList.get_first();
                // Model order matches node order, which editItem and removeItems rely on to map a
                // selected row to a node.
                while (oidValue != null) {
                    val = convertValue(getDisplayValue(oidValue), enums);
                    data.add(val);
                    oidValue = oidList.get_next();
                }
                lastValue = oidList;
            } else {
                // No access shows one placeholder row; lastValue stays null, so no links appear.
                data.add(StandardLabels.NO_ACCESS);
            }
        }

        dataList.setModel(createListModel(data));
        dataList.setFont(fc.getFont());

        ComponentUtils.setPreferredSize(scrollPane, dataList, maxRows, maxCols);

        // Links need an attribute to write to, a viewable list and an editable cell.
        boolean isEditable = (attrID != 0) && viewable && (lastValue != null) && fc.isCellEditable(context);
        // The label is built only once; cellRenderContext follows the latest editable render.
        if (isEditable) {
            cellRenderContext = context;            // used by the link actions to write the attribute back
        }
        if (isEditable && (btnLabel == null) && (htmlBtnText != null)) {
            htmlBtnText = "<html>" + htmlBtnText + "</html>";
            btnLabel = new JHTMLLabel("", null, 2);
            btnLabel.addHyperlinkListener(this);
            btnLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            btnLabel.setFont(fc.getFont());
            btnLabel.setText(htmlBtnText);
            add(btnLabel, "0,2");
        } else if (!isEditable && (btnLabel != null)) {
            // Dropping the label when the cell is no longer editable lets the next editable render
            // build it again.
            remove(btnLabel);
            btnLabel = null;
        }

        // The same panel is returned for every cell and is reconfigured on each call.
        return this;
    }

    protected DefaultListModel createListModel(ArrayList data) {
        DefaultListModel lm = new DefaultListModel();
        for (int i = 0; i < data.size(); i++) {
            lm.addElement(data.get(i));
        }
        return lm;
    }

    protected void editOrder() {
        // Entries wrap the nodes so that the dialog reorders the real CsOIDValue objects while
        // showing the converted text.
        Map enums = null;
        if (attrConfig != null)
            enums = attrConfig.getEnumsByAttrID(attrID);
        ArrayList data = new ArrayList();
        CsOIDValue oidValue = lastValue.get_first();
        while (oidValue != null) {
            Object val = convertValue(getDisplayValue(oidValue), enums);
            OIDListEntry e = new OIDListEntry(oidValue, val);
            data.add(e);
            oidValue = lastValue.get_next();
        }

        JOrderList list = new JOrderList(createListModel(data));
        EditOrderDialog d = new EditOrderDialog(this, list, maxRows);
        d.setVisible(true);
        if (d.wasOkUsedToClose()) {
            // A new list of the same value type is built in the dialog's order and written back;
            // lastValue itself is not reordered. Cancelling writes nothing.
            CsOIDValueList newList = new CsOIDValueList(lastValue.getValueType());
            ListModel lm = list.getModel();
            for (int i = 0; i < lm.getSize(); i++) {
                OIDListEntry e = (OIDListEntry) lm.getElementAt(i);
                newList.add_tail(e.oidValue);
            }
            try {
                // A failed write is printed and shown.
                cellRenderContext.setAttrValue(newList, attrID);
            } catch (Throwable e) {
                e.printStackTrace();
                WindowUtils.showMessageDialog(this, e.toString(), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected void addItem() {
        String theOIDPrompt = null, theValuePrompt = null;
        // With neither prompt set, both fields are shown with default prompts; otherwise only the
        // fields whose prompt is set appear.
        if ((valuePrompt == null) && (oidPrompt == null)) {
            theOIDPrompt = ResourceManager.getString(ListAttributeRenderer.class, "oidPrompt");
            theValuePrompt = ResourceManager.getString(ListAttributeRenderer.class, "valuePrompt");
        } else {
            if (oidPrompt != null) {
                theOIDPrompt = ResourceManager.getString(oidPrompt);
            }
            if (valuePrompt != null) {
                theValuePrompt = ResourceManager.getString(valuePrompt);
            }
        }
        AddDialog d = new AddDialog(this, lastValue.getValueType(),
                theOIDPrompt, theValuePrompt);
        d.setVisible(true);
        // Both being null means the dialog was cancelled, so nothing is added.
        if ((d.oid != null) || (d.value != null)) {
            if (d.oid == null) {
                // A missing oid is replaced by one built from an empty string.
                d.oid = new CsObjectID("");
            }
            if (d.value == null) {
                // try to set a meaningful value
                Class valueClass = lastValue.getValueType();
                if (valueClass == String.class) {
                    d.value = "";
                } else if (valueClass == Integer.class) {
                    d.value = Integer.valueOf(0);
                } else if (valueClass == Counter.class) {
                    d.value = new Counter(0);
                } else if (valueClass == TimeTicks.class) {
                    d.value = new TimeTicks(0);
                } else if (valueClass == Gauge.class) {
                    d.value = new Gauge(0);
                } else if (valueClass == OctetString.class) {
                    d.value = new OctetString(new byte[0]);
                } else if (valueClass == Boolean.class) {
                    d.value = Boolean.FALSE;
                } else if (valueClass == byte[].class) {
                    d.value = new byte[0];
                } else if (valueClass == CsObjectID.class) {
                    d.value = new CsObjectID(0);
                } else if (valueClass == IPAddress.class) {
                    d.value = new IPAddress();
                } else if (valueClass == InternetAddress.class) {
                    d.value = new InternetAddress();
                } else if (valueClass == MACAddress.class) {
                    d.value = new MACAddress();
                } else if (valueClass == Double.class) {
                    d.value = Double.valueOf(0);
                } else if (valueClass == Float.class) {
                    d.value = Float.valueOf(0);
                } else if (valueClass == Long.class) {
                    d.value = Long.valueOf(0);
                } else if (valueClass == CsModelHandle.class) {
                    d.value = new CsModelHandle((long) (0));
                }
            }
            // The item is added to lastValue in place before the write-back.
            lastValue.add(d.oid, d.value);
            try {
                cellRenderContext.setAttrValue(lastValue, attrID);
            } catch (Throwable e) {
                e.printStackTrace();
                WindowUtils.showMessageDialog(this, e.toString(), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected void editItem() {
        int[] sel = dataList.getSelectedIndices();
        if ((sel != null) && (sel.length == 1)) {
            // The selected index equals the node index because the model was filled in list order.
            CsOIDValue v = lastValue.get_node(sel[0]);
            String theValuePrompt;
            if (valuePrompt == null) {
                theValuePrompt = ResourceManager.getString(ListAttributeRenderer.class, "valuePrompt");
            } else {
                theValuePrompt = ResourceManager.getString(valuePrompt);
            }
            // Edit mode: no oid field, and the widget is pre-filled with the current value.
            AddDialog d = new AddDialog(this, lastValue.getValueType(), v.get_value(), theValuePrompt);
            d.setVisible(true);
            // A null value means cancel; otherwise the node is changed in place.
            if (d.value != null) {
                v.set_value(d.value);
                try {
                    cellRenderContext.setAttrValue(lastValue, attrID);
                } catch (Throwable e) {
                    e.printStackTrace();
                    WindowUtils.showMessageDialog(this, e.toString(), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    protected void removeItems() {
        int[] sel = dataList.getSelectedIndices();
        if ((sel != null) && (sel.length > 0)) {
            int r = WindowUtils.showConfirmDialog(this, StandardLabels.REMOVE_SELECTED_PROMPT,
                    StandardLabels.CONFIRM_REMOVE, JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (r == JOptionPane.YES_OPTION) {
                CsOIDValueList remList = new CsOIDValueList(lastValue.getValueType());
                // Nodes are collected before any removal because removing by index would shift the
                // rest: with rows 1 and 3 selected, removing row 1 first would move the old row 3
                // to index 2.
                for (int i = 0; i < sel.length; i++) {
                    CsOIDValue v = lastValue.get_node(sel[i]);
                    remList.add_tail(v);
                }
                for (int i = 0; i < remList.get_node_count(); i++) {
                    CsOIDValue v = remList.get_node(i);
                    // rem takes the node itself, so shifting indices no longer matter here.
                    lastValue.rem(v);
                }
                try {
                    cellRenderContext.setAttrValue(lastValue, attrID);
                } catch (Throwable e) {
                    e.printStackTrace();
                    WindowUtils.showMessageDialog(this, e.toString(), StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks act; ENTERED and EXITED hover events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (SET_ORDER_HREF.equals(e.getDescription())) {
                editOrder();
            } else if (ADD_HREF.equals(e.getDescription())) {
                addItem();
            } else if (REMOVE_HREF.equals(e.getDescription())) {
                removeItems();
            } else if (EDIT_HREF.equals(e.getDescription())) {
                editItem();
            }
        }
    }

    /**
     * Returns the value of the oidValue to be used for conversion: the value
     * itself, or "oid -> value" if OIDs and values are displayed.
     * Subclasses may return some other value.
     *
     * @param oidValue The oidValue whose value is to be converted.
     * @return The value to be converted.
     */
    protected Object getDisplayValue(CsOIDValue oidValue) {
        if (displayOIDsAndValues) {
            // This returns a String, so the enum and hex branches of convertValue never apply to
            // it.
            return oidValue.get_oid() + " -> " + oidValue.get_value();
        } else {
            return oidValue.get_value();
        }
    }

    /**
     * Converts a value. This method is intended to be used in descendents.
     * Basic implementation maps enumerations, formats numbers as hex if
     * hex display is on, and returns everything else directly.
     *
     * @param val   value to be mapped
     * @param enums enumeration map
     * @return mapped value
     */
    protected Object convertValue(Object val, Map enums) {
        Object new_val = val;

        // Enum mapping takes precedence over hex; a code missing from the map becomes null.
        if (enums != null && val instanceof Integer) {
            new_val = enums.get(val);
        } else if (displayHex && (val instanceof Number)) {
            long value = ((Number) val).longValue();
            // Non-Long values are masked to 32 bits and shown unsigned: Integer -1 gives
            // 0xffffffff, Long -1 gives 0xffffffffffffffff, and Double 3.7 truncates to 0x3.
            if (!(val instanceof Long))
                value = value & 0xFFFFFFFFL;
            new_val = "0x" + Long.toHexString(value);
        }
        return new_val;
    }

    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
        return null;
    }
}
