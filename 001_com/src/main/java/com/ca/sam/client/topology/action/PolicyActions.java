/*
 * Provides the three policy actions of the topology chart: a how-to message, editing the policies
 * of one node, and deleting the policy groups of several nodes. Each instance carries one command
 * string. canTry decides from the chart's ActionContext whether that command applies, and doAction
 * runs it. Editing needs a single target node that has at least one relationship of a type
 * returned by getCustomizableRelTypes, and opens a PolicyDialog for that node. Deleting uses the
 * node list built by getCanTryList, the same list canTryDelete checks, marks every policy group
 * deleted and writes each container back to the data model.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.ca.sam.client.service.CIPolicyContext;
import com.ca.sam.client.service.PolicyDialog;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.PolicyGroupContainer;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.policy.PolicyGroupData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * The implementations for all policy-related actions.
 */
public class PolicyActions extends TopoAction implements ActionGroup, TopoActionNames
{
   private static final long serialVersionUID = 2500L;

   /**
    * Add the policy-related actions to the Topo Chart.
    * @param adapter
    */
   public static void addActions(GraphActionAdapter adapter)
   {
      TopoChart chart = adapter.getChart();
      // The second constructor argument matches the strings that canTry and doAction compare with
      // getCommand(), so a new policy action needs a branch in both methods. The how-to action is
      // the only one whose tag differs from that string.
      adapter.addAction(new PolicyActions(chart, "action.howto", "action.policy.howto", 
                                          TopoResources.ICON_HOW_TO));
      adapter.addAction(new PolicyActions(chart, "action.policy.edit", "action.policy.edit", 
                                          TopoResources.ICON_POLICY_CREATE));
      adapter.addAction(new PolicyActions(chart, "action.policy.delete", "action.policy.delete", 
                                          TopoResources.ICON_CLEAR));
   }

   
   /**
    * Passes all four arguments to TopoAction unchanged. The constructor is protected, so instances
    * come from addActions or from subclasses.
    */
   protected PolicyActions(TopoChart chart, String strTag, String strAction, Icon icon)
   {
      super(chart, strTag, strAction, icon);
   }


   /* (non-Javadoc)
    * @see com.ca.sam.client.topology.action.ActionControl#canTry()
    */
   public boolean canTry()
   {
      // Any command other than the three policy strings leaves this false, so an unknown command
      // is never enabled.
      boolean bCanTry = false;
      String cmd = getCommand();
      
      if ("action.policy.howto".equals(cmd))
         bCanTry = true;
      else if ("action.policy.edit".equals(cmd))
         bCanTry = canTryEdit();
      else if ("action.policy.delete".equals(cmd))
         bCanTry = canTryDelete();

      return bCanTry;
   }
   
   
   /**
    * Returns true only when one target node can be found and that node has relationships of a
    * customizable type. On the policy menu the target is the node under the pointer. On a
    * click-opened node menu it is the clicked node, but only when that node is the whole selection
    * or nothing is selected. On a selection-opened node menu the target is used only when a single
    * node is selected. Every other case leaves the ID at -1.
    */
   private boolean canTryEdit()
   {
      boolean bCanTry = false;
      ActionContext context = m_chart.getActionContext();
      long targetCiID = -1L;
      if (context.isPolicyMenu())
         targetCiID = context.getOverNodeID();
      else if (context.isNodeMenu())
      {
         if (context.isClickContext())
         {
            // Right-clicked node is either the only thing selected, or there's nothing selected
            if ((context.isSingleNodeSelection() && context.isClickedNodeSelected())
               || (false == context.hasNodesSelected()))
               targetCiID = context.getOverNodeID();
         }
         else  // selection context
         {
            if (context.isSingleNodeSelection())
               targetCiID = context.getOverNodeID();
         }
      }
      
      // Zero and negative IDs, including the -1 default, count as no target.
      if (targetCiID > 0)
      {
         // Does the node have any customizable relationships?
         DefaultTopoGraph graph = m_chart.getGraph();
         Set<Integer> relTypeList = getCustomizableRelTypes();
         // doEdit repeats this query with the third argument false. Here any non-empty map enables
         // the action.
         Map<Integer, List<Long>> relTypeCIMap = graph.getRelationshipLists(targetCiID, relTypeList, true, true);
         bCanTry = (relTypeCIMap.size() > 0);
      }
         
      return bCanTry;
   }
   
   
   /**
    * Collects the IDs of relationship types whose SSA association is 4.
    */
   private static Set<Integer> getCustomizableRelTypes()
   {
      TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
      Set<Integer> relTypeSet = new HashSet<Integer>();

      for (Integer relTypeID : typeRepo.getUsmRelationshipTypeIDs())
      {
         USMRelationshipType usmRelType = typeRepo.getRelationshipType(relTypeID.intValue());
         if ((null == usmRelType) || (4 != usmRelType.getSsaAssoc()))
            continue;
               
         relTypeSet.add(usmRelType.getId());
      }
      
      return relTypeSet;
   }


