package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.Customer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 * This class will contain the methods for Performing the delete customer Operation
 */

public class DeleteCustomerAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    public static String ACTION_COMMAND = "deleteCustomer";
    private CustomerTreeModel customerTreeModel;
    private List<Customer> customersToDelete = new ArrayList<Customer>();
    private CustomerManager customerManager;

    /**
     * This constructor creates the customer tree model and customer manger objects used to
     * perform the delete customer operation
     */
    public DeleteCustomerAction(ApplicationContext appContext) {
        String toolTipText = ResourceManager.getString(DeleteCustomerAction.class, "tooltip", null);
        setEnabled(false);
        putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(Action.SMALL_ICON, StandardLabels.DELETE_ICON);
        putValue("RolloverIcon", StandardLabels.DELETE_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.DELETE_DISABLED_ICON);
        putValue(Action.LONG_DESCRIPTION, toolTipText);
        putValue(NAME, ResourceManager.getString(DeleteCustomerAction.class, "btnName", null));

        // Any failure in these lookups is swallowed and leaves the affected field null.
        try {
            this.customerTreeModel = (CustomerTreeModel) ContextFactory.constructContextObject(
                    "com.rendato.admin.CustomerTreeModel", "global", appContext);
            customerManager = (CustomerManager) ContextFactory.getContextObject(
                    "com.ca.sam.client.customer.CustomerManager", "global", appContext);
        } catch (Throwable e) {
        }
    }

    /**
     * Performs the action which is deleting the selected set of customers
     */
    public void actionPerformed(final ActionEvent e) {
        // With nothing selected, no confirmation is shown and no task is queued.
        if (customersToDelete.size() == 0) {
            return;
        }

        // get the parent frame for this action.
        final Component parentComp = WindowUtils.windowForComponent((Component) e.getSource());

        // confirm the selection
        List<Customer> all = new ArrayList<Customer>(customersToDelete);

        // If the user declines, the method returns with nothing deleted.
        if (!ActionUtils.confirmDelete(parentComp, all)) {
            return;
        }

        // create progress dialog if delete is confirmed
        final ProgressDialog pd = new ProgressDialog(parentComp, ResourceManager.getString(
                DeleteCustomerAction.class, "delete"));
        // This takes a snapshot, so a setContext call while the task runs, which clears and
        // refills customersToDelete, cannot change which customers get deleted.
        final List<Customer> customers = new ArrayList<Customer>(customersToDelete);
       
        // Deletion runs on the global thread pool. The progress dialog is shown after the task is
        // queued, and the task stops it when it finishes.
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                List<String> totalErrorList = new ArrayList<String>();
                if (customers.size() > 0) {
                    for (Customer c : customers) {
                        // A null result means success and anything else is an error message. Every
                        // customer is tried even after earlier failures, and errors are kept in
                        // the same order as the customers.
                        String error = customerManager.deleteCustomer(c);
                        if (error != null) {
                            totalErrorList.add(error);
                        }
                    }
                }
                // The progress dialog is stopped before any error list is shown.
                pd.stop();
                if (totalErrorList.size() > 0) {
                    ActionUtils.showMessageListDialog(totalErrorList.toArray(), StandardLabels.DELETE,
                            "", JOptionPane.ERROR_MESSAGE, parentComp);
                }
            }

            public String getName() {
                return "DeleteCustomerAction";
            }
        });
        // perform action in background and display a progress dialog until finished
        pd.show();
    }

    /**
     * Set the objects selected in the Customer tree so that this action knows what model and
     * object is selected for the action
     * 
     * @param customerList
     *            - customers to delete
     */
    public void setContext(java.util.List<Customer> customerList) {
        // Each call replaces the previous selection, and a null list clears it and disables the
        // action.
        customersToDelete.clear();
        Object o;
        for (int i = 0; (customerList != null && i < customerList.size()); i++) {
            o = customerList.get(i);
            /*
             * Verify the selection to ensure only customer nodes are enabled for deletion and not
             * for other customer resource nodes
             */
            TreePath[] paths = customerTreeModel.getTreePaths(o);
            // When an object appears at several places in the tree, only its first path is
            // checked.
            if (paths != null && paths.length > 0) {
                AttributeTreeNode atn = (AttributeTreeNode) paths[0].getLastPathComponent();
                // The root node has no parent, so it is never added. Every non-root node is
                // assumed to carry a Customer as its user object.
                if (atn != null && atn.getParent() != null) {
                    Customer currentC = (Customer) atn.getUserObject();
                    customersToDelete.add(currentC);
                }
            }
        }
        // The action is enabled exactly when at least one customer passed the checks above.
        setEnabled(customersToDelete.size() > 0);
    }
}
