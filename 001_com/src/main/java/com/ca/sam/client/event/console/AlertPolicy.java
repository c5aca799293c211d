/*
 * Continue-policy wizard page for the "Alert" type; its description text comes from
 * ContinuePolicy's resources.
 */
package com.ca.sam.client.event.console;

public class AlertPolicy extends ContinuePolicy
{
	private static final long serialVersionUID = 1L;

	public AlertPolicy()
	{
		super("Alert");
	}

    public final static String getDescription()
    {
        return getString("AlertDesc");
    }
}
