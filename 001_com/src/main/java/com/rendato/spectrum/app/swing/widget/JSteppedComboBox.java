package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/*******************************************************************************
 * Class JSteppedComboBox - JComboBox
 * JSteppedComboBox looks like a traditional Java JComboBox except that the
 * drop-down list can be "stepped" out causing it to be wider than the JComboBox
 * itself. 
 ******************************************************************************/
public class JSteppedComboBox extends JComboBox implements Disposable, ListDataListener {
  private static final long serialVersionUID = 1L;
  //Stepped JComboBox width
  private int comboBoxWidth = 0;
  //Current Stepped Popup List Width
  private int popupWidth = 0;
  //Stores the ActionListener for later removal
  private ActionListener actionListener = null;

  // Create a new JSteppedComboBox.
  public JSteppedComboBox() {
    // The default width is 100 pixels.
    this(100);
  }
  
  public JSteppedComboBox(int combo_box_width) {
    this(combo_box_width, false);
  }

  // Create a new JSteppedComboBox.
  public JSteppedComboBox(int combobox_width, boolean preserveComboTT) {
    // This constructor starts from JComboBox's no-argument constructor, so the model starts empty.
    initialize(combobox_width, preserveComboTT);
  }

  // Create a new JSteppedComboBox.
  public JSteppedComboBox(ComboBoxModel combobox_model, int combobox_width) {
    super(combobox_model);
    initialize(combobox_width, false);
  }

  // Create a new JSteppedComboBox.
  public JSteppedComboBox(Object[] combobox_items, int combobox_width) {
    super(combobox_items);
    initialize(combobox_width, false);
  }

  // Create a new JSteppedComboBox.
  public JSteppedComboBox(Vector combobox_items, int combobox_width) {
    super(combobox_items);
    initialize(combobox_width, false);
  }

