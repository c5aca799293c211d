/*
 * Holds the listener list for graph data models and gives subclasses one protected fire method per
 * change kind: series changed, added or removed, line constants changed, added or removed, and
 * whole-graph change. Subclasses update their data first and then call the matching fire method,
 * which calls the same callback on each listener in registration order, passing this model plus
 * the affected indices or the removed objects. Adding and removing listeners lock on the list, and
 * the value and series accessors are left abstract.
 */
package com.rendato.spectrum.app.swing.chart;

import java.util.ArrayList;
import java.util.Date;

/**
 * AbstractGraphDataModel is an abstract implementation of the GraphDataModel
 * interface.
 */
public abstract class AbstractGraphDataModel implements GraphDataModel
{
  /**
   * Shared by the add, remove and fire methods; holds GraphDataModelListener objects in the order
   * they were added.
   */
  protected ArrayList dataListeners = new ArrayList();
  
  /**
   * @see GraphDataModel#addDataListener(GraphDataModelListener)
   */
  public void addDataListener(GraphDataModelListener listener)
  {
    synchronized (dataListeners)
    {
      dataListeners.add(listener);
    }
  }

  /**
   * @see GraphDataModel#removeDataListener(GraphDataModelListener)
   */
  public void removeDataListener(GraphDataModelListener listener)
  {
    // Listeners are matched by hashCode rather than by identity or equals.
    int hash = listener.hashCode();
    
    synchronized (dataListeners)
    {
      if (dataListeners.size() > 0)
      {
        for (int i = 0; i < dataListeners.size(); i++)
        {
          GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
          if (l.hashCode() == hash)
          {
            // Decrementing i after removal makes the loop recheck the element that moved into this
            // slot, so consecutive matching entries are all removed.
            dataListeners.remove(i--);
          }
        }
      }
    }
  }
  
  /**
   * Each listener is given the same indices array, which names positions in the model's series
   * list.
   */
  protected void fireSeriesDataChangedEvent(int[] indicies)
  {
    for (int i = 0; i < dataListeners.size(); i++)
    {
      GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
      l.seriesDataChanged(this, indicies);
    }
  }
  
  protected void fireSeriesDataAddedEvent(int[] indicies)
  {
    for (int i = 0; i < dataListeners.size(); i++)
    {
      GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
      l.seriesDataAdded(this, indicies);
    }
  }

  protected void fireSeriesDataRemovedEvent(GraphSeriesData[] removed)
  {
    for (int i = 0; i < dataListeners.size(); i++)
    {
      GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
      l.seriesDataRemoved(this, removed);
    }
  }
  
  protected void fireLineConstantChangedEvent(int[] indicies)
  {
    for (int i = 0; i < dataListeners.size(); i++)
    {
      GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
      l.lineConstantsChanged(this, indicies);
    }
  }
  
  protected void fireLineConstantAddedEvent(int[] indicies)
  {
    for (int i = 0; i < dataListeners.size(); i++)
    {
      GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
      l.lineConstantsAdded(this, indicies);
    }
  }

  protected void fireLineConstantRemovedEvent(GraphLineConstant[] removed)
  {
    for (int i = 0; i < dataListeners.size(); i++)
    {
      GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
      l.lineConstantsRemoved(this, removed);
    }
  }
  
  protected void fireGraphDataChangedEvent()
  {
    for (int i = 0; i < dataListeners.size(); i++)
    {
      GraphDataModelListener l = (GraphDataModelListener) dataListeners.get(i);
      l.graphDataChanged(this);
    }
  }

  /**
   * @see GraphDataModel#getMaxYValue()
   */
  public abstract double getMaxYValue();

  /**
   * @see GraphDataModel#getMinYValue()
   */
  public abstract double getMinYValue();

  /**
   * @see GraphDataModel#getVisibleMaxYValue()
   */
  public abstract double getVisibleMaxYValue();
  
  /**
   * @see GraphDataModel#getVisibleMinYValue()
   */
  public abstract double getVisibleMinYValue();

  /**
   * @see GraphDataModel#getMaxXValue()
   */
  public abstract Date getMaxXValue();
  
  /**
   * @see GraphDataModel#getMinXValue()
   */
  public abstract Date getMinXValue();
  
  /**
   * @see GraphDataModel#getDataSeries(int)
   */
  public abstract GraphSeriesData getDataSeries(int index);

  /**
   * @see GraphDataModel#getLineConstant(int)
   */
  public abstract GraphLineConstant getLineConstant(int index);

  /**
   * @see GraphDataModel#getLineConstantCount()
   */
  public abstract int getLineConstantCount();

  /**
   * @see GraphDataModel#getSeriesCount()
   */
  public abstract int getSeriesCount();
}
