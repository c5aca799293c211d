/*
 * Menu actions that assign a significance value to dependency edges in the topology graph.
 * addActions registers a help entry (-100), a dialog entry (-1), an entry for 0 and one entry for
 * each value 1 through 10. canTry and doAction gather the affected EdgeData list from the chart's
 * ActionContext in the same way. canTry uses that list to decide whether the entry is enabled and
 * whether its radio mark is set. doAction widens the list with buildEdgeSetClosure and hands it to
 * setSig, which either writes the value directly and notifies the data model, or opens
 * SignificanceEditDialog.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.service.SignificanceEditDialog;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class SignificanceActions
    extends TopoAction
    implements TopoActionNames,
               ActionGroup
{
    private static final long serialVersionUID = 1L;
    /**
     * The value this instance applies. For the -100 entry it is never written, and the -1 entry
     * always goes through the dialog.
     */
    int m_iSigVal;

    public static void addActions( GraphActionAdapter adapter )
    {
        TopoChart chart = adapter.getChart();
        // Help entry: its tag differs from its command, and canTry enables it in every context.
        adapter.addAction( new SignificanceActions( chart,
            "action.howto", "action.signif.value.-100", TopoResources.ICON_HOW_TO, -100 ) );
        adapter.addAction( new SignificanceActions( chart,
            "action.signif.value.-1", "action.signif.value.-1", TopoAction.s_noIcon, -1 ) );
        adapter.addAction( new SignificanceActions( chart,
            "action.signif.value.0", "action.signif.value.0", TopoAction.s_noIcon, 0 ) );
        // Runs for values 1 through 10 inclusive; for 3 the tag is action.signif.value.{3} and the
        // command is action.signif.value.3.
        for( int iSigVal = 1; iSigVal < 11; iSigVal++ )
        {
            String strTag = "action.signif.value." + "{" + iSigVal + "}";
            SignificanceActions action = 
                new SignificanceActions( chart, strTag, "action.signif.value." + iSigVal, null, iSigVal );
            adapter.addAction( action );
        }
    }
    
    protected SignificanceActions( TopoChart chart,
        String strTag, String strAction, Icon icon, int iSigVal )
    {
        super( chart, strTag, strAction, icon );
        m_iSigVal = iSigVal;        
    }
    
    // ============================= CansTry =================================
    @Override
    public boolean canTry()
    {
        boolean bCanTry = false;
        // The command checks use ==, which compares String identity, so they match only when
        // getCommand returns the same instance as the literal.
        if( "action.signif.value.-100" == getCommand() )
        {
            return true;
        }
        ActionContext context = m_chart.getActionContext();
        // First gate, from the selection state alone; if it fails, the method returns before any
        // edges are gathered.
        if( context.isClickContext() )
        {
            if( context.isNodeMenu() )
            {
                bCanTry = context.isNoSelOrClickedNodeSelected();
            }
            else if( context.isEdgeMenu() )
            {
                bCanTry = context.isNoSelOrClickedEdgeSelected();
            }
        }
        else
        {   // a traditional menu
            if( context.isNodeMenu() )
            {
                // In a traditional node menu, the 0 entry needs a single selected node and the
                // other entries need at least one; in an edge menu both branches apply the same
                // test.
                if( "action.signif.value.0" == getCommand() )
                {
                    bCanTry = context.isSingleNodeSelection();
                }
                else
                {
                    bCanTry = context.hasNodesSelected();
                }
            }
            else if( context.isEdgeMenu() )
            {
                if( "action.signif.value.0" == getCommand() )
                {
                    bCanTry = context.hasEdgesSelected();
                }
                else
                {
                    bCanTry = context.hasEdgesSelected();
                }
            }
        }
        if( false == bCanTry )
        {
            return false;
        }
        
        // The radio group may be null; the check mark is then never touched.
        RadioGroup rg = getActionControl().getRadioGroup();
        
        // Gathers edges the same way doAction does, so enablement reflects what doAction would
        // change.
        ArrayList<EdgeData> dependentCiList = new ArrayList<EdgeData>();
        boolean bInvokeDialog = false;
        try
        {
            if( context.isClickContext() )
            {
                // if the based-on graph item is NOT selected
                if( context.isNodeMenu() )
                {
                    // Single target: nothing selected, or the clicked node is the only selection,
                    // so only the clicked node's dependent edges count.
                    if( false == context.hasNodesSelected() ||
                        ( context.isClickedNodeSelected() && context.isSingleNodeSelection() ) )
                    {
                        List<EdgeData> depList = context.getGraph().getDependentList( context.getOverNodeID(), true );
                        dependentCiList.addAll( depList );
                    }
                    else
                    {
                        // Several nodes: the dialog is required when more than one edge is found
                        // and the sources differ, for example edges with sources 5 and 7.
                        boolean bSameDep = addDependentCiEdges( context, dependentCiList );
                        bInvokeDialog |= dependentCiList.size() > 1 && false == bSameDep;
                    }
                }
                else if( context.isEdgeMenu() )
                {
                    if( context.hasEdgesSelected() )
                    {
                        addSelectedEdges( context, dependentCiList );
                    }
                    else
                    {
                        // Clicked edge with no edge selection: only the edge under the pointer is
                        // used.
                        dependentCiList.add( getGraph().getEdgeByID( context.getOverEdgeID(), false ).getEdgeData() );
                    }
                }
            }
            else
            {   // traditional nenu - use proper selection
                if( context.isNodeMenu() )
                {
                    addDependentCiEdges( context, dependentCiList );
                    // A traditional node menu always needs the dialog, so below only the -1 entry
                    // can be enabled there.
                    bInvokeDialog |= true;
                }
                else if( context.isEdgeMenu() )
                {
                    addSelectedEdges( context, dependentCiList );
                }
            }
        }
        catch( Exception ex )
        {
            // A failure while gathering is only logged; the list keeps whatever was added before
            // the exception.
            ErrorLog.log( "Failed to identify objects for action: " + "action.signif.value." + m_iSigVal );
        }

        boolean bSelected = false;
        // An empty list disables every entry, including -1.
        if( dependentCiList.size() < 1 )
        {
            bCanTry = false;
        }
        else if( "action.signif.value.-1" == getCommand() )
        {
            // The -1 entry needs the dialog flag or more than one edge; a single clicked edge
            // leaves it disabled and the fixed values enabled.
            bCanTry = bInvokeDialog || dependentCiList.size() > 1;
        }
        else
        {
            // Fixed values are disabled whenever a dialog would be required.
            bCanTry = ! bInvokeDialog;
            // The radio mark is set only for a single edge whose current significance equals this
            // value; an edge at 4 marks the 4 entry.
            if( 1 == dependentCiList.size() && null != rg )
            {
                EdgeData edgeData = dependentCiList.get( 0 );
                if( null != edgeData )
                {
                    bSelected = m_iSigVal == edgeData.getAssociation().getSignificance();
                }
            }
        }
        if( bCanTry && null != rg )
        {
            // Runs only when enabled, so bSelected false also clears a stale mark, as for -1 or a
            // multi-edge list.
            getActionControl().setSelected( getChart().getWorkState(), bSelected );
        }
        return bCanTry; 
    }

    // ================================= dotry ==============================
    @Override
    public TopoAction.AdjustHint doAction( ActionEvent event )
    {
        // The help entry shows an information box and asks for no graph adjustment.
        if( "action.signif.value.-100" == getCommand() )
        {
            WindowUtils.showConfirmDialog( m_chart, TopoResources.getStr( "action.signif.howto" ),
                    TopoResources.getStr( "rel.edit.title" ), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE );
            return TopoAction.AdjustHint.HINT_NOOP;
        }
        ArrayList<EdgeData> dependentCiList = new ArrayList<EdgeData>();
        ActionContext context = m_chart.getActionContext();
        TopoDataModel dataModel = context.getGraph().getDataModel();

        // The -1 entry always uses the dialog; the branches below can also switch a fixed value to
        // the dialog, as canTry does.
        boolean bInvokeDialog = "action.signif.value.-1" == getCommand();
        try
        {
            if( context.isClickContext() )
            {
                // if the based-on graph item is NOT selected
                if( context.isNodeMenu() )
                {
                    if( false == context.hasNodesSelected() ||
                        ( context.isClickedNodeSelected() && context.isSingleNodeSelection() ) )
                    {
                        List<EdgeData> depList = context.getGraph().getDependentList( context.getOverNodeID(), true );
                        dependentCiList.addAll( depList );
                    }
                    else
                    {
                        boolean bSameDep = addDependentCiEdges( context, dependentCiList );
                        bInvokeDialog |= dependentCiList.size() > 1 && false == bSameDep;
                    }
                }
                else if( context.isEdgeMenu() )
                {
                    if( context.hasEdgesSelected() )
                    {
                        addSelectedEdges( context, dependentCiList );
                    }
                    else
                    {
                        dependentCiList.add( getGraph().getEdgeByID( context.getOverEdgeID(), false ).getEdgeData() );
                    }
                }
            }
            else
            {   // traditional nenu - use proper selection
                if( context.isNodeMenu() )
                {
                    addDependentCiEdges( context, dependentCiList );
                    bInvokeDialog |= true;
                }
                else if( context.isEdgeMenu() )
                {
                    addSelectedEdges( context, dependentCiList );
                }
            }
        }
        catch( Exception ex )
        {
            ErrorLog.log( "Failed to identify objects for action: " + "action.signif.value." + m_iSigVal );
        }
        
        // The closure replaces the gathered list; its boolean result is not used here.
        buildEdgeSetClosure( context, dependentCiList );
        setSig( dataModel, dependentCiList, bInvokeDialog );
        return TopoAction.AdjustHint.HINT_NONE;
    }

    // ================================ setSig ==============================
    private void setSig( TopoDataModel dataModel,
        ArrayList<EdgeData> dependentCiList, boolean bUseDialog )
    {
        // An empty list shows a no-relationship message instead of editing.
        if( dependentCiList.size() > 0 )
        {
            if( bUseDialog )
            {
                // The dialog gets the starting value, the edges and the data model, and nothing is
                // written here.
                SignificanceEditDialog sed =
                    new SignificanceEditDialog( m_chart, new ClientApplicationContext("sam"), m_iSigVal, dependentCiList, dataModel );
                sed.setVisible( true );
            }
            else
            {
                // Each association is updated and flagged modified before the model is notified
                // once with the whole list.
                for( EdgeData edgeData:dependentCiList )
                {
                    edgeData.getAssociation().setSignificance( m_iSigVal );
                    edgeData.setModifiedData( true );
                }
                dataModel.significanceChanged( dependentCiList );
                // The confirmation is governed by the conf_sig_set preference, and its message
                // includes the edge count.
                AutoOptionPane.showConfirmDialog( TopoPref.Item.conf_sig_set, TopoChart.Role.EDITOR_SERVICE,
                    m_chart, TopoResources.getStr( "signif.sig_set_done",
                        new Object[]{ new Integer( dependentCiList.size() ) } ),
                    TopoResources.getStr( "signif.sig_set_title" ),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE );
            }
        }
        else
        {
            WindowUtils.showConfirmDialog( m_chart, TopoResources.getStr( "signif.no_rel" ),
                    TopoResources.getStr( "signif.no_rel_title" ), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE );
        }
    }

    // ========================== buildEdgeSetClosure ========================
    // build a list of edges that are in the closure of the selected edges,
    // i.e., all edges originating from the nodes that will cause the selected
    // edge(s) to be graphed, regardless if the closure edge is also selected.
    private boolean buildEdgeSetClosure( ActionContext context,
        ArrayList<EdgeData> dependentCiList )
    {
        // Sets collapse duplicates, so each right-hand handle is looked up once even when several
        // edges share it.
        HashSet<Long> ants = new HashSet<Long>();
        HashSet<Long> deps = new HashSet<Long>();
        // invert any edges ot the antecedent form so we can get all possible relevant edges
        for( EdgeData edgeData:dependentCiList )
        {
            ants.add( edgeData.getAssociation().getRightMH().getModelHandle() );
        }
        // The caller's list is reused: it is cleared and then refilled with the dependents of each
        // distinct right-hand handle.
        dependentCiList.clear();
        DefaultTopoGraph graph = context.getGraph();
        for( Long antID:ants )
        {
            List<EdgeData> depList = graph.getDependentList( antID, true );
            for( EdgeData edgeData:depList )
            {
                Association assoc = edgeData.getAssociation();
                // Distinct left-hand handles are collected; the result is true when there are more
                // than one.
                deps.add( new Long( assoc.getLeftMH().getModelHandle() ) );
            }
            dependentCiList.addAll( depList );
        }
        return deps.size() > 1;
    }
    
    // ========================== addDependentCiEdges ====================
    // add all edges that should be modified as the result of the change of
    // significance of the selected nodes. Return true if all the selected
    // nodes are dependent on a common source.
    private boolean addDependentCiEdges( ActionContext context,
        ArrayList<EdgeData> dependentCiList )
    {
        boolean bSameDependent = true;  // stays true while all edges share one source
        List<DefaultTopoNode> nodeList = context.getGraph().selectedNodes();
        
        // Zero means no source has been seen yet, so an edge whose source ID is 0 does not fix the
        // comparison value.
        long prevCIID = 0L;
        for( DefaultTopoNode node:nodeList )
        {
            List<EdgeData> depList = context.getGraph().getDependentList( node.getCiID(), true );
            dependentCiList.addAll( depList );
            for( EdgeData edgeData:depList )
            {
                long depCIID = edgeData.getSourceID();
                // Sources 3, 3, 3 give true; 3 then 5 gives false, and it stays false. An empty
                // selection returns true.
                if( 0l == prevCIID )
                {
                    prevCIID = depCIID;
                }
                else if( bSameDependent )
                {
                    bSameDependent = prevCIID == depCIID;
                }
            }
        }
        return bSameDependent;
    }
    
    // ========================== add SelectedEdges ========================
    private void addSelectedEdges( ActionContext context,
        ArrayList<EdgeData> dependentCiList )
    {
        // Appends the data of each selected edge in list order, without removing duplicates.
        List<DefaultTopoEdge> edgeList = context.getGraph().selectedEdges();
        for( DefaultTopoEdge edge:edgeList )
        {
            dependentCiList.add( edge.getEdgeData() );
        }
    }
}
