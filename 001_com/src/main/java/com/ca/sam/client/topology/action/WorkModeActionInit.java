package com.ca.sam.client.topology.action;

import javax.swing.Icon;

/**
 * Initialization data for a work mode action.
 */
class WorkModeActionInit
{
    /**
     * Mode command tag, used as both action name and command.
     */
    String action;
    Icon icon;

    WorkModeActionInit(
        String      action,
        Icon        icon)
    {
        this.action = action;
        this.icon = icon;
    }
}
