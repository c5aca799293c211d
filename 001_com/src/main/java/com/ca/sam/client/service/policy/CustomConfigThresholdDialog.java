/*
 * Shows a dialog for editing the custom threshold of one relationship-property record owned by a
 * DefaultPolicyDialog, and writes the result back to that parent. The constructor builds three
 * stacked panels (description, CustomConfigThresholdPanel, buttons), sizes the window, centres it
 * on the parent and shows it, so callers only need to create it. OK and Cancel share one listener.
 * OK marks the record and its threshold changed when the panel reports an update, and asks for
 * confirmation when the panel has warnings. Either button then pushes the panel's values into the
 * parent's table before the dialog closes or its buttons come back on.
 */
package com.ca.sam.client.service.policy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.CustomConfigThresholdPanel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class CustomConfigThresholdDialog extends DDialog implements ActionListener
{
   private static final long serialVersionUID = 1L;
   private JButton cancelButton;
   private JButton createOKButton;
   private final JLabel statusLabel = new JLabel();
   CustomConfigThresholdPanel contentPanel;
   private DefaultPolicyDialog parent;
   private DefaultPolicyModel.RelPropRecord rpr;

   
   public CustomConfigThresholdDialog(DefaultPolicyDialog p_parent,DefaultPolicyModel.RelPropRecord p_rpr)
   {
      // The title is left empty here and set from resources in init; the owner frame is the one
      // that holds the parent dialog.
      super(JOptionPane.getFrameForComponent(p_parent),"",true);
      rpr = p_rpr;
      parent = p_parent;
      
      // init must run before pack so that the packed size covers all three panels, which setSize
      // then fixes as the window size.
      this.init();
      this.pack();
      this.setSize(this.getPreferredSize());
      this.setLocationRelativeTo(parent);
      setVisible(true);
   }
   
   private void init()
   {
      setTitle(ResourceManager.getString(this.getClass(),"Title"));

      JPanel titlePanel = createTitlePanel();
      // Kept in a field because actionPerformed, processOKButton and cleanClose all use this same
      // panel instance.
      contentPanel = createContentPanel();
      JPanel buttonPanel = createButtonPanel();

      this.setLayout(new BorderLayout());
      this.add(titlePanel, BorderLayout.NORTH);
      this.add(contentPanel, BorderLayout.CENTER);
      this.add(buttonPanel, BorderLayout.SOUTH);      
   }

   private JPanel createTitlePanel()
   {
      JLabel dummyLabel = new JLabel();

      //
      // text area instead of a label so we get word wrap
      //
      JTextArea descTextArea = new JTextArea(ResourceManager.getString(this.getClass(), "DescText"));
      descTextArea.setEditable(false);
      descTextArea.setLineWrap(true);
      // The read-only text area copies a plain label's font and colours, so the wrapped
      // description looks like a label.
      descTextArea.setFont(dummyLabel.getFont());
      descTextArea.setForeground(dummyLabel.getForeground());
      descTextArea.setBackground(dummyLabel.getBackground());
      descTextArea.setWrapStyleWord(true);
      descTextArea.setBorder(new EmptyBorder(0, 0, 0, 0));

      JPanel retPanel = new JPanel(new BorderLayout());
      retPanel.add(descTextArea);
      retPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      return retPanel;
   }

   private CustomConfigThresholdPanel createContentPanel()
   {

      TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
      // The relationship's display name comes from the type repository's i18n key for rpr.relType
      // and is handed to the panel for display.
      String relName = ResourceManager.getString(typeRepo.getRelationshipType(rpr.relType).getI18nKeySSA());
      
      // The panel works on the same record object as the parent, seeded with the policy model's
      // default custom threshold, so its edits land directly in rpr.
      return new CustomConfigThresholdPanel(parent.getPolicyTypes(), rpr, parent.policyModel.getDefaultCustomThreshold(), this, relName, false, true);
   }
   
   private JPanel createButtonPanel()
   {
      JPanel bottomPanel = new JPanel(new BorderLayout());

      createOKButton = new JButton(StandardLabels.OK);
      createOKButton.addActionListener(this);
      createOKButton.setMnemonic(StandardLabels.OK_HOTKEY);
      createOKButton.setToolTipText(ResourceManager.getString(DefaultPolicyDialog.class.getCanonicalName() + ".OKTT"));

      cancelButton = new JButton(StandardLabels.CANCEL);
      cancelButton.addActionListener(this);
      cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
      cancelButton.setToolTipText(ResourceManager.getString(DefaultPolicyDialog.class.getCanonicalName()+".CancelTT"));
      
      Box buttonBox = new Box(BoxLayout.X_AXIS);
      buttonBox.add(Box.createHorizontalGlue());
      buttonBox.add(createOKButton);
      buttonBox.add(Box.createHorizontalStrut(5));
      buttonBox.add(cancelButton);

      bottomPanel.add(statusLabel, BorderLayout.CENTER);
      bottomPanel.add(buttonBox, BorderLayout.EAST);

      // Uses the look-and-feel divider insets when they are defined, otherwise a fixed 5, 5, 5, 10
      // margin.
      Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
      if (insets != null)
      {
         bottomPanel.setBorder(BorderFactory.createEmptyBorder(insets.top,
                                                               insets.left,
                                                               insets.bottom,
                                                               insets.right));
      }
      else
      {
         bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
      }
      return bottomPanel;
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      Object eventSource = e.getSource();
      boolean bClose  = false;

      // Both buttons stay disabled while the click is handled, so a second click cannot start
      // processing again; they are turned back on only if the dialog stays open.
      buttonsEnabled(false);

      if (eventSource == cancelButton)
      {
         bClose = true;
      }
      else if (eventSource == createOKButton)
      {
         bClose = processOKButton();
      }
      
      // Push the unsaved changes in the panel values to their cells in the table
      parent.updateTablePropRule(rpr);
      
      if (bClose)
      {
         cleanClose();
      }
      else
      {
         buttonsEnabled(true);
      }
   }
   
   
   private void cleanClose() 
   {
      // The panel is cleared before the window is closed.
      contentPanel.clear();
      closeDialog();
   }



   private void buttonsEnabled(boolean bEnable)
   {
      createOKButton.setEnabled(bEnable);
      cancelButton.setEnabled(bEnable);
   }
   
   private boolean processOKButton()
   {
      // View the threshold created/updated in the panel
      if (contentPanel.checkUpdate(true))
      {
         // Mark the associated relnProp record as being changed
         rpr.setChanged(true);
         // Both flags are set, so the record and its threshold each count as changed.
         rpr.getThreshold().setChanged(true);
      }
      
      // pop up redundant warning if necessary
      
      if (contentPanel.hasWarnings())
      {
         int iResponse = WindowUtils.showConfirmDialog(this, ResourceManager.getString(this.getClass(), "redundant"),
               ResourceManager.getString(this.getClass(),"Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
         // JOptionPane uses 0 for OK, so any other answer, such as Cancel or closing the prompt,
         // returns false and keeps the dialog open for more edits.
         if (0 != iResponse)
            return false;
      }

      return true;
   }


}
