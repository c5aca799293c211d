package com.ca.sam.common.catalyst;

import java.io.Serializable;

/**
 * NotebookRequest class.
 * 
 * Used by AAA components to request a notebook.
 */
public class NotebookRequest implements Serializable {

	/** serialVersionUID. */
	private static final long serialVersionUID = 260L;

	/** The type of the request: by instance ID, CI or alarm. */
    public static enum TYPE { ID, CI, ALARM }

    /** The object-model servlet that handles this request. */
    public static final String DEFAULT_SERVLET = "topo/getNotebook";

    /** The type of this instance. */
    private TYPE type;
    
	/** Server domain containing the CI/alarm we want the notebook for. */
	private long domain;
	
	/** Spectrum model ID to get the notebook for. */
    private long modelID;
    
	/** Instance name to get the notebook for. */
	private String instance;

	/** Sheet name to get within the notebook. If empty, return all sheets. */
	private String sheet;
    
	/** 
	 * Filter for which properties get returned, applied on the server side.
	 * If empty, return all props. 
	 */
	private String filter;

	
	/** Creates a new NotebookRequest to query a MDR for a notebook using the specific
	 * instance ID, sheet, and filter parameters.
	 */
	public static NotebookRequest createRequestFromID(
			final long domain, final String nbookID,
			final String sheetID, final String filter) {
		NotebookRequest req = new NotebookRequest(TYPE.ID);
		req.domain = domain;
		req.instance = notNullStr(nbookID);
		req.sheet = notNullStr(sheetID);
		req.filter = notNullStr(filter);
		return req;
	}

	private static String notNullStr(final String s) {
		return null == s ? "" : s;
	}

	/** Creates a new NotebookRequest for the specified parameters. */
	public static NotebookRequest createRequestFromCI(final long domain,
			final String instance, final String filter) {
		NotebookRequest req = new NotebookRequest(TYPE.CI);
		req.domain = domain;
		req.instance = instance;
		req.filter = filter;
		return req;
	}
	
	/** Creates a new NotebookRequest for a specified alarm ID.  */
	public static NotebookRequest createRequestFromAlarm(final long domain,
            final long alarmID, final String filter) {
        NotebookRequest req = new NotebookRequest(TYPE.ALARM);
        req.domain = domain;
        req.modelID = alarmID;
        req.filter = filter;
        return req;
    }
    
    /** Creates a new NotebookRequest.  */
	private NotebookRequest(TYPE type) {
        this.type = type;
        init();
    }

    /**  Initialises the instance with default values.  */
    public void init() {
        domain = 0;
        modelID = 0;
        instance = "";
        sheet = "";
        filter = "*";
    }

    /** Returns the type. */
    public TYPE getType() {
        return type;
    }

    /** Sets the type to the specified value. */
    public void setType(final TYPE type) {
        this.type = type;
    }

    /** Returns the domain. */
    public long getDomain() {
        return domain;
    }

    /** Sets the domain to the specified value. */
    public void setDomain(final long domain) {
        this.domain = domain;
    }

    /** Returns the modelID. */
    public long getModelID() {
        return modelID;
    }

    /** Sets the modelID to the specified value. */
    public void setModelID(final long modelID) {
        this.modelID = modelID;
    }

    /** Returns the instance. */
    public String getInstance() {
        return instance;
    }

    /** Sets the instance text to the specified value. */
    public void setInstance(final String instance) {
        this.instance = instance;
    }

    /** Returns the sheet name. */
    public String getSheet() {
        return sheet;
    }

    /** Sets the sheet name to the specified value. */
    public void setSheet(final String sheet) {
        this.sheet = sheet;
    }

    /** Returns the the filter. */
    public String getFilter() {
        return filter;
    }

    /** Sets the filter to the specified value. */
    public void setFilter(final String filter) {
        this.filter = filter;
    }

    public String toString() {
        return getClass().getSimpleName() +
                ": type=" + type.name() +
               " domain=" + domain +
               " modelID=" + modelID +
               " instance=" + instance +
               " sheet=" + sheet +
               " filter=" + filter;
    } 
}
