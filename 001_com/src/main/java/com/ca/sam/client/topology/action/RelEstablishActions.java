/*
 * Creates relationship edges in the topology chart from menu actions. There is a how-to action,
 * two fixed actions, and one action for each USM relationship type whose ID exceeds 99; each
 * instance holds the association and relationship types its edges get. doAction picks a parent
 * node and a list of antecedent nodes: either the clicked node and the selection, or an edge's
 * source and target. For each antecedent it skips edges that already exist and, after one question
 * to the user, may replace edges of the same types. The delete and add commands go through the
 * canvas command manager, and the number of edges created is reported at the end.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdgeCreator;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.tsgraph.ExAddEdgeCommand;
import com.ca.sam.client.topology.tsgraph.ExCreateEdgeTool;
import com.ca.sam.client.topology.tsgraph.ExDeleteEdgeCommand;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.tomsawyer.graph.TSNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Implementation for 'establish relationship' actions.
 */
public class RelEstablishActions extends TopoAction implements ActionGroup, TopoActionNames
{
   private static final long   serialVersionUID = 1L;
   
   /**
    * Association type given to the edge tool and to the test association. The fixed actions hold
    * -100, -1 or -2 here.
    */
   int   m_iAssocType;
   /**
    * USM relationship type for the created edges; -1 for actions built with the five-argument
    * constructor.
    */
   int   m_iRelatType;


   /**
    * Add real edge/rel creation actions to the action menu.
    * @param adapter
    */
   public static void addActions(GraphActionAdapter adapter)
   {
      TopoChart chart = adapter.getChart();
      // The fixed actions use the five-argument constructor, so they pass true for bPrefixTags.
      // Apart from the how-to, their tag equals their command string.
      adapter.addAction(new RelEstablishActions(chart, "action.howto", "action.rel.est.-100", TopoResources.ICON_HOW_TO, -100));
      adapter.addAction(new RelEstablishActions(chart, "action.rel.est.-1", "action.rel.est.-1", TopoAction.s_noIcon, -1));
      adapter.addAction(new RelEstablishActions(chart, "action.rel.est.-2", "action.rel.est.-2", TopoAction.s_noIcon, -2));
      
      TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
      List<String> typeIDs = typeRepo.getUsmRelationshipTypeNames();
      
      for (String typeID : typeIDs)
      {
         int iRelatType = typeRepo.getRelationshipTypeID(typeID);
         // Relationship type IDs up to 99 get no action.
         if (iRelatType <= 99)
            continue;
         
         // The icon comes from the policy-mapped association type, the tag is the type's SSA i18n
         // key, and the command is built from the type name. A null usmRelType throws
         // NullPointerException on the next line.
         int iAssocType=typeRepo.getUsmPolicyMapping(iRelatType);
         USMRelationshipType usmRelType=typeRepo.getRelationshipType(iRelatType);
         RelEstablishActions action = new RelEstablishActions(chart, 
                                                usmRelType.getI18nKeySSA(), 
                                                "action.rel.est." + typeID, 
                                                TopoResources.getAssociationTypeIcon(iAssocType),
                                                iAssocType,
                                                iRelatType, 
                                                false);
         adapter.addAction(action);
      }
   }
   
   /**
    * Shortcut for the fixed actions: no relationship type (-1) and bPrefixTags true.
    */
   protected RelEstablishActions(TopoChart chart, String strTag, String strAction, Icon icon, int iAssocType)
   {
      this(chart, strTag, strAction, icon, iAssocType, -1, true);
   }
   

