package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action class that launches the Helpdesk Configuration Dialog.
 */

public class HelpdeskConfigAction extends AbstractAction implements CustomizableMenuAction
{
    // CONSTRUCTORS
    public HelpdeskConfigAction()
    {
        putValue(LONG_DESCRIPTION, ResourceManager.getString(HelpdeskConfigAction.class, "tooltip"));
    }

    // PUBLIC METHODS

    //
    // Action interface implementation.
    //
    public void putValue(String key, Object newValue)
    {
        // The value for these keys must be a non-null String. The ellipsis is added only once, and
        // SHORT_DESCRIPTION gets the same text.
        if ("MenuName".equals(key) || NAME.equals(key))
        {
            // Add ellipses
            String name = (String) newValue;
            if (!name.endsWith("..."))
            {
                newValue = name + "...";
            }

            // Set short description to the menu item Name with ellipses
            super.putValue(SHORT_DESCRIPTION, newValue);
        }
        super.putValue(key, newValue);
    }

    public void actionPerformed(ActionEvent e)
    {
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());

        HelpdeskConfigDialog d = new HelpdeskConfigDialog(parent);
        d.setVisible(true);
    }

    //
    // Cloneable interface implementation
    //
    public Object clone()
    {
        // Returns a fresh instance, so values put on this action, apart from the constructor's
        // tooltip, are not copied.
        return new HelpdeskConfigAction();
    }
}
