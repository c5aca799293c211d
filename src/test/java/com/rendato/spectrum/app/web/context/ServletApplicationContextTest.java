/*
 * Checks ServletApplicationContext against servlet API objects made with java.lang.reflect.Proxy,
 * each backed by plain maps so the test can see every value the context reads or writes. The first
 * test builds a request-backed context and checks parameters taken from the request, the remote
 * user and the web application's init parameters. It also checks that objects are stored in
 * request or session scope and that reading alone never creates a session. The second test shows
 * two contexts on one ServletContext sharing application scope through its attributes.
 */
package com.rendato.spectrum.app.web.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class ServletApplicationContextTest {

    /** A web application /sam with the given init parameters, keeping its attributes in a map. */
    private static ServletContext webApp(Map<String, String> initParameters) {
        // A new map for each call: contexts share application scope only when they are given the
        // same ServletContext.
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getContextPath": return "/sam";
                    case "getInitParameter": return initParameters.get(args[0]);
                    case "getInitParameterNames": return Collections.enumeration(initParameters.keySet());
                    case "getAttribute": return attributes.get(args[0]);
                    case "getAttributeNames": return Collections.enumeration(attributes.keySet());
                    case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                    case "removeAttribute": attributes.remove(args[0]); return null;
                    default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * Attribute methods work on the given map and isUserInRole is true only for "admin". Other
     * methods return the answers entry for their method name whatever their arguments; anything
     * else throws UnsupportedOperationException.
     */
    private static <T> T mapBacked(Class<T> type, Map<String, Object> attributes, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getAttribute": return attributes.get(args[0]);
            case "getAttributeNames": return Collections.enumeration(attributes.keySet());
            case "setAttribute": attributes.put((String) args[0], args[1]); return null;
            case "removeAttribute": attributes.remove(args[0]); return null;
            case "isUserInRole": return "admin".equals(args[0]);
            default:
                if (answers.containsKey(method.getName())) {
                    return answers.get(method.getName());
                }
                throw new UnsupportedOperationException(method.getName());
            }
        }));
    }

    @Test
    void requestContextReadsParametersAndKeepsObjectsInRequestAndSession() {
        ServletContext app = webApp(Collections.singletonMap("com.rendato.CallTimer", "timer.Class"));
        Map<String, Object> requestAttributes = new HashMap<String, Object>();
        Map<String, Object> sessionAttributes = new HashMap<String, Object>();
        HttpSession session = mapBacked(HttpSession.class, sessionAttributes, Collections.emptyMap());
        // A one-element array so the lambda below can update the flag.
        boolean[] sessionMade = new boolean[1];
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getServletContext", app);
        // A parameter with two values; the context is expected to return only the first.
        answers.put("getParameterMap", Collections.singletonMap("domain", new String[] { "0x100000", "ignored" }));
        answers.put("getRemoteUser", "operator");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getSession")) {
                        // Once any getSession(boolean) call passes true, the session stays made
                        // and is returned from then on; with only false calls it is null.
                        sessionMade[0] |= (Boolean) args[0];
                        return sessionMade[0] ? session : null;
                    }
                    // Every other call goes to a fresh map-backed proxy; request attributes
                    // persist between calls because all such proxies share requestAttributes.
                    return method.invoke(mapBacked(HttpServletRequest.class, requestAttributes, answers), args);
                });

        ApplicationContext context = new ServletApplicationContext(request);

        assertEquals("0x100000", context.getParameter("domain", "request"));
        // "user.name" in request scope is answered from getRemoteUser.
        assertEquals("operator", context.getParameter("user.name", "request"));
        // Application-scope parameters come from the ServletContext's init parameters.
        assertEquals("timer.Class", context.getParameter("com.rendato.CallTimer", "application"));
        assertTrue(context.isUserInRole("admin"));
        assertFalse(context.isUserInRole("guest"));
        // A relative path is prefixed with the context path "/sam" and a slash.
        assertEquals("/sam/event/getEvents", context.getAbsolutePath("event/getEvents"));

        assertNull(context.getObject("filter", "session"));
        // The null read above used getSession(false) only, since no call passed true.
        assertFalse(sessionMade[0], "reading does not make a session");
        Object filter = new Object();
        context.setObject("filter", "session", filter);
        assertSame(filter, sessionAttributes.get("filter"));
        context.setObject("result", "request", "done");
        assertEquals("done", requestAttributes.get("result"));
        context.removeObject("filter", "session");
        assertNull(context.getObject("filter", "session"));
    }

    @Test
    void contextsOfOneWebApplicationShareApplicationScope() {
        ServletContext app = webApp(Collections.<String, String>emptyMap());
        // Built from the ServletContext alone, with no request behind it.
        ServletApplicationContext first = new ServletApplicationContext(app);
        ApplicationContext second = new ServletApplicationContext(app);

        first.setParameter("com.rendato.pollInterval", "application", "30");
        Object handler = new Object();
        first.setObject("handler", "application", handler);

        // A parameter set through the first context is read back through the second.
        assertEquals("30", second.getParameter("com.rendato.pollInterval", "application"));
        assertSame(handler, second.getObject("handler", "application"));
        // Objects in application scope are stored as ServletContext attributes, where both
        // contexts find them.
        assertSame(handler, app.getAttribute("handler"));
        assertFalse(second.isUserInRole("admin"), "a context without a request knows no roles");
    }
}
