/*
 * Builds a toolbar with new, edit and delete alert queue buttons and ties their enabled state to
 * the user's "manage-alertqueues" privilege in the "sam" group. The constructor fetches the
 * UserSecurityManager from the global context, adds the three action buttons and a stretching
 * filler, sets the initial enabled state, and registers for privilege changes. Each privilege
 * change re-runs the same enabling logic.
 */
package com.ca.sam.client.alarm.console;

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

/**
 *Tool bar items for the Desktop Alert Queue panels.
 */
public class AlertQueueTreeToolBar extends AbstractToolBar implements
        UserPrivilegeListener {
    private static final long serialVersionUID = 1L;
    private UserSecurityManager userSec = null;

    public AlertQueueTreeToolBar(ApplicationContext context,
            AlertQueueTabPanel parentPanel) {

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JToolBarButton tbBtn = null;

        try {
            // If this lookup fails the exception is only printed and userSec stays null. The later
            // hasPrivilege and addPrivilegeListener calls then throw NullPointerException.
            userSec = (UserSecurityManager) ContextFactory.getContextObject(
                    "com.rendato.UserSecurityManager",
                    "global", context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Action action = new NewQueueAction(parentPanel);
        tbBtn = new JToolBarButton(action);
        // Each button's tooltip is taken from its action's long description.
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        action = new EditQueueAction(parentPanel, context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        action = new DeleteQueueAction(context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        setVisible(NewQueueAction.ACTION_COMMAND, true);
        setVisible(EditQueueAction.ACTION_COMMAND, true);
        setVisible(DeleteQueueAction.ACTION_COMMAND, true);

        setButtonsEnabled();

        // The filler can widen to 32767 pixels, so it absorbs spare width in the X-axis layout and
        // keeps the buttons packed at the left.
        Dimension minSize = new Dimension(10, 10);
        Dimension preferSize = new Dimension(32767, 10);
        Dimension maxSize = new Dimension(32767, 10);
        add(new Box.Filler(minSize, preferSize, maxSize));

        // Registration comes last, so privilege callbacks only arrive once the buttons exist.
        userSec.addPrivilegeListener(this, "sam",
                "manage-alertqueues");
    }

    /**
     * Sets the new/edit/delete button's enabled state depending on the users
     * security role.
     */
    private void setButtonsEnabled() {

        boolean hasPriv = userSec
                .hasPrivilege("sam",
                        "manage-alertqueues");

        // Only the New button follows the privilege. Edit and Delete are disabled on every call,
        // including calls after a privilege change.
        setEnabled(NewQueueAction.ACTION_COMMAND, hasPriv);
        setEnabled(EditQueueAction.ACTION_COMMAND, false);
        setEnabled(DeleteQueueAction.ACTION_COMMAND, false);
    }

    /**
     * Called when a user changes privileges.
     * 
     * @param group
     *            The group whose privilege changed.
     * @param role
     *            The privilege that changed.
     */
    @Override
    public void privilegeChanged(String group, String role) {
        // Both arguments are ignored; any change re-checks the same single privilege.
        setButtonsEnabled();
    }

    /**
     * Does nothing; the buttons' actions handle their own events.
     * 
     * @param ae
     *            The action event object.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
    }
}
