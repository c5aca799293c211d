package com.rendato.spectrum.app.swing.util;

/**
 * Lets other code react after an action finishes. AbstractActionCompleteNotifier implements it.
 */
public interface ActionCompleteNotifier
{
    /**
     * Registers for notifications on action complete
     *
     * @param acl the {@link ActionCompleteListener}
     */
    void addActionCompleteListener(ActionCompleteListener acl);

    /**
     * Removes {@link ActionCompleteListener} from receiving any further action complete notifications
     *
     * @param acl the {@link ActionCompleteListener}
     */
    void removeActionCompleteListener(ActionCompleteListener acl);
}
