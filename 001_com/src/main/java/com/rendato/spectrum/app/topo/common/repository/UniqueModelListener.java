package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * Allows observation of the first model in a unique model
 * group.
 */
public interface UniqueModelListener extends ModelListener {
    /**
     * Receives the handle of the first model in a unique model group, together with its model type
     * id.
     */
    void uniqueModelAdded(CsModelHandle mh, int model_type_id);
}

/*
 Local Variables:
 Mode: jde
 End:
*/
