package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttrValDefs;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Class GranularityActions allows the user to change the model granularity for the CI.
 *
 */
@SuppressWarnings({"EmptyCatchBlock", "UnusedDeclaration"})
public class GranularityActions extends TopoAction implements ActionGroup, TopoActionNames
{
    private final static long serialVersionUID = 26;

    
    /**
     * Constant to denote that granularity change is allowed.
     */
    private final static int CHANGE_ALLOWED_YES = 1;

    
    /**
     * Constant to denote that granularity change is NOT allowed.
     */
    private final static int CHANGE_ALLOWED_NO = 0;
    
    
    /**
     * Add all members of this action group to the chart's action adapter.
     *
     * @param adapter	graph action adapter
     */
    public static void addActions(GraphActionAdapter adapter)
    {
	TopoChart chart = adapter.getChart();
	
	adapter.addAction(new GranularityActions(chart, "action.granul.",
						 "action.granul.",
						 s_noIcon));

        adapter.addAction(new GranularityActions(chart, "action.granul.set.0",
                                                 "action.granul.set.0",
                                                 s_noIcon));

        adapter.addAction(new GranularityActions(chart, "action.granul.set.1",
                                                 "action.granul.set.1",
                                                 s_noIcon));

	adapter.addAction(new GranularityActions(chart, "action.howto",
						 "action.granul.set.howto",
						 TopoResources.ICON_HOW_TO));
    }


    /**
     * Creates a new instance.
     *
     * @param chart	the chart
     * @param	strTag		Localized text tag identifying action
     * @param	strAction	Parsable action name
     * @param	icon		Icon for action
     */
    protected GranularityActions(TopoChart chart, String strTag,
				 String strAction, Icon icon)
    {
	super(chart, strTag, strAction, icon);
    }


    // The "how to" check must stay first: that command also starts with "action.granul.set.", and
    // parsing its suffix "howto" as an integer would throw.
    public boolean canTry()
    {
	boolean bCanTry = false;
	ActionContext context = m_chart.getActionContext();
	String cmd = getCommand();

	if ("action.granul.set.howto".equals(cmd))
	{
	    // "How To" is always available
	    bCanTry = true;
	}
	else if (cmd.startsWith("action.granul."))
	{
	    MutableInt changePriv = new MutableInt(0);
	    DefaultTopoNode targetNode = getEligibleNode(context, changePriv);
	    
	    if (null != targetNode)
	    {
		// The group header is enabled for any eligible node, even without change privilege; only
		// the set items require CHANGE_ALLOWED_YES.
		if (cmd.equals("action.granul."))
		{
		    bCanTry = true;
		}
		else if (cmd.startsWith("action.granul.set."))
		{
		    bCanTry = (CHANGE_ALLOWED_YES == changePriv.intValue());

		    // Now see what to set the menu position to
		    RadioGroup rg = getActionControl().getRadioGroup();

		    if (null != rg)
		    {
                        // 65661: model granularity attribute
                        Integer gran = (Integer)targetNode.getNodeData().
                                                       getValueByAttrID(AttributeID.MODEL_GRANULARITY);
                        // A node with no granularity value is treated as MODEL_GRANULARITY_NORMAL,
                        // so that radio item shows as selected.
                        int iCurGran = (null != gran)?gran:AttrValDefs.MODEL_GRANULARITY_NORMAL;
                        // The target value is the command suffix, e.g. "action.granul.set.1" gives
                        // 1.
                        int iNewGran = (Integer.parseInt(cmd.substring("action.granul.set.".length())));

			// Selects only the radio item whose value equals the node's current granularity.
			getActionControl().setSelected(getChart().getWorkState(),
                                                       iCurGran == iNewGran);
		    }
		}
	    }
	}

	return bCanTry;
    }


