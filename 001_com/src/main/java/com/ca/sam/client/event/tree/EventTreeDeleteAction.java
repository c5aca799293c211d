/*
 * Enables a delete command only when every selected tree path ends at a saved policy that is not
 * deployed. setContext runs on each selection change and records the policy name and node type.
 * actionPerformed asks the user to confirm, stores this action in the application context under
 * "EventPolicyID" and broadcasts an EventContextMessage. Receivers can then read the operation,
 * name and type through the provider methods; without a qualifying setContext first,
 * actionPerformed only logs.
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventPolicyOperationProvider;
import com.ca.sam.common.event.EventConnectorRecord;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Action for deleting a selected saved policy that is not deployed.
 */
public class EventTreeDeleteAction extends AbstractAction implements
		EventPolicyOperationProvider {

	/**
	 * Name of the last examined node when the whole selection qualifies, null otherwise.
	 */
	private String policyName = null;
    /**
     * Node type of the last examined node, or -1 when nothing is selected.
     */
    private int type = -1;
    protected ApplicationContext appContext;


	/**
	 * Creates a new EventTreeDeleteAction.
	 *
     * @param appContext the application context used by this action
	 */
	public EventTreeDeleteAction(final ApplicationContext appContext) {
		super();
		this.appContext = appContext;
		putValue(Action.NAME, 
				ResourceManager.getString(
				getClass(), "deletePolicy"));
		putValue(Action.MNEMONIC_KEY, StandardLabels.DELETE_HOTKEY);
		putValue(Action.SMALL_ICON, StandardLabels.DELETE_ICON);
		putValue("RolloverIcon", StandardLabels.DELETE_ROLLOVER_ICON);
		putValue("DisabledIcon", StandardLabels.DELETE_DISABLED_ICON);
		// The Delete key with no modifiers.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		putValue(Action.LONG_DESCRIPTION, 
				ResourceManager.getString(getClass(), "deletePolicyTT"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// With no qualifying selection there is no policy to name, so the action logs and does
		// nothing.
		if (policyName == null) {
			ErrorLog.log("Delete Policy action performed on policy 'null'");
			return;
		}
		
		// Ask the user if they really want to delete
        Component parentComp = WindowUtils.windowForComponent((Component)e.getSource());
		ArrayList<String> nodeList = new ArrayList<String>(1);
		nodeList.add(policyName);
		if (!ActionUtils.confirmDelete(parentComp, nodeList)) {
			return;
		}
		
		// Send the delete policy message
		EventContextMessage changedMessage = new EventContextMessage("EventPolicyID", appContext);		
		// Stored before the broadcast so message receivers find this provider under the same key.
		appContext.setObject("EventPolicyID", "application", this);
		WindowBus.broadcast(null, changedMessage);
	}

	/**
	 * Check if the given set of tree nodes can be successfully deleted
	 *
	 * @param selectedObjList the selected tree paths
	 */
	public void setContext(List<TreePath> selectedObjList) {
		// Reset first so a name or type from an earlier selection never survives a new one.
		policyName = null;
        type = -1;	
		if ((selectedObjList == null) || (selectedObjList.size() == 0)) {
			setEnabled(false);
		} else {
			for (int i = 0; i < selectedObjList.size(); i++) {
				TreePath path = selectedObjList.get(i);
                EventTreeNode node = (EventTreeNode) path.getLastPathComponent();
                type = node.getType();
                Object isDeployed = node.getValueByAttrID(AttributeID.MODEL_OBJECT);
                // Policy nodes keep a Boolean deployed flag under MODEL_OBJECT; a non-Boolean or
                // true value disqualifies the node. For example, P1 and P2 both saved gives name
                // P2 and enables the action, while adding a deployed policy breaks the loop and
                // disables it.
                if ((type != EventTreeNode.POLICY) || !(isDeployed instanceof Boolean) || (Boolean) isDeployed) {
					policyName = null;
					break;
				} else {
					policyName = (String) node.getValueByAttrID(AttributeID.MODEL_NAME);
				}
			}
			if (policyName == null) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
		}		
	}
	
	@Override
	public String getPolicyName() {
		return policyName;
	}
	
	@Override
	public EventPolicyOperationProvider.POLICY_OPERATION getPolicyOperation() {
		return EventPolicyOperationProvider.POLICY_OPERATION.delete;
	}

	@Override
	public ArrayList<String> getChildNames() {
		return null;
	}
	
	@Override
	public ArrayList<EventConnectorRecord> getChildList() {
		return null;
	}

    @Override
    public int getType() {
        // When the loop breaks, this is the type of the node that failed the test.
        return type;
    }

}
