package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.util.common.Model;

/**
 * Interface for class which can refresh (i.e. re-read) 
 * a model.
 */
public interface RefreshableModelReader extends Disposable {

    /**
     * ModelRefresher does this read on a worker thread, not on the caller's thread.
     */
    void refresh(Model m);
}
