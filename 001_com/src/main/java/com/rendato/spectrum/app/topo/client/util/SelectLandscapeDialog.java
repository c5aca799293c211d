package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class SelectLandscapeDialog implements a dialog that will allow
 * a user to select a landscape, then choose an OK or CANCEL button.
 * 
 */
public class SelectLandscapeDialog
extends DDialog
implements WindowListener, ActionListener
{ 
	/**
	 * For serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

/** Reference to application context */
  private ApplicationContext applicationContext = null;
  
  /** Description of action to perform when dialog opened */
  private JLabel landscapeLabel;
  
  /** Combo box with landscape choices */
  private SelectLandscapeComboBox landscapeComboBox;
  
  /** Ok button */
  private JButton okButton = null;
  
  /** Cancel button */
  private JButton cancelButton = null;
  
  /** Double click on landscape */
  private MouseAdapter doubleClickAdapter;
  
  /** False if Ok pressed, true otherwise (cancel or close pressed) */
  private boolean cancelAction = true;
  
  /**
   * Creates a SelectLandscapeDialog object.
   * 
   * @param   parent_component   main window as a reference to invoking component.
   * @param   application_context  a reference to the application context.
   */
  public SelectLandscapeDialog(Component parent_component, ApplicationContext application_context)
  {
    // Modal over the frame that contains the parent component. A null parent falls back to the
    // JOptionPane shared root frame.
    super(JOptionPane.getFrameForComponent(parent_component), "", true);
    
    // Set title of window.
    setTitle(ResourceManager.getString(SelectLandscapeDialog.class, "selectLandscapeTitle"));
    
    // Makes the dialog modal.
    setModal(true);
    
    // Lets a close from the window decoration be recorded as a cancel.
    addWindowListener(this);
    
    // Must exist before initialize, which adds it to the combo box. A null listener would be
    // silently ignored, and double-click would do nothing.
    doubleClickAdapter = new MouseAdapter()
    {
      public void mouseClicked(MouseEvent mouse_event)
      {
          if (SwingUtilities.isLeftMouseButton(mouse_event) && (mouse_event.getClickCount() == 2))
          {
            // Going through the button runs actionPerformed, so a double-click sets cancelAction
            // to false and closes exactly as OK does. okButton is created in initialize, before
            // any click can arrive.
            okButton.doClick();
          }
        }
    };
    
    // Builds the content before pack so the size is computed from the real components.
    initialize(application_context);
    
    /* Pack to optimal size */
    pack();
    
    // Centers the dialog on the parent component.
    setLocationRelativeTo(parent_component);
  }
  
  /**
   * Initializes this dialog.
   * 
   * @param   application_context  a reference to the application context.
   */
  private void initialize(ApplicationContext application_context)
  {
    applicationContext = application_context;
    
    JPanel main_panel = new JPanel();
    main_panel.setLayout(new BoxLayout(main_panel, BoxLayout.Y_AXIS));
    main_panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    // Fillers are 10 pixels tall and stretch in width up to Short.MAX_VALUE. The two added below
    // the landscape row give a 20 pixel gap above the buttons.
    Dimension min_size = new Dimension(10, 10);
    Dimension max_size = new Dimension(Short.MAX_VALUE, 10);
    Dimension pref_size = new Dimension(10, 10);
    
    JPanel landscape_panel = new JPanel();
    landscape_panel.setLayout(new BoxLayout(landscape_panel, BoxLayout.X_AXIS));
    
    landscapeLabel = new JLabel("");
    // The one-argument constructor limits choices to connected, primary landscape servers.
    landscapeComboBox = new SelectLandscapeComboBox(applicationContext);
    landscapeComboBox.addMouseListener(doubleClickAdapter);
    
    JPanel button_panel = createButtonPanel();
    button_panel.setAlignmentX(0.5f);
    
    landscape_panel.add(landscapeLabel);
    landscape_panel.add(landscapeComboBox);
    landscape_panel.add(Box.createHorizontalGlue());
    
    main_panel.add(landscape_panel);
    
    main_panel.add(new Box.Filler(min_size, pref_size, max_size));
    main_panel.add(new Box.Filler(min_size, pref_size, max_size));
    
    main_panel.add(button_panel);
    
    setContentPane(main_panel);
  }
  
  /**
   * Closes this dialog.
   * 
   * @return  always true.
   */
  public boolean close()
  {
    // Hides this dialog.
    setVisible(false);
    
    // Free any resources used by the dialog.
    this.dispose();
    
    return true;
  }
  
  /**
   * Closes this dialog.
   * 
   * @return  always true.
   */
  public boolean exit()
  {
    return close();
  }
  
  /**
   * Sets text for landscape JLabel.
   * 
   * @param   label_text Input text to set on JLabel.
   */
  public void setText(String label_text)
  {
    landscapeLabel.setText(label_text);
    // Repack because the label text changes the preferred width of the row.
    pack();
  }
  
  /**
   * Returns landscape count.
   * 
   * @return  int   number of available landscapes.
   */
  public int getLandscapeCount()
  {
    // Counts a fresh query of the service model, not the combo items. Filters set on the combo box
    // are not reflected, so the count can differ from what is shown.
    List available_landscapes = landscapeComboBox.getLandscapeChoices();
    return available_landscapes.size();
  }
  
  /**
   * Obtains the handle of the landscape selected in the combo box.
   * 
   * @return  Long handle of the selected landscape, or -1 if nothing is selected.
   */
  public Long getSelectedLandscapeID()
  {
    return landscapeComboBox.getSelectedLandscapeID();
  }
  
  /**
   * Obtains the name of the landscape selected in the combo box.
   * 
   * @return  String name of the selected landscape, or an empty string if nothing is selected.
   */
  public String getSelectedLandscapeName()
  {
    return landscapeComboBox.getSelectedLandscapeName();
  }
  
  /**
   * Returns boolean indicating whether Ok or Cancel button
   * pressed.
   * 
   * @return  boolean False if Ok pressed, true if CANCEL pressed or window closed.
   */
  public boolean isCancelAction()
  {
    return cancelAction;
  }
  
  /**
   * Creates OK and cancel buttons.
   * 
   * @return  JPanel  Panel with OK and cancel buttons.
   */
  private JPanel createButtonPanel()
  {
    JPanel button_panel = new JPanel();
    button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.X_AXIS));
    
    Dimension min_size = new Dimension(10, 10);
    Dimension max_size = new Dimension(Short.MAX_VALUE, 10);
    Dimension pref_size = new Dimension(10, 10);
    
    button_panel.add(new Box.Filler(min_size, pref_size, max_size));
    
    okButton = new JButton(StandardLabels.OK);
    okButton.addActionListener(this);
    okButton.setAlignmentY(0.5f);
    okButton.setDefaultCapable(true);
    // Makes Enter in the dialog press OK.
    getRootPane().setDefaultButton(okButton);
    
    cancelButton = new JButton(StandardLabels.CANCEL);
    cancelButton.addActionListener(this);
    cancelButton.setAlignmentY(0.5f);
    
    button_panel.add(Box.createGlue());
    button_panel.add(okButton);
    button_panel.add(Box.createRigidArea(pref_size));
    button_panel.add(cancelButton);
    
    return button_panel;
  }
  
  // The following functions implement WindowListener interface methods.
  /**
   * Invoked when the Window is set to be the active Window.
   * 
   * @param   window_event  A window event object describing the window event.
   */
  public void windowActivated(WindowEvent window_event)
  {  
  }
  
  /**
   * Invoked the first time a window is made visible.
   * 
   * @param   window_event  A window event object describing the window event.
   */
  public void windowOpened(WindowEvent window_event)
  {    
  }
  
  /**
   * Invoked when the user attempts to close the window
   * from the window's system menu.
   * 
   * @param   window_event  A window event object describing the window event.
   */
  public void windowClosing(WindowEvent window_event)
  {
    // A close from the window decoration counts as cancel.
    cancelAction = true;
  }
  
  /**
   * Invoked when a Window is no longer the active Window.
   * 
   * @param   window_event  A window event object describing the window event.
   */
  public void windowDeactivated(WindowEvent window_event)
  {    
  }
  
  /**
   * Invoked when a window has been closed.
   * 
   * @param   window_event  A window event object describing the window event.
   */
  public void windowClosed(WindowEvent window_event)
  {
  }
  
  /**
   * Invoked when the window is changed from a normal
   * to a minimized state.
   * 
   * @param   window_event  A window event object that describes the window event.
   */
  public void windowIconified(WindowEvent window_event)
  {  
  }
  
  /**
   * Invoked when a window is no longer minimized.
   * 
   * @param   window_event  A window event object that describes the window event.
   */
  public void windowDeiconified(WindowEvent window_event)
  {
  }
  
  // The following functions implement ActionListener interface.  
  /**
   * Invoked when an action occurs.
   * 
   * @param   action_event  An action event object describing an action event.
   */
  public void actionPerformed(ActionEvent action_event)
  {
    // Sources are matched by identity against the two buttons. Any other source is ignored.
    if (action_event.getSource() == okButton)
    {
      cancelAction = false;
      close();
    }
    else if (action_event.getSource() == cancelButton)
    {
      cancelAction = true;
      close();
    }
  }
  
  /**
   * Free any resources used by dialog.
   */
  public void dispose()
  {
    // Runs from close() and may run again later. Removing a listener that is already gone, or a
    // null one, has no effect, so repeat calls are harmless.
    super.dispose();
    
    if (landscapeComboBox != null)
    {
      landscapeComboBox.removeMouseListener(doubleClickAdapter);
    }
    
    doubleClickAdapter = null;
    
    if (okButton != null)
    {
      okButton.removeActionListener(this);
    }
    
    if (cancelButton != null)
    {
      cancelButton.removeActionListener(this);
    }
  }  
}
