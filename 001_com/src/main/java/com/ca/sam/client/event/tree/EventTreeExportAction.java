/*
 * Enables an export command when every selected path ends at a node of type POLICY, and records
 * the last such node's name and type. actionPerformed stores this action under "EventPolicyID" in
 * the application context and broadcasts an EventContextMessage, through which receivers read the
 * export operation and policy name.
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
 * Action for exporting policies
 */
public class EventTreeExportAction extends AbstractAction implements
		EventPolicyOperationProvider {

	private String policyName = null;
    private int type = -1;
    protected ApplicationContext appContext;

	public EventTreeExportAction(final ApplicationContext appContext) {
		super();
		this.appContext = appContext;

		putValue(Action.NAME, 
				ResourceManager.getString(getClass(),
				"exportPolicy"));
		putValue(Action.MNEMONIC_KEY, StandardLabels.EXPORT_HOTKEY);
		putValue(Action.SMALL_ICON, StandardLabels.EXPORT_ICON);
		putValue("RolloverIcon", StandardLabels.EXPORT_ROLLOVER_ICON);
		putValue("DisabledIcon", StandardLabels.EXPORT_DISABLED_ICON);
		// The E key with no modifiers.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, 0));
		putValue(Action.LONG_DESCRIPTION, 
				ResourceManager.getString(getClass(), "exportPolicyTT"));
	}

	/**
	 * Check if the given set of tree nodes can be successfully exported
	 *
	 * @param selectedObjList the selected tree paths
	 */
	public void setContext(List<TreePath> selectedObjList) {
		policyName = null;
        type = -1;
		if ((selectedObjList == null) || (selectedObjList.size() == 0)) {
			setEnabled(false);
		} else {
			for (int i = 0; i < selectedObjList.size(); i++) {
				TreePath path = selectedObjList.get(i);
                EventTreeNode node = (EventTreeNode) path.getLastPathComponent();
                type = node.getType();
				// External policies (EXPOLICY), folders and connectors all fail this test and
				// disable the action.
				if (type != EventTreeNode.POLICY) {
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
	public void actionPerformed(final ActionEvent e) {
		if (policyName == null) {
			ErrorLog.log("Export Policy action performed on policy 'null'");
			return;
		}
		
		// Send the export policy message
		EventContextMessage changedMessage = new EventContextMessage(
				"EventPolicyID",
				appContext);
		// Stored before the broadcast so receivers can fetch this provider under the same key.
		appContext.setObject("EventPolicyID", "application", this);
		WindowBus.broadcast(null, changedMessage);
	}


	@Override
	public String getPolicyName() {
		return policyName;
	}

	@Override
	public POLICY_OPERATION getPolicyOperation() {
		return EventPolicyOperationProvider.POLICY_OPERATION.export;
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
        return type;
    }
}
