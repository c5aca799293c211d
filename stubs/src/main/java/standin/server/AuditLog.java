/*
 * Server stand-in: the server's audit log. common/writeAuditRecord keeps the record the console
 * sends (numbered and time-stamped here), common/readAuditRecords returns the records that match
 * the request's set fields, and the audit searches of common/searchManager/* (criteria
 * <search-criteria><filtered-audit>filter</filtered-audit></search-criteria>) run their filter
 * over the records' fields (attributes of AuditSearchExpression.AUDIT_FIELD). The data file's
 * <audit-record type type-detail internal-id action action-detail component user domain age/>
 * elements are records made age minutes before the store was loaded.
 */
package standin.server;

import com.ca.sam.common.audit.AuditRecord;
import com.ca.sam.common.audit.ReadAuditRecordRequest;
import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.common.SearchRequest;
import com.rendato.spectrum.app.util.common.search.AuditSearchExpression.AUDIT_FIELD;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

class AuditLog
{
    /** Search result attributes the audit results read besides the record's fields: landscape, model handle. */
    private static final int DOMAIN = 76204, MODEL_HANDLE = 76202;

    private final List<AuditRecord> records = new ArrayList<>();

    static boolean handles(String op)
    {
        return op.equals("writeAuditRecord") || op.equals("readAuditRecords");
    }

    synchronized Object handle(String op, Object body)
    {
        if (op.equals("readAuditRecords"))
            return read((ReadAuditRecordRequest)body);
        add((AuditRecord)body, new Date());
        return Boolean.TRUE;
    }

    synchronized void load(Element root)
    {
        long now = System.currentTimeMillis();
        for (Object o : root.getChildren("audit-record"))
        {
            Element e = (Element)o;
            AuditRecord r = new AuditRecord();
            r.setType(Integer.decode(e.getAttributeValue("type")));
            r.setTypeDetail(e.getAttributeValue("type-detail"));
            r.setInternalID(Long.decode(e.getAttributeValue("internal-id")));
            r.setAction(Integer.decode(e.getAttributeValue("action", "0")));
            r.setActionDetail(e.getAttributeValue("action-detail"));
            r.setComponent(e.getAttributeValue("component"));
            r.setUserName(e.getAttributeValue("user"));
            r.setDomainID(Long.decode(e.getAttributeValue("domain", "0")));
            add(r, new Date(now - 60000L * Long.parseLong(e.getAttributeValue("age", "0"))));
        }
    }

    private void add(AuditRecord r, Date time)
    {
        r.setId(records.size() + 1);
        r.setTimestamp(time);
        records.add(r);
    }

    private List<AuditRecord> read(ReadAuditRecordRequest q)
    {
        Date since = q.lastNHours > 0 ? new Date(System.currentTimeMillis() - 3600000L * q.lastNHours) : q.startTime;
        List<AuditRecord> found = new ArrayList<>();
        for (AuditRecord r : records)
            if ((q.type == null || q.type == r.getType()) && (q.typeDetail == null || q.typeDetail.equals(r.getTypeDetail()))
                && (q.internalID == null || q.internalID == r.getInternalID()) && (q.tenantID == null || q.tenantID == r.getTenantid())
                && (q.action == null || q.action == r.getAction()) && (q.actionDetail == null || q.actionDetail.equals(r.getActionDetail()))
                && (q.component == null || q.component.equals(r.getComponent())) && (q.userName == null || q.userName.equals(r.getUserName()))
                && (since == null || !r.getTimestamp().before(since)) && (q.stopTime == null || !r.getTimestamp().after(q.stopTime)))
                found.add(r);
        return found;
    }

    /**
     * The records of the request's landscapes (all without a boundary or with landscape 0, the one an
     * alarm's audit trail names) that pass the filter.
     */
    synchronized SearchResultList search(Element filtered, SearchRequest request) throws Exception
    {
        if (filtered.getChildren().isEmpty())
            throw new IllegalArgumentException("The search criteria have no filter");
        AttributeFilterNode filter = new AttributeFilterParser((Element)filtered.getChildren().get(0), null).getRootNode();
        long[] landscapes = request.getBoundry() instanceof long[] ? (long[])request.getBoundry() : new long[0];
        SearchResultList results = new SearchResultList();
        for (AuditRecord r : records)
        {
            if (!inLandscapes(r, landscapes) || !passes(r, filter))
                continue;
            if (results.size() >= request.getMaxResults())
            {
                results.setMaxReached(true);
                break;
            }
            SearchResultData data = new SearchResultData(true);
            for (AUDIT_FIELD f : AUDIT_FIELD.values())
                if (value(r, f.getId()) != null)
                    data.put(f.getId(), value(r, f.getId()));
            data.put(DOMAIN, r.getDomainID());
            data.put(MODEL_HANDLE, r.getId());
            results.add(data);
        }
        return results;
    }

    private static boolean inLandscapes(AuditRecord r, long[] landscapes)
    {
        for (long id : landscapes)
            if (id == 0 || r.getDomainID() == id)
                return true;
        return landscapes.length == 0;
    }

    private static boolean passes(AuditRecord r, AttributeFilterNode node)
    {
        if (node instanceof AttributeFilterLogicalNode)
        {
            String op = ((AttributeFilterLogicalNode)node).getLogicalOp();
            List<AttributeFilterNode> children = ((AttributeFilterLogicalNode)node).getFilterNodeList();
            for (AttributeFilterNode child : children)
            {
                boolean p = passes(r, child);
                if (op.equals("or") && p)
                    return true;
                if (!op.equals("or") && !p)
                    return op.equals("not");
            }
            return op.equals("and") || (op.equals("not") && children.isEmpty());
        }
        if (!(node instanceof AttributeFilterAttrNode))
            throw new IllegalArgumentException("Unsupported search filter " + node);
        AttributeFilterAttrNode attr = (AttributeFilterAttrNode)node;
        if (AUDIT_FIELD.valueOf(attr.getAttrID()) == null)
            throw new IllegalArgumentException("Audit records have no attribute 0x" + Integer.toHexString(attr.getAttrID()));
        return Searches.compare(attr.getComparisonOp(), value(r, attr.getAttrID()), attr.getValue());
    }

    private static Object value(AuditRecord r, int attrID)
    {
        switch (AUDIT_FIELD.valueOf(attrID))
        {
            case ID: return r.getId();
            case TYPE: return r.getType();
            case TYPE_DETAIL: return r.getTypeDetail();
            case INTERNAL_ID: return r.getInternalID();
            case TENANT_ID: return r.getTenantid();
            case ACTION: return r.getAction();
            case ACTION_DETAIL: return r.getActionDetail();
            case COMPONENT: return r.getComponent();
            case USER_NAME: return r.getUserName();
            default: return r.getTimestamp();
        }
    }
}
