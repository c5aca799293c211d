/*
 * Server stand-in: the default propagation policy of each relationship type in a landscape
 * (topoutil/policyTypes, topoutil/policyTypesUpd through the StandInTopologyUtilityHandler), from
 * the data file's <policy-type landscape= relation= propagation=/> elements. A policy type's id
 * carries its relationship type, propagation and data option (AbstractPolicyTypeData); an update
 * replaces the default of each relationship type it names, and is refused for a relationship type
 * the store does not define.
 */
package standin.server;

import com.ca.sam.common.policy.AbstractPolicyTypeData;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.topology.servlet.GetPolicyTypesReq;
import com.ca.sam.common.topology.servlet.GetPolicyTypesRes;
import com.ca.sam.common.topology.servlet.UpdPolicyTypesReq;
import com.ca.sam.common.topology.servlet.UpdPolicyTypesRes;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

public class PolicyTypes
{
    /** landscape id to (relationship type to its default policy type) */
    private final Map<Long, Map<Integer, PolicyTypeData>> defaults = new HashMap<>();

    void load(Element root)
    {
        for (Object o : root.getChildren("policy-type"))
        {
            Element e = (Element)o;
            PolicyTypeData.PROPAGATION_TYPE propagation = PolicyTypeData.PROPAGATION_TYPE.valueOf(e.getAttributeValue("propagation"));
            AbstractPolicyTypeData type = StandInPolicyHandler.policyType(e, propagation);
            int relation = Integer.decode(e.getAttributeValue("relation"));
            type.setId(AbstractPolicyTypeData.makePolicyTypeID(relation, propagation, AbstractPolicyTypeData.getDefaultPolicyOption(propagation)));
            type.setDefault(true);
            landscape(Long.decode(e.getAttributeValue("landscape"))).put(PolicyTypeData.TEMPLATE_RELATION_ID == relation ? type.getId() : relation, type);
        }
    }

    private synchronized Map<Integer, PolicyTypeData> landscape(long domainID)
    {
        return defaults.computeIfAbsent(domainID, d -> new TreeMap<>());
    }

    /** The landscape's default policy types of the asked relationship types (all when none is asked). */
    synchronized GetPolicyTypesRes get(GetPolicyTypesReq req)
    {
        List<PolicyTypeData> list = new ArrayList<>();
        for (PolicyTypeData type : landscape(req.getDomainID()).values())
            if (req.getRelTypeList() == null || req.getRelTypeList().isEmpty() || req.getRelTypeList().contains(type.getRelationType()))
                list.add(type);
        GetPolicyTypesRes res = new GetPolicyTypesRes();
        res.setTypeDataList(list);
        res.setSuccess(true);
        return res;
    }

    synchronized UpdPolicyTypesRes update(UpdPolicyTypesReq req, List<USMRelationshipType> relationshipTypes)
    {
        UpdPolicyTypesRes res = new UpdPolicyTypesRes(req.getTypeDataList());
        for (PolicyTypeData type : req.getTypeDataList())
            if (type.getRelationType() != PolicyTypeData.TEMPLATE_RELATION_ID
                && relationshipTypes.stream().noneMatch(r -> r.getId() == type.getRelationType()))
                return res;
        for (int i = 0; i < req.getTypeDataList().size(); i++)
        {
            PolicyTypeData type = req.getTypeDataList().get(i);
            landscape(req.getDomainID()).put(type.getRelationType(), type);
            res.setRes(i, true);
        }
        res.setSuccess(true);
        return res;
    }
}
