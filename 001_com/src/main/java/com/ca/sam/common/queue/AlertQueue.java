package com.ca.sam.common.queue;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A queue of alerts and the alert processing rules 
 * for those alerts.
 *
 */
public class AlertQueue implements Serializable, Comparable<AlertQueue>, Cloneable {

	/**
	 * Changing this value makes instances serialized under the current value fail to deserialize.
	 */
	static final long serialVersionUID = 15L;

	private long queueID;

	private String		queueName;
	private String 		description;
	private String		criteriaXML;
	private String		criteriaDRL;
	private int         priority;
	private Date 		createdTime;
	private String		createdBy;
	private Date 		modifiedTime;
	private String		modifiedBy;
	private Date 		compiledTime;
	private int			deleted;
	private Calendar    deletedTime;

	/**
	 * Transient, so it is not serialized and is rebuilt by getDisplayStr after deserialization.
	 */
	private transient String displayStr;
	/**
	 * Default Constructor
	 */
    public AlertQueue() {
	}
    
    /**
     * Create a queue from its model
     * 
     * @param model queue model
     */
    public AlertQueue( final Model model ) {
    	// The model handle becomes the queue ID, which is the only field equals and hashCode use.
    	this.queueID = model.getMH().getModelHandle();

    	// The criteria fields stay null when the model has no value. A value of another type
    	// throws ClassCastException.
    	String value = ( String )model.getValueByAttrID( AttributeID.QUEUE_CRITERIA_XML );
    	if( value != null ) {
    		this.criteriaXML = value.toString();
    	}
    	value = ( String )model.getValueByAttrID( AttributeID.QUEUE_CRITERIA_DRL_STRING );
    	if( value != null ) {
    		this.criteriaDRL = value.toString();
    	}
    	this.queueName = ( String )model.getValueByAttrID( AttributeID.MODEL_NAME );
    	this.description = ( String )model.getValueByAttrID( AttributeID.MODEL_DESCRIPTION );
    	this.createdTime = ( Date )model.getValueByAttrID( AttributeID.CREATED_TIME );
    	this.createdBy = ( String )model.getValueByAttrID( AttributeID.CREATED_BY );
    	this.modifiedTime = ( Date )model.getValueByAttrID( AttributeID.MODIFIED_TIME );
    	this.modifiedBy = ( String )model.getValueByAttrID( AttributeID.MODIFIED_BY );
        this.compiledTime = (Date)model.getValueByAttrID( AttributeID.QUEUE_COMPILED_TIME );
        // Unboxed directly, so the model must carry a priority value or this throws
        // NullPointerException.
        this.priority = ( (Integer)model.getValueByAttrID( AttributeID.QUEUE_PRIORITY )).intValue();
        // A queue built from a model always starts as not deleted, with no deleted time.
        this.deleted = 0;
        this.deletedTime = null;
    }
	
    /**
     * Get the queue ID
     * @return queue ID
     */
    public long getQueueID() {
        return this.queueID;
    }
    
	/**
	 * Set the queue ID
	 * @param l queue ID
	 */
	public void setQueueID( final long l ) {
        this.queueID = l;
    }
    
    /**
     *  Get the queue name
     *  @return queue name
     */
    public String getQueueName() {
        return this.queueName;
    }
    
    /**
     * Set the queue name
     * @param queueName queue name
     */
    public void setQueueName( final String queueName ) {
    	this.queueName = queueName;
    }
    
    /**
     * Get the queue description
     * @return queue description
     */
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Set the queue description
     * @param description queue description
     */
    public void setDescription( final String description ) {
    	this.description = description;
    }
    
    /**
     * Return the criteria XML 
     * @return criteria XML
     */
    public String getCriteriaXML() {
        return this.criteriaXML;
    }
    
    /**
     *  Set the criteria XML
     * @param criteriaXML criteria XML
     */
    public void setCriteriaXML( final String criteriaXML ) {
    	this.criteriaXML = criteriaXML;
    }
    
    /**
     * Get the criteria DRL 
     * @return criteria DRL
     */
    public String getCriteriaDRL() {
        return this.criteriaDRL;
    }

    /**
     * Set the criteria DRL
     * @param criteriaDRL criteria DRL
     */
    public void setCriteriaDRL( final String criteriaDRL ) {
    	this.criteriaDRL = criteriaDRL;
    }
    
    /**
     * Get the queue priority
     * @return queue priority
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Set the queue priority
     * @param priority queue priority
     */
    public void setPriority( final int priority ) {
    	this.priority = priority;
    }
    
    /**
     *  Get the create time
     * @return create time
     */
    public Date getCreatedTime() {
        return this.createdTime;
    }

    /**
     * Set the created time
     * @param createdTime created time
     */
    public void setCreatedTime( final Date createdTime ) {
    	this.createdTime = createdTime;
    }
    
    /**
     * Get the user who created the queue
     * @return user
     */
    public String getCreatedBy() {
        return this.createdBy;
    }

    /**
     * Set the user who created the queue
     * 
     * @param createdBy user name
     */
    public void setCreatedBy( final String createdBy ) {
    	this.createdBy = createdBy;
    }

    /**
     *  Get the modified time
     * @return modified time
     */
    public Date getModifiedTime() {
        return this.modifiedTime;
    }

    /**
     * Set the modified time
     * @param modifiedTime modified time
     */
    public void setModifiedTime( final Date modifiedTime ) {
    	this.modifiedTime = modifiedTime;
    }

    /**
     * Get the user who modified the queue
     * @return user
     */
    public String getModifiedBy() {
        return this.modifiedBy;
    }

