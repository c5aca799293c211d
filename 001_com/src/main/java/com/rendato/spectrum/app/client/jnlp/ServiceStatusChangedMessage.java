/*
 * Carries one service status change as a window message. fireMessage passes its four stored values
 * only to listeners that implement ServiceStatusChangedListener, does nothing for any other
 * listener, and always returns null.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

public class ServiceStatusChangedMessage implements WindowMessage
{
    private String   serviceType;
	private long     domainID;
	private String   domainName;
	private Integer  status;
	
	public ServiceStatusChangedMessage(String serviceType, long domainID, String domainName, Integer status)
	{
		this.serviceType = serviceType;
		this.domainID = domainID;
		this.domainName = domainName;
		this.status = status;
	}
	
	public Object fireMessage(EventListener l)
	{
		if ((l instanceof ServiceStatusChangedListener))
		{
			((ServiceStatusChangedListener)l).serviceStatusChanged(serviceType, domainID, domainName, status);
		}
		return null;
	}
}
