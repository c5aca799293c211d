package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * Encapsulates an update sent from the ModelServer
 * to a remote client for one of its client data models.
 */
public abstract class ClientDataUpdate implements Serializable, Cloneable
{
    /* Our serial version UID. */
    private static final long serialVersionUID = 1L;

    /* Flags associated with this update.. */
    public static final int       INITIAL_DATA = 1;
    /**
     * Status values for the status field; clear() in a subclass may switch an update from
     * INITIAL_DATA to UPDATE.
     */
    public static final int       UPDATE = 2;
    
    /* Flags associated with this update.. default to initial data.. */
    protected int               status = INITIAL_DATA;
    protected String            dataModelName;
    protected boolean           moreData = false;
    /**
     * Starts at 0. The copy constructor does not copy it, so a clone also starts at 0 until
     * setSequenceNumber is called.
     */
    protected int               sequenceNumber = 0;

    /* The objTranslator is used to translate object pointers within the SAMFrame to other objects. */
    protected transient ClientObjTranslator objTranslator;
    
    /* A flag used to indicate if the suffix string has been added to the dataModelName.*/ 
    private boolean             suffixSet = false;
    
    /**
     * Standard constructor.
     * 
     * @param dataModelName  The string which represents
     *                       the data model for this client.
     *                       Subclasses should provide a 
     *                       default constructor, which 
     *                       provides this value.
     */
    protected ClientDataUpdate(String dataModelName)
    {
        this.dataModelName = dataModelName;
    }
    
    /**
     * Copy constructor; copies status, data model name, translator and
     * the more-data flag, but not the sequence number.
     */
    protected ClientDataUpdate(ClientDataUpdate other)
    {
        // suffixSet is not copied either, so calling setSuffix on a copy appends again to a name
        // that may already carry a suffix.
        status = other.status;
        dataModelName = other.dataModelName;
        // The translator is transient, so it is lost on serialization; a received update has a
        // null translator until setObjTranslator is called.
        objTranslator = other.objTranslator;
        moreData = other.moreData;
        
    }
    
    /**
     * Clear all updates and data from the
     * structure.  Subclasses should provide
     * their own implementation of the clear
     * method.
     */
    public abstract void clear();

    /**
    * This method is used to determine whether or not there is data in the structure.
    * Subclasses implement this method to test all applicable data elements.
    */
    public abstract boolean empty();


    /**
     * Creates a duplicate of the model.  The new
     * instance must contain all of the data of the
     * original instance.
     * 
     * @return Object  A copy of the object.
     */
    @Override
    public abstract Object clone();

    /**
     * Method to return the name of the data model to
     * which this request is targeted.
     */
    public String getDataModelName()
    {
        return dataModelName;
    }
    
    /**
     * Method to retrieve the status of this update.
     * @return int The status for this request.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Set a new status for the update.
     * @param newStatus    The new status for the update.
     */
    public void setStatus(int newStatus)
    {
        // Not validated; any int is stored.
        status = newStatus;
    }
    
    /**
     * Get the sequence numer for this update
     * @return int The sequence nunmber.
     */
   public int getSequenceNumber() 
   {
        return sequenceNumber;
   }

    /**
     * Sets the sequence number for this update.
     * @param n the sequence number to start with
     */
   public void setSequenceNumber(int n)
   {
         sequenceNumber = n;
   }

    /**
     * Indicate that multiple parts exist, and that a subsequent
     * request should be initiated after this one is processed.
     * @param mdata True if more data follows, false otherwise.
     */
    public void setMoreData(boolean mdata)
    {
        moreData = mdata;
    }
    
    /**
     * Querry if more data exists, and if the context should
     * initiate a subsequent request for more data after processing
     * this one.
     * @return bool True if more data should be requested, false otherwise.
     */
    public boolean hasMoreData()
    {
        return moreData;
    }
    
    /**
     * Adds the suffix provided to the data model name to help 
     * differentiate this data model from another by appending
     * <suffix> to the end of the <data model name>.  Only the
     * first call has an effect.
     * @param suffix String to append to the data model name
     */
    public void setSuffix(String suffix)
    {
        if(!suffixSet)
        {
            // Only the first suffix sticks: "Foo" with "_2" gives "Foo_2", and a later "_3" is
            // ignored.
            this.dataModelName += suffix;
            suffixSet = true;
        }
    }
    /**
     * Set the ClientObjTranslator that can be used to look up the appropriate full Object for the object 
     * pointer reference within other objects.
     */
    public void setObjTranslator(ClientObjTranslator objTranslator) {
    	this.objTranslator = objTranslator;
    }
}
