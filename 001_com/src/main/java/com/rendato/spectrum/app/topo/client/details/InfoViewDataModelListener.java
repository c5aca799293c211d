package com.rendato.spectrum.app.topo.client.details;

import java.util.EventListener;

/**
 * Every change type arrives through stateChanged, the only callback.
 */
public interface InfoViewDataModelListener extends EventListener
{
    /**
     * Callback method invoked when the StateChanged event is fired.
     * @param evt The InfoViewDataModelEvent.
     */
    public void stateChanged(InfoViewDataModelEvent evt);
}
