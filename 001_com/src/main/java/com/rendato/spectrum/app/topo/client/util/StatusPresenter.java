package com.rendato.spectrum.app.topo.client.util;

/**
 * Interface for controls that contain a
 * status label.
 * 
 */
public interface StatusPresenter 
{
    // PUBLIC METHODS

    /** Show a status label. */
    public void showStatusLabel(String status);
}
