package com.ca.sam.common;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The request is itself the parameter map. urlPath, domainID and payload travel beside it.
 */
public class GenericRequest extends HashMap<String,Object>{

	private static final long serialVersionUID = 260L;
	
	public static final Long ALL_DOMAIN_IDS = -1L;
	public static final Long DOMAIN_ID_NONE = 0L;

	private String urlPath;
	private long domainID;
	private Serializable payload;
	
	/**
	 * Constructor for passing variable parameters (name-value pairs).
	 * @param	urlPath		url path
	 * @param	domainID	active domain (0 == 'none', and -1 == 'all domains')
	 * @param	namesAndValues vararg's of  {nameString,valueObject}, any number of pairs. 
	 * 
	 */
	public GenericRequest(String urlPath, long domainID, Object... namesAndValues) {
		    // The initial capacity is the number of pairs, or 0 when the array is null.
		    super(namesAndValues == null ? 0 : namesAndValues.length/2);
	
		    this.urlPath = urlPath;
		    this.domainID = domainID;
		    if (null== namesAndValues)
		    	this.payload = null;
		    else{
				// A trailing odd element is dropped. Example: 5 elements give 2 pairs.
				int nPairs = namesAndValues.length/2;
				int index = 0;
				for (int iPair = 0; iPair < nPairs; iPair++) {
					Object key = namesAndValues[index++];
					Object val = namesAndValues[index++];
					// Pairs with a non-String key or a null value are skipped. A repeated key
					// keeps the later value.
					if( key instanceof String &&  null != val )
						this.put((String)key, val);
					
				}
		    }
	}

	/**
	 * Constructor for passing one object (of unspecified type).
	 * 
	 * @param	urlPath		url path
	 * @param	domainID	active domain (0 == 'none', and -1 == 'all domains')
	 * @param	payload		object sent with the request
	 */
	public GenericRequest(String urlPath, long domainID, Serializable payload) {
		    // A single Serializable third argument, including a String, picks this constructor, so
		    // it becomes the payload, not a parameter.
		    super(0);
	
		    this.urlPath = urlPath;
		    this.domainID = domainID;
		    this.payload = payload;
	}
	
	/** get url path */
	public String getUrlPath() { return urlPath; }

	/** get requested 'active'domain ID */
	public long getDomainID() { return domainID; }
	
	/** get the 'one object' payload (if any) passed in via one of the above constructors. */
	public Serializable getPayload() { return payload; }
	
	/** set the 'one object' payload (if any). */
	public void setPayload(Serializable payload) { this.payload = payload; }

	/** get parameter value as Object */
	public Object getParamValue(String paramName){
		return this.containsKey(paramName)? this.get(paramName):null;
	}

	public String toString() {
		final StringBuilder buf = new StringBuilder();
		final String NL = "\n";
		buf.append("[");
		buf.append(getClass().getSimpleName()+" :"+NL);
		buf.append("urlPath="+ urlPath+NL);
		// Printed in hex, so ALL_DOMAIN_IDS shows as "ffffffffffffffff".
		buf.append("domainID=0x"+ Long.toHexString(domainID)+NL);
		buf.append("payload="+ (null==payload?"null":payload.toString())+NL);
		buf.append("paramMap="+ super.toString());
		buf.append("]");
		return buf.toString();
	}


}
