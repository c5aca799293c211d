/*
 * Defines the toolbar action that starts creating a top-level customer; firing it simply delegates
 * to the tab panel's newCustomer. The action starts disabled, and its enabled state is set from
 * outside through the "newCustomer" command. Normal, disabled and rollover icons are loaded from
 * classpath images through MenuConfigFactory and stored under the SMALL_ICON, "DisabledIcon" and
 * "RolloverIcon" keys.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * This class is for creating New Customer 
 * It includes actions, tooltips and logos for new customer 
 */

public class NewCustomerAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    /**
     * The toolbar looks this button up by this command string, so it must match what is stored
     * under ACTION_COMMAND_KEY.
     */
    public static String ACTION_COMMAND = "newCustomer";
    private CustomerTabPanel tabPanel = null;

    public NewCustomerAction(CustomerTabPanel panel) {
        this.tabPanel = panel;
        String toolTipText = ResourceManager.getString(NewCustomerAction.class, "tooltip", null);
        // Starts disabled; it becomes usable only when the toolbar enables the "newCustomer"
        // command.
        setEnabled(false);
        putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
        // icons for normal, disabled and rollover for customer creation
        Icon customerCreateIconNormal = MenuConfigFactory
                .getToolBarIcon("com/rendato/spectrum/app/images/add_customer_16_normal.png");
        Icon customerCreateIconDisabled = MenuConfigFactory
                .getToolBarIcon("com/rendato/spectrum/app/images/add_customer_16_disabled.png");
        Icon customerCreateIconRollOver = MenuConfigFactory
                .getToolBarIcon("com/rendato/spectrum/app/images/add_customer_16_mouseover.png");
        putValue(Action.SMALL_ICON, customerCreateIconNormal);
        putValue("RolloverIcon", customerCreateIconRollOver);
        putValue("DisabledIcon", customerCreateIconDisabled);
        putValue(Action.LONG_DESCRIPTION, toolTipText);
        putValue(NAME, ResourceManager.getString(NewCustomerAction.class, "btnName", null));
    }

    public void actionPerformed(final ActionEvent e) {
        // Needs no tree selection, because a top-level customer has no parent.
        tabPanel.newCustomer();
    }
}
