/*
 * Server stand-in: the SearchServletUtil of common/searchManager/* (context id
 * SearchServletUtil.ATTRIBUTE_NAME, global scope). Searches by filtered-models criteria XML are
 * answered by FilteredModelSearch; the stand-in holds no search definitions, so every other
 * search request is refused with 404 and its reason.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.search.SearchServletUtil;
import com.rendato.spectrum.app.util.common.SearchRequest;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.web.context.ServletApplicationContext;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StandInSearchServletUtil extends SearchServletUtil
{
    private boolean started;

    public StandInSearchServletUtil(ApplicationContext context, String id)
    {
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

    @Override
    @SuppressWarnings("deprecation")
    public void handleSearchRequests(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Object results = null;
        if (request.getPathInfo().endsWith("/initSearch") || request.getPathInfo().endsWith("/updateSearch"))
        {
            try
            {
                results = FilteredModelSearch.run(StandInServer.store(new ServletApplicationContext(request)), (SearchRequest)StandInServlet.readBody(request));
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
        }
        if (results != null)
        {
            StandInServlet.reply(response, results);
            return;
        }
        response.setStatus(HttpServletResponse.SC_NOT_FOUND,
            URLEncoder.encode("No search " + request.getPathInfo() + " in the server stand-in", "UTF-8"));
        response.setContentLength(0);
    }
}
