/*
 * Server stand-in: the application context of a poll request. It is the project's servlet context
 * of the request, except that its session scope holds the front-end data models of the request's
 * user, so a client's feed survives the new connections (and sessions) of its registrations.
 */
package standin.server;

import com.rendato.spectrum.app.web.context.ServletApplicationContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

class PollContext extends ServletApplicationContext
{
    PollContext(HttpServletRequest request, Map<Object, Object> userObjects)
    {
        super(request);
        scopeMap.put(SESSION_SCOPE, userObjects);
    }
}
