/*
 * Registers five delete commands on a chart's action adapter and carries them out: the whole
 * selection, nodes, edges, and path bends, the last either with or without a question. canTry
 * decides whether a command is offered, using the chart's action context and the current
 * selection. doAction dispatches on the command string to one worker method. Node deletion first
 * protects the root node, asks the user, pulls in nodes hidden under collapsed ones, and then
 * sends each node's edge deletions before the node deletion to the canvas command manager. Workers
 * return HINT_NOOP when they stop early and HINT_NONE once commands were sent.
 */
package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.tsgraph.ExDeleteEdgeCommand;
import com.ca.sam.client.topology.tsgraph.ExDeleteNodeCommand;
import com.ca.sam.client.topology.tsgraph.GraphSelectionSnapshot;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSEPNode;
import com.tomsawyer.interactive.command.editing.TSEDeleteSelectedCommand;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Actions to delete the selected objects, nodes, edges or bends in the current view.
 * 
 */
public class DeleteActions extends TopoAction implements ActionGroup, TopoActionNames {

	private static final long	serialVersionUID	= 1L;

    /**
     * Every instance shares the chart; the command string given here is what canTry and doAction
     * later compare against, so a new string needs a branch in both.
     */
    public static void addActions(GraphActionAdapter actionAdapter) {
    	TopoChart chart = actionAdapter.getChart();

    	actionAdapter.addAction(new DeleteActions(chart, "action.edit.del_sel", TopoResources.IS_DELETE.getIcon()));
        actionAdapter.addAction(new DeleteActions(chart, "action.edit.del_nodes", TopoResources.ICON_CLEAR));
        actionAdapter.addAction(new DeleteActions(chart, "action.edit.del_edges", TopoResources.ICON_CLEAR));
        actionAdapter.addAction(new DeleteActions(chart, "action.edit.del_bends", TopoResources.IS_DEL_BENDS.getIcon()));
        actionAdapter.addAction(new DeleteActions(chart, "action.edit.del_bends-noq", TopoResources.IS_DEL_BENDS.getIcon()));
	}

    protected DeleteActions(TopoChart chart, String strAction, Icon icon) {
		super(chart, strAction, icon);
    }


    @Override
	public boolean canTry() {
		boolean bCanTry = false;
		ActionContext context = m_chart.getActionContext();
		final String cmd = getCommand();
		// Without a context menu the chart's own graph is checked; with one, the graph the context
		// reports.
		DefaultTopoGraph graph = (null == context) ? m_chart.getGraph() : context.getGraph();

		// Deleting the selection only needs something selected, in any work mode.
		if ("action.edit.del_sel".equals(cmd)) {
			bCanTry = graph.hasSelected();
		} else if ("action.edit.del_nodes".equals(cmd)) {
			// Node deletion is offered only from a node context menu; with no context it stays
			// disabled.
			if (null != context && context.isNodeMenu()) {
				// For a click on a node, deletion is allowed when that node is part of the
				// selection or nothing at all is selected, in which case delNodes falls back to
				// the clicked node.
				if (context.isClickContext()) {
					bCanTry = context.isClickedNodeSelected() || (false == context.getGraph().hasSelected());
				} else {
					bCanTry = context.getGraph().hasSelectedNodes();
				}
			}
		} else if ("action.edit.del_edges".equals(cmd)) {
			// Same rule as for nodes: only from an edge menu, and for a click only when the
			// clicked edge is selected or the graph has no selection.
			if (null != context && context.isEdgeMenu()) {
				if (context.isClickContext()) {
					bCanTry = context.isClickedEdgeSelected() || (false == context.getGraph().hasSelected());
				} else {
					bCanTry = context.getGraph().hasSelectedEdges();
				}
			}
		} else if ("action.edit.del_bends".equals(cmd)) {
			// Bends can be removed only in adjust or edit mode and only when some path node is
			// selected; the no-question bends command has no branch here, so canTry reports false
			// for it.
			if ((ActionControl.WorkMode.ADJUST == m_chart.getWorkMode()) 
					|| (ActionControl.WorkMode.EDIT == m_chart.getWorkMode())) {
				bCanTry = graph.hasSelectedPathNodes();
			}
		}

	    return bCanTry;
    }

