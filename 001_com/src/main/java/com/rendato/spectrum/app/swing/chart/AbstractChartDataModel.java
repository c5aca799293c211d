package com.rendato.spectrum.app.swing.chart;

import javax.swing.event.EventListenerList;

/**
 * Abstract class to help people implement their own ChartDataModels.
 */
public abstract class AbstractChartDataModel
  implements ChartDataModel
{
  protected EventListenerList listenerList = new EventListenerList();
  
  /** {@inheritDoc} */
  public abstract int getCount();
  
  /** {@inheritDoc} */
  public abstract double getValue(int index);
  
  /** {@inheritDoc} */
  public abstract String getTitle(int index);
  
  /** {@inheritDoc} */
  public void addChartDataListener(ChartDataModelListener listener)
  {
    listenerList.add(ChartDataModelListener.class, listener);
  }
  
  /** {@inheritDoc} */
  public void removeChartDataListener(ChartDataModelListener listener)
  {
    listenerList.remove(ChartDataModelListener.class, listener);
  }
  
  /**
   * Fire an event to all listeners notifying them that one of the data values 
   * in the model changed.
   * 
   * <p>If many of the data values in the model have changed consider calling
   * <code>fireChartDataChanged</code> since that will cut down on the number of
   * events sent out.</p>
   * 
   * @param index the index into the data of any value in the model that 
   *   changed or ChartDataModelListener.ALL_DATA.
   */
  public void fireDataValueChanged(int index)
  {
    Object[] listeners = listenerList.getListenerList();
    
    // Pairs are (class, listener). Walking from the end notifies listeners in reverse order of
    // registration.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ChartDataModelListener.class)
      {
        ((ChartDataModelListener) listeners[i + 1]).dataValueChanged(this, index);
      }
    }
  }
  
  /**
   * Fire an event to all listeners notifying them that the chart data has 
   * changed (possibly entirely).
   */
  public void fireChartDataChanged()
  {
    Object[] listeners = listenerList.getListenerList();
    
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ChartDataModelListener.class)
      {
        ((ChartDataModelListener) listeners[i + 1]).chartDataChanged(this);
      }
    }
  }
  
  /** {@inheritDoc} */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    String className = getClass().getName();
    int dot = className.lastIndexOf('.');
    // Strips the package, so a class "a.b.Foo" is shown as "Foo".
    if (dot >= -1)
    {
      className = className.substring(dot + 1);
    }
    // Example output: "Foo size: 2", then one line per entry such as "    0 Cpu: 42.0".
    sb.append(className).append(" size: ").append(getCount());
    for (int i = 0; i < getCount(); i++)
    {
      sb.append("\n    ").append(i).append(" ").append(getTitle(i)).append(": ").append(getValue(i));
    }
    return sb.toString();
  }
}
