/*
 * Adds users held in a shared paste buffer to a group picked in the users tree. The buffer is
 * stored in appContext under "com.rendato.admin.userPasteList" in global scope. setContext and
 * setPasteContext reset state and call setContextInt, which keeps a target only if it has type
 * handle 402653184 and collects the buffer items not already in that group. When registered on the
 * window bus, pasteBufferSet recomputes that list whenever the buffer changes. actionPerformed
 * resolves names, asks for confirmation, runs addUsersToGroup on a pool thread behind a progress
 * dialog, then empties the buffer and broadcasts that change.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetListener;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetMessage;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class PasteUsersAction extends AbstractAction implements PasteBufferSetListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds tree user objects, not names; names are resolved only when the action fires.
   */
  private List pasteList = new ArrayList();
  /**
   * User object of the target group; stays null unless setContextInt accepted a target, which
   * keeps the action disabled.
   */
  private Object groupObj;
  private UsersTreeModel usersTreeModel;
  private ApplicationContext appContext;
  private ClientGlobalSecurityManager gSecMan;

  public PasteUsersAction(ApplicationContext appContext)
  {
    this(appContext, true);
  }
  
  /**
   * With regForGlobalPaste false the action never hears buffer changes and is refreshed only by
   * setContext or setPasteContext.
   */
  public PasteUsersAction(ApplicationContext appContext, boolean regForGlobalPaste)
  {
    this.appContext = appContext;

    // menu item information
    putValue(ACTION_COMMAND_KEY,   StandardLabels.PASTE);
    putValue(NAME,                 StandardLabels.PASTE);
    putValue(SMALL_ICON,           StandardLabels.PASTE_ICON);
    putValue("RolloverIcon",       StandardLabels.PASTE_ROLLOVER_ICON);
    putValue("DisabledIcon",       StandardLabels.PASTE_DISABLED_ICON);
    putValue(ACCELERATOR_KEY,      KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK));
    putValue(LONG_DESCRIPTION,     StandardLabels.PASTE_TOOLTIP);

    // need to listen to cut and copy events
    if (regForGlobalPaste) 
    {
      WindowBus bus = WindowBus.getBus(null);
      bus.registerMessageListener(this);
    }

    try
    {
      String scope = "global";

      usersTreeModel = (UsersTreeModel)ContextFactory.constructContextObject("com.rendato.admin.UsersTreeModel", scope, appContext);
      gSecMan = (ClientGlobalSecurityManager)ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", scope, appContext);
    }
    catch (Throwable e)
    {
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    final Component parentComp;

    if (groupObj == null || pasteList.size() == 0)
      return;

    Component comp = (Component)e.getSource();
    parentComp = WindowUtils.windowForComponent(comp);


    // The group may have left the tree since setContext; the action then returns without any
    // dialog.
    TreePath tp[] = usersTreeModel.getTreePaths(groupObj);
    if ((tp == null) || (tp.length <= 0))
      return;
    
    AttributeTreeNode group = (AttributeTreeNode)tp[0].getLastPathComponent();
    final String groupName = (String)group.getValueByAttrID(AttributeID.MODEL_NAME);
    final List<String> userNames = new ArrayList<String>(pasteList.size());
    // Items no longer in the tree are dropped here, so userNames can be shorter than pasteList.
    for (int i=0; i<pasteList.size(); i++)
    {
      TreePath itemPaths[] = usersTreeModel.getTreePaths(pasteList.get(i));
      if ((itemPaths != null) && (itemPaths.length > 0))
      {
        AttributeTreeNode atn = (AttributeTreeNode)itemPaths[0].getLastPathComponent();
        userNames.add((String)atn.getValueByAttrID(AttributeID.MODEL_NAME));
      }
    }

    if (!getMoveConfirmation(WindowUtils.windowFromActionEvent(e), getClass(), userNames, groupName))
      return;

    final ProgressDialog pd = new ProgressDialog(parentComp, StandardLabels.PASTE, true);

    // add the users to the group from a thread
    ThreadPool.addToGlobalQueue(new ThreadTask() {
        public void performTask()
        {
          List<String> errors;
          try
          {
            // The finally stops the dialog even if addUsersToGroup throws; the throwable then
            // leaves performTask and no error list is shown.
            errors = gSecMan.addUsersToGroup(userNames, groupName);
          }
          finally
          {
            pd.stop();
          }
          
          if (errors.size() > 0)
          {
            ActionUtils.showMessageListDialog(errors.toArray(), StandardLabels.PASTE, "", JOptionPane.ERROR_MESSAGE, parentComp);
          }
        }

        public String getName()
        {
          return "PasteUsersAction";
        }
      });

    pd.show();   // Hide it by using pd.stop from our thread when we're done.

    // paste buffer should now be empty.
    appContext.setObject("com.rendato.admin.userPasteList", "global", null);
    
    PasteBufferSetMessage message = new PasteBufferSetMessage();
    message.setData("com.rendato.admin.userPasteList");
    WindowBus.broadcast(null, message);
  }

  private void setContextInt(Object obj, List pasteBufList)
  {
    pasteList.clear();
    
    TreePath tp[] = usersTreeModel.getTreePaths(obj);
    if ((tp != null) && (tp.length > 0))
    {
      AttributeTreeNode parent = (AttributeTreeNode)tp[0].getLastPathComponent();
      Number mtype = (Number)parent.getValueByAttrID(AttributeID.MTYPE_HANDLE); 
      if ((mtype != null) && (mtype.intValue() == 402653184)) 
      {
        // Set only when the target passes the type check; callers reset it to null first, so any
        // other node leaves the action disabled.
        groupObj = parent.getUserObject();

        String groupName = (String)parent.getValueByAttrID(AttributeID.MODEL_NAME);
        
        for (int i=0; ((pasteBufList != null) && (i < pasteBufList.size())); i++)
        {
          Object pasteItem = pasteBufList.get(i);

          // The buffer may hold tree nodes or user objects; nodes are unwrapped so pasteList and
          // tree lookups always use user objects.
          if (pasteItem instanceof AttributeTreeNode)
            pasteItem = ((AttributeTreeNode)pasteItem).getUserObject();

          TreePath itemPaths[] = usersTreeModel.getTreePaths(pasteItem);
          if ((itemPaths != null) && (itemPaths.length > 0))
          {
            AttributeTreeNode atn = (AttributeTreeNode)itemPaths[0].getLastPathComponent();
            String group = (String)atn.getValueByAttrID(AttributeID.USERGROUP_NAME_PSEUDOATTR);
            // Skips users already in the target group, and a missing group attribute counts as not
            // a member. Example: buffer {alice in A, bob with no group} pasted onto A gives
            // pasteList {bob}.
            if ( (group == null) || !group.equals(groupName) )
              pasteList.add(pasteItem);
          }
        }  
      }
    }

    if (groupObj == null || pasteList.size() == 0)
    {
      pasteList.clear();
      setEnabled(false);
    }
    else
      setEnabled(true);
  }

  public void setPasteContext(Object parentObj, List pasteBufList)
  {
    pasteList.clear();
    groupObj = null;

    // A null target or an empty or null buffer disables the action without touching the tree
    // model.
    if ((parentObj == null) || (pasteBufList == null) || (pasteBufList.size() == 0))
    {
      setEnabled(false);
      return;
    }

    setContextInt(parentObj, pasteBufList);
  }

  /**
   * setContext
   *
   * @param newUserObjList The context for this command.
   */
  public void setContext(List newUserObjList)
  {
    pasteList.clear();
    groupObj = null;

    List pasteBufList = (List)appContext.getObject("com.rendato.admin.userPasteList", "global");

    // Only a selection of exactly one object can be a paste target.
    if (newUserObjList == null || newUserObjList.size() != 1)
    {
      setEnabled(false);
      return;
    }
    
    setContextInt(newUserObjList.get(0), pasteBufList);
  }

  /*
   * Recomputes the paste list for the current group when the user paste buffer changes.
   */
  public void pasteBufferSet(Object data)
  {
    // Compares by reference, which matches the literal actionPerformed broadcasts. groupObj is not
    // reset here, so the current target is re-checked against the new buffer.
    if( (data == "com.rendato.admin.userPasteList") &&
        (groupObj != null) )
    {
      setContextInt(groupObj, (List)appContext.getObject("com.rendato.admin.userPasteList", "global"));
    }
  }
  /**
   * Builds a three-part confirm message from ActionUtils pieces: the "confirmMove" text formatted
   * with the group name, a scroll pane of user names, and the shared prompt. It returns true only
   * for YES.
   */
  private boolean getMoveConfirmation(Component parentComp, Class resourceClass, List<String> userNames, String groupName)
  {
    // reuse the delete confirmation code and change the title and message

    // create a scroll pane with a list displayer if user wants to see the list
    JScrollPane jcp = ActionUtils.createMessageScrollPane(userNames.toArray());
    // Both labels use the scroll pane's preferred width so all three parts wrap to one width.
    int width = jcp.getPreferredSize().width;

    Object[] msgObjs = { 
                        // message
                        ActionUtils.createPrologueLabel(ResourceManager.formatString(resourceClass, "confirmMove", new Object[] {groupName}), width),

                        // scroll pane with objects to move
                        jcp,

                        // prompt
                        ComponentUtils.createFixedWidthLabel(ResourceManager.getString(ActionUtils.class, "prompt"), width)
    };

    int retVal = WindowUtils.showConfirmDialog(parentComp,
                                       msgObjs,
                                       StandardLabels.CONFIRM,
                                       JOptionPane.YES_NO_OPTION,
                                       JOptionPane.QUESTION_MESSAGE);

    return retVal == JOptionPane.YES_OPTION;
  }
}