	@Override
	public AdjustHint doAction(ActionEvent event) {
		AdjustHint hint = AdjustHint.HINT_NOOP;
		final String cmd = getCommand();

		// An unknown command string falls through to HINT_NOOP.
		if ("action.edit.del_sel".equals(cmd)) {
			hint = delAllSelected(event);
		} else if ("action.edit.del_nodes".equals(cmd)) {
			hint = delNodes(event);
		} else if ("action.edit.del_edges".equals(cmd)) {
			hint = delEdges(event);
		} else if ("action.edit.del_bends".equals(cmd)) {
			hint = delBends(event, false);
		} else if ("action.edit.del_bends-noq".equals(cmd)) {
			hint = delBends(event, true);
		}

		return hint;
    }

	private AdjustHint delNodes(ActionEvent event) {
		DefaultTopoGraph graph = m_chart.getGraph();
	    TopoDataModel model = graph.getDataModel();
	    // Without a data model there is no root ID to look up, so nothing is deleted.
	    if (null == model) {
		    return AdjustHint.HINT_NOOP;
	    }
	    ActionContext context = m_chart.getActionContext();
		DefaultTopoNode rootNode = graph.getNodeByID(graph.getDataModel().getRootNodeID(), false);
		// The root counts as targeted if it is selected or is the node under the pointer. A yes
		// only takes it out of the selection and redraws it, and deletion goes on with the rest;
		// when nothing else remains selected the action ends.
		if ((rootNode.isSelected()) || (rootNode == context.getOverNode())) {
				// Can't delete the root node, ever
			int iChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_del_root, TopoChart.Role.EDITOR_SERVICE,
											m_chart, TopoResources.getStr("cant_del_root", rootNode.getFormattedTagText(false)),
											TopoResources.getStr("sel_error"),
											JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (JOptionPane.OK_OPTION != iChoice) {
				return AdjustHint.HINT_NOOP;
			}
			rootNode.setSelected(false);
			List<DefaultTopoNode> nodeList = new ArrayList<DefaultTopoNode>();
			nodeList.add(rootNode);
			graph.updateNodeDisplay(nodeList);
			if (false == graph.hasSelected()) {
				return AdjustHint.HINT_NOOP;
			}
		}
		boolean 		bOverNode = false;
		List<TSENode>	selNodesGraph = graph.selectedNodes();
		List<TSENode>	selNodes = new ArrayList<TSENode>();

		selNodes.addAll(selNodesGraph);
		// With no selection, a click context targets the node under the pointer, except the root,
		// which is never added; bOverNode then picks message variant 0 instead of 1.
		if ((selNodes.size() < 1) && context.isClickContext()) {
			if (rootNode != context.getOverNode()) {
				selNodes.add(context.getOverNode());
				bOverNode = true;
			}
		}
		
		int iDelChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_del_objs, TopoChart.Role.EDITOR_SERVICE,
										m_chart, TopoResources.getStr("del_nodes_sure", new Integer[]{bOverNode ? 0 : 1}),
										TopoResources.getStr("del_obj_title"),
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (JOptionPane.OK_OPTION != iDelChoice) {
			return AdjustHint.HINT_NOOP;
		}
		// Nodes hidden beneath the chosen ones are appended; declining that second question
		// cancels the whole deletion.
		if (false == addCollapsedNodesToSelectedList(selNodes)) {
			return AdjustHint.HINT_NOOP;
		}
		TSSwingCanvas canvas = m_chart.getCanvas();
		for (TSENode node : selNodes) {
			List<TSEEdge>	inEdges = node.inEdges();
			// Edge lists are copied first so the loop does not walk a list that the delete
			// commands may change; incoming and then outgoing edges are deleted before the node
			// itself.
			List<TSEEdge>	nodeEdges = new ArrayList<TSEEdge>();
			
			nodeEdges.addAll(inEdges);
			for (TSEEdge edge : nodeEdges) {
				canvas.getCommandManager().transmit(new ExDeleteEdgeCommand(edge));
			}
			List<TSEEdge> outEdges = node.outEdges();
			nodeEdges = new ArrayList<TSEEdge>();
			nodeEdges.addAll(outEdges);
			for (TSEEdge edge : nodeEdges) {
				canvas.getCommandManager().transmit(new ExDeleteEdgeCommand(edge));
			}
			canvas.getCommandManager().transmit(new ExDeleteNodeCommand(node));
		}

		// HINT_NONE tells the caller that commands were transmitted.
		return AdjustHint.HINT_NONE;
	}

