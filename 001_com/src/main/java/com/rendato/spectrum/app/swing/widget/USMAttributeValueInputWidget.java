package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.JCommonTextField;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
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
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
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

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Input widget for selecting a USM type, one of its attributes and a value for that attribute.
 * The left column shows the labels, the middle column the type and attribute combo boxes and the
 * value input field, and the right column the clear button.
 */
public class USMAttributeValueInputWidget extends JPanel implements ActionListener {

  private static final long serialVersionUID = 260L;

  private static class I18nAttrItem implements Comparable<Object> {
    int attrID;
    String name;
    String display;

    /**
     * The display text is taken as given and is what compareTo orders by.
     */
    I18nAttrItem(int attrID, String typeName, String display) {
      this.attrID = attrID;
      this.name = typeName;
      this.display = display;
    }

    /**
     * ID 0 is the placeholder and always shows "". With allowSelection the text is the name
     * followed by the attribute string in parentheses; otherwise it is the name alone. A null name
     * gives no name part.
     */
    I18nAttrItem(int attrID, String name, boolean allowSelection) {
      this.attrID = attrID;
      this.name = name;
      if (attrID == 0) display = "";
      else
        display =
            allowSelection
                ? ((name != null ? name + " " : "") + "(" + Attribute.toString(attrID) + ")")
                : (name != null ? name : "");
    }

    @Override
    public int compareTo(Object o) {
      // Ordering is by display text only, so display must not be null. Comparing with a
      // non-I18nAttrItem throws ClassCastException.
      I18nAttrItem other = (I18nAttrItem) o;
      return display.compareTo(other.display);
    }

    @Override
    public String toString() {
      return display;
    }
  }

  /* helpers to re-use code from above */
  protected static class USMTypeItem extends I18nAttrItem {

    /**
     * super is passed 0 so the display starts as ""; both fields are then overwritten. In this
     * subclass attrID holds the type ID, and -1 marks the prompt item.
     */
    USMTypeItem(int typeID, String typeName, String display, boolean allowSelection) {
      super(0, typeName, allowSelection);
      this.attrID = typeID;
      this.display = display;
    }

    @Override
    public int compareTo(Object o) {
      // Casts to USMTypeItem, so sorting a mix with plain attribute items throws
      // ClassCastException.
      USMTypeItem other = (USMTypeItem) o;
      return name.compareTo(other.name);
    }
  }

  protected static final String VALUE_LABEL_STR =
      ResourceManager.getString(AttributeValueInputWidget.class, "valueLabel", null);

  protected static final int BORDER = 1;
  protected static final int HORIZONTAL_GAP = 5;
  protected static final int VERTICAL_GAP = 10;
  // -2.0 marks a cell sized to its minimum
  private static final double SIZES[][] = {
    {BORDER, -2.0, HORIZONTAL_GAP, -2.0, HORIZONTAL_GAP, -2.0, BORDER},
    {
      BORDER, BORDER, BORDER, -2.0, VERTICAL_GAP, -2.0, VERTICAL_GAP,
      -2.0, VERTICAL_GAP, -2.0, BORDER
    }
  };

  /**
   * Action commands separate real selection events in actionPerformed and onTypeChange.
   */
  protected static final String TYPE_SELECTED_ACTION = "typeSelected";
  protected static final String ATTR_SELECTED_ACTION = "attrSelected";

  // only allow one editor for any component
  // need a map to keep track of compomnents that have editors associated with them.
  private static final IdentityReferenceMap<JComponent, AttributeEditor> compMap =
      new IdentityReferenceMap<JComponent, AttributeEditor>(2, 0);

  protected TypeRepository typeRepo; // need to read from TypeRepo
  protected JButton typeIDBtn; // displays the typeID and provides ttip info about the type
  protected JComboBox typeCB; // used to select a type
  protected DefaultComboBoxModel typeCBModel;
  protected I18nAttrItem prevTypeItem = null;
  protected JButton attrIDBtn; // displays the attrID and provides ttip info about the attr
  protected JComboBox attrCB; // used to select an attribute
  protected DefaultComboBoxModel attrCBModel;
  protected JLabel valueLabel;
  protected JComponent valueField;
  protected JTextField defWidget;
  protected AttributeConfig attrConfig;
  protected AttrIDInputVerifier attrIDVerifier;
  protected JButton clearBtn;
  protected JTextField verifyTF = new JTextField("");
  /**
   * 0 means no attribute is selected; getValueObject then returns null without reading the widget.
   */
  protected int currentAttrID = 0;
  protected String valueFieldConstraints;
  protected Dimension WIDGET_DIM; // preferred size of GUI components
  /**
   * True while a user selection is being processed; see setWidgets.
   */
  protected boolean selecting = false;
  /**
   * True only around programmatic selections in addToAttrCB.
   */
  protected boolean ignoreAttrSelection = false;
  protected boolean allowSelection = true;
  protected boolean enabled = true;
  protected ApplicationContext context;
  protected String sourcePage = "";
  protected Set<PropertyInfo> excludedProps = new HashSet<PropertyInfo>();

