/*
 * Defines the toolbar action that creates a sub-customer under a customer selected in the tree.
 * Before firing, setContext must be handed the current selection. It maps each selected object to
 * its first tree path in the customer tree model and keeps the user object of every node that has
 * a parent. The action is enabled only when at least one such customer was found. Firing it passes
 * the first kept customer to the tab panel's newSubCustomer.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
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
import javax.swing.Icon;
import javax.swing.tree.TreePath;

/*
 * This class is for creating New Sub Customer for selected parent customer in Customer tree,
 * It includes actions, tooltips and logos for new subcustomer creation
 */
public class NewSubCustomerAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    public static String ACTION_COMMAND = "newSubCustomer";
    /**
     * Built through constructContextObject in the global scope; if construction throws, the error
     * is swallowed and the field stays unset.
     */
    private CustomerTreeModel customerTreeModel;
    private ApplicationContext appContext;
    /**
     * Holds the customers gathered by the last setContext call; only its first element is used as
     * the parent.
     */
    private List<Customer> parentCustomer = new ArrayList<Customer>();
    private CustomerTabPanel tabPanel = null;

    public NewSubCustomerAction(CustomerTabPanel panel, ApplicationContext appContext) {
        this.tabPanel = panel;
        this.appContext = appContext;
        String toolTipText = ResourceManager.getString(NewSubCustomerAction.class, "tooltip", null);
        // Starts disabled, so it cannot fire until setContext has found at least one customer.
        setEnabled(false);
        putValue(AbstractAction.ACTION_COMMAND_KEY, ACTION_COMMAND);
        Icon subCustomerCreateIconNormal = MenuConfigFactory
                .getToolBarIcon("com/rendato/spectrum/app/images/add_subcustomer_16_normal.png");
        Icon subCustomerCreateIconDisabled = MenuConfigFactory
                .getToolBarIcon("com/rendato/spectrum/app/images/add_subcustomer_16_disabled.png");
        Icon subCustomerCreateIconRollOver = MenuConfigFactory
                .getToolBarIcon("com/rendato/spectrum/app/images/add_subcustomer_16_mouseover.png");
        putValue(Action.SMALL_ICON, subCustomerCreateIconNormal);
        putValue("RolloverIcon", subCustomerCreateIconRollOver);
        putValue("DisabledIcon", subCustomerCreateIconDisabled);
        putValue(Action.LONG_DESCRIPTION, toolTipText);
        putValue(NAME, ResourceManager.getString(NewSubCustomerAction.class, "btnName", null));

        try {
            this.customerTreeModel = (CustomerTreeModel) ContextFactory.constructContextObject(
                    "com.rendato.admin.CustomerTreeModel", "global", appContext);
        } catch (Throwable e) {
        }

    }

    /*
     * Set the objects selected in the Customer tree so that this action knows what model and object
     * is selected for the action
     */

    @SuppressWarnings("unchecked")
    public void setContext(List customerList) {
        // Cleared first, so each call fully replaces the previous selection rather than adding to
        // it.
        parentCustomer.clear();
        Object o;
        // A null list skips the loop, leaving the list empty and the action disabled.
        for (int i = 0; (customerList != null && i < customerList.size()); i++) {
            o = customerList.get(i);
            /*
             * Check the selection to get array of TreePaths; only the first path is used
             */
            TreePath[] paths = customerTreeModel.getTreePaths(o);
            // Objects the model cannot place in the tree yield no paths and are skipped.
            if (paths != null && paths.length > 0) {
                AttributeTreeNode atn = (AttributeTreeNode) paths[0].getLastPathComponent();
                if (atn != null) {
                    String modelName = (String) atn.getValueByAttrID(AttributeID.MODEL_NAME);
                    // check to validate it is valid customer object
                    if (atn.getParent() != null) {
                        // The node's user object is assumed to be a Customer; any other type would
                        // raise a ClassCastException here.
                        Customer currentC = (Customer) atn.getUserObject();
                        parentCustomer.add(currentC);
                    }
                }
            }
        }
        // The action is enabled only when at least one customer was kept. For example, a selection
        // holding just the root leaves the list empty and the action disabled.
        setEnabled(parentCustomer.size() > 0);
    }

    public void actionPerformed(final ActionEvent e) {
        // With several customers selected, only the first becomes the parent; the rest are
        // ignored.
        tabPanel.newSubCustomer(parentCustomer.get(0));
    }

}
