/*
 * Keeps service status rows (ServiceStatusItem) in a back-end table model and answers lookups over
 * them: by machine ID and service name, by service name, by machine name prefix, and whether the
 * needed services and the web service are up. Every lookup scans rows from index 0, and the ones
 * that return a single row or ID stop at the first match. getValueByAttrID maps attribute IDs to
 * item fields for the table columns and for the dialog's selection handling. The add, remove,
 * change and setWebServerStatus methods fire table events so that views refresh.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.table.ClientBackEndTableModel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side implementation of the TableModel that keeps track of the service
 * states.
 *
 */
public class ServiceStateTableModel extends ClientBackEndTableModel
{
	private static final long serialVersionUID = 1L;


	//
    // Static variables used in debugging.
    //
    public static String DEBUG_MODULE_NAME = "ServiceStateTableModel";

    public static final String     ATTRIBUTE_NAME          = "ServiceStateTableModel";
    public static final String     ATTRIBUTE_SCOPE         = "global";
    
    static
    {
        // Registers the debug module once at class load under DEBUG_MODULE_NAME, which debugOn and
        // log use.
        DebugLog.addModule(DEBUG_MODULE_NAME, "SERVICESTATETM",
                           "Service State Table Model", false);
    }

    public ServiceStateTableModel(ApplicationContext context, String id)
        throws ContextException
    {
        super(context, id);
    }
    
    /**
     * Adds the rows and fires the table event in one call.
     */
    public void addRows(List newRows)
    {
        addRowsAndFire(newRows);
    }

    public void removeRows(List newRows)
    {
        removeRowsAndFire(newRows);
    }

    /**
     * Rows are not altered here; the data-changed event makes views repaint after items were
     * changed in place.
     */
    public void changeRows()
    {
        fireTableDataChanged(); 
    }

    /**
     * Returns the first row that matches both the machine ID value and the exact service name, or
     * null if no row matches.
     */
    public ServiceStatusItem getServiceByID(Long machineID, 
                                            String serviceType)
    {
        ServiceStatusItem rowItem = null;
        ServiceStatusItem returnItem = null;
        for(int i = 0; i < getRowCount(); i++)
        {
            rowItem = (ServiceStatusItem)getRowAt(i);
            // IDs are compared by long value, so two distinct Long objects holding the same number
            // match.
            if ((rowItem.getMachineID().longValue() == machineID.longValue()) &&
                (rowItem.getServiceName().equals(serviceType) ) )
            {
                 returnItem = rowItem;
                 break;
            }
        }
        
        return returnItem;
    }
    
    /**
     * Returns a new list in table order, empty when no row has that service name.
     */
    public List<ServiceStatusItem> getServicesByType(String serviceType)
    {
        List<ServiceStatusItem> list = new ArrayList<ServiceStatusItem>();
        for (int i=0; i<getRowCount(); i++)
        {
            ServiceStatusItem rowItem = (ServiceStatusItem) getRowAt(i);
            if (rowItem.getServiceName().equals(serviceType))
            {
                list.add(rowItem);
            }
        }
        return list;
    }
    
    /**
     * Returns the ID of the first matching row, or 0 when none matches.
     */
    public long getMachineIDByName(String name,
                                   String serviceType)
    {
        long returnId = 0;
        // Make sure that this name is followed by a space, so that
        // a name that is a prefix of another machine name does not match it.
        String testName = name + " ";
        for(int i = 0; i < getRowCount(); i++)
        {
            ServiceStatusItem rowItem = (ServiceStatusItem)getRowAt(i);
            if (rowItem.getMachineName().startsWith(testName) &&
                 rowItem.getServiceName().equals(serviceType) )
            {
                returnId = rowItem.getMachineID();
                break;
            }
        }

        return returnId;
    }
    
    /**
     * True only when some row of serviceType and some web row both have a non-null state that is
     * neither DOWN nor UNKNOWN. Every row is scanned; for example, an up service row with a down
     * web row gives false.
     */
    public boolean anyServersAvailable(String serviceType)
    {
        boolean serverUp = false;
        boolean webUp = false;
        
        for(int i = 0; i < getRowCount(); i++)
        {
            ServiceStatusItem rowItem = (ServiceStatusItem)getRowAt(i);
            if ((null != rowItem) &&
                (null != rowItem.getServiceState()) &&
                ((rowItem.getServiceName().equals(serviceType)) ||
                 (rowItem.getServiceName().equals("com.rendato.spectrum.app.client.jnlp.Web"))) &&
                (rowItem.getServiceState().intValue() !=
                 ServiceStatusItem.DOWN_STATUS.intValue()) &&
                (rowItem.getServiceState().intValue() !=
                 ServiceStatusItem.UNKNOWN_STATUS.intValue()) )
            {
                // The web row is recognised by its resource key string, not by serviceType.
                if (rowItem.getServiceName().equals("com.rendato.spectrum.app.client.jnlp.Web"))
                {
                    webUp = true;
                } else
                {
                    serverUp = true;
                }
            }
            
        }  // end for
        
        return ((serverUp == true) && (webUp == true));
    }
    
