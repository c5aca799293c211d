/*
 * Server stand-in: log-in through the project's authenticator valve (com.rendato.tomcat.authenticator.ExternalSSOAuth)
 * in place of AuthFilter, when the stand-in is started with -Dstandin.sso=<dir>. <dir> is the document base of /sam:
 * <dir>/WEB-INF/sso.properties holds the sign-in service's users (see the SSOImplementation stand-in); the valve
 * reads its lock-out settings from <catalina.home>/webapps/sam/eem-config.xml. The server's own user directory,
 * which authorizes the users the service signed in, lets in the users of the data file.
 */
package standin.server;

import com.rendato.tomcat.authenticator.ExternalSSOAuth;

import java.io.IOException;
import java.security.Principal;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

class SSOSignIn
{
    /** The start option naming the document base. */
    static final String PROPERTY = "standin.sso";

    private static final String CHALLENGE_PAGE = "/standin-401";

    /** The server's user directory: the data file's users, whatever the password the valve hands on. */
    private static class Users extends RealmBase
    {
        private final Store store;

        Users(Store store)
        {
            this.store = store;
            setAllRolesMode("authOnly");
        }

        @Override
        @SuppressWarnings("deprecation")
        protected String getName()
        {
            return "StandInUsers";
        }

        @Override
        protected String getPassword(String username)
        {
            return null;
        }

        @Override
        protected Principal getPrincipal(String username)
        {
            return new GenericPrincipal(username, null, Collections.<String>emptyList());
        }

        @Override
        public Principal authenticate(String username, String credentials)
        {
            return store.userExists(username) ? getPrincipal(username) : null;
        }
    }

    static void install(Context ctx, Store store)
    {
        ctx.setLoginConfig(new LoginConfig("BASIC", "sam", null, null));
        ctx.setRealm(new Users(store));
        ctx.addConstraint(constraint("/*", true));
        ctx.addConstraint(constraint("/console/client-error.jsp", false));
        ctx.getPipeline().addValve(new ExternalSSOAuth());
        // the valve's 401 carries no challenge; it leaves the realm for the host's error page, and the
        // console's HTTP client sends its credentials only when challenged
        Tomcat.addServlet(ctx, "challenge", new HttpServlet()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
            {
                resp.setHeader("WWW-Authenticate", "Basic realm=\"" + req.getAttribute("SSORealm") + "\"");
                resp.getWriter().print("Not authenticated");
            }
        });
        ctx.addServletMappingDecoded(CHALLENGE_PAGE, "challenge");
        ErrorPage page = new ErrorPage();
        page.setErrorCode(HttpServletResponse.SC_UNAUTHORIZED);
        page.setLocation(CHALLENGE_PAGE);
        ctx.addErrorPage(page);
    }

    private static SecurityConstraint constraint(String pattern, boolean authenticated)
    {
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.setAuthConstraint(authenticated);
        if (authenticated)
            constraint.addAuthRole("*");
        SecurityCollection pages = new SecurityCollection();
        pages.addPattern(pattern);
        constraint.addCollection(pages);
        return constraint;
    }
}
