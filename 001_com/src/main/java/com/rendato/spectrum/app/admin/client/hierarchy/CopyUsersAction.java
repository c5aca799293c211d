/*
 * Copy action for the users tree. setContext takes the current selection, keeps only the user
 * entries that may be copied, and enables the action only when at least one is left.
 * actionPerformed publishes a snapshot of that list for pasting. Selection entries may be tree
 * paths or user objects, and user objects are turned into paths through the shared users tree
 * model. The paste list is stored in the application context under a fixed key, and only the key
 * is broadcast on the window bus, so receivers read the list from the context.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetMessage;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class CopyUsersAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the user objects of the last accepted selection; each setContext call clears and
     * refills it.
     */
    private List copyList = new ArrayList();
    /**
     * The same message instance is reused for every broadcast, and only its data, the context key,
     * is set.
     */
    private PasteBufferSetMessage message = new PasteBufferSetMessage();
    private UsersTreeModel usersTreeModel;
    private ApplicationContext appContext;
    private UserSecurityManager userSec;

    public CopyUsersAction(ApplicationContext appContext) {
        this.appContext = appContext;
        this.putValue(ACTION_COMMAND_KEY, StandardLabels.COPY);
        this.putValue(NAME, StandardLabels.COPY);
        this.putValue(SMALL_ICON, StandardLabels.COPY_ICON);
        this.putValue("RolloverIcon", StandardLabels.COPY_ROLLOVER_ICON);
        this.putValue("DisabledIcon", StandardLabels.COPY_DISABLED_ICON);
        this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK));
        this.putValue(LONG_DESCRIPTION, StandardLabels.COPY_TOOLTIP);

        // Builds the shared tree model that turns selected user objects back into tree paths.
        try{usersTreeModel = (UsersTreeModel)ContextFactory.constructContextObject("com.rendato.admin.UsersTreeModel", "global", appContext);} catch(Throwable e) {}
        try {
            userSec = (UserSecurityManager)ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager",
                "global",
                appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the list is empty. A new ArrayList is stored, so later setContext calls,
     * which clear copyList, do not change what a receiver pastes.
     */
    public void actionPerformed(ActionEvent e) {
        if (copyList.size() == 0) return;
        appContext.setObject("com.rendato.admin.userPasteList", "global", new ArrayList(copyList));
        message.setData("com.rendato.admin.userPasteList");
        WindowBus.broadcast(null, message);

    }

    public void setContext(List newUserObjList) {
        copyList.clear();
        // Without the admin manage-users privilege the selection is treated as empty, so the list
        // stays empty and the action is disabled.
        if (!userSec.hasPrivilege("admin", "manage-users")) {
            newUserObjList = null;
        }
        for (int i = 0; newUserObjList != null && i < newUserObjList.size(); i ++) {
            Object o = newUserObjList.get(i);
            TreePath path = null;
            if (o instanceof TreePath) {
                path = (TreePath)o;
            } else {
                // An object with several paths uses only the first; an object with none is
                // skipped.
                TreePath[] paths = usersTreeModel.getTreePaths(o);
                if (paths != null && paths.length > 0)
                    path = paths[0];
            }
            if (path != null) {
                AttributeTreeNode atn = (AttributeTreeNode)path.getLastPathComponent();
                Integer mtype = (Integer)atn.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                Boolean isLSAdmin = (Boolean)atn.getValueByAttrID(AttributeID.IS_LS_ADMIN_USER);
                // only users that are not LS admins can be copied
                if (mtype != null && mtype.intValue() == 335544320 &&
                    (isLSAdmin == null || !isLSAdmin)) {
                    copyList.add(atn.getUserObject());
                }
            }
        }
        // This is evaluated again on every call, so a selection with no copyable users disables
        // the action.
        setEnabled(copyList.size() > 0);
    }
}
