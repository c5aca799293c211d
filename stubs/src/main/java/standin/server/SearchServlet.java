/*
 * Server stand-in: common/searchManager/* handed to the registered SearchServletUtil.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.search.SearchServletUtil;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.web.context.ServletApplicationContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class SearchServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        try
        {
            ((SearchServletUtil)ContextFactory.getContextObject(SearchServletUtil.ATTRIBUTE_NAME, SearchServletUtil.ATTRIBUTE_SCOPE,
                new ServletApplicationContext(req))).handleSearchRequests(req, resp);
        }
        catch (com.rendato.spectrum.app.util.context.ContextException e)
        {
            throw new ServletException(e);
        }
    }
}
