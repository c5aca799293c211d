/*
 * Menu action that opens a new SchedulesDialog parented to the window of the component that fired
 * the event. Its tooltip comes from the resource bundle, and menu names get a trailing ellipsis
 * that also becomes the short description.
 */
package com.ca.sam.client.schedule;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Displays the Schedules dialog.
 */
public class SchedulesAction extends AbstractAction implements CustomizableMenuAction {
    private static final long serialVersionUID = 1L;

    public SchedulesAction() {
        putValue(AbstractAction.LONG_DESCRIPTION, ResourceManager.getString(SchedulesAction.class, "tooltip")); //$NON-NLS-1$
    }

    /**
     * Appends an ellipsis to menu names and also uses the name as the short description.
     */
    @Override
    public void putValue(String key, Object newValue) {
        // For either name key a missing "..." is appended, so "Schedules" becomes "Schedules...",
        // and the same text is stored as SHORT_DESCRIPTION before the key itself is set.
        if ("MenuName".equals(key) || Action.NAME.equals(key)) { //$NON-NLS-1$
            String name = (String) newValue;
            if (!name.endsWith("...")) { //$NON-NLS-1$
                newValue = name + "..."; //$NON-NLS-1$
            }

            super.putValue(Action.SHORT_DESCRIPTION, newValue);
        }

        super.putValue(key, newValue);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());
        SchedulesDialog d = new SchedulesDialog(parent);
        d.setVisible(true);
    }

    /**
     * Returns a fresh action instead of copying this one, so only the constructor's tooltip
     * carries over.
     */
    @Override
    public Object clone() {
        return new SchedulesAction();
    }
}
