package com.rendato.spectrum.app.topo.client.landscape;

import java.util.LinkedList;
import java.util.List;

/**
 * Container class for the status of registered landscapes
 */
public class LandscapeStatus {
	private String downServers = "";
	private List upServers = new LinkedList();

	LandscapeStatus(String down_servers, List up_servers) {
		downServers = down_servers;
		upServers = up_servers;
	}


	/**
	 * Get a value indicating if any landscapes are currently available.
	 * @return true if any landscapes are available
	 */
	public boolean anyServersAvailable() {
		boolean ret_val = false;
		if (upServers.size() > 0) {
			ret_val = true;
		}
		return ret_val;
	}


	/**
	 * Get an identified list of non-responding servers
	 * @return servers which are not responding to requests.
	 */
	public String getDownServers() {
		// A single display string: each down server is indented four spaces and ends in a newline.
		// It is empty when none are down.
		return downServers;
	}


	/**
	 * Get an identified list of responding servers
	 * @return a list of responding servers
	 */
	public List getUpServers() {
		return upServers;
	}


	/**
	 * Return an indication of whether or not a particular landscape located
	 * by landscape ID is available or not
	 * @param landscape long landscape ID of the target landscape
	 * @return true if the target landscape is available
	 */
	public boolean isServerAvailable(long landscape) {
		// contains() uses equals, so the primitive is boxed to match the Long machine IDs held in
		// the list.
		Long l = new Long(landscape);
		return upServers.contains(l);
	}
}
