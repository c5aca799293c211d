package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * Implementations must provide both callbacks. destroyingModel announces a model about to be
 * destroyed, and modelDestroyed one already destroyed.
 */
public interface ModelDestroyListener {
    /**
     * Callback method when a model has been destroyed. Listeners interested in a callback should
     * implement this method.
     * 
     * @param modelHandle The model handle that was destroyed
     */
    void modelDestroyed(CsModelHandle modelHandle);

    /**
     * Callback method when a model is about to be destroyed. Listeners interested in a callback
     * should implement this method.
     * 
     * @param modelHandle The model handle that will be destroyed
     */
    void destroyingModel(CsModelHandle modelHandle);
}
