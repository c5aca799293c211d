package com.rendato.spectrum.app.swing.chart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DefaultGraphDataModel is a default implementation of the
 * GraphDataModel interface.
 */
public class DefaultGraphDataModel extends AbstractGraphDataModel
{
  private java.util.List seriesDataList = new ArrayList();
  
  private java.util.List lineConstantList = new ArrayList();
  
  /**
   * Multiplier for how far a y line constant may lie outside the series range and still widen it.
   */
  protected int lineConstantFactor = 2;
  
  private Date minX = null;
  
  private Date maxX = null;
  
  /**
   * Both y bounds start at 0, so the y range always includes 0. For example, series spanning 5 to
   * 10 give minY 0 and maxY 10.
   */
  private double minY = 0;

  private double maxY = 0;
  
  /**
   * @see GraphDataModel#getSeriesCount()
   */
  public int getSeriesCount()
  {
    return seriesDataList.size();
  }
  
  /**
   * @see GraphDataModel#getDataSeries(int)
   */
  public GraphSeriesData getDataSeries(int index)
  {
    return (GraphSeriesData) seriesDataList.get(index);
  }

  /**
   * @see GraphDataModel#getMaxYValue()
   */
  public double getMaxYValue()
  {
    return maxY;
  }
  
  /**
   * @see GraphDataModel#getMinYValue()
   */
  public double getMinYValue()
  {
    return minY;
  }

  /**
   * @see GraphDataModel#getVisibleMaxYValue()
   * No support for visible data ranges so just return maxY.
   */
  public double getVisibleMaxYValue()
  {
    return maxY;
  }
  
  /**
   * @see GraphDataModel#getVisibleMinYValue()
   * No support for visible data ranges so just return minY.
   */
  public double getVisibleMinYValue()
  {
    return minY;
  }
  
  /**
   * @see GraphDataModel#getMaxXValue()
   */
  public Date getMaxXValue()
  {
    return maxX;
  }
  
  /**
   * @see GraphDataModel#getMinXValue()
   */
  public Date getMinXValue()
  {
    return minX;
  }
  
  /**
   * Add a GraphSeriesData object to the model.
   * This will automatically trigger a fireSeriesDataAddedEvent() event.
   * @param dataSeries a GraphSeriesData object to add to the list of graph
   *                   series data objects.
   */
  public void addDataSeries(GraphSeriesData dataSeries)
  {
    // The bounds are widened incrementally here, without calling calculateMaxMin. Listeners see
    // the new bounds when the event fires.
    seriesDataList.add(dataSeries);
    
    Date min_x = dataSeries.getMinXValue();
    Date max_x = dataSeries.getMaxXValue();
    double min_y = dataSeries.getMinYValue();
    double max_y = dataSeries.getMaxYValue();
    
    // While minX is still null it takes the series value even if that is null, so a later non-null
    // value replaces it.
    if (minX == null)
    {
      minX = min_x;
    }
    else if (min_x != null && min_x.before(minX))
    {
      minX = min_x;
    }

    if (maxX == null)
    {
      maxX = max_x;
    }
    else if (max_x != null && max_x.after(maxX))
    {
      maxX = max_x;
    }

    if (min_y < minY)
    {
      minY = min_y;
    }
    if (max_y > maxY)
    {
      maxY = max_y;
    }
    
    int[] indicies = new int[1];
    indicies[0] = seriesDataList.size() - 1;
    
    fireSeriesDataAddedEvent(indicies);
  }
  
  /**
   * Remove a GraphSeriesData object from the model based on its index.
   * This will automatically trigger a fireSeriesDataRemovedEvent() event.
   * @param index the index of the GraphSeriesData object to remove from the
   *              list.
   */
  public void removeDataSeries(int index)
  {
    GraphSeriesData[] removed_list = new GraphSeriesData[1];
    java.util.List orig_list = seriesDataList;
    Object remove_obj = orig_list.remove(index);
    removed_list[0] = (GraphSeriesData) remove_obj;
    
    // The bounds are recomputed from scratch before listeners are told, because removal can shrink
    // them.
    calculateMaxMin();
    
    fireSeriesDataRemovedEvent(removed_list);
  }
  
  public void updateDataSeries(String seriesName,
                               GraphSeriesData dataSeries)
  {
    int indicies[] = new int[1];
    
    for (int i = 0; i < seriesDataList.size(); i++)
    {
      GraphSeriesData gsd = (GraphSeriesData) seriesDataList.get(i);
      
      if (gsd.equals(dataSeries))
      {
        seriesDataList.set(i, dataSeries);
        indicies[0] = i;
        break;
      }
    }

    calculateMaxMin();

    fireSeriesDataChangedEvent(indicies);
  }
  
  /**
   * @see GraphDataModel#getLineConstantCount()
   */
  public int getLineConstantCount()
  {
    return lineConstantList.size();
  }

  /**
   * @see GraphDataModel#getLineConstant(int)
   */
  public GraphLineConstant getLineConstant(int index)
  {
    return (GraphLineConstant) lineConstantList.get(index);
  }
  
