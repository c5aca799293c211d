/*
 * Swing panel that lets a user pick an attribute from a combo box and enter a value for it in a
 * field whose kind follows the attribute's value class, plus static helpers that build such input
 * fields and read typed values back from them. Choosing an item, calling setAttrValue or pressing
 * Clear all lead to setWidgets, which records currentAttrID and swaps the value field through
 * setValueWidget. The combo box starts with a blank item at index 0 followed by IDs from the user
 * preferences, and an attribute newly added and selected is appended to that preference and saved
 * on a background thread. The selecting and ignoreAttrSelection flags keep programmatic combo box
 * changes from re-entering the selection handler, and the static compMap links components built by
 * an AttributeEditor to that editor so their values can later be read or cleared through it.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.AttributeSelector;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.IllegalArgDialogDisplayedException;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeEditor;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.EnumItem;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.MutableInt;
import com.rendato.util.MutableLong;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.net.MACAddress;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.util.ConnectorUtils;
import com.ca.sam.common.ConnectorConfig;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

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
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class AttributeValueInputWidget extends JPanel 
  implements ActionListener {
  private static final long serialVersionUID = 1L;

  /**
   * Width in 'M' characters for the default field and the attribute combo box, and the minimum
   * width of enumeration combo boxes.
   */
  private static final int minChars = 30;
  /**
   * Preference key in the "common" group that holds the attribute IDs offered in the combo box;
   * DEF_ATTR_IDS is the fallback when none is stored.
   */
  private static final String ATTR_ID_PREF = "search-attr-ids";
  private static final Integer[] DEF_ATTR_IDS = {
    new Integer(AttributeID.MODEL_NAME),
    new Integer(AttributeID.MODEL_CLASS),
    new Integer(AttributeID.MODEL_FAMILY),
  };

  /**
   * Combo box entry pairing an attribute ID with its display text; ID 0 is the blank "no
   * attribute" entry and always displays as an empty string.
   */
  public static class AttrItem implements Comparable<Object> {
    int attrID;
    String name;
    String display;
    
    AttrItem(final int attrID, final String name, boolean allowSelection) {
      this.attrID = attrID;
      this.name = name;
      if (attrID == 0) {
        this.display = "";
      } else {
        this.display = name != null ? name : "";
      }
    }
    
    @Override
    public int compareTo(Object o) {
      AttrItem that = (AttrItem) o;
      // Orders by displayed name only, so a missing name sorts as blank; two items with different
      // IDs can compare equal.
      return this.display.compareTo(that.display);
    }

    public int getAttrID( ) {
      return attrID;
    }

    @Override
    public String toString( ) {
      return display;
    }
  }
  
  protected static final String VALUE_LABEL_STR = ResourceManager
      .getString(AttributeValueInputWidget.class, "valueLabel", null);

  protected static final int BORDER = 1;
  protected static final int HORIZONTAL_GAP = 5;
  protected static final int VERTICAL_GAP = 10;
  
  /**
   * Table layout sizes, columns first and rows second; the constructor puts the label, combo panel
   * and clear button in row 3 and the value label and field in valueWidgetRow, which is 5 by
   * default.
   */
  private static final double SIZES[][] = {
    { BORDER, -2.0, HORIZONTAL_GAP, -2.0,
        HORIZONTAL_GAP, -2.0, BORDER },
    { BORDER, 1.0, 1.0, 
      -2.0, VERTICAL_GAP, -2.0, BORDER } };

  /**
   * Action command set on attributeCB so actionPerformed can tell selection events from other
   * commands.
   */
  private static final String ATTR_SELECTED_ACTION = "attrSelected";

  // Remember AttributeEditor objects for components by preserving an identity reference to 
  // the JComponent used for the editor via an IdentityReferenceMap
  private static final IdentityReferenceMap<JComponent, AttributeEditor> compMap = new IdentityReferenceMap<>(2, 0);

  // protected fields
  protected JComboBox attributeCB;
  protected DefaultComboBoxModel attrCBModel;
  protected JLabel valueLabel;
  protected JComponent valueField;
  protected AttributeConfig attrConfig;
  protected JTextField defWidget;
  protected JButton attrIDBtn;
  protected JButton clearBtn;
  protected AttrIDInputVerifier attrIDVerifier;
  protected JTextField verifyTF = new JTextField("");
  /**
   * ID of the attribute whose value field is shown; 0 means none, which makes getValueObject
   * return null.
   */
  protected int currentAttrID = 0;
  /**
   * Layout cell of the value field, kept so each replacement field lands in the same cell.
   */
  protected String valueFieldConstraints;
  protected String attrWidgetConstraints;
  /**
   * Width of minChars 'M' characters at the text field's default height, set in the constructor.
   */
  protected Dimension WIDGET_DIM;
  protected PreferenceManager prefManager;
  /**
   * True while actionPerformed handles a user selection, so setWidgets does not push the item back
   * into the combo box.
   */
  protected boolean selecting = false;
  /**
   * True while the code itself changes the combo box selection, so actionPerformed skips the
   * resulting action event.
   */
  protected boolean ignoreAttrSelection = false;
  protected boolean allowSelection = true;
  /**
   * Enabled state applied to each new value field; setEnabled updates it.
   */
  protected boolean enabled = true;
  protected ApplicationContext context;

  public AttributeValueInputWidget(ApplicationContext context) {
    this(context, true);
  }

  public AttributeValueInputWidget(ApplicationContext context, boolean allowSelection) {
    this(context, allowSelection, (double[][])null, 5, true);
  }

  /**
   * Builds the panel in this order: config lookup, widths from font metrics, combo box from
   * preferences, clear button, then the default value field. A null sizes uses SIZES. An exception
   * from a context lookup is printed rather than rethrown.
   */
  protected AttributeValueInputWidget(ApplicationContext context, boolean allowSelection, double[][] sizes, int valueWidgetRow, boolean enabled) {
    this.enabled = enabled;
    this.allowSelection = allowSelection;
    this.context = context;

    try {
      attrConfig = (AttributeConfig)ContextFactory.getContextObject(
        "com.rendato.util.attribute.attrConfig", 
        "application", 
        context);
    } catch (Throwable e) {
        e.printStackTrace();              
    }
    defWidget = new JTextField( );
    Dimension tfd = defWidget.getPreferredSize();
    Font font = defWidget.getFont();
    FontMetrics fm = defWidget.getFontMetrics(font);
    // Example: if 'M' is 8 pixels wide, the minimum width is 8 * 30 = 240 pixels, at the text
    // field's preferred height.
    int minWidth = fm.charWidth('M') * minChars;
    WIDGET_DIM = new Dimension(minWidth, tfd.height);
    defWidget.setPreferredSize(WIDGET_DIM);

    if (null == sizes) {
      sizes = SIZES;
    }
    
    setLayout(new TableLayout(sizes));
    
    attrIDVerifier = new AttrIDInputVerifier(attrConfig, true);

    AttributeSelector as = null;
    JLabel attrIDLbl = null;
    attrIDLbl = new JLabel(ResourceManager
        .getString(AttributeValueInputWidget.class, "attrBtn"));

    // initialize the attribute CB with ones from preferences if any
    Integer[] attrIDs = new Integer[0];
    // The preference list is read only when allowSelection is true; otherwise attrIDs stays empty
    // and the combo box holds just the blank item.
    try {
      prefManager = (PreferenceManager)ContextFactory.getContextObject(
        "com.rendato.PreferenceManager", 
        "global", 
        context);
      
      if (allowSelection) {
        attrIDs = (Integer[]) prefManager.getArrayObject("common",
          ATTR_ID_PREF, DEF_ATTR_IDS);
      }

    } catch (Throwable e) {
      e.printStackTrace();
    }
    
    AttrItem[] items = new AttrItem[attrIDs.length];
    for (int i=0; i<attrIDs.length; ++i) {
      int attrID = attrIDs[i].intValue();
      items[i] = new AttrItem(attrID, 
        attrConfig.getAttributeName(attrID),
        allowSelection);
    }
    
    // Sorting happens before the blank item goes in, keeping it at index 0; addToAttrCB relies on
    // that and starts its scan at index 1.
    Arrays.sort(items);
    
    attrCBModel = new DefaultComboBoxModel(items); 
    // add an item for an "empty attribute" which is always first and never modified.
    attrCBModel.insertElementAt(new AttrItem(0, "", allowSelection), 0);

    attributeCB = new JComboBox(attrCBModel);

    attributeCB.setActionCommand(ATTR_SELECTED_ACTION);
    // Selected before the listener is registered two lines below, so this initial selection never
    // reaches actionPerformed.
    attributeCB.setSelectedIndex(0);
    attributeCB.setEnabled(enabled);	  		
    attributeCB.addActionListener(this);
    attributeCB.setPreferredSize(WIDGET_DIM);
    attributeCB.setMaximumSize(WIDGET_DIM);  
    attributeCB.setAlignmentX(0.5f);
    attributeCB.setAlignmentY(0.5f);

    // create panel to hold combobox
    JPanel attrIDPanel = new JPanel( );
    attrIDPanel.setLayout(new BoxLayout(attrIDPanel, BoxLayout.X_AXIS));
    attrIDPanel.add(attributeCB);

    // clear button
    clearBtn = new JButton(StandardLabels.CLEAR);
    clearBtn.setToolTipText(ResourceManager
        .getString(AttributeValueInputWidget.class, "clearTip", null));
    clearBtn.addActionListener(this);
    
    // Create labels and value fields
    valueLabel = new JLabel(VALUE_LABEL_STR);
    attrWidgetConstraints = "3, 3";
    // valueWidgetRow moves only the value label and field; the attribute row stays at row 3.
    valueFieldConstraints = "3, " + valueWidgetRow;

    if (attrIDBtn != null) {
      add(attrIDBtn, "1, 3");
    } else {
      add(attrIDLbl, "1, 3");
    }
    add(attrIDPanel, attrWidgetConstraints);
    add(clearBtn, "5, 3");
    add(valueLabel, "1, " + valueWidgetRow);
    // Called last, once the layout holds everything else; valueField is still null here, so
    // nothing is removed or disposed.
    setValueWidget(defWidget);
  }
  
  
  /**
   * Swaps the value field in place: the old one is removed and disposed unless it is defWidget,
   * which is reused, and the new one takes this.enabled. Its preferred width never drops below the
   * old field's, so the panel does not shrink. Example: replacing a 300x20 field with a 160x25 IP
   * field gives a 300x25 preferred size, and because the height changed from 20 the enclosing
   * window is packed.
   */
  protected void setValueWidget(JComponent w) {
    int lastHeight = 0;
    if (valueField != null) {
      lastHeight = valueField.getPreferredSize().height;
      remove(valueField);
      if (valueField != defWidget) {
        Disposer.dispose(valueField);
      }
    }

    // Read after remove but before valueField is reassigned, so this is still the old field's
    // width.
    int iPrevWidth = (null == valueField) ? 0 : valueField.getPreferredSize().width;

    valueField = w;
    if(null != valueField) {
      valueField.setEnabled(this.enabled);

      int iNewWidth = (null == valueField) ? 0 : valueField.getPreferredSize().width;
      Dimension prefDim = new Dimension(valueField.getPreferredSize());
      prefDim.width = Math.max(iPrevWidth, iNewWidth);
      valueField.setPreferredSize(prefDim);
    }
    
    // Determine if the field preferred size is greater than the combo box
    // width, or if the height has changed.  Either condition should
    // cause us to repack the window.
    boolean pack = false;
    // Packing happens only when the panel already sits in a window.
    Window window = SwingUtilities.getWindowAncestor(this);
    if (window != null) {
      Dimension ps = w.getPreferredSize();
      if (ps.width > attributeCB.getWidth() || ps.height != lastHeight) {
        pack = true;
      }
    }
    
    add(w, valueFieldConstraints);
    revalidate();
    repaint();
    
    if (pack) {
      window.pack();
      window.repaint();
    }
  }
  
  /**
   * Builds the input widget for attrID through getAttrInputWidget, adjusts its verifier, then
   * installs it.
   */
  protected void setValueWidget(int attrID, Object value) {
    JComponent c = getAttrInputWidget(attrConfig, attrID, value);
      
    // Default to not allowing empty strings
    InputVerifier iv = c.getInputVerifier();
    // The exact-class check leaves subclasses of TrimmableInputVerifier untouched; turning
    // trimming off here makes getAttrWidgetValue read the text without trimming it.
    if (iv instanceof IPAddressInputVerifier) {
      ((IPAddressInputVerifier)iv).setAllowEmptyString(false);
    } else if (iv instanceof MACAddressInputVerifier) {
      ((MACAddressInputVerifier)iv).setAllowEmptyString(false);
    } else if ((iv != null) && (iv.getClass() == TrimmableInputVerifier.class)) {
      ((TrimmableInputVerifier)iv).setTrimWhiteSpace(false);
    }
    
    setValueWidget(c);
  }

  /**
   * Adds each ID to the combo box in sorted order without selecting it, so the preference list is
   * left unchanged; an ID already listed under the same name is skipped.
   */
  public void addAttrIDs(final int[] attrIDs) {
    for(int i=0; i<attrIDs.length; ++i) {
      addToAttrCB(new AttrItem(
          attrIDs[i], attrConfig.getAttributeName(attrIDs[i]),
          allowSelection), false, true);      
    }
  }
  
  /**
   * Programmatic entry point: shows the field for attrID filled with value and adds and selects
   * the item in the combo box; attrID 0 resets to the blank item.
   */
  public void setAttrValue(final int attrID, final Object value) {
    setWidgets(attrID, value);
  }

  public int getAttrID() {
    return currentAttrID;
  }

  /**
   * Returns null when no attribute is chosen. An IllegalArgumentException from reading the field,
   * such as a failed verification, is rethrown; any other Throwable is printed and null returned.
   */
  public Object getValueObject(Class<?> valueClass) throws IllegalArgumentException {
    Object value = null;
    if (currentAttrID != 0) {
      try {
        value = getAttrWidgetValue(valueField, valueClass);
      } catch (Throwable e) {
        if (e instanceof IllegalArgumentException) {
          throw (IllegalArgumentException)e;
        } else {
          e.printStackTrace();
        }
      }
    }
    return value;
  }

  protected void setWidgetsForValidAttr(int attrID, Object value) {
    currentAttrID = attrID;
    setValueWidget(attrID, value);
    valueField.setEnabled(enabled);
  }

  /**
   * Returns to the blank state: the reused defWidget is shown and disabled, whatever the enabled
   * flag says.
   */
  protected void setWidgetsForNoAttr() {
    currentAttrID = 0;
    setValueWidget(defWidget);
    disableWidgets();
  }

  /**
   * Updates the value field first, then syncs the combo box unless the call came from the combo
   * box itself.
   */
  protected void setWidgets(int attrID, Object value) {
    if (attrID != 0) {
      setWidgetsForValidAttr(attrID, value);
    } else {
      setWidgetsForNoAttr();
    }

    if (!selecting) {
      if (attrID != 0) {
        AttrItem item = new AttrItem(attrID, attrConfig.getAttributeName(attrID),
                                       allowSelection);
        // select and ignoreAttrSel are both true: the item is selected without reaching
        // actionPerformed, and a newly inserted item is saved to the preferences.
        addToAttrCB(item, true, true);
      } else {
        // This fires the combo box's action event; actionPerformed then resets the widgets again
        // with selecting set, so that second pass does not come back here.
        attributeCB.setSelectedIndex(0);
      }
    }
  }

  protected void disableWidgets( ) {
    valueField.setEnabled(false);
  }

  protected void enableWidgets( ) {
    valueField.setEnabled(this.enabled);
  }


  // Given the attributes id, add it to the end of the list in the preference store
  private void saveAttrIDPref(int newAttrID) {
    // read current attribute ID's, allowing for above DEF_ATTR_IDS if not set,
    //  append the ID and save the preference in the background.

    if (prefManager != null) {
      // Re-read the stored list so the new ID is appended to the latest value; an ID already
      // stored is not appended again.
      Integer[] attrIDs =
        (Integer[]) prefManager.getArrayObject("common", ATTR_ID_PREF, DEF_ATTR_IDS);
      if (Arrays.asList(attrIDs).contains(Integer.valueOf(newAttrID))) {
        return;
      }
      Integer[] newAttrIDs = new Integer[attrIDs.length + 1];
      System.arraycopy(attrIDs, 0, newAttrIDs, 0, attrIDs.length);
      newAttrIDs[attrIDs.length] = new Integer(newAttrID);
      // The in-memory preference changes right away; only writing it out is queued on the global
      // thread pool, so this method returns before the save is done.
      prefManager.setArrayObject("common", ATTR_ID_PREF, newAttrIDs);

      ThreadPool.addToGlobalQueue(new ThreadTask( )
      {
        @Override
        public void performTask( )
        {
          prefManager.saveUserPreferences("common", ATTR_ID_PREF);
        }

        @Override
        public String getName( )
        {
          return "AttributeValueInputWidget.saveAttrIDPref";
        }
      });
      
    }
  }

  // Add the item to the JComboBox in sorted order and select the item.
  private void addToAttrCB(AttrItem item, boolean select, boolean ignoreAttrSel) {
    // -1 means append at the end, a positive value is the insert position, and -2 means the same
    // ID is already listed.
    int index = -1; 
        
    // add the item into the list in sorted order 
    for (int i=1; i<attributeCB.getItemCount( ); ++i) {
      AttrItem ai = (AttrItem)attributeCB.getItemAt(i);
      // Example: with items "", "Alpha", "Gamma", adding "Beta" passes Alpha (positive result) and
      // stops at Gamma (negative), so it is inserted at index 2. An equal name with another ID
      // records the position and keeps scanning, so the item goes before the next larger name or,
      // if there is none, before the last equal one.
      int c = item.compareTo(ai);
      if (c == 0) {
        if (item.attrID == ai.attrID) {
          if (select) {
            // The flag wraps setSelectedItem so its action event is skipped when ignoreAttrSel is
            // true, and is cleared right after.
            ignoreAttrSelection = ignoreAttrSel;
            attributeCB.setSelectedItem(ai);
            ignoreAttrSelection = false;
          }
          index = -2; // don't insert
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
      attributeCB.addItem(item);
      if (select) {
        ignoreAttrSelection = ignoreAttrSel;
        attributeCB.setSelectedItem(item);
        ignoreAttrSelection = false;
      }
    } else if (index > 0) {
      attributeCB.insertItemAt(item, index);
      if (select) {
        ignoreAttrSelection = ignoreAttrSel;
        attributeCB.setSelectedItem(item);
        ignoreAttrSelection = false;
      }
    }

    // Index 0 never occurs, so this saves the preference only for an item that was newly added and
    // is also selected.
    if ((index >= -1) && select) {
      saveAttrIDPref(item.attrID);
    }
  }

  // action listener
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == attrIDBtn) {
      // nothing to do for the attribute button
    } else if(e.getSource() == attributeCB) {
      // User selection path: selecting stops setWidgets from changing the combo box again, and the
      // value field is built with no initial value.
      if (!ignoreAttrSelection && ATTR_SELECTED_ACTION.equals(e.getActionCommand())) {
        selecting = true;
        AttrItem item = (AttrItem)attrCBModel.getSelectedItem( );
        if (null != item) {
          setWidgets(item.attrID, null);
          if (currentAttrID != 0) {
            this.enableWidgets( );
          }
          revalidate();
          repaint();
        }
        selecting = false;
      }  
    } else if (e.getSource() == clearBtn) {
      // Selecting the blank item fires the combo box action event, which the branch above turns
      // into setWidgets(0, null).
      attributeCB.setSelectedIndex(0);
    }
  }

  /**
   * Returns a map from each value to its key, or null for null input. Duplicate values collapse to
   * one entry, keeping whichever key the iteration reaches last.
   */
  public static Map transposeEnumMap(Map enumMap) {
    Map newMap = null;
    if (enumMap != null) {
      newMap = new HashMap(enumMap.size( ));
      Iterator iter = enumMap.entrySet( ).iterator( );
      while (iter.hasNext( )) {
        Map.Entry e = (Map.Entry)iter.next( );
        newMap.put(e.getValue( ), e.getKey( ));
      }
    }
    return newMap;
  }

  /**
   * Strings are parsed into valueClass through the config with attribute ID 0; a parse failure is
   * printed and the string passes on unchanged. Other values pass through as they are.
   */
  private static Object getEditorInitialValue( Object value, Class valueClass, AttributeConfig attrConfig )
  {
    if ( value instanceof String )
    {
      try
      {
        value = attrConfig.parseAttrValue( 0, (String) value, valueClass );
      }
      catch ( Throwable th )
      {
        th.printStackTrace( );
      }
    }

    return value;
  }

  /**
   * Builds the value input for one attribute: an AttributeEditor's component if the config has an
   * editor, else a widget chosen from the value class and any enumeration; the config's verifier
   * then replaces the widget's own. Editor components are recorded in compMap so
   * getAttrWidgetValue and clearWidgetValue go through the editor.
   */
  public static JComponent getAttrInputWidget(AttributeConfig attrConfig, final int attrID, Object initialValue) {
    JComponent comp = null;
    AttributeProperties attrProps = attrConfig.getAttrProperties(attrID);
    // Attributes without properties are treated as Object, which ends in a plain text field with
    // no verifier unless an enumeration applies.
    Class<?> valueClass = (attrProps != null ? attrProps.valueClass : Object.class);
    
    // Determine and use components from an attribute editor, if one exists. 
    AttributeEditor editor = attrConfig.getAttributeEditor(attrID);
    if (editor != null) {
      comp = editor.getEditorComponent(attrID, getEditorInitialValue( initialValue, valueClass, attrConfig ) );
      compMap.put(comp, editor); 
    }
    
    if (comp == null) {
      Map<Number, String> enumerationMap = null;
      // The connector list offers only connectors flagged as MDR, keyed by the model ID of each
      // connector handle and labelled with its MDR name.
      if (attrID == AttributeID.CONNECTOR_LIST) {
        // Enumerate the configured MDR connectors
        ConnectorConfig[] ccs = ConnectorUtils.getConfiguredConnectors();
        enumerationMap = new HashMap<>(ccs.length);
        for (ConnectorConfig cc : ccs) {
          CsModelHandle mh = new CsModelHandle(cc.connectorID);
          if (cc.isMDR) {
            enumerationMap.put(mh.getModelID(), cc.mdrName);
          }
        }
      } else if (Number.class.isAssignableFrom(valueClass)) {
        // Number-valued attributes become a combo box when the config has enumerations for them; a
        // null map falls through to the text field.
        enumerationMap = attrConfig.getEnumsByAttrID(attrID);
      }
        
      comp = getAttrInputWidget(valueClass, attrID, enumerationMap, initialValue);
    }
  
    InputVerifier v = attrConfig.getAttributeVerifier(attrID);
    if ((v != null) && (comp != null)) {
      comp.setInputVerifier(v);
    }
  
    // A NumberInputVerifier gets the attribute name as its field title when the name is known.
    v = comp.getInputVerifier( );
    if (v instanceof NumberInputVerifier) {
      String name = attrConfig.getAttributeName(attrID);
      if (name != null) {
        ((NumberInputVerifier)v).setFieldTitle(name);
      }
    }
  
    return comp;
  }

  /**
   * Variant with attribute ID 0, so no entry relabelling applies.
   */
  public static JComponent getAttrInputWidget(Class<?> valueClass, 
                                               Map<?,?> enumerationMap,
                                               Object initialValue) {
    return getAttrInputWidget(valueClass, 0, enumerationMap, initialValue);
  }
  
  /**
   * Picks the widget by first match: enumeration combo box, IP field, MAC field, Yes/No combo box,
   * then a text field whose verifier follows the value class.
   */
  private static JComponent getAttrInputWidget(Class<?> valueClass, 
                                              final int attrID,
                                              Map<?,?> enumerationMap,
                                              Object initialValue) {
    JComponent widget = null;
    if (enumerationMap != null) {
      Object[] enums = new Object[enumerationMap.size()]; 
      int i=0;
      int selectIndex = 0;
      Iterator<?> iter = enumerationMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<?,String> e = (Map.Entry<?,String>)iter.next();
        String eValue = e.getValue();
        // Model class and offline entries are shown through resource strings instead of the map's
        // own text.
        if (attrID == AttributeID.MODEL_CLASS) {
          eValue = ResourceManager.getString(USMType.getI18nKeySSAType(eValue));
        }
        else if (attrID == AttributeID.OFFLINE) {
            eValue = ResourceManager.getString("com.ca.sam.common.Offline." + e.getKey());
        }

        EnumItem item = new EnumItem(e.getKey(), eValue);
        enums[i++] = item;
      }
      
      // keep the order of linked maps, sort all others
      if (! (enumerationMap instanceof LinkedHashMap)) {
        // Arrays.sort uses EnumItem's own ordering here; LinkedHashMap input keeps its insertion
        // order.
        Arrays.sort(enums);
      }
      
      // The first entry whose id equals the value, whose text equals it, or whose id string equals
      // it is selected; with no match or no value the first entry is.
      if (initialValue != null) {
        for (i=0; i<enums.length; ++i) {
          EnumItem item = (EnumItem)enums[i];
          if (item.id.equals(initialValue) ||
              item.value.equals(initialValue) ||
              initialValue.equals(item.id.toString( ))) {
            selectIndex = i;
            break;
          }
        }
      }

      JComboBox attrValsCB = new JComboBox(enums);
      
      Dimension ps = attrValsCB.getPreferredSize( );
      FontMetrics fm = attrValsCB.getFontMetrics(attrValsCB.getFont( ));
      // Example: if 'M' is 8 pixels wide and the widest entry is 300 pixels, the width is max(240,
      // 300) + 10 = 310.
      int iMinDx = fm.charWidth('M') * minChars;
      for (int iItem = 0; iItem < attrValsCB.getItemCount( ); ++iItem) {
        Object item = attrValsCB.getItemAt(iItem);
        if (null != item) {
          iMinDx = Math.max(fm.stringWidth(item.toString( )), iMinDx);
        }
      }
      Dimension dim = new Dimension(iMinDx + 10, ps.height);
      attrValsCB.setMinimumSize(dim);
      attrValsCB.setPreferredSize(dim);
      // An empty enumeration gets no selection set.
      if (enums.length > 0) {
        attrValsCB.setSelectedIndex(selectIndex);
      }
      widget = attrValsCB;
    } else if (valueClass == IPAddress.class || valueClass == InternetAddress.class) {
      // IPAddress and InternetAddress share one field, filled from an IPAddress or a String; other
      // initial values leave it empty.
      JIPTextField tf = new JIPTextField( );
      tf.setInputVerifier(new IPAddressInputVerifier( ));   
      if (initialValue instanceof IPAddress) {
        tf.setText((IPAddress)initialValue);
      } else if (initialValue instanceof String) {
        tf.setText((String)initialValue);
      }
      widget = tf;
      widget.setMinimumSize(new Dimension(130, 25));
      widget.setMaximumSize(new Dimension(160, 25));
      widget.setPreferredSize(new Dimension(160, 25));
    } else if (valueClass == MACAddress.class) {
      JMACAddressTextField tf = new JMACAddressTextField( );
      tf.setInputVerifier(new MACAddressInputVerifier( ));
      if (initialValue instanceof MACAddress) {
        tf.setText((MACAddress)initialValue);
      } else if (initialValue instanceof String) {
        tf.setText((String)initialValue);
      }
      widget = tf;
      widget.setMinimumSize(new Dimension(170, 25));
      widget.setMaximumSize(new Dimension(170, 25));
      widget.setPreferredSize(new Dimension(170, 25));
    } else if (valueClass == Boolean.class) {
      // Yes is index 0 and No index 1; a String is read with Boolean.valueOf, so only "true" in
      // any case selects Yes, while a null initial value also selects Yes.
      JComboBox cb = new JComboBox(new Object[] {
        new EnumItem(Boolean.TRUE, StandardLabels.YES),
        new EnumItem(Boolean.FALSE, StandardLabels.NO)
      });
      int selectedIndex = 0;
      if (initialValue instanceof Boolean) {
        selectedIndex = ((Boolean)initialValue).booleanValue( ) ? 0 : 1;
      } else if (initialValue instanceof String) {
        try {
          Boolean b = Boolean.valueOf((String)initialValue);
          selectedIndex = b.booleanValue( ) ? 0 : 1;
        } catch (Throwable e) {
        }
      }
      cb.setSelectedIndex(selectedIndex);
      widget = cb;      
    } else {
      JTextField tf = new JTextField( );
      if (initialValue != null) {
        // The initial value is written in its toString form.
        tf.setText(getValueHexString(initialValue, attrID));
      }
      
      // Integer and MutableInt types get the unsigned verifier; Long, CsModelHandle and
      // MutableLong types the long one; Double and String their own; any other class gets no
      // verifier.
      if ((valueClass == Integer.class) ||
          MutableInt.class.isAssignableFrom(valueClass)) {
        tf.setInputVerifier(new UnsignedIntInputVerifier( ));
      } else if ((valueClass == Long.class) || (valueClass == CsModelHandle.class) ||
        MutableLong.class.isAssignableFrom(valueClass)) {
        tf.setInputVerifier(new LongInputVerifier( ));          
      } else if (valueClass == Double.class) {
        tf.setInputVerifier(new DoubleInputVerifier( ));
      } else if (valueClass == String.class) {
        tf.setInputVerifier(new TrimmableInputVerifier( ));
      }
  
      widget = tf;
      widget.setMinimumSize(new Dimension(130, 20));
      widget.setMaximumSize(new Dimension(160, 20));
      widget.setPreferredSize(new Dimension(160, 20));      
    }
    
    return widget;
  }
  
  // Handle cases where verifyValue == true 
  public static Object getAttrWidgetValue(JComponent widget, Class<?> valueClass) throws IllegalArgumentException {
    return getAttrWidgetValue(widget, valueClass, true);
  }
  
  /**
   * Reads a value from a widget built by getAttrInputWidget, converted to valueClass, where a null
   * or String valueClass yields text. Editor components are read through their editor; otherwise,
   * when verifyValue is true, a failing verifier moves focus to the widget and throws. Unknown
   * widget types or value classes give null.
   */
  public static Object getAttrWidgetValue(JComponent widget, Class<?> valueClass, boolean verifyValue) throws IllegalArgumentException {
    Object value = null;
    
    // Scan the comp map to see if we have this object stored in it - if so, this is the key component in the editor, and return the editor's value
    AttributeEditor editor = compMap.get(widget);
    // Editor path: a null value is an error when verifying; otherwise String requests get an empty
    // string instead of null.
    if (editor != null) {
      value = editor.getComponentValue(widget, verifyValue);
      if (value == null) {
        if (verifyValue) {
          throw new IllegalArgumentException("Invalid input");
        }
        
        if (valueClass == String.class) {
         value = "";
        }
      } else if (valueClass == null || valueClass == String.class) {
        value = value.toString( );
      }

      return value;
    } 
    
    // A scroll pane is read through the component in its viewport.
    if (widget instanceof JScrollPane) {
      JScrollPane scrollPane = (JScrollPane)widget;
      widget = (JComponent)scrollPane.getViewport().getView();
    }
    boolean trimWS = true;
    InputVerifier iv = widget.getInputVerifier( );
    if ((iv != null) && verifyValue && !iv.verify(widget)) {
      widget.requestFocusInWindow( );
      // Number verifiers lead to IllegalArgDialogDisplayedException, other verifiers to a plain
      // IllegalArgumentException.
      if (iv instanceof NumberInputVerifier) {
        throw new IllegalArgDialogDisplayedException("Invalid input");
      } else {
        throw new IllegalArgumentException("Invalid input");
      }
    }
    // Text is trimmed unless a TrimmableInputVerifier turns it off, as setValueWidget does for the
    // exact class.
    if (iv instanceof TrimmableInputVerifier) {
      trimWS = ((TrimmableInputVerifier)iv).trimWhiteSpace( );
    }
    
    // The IP and MAC field types are tested before the general JTextComponent branch below.
    if (widget instanceof JIPTextField) {
      JIPTextField tf = (JIPTextField)widget;
      if (valueClass == null || valueClass == String.class) {
        value = (trimWS ? tf.getText( ).trim( ) : tf.getText( ));
      } else if (valueClass == IPAddress.class || valueClass == InternetAddress.class) {
        value = tf.getIPAddress( );
      } 

    } else if (widget instanceof JMACAddressTextField) {
      JMACAddressTextField tf = (JMACAddressTextField)widget;
      if (valueClass == null || valueClass == String.class) {
        value = (trimWS ? tf.getText( ).trim( ) : tf.getText( ));
      } else if (valueClass == MACAddress.class) {
        value = tf.getMACAddress( );
      } 
    }	else if (widget instanceof JDateTimeWidget) {
      JDateTimeWidget dateTimeWidget = (JDateTimeWidget)widget;
      long dateTime=0;
      // Milliseconds from the widget become whole seconds, for example 1500 ms becomes 1.
      dateTime = dateTimeWidget.getTime( )/1000;        // seconds since epoch
      
      if (valueClass == null || valueClass == String.class) {
        value = Long.toString(dateTime);
      } else if (valueClass ==  Long.class) {
        value = AttributeUtils.getLong(dateTime, true);
      } else if (valueClass == Integer.class) {
        Long longValue = AttributeUtils.getLong(dateTime, true);
        // Integer results take the low 32 bits of the seconds through intValue.
        value = AttributeUtils.getInteger(longValue.intValue(), true);
      } 

    }	else if (widget instanceof JTextComponent) {
      JTextComponent tf = (JTextComponent)widget;
      String valueStr = tf.getText( );
      if (trimWS) {
        valueStr = valueStr.trim( ); 
      }
      if (valueClass == null || valueClass == String.class) {
        value = valueStr;
      } else {
        // A parse failure shows an error dialog, returns focus to the widget and then throws.
        try {
          value = AttributeUtils.parseAttrValue(valueStr, valueClass);
        } catch (Throwable e) {
          Throwable e1 = e;
          // An InvocationTargetException is unwrapped to its cause, when there is one, so the
          // dialog and exception describe the underlying error.
          if (e1 instanceof InvocationTargetException) {
            Throwable c = ((InvocationTargetException)e1).getCause();
            if (c != null)
              e1 = c; 
          }
          String errMsg = null;
          // A NumberFormatException reports the entered text; any other error reports the
          // exception itself.
          if (e1 instanceof NumberFormatException) {
            errMsg = ResourceManager.formatString(AttributeValueInputWidget.class, 
              "invalidInput", 
              new Object[] {valueStr});
          } else {
            errMsg = ResourceManager.formatString(AttributeValueInputWidget.class, 
              "parseErr", 
              new Object[] { e1 });
          }
          WindowUtils.showMessageDialog(widget, 
            errMsg, 
            ResourceManager.formatString(NumberInputVerifier.class, "title", 
               new Object[] {ResourceManager.getString(NumberInputVerifier.class, "input")}),
            JOptionPane.ERROR_MESSAGE);
          
          widget.requestFocusInWindow( );
          
          throw new IllegalArgumentException(e1.getMessage());
        }
      } 

    } else if (widget instanceof JCheckBox) {
        JCheckBox cb = (JCheckBox)widget;
  
        if (valueClass == null || valueClass == String.class) {
          value = (cb.isSelected() ? Boolean.toString(true) : Boolean.toString(false));
        } else if (valueClass == Boolean.class) {
          value = (cb.isSelected() ? Boolean.TRUE : Boolean.FALSE);
        }
    } else if (widget instanceof JComboBox) {
        JComboBox cb = (JComboBox)widget;
        // Combo box entries are EnumItem objects as built above; the id, or its string form, is
        // returned.
        EnumItem item = (EnumItem)cb.getSelectedItem( );
        if (null != item) {
          if (valueClass == null || valueClass == String.class) {
            value = item.id.toString( );
          } else {
            value = item.id;
          }
        }
    }
    
    return value;
  }
  
  /**
   * Clears a widget built by getAttrInputWidget: through its editor when registered in compMap,
   * else by emptying text, unchecking, or selecting the first entry.
   */
  public static void clearWidgetValue(JComponent widget) {
    AttributeEditor editor = compMap.get(widget);
    if (editor != null) {
      editor.clearComponentValue(widget);
    } else if (widget instanceof JTextComponent) {
      ((JTextComponent)widget).setText("");
    } else if (widget instanceof JCheckBox) {
      ((JCheckBox)widget).setSelected(false);
    } else if (widget instanceof JComboBox) {
      ((JComboBox)widget).setSelectedIndex(0);
    } else if (widget instanceof JTextFieldPanel) {
      ((JTextFieldPanel)widget).setText("");
    }
  }
  
  /**
   * Returns null for null and value.toString() otherwise.
   */
  static String getValueHexString(Object value, int attrID) {
    if (value == null)
      return null;
    
    return value.toString( );
  }
  
  /**
   * Stores the flag so fields installed later by setValueWidget get the same state, then applies
   * it to each child control.
   */
  @Override
  public void setEnabled(final boolean isEnabled) {
    this.enabled = isEnabled;
    this.attributeCB.setEnabled(isEnabled);
    this.valueField.setEnabled(isEnabled);
    this.defWidget.setEnabled(isEnabled);
    this.clearBtn.setEnabled(isEnabled);
    this.verifyTF.setEnabled(isEnabled);
    
    if (null != attrIDBtn) {
      this.attrIDBtn.setEnabled(isEnabled);
    }
    
    super.setEnabled(isEnabled);
  }
  
}
