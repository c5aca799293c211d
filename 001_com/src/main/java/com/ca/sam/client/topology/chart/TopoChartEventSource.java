package com.ca.sam.client.topology.chart;

/**
 * TopoChartEventSource interface.
 **/
public interface TopoChartEventSource
{
    //==========================================================================
    /**
     * Add TopoChartEventListener.
     *
     * @param listener -- TopoChartEventListener
     **/
    //==========================================================================
    public void addTopoChartEventListener( TopoChartEventListener listener );
    
    //==========================================================================
    /**
     * Remove TopoChartEventListener.
     *
     * @param listener -- TopoChartEventListener
     **/
    //==========================================================================
    public void removeTopoChartEventListener( TopoChartEventListener listener );
}
