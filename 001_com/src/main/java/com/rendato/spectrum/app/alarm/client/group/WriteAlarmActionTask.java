/*
 * Sends one attribute write for a set of selected alarms to the server and then applies the
 * outcome to the client alarm table model. The constructor derives the task name from the
 * attribute and value when none is given. threadRun does the server write through ClientAlarmAPI
 * and fills results; for ticket IDs it makes a second write of an HTML link per ticket URL.
 * swingRun later reads results, records reasons for status-2 results, pushes the written or revert
 * values into the table model and shows any error message.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.AbstractClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.RowAttribute;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WriteAlarmActionTask extends AlarmActionTask
{

    static final String ACK_ALARM_TASK       = "AlarmAck";
    static final String UNACK_ALARM_TASK     = "AlarmUnack";
    static final String EXE_ALARM_TASK       = "AlarmExe";
    static final String UNEXE_ALARM_TASK     = "AlarmUnexe";
    static final String SET_TICKET_TASK      = "AlarmTicket";
    static final String SET_STATUS_TASK      = "AlarmStatus";
    static final String ALARM_WRITE_TASK     = "AlarmWrite";
    
    /**
     * Set by setRevertValue, and only used for status-2 results when revertable is true.
     */
    protected Object writeValue = null;
    protected Object revertValue = null;
    protected int writeAttrID = -1;
    protected boolean revertable = false;
    
    public WriteAlarmActionTask(
                        AbstractClientAlarmTableModel catm, Component comp,
                        String writeTask, List selectedIDs, int writeAttrID,
                        Object writeValue )
    {
        super(catm, comp, writeTask, selectedIDs);
        this.writeAttrID = writeAttrID;
        this.writeValue = writeValue;
        
        // determine the task based on the attribute and/or value
        if ( task == null ) {
    	    // For example, ACKNOWLEDGED with Boolean.TRUE gives "AlarmAck" and with Boolean.FALSE
    	    // gives "AlarmUnack". TICKET_ID with any value gives "AlarmTicket". ANNOTATION, or
    	    // ACKNOWLEDGED with a non-Boolean value, falls through to "AlarmWrite".
    	    if ( writeAttrID == AlarmAttrID.ACKNOWLEDGED 
    	         && writeValue instanceof Boolean )
        	    task = ((Boolean)writeValue).booleanValue() ? ACK_ALARM_TASK : UNACK_ALARM_TASK;
    	    else if ( writeAttrID == AlarmAttrID.IS_EXEMPT 
   	                  && writeValue instanceof Boolean )
              task = ((Boolean)writeValue).booleanValue() ? EXE_ALARM_TASK : UNEXE_ALARM_TASK;
    	    else if ( writeAttrID == AlarmAttrID.TICKET_ID )
        	    task = SET_TICKET_TASK;
    	    else 
        	    task = ALARM_WRITE_TASK;
        }
    }

    /**
     * Marks the task as revertable, so swingRun can restore this value in the table model for rows
     * whose write came back with status 2.
     */
    public void setRevertValue(Object value) {
    	revertValue = value;
    	revertable = true;
    }
    
    @Override
    public void threadRun()
    {
        // don't bother to run in the work thread if
        // there's no work to do
        if ( selectedIDs.size() == 0 || writeValue == null 
        	 || writeAttrID == 0 )
        {
            return;
        }

        try
        {        
        	Serializable[] ids = makeAlarmIDArray(selectedIDs);
        	
            this.results = ClientAlarmAPI.writeAlarms(ids, writeAttrID, writeValue);

            // for ticket IDs, also write a link to the ticket, grouped by ticket URL
            if (this.results != null && writeAttrID==AlarmAttrID.TICKET_ID)
            {
               	// Alarms that share a ticket URL are grouped, so the link write below is one call
               	// per URL rather than one per alarm.
               	Map<String, List<Serializable>> urlAlarmIdMap = new HashMap<String, List<Serializable>>();

               	for (AlarmOperationResult result : this.results)
               	{
               		// Only results with status 1 are linked; any other status is left out of the
               		// grouping.
               		if (result.getStatus() == 1)
               		{
               			Object ticketIdUrl = catm.getAlarmTicketIdUrl(result.getAlarmID());
          				if (ticketIdUrl != null)
          				{
              				String ticketUrl = getTicketUrl(ticketIdUrl);
              				// Get-or-create: the list is put back on every pass so that a newly
              				// created list ends up in the map.
              				List<Serializable> alarmsIds = urlAlarmIdMap.get(ticketUrl);
              				if (alarmsIds == null)
              				{
              					alarmsIds = new ArrayList<Serializable>();
              				}
          					alarmsIds.add(result.getAlarmID());
          					urlAlarmIdMap.put(ticketUrl, alarmsIds);
          				}
               		}
               	}
          		
               	for (Map.Entry<String, List<Serializable>> urlAlarmIdEntry : urlAlarmIdMap.entrySet()) 
               	{
              		String ticketUrl = urlAlarmIdEntry.getKey();
              		List<Serializable> alarmsIds = urlAlarmIdEntry.getValue();

              		String urlTag = "";
              		if (ticketUrl != null && writeValue != null)
               		{
              			// With an extracted URL u and a written value T, the tag is an anchor to u
              			// whose text is T. A null URL leaves the tag as the empty string.
              			urlTag = "<a href=\"" + ticketUrl + "\">" + writeValue + "</a>";
               		}

              		Serializable[] alarmIds = makeAlarmIDArray(alarmsIds);
               		ClientAlarmAPI.writeAlarms(alarmIds, AlarmAttrID.TICKET_ID_URL, urlTag);
               	}	
             }
         } catch (Throwable e) { 
            // Any Throwable from either write becomes errorMessage. swingRun still applies
            // results from a primary write that completed.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString(); 
        }
    }

    /**
	 * Extract url out of href tag
	 * @param ticketIdUrl Formatted HTML representation of an HREF tag
	 * @return url, or null if there is no href
	 */
    private String getTicketUrl(Object ticketIdUrl) 
    {
		// The non-greedy group stops at the first closing quote, so only the first href value is
		// taken. A value that is not a String fails the cast here, and threadRun's catch turns
		// that failure into errorMessage.
		Pattern p = Pattern.compile("href=\"(.*?)\"") ;
      	Matcher m = p.matcher((String)ticketIdUrl) ;
      	String ticketUrl = null;
      	if (m.find()) 
      	{
      		ticketUrl = m.group(1) ;
      	}
		return ticketUrl;
	}

	/**
     * Applies the write results to the client table model
     * and shows any error message.
     */
   	@Override
   	public void swingRun() {
        // nothing to apply without a value or attribute
        if (writeValue == null || writeAttrID == 0) {
            return;
        }

        // Annotation writes never touch the table model; for them only the error reasons and the
        // message are handled.
        boolean updateCATM = writeAttrID != AlarmAttrID.ANNOTATION;
        
        if ( results != null )
        {
        	// Commits are turned off while the change list is built and are turned back on only
        	// after changeRowsAndFire.
        	if (updateCATM)
        		catm.enableCommit(false);
        	
            List changeList = new ArrayList(results.length);
            for ( int i=0; i < results.length; i++ )
            {
            	Serializable id = results[i].getAlarmID();
                // A row index below zero means the alarm is not in this table model, so no change
                // is queued for it.
                int row = catm.getRowById(id);
                // A status-2 result has its reason appended to the error text. It queues the
                // revert value only if setRevertValue was called.
                if ( results[i].getStatus() == 2 )
                {
                    concatAlarmError(id, results[i].getReason());

                    if (updateCATM && row >= 0 && revertable) {
                    	// create a Change object with the revertValue;
                    	changeList.add(new RowAttribute(id, new Attribute(writeAttrID, revertValue)));
                    }
                }
                else if (updateCATM && row >= 0)
                {
                	// create a Change object with the writeValue;
                	changeList.add(new RowAttribute(id, new Attribute(writeAttrID, writeValue)));
                }
            }
            if (updateCATM) {
            	catm.changeRowsAndFire(changeList);
            	catm.enableCommit(true);
            }
        }
            
        showErrorMessage();
    }
}
