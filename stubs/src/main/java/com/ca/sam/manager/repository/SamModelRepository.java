/*
 * Stand-in for SamModelRepository of the host manager (com.ca.sam.manager.repository), which is not
 * in this repository: the manager's model repository (context id com.rendato.topo.ModelRepository),
 * the project's server-side ModelRepository with a one-model read.
 */
package com.ca.sam.manager.repository;

import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.web.repository.ModelRepository;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;

import java.util.Collections;

public class SamModelRepository extends ModelRepository {

    public SamModelRepository(ApplicationContext context, String id) throws ContextException {
        super(context, id);
    }

    public Model getModel(CsModelHandle mh, int[] attrIDs, ModelListener listener) {
        return getModels(Collections.singletonList(mh), attrIDs, listener)[0];
    }
}
