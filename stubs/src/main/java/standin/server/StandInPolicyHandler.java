/*
 * Server stand-in: the explorer-side PolicyHandler (context id PolicyHandler.ATTRIBUTE_NAME, global
 * scope) through which the stand-in's topology-utility handler answers the policy group requests
 * (the landscapes' default policy types are PolicyTypes'; a CUSTOM one, a policy dialog's policy
 * type, is built here with its name and rules). The policy groups are the store's (data-file
 * elements policy-group and operative-policy, the latter on a relationship from its anode to its
 * bnode); new groups get persisted ids in their service's landscape, updates replace the stored
 * group, deletions drop groups or their member CIs.
 */
package standin.server;

import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.AbstractPolicyTypeData;
import com.ca.sam.common.policy.CustomConfigPolicyTypeData;
import com.ca.sam.common.policy.GenericRulePolicyTypeData;
import com.ca.sam.common.policy.OperativePolicyData;
import com.ca.sam.common.policy.OperativePolicyTypeData;
import com.ca.sam.common.policy.PolicyGroupCIData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.policy.PolicyHandler;
import com.ca.sam.common.policy.PolicyRuleData;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.policy.RelationshipPolicyData;
import com.ca.sam.common.topology.servlet.DelPolicyGroupRes;
import com.ca.sam.common.topology.servlet.GetPolicyGroupRes;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class StandInPolicyHandler implements PolicyHandler, ContextObject
{
    private final Store store;
    private boolean started;

    public StandInPolicyHandler(ApplicationContext context, String id)
    {
        store = StandInServer.store(context);
    }

    public void start(ApplicationContext context)
    {
        started = true;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop()
    {
        started = false;
    }

    /** Reads the data file's policy types and groups into the store. */
    static void load(Element root, Store store)
    {
        for (Object o : root.getChildren())
        {
            Element e = (Element)o;
            AbstractPolicyData group;
            if ("policy-group".equals(e.getName()))
            {
                PolicyGroupData g = new PolicyGroupData();
                readRules(e, g);
                for (Object b : e.getChildren("bnode"))
                    g.addBNodeID(Long.decode(((Element)b).getAttributeValue("id")));
                group = g;
            }
            else if ("operative-policy".equals(e.getName()))
            {
                OperativePolicyData p = new OperativePolicyData();
                p.setThreshold(Integer.valueOf(e.getAttributeValue("threshold", "0")));
                p.setBNodeID(Long.decode(e.getAttributeValue("bnode")));
                group = p;
            }
            else
                continue;
            group.adjustPersistedID(Long.decode(e.getAttributeValue("id")));
            group.setGroupName(e.getAttributeValue("name"));
            group.setGroupDescr(e.getAttributeValue("descr", ""));
            group.setTypeID(Integer.decode(e.getAttributeValue("type")));
            group.setServiceID(Long.decode(e.getAttributeValue("service")));
            group.setANodeID(Long.decode(e.getAttributeValue("anode")));
            group.setUsmRelTypeID(Integer.valueOf(e.getAttributeValue("rel-type", "-1")));
            store.policyGroups.put(group.getGroupID(), group);
            store.lastPolicyGroup = Math.max(store.lastPolicyGroup, group.getGroupID() & 0xfffffffffffffL);
        }
    }

    /**
     * A data-file policy-type element's type: a custom one (the policy dialog's policy types, on
     * relationship type 65535) with its name and rules, an operative one with its name and threshold, any
     * other a plain one.
     */
    static AbstractPolicyTypeData policyType(Element e, PolicyTypeData.PROPAGATION_TYPE propagation)
    {
        if (PolicyTypeData.PROPAGATION_TYPE.OPERATIVE == propagation)
        {
            OperativePolicyTypeData operative = new OperativePolicyTypeData();
            operative.setName(e.getAttributeValue("name", ""));
            operative.setDescr(operative.getName());
            operative.setThreshold(Integer.valueOf(e.getAttributeValue("threshold", "0")));
            return operative;
        }
        if (PolicyTypeData.PROPAGATION_TYPE.CUSTOM != propagation)
            return new AbstractPolicyTypeData();
        CustomConfigPolicyTypeData type = new CustomConfigPolicyTypeData();
        type.setName(e.getAttributeValue("name", ""));
        type.setDescr(type.getName());
        readRules(e, type);
        return type;
    }

    /** The rule elements (index, percentage, threshold, action, alert) into the group's or type's rules. */
    private static void readRules(Element e, Object group)
    {
        for (Object o : e.getChildren("rule"))
        {
            Element r = (Element)o;
            int i = Integer.parseInt(r.getAttributeValue("index"));
            PolicyRuleData rule = group instanceof PolicyGroupData ? ((PolicyGroupData)group).getRuleData(i) : ((GenericRulePolicyTypeData)group).getRuleData(i);
            rule.setPercentage(Integer.valueOf(r.getAttributeValue("percentage", "0")));
            rule.setThreshold(Integer.valueOf(r.getAttributeValue("threshold", "0")));
            rule.setAction(Integer.valueOf(r.getAttributeValue("action", "0")));
            rule.setAlertType(PolicyRuleData.AlertType.valueOf(r.getAttributeValue("alert", "RISK")));
        }
    }

    /** The landscapes' default policy types are asked for per landscape (PolicyTypes), not here. */
    public List<PolicyTypeData> getPolicyTypes(List<Integer> typeIDs)
    {
        throw new UnsupportedOperationException("policy types are answered per landscape by PolicyTypes");
    }

    public boolean[] updPolicyTypes(List<PolicyTypeData> typeDataList)
    {
        throw new UnsupportedOperationException("policy types are answered per landscape by PolicyTypes");
    }

    /**
     * The service's groups whose CI or member CIs (a relationship's other end) are among the CIs (all
     * of the service's for none); impact groups without their member CIs, which policyGroup gives.
     */
    public List<AbstractPolicyData> getPolicyList(long serviceID, List<Long> ciIDList)
    {
        synchronized (store)
        {
            List<AbstractPolicyData> list = new ArrayList<AbstractPolicyData>();
            for (AbstractPolicyData g : store.policyGroups.values())
                if (g.getServiceID() == serviceID && (ciIDList == null || ciIDList.isEmpty() || ciIDList.contains(g.getANodeID())
                    || !Collections.disjoint(ciIDList, g instanceof PolicyGroupData ? ((PolicyGroupData)g).getBNodeList()
                        : Collections.singletonList(((RelationshipPolicyData)g).getBNodeID()))))
                    list.add(g instanceof PolicyGroupData ? ((PolicyGroupData)g).createView(false) : g);
            return list;
        }
    }

    /** The groups of the ids (all for none), with their member CIs when asked; an unknown id fails the answer. */
    public GetPolicyGroupRes getPolicyGroup(List<Long> groupIDs, boolean bIncludeCIs)
    {
        synchronized (store)
        {
            GetPolicyGroupRes res = new GetPolicyGroupRes();
            res.setSuccess(true);
            for (Long id : groupIDs == null ? new ArrayList<Long>(store.policyGroups.keySet()) : groupIDs)
            {
                AbstractPolicyData g = store.policyGroups.get(id);
                if (g == null)
                {
                    res.setSuccess(false);
                    continue;
                }
                res.addGroupData(g);
                if (bIncludeCIs && g instanceof PolicyGroupData)
                    for (Long ci : ((PolicyGroupData)g).getBNodeList())
                        res.addGroupCI(new PolicyGroupCIData(id, ci));
            }
            return res;
        }
    }

    /** Drops the groups, then the member CIs from their groups; each result says whether it was there. */
    public DelPolicyGroupRes deletePolicyGroup(List<Long> groupIDs, List<PolicyGroupCIData> groupCIList)
    {
        synchronized (store)
        {
            DelPolicyGroupRes res = new DelPolicyGroupRes(groupIDs, groupCIList);
            boolean all = true;
            for (int i = 0; i < groupIDs.size(); i++)
            {
                boolean done = store.policyGroups.remove(groupIDs.get(i)) != null;
                res.setGroupIDRes(i, done);
                all &= done;
            }
            for (int i = 0; i < groupCIList.size(); i++)
            {
                AbstractPolicyData g = store.policyGroups.get(groupCIList.get(i).getGroupID());
                boolean done = g instanceof PolicyGroupData && ((PolicyGroupData)g).getBNodeList().remove(groupCIList.get(i).getCiID());
                res.setGroupCIDataRes(i, done);
                all &= done;
            }
            res.setSuccess(all);
            return res;
        }
    }

    /** Stores the new groups under persisted ids in their service's landscape; 0 for a group whose service is in none. */
    public long[] addPolicyGroup(List<AbstractPolicyData> groupDataList)
    {
        synchronized (store)
        {
            long[] ids = new long[groupDataList.size()];
            for (int i = 0; i < ids.length; i++)
            {
                AbstractPolicyData g = groupDataList.get(i);
                long domain = g.getServiceID() == null ? 0 : g.getServiceID() & ~0xfffffffffffffL;
                if (store.getDomains().stream().noneMatch(d -> d.id == domain) || !g.adjustPersistedID(domain | ++store.lastPolicyGroup))
                    continue;
                store.policyGroups.put(g.getGroupID(), g);
                ids[i] = g.getGroupID();
            }
            return ids;
        }
    }

    /** Each stored group of the same id and kind is replaced by the given one. */
    public boolean[] updPolicyGroup(List<AbstractPolicyData> policyGroupList)
    {
        synchronized (store)
        {
            boolean[] res = new boolean[policyGroupList.size()];
            for (int i = 0; i < res.length; i++)
            {
                AbstractPolicyData g = policyGroupList.get(i);
                AbstractPolicyData stored = store.policyGroups.get(g.getGroupID());
                if (stored != null && stored.getClass() == g.getClass())
                {
                    store.policyGroups.put(g.getGroupID(), g);
                    res[i] = true;
                }
            }
            return res;
        }
    }
}