    /**
     *  Set the user who modified the queue
     * @param modifiedBy user
     */
    public void setModifiedBy( final String modifiedBy ) {
    	this.modifiedBy = modifiedBy;
    }
    
    /**
     * Get the compiled time
     * @return compiled time
     */
    public Date getCompiledTime() {
        return this.compiledTime;
    }

    /**
     * Set the compiled time
     * @param compiledTime compiled time
     */
    public void setCompiledTime( final Date compiledTime ) {
    	this.compiledTime = compiledTime;
    }

    /**
     * Get the deleted flag
     * @return deleted flag
     */
    public int getDeleted() {
        return this.deleted;
    }

    /**
     * Set the deleted indicator
     * @param isDeleted deleted indicator
     */
    public void setDeleted( final int isDeleted ) {
    	this.deleted = isDeleted;
    }
    
    /**
     * Get the deleted time
     * @return deleted time
     */
    public Date getDeletedTime() {
    	// Returns the stored Calendar as a Date, or null when no deleted time is set.
    	return ( this.deletedTime == null ) ? null : this.deletedTime.getTime();
    }

    /**
     * Set the deleted time
     * @param deletedTime deleted time, as a Date or a Calendar
     */
    public void setDeletedTime( final Object deletedTime ) {
    	// Only an exact java.util.Date is wrapped. Any other non-null object is cast to Calendar
    	// and throws ClassCastException if it is not one.
    	if( deletedTime != null ) {
    		if( deletedTime.getClass() == Date.class ) {
    			// The Date is held in a GMT calendar. getDeletedTime returns the same instant
    			// whatever the zone.
    			final Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ));
    			cal.setTime( ( Date )deletedTime );
    			this.deletedTime = cal;
    		}else{
    			this.deletedTime = ( Calendar )deletedTime;
    		}
    	} else {
    		this.deletedTime = null;
    	}
    }
    
	/**
	 * Orders by name only, and a null name throws NullPointerException. Queues with equal names
	 * compare as 0 even when their IDs differ, so a sorted set keeps only one of them.
	 */
	@Override
	public int compareTo( final AlertQueue q ) {
		return this.getQueueName().compareTo( q.getQueueName() );
	}

	/**
	 * Keeps only the low 32 bits of the ID. It stays consistent with equals because equal IDs give
	 * equal hashes.
	 */
	@Override
	public int hashCode() {
		return( int )this.queueID;
	}
	
	/**
	 * Identity is the queue ID alone; name, criteria and times are ignored.
	 */
	@Override
	public boolean equals( final Object obj ) {
		return ( obj instanceof AlertQueue )?
				this.queueID == (( AlertQueue )obj ).queueID : false;
	}
	
	/**
	 * Convert this AlertQueue to an attribute list that can be used to update groups
	 * 
	 * @return attribute list
	 */
	public List<Attribute> toAttributeList() {
		// Name and priority are always added, even when the name is null. The other attributes are
		// left out of the list when their field is null.
		final List<Attribute> attributes = new ArrayList<Attribute>();
		attributes.add( new Attribute( AttributeID.MODEL_NAME, this.queueName ));
		attributes.add( new Attribute( AttributeID.QUEUE_PRIORITY, Integer.valueOf( this.priority )));
		
		if( this.description != null ) {
			attributes.add( new Attribute( AttributeID.MODEL_DESCRIPTION, this.description ));
		}
		
		if( this.criteriaXML != null ) {
			attributes.add( new Attribute( AttributeID.QUEUE_CRITERIA_XML, this.criteriaXML ));
		}
		
		if( this.criteriaDRL != null ) {
			attributes.add( new Attribute( AttributeID.QUEUE_CRITERIA_DRL_STRING, this.criteriaDRL ));
		}
		
		if( this.createdTime != null ) {
			attributes.add( new Attribute( AttributeID.CREATED_TIME, this.createdTime ));
		}
		
		if( this.createdBy != null ) {
			attributes.add( new Attribute( AttributeID.CREATED_BY, this.createdBy ));
		}
		
		if( this.modifiedTime != null ) {
			attributes.add( new Attribute( AttributeID.MODIFIED_TIME, this.modifiedTime ));
		}
		
		if( this.modifiedBy != null ) {
			attributes.add( new Attribute( AttributeID.MODIFIED_BY, this.modifiedBy ));
		}
		
		if( this.compiledTime != null ) {
			attributes.add( new Attribute( AttributeID.QUEUE_COMPILED_TIME, this.compiledTime ));
		}
		return attributes;
	}

	/**
	 * Shallow copy: the Date fields, the deleted Calendar and the cached display string are shared
	 * with the original. Null is returned only on CloneNotSupportedException, which implementing
	 * Cloneable prevents.
	 */
	@Override
	public Object clone() {
		Object newObj = null;
		try {
			newObj = super.clone();
		}
		catch(final CloneNotSupportedException e ){
			newObj = null;
		}
		return newObj;
	}

	/**
	 * Get the display string
	 * @return display string
	 */
	public String getDisplayStr() {
	    // Built once and cached. Later changes to name or description do not show until the object
	    // is deserialized again.
	    if( this.displayStr == null ) {
	        this.displayStr = this.queueName;
	        if( this.description != null && this.description.length() > 0 ) {
	            this.displayStr += " - " + this.description;
	        }
	    }
   // With a null name and no description nothing is cached, and "" is returned.
   return( this.displayStr != null )? this.displayStr : "";
	}
	
	@Override
	public String toString() {
		return getDisplayStr();
	}

}
