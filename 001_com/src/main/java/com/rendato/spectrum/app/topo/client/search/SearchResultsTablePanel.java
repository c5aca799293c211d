package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.ca.sam.client.service.CITreeNode;
import com.ca.sam.client.topology.util.CIClassLookup;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Panel that displays the table showing the search results. This class
 * manages displaying the corresponding table information on the modelers
 * initial calls that set up the table and also ongoing calls to refresh
 * data based on user prompted actions.
 *
 */
public class SearchResultsTablePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    // Application context for this panel
    private ApplicationContext applicationContext = null;

    // Table holding search result data
    private JModelTablePanel displayTable = null;

    // Configuration for attribute management (from application context)
    private ClientAttributeConfig clientAttrConfig = null;

    // Reference to config factory for obtaining table config
    private TableConfigFactory tableConfigFactory = null;

    // Render context used during table creation
    private ClientTableModelRenderContext managedRenderContext = null;

    // Evaluation context obtained from render context for table creation
    // calls
    private TableModelParseContext parseContext = null;

    // Name of the current table config selected from search config
    private String currentTableConfig = null;

    // Name of the previous table config selected
    private String previousTableConfig = "";

    // Current search config selected from search tab
    private SearchConfig currentSearchConfig = null;

    // List of attribute ids used for creating the profile model attribute
    // column map
    private List<Integer> staticAttrIDList;

    /**
     * Builds the panel with no static attribute id list and no search config, so the first table
     * is created from a null table config name.
     */
    public SearchResultsTablePanel(ApplicationContext applicationContext) throws ContextException
    {
        super();
        this.initialize(applicationContext, null);
    }

    public SearchResultsTablePanel(ApplicationContext applicationContext,
                                   List<Integer> staticAttrIDList) throws ContextException
    {
        super();
        this.initialize(applicationContext, staticAttrIDList);
    }

    /**
     * Constructor accepts a search configuration object that is used in
     * the initialization of the table
     */
    public SearchResultsTablePanel(ApplicationContext applicationContext,
                                   SearchConfig searchConfig,
                                   List<Integer> staticAttrIDList) throws ContextException
    {
        super();

        // The search config and its table config must be set before initialize() runs, because
        // initialize() ends in clear(), which builds the first table from currentTableConfig.
        if (searchConfig != null)
        {
            // Set current search config and table config to selected
            // values
            currentSearchConfig = searchConfig;
            currentTableConfig = currentSearchConfig.getTableConfig();
        }

        this.initialize(applicationContext, staticAttrIDList);
    }

    /**
     * Initialization implementation. Constructors delegate to this routine.
     */
    private void initialize(ApplicationContext appContext,
                            List<Integer> attrIDList) throws ContextException
    {
        // Save reference to static attribute id list for initializing
        // profile model attrs
        staticAttrIDList = attrIDList;

        // Save reference to application context
        applicationContext = appContext;

        // Set layout for panel
        this.setLayout(new BorderLayout());

        // Obtain reference to the table config factory for creating new
        // tables
        tableConfigFactory = (TableConfigFactory) ContextFactory
                .getContextObject(
                        "com.rendato.util.table.config.tableConfigFactory",
                        "sub-application", appContext);

        // Get a reference to the model client attribute configuration
        // object
        clientAttrConfig = (ClientAttributeConfig) ContextFactory
                .getContextObject(
                        "com.rendato.util.attribute.attrConfig",
                        "application", appContext);

        // Create managed render context and parse context for creating
        // tables later
        managedRenderContext = new ClientTableModelRenderContext();
        // The factory, the attribute config and this parse context must all be set before clear()
        // runs below, since building the table uses each of them.
        parseContext = (TableModelParseContext) managedRenderContext
                .getEvaluationContext().getParseContext();

        // Clear the display table to its initial state (may contain
        // results of a prior search)
        this.clear();
    }

    /**
     * Method clears or resets the table to its initial empty state.
     */
    public void clear()
    {
        // Initialize table model and table with no profile attributes
        this.createDisplayTable(null);

        // Reset the table used to display profile data
        if (this.displayTable != null)
            ((ClientModelListTableModel) this.displayTable
                    .getDataTableModel()).removeAllRows();
    }

    /**
     * Method is called to display a set of data based on a search.
     */
    public void displaySearchResults(SearchConfig config,
                                     ClientSearchTableModel table)
    {
        // Update the table config to the one selected
        if (config != null)
        {
            // A null config leaves the panel untouched, so the supplied table model is neither
            // attached nor read.
            this.currentSearchConfig = config;

            // Create the display table with the data supplied
            this.createDisplayTable(table);

            // Redo the layout for this panel
            this.validate();
        }
    }

    /**
     * Method returns the Model Table Panel used in displaying the search
     * results. This table furnishes access to other aspects of the table
     * beyond what its super class provides.
     */
    public JModelTablePanel getModelTablePanel()
    {
        return (this.displayTable);
    }

    /**
     * Returns the actual GUI table being used to display the search
     * results
     */
    public JTable getTable()
    {
        return (this.displayTable.getTable());
    }

    /**
     * Method returns a flag indicating whether configuration or runtime
     * class modelers support opening a model for every selected CI in the
     * search results table.
     */
    protected boolean isSelectedClassesModelEnabled()
    {
        // An empty selection returns true; a single selected node whose class id is not in the
        // modeler set returns false.
        boolean retVal = true;
        List<CITreeNode> citList = getSelectedCITreeNode();
        // The modeler class id set is fetched once per call, before the selected nodes are
        // checked.
        Set<Integer> modSet = CIClassLookup.getModelerClassIDs(-1L);

        for( CITreeNode cit : citList )
        {
            if( false == modSet.contains(Integer.valueOf(cit.getClassId())))
            {
                return false;
            }
        }

        return(retVal);
    }

    /**
     * Get the selected CITreeNode(s) from the search result table
     */
    public List<CITreeNode> getSelectedCITreeNode()
    {
        // Each selected view row is passed through getSourceRowIndex before the data model is
        // read, so the lookups use the data model's row index.
        ArrayList<CITreeNode> selected_tree_nodes = new ArrayList<CITreeNode>();

        if(null != this.displayTable && null != this.getTable())
        {
            int []selected_rows = this.getTable().getSelectedRows();
            int selected_row_count = selected_rows.length;

            if(selected_row_count > 0)
            {
                ClientPreferenceTableManager preference_table_manager =
                    (ClientPreferenceTableManager)this.getTable().getModel();

                ClientModelListTableModel cmltm =
                    (ClientModelListTableModel)this.displayTable.getDataTableModel();

                for(int selected_row_index = 0;
                    selected_row_index < selected_row_count;
                    selected_row_index++)
                {
                    int source_row_index =
                        preference_table_manager.getSourceRowIndex(selected_rows[selected_row_index]);
                    // A row is included only when attribute 65584 holds a non-empty String, and
                    // that string becomes the node's instance.
                    Object obj = cmltm.getValueByAttrID(source_row_index, AttributeID.INSTANCE_ID);

                    if(null != obj &&
                       obj instanceof String &&
                       ((String)obj).length() > 0)
                    {
                        // A value of an unexpected type fails its cast here; that row is logged
                        // and skipped, and the remaining selected rows are still processed.
                        try //necessary for some un-set columns
                        {
                            Integer clsID = (Integer)cmltm.getValueByAttrID(source_row_index, AttributeID.MODEL_CLASS);
                            Long CIID = (Long)cmltm.getValueByAttrID(source_row_index, AttributeID.MODEL_ID);
                            String label = (String)cmltm.getValueByAttrID(source_row_index, AttributeID.MODEL_NAME);
                            String device = (String)cmltm.getValueByAttrID(source_row_index, AttributeID.DEVICE_ID);
                            String instance = (String)obj;

                            CITreeNode cit = new CITreeNode(clsID, label, device, instance);

                            // Default the CI id to 0 when it is not set
                            if (CIID == null)
                                CIID = Long.valueOf(0);
                            // A missing CIID is stored as 0, so every node added here carries a
                            // non-null CI id.
                            cit.getCiData().ciID = CIID;

                            selected_tree_nodes.add(cit);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return(selected_tree_nodes);
    }

    /**
     * Method returns the model handle of the object contained in the
     * currently selected row in the search result table.
     */
    public List<CsModelHandle> getSelectedModelHandles()
    {
        // Rows whose attribute 76374 is not a CsModelHandle are skipped, so the result can be
        // shorter than the selection. An empty list is returned when nothing is selected.
        ArrayList<CsModelHandle> selected_model_handles = new ArrayList<CsModelHandle>();

        if(null != this.displayTable && null != this.getTable())
        {
            int []selected_rows = this.getTable().getSelectedRows();
            int selected_row_count = selected_rows.length;

            if(selected_row_count > 0)
            {
                ClientPreferenceTableManager preference_table_manager =
                    (ClientPreferenceTableManager)this.getTable().getModel();

                ClientModelListTableModel cmltm =
                    (ClientModelListTableModel)this.displayTable.getDataTableModel();

                for(int selected_row_index = 0;
                    selected_row_index < selected_row_count;
                    selected_row_index++)
                {
                    int source_row_index =
                        preference_table_manager.getSourceRowIndex(selected_rows[selected_row_index]);
                    Object obj =
                        cmltm.getValueByAttrID(source_row_index, AttributeID.SIGNIFICANT_MH);

                    if(null != obj && obj instanceof CsModelHandle)
                    {
                        selected_model_handles.add((CsModelHandle)obj);
                    }
                }
            }
        }

        return(selected_model_handles);
    }

    /**
     * Method returns the models associated with the set of currently
     * selected rows in the search result table.
     */
    public List<Model> getSelectedModels()
    {
        ArrayList<Model> selected_models = new ArrayList<Model>();

        if(null != this.displayTable && null != this.getTable())
        {
            int []selected_rows = this.getTable().getSelectedRows();
            int selected_row_count = selected_rows.length;

            if(selected_row_count > 0)
            {
                ClientPreferenceTableManager preference_table_manager =
                    (ClientPreferenceTableManager)this.getTable().getModel();

                ClientModelListTableModel cmltm =
                    (ClientModelListTableModel)this.displayTable.getDataTableModel();

                for(int selected_row_index = 0;
                    selected_row_index < selected_row_count;
                    selected_row_index++)
                {
                    int source_row_index =
                        preference_table_manager.getSourceRowIndex(selected_rows[selected_row_index]);
                    // One entry is added for every selected row, in selection order, with no
                    // filtering.
                    selected_models.add(cmltm.getModelAt(source_row_index));
                }
            }
        }

        return(selected_models);
    }

    /*
    * Utility routine for creating the profile table and table model
    * based on the model (type) associated with the new selection.
    * The attributes to display in the table are determined by the
    * table configuration selection. If this is a different table
    * configuration, the existing table is reset with the new
    * configuration, or a new one is created.
    */
    private void createDisplayTable(
            ClientSearchTableModel attributeTableModel)
    {
        // Get the table config for the current search config (in case
        // it has changed)
        if (this.currentSearchConfig != null)
        {
            // The table config name is re-read from the search config on every call, so a changed
            // search config takes effect here.
            this.currentTableConfig = this.currentSearchConfig
                    .getTableConfig();
        }

        // See if the table needs to be changed
        if (this.displayTable == null
                || !Objects.equals(this.previousTableConfig, this.currentTableConfig))
        {
            // Update table config to current
            this.previousTableConfig = this.currentTableConfig;

            // previousTableConfig is updated before the build is attempted, so if the build fails,
            // later calls with the same config name retry it only while no table exists.
            TableConfig tableConfig = null;
            ApplicationContext useAppContext;

            // The sub-application context comes from the search config's application name, or
            // "topo" when there is no search config.
            if (this.currentSearchConfig != null)
                useAppContext = this.applicationContext.getSubAppContext(
                        this.currentSearchConfig.getAppName());
            else
                useAppContext = this.applicationContext.getSubAppContext(
                        "topo");

            try
            {
                // An imposed application name is passed to the factory only when a search config
                // exists.
                if (this.currentSearchConfig != null)
                {
                    tableConfig = this.tableConfigFactory.newInstance(
                            this.currentTableConfig, this.parseContext,
                            useAppContext, this.currentSearchConfig
                                    .getImposedAppName());
                }
                else
                {
                    tableConfig = this.tableConfigFactory.newInstance(
                            this.currentTableConfig, this.parseContext,
                            useAppContext);
                }

                // The first call finds no table and creates one, and later config changes reset it
                // in place. Either way the same panel is then added to this panel's BorderLayout
                // center. Re-adding it to the same container moves it rather than duplicating it.
                if (this.displayTable != null)
                {
                    // Current table exists - reset it with the new table
                    this.displayTable.resetTable(tableConfig,
                            attributeTableModel);
                }
                else
                {
                    // New table to be created
                    this.displayTable = new JModelTablePanel(tableConfig,
                            this.applicationContext, clientAttrConfig,
                            "com.rendato.spectrum.app.topo.client.SearchResultsTab");
                    this.displayTable.setVisible(true);
                }
            }
            catch (Exception e)
            {
                // Failed to create table - report the exception
                e.printStackTrace();

                // Will use default table instead
                if (this.displayTable != null)
                {
                    // Assign the new table model to the current table
                    this.displayTable
                            .setDataTableModel(attributeTableModel);
                }
            }

            // Add the newly created table to this panel
            if (this.displayTable != null)
                this.add(this.displayTable);
        }
        else if (attributeTableModel != null)
        {
            // Assign the new table model to the current table
            this.displayTable.setDataTableModel(attributeTableModel);
        }

        // This runs on every call with a non-null model, after the model is attached, whether or
        // not the table config changed.
        if (attributeTableModel != null)
        {
            // Do any initialization necessary for the table
            attributeTableModel.doInitialRead();
        }
    }

    /**
     * Taken from the application context during initialize().
     */
    public ClientAttributeConfig getClientAttrConfig()
    {
        return this.clientAttrConfig;
    }

    /**
     * Returned exactly as given to the constructor, so it is null when a constructor without the
     * list was used.
     */
    public List<Integer> getStaticAttrIDList()
    {
        return this.staticAttrIDList;
    }

}
