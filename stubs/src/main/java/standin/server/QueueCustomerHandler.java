/*
 * Server stand-in: the alert-queue and customer side of the monitoring server. It reads the data
 * file's customer associations (as the server's customer relationships), alarms' queues (alarm
 * attribute 76046) and each group's access to alert queues and customers (kept with the user
 * administration's group attributes, which serve the console's access-list requests and reach the
 * clients through the global security feed).
 * Computed from the store: the customers an alarm impacts (76576: the customers of the alarmed
 * model or of the services that contain it, impacted by the alarm's severity) and whether a
 * customer is top level (0x40003). Cleared alarms are kept, with the time they were cleared, for a
 * queue's cleared-alarm history (alarm/getAlarmHistory?queuemh=).
 */
package standin.server;

import com.ca.sam.common.AlarmHistoryRequest;
import com.ca.sam.common.CustomerAlarmImpact;
import com.ca.sam.common.CustomerRelationship;
import com.ca.sam.common.QueueAssignments;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

class QueueCustomerHandler
{
    /** A group's access to alert queues and to customers: ADMIN, or hex model handles ','-separated. */
    static final int ACCESS_QUEUES = 76409;
    static final int ACCESS_CUSTOMERS = 76401;

    /** Alarm attributes: its queues, the customers it impacts, severity, cleared date. */
    static final int QUEUES = 76046;
    static final int CUSTOMER_IMPACTS = 76576;
    static final int SEVERITY = 0x11f56;
    static final int CLEARED_DATE = 0x12a09;

    /** Customer models, and their attribute telling whether a customer has no parent customer. */
    static final int CUSTOMER_TYPE = 0x38000000;
    static final int TOP_LEVEL = 0x40003;

    /** The containment relation between a service and the models it holds. */
    static final int CONTAINS = 0x4;

    private QueueCustomerHandler()
    {
    }

    /** Reads the customer-association, group-access and queue-alarm elements of the data file. */
    @SuppressWarnings("unchecked")
    static void load(Element root, Store store)
    {
        List<Association> assocs = new ArrayList<>();
        for (Object o : root.getChildren("customer-association"))
        {
            Element a = (Element)o;
            CsModelHandle left = new CsModelHandle(Long.decode(a.getAttributeValue("left")));
            Integer type = store.getModelType(left);
            left.setMTypeID(type == null ? 0 : type);
            assocs.add(new CustomerRelationship(Association.CUSTOMER_REL_ID, left,
                new CsModelHandle(Long.decode(a.getAttributeValue("right")))));
        }
        store.createAssociations(assocs);
        for (Object o : root.getChildren("group-access"))
        {
            Element g = (Element)o;
            store.writeGroupAttr(g.getAttributeValue("group"), ACCESS_QUEUES, g.getAttributeValue("queues", ""));
            store.writeGroupAttr(g.getAttributeValue("group"), ACCESS_CUSTOMERS, g.getAttributeValue("customers", ""));
        }
        for (Object o : root.getChildren("queue-alarm"))
        {
            Element q = (Element)o;
            for (Store.StoredAlarm a : store.getAlarms())
                if (a.id.equals(q.getAttributeValue("alarm")))
                    ((List<QueueAssignments>)a.attrs.computeIfAbsent(QUEUES, k -> new Vector<QueueAssignments>()))
                        .add(new QueueAssignments(Long.decode(q.getAttributeValue("queue")), new Date()));
        }
    }

    static boolean isTopLevelFlag(int type, int attrID)
    {
        return type == CUSTOMER_TYPE && attrID == TOP_LEVEL;
    }

    /** A customer is top level unless it is the left model of a customer relation to another customer. */
    static Boolean isTopLevel(Store store, CsModelHandle customer)
    {
        for (Association a : store.getAssociations(customer, Association.CUSTOMER_REL_ID))
            if (a.getLeftMH().equals(customer) && Integer.valueOf(CUSTOMER_TYPE).equals(store.getModelType(a.getRightMH())))
                return Boolean.FALSE;
        return Boolean.TRUE;
    }

    /** A computed alarm attribute (the customers it impacts), or null. */
    static Object alarmValue(Store store, int attrID, Object row)
    {
        if (attrID != CUSTOMER_IMPACTS || !(row instanceof Alarm))
            return null;
        for (Store.StoredAlarm a : store.getAlarms())
            if (a.id.equals(String.valueOf(((Alarm)row).getAlarmID())))
                return customerImpacts(store, a);
        return null;
    }

    private static Vector<CustomerAlarmImpact> customerImpacts(Store store, Store.StoredAlarm alarm)
    {
        List<CsModelHandle> impacted = new ArrayList<>();
        impacted.add(alarm.mh);
        for (Association a : store.getAssociations(alarm.mh, CONTAINS))
            if (a.getRightMH().equals(alarm.mh))
                impacted.add(a.getLeftMH());
        Object severity = alarm.attrs.get(SEVERITY);
        int impact = severity instanceof Number ? ((Number)severity).intValue() * 10 : 0;
        Vector<CustomerAlarmImpact> list = new Vector<>();
        for (CsModelHandle mh : impacted)
            for (Association a : store.getAssociations(mh, Association.CUSTOMER_REL_ID))
                if (a.getLeftMH().equals(mh))
                    list.add(new CustomerAlarmImpact(a.getRightMH().getModelHandle(), impact));
        return list;
    }

    /**
     * alarm/getAlarmHistory?queuemh=0xH with an AlarmHistoryRequest: the cleared alarms of the
     * queue cleared in the requested time range, each with the name of its model, then null.
     */
    static void queueHistory(Store store, HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        long queue = Long.decode(req.getParameter("queuemh"));
        AlarmHistoryRequest range = (AlarmHistoryRequest)StandInServlet.readBody(req);
        long from = range.lastNHours > 0 ? System.currentTimeMillis() - range.lastNHours * 3600000L
            : range.startTime == null ? 0 : range.startTime.getTime();
        long to = range.lastNHours > 0 || range.endTime == null ? Long.MAX_VALUE : range.endTime.getTime();
        resp.setContentType("application/octet-stream");
        ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
        // one column map for all the alarms of the history, over all their attributes
        AttributeColumnMap columns = new AttributeColumnMap();
        columns.add(NAME);
        List<Alarm> history = new ArrayList<>();
        for (Store.StoredAlarm a : new ArrayList<>(store.clearedAlarms))
        {
            long cleared = ((Date)a.attrs.get(CLEARED_DATE)).getTime();
            List<?> queues = (List<?>)a.attrs.get(QUEUES);
            boolean inQueue = false;
            for (Object q : queues == null ? new ArrayList<>() : queues)
                inQueue |= ((QueueAssignments)q).getQueueID() == queue;
            if (inQueue && cleared >= from && cleared <= to)
                history.add(historyAlarm(store, a, columns));
        }
        for (Alarm alarm : history)
            out.writeObject(alarm);
        out.writeObject(null);
        out.flush();
    }

    private static Alarm historyAlarm(Store store, Store.StoredAlarm stored, AttributeColumnMap columns)
    {
        Alarm alarm = new Alarm();
        alarm.setAlarmID(stored.id);
        alarm.setAttrColumnMap(columns);
        alarm.setValueByAttrID(NAME, store.getValue(stored.mh, NAME));
        for (Map.Entry<Integer, Object> e : stored.attrs.entrySet())
        {
            columns.add(e.getKey());
            alarm.setValueByAttrID(e.getKey(), e.getValue() instanceof java.io.Serializable ? e.getValue() : null);
        }
        return alarm;
    }

    static final int NAME = 0x1006e;

}
