package com.rendato.spectrum.app.client.util;

import com.rendato.spectrum.app.util.common.ClientDataUpdate;

public interface ClientUpdateListener
{
    /**
     * Called when data has been updated for this client listener
     * @param update The client update
     */
    public void dataUpdated(ClientDataUpdate update);

    /**
     * Called when an error occurs getting the updates
     * @param error The error occured
     */
    public void dataError(String error);
}
