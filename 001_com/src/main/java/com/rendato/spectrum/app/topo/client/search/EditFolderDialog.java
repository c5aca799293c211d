/*
 * Shows a modal dialog for a folder node's name and privilege. The name field is enabled only for
 * custom nodes, and the privilege box is locked for factory-privilege nodes. On OK nothing is
 * written unless the name is non-empty and the name or privilege differs from what was shown at
 * opening. A non-custom node only has its privilege changed through modifyFactorySearch, while a
 * custom node is renamed in place, the manager is notified, and a save request carrying the
 * original name is sent.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.common.SaveSearchRequest;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog displayed to edit a folder.
 */
public class EditFolderDialog extends DDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  private static final int BORDER = 10;
  private static final int VERTICAL_GAP = 10;
  // -1 fills the remaining space, -2 uses the preferred size
  private static final double[][] SIZES = { { BORDER, -2.0, 5, -1.0, BORDER },
                                            { BORDER, -2.0, BORDER, -2.0,
                                              BORDER, -2.0, BORDER } };

  private JButton okBtn, cancelBtn;
  private JTextField nameField;
  private JComboBox privCB;

  private SearchConfigManager configMgr;
  private SearchTreeNode selectedTreeNode;
  private UserSecurityManager userSec;

  /**
   * Values shown when the dialog opened, compared on OK to detect a change; intialPriv is never
   * null.
   */
  private String intialName, intialPriv;

  public EditFolderDialog(Component parentComponent, SearchTreeNode selectedTreeNode, ApplicationContext appContext) {
    super((parentComponent != null) ? JOptionPane.getFrameForComponent(parentComponent) : null,
          ResourceManager.getString(EditFolderDialog.class, "title", null), true);
    getContentPane().setLayout(new TableLayout(SIZES));
    this.selectedTreeNode = selectedTreeNode;
    // Both lookups share one try, so if the security manager lookup throws, configMgr is also left
    // null.
    try {
      userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                                                                      "global", appContext);
      configMgr = (SearchConfigManager) ContextFactory.getContextObject(SearchConfigManager.generateContextName
                          (appContext.getSubAppName()), "global", appContext);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // Label text comes from SaveSearchDialog's resources, so both dialogs use the same wording.
    JLabel nameLabel = new JLabel(ResourceManager.getString(SaveSearchDialog.class, "nameLabel", null));

    // The node name is passed as a resource key, and the looked-up text, not the raw name, is what
    // OK compares against.
    intialName = ResourceManager.getString(selectedTreeNode.getName(), null);
    nameField = new JTextField(intialName);
    Dimension d = nameField.getPreferredSize();
    // Sets the width to 200 pixels and keeps the field's natural height.
    nameField.setPreferredSize(new Dimension(200, d.height));
    if (!selectedTreeNode.isCustom())
      nameField.setEnabled(false);

    JLabel privLabel = new JLabel(ResourceManager.getString(SaveSearchDialog.class, "privLabel", null));

    // A null privilege becomes an empty string, so the comparison on OK has a non-null value to
    // match.
    intialPriv = selectedTreeNode.getPrivName();
    if (intialPriv == null)
      intialPriv = "";
    privCB = SaveSearchDialog.createPrivComboBox(userSec, intialPriv);
    // The privilege of a factory search cannot be changed here.
    if (selectedTreeNode.isFactoryPriv()) {
      privCB.setEnabled(false);
    }

    JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
    okBtn = new JButton(StandardLabels.OK);
    okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
    okBtn.addActionListener(this);
    cancelBtn = new JButton(StandardLabels.CANCEL);
    cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
    cancelBtn.addActionListener(this);

    btnPanel.add(okBtn);
    btnPanel.add(cancelBtn);

    Container content = getContentPane();
    content.add(nameLabel, "1, 1");
    content.add(nameField, "3, 1");
    content.add(privLabel, "1, 3");
    content.add(privCB, "3, 3");
    // Spans columns 1 to 3 of row 5, so the buttons sit under both the labels and the inputs.
    content.add(btnPanel, "1, 5, 3, 5");
    setResizable(false);
    pack();
    setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okBtn) {
      String name = nameField.getText();
      String privName = (String) privCB.getSelectedItem();

      // Short-circuit: if the name changed from A to B, the privilege is not compared at all.
      if (name.length() > 0 &&
          (!name.equals(intialName) || !privName.equals(intialPriv))) {
        if (!selectedTreeNode.isCustom()) {
            configMgr.modifyFactorySearch(selectedTreeNode, privName);
        } else {
          // Captured before setName overwrites it, since the save request is built with the name
          // the node had before the edit.
          String origName = selectedTreeNode.getName();
          selectedTreeNode.setPrivName(privName);
          selectedTreeNode.setName(name);
          // The manager is notified before the config element is built, and that element reflects
          // the new name and privilege.
          configMgr.nodeChanged(selectedTreeNode);
          SaveSearchRequest req = new SaveSearchRequest(configMgr.makeSearchConfigElem(selectedTreeNode),
                                                        origName, null);
          configMgr.saveSearchChanges(new SaveSearchRequest[] { req });
        }
      }
      // Closes whether or not anything was changed.
      Disposer.dispose(this);
    } else if (e.getSource() == cancelBtn) {
      Disposer.dispose(this);
    }
  }
}
