package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.List;

/**
 * Listener interface for receiving notifications about models of the model types being listened
 * to.
 */
public interface ModelTypeListener extends ModelListener {

    /**
     * Callback method when models of the type being listened to have been added. Listeners
     * interested in a callback should implement this method.
     * 
     * @param mtypeID the mtypeID
     * @param handleList the list of model handles of the added models
     */
    public void modelsAdded(int mtypeID, List<CsModelHandle> handleList);

    /**
     * Callback method when models of a model type being listened to have been removed. Listeners
     * interested in a callback should implement this method.
     * 
     * @param mtypeID the mtypeID
     * @param handleList the list of model handles of the removed models
     */
    public void modelsRemoved(int mtypeID, List<CsModelHandle> handleList);

    /**
     * This is a special method to allow listeners more granular control over which model types
     * they receive data for.
     * 
     * @param mtypeID the MTypeID
     * @return true if the client is interested in the MTypeID
     */
    public boolean areYouInterestedInModelType(int mtypeID);
}
