/*
 * Builds the horizontal toolbar for the users panel, with new-user, new-group, delete, copy and
 * paste buttons followed by a filler. Buttons are shown only while the user security manager
 * reports the admin/manage-users privilege. A privilege listener re-checks this whenever the
 * privilege changes. Initial enabled states are set here and are addressed by each action's
 * command key.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class UsersTreeToolBar extends AbstractToolBar implements UserPrivilegeListener {

    private static final long serialVersionUID = 1L;
    private UserSecurityManager userSec = null;

    /**
     * Constructor
     * 
     * @param context the ApplicationContext
     * @param parentPanel
     *            the parent UsersTabPanel
     */
    public UsersTreeToolBar(ApplicationContext context, UsersTabPanel parentPanel) {
        super();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // If the lookup fails, the stack trace is printed and userSec stays null;
        // setButtonVisibility then hides all five buttons and no privilege listener is added.
        try {
            userSec = (UserSecurityManager) ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager", "global", context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new-user and new-group actions act on the parent panel, while delete, copy and paste
        // take the application context.
        Action action = new NewUserAction(parentPanel);
        JToolBarButton tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        action = new NewGroupAction(parentPanel);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        action = new DeleteUserAction(context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        action = new CopyUsersAction(context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        action = new PasteUsersAction(context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        // Visibility is set before the enabled states, and only New Group starts enabled; the
        // other four start disabled.
        setButtonVisibility();
        setEnabled(NewUserAction.ACTION_COMMAND, false);
        setEnabled(NewGroupAction.ACTION_COMMAND, true);
        setEnabled(DeleteUserAction.ACTION_COMMAND, false);
        setEnabled(StandardLabels.COPY, false);
        setEnabled(StandardLabels.PASTE, false);

        // Create a box filler
        Dimension minSize = new Dimension(10, 10); // min width, min height
        // A preferred and maximum width of Short.MAX_VALUE lets the filler take all spare width,
        // keeping the buttons packed at the left.
        Dimension preferSize = new Dimension(Short.MAX_VALUE, 10); // pref width, pref height
        Dimension maxSize = new Dimension(Short.MAX_VALUE, 10); // max width, max height
        add(new Box.Filler(minSize, preferSize, maxSize));

        // Now setup the Privilege Listener
        if (userSec != null) {
            // Registered last, after the buttons exist, because each callback changes their
            // visibility.
            userSec.addPrivilegeListener(this, "admin", "manage-users");
        }
    }

    private void setButtonVisibility() {
        // A missing security manager is treated the same as lacking the privilege.
        boolean visible = userSec != null && userSec.hasPrivilege("admin", "manage-users");
        setVisible(NewUserAction.ACTION_COMMAND, visible);
        setVisible(NewGroupAction.ACTION_COMMAND, visible);
        setVisible(DeleteUserAction.ACTION_COMMAND, visible);
        setVisible(StandardLabels.COPY, visible);
        setVisible(StandardLabels.PASTE, visible);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
    }

    /**
     * Overrides PrivilegeListener method.
     *
     * @see UserPrivilegeListener#privilegeChanged(java.lang.String,java.lang.String)
     */
    public void privilegeChanged(String group, String privilege) {
        // The group and privilege arguments are ignored; every callback re-reads the
        // admin/manage-users privilege.
        setButtonVisibility();
    }
}
