package com.rendato.spectrum.app.web.context;

import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Application context of the servlets. Built from the web application's ServletContext, or from a
 * request, whose session and request then hold the objects of those scopes.
 * <ul>
 * <li>application scope: the objects are the ServletContext's attributes; the parameters are the
 * context's init parameters, in a map kept as a ServletContext attribute, so a parameter set here
 * is seen by every context of the web application;</li>
 * <li>session scope: the objects are the attributes of the request's session (made on first
 * write);</li>
 * <li>request scope: the objects are the request's attributes; the parameters are the request's
 * parameters (the first value of each) and user.name is the request's remote user.</li>
 * </ul>
 * The other scopes are those of DefaultApplicationContext.
 */
public class ServletApplicationContext extends DefaultApplicationContext {

    private static final String PARAMETERS_ATTRIBUTE = ServletApplicationContext.class.getName() + ".parameters";

    private final ServletContext servletContext;
    private final HttpServletRequest request;

    public ServletApplicationContext(ServletContext servletContext) {
        this(servletContext, null);
    }

    public ServletApplicationContext(HttpServletRequest request) {
        this(request.getServletContext(), request);
    }

    private ServletApplicationContext(final ServletContext servletContext, final HttpServletRequest request) {
        this.servletContext = servletContext;
        this.request = request;

        scopeMap.put(APPLICATION_SCOPE, new AttributeMap() {
            Enumeration<String> names() {
                return servletContext.getAttributeNames();
            }

            Object get(String name) {
                return servletContext.getAttribute(name);
            }

            void set(String name, Object value) {
                if (value == null) {
                    servletContext.removeAttribute(name);
                } else {
                    servletContext.setAttribute(name, value);
                }
            }
        });
        parameterMap.put(APPLICATION_SCOPE, applicationParameters(servletContext));

        if (request != null) {
            scopeMap.put(SESSION_SCOPE, new AttributeMap() {
                Enumeration<String> names() {
                    HttpSession session = request.getSession(false);
                    return session != null ? session.getAttributeNames() : Collections.<String>emptyEnumeration();
                }

                Object get(String name) {
                    HttpSession session = request.getSession(false);
                    return session != null ? session.getAttribute(name) : null;
                }

                void set(String name, Object value) {
                    if (value != null) {
                        request.getSession(true).setAttribute(name, value);
                    } else if (request.getSession(false) != null) {
                        request.getSession(false).removeAttribute(name);
                    }
                }
            });
            scopeMap.put(REQUEST_SCOPE, new AttributeMap() {
                Enumeration<String> names() {
                    return request.getAttributeNames();
                }

                Object get(String name) {
                    return request.getAttribute(name);
                }

                void set(String name, Object value) {
                    if (value == null) {
                        request.removeAttribute(name);
                    } else {
                        request.setAttribute(name, value);
                    }
                }
            });
            Map<String, String> requestParameters = Collections.synchronizedMap(new HashMap<String, String>());
            for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
                if (e.getValue() != null && e.getValue().length > 0) {
                    requestParameters.put(e.getKey(), e.getValue()[0]);
                }
            }
            if (request.getRemoteUser() != null) {
                requestParameters.put(USER_PARAMETER_NAME, request.getRemoteUser());
            }
            parameterMap.put(REQUEST_SCOPE, requestParameters);
        }
    }

    /**
     * The application parameters of the web application, starting as its init parameters.
     */
    private static Map applicationParameters(ServletContext servletContext) {
        synchronized (servletContext) {
            Map map = (Map) servletContext.getAttribute(PARAMETERS_ATTRIBUTE);
            if (map == null) {
                map = Collections.synchronizedMap(new HashMap());
                for (Enumeration<String> names = servletContext.getInitParameterNames(); names.hasMoreElements();) {
                    String name = names.nextElement();
                    map.put(name, servletContext.getInitParameter(name));
                }
                servletContext.setAttribute(PARAMETERS_ATTRIBUTE, map);
            }
            return map;
        }
    }


    /**
     * The path under the web application's context path: "mir/a.css" gives "/sam/mir/a.css" in
     * the web application /sam.
     */
    public String getAbsolutePath(String suburl) {
        return servletContext.getContextPath() + super.getAbsolutePath(suburl);
    }

    /**
     * Only a context built from a request knows its user's roles.
     */
    public boolean isUserInRole(String role) {
        return request != null && request.isUserInRole(role);
    }

    public Locale getLocale() {
        return request != null ? request.getLocale() : super.getLocale();
    }

    /**
     * A map over attributes held elsewhere; putting null removes the attribute.
     */
    private abstract static class AttributeMap extends AbstractMap<Object, Object> {

        abstract Enumeration<String> names();

        abstract Object get(String name);

        abstract void set(String name, Object value);

        public Object get(Object key) {
            return get(String.valueOf(key));
        }

        public boolean containsKey(Object key) {
            return get(key) != null;
        }

        public Object put(Object key, Object value) {
            Object old = get(key);
            set(String.valueOf(key), value);
            return old;
        }

        public Object remove(Object key) {
            Object old = get(key);
            set(String.valueOf(key), null);
            return old;
        }

        /** A snapshot of the attributes. */
        public Set<Map.Entry<Object, Object>> entrySet() {
            Set<Map.Entry<Object, Object>> entries = new HashSet<Map.Entry<Object, Object>>();
            for (Enumeration<String> e = names(); e.hasMoreElements();) {
                String name = e.nextElement();
                Object value = get(name);
                if (value != null) {
                    entries.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(name, value));
                }
            }
            return entries;
        }
    }
}
