package com.rendato.spectrum.app.swing.util;

/**
 * Called each time the notifier it is registered with reports completion.
 */
public interface ActionCompleteListener
{
    /**
     * Called when the action completes so that the listener can take appropriate action after
     * the original action completes.
     *
     */
    void actionComplete();
}
