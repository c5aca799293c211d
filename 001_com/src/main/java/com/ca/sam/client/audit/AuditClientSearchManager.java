package com.ca.sam.client.audit;

import com.rendato.spectrum.app.topo.client.search.DefaultClientSearchManager;
import com.rendato.spectrum.app.topo.client.search.SearchRecord;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;

/**
 * Client side helper object used to receive the results of a search.
 * No Event Manager.
 */
public class AuditClientSearchManager extends DefaultClientSearchManager {
    /** global context name key attribute so global context object can be unique */
    public static final String ATTRIBUTE_NAME = "com.ca.sam.client.audit.AuditClientSearchManager";

    /**
     * Create another instance of this object if needed.
     * Only one instance should be needed per app.
     * @param appContext
     * @param attrName
     * @throws ContextException 
     */
    public AuditClientSearchManager( ApplicationContext appContext, String attrName ) throws ContextException
    {
        // attrName is passed through unchanged. AuditSearchListener looks the manager up under
        // ATTRIBUTE_NAME in the global context.
        super( appContext, attrName );
    }

	@Override
    protected boolean handleSearchResultList(
    		SearchRecord    sRec, 
            SearchResultList  srList )
    		throws ContextException
    {
        // Always returns false and takes no action on the result list.
        return false;
    }
}
