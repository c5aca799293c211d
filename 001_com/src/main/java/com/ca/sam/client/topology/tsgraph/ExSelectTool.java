package com.ca.sam.client.topology.tsgraph;

import com.ca.sam.client.topology.action.ActionControl;
import com.ca.sam.client.topology.action.HideSubActions;
import com.tomsawyer.drawing.TSLabel;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEObject;
import com.tomsawyer.graphicaldrawing.TSESolidObject;
import com.tomsawyer.interactive.swing.TSEHitTesting;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.tool.TSToolPreferenceTailor;
import com.tomsawyer.interactive.swing.viewing.tool.TSESelectTool;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Select tool adding popup handling, double-click opening, and shift-click expand or collapse.
 */
public class ExSelectTool extends TSESelectTool
{

	/**
	 * Drops the reference to the selected graph.
	 */
	public void nullifyReferences()
	{
		// Lets the tool stop holding the last selected graph.
		this.selectedGraph = null;
	}

	/**
	 * Indicate whether it was recently expanded.
	 */
	boolean m_bDidExpand = false;

	// ************************************
	//
	//  Select tool event overrides
	//
	// ***********************************

	@Override
	public void onMousePressed(MouseEvent mouseEvent)
	{
		// Cleared before the superclass runs, so only an expansion during this press affects the
		// matching release.
		if (2 == mouseEvent.getClickCount()) {
			m_bDidExpand = false;
		}
		super.onMousePressed(mouseEvent);
	}

	/**
	 * Handles popups, double-click node opening and shift-click folding.
	 */
	@Override
	public void onMouseReleased(MouseEvent mouseEvent)
	{
		boolean bCallSuper = true;

		if (mouseEvent.isPopupTrigger()) {
			// popupTriggered returns true only for edges; then the superclass is skipped.
			bCallSuper = ! popupTriggered(mouseEvent);
		} else {
			TSConstPoint clickPoint = getNonalignedWorldPoint(mouseEvent);

			if (2 == mouseEvent.getClickCount()) {
				// An expansion during this double-click consumes it: nothing opens, the flag is
				// cleared, and the superclass still runs.
				if (false == m_bDidExpand) {
					bCallSuper = ! doNodeExam(clickPoint, 2);
				} else {
					m_bDidExpand = false;
				}
			}
			else if (1 == mouseEvent.getClickCount()) {
				int mods = mouseEvent.getModifiers();
				if (0 != (mods & InputEvent.SHIFT_MASK)) {
					// The superclass sees the shift-click only when nothing was expanded or
					// collapsed.
					bCallSuper = ! toggleFold(clickPoint);
				}
			}
		}
		if (bCallSuper) {
			super.onMouseReleased(mouseEvent);
		}
	}

	
	/**
	 * Unhides neighbors with insert updates turned on for topology graphs.
	 */
	@Override
	protected void unhideNeighborsAndIncidentEdges(TSENode node)
	{
		
		TSEGraph graph = getGraph();

		// The cast assumes a DefaultTopoNode always sits in a DefaultTopoGraph.
		if (node instanceof DefaultTopoNode) {
			((DefaultTopoGraph) graph).setUpdateOnInsert(true);
		}
		
		super.unhideNeighborsAndIncidentEdges(node);

		// Set for any node type, not only topology nodes.
		m_bDidExpand = true;
		
		if (node instanceof DefaultTopoNode) {
			((DefaultTopoGraph) graph).setUpdateOnInsert(false);
		}

	}
	
	/**
	 *
	 * @param clickPoint
	 * @return false if no action could be performed, meaning that the
	 *   superclass would be better to process this situation.
	 */
	private boolean toggleFold(TSConstPoint clickPoint)
	{
		TSEGraph graph = getGraph();
		TSSwingCanvas canvas = getSwingCanvas();
		TSEHitTesting hitTest = getHitTesting();

		TSToolPreferenceTailor tailor = new TSToolPreferenceTailor(canvas.getPreferenceData());
		// Ordinary Old Hit Testing (OOHT)
		TSEObject clickedObj = hitTest.getGraphObjectAt(clickPoint, graph,
				tailor.isNestedGraphInteractionEnabled());

		boolean bHasCmd = false;
		if (graph instanceof DefaultTopoGraph) {
			DefaultTopoGraph topoGraph = (DefaultTopoGraph) graph;

			if (clickedObj instanceof DefaultTopoNode) {
				DefaultTopoNode clickedNode = (DefaultTopoNode) clickedObj;

				List<TSENode> nodes = new ArrayList<TSENode>();
				nodes.add(clickedNode);

				// Expand/Collapse
				if (clickedNode.getNodeUI().hasHideMark()) {
					List<DefaultTopoNode> expandedNodes = HideSubActions.expandNodes(topoGraph, nodes, -2, true);
					// true only if at least one node actually changed.
					bHasCmd = (expandedNodes.size() > 0);
				} else {
					List<TSENode> collapsedNodes = HideSubActions.collapseNodes(topoGraph, nodes, -2, true);
					bHasCmd = (collapsedNodes.size() > 0);
				}
			}
		}
		return bHasCmd;
	}

