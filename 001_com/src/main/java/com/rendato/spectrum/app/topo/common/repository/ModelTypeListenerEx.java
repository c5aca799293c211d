package com.rendato.spectrum.app.topo.common.repository;

/**
 * This is an extended interface for the model type listener.
 */

public interface ModelTypeListenerEx extends ModelTypeListener {

    /**
     * Called when no models of the given model type were found.
     * 
     * @param mtypeid the model type ID
     */
    public void noModelsOfTypeFound(int mtypeid);
}
