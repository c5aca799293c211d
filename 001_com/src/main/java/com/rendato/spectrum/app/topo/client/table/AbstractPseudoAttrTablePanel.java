package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.table.JManagedPreferenceTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.FilterTableManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Panel that stacks a scrolling table above a search panel, laid out top to bottom. The whole
 * table chain is built once in the constructor. If no table configuration is found, the panel
 * stays empty and the table fields stay null.
 */
public abstract class AbstractPseudoAttrTablePanel extends JPanel implements Disposable {

    private static final long serialVersionUID = 1L;

    // the application context
    protected ApplicationContext applicationContext = null;

    // the display table
    protected JManagedPreferenceTable displayTable = null;

    // the table model (non-UI)
    protected DefaultAttributeTableModel tableModel = null;

    // the filter table manager
    protected FilterTableManager filterTableManager = null;

    // the managed table model
    protected ManagedTableModel managedTableModel = null;

    // the scroll pane for the table
    private JScrollPane scrollPane = null;

    // the table action panel
    private JPanel tableActionPanel = null;

    // the table search panel
    private JTableSearchPanel tableSearchPanel = null;

    protected AbstractPseudoAttrTablePanel(ApplicationContext app_ctxt, String sub_app_ctx, int sel_mode, int table_width,
                                           int table_height, String table_configuration_name, String table_name, List table_attr_list)  {

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        createTable(app_ctxt, sub_app_ctx, sel_mode, table_width, table_height, table_configuration_name, table_name,
                table_attr_list);
    }

    protected AbstractPseudoAttrTablePanel(ApplicationContext app_ctxt, String sub_app_ctx, int sel_mode, int table_width,
                                           int table_height, String table_configuration_name, String table_name,
                                           List table_attr_list, int[] editable_attrs)  {

        // Editable IDs are set only after the delegated constructor has run createTable, because
        // tableModel is first assigned there.
        this(app_ctxt, sub_app_ctx, sel_mode, table_width, table_height, table_configuration_name, table_name, table_attr_list);
        setEditableAttrIDs(editable_attrs);
    }

