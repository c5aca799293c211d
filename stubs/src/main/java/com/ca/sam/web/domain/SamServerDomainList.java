/*
 * Stand-in for SamServerDomainList of the host web application (com.ca.sam.web.domain), which is not
 * in this repository: the server domain list of this console's web application.
 */
package com.ca.sam.web.domain;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.web.domain.ServerDomainList;

public class SamServerDomainList extends ServerDomainList {

    public SamServerDomainList(ApplicationContext context, String id) throws ContextException {
        super(context, id);
    }
}
