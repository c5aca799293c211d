package com.rendato.spectrum.app.util.catalog;

import com.rendato.spectrum.global.CsObjectID;

/**
 * Extended model type attribute interface.
 *
 */
public interface EdCatMTAttr extends CatMTAttr
{
    /**
     * Sets the Instance Oid prefix portion of the Oid appropriate to the attribute.  Operation 
     * will fail with an exception if this attribute is not instance-oids.
     * 
     * @param prefix    The CsObjectID holding the new Instance Oid prefix.  May be null.
     */
    void setOidPrefix(CsObjectID prefix);
    
    /**
     * Sets the Instance Oid reference attribute.  Operation will fail with an exception if this 
     * attribute is not instance-oids.
     * 
     * @param ref   A reference to the CatAttribute that is to be used for the reference portion of 
     *              the Oid for this attribute.
     */
    void setOidReference(CatAttribute ref);
    
    /**
     * Set the current value of the attribute.
     * 
     * @param [in] value The new value to be assigned, with the object corresponding to the attribute 
     *                   type.
     */
    void setValue(Object value);
    
    /**
     * Set the logging interval for this attribute.  A value of 0 means that results will not be logged.
     * 
     * @param logIntv   The new logging interval for the attribute.
     */
    void setLoggingInterval(int logIntv);
    
    /**
     * Set the Polling Interval for this attribute.  A value of 0 means polling for the attribute 
     * is disabled.
     * 
     * @param pollIntv  The new polling interval for the attribute.
     */
    void setPollingInterval(int pollIntv);
    
    /**
     * Set the Polling Group for this attribute.  Attributes that share the same 
     * polling group will be polled in an atomic fashion.  That is, they'll all be executed as 
     * part of the same polling cycle.
     * 
     * @param pollGrp   The new polling group for the attribute.
     */
    void setPollingGroup(int pollGrp);
    
    /**
     * Indicate whether or not an attribute is memory resident.
     * 
     * @param memOnly   Set to True if the attribute is memory resident, or False if not.
     */
    void setMemory(boolean memOnly);
    
    /**
     * Indicate whether or not an attribute is persisted to the database, or if it should be 
     * discarded when the process the attribute belongs to recycles.
     * 
     * @param db    Set to True if the attribute is database resident, or False if not.
     */
    void setDatabase(boolean db);
    
    /**
     * Indicate whether or not an attribute is polled.  If this option is set, then it will be 
     * polled at the interval specified by the 'poll_int' field.
     * 
     * @param poll  Set to True if the attribute is polled, or False if not.
     */
    void setPolled(boolean poll);
    
    /**
     * Indicate whether or not an attribute is logged.  If this option is set, then the 
     * attribute value will be logged at the interval specified by the 'log_int' field.
     * 
     * @param log   Set to True if the attribute is logged, or False if not.
     */
    void setLogged(boolean log);
}
