/*
 * Toolbar action that opens a DefineNewSearchDialog over the main window for the owning search
 * panel, seeded from that panel. It starts disabled, and the panel's selection handler enables it
 * when exactly one saved search leaf is selected.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CopySearchAction extends AbstractAction{

  private static final long serialVersionUID = 1L;

  /**
   * Also used by the panel as the key when it toggles this action on the toolbar.
   */
  public static String ACTION_COMMAND = "copysearch";

  private AbstractSearchTreeTabPanel tabPanel;

  public CopySearchAction(AbstractSearchTreeTabPanel panel) {
    tabPanel = panel;
    String toolTipText = ResourceManager.getString(CopySearchAction.class, "tooltip");
    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND);
    putValue(SMALL_ICON, SearchTreeToolBar.SEARCH_COPY_ICON);
    putValue("RolloverIcon", SearchTreeToolBar.SEARCH_COPY_ROLLOVER_ICON);
    putValue("DisabledIcon", SearchTreeToolBar.SEARCH_COPY_DISABLED_ICON);

    // LONG_DESCRIPTION will be used as the button's tooltip
    putValue(LONG_DESCRIPTION, toolTipText);

    // The label gets a trailing ellipsis because the action opens a dialog.
    putValue(NAME, ResourceManager.getString(CopySearchAction.class, "btnName") + "...");
    setEnabled(false);
  }

  public void actionPerformed(ActionEvent e) {
    // Assumes the panel's context holds a ClientApplicationContext; any other type fails the cast.
    ClientApplicationContext appContext = (ClientApplicationContext) tabPanel.getContext()
        .getApplicationContext();

    Component parent = ViewRegistry.getMainWindow();
    DefineNewSearchDialog d = new DefineNewSearchDialog(parent, tabPanel, appContext, true);
    d.setVisible(true);
  }
}
