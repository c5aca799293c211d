/*
 * Modal dialog that edits the integer value of one record's OperativeThreshold. The constructor
 * copies the current value, builds the title, content and button panels, and then shows itself,
 * which blocks until the dialog closes. OK runs the field's verifier and writes a different value
 * into the threshold, marking both the threshold and the record as changed; cancel or the window's
 * close box leaves them untouched. Every button press and window close goes through cleanClose,
 * which always asks the parent dialog to refresh that record's rule text and reselect its table
 * rows, whether or not the dialog closes.
 */
package com.ca.sam.client.service.policy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.IntegerContainedInRangeInputVerifier;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * dialog which allows an operative threshold to be set.
 */
public class OperativeThresholdDialog extends DDialog implements ActionListener
{
  private static final long serialVersionUID = 1L;  // squelch warnings
  private JButton cancelButton;
  private JButton createOKButton;
  private final JLabel statusLabel = new JLabel();
  private final int threshVal;

  private JTextField threshField;
  private final DefaultPolicyDialog parent; 
  private final DefaultPolicyModel.RelPropRecord rpr; 
  public OperativeThresholdDialog(DefaultPolicyDialog p_parent, DefaultPolicyModel.RelPropRecord p_rpr)
  {
    super(JOptionPane.getFrameForComponent(p_parent), "", true);

    // The cast requires that the record already holds an OperativeThreshold, so this dialog only
    // fits records whose propagation type is OPERATIVE; any other threshold throws
    // ClassCastException here.
    threshVal = ((DefaultPolicyModel.OperativeThreshold)p_rpr.thresh).getThresholdValue();
    rpr = p_rpr;    
    parent = p_parent;
    // Closing from the window frame is treated like cancel: the parent table is refreshed and the
    // dialog closes without reading the field.
    addWindowListener(new WindowAdapter()
    {
        @Override
        public void windowClosing(WindowEvent event)
        {
            OperativeThresholdDialog dlg = (OperativeThresholdDialog)event.getSource();
            dlg.cleanClose(true);
        }
    });
    
    init();

    pack();

        setSize(getPreferredSize());
    setLocationRelativeTo(p_parent);

    // Focus and selection are set before setVisible(true), because the dialog is modal (the true
    // passed to super), so setVisible does not return until the dialog is hidden.
    threshField.requestFocusInWindow();
    threshField.selectAll();
    setVisible(true);
  }
  
  /**
   * Builds the title, content and button panels of the dialog.
   */
  private void init() 
  {
        setTitle(ResourceManager.getString(getClass(), "Title"));
        
        JPanel titlePanel = createTitlePanel();
        JPanel contentPanel = createContentPanel();
        JPanel buttonPanel = createButtonPanel();
        
        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
  }
  
  
  /**
   * Creates the panel for the title text.
   * 
   * @return The title panel.
   */
  private JPanel createTitlePanel()
  {
    JLabel dummyLabel = new JLabel();
    JTextArea descTextArea = new JTextArea(ResourceManager.getString(getClass(), "DescText"));
    descTextArea.setEditable(false);
    descTextArea.setLineWrap(true);
    descTextArea.setRows(2);
    descTextArea.setFont(dummyLabel.getFont());
    descTextArea.setForeground(dummyLabel.getForeground());
    descTextArea.setBackground(dummyLabel.getBackground());
    descTextArea.setWrapStyleWord(true);
    descTextArea.setBorder(new EmptyBorder(0, 4, 0, 0));

    JPanel retPanel = new JPanel(new BorderLayout());
    retPanel.add(descTextArea);
    retPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    return retPanel;
  }
  
  /**
   * Creates the content panel for this dialog.
   * 
   * @return The content panel with the threshold field.
   */
  private JPanel createContentPanel()
  {
    JPanel retPanel = new JPanel();
    JLabel label1 = new JLabel(ResourceManager.getString(getClass(), "lbl1"));
    // The initial text has a leading space, so a value of 5 shows as " 5"; processOKButton trims
    // the text before parsing it.
    threshField = new JTextField(" "+ threshVal);
    // The verifier is built with bounds 1 and 40, and processOKButton runs it again, so the
    // threshold is only written after the field passes this check.
    ThresholdValueVerifier tvv = new ThresholdValueVerifier(1, 40);
    threshField.setInputVerifier(tvv);
    retPanel.add(label1); 
    retPanel.add(threshField);
    return retPanel;
  }

