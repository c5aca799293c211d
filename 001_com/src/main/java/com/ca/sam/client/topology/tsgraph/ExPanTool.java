/*
 * Extends the pan tool so that panning never leaves anything selected, and so that a double-click
 * opens a topology node. On press, a popup trigger goes to the popupTriggered hook, a Control
 * press dumps the graph, and any other press pans and then clears the selection. On release, a
 * popup trigger skips the superclass. A double-click hit-tests the point and, when the object hit
 * is a DefaultTopoNode on a DefaultTopoGraph outside EDIT work mode, queues openNode for that
 * node's id.
 */
package com.ca.sam.client.topology.tsgraph;

import com.ca.sam.client.topology.action.ActionControl;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.interactive.swing.TSEHitTesting;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.tool.TSToolPreferenceTailor;
import com.tomsawyer.interactive.swing.viewing.tool.TSEPanTool;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ExPanTool extends TSEPanTool
{
    // ************************************
    //
    //	Pan tool event overrides
    //
	// ************************************

    /**
     * Popup, debug dump with Control, otherwise pan without a selection.
     */
    @Override
    public void onMousePressed(MouseEvent mouseEvent)
    {
    	// The popup check comes first, so a Control press that is also a popup trigger never
    	// reaches the dump.
    	if (mouseEvent.isPopupTrigger()) {
            popupTriggered(mouseEvent);
    	}
    	else if (mouseEvent.isControlDown()) {
            // Dumps the graph for troubleshooting
    	    debugDump();
    	} else {
	        super.onMousePressed(mouseEvent);
	        
	        // Don't want anything selected that can be accidentally dragged (including subgraphs)
	        getSwingCanvas().deselectAll(true);
    	}
    }

    /**
     * Empty here, so a popup event does nothing except, on release, keep the superclass from
     * seeing it.
     */
    public void popupTriggered(MouseEvent event)
    {
        // no impl
    }
    
    private void debugDump()
    {
        // Assumes the tool's graph is a DefaultTopoGraph; any other graph type makes this cast
        // fail.
        DefaultTopoGraph graph = (DefaultTopoGraph) getGraph();
        
        graph.debugDump();
    }
    
    /**
     * A double-click opens the node under the cursor.
     */
    @Override
    public void onMouseReleased(MouseEvent mouseEvent)
    {
        boolean bCallSuper = true;

        if (mouseEvent.isPopupTrigger()) {
            popupTriggered(mouseEvent);
            bCallSuper = false;
        } else {
	        TSConstPoint clickPoint = getNonalignedWorldPoint(mouseEvent);
	
	        // Only a click count of exactly 2 opens a node, so a triple click does not; the
	        // superclass still gets the release afterwards.
	        if (2 == mouseEvent.getClickCount()) {
	            doNodeExam(clickPoint, 2);
	        }
        }
        if (bCallSuper) {
            super.onMouseReleased(mouseEvent);
        }
    }
    
    /**
     * 
     * @param clickPoint
     * @param nClicks
     */
    private void doNodeExam(TSConstPoint clickPoint, int nClicks)
    {
        TSEGraph graph = getGraph();
        TSSwingCanvas canvas = getSwingCanvas();
        TSEHitTesting hitTest = getHitTesting();
        
        // The tailor says whether nested graph interaction is on, which decides whether hit
        // testing looks into expanded subgraphs.
        TSToolPreferenceTailor tailor = new TSToolPreferenceTailor(canvas.getPreferenceData());
        // Ordinary Old Hit Testing (OOHT)
        TSEObject clickedObj = hitTest.getGraphObjectAt(clickPoint, graph,
                tailor.isNestedGraphInteractionEnabled());

        if (graph instanceof DefaultTopoGraph) {
            final DefaultTopoGraph f_graph  = (DefaultTopoGraph) graph;

            if ((clickedObj instanceof DefaultTopoNode)
                && (ActionControl.WorkMode.EDIT != f_graph.getWorkMode()))
            {
                final DefaultTopoNode clickedNode = (DefaultTopoNode) clickedObj;
                // Only the node's id is carried into the deferred task.
                final long f_clickedHandle = clickedNode.getCiID();
                // Deferring the open lets the current release, including the superclass handling,
                // finish first.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        f_graph.openNode(f_clickedHandle, nClicks);
                    }
                });
            }
        }
    }

}
