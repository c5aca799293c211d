package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.JCommonTextField;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.IllegalArgDialogDisplayedException;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeEditor;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.EnumItem;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.MutableInt;
import com.rendato.util.MutableLong;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.net.MACAddress;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.util.ConnectorUtils;
import com.ca.sam.common.ConnectorConfig;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * This widget allows a source attribute to be paired with a target
 * attribute. The attributes are selected from lists filled from the
 * source and target USM types.
 * 
 */
@SuppressWarnings("unchecked")
public class USMAttributePairInputWidget extends JPanel implements ActionListener {

    /**
     * Used when this object is serialized.
     */
    private static final long serialVersionUID = 260L;

    /**
     * A <code>Comparable</code> object that also contains the I18n name
     * associated with the attribute ID.
     * 
     * 
     */
    private static class I18nAttrItem implements Comparable<Object> {

        // The attribute ID of the property
        int attrID;

        // Also store the English name of the property, to facilitate
        // alphabetizing
        String name;

        // The display String of this property.
        String display;

        /**
         * Constructor which takes the name and the display string directly.
         * 
         * @param attrID
         *                the ID of an attribute in the TypeRepository
         * @param typeName
         *                the name of the property, used for comparing
         * @param display
         *                the string used as the displayed name of this attribute.
         */
        I18nAttrItem(int attrID, String typeName, String display) {

            this.attrID = attrID;
            this.name = typeName;
            this.display = display;
        }
        
        /**
         * Constructor which takes a name (or <code>null</code> if no name
         * desired) to display for this attrID, optionally followed by the
         * normal String value for an attrID.
         * 
         * @param attrID
         *                the ID of an attribute in the TypeRepository
         * @param name
         *                the name, or <code>null</code>
         * @param allowSelection
         *                if <code>true</code> the attribute ID is appended
         *                to the displayed name
         */
        I18nAttrItem(int attrID, String name, boolean allowSelection) {

            this.attrID = attrID;
            this.name = name;

            // Format the display string according to setting.
            if (attrID == 0) {

                this.display = "";
            } else if (allowSelection) {

                // The name, a space, then Attribute.toString of the ID in parentheses; a null name
                // leaves only the parenthesized ID.
                this.display =
                        (name != null ? name + " " : "") + "("
                                + Attribute.toString(attrID) + ")";
            } else {

                this.display = name != null ? name : "";
            }
        }

        /**
         * Compare the underlying names.
         * 
         * @return a negative integer, zero, or a positive integer as this
         *         object is less than, equal to, or greater than the specified
         *         object.
         * @param o
         *                another I18nAttrItem object (must be cast as such)
         */
        public int compareTo(Object o) {

            I18nAttrItem other = (I18nAttrItem) o;
            // Orders by name only, ignoring attrID and display; the name of this item must not be
            // null.
            return this.name.compareTo(other.name);
        }

        /**
         * @return the string representing this object, not including its
         *         <code>attrID</code>.
         * @see java.lang.Object#toString()
         */
        public String toString() {

            return display;
        }
    }

    /**
     * The label to be placed next to the source attribute.
     */
    protected static final String SOURCE_LABEL_STR =
            ResourceManager.getString(AttributeValueInputWidget.class,
                    "sourceLabel", null); //$NON-NLS-1$

    /**
     * The label to be placed next to the target attribute.
     */
    protected static final String TARGET_LABEL_STR =
            ResourceManager.getString(AttributeValueInputWidget.class,
                    "targetLabel", null); //$NON-NLS-1$

    /**
     * A one pixel border. Used to surround the panel.
     */
    protected static final int BORDER = 1;

    /**
     * The horizontal padding to put between the various fields on the panel for
     * both branches.
     */
    protected static final int HORIZONTAL_GAP = 5;

    /**
     * The vertical padding to put between the various fields on each branch of
     * the panel.
     */
    protected static final int VERTICAL_GAP = 10;

    /**
     * Default column and row sizes of the table layout. A value of -2.0
     * stands for the preferred size.
     */
    private static final double[][] SIZES =
            {
                    {
                    // Left border
                    BORDER,
                    // Source and target labels
                    -2.0,
                    // Horizontal gap between label and attribute
                    HORIZONTAL_GAP,
                    // Attribute combo boxes
                    -2.0,
                    // Horizontal gap
                    HORIZONTAL_GAP,
                    // Unused column
                    -2.0,
                    // Right border
                    BORDER },
                    {
                    // Top border
                    BORDER,
                    BORDER, BORDER,
                    // Source row
                    -2.0,
                    VERTICAL_GAP,
                    -2.0,
                    VERTICAL_GAP,
                    // Target row
                    -2.0,
                    // Bottom border
                    BORDER } };

    /**
     * String used to identify the action event chosen attribute for source or
     * target.
     */
    private static final String ATTR_SELECTED_ACTION = "attrSelected";

    /**
     * Map of all JComponents handled by AttributeEditors to the AttributeEditor
     * used for that component. Reference map is used to allow garbage
     * collecting the JComponent.
     */
    private static final IdentityReferenceMap<JComponent, AttributeEditor> compMap =
            new IdentityReferenceMap<>(2, 0);

    /**
     * Reference to the type repository.
     */
    protected TypeRepository typeRepo;

    /**
     * The label for the source attribute.
     */
    protected JLabel srcAttrIDLbl;

    /**
     * The button for the source attribute, if any.
     */
    protected JButton srcAttrIDBtn;

    /**
     * The combo box for the source attribute. Items in this combo box must
     * match the I18nAttrItem type.
     */
    protected JComboBox srcAttrCB;

    /**
     * The combo box model for the source attribute.
     */
    protected DefaultComboBoxModel srcAttrCBModel;

    /**
     * The label for the target attribute.
     */
    protected JLabel tgtAttrIDLbl;

    /**
     * The button for the target attribute, if any.
     */
    protected JButton tgtAttrIDBtn;

    /**
     * The combo box for the target attribute. Items in this combo box must
     * match the I18nAttrItem type.
     */
    protected JComboBox tgtAttrCB;

    /**
     * The combo box model for the target attribute.
     */
    protected DefaultComboBoxModel tgtAttrCBModel;
    
    /**
     * The attribute configuration; this is the type repository.
     */
    protected AttributeConfig attrConfig;

    /**
     * The button that clears both attribute selections.
     */
    protected JButton clearBtn;

    /**
     * Verifier for attribute IDs.
     */
    protected AttrIDInputVerifier attrIDVerifier;

    /**
     * Text field for verifying the input of other fields. Only its enabled
     * state is managed here.
     */
    protected JTextField verifyTF = new JCommonTextField("");

    /**
     * Constraints to be applied to the value input field in the value editing
     * panel.
     */
    protected String valueFieldConstraints;

    /**
     * Constraints to apply to the input widget designed to show/enter the
     * property value.
     * 
     * @see valueFieldConstraints
     */
    protected String attrWidgetConstraints;

    /**
     * True while resetting the combo box.
     */
    protected boolean selecting = false;

    /**
     * True if setting up the combo box and don't need to process the selection
     * action.
     */
    protected boolean ignoreAttrSelection = false;

    /**
     * Set this to false to control whether the widgets are editable.
     */
    protected boolean enabled = true;

    /**
     * The fixed-size dimensions of all widgets (sans borders).
     */
    protected Dimension WIDGET_DIM;
    
