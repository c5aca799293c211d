/*
 * Callback for a service status change, giving the service type, domain ID, domain name and new
 * status.
 */
package com.rendato.spectrum.app.client.jnlp;

import java.util.EventListener;

public interface ServiceStatusChangedListener extends EventListener
{
    public void serviceStatusChanged(String serviceType, long domainID, String domainName, Integer status);
}