  /**
   * If sizes is null, SIZES is used. valueWidgetRow is the layout row for the value label, field
   * and clear button, and must not be 3 or 5, which hold the type and attribute rows. sourcePage
   * must not be null.
   */
  protected USMAttributeValueInputWidget(
      ApplicationContext context,
      boolean allowSelection,
      double sizes[][],
      int valueWidgetRow,
      boolean enabled,
      List<String> excludedTypes,
      List<PropertyInfo> excludedProps,
      String sourcePage) {
    super();
    this.enabled = enabled;
    this.allowSelection = allowSelection;
    this.context = context;
    this.sourcePage = sourcePage;
    typeRepo = TypeRepository.Context.getDefaultRepository(context);
    // A missing repository is only logged. Methods that check typeRepo then give empty lists or
    // null.
    if (null == typeRepo) {
      ErrorLog.log("Cannot find TypeRepository for USMAttributeValueInputWidget.");
    }
    if (null != excludedProps) {
      this.excludedProps.addAll(excludedProps);
    }

    try {
      // The TypeRepository also serves as the AttributeConfig that supplies editors, verifiers,
      // names and parsing.
      attrConfig = typeRepo;
    } catch (Throwable e) {
      e.printStackTrace();
    }

    if (sizes == null) sizes = SIZES;

    setLayout(new TableLayout(sizes));
    attrIDVerifier = new AttrIDInputVerifier(attrConfig, true);

    // add the default, spaceholder input widget
    defWidget = new JCommonTextField();
    Dimension tfd = defWidget.getPreferredSize();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // Width is 10% of the screen; a 1920-pixel screen gives 192. Height is a default text field's
    // preferred height.
    WIDGET_DIM = new Dimension((int) (screen.width * .1), tfd.height);

    JPanel typeIDPanel = new JCommonPanel();
    typeIDPanel.setLayout(new BoxLayout(typeIDPanel, BoxLayout.X_AXIS));
    JLabel typeIDLbl = null;
    String strLabel = ResourceManager.getString(AttributeValueInputWidget.class, "typeBtn");
    if (allowSelection) {
      strLabel += " *";
    }
    typeIDLbl = new JCommonLabel(strLabel);
    Font boldFont = typeIDLbl.getFont().deriveFont(Font.BOLD);
    typeIDLbl.setFont(boldFont);

    String strChoose = "";
    USMTypeItem[] arrWrappers = null;
    // This source page offers only the Service type instead of every type in the repository.
    if (sourcePage.length() > 0
        && sourcePage.equalsIgnoreCase("GenericRelationshipEditSourceCriteria")) {

      List<USMTypeItem> wrappers = new ArrayList<USMTypeItem>();
      if (null != typeRepo) {
        USMType usmType = typeRepo.getType("Service");
        wrappers.add(
            new USMTypeItem(
                usmType.getTypeID(),
                usmType.getTypeTag(),
                ResourceManager.getString(usmType.getI18nKeySSAType()),
                allowSelection));
        arrWrappers = wrappers.toArray(new USMTypeItem[0]);
      }

      if (allowSelection) {
        // force a selection because we don't allow all types here
        strChoose =
            ResourceManager.formatString(
                AttributeValueInputWidget.class,
                "choose_entry",
                new Object[] {
                  ResourceManager.getString(AttributeValueInputWidget.class, "promptType")
                });
      }

      // The prompt item has ID -1 at index 0. getSelectedType, setSelectedType and
      // populateAttrCombo use -1 to recognise it.
      USMTypeItem emptyItem = new USMTypeItem(-1, "", strChoose, allowSelection);
      typeCBModel = new DefaultComboBoxModel(arrWrappers);
      typeCBModel.insertElementAt(emptyItem, 0);
      typeCB = new JCommonComboBox(typeCBModel);

      typeCB.setActionCommand(TYPE_SELECTED_ACTION);
      // Index 0 is selected before the listener is added, so the initial selection does not run
      // onTypeChange.
      typeCB.setSelectedIndex(0);
      typeCB.setEnabled(true);
      typeCB.addActionListener(this);
      // Make sure the combo box fits:
      typeCB.setPreferredSize(WIDGET_DIM);
      typeCB.setMaximumSize(WIDGET_DIM);
      typeCB.setAlignmentX(0.5f);
      typeCB.setAlignmentY(0.5f);
      typeIDPanel.add(typeCB);
    } else {
      if (allowSelection) {
        strChoose =
            ResourceManager.formatString(
                AttributeValueInputWidget.class,
                "choose_entry",
                new Object[] {
                  ResourceManager.getString(AttributeValueInputWidget.class, "promptType")
                });
      }

      USMTypeItem emptyItem = new USMTypeItem(-1, "", strChoose, allowSelection);
      typeCBModel = new DefaultComboBoxModel(getUsmTypes(allowSelection, excludedTypes));
      typeCBModel.insertElementAt(emptyItem, 0);
      typeCB = new JCommonComboBox(typeCBModel);

      prevTypeItem = emptyItem;
      typeCB.setActionCommand(TYPE_SELECTED_ACTION);
      typeCB.setSelectedIndex(0);
      typeCB.setEnabled(true);
      typeCB.addActionListener(this);
      // Make sure the combo box fits:
      typeCB.setPreferredSize(WIDGET_DIM);
      typeCB.setMaximumSize(WIDGET_DIM);
      typeCB.setAlignmentX(0.5f);
      typeCB.setAlignmentY(0.5f);
      typeIDPanel.add(typeCB);
    }

    JPanel attrIDPanel = new JCommonPanel();
    attrIDPanel.setLayout(new BoxLayout(attrIDPanel, BoxLayout.X_AXIS));
    JLabel attrIDLbl = null;
    attrIDLbl =
        new JCommonLabel(ResourceManager.getString(AttributeValueInputWidget.class, "attrBtn"));
    attrCBModel = new DefaultComboBoxModel();
    // The ID 0 placeholder stays at index 0; addToAttrCB scans from index 1.
    attrCBModel.insertElementAt(new I18nAttrItem(0, "", ""), 0);
    attrCB = new JCommonComboBox(attrCBModel);

    attrCB.setActionCommand(ATTR_SELECTED_ACTION);
    // The attribute combo stays disabled until a type is chosen.
    attrCB.setEnabled(false);
    attrCB.addActionListener(this);
    // Make sure the combo box fits:
    attrCB.setPreferredSize(WIDGET_DIM);
    attrCB.setMaximumSize(WIDGET_DIM);
    attrCB.setAlignmentX(0.5f);
    attrCB.setAlignmentY(0.5f);
    attrIDPanel.add(attrCB);

    // value widget can vary in row

    clearBtn = new JCommonButton(StandardLabels.CLEAR);
    clearBtn.setMnemonic(StandardLabels.CLEAR_HOTKEY);
    clearBtn.setToolTipText(
        ResourceManager.getString(AttributeValueInputWidget.class, "clearTip", null));
    clearBtn.addActionListener(this);

    if (typeIDBtn != null) add(typeIDBtn, "1,3");
    else add(typeIDLbl, "1,3");
    add(typeIDPanel, "3,3");

    if (attrIDBtn != null) add(attrIDBtn, "1,5");
    else add(attrIDLbl, "1,5");
    add(attrIDPanel, "3,5");

    // add the label for the value field
    valueLabel = new JCommonLabel(VALUE_LABEL_STR);

    defWidget.setPreferredSize(WIDGET_DIM);
    defWidget.setEnabled(false); // initial state is not enabled
    add(valueLabel, "1," + valueWidgetRow);
    // treat the value widget as a special case since they vary so much
    valueFieldConstraints = "3," + valueWidgetRow;
    // Must come after valueFieldConstraints and attrCB exist, since setValueWidget uses both.
    setValueWidget(defWidget);

    // add the clear button so it is always available
    add(clearBtn, "5," + valueWidgetRow);


    validate();
  }

