/*
 * Builds an admin toolbar with delete, copy and paste user buttons plus a table search panel. The
 * constructor looks up the global user security manager and adds the three buttons with their
 * actions disabled. It then sets button visibility from the admin/manage-users privilege and
 * subscribes to changes of that privilege, so visibility follows it. The search panel is created
 * on the first updateToolBar call and rebound on later calls, and dispose removes the privilege
 * subscription.
 */
package com.rendato.spectrum.app.admin.client.list;

import com.rendato.spectrum.app.admin.client.hierarchy.CopyUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.DeleteUserAction;
import com.rendato.spectrum.app.admin.client.hierarchy.PasteUsersAction;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UserListToolBar extends AbstractToolBar implements 
    UserPrivilegeListener,
    Disposable
{
    private static final long serialVersionUID = 1L;
        
    /**
     * Stays null until the first updateToolBar call creates it; the null check there decides
     * between creating the panel and reusing it.
     */
    private JTableSearchPanel tableSearch = null;
    private UserSecurityManager userSec;
    
    public UserListToolBar(final ApplicationContext context) {
        super();
 
        try {
            // Fetched from the context under a fixed key in the global scope; the visibility check
            // and the listener registration below both use it.
            userSec = (UserSecurityManager) ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager", "global", context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Add toolbar button            
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        Action action = new DeleteUserAction(context);
        // Each action starts disabled, so its button does nothing until something enables the
        // action.
        action.setEnabled(false);
        JToolBarButton tbBtn = new JToolBarButton(action);
        // "LongDescription" is the key of Action.LONG_DESCRIPTION, so the tooltip shows the
        // action's long text.
        tbBtn.setToolTipText((String) action.getValue("LongDescription"));
        add(tbBtn);

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Add toolbar button
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        action = new CopyUsersAction(context);
        action.setEnabled(false);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue("LongDescription"));
        add(tbBtn);

        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Add toolbar button
        //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        action = new PasteUsersAction(context);
        action.setEnabled(false);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue("LongDescription"));
        add(tbBtn);
        
        // Sets the initial visibility now; the listener registered next reacts to later changes of
        // the same privilege.
        setButtonVisibility();
        userSec.addPrivilegeListener(this, "admin", "manage-users");
        
    }
    

    /**
     * Reads the single admin/manage-users privilege and applies the result to the delete, copy and
     * paste entries together, so they show or hide as a group.
     */
    private void setButtonVisibility() {
        boolean visible = userSec.hasPrivilege("admin", "manage-users");
        setVisible(DeleteUserAction.ACTION_COMMAND, visible);
        setVisible(StandardLabels.COPY, visible);
        setVisible(StandardLabels.PASTE, visible);
    }

    /**
     * Update the toolbar when the current table being viewed changes
     */
    public void updateToolBar(ManagedTableModel managedTableModel) {
        // On the first call the panel is built and added at a fixed layout position. Later calls
        // keep that same panel, clear its search text and point it at the new table model, so the
        // search panel is added only once.
        if (tableSearch == null) {
            tableSearch = new JTableSearchPanel(managedTableModel);
            add(tableSearch, "0, 0, F, C");
        } else {
            tableSearch.clearText();
            tableSearch.setManagedTableModel(managedTableModel);
        }
    }

    /**
     * Ignores which group and privilege changed and re-reads the privilege, because
     * admin/manage-users is the only subscription this toolbar makes.
     */
    public void privilegeChanged(String group, String privilege) {
        setButtonVisibility();
    }
    
    public void actionPerformed(ActionEvent ae) {
    }
    
    public void dispose() {
        // Unsubscribes with the same group and privilege used in the constructor, so the security
        // manager no longer holds this toolbar as a listener.
        userSec.removePrivilegeListener(this, "admin", "manage-users");
        Disposer.defaultDispose(this);   
    }
}
