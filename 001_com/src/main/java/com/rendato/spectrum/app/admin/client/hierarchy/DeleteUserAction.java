/*
 * Deletes the users and groups picked in the shared users tree through the global security
 * manager. setContext must run first with the current selection. It sorts each selected object, by
 * its first tree path, into a user-name list or a group-name list, skips entries that may not be
 * removed, and enables the action only when a list has names. actionPerformed asks for
 * confirmation and copies both lists. It then runs the deletion on a pool thread while a progress
 * dialog is shown, and the worker stops the dialog and lists any error strings it collected.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class DeleteUserAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  public static String ACTION_COMMAND = "deleteuser";
  private UsersTreeModel usersTreeModel;
  private UserSecurityManager userSec;
  private ApplicationContext appContext;
  /**
   * Refilled by every setContext call; actionPerformed copies both lists before queuing the
   * worker, so a selection change during deletion cannot alter what is deleted.
   */
  private List<String> userNamesToDelete = new ArrayList<String>();
  private List<String> groupNamesToDelete = new ArrayList<String>();
  private ClientGlobalSecurityManager gSecMan;

  public DeleteUserAction(ApplicationContext appContext)
  {
    this.appContext = appContext;

    String toolTipText = ResourceManager.getString(DeleteUserAction.class, "tooltip", null);

    setEnabled(false); // disabled by default

    putValue(ACTION_COMMAND_KEY,   ACTION_COMMAND);
    putValue(SMALL_ICON,           StandardLabels.DELETE_ICON);
    putValue("RolloverIcon",       StandardLabels.DELETE_ROLLOVER_ICON);
    putValue("DisabledIcon",       StandardLabels.DELETE_DISABLED_ICON);
    putValue(LONG_DESCRIPTION,     toolTipText);
    putValue(NAME,                 StandardLabels.DELETE);
    putValue(ACCELERATOR_KEY,      KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

    try
    {
      String scope = "global";

      // All three lookups use the "global" scope; any failure here is swallowed and leaves the
      // field null.
      usersTreeModel = (UsersTreeModel)ContextFactory.constructContextObject("com.rendato.admin.UsersTreeModel", scope, appContext);
      userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager", scope, appContext);
      gSecMan = (ClientGlobalSecurityManager)ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", scope, appContext);
    }
    catch (Throwable e)
    {

    }
  }

  public void actionPerformed(final ActionEvent e)
  {
    // Returns quietly, with no dialog, when the last setContext found nothing deletable.
    if (userNamesToDelete.size() == 0 && groupNamesToDelete.size() == 0)
      return;

    Component comp = (Component)e.getSource();
    final Component parentComp = WindowUtils.windowForComponent(comp);

    // all names for the confirm-delete dialog
    List all = new ArrayList(userNamesToDelete);
    all.addAll(groupNamesToDelete);

    // A declined confirmation ends the action with nothing deleted and no progress dialog.
    if (!ActionUtils.confirmDelete(parentComp, all))
      return;

    final ProgressDialog pd = new ProgressDialog(parentComp, ResourceManager.getString(DeleteUserAction.class, "delete"));

    final List<String> userNames = new ArrayList<String>(userNamesToDelete);
    final List<String> groupNames = new ArrayList<String>(groupNamesToDelete);

    // delete the users and groups from a thread
    ThreadPool.addToGlobalQueue(new ThreadTask() {
        public void performTask()
        {
          List<String> totalErrorList = new ArrayList<String>();

          try
          {
            // Groups are deleted before users, and the error strings from both calls are merged.
            // If deleteGroups throws, removeUsers is skipped and the throwable's text becomes one
            // more error line.
            if (groupNames.size() > 0)
              totalErrorList.addAll(gSecMan.deleteGroups(groupNames));

            if (userNames.size() > 0)
              totalErrorList.addAll(gSecMan.removeUsers(userNames));
          }
          catch (Throwable t)
          {
            totalErrorList.add(t.toString());
          }

          // Reached whether or not a call threw, because the catch swallows everything, so the
          // progress dialog is always stopped before any error list appears.
          pd.stop();

          if (totalErrorList.size() > 0)
          {
            ActionUtils.showMessageListDialog(totalErrorList.toArray(), StandardLabels.DELETE, "", JOptionPane.ERROR_MESSAGE, parentComp);
          }
        }

        public String getName()
        {
          return "DeleteUserAction";
        }
      });

    pd.show();   // Hide it by using pd.stop from our thread when we're done.
  }

  public void setContext(List newUserObjList)
  {
    // Cleared up front so a null or empty selection leaves both lists empty and the action
    // disabled.
    userNamesToDelete.clear();
    groupNamesToDelete.clear();

    for (int i=0; (newUserObjList != null) && (i < newUserObjList.size()); i++)
    {
      Object o = newUserObjList.get(i);

      // Only the first tree path is used; objects with no path in the model are skipped.
      TreePath tp[] = usersTreeModel.getTreePaths(o);
      if ((tp != null) && (tp.length > 0))
      {
        AttributeTreeNode atn = (AttributeTreeNode)tp[0].getLastPathComponent();
        Integer mtype = (Integer)atn.getValueByAttrID(AttributeID.MTYPE_HANDLE);

        // Nodes without a type handle are ignored entirely.
        if (mtype != null)
        {
          String userName = appContext.getParameter("user.name", "global");

          String modelName = (String)atn.getValueByAttrID(AttributeID.MODEL_NAME);
          Boolean isLSAdmin = (Boolean)atn.getValueByAttrID(AttributeID.IS_LS_ADMIN_USER);
          // Needs both a name match and type handle 335544320, so a node of another type that
          // shares the login name is not treated as the current user.
          boolean isCurrentUser = modelName.equals(userName) && (mtype.intValue() == 335544320);

          // can't delete current user
          if (isCurrentUser)
            continue;

          // can't delete LSA
          if (isLSAdmin != null && isLSAdmin.booleanValue())
            continue;

          // need privilege to manage users
          if (!userSec.hasPrivilege("admin", "manage-users") )
            continue;

          // Type 402653184 goes to the group list only if the node has no children and is not
          // flagged as a default role, and a missing flag counts as not default. For example, such
          // a node with 2 children is skipped. Every other type goes to the user list.
          if (mtype.intValue() == 402653184)
          {
            // can we delete this group?
            Boolean isDefault = (Boolean)atn.getValueByAttrID(AttributeID.IS_DEF_ROLE);
            if( (atn.getChildCount() == 0) && ((isDefault == null) || !isDefault.booleanValue()) )
              groupNamesToDelete.add(modelName);
          }
          else
          {
            userNamesToDelete.add(modelName);
          }
        }
      }
    }

    // Enabled if at least one name survived all the filters above.
    setEnabled(userNamesToDelete.size() > 0 || groupNamesToDelete.size() > 0);
  }
}