  /**
   * Gets all USM Types defined in the Type Repository, except the excluded ones, and builds
   * USMTypeItems sorted by type tag.
   *
   * @param allowSel indicates whether attribute IDs are shown in the description string
   */
  protected USMTypeItem[] getUsmTypes(boolean allowSel, List<String> excludedTypes) {
    USMTypeItem[] arrWrappers;
    List<USMTypeItem> wrappers = new ArrayList<USMTypeItem>();

    Set<String> exclSet = new HashSet<String>();
    if (null != excludedTypes) {
      exclSet.addAll(excludedTypes);
    }

    if (null != typeRepo) {
      for (String strClassName : typeRepo.getClassNames()) {
        // Excluded names are matched exactly against class names.
        if (exclSet.contains(strClassName)) continue;
        USMType usmType = typeRepo.getType(strClassName);
        wrappers.add(
            new USMTypeItem(
                usmType.getTypeID(),
                usmType.getTypeTag(),
                ResourceManager.getString(usmType.getI18nKeySSAType()),
                allowSel));
      }
    }
    arrWrappers = wrappers.toArray(new USMTypeItem[0]);
    // Sorted by name, which holds the type tag, not by the translated display text.
    Arrays.sort(arrWrappers);

    return arrWrappers;
  }

  /**
   * This method returns only 'service' class for the purposes of determining relationship criteria.
   *
   * @param allowSel indicates whether attribute IDs are shown in the description string
   */
  protected USMTypeItem[] getServiceUsmType(boolean allowSel, List<String> excludedTypes) {
    USMTypeItem[] arrWrappers;
    List<USMTypeItem> wrappers = new ArrayList<USMTypeItem>();

    if (null != typeRepo) {
      USMType usmType = typeRepo.getType("Service");
      wrappers.add(
          new USMTypeItem(
              usmType.getTypeID(),
              usmType.getTypeTag(),
              ResourceManager.getString(usmType.getI18nKeySSAType()),
              allowSel));
    }
    arrWrappers = wrappers.toArray(new USMTypeItem[0]);
    Arrays.sort(arrWrappers);
    return arrWrappers;
  }

  /** Sets the input widget. Disposes the old widget unless it is the default widget. */
  protected void setValueWidget(JComponent w) {
    // Returning early when the widget is already installed matters because makeTextFieldWidget
    // hands back defWidget itself; without it the field being shown would be removed and re-added.
    if (w == valueField) return;

    int lastHeight = 0;
    if (valueField != null) {
      lastHeight = valueField.getPreferredSize().height;
      remove(valueField);

      // defWidget is reused as the placeholder and as the plain text field, so it is never
      // disposed; any other outgoing widget is.
      if (valueField != defWidget) Disposer.dispose(valueField);
    }
    valueField = w;
    // Each new value widget takes the enabled flag given to the constructor, not the state of the
    // outgoing widget.
    valueField.setEnabled(enabled);

    boolean pack = false;
    // The window is refreshed only when the widget is inside one and the new widget is wider than
    // attrCB or differs in height. lastHeight stays 0 when there was no previous field, so the
    // first widget shown in a window always counts as a height change.
    Window window = SwingUtilities.getWindowAncestor(this);
    if (window != null) {
      Dimension ps = w.getPreferredSize();
      if (ps.width > attrCB.getWidth() || ps.height != lastHeight) pack = true;
    }

    add(w, valueFieldConstraints);
    revalidate();
    repaint();

    if (pack && null != (window)) {
      window.validate();
      window.repaint();
    }
  }

  /**
   * Sets a widget suitable for displaying/editing the value of the given attribute as the input
   * widget.
   */
  protected void setValueWidget(int attrID, Object value) {
    JComponent c = getAttrInputWidget(attrConfig, attrID, value);
    // the IP Address widget and others must not accept an empty string
    InputVerifier iv = c.getInputVerifier();

    // IP and MAC fields must not accept an empty string here. The class is compared exactly, so
    // whitespace is kept only for a plain TrimmableInputVerifier; subclasses keep their own
    // trimming setting.
    if (iv instanceof IPAddressInputVerifier) {
      ((IPAddressInputVerifier) iv).setAllowEmptyString(false);
    } else if (iv instanceof MACAddressInputVerifier) {
      ((MACAddressInputVerifier) iv).setAllowEmptyString(false);
    } else if (iv != null
        && iv.getClass() == TrimmableInputVerifier.class) {
      ((TrimmableInputVerifier) iv).setTrimWhiteSpace(false);
    }

    setValueWidget(c);
    PropertyInfo propInfo = getPropertyInfoFromAttribute(attrID);
    // Enum properties get no tooltip because their combo box already lists the valid values. Other
    // properties show their type.
    String strValueTypeTTip =
        propInfo.isEnum()
            ? null
            : ResourceManager.formatString(
                USMAttributeValueInputWidget.class,
                "value_ttip",
                new Object[] {propInfo.getType(), ""});
    c.setToolTipText(strValueTypeTTip);
  }

