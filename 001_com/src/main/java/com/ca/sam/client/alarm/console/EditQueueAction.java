/*
 * Swing action that opens the queue editor for a queue selected in the alert queue tree. The
 * constructor sets up its labels and icons, starts disabled, and looks up the tree model and queue
 * manager from the application context. Each time the selection changes, setContext rebuilds the
 * list of queues behind the selected nodes and turns the action on only when that list is
 * non-empty. When fired, only the first collected queue is passed to the tab panel's editQueue.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.queue.AlertQueue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
 * Edit Queue Action.
 * Calls method in AlertQueueTabPanel to launch the editor
 * for the queue.
 */
public class EditQueueAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    // Action Command name
    public static String ACTION_COMMAND = "editQueue";
    private AlertQueueTreeModel alertQueueTreeModel;
    private ApplicationContext appContext;
    private List<AlertQueue> queuesToEdit = new ArrayList<AlertQueue>();
    private QueueManager queueManager;
    /**
     * Receives the editQueue call; it is set once in the constructor.
     */
    private AlertQueueTabPanel tabPanel = null;

    /**
     * Constructor
     */
    public EditQueueAction(AlertQueueTabPanel panel, ApplicationContext appContext) {

        this.appContext = appContext;

        tabPanel = panel;

        String toolTipText = ResourceManager.getString(EditQueueAction.class, "tooltip", null);

        setEnabled(false);
        putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(AbstractAction.SMALL_ICON, StandardLabels.EDIT_ICON);
        putValue("RolloverIcon", StandardLabels.EDIT_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.EDIT_DISABLED_ICON);
        putValue(AbstractAction.LONG_DESCRIPTION, toolTipText);
        putValue(AbstractAction.NAME, ResourceManager.getString(EditQueueAction.class, "btnName", null));

        // If the tree model lookup fails, construction fails with an IllegalStateException. If
        // only the queue manager lookup fails, the exception is dropped and queueManager stays
        // null.
        try {
            alertQueueTreeModel = (AlertQueueTreeModel) ContextFactory.constructContextObject(
                    "com.rendato.admin.AlertQueueTreeModel", "global", appContext);

            queueManager = (QueueManager) ContextFactory
                    .getContextObject("com.ca.sam.client.alarm.console.QueueManager", "global",
                            appContext);
        } catch (Throwable e) {
            if (alertQueueTreeModel == null) {
                throw new IllegalStateException("Unable to obtain the alert queue tree model", e);
            }
        }
    }

    /**
     * Perform the action
     *
     * @param e the event which triggered the action.
     */
    public void actionPerformed(ActionEvent e) {

        if (queuesToEdit.size() == 0) {
            return;
        }

        // When several queues are selected, only the first collected one is edited.
        tabPanel.editQueue(queuesToEdit.get(0));
    }

    /**
     * Set the new context used by this action. Updates the enabled state when changed.
     *
     * @param newQueueList the list of selected nodes in the tree control.
     */
    public void setContext(List newQueueList) {

        // The previous selection is discarded, so the list always reflects only the latest call.
        queuesToEdit.clear();

        // A null list is treated like an empty one, which leaves the action disabled.
        for (int i = 0; newQueueList != null && i < newQueueList.size(); i++) {

            Object o = newQueueList.get(i);
            TreePath[] paths = alertQueueTreeModel.getTreePaths(o);

            if ((paths != null) && (paths.length > 0)) {

                // Only the first tree path found for each selected object is used.
                AttributeTreeNode atn = (AttributeTreeNode) paths[0].getLastPathComponent();

                if (atn != null) {

                    String modelName = (String) atn.getValueByAttrID(AttributeID.MODEL_NAME);

                    // Nodes without a parent, such as the tree root, are skipped. Unlike the
                    // delete action, the queue named Default is not excluded here.
                    if (atn.getParent() != null) {

                        AlertQueue currentQ = (AlertQueue) atn.getUserObject();

                        // The node's user object must be an AlertQueue; the cast assumes it.
                        queuesToEdit.add((AlertQueue) atn.getUserObject());

                    }
                }
            }
        }
        // Example: selecting only the root leaves the list empty and disables the action, while
        // selecting two queue nodes enables it.
        setEnabled(queuesToEdit.size() > 0);
    }
}
