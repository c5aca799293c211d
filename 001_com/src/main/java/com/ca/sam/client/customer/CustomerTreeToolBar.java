/*
 * Builds a horizontal toolbar of four customer buttons (new, new sub-customer, edit, delete), each
 * made from its Action with the tooltip taken from the action's LONG_DESCRIPTION. Buttons are
 * later addressed by their action command strings through setVisible and setEnabled. The user
 * security manager is fetched from the global context and shared by the constructor and
 * setButtonsEnabled. After the initial enable pass, the toolbar registers as a listener for the
 * "sam"/"manage-customers" privilege, so every privilege change reruns the same enable logic.
 */
package com.ca.sam.client.customer;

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
 * This Class is for creating toolbar buttons , tool bar should contains buttons like
 * 1.New Customer 2.New Sub-Customer 3.Delete Customer 4.Edit Customer
 */
public class CustomerTreeToolBar extends AbstractToolBar implements UserPrivilegeListener {

    private static final long serialVersionUID = 1L;
    private UserSecurityManager userSec = null;

    public CustomerTreeToolBar(ApplicationContext context, CustomerTabPanel parentPanel) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        try {
            // Looked up from the "global" scope of the passed context; any exception is printed
            // and construction continues.
            userSec = (UserSecurityManager) (ContextFactory.getContextObject(
                    "com.rendato.UserSecurityManager", "global", context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // New Customer button
        Action action = new NewCustomerAction(parentPanel);
        JToolBarButton tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);
        // New Sub Customer button
        action = new NewSubCustomerAction(parentPanel, context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);
        // Edit Customer button
        action = new EditCustomerAction(parentPanel, context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);
        // Delete Customer button
        action = new DeleteCustomerAction(context);
        tbBtn = new JToolBarButton(action);
        tbBtn.setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
        add(tbBtn);

        // new, edit and delete buttons are made visible explicitly
        setVisible(NewCustomerAction.ACTION_COMMAND, true);
        setVisible(EditCustomerAction.ACTION_COMMAND, true);
        setVisible(DeleteCustomerAction.ACTION_COMMAND, true);
        // Runs before the listener is registered, so the initial button state reflects the
        // privilege the user holds at construction time.
        setButtonsEnabled();
        // The filler's height is 10 and its width ranges from 10 up to 32767. In an X_AXIS
        // BoxLayout it absorbs the spare width, keeping the buttons packed at the left edge.
        Dimension minSize = new Dimension(10, 10);
        Dimension preferSize = new Dimension(32767, 10);
        Dimension maxSize = new Dimension(32767, 10);
        add(new Box.Filler(minSize, preferSize, maxSize));
        // From here on privilegeChanged is called for this group and privilege, with this toolbar
        // as the registered listener.
        userSec.addPrivilegeListener(this, "sam", "manage-customers");

    }

    /*
     * Enabled the buttons based on the privilege
     */
    private void setButtonsEnabled() {
        // Only the New Customer button follows the privilege. The other three are forced off here,
        // so a privilege change also switches them off until they are enabled again.
        boolean hasPriv = userSec.hasPrivilege("sam", "manage-customers");
        setEnabled(NewCustomerAction.ACTION_COMMAND, hasPriv);
        setEnabled(NewSubCustomerAction.ACTION_COMMAND, false);
        setEnabled(EditCustomerAction.ACTION_COMMAND, false);
        setEnabled(DeleteCustomerAction.ACTION_COMMAND, false);
    }

    /**
     * Ignores which group or privilege changed and simply reruns the full enable pass.
     */
    public void privilegeChanged(String group, String privilege) {
        setButtonsEnabled();
    }

    /**
     * The toolbar has no command handling of its own; each button acts through its own Action.
     */
    public void actionPerformed(ActionEvent ae) {
    }

}
