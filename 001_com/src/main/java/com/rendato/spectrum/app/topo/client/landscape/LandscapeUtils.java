package com.rendato.spectrum.app.topo.client.landscape;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * <dl><dt><b>VNM Java API</b><dd> Utility class to find and work with any registered VNM domains, 
 *                        aka landscapes and their names.
 */
public class LandscapeUtils {
	
	// public constants
	public static int GET_PARENT_SS_INFO = 65830;
	public static int GET_FIRST_LEVEL_LANDSCAPE_CHILDREN = 73728;
	
	/**
	 * Get the current status of all registered landscapes
	 * @return <tt>LandscapeStatus</tt> instance representing current status of all landscapes
	 */
    public static LandscapeStatus getLandscapeStatus() {
		// Stays null when the table model cannot be obtained, so callers must check for null.
		LandscapeStatus ret_val = null;
		ServiceStatusItem service_row;
    	    		
        ServiceStateTableModel sstm = (getServiceStateTableModel());
		if (sstm != null) {
        	String down_servers = "";
        	List up_servers = new LinkedList();
        	
        	int row_count = sstm.getRowCount();        	
        	
	        for(int i=0; i<row_count; i++) {
	            service_row = sstm.getService(i);
	            
	            if (service_row.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)) {
	        		// A landscape is up only if it is both connected and primary. Every other
	        		// landscape row, including a connected secondary, is listed as down.
	        		if (service_row.isConnected() && service_row.isPrimary()) {
	        			up_servers.add(service_row.getMachineID());
	        		}
	        		else {
	        			down_servers += "    ";	// indent down server list
	                	down_servers += service_row.getMachineName();
	                	down_servers += "\n";	// start new line in server list
	        		}
	            }
	        }
	           
        	ret_val = new LandscapeStatus(down_servers, up_servers);
        }
		
