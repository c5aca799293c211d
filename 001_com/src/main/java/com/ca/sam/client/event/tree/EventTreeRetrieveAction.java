/*
 * Swing action that opens the selected event policy for retrieval. setContext reads the tree
 * selection, records the policy node's model name, the node type and the connector records linked
 * to it, and enables or disables the action. Firing it, through actionPerformed or directly
 * through sendEventPolicyMessage, stores this provider in the application context under
 * "EventPolicyID" and broadcasts a context message. Receivers then read the policy name, the
 * retrieve operation and the connector list back through the getters, so setContext has to run
 * before firing for those getters to match the current selection.
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventPolicyOperationProvider;
import com.ca.sam.common.event.EventConnectorRecord;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class EventTreeRetrieveAction extends AbstractAction implements EventPolicyOperationProvider {

  /**
   * Name of the last policy node seen by setContext; while it is null the action stays disabled.
   */
  private String policyName = null;
  /**
   * Type of the last node examined by setContext, or -1 after a reset.
   */
  private int type = -1;
  /**
   * Connector records for the policy. The same list is reused and cleared for each policy node,
   * and getChildList returns this very list, so later setContext calls change what an earlier
   * caller holds.
   */
  private ArrayList<EventConnectorRecord> conns = null;
  protected ApplicationContext appContext;


  public EventTreeRetrieveAction(ApplicationContext appContext) {
    this.appContext = appContext;
    conns = new ArrayList<EventConnectorRecord>();
    putValue(Action.NAME, ResourceManager.getString(getClass(), "retrieve"));
    putValue(Action.MNEMONIC_KEY, StandardLabels.EDIT_HOTKEY);
    putValue(Action.SMALL_ICON, StandardLabels.EDIT_ICON);
    putValue("RolloverIcon", StandardLabels.EDIT_ROLLOVER_ICON);
    putValue("DisabledIcon", StandardLabels.EDIT_DISABLED_ICON);
    // Accelerator is Ctrl plus the shared edit hotkey, which is also the mnemonic.
    putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(Integer.valueOf(StandardLabels.EDIT_HOTKEY).intValue(), ActionEvent.CTRL_MASK));
    putValue(Action.LONG_DESCRIPTION, ResourceManager.getString(getClass(), "retrieveTT"));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    sendEventPolicyMessage();
  }

  /**
   * Publish this action as the current policy operation and notify the windows
   */
  public void sendEventPolicyMessage() {
    EventContextMessage changedMessage =
        new EventContextMessage("EventPolicyID", appContext);
    // The provider is stored before the broadcast so windows reacting to the message can find it
    // in the application scope.
    appContext.setObject("EventPolicyID", "application", this);
    // broadcast context change to all the windows
    WindowBus.broadcast(null, changedMessage);
  }

  public void setContext(List<TreePath> selectedObjList) {

    policyName = null;
    type = -1;
    // A null or empty selection disables the action and leaves conns with its previous contents.
    if ((selectedObjList == null) || (selectedObjList.size() <= 0)) {
      setEnabled(false);
      return;
    }

    int count = selectedObjList.size();
    for (int i = 0; i < count; i++) {
      TreePath path = selectedObjList.get(i);
      EventTreeNode node = (EventTreeNode) path.getLastPathComponent();
      type = node.getType();
      // 2 = policy node
      if (type == 2) {
        policyName = (String) node.getValueByAttrID(AttributeID.MODEL_NAME);
        // Each policy node clears the list, so only the connectors of the most recent policy node
        // remain. Example: with policies A then B selected, the name and connectors are B's.
        conns.clear();
        int cc = node.getChildCount();
        if (cc > 0) {
          for (int k = 0; k < cc; k++) {
            EventTreeNode child = (EventTreeNode) node.getChildAt(k);
            EventConnectorRecord connRec =
                (EventConnectorRecord) child.getValueByAttrID(AttributeID.MODEL_OBJECT);
            conns.add(connRec);
          }
        } else {
          // A policy node without children falls back to its parent, and if that parent is a
          // connector node (type 1) its record becomes the single entry.
          EventTreeNode parentNode = (EventTreeNode) node.getParent();
          int pType = parentNode.getType();
          // 1 = connector node
          if (pType == 1) {
            EventConnectorRecord connRec = (EventConnectorRecord) parentNode
                .getValueByAttrID(AttributeID.MODEL_OBJECT);
            conns.add(connRec);
          }
        }
      } else
        break;
    }

    // A non-policy node stops the scan without clearing policyName, so a name found earlier in the
    // selection still enables the action.
    if ((policyName == null))
      setEnabled(false);
    else
      setEnabled(true);
  }

  @Override
  public String getPolicyName() {
    return policyName;
  }

  @Override
  public POLICY_OPERATION getPolicyOperation() {
    return POLICY_OPERATION.retrieve;
  }

  @Override
  public ArrayList<String> getChildNames() {
    // Retrieve works with connector records, not names, so there is no name list.
    return null;
  }

  @Override
  public ArrayList<EventConnectorRecord> getChildList() {
    return conns;
  }

  @Override
  public int getType() {
    return type;
  }

}
