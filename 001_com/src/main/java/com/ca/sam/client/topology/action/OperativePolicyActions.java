package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.ca.sam.client.service.policy.operative.OperativePolicyDialog;
import com.ca.sam.client.service.policy.operative.RelationshipPolicyContext;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.PolicyContainer;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.policy.RelationshipPolicyData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * One class serves three commands; getCommand decides which branch canTry and doAction take.
 */
public class OperativePolicyActions extends TopoAction implements ActionGroup, TopoActionNames {
	private static final long serialVersionUID = 2500L;
	
	/**
	 * Create group of Operative Policy actions and adds them to GraphActionAdapter
	 * 
	 * @param adapter	GraphActionAdapter to which group is being added
	 */
	public static void addActions(GraphActionAdapter adapter) {
		TopoChart chart = adapter.getChart();
		adapter.addAction(
			new OperativePolicyActions(chart,
				"action.howto",
				"action.policyop.howto",
				TopoResources.ICON_HOW_TO ) );
		adapter.addAction(
			new OperativePolicyActions(chart,
					"action.policyop.edit",
					"action.policyop.edit",
					TopoResources.ICON_POLICY_CREATE ) );
		adapter.addAction(
				new OperativePolicyActions(chart,
						"action.policyop.delete",
						"action.policyop.delete",
						TopoResources.ICON_CLEAR ) );
	}

	/**
	 * Constructor for operative policy actions
	 * 
	 * @param chart		TopoChart to create action for
	 * @param strTag	String tag to use for Action
	 * @param strAction	String tag to describe Action
	 * @param icon		Icon to use for Action
	 */
	protected OperativePolicyActions( TopoChart chart, String strTag, String strAction, Icon icon ) {
		super(chart, strTag, strAction, icon);
	}
	
	/**
	 * Test whether current Action can run in current context
	 * 
	 * @return boolean	true if Action can run in current context, false otherwise
	 */
	public boolean canTry() {
		boolean bCanTry = false;
		String cmd = getCommand();
		if( "action.policyop.howto".equals(cmd) ) {
			bCanTry = true;
		} else if( "action.policyop.edit".equals(cmd) ) {
			// Edit needs only an operative-type edge, with or without a policy; delete needs a
			// policy that exists now. The test-only flag lets the search stop at the first match,
			// since only emptiness is checked here.
			bCanTry = getEdgeList(m_chart.getActionContext(), false, true).size() > 0;
		} else if( "action.policyop.delete".equals(cmd) ) {
			bCanTry = getEdgeList(m_chart.getActionContext(), true, true).size() > 0;
		}
		return bCanTry;
	}

