/*
 * Asks the server for a domain's policy types through TopoUtilRequestHandler. It returns those
 * whose propagation type matches the argument, keyed by policy ID. Any failure of the request is
 * logged and gives null instead of a map.
 */
package com.ca.sam.client.service.lookup;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.topology.servlet.GetPolicyTypesRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyMapLookup {
    public static Map<Integer, PolicyTypeData> getDefaultPolicyDataMap(long domainID,
    		PolicyTypeData.PROPAGATION_TYPE propType) {
        TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        List<Integer> relTypeList = new ArrayList<Integer>();
		GetPolicyTypesRes res = null;
		try {
			res = handler.getPolicyTypes(domainID, relTypeList);
		} catch (Throwable e) {
			ErrorLog.logException("getDefaultPolicyDataMap failed", e, true);
			return null;
		}
		Map<Integer, PolicyTypeData> opdMap = new HashMap<Integer, PolicyTypeData>();

		for (PolicyTypeData ptData : res.getTypeDataList()) {
			// Types with another propagation type are skipped, so the map may be empty.
			if (propType != ptData.getPropagationType()) {
				continue;
			}
			// If two entries share an ID, the later one replaces the earlier.
			opdMap.put(ptData.getId(), ptData);
		}
		return opdMap;
    }
}
