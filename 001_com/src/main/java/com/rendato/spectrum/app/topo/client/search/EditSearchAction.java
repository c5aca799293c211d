/*
 * Opens the edit dialog that matches the node selected in the search tree. Folders go to
 * EditFolderDialog, custom searches to EditSearchDialog, and factory-privilege searches to a
 * confirmation and then DefineNewSearchDialog. Other predefined searches go to
 * EditPreDefinedSearchDialog. The action starts disabled when nothing is selected at construction.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditSearchAction extends AbstractAction {
  private static final long serialVersionUID = 1L;
  private AbstractSearchTreeTabPanel tabPanel;
  /**
   * Command string stored under the action's ACTION_COMMAND_KEY.
   */
  public static String ACTION_COMMAND = "editsearch";

  public EditSearchAction(AbstractSearchTreeTabPanel panel) {
    tabPanel = panel;

    String toolTipText = ResourceManager.getString(EditSearchAction.class, "tooltip");

    putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
    putValue(AbstractAction.SMALL_ICON, SearchTreeToolBar.SEARCH_EDIT_ICON);
    putValue("RolloverIcon", SearchTreeToolBar.SEARCH_EDIT_ROLLOVER_ICON);
    putValue("DisabledIcon", SearchTreeToolBar.SEARCH_EDIT_DISABLED_ICON);
    putValue(AbstractAction.LONG_DESCRIPTION, toolTipText);
    putValue(AbstractAction.NAME, StandardLabels.EDIT+"...");
    // Checked only once, here; this class never enables the action again.
    SearchTreeNode selectedNode = tabPanel.getSelectedNode();
    if (selectedNode == null) {
      setEnabled(false);
    }
  }

  public void actionPerformed(ActionEvent e) {
    ClientApplicationContext appContext =
      (ClientApplicationContext) tabPanel.getContext().getApplicationContext();
    // Relies on a node being selected; a null selection would throw at getAllowsChildren.
    SearchTreeNode selectedNode = tabPanel.getSelectedNode();
    if (selectedNode.getAllowsChildren()) {
      EditFolderDialog d = new EditFolderDialog(tabPanel, selectedNode, appContext);
      d.setVisible(true);
    } else {
      if (selectedNode.isCustom()) {
        EditSearchDialog d = new EditSearchDialog(tabPanel, tabPanel, appContext);
        d.setVisible(true);
      } else if (selectedNode.isFactoryPriv()) {
        // A factory-privilege search is not edited in place; the user must confirm before a new
        // search dialog is opened in its place.
        if (WindowUtils.showConfirmDialog(tabPanel, ResourceManager.getString(EditSearchAction.class, "prompt"),
                                          StandardLabels.CONFIRM)) {
          DefineNewSearchDialog d = new DefineNewSearchDialog(tabPanel, tabPanel, appContext);
          d.setVisible(true);
        }
      } else {
        EditPreDefinedSearchDialog d = new EditPreDefinedSearchDialog(tabPanel, selectedNode, tabPanel, appContext);
        d.setVisible(true);
      }
    }
  }
}
