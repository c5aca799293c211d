package com.ca.sam.common.topology.servlet;

/**
 * Interface used by requests delivered via HTTP bounce with our Domain-based URI scheme.  Each domain-aware request has
 * an associated domain ID and a URI that indicates which XmServlet should handle the request.
 * 
 */
public interface HttpBouncedRequest
{
    /**
     * @return the part of the servlet URI that identifies the servlet that should
     *  handle the request; it should be a relative path after the domain ID part 
     */
    public String getTargetServletPath();

    /** @return  the ID of the domain in which this request should be processed */
    public long getTargetDomainID();
    
}
