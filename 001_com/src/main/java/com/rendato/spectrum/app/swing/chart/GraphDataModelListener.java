package com.rendato.spectrum.app.swing.chart;

import java.util.EventListener;

/**
 * Callbacks are made after the model has changed. Change and add callbacks carry the indices of
 * the affected series or line constants. Remove callbacks carry the removed objects themselves,
 * since their indices no longer exist in the model. graphDataChanged carries no detail, so a
 * listener must treat the whole model as changed.
 */
public interface GraphDataModelListener extends EventListener
{
    /**
     * Indicates that data on the graph have changed and the graph should be
     * repainted.
     *
     * @param model Model of the graph data that changed.
     *
     * @param indices Indices of the <code>GraphSeriesData</code> that changed.
     */
    public void seriesDataChanged( GraphDataModel model,
                                       int[] indices );

    /**
     * Indicates that new data has been added to the graph model.  Called
     * *after* the data has been added.
     *
     * @param model Model of the graph data that changed.
     * 
     * @param indices Indices of the <code>GraphSeriesData</code> that was added.
     */
    public void seriesDataAdded( GraphDataModel model,
                                     int[] indices );
    
    /**
     * Indicates that data has been removed from the graph model.
     *
     * @param model Model of the graph data that changed.
     * 
     * @param data Data that was deleted.
     */
    public void seriesDataRemoved( GraphDataModel model,
                                       GraphSeriesData[] data );
    
    /**
     * Indicates that line constants on the graph have changed and the graph
     * should be repainted.
     *
     * @param model Model of the graph data that changed.
     * 
     * @param indices Indices of the <code>GraphLineConstant</code> that changed.
     */
    public void lineConstantsChanged( GraphDataModel model,
                                          int[] indices );

    /**
     * Indicates that new lineConstants have been added to the graph
     * model.  Called *after* the data has been added.
     *
     * @param model Model of the graph data that changed.
     * 
     * @param indices Indices of the <code>GraphLineConstant</code> that
     * was added.
     */
    public void lineConstantsAdded( GraphDataModel model,
                                        int[] indices );
    
    /**
     * Indicates that line constants have been removed from the graph
     * model.
     *
     * @param model Model of the graph data that changed.
     * 
     * @param data line constants that were deleted.
     */
    public void lineConstantsRemoved( GraphDataModel model,
                                          GraphLineConstant[] data );
    
    /**
     * Indicates that the graph data has changed.
     *
     * @param model Model of the graph data that changed.
     */
    public void graphDataChanged( GraphDataModel model );
}
