package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * Callback interface to notify listeners interested when a particular model type has been created
 */
public interface ModelCreateListener {

    /**
     * Callback method when a new model has been created
     * 
     * @param mtypeID the model type id of the model that was created
     * @param mh the model handle of the newly created model
     */
    void modelCreated(int mtypeID, CsModelHandle mh);

}
