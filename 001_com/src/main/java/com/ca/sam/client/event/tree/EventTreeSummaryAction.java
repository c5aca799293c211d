/*
 * Swing action that shows a summary of the selected event policy. setContext walks the tree
 * selection, keeps the policy node's model name and the names of its connector nodes, and enables
 * the action only when every selected node is a policy node. actionPerformed publishes this
 * provider under "EventPolicyID" and broadcasts a context message, as the retrieve action does. It
 * reports the display operation instead and exposes connector names through getChildNames rather
 * than records. Firing with no policy name only logs and returns.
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

public class EventTreeSummaryAction extends AbstractAction
    implements EventPolicyOperationProvider {

  private String policyName = null;
  private int type = -1;
  /**
   * Connector names for the policy, reused and cleared per policy node; getChildNames returns this
   * same list.
   */
  private ArrayList<String> conns = null;
  protected ApplicationContext appContext;



  public EventTreeSummaryAction(ApplicationContext appContext) {
    this.appContext = appContext;
    conns = new ArrayList<String>();
    putValue(Action.NAME,
        ResourceManager.getString(getClass(), "displayPolicy"));
    putValue(Action.MNEMONIC_KEY, StandardLabels.MORE_HOTKEY);
    putValue(Action.SMALL_ICON, StandardLabels.INFO_ICON);
    putValue("RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON);
    putValue("DisabledIcon", StandardLabels.INFO_DISABLED_ICON);
    // Accelerator is the bare S key, with no modifier.
    putValue(Action.ACCELERATOR_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
    putValue(Action.LONG_DESCRIPTION,
        ResourceManager.getString(getClass(), "displayPolicyTT"));
  }

  public void setContext(List<TreePath> selectedObjList) {

    policyName = null;
    type = -1;
    // A null or empty selection disables the action and leaves conns untouched.
    if ((selectedObjList == null) || (selectedObjList.size() == 0))
      setEnabled(false);
    else {
      int count = selectedObjList.size();
      for (int i = 0; i < count; ++i) {
        TreePath currentPath = selectedObjList.get(i);

        EventTreeNode currentNode = (EventTreeNode) currentPath
            .getLastPathComponent();
        type = currentNode.getType();
        // 2 = policy node
        if (type == 2) {
          policyName = (String) currentNode
              .getValueByAttrID(AttributeID.MODEL_NAME);
          // Each policy node replaces the names gathered from the previous one; with policies A
          // and B selected, B's name and connector names remain.
          conns.clear();
          int cc = currentNode.getChildCount();
          if (cc > 0) {
            for (int k = 0; k < cc; k++) {
              EventTreeNode child = (EventTreeNode) currentNode.getChildAt(k);
              String connName = (String) child
                  .getValueByAttrID(AttributeID.MODEL_NAME);
              conns.add(connName);
            }
          } else {
            // A childless policy node takes its parent's name instead, when that parent is a
            // connector node (type 1).
            EventTreeNode parentNode = (EventTreeNode) currentNode.getParent();
            int pType = parentNode.getType();
            // 1 = connector node
            if (pType == 1) {
              String conn = (String) parentNode
                  .getValueByAttrID(AttributeID.MODEL_NAME);
              conns.add(conn);
            }

          }

        } else {
          // Any non-policy node clears the name and stops the scan. The action is therefore
          // enabled only if every selected node is a policy node with a non-null model name; for
          // example, a policy followed by a folder leaves it disabled.
          policyName = null;
          break;
        }

      }
      if ((policyName == null))
        setEnabled(false);
      else
        setEnabled(true);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
     // Guards against firing without a policy, for example when the action is invoked directly
     // after a selection that holds a non-policy node.
     if ((policyName == null)) {
      ErrorLog.log("Display Summary Policy action performed on policy 'null'");
      return;
    }

        EventContextMessage changedMessage =
                new EventContextMessage("EventPolicyID", appContext);
        // The retrieve action publishes under the same key; receivers tell the two apart through
        // getPolicyOperation.
        appContext.setObject("EventPolicyID", "application", this);
        // broadcast context change to all the windows
        WindowBus.broadcast(null, changedMessage);

  }

  @Override
  public String getPolicyName() {
    return policyName;
  }

  @Override
  public POLICY_OPERATION getPolicyOperation() {
    return POLICY_OPERATION.display;
  }

  @Override
  public ArrayList<String> getChildNames() {
    return conns;
  }

  @Override
  public ArrayList<EventConnectorRecord> getChildList() {
    // Display works with names only, so there is no record list.
    return null;
  }

  @Override
  public int getType() {
    return type;
  }

}