    /**
     * Like anyServersAvailable, but the server must be the landscape service on the given machine,
     * while the web row may be on any machine.
     */
    public boolean landscapeServerAvailable(Long machineID)
    {
        boolean serverUp = false;
        boolean webUp = false;
        
        // The loop ends early once both the web and the landscape flag are set.
        for(int i = 0; ((i < getRowCount()) && ((webUp == false) || (serverUp == false))); i++)
        {
            ServiceStatusItem rowItem = (ServiceStatusItem)getRowAt(i);
            if ((null != rowItem) &&
                (null != rowItem.getServiceState()) &&
                ((rowItem.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)) ||
                 (rowItem.getServiceName().equals("com.rendato.spectrum.app.client.jnlp.Web"))) &&
                (rowItem.getServiceState().intValue() !=
                 ServiceStatusItem.DOWN_STATUS.intValue()) &&
                (rowItem.getServiceState().intValue() !=
                 ServiceStatusItem.UNKNOWN_STATUS.intValue()) )
            {
                if (rowItem.getServiceName().equals("com.rendato.spectrum.app.client.jnlp.Web"))
                {
                    webUp = true;
                } else
                if (rowItem.getMachineID().equals(machineID))
                {
                    serverUp = true;
                }
            }
            
        }
        
        return ((serverUp == true) && (webUp == true));
    }
    
    /**
     * Returns the row at index cast to ServiceStatusItem, with no bounds check here.
     */
    public ServiceStatusItem getService(int index)
    {
        return (ServiceStatusItem) getRowAt(index);
    }
    
    /**
     * Sets the unknown flag of every service not on the given machine
     * and refreshes the table.
     * 
     * 
     * @param webID long
     * @param serviceDown boolean
     */
    public void setWebServerStatus(long webID, boolean serviceDown)
    {
        ServiceStatusItem rowItem = null;
        for(int i = 0; i < getRowCount(); i++)
        {
            rowItem = (ServiceStatusItem) getRowAt(i);
            
            if(rowItem.getMachineID().longValue() != webID)
            {
                rowItem.setUnknown(serviceDown);
            }
        }
        
        this.fireTableDataChanged();        
    }

    /**
     * Returns null for an attribute ID not listed below, for a null row, and for an index out of
     * range.
     */
    public Object getValueByAttrID(int rowIndex, int attrID)
    // Retrieve the 'value' for the specified attrID.
    {
        ServiceStatusItem rowItem = null;
        Object foundValue = null;

        try
        {
            rowItem = (ServiceStatusItem)getRowAt(rowIndex);
            if (rowItem != null)
            {
                switch (attrID)
                {
                    case AttributeID.FAUX_SERVICE_STATE:
                        foundValue = rowItem.getServiceState();
                        break;
    
                    case AttributeID.FAUX_SERVICE_MACHINE:
                        foundValue = rowItem.getMachineName();
                        break;
    
                    case AttributeID.FAUX_SERVICE_NAME:
                        // The service name is used as a resource key with a null locale, so this
                        // value is the looked-up text, not the raw name that getServiceByID
                        // compares.
                        foundValue = ResourceManager.getString(
                                                       rowItem.getServiceName(),
                                                       null );
                        break;
    
                    case AttributeID.FAUX_LOG_LIST:
                        // The item's own list is returned to the caller.
                        List logList = rowItem.getLogList();
        
                        foundValue = logList;
                        break;
                        
                    case AttributeID.FAUX_VERSION:
                        foundValue = rowItem.getServerVersion();
                        break;
    
                    // This literal attribute ID returns the item's state label.
                    case 75628677:
                        foundValue = rowItem.getServiceStateLabel();
                        break;
                } // End switch attrID
            } else if (debugOn())
            {
                log("requesting data for null row: " + 
                    rowIndex + " total rows: " + getRowCount());
            }
        } catch (IndexOutOfBoundsException e)

        {
            // An out-of-range index is printed and the method returns null.
            e.printStackTrace();
        }

        return(foundValue);
    }  // end getValueByAttrID

    public static void registerContextObject()
    {
        // Maps ATTRIBUTE_NAME to this class in ContextFactory.
        ContextFactory.registerContextObject(ATTRIBUTE_NAME, 
                                             ServiceStateTableModel.class);
    }
    
    //
    // Debug Routines
    //

    protected final boolean debugOn()
    {
        // Needs at least one global debug level flag set and this module enabled.
        return((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD ||
                DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }  // end debugOn

    protected final void log(String text)
    {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }
}
