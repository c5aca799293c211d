package com.rendato.spectrum.app.swing.chart;

/**
 * A model for any type of data.
 */
public interface ChartDataModel
{
  /**
   * Get a count of the data.
   * 
   * @return an int containing the count of the data
   */
  public abstract int getCount();

  /**
   * Get the specified data value.
   * 
   * @param index the index into the data to retrieve the value.
   * @return a double containing the data value.
   */
  public abstract double getValue(int index);

  /**
   * Get the title of the data at the specified index.
   * 
   * @param index the index of the desired title.
   * @return a String containing the title of the data.
   */
  public abstract String getTitle(int index);
  
  /**
   * Add a {@link ChartDataModelListener} to the list of listeners for this model.
   * @param listener the listener to add.
   */
  public abstract void addChartDataListener(ChartDataModelListener listener);

  /**
   * Remove the {@link ChartDataModelListener} from the list of listeners for this model.
   * @param listener the listener to remove.
   */
  public abstract void removeChartDataListener(ChartDataModelListener listener);
}
