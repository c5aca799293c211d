package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.RelationListener;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.util.attribute.AttributeListExpNode;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.TableFilterHelper;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * This class provides a standard SRM view for a table of a selected model's assocations.
 */
public class JAssociationModelTablePanel extends JPanel implements Disposable, OnDemandComponent {
    private static final long serialVersionUID = 1L;

    protected ApplicationContext applicationContext;

    /**
     * RelationRepository is used to keep track of when associations change.
     */
    protected RelationRepository relationRepository;

    /**
     * The list component that's keeping track of the associated models.
     */
    protected JModelTablePanel associatedModelsPanel;

    /**
     * The model handle list that we are currently displaying associations for.
     */
    protected List<CsModelHandle> focusMHList;

    /**
     * The side that we are keeping track of.
     */
    protected Side associationSide;

    /**
     * The relationID that we are keeping track of.
     */
    protected int relationID;

    private String printNameTag = null;

    /**
     * Listens to the relation repository for association changes.
     */
    protected AssociationListener associationListener = null;

    /**
     * Worker thread for doing queries.
     */
    protected ThreadPool threadPool = null;

    /**
     * Constructor.
     *
     * @param relation_id The relationID to keep track of (see RelationID()).
     * @param association_side The side to keep track of (see RelationID()).
     * @param table_config_name The table config to load and use to view the list presented with.
     * @param application_context The ApplicationContext for this tab.
     * @param print_name_tag The print name tag passed to the model table panel.
     */
    public JAssociationModelTablePanel(ApplicationContext application_context, int relation_id,
            Side association_side, String table_config_name, String sub_app_name, String print_name_tag) {
        super();
        this.setLayout(new BorderLayout());

        // A pool of one thread runs the association lookups one at a time, in the order
        // setModelList queues them. The thread name carries the relation ID in hex, so relation 16
        // appears as "rel=0x10".
        threadPool = new ThreadPool("AssociationModelTable rel=0x" + Integer.toHexString(relation_id) +
                " side=" + association_side, 1);

        threadPool.start();

        this.applicationContext = application_context;
        relationID = relation_id;
        associationSide = association_side;
        printNameTag = print_name_tag;

        associationListener = new AssociationListener();

        // A failed lookup is only printed, and relationRepository then stays null.
        try {
            // Get the relation repository
            relationRepository = (RelationRepository) ContextFactory.getContextObject(
                    "com.rendato.topo.RelationRepository", "global", application_context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Create the associated models list to keep track of.
        ClientManagedTableModelRenderContext managed_context = new ClientManagedTableModelRenderContext();
        ParseContext parse_context = managed_context.getEvaluationContext().getParseContext();
        TableConfig table_config = null;
        ClientAttributeConfig attribute_config = null;
        // Any failure in this block is only printed, and associatedModelsPanel then stays null.
        // The add at the end and every pass-through method below depend on that panel.
        try {
            // Get table factory to create tablemodel from given table config name.
            TableConfigFactory table_config_factory = (TableConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.table.config.tableConfigFactory", "sub-application",
                    application_context);
            table_config = table_config_factory.newInstance(table_config_name,
                    parse_context, application_context.getSubAppContext(sub_app_name));
            // Get attr config for new tablemodel.
            attribute_config = (ClientAttributeConfig) ContextFactory.getContextObject(
                    "com.rendato.util.attribute.attrConfig", "application", application_context);
            associatedModelsPanel =
                new JModelTablePanel(new ClientModelListTableModel(table_config.getAttributeList(),
                        attribute_config, 20, true),
                        table_config, application_context, printNameTag, true);
            associatedModelsPanel.setVisible(true);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        this.add(associatedModelsPanel, BorderLayout.CENTER);
    }

    /**
     * Constructor.
     *
     * @param relation_id The relationID to keep track of (see RelationID()).
     * @param association_side The side to keep track of (see RelationID()).
     * @param table_config_name The table config to load and use to view the list presented with.
     * @param application_context The ApplicationContext for this tab.
     */
    public JAssociationModelTablePanel(ApplicationContext application_context, int relation_id,
            Side association_side, String table_config_name, String sub_app_name) {
        this(application_context, relation_id, association_side, table_config_name, sub_app_name, null);
    }

    /**
     * Cleanup method.
     */
    @Override
    public void dispose() {
        // Association callbacks are stopped before the worker and the child components, so that no
        // add or remove is routed to the panel while it is being torn down.
        relationRepository.stopListening(associationListener);
        threadPool.stop(false);
        Disposer.defaultDispose(this);
    }

    /**
     * Passthough to the associated models panel's refresh method.
     */
    @Override
    public void refresh() {
        this.associatedModelsPanel.refresh();
    }

    /**
     * Set printable name for table. This is based on the id of the attribute used to filter the table and the value.
     * It is expected to be a human readable description of what this table is showing.
     *
     * @param printable_name The printable name.
     */
    public void setPrintableName(String printable_name) {
        associatedModelsPanel.setPrintableName(printable_name);
    }

    /**
     * Sets the print title to be used on other reports.
     *
     * @param print_title Title to use when printing report.
     */
    public void setPrintTitle(String print_title) {
        associatedModelsPanel.setPrintTitle(print_title);
    }

    /**
     * Passthough to the associated models panel's setPreferredNumberOfVisibleRows method.
     */
    public void setPreferredNumberOfVisibleRows(int numOfRows) {
        associatedModelsPanel.setPreferredNumberOfVisibleRows(numOfRows);
    }

    /**
     * How to get to the details of an association.
     */
    public void activateDetailsPopupMenu() {
        new JTablePopupMenu(this.getTable()) {
            @Override
            protected JPopupMenu createSingleSelectionPopup(int single_row) {
                // A single-row selection is handled as a one-row range, so both cases build the
                // same menu.
                return createMultiSelectionPopup(single_row, single_row);
            }

            @Override
            protected JPopupMenu createMultiSelectionPopup(int min_row, int max_row) {
                JPopupMenu popup_menu = new JPopupMenu();

                ComponentDetailsAction component_details_action =
                    new ComponentDetailsAction(applicationContext, new ArrayList(),
                        "com.rendato.spectrum.app.topo.client.TopologyListTab");
                // With more than one row selected, the details action gets no component ID. Only a
                // single row supplies one, taken from the first selected handle.
                if (min_row != max_row) {
                    component_details_action.setCompID(null);
                }
                else {
                    List selected_model_handles = getSelectedModelHandles();
                    component_details_action.setCompID(selected_model_handles.get(0));
                }

                popup_menu.add(new JMenuItem(component_details_action));

                return popup_menu;
            }
        };
    }

    /**
     * Method that sets the model handle list that we monitor associations for. This is the main method that is used to
     * update the list contents.
     *
     * @param mhList The list of model handles that we display associations for.
     */
    public void setModelList(final List<CsModelHandle> mhList) {
        if (mhList != null) {
            // A list equal in content to the current focus is ignored, so repeated calls with the
            // same handles queue no new lookup. A null list instead clears the focus and the table
            // at once, on the calling thread.
            if (focusMHList == null || !focusMHList.equals(mhList)) {
                // The field is set before the task is queued. The task reads focusMHList when it
                // runs, so it always queries the newest list, even if later calls replaced it in
                // the meantime.
                focusMHList = mhList;
                this.threadPool.addToQueue(new ThreadTask() {
                    public void performTask() {
                        // The listener is detached from the previous lookup before it is
                        // registered again with the new query.
                        relationRepository.stopListening(associationListener);

                        final List assocList = relationRepository.getAssociations(relationID, focusMHList,
                                associationSide, false, associationListener);
                        // Broadcall to awt for updating the list
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Each result element is an Association array. The handle on the
                                // side opposite the tracked one is collected, so tracking
                                // LEFT_SIDE lists the right-side models and any other side lists
                                // the left-side models.
                                ArrayList mh_list = new ArrayList();
                                for (Object o: assocList) {
                                    Association[] aa = (Association[]) o;
                                    for (Association assoc : aa) {
                                        if (associationSide == Side.LEFT_SIDE) {
                                            mh_list.add(assoc.getRightMH());
                                        }
                                        else {
                                            mh_list.add(assoc.getLeftMH());
                                        }
                                    }
                                }
                                // This is an identity check, not equality. Results are applied
                                // only if no later call has replaced the focus list since this
                                // lookup was queued. Otherwise the stale results are dropped and
                                // the listener is not enabled.
                                if (focusMHList == mhList) {
                                    setList(mh_list);
                                    // The listener is enabled only after the full list has been
                                    // set, so incremental adds and removes build on the fresh
                                    // list.
                                    relationRepository.enableListener(associationListener);
                                }
                            }
                        });
                    }

                    public String getName() {
                        return "JAssociationModelTablePanel (relationID=0x" + Integer.toHexString(relationID) + " )";
                    }
                });
            }
        }
        else {
            // A lookup still in the queue will find the focus changed and discard its results.
            focusMHList = null;
            setList(null);
        }
    }

