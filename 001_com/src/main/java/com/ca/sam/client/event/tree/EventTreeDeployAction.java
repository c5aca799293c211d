/*
 * Enables a deploy command when each selected path ends at a policy or external policy node. For
 * each qualifying node it collects the policy name and the names of the node's children, which are
 * the connectors the policy is deployed to. actionPerformed publishes this action under
 * "EventPolicyID" and broadcasts a message, and receivers then read the name, child names and
 * type. The child name list is made once and cleared for each qualifying node, so it keeps only
 * the last policy's children.
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventPolicyOperationProvider;
import com.ca.sam.common.event.EventConnectorRecord;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Action for deploying a selected policy.
 */
public class EventTreeDeployAction extends AbstractAction implements EventPolicyOperationProvider {

    private String policyName = null;
    private int type = -1;
    /**
     * Created once in the constructor and returned directly by getChildNames, so a later
     * setContext changes what earlier callers hold.
     */
    private ArrayList<String> conns = null;
    protected ApplicationContext appContext;

    /**
     * Creates a new EventTreeDeployAction.
     *
     * @param appContext the application context used by this action
     */
    public EventTreeDeployAction(final ApplicationContext appContext) {
        super();
	this.appContext = appContext;
        conns = new ArrayList<String>();

	putValue(Action.NAME,
		ResourceManager.getString(getClass(), "deployPolicy"));
	putValue(Action.MNEMONIC_KEY, StandardLabels.APPLY_HOTKEY);
	putValue(Action.SMALL_ICON, StandardLabels.COPY_ICON);
	putValue("RolloverIcon", StandardLabels.COPY_ROLLOVER_ICON);
	putValue("DisabledIcon", StandardLabels.COPY_DISABLED_ICON);
	// The P key with no modifiers.
	putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
	putValue(Action.LONG_DESCRIPTION,
		ResourceManager.getString(getClass(), "deployPolicyTT"));
    }

    /**
     * Check if the given set of tree nodes can be successfully deployed
     *
     * @param selectedObjList the selected tree paths
     */
    public void setContext(List<TreePath> selectedObjList) {
        // Only a non-policy node nulls the name; a childless policy under a connector clears ok
        // but leaves the name set.
        boolean ok = true;
        policyName = null;
        type = -1;
        if ((selectedObjList == null) || (selectedObjList.size() == 0)) {
            ok = false;
        } else {
            for (int i = 0; i < selectedObjList.size(); i++) {
                TreePath path = selectedObjList.get(i);
                EventTreeNode node = (EventTreeNode) path.getLastPathComponent();
                type = node.getType();
                if ((type == EventTreeNode.POLICY) || (type == EventTreeNode.EXPOLICY)) {
                    policyName = (String) node.getValueByAttrID(AttributeID.MODEL_NAME);
                    // Cleared for each policy, so after the loop only the last policy's connector
                    // names remain.
                    conns.clear();
                    int count = node.getChildCount();
                    if (count > 0) {
                        for (int j = 0; j < count; j++) {
                            EventTreeNode child = (EventTreeNode) node.getChildAt(j);
                            // In the tree model, connector children of a policy store their
                            // display label as MODEL_NAME.
                            String connName = (String) child.getValueByAttrID(AttributeID.MODEL_NAME);
                            conns.add(connName);
                        }
                    } else {
                        // A childless policy node must have an EventTreeNode parent; the policy
                        // shortcuts the tree model puts under connector nodes have no children, so
                        // selecting one disables deploy.
                        EventTreeNode parentNode = (EventTreeNode) node.getParent();
                        int pType = parentNode.getType();
                        if (pType == EventTreeNode.CONNECTOR) {
                            // Does not break, so later nodes are still examined and may replace
                            // the name.
                            ok = false;
                        }
                    }
                } else {
                    policyName = null;
                    ok = false;
                    break;
                }
            }
        }

        // Enablement depends on ok alone, not on whether policyName is set.
        setEnabled(ok);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        if (policyName == null) {
            ErrorLog.log("Deploy Policy action performed on policy 'null'");

            return;
        }

        // Send the deploy policy message
        EventContextMessage changedMessage = new EventContextMessage("EventPolicyID",
			appContext);
        appContext.setObject("EventPolicyID", "application", this);
        WindowBus.broadcast(null, changedMessage);
    }

    @Override
    public String getPolicyName() {
        return policyName;
    }

    @Override
    public EventPolicyOperationProvider.POLICY_OPERATION getPolicyOperation() {
        return EventPolicyOperationProvider.POLICY_OPERATION.deploy;
    }

	@Override
	public ArrayList<String> getChildNames() {
        // Returns the live list.
        return conns;
    }

	@Override
	public ArrayList<EventConnectorRecord> getChildList() {
        return null;
    }

    @Override
    public int getType() {
        return type;
    }
}
