package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * New Queue action. Calls method in AlertQueueTabPanel to create a new queue.
 */
public class NewQueueAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    // Action Command name
    public static String ACTION_COMMAND = "newQueue";
    private AlertQueueTabPanel tabPanel = null;

    /**
     * Constructor
     */
    public NewQueueAction(AlertQueueTabPanel panel) {

        tabPanel = panel;

        String toolTipText = ResourceManager.getString(NewQueueAction.class, "tooltip", null);

        // Created disabled, and nothing in this class enables it, so the owner must call
        // setEnabled(true).
        setEnabled(false);
        putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(AbstractAction.SMALL_ICON, StandardLabels.CREATE_ICON);
        putValue("RolloverIcon", StandardLabels.CREATE_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.CREATE_DISABLED_ICON);
        putValue(AbstractAction.LONG_DESCRIPTION, toolTipText);
        putValue(AbstractAction.NAME, ResourceManager.getString(NewQueueAction.class, "btnName", null));
    }


    /**
     * Perform the action
     *
     * @param e the event which triggered the action.
     */
    public void actionPerformed(ActionEvent e) {
        // All creation work is delegated to the tab panel passed to the constructor, which must
        // not be null.
        tabPanel.newQueue();
    }
}
