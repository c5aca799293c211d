/*
 * Server stand-in: HTTP Basic authentication of every request against the users of the
 * stand-in's data file, as the server's container does it. A request without valid credentials
 * gets a 401 challenge; the page that explains a refused log-in (console/client-error.jsp) is open.
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

class AuthFilter implements Filter
{
    private final Store store;

    AuthFilter(Store store)
    {
        this.store = store;
    }

    @Override
    public void init(FilterConfig config)
    {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest req = (HttpServletRequest)request;
        // the CMDB visualizer stands in for another product's web UI, which signs its users in itself
        if (req.getServletPath().equals("/console/client-error.jsp") || req.getServletPath().equals("/sso/redirect")
            || req.getServletPath().equals("/cmdb/visualizer"))
        {
            chain.doFilter(request, response);
            return;
        }
        final String user = authenticatedUser(req);
        if (user == null)
        {
            HttpServletResponse resp = (HttpServletResponse)response;
            resp.setHeader("WWW-Authenticate", "Basic realm=\"sam\"");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        chain.doFilter(new HttpServletRequestWrapper(req)
        {
            @Override
            public String getRemoteUser()
            {
                return user;
            }

            @Override
            public Principal getUserPrincipal()
            {
                return () -> user;
            }
        }, response);
    }

    private String authenticatedUser(HttpServletRequest req)
    {
        // a browser the sign-on redirect signed in (LaunchHandler.redirect)
        if (req.getHeader("Authorization") == null && req.getSession(false) != null)
            return (String)req.getSession(false).getAttribute(LaunchHandler.SIGNED_ON);
        String auth = req.getHeader("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
            return null;
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0)
            return null;
        String user = pair.substring(0, colon);
        return store.authenticate(user, pair.substring(colon + 1)) ? user : null;
    }

    @Override
    public void destroy()
    {
    }
}