	/**
	 *
	 * @param clickPoint
	 * @param nClicks
	 * @return false if no action could be performed, meaning that the
	 *   superclass would be better to process this situation.
	 */
	private boolean doNodeExam(TSConstPoint clickPoint, int nClicks)
	{
		boolean bDidSomething = false;
		
		TSEGraph graph = getGraph();
		TSSwingCanvas canvas = getSwingCanvas();
		TSEHitTesting hitTest = getHitTesting();

		TSToolPreferenceTailor tailor = new TSToolPreferenceTailor(canvas.getPreferenceData());
		// Ordinary Old Hit Testing (OOHT)
		TSEObject clickedObj = hitTest.getGraphObjectAt(clickPoint, graph,
				tailor.isNestedGraphInteractionEnabled());

		if (graph instanceof DefaultTopoGraph) {
			final DefaultTopoGraph f_graph  = (DefaultTopoGraph) graph;

			if (clickedObj instanceof DefaultTopoNode) {
				final DefaultTopoNode clickedNode = (DefaultTopoNode) clickedObj;
				
				// In edit mode nothing is queued, and the superclass handles the double-click.
				if (ActionControl.WorkMode.EDIT != f_graph.getWorkMode()) {
					final long f_clickedHandle = clickedNode.getCiID();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							f_graph.openNode(f_clickedHandle, nClicks);
						}
					});
					// Reported as done once queued, before openNode runs.
					bDidSomething = true;
				}
			}
		}
		// If this didn't happen, the superclass can try to do it.
		return bDidSomething;
	}

	/**
	 * Does nothing, so the cursor isn't changed over labels.
	 */
	protected void onChangeCursorOverLabel(TSConstPoint point, TSLabel label)
	{
	}

	/**
	 * Finds the object under the cursor for a popup and selects the
	 *  graph it belongs to.
	 *
	 * @param event
	 * @return true if callee should not process the event
	 */
	private boolean popupTriggered(MouseEvent event)
	{
		boolean bHasMenu = false;

		// Any action in progress is cancelled before hit testing.
		getSwingCanvas().cancelAction();

		Point clickPoint = event.getPoint();
		SwingUtilities.convertPointToScreen(clickPoint, event.getComponent());

		TSConstPoint point = getNonalignedWorldPoint(event);

		TSEHitTesting hitTesting = getHitTesting();

		TSToolPreferenceTailor tailor = new TSToolPreferenceTailor(getSwingCanvas().getPreferenceData());
		Object graphObjectAt = hitTesting.getGraphObjectAt(point, getGraph(), tailor.isNestedGraphInteractionEnabled());

		TSEGraph hitGraph = null;
		if (tailor.isNestedGraphInteractionEnabled()) {
			hitGraph = hitTesting.getGraphAt(point, getGraph());
		} else {
			hitGraph = getGraph();
		}

		if (graphObjectAt != null)
		{
			// A hit object's owner graph takes precedence over the graph found at the point.
			hitGraph = ((TSEObject) graphObjectAt).getOwnerGraph();
		}

		if (graphObjectAt == null)
		{
			// This is the best candidate
			TSESolidObject grappleOwner = hitTesting.getOwnerOfGrappleAt(point, getGraph(), true);

			// A grapple counts only when its owner is already selected.
			if (grappleOwner != null && grappleOwner.isSelected())
			{
				graphObjectAt = grappleOwner;
			}
		}

		if (graphObjectAt == null && hitGraph != getGraph()) {
			// Check the owner of the compact form as well.
			TSENode expandedNode = hitGraph.getParent();
			if (expandedNode.intersectsNodeFrame(point)) {
				graphObjectAt = expandedNode;
			}
		}

		// The hit graph is selected in every case, with or without a menu.
		hitGraph.setSelected(true);
		// Only edges report a menu, so the superclass still handles popups over nodes and empty
		// space.
		if (graphObjectAt != null && graphObjectAt instanceof DefaultTopoEdge) {
			bHasMenu = true;
		}

		return bHasMenu;
	}
}
