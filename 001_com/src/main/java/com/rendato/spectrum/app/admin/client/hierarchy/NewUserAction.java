/*
 * Toolbar and menu action that passes user creation to the UsersTabPanel it was built with. Its
 * icons are loaded once per class into static fields, and its labels come from the resource
 * bundle.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class NewUserAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private static Icon NEW_USER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/cell_user_enabled.png");
  private static Icon NEW_USER_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/cell_user_disabled.png");
  private static Icon NEW_USER_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/cell_user_green.png");

  public static String ACTION_COMMAND = "newuser";

  /**
   * actionPerformed calls newUser on this panel, so it must be the panel that owns the users tab.
   */
  private UsersTabPanel tabPanel = null;

  public NewUserAction(UsersTabPanel panel)
  {
    tabPanel = panel;
    String toolTipText = ResourceManager.getString(NewUserAction.class, "tooltip", null);

    // Nothing in this class turns the action on, so the owner must call setEnabled(true) before it
    // can fire.
    setEnabled(false); // disabled by default

    putValue(ACTION_COMMAND_KEY,   ACTION_COMMAND);
    putValue(SMALL_ICON,           NEW_USER_ICON);
    putValue("RolloverIcon",       NEW_USER_ROLLOVER_ICON);
    putValue("DisabledIcon",       NEW_USER_DISABLED_ICON);
    putValue(LONG_DESCRIPTION,     toolTipText);
    putValue(NAME,                 ResourceManager.getString(NewUserAction.class, "btnName", null));
  }

  public void actionPerformed(ActionEvent e)
  {
    tabPanel.newUser();
  }
}
