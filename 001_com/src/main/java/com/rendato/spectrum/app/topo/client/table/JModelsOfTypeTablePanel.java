package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.OnDemandComponent;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeListExpNode;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.TableFilterHelper;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Keeps all details related to displaying models of a
 * particular type in a table.
 *
 */
public class JModelsOfTypeTablePanel extends JPanel implements Disposable, ModelTypeListener,
        OnDemandComponent
{
    private static final long serialVersionUID = 1L;
    protected ApplicationContext applicationContext = null;
    protected ModelRepository modelRepository = null;
    protected JModelTablePanel modelTablePanel = null;
    protected int modelTypeId = 0;
    protected String tableConfigurationName = "table-model-config";
    protected String subAppName = "topo";
    protected String printNameTag = null;
    private boolean initialized = false;

    private JPanel actionPanel = null;

    private JTableSearchPanel tableSearchPanel = null;

    /**
     * Constructor for any type of model. This constructor assumes that the
     * correct tab configuration has already been set.
     * @param application_context reference to application context holding
     * @param model_type_id   model type id to list
     * @param table_configuration_name the tab configuration from the config file
     * @param imposed_subapp_name override code for deciding which tab configuration
     * to use. Normally, the tab configuration will be taken from the current sub
     * application. There are, however, some cases where the tab should be take from a
     * a different sub application.
     * @param print_name_tag xml definition to pull printable name from, e.g.,
     * component-models or interface-models from annotations.xml
     */
    public JModelsOfTypeTablePanel( ApplicationContext application_context,
                                    int model_type_id,
                                    String table_configuration_name,
                                    String imposed_subapp_name ,
                                    String print_name_tag )
    {
        setLayout( new BorderLayout() );

        applicationContext = application_context;
        modelTypeId = model_type_id;
        printNameTag = print_name_tag;

        if ( table_configuration_name != null )
        {
            tableConfigurationName = table_configuration_name;
        }

        if ( imposed_subapp_name != null )
        {
            subAppName = imposed_subapp_name;
        }

        // The table panel must exist before the model list is loaded, because the loader task
        // dereferences modelTablePanel.
        createTablePanel();
        initializeModelList();
    }

    /**
     * Constructor for any type of model. This constructor assumes that the
     * correct tab configuration has already been set.
     * @param application_context reference to application context holding
     * @param model_type_id   model type id to list
     * @param table_configuration_name the tab configuration from the config file
     * @param imposed_subapp_name override code for deciding which tab configuration
     * to use. Normally, the tab configuration will be taken from the current sub
     * application. There are, however, some cases where the tab should be take from a
     * a different sub application.
     */
    public JModelsOfTypeTablePanel( ApplicationContext application_context,
                                    int model_type_id,
                                    String table_configuration_name,
                                    String imposed_subapp_name )
    {
        this(application_context, model_type_id, table_configuration_name, imposed_subapp_name, null);
    }

    /**
     * Asks the model repository to return all models of type: modelTypeId
     */
    protected void initializeModelList()
    {
        try
        {
            // The repository is looked up in the "global" scope, so every panel of this kind
            // shares one repository.
            modelRepository = (ModelRepository)ContextFactory.getContextObject(
                                                        "com.rendato.topo.ModelRepository",
                                                        "global",
                                                        applicationContext);

            // The repository query runs on a pool thread so the constructor does not block the
            // event dispatch thread.
            ThreadTask thread_task = new ThreadTask()
                                            {
                                                public void performTask()
                                                {
                                                    //
                                                    // query repository for model list
                                                    //
                                                    final List model_handle_list;
                                                    // This panel is passed as the listener for the
                                                    // requested model type.
                                                    model_handle_list = modelRepository.getModelsOfType( modelTypeId, JModelsOfTypeTablePanel.this, false );

                                                    //
                                                    // add the models to table and render them
                                                    //
                                                    if ( model_handle_list != null && model_handle_list.size() > 0 )
                                                    {
                                                        // Table model and panel are Swing state, so the
                                                        // initial rows are added on the event dispatch
                                                        // thread. The list is final so the Runnable can
                                                        // capture it.
                                                        SwingUtilities.invokeLater( new Runnable()
                                                            {
                                                                public void run()
                                                                {
                                                                    ClientModelListTableModel table_model = (ClientModelListTableModel)modelTablePanel.getDataTableModel();
                                                                    table_model.addModels( model_handle_list );
                                                                    // The listener is enabled only after the initial
                                                                    // list is in the table model, and before the
                                                                    // refresh.
                                                                    modelRepository.enableListener( JModelsOfTypeTablePanel.this );
                                                                    modelTablePanel.refresh();
                                                                    setInitialized();
                                                                }
                                                            } );
                                                    }
                                                    else
                                                    {
                                                        // For a null or empty list there is no thread hop,
                                                        // so the listener is enabled and the flag set on the
                                                        // pool thread.
                                                        modelRepository.enableListener( JModelsOfTypeTablePanel.this );
                                                        setInitialized();
                                                    }
                                                }

                                                public String getName()
                                                {
                                                    // The task name carries the model type in hex, e.g.
                                                    // type 4096 gives "mth=0x1000".
                                                    return "JModelsOfTypeTablePanel.initializeModelList ( mth=0x" +
                                                            Integer.toHexString( modelTypeId ) + " )";
                                                }
                                            };

            ThreadPool.addToGlobalQueue( thread_task );
        }
        catch (Exception e)
        {
            // A failed lookup or queueing is printed and swallowed, and no models are loaded into
            // the table.
            e.printStackTrace();
        }
    }


    protected void setInitialized() {
        initialized = true;
    }


    public boolean getInitialized() {
       return initialized;
    }


    /**
     * Refresh all columns in the table
     * Note: you may need to make your own Runnable and call it from
     * the EventDispatchThread (using SwingUtilities.invokeLater())
     */
    public void refresh()
    {
        modelTablePanel.refresh();
    }

    /**
     * Used to set the printable name of the panel
     */
    public void setPrintableName( String printable_name )
    {
        modelTablePanel.setPrintableName(printable_name);
    }

    public void setPrintTitle( String print_title )
    {
        modelTablePanel.setPrintTitle(print_title);
    }

    /**
     * This only toggles the inner table panel and does not call the superclass, so this panel's
     * own visibility is left as it is.
     */
    public void setVisible( boolean visible_state )
    {
        modelTablePanel.setVisible( visible_state );
    }

    /**
     * Returns model type for the list of models in this table
     */
    public int getModelType()
    {
        return modelTypeId;
    }

    /**
     * Returns a reference to the table
     */
    public JModelTablePanel getTablePanel()
    {
        return modelTablePanel;
    }

    /**
     * Returns a list of selected models
     */
    public List getSelectedModels()
    {
        return modelTablePanel.getSelectedModels();
    }

    /**
     * Returns a list of selected model component identifiers
     */
    public List getSelectedModelHandles()
    {
        return modelTablePanel.getSelectedModelHandles();
    }


    public void setSelectedModel(CsModelHandle model_handle) {

        modelTablePanel.setSelectedModel(model_handle);

    }


    /**
     * Creates table and prints all models of particular type within it
     */
    private void createTablePanel()
    {

         //------------------------------------------------------
         // create the table
         //------------------------------------------------------
         try
         {
             ClientManagedTableModelRenderContext managed_render_context = new ClientManagedTableModelRenderContext();
             ParseContext parse_context = managed_render_context.getEvaluationContext().getParseContext();
             TableConfig table_config = null;
             ClientAttributeConfig attr_config = null;

             // The factory comes from the "sub-application" scope, but the configuration is
             // resolved against the context of subAppName, which may be an imposed one.
             TableConfigFactory table_config_factory = (TableConfigFactory)ContextFactory.getContextObject( "com.rendato.util.table.config.tableConfigFactory",
                                                                                                            "sub-application",
                                                                                                            applicationContext );

             // The configuration is parsed with the render context's parse context.
             table_config = table_config_factory.newInstance( tableConfigurationName, parse_context, applicationContext.getSubAppContext(subAppName) );
             attr_config = (ClientAttributeConfig)ContextFactory.getContextObject( "com.rendato.util.attribute.attrConfig",
                                                                                   "application",
                                                                                   applicationContext );
             modelTablePanel = new JModelTablePanel( new ClientModelListTableModel( table_config.getAttributeList(), attr_config, 20, true ), table_config, this.applicationContext, printNameTag, true );
             // Any failure while building the panels is printed and rethrown, so construction
             // stops.
             modelTablePanel.setVisible( true );
             //
             // action panel to hold all action buttons and panels
             //
             actionPanel = new JPanel();
             actionPanel.setLayout( new BoxLayout(actionPanel,BoxLayout.X_AXIS ) );
             // and created the search panel and added it ...
             tableSearchPanel = new JTableSearchPanel( modelTablePanel.getManagedTableModel() );
             tableSearchPanel.setAlignmentX( LEFT_ALIGNMENT );
             // The search panel starts hidden and is shown only through showFilterPanel.
             tableSearchPanel.setVisible( false );
             actionPanel.add( tableSearchPanel );
         }
         catch (Throwable e)
         {
             e.printStackTrace();
             throw new IllegalStateException( "Unable to create the table panel", e );
         }

        add( modelTablePanel, BorderLayout.CENTER );
        add( actionPanel, BorderLayout.SOUTH );
    }

    /**
     * called when an attribute asociated with this panel has changed
     */
    public void attributeChanged( CsModelHandle model_handle, int attribute_id, Object previous_value, Object new_value )
    {
        // Only the new value is used. previous_value is ignored, and the change becomes a
        // one-attribute row update keyed by the model handle.
        ClientModelListTableModel table_model = (ClientModelListTableModel)modelTablePanel.getDataTableModel();

        //
        // create a row attribute object
        //
        Attribute attribute_value = new Attribute( attribute_id, new_value );
        RowAttribute row_attribute = new RowAttribute(model_handle, attribute_value);

        // update the table model
        table_model.changeRowAndFire(row_attribute);
    }


    /**
     * Determines whether we are interested in particular model modification
     */
    public boolean areYouInterested( CsModelHandle model_handle, Integer attribute_id )
    {
        // Every attribute change of every model is accepted. Selection happens by model type only.
        return true;
    }


    /**
     * Determines whether we are interested in particular model type.
     */
    public boolean areYouInterestedInModelType( int modeltype_id )
    {
        // Only changes for the model type this panel lists are of interest.
        return modeltype_id == modelTypeId;
    }


    /**
     * This gets invoked when models are added to the repository.
     */
    public void modelsAdded(int modeltype_id, List models_added)
    {
        // The model type argument is not checked here.
        modelTablePanel.addModels(models_added);
    }


    /**
     * This gets invoked when models are removed from the repository.
     */
    public void modelsRemoved(int modeltype_id, List models_removed)
    {
        modelTablePanel.removeModels( models_removed );
    }


    /**
     * Closes this panel and disposes of any open detail panels
     */
    public void dispose()
    {
        // Listening stops before the table panel is disposed and nulled. A later callback would
        // otherwise dereference a null modelTablePanel. Nulling the fields makes a second dispose
        // skip these steps.
        if ( this.modelRepository != null )
        {
            this.modelRepository.stopListening( this );
            this.modelRepository = null;
        }

        if ( this.modelTablePanel != null )
        {
            Disposer.dispose( this.modelTablePanel );
            this.modelTablePanel = null;
        }

        if ( this.tableSearchPanel != null )
        {
            this.tableSearchPanel.dispose();
            this.tableSearchPanel = null;
        }

        // The generic disposal of this container runs last, after the owned parts are released.
        Disposer.defaultDispose( this );
    }


    /**
     * Return a reference to the table component
     */
    public JTable getTable()
    {
        return modelTablePanel.getTable();
    }


    /**
     * This adds an action component to the tab panel
     */
    public void addActionComponent( Component action_component )
    {
        actionPanel.add( action_component );
        // Validation lays out the added component right away.
        actionPanel.validate();
    }

    /**
     * Add a popup menu on the table in order to make it possible
     * to go to the details page.
     */
    public void activateDetailsPopupMenu() {

            // The popup menu object is not kept in a field here.
            new JTablePopupMenu (getTable()) {
                protected JPopupMenu createSingleSelectionPopup(int row) {
                    // A single-row click reuses the multi-row builder with equal start and end
                    // rows, which takes the single-component branch.
                    return createMultiSelectionPopup(row, row);
                }

                protected JPopupMenu createMultiSelectionPopup(int startSelectionRow,
                                                               int endSelectionRow)
                {
                    JPopupMenu popup = new JPopupMenu();
                    ComponentDetailsAction detailsAction =
                        new ComponentDetailsAction( applicationContext,
                                                    new ArrayList (),
                                                    "com.rendato.spectrum.app.topo.client.TopologyListTab");
                    // With more than one row selected, no component id is set. Otherwise the first
                    // selected handle is used, taken from the table selection rather than from the
                    // row arguments.
                    if (startSelectionRow != endSelectionRow)
                        detailsAction.setCompID (null);
                    else {
                        List selectedComponents = JModelsOfTypeTablePanel.this.getSelectedModelHandles();
                        detailsAction.setCompID(selectedComponents.get(0));
                    }
                    popup.add(new JMenuItem(detailsAction));
                    return popup;
                }
            };
    }

    /**
     * Show the filter panel.
     */
    public void showFilterPanel( boolean show_filter_panel )
    {
        tableSearchPanel.setVisible( show_filter_panel );
    }
    /**
     * Set the filter to show (or, if show_values is false, hide) the models
     * whose attribute has one of the given values. A null list clears the filter.
     */
    public void setFilter( int attribute_id, List value_name_list, boolean show_values )
    {
        ExpressionNode list_filter = null;

        if ( value_name_list != null )
        {
            //
            // define if we should be showing the defined values or not
            //
            String comparison_operator;
            if ( show_values )
            {
                comparison_operator = "equals";
            }
            else
            {
                comparison_operator = "does-not-equal";
            }

            AttributeListExpNode attribute_list_exp_node = new AttributeListExpNode( attribute_id, new ArrayList() );
            attribute_list_exp_node.setComparisonOp( comparison_operator );

            Set value_names_set = attribute_list_exp_node.getValueSet();
            // The set is cleared so the filter holds only the given values. Duplicate names
            // collapse into one entry.
            value_names_set.clear();

            int value_names_count = value_name_list.size();

            for ( int value_names_index = 0; value_names_index < value_names_count; value_names_index++ )
            {
                value_names_set.add( value_name_list.get( value_names_index ) );
            }

            list_filter = attribute_list_exp_node;
        }
        else
        {
            try
            {
                // If building the clear filter throws, the error is printed and list_filter stays
                // null, which is still passed on below.
                list_filter = TableFilterHelper.createClearFilter();
            }
            catch ( Throwable e )
            {
                e.printStackTrace();
            }
        }

        modelTablePanel.setFilter(list_filter);
        JTable association_table = getTable ();

        // After filtering, the first visible row is selected when any rows remain. An empty result
        // leaves the selection alone.
        if (association_table.getRowCount () > 0 )
        {
            association_table.setRowSelectionInterval( 0, 0 );
        }
    }

    //set filter with only the incoming name values ...
    public void setFilter( int attribute_id, List value_name_list )
    {
        setFilter( attribute_id, value_name_list, true );
    }
}
