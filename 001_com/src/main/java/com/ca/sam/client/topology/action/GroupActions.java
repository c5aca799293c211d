/*
 * Supplies the topology chart's group-editing actions: showing how-to help, creating a group node,
 * deleting a group, and attaching the current selection to an existing group by adding or moving
 * it. Each instance handles one command string; canTry gates it from the chart's ActionContext,
 * and doAction dispatches to a private helper. A group is a node with class ID 20, linked to each
 * member by an edge from the group to the member, using relationship and association types looked
 * up in the default TypeRepository. Every graph change is sent to the canvas's TSCommandManager as
 * an add/delete edge or node command, with coalescing switched on around each batch. Creation
 * first adds the node through the chart, then later on the Swing event thread finds it by ID and
 * links the selection to it.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.service.CITreeNode;
import com.ca.sam.client.topology.chart.ChartDropContext;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdgeCreator;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.tsgraph.ExAddEdgeCommand;
import com.ca.sam.client.topology.tsgraph.ExDeleteEdgeCommand;
import com.ca.sam.client.topology.tsgraph.ExDeleteNodeCommand;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.CIData;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.interactive.command.TSCommandManager;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Actions that allow creation and removal of groups.
 */
public class GroupActions extends TopoAction implements ActionGroup, TopoActionNames {
    //******************************************************************************************************************
    // Attributes

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    //******************************************************************************************************************
    // Creation

    /**
     * Protected constructor.
     *
     * @param chart     The chart-view.
     * @param strTag    If non-null. The tag used to look up both icon and menu string.
     * @param strAction If non-null. used to look up menu string.
     * @param icon      The icon of the action.
     */
    protected GroupActions(TopoChart chart, String strTag, String strAction, Icon icon) {
        // Only addActions builds instances, one per command, all sharing the same chart.
        super(chart, strTag, strAction, icon);
    }

    /**
     * Adds all actions in this group to the specified adapter.
     *
     * @param adapter Expecting a {@link GraphActionAdapter}.
     */
    public static void addActions(GraphActionAdapter adapter) {
        // Registers five actions. For the how-to entry, the tag "action.howto" is used for the
        // icon lookup and "action.group.howto" for the menu string; add and move have no icon.
        TopoChart chart = adapter.getChart();
        adapter.addAction(new GroupActions(chart, "action.howto", "action.group.howto", TopoResources.ICON_HOW_TO));
        adapter.addAction(new GroupActions(chart, "action.group.cre", "action.group.cre",
                TopoResources.ICON_GROUP));
        adapter.addAction(new GroupActions(chart, "action.group.del", "action.group.del",
                TopoResources.ICON_UNGROUP));
        adapter.addAction(new GroupActions(chart, "action.group.add", "action.group.add", TopoAction.s_noIcon));
        adapter.addAction(new GroupActions(chart, "action.group.mov", "action.group.mov", TopoAction.s_noIcon));
    }

    //******************************************************************************************************************
    // Overrides

    @Override
    public boolean canTry() {
        // The how-to command is always available. In a click context, create is allowed on a node
        // menu or the graph menu. Delete needs a node menu over a class-20 node. Add and move
        // additionally need the clicked group to be unselected and the graph to have a selection,
        // so the group never receives itself. Outside a click context only delete can be enabled,
        // and that branch checks overNode for null before reading its class.
        boolean bCanTry = false;
        ActionContext context = m_chart.getActionContext();
        String cmd = getCommand();
        if ("action.group.howto".equals(cmd)) {
            bCanTry = true;
        } else {
            DefaultTopoNode overNode = context.getOverNode();
            if (context.isClickContext()) {
                DefaultTopoGraph graph = context.getGraph();
    
                if ("action.group.cre" == getCommand()) {
                    bCanTry = (context.isNodeMenu() || (MenuControl.MenuType.GRAPH == context.getMenuType()));
                } else if ("action.group.del" == getCommand()) {
                    bCanTry = (context.isNodeMenu() && (20 == overNode.getCiClassID()));
                } else if ("action.group.add" == getCommand()) {
                    bCanTry = (context.isNodeMenu() && (20 == overNode.getCiClassID()) && !context
                            .isClickedNodeSelected() && graph.hasSelectedNodes());
                } else if ("action.group.mov" == getCommand()) {
                    bCanTry = (context.isNodeMenu() && (20 == overNode.getCiClassID()) && !context
                            .isClickedNodeSelected() && graph.hasSelectedNodes());
                }
            } else {
                if ("action.group.del" == getCommand()) {
                    bCanTry = (context.isNodeMenu() && (null != overNode) && (20 == overNode.getCiClassID()));
                }
            }
        }
        
        return bCanTry;
    }