  // Initialize new JSteppedComboBox instance.
  private void initialize(int combobox_width, boolean preserveComboTT) {
    // width of a stepped JComboBox, this value must be updated anytime the width changes
    comboBoxWidth = combobox_width;
    
    // Set SteppedComboBox specific UI.
    setUI(new SteppedComboBoxUI());

    // Save preferred JComboBox dimensions.
    Dimension combobox_dimension = getPreferredSize();

    // Size down the preferred JComboBox dimensions and set such dimensions as the static
    // JComboBox dimensions. (i.e. preferred dimensions = minimum dimensions = maximum 
    // dimensions).
    Dimension new_combobox_dimension = new Dimension(combobox_width, combobox_dimension.height);
    // The natural size is measured with the stepped UI already set. Preferred, minimum and maximum
    // are then all pinned to the given width so layouts cannot stretch or shrink the box, while
    // the natural width is kept for the popup. For example, width 100 with items needing 240 gives
    // a 100-pixel box and a 240-pixel list.
    setPreferredSize(new_combobox_dimension);
    setMaximumSize(new_combobox_dimension);
    setMinimumSize(new_combobox_dimension);
    
    // current width of the popup list of a JSteppedComboBox 
    popupWidth = combobox_dimension.width;

    JComponent jcomp = null;
    if (preserveComboTT) {
      //
      // Attempts to get the editor component of the combo box.
      //
      ComboBoxEditor editor = getEditor();
      if ((editor != null)) {
        Object o = editor.getEditorComponent();
        if (o instanceof JComponent) {
          jcomp = (JComponent) o;
        }
      }
    }
    // In this case neither tool tip registration nor the action listener is set up, and
    // actionListener stays null.
    if ((jcomp == null) && preserveComboTT == true) {
      //
      // In this case the preservation of Combo Box Tool Tips is desired
      // yet no editor component exists, so no tool tip handling is set up.
      //
      return;
    }
    // Tool tips go on the editor component when one was found, otherwise on the combo box itself.
    final JComponent toolTipJC = (jcomp == null) ? this : jcomp;

    ToolTipManager.sharedInstance().registerComponent(toolTipJC);
    toolTipJC.setToolTipText(null);
    actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent action_event) {
        JSteppedComboBox combo_box = (JSteppedComboBox) action_event.getSource();
        Object selected_item = combo_box.getSelectedItem();
        String selected_item_string = null;
        if (selected_item != null) {
          // An item whose string form is empty shows no tool tip, just like no selection.
          selected_item_string = combo_box.getSelectedItem().toString();
        }

        // If the selected (combo box) item is a null string then don't display the yellow
        // tool tip.  Otherwise display the yellow tool tip window with the selected string.
        if ((selected_item_string != null) && (selected_item_string.length() != 0)) {
          toolTipJC.setToolTipText(selected_item_string);
        } else {
          toolTipJC.setToolTipText(null);
        }
      }
    };
    addActionListener(actionListener);
  }

  // Call if the JSteppedCombo's drop-down list changes and the width should be updated.
  public void recalculatePopupWidth() {
    // The fixed preferred size must be cleared first, or getPreferredSize would return the pinned
    // width instead of the width the current items need. Minimum and maximum sizes are not touched
    // here.
    setPreferredSize(null);
    Dimension combobox_dimension = getPreferredSize();
    setPreferredSize(new Dimension(comboBoxWidth, combobox_dimension.height));
    popupWidth = combobox_dimension.width;
  }
  
  //
  // ListDataListener Implementations
  //

  // This method is called whenever an interval of list elements is added to the data model.
  @Override
  public void intervalAdded(ListDataEvent list_data_event) {
    // The superclass handles the change before the width is measured again.
    super.intervalAdded(list_data_event);
    recalculatePopupWidth();
  }
  
  // This method is called whenever an interval of list elements is removed from the data model. 
  @Override
  public void intervalRemoved(ListDataEvent list_data_event) {
    super.intervalRemoved(list_data_event);
    recalculatePopupWidth();
  }
  
  // This method gets called when the contents of the list changes in some unspecified way.
  @Override
  public void contentsChanged(ListDataEvent list_data_event) {
    super.contentsChanged(list_data_event);
    recalculatePopupWidth();
  }

  /***************************************************************************
   * Sub-Class Private SteppedComboBoxUI - BasicComboBoxUI
   * Private SteppedComboBoxUI extends the default Java ComboBoxUI. In this case the
   * only method that is overridden is the popup list creation.
   **************************************************************************/
  class SteppedComboBoxUI extends BasicComboBoxUI {
    @Override 
    protected ComboPopup createPopup() { 
      BasicComboPopup stepped_combo_popup = new BasicComboPopup(comboBox) { 
        private static final long serialVersionUID = 1L;

        // Computes the popup size, allowing the stepping out of JComboBox drop-down.
        public Dimension getPopupSize() {
          Dimension combobox_size = comboBox.getSize();
          int arrow_button_width = arrowButton.getWidth();
          int popup_width = 0;

          // popupWidth includes the arrow button, so its width is subtracted before comparing. For
          // example, 240 wide, arrow 20, box 100 gives a 240 popup, while 110 wide gives 100. The
          // popup is never narrower than the box.
          if ((popupWidth - arrow_button_width) < combobox_size.width) {
            popup_width = combobox_size.width;
          } else {
            popup_width = popupWidth;
          }

          // This height is only a placeholder; show replaces it with the row-count height.
          return new Dimension(popup_width, combobox_size.height);
        }
        
        // Overridden method to size the JComboBox drop-down and locate it directly
        // below the JComboBox.
        public void show(Component c, int x, int y) {
          Dimension popup_size = getPopupSize();
          popup_size.setSize(popup_size.width, getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
          // The popup is anchored at the box's left edge and at the box's height, which places it
          // just below the box.
          Rectangle popup_bounds = computePopupBounds(0, comboBox.getBounds().height, popup_size.width, popup_size.height);
          Dimension popup_bounds_dimension = popup_bounds.getSize();
          // The scroller is pinned to the computed bounds so the list takes the stepped width
          // rather than the box width.
          scroller.setMinimumSize(popup_bounds_dimension);
          scroller.setMaximumSize(popup_bounds_dimension);
          scroller.setPreferredSize(popup_bounds_dimension);
          
          list.invalidate();
          int selected_index = comboBox.getSelectedIndex();
          // A selected index of -1 means nothing is selected, so any old highlight in the list is
          // cleared.
          if (selected_index == -1) {
            list.clearSelection();
          } else {
            list.setSelectedIndex(selected_index);
          }
          
          list.ensureIndexIsVisible( list.getSelectedIndex() );
          setLightWeightPopupEnabled( comboBox.isLightWeightPopupEnabled() );
          // The popup is always shown relative to the combo box, whatever component was passed in.
          super.show(comboBox, popup_bounds.x, popup_bounds.y);
        }
      };
      stepped_combo_popup.getAccessibleContext().setAccessibleParent(comboBox);
      return stepped_combo_popup;
    }
  }

  public void dispose() {
    if(actionListener != null) {
      removeActionListener(actionListener);
      actionListener = null;
    }
    // Removing this listener stops width recalculation on further model changes.
    if( getModel() != null )
      getModel().removeListDataListener(this);
    Disposer.defaultDispose(this);
  }
}