    public AdjustHint doAction(ActionEvent event)
    {
	AdjustHint hint = AdjustHint.HINT_NOOP;
	ActionContext context = m_chart.getActionContext();

	String cmd = getCommand();

	// A null command does nothing and reports HINT_NOOP.
	if (null == cmd)
	{
	    return hint;
	}

	if ("action.granul.set.howto" == cmd)
	{
	    WindowUtils.showConfirmDialog(m_chart,
		TopoResources.getStr("action.granul.set.howto"),
						  TopoResources.getStr(
					  "action.granul.dlg"),
						  JOptionPane.DEFAULT_OPTION,
						  JOptionPane.
						  INFORMATION_MESSAGE);
	}
	else if (cmd.startsWith("action.granul.set."))
	{
	    MutableInt changePriv = new MutableInt(0);
	    DefaultTopoNode targetNode = getEligibleNode(context, changePriv);
	    
	    if (null != targetNode && CHANGE_ALLOWED_YES == changePriv.intValue())
	    {
	     	try
		{
		    NodeData nodeData = targetNode.getNodeData();
                    Integer gran = (Integer)nodeData.getValueByAttrID(AttributeID.MODEL_GRANULARITY);
                    int iCurGran = (null != gran)?gran:AttrValDefs.MODEL_GRANULARITY_NORMAL;
                    int iNewGran = (Integer.parseInt(cmd.substring("action.granul.set.".length())));
                    
		    // Choosing the value the node already has skips the confirmation dialog and the
		    // attribute write.
		    if (iCurGran == iNewGran)
		    {
			// Do nothing
			return AdjustHint.HINT_NOOP;
		    }
                    else
                    {
                        int iChoice = AutoOptionPane.showConfirmDialog(TopoPref.Item.qry_change_gran,
                                                                       TopoChart.Role.EDITOR_SERVICE,
		                                                       m_chart,
		                    TopoResources.getStr("action.granul.set.warning"),
		                    TopoResources.getStr(
					  "action.granul.dlg"),
		                    JOptionPane.YES_NO_OPTION,
		                    JOptionPane.QUESTION_MESSAGE);

            		// Only Yes writes the new value; No or closing the dialog leaves the attribute
            		// unchanged and reports HINT_ABRT.
            		if (JOptionPane.YES_OPTION == iChoice)
			{
			    m_chart.getGraph().getDataModel().setNodeAttributeValue(
                                                                                    nodeData,
							            AttributeID.MODEL_GRANULARITY,
							            iNewGran,
							            null);

			    DebugLog.log("New Service granularity is: " + iNewGran);

			    // HINT_NONE is returned only after the attribute has been written.
			    hint = AdjustHint.HINT_NONE;
			}
                        else
                        {
                            hint = AdjustHint.HINT_ABRT;
                        }
		    }
		}
		catch (Exception ex)
		{
		    // On failure the hint stays HINT_NOOP.
		    ErrorLog.logException(
	                "Failed to set model granularity." +
			"  , Cmd='" + cmd + "', CIID='" + targetNode.getCiID(),
			ex, true);
		}
	    }
	}

	return hint;
    }

    
    /**
     * Return the node that the setting applies to.
     *
     * @param context	action context
     * @param changePrivilege   <code>MutableInt</code> into which to put
     *				<code>GranularityActions.CHANGE_ALLOWED_xxx</code>
     *				according to whether the user has privileges to change
     *				the granularity of the node in question. 
     * @return		<code>DefaultTopoNode</code> that is the
     *			eligible node for granularity change (or <code>null</code>
     *			if the node isn't eligible)
     */
    private DefaultTopoNode getEligibleNode(ActionContext context, MutableInt changePrivilege)
    {
	// Reset first so the caller never sees a value left over from an earlier call, including when
	// null is returned.
	changePrivilege.setValue(CHANGE_ALLOWED_NO);
	DefaultTopoNode eligibleNode = null;
	
	// Only a node context menu over a node can produce an eligible node.
	if (context.isNodeMenu())
	{
	    DefaultTopoNode overNode = context.getOverNode();

	    if (null != overNode)
	    {
		DefaultTopoNode serviceNode = m_chart.getGraph().getServiceNode();

		// 5: service CI class
		if (5 ==
					    overNode.getCiClassID())
		{
		    eligibleNode = overNode;
		}

		// A node of class 5 is eligible, but it may only be changed when it is the graph's own
		// service node, matched by CI ID.
		if (null != eligibleNode &&
		    eligibleNode.getCiID() == serviceNode.getCiID())
		{
		    changePrivilege.setValue(CHANGE_ALLOWED_YES);
		}
	    }
	}
	
	return eligibleNode;
    }
    
}
