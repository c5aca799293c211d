package com.ca.sam.common.topology.servlet;

import java.io.Serializable;

/**
 * HTTP Bounced request to ping the remote RM on which the Topology Handlers run.
 * 
 */
public class HandlerPingReq implements Serializable, HttpBouncedRequest
{
    /**
     * Constructor
     * 
     * @param domainID      The ID of the domain in which we wish to look for the Topology Handlers
     */
    public HandlerPingReq(long domainID)
    {
        // No no-arg constructor is needed because the superclass is Object. Default serialization
        // carries only domainID.
        this.domainID = domainID;
    }
    
    @Override
    public String getTargetServletPath()
    {
        return "topoutil/handlerPing";
    }

    @Override
    public long getTargetDomainID()
    {
        // The request is routed to the same domain that is searched for Topology Handlers.
        return getDomainID();
    }
    
    public long getDomainID()
    {
        return domainID;
    }

    public void setDomainID(long domainID)
    {
        this.domainID = domainID;
    }


    /** version of this class; explicitly specified for upgradability */
    static final long serialVersionUID = 1;
    
    /** The ID of the domain in which we wish to look for the Topology Handlers */
    long    domainID;

}