   /**
    * Returns true as soon as one node from getCanTryList has a non-null policy view with at least
    * one group. An empty list gives false without touching the data model. The views are built the
    * same way doDelete builds them, so the enablement matches what a delete would find.
    */
   private boolean canTryDelete()
   {
      boolean bCanTry = false;
      ActionContext context = m_chart.getActionContext();
      List<DefaultTopoNode> nodes = getCanTryList(context);

      if (nodes.size() > 0)
      {
         TopoDataModel dataModel = context.getGraph().getDataModel();
         // Does any node have policy groups?
         for (DefaultTopoNode node : nodes)
         {
            long targetCiID = node.getCiID();
            PolicyGroupContainer pgView = dataModel.createPolicyViewForNode(targetCiID, true);
            if ((null != pgView) && (pgView.getPolicyGroupList().size() > 0))
            {
               bCanTry = true;
               break;
            }
         }
      }

      return bCanTry;
   }


   /**
    * This method is where we produce the hint for the controller so that it knows which 
    * direction the user's selection or current node has changed by the Action's success or failure.
    * 
    * @see com.ca.sam.client.topology.action.TopoAction#doAction()
    */
   public AdjustHint doAction(ActionEvent event)
   {
      // HINT_NOOP remains the result for the how-to command and for unknown commands. Edit and
      // delete return their own hint.
      AdjustHint hint = AdjustHint.HINT_NOOP;
      String cmd = getCommand();
      
      if ("action.policy.howto".equals(cmd))
      {
         // The title key is the same one the relationship actions use for their dialogs.
         WindowUtils.showConfirmDialog(m_chart, TopoResources.getStr("policy.howto"), 
                                       TopoResources.getStr("rel.edit.title"),
                                       JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
      }
      else if ("action.policy.edit".equals(cmd))
         hint = doEdit(event);
      else if ("action.policy.delete".equals(cmd))
         hint = doDelete(event);

      return hint;
   }
   
   
   /**
    * Takes the over-node ID straight from the context, without the selection checks of canTryEdit;
    * a nonpositive ID shows nothing. When the node has no relationship of a customizable type, an
    * information message appears instead of the dialog.
    */
   AdjustHint doEdit(ActionEvent event)
   {
      ActionContext context = m_chart.getActionContext();
      long targetCiID = context.getOverNodeID();
      if (targetCiID > 0)
      {
         DefaultTopoGraph graph = m_chart.getGraph();
         // Does the node have any customizable relationships?
         Set<Integer> relTypeList = getCustomizableRelTypes();
         Map<Integer, List<Long>> relTypeCIMap = graph.getRelationshipLists(targetCiID, relTypeList, false, true);
         if (relTypeCIMap.size() < 1)
            WindowUtils.showConfirmDialog(m_chart, TopoResources.getStr("policy.no_depend_rel"),
                                          TopoResources.getStr("policy.no_relation_title"), 
                                          JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
         else
         {
            TopoDataModel dataModel = graph.getDataModel();
            long serviceID = dataModel.getRootNodeID();
            // The node counts as a service when its MODEL_CLASS attribute equals 5. The cast needs
            // node data for this ID and an Integer value in that attribute. A null value throws
            // NullPointerException, and a value of another type throws ClassCastException.
            boolean bIsSrvc = 5 == ((Integer) 
                  dataModel.getNodeDataByID(targetCiID).getValueByAttrID(AttributeID.MODEL_CLASS)).intValue();
            PolicyGroupContainer pgView = dataModel.createPolicyViewForNode(targetCiID, true);
            // Bundles the root node ID as the service ID, together with the target, the service
            // flag and the relationship map computed above.
            CIPolicyContext policyCtx = new CIPolicyContext(serviceID, targetCiID, bIsSrvc, relTypeCIMap);
            PolicyDialog pd = new PolicyDialog(m_chart, 
                                               // clientContext
                                               new ClientApplicationContext("sam"),
                                               policyCtx,
                                               pgView,
                                               dataModel);
            pd.setVisible(true);
         }
      }

      // Returns HINT_NONE on every path, including when no dialog was shown.
      return AdjustHint.HINT_NONE;
   }
   
   
   /**
    * Works on the same list as canTryDelete, and nothing happens for an empty list. The user
    * confirms first: any answer other than 0 (JOptionPane.YES_OPTION) returns HINT_NOOP before any
    * data changes.
    */
   AdjustHint doDelete(ActionEvent event)
   {
      ActionContext context = m_chart.getActionContext();
      List<DefaultTopoNode> nodes = getCanTryList(context);

      if (nodes.size() > 0)
      {
         if (0 != AutoOptionPane.showConfirmDialog(
               TopoPref.Item.qry_policy_clear,
               TopoChart.Role.EDITOR_SERVICE,
               m_chart, 
               TopoResources.getStr("policy.delete_all"),
               TopoResources.getStr("policy.delete_title"), 
               JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
            return AdjustHint.HINT_NOOP;
         
         TopoDataModel dataModel = context.getGraph().getDataModel();
         // Counts nodes whose groups were marked, not the groups themselves. For example, three
         // nodes where two hold five groups between them end with nGroups at 2.
         int nGroups = 0;
         for (DefaultTopoNode node : nodes)
         {
            long targetCiID = node.getCiID();
            PolicyGroupContainer pgView = dataModel.createPolicyViewForNode(targetCiID, true);
            if ((null != pgView) && (pgView.getPolicyGroupList().size() > 0))
            {
               // Each group is flagged first, then the container, and only after that is the
               // container passed to updatePoliciesForNode, so the update sees every flag.
               for (PolicyGroupData pgData : pgView.getPolicyGroupList())
                  pgData.setDeletedData(true);
   
               pgView.setDeletedData(true);
               dataModel.updatePoliciesForNode(targetCiID, pgView);
               nGroups++;
            }
         }
         
         // A count of zero picks the none-deleted message; any other count fills the message
         // argument.
         String strMsg = TopoResources.getStr(nGroups > 0 ? "policy.n_deleted" : "policy.none_deleted", 
                                              new Object[]{Integer.valueOf(nGroups)});
         AutoOptionPane.showConfirmDialog(
               TopoPref.Item.conf_policy_del,
               TopoChart.Role.EDITOR_SERVICE,
               m_chart, 
               strMsg,
               TopoResources.getStr("policy.delete_title"), 
               JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
      }

      return AdjustHint.HINT_NONE;
   }
   

   /**
    * The policy menu and the selection-opened node menu take the whole selection. A click-opened
    * node menu takes the clicked node alone when nothing is selected, and the whole selection when
    * the clicked node is part of it. It takes nothing when the click lands outside an existing
    * selection. Other menus give an empty list. A new list is built on each call.
    */
   List<DefaultTopoNode> getCanTryList(ActionContext context)
   {
      List<DefaultTopoNode> nodes = new ArrayList<DefaultTopoNode>();

      // Policy menu: take the whole selection.
      if (context.isPolicyMenu())
      {
         List<DefaultTopoNode> selNodes = context.getGraph().selectedNodes();
         nodes.addAll(selNodes);
      }
      else if (context.isNodeMenu())
      {
         // Right-clicked node is part of the selection, or there's nothing selected
         if (context.isClickContext())
         {
            if (false == context.hasNodesSelected())
               nodes.add(context.getOverNode());
            else if (context.hasNodesSelected() && context.isClickedNodeSelected())
            {
               List<DefaultTopoNode> selNodes = context.getGraph().selectedNodes();
               nodes.addAll(selNodes);
            }
         }
         else  // selection context
         {
            List<DefaultTopoNode> selNodes = context.getGraph().selectedNodes();
            nodes.addAll(selNodes);
         }
      }
      
      return nodes;
   }
}
