package com.rendato.spectrum.app.alarm.client;

import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterPreference;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.ClientAlarmConfiguration;
import com.rendato.spectrum.app.alarm.common.ClientAlarmUpdate;
import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.table.AttributeTableModelEvent;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.net.http.HttpConnectionListener;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelListener;

/**
 * Client side alarm table model   
 *
 */
public class ClientAlarmTableModel extends AbstractClientAlarmTableModel implements ClientUpdateListener, 
                                                                                    PreferenceListener, 
                                                                                    UserPrivilegeListener,
                                                                                    HttpConnectionListener  {

	private static final long serialVersionUID = 1L;
	static public String DEBUG_MODULE_NAME = "AlarmTable";
    public final static String ATTRIBUTE_NAME = "com.rendato.alarm.ClientAlarmTableModel";
    public final static String ALARM_DATA_MODEL_NAME = "com.rendato.AlarmClientDataModel";

    private ClientUpdatePoller updatePoller;
    private AttributeConfig attrConfig;
    private PreferenceManager prefManager;

    // alarm filters being used for flow control 
    private Map filterCountMap = new HashMap();                  // may be modified by threads around globally
    /**
     * Keyed by client identity, not equals(), and guarded by the filterCountMap lock. Each client
     * maps to at most one filter string.
     */
    private Map clientFilterMap = new IdentityHashMap();
    private boolean reInitTable = true; 

	// log alarm table size.  Just for debugging, by default off
	static {
		DebugLog.addModule(DEBUG_MODULE_NAME, "ALARM", "Alarm Table", false);
	}

	/**
	 * Constructor.
	 *
	 * @param appID          the application ID
	 */
	public ClientAlarmTableModel(ApplicationContext appContext, String appID) throws ContextException {
		super(appContext, appID);
		setDebugModelName(DEBUG_MODULE_NAME);

    	prefManager = (PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", appContext);

    	AlarmFilterPreference filterPref = (AlarmFilterPreference)prefManager.getXmlValueObject("alarm-manager", "alarm-filter", null);
    	if (filterPref != null) {
    	    // The preference manager must be set before migrateNamedFilters is called on the
    	    // loaded preference.
    	    filterPref.setPreferenceManager(prefManager);
    	    filterPref.migrateNamedFilters();
    	}
    }

    /**
     *  Start method, get client and non-client config objects.
     *
     *  @param appContext  must not be null
     *  
     */
    public void start(ApplicationContext appContext) throws ContextException {
        super.start(appContext);
        
        attrConfig = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", appContext);
        attrColumnMap.setAttrConfig(attrConfig);
        // This field is static, so it is shared by all models. The model started last sets the
        // AttributeConfig it holds.
        ClientAlarmUpdate.staticAttrConfig = attrConfig;
        
        updatePoller = (ClientUpdatePoller)ContextFactory.getContextObject("com.rendato.client.ClientUpdatePoller", "global", appContext);

        // set the filter and attributes preferred by the user
        ClientAlarmConfiguration config = new ClientAlarmConfiguration();
        config.setWantsClientAttrColMap(true);
        for (int i = 0; i < attrIDList.size(); i++) {
            Integer attrID = (Integer)attrIDList.get(i);
            config.addRequestedAttrID(attrID);
        }
        
        AlarmFilterPreference filterPref = (AlarmFilterPreference)prefManager.getXmlValueObject("alarm-manager", "alarm-filter", null);
        String xmlFilter = null;
        if (filterPref != null) {
            xmlFilter = filterPref.getFilterString();
        }
        
        // install the client filter for this model itself
        addClientFilter(this, xmlFilter);
        config.setXMLFilter(xmlFilter); 

        // start listening to config notifications from back-end
        try {
            // An IOException here is ignored, so the model may start without receiving updates.
            updatePoller.addDataListener(this, config);
        } 
        catch(IOException e) {
            // ignored
        }
        
        // connection listener is so we can detect server loss and reconnection
        updatePoller.addConnectionListener(this);
    }

    /**
     *  Stops this object and removes the privilege, data and connection listeners; start adds
     *  the data and connection listeners again.
     */
    public void stop() {
    	super.stop();
    	// The privilege listener is removed here. dispose() does nothing.
    	userSec.removePrivilegeListener(this);
    	if (updatePoller != null) {
    	    updatePoller.removeDataListener(this, ALARM_DATA_MODEL_NAME);
    	    updatePoller.removeConnectionListener(this);
    	    // updates are missed until the next start, so its first update replaces all rows
    	    reInitTable = true;
    	}
    }

    /**
     *  Called when done with this class; does nothing.
     */
    public void dispose() {
    }

    /*
     *  Inform daemon the attribute column map is no longer needed.
     */
    private void sendClearAttrColumnMap(int attrColMapID) {
        ClientAlarmConfiguration config = new ClientAlarmConfiguration(attrColMapID);
        // The configuration carries the column map ID, so the back end can tell which map to
        // release. Failures are ignored.
        config.setRequest(300);  
        try {
            updatePoller.updateConfiguration(config);
        }
        catch (IOException e) {
            // ignored
        }
    }
    
    /**
     * Counts calls to dataUpdated across all instances. It is used only by dumpRows.
     */
    static private int s_cycle = 0;
    
    public void dumpRows(String context, List list) {
        System.out.println("============== " + context + " ================= cycle: " + s_cycle + (null == list ? "" : "  list size: " + list.size()));
        int i = 0;
        // Prints every row in rowList. The list argument only supplies its size to the header.
        for (Object obj : rowList) {
            Alarm alarm = (Alarm) obj;
            // Assumes getAlarmID() returns a Long. The printed alert ID is the alarm ID minus the
            // domain ID.
            long alertID = ((Long) alarm.getAlarmID()) - alarm.getDomainID();
            System.out.println(String.valueOf(i++) + ": Alarm 0x" + Long.toHexString(System.identityHashCode(alarm))
                               + "  ID = " + alarm.getRowIdentifier() + ", DB Alert ID " + alertID + ", index " + alarm.getRowIndex());
        }
        System.out.println("=======================================");
    }

    /**
     *  Handler method of data updates received from daemon.
     *  
     *  @param  data must not be null
     */
    public void dataUpdated(ClientDataUpdate data) {
    	s_cycle++;
    	ClientAlarmUpdate alarmUpdate = (ClientAlarmUpdate)data;
    	List<Serializable> removeList   = alarmUpdate.getRemovedAlarmList();
    	List<Serializable> filteredList = alarmUpdate.getFilteredAlarmList();
    	List<RowAttribute> changeList   = alarmUpdate.getChangedAttrList();
    	List<Alarm> newList = alarmUpdate.getNewAlarmList();
    	long startTime = 0;
    	
        if (minDebugOn()) {
        	log("In ClientAlarmTableModel.dataUpdated:" +                    
        			"  removed: " + removeList.size() + 
        			", filtered: " + filteredList.size() +
        			", new: " + newList.size() + ", changed: " + changeList.size());
        	// startTime is set only when debugging is on. The elapsed time below is computed under
        	// the same check.
        	startTime = System.currentTimeMillis();
        }
    	
        if (alarmUpdate.getAlarmSpecAttrs() != null) {
            // New alarm-specific attributes are registered first, so that the set of writable
            // attribute IDs includes them.
            AlarmAttrID.addAlarmSpecAttrs(alarmUpdate.getAlarmSpecAttrs());
            setEditableAttrIDs(AlarmAttrID.getWritableAttrIDs());
        }
        
        // if (re)connected after connection loss, remove all
        // outdated alarms before updating.
        if (reInitTable) {
        	if (minDebugOn()) {
        		log("(Re)connected - removing all rows");
        	}
            disableTableEvents();
            removeAllRows();
            reInitTable = false;
        }
        
        /*
         * If we have received a differing attribute column map from the server,
         * we set our local attribute column map to that received from the server
         * and tell the server it is no longer needed.
         */
        AttributeColumnMap updatedAttrColumnMap = alarmUpdate.getClientAttrColumnMap();
        if (updatedAttrColumnMap != null && ! updatedAttrColumnMap.equals(attrColumnMap)) {
            replaceAttributeColumnMap(updatedAttrColumnMap);
            attrColumnMap.setAttrConfig(attrConfig);
            sendClearAttrColumnMap(alarmUpdate.getClientAttrColMapID());
        }

        // remove alarms, add new ones, and set changed attributes ... then notify
        removeRowsAndFire(removeList);
        removeFilteredAlarms(filteredList);
        addNewRowsAndFire(newList);
        changeRowsAndFire(changeList);

        if (!tableEventsEnabled()) {
        	if (minDebugOn()) {
        		log("ClientAlarmTableModel firing table structure changed");
        	}
            enableTableEvents();
            // now notify listeners that this table structure has changed, not just the rows
            AttributeTableModelEvent e = new AttributeTableModelEvent(this, -1);
            fireTableModelEvent(e);
        }
        
        if (minDebugOn()) {
        	long endTime = System.currentTimeMillis();
        	long elapsedTime = endTime - startTime;
            log("Out ClientAlarmTableModel.dataUpdated: elapsed time: " + elapsedTime + " ms");
        }
    }

    /**
     *  Add alarms to list.
     *  
     *  @param  alarmsToAdd  may be null
     */
    private void addNewRowsAndFire(List<Alarm> alarmsToAdd) {
        List<Alarm> newRows = new ArrayList<Alarm>();
        List<RowAttribute> updList = new ArrayList<RowAttribute>();
        
        // An update may contain a NEW notification that refers to an already
        // known alarm. In such cases, we convert the notification to a CHANGE
        // notification containing all the alarm attributes.
        int nConverted = 0;
        
        if (alarmsToAdd != null) {

            int[] alarmAttrIDs = attrColumnMap.getAttrIDs();

            for (Alarm alarm : alarmsToAdd) {
                alarm.setAttrColumnMap(attrColumnMap);
                Object id = alarm.getAlarmID();

                // Only alarms unknown to rowMap become new rows. A known alarm is turned into one
                // RowAttribute per column attribute except 73628. For example, 3 known alarms with
                // a 20-ID map that includes 73628 give 57 changes.
                if (null == rowMap.get(id)) {
                    // add the alarm to our list as normal.
                    alarm.setAttrColumnMap(attrColumnMap);
                    newRows.add(alarm);
                    
                } else {
                    // convert to CHANGE update sending in all known attributes for the alarm
                    for (int attrID : alarmAttrIDs) {
                        if (attrID != AlarmAttrID.ALARM_ID) { // do not include an identifier
                            Object attrVal = alarm.getValueByAttrID(attrID);
                            RowAttribute attrUpd = new RowAttribute(id, new Attribute(attrID, attrVal));
                            updList.add(attrUpd);
                        }
                    }
                    nConverted++;
                }
            }
        }
        
        // Calls the superclass directly. The column map has already been set on each alarm above.
        super.addRowsAndFire(newRows);
        changeRowsAndFire(updList);
        
        if (minDebugOn()) {
            if (nConverted > 0) {
                // alarmsToAdd is non-null here, because nConverted can only grow inside the null
                // check.
                log(MessageFormat.format("{0} out of {1} NEW notifications reference known alarms. Conversion to CHANGED updated {2} attributes.", nConverted, alarmsToAdd.size(), updList.size()));
            }
        }
    }


    /**
     * Remove filtered alarms from model, marking each known alarm as filtered first.
     * 
     * @param alarmIDs may be empty
     */
    private void removeFilteredAlarms(List alarmIDs) {
        
        // alarmIDs may be empty
        for (Object id : alarmIDs) {
            // Rows the model does not hold are not marked, but their IDs are still passed on for
            // removal. Marking before removal means the removed alarm objects already carry the
            // filtered flag.
            Alarm alarm = (Alarm)getRowObjectByID(id);
            if (alarm != null) {
                // this is the reason for this method, and we only do it for this subclass
                alarm.setFiltered(true);
            }
        }
        removeRowsAndFire(alarmIDs);
    }
    
    
    /*
     * HttpConnectionListener.connectionStatusChange method
     */
    public void connectionStatusChange(String host, int port, String statusText, String serverName, boolean connected) {
    	// Only a loss of connection is recorded. The next data update after reconnecting removes
    	// all rows first, so stale alarms are cleared.
    	if (!connected) {
    		reInitTable = true;
    	}
    }

    /**
     *  Override addRowAndFire so new alarms can be initialized.
     *  
     *  @param rowsToAdd may be null
     */
    public void addRowsAndFire(List rowsToAdd) {
        // ensure that each new object that is put into a new or
        // update event is initialized with this table model
        if (rowsToAdd != null) {
            for (int i=0; i < rowsToAdd.size(); i++) {
                Alarm newAlarm = (Alarm)rowsToAdd.get(i);
                newAlarm.setAttrColumnMap(attrColumnMap);
            }
        }
        super.addRowsAndFire(rowsToAdd);
    }

    /**
     *  Handler method of data error received from daemon.
     *
     * @param errorStatus  must not be null
     */
    public void dataError(String errorStatus) {
    	if (minDebugOn()) {
    		log("In ClientAlarmTableModel.dataError: " + errorStatus);
    	}
    }


    /**
     * Add a set of attribute IDs that defines the columns of the table.
     *
     * @param attrIDList must not be null
     *
     */
    public void addAttributes(List attrIDList) {
    	// Columns are added through modifyAttributes using request code 100.
    	modifyAttributes(100, attrIDList);
    }

    /**
     * Adds a client filter to globally maintained filter map.  
     * 
     * @param client may be null
     * @param xmlFilter may be null
     * 
     * @return true if this is a new filter being stored in the map
     * false if this is not a new filter, or not added for any other reason
     */
    private boolean addClientFilter(Object client, String xmlFilter) {
        
        boolean result = false;
        
        // A null client or filter adds nothing and returns false. A repeated filter string only
        // raises its count.
        if (client != null && xmlFilter != null) {  
            synchronized (filterCountMap) {
                MutableInt count = (MutableInt) filterCountMap.get(xmlFilter);
                if (count == null) {
                    count = new MutableInt(0);
                    filterCountMap.put(xmlFilter, count);
                    result = true;
                }
                count.setValue(count.intValue() + 1);     
                clientFilterMap.put(client, xmlFilter);   
            }
        }

        return result;
    }
    
    /**
     * Attempts to remove a client filter from the globally maintained
     * filter map.
     * 
     * @param client may be null
     * 
     * @return true if this client filter was mapped, and therefore
     * removed, thus triggering a possible new back-end filter 
     */
    private boolean removeClientFilterInt(final Object client) {
        
        if (client == null) {
            return false;
        }
        
        // Counts are per distinct filter string. If two clients share filter A, A has a count of
        // 2. Removing one client leaves 1 and returns false, so the back end is not changed.
        // Removing the second client drops A from the map and returns true.
        synchronized (filterCountMap) {
            
            boolean result = false;
            
            String xmlFilter = (String) clientFilterMap.remove(client);
            if (xmlFilter != null) {
                MutableInt count = (MutableInt) filterCountMap.get(xmlFilter);
                if (count != null) {
                    count.setValue(count.intValue() - 1);
                    if (count.intValue() <= 0) {
                        filterCountMap.remove(xmlFilter);
                        result = true;
                    }
                }
            }
            
            return result;
        }
    }

   /**
    * This method is called by a client to permanently remove any client
    * filter that was registered on its behalf by the table model. 
    *
    * @param client may be null
    */
    public void removeClientFilter(Object client) {       
        if (removeClientFilterInt(client)) {
            setBackEndFilter();
        }
    }
    
   /**
    * This method is called by a client to update a client filter that was
    * previously registered on its behalf by the table model.
    *
    * @param client may be null
    * @param xmlFilter may be null, in which case nothing is changed
    * 
    * @return true if the client filter was updated, false if the existing
    * filter matched the update or the filter was null
    */
    public boolean setClientFilter(Object client, String xmlFilter) {
        
        // a null filter is ignored
        if (xmlFilter == null) {
            return false;
        }

        // A null client stands for this model's own filter entry.
        if (client == null) {
            client = this;
        }

        boolean result = false;
        boolean set = false;

        // Holding the lock across the remove and the add keeps other threads from seeing this
        // client with no filter. Both helpers lock filterCountMap again, which Java monitors
        // allow. set becomes true only when a distinct filter string appears or disappears. If the
        // old and new filters are both shared with other clients, the result is true but the back
        // end is not updated.
        synchronized (filterCountMap) {
            
            String current = (String) clientFilterMap.get(client);
            if (current == null || ! current.equals(xmlFilter)) {
                result = true;
                if (removeClientFilterInt(client)) {
                    set = true;
                }
                if (addClientFilter(client, xmlFilter)) {
                    set = true;
                }
            }
        }

        if (set) {
            setBackEndFilter();
        }        

        return result;
    }
    
    /**
     *  Set up the back end filter based upon the current set of global filters.  If we are
     *  not in a started state, don't do anything.
     */
    private void setBackEndFilter() {

        if (! isStarted()) {
            return;
        }

        final ClientAlarmConfiguration config = new ClientAlarmConfiguration();
        config.setRequest(2);  

        String xmlFilter = null;
        
        // several filters in the map are sent to the back end
        // as a union ("or") of them
        synchronized (filterCountMap) {
                          
            Iterator iter = filterCountMap.keySet().iterator();

            if (filterCountMap.size() == 1) {

                // Only one XML filter being tracked.
                xmlFilter = (String) iter.next();                                    
            }
            
            else if (filterCountMap.size() > 1) {
                
                // Combine the filters into a union without parsing the XML.
                
                StringBuffer buf = new StringBuffer(500);

                buf.append("<or>");
                while (iter.hasNext()) {
                    buf.append((String) iter.next());        
                }
                buf.append("</or>");

                xmlFilter = buf.toString();
            }
        } 

        config.setXMLFilter(xmlFilter);
        
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                try {
                    updatePoller.updateConfigurationAndWait(config, false);
                }
                catch (Throwable t) {
                    // ignored
                }
            }
            public String getName() {
                return "Update Configuration And Wait Task";
            }
        });     
    }
    
    private void modifyAttributes(int request, List newAttrIDList) {

		// Make sure we don't have redundant attributes!
		newAttrIDList = new ArrayList(new HashSet(newAttrIDList));

		// Replace attribute 75630850 or 75630853 with 76045

		Iterator iter = newAttrIDList.iterator();
		while (iter.hasNext()) {
		    Number id = (Number) iter.next();
		    if (id.intValue() == AlarmAttrID.PRIORITY_LIST || id.intValue() == AlarmAttrID.PRIORITY_VALUE) {
		        iter.remove();
		        id = new Integer(AlarmAttrID.PRIORITY);
		        if (! newAttrIDList.contains(id)) {
		            newAttrIDList.add(id);
		        }
		        // Only the first match is replaced. The loop must stop there, because adding to
		        // the list invalidates the iterator.
		        break;
		    }
		}

        // Once started, only IDs not already in attrIDList are sent to the back end, and
        // attrIDList is left unchanged here. Before start, the change is made to attrIDList
        // directly: request 200 removes the IDs and any other request adds the missing ones.
        if (isStarted() && newAttrIDList.size() > 0) {

    		iter = newAttrIDList.iterator();
            while (iter.hasNext()) {
                Object attrID = iter.next();
                if (attrIDList.contains(attrID)) {
                    iter.remove();
                }
            }

            if (newAttrIDList.size() > 0) {
                ClientAlarmConfiguration config = new ClientAlarmConfiguration();
                config.setRequest(request);	            
	            for (int i = 0; i < newAttrIDList.size(); i++) {
	                config.addRequestedAttrID((Integer)newAttrIDList.get(i));
	            }                
                try {
                    updatePoller.updateConfiguration(config);
                }
                catch (Throwable t) {
                    // ignored
                }
            }
        }
        
        else if (newAttrIDList.size() > 0) {
            if (request == 200) {
                attrIDList.removeAll(newAttrIDList); 	                
            } else {
                for (int i = 0; i < newAttrIDList.size(); i++) {
                    Object attrID = newAttrIDList.get(i);
                    if (! attrIDList.contains(attrID)) {
                        attrIDList.add(attrID);
                    }
                }
            }
        }
    }

    /**
     * Returns a <code>String</code> object containing the
     * current table model filter statistics.
     *
     * @return the debugging <code>String</code>
     */
    public String toString() {
        String s = super.toString();
        
        StringBuffer buf = new StringBuffer(s.length() + 1000);
        buf.append(s);
        
        buf.append("\n\nFilters By Count\n");
        buf.append("================\n\n");
        
        synchronized (filterCountMap) {
        Iterator iter = filterCountMap.entrySet().iterator();
        while (iter.hasNext()) {
           Map.Entry e = (Map.Entry) iter.next();
           buf.append("Filter: \n");
           buf.append((String) e.getKey());
           buf.append("\nCount: ");
           buf.append(e.getValue());
           buf.append('\n');
        }
        
        buf.append("\n\nClient Filters\n");
        buf.append("==============\n\n");        
        
        iter = clientFilterMap.entrySet().iterator();
        while (iter.hasNext()) {
           Map.Entry e = (Map.Entry) iter.next();
           buf.append("Client: ");
           buf.append(e.getKey().getClass().getName() + "@" + System.identityHashCode(e.getKey()));
           buf.append("\nFilter: \n");
           buf.append((String) e.getValue());
           buf.append('\n');
        }
        }
     
        TableModelListener[] tml = getTableModelListeners();
        buf.append("\n\nTableModelListeners\n");
        buf.append("==============\n\n");

        for (int i=0; tml != null && i < tml.length; i++) {
        	buf.append("  " + tml[i].getClass() + "@" +
        			System.identityHashCode(tml[i]) + "\n");
        }
        
        return buf.toString();
    }

    // PreferenceListener method
	public void valueChanged(PreferenceEvent e) {
	}

}
