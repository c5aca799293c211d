package com.rendato.spectrum.app.topo.client.topology.render;

import com.rendato.spectrum.app.topo.client.topology.TopologyDataModel;
import com.rendato.spectrum.app.topo.client.topology.TopologyDisplayObject;

import java.awt.Component;

/**
 * interface for the different objects within the topology
 * finds and configures the appropriate control for this piece
 * of the topology display
 */

public interface TopologyDisplayObjectRenderer {

	/**
	 * gets topology component 
	 *
	 * @return topology component for given display object
	 */
	public Component getTopologyRendererComponent(TopologyDataModel topoModel,
	                                              TopologyDisplayObject displayObj, 
	                                              double zoomLevel,
	                                              boolean isSelected, 
	                                              boolean isSelectedMember);
}