  // disables the value field for unary operators
  protected void setUnaryOperator(boolean bUnary) {
    valueField.setEnabled(!bUnary);
  }

  // returns true if a type has been selected
  public boolean hasSelectedType() {
    // Index 0 is the type prompt.
    return (0 != typeCB.getSelectedIndex());
  }

  /**
   * gets the selected USMTypeItem from ComboBox
   *
   * @return the currently selected type, or null if none
   */
  public USMType getSelectedType() {
    USMType usmType = null;
    int iSel = typeCB.getSelectedIndex();
    if (iSel > 0)
    {
      USMTypeItem item = (USMTypeItem) typeCBModel.getSelectedItem();

      if (null != item && -1 != item.attrID && null != typeRepo) {
        usmType = typeRepo.getType(item.name);
      }
    }
    return usmType;
  }

  /**
   * sets the specified USMType as selected in the TypeCB
   *
   * @param strUsmType string name of the USMType
   * @return whether the operation was successful or not
   */
  public boolean setSelectedType(String strUsmType) {
    if (null == typeRepo) return false;

    boolean bRes = false;
    USMType usmType = typeRepo.getType(strUsmType);
    if (null != usmType) {
      for (int iIndex = 0; iIndex < typeCBModel.getSize(); iIndex++) {
        USMTypeItem item = (USMTypeItem) typeCBModel.getElementAt(iIndex);

        // The prompt item is skipped, and matching is by exact name.
        if (null != item && -1 != item.attrID && item.name.equals(strUsmType)) {
          typeCBModel.setSelectedItem(item);
          prevTypeItem = item;
          // Refilling the attribute list also resets the value widget to the default.
          populateAttrCombo(item);

          revalidate();
          repaint();
          bRes = true;
          break;
        }
      }
    } else {
      ErrorLog.log("Invalid USM Type. " + "Name=" + strUsmType);
    }
    return bRes;
  }

  /**
   * Adds the given attrIDs to the combo box of attributes, used to display attribute names. Will
   * not add an attribute if it is already in the combo box of attributes.
   *
   * @param attrIDs an array of attributes to add.
   */
  public void addAttrIDs(int[] attrIDs) {
    for (int i = 0; i < attrIDs.length; i++) {
      PropertyInfo info = getUsmPropertyInfo(attrIDs[i]);
      // Excluded properties are skipped. The others go in display order and are not selected.
      if (!excludedProps.contains(info)) {
        addToAttrCB(
            new I18nAttrItem(attrIDs[i], info.getName(), ResourceManager.getString(info.getI18nKeySSA())),
            false,
            true);
      }
    }
  }

  protected PropertyInfo getUsmPropertyInfo(int propID) {
    if (null != typeRepo) {
      // The owning type is derived from the property ID. The result is null if the repository or
      // the type is missing.
      int typeID = PropertyInfo.getPropertyTypeIndex(propID);
      USMType type = typeRepo.getType(typeID);
      if (null != type) return type.findPropertyInfo(propID);
    }
    return null;
  }

  /** @param attrID the attrID to select, if it is in the list of attributes. */
  public void setAttrValue(int attrID, Object value) {
    setWidgets(attrID, value);
  }

  public int getAttrID() {
    return currentAttrID;
  }

  /**
   * Gets the current input value. This may be an integer or a string, depending on the attribute
   * type.
   *
   * @param valueClass the type of object to return
   * @exception IllegalArgumentException possibly thrown if input is invalid.
   */
  public Object getValueObject(Class<?> valueClass) throws IllegalArgumentException {
    Object value = null;
    if (currentAttrID != 0) {
      try {
        value = getAttrWidgetValue(valueField, valueClass);
      } catch (Throwable e) {
        // Only IllegalArgumentException reaches the caller. Any other failure is printed and the
        // value is null.
        if (e instanceof IllegalArgumentException) throw (IllegalArgumentException) e;

        e.printStackTrace();
      }
    }
    return value;
  }

  /** Prepares the input widget with a textfield suitable for the given attribute. */
  protected void setWidgetsForValidAttr(int attrID, Object value) {
    // currentAttrID is set before the widget is built.
    currentAttrID = attrID;
    // create a new widget suitable for inputting this attribute.
    setValueWidget(attrID, value);
    valueField.setEnabled(enabled);
  }

  /** Sets a default, do-nothing input widget. */
  protected void setWidgetsForNoAttr() {
    setDefWidgetForNoAttr();
    disableWidgets();
  }

  /**
   * defWidget doubles as the text field for plain attributes, so its text and tooltip are cleared
   * here. Otherwise the previous attribute's value would still show.
   */
  protected void setDefWidgetForNoAttr() {
    currentAttrID = 0;
    defWidget.setText("");
    defWidget.setToolTipText(null);
    setValueWidget(defWidget); // use default widget to hold space
  }

  protected void setWidgets(int attrID, Object value) {
    if (attrID != 0) setWidgetsForValidAttr(attrID, value);
    else setWidgetsForNoAttr();

    // Update attribute combo box. Adding the current attrID if necessary.
    if (!selecting) {
      if (attrID == 0) {
        attrCB.setSelectedIndex(0);
      } else {
        PropertyInfo info = getUsmPropertyInfo(attrID);
        // An excluded property still gets a value widget, but the combo falls back to the
        // placeholder instead of listing it.
        if (excludedProps.contains(info)) {
          attrCB.setSelectedIndex(0);
        } else {
          addToAttrCB(
              new I18nAttrItem(
                  attrID, info.getName(), ResourceManager.getString(info.getI18nKeySSA())),
              true,
              true);
        }
      }
    }
  }

  protected void disableWidgets() {
    valueField.setEnabled(false);
    defWidget.setEnabled(false);
  }

  protected void enableWidgets() {
    // enableWidgets uses the constructor's enabled flag rather than true, so a widget built
    // disabled stays disabled.
    valueField.setEnabled(enabled);
    defWidget.setEnabled(enabled);
  }