   protected RelEstablishActions(TopoChart chart, String strTag, String strAction, Icon icon, int iAssocType, int iRelatType, boolean bPrefixTags)
   {
      super(chart, strTag, strAction, icon, bPrefixTags);
      m_iAssocType = iAssocType;
      m_iRelatType = iRelatType;
   }

   
   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionControl#canTry()
    */
   public boolean canTry()
   {
      // The how-to is always enabled. On a click-opened node menu, the -1 action is always
      // enabled, and every other action only when nodes are selected and the clicked node is not
      // among them. On a click-opened edge menu, every action is enabled. Outside click context,
      // only the edge menu enables anything, and only for commands starting with action.rel.est.
      // while an edge is present. The canvas menu enables nothing but the how-to.
      boolean bCanTry = false;
      ActionContext context = m_chart.getActionContext();

      if ("action.rel.est.-100" == getCommand())
         bCanTry = true;
      else if (context.isClickContext())
      {
         if (context.isNodeMenu())
         {
            if ("action.rel.est.-1" == getCommand())
               bCanTry = true;
            else if (context.hasNodesSelected() && false == context.isClickedNodeSelected())
               bCanTry = true;
         }
         else if (context.isEdgeMenu())
         {
            if ("action.rel.est.-2" == getCommand())
               bCanTry = true;
            else
               bCanTry = true;
         }
      }
      else if (context.isEdgeMenu())
      {
         String cmd = getCommand();
         if (cmd.equals("action.rel.est.-2") || cmd.startsWith("action.rel.est."))
            bCanTry = (null != context.getOverEdge());
      }
      
      return bCanTry;
   }

   
   /**
    * Implemented by subclasses to actually do the work of the Menu or Button Action.
    * Returns a hint of how to adjust the other UI when the action completes.
    * 
    * @see com.ca.sam.client.topology.action.TopoAction#doAction()
    */
   public AdjustHint doAction(ActionEvent event)
   {
      // The how-to shows the no-data message text and changes nothing.
      if ("action.rel.est.-100" == getCommand())
      {
         WindowUtils.showConfirmDialog(m_chart, TopoResources.getStr("rel.edit_problem.no_data"), 
                                       TopoResources.getStr("rel.edit.title"),
                                       JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
         return AdjustHint.HINT_NOOP;
      }
      
      ActionContext context = m_chart.getActionContext();
      // By default the right-clicked node is the parent and the current selection holds the
      // antecedents.
      long targetCiID = context.getOverNodeID();
      List<DefaultTopoNode> selNodes = context.getGraph().selectedNodes();

      // Determine the nodes of interest.
      if (context.isNodeMenu())
      {
         // When right-clicking on a node, disallow rules for nonexistent or 'included' right-clicked nodes.
         if ((targetCiID < 1) || (false == context.hasNodesSelected()))
         {
            WindowUtils.showConfirmDialog(m_chart, TopoResources.getStr("rel.edit_problem.no_data"), 
                                          TopoResources.getStr("rel.edit.title"),
                                          JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            return AdjustHint.HINT_NOOP;
         }
         
         if (context.isClickedNodeSelected())
         {
            WindowUtils.showConfirmDialog(m_chart, TopoResources.getStr("rel.edit_problem.included"), 
                                          TopoResources.getStr("rel.edit.title"),
                                          JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            return AdjustHint.HINT_NOOP;
         }
         
      }
      else  // edge context
      {
         // Every menu other than the node menu is handled as an edge menu and needs getOverEdge()
         // to be non-null. The edge's source becomes the parent; if the source is not a
         // DefaultTopoNode, the over-node ID is kept. The edge's target becomes the only
         // antecedent, and a target of another type leaves the list empty, so nothing is created.
         DefaultTopoEdge edge = context.getOverEdge();
         TSNode node = edge.getSourceNode();
         if (node instanceof DefaultTopoNode)
            targetCiID = ((DefaultTopoNode)node).getCiID();
         node = edge.getTargetNode();
         selNodes = new ArrayList<DefaultTopoNode>();
         if (node instanceof DefaultTopoNode)
            selNodes.add((DefaultTopoNode)node);
      }
      
      // Do the work.  create the edges
      DefaultTopoGraph graph = m_chart.getGraph();
      TopoDataModel dataModel = graph.getDataModel();
      // One test association is reused for every antecedent. Only its right handle changes, and it
      // serves to compute the ID the new edge would get.
      Association testAssoc = new Association(m_iAssocType,  new CsModelHandle(targetCiID), null);
      testAssoc.setServiceCIID(dataModel.getRootNodeID());
      testAssoc.setUsmRelatID(m_iRelatType);
      DefaultTopoNode parentNode = graph.getNodeByID(targetCiID, false);
      
      // The tool and creator are set up once with the two types; only the replaced type changes
      // for each antecedent.
      ExCreateEdgeTool edgeTool = new ExCreateEdgeTool(graph, m_iAssocType);
      DefaultTopoEdgeCreator edgeCreator =
            (DefaultTopoEdgeCreator) edgeTool.getEdgeCreator();
      edgeCreator.setRelationshipType(m_iRelatType);
      int nCreated = 0;
      boolean bAskedAndAnswered = false;
      boolean bReplace = false;
      boolean bSkipped = false;

      // Loop over nodes of interest, creating edges
      for (DefaultTopoNode antecedentNode : selNodes)
      {
         // can't have yet another edge with for-sure the same topology (different edgeData is okay)
         testAssoc.setRightMH(antecedentNode.getNodeData().getNodeModelHandle());
         String edgeID = EdgeData.makeEdgeID(testAssoc);
         EdgeData edgeData = dataModel.getEdgeDataByID(edgeID);
         // An existing edge with the same ID that is not flagged deleted blocks creation; a
         // deleted one does not.
         if ((null != edgeData) && (false == edgeData.isDeletedData()))
            continue;
         
         int iReplRelType = -1;
         
         // can't have exactly duplicate edge with dependency type, either, even w/different ID - it just looks the same
         List<DefaultTopoEdge> pairEdges = context.getGraph().getRelsForNodePair(parentNode, antecedentNode, 
               m_iAssocType, m_iRelatType);
         if (pairEdges.size() > 0)
         {
            // Ask user once if he wants to replace such edges.
            if (false == bAskedAndAnswered)
            {
               int iChoice = AutoOptionPane.showConfirmDialog(
                     TopoPref.Item.conf_edge_replace,
                     TopoChart.Role.EDITOR_SERVICE,
                     m_chart.getCanvas(),
                     TopoResources.getStr("rel.edit_problem.replace"),
                     TopoResources.getStr("rel.edit.title"), 
                     JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
               bAskedAndAnswered = true;
               bReplace = (JOptionPane.YES_OPTION == iChoice);
            }
            
            if (false == bReplace)
            {
               bSkipped = true;
               continue;
            }
               
            // Delete existing edge(s), for which we're doing a replace and remember the replaced type.
            for (DefaultTopoEdge existingEdge : pairEdges)
            {
               iReplRelType = existingEdge.getEdgeData().getRelationshipType();
               ExDeleteEdgeCommand delCmd = new ExDeleteEdgeCommand(existingEdge);
               m_chart.getCanvas().getCommandManager().transmit(delCmd);
            }
         }
         
         // Add the new edge
         edgeCreator.setReplacedType(iReplRelType);
         ExAddEdgeCommand addCmd = (ExAddEdgeCommand) edgeTool.newAddEdgeCommand(
               edgeCreator, parentNode, antecedentNode,  null, edgeTool.getEdgeUI());
         m_chart.getCanvas().getCommandManager().transmit(addCmd);
         nCreated++;
      }
      
      // give the user feedback about what we did or attempted to do.
      String strMsg = "";
      // When none were created, the message says either that replacements were declined or that
      // every edge already existed; the second case also covers an empty antecedent list.
      // Otherwise the message gives the count and the localized name of m_iRelatType.
      if (nCreated < 1)
         strMsg = TopoResources.getStr(bSkipped ? "rel.edit_problem.nonewcrt" : "rel.edit_problem.allexist");
      else
      {
         TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
         USMRelationshipType usmRel = typeRepo.getRelationshipType(m_iRelatType);
         String strRelTypeName = ResourceManager.getString(usmRel.getI18nKeySSA());
         strMsg = TopoResources.getStr("rel.edit.n_rels_created", new Object[]{new Integer(nCreated), strRelTypeName});
      }

      AutoOptionPane.showConfirmDialog(
            TopoPref.Item.conf_rel_establ,
            TopoChart.Role.EDITOR_SERVICE,
            m_chart, 
            strMsg,
            TopoResources.getStr("rel.edit.title"), 
            JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
      
      // HINT_NONE whenever the loop ran; the early exits above return HINT_NOOP.
      return AdjustHint.HINT_NONE;
   }
}
