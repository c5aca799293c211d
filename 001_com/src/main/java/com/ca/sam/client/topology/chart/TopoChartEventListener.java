package com.ca.sam.client.topology.chart;

/**
 * TopoChartEventListener interface.
 **/
public interface TopoChartEventListener
{
    //===========================================================================
    /**
     * Handle TopoChartEvent.
     *
     * @param event -- TopoChartEvent to process
     **/
    //===========================================================================
    void onTopoChartEvent( TopoChartEvent event );
}
