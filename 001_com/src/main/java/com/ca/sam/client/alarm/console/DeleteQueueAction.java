package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.queue.AlertQueue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * DeleteQueue action.
 */
public class DeleteQueueAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    // Action Command name
    public static String ACTION_COMMAND = "deleteQueue";
    private AlertQueueTreeModel alertQueueTreeModel;
    private ApplicationContext appContext;
    /**
     * Replaced by each setContext call. actionPerformed deletes from a snapshot of it.
     */
    private List<AlertQueue> queuesToDelete = new ArrayList<AlertQueue>();
    private QueueManager queueManager;

    /**
     * Constructor
     */
    public DeleteQueueAction(ApplicationContext appContext) {

        this.appContext = appContext;

        String toolTipText = ResourceManager.getString(DeleteQueueAction.class, "tooltip", null);

        // Stays disabled until setContext finds at least one deletable queue.
        setEnabled(false);
        putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(AbstractAction.SMALL_ICON, StandardLabels.DELETE_ICON);
        putValue("RolloverIcon", StandardLabels.DELETE_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.DELETE_DISABLED_ICON);
        putValue(AbstractAction.LONG_DESCRIPTION, toolTipText);
        putValue(AbstractAction.NAME, ResourceManager.getString(DeleteQueueAction.class, "btnName", null));

        // Lookup failures are caught. The affected field then stays null and the cause is
        // printed.
        try {
            alertQueueTreeModel = (AlertQueueTreeModel) ContextFactory.constructContextObject(
                    "com.rendato.admin.AlertQueueTreeModel", "global", appContext);

            queueManager = (QueueManager) ContextFactory
                    .getContextObject("com.ca.sam.client.alarm.console.QueueManager", "global",
                            appContext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Perform the action
     *
     * @param e the event which triggered the action.
     */
    public void actionPerformed(ActionEvent e) {

        // An empty selection does nothing, not even the confirmation prompt.
        if (queuesToDelete.size() == 0) {
            return;
        }

        // The event source must be a Component, or this cast throws.
        Component parentComp = WindowUtils.windowForComponent((Component) e.getSource());

        List all = new ArrayList(queuesToDelete);
        if (!ActionUtils.confirmDelete(parentComp, all)) {
            return;
        }

        final ProgressDialog pd = new ProgressDialog(parentComp, ResourceManager.getString(DeleteQueueAction.class,
                "delete"));

        // Snapshot taken on the calling thread, so a setContext call that clears queuesToDelete
        // during deletion does not change the list being worked on.
        final List<AlertQueue> queues = new ArrayList<AlertQueue>(queuesToDelete);

        // Deletion runs on a pool thread. pd.show() is called only after the task is queued, and
        // the task calls pd.stop() when it finishes.
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            /**
             * Perform the task for which this thread was constructed. This is the
             * object's entry point and is called by the thread.
             */

            public void performTask() {
                // Delete each selected queue, collecting the errors
                List<String> totalErrorList = new ArrayList<String>();

                if (queues.size() > 0) {

                    // A failed delete does not stop the loop. Each non-null error string is
                    // collected and all of them are shown together.
                    for (AlertQueue q : queues) {

                        String error = queueManager.deleteQueue(q);
                        if (error != null) {
                            totalErrorList.add(error);
                        }
                    }
                }

                // The progress dialog is stopped before any error list is shown.
                pd.stop();

                if (totalErrorList.size() > 0) {
                    ActionUtils.showMessageListDialog(totalErrorList.toArray(), StandardLabels.DELETE, "", JOptionPane
                            .ERROR_MESSAGE, parentComp);
                }
            }

            /**
             * Return the name of this thread.
             *
             * @return String name of the thread for identification by the manager.
             */
            public String getName() {
                return "DeleteUserAction";
            }
        });

        pd.show();

    }

    /**
     * Set the new context used by this action. Updates the enabled state when changed.
     *
     * @param newQueueList the list of selected nodes in the tree control.
     */
    public void setContext(List newQueueList) {

        // Previous entries are dropped, so the enabled state reflects only the new selection.
        queuesToDelete.clear();

        // A null list is treated as empty, which leaves the action disabled.
        for (int i = 0; newQueueList != null && i < newQueueList.size(); i++) {

            Object o = newQueueList.get(i);
            // Only the first tree path of each object is used.
            TreePath[] paths = alertQueueTreeModel.getTreePaths(o);

            if ((paths != null) && (paths.length > 0)) {

                AttributeTreeNode atn = (AttributeTreeNode) paths[0].getLastPathComponent();

                if (atn != null) {

                    String modelName = (String) atn.getValueByAttrID(AttributeID.MODEL_NAME);

                    // A node without a parent, the tree root, is never queued for deletion.
                    if (atn.getParent() != null) {

                        AlertQueue currentQ = (AlertQueue) atn.getUserObject();

                        // The default queue cannot be deleted
                        if (!(currentQ.getQueueName().equalsIgnoreCase("Default"))) {
                            // The name comparison ignores case, so any capitalisation of "Default"
                            // is excluded. getQueueName() must not return null here.
                            queuesToDelete.add((AlertQueue) atn.getUserObject());
                        }
                    }
                }
            }
        }
        setEnabled(queuesToDelete.size() > 0);
    }
}
