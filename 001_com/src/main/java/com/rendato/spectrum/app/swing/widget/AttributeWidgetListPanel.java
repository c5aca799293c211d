/*
 * Builds an editable form of attribute values as a vertical stack of rows, one per attribute ID,
 * each row a label and an input laid out by TableLayout. The add methods create rows, taking the
 * value class from the attribute configuration; setAttributeValue rebuilds inputs with a value,
 * and getAttributeValue and getAttributeValueList read values back. Rows made by the main add
 * carry a "no change" checkbox that disables the input and makes its value read as null, so that
 * attribute is left out of the list. A LinkedHashMap keyed by attribute ID keeps the same order as
 * the child panels. The optional single-row selection, the removal methods and the help label
 * shown while the list is empty all depend on that shared order.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tooltip.JMaxWidthToolTip;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.ContainerSelectionModel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.EnumItem;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AttributeWidgetListPanel extends Box
    implements ListSelectionListener, ChangeListener, Disposable {
  static final private long serialVersionUID = 1L;
  /**
   * Share of the parent width given to the label column; a 600-pixel parent gives 180-pixel
   * labels.
   */
  static final private double WIDGET_LABEL_PCT = 0.30;
  static final private int WIDGET_BORDER = 5;
  /**
   * Row panel grid: the label goes in column 1 and the input in the filling column 3, with
   * WIDGET_BORDER padding all round. The width of 1 in column 1 is only a starting value that
   * addWidget and adjustWidths overwrite.
   */
  static final private double WIDGET_PANEL_SIZES[][] = {
    {WIDGET_BORDER, 1, WIDGET_BORDER, TableLayout.FILL, WIDGET_BORDER },
    {WIDGET_BORDER, TableLayout.PREFERRED, WIDGET_BORDER },
  };
  /**
   * Inner grid for rows with a no-change checkbox: the checkbox goes in column 0, the input in
   * column 2 (where setAttributeValue puts rebuilt inputs) and option components in column 4.
   */
  static final private double WIDGET_SIZES[][] = {
    {TableLayout.PREFERRED, WIDGET_BORDER, TableLayout.FILL, WIDGET_BORDER, TableLayout.PREFERRED },
    {TableLayout.PREFERRED},
  };
  /**
   * Radio-button grid: columns 0 and 1 are zero wide, so the button box sits in column 2 like an
   * input in WIDGET_SIZES, with options in column 4.
   */
  static final private double RB_WIDGET_SIZES[][] = {
    {0, 0, TableLayout.FILL, WIDGET_BORDER, TableLayout.PREFERRED },
    {TableLayout.PREFERRED},
  };

  /**
   * Text and action command of the hidden radio button that marks "no selection".
   */
  private static final String EMPTY_RB="";

  public static final int YES = 2;
  public static final int NO = 3;

  /**
   * Per-row record. The widget field holds the ButtonGroup for Boolean rows, the JTextArea for
   * multi-line rows and the input component otherwise; panel is the row added to this box. For
   * rows made by the add that takes a ready-made component, valueClass and noChangeCB stay null,
   * and value readers then look the class up in the configuration.
   */
  public static class WidgetItem {
    public int              attrID              = 0;
    public String           labelText           = null;
    public Object           widget              = null;
    public Object           value               = null;
    public JPanel           panel               = null;
    public boolean          reverseBoolean      = false;
    public ArrayList        optionCBList        = new ArrayList();
    Class               valueClass      = null;
    JCheckBox           noChangeCB      = null;

    WidgetItem(int id, String label, JPanel panel) {
      attrID = id;
      this.panel = panel;
      labelText = label;
    }
  }

  /**
   * Installed on every component of an input except the row's own checkbox. When the no-change box
   * is ticked, a press calls doClick to untick it, and the box's action listener then enables the
   * row. The press is dispatched again so the now enabled component receives it.
   */
  private static class WidgetMouseListener extends MouseAdapter {
    JCheckBox cb = null;

    WidgetMouseListener(JCheckBox cb) {
      this.cb = cb;
    }

    @Override
    public void mousePressed(MouseEvent e) {
      Component c = (Component)e.getSource();
      if (cb.isSelected()) {
        cb.doClick();
        c.dispatchEvent(e);
      }
    }
  }

  /**
   * Blank one-pixel border used on labels that do not show the focus highlight.
   */
  private static Border NO_FOCUS_BORDER = new EmptyBorder(1,1,1,1);
  /**
   * Blank first entry put into enum combo boxes. getAttributeValue compares the selection with it
   * by identity, so while it is selected the row reads as null.
   */
  private static EnumItem EMPTY_ENUM_ITEM = new EnumItem(new Integer(Integer.MIN_VALUE),"");
  
  private AttributeConfig attrConfig = null;

  private JHTMLLabel helpLabel = null;
  private LinkedHashMap widgetList = new LinkedHashMap();  // to preserve order of widgets
  /**
   * Reusable lookup key, set to an attribute ID before each get or remove so no key object is made
   * per lookup. Stored entries use their own MutableInt, so changing this one never alters a
   * stored key.
   */
  private MutableInt widgetKey = new MutableInt(0);

  private ContainerSelectionModel widgetSelModel = null;

  private Color selectionFG = ColorMap.getColor("selected_foreground");
  private Color selectionBG = ColorMap.getColor("selected_background");
  private Color normalBG = null;
  private Color normalFG = null;
  /**
   * Widest label preferred width seen so far, used for the label column while the panel has no
   * sized parent; -1 until the first row.
   */
  private int maxLabelWidth = -1;

  public AttributeWidgetListPanel(ApplicationContext context, JHTMLLabel helpLabel) {
    this(context, helpLabel, true);
  }

  public AttributeWidgetListPanel(ApplicationContext context) {
    this(context, null, false);
  }

  /**
   * The attribute configuration comes from the application context; if that lookup throws,
   * attrConfig stays null. With allowSelection, a single-selection model over this container is
   * created and the panel listens to it, and a given help label is padded and shown until the
   * first row arrives. The public one-argument constructor passes false, so that panel has no
   * selection, no help label and no double-click removal.
   */
  private AttributeWidgetListPanel(ApplicationContext context, JHTMLLabel helpLabel, boolean allowSelection) {
    super(BoxLayout.Y_AXIS);
	try
	{
		attrConfig = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig","application",context);
	}
    catch(Throwable t)
	{}

    if (allowSelection) {
      widgetSelModel = new ContainerSelectionModel(this, ListSelectionModel.SINGLE_SELECTION);
      if (helpLabel != null) {
        this.helpLabel = helpLabel;
        helpLabel.setBorder(new EmptyBorder(5,5,5,5));
        add(helpLabel);
      }
      widgetSelModel.addListSelectionListener(this);
    }
  }

  public ContainerSelectionModel getSelectionModel() {
    return widgetSelModel;
  }

  /**
   * Recolours labels to mirror the selection: child i is row i, and component 0 of each row panel
   * is its label. While the help label is showing there are no rows, so nothing is done. A
   * selected row whose panel has focus also gets the list focus border.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (getComponentCount() > 0) {
      if (getComponent(0) == helpLabel) {
        return;
      }
    }

    for (int i = 0; i < getComponentCount(); i++) {
      Container c = (Container)getComponent(i);
      JComponent l = (JComponent)c.getComponent(0);
      if (widgetSelModel.isSelectedIndex(i)) {
        l.setBackground(selectionBG);
        l.setForeground(selectionFG);
        l.setBorder(c.hasFocus() ? UIManager.getBorder("List.focusCellHighlightBorder") :
                                   NO_FOCUS_BORDER);
      } else {
        l.setBackground(normalBG);
        l.setForeground(normalFG);
        l.setBorder(NO_FOCUS_BORDER);
      }
    }
  }

  /**
   * Re-fits the label columns, or the help label, to the current parent width.
   */
  public void stateChanged(ChangeEvent e) {
    adjustWidths();
  }

  public Iterator getWidgetItemIterator() {
    return widgetList.values().iterator();
  }

  public int getNumWidgets() {
    return widgetList.size();
  }

  /**
   * A Boolean row only selects a radio button, and a multi-line row only sets its text. Any other
   * row gets a freshly built input that carries the value; the old input is disposed and the new
   * one takes its place in the same parent.
   */
  public void setAttributeValue(WidgetItem wi, Object value) {
    Class valueClass = wi.valueClass;
    if (valueClass == null) {
      valueClass = attrConfig.getAttributeClass(wi.attrID);
    }
    if (valueClass == Boolean.class) {
      ButtonGroup group = (ButtonGroup)wi.widget;
      if (value instanceof Boolean) {
        boolean bValue = ((Boolean)value).booleanValue();
        for (Enumeration e = group.getElements(); e.hasMoreElements();) {
          JRadioButton rb = (JRadioButton)e.nextElement();
          ButtonModel m = rb.getModel();
          // Action commands are compared by identity. This works because the buttons got the
          // StandardLabels constants themselves at creation. The commands already carry the
          // reverseBoolean swap.
          if ((rb.getActionCommand() == StandardLabels.YES && bValue)
              || (rb.getActionCommand() == StandardLabels.NO && !bValue)) {
            group.setSelected(m, true);
            break;
          }
        }
      } else {
        // A value that is not a Boolean selects the first button in the group, the hidden empty
        // one, so the row reads as unset.
        JRadioButton rb = (JRadioButton)group.getElements().nextElement();
        group.setSelected(rb.getModel(), true);
      }
    } else {
      if (!(wi.widget instanceof JTextArea)) {
        Component widget = (Component)wi.widget;
        Container parent =  widget.getParent();
        // The old input's click-through listener is looked up so it can be moved onto the new
        // input.
        WidgetMouseListener wml = null;
        MouseListener ml[] = widget.getMouseListeners();
        for (int i = 0; i < ml.length; i++) {
          if (ml[i] instanceof WidgetMouseListener) {
            wml = (WidgetMouseListener)ml[i];
            break;
          }
        }

        int index = -1;

        if (parent != null) {
          for (int i = 0; i < parent.getComponentCount(); i++) {
            if (parent.getComponent(i) == widget) {
              index = i;
              break;
            }
          }

          parent.remove(widget);
          Disposer.dispose(widget);
        }

        // Rebuilt from the configuration with the value. An enum combo gets the blank entry on top
        // again, as in add, but that entry is not selected here.
        wi.widget = AttributeValueInputWidget.getAttrInputWidget(attrConfig, wi.attrID, value);
        if(wi.widget instanceof JComboBox)
		{
			JComboBox cb=(JComboBox)wi.widget;
			if(cb.getItemCount()>0 && (cb.getItemAt(0) instanceof EnumItem))
			{
				cb.insertItemAt(EMPTY_ENUM_ITEM,0);
			}
		}

        // Gives the new input's number verifier the row label as its title again.
        setInputVerifierTitle(wi);

        if (wml != null) {
          final WidgetMouseListener finalML = wml;
          WindowUtils.traverseChildren((Component)wi.widget, new WindowUtils.Traverser() {
            public void processComponent(Component c)  {
              if (c != finalML.cb) {
                c.addMouseListener(finalML);
              }
            }
          }, true);
        }

        // The no-change box keeps its state, so a ticked box leaves the new input disabled.
        if (wi.noChangeCB.isSelected()) {
          setEnabled(wi.widget, false);
        }

        // Cell 2,0 is the input column of the WIDGET_SIZES inner panel.
        if (parent != null) {
          parent.add((Component)wi.widget, "2,0");
        }
      } else {
        ((JTextArea)wi.widget).setText((value != null) ? value.toString() : "");
      }
    }
  }

  /**
   * Returns null when the no-change box is ticked, when the hidden empty radio button is selected,
   * or when the blank enum entry is selected. Multi-line rows give their text as it is; other
   * inputs are converted to valueClass by AttributeValueInputWidget.
   */
  public Object getAttributeValue(WidgetItem wi) throws IllegalArgumentException {
    Object value = null;
    Class valueClass = wi.valueClass;
    if (valueClass == null) {
      valueClass = attrConfig.getAttributeClass(wi.attrID);
    }
    if (!wi.noChangeCB.isSelected()) {
      if (valueClass == Boolean.class) {
        ButtonGroup group = (ButtonGroup)wi.widget;
        ButtonModel sel = group.getSelection();
        if (sel != null) {
          // Identity comparison works because the buttons were given the StandardLabels constants,
          // already swapped for reverseBoolean.
          if (sel.getActionCommand() == StandardLabels.YES) {
            value = Boolean.TRUE;
          } else if (sel.getActionCommand() == StandardLabels.NO) {
            value = Boolean.FALSE;
          }
        }
      } else if (wi.widget instanceof JTextArea) {
        value = ((JTextArea)wi.widget).getText();
      } else if(wi.widget instanceof JComboBox)
	  {
		  JComboBox cb=(JComboBox)wi.widget;
		  if(cb.getSelectedItem()!=EMPTY_ENUM_ITEM)
		  {
			  value = AttributeValueInputWidget.getAttrWidgetValue(cb, valueClass);
		  }
	  }
	  else 
	  {
        value = AttributeValueInputWidget.getAttrWidgetValue((JComponent)wi.widget, valueClass);
      }
    }

    return value;
  }

  /**
   * Builds Attribute objects in row order and skips rows whose value is null. An exception from
   * any row aborts the whole list.
   */
  public List getAttributeValueList() throws IllegalArgumentException {
    ArrayList attrList = new ArrayList(widgetList.size());
    for (Iterator iter = widgetList.values().iterator(); iter.hasNext();) {
      WidgetItem wi = (WidgetItem)iter.next();
      Object value = getAttributeValue(wi);
      if (value != null) {
        attrList.add(new Attribute(wi.attrID, value));
      }
    }
    return attrList;
  }

  /**
   * Enables or disables every button of a group, or a component and all its children. Calls with a
   * WidgetItem argument go to the overload further down, which also covers option components.
   */
  private void setEnabled(Object c, final boolean b) {
    if (c instanceof ButtonGroup) {
      ButtonGroup group = (ButtonGroup)c;
      Enumeration e = group.getElements();
      while (e.hasMoreElements()) {
        Component rb = (Component)e.nextElement();
        rb.setEnabled(b);
      }
    } else if (c instanceof Component) {
      WindowUtils.traverseChildren((Component)c, new WindowUtils.Traverser() {
        public void processComponent(Component c)  {
          c.setEnabled(b);
        }
      }, false);
    }
  }

  /**
   * Puts every row back to "no change". Boolean rows select the hidden empty button, which was
   * added to the group first. Text and other inputs keep their contents but read as null while the
   * box is ticked.
   */
  public void clearAttributeValues() {
    for (Iterator iter = widgetList.values().iterator(); iter.hasNext();) {
      WidgetItem wi = (WidgetItem)iter.next();
      if (wi.widget instanceof ButtonGroup) {
        ButtonGroup group = (ButtonGroup)wi.widget;
        JRadioButton rb = (JRadioButton)group.getElements().nextElement();
        group.setSelected(rb.getModel(), true);
        wi.noChangeCB.setSelected(true);
        setEnabled(wi.widget, false);
      } else if (wi.widget instanceof JComboBox) {
        setEnabled(wi.widget, false);
        wi.noChangeCB.setSelected(true);
      } else {
        setEnabled(wi.widget, false);
        wi.noChangeCB.setSelected(true);
      }
    }
  }

  public boolean contains(int attrID) {
    return get(attrID) != null;
  }

  /**
   * Returns null for an ID that has no row.
   */
  public WidgetItem get(int attrID) {
    widgetKey.setValue(attrID);
    return (WidgetItem)widgetList.get(widgetKey);
  }

  /**
   * IDs come back in the order the rows were added.
   */
  public Integer[] getAttrIDs() {
    ArrayList attrIDList = new ArrayList(widgetList.size());
    for (Iterator iter = widgetList.values().iterator(); iter.hasNext();) {
      WidgetItem wi = (WidgetItem)iter.next();
      attrIDList.add(new Integer(wi.attrID));
    }
    Integer attrIDs[] = new Integer[attrIDList.size()];
    attrIDs = (Integer[])attrIDList.toArray(attrIDs);
    return attrIDs;
  }

  /**
   * Does nothing for null or for an item whose panel is not a child here. The help label comes
   * back when the last row is removed.
   */
  public void remove(WidgetItem wi) {
    if (wi != null) {
      int row = ComponentUtils.getComponentIndex(this, wi.panel);
      if (row >= 0) {
        widgetKey.setValue(wi.attrID);
        widgetList.remove(widgetKey);

        remove(row);
        Disposer.dispose(wi.panel);
        addHelpLabel();
        validateAndPaint();
      }
    }
  }

  public void removeAttr(int attrID) {
    remove(get(attrID));
  }

  /**
   * The children are captured before super.removeAll so they can still be disposed. The help label
   * is not disposed because it is shown again right after.
   */
  public void removeAll() {
    Component c[] = getComponents();
    super.removeAll();
    for (int i = 0; i < c.length; i++) {
      if (c[i] != helpLabel) {
        Disposer.dispose(c[i]);
      }
    }
    widgetList.clear();
    addHelpLabel();
    validateAndPaint();
  }

  /**
   * Selection index i is matched to the i-th map entry. That holds because rows enter the map and
   * this container together, and the help label is never present alongside rows. Items are
   * collected first so that removing them does not shift indices while the selection is still
   * being read.
   */
  public void removeSelectedWidgets() {
    if (widgetSelModel != null && widgetSelModel.getMinSelectionIndex() >= 0) {
      ArrayList compList = new ArrayList();
      int i = 0;
      for (Iterator iter = widgetList.values().iterator(); iter.hasNext(); i++) {
        WidgetItem wi = (WidgetItem)iter.next();
        if (widgetSelModel.isSelectedIndex(i)) {
          compList.add(wi);
        }
      }
      for (i = 0; i < compList.size(); i++) {
        WidgetItem wi = (WidgetItem)compList.get(i);
        remove(wi.panel);
        Disposer.dispose(wi.panel);
        widgetKey.setValue(wi.attrID);
        widgetList.remove(widgetKey);
      }
      addHelpLabel();
      validateAndPaint();
    }
  }

  /**
   * True when there are no children or when only the help label is shown.
   */
  public boolean isEmpty() {
    return (getComponentCount() == 0 || getComponent(0) == helpLabel);
  }

  /**
   * Single-line row with no options.
   */
  public Component add(int attrID, String labelText) {
    return add(attrID, labelText, false, false, null);
  }

  /**
   * A multi-line input sits in a viewport, so its whole scroll pane is switched. Option components
   * are switched too; they start disabled in add.
   */
  private void setEnabled(WidgetItem wi, boolean enabled) {
    if (wi.widget instanceof Component) {
      Component c = (Component)wi.widget;
      if (c.getParent() instanceof JViewport) {
        JViewport vp = (JViewport)c.getParent();
        setEnabled(vp.getParent(), enabled);
      } else {
        setEnabled(c, enabled);
      }
    } else if (wi.widget instanceof ButtonGroup) {
      setEnabled(wi.widget, enabled);
    }
    for (int i = 0; i < wi.optionCBList.size(); i++) {
      Component comp = (Component)wi.optionCBList.get(i);
      comp.setEnabled(enabled);
    }
  }

  /**
   * Gives a number verifier the row label as its field title; rows with an empty label are left
   * alone.
   */
  private void setInputVerifierTitle(WidgetItem wi) {
    if (wi.widget instanceof JComponent) {
      if (wi.labelText.length() > 0) {
        InputVerifier v = ((JComponent)wi.widget).getInputVerifier();
        if (v instanceof NumberInputVerifier) {
          ((NumberInputVerifier)v).setFieldTitle(wi.labelText);
        }
      }
    }
  }

  /**
   * With a known parent width, the label column gets WIDGET_LABEL_PCT of it. Otherwise the widest
   * label so far sets the column, and a new, wider label first widens every existing row. With no
   * parent, labels of 80 and then 120 pixels give every row a 120-pixel column.
   */
  private void addWidget(WidgetItem wi, JLabel label, Component c) {
    setInputVerifierTitle(wi);

    TableLayout layout = (TableLayout)wi.panel.getLayout();
    int width = getParentWidth();
    if (width > 0) {
      layout.setColumn(1, (int)(width * WIDGET_LABEL_PCT));
    } else {
      int w = label.getPreferredSize().width;
      if (w > maxLabelWidth) {
        maxLabelWidth = w;
        adjustWidths(maxLabelWidth);
      }
      layout.setColumn(1, maxLabelWidth);
    }

    // The latest label's colours serve as the unselected colours for all rows.
    normalBG = label.getBackground();
    normalFG = label.getForeground();

    // Opaque so the selection background gets painted.
    label.setOpaque(true);

    wi.panel.add(label, "1,1");
    wi.panel.add(c, "3,1");

    wi.panel.setAlignmentX(LEFT_ALIGNMENT);
    // The maximum height is pinned to the preferred height so the vertical BoxLayout doesn't
    // stretch rows, while the width may still grow.
    Dimension ps = wi.panel.getPreferredSize();
    wi.panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, ps.height));

    // Stored under its own key object, not under widgetKey.
    widgetList.put(new MutableInt(wi.attrID), wi);

    add(wi.panel);
    // Only panels with a selection model get focus borders and double-click removal.
    if (widgetSelModel != null) {
      wi.panel.addFocusListener(new FocusListener() {
        public void focusGained(FocusEvent e) {
          Container c = (Container)e.getSource();
          int row = ComponentUtils.getComponentIndex(AttributeWidgetListPanel.this, c);
          if (row >= 0 && widgetSelModel.isSelectedIndex(row)) {
            JComponent l = (JComponent)c.getComponent(0);
            l.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
          }
        }

        public void focusLost(FocusEvent e) {
          Container c = (Container)e.getSource();
          if (c.getComponentCount() > 0) {
            JComponent l = (JComponent)c.getComponent(0);
            l.setBorder(NO_FOCUS_BORDER);
          }
        }
      });

      MouseAdapter ma = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // A double-click on a row panel or its label finds the item owning that panel and
          // removes it.
          if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
            WidgetItem item = null;
            Iterator iter = widgetList.values().iterator();
            while (iter.hasNext()) {
              WidgetItem wi = (WidgetItem)iter.next();
              if (wi.panel == e.getSource() || wi.panel.getComponent(0) == e.getSource()) {
                item = wi;
                break;
              }
            }
            remove(item);
          }
        }
      };
      wi.panel.addMouseListener(ma);
      label.addMouseListener(ma);
    }

    // Scrolls the new row into view when the panel is on screen.
    if (isShowing()) {
      validateAndPaint();
      scrollRectToVisible(wi.panel.getBounds());
    }
  }


  /**
   * reverseBoolean swaps which button means true; trueLabel and falseLabel replace the standard
   * button texts.
   */
  public Component addBoolean(int attrID, String labelText, boolean reverseBoolean, String trueLabel, String falseLabel, List optionList) {
    return add(attrID, labelText, false, reverseBoolean, optionList, Boolean.class, trueLabel, falseLabel);
  }

  public Component add(int attrID, String labelText, boolean multiLine, boolean reverseBoolean, List optionList) {
    return add(attrID, labelText, multiLine, reverseBoolean, optionList, null, null, null);
  }

  /**
   * For an ID that already has a row, returns that row's panel unchanged. The input is a radio
   * group with a hidden empty button for Boolean values, a scrolled text area for multi-line rows,
   * or whatever AttributeValueInputWidget builds for the class. Every row made here then gets a
   * ticked no-change checkbox, a disabled input and the click-through listener.
   */
  private Component add(int attrID, String labelText, boolean multiLine, boolean reverseBoolean, List optionList, Class valueClass, String trueLabel, String falseLabel) {
    // The first row replaces the help label.
    if (getComponentCount() > 0) {
      if (getComponent(0) == helpLabel) {
        remove(helpLabel);
      }
    }

    widgetKey.setValue(attrID);
    WidgetItem wi = (WidgetItem)widgetList.get(widgetKey);
    if (wi == null) {
      TableLayout layout = new TableLayout(WIDGET_PANEL_SIZES);
      JLabel label = JMaxWidthToolTip.createJLabel(labelText, Attribute.getDesc(attrID), 0);
      JPanel panel = new JPanel(layout);

      Object widget = null;
      Component c = null;
      if (valueClass == null) {
        valueClass = attrConfig.getAttributeClass(attrID);
      }
      boolean addNoChangeCB = true;

      wi = new WidgetItem(attrID, labelText, panel);
      wi.reverseBoolean = reverseBoolean;
      wi.valueClass = valueClass;

      Box optionPanel = null;
      // Option components start disabled and later follow the no-change box.
      if (optionList != null && optionList.size() > 0) {
        optionPanel = Box.createVerticalBox();
        for (int i = 0; i < optionList.size(); i++) {
          Component comp = (Component)optionList.get(i);
          comp.setEnabled(false);
          optionPanel.add(comp);
          wi.optionCBList.add(comp);
        }
      }

      if (valueClass == Boolean.class) {
        Box btnBox = Box.createHorizontalBox();
        // Invisible button, selected at the start so that neither Yes nor No is chosen. It is the
        // group's first element, which setAttributeValue and clearAttributeValues rely on.
        JRadioButton empty = new JRadioButton(EMPTY_RB);
        empty.setVisible(false);
        empty.setActionCommand(EMPTY_RB);
        empty.setSelected(true);
        JRadioButton yes = new JRadioButton((trueLabel != null) ? trueLabel : StandardLabels.YES);
        // With reverseBoolean, the Yes button carries the NO command and the No button the YES
        // command, so reading and setting values both see the swapped meaning.
        yes.setActionCommand((!reverseBoolean) ? StandardLabels.YES : StandardLabels.NO);

        JRadioButton no = new JRadioButton((falseLabel != null) ? falseLabel : StandardLabels.NO);
        no.setActionCommand((!reverseBoolean) ? StandardLabels.NO : StandardLabels.YES);

        ButtonGroup group = new ButtonGroup();
        group.add(empty);
        group.add(yes);
        group.add(no);

        btnBox.add(empty);
        btnBox.add(yes);
        btnBox.add(no);

        JPanel innerPanel = new JPanel(new TableLayout(RB_WIDGET_SIZES));
        innerPanel.add(btnBox, "2,0");
        if (optionPanel != null) {
          innerPanel.add(optionPanel, "4,0");
        }
        c = innerPanel;
        widget = group;
      } else if (multiLine) {
        JTextArea ta = new JTextArea();
        ta.setFont(UIManager.getFont("Label.font"));

        JScrollPane jcp = new JScrollPane(ta);
        FontMetrics fm = ta.getFontMetrics(ta.getFont());
        // Fifteen text lines high; the layout decides the actual width.
        jcp.setPreferredSize(new Dimension(Integer.MAX_VALUE, fm.getHeight()*15));

        c = jcp;
        widget = ta;

        label.setVerticalAlignment(SwingConstants.TOP);
      } else {
        c = AttributeValueInputWidget.getAttrInputWidget(attrConfig, attrID, null);
        widget = c;
      }
      // Enum combos start on the blank entry, so the row reads as unset until a real item is
      // picked.
      if(c instanceof JComboBox)
	  {
		  JComboBox cb=(JComboBox)c;
		  if(cb.getItemCount()>0 && (cb.getItemAt(0) instanceof EnumItem))
		  {
			  cb.insertItemAt(EMPTY_ENUM_ITEM,0);
			  cb.setSelectedIndex(0);
		  }
	  }

      JCheckBox noChangeCB = null;
      if (addNoChangeCB) {
        // Disabled to match the checkbox, which starts ticked.
        setEnabled(c, false);

        JPanel innerPanel = new JPanel(new TableLayout(WIDGET_SIZES));
        noChangeCB = new JCheckBox(ResourceManager.getString(AttributeWidgetListPanel.class, "noChange", null));
        noChangeCB.setSelected(true);

        final WidgetItem finalItem = wi;
        // Ticking the box disables the input and its options; unticking enables them.
        noChangeCB.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            JCheckBox cb = (JCheckBox)e.getSource();
            setEnabled(finalItem, !cb.isSelected());
          }
        });

        Box noChangeBox = Box.createVerticalBox();
        noChangeBox.add(noChangeCB);

        innerPanel.add(noChangeBox, "0,0");
        innerPanel.add(c, "2,0");
        if (optionPanel != null) {
          innerPanel.add(optionPanel, "4,0");
        }

        if (multiLine) {
          noChangeCB.setVerticalAlignment(SwingConstants.TOP);
        }

        final JCheckBox finalNoChangeCB = noChangeCB;
        // Added to every component of the input, so a press on any of them unticks the box.
        final WidgetMouseListener ml = new WidgetMouseListener(noChangeCB);
        WindowUtils.traverseChildren(c, new WindowUtils.Traverser() {
          public void processComponent(Component c)  {
            if (c != finalNoChangeCB) {
              c.addMouseListener(ml);
            }
          }
        }, true);
        c = innerPanel;
      }

      wi.noChangeCB = noChangeCB;
      wi.widget = widget;

      addWidget(wi, label, c);
    }

    return wi.panel;
  }

  /**
   * Makes a row around a component the caller supplies, with no no-change checkbox and no value
   * class. With usePreferredWidth, the component keeps its preferred width instead of filling
   * column 3. For an ID that already has a row, the existing item is returned.
   */
  public WidgetItem add(int attrID, String labelText, Component widget, boolean usePreferredWidth) {
    if (getComponentCount() > 0) {
      if (getComponent(0) == helpLabel) {
        remove(helpLabel);
      }
    }

    widgetKey.setValue(attrID);
    WidgetItem wi = (WidgetItem)widgetList.get(widgetKey);
    if (wi == null) {
      TableLayout layout = new TableLayout(WIDGET_PANEL_SIZES);
      if (usePreferredWidth) {
        layout.setColumn(3, TableLayout.PREFERRED);
      }
      JLabel label = new JHTMLLabel(labelText);
      // Registered so dispose can unregister it later.
      ToolTipManager.sharedInstance().registerComponent(label);
      JPanel panel = new JPanel(layout);

      wi = new WidgetItem(attrID, labelText, panel);
      wi.widget = widget;

      addWidget(wi, label, widget);
    }

    return wi;
  }

  /**
   * Inside a scroll pane, the pane is validated rather than the viewport, so its scroll bars
   * follow the new size.
   */
  public void validateAndPaint() {
    Container parent = getParent();
    if (parent != null && parent instanceof JViewport) {
      parent = parent.getParent();
    }
    if (parent != null) {
      parent.validate();
      parent.repaint();
    }
  }

  /**
   * Width available for rows. In a scroll pane it is the viewport's extent minus the vertical
   * scroll bar's maximum width; otherwise it is the parent's width. With no parent it is -2, which
   * addWidget treats as unknown.
   */
  private int getParentWidth() {
    if (getParent() instanceof JViewport) {
      JViewport vp = (JViewport)getParent();
      Dimension extent = vp.getExtentSize();
      Dimension sbSize = ((JScrollPane)vp.getParent()).getVerticalScrollBar().getMaximumSize();
      return extent.width - sbSize.width;
    } else if (getParent() != null) {
      return getParent().getWidth();
    } else {
      return -2;
    }
  }

  private void setHelpLabelWidth() {
    if (helpLabel != null) {
      helpLabel.setPreferredSize(getParentWidth());
    }
  }

  /**
   * Only when no rows remain.
   */
  private void addHelpLabel() {
    if (helpLabel != null && getComponentCount() == 0) {
      setHelpLabelWidth();
      add(helpLabel);
    }
  }

  /**
   * Casts every child to a TableLayout row panel, so callers must first rule out the help label
   * being shown.
   */
  private void adjustWidths(int width) {
    for (int i = 0; i < getComponentCount(); i++) {
      Container c = (Container)getComponent(i);
      TableLayout layout = (TableLayout)c.getLayout();
      layout.setColumn(1, width);
    }
  }

  private void adjustWidths() {
    if (getComponentCount() > 0 && getComponent(0) == helpLabel) {
      setHelpLabelWidth();
    } else {
      adjustWidths((int)(getParentWidth() * WIDGET_LABEL_PCT));
    }
  }

  /**
   * Stops listening to the selection and unregisters the tooltips of rows whose label is a
   * JHTMLLabel, as made by the component-taking add. Then clears the map and runs the shared
   * disposer on this panel.
   */
  public void dispose() {
    if (widgetSelModel != null) {
      widgetSelModel.removeListSelectionListener(this);
    }

    for (Iterator iter = widgetList.values().iterator(); iter.hasNext();) {
      WidgetItem wi = (WidgetItem)iter.next();
      if (wi.panel.getComponent(0) instanceof JHTMLLabel) {
        ToolTipManager.sharedInstance().unregisterComponent((JComponent)wi.panel.getComponent(0));
      }
    }

    widgetList.clear();

    Disposer.defaultDispose(this);
  }
}
