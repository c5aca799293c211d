package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.policy.AbstractPolicyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is used to store info used during the save process
 * 
 * 
 */
public class PolicyPersistInfo
{
    /** Lookup map from client-assigned C.I. ID to actual ID */
    public Map<Long, Long>  ciIDLookupMap;
    /** IDs of PolicyData records to be deleted */
    public List<Long>    delGroupIDList;
    /** List of PolicyData instances to be inserted into the database. */
    public List<AbstractPolicyData>    creGroupDataList;
    /** List of PolicyData instances to be updated in the database. */
    public List<AbstractPolicyData>    updGroupDataList;
    /** Resource IDs used for insertion of new PolicyData records */
    public long[]    resIDList;
    
    /**
     * Constructor
     * 
     * @param idMap       will be stored in the ciIDLookupMap
     */
    public PolicyPersistInfo(Map<Long, Long>  idMap)
    {
        // The map is kept by reference, so lookups see later changes made by its owner. resIDList
        // is not set here and stays null until assigned.
        ciIDLookupMap = idMap;
        delGroupIDList = new ArrayList<Long>();
        creGroupDataList = new ArrayList<AbstractPolicyData>();
        updGroupDataList = new ArrayList<AbstractPolicyData>();
    }

}
