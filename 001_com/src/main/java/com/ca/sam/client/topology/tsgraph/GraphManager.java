package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.ui.TSEBackgroundGraphUI;

public class GraphManager extends TSEGraphManager {
	static final long serialVersionUID = 1L;

    // consts
    protected static final TSEColor s_graphColorBG = new TSEColor(ColorMap.getColor("light_background_color"));   


    /**
     * Ctor
     */

    public GraphManager() {
    }


	/**
     * Create new topo graph instead of base TSEGraph object.
     */
	public DefaultTopoGraph newGraph() {
	    // Graphs made by this manager are DefaultTopoGraph; addGraph and newEdge cast to that
	    // type.
	    return new DefaultTopoGraph();
    }


    
    
    /*-
     * Override to set topo background color
     * @see com.tomsawyer.graphicaldrawing.TSEGraphManager#addGraph()
     */
    
    public DefaultTopoGraph addGraph() {
        // Both casts depend on newGraph and on the graph UI type; another graph or UI class fails
        // here.
        DefaultTopoGraph newGraph = (DefaultTopoGraph) super.addGraph();
        TSEBackgroundGraphUI bgui = (TSEBackgroundGraphUI) newGraph.getUI();
        bgui.setBackgroundColor(s_graphColorBG);
        return newGraph;
    }
    

    /**
     * Create new topo edge instead of base TSEGraph object,
     * passing in graph display features for tag show/hide/style
     */
    public DefaultTopoEdge newEdge() {
       // Edges take the display features of the first graph in the set, so a graph must be added
       // before any edge is made.
       return new DefaultTopoEdge(((DefaultTopoGraph) getGraphSet().get(0)).getDisplayFeatures());
    }
    
}