  /**
   * Adds the given attribute to the list of attributes from which to select. Will not add an
   * attribute if it is already in the list of attributes.
   *
   * @param item the attribute to add.
   * @param select if true, then the attribute will be selected.
   * @param ignoreAttrSel if true, the selection does not trigger attribute selection handling.
   */
  private void addToAttrCB(I18nAttrItem item, boolean select, boolean ignoreAttrSel) {
    // Scanning starts at 1 to skip the ID 0 placeholder, and positions follow compareTo, which
    // orders by display text. If the same text and the same ID are found, nothing is added (index
    // -2) and the existing item is only selected. If the text matches but the ID differs, the
    // position is remembered and the scan goes on. The first larger text ends the scan. If nothing larger is
    // found, the item is appended. For example, with items "", "a", "c", adding "b" stops at "c"
    // and inserts at 2.
    int index = -1;
    for (int i = 1; i < attrCB.getItemCount(); ++i) {
      I18nAttrItem ai = ((I18nAttrItem) attrCB.getItemAt(i));
      int c = item.compareTo(ai);
      if (c == 0) {
        if (item.attrID == ai.attrID) {
          if (select) {
            // setSelectedItem fires an ActionEvent synchronously. The flag makes actionPerformed
            // ignore that event, and it is reset at once so later user selections are handled.
            ignoreAttrSelection = ignoreAttrSel;
            attrCB.setSelectedItem(ai);
            ignoreAttrSelection = false;
          }
          index = -2;
          break;
        } else {
          index = i;
        }
      } else if (c < 0) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      attrCB.addItem(item);
      if (select) {
        ignoreAttrSelection = ignoreAttrSel;
        attrCB.setSelectedItem(item);
        ignoreAttrSelection = false;
      }
    } else if (index > 0) {
      // insert item
      attrCB.insertItemAt(item, index);
      if (select) {
        ignoreAttrSelection = ignoreAttrSel;
        attrCB.setSelectedItem(item);
        ignoreAttrSelection = false;
      }
    }
  }