    /**
     * Method that sets the model handle that we monitor associations for. This is the main method that is used to
     * update the list contents.
     *
     * @param mh The handle of the model that we monitor associations for.
     */
    public void setModel(CsModelHandle mh) {
        // Each call wraps the handle in a new singleton list. setModelList compares by content, so
        // passing the same handle twice queues only one lookup.
        setModelList(mh != null ? Collections.singletonList(mh) : null);
    }

    /**
     * Change the table being displayed.
     *
     * @param tableConfig The new table configuration.
     * @param mh The model whose associations will be displayed.
     */
    public void resetTable(TableConfig tableConfig, CsModelHandle mh) {
        // Nothing happens, not even the table change, when mh is null or already part of the focus
        // list. Otherwise the focus is replaced by mh alone.
        if (mh != null && (focusMHList == null || !focusMHList.contains(mh))) {
            try {
                ClientAttributeConfig attributeConfig = (ClientAttributeConfig) ContextFactory.getContextObject(
                        "com.rendato.util.attribute.attrConfig", "application", applicationContext);
                ClientModelListTableModel newTM = new ClientModelListTableModel(tableConfig.getAttributeList(),
                        attributeConfig, 20, true);
                // The table is swapped before setModel, so the new associations are loaded into
                // the new table model.
                associatedModelsPanel.resetTable(tableConfig, newTM);
                setModel(mh);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the filter attribute ID and value. The comparison operator is EQUALS when showing the values and
     * DOES-NOT-EQUAL when hiding them.
     *
     * @param attribute_id The ID of the attribute.
     * @param value_name_list A value name list to filter on, or null to remove the filter.
     * @param show_values <code>true</code> to show only the values; <code>false</code> to exclude them (hide them).
     */
    public void setFilter(int attribute_id, List value_name_list, boolean show_values) {
        ExpressionNode list_filter = null;

        // A null list removes the filter. An empty list still installs an attribute filter, with
        // no values in it.
        if (value_name_list != null) {
            String comparison_operator = show_values ? "equals" : "does-not-equal";

            AttributeListExpNode attribute_list_exp_node =
                new AttributeListExpNode(attribute_id, new ArrayList());

            attribute_list_exp_node.setComparisonOp(comparison_operator);
            Set value_names_set = attribute_list_exp_node.getValueSet();

            // Clear the list, then add all the items.
            value_names_set.clear();

            int value_names_count = value_name_list.size();

            for (int value_names_index = 0; value_names_index < value_names_count; value_names_index++) {
                value_names_set.add(value_name_list.get(value_names_index));
            }

            list_filter = attribute_list_exp_node;
        }
        else {
            // If the clear filter cannot be built, the error is printed and null is handed to the
            // panel.
            try {
                list_filter = TableFilterHelper.createClearFilter();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        associatedModelsPanel.setFilter(list_filter);

        JTable association_table = getTable();

        // After filtering, the first remaining row is selected. An empty result leaves the
        // selection as it was.
        if (association_table.getRowCount() > 0) {
            association_table.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * <p>Set the filter attribute ID and value. This will set the comparison operator to EQUALS.</p>
     *
     * @param attribute_id The ID of the attribute.
     * @param show_value_names_list The value names to show, or null to remove the filter.
     */
    public void setFilter(int attribute_id, List show_value_names_list) {
        setFilter(attribute_id, show_value_names_list, true);
    }

    /**
     * Get the relationID being tracked.
     *
     * @return the relationID.
     */
    public int getRelationID() {
        return relationID;
    }

    /**
     * Get the side being tracked.
     *
     * @return the side.
     */
    public Side getSide() {
        return associationSide;
    }

    /**
     * Method to get the SRM Table that this panel is using.
     *
     * @return The table that backs this panel.
     */
    public JTable getTable() {
        return associatedModelsPanel.getTable();
    }

    /**
     * Method to get the Attribute Table Model that this panel is using.
     *
     * @return The data table model that backs this panel.
     */
    public AttributeTableModel getDataTableModel() {
        return associatedModelsPanel.getDataTableModel();
    }

    /**
     * Method to get the ManagedTableModel that this panel is using.
     *
     * @return The managed table model that backs this panel.
     */
    public ManagedTableModel getManagedTableModel() {
        return associatedModelsPanel.getManagedTableModel();
    }

    /**
     * Get list of associated models that are being tracked for the current focus component.
     *
     * @return the list of associated models.
     */
    public List getList() {
        return associatedModelsPanel.getModelList();
    }

    /**
     * Set the list of models to display.
     *
     * @param mh_list The list of models.
     */
    public void setList(List mh_list) {
        associatedModelsPanel.setModelList(mh_list);
        refresh();
    }

    /**
     * Get list of selected models.
     *
     * @return the list of selected models.
     */
    public List getSelectedModels() {
        return associatedModelsPanel.getSelectedModels();
    }

    /**
     * Get list of selected model handles.
     *
     * @return the list of selected model handles.
     */
    public List getSelectedModelHandles() {
        return associatedModelsPanel.getSelectedModelHandles();
    }

    /**
     * Set the currently selected model.
     *
     * @param model_handle The model to select.
     */
    public void setSelectedModel(CsModelHandle model_handle) {
        associatedModelsPanel.setSelectedModel(model_handle);
    }

    /**
     * Get JModelTablePanel that we are encapsulating.
     *
     * @return the JModelTablePanel.
     */
    public JModelTablePanel getModelTablePanel() {
        return associatedModelsPanel;
    }

    private class AssociationListener implements RelationListener {
        public boolean areYouInterestedInRelation(int relation_id,
                CsModelHandle model_handle, Side association_side) {
            // Only the relation ID decides interest. The model handle and side passed in are
            // ignored, so changes on either side of the relation are delivered.
            return relation_id == relationID;
        }

        public void associationAdded(Association association_added) {
            // This mirrors setModelList: the handle opposite the tracked side is the one added or
            // removed.
            if (associationSide == Side.LEFT_SIDE) {
                associatedModelsPanel.addModel(association_added.getRightMH());
            }
            else {
                associatedModelsPanel.addModel(association_added.getLeftMH());
            }
        }

        public void associationRemoved(Association association_removed) {
            if (associationSide == Side.LEFT_SIDE) {
                associatedModelsPanel.removeModel(association_removed.getRightMH());
            }
            else {
                associatedModelsPanel.removeModel(association_removed.getLeftMH());
            }
        }
    }
    
    /**
     * This method may need to used when an association will not include a modelhandle in its left or right side.
     * @param modelHandle The model to add.
     */
    public void addModel(CsModelHandle modelHandle) {
        this.associatedModelsPanel.addModel(modelHandle);
    }
    
    /**
     * This method may need to used when an association will not include a modelhandle in its left or right side.
     * @param modelHandle The model to remove.
     */
    public void removeModel(CsModelHandle modelHandle) {
        this.associatedModelsPanel.removeModel(modelHandle);
    }
}
