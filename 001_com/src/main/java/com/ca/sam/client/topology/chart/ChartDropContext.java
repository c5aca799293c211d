package com.ca.sam.client.topology.chart;

import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;

import java.awt.Point;

/**
 * Describes context associated with dropping a selection on a chart
 *
 */
public class ChartDropContext {
		// Destination: Place to drop, local data
        public Point ptDropLocation;
        /**
         * Plain public fields: the node is null and the flags false until the creator sets them.
         */
        public DefaultTopoNode dropNode;
        
        // Source: selection characteristics
        public boolean bTemplate;
        public boolean bNoServiceHook;
}
