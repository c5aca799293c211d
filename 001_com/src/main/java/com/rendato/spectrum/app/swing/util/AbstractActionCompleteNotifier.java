/*
 * Keeps a lock-guarded list of completion listeners for a Swing action and calls each listener
 * when asked. Listeners are matched by identity, so adding the same object twice leaves one entry.
 * Firing walks a copy of the list while holding the lock, so a listener that adds or removes
 * listeners during notification changes the live list without disturbing the loop.
 */
package com.rendato.spectrum.app.swing.util;

import java.util.ArrayList;

import javax.swing.AbstractAction;

public abstract class AbstractActionCompleteNotifier extends AbstractAction
    implements ActionCompleteNotifier
{
    private static final long serialVersionUID = 1L;

    protected ArrayList actionCompleteListeners = new ArrayList();

    /**
     * Monitor held by the add, remove, fire and clear methods around every use of the listener
     * list.
     */
    protected Object lock = new Object();

    public void addActionCompleteListener(ActionCompleteListener acl)
    {
        synchronized (lock)
        {
            int index = getListenerIndex(acl);
            if (index >= 0)
            {
                return;
            }

            actionCompleteListeners.add(acl);
        }
    }

    public void removeActionCompleteListener(ActionCompleteListener acl)
    {
        synchronized (lock)
        {
            if (actionCompleteListeners.size() > 0)
            {
                int index = getListenerIndex(acl);
                if (index >= 0) actionCompleteListeners.remove(index);
            }
        }
    }

    /**
     * Linear search using ==, not equals, so two distinct but equal listeners are both kept;
     * returns -1 when absent. It takes no lock itself and is only called from inside locked
     * blocks.
     */
    private int getListenerIndex(ActionCompleteListener listener)
    {
        int index = -1;

        for (int i = 0; i < actionCompleteListeners.size(); i++)
        {
            ActionCompleteListener l = (ActionCompleteListener) actionCompleteListeners
                .get(i);
            if (l == listener)
            {
                index = i;
                break;
            }
        }

        return index;
    }

    public void fireActionCompleteNotification()
    {
        synchronized (lock)
        {
            ArrayList snapshot = new ArrayList(actionCompleteListeners);
            for (int i = 0; i < snapshot.size(); i++)
            {
                ActionCompleteListener acl = (ActionCompleteListener) snapshot
                    .get(i);
                acl.actionComplete();
            }
        }
    }

    public void clearListeners()
    {
        synchronized (lock)
        {
            actionCompleteListeners.clear();
        }
    }
}
