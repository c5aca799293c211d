/*
 * Defines a family of chart actions that hide or unhide the descendants of topology nodes, with
 * instances told apart only by their command string. addActions registers one instance per
 * command, canTry uses the chart's action context to decide whether a command applies, and
 * doAction dispatches to doHide or doUnhide. Those two methods pick the target nodes, either the
 * node under the pointer alone or the qualifying part of the selection, and pass them to the
 * static collapseNodes or expandNodes. Both helpers gather descendants through a fresh hiding
 * manager and transmit a single command to the canvas command manager, with the spot action's
 * selection state cleared while that command is transmitted.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.tsgraph.ExUnhideCommand;
import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.complexity.TSEHidingManager;
import com.tomsawyer.interactive.command.TSCommand;
import com.tomsawyer.interactive.command.TSGroupCommand;
import com.tomsawyer.interactive.command.editing.TSEHideCommand;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;

public class HideSubActions extends TopoAction implements ActionGroup, TopoActionNames
{
    private static final long serialVersionUID = 1L;
	
	/**
	 * Registers six instances that share the chart. The how-to entry has an icon and the others
	 * use the shared no-icon value. The tag and command strings match for every entry except the
	 * how-to one.
	 */
	public static void addActions( final GraphActionAdapter adapter )
	{
		final TopoChart chart = adapter.getChart();
		adapter.addAction( new HideSubActions( chart, "action.howto", "action.fold.howto", TopoResources.ICON_HOW_TO ) );
		adapter.addAction( new HideSubActions( chart, "action.fold.", "action.fold.", s_noIcon ) );
		adapter.addAction( new HideSubActions( chart, "action.fold.hide", "action.fold.hide", s_noIcon ) );
		adapter.addAction( new HideSubActions( chart, "action.fold.unhide", "action.fold.unhide", s_noIcon ) );
		adapter.addAction( new HideSubActions( chart, "action.fold.unhinc", "action.fold.unhinc", s_noIcon ) );
		adapter.addAction( new HideSubActions( chart, "action.fold.unhall", "action.fold.unhall", s_noIcon ) );
	}
	protected HideSubActions( final TopoChart chart, final String strTag, final String strAction, final Icon icon )
	{
		super( chart, strTag, strAction, icon );
	}

	@Override
	public boolean canTry()
	{
		boolean bCanTry = false;
		ActionContext context = m_chart.getActionContext();
		// The how-to command is always available, and every other command needs a click context.
		if( "action.fold.howto".equals( getCommand() ) )
		{
			bCanTry = true;
		}
		else
		{
			DefaultTopoNode node = context.getOverNode();
			if( context.isClickContext() )
			{
				DefaultTopoGraph graph = context.getGraph();
				// Unhide-all applies only on the graph menu. It also needs a service node whose
				// class ID is not 65535 and at least one hidden node in the graph.
				if( "action.fold.unhall" == getCommand() )
				{
					if( MenuControl.MenuType.GRAPH == context.getMenuType() )
					{
						DefaultTopoNode  srvNode = graph.getServiceNode();
						if( null != srvNode )
						{
							if( 65535 != srvNode.getCiClassID() )
							{
								TSEHidingManager hidingMgr = new TSEHidingManager( graph.getOwnerGraphManager() );
								hidingMgr.getHiddenObjects( graph );
								if( hidingMgr.getResultNodeList().size() > 0 )
									bCanTry = true;
							}
						}
					}
				}
				else if( "action.fold." == getCommand() )
				{
					bCanTry = context.isNodeMenu();
				}
				else if( "action.fold.hide" == getCommand() )
				{
					if( context.isNodeMenu() )
					{
						// If the node under the pointer is not selected, only that node counts and
						// it needs an outgoing edge. Otherwise one selected node with an outgoing
						// edge is enough, which is the same rule doHide uses.
						if( ! node.isSelected() )
						{
							bCanTry = 0 < node.outEdges().size();
						}
						else
						{
							List<TSENode> selNodes = getGraph().selectedNodes();
							for( TSENode tsen : selNodes )
							{
								if( 0 < tsen.outEdges().size() )
								{
									bCanTry = true;
									break;
								}
							}
						}
					}
				}
				else if( "action.fold.unhide" == getCommand() ||
					     "action.fold.unhinc" == getCommand() )
				{
					if( context.isNodeMenu() )
					{
						// This uses the same selection rule as hide, but checks for the hide mark
						// instead of outgoing edges, which matches doUnhide.
						if( ! node.isSelected() )
						{
							bCanTry = node.getNodeUI().hasHideMark();
						}
						else
						{
							List<TSENode> selNodes = getGraph().selectedNodes();
							for( TSENode tsen : selNodes )
							{
								if( tsen.getNodeUI().hasHideMark() )
								{
									bCanTry = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		return bCanTry;
	}
	@Override
	public AdjustHint doAction( final ActionEvent event )
	{
		// Every branch returns HINT_NOOP, because the visible change comes from commands
		// transmitted to the canvas.
		AdjustHint hint = AdjustHint.HINT_NOOP;
		ActionContext context = m_chart.getActionContext();
		if( "action.fold.howto".equals( getCommand() ) )
		{
			WindowUtils.showConfirmDialog( m_chart, TopoResources.getStr( "action.fold.howto" ), 
					TopoResources.getStr( "action.fold." ), -1, 1);
		}
		else if( "action.fold.hide".equals( getCommand() ) )
		{
			doHide( context.getOverNode(), -2 );
		}
		else if( "action.fold.unhide".equals( getCommand() ) )
		{
			doUnhide( context.getOverNode(), -2, false );
		}
		else if( "action.fold.unhinc".equals( getCommand() ) )
		{
			// This works like unhide, but with search depth 1 instead of -2.
			doUnhide( context.getOverNode(), 1, false );
		}
		else if( "action.fold.unhall".equals( getCommand() ) )
		{
			// Starts from the service node and passes true, so the selection is ignored and only
			// that node is expanded.
			doUnhide( getGraph().getServiceNode(), -2, true );
		}
		return hint;
	}
	private void doHide( final DefaultTopoNode node, final int iDepth )
	{
		java.util.List<TSENode> nodeList = new ArrayList<TSENode>();
		// An unselected node is hidden on its own. A selected node instead stands for the whole
		// selection, filtered to nodes with outgoing edges.
		if( ! node.isSelected() )
			nodeList.add( node );
		else
		{
			java.util.List<TSENode> selNodes = getGraph().selectedNodes();
			for( TSENode tsen : selNodes )
			{
				if( 0 < tsen.outEdges().size() )
					nodeList.add( tsen );
			}
		}
	
		collapseNodes( getGraph(), nodeList, iDepth, true );
	}
	
	/**
	 * Collapse Nodes in a TSENode list.
	 * <p>
	 * Note:
	 * Nodes without children in the passed in list contribute nothing, because they are not collapsible.
	 * </p>
	 * @param graph DefaultTopoGraph instance.
	 * @param nodes The TSENode list.
	 * @param iDepth Hide/collapse depth.
	 * @param bDoCollapse true: hide the nodes. false: find only.
	 * @return The list of nodes which were hidden; empty when bDoCollapse is false.
	 */
	public static List<TSENode> collapseNodes( final DefaultTopoGraph graph, final List<TSENode> nodes, 
			final int iDepth, final boolean bDoCollapse )
	{
		java.util.List<TSENode> nodeList = new ArrayList<TSENode>();
		java.util.List<TSEEdge> edgeList = new ArrayList<TSEEdge>();
		TSEHidingManager hidingMgr = new TSEHidingManager( graph.getOwnerGraphManager() );
		// The sets merge the results for all input nodes, so a descendant reached twice is hidden
		// once. For example, if parents A and B share child C, C is added only once.
		HashSet<TSENode> nodeSet = new HashSet<TSENode>();
		HashSet<TSEEdge> edgeSet = new HashSet<TSEEdge>();

		for( TSENode node : nodes )
		{
			// The manager's result lists are read after each search and before the next node's
			// search replaces them.
			hidingMgr.findHiddenAndUnhiddenChildren( node, iDepth );
			if( hidingMgr.getResultNodeList().size() > 0 )
			{
				List<TSENode> resNodeList = hidingMgr.getResultNodeList();
				nodeSet.addAll( resNodeList );
		
				List<TSEEdge> resEdgeList = hidingMgr.getResultEdgeList();
				edgeSet.addAll( resEdgeList );
			}
		}
		// When bDoCollapse is false or nothing was found, nodeList stays empty and nothing is
		// transmitted.
		if( nodeSet.size() > 0 && bDoCollapse )
		{
			GraphActionAdapter gaAdapter = graph.getActionAdapter();
			int iWorkMode = graph.getWorkMode().ordinal();
			// The spot action's selection state for the current work mode is switched off around
			// the transmit. It is switched back on only if it was on before.
			boolean bSpotState = gaAdapter.getActionControlSelData( "action.spot", iWorkMode );
			if( bSpotState )
				gaAdapter.setActionControlSelData( "action.spot", iWorkMode, false );
			nodeList.addAll( nodeSet );
			edgeList.addAll( edgeSet );
		
			TSCommand cmd = new TSEHideCommand( graph.getCanvas(), nodeList, edgeList );
			graph.getCanvas().getCommandManager().transmit( cmd );
			if( bSpotState )
				gaAdapter.setActionControlSelData( "action.spot", iWorkMode, true );
		}
		return nodeList;
	}
	private void doUnhide( final DefaultTopoNode node, final int iDepth, final boolean bOneNodeOnly )
	{
		java.util.List<TSENode> nodes = new ArrayList<TSENode>();
		// With bOneNodeOnly set, or when the node is not selected, only the given node is
		// expanded. Otherwise every selected node that carries a hide mark is expanded.
		if( ! node.isSelected() || bOneNodeOnly )
			nodes.add( node );
		else
		{
			java.util.List<TSENode> selNodes = getGraph().selectedNodes();
			for( TSENode tsen : selNodes )
			{
				if( tsen.getNodeUI().hasHideMark() )
					nodes.add( tsen );
			}
		}
		expandNodes( getGraph(), nodes, iDepth, true );
	}
	/**
	 * Collects the hidden descendants of each non-expanded node within iSearchDepth and returns
	 * them, whether or not bDoExpand is set. With bDoExpand, one unhide command is created for
	 * each node that has results, and they are grouped so that a single transmit covers them all.
	 */
	public static java.util.List<DefaultTopoNode> expandNodes( 
			final DefaultTopoGraph graph, final java.util.List<TSENode> selNodesGraph, final int iSearchDepth, 
			final boolean bDoExpand )
	{
		java.util.List<DefaultTopoNode> madeVisibleList = new ArrayList<DefaultTopoNode>();
		TSEHidingManager hidingMgr = new TSEHidingManager( graph.getOwnerGraphManager() );
		java.util.List<DefaultTopoNode> nodes;
		TSGroupCommand cmdGroup = new TSGroupCommand();
		for( TSENode node : selNodesGraph )
		{
			// Nodes that are already expanded are skipped and add nothing to the returned list.
			if( false == node.isExpanded() )
			{
				hidingMgr.findHiddenChildren( node, iSearchDepth );
				if( hidingMgr.getResultNodeList().size() > 0 )
				{
					nodes = hidingMgr.getResultNodeList();
					madeVisibleList.addAll( nodes );
					if( bDoExpand )
					{
						java.util.List<DefaultTopoEdge> edges = hidingMgr.getResultEdgeList();
						

						cmdGroup.add( new ExUnhideCommand( graph, graph.getCanvas(), nodes, edges ) );
					}
				}
			}
		}
		// An empty group is never transmitted, so the spot state is left untouched when nothing
		// was found.
		if( bDoExpand && cmdGroup.getCommandList().size() > 0 )
		{
			GraphActionAdapter gaAdapter = graph.getActionAdapter();
			int iWorkMode = graph.getWorkMode().ordinal();
			boolean bSpotState = gaAdapter.getActionControlSelData( "action.spot", iWorkMode );
			if( bSpotState )
				gaAdapter.setActionControlSelData( "action.spot", iWorkMode, false );
			graph.getCanvas().getCommandManager().transmit( cmdGroup );
			if( bSpotState )
				gaAdapter.setActionControlSelData( "action.spot", iWorkMode, true );
		}
		return madeVisibleList;
	}
	/**
	 * Make a hidden node visible.
	 * <p>
	 * Note:
	 * Hidden ancestors up to two levels above are unhidden too.
	 * </p>
	 * @param graph DefaultTopoGraph instance.
	 * @param selNode Node in graph.
	 */
	public static void expandToNode( final DefaultTopoGraph graph, final DefaultTopoNode selNode )
	{
		// There is nothing to do when the node is already viewable.
		if( selNode.isViewable() )
			return;
	
		TSEHidingManager hidingMgr = new TSEHidingManager( graph.getOwnerGraphManager() );
		hidingMgr.findHiddenParents( selNode, 2L );	// TODO: hard coded 2 here.
	
		// The node goes first, followed by the hidden parents that were found. A single command
		// then unhides the node, its parents and the edges found.
		List<DefaultTopoNode> nodes = new ArrayList<DefaultTopoNode>();
		nodes.add( selNode );
		nodes.addAll( hidingMgr.getResultNodeList() );
		List<DefaultTopoEdge> edges = hidingMgr.getResultEdgeList();
		graph.getCanvas().getCommandManager().transmit( new ExUnhideCommand( graph, graph.getCanvas(), nodes, edges ) );
	}
}