    /**
     * Routes the command to its helper and passes back that helper's hint. How-to only shows an
     * information dialog and leaves the hint as HINT_NOOP; add and move share doAdd and differ
     * only in the bMove flag.
     */
    @Override
    public AdjustHint doAction(ActionEvent event) {
        AdjustHint hint = AdjustHint.HINT_NOOP;
        ActionContext context = m_chart.getActionContext();
        if ("action.group.howto" == getCommand()) {
            WindowUtils.showConfirmDialog(m_chart, TopoResources.getStr("action.group.howto"), TopoResources
                    .getStr("action.group.edit.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
        } else if ("action.group.cre" == getCommand()) {
            hint = doCreate(event, context);
        } else if ("action.group.del" == getCommand()) {
            hint = doDelete(event, context);
        } else if ("action.group.add" == getCommand()) {
            hint = doAdd(event, context, false);
        } else if ("action.group.mov" == getCommand()) {
            hint = doAdd(event, context, true);
        }
        return hint;
    }

    /**
     * Links every selected node to the group under the cursor. Edges already joining the group and
     * a selected node are deleted first, so re-adding a member does not leave a second edge. In
     * move mode every incoming edge of each selected node is also removed, detaching it from all
     * former parents before the group edge is created. Edge deletion runs synchronously here, so a
     * failure surfaces as the IllegalStateException from deleteEdges.
     */
    private AdjustHint doAdd(ActionEvent event, ActionContext context, boolean bMove) {
        TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
        int assocType = -1;
        int relatType = -1;
        if (null != typeRepo) {
            // The relationship type is the default association for class 20, and its getSsaAssoc
            // value is the edge's association type. Both stay -1 when no repository is available,
            // which the next check turns into a logged early return.
            relatType = typeRepo
                    .getDefaultAssociationType(20);
            assocType = typeRepo.getRelationshipType(relatType).getSsaAssoc();
        }
        
        if ((-1 == assocType) || (-1 == relatType)) {
            ErrorLog
                    .log("Failed to look up the relationship/association in GroupActions.doAdd()");
            return AdjustHint.HINT_NOOP;
        }
        
        DefaultTopoGraph graph = context.getGraph();
        DefaultTopoNode groupNode = context.getOverNode(); 
        // Attaching is refused while the service node is part of the selection.
        if (graph.getServiceNode().isSelected()) {
            WindowUtils.showConfirmDialog(m_chart, TopoResources
                    .getStr("action.group.edit.cant_svc"), TopoResources
                    .getStr("action.group.edit.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            return AdjustHint.HINT_NOOP;
        }
        
        // collect the selected nodes
        List<DefaultTopoNode> nodeList = new ArrayList<DefaultTopoNode>();
        List<DefaultTopoEdge> edgeList = new ArrayList<DefaultTopoEdge>();
        for (Object node : graph.selectedNodes()) {
            if (node instanceof DefaultTopoNode) {
                DefaultTopoNode depNode = (DefaultTopoNode) node;
                nodeList.add(depNode);
                // Passing -1 for both type filters collects the group/node edges as this call
                // defines them; the list is only deleted, never inspected.
                List<DefaultTopoEdge> pairEdges = graph.getRelsForNodePair(groupNode, depNode, -1, -1); 
                edgeList.addAll(pairEdges);              
            }
        }

        // delete the links to existing parents
        deleteEdges(edgeList);
        
        // delete external deps
        if (bMove) {
            edgeList = new ArrayList<DefaultTopoEdge>();
            for (Object node : graph.selectedNodes()) {
                if (node instanceof DefaultTopoNode) {
                    DefaultTopoNode depNode = (DefaultTopoNode) node;
                    List<DefaultTopoEdge> inEdges = depNode.inEdges(); 
                    edgeList.addAll(inEdges);    
                }
            }
            deleteEdges(edgeList);   
        }

        // create the new edges.
        createEdges(graph, assocType, relatType, groupNode.getCiID(), nodeList);
        return AdjustHint.HINT_NONE;
    }

    /**
     * Creates a new group and, when started over a node, makes the selection its members. The over
     * node decides the case. With no node, a bare group is placed at the click point with no edges
     * removed. Over an unselected node, the group is offset from it, and the selection's edges to
     * that node are removed before linking to the new group. Over a selected node, that node is
     * part of what moves, so it is neither the drop parent nor a source of edges to remove.
     */
    private AdjustHint doCreate(ActionEvent event, ActionContext context) {           
        // 1. Prep data.
        TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
        int assocType = -1;
        int relatType = -1;
        if (null != typeRepo) {
            relatType = typeRepo
                    .getDefaultAssociationType(20);
            assocType = typeRepo.getRelationshipType(relatType).getSsaAssoc();
        }
        
        if ((-1 == assocType) || (-1 == relatType)) {
            ErrorLog
                    .log("Failed to look up the relationship/association in GroupActions.doCreate()");
            return AdjustHint.HINT_NOOP;
        }
        
        // 2. Create group
        DefaultTopoGraph graph = context.getGraph();
        DefaultTopoNode clickContextNode = context.getOverNode();
        boolean bMoveOver;
        boolean bInsert;
        if (null == clickContextNode) {
            // case 1: empty canvas create a group, no insert, no move
            bMoveOver = false;
            bInsert = false;
        } else {
            // case 2: move selecton over a empty node. create new group, auto add, auto delete past scope.
            // case 3: move selection over an existing group. add selection to group, auto delete past scope.
            bMoveOver = true;
            bInsert = true;
            // A class-5 node other than the model's root node cannot host a new group unless it is
            // itself selected; the user is told and nothing changes.
            if ((5 == clickContextNode.getCiClassID())
                && (context.getOverNodeID() != graph.getDataModel().getRootNodeID())
                && !clickContextNode.isSelected()) {
                WindowUtils.showConfirmDialog(m_chart, TopoResources
                        .getStr("action.group.edit.cant_sub"), TopoResources
                        .getStr("action.group.edit.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                return AdjustHint.HINT_NOOP;
            }
            // if we moved the group then we don't want to attach selested members to it
            // but we do want to detach them.
            if (clickContextNode.isSelected()) {
                if (graph.getServiceNode().isSelected()) {
                    WindowUtils.showConfirmDialog(m_chart, TopoResources
                            .getStr("action.group.edit.cant_svc"), TopoResources
                            .getStr("action.group.edit.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    return AdjustHint.HINT_NOOP;
                }
                // Clearing clickContextNode makes doCreateGroup build a drop context with no
                // parent, while bMoveOver stays true so the placement offset still applies.
                bInsert = false;
                clickContextNode = null;
            }
        }
        
        long lNewGroupID = doCreateGroup(clickContextNode, bMoveOver, context);
         
        // 0 is the failure value from doCreateGroup, which has already shown its own message.
        if ((0L == lNewGroupID)) {
            return AdjustHint.HINT_NOOP;
        }

        // 3. Gather up the dependent selecton for insertion.
        List<DefaultTopoNode> nodeList = new ArrayList<DefaultTopoNode>();
        List<DefaultTopoEdge> edgeList = new ArrayList<DefaultTopoEdge>();
        // Every selected node becomes a member; with an empty selection the group is created with
        // no member edges.
        for (Object node : graph.selectedNodes()) {
            if (node instanceof DefaultTopoNode) {
                DefaultTopoNode depNode = (DefaultTopoNode) node;
                nodeList.add(depNode);

                if (bInsert) {
                    // Filled only when bInsert is true, so the edge list stays empty in the
                    // bare-canvas and moved-group cases and the deferred delete does nothing.
                    List<DefaultTopoEdge> pairEdges = graph.getRelsForNodePair(clickContextNode, depNode, -1, -1); 
                    edgeList.addAll(pairEdges);
                }
                
            }
        }

        // 4. Defer onto EDT thread.
        final DefaultTopoGraph finalGraph = context.getGraph();
        final long finalNewGroupID = lNewGroupID;
        final List<DefaultTopoNode> finalNodeList = nodeList;
        final List<DefaultTopoEdge> finalEdgeList = edgeList;
        final int finalAssocType = assocType;
        final int finalRelatType = relatType;
        // The edge work runs later on the event thread, after the current action returns. The
        // locals are copied into finals so the anonymous Runnable can capture them. Because
        // addCINodes may not have placed the node by then, createEdges relies on findNewNode's
        // retries.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // delete the links to existing parents, if any
                deleteEdges(finalEdgeList);
        
                // create the new edges.
                createEdges(finalGraph, finalAssocType, finalRelatType, finalNewGroupID, finalNodeList);
            }
        });
        
        return AdjustHint.HINT_NONE;
    }

    /**
     * Adds one edge from the group to each node in nodeList, all with the same association and
     * relationship types and no bend points. If the group node cannot be found, the user gets the
     * "cant_cpl" message and no edge is attempted.
     */
    private void createEdges(DefaultTopoGraph graph, int assocType, int relatType, long newGroupID,
            List<DefaultTopoNode> nodeList) {
        // now add dependency links from the group to each node in the list
        TSCommandManager cmdMgr = graph.getCanvas().getCommandManager();
        ArrayList<Point> bends = new ArrayList<Point>();
        DefaultTopoNode groupNode = findNewNode(graph, newGroupID);
        if (null == groupNode) {
            WindowUtils.showConfirmDialog(m_chart, TopoResources
                    .getStr("action.group.edit.cant_cpl"), TopoResources
                    .getStr("action.group.edit.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
        } else {
            // create a new edge on the diagram to represent the new group dependency.
            DefaultTopoEdgeCreator edgeCreator = new DefaultTopoEdgeCreator(graph);
            edgeCreator.setEdgeType(assocType);
            edgeCreator.setRelationshipType(relatType);

            // Coalescing is switched off again after the loop whether or not a command threw,
            // because the catch only logs. Edges transmitted before a failure are kept.
            cmdMgr.setCoalesce(true);

            try {
                for (DefaultTopoNode antNode : nodeList) {
                    TSEEdgeUI edgeUI = DefaultTopoEdge.getDefaultEdgeUI(assocType, true);
                    ExAddEdgeCommand addEdgeCmd = new ExAddEdgeCommand(assocType, edgeCreator, groupNode, antNode, bends,
                            edgeUI);
                    cmdMgr.transmit(addEdgeCmd);
                }
            } catch (Exception ex) {
                ErrorLog.log("Failed to create group edges in GroupActions.createEdges(): " + ex);
            }

            cmdMgr.setCoalesce(false);
        }
    }

    /**
     * Transmits one delete command per edge, with coalescing on, using the chart's canvas rather
     * than a graph argument. An empty list transmits nothing. On failure, coalescing is reset
     * before the IllegalStateException is thrown, so the manager is not left in coalescing mode.
     */
    private void deleteEdges(List<DefaultTopoEdge> edgeList) {
        // delete the links to existing parents
        TSCommandManager cmdMgr = m_chart.getCanvas().getCommandManager();
        cmdMgr.setCoalesce(true);
        try {
            for (DefaultTopoEdge edge : edgeList) {
                ExDeleteEdgeCommand delCmd = new ExDeleteEdgeCommand(edge);
                cmdMgr.transmit(delCmd);
            }
        } catch (Exception ex) {
            cmdMgr.setCoalesce(false);
            throw new IllegalStateException("Failed to delete edges in GroupActions.deleteEdges()", ex);
        }
        cmdMgr.setCoalesce(false);
    }

    /**
     * Polls the graph by ID up to 10 times, pausing 500 ms after each miss, so it waits about 5
     * seconds at most before returning null. When called from the event-thread Runnable, those
     * pauses happen on that thread.
     */
    private static DefaultTopoNode findNewNode(DefaultTopoGraph graph, long newNodeID) {
        // The new node may not be in the graph yet, so retry a few times before giving up.
        DefaultTopoNode newNode = null;
        for (int i = 0; i < 10; i++) {
            newNode = graph.getNodeByID(newNodeID, false);
            if (null != newNode) {
                break;
            }

            // let the layout finish
            try {
                Thread.yield();
                DebugLog.log("sleep");
                Thread.sleep(500);
            } catch (Exception ex) {
                // An interrupted pause is ignored and the next attempt follows at once.
                ;
            }
        }
        if (null == newNode) {
            ErrorLog.log("Failed to locate newly created node.");
        }
        return newNode;
    }

    /**
     * Builds a fresh class-20 CI record and asks the chart to add it as a node. Its ID comes from
     * the next non-persisted handle, and its instance ID from a random UUID, so each call yields a
     * distinct record. The localized group label is used as both name and description, and the
     * connector list is empty. Returns that ID on success and 0 on failure.
     */
    private long doCreateGroup(DefaultTopoNode groupParent, boolean bMoveOver, ActionContext context) {
        // 1. Push group, open for edit.
        CIData grpCID = new CIData();
        grpCID.ciID = NodeData.getNextNonpersistedHandle().getModelHandle();
        grpCID.classID = 20;
        grpCID.instanceID = UUID.randomUUID().toString();
        grpCID.deviceID = TopoDataModel.SAM_MODEL_DEVICE;
        grpCID.name = TopoResources.getStr("new_group_label");
        grpCID.vendorName = "Example Corp";
        grpCID.ipAddress = "";
        grpCID.description = TopoResources.getStr("new_group_label");
        grpCID.connectorIDs = new int[0];
        CITreeNode grpCITN = new CITreeNode(grpCID);

        ArrayList<CITreeNode> citNodes = new ArrayList<CITreeNode>();
        citNodes.add(grpCITN);
        // The drop point is the mouse position of the triggering event. The last argument is true
        // exactly when there is no parent node.
        ChartDropContext dropContext = m_chart.buildDropContext(groupParent, context.getMouseEv()
                .getPoint(), null == groupParent);
        
        if (bMoveOver) {
            // explicitly move the group so as to clear the last group location away from overlapping the target.
            dropContext.ptDropLocation.x += 100;
            dropContext.ptDropLocation.y -= 100;
        }        
            
        // The message below is shown only on failure; the ID is returned only when the node was
        // accepted.
        boolean bAdded = m_chart.addCINodes(citNodes, dropContext, true);
        if (false == bAdded) {
            WindowUtils.showConfirmDialog(m_chart, TopoResources.getStr("action.group.edit.cre_fail"), TopoResources
                    .getStr("action.group.edit.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
        }
        
        return (bAdded ? grpCID.ciID : 0L);
    }

    /**
     * Removes a group node and all of its edges. Optionally, the group's members are re-attached
     * to the group's parent.
     */
    private AdjustHint doDelete(ActionEvent event, ActionContext context) {
        // 1. Validate.
        DefaultTopoNode groupNode = context.getOverNode();
        // The type is checked again here because doAction does not call canTry itself.
        if (20 != groupNode.getCiClassID()) {
            // not a group.
            return AdjustHint.HINT_NOOP;
        }

       // 2. Analyze, work-out if we are going to attempt to reattach dependencies.
       boolean bDoHookup = false;
       // Re-attaching is only offered when the group has both a parent edge and member edges.
       // Otherwise bDoHookup stays false and the group and its edges are simply deleted.
       if ((groupNode.outEdges().size() > 0) && (groupNode.inEdges().size() > 0)) {
           int iChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_group_del_assoc, TopoChart.Role.EDITOR_SERVICE,
                    m_chart, TopoResources.getStr("action.group.edit.del_assoc"), TopoResources
                            .getStr("action.group.edit.title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // A -1 answer ends the action with nothing changed; 0 turns re-attachment on, and any
            // other answer deletes without it.
            if (-1 == iChoice) {
                return AdjustHint.HINT_NOOP;
            }
            bDoHookup = (0 == iChoice);

            // Re-attachment needs exactly one parent. With two or more incoming edges the user is
            // told, and the group is left untouched.
            if (bDoHookup && (groupNode.inEdges().size() > 1)) {
                WindowUtils.showConfirmDialog(m_chart, TopoResources
                        .getStr("action.group.edit.many_deps"), TopoResources
                        .getStr("action.group.edit.title"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                return AdjustHint.HINT_NOOP;
            }
        }

        // 3. Tidy up. Gather up outgoing links, if we are going to hook up dependecies.
        List<DefaultTopoEdge> antEdges = new ArrayList<DefaultTopoEdge>();
        DefaultTopoNode groupDepNode = null;
        if (bDoHookup) {
            // grab the parent and the outgoing edges before deleting the group.

            @SuppressWarnings("unchecked")
            List<DefaultTopoEdge> inEdges = groupNode.inEdges();
                // The parent and the outgoing edges are captured before any deletion, so the
                // member targets and their relationship and association types are still at hand
                // once the group's edges are gone.
                groupDepNode = (DefaultTopoNode) inEdges.get(0).getSourceNode();

                @SuppressWarnings("unchecked")
                List<DefaultTopoEdge> outEdges = groupNode.outEdges();
                    for (DefaultTopoEdge antEdge : outEdges) {
                        antEdges.add(antEdge);
                    }
        }
        
        // 5. Empty/installation of the dependent list.
        TSCommandManager cmdMgr = m_chart.getCanvas().getCommandManager();
        // Edge deletes, the node delete and any new edges are transmitted in one coalesced batch.
        // Edges go first, then the node, then the replacement links.
        cmdMgr.setCoalesce(true);
        
        try {
            List<TSEEdge> delGroupEdges = new ArrayList<TSEEdge>();
            
            @SuppressWarnings("unchecked")
            List<TSEEdge> inEdges = groupNode.inEdges();
            // The edges are copied into a new list before deletion starts, so the loop does not
            // iterate the node's own edge collections while they are being removed.
            delGroupEdges.addAll(inEdges);
            
            @SuppressWarnings("unchecked")
            List<TSEEdge> outEdges = groupNode.outEdges();
            delGroupEdges.addAll(outEdges);
            
            for (TSEEdge edge : delGroupEdges) {
                ExDeleteEdgeCommand delCmd = new ExDeleteEdgeCommand(edge);
                cmdMgr.transmit(delCmd);
            }

            // 4. Delete the node
            ExDeleteNodeCommand delCmd = new ExDeleteNodeCommand(groupNode);
            cmdMgr.transmit(delCmd);

            // Create new edges.           
            if (bDoHookup) {
                DefaultTopoEdgeCreator edgeCreator = new DefaultTopoEdgeCreator(m_chart.getGraph());
                ArrayList<Point> bends = new ArrayList<Point>();
                // Each new edge copies the types of the member edge it replaces. For example,
                // parent P → group G → members A and B becomes P → A and P → B with the same
                // types.
                for (DefaultTopoEdge antEdge : antEdges) {
                    int iRelatType = antEdge.getRelatType();
                    int iAssocType = antEdge.getAssocType();
                    edgeCreator.setEdgeType(iAssocType);
                    edgeCreator.setRelationshipType(iRelatType);
    
                    ExAddEdgeCommand addEdgeCmd = new ExAddEdgeCommand(iAssocType, edgeCreator, groupDepNode,
                            (DefaultTopoNode) antEdge.getTargetNode(), bends, DefaultTopoEdge.getDefaultEdgeUI(iAssocType,
                                    true));
                    cmdMgr.transmit(addEdgeCmd);
                }
            }
        } catch (Exception ex) {
            // Commands already transmitted before the failure are not undone here; coalescing is
            // reset and the action reports HINT_NOOP.
            ErrorLog.log("Failed to remove group in GroupActions.doDelete(): " + ex);
            cmdMgr.setCoalesce(false);
            return AdjustHint.HINT_NOOP;
        }
                
        cmdMgr.setCoalesce(false);    
        return AdjustHint.HINT_NONE;
    }
}