  private class ThresholdValueVerifier extends IntegerContainedInRangeInputVerifier
  {
      public ThresholdValueVerifier(int lowerBound, int upperBound)
      {
          super(lowerBound, upperBound);
      }
      
      /**
       * Returning the verify result keeps focus in the field while the entry fails; the cancel
       * button opts out of verification on focus, so the user can still cancel.
       */
      @Override
      public boolean shouldYieldFocus(JComponent input)
      {
          return verify(input);
      }
  }

  /**
   * Creates the panel holding the action buttons and a status label.
   * 
   * @return The button panel.
   */
  private JPanel createButtonPanel()
  {
    JPanel bottomPanel = new JPanel(new BorderLayout());
    createOKButton = new JButton(StandardLabels.OK);
    createOKButton.addActionListener(this);
    createOKButton.setMnemonic(StandardLabels.OK_HOTKEY);
    createOKButton.setToolTipText( ResourceManager.getString(DefaultPolicyDialog.class.getCanonicalName()+".OKTT"));

    cancelButton = new JButton(StandardLabels.CANCEL);
    cancelButton.addActionListener(this);
    cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
    cancelButton.setToolTipText( ResourceManager.getString(DefaultPolicyDialog.class.getCanonicalName()+".CancelTT"));

    // focusing the cancel button does not trigger input verification
    cancelButton.setVerifyInputWhenFocusTarget(false);

    Box buttonBox = new Box(BoxLayout.X_AXIS);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(createOKButton);
    buttonBox.add(Box.createHorizontalStrut(20));
    buttonBox.add(cancelButton);

    bottomPanel.add(statusLabel, BorderLayout.CENTER);
    bottomPanel.add(buttonBox, BorderLayout.EAST);
    // Border padding comes from the look-and-feel key when it is defined, otherwise from the fixed
    // 5, 5, 5, 10 insets.
    Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
    if(insets != null)
    {
      bottomPanel.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }
    else
      bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
    return bottomPanel;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    Object eventSource = e.getSource();
    boolean bClose = false;
    // Buttons are re-enabled only when processOKButton rejects the entry and returns false; every
    // other button press closes the dialog.
    buttonsEnabled(false);
    
    if (eventSource == cancelButton) {
      bClose =  true;
    } else if (eventSource == createOKButton) {
      bClose  = processOKButton();
    } 
    cleanClose(bClose);
  }
  /**
   * Runs even when bClose is false, so a rejected OK still refreshes the parent's row for this
   * record.
   */
  private void cleanClose( boolean bClose )
  {
    parent.updateTablePropRule(rpr);
    parent.tablePanel.getTable().selectAll();
    if(bClose) closeDialog();
  }
  
  /**
   * Enables/disables all buttons in this panel.
   * 
   * @param bEnable True to enable the buttons.
   */
  private void buttonsEnabled(boolean bEnable)
  {
    createOKButton.setEnabled(bEnable);
    cancelButton.setEnabled(bEnable);
  }
  private boolean processOKButton()
  {
    // On a failed check the buttons, disabled by actionPerformed, are turned back on and false
    // keeps the dialog open.
    if (!threshField.getInputVerifier().verify(threshField))
    {
      buttonsEnabled(true);
      return false;
    }
    String inputText = threshField.getText().trim();
    Integer newVal = Integer.valueOf(inputText);
    DefaultPolicyModel.OperativeThreshold thresh = (DefaultPolicyModel.OperativeThreshold) rpr.getThreshold(); 
    // The Integer is unboxed, so this compares numbers: with a stored 5, entering " 5" parses to 5
    // and nothing is marked changed, while entering 12 sets both changed flags and stores 12.
    if(thresh.getThresholdValue() != newVal) 
    {
      rpr.setChanged(true);
      thresh.setChanged(true);
      thresh.setThresholdValue(newVal);
    }
    return true;
  }
}