	private AdjustHint delEdges(ActionEvent event) {
		DefaultTopoGraph graph = m_chart.getGraph();
	    TopoDataModel model = graph.getDataModel();
	    if (null == model) {
		    return AdjustHint.HINT_NOOP;
	    }
		boolean 		bOverEdge = false;
		List<TSEEdge>	selEdges = graph.selectedEdges();
		List<TSEEdge>   edgeList = new ArrayList<TSEEdge>();

		edgeList.addAll(selEdges);
		// An empty selection in a click context falls back to the edge under the pointer;
		// bOverEdge then picks message variant 0.
		if (edgeList.size() < 1) {
		    ActionContext context = m_chart.getActionContext();
			if (context.isClickContext()) {
				edgeList.add(context.getOverEdge());
				bOverEdge = true;
			}
		}
		
		int iDelChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_del_objs, TopoChart.Role.EDITOR_SERVICE,
										m_chart, TopoResources.getStr("del_edges_sure", new Integer[]{bOverEdge ? 0 : 1}),
										TopoResources.getStr("del_obj_title"),
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (JOptionPane.OK_OPTION != iDelChoice) {
			return AdjustHint.HINT_NOOP;
		}
		TSSwingCanvas canvas = m_chart.getCanvas();
		for (TSEEdge edge : edgeList) {
			canvas.getCommandManager().transmit(new ExDeleteEdgeCommand(edge));
		}

		return AdjustHint.HINT_NONE;
	}

	private AdjustHint delAllSelected(ActionEvent event) {
		DefaultTopoGraph graph = m_chart.getGraph();
	    TopoDataModel model = graph.getDataModel();
	    if (null == model) {
		    return AdjustHint.HINT_NOOP;
	    }
		DefaultTopoNode rootNode = graph.getNodeByID(graph.getDataModel().getRootNodeID(), false);
		// Unlike delNodes, only a selected root is checked here, and its display is not refreshed
		// after it is deselected.
		if (rootNode.isSelected()) {
				// Can't delete the root node, ever
			int iChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_del_root, TopoChart.Role.EDITOR_SERVICE,
											m_chart, TopoResources.getStr("cant_del_root", rootNode.getFormattedTagText(false)),
											TopoResources.getStr("sel_error"),
											JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (JOptionPane.OK_OPTION != iChoice) {
				return AdjustHint.HINT_NOOP;
			}
			rootNode.setSelected(false);
			if (false == graph.hasSelected()) {
				return AdjustHint.HINT_NOOP;
			}
		}
		int iDelChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_del_objs, TopoChart.Role.EDITOR_SERVICE,
										m_chart, TopoResources.getStr("del_obj_sure"),
										TopoResources.getStr("del_obj_title"),
										JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (JOptionPane.OK_OPTION != iDelChoice) {
			return AdjustHint.HINT_NOOP;
		}
		// The node pass runs first, so edges attached to selected nodes are already gone before
		// the edge pass below.
		List<TSENode>	selNodesGraph = graph.selectedNodes();
		List<TSENode>	selNodes = new ArrayList<TSENode>();

		selNodes.addAll(selNodesGraph);

		if (false == addCollapsedNodesToSelectedList(selNodes)) {
			return AdjustHint.HINT_NOOP;
		}
		TSSwingCanvas canvas = m_chart.getCanvas();
		for (TSENode node : selNodes) {
			List<TSEEdge>	inEdges = node.inEdges();
			List<TSEEdge>	nodeEdges = new ArrayList<TSEEdge>();
			
			nodeEdges.addAll(inEdges);
			for (TSEEdge edge : nodeEdges) {
				canvas.getCommandManager().transmit(new ExDeleteEdgeCommand(edge));
			}
			List<TSEEdge> outEdges = node.outEdges();
			nodeEdges = new ArrayList<TSEEdge>();
			nodeEdges.addAll(outEdges);
			for (TSEEdge edge : nodeEdges) {
				canvas.getCommandManager().transmit(new ExDeleteEdgeCommand(edge));
			}
			canvas.getCommandManager().transmit(new ExDeleteNodeCommand(node));
		}

		// Selected edges left after the node pass are deleted one by one, from a copy for the same
		// reason as the edge lists above.
		if (graph.selectedEdges().size() > 0) {
			List<TSEEdge>	selEdges = graph.selectedEdges();
			List<TSEEdge>   edgeList = new ArrayList<TSEEdge>();

			edgeList.addAll(selEdges);
			for (TSEEdge edge : edgeList) {
				canvas.getCommandManager().transmit(new ExDeleteEdgeCommand(edge));
			}
		}

		// Anything still selected after both passes, such as bends, is removed by the library's
		// delete-selected command.
		if (graph.hasSelected()) {
			TSEDeleteSelectedCommand com1 = new TSEDeleteSelectedCommand(canvas);
			canvas.getCommandManager().transmit(com1);
		}

		return AdjustHint.HINT_NONE;
	}

