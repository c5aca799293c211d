package com.rendato.spectrum.app.swing.chart;

import java.util.Date;

/**
 * Series and line constants are read by index from 0 to count - 1 in order. The canvases
 * dereference every series returned, so getDataSeries must not return null for a valid index.
 */
public interface GraphDataModel
{
    public void addDataListener( GraphDataModelListener model_data_listener );

    public void removeDataListener( GraphDataModelListener model_data_listener );
    
    /**
     * When this is 0, the canvas draws only the axes and the "No data to graph" message, and skips
     * line constants.
     */
    public int getSeriesCount();

    /**
     * Returns the data series at index position <code>idx</code>.
     *
     * @param idx index of series to lookup.
     *
     * @return the <code>GraphSeriesData</code> instance at <code>idx</code>.
     */
    public GraphSeriesData getDataSeries( int idx );
    
    /**
     * Returns the line constant count for the graph.
     *
     * @return total number of line constants.
     */
    public abstract int getLineConstantCount();

    /**
     * Returns the line constant at the specified index.
     *
     * @return line constant at index position in list.
     */
    public abstract GraphLineConstant getLineConstant( int idx );
    
    /**
     * Returns the largest Y axis value in the dataset.
     *
     * @return the Y axis value with the greatest magnitude.
     */
    public double getMaxYValue();
    
    /**
     * Returns the smallest Y axis value in the dataset.
     *
     * @return the Y axis value with the smallest magnitude.
     */
    public double getMinYValue();
    
    public double getVisibleMaxYValue();
    public double getVisibleMinYValue();
    
    /**
     * Returns the largest X axis value in the dataset.
     *
     * @return the X axis value with the greatest magnitude.
     */
    public Date getMaxXValue();
    
    /**
     * Returns the smallest X axis value in the dataset.
     *
     * @return the X axis value with the smallest magnitude.
     */
    public Date getMinXValue();
}
