package com.rendato.spectrum.app.swing.widget;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <p>A simple panel frequently used to label several radio buttons
 * in a single line.
 * </p><p>
 * The first item is a JCheckbox which toggles whether the radio
 * buttons are enabled as a group or not (all buttons enabled, or
 * no buttons enabled).
 * These are followed by several JRadio buttons for the values.
 * For example:
 * 
 * [x] Enable Option     o Option A    o Option B    o Option C
 *
 */
public class RadioButtonEnabler extends JPanel implements ActionListener {

  private static final long serialVersionUID = 1L;

  private ButtonGroup buttonGroup = null;
  private JCheckBox checkBoxEnabler = null;

  /**
   * Constructor method.
   * 
   * @param checkBoxText label for first checkbox item
   * @param radioItems  labels for the radio buttons
   */
  public RadioButtonEnabler(String checkBoxText, String[] radioItems)
  {
    super();
    // A 15px horizontal gap and a 5px vertical gap; the checkbox sits WEST and the radio panel
    // CENTER.
    setLayout(new BorderLayout(15, 5));

    checkBoxEnabler = new JCheckBox(checkBoxText);
    checkBoxEnabler.addActionListener(this);
    add(checkBoxEnabler, BorderLayout.WEST);

    buttonGroup = new ButtonGroup();
    JPanel radioItemsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));

    // A null array throws NullPointerException here; an empty array leaves the radio panel empty.
    for (String s : radioItems)
    {
      JRadioButton rb = new JRadioButton(s);
      // The checkbox starts unselected, so every radio button starts disabled.
      rb.setEnabled(checkBoxEnabler.isSelected());
      // The group makes the radio buttons mutually exclusive; none is selected at first.
      buttonGroup.add(rb);
      radioItemsPanel.add(rb);
    }
    add(radioItemsPanel, BorderLayout.CENTER);
  }

  /**
   * Snag the enable/disable checkbox action.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == checkBoxEnabler)
    {
      setRadioButtonsEnabledImpl(checkBoxEnabler.isSelected());
    }
  }
  
  /**
   * Enable/disable all radio buttons
   */
  private void setRadioButtonsEnabledImpl(boolean enable)
  {
    Enumeration<AbstractButton> buttons = buttonGroup.getElements();
    while (buttons.hasMoreElements())
    {
      buttons.nextElement().setEnabled(enable);
    }
  }


  /**
   * Is the overall checkbox and radio buttons enabled?
   * This is used for consistency between the first item checkbox and
   * and the radio buttons.
   */
  public boolean isRadioButtonsEnabled()
  {
    // Derived from the checkbox alone, not from the radio buttons' own states.
    return checkBoxEnabler.isEnabled() && checkBoxEnabler.isSelected();
  }
  
  
  /**
   * Enable/disable everything.
   * This is used to synchronize the checkbox and radiobuttons.
   */
  public void setRadioButtonsEnabled(boolean enable)
  {
      // setSelected fires no ActionEvent, so the radio buttons are updated directly below.
      checkBoxEnabler.setSelected(enable);
      // The radio buttons are enabled only if the checkbox is enabled as well as selected.
      setRadioButtonsEnabledImpl(enable && checkBoxEnabler.isEnabled());
  }

  /**
   * Setter for whole panel.
   * Controls the enabled state of all sub items; the panel's own
   * enabled state is left unchanged.
   */
  public void setEnabled(boolean enable)
  {
    // The panel's own enabled state is not changed. The radio buttons follow only when the
    // checkbox is also selected.
    checkBoxEnabler.setEnabled(enable);
    setRadioButtonsEnabledImpl(enable && checkBoxEnabler.isSelected());
  }

  /**
   * Finds which of the radio buttons is selected, if any.
   * @return text of currently selected option, or null if none is selected
   */
  public String getSelectedRadioItem()
  {
    // if nothing found, return null
    String selectedItem = null;

    Enumeration<AbstractButton> buttons = buttonGroup.getElements();
    while (buttons.hasMoreElements())
    {
      AbstractButton ab = buttons.nextElement();
      if (ab.isSelected())
      {
        // The label text is returned, so radio buttons with the same label cannot be told apart.
        selectedItem = ab.getText();
        break;
      }
    }

    return selectedItem;
  }

  /**
   * Selects a particular radio button based on the label.
   * Does nothing if the label isn't found or is null.
   * @param item -- label of the radio button to be selected
   */
  public void setSelectedRadioItem(String item)
  {
    Enumeration<AbstractButton> buttons = buttonGroup.getElements();
    while (buttons.hasMoreElements())
    {
      AbstractButton ab = buttons.nextElement();
      // The first button whose label matches is selected, and the group deselects the others. With
      // no match, the current selection is kept.
      if (item != null && item.equals(ab.getText()))
      {
        ab.setSelected(true);
        break;
      }
    }
  }
}