    /**
     * The context used to access the topology server
     */
    protected ApplicationContext context;
    
    /**
     * The Source and Target USM Types.  If these are filled in,
     * then the contents of the Attribute combo box has to be filled in too.
     */
    protected USMType srcUsmType;
    protected USMType tgtUsmType;

    /**
     * The IDs of the currently selected source and target attributes;
     * 0 if none is selected.
     */
    protected int currentSrcAttrID = 0;
    protected int currentTgtAttrID = 0;

    /** Attributes to exclude from the attribute lists.  This is a Set of PropertyInfo objects. */
    protected Set<PropertyInfo> excludedProps = new HashSet<PropertyInfo>();

    /**
     * Initialize the subcomponents. Do all the work up front for easier cleanup
     * later.
     * 
     * @param context
     *                the ApplicationContext used for this object
     * @param sizes
     *                the size specifications in a two-dimensional array. If
     *                null there will be defaults for all the spacing and
     *                definitions.
     * @param valueWidgetRow
     *                not used.
     * @param enabled if false, then the widget is not enabled, but otherwise operates
     * @param excludedTypes not used.
     * @param excludedProps a List of PropertyInfo objects that are NOT to be shown in the attribute dialog.
     */
    protected USMAttributePairInputWidget(ApplicationContext context, double[][] sizes,
            int valueWidgetRow, boolean enabled, 
            List<String> excludedTypes, List<PropertyInfo> excludedProps) {

        // Get the mode of the widget.
        this.enabled = enabled;
        this.context = context;

        // Use the default repository
        typeRepo = TypeRepository.Context.getDefaultRepository(context);
        // A missing repository is only logged. Construction continues, and setSelectedType then
        // returns false.
        if (null == typeRepo) {
            ErrorLog.log("Cannot find TypeRepository for USMAttributeValueInputWidget.");
        }

        if (null != excludedProps) {
            // The props are copied into this widget's own set, so later changes to the caller's
            // list do not affect the lists shown. A null list excludes nothing.
            this.excludedProps.addAll(excludedProps);
        }
        
        try {
            attrConfig = typeRepo;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Custom sizes need at least 4 columns and 8 rows, because components are placed in cells
        // up to column 3, row 7.
        if (sizes == null) {
            sizes = SIZES;
        }

        setLayout(new TableLayout(sizes));

        // Create the verifier for the source and target Attribute Integer IDs.
        attrIDVerifier = new AttrIDInputVerifier(attrConfig, true);

        JComboBox jcb = new JCommonComboBox();
        FontMetrics fm = jcb.getFontMetrics(jcb.getFont());
        Dimension tfd = jcb.getPreferredSize();
        // Width is 20 times the width of 'M' in the combo font, height the combo's preferred
        // height. With an 8-pixel 'M', both combos are 160 pixels wide.
        WIDGET_DIM = new Dimension(fm.charWidth('M') * 20, tfd.height);

        JPanel srcAttrIDPanel = new JCommonPanel();
        srcAttrIDPanel.setLayout(new BoxLayout(srcAttrIDPanel, BoxLayout.X_AXIS));
        srcAttrIDLbl = null;
        srcAttrIDLbl = new JCommonLabel(SOURCE_LABEL_STR);
        srcAttrCBModel =
                new DefaultComboBoxModel(new Object[0]);
        // This empty entry is a placeholder; populateAttributeCB replaces the whole list once a
        // type is set.
        srcAttrCBModel.insertElementAt(new I18nAttrItem(0, "", ""), 0);
        srcAttrCB = new JCommonComboBox(srcAttrCBModel);
        srcAttrCB.setActionCommand(ATTR_SELECTED_ACTION);
        // Stays disabled until populateAttributeCB fills the list and enables it.
        srcAttrCB.setEnabled(false);
        // This object handles both combos and the clear button and tells them apart by event
        // source.
        srcAttrCB.addActionListener(this);

        // Keep all the combo boxes the same width.
        srcAttrCB.setPreferredSize(WIDGET_DIM);
        srcAttrCB.setMaximumSize(WIDGET_DIM);

        // Align as much as possible with the target combo.
        srcAttrCB.setAlignmentX(0.5f);
        srcAttrCB.setAlignmentY(0.5f);

        srcAttrIDPanel.add(srcAttrCB);

        // Create the clear button. Pressing it resets both the source and
        // the target attribute selections.
        clearBtn = new JCommonButton(StandardLabels.CLEAR);
        clearBtn.setMnemonic(StandardLabels.CLEAR_HOTKEY);
        clearBtn.setToolTipText(ResourceManager.getString(
                AttributeValueInputWidget.class, "clearTip", null)); //$NON-NLS-1$
        clearBtn.addActionListener(this);

        if (null != srcAttrIDBtn) {
            // Cell "1,3" is the label column of the source row in SIZES; the target side uses row
            // 7.
            add(srcAttrIDBtn, "1,3"); // left justify
        } else {
            add(srcAttrIDLbl, "1,3"); // left justify
        }
        add(srcAttrIDPanel, "3,3"); // left justify

        JPanel tgtAttrIDPanel = new JCommonPanel();
        tgtAttrIDPanel.setLayout(new BoxLayout(tgtAttrIDPanel, BoxLayout.X_AXIS));
        tgtAttrIDLbl = null;
        tgtAttrIDLbl = new JCommonLabel(TARGET_LABEL_STR);
        tgtAttrCBModel =
                new DefaultComboBoxModel(new Object[0]);
        tgtAttrCBModel.insertElementAt(new I18nAttrItem(0, "", ""), 0);
        tgtAttrCB = new JCommonComboBox(tgtAttrCBModel);
        tgtAttrCB.setActionCommand(ATTR_SELECTED_ACTION);
        tgtAttrCB.setEnabled(false);
        tgtAttrCB.addActionListener(this);

        // Keep all the combo boxes the same width.
        tgtAttrCB.setPreferredSize(WIDGET_DIM);
        tgtAttrCB.setMaximumSize(WIDGET_DIM);

        // Align as much as possible with the source combo.
        tgtAttrCB.setAlignmentX(0.5f);
        tgtAttrCB.setAlignmentY(0.5f);
        tgtAttrIDPanel.add(tgtAttrCB); 

        if (null != tgtAttrIDBtn) {
            add(tgtAttrIDBtn, "1,7"); // left justify
        } else {
            add(tgtAttrIDLbl, "1,7"); // left justify
        }
        add(tgtAttrIDPanel, "3,7"); // left justify
    }

    /**
     * Set the editor component for the attribute.
     * 
     * @param attrID
     *                the ID of the attribute whose widget is to be retrieved
     */
    protected void setValueWidget(int attrID, Object value) {

        JComponent c = getAttrInputWidget(attrConfig, attrID, value);

        // Empty strings are rejected for IP and MAC fields. Trimming is turned off only for a
        // verifier of exactly TrimmableInputVerifier, not for its subclasses.
        InputVerifier iv = c.getInputVerifier();
        if (iv instanceof IPAddressInputVerifier) {
            ((IPAddressInputVerifier) iv).setAllowEmptyString(false);
        } else if (iv instanceof MACAddressInputVerifier) {
            ((MACAddressInputVerifier) iv).setAllowEmptyString(false);
        } else if (iv != null && iv.getClass() == TrimmableInputVerifier.class) {
            ((TrimmableInputVerifier) iv).setTrimWhiteSpace(false);
        }
    }

    /**
     * @return true if both the source and target types have been set up.
     */
    public boolean hasSelectedTypes() {
        return (null != srcUsmType && null != tgtUsmType);
    }
    
    /**
     * Return the USMType for the appropriate side.
     * @param bSource true if retrieving the Source MUSM Type. False if retrieving the Target MUSM Type.
     * @return the USMType that is stored.  May be null.
     */
    public USMType getSelectedType(boolean bSource) {
        return (bSource ? this.srcUsmType : this.tgtUsmType);
    }
    
    /**
     * Set the USM Type of the Source or Target attributes and fill the
     * matching attribute combo box.
     * @param strUsmType the String representation of the USM Type.
     * @param bSource true if setting the Source MUSM Type. False if setting the Target MUSM Type.
     * @return true if the type was found in the repository, false otherwise.
     */
    public boolean setSelectedType(String strUsmType, boolean bSource) {
        if (null == typeRepo) {
            return false;
        }
        
        boolean bRes = false;
        javax.swing.JLabel attrLabel = (bSource ? this.srcAttrIDLbl : this.tgtAttrIDLbl);
        USMType usmType = typeRepo.getType(strUsmType);
        if (null == usmType) {
            ErrorLog.log("Invalid USM Type. Name="+strUsmType);
        } else {
            String strLabel = ResourceManager.formatString(AttributeValueInputWidget.class, 
                    "typeAttrLabel", new Object[] {ResourceManager.getString(usmType.getI18nKeySSAName())});
            
            attrLabel.setText(strLabel);
            // populateAttributeCB fills from srcUsmType or tgtUsmType, so the usmType looked up
            // here is stored in the field for this side first.
            if (bSource) {
                this.srcUsmType = usmType;
            } else {
                this.tgtUsmType = usmType;
            }
            populateAttributeCB(bSource);
            doLayout();
            bRes = true;
        }
        return bRes;
    }
    
    /**
     * Get the selected attributeID from the Source or Target Combo Box.
     * @param bSource true if retrieving the Source attribute. False if retrieving the 
     * Target attribute.
     * @return the selected attribute ID, 0 for the empty entry, or null if no item is selected.
     */
    public Integer getSelectedAttribute(boolean bSource) {
        Integer attrID = null;
        // The model has no selection, for instance, right after populateAttributeCB removes all
        // elements.
        I18nAttrItem item = (I18nAttrItem) (bSource ? this.srcAttrCBModel.getSelectedItem() : this.tgtAttrCBModel.getSelectedItem());
        if (null != item) {
            attrID = item.attrID;
        }
        return attrID;
    }
    
    /**
     * Get the PropertyInfo that corresponds to the attribute ID selected in the 
     * Combo Box.
     * @param bSource true to retrieve the source attribute property.  False to retrieve 
     * the Target Attribute property.
     * @return the PropertyInfo that corresponds to the attribute ID selected in the 
     * Combo Box.  Will return null if no type has been selected or if no attribute is selected.
     */
    public PropertyInfo getSelectedProperty(boolean bSource) {
        PropertyInfo prop = null;
        Integer attrID = getSelectedAttribute(bSource);
        if (null != attrID) {
            prop = getPropertyInfoFromAttribute(attrID);
        }
        return prop;
    }
    
    /**
     * Set and initialize certain data elements of the widget containing the usmTypeStrings.
     * This method also initializes the Usm Types, ad also populates the source and target
     * combo boxes
     * @param strSrcType the source USMType string
     * @param strTgtType the TargetType string
     * @return true if this worked.  False otherwise.
     */
    public boolean initialize(String strSrcType, String strTgtType) {
        // Both types are stored before either combo is filled. An unknown type leaves its field
        // null and its combo untouched. The method then returns false, but still fills the other
        // side.
        this.srcUsmType = this.typeRepo.getType(strSrcType);
        this.tgtUsmType = this.typeRepo.getType(strTgtType);
        
        boolean bRes = true;
        if (null != this.srcUsmType) {
            setSelectedType(strSrcType,true);
        } else {
            ErrorLog.log("Unknown Source USM Type. Name="+strSrcType);
            bRes = false;
        }
        if (null != this.tgtUsmType) {
            setSelectedType(strTgtType,false);
        } else {
            ErrorLog.log("Unknown Target USM Type. Name="+strTgtType);
            bRes = false;
        }
        
        return bRes;
    }
    
    /**
     * Adds the Attribute IDs to the list of Combo Entries.
     * @param attrIDs the list of attribute IDs to add.  Must not be null.  
     * @param bSource true to add these AttributeIDs to the source side of the combo box.  
     * Else will be added to the Target side.
     */
    public void addAttrIDs(int[] attrIDs, boolean bSource) {
        for (int i = 0; i < attrIDs.length; i++) {
            PropertyInfo info = getPropertyInfoFromAttribute(attrIDs[i]);
            // Every ID must resolve to a PropertyInfo, or info is null here. Items are inserted in
            // name order without changing the selection.
            addToAttrCB(new I18nAttrItem(attrIDs[i], info.getName(),
                ResourceManager.getString(info.getI18nKeySSA())), false, true, bSource);
        }
    }
    
    /**
     * Set the value for the Source or Target attribute.  The matching attribute
     * is selected in the source or target combo box.
     * @param attrID the Source or Target Attribute ID.  If 0, then the empty
     * element will be chosen.
     * @param value the value used to seed the value widget.
     * @param bSource true if setting this attribute for the source side.  
     */
    public void setAttrValue(int attrID, Object value, boolean bSource) {
        setWidgets(attrID, value, bSource);
    }

    /**
     * 
     * @return the ID of the current source attribute, or 0 if none is selected.
     */
    public int getSrcAttrID() {
        return currentSrcAttrID;
    }
    
    /**
     * 
     * @return the ID of the current target attribute, or 0 if none is selected.
     */
    public int getTgtAttrID() {
        return currentTgtAttrID;
    }

    /**
     * Return the value of the widget. Subclasses can override but
     * should be aware that the widgets should be initialized as this uses the
     * widgets to find the value.
     * 
     * @param valueClass
     *                the class that the object value must be. If
     *                <code>String.class</code> then will just return
     *                that widget's text value but <code>null</code> will try
     *                to detect and return the value as the best data type it
     *                can translate to.
     * @param bSource true for the source side, false for the target side.
     * @return the value
     * @throws IllegalArgumentException
     *                 when the value cannot be parsed properly as a value of
     *                 the specified <code>valueClass</code>.
     */
    public Object getValueObject(Class<?> valueClass, boolean bSource) throws IllegalArgumentException {

        int currAttrID = (bSource ? currentSrcAttrID : currentTgtAttrID);
        JComponent valueField = (bSource ? this.srcAttrCB : this.tgtAttrCB);
        Object value = null;
        // Nothing is read while no attribute is selected on this side, and the result is then
        // null. The value is read from this side's attribute combo.
        if (currAttrID != 0) {
            try {
                value =
                        getAttrWidgetValue(valueField, valueClass);
            } catch (Throwable e) {
                // An IllegalArgumentException reaches the caller; any other failure is printed,
                // and null is returned.
                if (e instanceof IllegalArgumentException) {
                    throw (IllegalArgumentException) e;
                }
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Set the state of the widgets for a valid attribute.
     * 
     * @param attrID
     *                the ID of the attribute whose widget is to be retrieved
     * @param value
     *                the value to seed in the (replacement) value widget.
     * @param bSource true if this attribute change is for the Source Attribute ID.
     * False otherwise.
     */
    protected void setWidgetsForValidAttr(int attrID, Object value, boolean bSource) {

        if (bSource) {

            currentSrcAttrID = attrID;
        } else {

            currentTgtAttrID = attrID;
        }
        setValueWidget(attrID, value);
        
        // set other input fields as enabled too
        JComponent valueField = (bSource ? this.srcAttrCB : this.tgtAttrCB);
        // The combo follows the enabled flag from the constructor, so a widget built disabled
        // stays disabled after a selection.
        valueField.setEnabled(enabled);
    }

    /**
     * Set the state of the widgets for no attribute selected.  
     * @param bSource true if this is an update for the source attribute.  False if 
     * this is an update for the target attribute.
     */
    protected void setWidgetsForNoAttr(boolean bSource) {
        
        if (bSource) {
            
            this.currentSrcAttrID = 0;
        } else {
            
            this.currentTgtAttrID = 0;
        }
    }

    /**
     * Set the state of the various widgets depending on the selected attribute.
     * @param attrID the attribute ID for this widget set.
     * @param value the value to set in this widget.
     * @param bSource true if this is an update to the source attribute.  False if 
     * this is an update to the target attribute.
     */
    protected void setWidgets(int attrID, Object value, boolean bSource) {

        if (attrID != 0) {
            setWidgetsForValidAttr(attrID, value, bSource);
        } else {
            setWidgetsForNoAttr(bSource);
        }

        // selecting is true only inside actionPerformed. There the combo already shows the user's
        // choice, so pushing the selection back is skipped, which also keeps the handler from
        // re-entering itself.
        if (!selecting) {

            JComboBox comboToUse = bSource ? this.srcAttrCB : this.tgtAttrCB;
            
            // make the combo box selection match the attribute
            if (attrID == 0) {

                // Index 0 is the empty entry that populateAttributeCB keeps at the top. This
                // selection is not screened, so actionPerformed runs for it and resets the current
                // ID of this side once more.
                comboToUse.setSelectedIndex(0);
            } else {

                PropertyInfo info = getPropertyInfoFromAttribute(attrID);
                // An ID that resolves to no PropertyInfo fails here, so only attributes of a known
                // USM type can be set. The item is added if missing and selected, and the action
                // event it causes is ignored.
                addToAttrCB(new I18nAttrItem(attrID, info.getName(),
                    ResourceManager.getString(info.getI18nKeySSA())), true, true, bSource);
            }
        }
    }

    /**
     * Disable the attribute combo box of the given side.
     * 
     * @param bSource true for the source side, false for the target side.
     */
    protected void disableWidgets(boolean bSource) {
        
        JComboBox combo = bSource ? srcAttrCB : tgtAttrCB;

        combo.setEnabled(false);
    }

    /**
     * Enable all the handles on the widgets. If some widgets should not be
     * modified after other's values are up to date, then disable them in
     * <code>disableWidgets(boolean bSource)</code> and reenable them here.
     */
    protected void enableWidgets(boolean bSource) {
    }

    /**
     * Add the attribute to the combo box in sorted order by display text.
     * 
     * @param item
     *                the item to add. If an entry with both the same display text
     *                and ID is found then it is not added again.
     * @param select
     *                <code>true</code> then select this new entry;
     *                otherwise do not impact the selection (but insert in
     *                sorted order/place)
     * @param ignoreAttrSel
     *                set the <code>ignoreAttrSelection</code> to this value
     *                during the selection imposition this method will do.
     * @param bSource true to add this to the Source Attribute ID combo box.
     * False to add to the Target Attribute ID combo box.
     */
    private void addToAttrCB(I18nAttrItem item, boolean select,
        boolean ignoreAttrSel, boolean bSource) {

        JComboBox combo = bSource ? this.srcAttrCB : this.tgtAttrCB;

        // -1 means append at the end and -2 means the item is already listed. 0 is never produced,
        // because the scan starts after the empty entry at index 0.
        int c, index = -1; // append at the end by default, if no other place is
        // found

        // start at 1, to avoid the empty entry
        for (int i = 1; i < combo.getItemCount(); i++) {
            I18nAttrItem ai = (I18nAttrItem) combo.getItemAt(i);
            // Items compare by display text, the order populateAttributeCB sorts by, so entries
            // with the same display text but different IDs count as distinct. The early break below
            // places the item correctly only if the entries from index 1 onward are in ascending
            // display order.
            c = item.display.compareTo(ai.display);
            if (c == 0) {
                if (item.attrID == ai.attrID) {
                    // already present, just select the existing element
                    if (select) {
                        // setSelectedItem fires the combo's action event on this thread. With
                        // ignoreAttrSelection set, actionPerformed skips that event. The flag is
                        // then reset to false, not restored to its previous value.
                        ignoreAttrSelection = ignoreAttrSel;
                        combo.setSelectedItem(ai);
                        ignoreAttrSelection = false;
                    }
                    index = -2; // a do nothing note
                    break;
                } else {
                    // remember this location as maybe place for insertion
                    index = i;
                    continue;
                }
            } else if (c < 0) {
                // insert before this point
                index = i;
                break;
            }
        }
        if (index == -1) {
            // nothing found and not equal to anything that matters
            combo.addItem(item);
            // Select the object
            if (select) {

                ignoreAttrSelection = ignoreAttrSel;
                combo.setSelectedItem(item);
                ignoreAttrSelection = false;
            }
        } else if (index > 0) {
            // insert somewhere between the true beginning and end
            combo.insertItemAt(item, index);
            if (select) {

                ignoreAttrSelection = ignoreAttrSel;
                combo.setSelectedItem(item);
                ignoreAttrSelection = false;
            }

        } // else -- otherwise do nothing, because the item was found

        // The tooltip is built from currentSrcAttrID or currentTgtAttrID, so it shows the
        // attribute already recorded for that side.
        if (select) {
            this.setCBToolTip(bSource);
        }
    }

    /**
     * Handle the button and combo box actions, as appropriate. Most combo box
     * selection actions cause work to happen and so those actions are screened
     * by setting <code>ignoreAttrSelection</code> and
     * <code>selecting</code>.
     * 
     * @param e
     *                the action event object
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == srcAttrCB) {
            
            // only do work if not ignoring the attrCB and procesing an item
            // command)

            if (!ignoreAttrSelection && ATTR_SELECTED_ACTION.equals(e.getActionCommand())) {
                // selecting stays true until the handler ends, so setWidgets does not push the
                // selection back into this combo.
                selecting = true;
                I18nAttrItem item =
                        (I18nAttrItem) srcAttrCBModel.getSelectedItem();
                if (item != null) {
                    // The empty string only seeds the value widget. For the empty entry, attribute
                    // 0, setWidgets just clears currentSrcAttrID.
                    setWidgets(item.attrID, new String(""), true); //$NON-NLS-1$

                    if (currentSrcAttrID != 0) {

                        // set other input fields as enabled too
                        enableWidgets(true);
                    }
                    revalidate();
                    repaint();
                }
                // Runs even when the model has no selection; with ID 0 the tooltip is cleared.
                this.setCBToolTip(true);
                selecting = false;
            }
        }
        if (e.getSource() == tgtAttrCB) {
            
            // only do work if not ignoring the attrCB and procesing an item
            // command)
            if (!ignoreAttrSelection) {
                
                // Same handling as the source side, for the target combo and currentTgtAttrID.
                if (ATTR_SELECTED_ACTION.equals(e.getActionCommand())) {
                    selecting = true;
                    I18nAttrItem item =
                            (I18nAttrItem) tgtAttrCBModel.getSelectedItem();
                    if (item != null) {
                        setWidgets(item.attrID, new String(""), false); //$NON-NLS-1$
    
                        if (currentTgtAttrID != 0) {
    
                            // set other input fields as enabled too
                            enableWidgets(false);
                        }
                        revalidate();
                        repaint();
                    }
                    this.setCBToolTip(false);
                    selecting = false;
                }
            }
        } else if (e.getSource() == clearBtn) {
            // reset the attribute to no attribute selections for both source and target.
            // This also has the same result as clicking on the first
            // item in the list which is blank.
            srcAttrCB.setSelectedIndex(0);
            // Each reset fires that combo's action event. The selection handling above then sets
            // the current ID of that side to 0.
            tgtAttrCB.setSelectedIndex(0);
        }
    }
    
    /**
     * Set the fully qualified name as a tool tip if it exists.  
     * Will clear the tooltip otherwise.
     * @param bSource true to set the tooltip for the source attribute.  False if 
     * for the target attribute.
     */
    private void setCBToolTip(boolean bSource) {
        JComboBox attrCB = bSource ? this.srcAttrCB : this.tgtAttrCB;
        int attrID = bSource ? this.currentSrcAttrID : this.currentTgtAttrID;
        String strTTip = null;
        if (attrID > 0) {
            PropertyInfo propInfo = this.getPropertyInfoFromAttribute(attrID);
            strTTip = ResourceManager.formatString(USMAttributeValueInputWidget.class, "prop_val_ttip",
                    new Object[] {ResourceManager.getString(propInfo.getI18nKeySSA()),
                        ResourceManager.formatString(USMAttributeValueInputWidget.class, "value_ttip", new Object[] {propInfo.getType(),
                                (propInfo.isEnum() ? ResourceManager.getString(USMAttributeValueInputWidget.class, "enum_suffix") : "")})});
        } 
        
        attrCB.setToolTipText(strTTip);
    }

    /**
     * Populate the Attribute Combo Box with the properties of the source or
     * target USM Type.
     * 
     * This method is potentially expensive, and will do the heavy lifting.
     * It should be called on an event thread.
     * @param bSource true if this is an update for the source attribute.  False if 
     * this is an update for the target attribute.
     */
    public void populateAttributeCB(boolean bSource) {
        DefaultComboBoxModel attrCBModel = bSource ? this.srcAttrCBModel : this.tgtAttrCBModel;
        JComboBox attrCB = bSource ? this.srcAttrCB : this.tgtAttrCB;
        USMType usmType = bSource ? this.srcUsmType : this.tgtUsmType;
        // Removing all elements also drops the model's selection until the empty entry is selected
        // below.
        attrCBModel.removeAllElements();
        
        List<I18nAttrItem> propList = new ArrayList<I18nAttrItem>();
        // The type comes from the field, not a parameter. srcUsmType or tgtUsmType must be set
        // before this is called, and a null type throws here. Exclusion matches PropertyInfo
        // objects by equals.
        for (PropertyInfo propInfo : usmType.getProperties()) {
            if (excludedProps.contains(propInfo)) {
                continue;
            }
            
            I18nAttrItem attr = new I18nAttrItem(propInfo.getId(),
                propInfo.getName(),
                ResourceManager.getString(propInfo.getI18nKeySSA()));
            propList.add(attr);
        }
        I18nAttrItem[] arrProps = propList.toArray(new I18nAttrItem[0]);
        // Ordered by display text with String.compareTo, which is case-sensitive: "Zone" sorts
        // before "address". Arrays.sort on objects is stable, so equal display texts keep their
        // property order.
        Arrays.sort(arrProps,new Comparator<I18nAttrItem>(){
            public int compare(I18nAttrItem i1,I18nAttrItem i2) {
                return i1.display.compareTo(i2.display);
            }
        });

        for (int i = 0; i < arrProps.length; i++) {
            attrCBModel.addElement(arrProps[i]);
        }

        attrCB.setEnabled(true);

        // insert an empty entry and select it
        I18nAttrItem emptyItem = new I18nAttrItem(0, "", "");
        // The empty entry is inserted after sorting, so it always sits at index 0, where
        // addToAttrCB, the clear button and setWidgets expect it.
        attrCBModel.insertElementAt(emptyItem, 0);
        // addElement into an empty model makes the first element the selection, so the empty entry
        // has to be selected explicitly. setWidgets then resets the current ID of this side to 0.
        attrCBModel.setSelectedItem(emptyItem);
        setWidgets(0, null, bSource);

        revalidate();
        repaint();
    }

    /**
     * Clear the values in the widget
     */
    public void clear() {
    }

    /**
     * Switch the key and value in the map.
     * 
     * @param enumMap
     *                the map to transpose; may be <code>null</code>
     */
    public static Map transposeEnumMap(Map enumMap) {

        Map newMap = null;
        if (enumMap != null) {
            newMap = new HashMap(enumMap.size());
            for (Iterator iter = enumMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                // Values become keys. When two keys share a value, the one iterated last wins, so
                // the result can be smaller than the input. A null map gives null.
                newMap.put(e.getValue(), e.getKey());
            }
        }
        return newMap;
    }

    /**
     * Converts a string value to the type needed by the custom widget.
     * Values that are not strings are returned unchanged.
     * 
     * @param value
     *                a value to convert
     * @param valueClass
     *                required type to use for the widget content.
     * @return a converted value
     */
    private static Object getEditorInitialValue(Object value, Class<?> valueClass, AttributeConfig attrConfig) {

        // Only strings are converted; any other value, including null, passes through as is.
        if (value instanceof String) {
            // attempt to parse the text into the value class
            try {
                // Parsed with attribute ID 0. If parsing fails, the original string is returned
                // unchanged.
                value = attrConfig.parseAttrValue(0, (String) value, valueClass);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Get the input widget for the specified attribute.
     * 
     * @param attrCfg
     *                the attribute configuration
     * @param attrID
     *                an id of the specified attribute
     * @param initialValue
     *                initial value fo rthe attribute
     * @return input widget
     */
    public JComponent getAttrInputWidget(AttributeConfig attrCfg, int attrID, Object initialValue) {

        JComponent comp = null;

        // Without other information treat the value as a String.
        Class<?> valueClass = String.class;

        // Check if an editor is defined
        AttributeEditor editor = attrCfg.getAttributeEditor(attrID);
        if (editor != null) {
            comp = editor.getEditorComponent(attrID, getEditorInitialValue(initialValue, valueClass, attrCfg));

            // Remember which editor handles this component
            compMap.put(comp, editor);
        }
        // An editor may return no component; the built-in widgets are used then.
        if (comp == null) {

            Map<Number, String> enumerationMap = null;
            if (attrID == AttributeID.CONNECTOR_LIST) {

                // This attribute uses connector names as enumeration values
                final ConnectorConfig[] ccs = ConnectorUtils.getConfiguredConnectors();
                // Keys are the model IDs built from each connector ID, values the connector names.
                // Connectors that map to the same model ID leave only the last name.
                enumerationMap = new HashMap<Number, String>(ccs.length);
                for (final ConnectorConfig cc : ccs) {
                    CsModelHandle mh = new CsModelHandle(cc.connectorID);
                    enumerationMap.put(mh.getModelID(), cc.mdrName);
                }
            } else if (Number.class.isAssignableFrom(valueClass)) {
                enumerationMap = attrCfg.getEnumsByAttrID(attrID);
            }

            comp = getAttrInputWidget(valueClass, attrID, enumerationMap, initialValue);
        }

        // Set the attribute verifier
        InputVerifier v = attrCfg.getAttributeVerifier(attrID);
        // A configured verifier replaces whatever verifier the widget builder installed, such as
        // the UnsignedIntInputVerifier of a text field.
        if (v != null) {
            if (comp != null) {
                comp.setInputVerifier(v);
            }
        }

        // Change the field title for this verifier's i18n field name
        if (null != comp) {
            // The verifier is read back from the component, so the field title goes to either the
            // configured verifier or the builder's own one.
            v = comp.getInputVerifier();
            if (v instanceof NumberInputVerifier) {

                // Get the attribute title
                String name = attrCfg.getAttributeName(attrID);
                if (name != null) {
                    ((NumberInputVerifier) v).setFieldTitle(name);
                }
            }
        }
        return comp;
    }

    /**
     * Used by <code>getAttrInputWidget</code> to get the proper type of input
     * widget based on the class and whether an enumeration can be used to
     * qualify the values.
     * 
     * @param valueClass
     *                the of the attribute to edit
     * @param attrID
     *                the ID of the attribute to edit
     * @param enumerationMap
     *                a map of values (keys) to names (values) for the Enum
     *                widget
     * @param initialValue
     *                the initial (or existing) value to use to initialize the
     *                widget
     * @return a widget to fit the requirements
     */
    private JComponent getAttrInputWidget(Class<?> valueClass, int attrID, Map<?, ?> enumerationMap, Object initialValue) {
        // Try to get property info from type repository
        PropertyInfo propInfo = getPropertyInfoFromAttribute(attrID);

        JComponent widget = null;

        // check type repository first.
        if ((null != propInfo) && propInfo.isEnum()) {
            widget = makeEnumCombo(propInfo, initialValue);
            if (null == widget) {
                // we have no usable enum, use the standard widget instead
                widget = makeTextFieldWidget(attrID, valueClass, initialValue);
            }
        } else if (null != enumerationMap) {

            // Construct a widget that allows you to enter a name and ID
            Object[] enums = new Object[enumerationMap.size()];
            int i = 0;
            int selectIndex = 0;
            for (Iterator iter = enumerationMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                // Each entry becomes an EnumItem of key and name. The special cases below change
                // only the shown name, never the key.
                Object key = e.getKey();
                String eValue = (String) e.getValue();

                // Special Case for the SAMTYPE Field. SAMTYPE value in DB is i18n key and needs to
                // be mapped to its translated name
                if (attrID == AttributeID.MODEL_CLASS) {
                    eValue = ResourceManager.getString(USMType.getI18nKeySSAType(eValue));
                } else if (attrID == AttributeID.OFFLINE) {

                    // get the translated string directly from the Resource file
                    eValue = ResourceManager.getString("com.ca.sam.common.Offline." + e.getKey());
                }
                // End Special Case
                EnumItem item = new EnumItem(key, eValue);
                enums[i++] = item;
            }
            // A LinkedHashMap's order is kept as given. Other maps give no stable order, so their
            // items are sorted.
            if (!(enumerationMap instanceof LinkedHashMap)) {
                // Sort enums only if the map does not preserve insertion order
                Arrays.sort(enums);
            }

            // With a null initial value or no match, the first entry stays selected. A match may
            // be on the key, the shown name or the key's string form, so "3" selects the item with
            // key 3.
            if (initialValue != null) {
                for (i = 0; i < enums.length; i++) {
                    EnumItem item = (EnumItem) enums[i];
                    if (item.id.equals(initialValue) || item.value.equals(initialValue)
                            || initialValue.equals(item.id.toString())) {
                        selectIndex = i;
                        break;
                    }
                }
            }

            final JComboBox attrValsCB = new JCommonComboBox(enums);
            Dimension ps = attrValsCB.getPreferredSize();
            FontMetrics fm = attrValsCB.getFontMetrics(attrValsCB.getFont());
            // Width is 20 'M' widths, so lists with short and long names get the same width; the
            // height stays the combo's own.
            attrValsCB.setPreferredSize(new Dimension(fm.charWidth('M') * 20, ps.height));
            attrValsCB.setSelectedIndex(selectIndex);
            widget = attrValsCB;
        } else if (valueClass == IPAddress.class || valueClass == InternetAddress.class) {
            JIPTextField tf = new JIPTextField();
            tf.setInputVerifier(new IPAddressInputVerifier());
            if (initialValue instanceof IPAddress) {
                tf.setText((IPAddress) initialValue);
            } else if (initialValue instanceof String) {
                tf.setText((String) initialValue);
            }
            widget = tf;
            
            widget.setMinimumSize(new Dimension(130,25));
            widget.setMaximumSize(new Dimension(160,25));
            widget.setPreferredSize(new Dimension(160,25));
            
        } else if (valueClass == MACAddress.class) {
            JMACAddressTextField tf = new JMACAddressTextField();
            tf.setInputVerifier(new MACAddressInputVerifier());
            if (initialValue instanceof MACAddress) {
                tf.setText((MACAddress) initialValue);
            } else if (initialValue instanceof String) {
                tf.setText((String) initialValue);
            }
            widget = tf;
            
            widget.setMinimumSize(new Dimension(170,25));
            widget.setMaximumSize(new Dimension(170,25));
            widget.setPreferredSize(new Dimension(170,25));
            
        } else if (valueClass == Boolean.class ) {
            JComboBox cb = new JCommonComboBox(new Object[] { new EnumItem(Boolean.TRUE, StandardLabels.YES), new EnumItem(Boolean.FALSE, StandardLabels.NO) });
            int selectedIndex = 0;
            if (initialValue instanceof Boolean) {
                // Index 0 is Yes and 1 is No, matching the item order above.
                selectedIndex = ((Boolean) initialValue).booleanValue() ? 0 : 1;
            } else if (initialValue instanceof String) {
                try {
                    // Boolean.valueOf gives true only for "true" in any letter case. Every other
                    // string, including "", selects No.
                    Boolean b = Boolean.valueOf((String)initialValue);
                    selectedIndex = b.booleanValue() ? 0 : 1;
                } catch (Throwable t) {
                    // Ignore any errors here and leave the default selection
                }
            }
            cb.setSelectedIndex(selectedIndex);
            widget = cb;
        } else {
            widget = makeTextFieldWidget(attrID, valueClass, initialValue);
            
        }

        return widget;
    }

    /**
     * Make a text field widget.  Set the Unsigned int verifier or long verifier as
     * appropriate.
     * @param attrID the attribute ID for this text field.
     * @param valueClass the Class type associated with this text field.  Must not be null.
     * @param initialValue the initial Value.  OK for this to be null.
     * @return the text field widget, with the updated value.
     */
    private JComponent makeTextFieldWidget(int attrID,
        Class<?> valueClass, Object initialValue) {
        JTextField tf = new JCommonTextField();
        // A null initial value leaves the field empty.
        if (initialValue != null) {
            tf.setText(getValueHexString(initialValue, attrID));
        } 
        // Only these classes get a verifier; any other class yields a plain field with none.
        if (valueClass == Integer.class || MutableInt.class.isAssignableFrom(valueClass)) {
            tf.setInputVerifier(new UnsignedIntInputVerifier());
        } else if (valueClass == Long.class || valueClass == CsModelHandle.class ||
                MutableLong.class.isAssignableFrom(valueClass)) {
            tf.setInputVerifier(new LongInputVerifier());
        } else if (valueClass == Double.class) {
            tf.setInputVerifier(new DoubleInputVerifier());
        } else if (valueClass == String.class) {
            tf.setInputVerifier(new TrimmableInputVerifier());
        }
        
        tf.setMinimumSize(new Dimension(130,20));
        tf.setMaximumSize(new Dimension(160,20));
        tf.setPreferredSize(new Dimension(160,20));
        return tf;
    }

    /**
     * make a combo box to hold the Enums of the specified propInfo's Enum Type.
     * 
     * @param propInfo
     *                the PropertyInfo to use to deduce the EnumType and from
     *                there, the Enumerated values.
     * @param initialValue
     *                the initial value to make the selected item in the combo
     *                box.
     * @return a JComboBox initialized with all the enumerated values and their
     *                i18n strings, or <code>null</code> if the property has no enum type.
     */
    private JComponent makeEnumCombo(PropertyInfo propInfo, Object initialValue) {
        int iEnumID = propInfo.getEnumTypeId();
        // A negative enum type ID means there is no enum type. The caller then falls back to a
        // text field.
        if (iEnumID < 0) {
            // no such type, the caller has to handle it.
            return null;
        }
        EnumType enumType = this.typeRepo.getEnumType((iEnumID));
        List<String> enumVals = enumType.getValues();
        Object[] enums = new Object[enumVals.size()];
        int index = 0;
        String strEnumI18nRoot = enumType.getI18nKeySSA();
        for (String val : enumVals) {
            EnumItem item =
                    new EnumItem(val, ResourceManager.getString(strEnumI18nRoot + val));
            enums[index++] = item;
        }
        // sort the entries.
        Arrays.sort(enums);

        // Select the entry whose value is specified in the initialValue.

        int iSelIndex = -1;

        if (null != initialValue) {

            for (index = 0; index < enums.length; index++) {

                EnumItem item = (EnumItem) enums[index];
                if (item.id.equals(initialValue) || item.value.equals(initialValue)
                        || initialValue.equals(item.id.toString())) {

                    iSelIndex = index;
                    break;
                }
            }
        }

        JComboBox combo = new JCommonComboBox(enums);
        combo.insertItemAt(new EnumItem("", //$NON-NLS-1$
                ResourceManager.formatString(AttributeValueInputWidget.class, "choose_entry", //$NON-NLS-1$
                        new Object[] { ResourceManager.getString(
                                AttributeValueInputWidget.class, "promptAttr") })), //$NON-NLS-1$
                0); // 0 is start of list
        // The prompt at index 0 shifts every sorted entry by one: a match at sorted index 2 is
        // combo index 3. Without a match the prompt is selected.
        combo.setSelectedIndex(iSelIndex < 0 ? 0 : iSelIndex + 1); // +1 to
                                                                    // account
                                                                    // for the
                                                                    // insertion
                                                                    // above

        combo.setMinimumSize(new Dimension(130,20));
        combo.setMaximumSize(new Dimension(160,20));
        combo.setPreferredSize(new Dimension(160,20));
        
        return combo;
    }

    /**
     * Retrieve the type in <code>typeRepo</code> that describes
     * <code>attrID</code>.
     * 
     * @param attrID
     *                an attribute ID.
     * @return a <code>PropertyInfo</code> object; <code>null</code> if
     *                type or corresponding attribute info cannot be found.
     */
    protected PropertyInfo getPropertyInfoFromAttribute(int attrID) {
        
        USMType usmType = getTypeFromAttribute(attrID);
        // Non-USM IDs give null here. For USM IDs, findPropertyInfo decides whether the type has
        // the property.
        if (null == usmType) {

            return null;
        }

        return usmType.findPropertyInfo(attrID);
    }

    /**
     * Retrieve the USMType in <code>typeRepo</code> that describes
     * <code>attrID</code>. If <code>attrID</code> does not encode a USMType then <code>null</code> is returned.
     * 
     * @param attrID
     *                an attribute ID.
     * @return a <code>USMType</code> object; <code>null</code> if
     *                attribute ID does not describe a USMType.
     */
    protected USMType getTypeFromAttribute(int attrID) {

        // Only USM attribute IDs carry a type index; any other ID yields null.
        if (false == AbstractAttributeConfig.isUsmAttrID(attrID)) {

            return null;
        }

        // Retrieve the type ID directly from the attribute ID.
        int typeID = PropertyInfo.getPropertyTypeIndex(attrID);
        return typeRepo.getType(typeID);
    }

    /**
     * Get the value of the widget
     * 
     * @param widget
     *                the widget to query
     * @param valueClass
     *                the class that the object value must be. If
     *                <code>String.class</code> then will just return that
     *                widget's text value but <code>null</code> will try to
     *                detect and return the value as the best data type it can
     *                translate to.
     * @return the value of the widget or <code>null</code> if nothing entered
     * @throws IllegalArgumentException
     *                 when the value cannot be parsed properly as a value of
     *                 the specified <code>valueClass</code>.
     */
    public static Object getAttrWidgetValue(JComponent widget, Class<?> valueClass) throws IllegalArgumentException {
        return getAttrWidgetValue(widget, valueClass, true);
    }

    /**
     * Get the value of the widget
     * 
     * @param widget
     *                the widget to query
     * @param valueClass
     *                the class that the object value must be. If
     *                <code>String.class</code> then will just return that
     *                widget's text value but <code>null</code> will try to
     *                detect and return the value as the best data type it can
     *                translate to.
     * @param verifyValue
     *                <code>true</code> means that input
     *                must be properly validated
     * @return the value of the widget or <code>null</code> if nothing entered
     * @throws IllegalArgumentException
     *                 when the value cannot be parsed properly as a value of
     *                 the specified <code>valueClass</code>.
     * 
     */
    public static Object getAttrWidgetValue(JComponent widget, Class<?> valueClass, boolean verifyValue)
            throws IllegalArgumentException {
        Object value = null;

        // Check if this widget is handled by attribute editor
        final AttributeEditor editor = compMap.get(widget);
        if (editor != null) {

            // Yes, ask editor for the value
            value = editor.getComponentValue(widget, verifyValue);
            // For an editor, a null value with verification on is an input error. Without
            // verification, String callers get "" instead of null.
            if (value == null) {
                if (verifyValue) {
                    throw new IllegalArgumentException("Invalid input");
                }
                // Check for expected class
                if (valueClass == String.class) {
                    value = "";
                }
            } else {
                // For a null or String class, any non-null editor value is returned in its string
                // form.
                if (valueClass == null || valueClass == String.class) {
                    value = value.toString();
                }
            }
            return value;
        }

        // code below is actual when no editor attached

        if (widget instanceof JScrollPane) {
            // Unwrap the scroll pane, so the verifier and the type tests below apply to the view
            // inside it.
            JScrollPane scrollPane = (JScrollPane) widget;
            widget = (JComponent) scrollPane.getViewport().getView();
        }

        // If this widget has a verifier, check the input first and
        // throw an exception to prevent processing invalid data.
        boolean trimWS = true;
        InputVerifier iv = widget.getInputVerifier();
        if (iv != null && verifyValue) {
            if (!iv.verify(widget)) {
                // Focus returns to the failing field before the throw. NumberInputVerifier
                // failures throw IllegalArgDialogDisplayedException; other failures throw a plain
                // IllegalArgumentException.
                widget.requestFocusInWindow();
                if (iv instanceof NumberInputVerifier) {
                    throw new IllegalArgDialogDisplayedException("Invalid input"); //$NON-NLS-1$
                } else {
                    throw new IllegalArgumentException("Invalid input");
                }
            }
        }

        if (iv instanceof TrimmableInputVerifier) {

            trimWS = ((TrimmableInputVerifier) iv).trimWhiteSpace();
        }

        // The specialised field types are tested before the generic JTextComponent branch, so each
        // takes its own conversion. For a class not handled in a branch, value stays null.
        if (widget instanceof JIPTextField) {
            JIPTextField tf = (JIPTextField) widget;
            if (valueClass == null || valueClass == String.class) {
                value = trimWS ? tf.getText().trim() : tf.getText();
            } else if (valueClass == IPAddress.class || valueClass == InternetAddress.class) {
                value = tf.getIPAddress();
            }
        } else if (widget instanceof JMACAddressTextField) {
            JMACAddressTextField tf = (JMACAddressTextField) widget;
            if (valueClass == null || valueClass == String.class) {
                value = trimWS ? tf.getText().trim() : tf.getText();
            } else if (valueClass == MACAddress.class) {
                value = tf.getMACAddress();
            }
        } else if (widget instanceof JDateTimeWidget) {
            JDateTimeWidget dateTimeWidget = (JDateTimeWidget) widget;
            // Integer division by 1000 truncates: 1999 becomes 1.
            long dateTime = dateTimeWidget.getTime() / 1000;
            if (valueClass == null || valueClass == String.class) {
                value = Long.toString(dateTime);
            } else if (valueClass == Long.class) {
                value = AttributeUtils.getLong(dateTime, true);
            } else if (valueClass == Integer.class) {
                Long longValue = AttributeUtils.getLong(dateTime, true);
                value = AttributeUtils.getInteger(longValue.intValue(), true);
            }
        } else if (widget instanceof JTextComponent) {
            JTextComponent tf = (JTextComponent) widget;
            String valueStr = tf.getText();
            if (trimWS) {
                valueStr = valueStr.trim();
            }
            if (valueClass == null || valueClass == String.class) {
                value = valueStr;
            } else {
                try {
                    // A parse failure is reported in a dialog here, so the caller's
                    // IllegalArgumentException arrives after the user has already seen the
                    // message.
                    value = AttributeUtils.parseAttrValue(valueStr, valueClass);
                } catch (Throwable e) {
                    if (e instanceof InvocationTargetException) {
                        // An InvocationTargetException is unwrapped to its cause, so the
                        // NumberFormatException test and the message see the underlying error.
                        Throwable c2 = ((InvocationTargetException) e).getCause();
                        if (c2 != null) {
                            e = c2;
                        }
                    }
                    String errMsg = null;
                    // A number format error shows the raw text; any other error is shown through
                    // its own string form.
                    if (e instanceof NumberFormatException) {
                        errMsg = ResourceManager.formatString(AttributeValueInputWidget.class, "invalidInput",
                                new Object[] { valueStr });
                    } else {
                        errMsg = ResourceManager.formatString(AttributeValueInputWidget.class, "parseErr",
                                new Object[] { e });
                    }
                    WindowUtils.showMessageDialog(widget, errMsg,
                            ResourceManager.formatString(NumberInputVerifier.class, "title", //$NON-NLS-1$
                                    new Object[] { ResourceManager.getString(NumberInputVerifier.class, "input") }), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                    widget.requestFocusInWindow();
                    throw new IllegalArgumentException(e.getMessage());
                }
            }
        } else if (widget instanceof JCheckBox) {
            JCheckBox cb = (JCheckBox) widget;
            if (valueClass == null || valueClass == String.class) {
                value = Boolean.toString(cb.isSelected());
            } else if (valueClass == Boolean.class) {
                value = cb.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            }
        } else if (widget instanceof JComboBox) {
            JComboBox cb = (JComboBox) widget;
            I18nAttrItem item = (I18nAttrItem) cb.getSelectedItem();
            if (item != null) {
                if (valueClass == Integer.class) {
                    value = (cb.getSelectedIndex() < 1 ? null : Integer.valueOf(item.attrID));
                } else if (valueClass == EnumItem.class) {
                    value = (cb.getSelectedIndex() < 1 ? null : item);
                } else {
                    if (valueClass == null || valueClass == String.class) {
                        value = String.valueOf(item.attrID);
                    } else {
                        value = item.attrID;
                    }
                }
            } else {
                value = null;
            }
        }
        return value;
    }

    /**
     * Clear the value of the widget.
     * 
     * @param widget
     *                the widget to clear
     */
    public static void clearWidgetValue(JComponent widget) {
        // Check if this widget is handled by attribute editor
        final AttributeEditor editor = compMap.get(widget);
        if (editor != null) {

            // Yes, ask editor to clear value
            editor.clearComponentValue(widget);
        } else {
            // For the attribute and enum combos built here, index 0 is the empty or prompt entry.
            if (widget instanceof JTextComponent) {
                ((JTextComponent) widget).setText("");
            } else if (widget instanceof JCheckBox) {
                ((JCheckBox) widget).setSelected(false);
            } else if (widget instanceof JComboBox) {
                ((JComboBox) widget).setSelectedIndex(0);
            } else if (widget instanceof JTextFieldPanel) {
                ((JTextFieldPanel) widget).setText("");
            }
        }
    }

    /**
     * Return the string form of the passed value.
     * 
     * @param value
     *                the Object to convert; may be <code>null</code>
     * @param attrID
     *                the attribute ID (not used)
     * @return the string form of the value, or <code>null</code> if the value is <code>null</code>
     */
    static String getValueHexString(Object value, int attrID) {

        if (value == null) {

            return null;
        }

        String str = value.toString();

        return str;

    }

    /**
     * Set whether the widgets are enabled or not.
     */
    public void setEnabled(boolean isEnabled) {
        // The enabled field is left unchanged, so later selections still use the constructor's
        // setting.
        srcAttrCB.setEnabled(isEnabled);
        tgtAttrCB.setEnabled(isEnabled);
        clearBtn.setEnabled(isEnabled);
        verifyTF.setEnabled(isEnabled);
        if (null != srcAttrIDBtn) {

            srcAttrIDBtn.setEnabled(isEnabled);
        }
        if (null != tgtAttrIDBtn) {

            tgtAttrIDBtn.setEnabled(isEnabled);
        }
        super.setEnabled(isEnabled);
    }

    /**
     * @return <code>null</code> if data is considered ready to save;
     *             otherwise a one-line message that says why data
     *             requirements have not been met.
     */
    public String validateInput() {
        return null;
    }
}
