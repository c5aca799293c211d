/*
 * Opens a PreferenceDialog for a single entry picked in the users tree. setContext resets its
 * three fields and records which case the selection is: the tree root (all users), a node with
 * type handle 402653184 (its model handle and name), or a node with type handle 335544320 (name
 * only). actionPerformed then picks the PreferenceDialog constructor that matches those fields.
 * Any other node, or a selection that is not exactly one object, leaves the action disabled.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.client.preferences.PreferenceDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

public class EditPrefsAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  private ApplicationContext appContext;
  private UsersTreeModel usersTreeModel;
  private String userName;
  private CsModelHandle groupMH;
  private boolean allUsers = false;

  /**
   * Constructor
   */
  public EditPrefsAction(ApplicationContext appContext)
  {
    this.appContext = appContext;

    String toolTipText = ResourceManager.getString(EditPrefsAction.class, "tooltip", null);
    String name = ResourceManager.getString(EditPrefsAction.class, "name", null);

    putValue(LONG_DESCRIPTION,     toolTipText);
    putValue(NAME,                 name);

    try
    {
      String scope = "global";

      usersTreeModel = (UsersTreeModel)ContextFactory.constructContextObject("com.rendato.admin.UsersTreeModel", scope, appContext);
    }
    catch (Throwable e)
    {
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    Component comp = (Component)e.getSource();
    Component parentComp = WindowUtils.windowForComponent(comp);

    PreferenceDialog d = null;

    // A non-null groupMH selects the four-argument dialog, which also gets the name. Otherwise
    // userName wins over allUsers, and the plain dialog is used only when setContext recorded
    // nothing.
    if (groupMH == null)
    {
      if (userName != null)
        d = new PreferenceDialog(parentComp, appContext, userName);
      else if (allUsers)
        d = new PreferenceDialog(parentComp, appContext, allUsers);
      else
        d = new PreferenceDialog(parentComp, appContext);
    }
    else
      d = new PreferenceDialog(parentComp, appContext, userName, groupMH);

    d.setVisible(true);
  }

  /**
   * setContext
   *
   * @param newUserObjList The context for this command.
   */
  public void setContext(List newUserObjList)
  {
    userName = null;
    groupMH = null;
    allUsers = false;
    boolean enable = false;

    // newUserObjList must not be null, since size() is called on it directly; selections of zero
    // or several objects fall through disabled.
    if (newUserObjList.size() == 1)
    {
      Object o = newUserObjList.get(0);

      TreePath tp[] = usersTreeModel.getTreePaths(o);
      if ((tp != null) && (tp.length > 0))
      {
        AttributeTreeNode atn = (AttributeTreeNode)tp[0].getLastPathComponent();
        Integer mtype = (Integer)atn.getValueByAttrID(AttributeID.MTYPE_HANDLE);
        // Checked before the type handle, so the root always means all users whatever its type
        // attribute holds.
        if (atn == usersTreeModel.getRoot())
        {
          allUsers = true;
          enable = true;
        }
        else if (mtype != null && mtype.intValue() == 402653184)
        {
          // The selected object itself is cast to CsModelHandle, so in this case selections must
          // be model handles or the cast throws.
          groupMH = (CsModelHandle)o;
          userName = (String)atn.getValueByAttrID(AttributeID.MODEL_NAME);

          enable = true;
        }
        else if (mtype != null && mtype.intValue() == 335544320)
        {
          userName = (String)atn.getValueByAttrID(AttributeID.MODEL_NAME);

          enable = true;
        }
      }
    }

    setEnabled(enable);
  }
}
