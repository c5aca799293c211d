/*
 * Server stand-in: the service discovery rules the server keeps for each landscape
 * (topo/getServDiscRules, topo/setServDiscRules) and the models' MDR keys (topo/getHandlesByMdrKey),
 * from the data file's <discovery-rules> and <mdr-key> elements. A landscape's rules are kept as
 * the rules XML of the discovery rules library with their revision, author and date; they are read and
 * written with its ClientDrlRulesFactory, and each publish raises the revision.
 */
package standin.server;

import com.ca.sam.common.catalyst.MdrID;
import com.ca.sam.common.servicediscovery.PublishRequest;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.ca.sam.common.servicediscovery.RulesVersionInfo;
import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.ClientDrlRulesFactory;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class DiscoveryRules
{
    private static class Rules
    {
        String xml;
        int revision;
        String user;
        long date;
    }

    /** landscape id to its rules; a landscape without an entry has empty rules at revision 0 */
    private final Map<Long, Rules> rules = new HashMap<>();
    private final Map<CsModelHandle, MdrID> mdrKeys = new LinkedHashMap<>();

    /**
     * &lt;discovery-rules landscape [revision] [user] [date]&gt; holding a &lt;clientDrlRules&gt;
     * element, and &lt;mdr-key model product instance element/&gt;.
     */
    void load(Element root) throws Exception
    {
        for (Object o : root.getChildren("discovery-rules"))
        {
            Element e = (Element)o;
            Rules r = new Rules();
            r.xml = new XMLOutputter().outputString(e.getChild("clientDrlRules"));
            ClientDrlRulesFactory.parseString(r.xml);
            r.revision = Integer.decode(e.getAttributeValue("revision", "1"));
            r.user = e.getAttributeValue("user");
            r.date = Long.decode(e.getAttributeValue("date", "0"));
            rules.put(Long.decode(e.getAttributeValue("landscape")), r);
        }
        for (Object o : root.getChildren("mdr-key"))
        {
            Element e = (Element)o;
            mdrKeys.put(new CsModelHandle(Long.decode(e.getAttributeValue("model"))),
                new MdrID(e.getAttributeValue("product"), e.getAttributeValue("instance"), e.getAttributeValue("element")));
        }
    }

    /** The landscape's rules version and, unless only the version is asked for, the rules. */
    synchronized RulesResponse get(long domainID, String tenant, boolean infoOnly) throws Exception
    {
        Rules r = rules.get(domainID);
        RulesResponse response = new RulesResponse();
        response.setVersionInfo(version(tenant, r));
        if (!infoOnly)
        {
            ClientDrlRules drl = r == null ? ClientDrlRulesFactory.createEmptyRules() : ClientDrlRulesFactory.parseString(r.xml);
            response.setRulesDRL(drl);
            response.setRulesXML(r == null ? ClientDrlRulesFactory.asString(drl) : r.xml);
        }
        return response;
    }

    /** Checks and keeps the published rules as the landscape's next revision. */
    synchronized RulesResponse publish(long domainID, PublishRequest request) throws Exception
    {
        Rules r = new Rules();
        r.xml = ClientDrlRulesFactory.asString(request.getRules());
        Rules old = rules.get(domainID);
        r.revision = old == null ? 1 : old.revision + 1;
        r.user = request.getUser();
        r.date = System.currentTimeMillis();
        rules.put(domainID, r);
        RulesResponse response = new RulesResponse();
        response.setVersionInfo(version(request.getTenant(), r));
        if (!Boolean.TRUE.equals(request.getInfoOnly()))
            response.setRulesXML(r.xml);
        return response;
    }

    private static RulesVersionInfo version(String tenant, Rules r)
    {
        RulesVersionInfo info = new RulesVersionInfo();
        info.setRulesId(1);
        info.setTenant(tenant);
        info.setProduction(Boolean.TRUE);
        info.setRevision(r == null ? 0 : r.revision);
        if (r != null)
        {
            info.setUserOfChange(r.user);
            info.setDateOfChange(r.date);
        }
        return info;
    }

    /** The handles of the landscape's models whose MDR key is one of the given ones. */
    synchronized List<CsModelHandle> handles(Store store, long domainID, List<MdrID> keys)
    {
        List<CsModelHandle> found = new ArrayList<>();
        for (Map.Entry<CsModelHandle, MdrID> e : mdrKeys.entrySet())
            if (e.getKey().getModelDomainID() == domainID && store.modelExists(e.getKey()))
                for (MdrID key : keys)
                    if (Objects.equals(key.getProduct(), e.getValue().getProduct())
                        && Objects.equals(key.getInstance(), e.getValue().getInstance())
                        && Objects.equals(key.getElement(), e.getValue().getElement()))
                        found.add(e.getKey());
        return found;
    }
}
