/*
 * Server stand-in: the alert-queue and customer side of the monitoring server. It reads the data
 * file's customer associations (as the server's customer relationships) and each group's access to
 * alert queues and customers, and answers the console's access-list requests
 * (common/updateAccessAlertQueues, common/updateAccessCustomers) by writing the group's access
 * string, which reaches the clients through the global security feed.
 */
package standin.server;

import com.ca.sam.common.CustomerRelationship;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

class QueueCustomerHandler
{
    /** A group's access to alert queues and to customers: ADMIN, or hex model handles ','-separated. */
    static final int ACCESS_QUEUES = 76409;
    static final int ACCESS_CUSTOMERS = 76401;

    /** The user model's attribute naming its group. */
    static final int USER_GROUP = 75628663;

    private QueueCustomerHandler()
    {
    }

    /** Reads the customer-association and group-access elements of the data file. */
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
    }

    /** The access attribute a common/ request writes, or 0 for a request this handler does not serve. */
    static int accessAttr(String op)
    {
        return op.equals("updateAccessAlertQueues") ? ACCESS_QUEUES : op.equals("updateAccessCustomers") ? ACCESS_CUSTOMERS : 0;
    }

    /**
     * common/updateAccess{AlertQueues,Customers}?n=NAME&u=BOOLEAN with the new access string as the
     * body: written to the group; null (no error) or the reason.
     */
    static void updateAccess(Store store, int attrID, HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String name = req.getParameter("n");
        String access = (String)StandInServlet.readBody(req);
        String error = null;
        if (Boolean.parseBoolean(req.getParameter("u")))
            error = "The stand-in keeps access lists for groups only";
        else if (!store.getGroupPrivileges().containsKey(name))
            error = "No such group: " + name;
        else
            store.writeGroupAttr(name, attrID, access == null ? "" : access);
        StandInServlet.reply(resp, error);
    }
}
