package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * Model listener interface used to receive model error changed events from the repository, in
 * addition to the attribute changed events of ModelListener.
 * 
 * @see com.rendato.spectrum.app.topo.common.repository.ModelListener
 */
public interface ModelErrorListener extends ModelListener {

    /**
     * callback method notifying listeners that the model error has been changed.
     * 
     * @param modelHandle the model whose error is being updated
     * @param oldError the old value for model error
     * @param newError the new value for model error
     */
    void modelErrorChanged(CsModelHandle modelHandle, int oldError, int newError);
    
}
