/*
 * Holder that bundles the application context, the rule in focus, the list of topology issues and
 * the service CI info, so they travel as one argument. The constructor sets each field once and
 * keeps the given references, including the issues list.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.util.List;

/**
 * Context to pass around.
 */
class FetchContext
{
    protected ApplicationContext appCtxt;
    protected ServiceDiscoveryRule ctxRule;
    protected List<TopologyIssue> issues;
    protected ServiceCIInfo svcInfo;

    public FetchContext(ApplicationContext appCtxt, ServiceDiscoveryRule ctxRule,
                        List<TopologyIssue> issues, ServiceCIInfo svcInfo)
    {
        this.appCtxt = appCtxt;
        this.ctxRule = ctxRule;
        this.issues = issues;
        this.svcInfo = svcInfo;
    }
}
