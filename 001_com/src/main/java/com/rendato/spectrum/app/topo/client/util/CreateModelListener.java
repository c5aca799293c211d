package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.util.common.ModelActionResults;

/**
 * A class implementing the CreateModelListener interface is called when a
 * create model method, defined in CreateModelPanel, is called.
 */
public interface CreateModelListener {

    /**
     * Handle the CreateModel results
     *
     * @param model_action_results The results of doing the CreateModel action.
     */
    public void handleCreateResults(ModelActionResults model_action_results);
}
