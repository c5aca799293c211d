/*
 * Server stand-in: the log-in page the console checks at start (index.jsp; AuthFilter has checked
 * the user's credentials against the stand-in's data file) and the page that explains a refused
 * log-in (console/client-error.jsp).
 */
package standin.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class LoginServlet extends StandInServlet
{
    private static final long serialVersionUID = 1L;

    static final String USER_ATTR = "standin.user";

    LoginServlet(Store store)
    {
        super(store);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        resp.setContentType("text/plain");
        if (req.getServletPath().endsWith("client-error.jsp"))
        {
            resp.getWriter().print("User " + req.getParameter("user") + " could not be authenticated.");
            return;
        }
        req.getSession(true).setAttribute(USER_ATTR, req.getRemoteUser());
        resp.getWriter().print("OK");
    }
}