    protected void createTable(ApplicationContext application_context, String sub_app_ctx, int sel_mode, int table_width,
                               int table_height, String table_configuration_name, String table_name, List table_attr_list)  {
        // From here on every lookup and model uses the sub-application context, not the context
        // passed in.
        applicationContext = application_context.getSubAppContext(sub_app_ctx);
        ClientManagedTableModelRenderContext managed_render_context = new ClientManagedTableModelRenderContext();
        // The configuration is parsed with the managed render context's parse context, so its
        // expressions match the context the preference manager later evaluates with.
        ParseContext parse_context = managed_render_context.getEvaluationContext().getParseContext();
        TableConfig table_config = null;

        // load the table configuration information
        try  {
            TableConfigFactory table_config_factory = (TableConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.table.config.tableConfigFactory", "sub-application", applicationContext);

            table_config = table_config_factory.newInstance(table_configuration_name, parse_context,
                    applicationContext);

            // The base model is created only when a configuration exists, and it starts with no
            // rows. The attribute list is also stored in request scope under the
            // removable-attribute key.
            if (table_config != null)  {
                List data_list = new ArrayList(0);
                tableModel = new DefaultAttributeTableModel(applicationContext, table_attr_list, data_list);
                applicationContext.setObject("ClientBackEndTableModel.removableAttrIDList", "request", table_attr_list);
            }
        }
        catch (Throwable e)  {
            e.printStackTrace();
        }

        ClientTableModelRenderContext source_render_context = new ClientTableModelRenderContext();

        // Each model wraps the one before it: base model, then filter manager, then computed
        // columns from the configuration, then preference manager. The display table and the
        // search panel both use the outermost model.
        if (table_config != null)  {
            List column_config_list = table_config.getColumnList();
            ComputedTableModel computed_table_model = null;
            // Reset first so a failure in the chain below leaves these fields null.
            filterTableManager = null;
            managedTableModel = null;

            try  {
                filterTableManager = new FilterTableManager(tableModel, source_render_context);
                computed_table_model = new ComputedTableModel(filterTableManager, column_config_list, source_render_context);
                managedTableModel = new ClientPreferenceTableManager(computed_table_model, table_config, managed_render_context, applicationContext);
            }
            catch (Exception e)  {
                e.printStackTrace();
            }

            JManagedPreferenceTable managed_preference_table = new JManagedPreferenceTable(managedTableModel, table_config,
                    applicationContext);
            managed_preference_table.setPrintableName(table_name);
            managed_preference_table.setPrintTitle(table_name);
            displayTable = managed_preference_table;
            displayTable.setSelectionMode(sel_mode);

            // Columns keep their configured widths instead of shrinking to fit, and the scroll
            // pane scrolls horizontally when they are wider.
            displayTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            scrollPane = new JScrollPane(displayTable);

            // create the search panel
            tableActionPanel = new JPanel();
            tableActionPanel.setLayout(new BoxLayout(tableActionPanel, BoxLayout.X_AXIS));
            tableSearchPanel = new JTableSearchPanel(managedTableModel);

            tableActionPanel.add(tableSearchPanel);

            // A width or height above zero replaces the table's own value; zero or less keeps it.
            // For example, width 400 and height 0 give 400 wide and the table's preferred height.
            Dimension table_dim = displayTable.getPreferredScrollableViewportSize();

            // set the preferred width
            if (table_width > 0)
                table_dim.width = table_width;

            // set the preferred height
            if (table_height > 0)
                table_dim.height = table_height;

            setPreferredSize(table_dim);

            add(scrollPane);
            add(tableActionPanel);
        }
        else  {
            // A missing configuration is only logged, and the panel gets no children.
            System.err.println("AbstractPseudoAttrTablePanel:  No table configuration for " + table_configuration_name);
        }
    }

    /**
     * Set the editable attributes
     *
     * @param editable_attrs An array of attributes that are editable
     */
    public void setEditableAttrIDs(int[] editable_attrs)  {
        // Does nothing when the base model was not created.
        if (tableModel != null)
            tableModel.setEditableAttrIDs(editable_attrs);
    }

    /**
     * Return the managed table model.
     *
     * @return the managed table model
     */
    public ManagedTableModel getManagedTableModel()  {
        return managedTableModel;
    }

    public FilterTableManager getFilterTableManager()  {
        return filterTableManager;
    }

    /**
     * Return the underlying display table.
     *
     * @return the JTable
     */
    public JManagedPreferenceTable getTable()  {
        return displayTable;
    }

    /**
     * Return the row data at the given visible table index.
     * This index is the view index and may differ from the row index
     * of the data in the model.
     *
     * @param visible_row_index the visible index of the row
     * @return the data for the row
     */
    public Object getRowDataAt(int visible_row_index)  {
        // Maps a view index through the preference manager to a row id, then to that row's model
        // index. An index outside 0 to rowCount-1 returns null. The cast expects the display
        // table's model to be a ClientPreferenceTableManager.
        Object ret_val = null;

        if ((tableModel != null) && (displayTable != null) && (visible_row_index < displayTable.getRowCount()) &&
                (visible_row_index >= 0))  {

            // map the view row to its id, then look up the model row by that id
            ClientPreferenceTableManager client_pref_table_manager = (ClientPreferenceTableManager) displayTable.getModel();
            ret_val = tableModel.getRowAt(tableModel.getRowById(client_pref_table_manager.getIdByRowIndex(
                    visible_row_index)));
        }

        return ret_val;
    }

    /**
     * Return the row count.
     *
     * @return the row count
     */
    public int getRowCount()  {
        // Returns 0 when no table was built or after dispose.
        int ret_val = 0;

        if (displayTable != null)  {
            ret_val = displayTable.getRowCount();
        }

        return ret_val;
    }

    /**
     * Return the selected row count.
     *
     * @return the selected row count
     */
    public int getSelectedRowCount()  {
        int ret_val = 0;

        if (displayTable != null)  {
            ret_val = displayTable.getSelectedRowCount();
        }

        return ret_val;
    }

    /**
     * Set the selected row index.
     *
     * @param sel_index the selected row index
     */
    public void setSelectedRow(int sel_index)  {
        // Out-of-range indices are ignored without changing the selection.
        if ((displayTable != null) && (sel_index >= 0) && (sel_index < displayTable.getRowCount()))  {
            ListSelectionModel list_selection_model = displayTable.getSelectionModel();
            list_selection_model.setSelectionInterval(sel_index, sel_index);

            // scroll the row to be visible
            scrollRowToVisible(sel_index);
        }
    }

    /**
     * Set multiple indices as the selected rows.
     *
     * @param sel_indices the selected row indices
     */
    public void setSelectedRows(ArrayList sel_indices)  {
        // Adds to any existing selection instead of replacing it. Elements must be Integer. The
        // view scrolls to the first valid index in list order, or to row 0 if none is valid. For
        // example, [5, -1, 2] with 4 rows selects row 2 and scrolls to it.
        if ((displayTable != null) && (sel_indices != null))  {
            ListSelectionModel list_selection_model = displayTable.getSelectionModel();
            int row_count = displayTable.getRowCount();
            int scroll_to_index = 0;
            boolean scroll_index_set = false;

            for (int i = 0; i < sel_indices.size(); i++)  {
                int sel_index = (Integer) sel_indices.get(i);

                // only add the indices which are valid
                if ((sel_index >= 0) && (sel_index < row_count))  {
                    list_selection_model.addSelectionInterval(sel_index, sel_index);

                    if (!scroll_index_set)  {
                        scroll_to_index = sel_index;
                        scroll_index_set = true;
                    }
                }
            }

            // scroll the row to be visible
            scrollRowToVisible(scroll_to_index);
        }
    }

    /**
     * Clear the selections from the table.
     */
    public void clearSelection()  {
        // Requires the table to exist; called after dispose, displayTable is null.
        ListSelectionModel list_sel_model = displayTable.getSelectionModel();
        list_sel_model.clearSelection();
    }

    /**
     * Scroll the row at the given row index to be visible.
     *
     * @param row_index the row index of the row to make visible
     */
    public void scrollRowToVisible(int row_index)  {
        // Uses the first column's cell, so only vertical position matters to the scroll.
        Rectangle row_rect = displayTable.getCellRect(row_index, 0, false);
        displayTable.scrollRectToVisible(row_rect);
    }

    /**
     * Remove all the rows from the table.
     */
    public void clear()  {
        tableModel.removeAllRows();
    }

    public void showFilterPanel(boolean show_filter_panel)  {
        tableSearchPanel.setVisible(show_filter_panel);
    }

    // Releases the table resources.
    @Override
    public void dispose()  {
        // The managed model is disposed before its reference is dropped. Afterwards the getters
        // return null and the row counts return 0.
        Disposer.defaultDispose(this);

        if (managedTableModel != null)
            managedTableModel.dispose();

        filterTableManager = null;
        tableSearchPanel = null;

        displayTable = null;
        managedTableModel = null;
    }
}
