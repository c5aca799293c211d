/*
 * Value holder for a CI policy context: topology id, target CI id, whether the target is a
 * service, and a map from relationship type to lists of CI ids. Fields are set only in the
 * constructor; the map is kept and returned as the same reference, so a caller's changes to it
 * show through getRelLists.
 */
package com.ca.sam.client.service;

import java.util.List;
import java.util.Map;

public class CIPolicyContext
{
    private long topologyID;
    private boolean isService;
    private long targetCIID;
    private Map<Integer, List<Long>> relTypeCIMap;
    
    public CIPolicyContext( long topologyID, long targetCIID, 
                            boolean isService, Map<Integer, List<Long>> relTypeCIMap )
    {
        super();
        this.topologyID = topologyID;
        this.targetCIID = targetCIID;
        this.isService = isService;
        this.relTypeCIMap = relTypeCIMap;
    }
    
    protected long getTopologyID()
    {
        return topologyID;
    }
    
    protected long getTargetCIID()
    {
        return targetCIID;
    }
    
    protected boolean isService()
    {
        return isService;
    }
    
    protected Map<Integer, List<Long>> getRelLists()
    {
        return relTypeCIMap;
    }
    

}
