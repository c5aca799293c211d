package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.Customer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.tree.TreePath;

/**
 * This class will contain the methods for Performing the Edit customer Operation
 */

public class EditCustomerAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    public static String ACTION_COMMAND = "editQueue";
    private CustomerTreeModel customerTreeModel;
    private ApplicationContext appContext;
    private List<Customer> customersToEdit = new ArrayList<Customer>();
    private CustomerTabPanel tabPanel = null;

    /**
     * This constructor creates the customer tree model objects 
     * Also creates editcustomer tooltips and logos
     */
    public EditCustomerAction(CustomerTabPanel panel,  ApplicationContext appContext) {
        this.appContext = appContext;
        this.tabPanel = panel;
        String toolTipText = ResourceManager.getString(EditCustomerAction.class, "tooltip", null);
        // The action starts disabled, and setContext enables it for a selection that contains a
        // customer.
        setEnabled(false);
        putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(Action.SMALL_ICON, StandardLabels.EDIT_ICON);
        putValue("RolloverIcon", StandardLabels.EDIT_ROLLOVER_ICON);
        putValue("DisabledIcon", StandardLabels.EDIT_DISABLED_ICON);
        putValue(Action.LONG_DESCRIPTION, toolTipText);
        putValue(NAME, ResourceManager.getString(EditCustomerAction.class, "btnName", null));

        // A failed lookup is swallowed and leaves customerTreeModel null.
        try {
            this.customerTreeModel = (CustomerTreeModel) ContextFactory.constructContextObject(
                    "com.rendato.admin.CustomerTreeModel", "global", appContext);
        } catch (Throwable e) {
        }
    }
    /**
     * Edits selected customer
     */

    public void actionPerformed(final ActionEvent e) {
        // With nothing selected, clicking does nothing.
        if (customersToEdit.size() == 0) {
            return;
        }
        // Only the first selected customer is opened, even when several are selected.
        tabPanel.editCustomer(customersToEdit.get(0));
    }

    /*
     * Set the objects selected in the Customer tree so that this action knows what model and object
     * is selected for the action
     */
    public void setContext(@SuppressWarnings("unchecked")
    List newCustomerList) {
        // Each call replaces the previous selection, and a null list clears it.
        customersToEdit.clear();
        Object o;
        for (int i = 0; (newCustomerList != null && i < newCustomerList.size()); i++) {
            o = newCustomerList.get(i);
            /*
             * Verify the selection to ensure only customer nodes are enabled for editing and not
             * for other customer resource nodes
             */
            TreePath[] paths = customerTreeModel.getTreePaths(o);
            // Only the first tree path of each selected object is checked.
            if (paths != null && paths.length > 0) {
                AttributeTreeNode atn = (AttributeTreeNode) paths[0].getLastPathComponent();
                if (atn != null) {
                    String modelName = (String) atn.getValueByAttrID(AttributeID.MODEL_NAME);
                    // check to validate it is valid customer object
                    if (atn.getParent() != null) {
                        Customer currentC = (Customer) atn.getUserObject();
                        customersToEdit.add(currentC);
                    }
                }
            }
        }
        // The action is enabled exactly when at least one customer was collected.
        setEnabled(customersToEdit.size() > 0);
    }
}
