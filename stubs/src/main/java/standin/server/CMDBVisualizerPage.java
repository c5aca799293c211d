/*
 * Server stand-in: the CMDB visualizer's page (/sam/cmdb/visualizer?ci=<element id>), the web UI of
 * the CMDB connector that the console's CMDB Visualizer tab opens for a CI: the CI the connector
 * knows by that id (ModelConnectors) with its model type and the models it is related to, from the store, as plain HTML.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class CMDBVisualizerPage extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private final transient Store store;

    CMDBVisualizerPage(Store store)
    {
        this.store = store;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String ci = req.getParameter("ci");
        StringBuilder page = new StringBuilder("<html><head><title>CMDB Visualizer</title></head><body>");
        CsModelHandle found = store.modelConnectors.model(ci);
        if (found == null)
            page.append("<p>No CI ").append(escape(ci)).append(" in the CMDB</p>");
        else
        {
            page.append("<h1>").append(escape(String.valueOf(store.getValue(found, AttributeID.MODEL_NAME)))).append("</h1><p>").append(escape(String.valueOf(store.getValue(found, AttributeID.MTYPE_NAME)))).append("</p><ul>");
            for (Association a : store.getAssociations(found, 0))
            {
                CsModelHandle related = found.equals(a.getLeftMH()) ? a.getRightMH() : a.getLeftMH();
                page.append("<li>").append(escape(String.valueOf(store.getValue(related, AttributeID.MODEL_NAME)))).append("</li>");
            }
            page.append("</ul>");
        }
        resp.setContentType("text/html; charset=UTF-8");
        resp.getOutputStream().write(page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