	/**
	 * Extends selNodes with nodes hidden below collapsed ones and reports whether deletion may
	 * proceed. The first expandNodes call passes false, and only the size of its result is used,
	 * to word the question. After a yes it is called again with true, between a capture and a
	 * restore of a selection snapshot, so the expansion leaves the user's selection as it was.
	 * When nothing is hidden, the method returns true at once.
	 */
	private boolean addCollapsedNodesToSelectedList(List<TSENode> selNodes) {
		List<DefaultTopoNode> expandedNodes = HideSubActions.expandNodes(getGraph(), selNodes, -2, false);
		if (expandedNodes.size() > 0) {
			int iDelChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_del_collapsed, TopoChart.Role.EDITOR_SERVICE,
											m_chart, TopoResources.getStr("del_collapsed_sure", new Integer[]{expandedNodes.size()}),
											TopoResources.getStr("del_obj_title"),
											JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (JOptionPane.OK_OPTION != iDelChoice) {
				return false;
			}
			GraphSelectionSnapshot selSnapshot = new GraphSelectionSnapshot(getGraph());
			selSnapshot.capture();
			expandedNodes = HideSubActions.expandNodes(getGraph(), selNodes, -2, true);
			selSnapshot.restore(true);
			selNodes.addAll(expandedNodes);
		}
		return true;
	}

	/**
	 * Delete (remove) the selected bends.
	 */
	public AdjustHint delBends(ActionEvent event, boolean bDontAsk) {
		DefaultTopoGraph graph = m_chart.getGraph();
		// The selected path nodes are copied because deselectAll below clears the graph's
		// selection.
		ArrayList<TSEPNode>	selectedPNodes = new ArrayList<TSEPNode>();
		List<TSEPNode> pNodes = graph.selectedPathNodes();

		// With no selected bends there is nothing to do.
		if (pNodes.size() < 1) {		// must have some selected 
			return AdjustHint.HINT_NOOP;
		}
    	for (TSEPNode pathNode : pNodes) {			
    		selectedPNodes.add(pathNode);
    	}
    	graph.deselectAll();
		// During the question each bend and its owning edge are shown selected, so the user sees
		// which edges are affected.
		for (TSEPNode pathNode : selectedPNodes) {			
			pathNode.setSelected(true);
			Object ownerEdge = pathNode.getOwner();
			if (ownerEdge instanceof TSEEdge) {
				((TSEEdge)ownerEdge).setSelected(true);
			}
		}
		// The -noq command skips the question as if the user had answered yes; the dialog's role
		// depends on whether the chart is an editor.
		int iChoice = bDontAsk ? JOptionPane.OK_OPTION :
						AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_del_pnodes, m_chart.isEditor() ?
						TopoChart.Role.EDITOR_SERVICE : TopoChart.Role.VIEWER, m_chart, TopoResources.getStr("adjust.pnodes.del"),
						TopoResources.getStr("adjust.title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// On a no the selection is cleared entirely, not restored, and the chart is repainted.
		if (JOptionPane.OK_OPTION != iChoice) {
			graph.deselectAll();
			m_chart.repaintWholeChart();
			return AdjustHint.HINT_NOOP;
		}
    	// The owner edges are deselected again so the delete-selected command removes only the
    	// bends, not the edges.
    	graph.deselectAll();
		for (TSEPNode pathNode : selectedPNodes) {			
			pathNode.setSelected(true);
		}

		TSSwingCanvas canvas = m_chart.getCanvas();
		TSEDeleteSelectedCommand com1 = new TSEDeleteSelectedCommand(canvas);
		canvas.getCommandManager().transmit(com1);

		return AdjustHint.HINT_NONE;
	}
	
}
