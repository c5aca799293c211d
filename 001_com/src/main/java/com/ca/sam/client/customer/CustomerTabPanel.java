/*
 * Builds the customer tab: the constructor looks up the shared customer manager, the customer tree
 * model and a table config through ContextFactory, wraps the tree model in a preference tree table
 * model, and stacks the toolbar above a scroll pane holding the tree table. The tree model is
 * started only on the first paint, which also selects the first row and, while the model loads,
 * shows a polling progress bar. Settled selection changes go through valueChanged, which keeps the
 * shared render context and the toolbar's three actions in step. newCustomer, newSubCustomer and
 * editCustomer hand the wizard work to the customer manager, with this tab as dialog parent.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.Customer;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The customer explorer tab: the tree of customers and sub-customers under a toolbar to create,
 * edit and delete them. Selecting a customer makes it the context of the other tabs and of the
 * toolbar actions; creating and editing run the CustomerManager's wizard.
 */
public class CustomerTabPanel extends TabPanel implements ListSelectionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Its row indexes are the ones the selection model reports, so valueChanged maps a selected
     * row back to a tree node through it.
     */
    private ClientPreferenceTreeTableModel tableModel;
    /**
     * Read again by isCustomerTreeInitialized; it stays null if the context lookup fails.
     */
    private CustomerTreeModel customerTreeModel;
    private CustomerTreeTable customerTree;
    private CustomerTreeToolBar toolBar;
    /**
     * The same object as the inherited renderContext; it holds the tree path of the current node
     * and is what fireTabPanelChange publishes.
     */
    private CustomerRenderContext customerRenderContext;
    /**
     * A "global" context object, so each wizard call first points it at this tab as dialog parent.
     */
    private CustomerManager customerManager;

    /**
     * Makes the deferred startup in paint run once.
     */
    private boolean firstTime = true;

    /**
     * Running while the customer tree is still loading.
     */
    private Timer checkTimer = null;

    public CustomerTabPanel(ApplicationContext context, String id) {
        super(context, id);
        ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        ObjRowListRenderContext sourceRenderContext = new ObjRowListRenderContext(context);
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        TableConfig tableConfig = null;

        // A failed lookup is only logged; the tab then shows an empty tree.
        try {
            // The manager is fetched with getContextObject, while the tree model and the table
            // config factory go through constructContextObject; the tree model is started later,
            // in paint.
            customerManager = (CustomerManager) ContextFactory.getContextObject(CustomerManager.class.getName(),
                "global", context);
            customerTreeModel = (CustomerTreeModel) ContextFactory.constructContextObject(
                "com.rendato.admin.CustomerTreeModel", "global", context);
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.constructContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            // The columns come from the "table-customers-config" entry, resolved in the "sam"
            // sub-application context with the managed render context's parse context.
            tableConfig = tableConfigFactory.newInstance("table-customers-config", pc, context.getSubAppContext("sam"));
            tableModel = new ClientPreferenceTreeTableModel(customerTreeModel, tableConfig, sourceRenderContext, context);
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
        }
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        customerTree = new CustomerTreeTable(tableModel, tableConfig, context);
        customerTree.setWindowContextFocusable(true);
        customerTree.setPrintableName(getString("CustomerTab"));
        // On focus the tab rebroadcasts its render context on the window bus, with the tree as
        // context component, so listeners follow the view the user is in.
        customerTree.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                changedMessage.setContext(renderContext);
                changedMessage.setContextComponent(customerTree);
                WindowBus.broadcast(CustomerTabPanel.this, changedMessage);
            }

            public void focusLost(FocusEvent e) {
            }
        });

        // Until the first selection, the render context points at the root.
        TreeTableNode rootNode = tableModel.getRootTreeTableNode();
        customerRenderContext = new CustomerRenderContext(context);
        renderContext = customerRenderContext;
        customerRenderContext.setContext(rootNode.getDataNode().getTreePath());

        // Single selection makes the min == max test in valueChanged hold whenever anything is
        // selected.
        customerTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        customerTree.addListSelectionListener(this);

        toolBar = new CustomerTreeToolBar(context, this);
        toolBar.addFocusableComponent(customerTree);
        toolBar.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        add(toolBar);

        JScrollPane treePane = new JPreferenceScrollPane(customerTree);
        treePane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        add(treePane);
    }

    public void paint(Graphics g) {
        super.paint(g);
        // The tree model is started once the tab is first shown.
        if (firstTime) {
            // Cleared before the work, so the repaints that checkForDelay and the selection
            // trigger do not run it again.
            firstTime = false;
            try {
                // Selecting row 0 fires valueChanged, which sets the render context and the
                // actions before the model is started and the context republished.
                customerTree.setSelectionRow(0);
                ContextFactory.startContextObject("com.rendato.admin.CustomerTreeModel", "global", context);
                fireTabPanelChange(customerRenderContext);
            } catch (ContextException e) {
                // A failed start is only printed; checkForDelay still runs.
                e.printStackTrace();
            }
            checkForDelay();
        }
    }

    /**
     * While the customer tree is still loading, shows a progress bar in the toolbar.
     */
    private void checkForDelay() {
        if (!isCustomerTreeInitialized()) {
            final StandardProgressBar pb = new StandardProgressBar();
            toolBar.add(pb);
            pb.setIndeterminate(true);
            // revalidate makes the toolbar lay out the added bar; repaint shows it.
            revalidate();
            repaint();
            // Polls every 500 ms; a tree that reports initialized after 1.2 s is seen on the third
            // tick, at 1.5 s.
            checkTimer = new Timer(500, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (isCustomerTreeInitialized()) {
                        pb.setIndeterminate(false);
                        toolBar.remove(pb);
                        // The field, not a local, lets the listener stop its own timer; it is
                        // assigned before start, so it is set by the first tick.
                        checkTimer.stop();
                        revalidate();
                        repaint();
                    }
                }
            });
            checkTimer.setRepeats(true);
            checkTimer.start();
        }
    }

    private boolean isCustomerTreeInitialized() {
        // A null model, left by a failed lookup, counts as loaded, so no progress bar is shown for
        // it.
        return customerTreeModel == null || customerTreeModel.isInitialized();
    }

    public void clear() {
    }

    /**
     * The argument is not used; the tab republishes its own render context.
     */
    public void update(TabRenderContext newContext) {
        fireTabPanelChange(customerRenderContext);
    }

    /**
     * A single selected customer becomes the render context and the context of the toolbar
     * actions; no selection clears them.
     */
    public void valueChanged(ListSelectionEvent e) {
        // Waits for the final event of a drag or key repeat, so the context is published once per
        // change.
        if (e.getValueIsAdjusting()) {
            return;
        }
        ListSelectionModel lsm = customerTree.getSelectionModel();
        AttributeTreeNode currentNode = null;
        // Anything other than exactly one selected row leaves currentNode null, which is handled
        // as no selection.
        if (!lsm.isSelectionEmpty() && lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) {
            TreeTableNode ttn = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
            // A row the model cannot map to a node also counts as no selection.
            if (ttn != null) {
                currentNode = ttn.getDataNode();
            }
        }

        List selectedObjList = Collections.EMPTY_LIST;
        if (currentNode != null) {
            // Reselecting the node already in context skips the republish, so the other tabs are
            // not refreshed for nothing.
            if (currentNode != customerRenderContext.getCurrentTreeNode()) {
                customerRenderContext.setContext(currentNode.getTreePath());
                fireTabPanelChange(customerRenderContext);
            }
            // A node whose user object is not a Customer still becomes the context, but the
            // actions get the empty list.
            if (currentNode.getUserObject() instanceof Customer) {
                selectedObjList = Collections.singletonList(currentNode.getUserObject());
            }
        } else {
            // With no selection the context becomes null, not the root, and is published as such.
            customerRenderContext.setContext(null);
            fireTabPanelChange(customerRenderContext);
        }

        // The actions enable themselves for customers below the root.
        ((NewSubCustomerAction) toolBar.getButton(NewSubCustomerAction.ACTION_COMMAND).getAction())
            .setContext(selectedObjList);
        ((EditCustomerAction) toolBar.getButton(EditCustomerAction.ACTION_COMMAND).getAction())
            .setContext(selectedObjList);
        ((DeleteCustomerAction) toolBar.getButton(DeleteCustomerAction.ACTION_COMMAND).getAction())
            .setContext(selectedObjList);
        // Called after every settled selection event, even when the render context did not change.
        changeWindowContext(customerTree, renderContext);
    }

    /**
     * Opens the wizard for a new top-level customer.
     */
    public void newCustomer() {
        try {
            // The manager is shared, so the dialog parent is reset to this tab before each wizard
            // call.
            customerManager.setParentComponent(this);
            customerManager.createNewCustomer();
        } catch (Exception ex) {
            // Any failure is printed and shown to the user as the exception text, titled with the
            // tab's name; newSubCustomer and editCustomer do the same.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.toString(), getString("CustomerTab"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the wizard for a new customer under parentCustomer.
     */
    public void newSubCustomer(Customer parentCustomer) {
        try {
            customerManager.setParentComponent(this);
            customerManager.newSubCustomer(parentCustomer);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.toString(), getString("CustomerTab"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the wizard on an existing customer.
     */
    public void editCustomer(Customer customerToEdit) {
        try {
            customerManager.setParentComponent(this);
            customerManager.editCustomer(customerToEdit);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.toString(), getString("CustomerTab"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private static String getString(String tag) {
        // Looks tag up among the resources of this class, such as "CustomerTab" for the tree's
        // printable name and the error dialog titles.
        return ResourceManager.getString(CustomerTabPanel.class, tag);
    }
}
