/*
 * Server stand-in: the SearchServletUtil of common/searchManager/* (context id
 * SearchServletUtil.ATTRIBUTE_NAME, global scope). initSearch and updateSearch run a search over
 * the store (see Searches); saveSearch keeps the searches the console saves or deletes;
 * removeSearch has nothing to drop (no search runs on). A search the store cannot run is
 * refused with 404 and its reason, which the console shows.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.search.SearchServletUtil;
import com.rendato.spectrum.app.util.common.SaveSearchRequest;
import com.rendato.spectrum.app.util.common.SearchRequest;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.web.context.ServletApplicationContext;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StandInSearchServletUtil extends SearchServletUtil
{
    private final Store store;
    private boolean started;

    public StandInSearchServletUtil(ApplicationContext context, String id)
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

    @Override
    @SuppressWarnings("deprecation")
    public void handleSearchRequests(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String op = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        Object body = StandInServlet.readBody(request);
        try
        {
            if (op.equals("initSearch") || op.equals("updateSearch"))
                StandInServlet.reply(response, store.searches.run(store, (SearchRequest)body));
            else if (op.equals("saveSearch"))
                store.searches.save((SaveSearchRequest[])body);
            else if (!op.equals("removeSearch"))
                throw new IllegalArgumentException("No search " + request.getPathInfo() + " in the server stand-in");
        }
        catch (Exception e)
        {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND, URLEncoder.encode(String.valueOf(e.getMessage()), "UTF-8"));
            response.setContentLength(0);
        }
    }
}
