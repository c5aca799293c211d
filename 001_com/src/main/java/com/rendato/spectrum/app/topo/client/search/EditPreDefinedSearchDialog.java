/*
 * Shows a modal dialog that lets the user change only the privilege of a predefined search, with
 * an explanatory message above the choice. On OK the new privilege goes to modifyFactorySearch
 * only when it differs from the one shown at opening. The extra button opens DefineNewSearchDialog
 * so the user can build a new search instead, and this dialog is disposed once that modal dialog
 * closes.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog displayed to edit a predefined search.
 */
public class EditPreDefinedSearchDialog extends DDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  private static final int BORDER = 10;
  // -1 fills the remaining space, -2 uses the preferred size
  private static final double[][] SIZES = { { BORDER, -2.0, 5, -1.0, BORDER },
                                            { BORDER, -1.0, BORDER, -2.0,
                                              BORDER, -2.0, BORDER } };

  private JButton okBtn, cancelBtn, newBtn;
  private JComboBox privCB;

  private SearchConfigManager configMgr;
  private SearchTreeNode selectedTreeNode;
  private UserSecurityManager userSec;
  /**
   * Privilege shown when the dialog opened; never null, so the comparison on OK is direct.
   */
  private String intialPriv;
  private ApplicationContext appContext;
  private AbstractSearchTreeTabPanel tabPanel;

  public EditPreDefinedSearchDialog(Component parentComponent, SearchTreeNode selectedTreeNode,
                                    AbstractSearchTreeTabPanel tabPanel, ApplicationContext appContext) {
    super((parentComponent != null) ? JOptionPane.getFrameForComponent(parentComponent) : null,
          ResourceManager.getString(EditSearchDialog.class, "title"), true);
    getContentPane().setLayout(new TableLayout(SIZES));
    this.selectedTreeNode = selectedTreeNode;
    this.appContext = appContext;
    this.tabPanel = tabPanel;
    // Both lookups share one try, so if the first throws, configMgr is also left null.
    try {
      userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                                                                      "global", appContext);
      configMgr = (SearchConfigManager) ContextFactory.getContextObject(SearchConfigManager.generateContextName
                          (appContext.getSubAppName()), "global", appContext);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    JHTMLLabel msgLabel = new JHTMLLabel(ResourceManager.getString(EditPreDefinedSearchDialog.class, "msg"));

    JLabel privLabel = new JLabel(ResourceManager.getString(SaveSearchDialog.class, "privLabel"));

    intialPriv = selectedTreeNode.getPrivName();
    if (intialPriv == null)
      intialPriv = "";
    privCB = SaveSearchDialog.createPrivComboBox(userSec, intialPriv);
    // Message width is the label width plus the 5-pixel gap column plus the box width, raised to
    // ComponentUtils.getWidth(0.25) when smaller; for example 60 + 5 + 120 = 185 becomes 300 when
    // the minimum is 300.
    int msgWidth = privLabel.getPreferredSize().width + 5 + privCB.getPreferredSize().width;
    int minWidth = ComponentUtils.getWidth(0.25);
    if (msgWidth < minWidth)
      msgWidth = minWidth;
    msgLabel.setPreferredSize(msgWidth);

    JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
    okBtn = new JButton(StandardLabels.OK);
    okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
    okBtn.addActionListener(this);
    cancelBtn = new JButton(StandardLabels.CANCEL);
    cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
    cancelBtn.addActionListener(this);
    // Label and tooltip come from DefineNewSearchAction's resources.
    newBtn = new JButton(ResourceManager.getString(DefineNewSearchAction.class, "btnName")+"...");
    newBtn.addActionListener(this);
    newBtn.setToolTipText(ResourceManager.getString(DefineNewSearchAction.class, "tooltip"));

    btnPanel.add(okBtn);
    btnPanel.add(cancelBtn);
    btnPanel.add(newBtn);

    Container content = getContentPane();
    // The message spans both columns in row 1, the only row that takes extra height.
    content.add(msgLabel, "1, 1, 3, 1");
    content.add(privLabel, "1, 3");
    content.add(privCB, "3, 3");
    content.add(btnPanel, "1, 5, 3, 5");
    setResizable(false);
    pack();
    setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okBtn) {
      String privName = (String) privCB.getSelectedItem();

      // Choosing the same privilege again leaves the search untouched.
      if (!privName.equals(intialPriv)) {
        configMgr.modifyFactorySearch(selectedTreeNode, privName);
      }
      Disposer.dispose(this);
    } else if (e.getSource() == cancelBtn) {
      Disposer.dispose(this);
    } else if (e.getSource() == newBtn) {
      // The new dialog takes its template from the tab panel's selected node, not from
      // selectedTreeNode; since it is modal, this dialog is disposed only after it closes.
      DefineNewSearchDialog d = new DefineNewSearchDialog(this, tabPanel, appContext);
      d.setVisible(true);
      Disposer.dispose(this);
    }
  }
}