		return ret_val;
	}
	
	/**
	 * Get the <tt>ServiceStateTableModel</tt> instance       
	 * @return <tt>ServiceStateTableModel</tt> instence
	 */
	public static ServiceStateTableModel getServiceStateTableModel() {
		ServiceStateTableModel sstm = null;
		
		// Any Throwable is printed and swallowed, so every caller gets null instead and must
		// handle it.
		try {
			ClientApplicationContext app_context = new ClientApplicationContext();
			sstm = (ServiceStateTableModel) ContextFactory.getContextObject(
				"ServiceStateTableModel",
				"global",
				app_context);
        }
        catch (Throwable t) {
        	t.printStackTrace();
        }	
        
        return sstm;
	}
	
	/**
	 * Get all of the currently registered landscapes whose services are connected
	 * @return array of <code>long</code> landscape IDs
	 */
    public static long[] getAllLandscapes() {
	    List domainIDList = new ArrayList();
	    ServiceStatusItem item;
	    
		ServiceStateTableModel sstm = getServiceStateTableModel();

        if (sstm != null) {
		    for (int i=0; i < sstm.getRowCount(); i++) {
			    item = sstm.getService(i);
        		// Unlike getLandscapeStatus, this does not require the service to be primary.
        		if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)
        		&& item.isConnected()) {
	    		    domainIDList.add(item.getMachineID());
        		}
		    }
        }

    	// Yields an empty array when the table model is unavailable.
    	return ArrayUtils.asLongArray(domainIDList);
    }

    /**
     * Get the (short) name of a landscape represented by <tt>lscp_id</tt>.
     * The landscape name is usually the short name of the host running the
     * landscape service.
     * @param lscp_id a long representing specific landscape
     * @return a String representing the name of the landscape or null
     */
	public static String getLandscapeName(long lscp_id) {
		String ret_val = null;

		// ID 0 means no landscape, and null is returned without a lookup. This matches
		// getLandscapeID returning 0 when a name is not found.
		if (lscp_id != 0) {
	    	try {          
			    ServiceStateTableModel sstm = getServiceStateTableModel();
				if (sstm != null) {
					for (int i=0; i<sstm.getRowCount(); i++) {
						ServiceStatusItem item = sstm.getService(i);
						if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)
						&& item.getMachineID().longValue() == lscp_id) {
							// The first matching row wins.
							ret_val = item.getHostName();
							break;
						}
					}
				} 
			} catch (Throwable e) {e.printStackTrace();}
   		}  		
		return ret_val;
	}
	
	/**
	 * Given a set of landscape IDs, build the list of valid ID's common to
     * all of them, which can later be used for stale checking and matching.
     * @param landscape_ids the IDs of the landscapes
     * @param valid_type the action value specifying which action is valid.
	 */
	public static List<Long> getValidLandscapesByID(Set landscape_ids, int valid_type) {
	    // landscape_ids must not be empty, or next() throws NoSuchElementException. The result is
	    // the intersection of each ID's list; for example, lists [A,B,C] and [B,A] give [A,B].
	    Iterator landscape_iter = landscape_ids.iterator();
	    // This list is a new ArrayList for every call, so retainAll can narrow it in place.
	    List<Long> allow_list = 
	        getValidLandscapesByID(((Long)landscape_iter.next()),valid_type);
	    while(landscape_iter.hasNext()) {
	        allow_list.retainAll(
	            getValidLandscapesByID(((Long)landscape_iter.next()),valid_type));
	    }
	    
	    return allow_list;
	}
	    
	/**
	 * Given an attribute value as obtained by a doAction() call as the input ID,
     * build a list of valid ID's which can later be used for stale checking
     * and matching.
     * @param landscape_id the ID to be used for this landscape
     * @param valid_type the action value specifying which action is valid.
	 */
	public static List<Long> getValidLandscapesByID(Long landscape_id, int valid_type) {
	    List<Long> allow_list = new ArrayList<Long>();

	    try {
	        ModelRepository modelRepository = 
	            (ModelRepository) ContextFactory
	            .getContextObject("com.rendato.topo.ModelRepository", 
	                "global", 
	                new ClientApplicationContext());
		    // Only the low 32 bits form the handle; 0x100000005 becomes 5.
		    long landscapeHandle = (landscape_id.longValue() & 0xffffffffl);
			Model vnm_model = modelRepository.
                getUniqueModel(landscapeHandle, 65539, 
			        new int[0], (ModelListener) null, false);
			
		    ModelActionResults model_action_results = null;
			// If no model is found, no action runs and the list ends up holding only landscape_id.
			if(vnm_model != null && vnm_model.getMH() != null) {
			    model_action_results = modelRepository.
			        doAction(vnm_model.getMH(),valid_type,null);
			}
		    
		    // check that all landscapes passed into the map are accessible
		    long[] available_landscapes = getLandscapeIDs(null);
		
		    // add the current domain to the remote global types
		    allow_list.add(landscape_id);
			
		    // check that all of the ids found are available
		    for(int i = 0; model_action_results != null &&
		        i < model_action_results.size(); i++) {
		        Attribute vnm_attribute = (Attribute)(model_action_results.get(i));
		        
		        if(vnm_attribute != null && 
		            vnm_attribute.getValue() instanceof Number) {
		            // Action results are masked to their low 32 bits in the same way as the
		            // handle.
		            Long vnm_attribute_value = 
		                new Long(((Number)vnm_attribute.getValue()).longValue() 
		                        & 0xffffffffL);
		            // binarySearch is only defined on a sorted array. The IDs come from all
		            // registered landscapes, connected or not.
		            Arrays.sort(available_landscapes);
		            if(Arrays.binarySearch(available_landscapes,
                            vnm_attribute_value.longValue()) >= 0) {
		                // A result equal to landscape_id, or repeated in the results, is added
		                // again, so the list can hold duplicates.
		                allow_list.add(vnm_attribute_value);
		            }
		        }
		    }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	
	    return allow_list;
	}
	    
	/**
	 * Returns a <tt>long</tt> array of the registered landscape IDs whose host
	 * names are in <tt>nameFilter</tt> (all of them if it is null), or an
	 * empty array if there are none.
	 * @return an array of IDs for landscapes
	 */
	public static long[] getLandscapeIDs(List nameFilter) {
        try {
            List domainIDList = new ArrayList();
        
            ServiceStateTableModel sstm = getServiceStateTableModel();
            ServiceStatusItem item;
            
            if (sstm != null) {
                for (int i=0; i < sstm.getRowCount(); i++) {
                    item = sstm.getService(i);
                    if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)
                    && (nameFilter == null
                    || nameFilter.contains(item.getHostName()))) {
                        domainIDList.add(item.getMachineID());
                    }
                }
            }
    
            // Any failure is printed and yields an empty array instead of an exception.
            return ArrayUtils.asLongArray(domainIDList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new long[0];
	}
	
	/**
	 * Get the IDs of all registered landscapes, without checking
	 * whether the landscape services are connected.
	 */
	public static long[] getAllLandscapeIDs() {
        // Unlike getAllLandscapes, this includes landscape services that are not connected.
        return getLandscapeIDs(null);
	}
	
	/**
	 * Get the names of all registered landscapes, without checking
	 * whether the landscape services are connected.
	 */
	public static List<String> getAllLandscapeNames() {
	    List<String> landscapeNameList = new ArrayList<String>();
		try {
			ServiceStateTableModel sstm = getServiceStateTableModel();
			if (sstm != null) {
			    int serviceCount =sstm.getRowCount();
			    ServiceStatusItem serviceItem = null;
			    
	            for(int serviceIndex=0; serviceIndex < serviceCount; serviceIndex++) {
	                serviceItem = sstm.getService(serviceIndex);
	                if (serviceItem.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)) {
	                    // One entry per landscape row, so a host name can appear more than once.
	                    landscapeNameList.add(serviceItem.getHostName());
					}
				}
			}
		}
		catch (Throwable e) {
        	e.printStackTrace();
		}
	    return landscapeNameList;
	}
    
	/**
	 * Get the <code>long</code> landscape ID for the landscape given
     * by the name <b>lscp_str</b> or 0L if no landscape with that
     * host name can be found.<p>
	 * @param lscp_str a <code>String</code> representing landscape, typically <tt>hostname</tt>.
	 */
    public static long getLandscapeID(String lscp_str) {    	
		long ret_val = 0;
    	
		// Null or empty names return 0 without a lookup. Names match host names exactly and
		// case-sensitively, and the first match wins.
		if (lscp_str != null && lscp_str.length() > 0) {
			try {    		 
				ServiceStateTableModel sstm = (getServiceStateTableModel());
				if (sstm != null) {
					for (int i=0; i<sstm.getRowCount(); i++) {
						ServiceStatusItem item = sstm.getService(i);
						if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)
						&& item.getHostName().equals(lscp_str)) {
							ret_val = item.getMachineID().longValue();
							break;
						}
					}
				}
	        } catch (Throwable e) {e.printStackTrace();}
		}    	
		return ret_val;
	}
}
