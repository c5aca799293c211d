package com.rendato.spectrum.app.web.domain;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server domains of the web application by domain ID; a context object, held in global scope
 * under "com.rendato.web.domain.ServerDomainList". The host adds the domains it connects to.
 */
public class ServerDomainList implements ContextObject {

    private final Map<Long, ServerDomain> domains = new LinkedHashMap<Long, ServerDomain>();
    private boolean started;

    public ServerDomainList(ApplicationContext context, String id) throws ContextException {
    }

    /**
     * Null for an unknown or null ID.
     */
    public ServerDomain getServerDomain(Long domainID) {
        synchronized (domains) {
            return domainID == null ? null : domains.get(domainID);
        }
    }

    /**
     * A snapshot, in the order the domains were added.
     */
    public List<ServerDomain> getDomains() {
        synchronized (domains) {
            return new ArrayList<ServerDomain>(domains.values());
        }
    }

    public void start(ApplicationContext context) throws ContextException {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
