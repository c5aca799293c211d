/*
 * Builds a labelled, scrollable list of every landscape service in the global
 * ServiceStateTableModel from the application context, so the user can pick one landscape or
 * several. Each entry wraps a ServiceStatusItem in Landscape, which both displays and orders
 * itself by machine name inside a SortedListModel. The constructor fills the list once and
 * registers no listener, so later table changes are not reflected. Callers read the choice back as
 * machine IDs or as the service items themselves.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class SelectLandscapesList
extends JPanel
{
	/**
	 * For serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * compareTo casts its argument without a check, so Landscape objects must only be compared
	 * with each other; the sort key is the same machine name the list displays.
	 */
	public static class Landscape
  implements Comparable
  {
    public ServiceStatusItem item;

    public Landscape(ServiceStatusItem item)
    {
      this.item = item;
    }

    public String toString()
    {
      return item.getMachineName();
    }

    public int compareTo(Object o)
    {
      Landscape other = (Landscape) o;
      return item.getMachineName().compareTo(other.item.getMachineName());
    }
  }

  private JList lscpeList;

  public SelectLandscapesList(ApplicationContext appContext, int preferredWidth)
  {
  	this(appContext, preferredWidth, true);
  }
  
  public SelectLandscapesList(ApplicationContext appContext, int preferredWidth, boolean multiple)
  {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    String text = null;
    if (multiple) {
 	   text = ResourceManager.getString(
					 SelectLandscapesList.class, "selectLscpes");
    }
    else {
  	   text = ResourceManager.getString(
					 SelectLandscapesList.class, "selectLscpe");	
    }
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    add(label);

    SortedListModel listModel = new SortedListModel();

    ServiceStateTableModel sstm = null;
    // If the context lookup or reading any row throws, the error is printed and the list keeps
    // whatever landscapes were added before it, possibly none.
    try
    {
      sstm = (ServiceStateTableModel) ContextFactory.getContextObject("ServiceStateTableModel", "global", appContext);

      // Add the current landscapes.
      for(int i=0; i<sstm.getRowCount(); i++)
      {
        ServiceStatusItem item = sstm.getService(i);
        // Only the service name is tested here; connected and primary state play no part.
        if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE))
          listModel.addElement(new Landscape(item));
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    lscpeList = new JList(listModel);

    // In multiple mode every entry starts selected, so reading the selection without user input
    // gives all landscapes; the size check avoids calling setSelectionInterval(0, -1) on an empty
    // list.
    if (multiple) {
    	lscpeList.setSelectionMode(
           ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    	// Select everything as the default state.
    	if(listModel.getSize()>0)
    		lscpeList.setSelectionInterval(0, listModel.getSize()-1);
    }
    else {
    	// This mode allows only one entry to be picked. Only the first entry starts
    	// selected.
    	lscpeList.setSelectionMode(
           ListSelectionModel.SINGLE_SELECTION);
    	// if the list is non-empty, select the first item
    	if (listModel.getSize() > 0)
    		lscpeList.setSelectionInterval(0, 0);
    }


    JScrollPane listScrollPane = new JScrollPane(lscpeList);
    FontMetrics fm = lscpeList.getFontMetrics(lscpeList.getFont());

    // The height fits ten rows of the list's font, e.g. a font height of 16 pixels gives 160; the
    // width comes from the caller.
    listScrollPane.setPreferredSize(
      new Dimension(preferredWidth, fm.getHeight() * 10));
    add(listScrollPane);

    label.setAlignmentX(Component.LEFT_ALIGNMENT);
    listScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
  }

  public JList getList()
  {
    return lscpeList;
  }

  /**
   * IDs come back in list order, one per selected entry; an empty selection gives an empty array.
   */
  public long[] getSelectedLandscapeIDs()
  {
    Object values[] = lscpeList.getSelectedValues();
    long[] domainIDs = new long[values.length];
    for(int i=0; i<values.length; i++) {
      Landscape l = (Landscape) values[i];
      domainIDs[i] = l.item.getMachineID();
    }
    return domainIDs;
  }

  public ServiceStatusItem[] getSelectedLandscapes()
  {
    Object values[] = lscpeList.getSelectedValues();
    ServiceStatusItem[] items = new ServiceStatusItem[values.length];
    for(int i=0; i<values.length; i++) {
      Landscape l = (Landscape) values[i];
        items[i] = l.item;
      }
    return items;
  }
}
