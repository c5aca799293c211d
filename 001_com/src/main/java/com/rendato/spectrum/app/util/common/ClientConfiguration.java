package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * Encapsulates a request from a remote client
 * to the data server, specifying the form of data
 * being requested from one of the DatsServer's
 * client data models.
 */
public class ClientConfiguration implements Serializable
{
    /**
     * Our serial version UID.
     */
    private static final long serialVersionUID = 3210L;
    
    /**
     * Request values allowed for this object.
     * 
     * INITIAL_DATA             Indicates that the client would like to view
     *                          the initial data.
     * SET_FILTER               Indicates that the client needs data with the
     *                          following filter.
     */
    public static final int INITIAL_DATA = 1;
    /**
     * merge copies the filter for either value, so the two requests currently behave the same
     * there.
     */
    public static final int SET_FILTER   = 2;
    
    /**
     * Member variables representing the data values
     * in the change request being encapsulated.
     */
    protected int       request = INITIAL_DATA;
    /**
     * Set only by the constructors; there is no setter, so the data model name is fixed for the
     * life of the request.
     */
    protected String    dataModelName;
    protected String    userName;
    /**
     * Null until setXMLFilter is called, and merge may set it back to null if the other
     * configuration has no filter.
     */
    protected String    xmlFilter;
    
    /**
     * Standard constructor.
     * No user name is specified.
     * @param dataModelName  The string which represents the data model for this client.
     */
    public ClientConfiguration(String dataModelName)
    {
        // The user name defaults to an empty string, not null.
        this(dataModelName, "");
    }
    
    /**
     * Standard constructor.
     * @param dataModelName  The string which represents the data model for this client.
     * @param userName  The name of the user running the client.
     */
    public ClientConfiguration(String dataModelName, String userName)
    {
        this.dataModelName = dataModelName;
        this.userName = userName;
    }
    
    /**
     * Method to retrive the request type.
     * 
     * @return int the integer value of the request type.
     */
    public int getRequest()
    {
        return request;
    }
    
    /**
     * Method to set the request type.
     * 
     * @param newRequest  The integer value of the
     *                    new request type.
     */
    public void setRequest(int newRequest)
    {
        // The value is not checked, and any int is accepted. merge ignores requests other than
        // INITIAL_DATA and SET_FILTER and leaves the filter unchanged for them.
        request = newRequest;
    }
    
    /**
     * Method to retrieve the name of the data model being requested.
     * 
     * @return String  A string representing the data model's name.
     */
    public String getDataModelName()
    {
        return dataModelName;
    }
    
    /**
     * Method to retrieve the user name of the originator
     * of this request.
     * 
     * @return String  The name of the user originating this
     *         request.
     */
    public String getUserName()
    {
        return userName;
    }
    
    /**
     * Method to set the user name on this object.
     * 
     * @param newUserName   The new user name for this object.
     */
    public void setUserName(String newUserName)
    {
        userName = newUserName;
    }
    
    /**
     * Sets the XML filter for the request.  Filtering
     * at the server ensures the clients are only provided with
     * the data they need.
     * 
     * @param new_filter        The new filter expression to be
     *                          sent to the server in the upcoming
     *                          configuration.
     */
    public void setXMLFilter(String new_filter)
    {
        xmlFilter = new_filter;
    }
    
    /**
     * Returns the current XML filter to be used by
     * the server for generating updates.
     * 
     * @return String   The current XML filter, if any.
     */
    public String getXMLFilter()
    {
        return xmlFilter;
    }
    
    /**
     * Merge the current configuration with another
     * configuration, and update object values as necessary.
     * 
     * @param other     Another Configuration with which to merge.
     */
    public void merge(ClientConfiguration other)
    {
        /* Merge the configurations based on request type. */
        if( other.request == INITIAL_DATA || other.request == SET_FILTER ) 
            {xmlFilter = other.xmlFilter;}
    }
}
