package com.rendato.spectrum.app.swing.chart;

import java.util.EventListener;

/**
 * The listener interface for receiving change events from a {@link ChartDataModel}.
 * 
 * @see ChartDataModel
 */
public interface ChartDataModelListener extends EventListener
{
  /**
   * Constant value indicating that a change has occurred to all data values.
   * 
   * @see #dataValueChanged(ChartDataModel, int)
   */
  public final static int ALL_DATA = -1;

  /**
   * Called whenever a {@link ChartDataModel} changes the value of one
   * or more of the data in the model.
   * 
   * @param source the ChartDataModel whose value changed.
   * @param index the index of the data value in the ChartDataModel that
   * changed. If the index is {@link #ALL_DATA} then all of the data in the
   * ChartDataModel may have changed.
   */
  public abstract void dataValueChanged(ChartDataModel source, int index);
  
  /**
   * Called whenever a {@link ChartDataModel} replaces all of its
   * data.
   * 
   * @param source the ChartDataModel whose underlying data changed.
   */
  public abstract void chartDataChanged(ChartDataModel source);
}