	/**
	 * Perform current Action
	 * 
	 * @param event ActionEvent that triggered Action
	 * @return AdjustHint	hint describing necessary changes to be made to Action Adapter
	 */
	public AdjustHint doAction( ActionEvent event ) {
		AdjustHint hint = AdjustHint.HINT_NOOP;
		String cmd = getCommand();
		if( "action.policyop.howto".equals(cmd) ) {
			// explain to user what they have to do
			WindowUtils.showConfirmDialog(m_chart,
					TopoResources.getStr("policyop.howto"),
					TopoResources.getStr("rel.edit.title"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
		} else if( "action.policyop.edit".equals(cmd) ) {
			hint = doEdit(event);
		} else if( "action.policyop.delete".equals(cmd) ) {
			hint = doDelete(event);
		}
		return hint;
	}
	
	/**
	 * Edit all selected relationships. If none are selected use the relationships for the node that was clicked
	 * @param event		ActionEvent that prompted edit action
	 * @return Adjust hint to be returned to Action Adapter
	 */
	AdjustHint doEdit(ActionEvent event) {
		ActionContext context = m_chart.getActionContext();

		// Unlike canTry, this collects every matching edge rather than only the first.
		List<DefaultTopoEdge> edgeList = getEdgeList( context, false, false );

		// no policies found, suggest how the user can create them
		if (edgeList.size() < 1) {
			WindowUtils.showConfirmDialog(m_chart,
					TopoResources.getStr("policy.no_operative_rel"),
					TopoResources.getStr("policy.no_relation_title"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			return AdjustHint.HINT_NOOP;
		}

		// bring up the edit dialog
		DefaultTopoGraph graph = m_chart.getGraph();
		TopoDataModel dataModel = graph.getDataModel();

		List<RelationshipPolicyContext> editList = new ArrayList<RelationshipPolicyContext>();
		for( DefaultTopoEdge dte : edgeList ) {
			// create a view for the edge, get existing or create if necessary
			PolicyContainer pc = dataModel.createPolicyViewForEdge(dte.getEdgeData(), true); // get first or create new
			RelationshipPolicyContext rpc = new RelationshipPolicyContext(dte.getEdgeData(), pc);
			editList.add( rpc );
		}

		OperativePolicyDialog dialog = OperativePolicyDialog.createDialog( m_chart, new ClientApplicationContext("sam"), editList, dataModel);
		// A null dialog means it did not initialize, so nothing changes.
		if (null == dialog) return AdjustHint.HINT_NOOP;	// didn't init properly
		dialog.setVisible(true);

		return AdjustHint.HINT_NONE;
	}

	/**
	 * Deletes the policies of all selected relationships. If none are selected use the relationships for the node that was clicked
	 * @param event		ActionEvent that prompted delete action
	 * @return Adjust hint to be returned to Action Adapter
	 */
	AdjustHint doDelete(ActionEvent event) {
		ActionContext context = m_chart.getActionContext();

		// When no edge has a policy, this returns HINT_NONE without showing any message.
		List<DefaultTopoEdge> edges = getEdgeList( context, true, false );
		String strMsg;
		int nGroups;

		// Any confirm result other than 0 cancels before any policy is marked deleted.
		if( edges.size() > 0 ) {
			// verify with user that they really want to trash the policies
			if( 0 != AutoOptionPane.showConfirmDialog(
					TopoPref.Item.qry_policy_clear,
					TopoChart.Role.EDITOR_SERVICE,
					m_chart,
					TopoResources.getStr("policyop.delete_all"),
					TopoResources.getStr("policy.delete_title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE ) )
				return AdjustHint.HINT_NOOP;

			// do the deed
			TopoDataModel dataModel = context.getGraph().getDataModel();

			nGroups = 0;
			for( DefaultTopoEdge edge : edges ) {
				// create a view for the edge, get existing or create if necessary
				PolicyContainer pgView = dataModel.createPolicyViewForEdge(edge.getEdgeData(), true);
				// Containers that exist but hold no policies are skipped and not counted. So
				// nGroups can be 0 even with edges listed, and that picks the none-deleted
				// message.
				if( (null != pgView) && (pgView.getPolicyList().size() > 0) ) {
					for( RelationshipPolicyData pgData : pgView.getPolicyList() ) {
						pgData.setDeletedData(true);
					}
					// Each policy and its container are flagged first, then handed to the data
					// model in one update per edge.
					pgView.setDeletedData(true);

					dataModel.updatePoliciesForEdge(edge.getEdgeData(), pgView);
					nGroups++;
				}
			}

			// determine whether we've deleted anything or not
			strMsg = TopoResources.getStr(
				nGroups > 0 ?
					"policyop.n_deleted" :
					"policyop.none_deleted",
				new Object[] { new Integer(nGroups) } );

			// tell user the news
			AutoOptionPane.showConfirmDialog(
				TopoPref.Item.conf_policy_del,
				TopoChart.Role.EDITOR_SERVICE,
				m_chart,
				strMsg,
				TopoResources.getStr("policy.delete_title"),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE );
		}

		return AdjustHint.HINT_NONE;
	}
	
	/**
	 * Get list of edges that meet criteria
	 * @param context 			ActionContext from the chart
	 * @param bMustExistNow		boolean flag specifying whether a live policy must exist (true if we're deleting)
	 * @param bTestOnly			boolean flag specifying whether we only care whether at least one edge meets
	 * 							the criteria or not
	 * @return List&lt;DefaultTopoEdge&gt; containing edges that meet criteria
	 */
	private List<DefaultTopoEdge> getEdgeList(ActionContext context, boolean bMustExistNow, boolean bTestOnly) {
		List<DefaultTopoEdge> edges = new ArrayList<DefaultTopoEdge>();
		boolean bOpRel;

		// identify the edge(s) that meet criteria
		List<Object> selEdges = context.getGraph().selectedEdges();
		// Which edges are looked at depends on the menu. The policy menu uses the selected edges,
		// the edge menu uses the selection or the clicked edge, and the node menu uses the edges
		// of a single node. Any other context gives an empty list.
		if( context.isPolicyMenu() ) {
			// invoked via policy menu, gather the selected edges
			if( context.hasEdgesSelected() ) {
				Set<DefaultTopoEdge> edgeSet = new HashSet<DefaultTopoEdge>();
				for( Object edgeObj : getGraph().selectedEdges() ) {
					// On the policy menu, selected edges are taken as they are, with no policy
					// check and no early stop for test-only.
					if( (edgeObj instanceof DefaultTopoEdge) && ((DefaultTopoEdge)edgeObj).isSelected() ) {
						edges.add( (DefaultTopoEdge)edgeObj );
					}
				}
				if( edgeSet.size() > 0 ) {
					edges.addAll(edgeSet);
				}
			}
		} else if( context.isEdgeMenu() ) {
			// if some edges selected and our edge isn't among them, don't change selection
			// on the fly during a right-click.
			if( (selEdges.size() > 0) && (false == context.isClickedEdgeSelected()) ) {
				// Returning empty here keeps a right-click on an unselected edge from acting on,
				// or changing, the existing selection.
				return edges;
			}

			// if any edges selected (now), deal only with them - otherwise use edge clicked
			if( selEdges.size() >= 1 ) {
				for( Object edgeObj : selEdges ) {
					// test whether this edge should be considered
					if( edgeObj instanceof DefaultTopoEdge ) {
						bOpRel = hasOperativePolicy( (DefaultTopoEdge)edgeObj, (false == bMustExistNow) );
						if( bOpRel ) {
							edges.add( (DefaultTopoEdge)edgeObj );
							if( bTestOnly )
								break;
						}
					}
				}
			} else {
				// The hovered edge may be null; hasOperativePolicy then returns false.
				DefaultTopoEdge edge = context.getOverEdge();
				if( hasOperativePolicy(edge,(false == bMustExistNow)) ) {
					edges.add(edge);
				}
			}
		} 
		else if( context.isNodeMenu() ) {
			// -1 means no target; only a positive ID is used below.
			long targetCiID           = -1;
			// On a click, the node counts only if it is the single selected node and was the one
			// clicked, or if no node is selected at all.
			if( context.isClickContext() ) {
				// single node clicked and selected, or no nodes selected
				if ((context.isSingleNodeSelection() && context.isClickedNodeSelected()) ||
					(false == context.hasNodesSelected())
					)
				{
					targetCiID   = context.getOverNodeID();
				}
			} else if( context.isSingleNodeSelection() ) {
				targetCiID   = context.getOverNodeID();
			}

			if( targetCiID > 0 ) {
				// the requirements have been met: single node on which relationships are being
				// invoked
				DefaultTopoGraph graph    = m_chart.getGraph();

				// check each edge of the node
				List<DefaultTopoEdge> nodeEdges = graph.getEdgesForNode(targetCiID, true, true);
				for( DefaultTopoEdge edgeObj : nodeEdges ) {
					bOpRel = hasOperativePolicy(edgeObj,(false == bMustExistNow) );
					if( bOpRel ) {
						edges.add( edgeObj );

						if( bTestOnly ) { // all we care about is that at least one exists
							break;
						}
					}
				}
			}
		}
		
		return edges;
	}
	
	/**
	 * Whether edge has live policies or possibly live policies
	 * @param edge						DefaultTopoEdge in question
	 * @param bPossibilitySuffices		boolean flag specifying whether it's OK for edge to possibly
	 * 									have policies
	 * @return true if the edge meets the criteria, false otherwise
	 */
	private boolean hasOperativePolicy( DefaultTopoEdge edge, boolean bPossibilitySuffices) {
		// if it's an operative relationship (possibly, if requested), it meets criteria
		if( (null != edge) &&
			(1 == edge.getAssocType()) &&								// operative association type
			(bPossibilitySuffices || edge.getEdgeData().hasPolicy()) )	// live policy only required in certain cases
		{
			// A null edge never qualifies. With bPossibilitySuffices the association type alone
			// decides; otherwise the edge data must also report a policy.
			return true;
		}
		return false;
	}

}
