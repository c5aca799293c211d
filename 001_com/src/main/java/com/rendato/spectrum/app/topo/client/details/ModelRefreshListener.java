package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.global.CsObjectID;

/** The listener of model data refresh events */
public interface ModelRefreshListener extends ModelListener
{
    /** Called when the refresh of a <code>Model</code> has completed
      * @param model the <code>Model</code> that was refreshed
      */
    void refreshCompleted(Model model);

    /** Called after the last throttle of a stream read
      * @param lastOID the object identifier of the last object read
      */
    void throttledReadFinished(CsObjectID lastOID);

    /** Called when the end of a stream read is reached */
    void endReached();

    /** Called when several attributes of a model have changed */
    void attributesChanged(CsModelHandle mh, int[] attrID, Object[] prevValue, Object[] newValue);
}