  /**
   * Add a GraphLineConstant object to the model.
   * This will automatically trigger a fireLineConstantAddedEvent() event.
   * @param lineConstant a GraphLineConstant object to add to the list of line
   *                     constant objects.
   */
  public void addLineConstant(GraphLineConstant lineConstant)
  {
    lineConstantList.add(lineConstant);
    
    int[] indicies = new int[1];
    indicies[0] = lineConstantList.size() - 1;
    
    // calculateMaxMin runs before listeners are notified, so during the event they see the
    // bounds that include the added constant.
    calculateMaxMin();
    
    fireLineConstantAddedEvent(indicies);
  }
  
  /**
   * Remove a GraphLineConstant object from the model based on its index.
   * This will automatically trigger a fireLineConstantRemovedEvent() event.
   * @param index the index of the GraphLineConstant object to remove from the
   *              list.
   */
  public void removeLineConstant(int index)
  {
    GraphLineConstant removed = (GraphLineConstant) lineConstantList.remove(index);
    
    GraphLineConstant[] remove_list = new GraphLineConstant[1];
    remove_list[0] = removed;
    
    // The bounds are recomputed before listeners are notified, so during the event they see
    // the new bounds.
    calculateMaxMin();

    fireLineConstantRemovedEvent(remove_list);
  }
  
  /**
   * Update/replace the GraphLineConstant object that equals the given one.
   * This will automatically trigger a fireLineConstantChangedEvent() event.
   * @param lineConstantName the name of the GraphLineConstant object to
   *                         update/replace.
   * @param lineConstant the new GraphLineConstant object.
   */
  public void updateLineConstant(String lineConstantName,
                                 GraphLineConstant lineConstant)
  {
    int indicies[] = new int[1];
    
    for (int i = 0; i < lineConstantList.size(); i++)
    {
      GraphLineConstant glc = (GraphLineConstant) lineConstantList.get(i);
      
      if (glc.equals(lineConstant))
      {
        lineConstantList.set(i, lineConstant);
        indicies[0] = i;
        break;
      }
    }

    calculateMaxMin();
    
    fireLineConstantChangedEvent(indicies);
  }
  
  public void setLineConstantFactor(int factor)
  {
    lineConstantFactor = factor;
    
    // Only the bounds change. No event is fired, so views must be refreshed by the caller.
    calculateMaxMin();
  }
  
  /**
   * Removes all GraphLineConstant and GraphSeriesData objects.
   * This will automatically trigger a fireGraphDataChangedEvent() event.
   */
  public void clear()
  {
    seriesDataList.clear();
    lineConstantList.clear();
    
    calculateMaxMin();
    
    fireGraphDataChangedEvent();
  }
  
  /**
   * Rebuilds all bounds: first from the series alone, then widened by the line constants. The
   * constants are checked against the series-only range.
   */
  private void calculateMaxMin()
  {
    minX = null;
    maxX = null;
    minY = (double) 0;
    maxY = (double) 0;
    
    // 1st calculate the data series "only" max/min.
    for (int i = 0; i < seriesDataList.size(); i++)
    {
      GraphSeriesData dataSeries = (GraphSeriesData) seriesDataList.get(i);
      
      Date min_x = dataSeries.getMinXValue();
      Date max_x = dataSeries.getMaxXValue();
      double min_y = dataSeries.getMinYValue();
      double max_y = dataSeries.getMaxYValue();
      
      if (minX == null)
      {
        minX = min_x;
      }
      else if (min_x != null && min_x.before(minX))
      {
        minX = min_x;
      }
  
      if (maxX == null)
      {
        maxX = max_x;
      }
      else if (max_x != null && max_x.after(maxX))
      {
        maxX = max_x;
      }
  
      if (min_y < minY)
      {
        minY = min_y;
      }
      if (max_y > maxY)
      {
        maxY = max_y;
      }
    }
    
    // 2nd calculate the affect the line constants have on the max/min.
    for (int i = 0; i < lineConstantList.size(); i++)
    {
      GraphLineConstant line_constant = (GraphLineConstant) lineConstantList.get(i);
      
      int line_orient = line_constant.getOrientation();
      
      // orientation 0 uses a y value, any other uses an x value
      if (line_orient == 0)
      {
        Number line_val = line_constant.getYValue();
        if (line_val != null)
        {
          double dbl_val = line_val.doubleValue();
          
          // Example: minY 0, maxY 10 and factor 2 give a range of -20 to 20. A constant at 15
          // raises maxY to 15, while one at 25 is ignored.
          double max_range = (minY + ((maxY - minY) * lineConstantFactor));
          double min_range = (minY - ((maxY - minY) * lineConstantFactor));
          
          // If every series spans 0 to 0, the range is zero, so any y constant is accepted and
          // widens the bounds.
          if (min_range == 0D && max_range == 0D)
          {
            if (dbl_val > maxY)
            {
              maxY = dbl_val;
            }
            if (dbl_val < minY)
            {
              minY = dbl_val;
            }
          }
          else
          {
            // maxY can grow within this loop, but max_range is recomputed from the updated bounds
            // for each later constant.
            if (dbl_val > maxY && dbl_val <= max_range)
            {
              maxY = dbl_val;
            }
            if (dbl_val < minY && dbl_val >= min_range)
            {
              minY = dbl_val;
            }
          }
        }
      }
      else
      {
        Date line_val = line_constant.getXValue();
        if (line_val != null)
        {
          // x constants always widen the x bounds, with no range limit.
          if (maxX == null || line_val.after(maxX))
          {
            maxX = line_val;
          }
          if (minX == null || line_val.before(minX))
          {
            minX = line_val;
          }
        }
      }
    }
  }
}
