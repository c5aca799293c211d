/*
 * Server stand-in: the connector log page (debug/launchconnectorlog.jsp) the server-status
 * dialog's Open Logs opens in the browser through the sign-on redirect. Computed from the
 * data file's <connector-log connector time level>text</connector-log> elements: one section per
 * connector, in the order the connectors first appear, with its entry and error counts and its
 * entries newest first.
 */
package standin.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

class ConnectorLogPage extends StandInServlet
{
    private static final long serialVersionUID = 1L;

    ConnectorLogPage(Store store)
    {
        super(store);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        Map<String, List<Element>> logs = new LinkedHashMap<>();
        for (Object o : store.connectorLogs)
            logs.computeIfAbsent(((Element)o).getAttributeValue("connector"), k -> new ArrayList<>()).add((Element)o);
        resp.setContentType("text/html;charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.println("<html><head><title>Connector logs</title></head><body>");
        if (logs.isEmpty())
            out.println("<p>No connector has logged anything.</p>");
        for (Map.Entry<String, List<Element>> e : logs.entrySet())
        {
            List<Element> entries = e.getValue();
            entries.sort(Comparator.comparing((Element l) -> Instant.parse(l.getAttributeValue("time"))).reversed());
            long errors = entries.stream().filter(l -> "ERROR".equalsIgnoreCase(l.getAttributeValue("level"))).count();
            out.println("<h2>" + escape(e.getKey()) + "</h2><p>" + entries.size() + " entries, " + errors + " errors</p><table>");
            for (Element l : entries)
                out.println("<tr><td>" + escape(l.getAttributeValue("time")) + "</td><td>" + escape(l.getAttributeValue("level"))
                    + "</td><td>" + escape(l.getTextTrim()) + "</td></tr>");
            out.println("</table>");
        }
        out.println("</body></html>");
    }

    private static String escape(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
