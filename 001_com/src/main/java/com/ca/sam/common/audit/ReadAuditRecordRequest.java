package com.ca.sam.common.audit;

import java.io.Serializable;
import java.util.Date;

/**
 * Query parameters for reading audit records.
 *
 */
public class ReadAuditRecordRequest implements Serializable {

    /**
     * Default ID for the Serializable interface
     */
    private static final long serialVersionUID = 1L;

    /**
     * Numeric code of audit entry type. 
     *         registering login, etc...
     */
    public Integer type;

    /**
     * Name of the audit entry type.
     */
    public String typeDetail;

    /**
     * Internal Id of the object.
     */
    public Long internalID;

    
    /**
     * Internal Id of the Tenant
     */
    public Long tenantID;

    /**
     * Numeric code of the action. 
     *         add/delete/modify, etc...
     */
    public Integer action;

    /**
     * String describing the action type. 
     */
    public String actionDetail;

    /**
     * Gui component: Model/Catalog Browser, Admin Console, ...
     */
    public String component;

    /**
     * User who submitted the request.
     */
    public String userName;

    /**
     * Start time to read from.
     */
    public Date startTime;

    /**
     * End time to read to.
     */
    public Date stopTime;

    /**
     * Hours of audit data retention in database.
     */
    public int lastNHours;
    
	  /** 
	    * Default constructor; leaves all criteria unset.
	    */
    public ReadAuditRecordRequest() {
		type = null;
		typeDetail = null;
		internalID = null;
		tenantID = null;
		action = null;
		actionDetail = null;
		component = null;
		userName = null;
		startTime = null;
		stopTime = null;
		lastNHours = 0;
	}
    
	  /** 
	    * Main constructor
	    * 
	    * @param type Numeric code of audit entry type. 
	    * @param typeDetail Name of the audit entry type.
	    * @param internalID Internal Id of the object.
	    * @param tenantID Internal Id of the Tenant.
	    * @param action  Numeric code of the action. 
	    * @param actionDetail String describing the action type.  
	    * @param component Gui component: Model/Catalog Browser, Admin Console, ....
	    * @param userName User who submitted the request.
	    * @param startTime Start time to read from.
	    * @param stopTime End time to read to
	    * @param lastNHours Hours of audit data retention in database
	    */
    public ReadAuditRecordRequest(Integer type, String typeDetail, Long internalID, Long tenantID, 
    		Integer action, String actionDetail, String component,
			String userName, Date startTime, Date stopTime, int lastNHours) {
		super();
		this.type = type;
		this.typeDetail = typeDetail;
		this.internalID = internalID;
		this.tenantID = tenantID;
		this.action = action;
		this.actionDetail = actionDetail;
		this.component = component;
		this.userName = userName;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.lastNHours = lastNHours;
	}
    
}
