package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Class SelectLandscapeComboBox extends JComboBox to allow
 * user to select a specific landscape.
 * 
 */
public class SelectLandscapeComboBox
extends JComboBox
implements Disposable, TableModelListener
{ 
  private static final long serialVersionUID = 1L;
  
  /** Reference to application context */
  private ApplicationContext applicationContext;
  
  /** Services Table Model */
  private ServiceStateTableModel servicesTableModel;
  
  /** Requires connected server */
  private boolean requiresConnected;
  
  /** Requires primary server */
  private boolean requiresPrimary;
  
  /**
   * Creates a SelectLandscapeComboBox object that requires
   * connected, primary servers.
   * 
   * @param   application_context  a reference to application context.
   */
  public SelectLandscapeComboBox(ApplicationContext application_context)
  {
    this(application_context, true, true);
  }
  
  /**
   * Creates a SelectLandscapeComboBox object.
   * 
   * @param   application_context  a reference to application context.
   * @param   requires_connected  connected server required
   * @param   requires_primary    primary server required
   */
  public SelectLandscapeComboBox(ApplicationContext application_context,
    boolean requires_connected, boolean requires_primary)
  {
    applicationContext = application_context;
    requiresConnected = requires_connected;
    requiresPrimary = requires_primary;
    
    // The table model field is filled in as a side effect of fetching the choices, so this call
    // must come before the listener is registered on that field.
    setLandscapeChoices();
    servicesTableModel.addTableModelListener(this);
  }
  
  /**
   * Obtains the landscape services that match the connected/primary requirements.
   * 
   * @param   application_context  a reference to application context.
   * @return  sorted List of DomainLandscape objects.
   */
  public List getLandscapeChoices(ApplicationContext application_context)
  {
    try
    {
      // Every call looks up the shared global model again and stores it in the field that
      // tableChanged and validateServers use. If the lookup throws, the trace is printed and the
      // field keeps its previous value.
      servicesTableModel = (ServiceStateTableModel)ContextFactory.
        getContextObject("ServiceStateTableModel",
        "global", application_context);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    
    List landscape_choices = new ArrayList();
    
    // With no landscape servers available the result is an empty list, so the combo box starts
    // empty.
    if (servicesTableModel.anyServersAvailable(ServiceStatusItem.LANDSCAPE_SERVICE))
    {
      int service_count = servicesTableModel.getRowCount();
      
      for (int service_index = 0; service_index < service_count; service_index++)
      {
        ServiceStatusItem service_item = servicesTableModel.getService(service_index);
        
        if (service_item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE))
        {
          // A false requirement flag means that state is ignored. validateServers applies the same
          // test, and the two must stay in step.
          if ((!requiresConnected || service_item.isConnected()) &&
              (!requiresPrimary || service_item.isPrimary()))
          {
            landscape_choices.add(new DomainLandscape(service_item));
          }
        }
      }
    }
    
    // Sorts with DomainLandscape.compareTo, that is by the full machine name text, not by the
    // parsed landscape name.
    Collections.sort(landscape_choices);
    
    return landscape_choices;
  }
  
  /**
   * Obtains the landscape services that match the connected/primary requirements.
   * 
   * @return  sorted List of DomainLandscape objects.
   */
  public List getLandscapeChoices()
  {
    return getLandscapeChoices(applicationContext);
  }
  
  /**
   * Sets choices for this combo box
   */
  private void setLandscapeChoices()
  {
    /* Get list of choices */
    List landscape_choices = getLandscapeChoices(applicationContext);
    
    /* Add all items to combo box */
    removeAllItems();
    int landscape_index;
    for (landscape_index = 0; landscape_index < landscape_choices.size(); landscape_index++)
    {
      addItem(landscape_choices.get(landscape_index));
    }
  }
  
  /**
   * Filters landscape to only include given landscapes
   * 
   * @param   landscape_names a list of strings containing list of landscape names to allow
   */
  public void setLandscapeFilter(List landscape_names)
  {
    int i;
    // The filter only removes entries. validateServers re-adds any matching server missing from
    // the box on the next table change, so a filter does not survive model updates. Names are
    // compared against the parsed landscape name, not the full text. An empty list removes every
    // entry.
    for (i = 0; i < getItemCount(); i++)
    {
      String landscape_item_name = ((SelectLandscapeComboBox.DomainLandscape)getItemAt(i)).getLandscapeName();
      
      if (!landscape_names.contains(landscape_item_name))
      {
        removeItemAt(i);
        // Removing shifts the next entry into slot i, so step back and check that slot again.
        i--;
      }
    }
  }
  
  /**
   * Filters landscape to only include given landscapes
   * 
   * @param   landscapeIDs a list of longs containing list of landscape handles to allow
   */
  public void setLandscapeFilterByID(List landscapeIDs)
  {
    int i;
    for (i = 0; i < getItemCount(); i++)
    {
      Long landscapeItemID = ((SelectLandscapeComboBox.DomainLandscape)getItemAt(i)).getLandscapeID();
      
      // contains uses Long.equals, so the list must hold Long values. Integer handles of the same
      // value never match, and their entries are removed.
      if (!landscapeIDs.contains(landscapeItemID))
      {
        removeItemAt(i);
        i--;
      }
    }
  }
  
  /**
   * Obtains the handle of the currently selected landscape.
   * 
   * @return  Long handle of the selected landscape, or -1 if nothing is selected.
   */
  public Long getSelectedLandscapeID()
  {
    DomainLandscape selected_landscape = (DomainLandscape)getSelectedItem();
    // -1 is returned for an empty box or no selection, so callers test for it rather than for
    // null.
    return (selected_landscape != null) ? selected_landscape.getLandscapeID() : new Long(-1);
  }
  
  /**
   * Obtains current selected landscape name from combo box.
   * 
   * @return  String name of the selected landscape, or an empty string if nothing is selected.
   */
  public String getSelectedLandscapeName()
  {
    DomainLandscape selected_landscape = (DomainLandscape)getSelectedItem();
    return (selected_landscape != null) ? selected_landscape.getLandscapeName() : "";
  }
  
  /**
   * Sets given landscape name as selected item in combo box.
   * 
   * @param   landscape_name  Input name to search for in entry items.  If not found, no change occurs.
   */
  public void setSelectedLandscape(String landscape_name)
  {
    int item_count = getItemCount();
    
    for (int landscape_index = 0; landscape_index < item_count; landscape_index++)
    {
      DomainLandscape landscape_choice = (DomainLandscape)getItemAt(landscape_index);
      
      // Matches on the parsed name and selects the first match only.
      if (landscape_choice.getLandscapeName().equals(landscape_name))
      {
        setSelectedItem(landscape_choice);
        break;
      }
    }
  }
  
  /**
   * Sets given landscape id as selected item in combo box.
   * 
   * @param   landscape_id  Input id to search for in entry items.  If not found, no change occurs.
   */
  public void setSelectedLandscape(Long landscape_id)
  {
    int item_count = getItemCount();
    
    for (int landscape_index = 0; landscape_index < item_count; landscape_index++)
    {
      DomainLandscape landscape_choice = (DomainLandscape)getItemAt(landscape_index);
      
      // Matches with Long.equals, so any value-equal Long works. Stops at the first match.
      if (landscape_choice.getLandscapeID().equals(landscape_id))
      {
        setSelectedItem(landscape_choice);
        break;
      }
    }
  }
  
  
  /**
   * Updates the servers displayed in the combo box to match the servers state.  Entries are matched
   * by the server's machine name.  If a server is missing the entry is removed.  If a server needs
   * to be added then it is inserted in alphabetical order.
   */
  private void validateServers()
  {
    // The cast holds because JComboBox is built with a DefaultComboBoxModel. Replacing the model
    // with another type breaks this method.
    DefaultComboBoxModel comboBoxModel = (DefaultComboBoxModel) getModel();
    
    HashMap<String, ServiceStatusItem> validEntryMap = new HashMap<String, ServiceStatusItem>();
    
    // Create the map of all services that match our requirements
    for (int i=0; i < servicesTableModel.getRowCount(); i++)
    {
      ServiceStatusItem serviceItem = servicesTableModel.getService(i);
      if (serviceItem.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE))
      {
        if ((!this.requiresConnected || serviceItem.isConnected()) &&
            (!this.requiresPrimary || serviceItem.isPrimary()))
        {
          // Keyed by the full machine name. If two services share it, the later row replaces the
          // earlier one.
          validEntryMap.put(serviceItem.getMachineName(), serviceItem);
        }
      }
    }
    
    // Run through the combo box and check if all entries in the combo box are still valid by
    // looking for them in the map
    for (int i = comboBoxModel.getSize() - 1; i >= 0;i--)
    {
      DomainLandscape domainEntry = (DomainLandscape) comboBoxModel.getElementAt(i);
      // An entry's name-and-handle text is the machine name it was built from, so it matches the
      // map key.
      if (validEntryMap.remove(domainEntry.getLandscapeNameAndHandle()) == null)
        comboBoxModel.removeElementAt(i);
    }
    
    // If the map is not empty then there are still some servers that need to be added
    // to the list, so add them in order
    if (!validEntryMap.isEmpty())
    {
      // Create a map iterator
      Iterator<ServiceStatusItem> iter = validEntryMap.values().iterator();
      
      // Run through the map
      boolean added;
      while (iter.hasNext())
      {
        ServiceStatusItem next = iter.next();
        added = false;
        
        // Insert the new ones in order
        for (int i = 0; i < comboBoxModel.getSize(); i++)
        {
          DomainLandscape domainEntry = (DomainLandscape) comboBoxModel.getElementAt(i);
          // Add in alphabetical order
          if (next.getMachineName().compareTo(domainEntry.toString()) <= 0)
          {
            added = true;
            // Add the new landscape
            comboBoxModel.insertElementAt(new DomainLandscape(next), i);
            break;
          }
        }
        // No insertion point found, so add the new one to the end of the list.
        if (!added)
          comboBoxModel.addElement(new DomainLandscape(next));
      }
    }
  }
  
  /**
   * Table model has been changed
   */
  public void tableChanged(TableModelEvent e)
  {
    TableModel tm = (TableModel) e.getSource();
    
    // Only events from the model stored in the field trigger a refresh. Other sources are ignored.
    if (tm == servicesTableModel)
      validateServers();
  }
  
  /**
   * Disconnect items that require it.
   */
  public void dispose()
  {
    // Detach from the shared table model so it stops calling back into a disposed combo box.
    if (servicesTableModel != null)
      servicesTableModel.removeTableModelListener(this);
    
    Disposer.defaultDispose(this);
  }
  
  /**
   * Domain landscape object maintains landscape name  
   * and handle for comparison operations.
   */
  public static class DomainLandscape
  implements Comparable
  {  
    /** Landscape name */
    private String landscapeName;
    
    /** Landscape name and handle */
    private String landscapeNameAndHandle;
    
    /** Landscape handle */
    private Long landscapeHandle;
    
    /**
     * Creates a DomainLandscape object.
     * 
     * @param   service_item ServiceStatusItem object that contains landscape info.
     */
    public DomainLandscape(ServiceStatusItem service_item)
    {
      landscapeNameAndHandle = service_item.getMachineName();
      landscapeHandle = service_item.getMachineID();
      
      // The emptiness test uses the default whitespace delimiters. nextToken then switches to
      // space and parentheses, so the name is the text before the first space or parenthesis:
      // "north (12)" gives "north". Whitespace-only text yields an empty name.
      StringTokenizer string_tokenizer = new StringTokenizer(landscapeNameAndHandle);
      
      if (string_tokenizer.hasMoreTokens())
      {
        landscapeName = string_tokenizer.nextToken(" ()");
      }
      else
      {
        landscapeName = new String("");
      }
    }
    
    /**
     * Returns the landscape name.
     * 
     * @return  String object containing landscape name.
     */
    public String getLandscapeName()
    {
      return landscapeName;
    }
    
    /**
     * Returns the landscape name and handle
     * of landscape.
     * 
     * @return  String object containing landscape
     * name and handle.
     */
    public String getLandscapeNameAndHandle()
    {
      return landscapeNameAndHandle;
    }
    
    /**
     * Returns the landscape handle.
     * 
     * @return  Long containing landscape handle.
     */
    public Long getLandscapeID()
    {
      return landscapeHandle;
    }
    
    /**
     * Compares this object against the specified object by their
     * string representations.
     *
     * @param   to_object the object to compare this
     * <code>DomainLandscape</code> against.
     * @return  the result of comparing this object's toString with
     * to_object's toString, or 0 if to_object is not a
     * <code>DomainLandscape</code>.
     */
    public int compareTo(Object to_object)
    {
      // An argument that is not a DomainLandscape compares as 0 rather than throwing.
      int compare_to = 0;
      
      if (to_object instanceof DomainLandscape)
      {
        DomainLandscape to_domain_landscape = (DomainLandscape)to_object;
        compare_to = toString().compareTo(to_domain_landscape.toString());
      }
      
      return compare_to;
    }
    
    /**
     * Compares this object against the specified object. The result is
     * <code>true</code> if and only if the argument is a non-null
     * <code>DomainLandscape</code> object with the same landscape name.
     *
     * @param   to_object the object to compare this
     * <code>DomainLandscape</code> against.
     * @return  <code>true</code> if the landscape names are equal;
     * <code>false</code> otherwise.
     */
    public boolean equals(Object to_object)
    {
      boolean equal_to = false;
      
      if ((to_object != null) && (to_object instanceof DomainLandscape))
      {
        DomainLandscape to_domain_landscape = (DomainLandscape)to_object;
        // Only the parsed name is compared, so entries with the same name but different handles
        // are equal while compareTo still tells them apart. JComboBox.setSelectedItem matches
        // items with equals.
        equal_to = landscapeName.equals(to_domain_landscape.getLandscapeName());
      }
      
      return equal_to;
    }
    
    /**
     * Returns a String representation of a DomainLandscape object.
     * 
     * @return  String  the landscape name and handle of this
     * <code>DomainLandscape</code> object.
     */
    public String toString()
    {
      return landscapeNameAndHandle;
    }
  }
}
