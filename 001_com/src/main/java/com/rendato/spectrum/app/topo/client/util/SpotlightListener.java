package com.rendato.spectrum.app.topo.client.util;

import java.util.Collection;
import java.util.EventListener;

/**
 * Interface for objects interested in spotlight information
 *
 */
public interface SpotlightListener extends EventListener
{
	/**
	 * Method which will pass to the listener the collection of models
	 * to highlight in the User Interface.
	 * 
	 * @param modelIDs Collection of model ids to highlight
	 * @return a boolean whether the setting was successful
	 */
	public boolean setSpotlightCollection(Collection modelIDs);
}