  /** Handles attribute and type selections and the clear button. */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == attrIDBtn) {
    } else if (e.getSource() == attrCB) {
      // Events from programmatic selection (ignoreAttrSelection) are dropped, and so are events
      // whose command is not the attribute command.
      if (!ignoreAttrSelection && ATTR_SELECTED_ACTION.equals(e.getActionCommand())) {
        // Setting selecting stops setWidgets from selecting in attrCB again while this event is
        // being handled.
        selecting = true;
        I18nAttrItem item = (I18nAttrItem) attrCBModel.getSelectedItem();
        if (item != null) {
          // An empty string as the initial value gives an empty value widget for the newly chosen
          // attribute.
          setWidgets(item.attrID, new String(""));

          if (currentAttrID != 0) enableWidgets();

          revalidate();
          repaint();
        }
        selecting = false;
      }
    } else if (e.getSource() == typeCB) {
      onTypeChange(e);
    } else if (e.getSource() == clearBtn) {

      // Selecting the prompt item goes through onTypeChange, which empties the attribute list and
      // resets the value widget to the default.
      typeCB.setSelectedIndex(0);
    }
  }

  /**
   * called for either a manual selection of a type in the UI or when the criteria is applied from
   * the template
   */
  protected void onTypeChange(ActionEvent e) {
    // ignoreAttrSelection also suppresses type changes, not only attribute changes.
    if (!ignoreAttrSelection && TYPE_SELECTED_ACTION.equals(e.getActionCommand())) {

      selecting = true;
      USMTypeItem item = (USMTypeItem) typeCBModel.getSelectedItem();
      if (item != null) {
        // clear() disables attrCB; populateAttrCombo re-enables it only for a real type.
        clear();
        populateAttrCombo(item);
      }
      revalidate();
      repaint();
      selecting = false;
    }
  }

  /**
   * called to populate the attr cb with properties of the supplied type
   *
   * @param item the item selected from the type combo box
   */
  protected void populateAttrCombo(USMTypeItem item) {
    // Removing and adding items can fire attrCB action events. The closing setWidgets(0, null)
    // leaves the default widget in place whatever those events did.
    attrCBModel.removeAllElements();
    // -1 is the type prompt item, which leaves the list holding only the placeholder, disabled.
    if (-1 == item.attrID) {
      attrCB.setEnabled(false);
    } else {
      if (null != typeRepo) {
        USMType usmType = typeRepo.getType(item.name);
        if (null != usmType) {
          List<I18nAttrItem> propList = new ArrayList<USMAttributeValueInputWidget.I18nAttrItem>();
          for (PropertyInfo propInfo : usmType.getProperties()) {
            if (excludedProps.contains(propInfo)) continue;
            I18nAttrItem attr =
                new I18nAttrItem(
                    propInfo.getId(), propInfo.getName(), ResourceManager.getString(propInfo.getI18nKeySSA()));
            propList.add(attr);
          }
          I18nAttrItem[] arrProps = propList.toArray(new I18nAttrItem[0]);
          // The list is sorted by display text here, matching compareTo and addToAttrCB.
          Arrays.sort(
              arrProps,
              new Comparator<I18nAttrItem>() {
                @Override
                public int compare(I18nAttrItem o1, I18nAttrItem o2) {
                  // nulls can't happen
                  return o1.display.compareTo(o2.display);
                }
              });

          for (int i = 0; i < arrProps.length; i++) {
            attrCBModel.addElement(arrProps[i]);
          }
        }
      }
      attrCB.setEnabled(true);
    }
    // add empty item
    I18nAttrItem emptyItem = new I18nAttrItem(0, "", "");
    // Placeholder with ID 0 goes back at index 0 and is selected, so hasSelectedType-style index
    // checks and the scan start in addToAttrCB stay valid.
    attrCBModel.insertElementAt(emptyItem, 0);
    attrCBModel.setSelectedItem(emptyItem);
    setWidgets(0, null);
  }

  /**
   * called to populate the attr cb with properties of the supplied type
   *
   * @param item the item selected from the type combo box
   */
  protected void populatesSrviceAttrCombo(USMTypeItem item) {

    if (null != typeRepo) {
      USMType usmType = typeRepo.getType(item.name);
      if (null != usmType) {
        List<I18nAttrItem> propList = new ArrayList<USMAttributeValueInputWidget.I18nAttrItem>();
        for (PropertyInfo propInfo : usmType.getProperties()) {
          if (excludedProps.contains(propInfo)) continue;
          I18nAttrItem attr =
              new I18nAttrItem(
                  propInfo.getId(), propInfo.getName(), ResourceManager.getString(propInfo.getI18nKeySSA()));
          propList.add(attr);
        }
        I18nAttrItem[] arrProps = propList.toArray(new I18nAttrItem[0]);
        Arrays.sort(
            arrProps,
            new Comparator<I18nAttrItem>() {
              @Override
              public int compare(I18nAttrItem o1, I18nAttrItem o2) {
                // nulls can't happen
                return o1.display.compareTo(o2.display);
              }
            });

        for (int i = 0; i < arrProps.length; i++) {
          attrCBModel.addElement(arrProps[i]);
        }
      }
    }
    attrCB.setEnabled(true);

    // Placeholder with ID 0 at index 0, selected, as in populateAttrCombo.
    I18nAttrItem emptyItem = new I18nAttrItem(0, "", "");
    attrCBModel.insertElementAt(emptyItem, 0);
    attrCBModel.setSelectedItem(emptyItem);

    setWidgets(0, null);
  }

  /** Disables the attribute combo box. */
  public void clear() {
    attrCB.setEnabled(false);
  }

  /**
   * Swaps keys and values; for example, {1="up", 2="down"} becomes {"up"=1, "down"=2}. If values
   * repeat, only one of their keys survives. A null map gives null.
   */
  public static Map transposeEnumMap(Map enumMap) {
    Map newMap = null;
    if (enumMap != null) {
      newMap = new HashMap(enumMap.size());
      Iterator iter = enumMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry e = (Map.Entry) iter.next();
        newMap.put(e.getValue(), e.getKey());
      }
    }

    return newMap;
  }

  // parses a string value into the given value class
  private static Object getEditorInitialValue(
      Object value, Class<?> valueClass, AttributeConfig attrConfig) {
    // Only strings are parsed, with attribute ID 0. On failure the trace is printed and the
    // unparsed string is returned.
    if (value instanceof String) {
      try {
        value = attrConfig.parseAttrValue(0, (String) value, valueClass);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return value;
  }

  /**
   * Get an input widget for the given attribute. This may be a simple text field, but several
   * attribute types may have more sophisticated widgets.
   *
   * @param attrCfg used to get the editor, verifier and name for the given attribute.
   * @param attrID the ID of the attribute
   * @param initialValue the initial value the widget will have.
   * @return a widget suitable for inputting/editing the attribute's value.
   */
  public JComponent getAttrInputWidget(AttributeConfig attrCfg, int attrID, Object initialValue) {

    JComponent comp = null;
    AttributeProperties attrProps = typeRepo.getAttrProperties(attrID);
    Class<?> valueClass = null != attrProps ? attrProps.valueClass : Object.class;

    // first check if the attribute has an editor
    AttributeEditor editor = attrCfg.getAttributeEditor(attrID);
    // A configured editor takes precedence over built-in widgets.
    if (editor != null) {
      comp =
          editor.getEditorComponent(
              attrID, getEditorInitialValue(initialValue, valueClass, attrCfg));
      // compMap records the owning editor so getAttrWidgetValue and clearWidgetValue route through
      // it.
      compMap.put(comp, editor);
    }

    if (comp == null) {
      Map<Number, String> enumerationMap = null;

      comp = getAttrInputWidget(valueClass, attrID, enumerationMap, initialValue);
    }

    // A configured verifier replaces whatever verifier the widget set itself.
    InputVerifier v = attrCfg.getAttributeVerifier(attrID);
    if (v != null && comp != null) {
      comp.setInputVerifier(v);
    }

    // check to see if the field title should be set - only set if verifier is NumberInputVerifier
    if (null != comp) {
      v = comp.getInputVerifier();
      // Only NumberInputVerifier gets the attribute name as its field title.
      if (v instanceof NumberInputVerifier) {
        String name = attrCfg.getAttributeName(attrID);
        if (name != null) {
          ((NumberInputVerifier) v).setFieldTitle(name);
        }
      }
    }
    return comp;
  }

  /*
   * Get an input widget suitable for the given data class and property.
   *
   * @param valueClass the data type of the attribute.
   * @param attrID the ID of the attribute.
   * @param enumerationMap Map of AttributeStrings keyed by attribute values. May be null.
   * @param initialValue the initial value the widget will have.
   * @return a widget suitable for inputting/editing the attribute's value.
   */
  private JComponent getAttrInputWidget(
      Class<?> valueClass, int attrID, Map<?, ?> enumerationMap, Object initialValue) {

    PropertyInfo propInfo = getPropertyInfoFromAttribute(attrID);
    // Unknown property IDs give null.
    if (null == propInfo) {
      ErrorLog.log("Unknown property. ID=" + attrID);
      return null;
    }
    JComponent widget = null;

    if (propInfo.isEnum()) {
      widget = makeEnumCombo(propInfo, initialValue);
      // if unable to make the combox, get a default input widget
      if (null == widget) {
        widget = makeTextFieldWidget(attrID, valueClass, initialValue);
      }
    } else if (-1 != propInfo.getName().indexOf("IPV4Address")
        || -1 != propInfo.getName().indexOf("IPV6Address")) {
      widget = makeTextFieldWidget(attrID, valueClass, initialValue);
      InputVerifier iv = getInputVerifier(propInfo, widget);
      if (iv != widget.getInputVerifier()) widget.setInputVerifier(iv);
    } else {
      if (valueClass == MACAddress.class) {
        JMACAddressTextField tf = new JMACAddressTextField();
        tf.setInputVerifier(new MACAddressInputVerifier());
        if (initialValue instanceof MACAddress) {
          tf.setText((MACAddress) initialValue);
        } else if (initialValue instanceof String) {
          tf.setText((String) initialValue);
        }
        widget = tf;
        widget.setMinimumSize(new Dimension(170, 25));
        widget.setMaximumSize(new Dimension(170, 25));
        widget.setPreferredSize(new Dimension(170, 25));
      } else if (valueClass == Boolean.class) {
        // Yes is index 0 and No is index 1.
        JComboBox cb =
            new JComboBox(
                new Object[] {
                  new EnumItem(Boolean.TRUE, StandardLabels.YES),
                  new EnumItem(Boolean.FALSE, StandardLabels.NO)
                });
        int selectedIndex = 0;
        if (initialValue instanceof Boolean) {
          selectedIndex = ((Boolean) initialValue).booleanValue() ? 0 : 1;
        } else if (initialValue instanceof String) {
          // attempt to convert the initial value
          try {
            // Boolean.valueOf does not throw; any text other than "true", ignoring case, selects
            // No. A null initial value leaves Yes selected.
            Boolean b = Boolean.valueOf((String) initialValue);
            selectedIndex = (b.booleanValue() ? 0 : 1);
          } catch (Throwable e) {
          }
        }
        cb.setSelectedIndex(selectedIndex);
        widget = cb;
      } else widget = makeTextFieldWidget(attrID, valueClass, initialValue);
    }
    return widget;
  }

  /**
   * Returns the input verifier for IP address properties. Subclasses may override this method;
   * the default returns null.
   *
   * @param propInfo for the property
   * @param widget input widget
   */
  protected InputVerifier getInputVerifier(PropertyInfo propInfo, JComponent widget) {
    return null;
  }

  private JComponent makeTextFieldWidget(int attrID, Class<?> valueClass, Object initialValue) {
    // Returns the shared defWidget rather than a new field. Its text, tooltip, verifier and sizes
    // are overwritten in place, which is why setDefWidgetForNoAttr has to reset them.
    JTextField tf = defWidget;
    if (initialValue != null) tf.setText(getValueHexString(initialValue, attrID));
    else tf.setText("");
    tf.setToolTipText(null);
    InputVerifier iv = null;

    // Integer and MutableInt get an unsigned int verifier, Long, CsModelHandle and MutableLong a
    // long verifier, Double a double verifier, and String a trimming verifier. Any other class
    // sets a null verifier, which drops the previous attribute's verifier.
    if (valueClass == Integer.class || MutableInt.class.isAssignableFrom(valueClass))
      iv = new UnsignedIntInputVerifier();
    else if (valueClass == Long.class
        || valueClass == CsModelHandle.class
        || MutableLong.class.isAssignableFrom(valueClass)) iv = new LongInputVerifier();
    else if (valueClass == Double.class) iv = new DoubleInputVerifier();
    else if (valueClass == String.class) iv = new TrimmableInputVerifier();

    tf.setInputVerifier(iv);
    // These fixed sizes replace the WIDGET_DIM preferred size given to defWidget in the
    // constructor.
    tf.setMinimumSize(new Dimension(130, 20));
    tf.setMaximumSize(new Dimension(160, 20));
    tf.setPreferredSize(new Dimension(160, 20));
    return tf;
  }

  private JComponent makeEnumCombo(PropertyInfo propInfo, Object initialValue) {
    int iEnumID = propInfo.getEnumTypeId();
    // A negative ID means there is no enum type; the caller then uses a text field.
    if (iEnumID < 0) return null;
    EnumType enumType = typeRepo.getEnumType(iEnumID);
    List<String> enumVals = enumType.getValues();
    Object[] enums = new Object[enumVals.size()];
    int index = 0;
    String strEnumI18nRoot = enumType.getI18nKeySSA();
    for (String val : enumVals) {
      // The i18n key is the enum root key with the value appended.
      EnumItem item = new EnumItem(val, ResourceManager.getString(strEnumI18nRoot + val));
      enums[index++] = item;
    }
    Arrays.sort(enums);
    // find selectIndex
    int iSelIndex = -1;
    if (initialValue != null) {
      for (index = 0; index < enums.length; ++index) {
        EnumItem item = (EnumItem) enums[index];
        // The initial value matches an item's id, its value, or the string form of its id.
        if (item.id.equals(initialValue)
            || item.value.equals(initialValue)
            || initialValue.equals(item.id.toString())) {
          iSelIndex = index;
          break;
        }
      }
    }

    JComboBox combo = new JComboBox(enums);
    combo.insertItemAt(
        new EnumItem(
            "",
            ResourceManager.formatString(
                AttributeValueInputWidget.class,
                "choose_entry",
                new Object[] {
                  ResourceManager.getString(AttributeValueInputWidget.class, "promptAttr")
                })),
        0);
    // Inserting the prompt shifts every index by one; a match at sorted index 2 is selected at 3.
    // No match selects the prompt.
    combo.setSelectedIndex(iSelIndex < 0 ? 0 : iSelIndex + 1);
    combo.setMinimumSize(new Dimension(130, 20));
    combo.setMaximumSize(new Dimension(160, 20));
    combo.setPreferredSize(new Dimension(160, 20));
    return combo;
  }

  // gets the USM type related to this attribute
  protected USMType getTypeFromAttribute(int attrID) {
    // Non-USM attribute IDs give null.
    if (false == AbstractAttributeConfig.isUsmAttrID(attrID)) return null;

    int typeID = PropertyInfo.getPropertyTypeIndex(attrID);
    return typeRepo.getType(typeID);
  }

  // gets the property info for this attribute
  protected PropertyInfo getPropertyInfoFromAttribute(int attrID) {
    USMType usmType = getTypeFromAttribute(attrID);
    if (null == usmType) return null;

    return usmType.findPropertyInfo(attrID);
  }

  public static Object getAttrWidgetValue(JComponent widget, Class<?> valueClass)
      throws IllegalArgumentException {
    // Verification is on by default.
    return getAttrWidgetValue(widget, valueClass, true);
  }

  /**
   * Gets the value of the attribute widget as an object of the requested class.
   *
   * @param widget the widget with the value.
   * @param valueClass the type of class to return. A null or String class returns the text of the
   *     widget; other classes (e.g. IPAddress, InternetAddress, MACAddress, Long, Integer,
   *     Boolean, EnumItem) are produced depending on the widget type.
   * @param verifyValue whether the widget's input verifier is run before reading the value
   * @return The input value.
   * @exception IllegalArgumentException Possibly thrown if the input is "invalid".
   */
  public static Object getAttrWidgetValue(
      JComponent widget, Class<?> valueClass, boolean verifyValue)
      throws IllegalArgumentException {
    Object value = null;
    AttributeEditor editor = compMap.get(widget);
    if (editor != null) {
      value = editor.getComponentValue(widget, verifyValue);
      // A null editor value throws when verifying. Without verification it becomes "" only for
      // String; other classes get null.
      if (value == null) {
        if (verifyValue) throw new IllegalArgumentException("Invalid input");
        else if (valueClass == String.class) // when verification is disabled, return empty string
        value = "";
      } else if (valueClass == null || valueClass == String.class) value = value.toString();

      return value;
    }
    // Scroll panes are unwrapped so the verifier and value come from the view.
    if (widget instanceof JScrollPane) {
      JScrollPane scrollPane = (JScrollPane) widget;
      widget = (JComponent) scrollPane.getViewport().getView();
    }
    boolean trimWS = true;

    InputVerifier iv = widget.getInputVerifier();
    if (iv != null && verifyValue) {
      // any failure means the value cannot be retrieved
      if (!iv.verify(widget)) {
        // Focus goes back to the rejected field before throwing.
        widget.requestFocusInWindow();
        if (iv instanceof NumberInputVerifier) {
          throw new IllegalArgDialogDisplayedException("Invalid input");
        }

        throw new IllegalArgumentException("Invalid input");
      }
    }

    // Trimming is on unless a TrimmableInputVerifier turns it off.
    if (iv instanceof TrimmableInputVerifier) trimWS = ((TrimmableInputVerifier) iv).trimWhiteSpace();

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
      // Milliseconds are converted to seconds; 1500 ms gives 1.
      long dateTime = dateTimeWidget.getTime() / 1000L;

      if (valueClass == null || valueClass == String.class) {
        value = Long.toString(dateTime);
      } else if (valueClass == Long.class) {
        value = AttributeUtils.getLong(dateTime, true);
      } else if (valueClass == Integer.class) {
        Long longValue = AttributeUtils.getLong(dateTime, true);
        // intValue keeps only the low 32 bits of the seconds value.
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
          value = AttributeUtils.parseAttrValue(valueStr, valueClass);
        } catch (Throwable e) {
          Throwable e1 = e;
          // Reflective parse failures are unwrapped so the message names the real cause.
          if (e1 instanceof InvocationTargetException) {
            Throwable c = ((InvocationTargetException) e1).getCause();
            if (c != null) e1 = c;
          }

          String errMsg = null;
          if (e1 instanceof NumberFormatException) {
            errMsg =
                ResourceManager.formatString(
                    AttributeValueInputWidget.class, "invalidInput", new Object[] {valueStr});
          } else {
            errMsg =
                ResourceManager.formatString(
                    AttributeValueInputWidget.class, "parseErr", new Object[] {e1});
          }
          // 0 is JOptionPane.ERROR_MESSAGE.
          WindowUtils.showMessageDialog(
              widget,
              errMsg,
              ResourceManager.formatString(
                  NumberInputVerifier.class,
                  "title",
                  new Object[] {ResourceManager.getString(NumberInputVerifier.class, "input")}),
              0);
          widget.requestFocusInWindow();
          throw new IllegalArgumentException(e1.getMessage());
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
      // Combos read here must hold EnumItems; anything else throws ClassCastException.
      EnumItem item = (EnumItem) cb.getSelectedItem();
      if (item != null) {
        if (valueClass == EnumItem.class) {
          // Index 0 is the prompt, so it gives null for EnumItem. For other classes the prompt's
          // id "" is returned.
          value = cb.getSelectedIndex() < 1 ? null : item;
        } else if (valueClass == null || valueClass == String.class) {
          value = item.id.toString();
        } else {
          value = item.id;
        }
      }
    }
    return value;
  }

  /**
   * Clears the given widget's value.
   *
   * @param widget the widget object to be cleared.
   */
  public static void clearWidgetValue(JComponent widget) {
    AttributeEditor editor = compMap.get(widget);
    if (editor != null) {
      editor.clearComponentValue(widget);
    } else if (widget instanceof JTextComponent) {
      ((JTextComponent) widget).setText("");
    } else if (widget instanceof JCheckBox) {
      ((JCheckBox) widget).setSelected(false);
    } else if (widget instanceof JComboBox) {
      ((JComboBox) widget).setSelectedIndex(0);
    } else if (widget instanceof JTextFieldPanel) {
      ((JTextFieldPanel) widget).setText("");
    }
  }

  static String getValueHexString(Object value, int attrID) {
    // null stays null; otherwise the result is value.toString().
    if (value == null) return null;

    String str = value.toString();

    return str;
  }

  @Override
  public void setEnabled(boolean isEnabled) {
    typeCB.setEnabled(isEnabled);
    attrCB.setEnabled(isEnabled);
    valueField.setEnabled(isEnabled);
    defWidget.setEnabled(isEnabled);
    clearBtn.setEnabled(isEnabled);
    verifyTF.setEnabled(isEnabled);
    if (attrIDBtn != null) attrIDBtn.setEnabled(isEnabled);
    super.setEnabled(isEnabled);
  }
}
