package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * model listener interface used to receive attribute change events from the repository.
 * 
 * @see com.rendato.spectrum.app.topo.common.repository.ModelErrorListener
 */
public interface ModelListener {

    /**
     * attribute value has changed listener callback
     * 
     * @param modelHandle the model handle of the model whose attribute changed
     * @param attrID the id of the attribute that changed
     * @param oldValue the old value of the attr which changed
     * @param newValue the new value of the attr which changed
     */
    void attributeChanged(CsModelHandle modelHandle, int attrID, Object oldValue,
            Object newValue);

    /**
     * this is a special method to allow listeners more granular control over how they receive
     * update messages.
     * 
     * @param modelHandle the model that can be listened to
     * @param attrID the attribute that changed (may be null)
     * @return true if the listener is interested
     */
    boolean areYouInterested(CsModelHandle modelHandle, Integer attrID);
    
}
