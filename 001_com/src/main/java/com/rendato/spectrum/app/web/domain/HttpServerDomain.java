package com.rendato.spectrum.app.web.domain;

import com.rendato.spectrum.app.client.util.ClientUpdatePoller;

/**
 * A server domain reached over HTTP; requests to it go to the URL base of its poller.
 */
public class HttpServerDomain extends ServerDomain {

    private final ClientUpdatePoller poller;

    public HttpServerDomain(long domainID, ClientUpdatePoller poller) {
        super(domainID);
        this.poller = poller;
    }

    public ClientUpdatePoller getClientUpdatePoller() {
        return poller;
    }
}
